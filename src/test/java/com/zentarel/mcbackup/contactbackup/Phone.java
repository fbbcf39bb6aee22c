/*
 * Test helpers that play the device's side for the app. reset clears the app's static ConstantData
 * fields, sets a storage root property and a device id. grant and grantAll set runtime permissions
 * through the shadow application. contacts registers a content provider under the contacts
 * authority that serves the given vCards. runStartedServices takes each ContactService the app
 * started and runs it until it stops itself, using idleUntil to alternate main-looper idling with
 * short sleeps. Call reset first, and contacts before the app queries contacts.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.ContactService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part, done as a phone would: permissions granted as a user grants them, a contacts
 * provider holding the given vCards, the app's started services run, and time for the app's
 * background threads.
 */
public class Phone {

    /** A fresh phone: the app's static state as at its first start, storage under folder. */
    public static void reset(File folder) {
        // Static fields keep their values from one test to the next in the same class loader, so
        // they are put back to their first-start values.
        ConstantData.dbAdapter = null;
        ConstantData.folder_ref = null;
        ConstantData.language_change_flag = false;
        ConstantData.possibleEmail = null;
        // Sets the firebase.storage.root system property to a storage folder under the given
        // folder, fresh for each test.
        System.setProperty("firebase.storage.root", new File(folder, "storage").getPath());
        // Gives Settings.Secure.ANDROID_ID the same non-empty value in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public static void grant(String... permissions) {
        // Grants for the whole application, so permission checks from any of its contexts pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantAll() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The phone's contacts, one vCard each. */
    public static Contacts contacts(String... vCards) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Creating the provider with this info registers it for the contacts authority, so the
        // app's contacts queries and file opens reach it.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(info).get();
        // Set after creation; it must be in place before the app first queries.
        contacts.vCards = vCards;
        return contacts;
    }

    public static String vCard(String name) {
        // Builds a vCard 2.1 with CRLF line ends; the FN line is what the provider's query reads
        // back as the display name.
        return "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:" + name + "\r\nEND:VCARD\r\n";
    }

    /** Runs every service the app started, as a phone would, and lets them finish. */
    public static void runStartedServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        // Takes started-service intents until none remain, so a service started while another runs
        // is also run.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Creates the service and delivers one start with flags 0 and start id 1.
            final ServiceController<ContactService> service = Robolectric.buildService(ContactService.class, intent).create().startCommand(0, 1);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Done only when the service called stopSelf; otherwise idleUntil times out.
                    return shadowOf(service.get()).isStoppedBySelf();
                }
            });
        }
    }

    /** Lets the main looper and the app's threads run until condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds of sleeping, before
        // failing with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idles before each check so tasks the background threads posted to the main looper
            // run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static class Contacts extends ContentProvider {

        /**
         * Empty until contacts() fills it, so a query then returns no rows.
         */
        String[] vCards = {};
        /** Each vCard handed out, to tell whether the app closed it. */
        List<ParcelFileDescriptor> opened = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] columns = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
            // With a projection, rows carry only the id and the name, in that order; without one,
            // all three default columns.
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            for (int i = 0; i < vCards.length; i++) {
                // For vCard("Ada") the pattern (dot matching line breaks) keeps the FN text up to
                // the carriage return, giving "Ada". The lookup key equals the row index i, the
                // same as the id.
                Object[] row = {String.valueOf(i), vCards[i].replaceAll("(?s).*FN:([^\r]*).*", "$1"), String.valueOf(i)};
                cursor.addRow(projection == null ? row : new Object[]{row[0], row[1]});
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                // Writes the chosen card to a temp file and hands out a read-only descriptor over
                // its full length. The URI's last segment must be a decimal index into vCards:
                // "/1" gives the second card.
                File file = File.createTempFile("contact", ".vcf");
                FileOutputStream out = new FileOutputStream(file);
                out.write(vCards[Integer.parseInt(uri.getLastPathSegment())].getBytes());
                out.close();
                ParcelFileDescriptor card = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                opened.add(card);
                return new AssetFileDescriptor(card, 0, file.length());
            } catch (IOException e) {
                // The I/O failure is rethrown unchecked, since this override declares no checked
                // exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Writes are ignored: insert returns null and delete and update report 0 rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
