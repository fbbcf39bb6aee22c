/*
 * Calls the Backup table helpers in ConstantData and SCB_DBAdapter directly, after start() has
 * brought the app up. It covers filtering and ordering of rows, insert-or-update by time stamp,
 * the JSON list of file names, and which folder files count as backups. The backup helper builds a
 * row from a file name, stamp, sync id and delete flag.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the Backup table and the backup folder that the jobs rest on. */
public class DatabaseTest extends AppTest {

    private static Backup backup(String file_name, long time_stamp, String sync_Id, int is_Deleted) {
        Backup backup = new Backup();
        backup.setStr_File_Name(file_name);
        backup.setTime_stamp(time_stamp);
        backup.setSync_Id(sync_Id);
        backup.setIsDeleted(is_Deleted);
        return backup;
    }

    /**
     * Sync 0 and 1 each select one sync state, while 2 selects both, as the first test shows.
     */
    private List<String> names(int sync_Id) {
        List<String> names = new ArrayList<>();
        for (Backup backup : SCB_DBAdapter.get_backup_data(sync_Id, activity)) {
            names.add(backup.getStr_File_Name());
        }
        return names;
    }

    @Test
    public void backupDataFiltersBySyncStateLeavesOutDeletedRowsAndPutsNewestFirst() throws Exception {
        start();
        ConstantData.insert_file_records(activity, new ArrayList<>(Arrays.asList(
                backup("a", 1000000000000L, "0", 0),
                backup("b", 1300000000000L, "1", 0),
                backup("c", 1200000000000L, "1", 1),
                backup("d", 1600000000000L, "0", 0))));

        // c is flagged deleted, so it never appears. Sync 0 holds a and d, with d first as the
        // newer one, and sync 1 holds only b. Sync 2 takes all three by stamp: d, b, a.
        assertEquals(Arrays.asList("d", "a"), names(0));
        assertEquals(Arrays.asList("b"), names(1));
        assertEquals(Arrays.asList("d", "b", "a"), names(2));
    }

    @Test
    public void recordsAreInsertedOrUpdatedByTimeStampKeepingTheDeleteFlag() throws Exception {
        start();
        ConstantData.insert_file_records_backup_data(activity, backup("a", 1000000000000L, "0", 0));
        ConstantData.insert_file_records(activity, new ArrayList<>(Arrays.asList(backup("b", 1300000000000L, "0", 0))));
        // The delete flag is matched by the time stamp passed as a string, not by file name.
        ConstantData.update_file_records_delete_flag(activity, "1000000000000", 1);
        ConstantData.update_file_records_delete_flag(activity, "1300000000000", 1);

        // Same stamps as a and b, so both rows are updated in place. Their name and sync id
        // change, but the delete flags set above stay 1 and no row is added; only c is appended.
        ConstantData.insert_file_records_backup_data(activity, backup("a2", 1000000000000L, "1", 0));
        ConstantData.insert_file_records(activity, new ArrayList<>(Arrays.asList(backup("c", 1600000000000L, "0", 0), backup("b2", 1300000000000L, "1", 0))));

        assertEquals(Arrays.asList("a2 1 1", "b2 1 1", "c 0 0"), rows());
    }

    @Test
    public void backupListJsonHoldsTheFileNamesOrNothing() throws Exception {
        start();
        // With no rows the result is an empty string, not an empty JSON array.
        assertEquals("", SCB_DBAdapter.create_json_for_backuplist(activity));

        ConstantData.insert_file_records(activity, new ArrayList<>(Arrays.asList(
                backup("SCBackup_1000000000000.vcf", 1000000000000L, "1", 0),
                backup("SCBackup_1300000000000.vcf", 1300000000000L, "1", 1))));

        // The deleted row is left out, and each entry carries only FileName.
        assertEquals("[{\"FileName\":\"SCBackup_1000000000000.vcf\"}]", SCB_DBAdapter.create_json_for_backuplist(activity));
    }

    @Test
    public void folderListingKeepsNonEmptyStampedVcfFilesOnly() throws Exception {
        start();
        // Only this first file is listed: the next one is empty, Contacts_Backup.vcf has no stamp,
        // and the last is not .vcf.
        backupFile("SCBackup_1000000000000.vcf", "a");
        backupFile("SCBackup_1300000000000.vcf", "");
        backupFile("Contacts_Backup.vcf", "a");
        backupFile("SCBackup_1600000000000.txt", "a");

        ArrayList<Backup> listed = ConstantData.listBackups(backupFolder(), activity);

        assertEquals(1, listed.size());
        assertEquals("SCBackup_1000000000000.vcf", listed.get(0).getStr_File_Name());
        assertEquals(1000000000000L, listed.get(0).getTime_stamp());
    }
}
