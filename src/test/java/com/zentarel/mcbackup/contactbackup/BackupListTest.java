/*
 * Exercises the backup list screen end to end. Files in the backup folder or on the remote side
 * are shown newest first, and remote-only rows download on tap. Local rows offer mail, import and
 * delete, and delete-all empties the folder. A denied storage permission is asked for only once.
 * The helpers read rows back from the laid-out RecyclerView by view id, and each action is
 * followed by draining the main looper before checking.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarel.mcbackup.contactbackup.Contact.UserDetail;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackupListTest extends AppTest {

    // 2001-09-09, 2011-03-13 and 2020-09-13
    private static final String OLD = "SCBackup_1000000000000.vcf", MIDDLE = "SCBackup_1300000000000.vcf", NEW = "SCBackup_1600000000000.vcf";

    /** Each row as "name | date | size". */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        RecyclerView recyclerView = list();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_backup_name_list)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_backup_time_list)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_backup_size)).getText());
        }
        return rows;
    }

    private int icon(int row) {
        // Compares by the resource the drawable was created from, since drawables cannot be
        // compared by value.
        return shadowOf(((ImageView) list().getChildAt(row).findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int row) {
        list().getChildAt(row).performClick();
        idle();
    }

    private boolean noRecordsShown() {
        return activity.findViewById(R.id.txt_No_records_available).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheBackupFilesNewestFirst() throws Exception {
        // Written out of order and with sizes of 1, 2 and 3 bytes, so the checks prove the sort
        // follows the stamp, not write order or size.
        backupFile(OLD, "a");
        backupFile(NEW, "bb");
        backupFile(MIDDLE, "ccc");
        start();

        drawer(R.id.nav_backup_list);

        // the default format, "MMM dd, yyyy hh:mm:ss"
        String[] expected = {"2020 \\S+ \\| 2B", "2011 \\S+ \\| 3B", "2001 \\S+ \\| 1B"};
        List<String> shown = shown();
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(shown.get(i), shown.get(i).matches("Contacts_Backup.vcf \\| \\w{3} \\d\\d, " + expected[i]));
        }
        assertFalse(noRecordsShown());
    }

    @Test
    public void signedInListFallsBackToTheFilesAndRecordsThem() throws Exception {
        signedIn("u-fallback");
        // With Is_updated cleared, starting leaves the Backup table empty, as the first assert
        // shows. Opening the list then records the folder's file as Sync_Id 0 and not deleted.
        preferences().putBoolean("Is_updated", false);
        backupFile(OLD, "a");
        start();
        idle();
        assertEquals(0, rows().size());

        drawer(R.id.nav_backup_list);

        assertEquals(1, shown().size());
        assertEquals(Arrays.asList(OLD + " 0 0"), rows());
    }

    @Test
    public void tappingRemoteBackupsDownloadsEachIntoItsRow() throws Exception {
        signedIn("u-download");
        preferences().putBoolean("Is_updated", false);
        // The remote node lists MIDDLE and NEW and their files sit in the fake bucket, while the
        // backup folder stays empty, so both rows start with the download icon.
        FirebaseDatabase.getInstance().getReference("contactbackup/users/u-download")
                .setValue(new UserDetail("u-download", "[{\"FileName\":\"" + MIDDLE + "\"},{\"FileName\":\"" + NEW + "\"}]"));
        for (String name : new String[]{MIDDLE, NEW}) {
            File stored = stored("u-download", name);
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), Phone.vCard(name).getBytes());
        }
        start();
        idle();
        drawer(R.id.nav_backup_list);
        assertEquals(R.mipmap.download_icon, icon(0));
        assertEquals(R.mipmap.download_icon, icon(1));

        // the second tap comes while the first download is still running
        list().getChildAt(0).performClick();
        // The looper is drained only after both clicks, so both downloads must finish and each one
        // must update its own row.
        tap(1);

        assertEquals(Phone.vCard(MIDDLE), new String(Files.readAllBytes(new File(backupFolder(), MIDDLE).toPath())));
        assertEquals(Phone.vCard(NEW), new String(Files.readAllBytes(new File(backupFolder(), NEW).toPath())));
        assertEquals(R.mipmap.arrow, icon(0));
        assertEquals(R.mipmap.arrow, icon(1));
    }

    @Test
    public void withoutStorageTheListAsksOnceNotOnEveryResume() throws Exception {
        // Only storage is denied; every other permission granted in the base setup stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        drawer(R.id.nav_backup_list);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));

        // the user denies; the screen resumes after the prompt
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        idle();

        // The same request object means the resume after the denial made no new request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(noRecordsShown());
    }

    @Test
    public void aLocalBackupIsSentOrImported() throws Exception {
        backupFile(OLD, Phone.vCard("Ada"));
        start();
        drawer(R.id.nav_backup_list);

        tap(0);
        // Item 0 of the row dialog mails the backup, item 1 imports it and item 2 deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        // Mail attaches a copy under the fixed name, not the stamped file, and the copy must match
        // it byte for byte.
        File copy = new File(backupFolder(), "Contacts_Backup.vcf");
        assertEquals("file://" + copy.getAbsolutePath(), mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Phone.vCard("Ada"), new String(Files.readAllBytes(copy.toPath())));

        tap(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Import opens the stamped file through the app's content provider rather than a file URI.
        assertEquals("content://com.zentarel.mcbackup.contactbackup.provider/backups/" + OLD, open.getData().toString());
    }

    @Test
    public void deletingABackupRemovesTheFileTheRowAndTheRemoteCopy() throws Exception {
        signedIn("u-delete");
        backupFile(OLD, Phone.vCard("Ada"));
        start();
        idle();
        // For a signed-in user the file is uploaded during start, before the list is opened.
        assertTrue(stored("u-delete", OLD).exists());
        drawer(R.id.nav_backup_list);

        tap(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();

        assertFalse(new File(backupFolder(), OLD).exists());
        // The row is kept but flagged, with is_Deleted set to 1, and the remote list becomes empty
        // text.
        assertEquals(Arrays.asList(OLD + " 1 1"), rows());
        assertFalse(stored("u-delete", OLD).exists());
        assertEquals("", remote("u-delete").backuplist);
        assertTrue(noRecordsShown());
    }

    @Test
    public void deleteAllRemovesEveryBackupAfterConfirmation() throws Exception {
        backupFile(OLD, "a");
        backupFile(NEW, "b");
        start();
        drawer(R.id.nav_backup_list);

        activity.findViewById(R.id.fab_delete_all).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checked before confirming, which shows nothing is removed until the positive button is
        // pressed.
        assertEquals(2, shown().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, backupFolder().list().length);
        assertTrue(noRecordsShown());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_delete_all).getVisibility());
    }

    @Test
    public void sizeIsShownInTheLargestUnitAboveOne() throws Exception {
        start();
        BackUpListAdapter adapter = new BackUpListAdapter(activity, new ArrayList<Backup>(), null);
        long k = 1024;
        // Exactly 1024 stays in the smaller unit, so a unit is used only once the value in it
        // exceeds 1. For example, 1536 bytes is 1.5 KB and shows as 2KB.
        assertEquals("1024B", adapter.size(k));
        assertEquals("2KB", adapter.size(k + k / 2));
        assertEquals("1024KB", adapter.size(k * k));
        assertEquals("2MB", adapter.size(k * k * 3 / 2));
        // 11/4 GB is 2.75, shown as 3GB, and 5/4 TB is 1.25, shown as 1TB, so values round to the
        // nearest whole unit.
        assertEquals("3GB", adapter.size(k * k * k * 11 / 4));
        assertEquals("1TB", adapter.size(k * k * k * k * 5 / 4));
    }
}
