/*
 * Bare holder filled from one contacts cursor row, with Gson writing its two public fields under
 * their Java names.
 */
package com.zentarel.mcbackup.contactbackup.Contact;

/**
 * One contact as ContactService reads it; a Gson list of them is kept under "ContactArray".
 */
public class ContactData {

    public String id;
    public String name;
}
