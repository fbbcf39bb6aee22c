/*
 * Holds one backup entry in plain fields: display name, file name, creation timestamp, sync and
 * record ids, path, a deleted flag and whether the file is on the device. Only getters and setters
 * exist, with no checks, so each field stays null, zero or false until it is set.
 */
package com.zentarel.mcbackup.contactbackup;

public class Backup {

    /**
     * This defaults to false, so a new entry counts as remote until setInLocal(true) is called.
     * The adapter uses it to choose between a download and the options dialog.
     */
    private boolean isInLocal;

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    private int isDeleted;


    public boolean isInLocal() {
        return isInLocal;
    }

    public void setInLocal(boolean inLocal) {
        isInLocal = inLocal;
    }

    public String getSync_Id() {
        return Sync_Id;
    }

    public void setSync_Id(String sync_Id) {
        Sync_Id = sync_Id;
    }

    private String Sync_Id;
    private String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    private String str_File_Name;
    private String str_Time;
    private String str_Name;

    public String getStr_File_Name() {
        return str_File_Name;
    }

    public void setStr_File_Name(String str_File_Name) {
        this.str_File_Name = str_File_Name;
    }

    public String getStr_Time() {
        return str_Time;
    }

    public void setStr_Time(String str_Time) {
        this.str_Time = str_Time;
    }

    public String getStr_Name() {
        return str_Name;
    }

    public void setStr_Name(String str_Name) {
        this.str_Name = str_Name;
    }

    /**
     * The adapter formats this value for display and also uses it as the Create_TimeStamp key when
     * it flags the database row as deleted.
     */
    private long time_stamp;

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    private String str_path;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }
}
