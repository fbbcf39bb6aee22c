/*
 * Declares the schema of contactbackup.sqlite3 at version 1. onCreate builds the Backup table when
 * the file is first created, while the android_metadata statement runs only when
 * SCB_DBAdapter.createMetaData calls it. Moving to a newer version drops Backup and rebuilds it
 * empty through onCreate.
 */
package com.zentarel.mcbackup.contactbackup.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SCB_DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "contactbackup.sqlite3";
    /**
     * Raising this makes the next open run onUpgrade, which discards every stored backup row.
     */
    private static final int DATABASE_VERSION = 1;


    /*********************************Table1 backup**********************/
    public static final String TABLE_NAME_BACKUP = "Backup";
    public static final String BACKUP_ID = "Id";
    public static final String BACKUP_NAME = "Name";
    public static final String BACKUP_FileName = "FileName";
    public static final String BACKUP_Sync_Id = "Sync_Id";
    public static final String BACKUP_is_Deleted = "is_Deleted";
    public static final String BACKUP_Create_TimeStamp = "Create_TimeStamp";

    /**
     * Id is AUTOINCREMENT, so ids of deleted rows are not handed out again; IF NOT EXISTS lets the
     * statement rerun on an existing file without error.
     */
    private static final String DATABASE_CREATE_BACKUP =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BACKUP + " ("
                    + BACKUP_ID + " integer PRIMARY KEY AUTOINCREMENT,"
                    + BACKUP_NAME + " integer,"
                    + BACKUP_FileName + " Text,"
                    + BACKUP_Sync_Id + " integer,"
                    + BACKUP_is_Deleted + " integer,"
                    + BACKUP_Create_TimeStamp + " Text"
                    + ")";


    /*********************** Table2 - android_metadata************************/

    public static final String TABLE_NAME_ANDROID_METADATA = "android_metadata";
    public static final String DATABASE_CREATE_ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_ANDROID_METADATA
            + " (locale text)";


    public SCB_DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A failure is only logged, so the helper still records the file as version 1 and will not
        // call onCreate again on later opens.
        try {
            db.execSQL(DATABASE_CREATE_BACKUP);
        } catch (Exception e) {
            Log.e("Create Table", e.toString());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SCB_DatabaseHelper.class.getName(),
                " Upgrading com.lifeassistance.leome.database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old com.threefishmedia.vergissmeinnicht.data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BACKUP);

        onCreate(db);
    }

    /**
     * Same lookup as SCB_DBAdapter.getDataFromColumn; the column must be present in the cursor.
     */
    public static final String getDataFromColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

}
