/*
 * Each start request spawns its own worker thread that queries the contacts provider and saves the
 * JSON through SC_SharedPreference. Only after that save does it post to the main looper, so a
 * listener that reads the preference in onContactFetch sees the new list. The listener is a static
 * field that must be set with setContactFetch before that post runs. If it is still null, the
 * count is dropped but the saved list remains.
 */
package com.zentarel.mcbackup.contactbackup.Contact;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads the phone's contacts off the main thread, keeps them as a Gson list under
 * "ContactArray", then tells the registered listener the count on the main thread and stops.
 */
public class ContactService extends Service {

    public interface MyListener {
        void onContactFetch(int size);
    }

    /**
     * Static, so one listener is shared by every start of the service, and the last call to
     * setContactFetch replaces any earlier one.
     */
    private static MyListener myListener;

    public static void setContactFetch(MyListener listener) {
        myListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ContactData> contactDatas = read_contacts();
                new SC_SharedPreference(ContactService.this).putString(ConstantData.CONTACT_ARRAY, new Gson().toJson(contactDatas));

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (myListener != null) {
                            myListener.onContactFetch(contactDatas.size());
                        }
                        // Stopping with this start's own id leaves the service running while a
                        // newer start request is still in progress.
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        // Not sticky, so if the process is killed mid-read the system does not restart the service
        // on its own.
        return START_NOT_STICKY;
    }

    private ArrayList<ContactData> read_contacts() {
        ArrayList<ContactData> contactDatas = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is _ID and 1 is
        // DISPLAY_NAME.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        // A null cursor yields an empty list, so the saved JSON is [] and the listener gets 0.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactData contactData = new ContactData();
                contactData.id = cursor.getString(0);
                contactData.name = cursor.getString(1);
                contactDatas.add(contactData);
            }
            cursor.close();
        }
        return contactDatas;
    }
}
