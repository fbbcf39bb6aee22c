/*
 * Keeps app-wide state in static fields (the local database adapter, Firebase references, shared
 * preferences, login and ad state) and offers static helpers that work on it. Backup files follow
 * one path: listFiles scans two folders through listBackups, which turns each non-empty .vcf file
 * into a Backup model whose timestamp comes from the file name. insert_file_records then writes
 * those models into the local "Backup" table, keyed by Create_TimeStamp.
 * store_database_to_firebase pushes a JSON string to users/<id> through writeNewUser. The
 * interstitial ad helpers share interstitialAd and two flags, and interstitialAd_loadAd must run
 * before interstitialAd_show can display anything.
 */
package com.zentarel.mcbackup.contactbackup.Contact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zentarel.mcbackup.contactbackup.Backup;
import com.zentarel.mcbackup.contactbackup.R;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;
import com.zentarel.mcbackup.contactbackup.database.SCB_DatabaseHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Constants values for Entire application
 */


public class ConstantData {

    // DB INTEGRATION VARIABLES
    public static SCB_DatabaseHelper dbHelper;
    /**
     * Used by the insert and update helpers; if it is still null, the resulting exception is
     * caught inside those helpers and only logged.
     */
    public static SCB_DBAdapter dbAdapter;

    // Firebase database
    public static FirebaseDatabase my_database ;
    /**
     * writeNewUser skips the Firebase write while this is null.
     */
    public static DatabaseReference my_DB_Ref;
    public static String backuplist_json;

    // Firebase storage for backup files
    public static FirebaseStorage my_storage;
    public static StorageReference myRef ;
    public static StorageReference folder_ref;

    // Firebase authenticated user
    public static FirebaseUser mFirebaseUser;

    // Shared preferences
    public static SC_SharedPreference sC_sharedPreference ;

    // Backup directory
    public static File direct_sd;

    /**
     * Matches names made of "d", exactly 14 digits, "p", then any digits or underscores, ending in
     * ".vcf", for example "d12345678901234p_1.vcf"; listBackups does not use it and only checks
     * that the name contains ".vcf".
     */
    public static final String FILE_NAME_PATTERN = "^d[\\d]{14}p[_\\d]*\\.vcf$";


    /**
     * contact list dateformat
     */
     public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss");

    public static final String CONTACT_ARRAY = "ContactArray";
    // Shared preference keys
    public static final String SharedPrefName = "Contact_Backup_SharedPreference";
    /**
     * Keys for sC_sharedPreference; the value under DatePosition is used as a SimpleDateFormat
     * pattern in listBackups.
     */
    public static final String DatePosition = "dateposition";
    public static final String DateIndex = "dateindex";
    public static final String Curr_Timestamp = "Curr_Timestamp";
    public static final String ReminderIndex = "reminderindex";
    public static final String LastBackUpTime = "lastbackuptime";
    public static final String LastBackUpTimeSwitch = "lastbackuptimeswitch";
    public static final String PhotoEnable = "photoenable";

    public static int infocounter = 0;

    /**
     * Login and ad display state
     */
    public static String mUserId = "";
    public static String login_text = "Login";
    public static int login_icon  = R.mipmap.menu_login;
    public static String login_type_normal  = "NORMAL";
    public static String login_type_FACEBOOK  = "FACEBOOK";
    public static String login_type_Gmail  = "GMAIL";
    public static String login_type_SKIP = "SKIP";

    /**
     * Running counts that callers pass to the interstitialAd_for_* predicates below.
     */
    public static int interstitialAd_all_scren_counter = 0;
    public static int interstitialAd_add_data_counter = 0;
    public static int interstitialAd_delete_data_counter = 0;
    /**
     * Cleared when an ad is dismissed without a pending back press, and by either button of the
     * exit dialog.
     */
    public static boolean ad_show_flag = true;
    /**
     * When true, dismissing an interstitial opens the exit confirmation dialog instead of clearing
     * ad_show_flag.
     */
    public static boolean ad_show_flag_OnBackPressd = false;

    /**
     * inter stitial ads id
     */

    public static String Admob_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String fb_INTERSTITIAL_UNIT_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static InterstitialAd interstitialAd;
    public static final String Facebook_Banner_UNIT_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    /**
     * Placement id passed to the InterstitialAd built in interstitialAd_loadAd.
     */
    public static final String Facebook_InterstitialAd_UNIT_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Request code to match in the permission result callback when asking for the two permissions
     * below.
     */
    public static final int REQUEST_CODE_ASK_READ_WRITE_EXTERNAL_PERMISSIONS = 102;

    public static final String[] READ_WRITE_EXTERNAL_STORAGE_requiredPermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String possibleEmail;

    /**
     * Flavor names
     */
    public static final String productFlavors_FREE = "free";
    public static final String productFlavors_PAID = "paid";


    /**
     * Language Translation
     */
    public static boolean language_change_flag = false;

    /**
     * Index 3 of get_language_code is "en"; get_language lists display names in the same order, so
     * a position picked from that list indexes this array.
     */
    public static int Language_EN_Default_Pos = 3; // English Index in String Array of get_language_code[]

    public static String[] get_language_code = {"ar","zh","nl","en","fr","de","he","it","ja","ko","pt","ru","es",
            "th","tr"};

    /**
     * @return true if connected else false
     */
    public static boolean isConnectionAvailable(Context context) {
        // Returns false when there is no active network at all, as well as when the active one is
        // not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Formats epoch milliseconds with a formatter built for each call; an invalid pattern throws
     * IllegalArgumentException, which is swallowed, so the caller gets an empty string.
     */
    public static String get_date_with_formats(long time_stamp,String date_format){
        String date_with_format = "";
        try {
            Date dateObj =new Date(time_stamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(date_format);
            date_with_format = simpleDateFormat.format(dateObj);
        }catch (Exception ex){

        }
        return date_with_format;
    }

    @SuppressLint("LongLogTag")
    public static void insert_file_records_backup_data(Context context , Backup backup) {
        try {
            ContentValues contentValues_file_records = new ContentValues();

            contentValues_file_records.put("Name", backup.getStr_Name());
            contentValues_file_records.put("FileName", backup.getStr_File_Name());
            contentValues_file_records.put("Sync_Id", backup.getSync_Id());
            contentValues_file_records.put("Create_TimeStamp", backup.getTime_stamp());

            // The long timestamp is compared as text because the selection arguments are strings.
            boolean is_record_exist = dbAdapter.is_record_exist(context, "Backup", "Create_TimeStamp", String.valueOf(backup.getTime_stamp()));
            if (is_record_exist) {
                dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp= ?", new String[]{String.valueOf(backup.getTime_stamp())});
            } else {
                contentValues_file_records.put("is_Deleted", backup.getIsDeleted());
                dbAdapter.insertTableData("Backup", contentValues_file_records);
            }
        } catch (Exception e) {
            Log.e("TABLE_NAME_Alarm_Settings:", "" + e.toString());
        }
    }

    /**
     * Only rows that already exist are touched; an unknown timestamp makes this a no-op and
     * inserts nothing.
     */
    public static void update_file_records_delete_flag(Context context , String getTime_stamp , int delete_value) {
        try {
           ContentValues contentValues_file_records = new ContentValues();
            contentValues_file_records.put("is_Deleted", delete_value);
            boolean is_record_exist = dbAdapter.is_record_exist(context, "Backup", "Create_TimeStamp", String.valueOf(getTime_stamp));
            if (is_record_exist) {
                dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp= ?", new String[]{String.valueOf(getTime_stamp)});
            }
        } catch (Exception e) {
            Log.e("TABLE_NAME_Alarm_Settings:", "" + e.toString());
        }
    }

    /**
     * Same upsert as insert_file_records_backup_data, applied to each list item in order; since
     * the try wraps the whole loop, one failing item stops the items after it from being written.
     */
    public static void insert_file_records(Context context , ArrayList<Backup> backup_datas_list){
        try {
            for(int i = 0;i < backup_datas_list.size();i++){
                Backup backup = backup_datas_list.get(i);
                ContentValues contentValues_file_records = new ContentValues();

                contentValues_file_records.put("Name" , backup.getStr_Name());
                contentValues_file_records.put("FileName" , backup.getStr_File_Name());
                contentValues_file_records.put("Sync_Id" , backup.getSync_Id());
                contentValues_file_records.put("Create_TimeStamp" , backup.getTime_stamp());

                boolean is_record_exist = dbAdapter.is_record_exist(context, "Backup", "Create_TimeStamp", String.valueOf(backup.getTime_stamp()));
                if (is_record_exist){
                    dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp= ?",new String [] {String.valueOf(backup.getTime_stamp())} );
                }else{
                    contentValues_file_records.put("is_Deleted" , backup.getIsDeleted());
                    dbAdapter.insertTableData("Backup", contentValues_file_records);
                }
            }
        }catch (Exception e){
            Log.e("insert_file_records:" , ""+e.toString());
        }

    }


    /**
     * The result holds the external app-folder backups first, then the internal files-dir backups,
     * with no removal of duplicates.
     */
    public static ArrayList<Backup> listFiles(Activity activity){
        ArrayList<Backup> listDir = new ArrayList<>();
        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_folder_name) + "/";
            File f = new File(filepath);
            listDir = listBackups(f,activity);

            // If an exception is thrown before this point, the catch returns only what was
            // gathered so far, possibly an empty list.
            filepath = activity.getFilesDir().getAbsolutePath();
            File f1 = new File(filepath);
            ArrayList<Backup> filesDirList = listBackups(f1,activity);
            listDir.addAll(filesDirList);

        }catch (Exception ex){
        }
        return listDir;
    }

    public static ArrayList<Backup> listBackups(File f, Activity activity) {
        ArrayList<Backup> fileList = new ArrayList<>();

        try {
            // listFiles() returns null when the path is not a directory or cannot be read, which
            // yields an empty list.
            File[] files = f.listFiles();
            if(files != null) {
                for (File inFile : files) {
                    // Accepts ".vcf" anywhere in the name, not only as the extension.
                    if (inFile.getName().contains(".vcf")) {
                        String file_name = inFile.getName();
                        // Timestamp is between the first "_" and the extension
                        String time = file_name.substring(file_name.indexOf("_") + 1, file_name.lastIndexOf("."));
                        try {
                            long date = Long.parseLong(time);
                            Date dateObj =new Date(date);
                            // Default display pattern, replaced by the stored DatePosition pattern
                            // when one is saved; an invalid stored pattern throws and skips the
                            // file.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                            String str_dateposition = sC_sharedPreference.getString(ConstantData.DatePosition);
                            if(str_dateposition!=null){
                                simpleDateFormat = new SimpleDateFormat(str_dateposition);
                            }
                            String text = simpleDateFormat.format(dateObj);

                            Backup mModel = new Backup();
                            mModel.setStr_Name(activity.getResources().getString(R.string.str_BackupTitle));
                            mModel.setStr_Time(text);
                            mModel.setStr_path(inFile.getAbsolutePath());
                            mModel.setTime_stamp(date);
                            mModel.setStr_File_Name(file_name);
                            // Files found on the device start as not deleted, stored locally, with
                            // sync id "0".
                            mModel.setIsDeleted(0);
                            mModel.setInLocal(true);
                            mModel.setSync_Id("0");
                            Log.e(" setTime_stamp", "" + date);
                            // Zero-length files are parsed but left out of the result.
                            if(inFile.length()>0) {
                                fileList.add(mModel);
                            }
                        } catch (Exception ex) {
                            Log.e(" listBackups", ex.toString());
                        }
                    }
                }
            }
        }catch (Exception ex){

        }
        return fileList;
    }

    /**
     * @param activity :current Activity
     * @param backuplist_json :contains all backup records
     */
    public static void store_database_to_firebase(Activity activity , String backuplist_json){
        try {
            Log.e("backuplist_json",""+backuplist_json);
            if(mUserId != null) {
                writeNewUser(mUserId, backuplist_json);
            }
        }catch (Exception ex){
            Log.e("Exception",""+ex.toString());
        }
    }

    /**
     * Replaces the whole users/<userId> node with a UserDetail object (fields backuplist and
     * userId); setValue is asynchronous and its result is not observed here.
     */
    public static void writeNewUser(String userId, String backuplist_json) {

        try {
            UserDetail user = new UserDetail(userId, backuplist_json);
            if(my_DB_Ref != null) {
                my_DB_Ref.child("users").child(userId).setValue(user);
            }
        }catch (Exception ex){
            Log.e("Exception",""+ex.toString());
        }
    }

    /**
     * Streams src into dst in 1024-byte chunks, creating or overwriting dst; the nested finally
     * blocks close the output and then the input even when reading or writing throws, and the
     * IOException still reaches the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns display names in the same order as get_language_code, so index i here names the code
     * at index i there.
     */
    public static CharSequence[] get_language(Context context){
        CharSequence option[] = new CharSequence[] {
                context.getString(R.string.lang_Arabic),
                context.getString(R.string.lang_Chinese_Simplified),
                context.getString(R.string.lang_Dutch),
                context.getString(R.string.lang_English),
                context.getString(R.string.lang_French),
                context.getString(R.string.lang_German),
                context.getString(R.string.lang_Hebrew),
                context.getString(R.string.lang_Italian),
                context.getString(R.string.lang_Japanese),
                context.getString(R.string.lang_Korean),
                context.getString(R.string.lang_Portuguese),
                context.getString(R.string.lang_Russian),
                context.getString(R.string.lang_Spanish),
                context.getString(R.string.lang_Thai),
                context.getString(R.string.lang_Turkish)
        };
        return option;
    }


    /**
     * Replaces the shared interstitialAd with a new instance and starts loading; the listener
     * reloads after each dismissal and each error so another ad can be ready for the next show.
     */
    public static void interstitialAd_loadAd(final Activity activity, final Context context){

        try {


            interstitialAd = new InterstitialAd(context, Facebook_InterstitialAd_UNIT_ID);
            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("interstitialAd onInterstitialDisplayed", ad.toString());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    try {
                        // Reload first so a new ad is loading whichever branch runs next.
                        interstitialAd.loadAd();
                        // A pending back press turns the dismissal into the exit dialog; otherwise
                        // ad_show_flag is cleared.
                        if (ad_show_flag_OnBackPressd) {
                            showAlert(activity , context);
                        } else {
                            ad_show_flag = false;
                        }
                    }catch (Exception ex){

                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("interstitialAd onError", adError.getErrorCode() + " " + adError.getErrorMessage());
                    try {

                        interstitialAd.loadAd();
                    }catch (Exception ex){

                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("interstitialAd onAdLoaded", ad.toString());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.e("interstitialAd onAdClicked", ad.toString());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.e("interstitialAd onLoggingImpression", ad.toString());
                }
            });

            interstitialAd.loadAd();

        }catch (Exception ex){
            Log.e("interstitialAd_loadAd:" , ""+ex.toString());
        }
    }

    /**
     * Does nothing until interstitialAd_loadAd has created an ad and it has finished loading.
     */
    public static void interstitialAd_show(){
        try {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

        }catch (Exception ex){
            Log.e("interstitialAd.show",""+ex.toString());
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must pick a button; "yes" ends the activity,
     * using finishAndRemoveTask on API 21 and up and finish on older versions.
     */
    public static void showAlert(final Activity activity, Context context) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.confirm_dailog_message))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.confirm_delete_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        ad_show_flag = false;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // Set before finishing so a later ad dismissal shows the exit dialog
                            // again.
                            ad_show_flag_OnBackPressd = true;
                            activity.finishAndRemoveTask();
                        }else {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.confirm_delete_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ad_show_flag = false;
                    }
                });
        builder.create();
        builder.show();
    }
    /**
     * True only at counts 1, 3, 6, 10, 20, 30, 40 and 50; for example 5 gives false and 6 gives
     * true, and no count above 50 matches.
     */
    public static boolean interstitialAd_for_add_data(Context context ,int interstitialAd_counter ){

        return interstitialAd_counter==1||
                interstitialAd_counter==3||
                interstitialAd_counter==6||
                interstitialAd_counter==10||
                interstitialAd_counter==20||
                interstitialAd_counter==30||
                interstitialAd_counter==40||
                interstitialAd_counter==50;
    }


    /**
     * True only at counts 1, 4, 10, 20, 30, 40 and 50.
     */
    public static boolean interstitialAd_for_delete_data(Context context ,int interstitialAd_counter ){
        return interstitialAd_counter==1||
                interstitialAd_counter==4||
                interstitialAd_counter==10||
                interstitialAd_counter==20||
                interstitialAd_counter==30||
                interstitialAd_counter==40||
                interstitialAd_counter==50;
    }

    /**
     * True only at counts 2, 7, 14, 20, 30, 40 and 50.
     */
    public static boolean interstitialAd_for_all_screen(Context context ,int interstitialAd_counter ){

        return interstitialAd_counter==2||
                interstitialAd_counter==7||
                interstitialAd_counter==14||
                interstitialAd_counter==20||
                interstitialAd_counter==30||
                interstitialAd_counter==40||
                interstitialAd_counter==50;
    }

    /**
     * mkdir creates only the last path level, so if the parent is missing the folder is not made
     * and the File is still returned; if an exception happens before assignment, the previous
     * value of direct_sd, possibly null, is returned.
     */
    public static  File direct_sd_create_folder(Activity activity){
        try {
            direct_sd = new File(Environment.getExternalStorageDirectory(), activity.getResources().getString(R.string.app_folder_name));

            if (!direct_sd.exists()) {
                if (direct_sd.mkdir()) {
                    Log.e("direct_sd created","created"); //directory is created;
                }
            }
        }catch (Exception ex){

        }
        return direct_sd;
    }

    /**
     * Returns the MD5 of s as 32 lowercase hex characters, with s encoded in the platform default
     * charset; any exception, including a null s, is logged and gives an empty string.
     */
    public static final String md5(final String s) {
        String digest ="";
        try {
            final String MD5 = "MD5";
            // Create MD5 Hash
            MessageDigest digester = MessageDigest.getInstance(MD5);
            digester.update(s.getBytes());
            byte messageDigest[] = digester.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not
                // "ffffffff"; the loop below pads single digits, so 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
           digest= hexString.toString();

        } catch (Exception e) {
            Log.e("md5 Exception: ",e.toString());
        }
        return digest;
    }

}
