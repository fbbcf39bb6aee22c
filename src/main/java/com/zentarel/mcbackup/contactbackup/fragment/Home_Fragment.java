/*
 * Counts the device's contacts, writes every contact into one timestamped .vcf file on external
 * storage, uploads it to Firebase Storage and lets the user email a copy. Once READ_CONTACTS is
 * granted it starts ContactService, which reports back through onContactFetch. The contact list
 * cached as Gson JSON under "ContactArray" in shared preferences drives the count label and
 * reveals the Backup button. A Backup tap sets vfile, then getVcardString builds the file on a
 * worker thread through get() and passes it back on the UI thread to upload_file, which ends by
 * showing the Send button. Much state lives in ConstantData statics, so onCreate must run before
 * the other callbacks.
 */
package com.zentarel.mcbackup.contactbackup.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.mcbackup.contactbackup.Backup;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.ContactData;
import com.zentarel.mcbackup.contactbackup.Contact.ContactService;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.R;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Home_Fragment extends Fragment implements View.OnClickListener, ContactService.MyListener {
    private TextView txt_TotalContact;
    private LinearLayout ll_Backup, ll_Send, ll_progress;
    private SmoothProgressBar mProgressBar;
    /**
     * Text of the whole backup. getVcardString clears it and get() appends to it, both on the
     * worker thread.
     */
    private String str_Contact = "";
    /**
     * Contact list parsed from the "ContactArray" preference. Only its size is used here.
     */
    private ArrayList<ContactData> contactDatas;
    /**
     * Kept as a field so the progress runnables posted to the UI thread can read its count.
     */
    private Cursor cursor;
    /**
     * Index of the contact being read. The worker thread writes it and a UI runnable shows it as
     * "remain/count", for example "0/250" for the first of 250 contacts.
     */
    private int remain;
    /**
     * Name of the current backup file, "SCBackup_<millis>.vcf". Each Backup tap sets it, and the
     * writer thread, the upload and the Send tap all reuse it, so Send refers to the latest backup
     * name.
     */
    private String vfile;
    /**
     * Raw vCard of each contact read in the current run, stored before any photo stripping. The
     * file is built from str_Contact, not from this list.
     */
    private ArrayList<String> vCard;
    /**
     * Request codes matched in onRequestPermissionsResult, which has a case only for the Storage
     * and CONTACT codes.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_Storage = 153;
    private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 2;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACT = 893;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACT_dev_permission = 894;
    /**
     * Count shown by display_total_contacts after a backup. Both onContactFetch and
     * display_Contacts set it.
     */
    private int total = 0;
    private String TAG = "Home_Fragment";
    private ImageView img_contact;
    private Backup backup = new Backup();
    /**
     * Static, so the last matched account name outlives a single fragment instance. It stays null
     * until a Send tap finds an account name matching the email pattern.
     */
    public static String possibleEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView, onResume and get() all read this shared-preference wrapper, so it must be
        // created here first.
        ConstantData.sC_sharedPreference = new SC_SharedPreference(getActivity());
        ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        txt_TotalContact = rootView.findViewById(R.id.txt_totalContacts);
        ll_Backup = rootView.findViewById(R.id.ll_backup);
        ll_Send = rootView.findViewById(R.id.ll_Send);
        ll_progress = rootView.findViewById(R.id.ll_progress);
        img_contact = rootView.findViewById(R.id.img_contact);
        mProgressBar = rootView.findViewById(R.id.progressbar);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permissions apply from API 23 (M). Below that, the else branch starts
                // the service straight away.
                int hasReadContactsPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);
                if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ll_progress.setVisibility(View.INVISIBLE);
                    // READ_CONTACTS and GET_ACCOUNTS are asked for in one request.
                    // onRequestPermissionsResult checks only the first result, READ_CONTACTS.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS},
                            REQUEST_CODE_ASK_PERMISSIONS_CONTACT);
                } else {
                    // The listener is registered before the service starts, so that onContactFetch
                    // can reach this fragment.
                    ContactService.setContactFetch(Home_Fragment.this);
                    getActivity().startService(new Intent(getActivity(), ContactService.class));
                    // The progress bar runs until onContactFetch calls hide_progress.
                    display_progress();
                }
            } else {
                // Below M, permissions are granted at install, so the app folder is created here.
                // On M and later, the folder is created only in the Backup path, after storage
                // access is granted.
                ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());

                ContactService.setContactFetch(Home_Fragment.this);
                getActivity().startService(new Intent(getActivity(), ContactService.class));
                display_progress();
            }
        } catch (Exception e1) {
            // An exception here is only logged, and the click listeners below are still attached.
            Log.e("startCalldorado", e1.toString());
        }

        ll_Backup.setOnClickListener(this);
        ll_Send.setOnClickListener(this);
        txt_TotalContact.setOnClickListener(this);
        img_contact.setOnClickListener(this);

        Gson gson = new Gson();
        Type contactListType = new TypeToken<ArrayList<ContactData>>() {
        }.getType();
        // Sets the label at once from the cached list. If the preference is missing or empty, the
        // label keeps its layout text.
        String out = ConstantData.sC_sharedPreference.getString("ContactArray",null);
        if (out != null) {
            if (out.length() > 0) {
                contactDatas = gson.fromJson(out, contactListType);

                txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + contactDatas.size()
                        + " " + getResources().getString(R.string.str_Contacts));
            }
        }

        // Both buttons start hidden. display_Contacts in onResume reveals Backup once a cached
        // list exists, and Send appears only after a backup finishes.
        ll_Send.setVisibility(View.GONE);
        ll_Backup.setVisibility(View.GONE);
        return rootView;
    }


    @Override
    public void onResume() {
        // Re-read on every resume, so the user-id check in getVcardString sees the stored value.
        ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");

        display_Contacts();

        try {
            ConstantData.ad_show_flag = false;
            // Throttles the interstitial. A stored 0 counts as no earlier showing; otherwise at
            // least 90 whole seconds must have passed.
            long old_timestamp = ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
            long curr_timestamp = Calendar.getInstance().getTimeInMillis();

            if (old_timestamp == 0L) {
                ConstantData.ad_show_flag = true;
            } else {
                long diffInMs = curr_timestamp - old_timestamp;
                // toSeconds truncates. For example, with the old value at 100000 ms, a current
                // time of 190000 ms gives 90 s and the ad shows, while 189999 ms gives 89 s and it
                // does not.
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                Log.e("curr_timestamp", " :: " + curr_timestamp);
                Log.e("old_timestamp", " :: " + old_timestamp);
                Log.e("diffInSec", " :: " + diffInSec);

                if (diffInSec >= 90) {
                    ConstantData.ad_show_flag = true;
                }
            }
            Log.e("ConstantData.ad_show_flag", " :: " + ConstantData.ad_show_flag);
            if (ConstantData.ad_show_flag) {
                // The timestamp is saved only when the ad is shown, so the 90 seconds count from
                // the last showing.
                ConstantData.sC_sharedPreference.putLong("Curr_Timestamp", curr_timestamp);
                ConstantData.interstitialAd_show();
            }
        } catch (Exception e) {
            Log.e("facebook_ad_Show ", " :: " + e.toString());
        }

        // The superclass call comes after the contact refresh and the ad check.
        super.onResume();
    }


    /**
     * Shown from onSuccess of the upload. The OK button only dismisses it.
     */
    protected void openDialog_for_contacts_backup_successfully() {
        try {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle(getActivity().getString(R.string.icon_name));
            alt_bld.setMessage(getActivity().getString(R.string.contacts_backup_successfully));

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            alt_bld.setPositiveButton(getResources().getString(R.string.str_OK),
                    dialogClickListener);
            AlertDialog alert = alt_bld.create();
            alert.show();
        } catch (Exception e) {
            Log.e("Error playing file:- ", "" + e.toString());
        }
    }

    /**
     * Reloads the cached list. If the preference is missing or empty, or parsing throws, the empty
     * catch leaves the label, total and buttons as they were.
     */
    public void display_Contacts() {
        try {
            Gson gson = new Gson();
            Type contactListType = new TypeToken<ArrayList<ContactData>>() {
            }.getType();
            String out = ConstantData.sC_sharedPreference.getString("ContactArray",null);
            if (out != null) {
                if (out.length() > 0) {
                    contactDatas = gson.fromJson(out, contactListType);
                    // This overwrites total with the cached size, including a value that
                    // onContactFetch set just before.
                    total = contactDatas.size();

                    txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + contactDatas.size()
                            + " " + getResources().getString(R.string.str_Contacts));

                    // Backup becomes visible only here, once a non-empty cache exists.
                    ll_Backup.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Built on every click but used only by the image and label cases, which open the system
        // contacts list.
        Intent intent_data = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        switch (view.getId()) {

            case R.id.ll_backup:
                try {
                    // Disabled so a second tap cannot start another run while the worker thread
                    // writes. It is enabled again by a Send tap or a denied storage request.
                    ll_Backup.setEnabled(false);
                    ll_progress.setVisibility(View.VISIBLE);

                    // Same progress setup as display_progress, done directly because onClick
                    // already runs on the UI thread.
                    mProgressBar.progressiveStart();
                    mProgressBar.setSmoothProgressDrawableSpeed(3.0f);
                    mProgressBar.setSmoothProgressDrawableProgressiveStartSpeed(3.0f);
                    mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(3.0f);
                    mProgressBar.setSmoothProgressDrawableSectionsCount(2);
                    mProgressBar.setSmoothProgressDrawableSeparatorLength(dpToPx(4));
                    mProgressBar.setSmoothProgressDrawableUseGradients(true);

                    mProgressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.gplus_colors));

                    Calendar calendar = Calendar.getInstance();
                    long time_stamp = calendar.getTimeInMillis();

                    // Stored at tap time, before the permission check or the file write, so it is
                    // recorded even if the backup never completes.
                    ConstantData.sC_sharedPreference.putLong("lastbackuptime", time_stamp);

                    // For example, a tap at 12345 ms gives "SCBackup_12345.vcf". upload_file later
                    // parses the 12345 back out of this name.
                    vfile = "SCBackup_" + time_stamp + ".vcf";

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int hasWriteStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                // This break leaves the switch. When storage access is granted,
                                // onRequestPermissionsResult calls getVcardString with the vfile
                                // already set above.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_ASK_PERMISSIONS_Storage);
                                break;
                            } else {
                                // The folder is created before the worker thread starts writing
                                // into it.
                                ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());

                                getVcardString();
                                break;
                            }
                        } else {
                            ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());

                            getVcardString();
                            break;
                        }
                    } catch (Exception e) {
                        Log.e("ll_backup getVcardString", e.toString());
                        break;
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.img_contact:
                try {
                    startActivity(intent_data);
                } catch (Exception e) {
                }
                break;
            case R.id.txt_totalContacts:
                try {
                    startActivity(intent_data);
                } catch (Exception e) {
                }
                break;
            case R.id.ll_Send:
                try {
                    // f is the timestamped file from the latest backup, and sendfile is a copy
                    // under the fixed name str_BackupTitle in the same folder. The email attaches
                    // the copy.
                    File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + getActivity().getString(R.string.app_folder_name) + "/" + vfile);

                    File sendfile = new File(Environment.getExternalStorageDirectory().toString() + "/"
                            + getActivity().getString(R.string.app_folder_name) + "/" + getActivity().getString(R.string.str_BackupTitle));

                    try {
                        // The copy is made only when f exists and is non-empty. Otherwise the
                        // problem is logged, and the email still attaches whatever is at the
                        // sendfile path.
                        if (f.exists()) {
                            if (f.length() > 0) {
                                ConstantData.copy(f, sendfile);
                            } else {
                                Log.e(TAG + " File f", "is empty.");
                            }
                        } else {
                            Log.e(TAG + " File f", "is not exists.");
                        }
                    } catch (Exception e) {
                        Log.e(TAG + " copy(f,sendfile)", "errors.");
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        int hasGetAccountsPermission = getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                        // Without GET_ACCOUNTS, the permission is requested and the account scan
                        // is skipped, so possibleEmail keeps any earlier value.
                        // onRequestPermissionsResult has no case for this code, so a grant takes
                        // effect on the next Send tap.
                        if (hasGetAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                                    REQUEST_CODE_ASK_PERMISSIONS_Account);
                        } else {
                            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                            // Later matches overwrite earlier ones, so the last account whose name
                            // is an email address wins.
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    possibleEmail = account.name;
                                }
                            }
                        }

                    } else {
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                        for (Account account : accounts) {
                            if (emailPattern.matcher(account.name).matches()) {
                                possibleEmail = account.name;
                            }

                        }
                    }
                    try {

                        // If possibleEmail is null or empty, the mail has no recipient
                        // ("mailto:"). Otherwise it is addressed to that account. Only the
                        // addressed branch puts a space between the two body strings.
                        if (possibleEmail != null) {
                            if (possibleEmail.equalsIgnoreCase("")) {
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/x-vcard");
                                sendIntent.setData(Uri.parse("mailto:"));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendMail_body)
                                        + Html.fromHtml(this.getString(R.string.str_body2)));
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_Contacts_Backup));

                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendfile.getAbsolutePath()));
                                startActivity(Intent.createChooser(sendIntent, "Send email..."));
                            } else {
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/x-vcard");
                                sendIntent.setData(Uri.parse("mailto:" + possibleEmail)); // only email apps should handle this
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendMail_body)
                                        + " "
                                        + Html.fromHtml(this.getString(R.string.str_body2)));
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_Contacts_Backup));
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendfile.getAbsolutePath()));
                                startActivity(Intent.createChooser(sendIntent, "Send email..."));

                            }
                        } else {
                            {
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/x-vcard");
                                sendIntent.setData(Uri.parse("mailto:"));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendMail_body) + Html.fromHtml(this.getString(R.string.str_body2)));
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_Contacts_Backup));
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendfile.getAbsolutePath()));
                                startActivity(Intent.createChooser(sendIntent, "Send email..."));
                            }
                        }
                    } catch (Exception e) {
                    }

                    // After sending, the screen returns to showing Backup, enabled again.
                    ll_Send.setVisibility(View.GONE);
                    ll_Backup.setVisibility(View.VISIBLE);
                    ll_Backup.setEnabled(true);
                } catch (Exception e) {
                }

                break;

            default:
                break;
        }
    }

    /**
     * Called on the UI thread from getVcardString's runnable, because display_total_contacts and
     * the dialog touch views. Every path that does not throw ends in display_total_contacts,
     * either directly or from an upload listener.
     */
    public void upload_file(final File sendfile) {
        try {
            if (sendfile.length() > 0) {
                String str_file_path = sendfile.getAbsolutePath();
                // Keeps the text after the last "/", for example ".../SCBackup_12345.vcf" gives
                // "SCBackup_12345.vcf".
                String str_file_name = str_file_path.substring(str_file_path.lastIndexOf("/") + 1, str_file_path.length());

                Log.e(TAG + " str_file_path", "" + str_file_path);
                Log.e(TAG + " str_file_name", "" + str_file_name);

                // Takes the text between the first "_" and the last ".", so "SCBackup_12345.vcf"
                // gives "12345".
                String str_time_stamp = str_file_name.substring(str_file_name.indexOf("_") + 1, str_file_name.lastIndexOf("."));

                Log.e(TAG + " str_time_stamp", "" + str_time_stamp);

                // If the name does not hold a number, this throws. The catch below only logs it,
                // and the progress bar is not stopped.
                long time_stamp = Long.parseLong(str_time_stamp);

                backup = new Backup();
                backup.setStr_File_Name(str_file_name);
                backup.setStr_Name(getString(R.string.str_BackupTitle));
                backup.setTime_stamp(time_stamp);
                // The record is stored first with Sync_Id "0", so the local list has the backup
                // even when no upload happens or the upload fails.
                backup.setSync_Id("0");
                backup.setIsDeleted(0);
                ConstantData.insert_file_records_backup_data(getActivity(), backup);

                if (ConstantData.folder_ref != null) {
                    // Is_updated marks a pending sync. Only onSuccess sets it back to false, so it
                    // stays true when offline or after a failure.
                    ConstantData.sC_sharedPreference.putBoolean("Is_updated", true);
                    if (ConstantData.isConnectionAvailable(getActivity())) {
                        StorageReference myfileRef = ConstantData.folder_ref.child(str_file_name);
                        // The file is stored under folder_ref, keyed by its file name.
                        UploadTask uploadTask = myfileRef.putFile(Uri.fromFile(sendfile));

                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                display_total_contacts();
                                Log.e(TAG + " onFailure", exception.toString());
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                display_total_contacts();
                                openDialog_for_contacts_backup_successfully();

                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                Log.e(TAG + " DOWNLOAD Uri", downloadUrl.toString());
                                String DOWNLOAD_URL = downloadUrl.getPath();
                                Log.e(TAG + " DOWNLOAD URL", DOWNLOAD_URL);

                                // The same Backup object is stored again with Sync_Id "1". Whether
                                // that updates the earlier row or adds one depends on
                                // insert_file_records_backup_data.
                                backup.setSync_Id("1");

                                ConstantData.insert_file_records_backup_data(getActivity(), backup);

                                // Rebuilds the JSON of the backup list from the local database and
                                // stores it to Firebase before clearing the pending flag.
                                ConstantData.backuplist_json = SCB_DBAdapter.create_json_for_backuplist(getActivity());

                                ConstantData.store_database_to_firebase(getActivity(), ConstantData.backuplist_json);
                                ConstantData.sC_sharedPreference.putBoolean("Is_updated", false);
                            }
                        });
                    } else {
                        display_total_contacts();
                    }
                } else {
                    display_total_contacts();
                    Log.e(TAG + " ConstantData.folder_ref", "is null.");
                }
            } else {
                display_total_contacts();
                Log.e(TAG + " File f", "is empty.");
            }
        } catch (Exception e) {
            Log.e(TAG + " upload_file", e.toString());
        }
    }

    @Override
    public void onContactFetch(int size) {
        // Callback from ContactService with the fetched count. The label shows it first.
        total = size;

        txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + size + " "
                + getResources().getString(R.string.str_Contacts));

        // display_Contacts may then replace total and the label with the cached size, and it
        // reveals Backup.
        display_Contacts();
        hide_progress();
    }

    /**
     * Needs vfile set beforehand. The contacts query, the reads and the file write all run on a
     * new thread, and only view changes are posted back to the UI thread.
     */
    private void getVcardString() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Cleared on each run so a previous backup's text is not carried into the new
                // file.
                vCard = new ArrayList<String>();
                str_Contact = "";
                try {
                    // Queries every contact, with all columns, in the default order.
                    cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // Set before get(), so the label counts from 0. For example, 3
                            // contacts show 0/3, 1/3 and 2/3.
                            remain = i;

                            get(cursor);
                            // The cursor advances only after get() has read the current row.
                            cursor.moveToNext();

                            // One runnable is posted per contact. It reads remain and cursor when
                            // it runs, so the number shown can be ahead of i.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        txt_TotalContact.setText(remain + "/" + cursor.getCount());
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }

                        if (str_Contact != null) {
                            if (!str_Contact.equalsIgnoreCase("") || !str_Contact.equalsIgnoreCase(" ")) {
                                File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                                        + getString(R.string.app_folder_name));
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }

                                String storage_path = folder.getAbsolutePath() + File.separator + vfile;
                                // false opens the file in overwrite mode rather than append.
                                FileOutputStream mFileOutputStream = new FileOutputStream(storage_path, false);
                                // getBytes encodes with the platform default charset.
                                mFileOutputStream.write(str_Contact.getBytes());
                                mFileOutputStream.close();

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + getActivity().getString(R.string.app_folder_name) + "/" + vfile);

                                            // Uploads only when both a user id and a storage
                                            // folder reference exist. Otherwise the screen goes
                                            // straight to its end state with Send visible.
                                            if (ConstantData.mUserId != null && ConstantData.folder_ref != null) {
                                                upload_file(f);
                                            } else {
                                                display_total_contacts();
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        // Reached when the cursor is null or has no rows: the progress bar stops,
                        // both buttons are hidden and a toast says there are no contacts.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ll_Backup.setClickable(true);
                                    mProgressBar.progressiveStop();
                                    ll_progress.setVisibility(View.INVISIBLE);

                                    ll_Backup.setVisibility(View.GONE);
                                    ll_Send.setVisibility(View.GONE);

                                    Toast.makeText(getActivity(), R.string.str_No_Contacts, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Query or file-write exceptions are only logged here, and the UI thread is
                    // not notified.
                    Log.e(TAG + " getVcardString Exception", "" + e.toString());
                }
            }
        };
        // Not joined, so onClick returns at once while the thread runs.
        thread.start();
    }

    /**
     * End state after a backup. It hides Backup, shows Send and restores the count label from
     * total. It touches views, so it must run on the UI thread.
     */
    public void display_total_contacts() {
        ll_Backup.setClickable(true);
        txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + total + " "
                + getResources().getString(R.string.str_Contacts));
        ll_progress.setVisibility(View.INVISIBLE);
        mProgressBar.progressiveStop();
        ll_Backup.setVisibility(View.GONE);
        ll_Send.setVisibility(View.VISIBLE);
    }

    public void get(Cursor cursor) {
        // Reads the lookup key of the cursor's current row and appends it to the vCard content URI
        // to address this one contact.
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

        Log.e("uri", "" + uri.toString());
        AssetFileDescriptor fd;
        try {
            fd = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            // The buffer is sized from the descriptor's declared length and filled by a single
            // read call.
            byte[] buf = new byte[(int) fd.getDeclaredLength()];
            fis.read(buf);
            fis.close();
            fd.close();
            String vcardstring = new String(buf);

            Log.e(TAG + " vcardstring", "" + vcardstring);

            // The list gets the vCard before any photo stripping below.
            vCard.add(vcardstring);
            // Strip the embedded photo unless photo backup is enabled
            if (!ConstantData.sC_sharedPreference.getBoolean("photoenable")) {
                if (vcardstring.contains("PHOTO;ENCODING=BASE64;JPEG") || vcardstring.contains("PHOTO;ENCODING=BASE64;TYPE=JPEG")) {
                    // Either header spelling is accepted. The cut runs from the photo header up
                    // to, but not including, END:VCARD, so any lines after the photo are removed
                    // too, while END:VCARD stays.
                    int startIndex = vcardstring.indexOf("PHOTO;ENCODING=BASE64;JPEG");
                    if (startIndex == -1) {
                        startIndex = vcardstring.indexOf("PHOTO;ENCODING=BASE64;TYPE=JPEG");
                    }
                    int endIndex = vcardstring.indexOf("END:VCARD");

                    String stringToReplace = vcardstring.substring(startIndex, endIndex);

                    Log.e(TAG + " stringToReplace ", "" + stringToReplace);

                    // replace removes every occurrence of that exact text.
                    vcardstring = vcardstring.replace(stringToReplace, "");

                    Log.e(TAG + " vcardstring", "" + vcardstring);
                }
            }

            // The first card is stored as is, and later ones are joined with a newline. For
            // example, cards A then B give "A\nB".
            if (!str_Contact.equalsIgnoreCase("") && !str_Contact.equalsIgnoreCase(" ")) {
                str_Contact = str_Contact + "\n" + vcardstring;
            } else {
                str_Contact = vcardstring;
            }

        } catch (Exception e1) {
            // On failure this contact is left out of str_Contact, and the loop moves on to the
            // next row.
            e1.printStackTrace();
        }

    }


    public int dpToPx(int dp) {
        Resources r = getResources();
        // Multiplies dp by the display density, and the cast truncates. For example, 4 dp gives 8
        // px at density 2.0, and 5.32 becomes 5 at density 1.33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    /**
     * Posts its work to the UI thread, so it can be called from any thread. If getActivity() is
     * null, the exception is caught and logged.
     */
    public void display_progress() {
        try {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        ll_progress.setVisibility(View.VISIBLE);

                        mProgressBar.progressiveStart();
                        mProgressBar.setSmoothProgressDrawableSpeed(3.0f);
                        mProgressBar.setSmoothProgressDrawableProgressiveStartSpeed(3.0f);
                        mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(3.0f);
                        mProgressBar.setSmoothProgressDrawableSectionsCount(2);
                        mProgressBar.setSmoothProgressDrawableSeparatorLength(dpToPx(4));
                        mProgressBar.setSmoothProgressDrawableUseGradients(true);

                        mProgressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.gplus_colors));

                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e1) {
            Log.e("display_progress", e1.toString());
        }
    }

    /**
     * Posted to the UI thread like display_progress. The null check skips the stop when the view
     * has not been bound.
     */
    public void hide_progress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mProgressBar != null) {
                            mProgressBar.progressiveStop();
                            ll_progress.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e1) {
            Log.e("hide_progress", e1.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case looks only at the first grant result.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_Storage:


                // When storage access is granted, the folder is created and the worker starts with
                // the vfile set by the Backup tap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
                    getVcardString();
                } else {
                    // When storage access is denied, the progress bar stops and Backup is enabled
                    // again for another try.
                    mProgressBar.progressiveStop();
                    ll_progress.setVisibility(View.INVISIBLE);
                    ll_Backup.setEnabled(true);

                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS_CONTACT:

                // Same as the granted path in onCreateView. On denial nothing happens, and the
                // progress bar stays hidden as it was set before the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    display_progress();
                    ContactService.setContactFetch(Home_Fragment.this);
                    getActivity().startService(new Intent(getActivity(), ContactService.class));
                }

                break;

        }
    }

}
