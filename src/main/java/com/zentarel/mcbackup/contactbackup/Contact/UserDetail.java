/*
 * Firebase record stored under users/<id>, holding userId and the backup list JSON; the empty
 * constructor lets Firebase rebuild it.
 */
package com.zentarel.mcbackup.contactbackup.Contact;

public class UserDetail {

    public String backuplist;
    public String userId;


    public UserDetail() {
        // Default constructor required for calls to DataSnapshot.getValue(UserDetail.class)
    }

    public UserDetail(String userId, String backuplist_json) {

        backuplist = backuplist_json;
        this.userId = userId;
    }


}
