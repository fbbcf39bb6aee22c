/*
 * Shows the saved contact backups as a newest-first list and lets the user delete them all.
 * onResume picks the data source: database rows when a user id is stored (falling back to files on
 * storage, which are then recorded), or files alone otherwise. It rebinds the RecyclerView and
 * toggles the empty-state text and the delete-all button. State is shared through static fields on
 * ConstantData (preferences, user id, backup folder, database adapter, remote folder reference)
 * and the static recyclerView. Runtime permission grants return through
 * onRequestPermissionsResult, which repeats the account lookup or the reload, and the adapter
 * reports list changes back through onUpdateData.
 */
package com.zentarel.mcbackup.contactbackup.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.zentarel.mcbackup.contactbackup.BackUpListAdapter;
import com.zentarel.mcbackup.contactbackup.Backup;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.MainActivity;
import com.zentarel.mcbackup.contactbackup.R;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Backup_List_Fragment extends Fragment implements View.OnClickListener,BackUpListAdapter.UpdateListener {
    private BackUpListAdapter mAdapter;
    /**
     * Static, so every instance shares it; onCreateView reassigns it each time the view is
     * inflated, and onResume and prepareBackUpData bind through it.
     */
    public static RecyclerView recyclerView;
    /**
     * Starts empty and is replaced rather than mutated by prepareBackUpData; delete-all walks
     * whatever list was loaded last.
     */
    private ArrayList<Backup> backupList=new ArrayList<>();
    private static String selectedDateFormatIndex;
    private MainActivity mainActivity;
    private TextView txt_No_records_available;
    private FloatingActionButton fab_delete_all;

    /**
     * Request codes let onRequestPermissionsResult tell the account prompt from the storage
     * prompt.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 6;
    private final int REQUEST_CODE_ASK_PERMISSIONS_Storage = 133;
    private boolean storage_permission_asked;
    int size;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference wrapper is built here because onResume, which runs after onCreate, reads
        // the user id and ad timestamp through it.
        ConstantData.sC_sharedPreference=new SC_SharedPreference(getActivity());
        selectedDateFormatIndex=ConstantData.sC_sharedPreference.getString("dateposition");
        ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity.
        mainActivity=(MainActivity)activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_backup_list,container,false);
        txt_No_records_available = rootView.findViewById(R.id.txt_No_records_available);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        fab_delete_all=rootView.findViewById(R.id.fab_delete_all);
        fab_delete_all.setOnClickListener(this);


        // On Android M and later, accounts are read only if GET_ACCOUNTS is already granted;
        // otherwise a prompt is raised and the lookup repeats in onRequestPermissionsResult. Any
        // exception is swallowed, leaving possibleEmail unchanged.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasGetAccountsPermission = getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
                if (hasGetAccountsPermission == PackageManager.PERMISSION_GRANTED)
                {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    AccountManager manager = AccountManager.get(getActivity());
                    Account[] accounts = manager.getAccounts();
                    for (Account account : accounts)
                    {
                        if (emailPattern.matcher(account.name).matches()) {
                            ConstantData.possibleEmail = account.name;
                        }
                    }
                }
                else
                {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ASK_PERMISSIONS_Account);
                }
            }
            else
            {
                // Below M, permissions are granted at install time, so accounts are read without a
                // runtime check.
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                AccountManager manager = AccountManager.get(getActivity());
                Account[] accounts = manager.getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        ConstantData.possibleEmail = account.name;
                    }
                }

            }
        }
        catch (SecurityException e){}
        catch (Exception e){}
        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.fab_delete_all:

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.str_reset_dialog));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getResources().getString(R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The dialog is closed first; the deletion then runs on the UI
                                // thread inside this click handler.
                                dialog.cancel();
                                // delete all files
                                try
                                {
                                    // The folder is resolved again so the File objects below point
                                    // at the current backup directory.
                                    ConstantData.direct_sd=ConstantData.direct_sd_create_folder(getActivity());

                                    for (int i=0;i<backupList.size();i++)
                                    {
                                        // Each backup has its own try block, so a failure on one
                                        // entry is logged and the loop moves on to the next.
                                        try
                                        {
                                            Backup backup = backupList.get(i);
                                            String str_file_name =backup.getStr_File_Name();
                                            File file=new File(ConstantData.direct_sd,str_file_name);
                                            if(file.exists())
                                            {
                                                file.delete();
                                            }
                                            long getTime_stamp = backup.getTime_stamp();


                                            // The remote delete is attempted only when a user id
                                            // is stored. Either way the local row is flagged
                                            // is_Deleted, matched by its creation timestamp;
                                            // delete_file's success listener later sets the same
                                            // flag.
                                            if (ConstantData.mUserId!=null)
                                            {
                                                delete_file(getTime_stamp,str_file_name,getActivity());
                                            }
                                            ContentValues contentValues_file_records = new ContentValues();
                                            contentValues_file_records.put("is_Deleted", 1);
                                            ConstantData.dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp= ?", new String[]{String.valueOf(getTime_stamp)});
										}
										catch (Exception e)
										{
                                            Log.e("file.delete", "" + e.toString());
                                        }
                                    }

                                    // delete all data from firebase

									ConstantData.backuplist_json="";


                                    // The cleared list text is pushed to remote storage, and
                                    // Is_updated records that local data has changed.
                                    ConstantData.store_database_to_firebase(getActivity(),ConstantData.backuplist_json);
                                    ConstantData.sC_sharedPreference.putBoolean("Is_updated", true);
                                }
                                catch (Exception e)
                                {
									Log.e("store_database_to_firebase", "" + e.toString());
								}
                                // Calling onResume directly reloads the list from the flagged rows
                                // or files and redraws the empty state; it also reruns the ad
                                // check.
                                onResume();
                            }
                        });

                builder.setNegativeButton(
                        getResources().getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


                break;
        }
    }

    /**
     * Asynchronously deletes the named file under ConstantData.folder_ref and does nothing when
     * that reference is null. On success it sets Is_updated and flags the matching row as deleted;
     * a failure is ignored.
     */
    public void delete_file(final long getTime_stamp, final String file_name, Activity context) {

        try {
            if (ConstantData.folder_ref != null) {
                StorageReference delete_file_Ref = ConstantData.folder_ref.child(file_name);

                delete_file_Ref.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            ConstantData.sC_sharedPreference.putBoolean("Is_updated", true);

                            ContentValues contentValues_file_records = new ContentValues();
                            contentValues_file_records.put("is_Deleted", 1);
                            ConstantData.dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp= ?", new String[]{String.valueOf(getTime_stamp)});
                        } catch (Exception e) {
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The user id is reread on each resume, so a sign-in or sign-out elsewhere changes which
        // source prepareBackUpData uses.
        ConstantData.mUserId = ConstantData.sC_sharedPreference.getString("User_Id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {

                // prepareBackUpData binds the adapter itself; the binding below then runs again
                // with the same list.
                ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
				prepareBackUpData();

            } else {
                // When permission is denied the list is not reloaded. The adapter below is bound
                // to the previous contents, which start empty. A grant comes back through
                // onRequestPermissionsResult, which calls onResume again. It is asked once per
                // screen, so the resume after a denial does not ask again.
                if (!storage_permission_asked) {
                    storage_permission_asked = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_Storage);
                }
            }
        } else {
            ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
            prepareBackUpData();

        }
        // On the denied path this binds whatever backupList already held, so the screen shows the
        // previous contents or the empty state.
        mAdapter = new BackUpListAdapter(getActivity(), backupList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        runLayoutAnimation(recyclerView);
        if (backupList.size()>0)
        {
            txt_No_records_available.setVisibility(View.GONE);
            fab_delete_all.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_No_records_available.setVisibility(View.VISIBLE);
            fab_delete_all.setVisibility(View.GONE);
        }
        try {

                ConstantData.ad_show_flag=false;
				// A stored value of 0 counts as never shown, so the ad is allowed. The timestamp
				// is saved only when an ad is shown, so the interval runs from the last display,
				// not the last resume.
				long old_timestamp = ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
				long curr_timestamp = Calendar.getInstance().getTimeInMillis();
				if (old_timestamp==0)
				{
					ConstantData.ad_show_flag=true;
				}
				else {
					long diffInMs = (curr_timestamp - old_timestamp);
					// toSeconds truncates: 89,999 ms is 89 s, which is below the limit. For
					// example, old 1,000,000 and now 1,095,000 give 95 s, so the ad shows and
					// 1,095,000 is stored. A clock moved backwards gives a negative gap, and no ad
					// shows.
					long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
					Log.e("curr_timestamp", " :: " + curr_timestamp);
					Log.e("old_timestamp", " :: " + old_timestamp);
					Log.e("diffInSec", " :: " + diffInSec);

					if (diffInSec >= 90) //90 sec
					{

						ConstantData.ad_show_flag = true;

					}

				}
				Log.e("ConstantData.ad_show_flag", " :: " + ConstantData.ad_show_flag);
				if (ConstantData.ad_show_flag) {
					ConstantData.sC_sharedPreference.putLong("Curr_Timestamp", curr_timestamp);
					ConstantData.interstitialAd_show();
				}


        }catch (Exception e){Log.e("facebook_ad_Show ", " :: " + e.toString());}
    }


    /**
     * Needs an adapter already set; otherwise getAdapter() returns null and the resulting
     * exception is only logged.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {
        try{
            final Context context = recyclerView.getContext();
            final LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            // notifyDataSetChanged forces a fresh layout pass, so scheduleLayoutAnimation plays
            // the fall-down animation over all visible rows.
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }catch (Exception e){
            Log.e("runLayoutAnimation",""+e.toString());
        }
    }

    private void prepareBackUpData()
    {

        // With a user id, database rows are the source. An empty result falls back to scanning the
        // folder, and the found files are inserted as records so later loads come from the
        // database.
        if (ConstantData.mUserId!=null)
        {
            backupList=SCB_DBAdapter.get_backup_data(2,getActivity());
            if (backupList.size()<=0)
            {

                backupList=ConstantData.listFiles(getActivity());

                    if (ConstantData.mUserId!=null)
                    {
                        try {
                            ConstantData.insert_file_records(getActivity(),backupList);
                        }catch (Exception e){}
                    }


            }
        }
        else
        {
                // Without a user id, only files found on storage are listed, and nothing is
                // written to the database.
                backupList=ConstantData.listFiles(getActivity());

        }



        try {
            // The operands are swapped (o2 against o1), giving descending timestamps: 100, 300,
            // 200 sort to 300, 200, 100. Comparing rather than subtracting avoids long overflow.
            Collections.sort(backupList, new Comparator<Backup>() {
                @Override
                public int compare(Backup o1, Backup o2) {
                    long date1 = o2.getTime_stamp();
                    long date2 = o1.getTime_stamp();
                    if (date1<date2){
                        return -1;
                    }else if (date1>date2){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            });
        }catch (Exception e){
            Log.e("Collections", "" + e.toString());
        }

        mAdapter = new BackUpListAdapter(getActivity(), backupList, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        runLayoutAnimation(recyclerView);
        // A non-empty list hides the placeholder text and shows delete-all; an empty one does the
        // reverse, so delete-all can never run on an empty list.
        if (backupList.size()>0)
        {
            txt_No_records_available.setVisibility(View.GONE);
            fab_delete_all.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_No_records_available.setVisibility(View.VISIBLE);
            fab_delete_all.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS_Account:


                try
                {

                    // An empty grantResults array, for example from a cancelled request, is
                    // treated as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        // Permission is checked again right before reading accounts, and any
                        // failure is swallowed as in onCreateView.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                            AccountManager manager = AccountManager.get(getActivity());
                            Account[] accounts = manager.getAccounts();
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    ConstantData.possibleEmail = account.name;
                                }
                            }
                        }
                    }


                } catch (SecurityException e) {
                } catch (Exception e) {
                }
                break;

            case REQUEST_CODE_ASK_PERMISSIONS_Storage:

                // A grant resolves the folder and reloads through onResume. A denial does nothing,
                // and storage_permission_asked prevents another prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ConstantData.direct_sd=ConstantData.direct_sd_create_folder(getActivity());

                    onResume();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onUpdateData(int size) {
        if(size<=0){
            onResume();
        }
    }
}
