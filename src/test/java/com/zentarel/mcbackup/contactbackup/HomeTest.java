/*
 * Covers the home screen: the count read by the contact service, the prompt when contacts are
 * denied, and writing a backup from the fake phone's vCards. It also covers the signed-in path
 * that records, uploads and lists a backup, the toast when there are no contacts, mailing a copy,
 * and opening the system contacts. The static backup helper taps Backup, idles until Send shows,
 * then finds the file by the saved lastbackuptime stamp.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class HomeTest extends AppTest {

    /**
     * A photo line followed by a blank line, which a backup must drop entirely so that the card
     * equals the one without a photo.
     */
    static final String PHOTO = "PHOTO;ENCODING=BASE64;JPEG:/9j/4AAQSkZJRg\r\n\r\n";

    static String withPhoto(String name, String photo) {
        // Puts the photo just before the card's end, so only that line differs from a plain card.
        return Phone.vCard(name).replace("END:VCARD", photo + "END:VCARD");
    }

    private TextView total() {
        return activity.findViewById(R.id.txt_totalContacts);
    }

    /** Taps Backup and waits for Send to show; gives the file the backup wrote. */
    static File backup(final MainActivity activity) throws Exception {
        activity.findViewById(R.id.ll_backup).performClick();
        Phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.ll_Send).getVisibility() == View.VISIBLE;
            }
        });
        // The name is built from the stamp the backup saved, so it is valid only after the wait
        // above.
        return new File(backupFolder(), "SCBackup_" + preferences().getLong("lastbackuptime") + ".vcf");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void homeShowsTheContactCountThatTheServiceRead() throws Exception {
        Phone.contacts(Phone.vCard("Ada"), Phone.vCard("Alan"));
        start();

        assertEquals("Total : 2 Contacts", total().getText().toString());
        // The kept JSON is matched on the Gson field name of ContactData.
        assertTrue(preferences().getString(ConstantData.CONTACT_ARRAY).contains("\"name\":\"Alan\""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_backup).getVisibility());
    }

    @Test
    public void withoutContactsPermissionHomeAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        start();

        // Contacts and accounts are asked for in one request, and the count stays blank without
        // access.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("", total().getText().toString());
    }

    @Test
    public void backupWritesEveryContactOnceEachTimeClosingEachCard() throws Exception {
        Phone.Contacts contacts = Phone.contacts(Phone.vCard("Ada"), Phone.vCard("Alan"));
        start();

        // Cards are joined by a newline, with none after the last one.
        String expected = Phone.vCard("Ada") + "\n" + Phone.vCard("Alan");
        assertEquals(expected, read(backup(activity)));
        // One descriptor is opened per contact, and each must be closed once its card is copied.
        assertEquals(2, contacts.opened.size());
        for (ParcelFileDescriptor card : contacts.opened) {
            assertFalse(card.getFileDescriptor().valid());
        }
        assertEquals("Total : 2 Contacts", total().getText().toString());

        activity.findViewById(R.id.ll_Send).performClick();
        // The pause gives the second backup a different millisecond stamp and so a new file, which
        // must still hold the two cards once each.
        Thread.sleep(2);
        assertEquals(expected, read(backup(activity)));
    }

    @Test
    public void photoIsCutInBothJpegForms() throws Exception {
        // One photo line has JPEG as a bare type and the other has TYPE=JPEG, and both must be
        // removed.
        Phone.contacts(withPhoto("Ada", PHOTO), withPhoto("Alan", "PHOTO;ENCODING=BASE64;TYPE=JPEG:/9j/4AAQ\r\n\r\n"));
        start();
        assertEquals(Phone.vCard("Ada") + "\n" + Phone.vCard("Alan"), read(backup(activity)));
    }

    @Test
    public void backupOfASignedInUserIsRecordedUploadedAndListed() throws Exception {
        signedIn("u-backup");
        Phone.contacts(Phone.vCard("Ada"));
        start();
        idle();

        File file = backup(activity);
        idle();

        // Recorded as synced (Sync_Id 1) and not deleted, with an uploaded copy of equal length
        // and a one-item remote list.
        assertEquals(Arrays.asList(file.getName() + " 1 0"), rows());
        assertEquals(file.length(), stored("u-backup", file.getName()).length());
        assertEquals("[{\"FileName\":\"" + file.getName() + "\"}]", remote("u-backup").backuplist);
        assertEquals("Your contacts were backed up successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backupWithoutContactsShowsAToast() throws Exception {
        Phone.contacts();
        start();

        activity.findViewById(R.id.ll_backup).performClick();
        Phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("No contacts found.", ShadowToast.getTextOfLatestToast());
        // Either no folder or an empty one passes; what counts is that no file was written.
        assertFalse(backupFolder().exists() && backupFolder().list().length > 0);
    }

    @Test
    public void sendMailsACopyOfTheBackup() throws Exception {
        Phone.contacts(Phone.vCard("Ada"));
        start();
        File file = backup(activity);

        activity.findViewById(R.id.ll_Send).performClick();

        File copy = new File(backupFolder(), "Contacts_Backup.vcf");
        // Send writes a copy under the fixed name and attaches that copy, not the stamped file.
        assertEquals(read(file), read(copy));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("file://" + copy.getAbsolutePath(), mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Backup is offered again after sending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_backup).getVisibility());
    }

    @Test
    public void tappingTheCountOrTheImageOpensContacts() throws Exception {
        Phone.contacts(Phone.vCard("Ada"));
        start();

        for (int id : new int[]{R.id.txt_totalContacts, R.id.img_contact}) {
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
        }
    }
}
