/*
 * Wraps one writable SQLite database obtained from SCB_DatabaseHelper and offers insert, update,
 * delete, max-id, existence and raw query helpers that take table and column names from the
 * caller. open() must run first, since it sets both dbHelper and database, which every other
 * instance method uses. The two static methods work on the backup table through the shared
 * ConstantData.dbAdapter instead of an instance. get_backup_data turns rows into Backup objects
 * and flags those whose file sits in ConstantData.direct_sd, and create_json_for_backuplist turns
 * that list into a JSON array of file names.
 */
package com.zentarel.mcbackup.contactbackup.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentarel.mcbackup.contactbackup.Backup;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCB_DBAdapter {

    public SQLiteDatabase database;
    private SCB_DatabaseHelper dbHelper;
    private Context context;

    public SCB_DBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper on every call. getWritableDatabase creates the file and runs onCreate
     * the first time, and throws SQLException when the database cannot be opened. Returns this so
     * the call can be chained after the constructor.
     */
    public SCB_DBAdapter open() throws SQLException {
        dbHelper = new SCB_DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns true whenever execSQL does not throw, including when android_metadata already
     * existed, because the statement uses IF NOT EXISTS; any exception is swallowed and reported
     * as false.
     */
    public boolean createMetaData() {
        boolean create_meta_data = false;
        try {
            database.execSQL(SCB_DatabaseHelper.DATABASE_CREATE_ANDROID_METADATA);
            create_meta_data = true;
        } catch (Exception e) {
        }
        return create_meta_data;

    }

    /**
     * Closing the helper also closes the database it handed out, so database must not be used
     * again until open() runs.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, so the
     * transaction is still marked successful and the caller must check for -1; otherwise the new
     * row id comes back.
     */
    public long insertTableData(String TABLE_NAME, ContentValues contentValues) {
        database.beginTransaction();
        long rowAffected = database.insert(TABLE_NAME, null, contentValues);
        database.setTransactionSuccessful();
        database.endTransaction();
        return rowAffected;
    }

    /**
     * where uses ? placeholders filled in order from value; a null where updates every row.
     * Returns the count of changed rows, 0 when nothing matched.
     */
    public long updateTableData(String TABLE_NAME, ContentValues contentValues, String where, String[] value) {
        database.beginTransaction();
        long rowAffected =
                database.update(TABLE_NAME, contentValues, where, value);
        database.setTransactionSuccessful();
        database.endTransaction();
        return rowAffected;
    }

    /**
     * Reads the single row that MAX produces; for example ids 3, 8 and 5 give 8. The -1 start
     * value is kept only if the cursor holds no row.
     */
    public int getMaxID(Context activity, String Table_Name, String columnName) {

        String selectQuery = "SELECT Max(" + columnName + ") AS max_id FROM " + Table_Name;
        int max_id = -1;

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                max_id = cursor.getInt(cursor.getColumnIndex("max_id"));
                Log.e("Max ID:- ", max_id + "");
            }
        }
        cursor.close();

        return max_id;
    }

    /**
     * A null where clause removes every row, and the explicit BEGIN and END statements make that
     * delete one transaction.
     */
    public void deleteTableData(String TABLE_NAME) {
        database.execSQL("BEGIN TRANSACTION;");
        database.delete(TABLE_NAME, null, null);
        database.execSQL("END TRANSACTION;");
    }

    /**
     * The where clause is the constant "1", which SQLite treats as true for each row, so every row
     * of TABLE_NAME is removed; the result is true when at least one row went.
     */
    public synchronized boolean deleteLanguage(String TABLE_NAME, String rowIndex) {
        return database.delete(TABLE_NAME, "1", null) > 0;
    }

    /**
     * filter lands in the orderBy slot of query, so it is an ORDER BY expression such as "Id
     * DESC", not a condition; all columns of all rows come back and the caller must close the
     * cursor.
     */
    public synchronized Cursor fetchAllData(String TABLE_NAME, String filter) {
        return database.query(TABLE_NAME, null, null, null, null, null, filter);
    }

    /**
     * The returned cursor belongs to the caller, who must close it.
     */
    public synchronized Cursor execQuery(String paramString, String[] paramArrayOfString) {
        return this.database.rawQuery(paramString, paramArrayOfString);
    }

    public synchronized void execSQL(String paramString) {
        this.database.execSQL(paramString);
    }

    /**
     * getColumnIndex gives -1 when the cursor lacks the column, and getString does not accept that
     * index, so the column must be in the query's result.
     */
    public static final String getDataFromColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int DELETE_ROW = database.delete(table, whereClause, whereArgs);
        Log.e("No.of rows deleted:", "" + DELETE_ROW);
        return DELETE_ROW;
    }

    /**
     * columnValue is placed into the SQL text as written, so a text value must arrive already
     * quoted, like 'abc', while a number such as 5 can go bare. Any exception, such as a bad table
     * or column name, is logged and gives false.
     */
    public boolean is_record_exist(Context activity, String Table_Name, String columnName, String columnValue) {
        boolean is_record_exist = false;
        try {


            String selectQuery = "SELECT * FROM " + Table_Name + " where " + columnName + "=" + columnValue;

            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    is_record_exist = true;

                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("is_record_exist 1", e.toString());
        }
        return is_record_exist;

    }

    /**
     * Same check over two columns, true when one row matches both; the first value follows the
     * quoting rule of the single-column version.
     */
    public boolean is_record_exist(Context activity, String Table_Name, String columnName_1, String columnValue_1, String columnName_2, String columnValue_2) {
        boolean is_record_exist = false;
        try {
            // the text value is bound as an argument instead of being quoted into the SQL
            String selectQuery = "SELECT * FROM " + Table_Name + " where " + columnName_1 + "=" + columnValue_1
                    + " AND " + columnName_2 + "=?";

            // String.valueOf turns a null columnValue_2 into the text "null", so it is compared
            // against that string rather than matching SQL NULL.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(columnValue_2)});

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    is_record_exist = true;

                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("is_record_exist 2", e.toString());
        }
        return is_record_exist;

    }

    /**
     * Sync_Id 1 or 0 keeps only rows with that sync value; any other number lists every row whose
     * is_Deleted is 0. Rows come newest first by Create_TimeStamp, and a failure is logged,
     * returning whatever list was built so far.
     */
    public static ArrayList<Backup> get_backup_data(int Sync_Id, Activity activity) {
        ArrayList<Backup> backup_DataArrayList = new ArrayList<>();
        try {

            /*********************************this code for get_backup by Createstamp **********************/
            String sql = "";

            int is_Deleted = 0;
            if (Sync_Id == 1) {
                sql = "SELECT * FROM " + SCB_DatabaseHelper.TABLE_NAME_BACKUP + " where " + SCB_DatabaseHelper.BACKUP_Sync_Id + "=" + Sync_Id + " And " + SCB_DatabaseHelper.BACKUP_is_Deleted + "=" + is_Deleted + " ORDER BY " + SCB_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
            } else if (Sync_Id == 0) {
                sql = "SELECT * FROM " + SCB_DatabaseHelper.TABLE_NAME_BACKUP + " where " + SCB_DatabaseHelper.BACKUP_Sync_Id + "=" + Sync_Id + " And " + SCB_DatabaseHelper.BACKUP_is_Deleted + "=" + is_Deleted + " ORDER BY " + SCB_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
            } else {
                sql = "SELECT * FROM " + SCB_DatabaseHelper.TABLE_NAME_BACKUP + " where " + SCB_DatabaseHelper.BACKUP_is_Deleted + "=" + is_Deleted + " ORDER BY " + SCB_DatabaseHelper.BACKUP_Create_TimeStamp + " DESC";
            }

            try {
                // Refreshes the backup folder before the file checks below; if that fails, the
                // previous direct_sd is kept.
                ConstantData.direct_sd = ConstantData.direct_sd_create_folder(activity);
            } catch (Exception ex) {

            }
            Log.e("get_backup_data sql", sql);
            // Reads through the shared ConstantData.dbAdapter, which must already be open; if it
            // is not, the outer catch logs the error and an empty list returns.
            Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
            if (cursor != null) {
                Log.e("cursor.getCount()", "" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Backup backup_data = new Backup();
                        backup_data.setId(cursor.getString(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_ID)));
                        backup_data.setStr_Name(cursor.getString(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_NAME)));
                        backup_data.setStr_File_Name(cursor.getString(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_FileName)));
                        backup_data.setSync_Id(cursor.getString(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_Sync_Id)));
                        backup_data.setTime_stamp(cursor.getLong(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_Create_TimeStamp)));
                        backup_data.setIsDeleted(cursor.getInt(cursor.getColumnIndex(SCB_DatabaseHelper.BACKUP_is_Deleted)));
                        // A backup counts as local only when a file of that name in direct_sd is
                        // longer than zero bytes. File.length gives 0 for a missing file, so
                        // absent and empty files both stay false.
                        backup_data.setInLocal(false);
                        try {
                            if (ConstantData.direct_sd.exists()) {
                                String str_file_name = backup_data.getStr_File_Name();
                                File f = new File(ConstantData.direct_sd, str_file_name);
                                long file_size = 0;
                                if (f != null) {
                                    file_size = f.length();

                                }
                                if (file_size > 0) {
                                    backup_data.setInLocal(true);
                                }
                            }
                        } catch (Exception ex) {

                        }
                        backup_DataArrayList.add(backup_data);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("get_backup_data", "" + e.toString());
        }

        Log.e("backup_DataArrayList.size()", "" + backup_DataArrayList.size());
        return backup_DataArrayList;
    }

    /**
     * Builds an array like [{"FileName":"a"},{"FileName":"b"}] from the non-deleted backups; with
     * no backups, or on a JSONException, it returns "" rather than "[]".
     */
    public static String create_json_for_backuplist(Activity activity) {
        JSONArray jsonArray_backuplist = new JSONArray();
        String str_json_backuplist = "";
        try {

            // 2 matches neither sync branch, so all non-deleted rows are listed regardless of
            // Sync_Id.
            ArrayList<Backup> backup_datas_list = get_backup_data(2, activity);

            for (int j = 0; j < backup_datas_list.size(); j++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FileName", backup_datas_list.get(j).getStr_File_Name());
                jsonArray_backuplist.put(jsonObject);
            }
            if (jsonArray_backuplist.length() == 0) {
                str_json_backuplist = "";
            } else {
                str_json_backuplist = jsonArray_backuplist.toString();
            }

        } catch (JSONException e) {

        }
        return str_json_backuplist;
    }


}
