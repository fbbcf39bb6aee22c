/*
 * Runs the main screen of the contact backup app. It restores the saved language, puts the
 * Firebase database and storage references into shared ConstantData fields, and hosts a navigation
 * drawer that swaps the home, backup list, settings and about fragments into one container. When a
 * user id is saved, startup uploads local .vcf backups to that user's storage folder and asks the
 * database once for the user's record, which arrives in onDataChange. onDataChange merges the
 * remote backup list into the local table, uploads local entries the remote list lacks, then
 * writes the rebuilt list back. Logout clears the saved login and nulls the shared Firebase
 * references, and storage permissions are requested at runtime on Android 6.0 and later.
 */
package com.zentarel.mcbackup.contactbackup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.Contact.UserDetail;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;
import com.zentarel.mcbackup.contactbackup.fragment.About_Us_Fragment;
import com.zentarel.mcbackup.contactbackup.fragment.Backup_List_Fragment;
import com.zentarel.mcbackup.contactbackup.fragment.Home_Fragment;
import com.zentarel.mcbackup.contactbackup.fragment.Settings_Fragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rey.material.widget.FloatingActionButton;

import instantcoffee.Builder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own ValueEventListener, so the single-value read started in onCreate reports back to
 * onDataChange or onCancelled in this class.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ValueEventListener {

    private FragmentManager fragmentManager;
    /**
     * Holds one open transaction. A transaction can be committed only once, so
     * set_fragment_popBackStack must begin a fresh one before each replace below.
     */
    private FragmentTransaction fragmentTransaction;
    private NavigationView navigationView;
    private ActionBar actionBar;
    private DrawerLayout drawer;
    private Menu menu;
    /**
     * Loaded from preferences with login_type_SKIP as the default. The logout branch compares it
     * to decide which sign-out calls to make.
     */
    private String Login_Type;
    /**
     * Drives the title and icon of the drawer's login/logout item in menu_display. The non-skip
     * logout path resets it to false.
     */
    private boolean Is_Login;
    private FloatingActionButton fab;
    private boolean rating_flag = false;

    private boolean inBed = false;

    /**
     * Cached preference flags that default to true when never written. is_update gates the scan of
     * the backup folder on storage when the local table is empty, and onDataChange clears it after
     * pushing the list.
     */
    private boolean is_update_settings, is_update;

    /**
     * Language code from preferences. When it is null the system locale is left unchanged.
     */
    private String language;


    private AdView adView;

    private String TAG = "MainActivity";

    private LinearLayout adContainer;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    /**
     * Uppercased result of ConstantData.md5 on the device's ANDROID_ID, also saved under
     * device_ID_MD5.
     */
    private String str_deviceId_md5;


    /**
     * Order matters here: preferences and the shared DB adapter must exist before any values are
     * read or backups are queried, and navigationView must be found before menu_display runs.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseStorage storage = FirebaseStorage.getInstance();

        // Reset on every creation, so the first back press in a new instance shows the
        // interstitial before the activity can close.
        ConstantData.ad_show_flag_OnBackPressd=false;

        // Limits are in milliseconds: 3,000,000 ms is 50 minutes for uploads and downloads, and
        // 20,000 ms is 20 seconds for other storage operations.
        storage.setMaxDownloadRetryTimeMillis(3000000);
        storage.setMaxOperationRetryTimeMillis(20000);
        storage.setMaxUploadRetryTimeMillis(3000000);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter lives in a static field and is opened once. Later calls reuse it unless
        // something has set it back to null.
        ConstantData.sC_sharedPreference = new SC_SharedPreference(this);
        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new SCB_DBAdapter(MainActivity.this);
            ConstantData.dbAdapter.open();
        }

        is_update_settings = ConstantData.sC_sharedPreference.getBoolean("Is_updated_settings", true);
        is_update = ConstantData.sC_sharedPreference.getBoolean("Is_updated", true);

        language = ConstantData.sC_sharedPreference.getString("Language_code");

        // A missing Login_Type is treated as a skipped login.
        Login_Type = ConstantData.sC_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
        Is_Login = ConstantData.sC_sharedPreference.getBoolean("isLogin");

        rating_flag = ConstantData.sC_sharedPreference.getBoolean("Is_RATING", false);

        // Sets both the JVM default locale and the base context's resource configuration, so later
        // getString calls such as drawer and action bar titles resolve in the chosen language. A
        // failure is only logged.
        if (language != null) {
            try {
                Log.e("Default Locale: ", language);
                Configuration config = getBaseContext().getResources().getConfiguration();
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                // Android 7.0 and later take a LocaleList; older versions use the single locale
                // field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocales(new LocaleList(locale));
                } else {
                    config.locale = locale;
                }
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } catch (Exception e) {
                Log.e("locale2", e.toString());
            }
        }

        // Any failure is logged and startup carries on.
        try {
            Builder.build(MainActivity.this, "YOUR_INSTANTCOFFEE_KEY");
        } catch (Exception e) {
            Log.e("instantcoffee", "" + e.toString());
        }

        // On Android 5.0 and later, clearing translucent status and letting the window draw system
        // bar backgrounds lets the app paint the status bar colour itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        try {
            // ANDROID_ID can be null. In that case no hash is computed and any earlier
            // device_ID_MD5 value stays stored.
            String str_deviceId = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (str_deviceId != null) {
                str_deviceId_md5 = ConstantData.md5(str_deviceId).toUpperCase();
                ConstantData.sC_sharedPreference.putString("device_ID_MD5", str_deviceId_md5);
            }
        } catch (Exception e) {
            Log.e("ANDROID_ID", e.toString());
        }


        // Kept in ConstantData so onBackPressed can show it through interstitialAd_show. Loading
        // starts here, well before the first back press.
        ConstantData.interstitialAd = new InterstitialAd(MainActivity.this, getResources().getString(R.string.fb_Interstitial_id));
        ConstantData.interstitialAd_loadAd(MainActivity.this, MainActivity.this);


        try {
            // A 50dp banner is added to banner_container. Any exception here is swallowed, so an
            // ad failure never stops the activity from starting.
            adView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("onError", adError.getErrorCode() + " " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("onAdLoaded", "" + ad.toString());
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();

        } catch (Exception e) {

        }


        try {
            // getCurrentUser returns null when nobody is signed in to Firebase.
            mFirebaseAuth = FirebaseAuth.getInstance();
            if(mFirebaseAuth != null){
                mFirebaseUser = mFirebaseAuth.getCurrentUser();
            }

            // A null User_Id means no logged-in user. folder_ref is then left unset and the whole
            // sync block below is skipped.
            ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");
            ConstantData.my_database = FirebaseDatabase.getInstance();
            ConstantData.my_DB_Ref = ConstantData.my_database.getReference("contactbackup");
            // keepSynced keeps a local copy of the contactbackup subtree up to date for later
            // reads.
            ConstantData.my_DB_Ref.keepSynced(true);

            // Points to the root reference
            ConstantData.my_storage = FirebaseStorage.getInstance("gs://storage-bucket.example");
            ConstantData.myRef = ConstantData.my_storage.getReference();
            if (ConstantData.mUserId != null) {
                Log.e(TAG + " ConstantData.mUserId ", "" + ConstantData.mUserId);
                // Each user's files sit in a storage folder named after their user id at the
                // bucket root.
                ConstantData.folder_ref = ConstantData.myRef.child(ConstantData.mUserId);
            }

        } catch (Exception e) {
            Log.e(TAG + " FirebaseAuth ", "" + e.toString());
        }


        if (ConstantData.mUserId != null) {
            try {
                // The read runs only when a connection is available. Its result arrives later in
                // onDataChange, after the uploads below have already been started.
                if (ConstantData.isConnectionAvailable(MainActivity.this) && ConstantData.my_DB_Ref != null) {
                    ConstantData.my_DB_Ref.child("users").child(ConstantData.mUserId).addListenerForSingleValueEvent(MainActivity.this);
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }


            try {
                // An empty result means the table holds no backup rows yet, so the files found in
                // the backup folder are used instead of table rows.
                ArrayList<Backup> backup_DataArrayList = ConstantData.dbAdapter.get_backup_data(0, MainActivity.this);
                if (backup_DataArrayList.size() <= 0) {
                    try {
                        // Runs only while Is_updated is still true, which lasts until onDataChange
                        // has pushed the list while online.
                        if (is_update) {
                            ArrayList<Backup> backup_datas_list = new ArrayList<>();
                            ConstantData.direct_sd = ConstantData.direct_sd_create_folder(MainActivity.this);
                            if (ConstantData.direct_sd.exists()) {
                                // Entries from listFiles carry a full path in str_path, so a File
                                // is built from it directly. Table rows in the other branch keep
                                // only a file name, which is resolved against direct_sd.
                                backup_datas_list = ConstantData.listFiles(MainActivity.this);
                                for (int i = 0; i < backup_datas_list.size(); i++) {
                                    Backup backup = backup_datas_list.get(i);
                                    // The sync id is set before upload_file, which records the
                                    // backup in the table.
                                    backup.setSync_Id("1");
                                    String str_File_Name = backup.getStr_path();
                                    File file = new File(str_File_Name);
                                    // File.length() returns 0 for a missing file as well as an
                                    // empty one. Either way the row is flagged for deletion by its
                                    // timestamp instead of being uploaded.
                                    if (file.length() > 0) {
                                        upload_file(file, backup);
                                    } else {
                                        //delete_flag 1=delete from table when backup file is deleted
                                        ConstantData.update_file_records_delete_flag(MainActivity.this, String.valueOf(backup.getTime_stamp()), 1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", "" + e.toString());
                    }

                } else if (backup_DataArrayList.size() > 0) {
                    try {
                        ConstantData.direct_sd = ConstantData.direct_sd_create_folder(MainActivity.this);
                        if (ConstantData.direct_sd.exists()) {
                            for (int i = 0; i < backup_DataArrayList.size(); i++) {
                                Backup backup = backup_DataArrayList.get(i);
                                backup.setSync_Id("1");
                                String str_File_Name = backup.getStr_File_Name();
                                File file = new File(ConstantData.direct_sd, str_File_Name);
                                if (file.length() > 0) {
                                    upload_file(file, backup);
                                } else {
                                    //delete_flag 1=delete from table when backup file is deleted
                                    ConstantData.update_file_records_delete_flag(MainActivity.this, String.valueOf(backup.getTime_stamp()), 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", "" + e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }
        }


        // This local variable shadows the drawer field but refers to the same view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        // Uses the Is_Login value loaded above, and needs navigationView to be set first.
        menu_display();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getHeaderView(0);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // A second toggle is registered on the same drawer. Besides the usual icon syncing, it
        // logs each state change.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                // newState is one of DrawerLayout's STATE_IDLE (0), STATE_DRAGGING (1) or
                // STATE_SETTLING (2).
                Log.e("newState", "" + newState);
            }
        };
        drawer.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Does nothing when actionBar is null. Otherwise it starts a fresh transaction and shows
        // the home fragment, or the settings fragment after a language change.
        set_Home_Fragment_first(MainActivity.this);


        // Marshmallow + Permission APIs
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!hasPermissions(ConstantData.READ_WRITE_EXTERNAL_STORAGE_requiredPermissions)) {
                check_read_write_storage_permission();
            }
        }
    }

    /**
     * Downloads one fixed-named .vcf from the user's storage folder into a temporary file, then
     * copies it to the backup folder on external storage. folder_ref must already be set, because
     * it is dereferenced before the try.
     */
    public void download_file() {
        final StorageReference download_file_Ref = ConstantData.folder_ref.child("SCBackup_1515505052004.vcf");
        try {
            final File localFile = File.createTempFile("SCBackup", "vcf");
            final File localFile_storage = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_folder_name) + "/" + getString(R.string.str_BackupTitle));
            download_file_Ref.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    try {
                        // A copy failure is ignored, and the success log still reports the
                        // downloaded byte count.
                        ConstantData.copy(localFile, localFile_storage);
                    } catch (Exception e) {

                    }
                    // Successfully downloaded data to local file
                    Log.e(TAG + " download_file", "" + taskSnapshot.getTotalByteCount());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle failed download
                    Log.e(TAG + " download_file", exception.toString());
                }
            });
        } catch (Exception e) {
            Log.e(TAG + " download_file", e.toString());
        }
    }

    /**
     * Records the backup in the local table and then, only when online, uploads the file to the
     * user's storage folder. Because the record is written first, the file stays listed locally
     * even when the upload is skipped offline or fails.
     */
    public void upload_file(final File sendfile, final Backup backup) {
        try {

            try {
                // The empty-file check is repeated here, so direct callers such as onDataChange
                // also skip empty or missing files.
                if (sendfile.length() > 0) {

                    if (ConstantData.folder_ref != null) {
                        String str_file_path = sendfile.getAbsolutePath();
                        // Keeps the text after the last slash, e.g. "/sdcard/x/SCBackup_123.vcf"
                        // gives "SCBackup_123.vcf". That name becomes the storage object key, so
                        // uploading the same name again replaces the stored object.
                        String str_file_name = str_file_path.substring(str_file_path.lastIndexOf("/") + 1, str_file_path.length());
                        Log.e(TAG + " str_file_path", "" + str_file_path);
                        Log.e(TAG + " str_file_name", "" + str_file_name);

                        StorageReference myfileRef = ConstantData.folder_ref.child(str_file_name);

                        ConstantData.insert_file_records_backup_data(MainActivity.this, backup);

                        if(ConstantData.isConnectionAvailable(MainActivity.this)){
                            // putFile runs asynchronously, and both callbacks only log the result.
                            UploadTask uploadTask = myfileRef.putFile(Uri.fromFile(sendfile));
                            uploadTask.addOnFailureListener(new OnFailureListener() {

                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    Log.e(TAG + " onFailure", exception.toString());

                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    Log.e(TAG + " DOWNLOAD Uri", downloadUrl.toString());
                                    String DOWNLOAD_URL = downloadUrl.getPath();
                                    Log.e(TAG + " DOWNLOAD URL", DOWNLOAD_URL);
                                }
                            });
                        }
                    } else {
                        Log.e(TAG + " ConstantData.folder_ref", "is null.");
                    }

                } else {
                    Log.e(TAG + " File f", "is empty.");
                }

            } catch (Exception e) {
                Log.e(TAG + " copy(f,sendfile)", "errors.");
            }

        } catch (Exception e) {
            Log.e(TAG + " upload_file", e.toString());
        }
    }

    /**
     * Uploads the app icon as PNG bytes under the fixed name myuploadedfile.png in the user's
     * folder. If folder_ref is null, the resulting exception is caught and logged.
     */
    public void upload_file() {
        try {
            StorageReference myfileRef = ConstantData.folder_ref.child("myuploadedfile.png");
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_500x500);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // quality 100
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();

            UploadTask uploadTask = myfileRef.putBytes(data);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e(TAG + " onFailure", exception.toString());

                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    String DOWNLOAD_URL = downloadUrl.getPath();
                    Log.e(TAG + " DOWNLOAD URL", DOWNLOAD_URL);
                }
            });

        } catch (Exception e) {
            Log.e(TAG + " upload_file", e.toString());
        }
    }


    /**
     * Rereads the login type and the update flags in case another screen changed them, and reopens
     * the shared DB adapter if it was cleared. The menu item itself still follows the Is_Login
     * field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Login_Type = ConstantData.sC_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
        menu_display();

        if (ConstantData.dbAdapter == null) {
            ConstantData.dbAdapter = new SCB_DBAdapter(MainActivity.this);
            ConstantData.dbAdapter.open();
        }
        try {
            is_update_settings = ConstantData.sC_sharedPreference.getBoolean("Is_updated_settings", true);
            is_update = ConstantData.sC_sharedPreference.getBoolean("Is_updated", true);
            if (ConstantData.mUserId != null) {
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }


    }


    /**
     * Receives the users/<mUserId> record requested in onCreate. It first imports the remote
     * backuplist JSON into the local table, then uploads every local row whose file name is absent
     * from that list. When online, it finally rebuilds the list from the table and writes it back.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Starts empty, so when the snapshot has no value or the JSON fails to parse, every local
        // row counts as missing remotely and is uploaded below.
        JSONArray json_list_backup = new JSONArray();
        if (dataSnapshot.getValue() == null) {
            Log.e("dataSnapshot", "no Data");
        } else {
            Log.e("dataSnapshot", dataSnapshot.toString());
            ArrayList<UserDetail> userArrayList = new ArrayList<>();
            try {

                // Maps the record onto UserDetail. Its backuplist field holds JSON array text
                // whose objects carry a FileName key, e.g.
                // [{"FileName":"SCBackup_1515505052004.vcf"}].
                UserDetail user = dataSnapshot.getValue(UserDetail.class);

                userArrayList.add(user);
                String str_backuplist_Json = userArrayList.get(0).backuplist;
                Log.e("str_backuplist_Json", "" + str_backuplist_Json);

                if (ConstantData.dbAdapter == null) {
                    ConstantData.dbAdapter = new SCB_DBAdapter(MainActivity.this);
                    ConstantData.dbAdapter.open();
                }

                try {

                    if (str_backuplist_Json != null && !TextUtils.isEmpty(str_backuplist_Json)) {
                        ArrayList<Backup> backup_datas_list = new ArrayList<>();
                        json_list_backup = new JSONArray(str_backuplist_Json);
                        try {

                            Log.e("str_backuplist_Json size", "" + json_list_backup.length());
                            for (int i = 0; i < json_list_backup.length(); i++) {
                                Backup backup = new Backup();
                                //array obj
                                JSONObject jsnobj_backup = json_list_backup.getJSONObject(i);
                                String str_file_name = jsnobj_backup.getString("FileName");
                                if (!TextUtils.isEmpty(str_file_name)) {
                                    // getName() drops any directory part for the checks below,
                                    // while the original FileName string is what gets stored.
                                    File file = new File(str_file_name);
                                    // Only names containing ".vcf" anywhere are imported; other
                                    // entries are skipped without error.
                                    if (file.getName().contains(".vcf")) {
                                        String file_name = file.getName();
                                        // Takes the digits between the first "_" and the last ".",
                                        // e.g. "SCBackup_1515505052004.vcf" gives 1515505052004. A
                                        // name without digits there makes parseLong throw, which
                                        // is caught below and skips insert_file_records for the
                                        // whole list.
                                        long time_stamp = Long.parseLong(file_name.substring(file_name.indexOf("_") + 1, file_name.lastIndexOf(".")));

                                        backup.setStr_Name(getString(R.string.str_BackupTitle));
                                        backup.setStr_File_Name(str_file_name);
                                        backup.setTime_stamp(time_stamp);
                                        backup.setSync_Id("1");

                                        backup_datas_list.add(backup);
                                    }
                                }


                            }

                            // The whole list is inserted in one call, after every entry has
                            // parsed.
                            ConstantData.insert_file_records(MainActivity.this, backup_datas_list);

                        } catch (Exception e) {
                            Log.e("insert_file_records eror", e.toString());

                        }
                    }

                } catch (Exception e) {
                    Log.e("insert_file_records eror", e.toString());
                }


            } catch (Exception e) {
                Log.e("onCreate eror", e.toString());
            }
        }

        ArrayList<Backup> backup_DataArrayList = ConstantData.dbAdapter.get_backup_data(2, MainActivity.this);
        for (int i = 0; i < backup_DataArrayList.size(); i++) {
            boolean is_exist = false;
            Backup backup = backup_DataArrayList.get(i);
            // Compares names case-insensitively against every remote entry, so the work grows with
            // local rows times remote entries. A bad remote object is skipped, not treated as a
            // match.
            for (int j = 0; j < json_list_backup.length(); j++) {
                try {
                    JSONObject jsnobj_backup = json_list_backup.getJSONObject(j);
                    String str_file_name = jsnobj_backup.getString("FileName");
                    if (str_file_name.equalsIgnoreCase(backup.getStr_File_Name())) {
                        is_exist = true;
                    }
                } catch (Exception e) {

                }
            }


            if (!is_exist) {
                try {
                    String str_File_Name = backup.getStr_File_Name();
                    // Files are looked up by bare name in ConstantData.direct_sd. A missing or
                    // empty file is flagged for deletion instead of uploaded.
                    File file = new File(ConstantData.direct_sd, str_File_Name);
                    if (file.length() > 0) {
                        upload_file(file, backup);
                    } else {
                        //delete_flag 1=delete from table when backup file is deleted
                        ConstantData.update_file_records_delete_flag(MainActivity.this, String.valueOf(backup.getTime_stamp()), 1);
                    }

                } catch (Exception e) {
                    Log.e("upload_file ", "" + e.toString());
                }
            }
        }

        // When offline, nothing is pushed and Is_updated stays true, so the storage folder scan in
        // onCreate can run again on the next start.
        if (ConstantData.isConnectionAvailable(MainActivity.this)) {
            Log.e("upload data ", " store_database_to_firebase");
            ConstantData.backuplist_json = ConstantData.dbAdapter.create_json_for_backuplist(MainActivity.this);
            Log.e("ConstantData.backuplist_json ", "" + ConstantData.backuplist_json);
            Log.e("ConstantData.backuplist_json.length ", "" + ConstantData.backuplist_json.length());
            ConstantData.store_database_to_firebase(MainActivity.this, ConstantData.backuplist_json);
            // Clearing Is_updated stops onCreate from rescanning the backup folder on later starts
            // when the local table is empty.
            ConstantData.sC_sharedPreference.putBoolean("Is_updated", false);
        }
    }

    /**
     * A failed read is ignored, so onDataChange's merge and upload steps do not run for that
     * start.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Any exception, such as navigationView not being set yet, is swallowed and leaves the item
     * unchanged.
     */
    public void menu_display() {
        try {
            MenuItem nav_login_logout = navigationView.getMenu().findItem(R.id.nav_login_logout);
            if (Is_Login) {
                nav_login_logout.setTitle(getString(R.string.title_drawer_Logout));
                nav_login_logout.setIcon(R.mipmap.menu_logout);
            } else {
                nav_login_logout.setTitle(getString(R.string.title_drawer_Login));
                nav_login_logout.setIcon(R.mipmap.menu_login);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The settings action is consumed without doing anything, and every other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For every item except login/logout, the back stack is cleared and a new transaction is begun
     * before the replace, because the shared transaction can be committed only once.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id != R.id.nav_login_logout) {
            set_fragment_popBackStack(MainActivity.this);
        }

        if (id == R.id.nav_home) {
            set_title_actionbar(getString(R.string.menu_home));
            fragmentTransaction.replace(R.id.container, new Home_Fragment(), "Home_Fragment").commit();
        } else if (id == R.id.nav_backup_list) {
            set_title_actionbar(getString(R.string.menu_backup_list));
            fragmentTransaction.replace(R.id.container, new Backup_List_Fragment(), "Backup_List_Fragment").commit();
        } else if (id == R.id.nav_settings) {
            set_title_actionbar(getString(R.string.menu_settings));
            fragmentTransaction.replace(R.id.container, new Settings_Fragment(), "Settings_Fragment").commit();
        } else if (id == R.id.nav_info) {
            set_title_actionbar(getString(R.string.menu_info));
            fragmentTransaction.replace(R.id.container, new About_Us_Fragment(), "About_Us_Fragment").commit();
        }else if (id == R.id.nav_login_logout) {

            try {
                Login_Type = ConstantData.sC_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);

                // Gmail and normal logins sign out of Firebase only, Facebook logins also log out
                // of the Facebook SDK, and skipped logins sign out of neither.
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail) || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)) {
                    mFirebaseAuth.signOut();
                } else if (Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {
                    mFirebaseAuth.signOut();
                    LoginManager.getInstance().logOut();
                }


                // For a skipped login, the preferences are reset and Login_Activity is started on
                // top of this activity, which is not finished.
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_SKIP)) {
                    ConstantData.sC_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                    ConstantData.sC_sharedPreference.putString("User_Id", null);
                    ConstantData.sC_sharedPreference.putBoolean("isLogin", false);

                    Intent i = new Intent(getApplicationContext(), Login_Activity.class);
                    startActivity(i);
                } else {
                    ConstantData.sC_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                    ConstantData.sC_sharedPreference.putString("User_Id", null);
                    ConstantData.sC_sharedPreference.putBoolean("isLogin", false);

                    // Reloads the fields from the values just stored so they match the logged-out
                    // state.
                    ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");
                    Login_Type = ConstantData.sC_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
                    Is_Login = ConstantData.sC_sharedPreference.getBoolean("isLogin");

                    // With these references null, upload_file logs that folder_ref is null and
                    // uploads nothing until they are set up again in onCreate.
                    mFirebaseAuth = null;
                    ConstantData.my_DB_Ref = null;
                    ConstantData.my_storage = null;
                    ConstantData.myRef = null;
                    ConstantData.folder_ref = null;
                }
                menu_display();

            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any item, including login/logout.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears the fragment back stack and leaves a fresh transaction in fragmentTransaction for the
     * caller to use.
     */
    public void set_fragment_popBackStack(Context context) {
        try {
            fragmentManager = getSupportFragmentManager();
            // popBackStack only queues a pop, so the entry count does not fall during the loop,
            // and one pop is queued per entry.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * If clearing the back stack throws, nothing is shown. Otherwise the fragment is chosen by
     * ConstantData.language_change_flag.
     */
    public void set_Home_Fragment_first(Context context) {
        try {
            set_fragment_popBackStack(context);
        } catch (Exception e) {
            return;
        }
        try {
            if (actionBar != null) {
                // After a language change the flag is cleared and the settings screen reopens
                // instead of home, so the flag is consumed exactly once.
                if (ConstantData.language_change_flag) {
                    ConstantData.language_change_flag = false;
                    set_title_actionbar(getString(R.string.menu_settings));
                    fragmentTransaction.replace(R.id.container, new Settings_Fragment(), "Settings_Fragment").commit();
                } else {
                    actionBar.setTitle(getString(R.string.menu_home));
                    navigationView.getMenu().getItem(0).setChecked(true);
                    navigationView.setCheckedItem(R.id.nav_home);
                    fragmentTransaction.replace(R.id.container, new Home_Fragment(), "Home_Fragment").commit();
                }
            }
        } catch (Exception e) {

        }
    }

    // set title on actionbar
    private void set_title_actionbar(String str_title) {
        if (actionBar != null) {
            actionBar.setTitle(str_title);
        }
    }

    /**
     * When the drawer is open, back only closes it. Otherwise the first press per instance only
     * shows the interstitial and sets the shared flag, and the next press clears the back stack
     * and lets the activity close.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (!ConstantData.ad_show_flag_OnBackPressd) {
                ConstantData.ad_show_flag_OnBackPressd = true;
                ConstantData.interstitialAd_show();

            } else {
                set_fragment_popBackStack(MainActivity.this);
                super.onBackPressed();
            }
        }
    }



    // Marshmallow + Permission APIs

    private void check_read_write_storage_permission() {
        // permissionsList collects each storage permission not yet granted, and permissionsNeeded
        // gets a label only for those with no rationale to show. For example, if only WRITE is
        // missing and a rationale is due, permissionsList holds one entry, permissionsNeeded is
        // empty, and the second request below is made.
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ EXTERNAL STORAGE");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE EXTERNAL STORAGE");


        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Both branches make the same request. The needed list only records which
                // permissions have no rationale to show, and it does not change what is requested.
                // The request code must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MainActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                        ConstantData.REQUEST_CODE_ASK_READ_WRITE_EXTERNAL_PERMISSIONS);
                return;
            }
            ActivityCompat.requestPermissions(MainActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                    ConstantData.REQUEST_CODE_ASK_READ_WRITE_EXTERNAL_PERMISSIONS);
            return;
        }
        // Reached only when both permissions are already granted, so no dialog appears.
        return;
    }

    /**
     * Returns true when the permission is granted, or when it is not granted but a rationale
     * should be shown. It returns false only when the permission is ungranted and no rationale is
     * due, which is the case on the first request or after "don't ask again".
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Returns true only if every listed permission is granted, and true for an empty list.
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case ConstantData.REQUEST_CODE_ASK_READ_WRITE_EXTERNAL_PERMISSIONS: {

                // The map is prefilled with GRANTED, so a permission absent from the result arrays
                // counts as granted. For example, a cancelled request with empty arrays leaves
                // both entries marked granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);


                // Results overwrite the defaults pairwise, since permissions and grantResults are
                // parallel arrays.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                }
                break;
            }
            // Other request codes go to the default handling, which forwards them to fragments.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only calls the superclass; the shared ConstantData.dbAdapter is not closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
