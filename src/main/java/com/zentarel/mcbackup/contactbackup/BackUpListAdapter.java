/*
 * Shows a list of contact backups in a RecyclerView, and each row carries the backup's name, its
 * formatted time, the size of the matching file in the app folder, and an icon that says whether
 * that file is on the device. Tapping a row that is only stored remotely downloads it from
 * Firebase Storage into the app folder and marks the row local. Tapping a local row opens a dialog
 * to send, import or delete the backup. The adapter shares state through ConstantData static
 * fields: preferences, the database adapter, the storage folder reference and the folder path. The
 * host learns of deletions through UpdateListener.
 */
package com.zentarel.mcbackup.contactbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.database.SCB_DBAdapter;
import com.zentarel.mcbackup.contactbackup.fragment.Backup_List_Fragment;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The adapter is the click listener for every row view it inflates, so a single handler works out
 * which row was tapped from the view itself.
 */
public class BackUpListAdapter extends RecyclerView.Adapter<BackUpListAdapter.MyViewHolder> implements View.OnClickListener,View.OnLongClickListener {

	/**
	 * The adapter keeps the caller's list rather than a copy. A delete removes entries from it
	 * directly, and a finished download changes isInLocal on its items.
	 */
	private ArrayList<Backup> backupList;
	private Activity activity;
	private int lastPosition = -1;
	/**
	 * Position of the last tapped row; the dialog branches read it, the download callback reads
	 * the row captured when its download started.
	 */
	private int pos;
	private Dialog dialog;
	private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 4;
	private String TAG = BackUpListAdapter.this.getClass().getSimpleName();
	private MyViewHolder holder;
	private UpdateListener updateListener;
	/**
	 * This pattern is read once, in the constructor, and passed to
	 * ConstantData.get_date_with_formats for every row, so a later change to the preference shows
	 * up only in a new adapter.
	 */
	private String str_date_formats;

	public BackUpListAdapter(Activity activity, ArrayList<Backup> backupList,UpdateListener updateListener) {

		this.backupList = backupList;
		this.activity = activity;
		this.updateListener=updateListener;

		// The shared preference helper is replaced with one bound to this activity before the date
		// format is read from it.
		ConstantData.sC_sharedPreference=new SC_SharedPreference(this.activity);

		try
		{
			str_date_formats = ConstantData.sC_sharedPreference.getString("dateposition");
			// An empty "dateposition" preference falls back to the default pattern, and so does an
			// exception while reading it.
			if (TextUtils.isEmpty(str_date_formats))
			{
				str_date_formats ="MMM dd, yyyy hh:mm:ss";
			}
		}catch (Exception ex)
		{
			str_date_formats ="MMM dd, yyyy hh:mm:ss";
		}

		try {
		// The shared database is created and opened only when none exists yet, so later adapters
		// reuse the same open instance.
		if(ConstantData.dbAdapter==null)
		{
			ConstantData.dbAdapter = new SCB_DBAdapter(activity);
			ConstantData.dbAdapter.open();
		}
		}catch (Exception e)
		{

		}

	}

	@Override
	public BackUpListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.backup_list_row, parent, false);
		// Positions are not captured at bind time; onClick looks them up from the view, so they
		// stay correct after rows are removed.
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		this.holder = holder;

		final Backup backup = backupList.get(position);

		try
		{
			// Holders are recycled, so the label is cleared first; otherwise a row whose file is
			// missing or empty would keep the size of an earlier row.
			holder.txt_backup_size.setText("");

			// The shared folder path is refreshed on every bind before the backup's file is
			// resolved inside it.
			ConstantData.direct_sd=ConstantData.direct_sd_create_folder(activity);

			String str_file_name=backup.getStr_File_Name();
			File f  = new File(ConstantData.direct_sd, str_file_name);
			// A missing file reports a length of 0, so the size label stays blank for backups that
			// exist only remotely.
			if(f.length()>0)
			{
				String size=size(f.length());
				holder.txt_backup_size.setText(""+size);
			}
		}catch (Exception e)
		{

		}


		try
		{
			// If formatting throws, the exception is swallowed and the time label is not updated
			// for this row.
			long time_stamp=backup.getTime_stamp();

			String str_date_with_formats=ConstantData.get_date_with_formats(time_stamp,str_date_formats);
			holder.backup_Time.setText(str_date_with_formats);

		}catch (Exception ex)
		{

		}
		holder.backup_Name.setText(backup.getStr_Name());
		// The arrow marks a file already on the device, and the download icon marks a remote-only
		// backup.
		if(backup.isInLocal())
		{
			holder.img_download.setImageResource(R.mipmap.arrow);
		}
		else
		{
			holder.img_download.setImageResource(R.mipmap.download_icon);
		}

	}


	public class MyViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout ll_backup;
		public TextView backup_Name, backup_Time,txt_backup_size;
		public ImageView img_download;

		public MyViewHolder(View view) {
			super(view);
			ll_backup = view.findViewById(R.id.ll_backup);
			backup_Name = view.findViewById(R.id.txt_backup_name_list);
			backup_Time = view.findViewById(R.id.txt_backup_time_list);
			txt_backup_size = view.findViewById(R.id.txt_backup_size);
			img_download = view.findViewById(R.id.img_download);
		}
	}


	@Override
	public int getItemCount() {
		return backupList.size();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves long presses unconsumed.
		return false;
	}


	@Override
	public void onClick(View view) {

		// The row is found through the fragment's static RecyclerView, which returns NO_POSITION
		// when the view has no layout position.
		pos=Backup_List_Fragment.recyclerView.getChildLayoutPosition(view);
		if (pos == RecyclerView.NO_POSITION) return;
		boolean isInLocal=backupList.get(pos).isInLocal();
		// A remote-only row starts a download, and an empty file name is ignored. A local row
		// opens the options dialog.
		if(!isInLocal)
		{
		String str_file_name=backupList.get(pos).getStr_File_Name();
			if (!TextUtils.isEmpty(str_file_name)) {
				download_file(str_file_name,activity);
			}
		}
		else
		{
			try
			{
				if (pos < backupList.size() ) {
					openDialog_for_options(pos,activity);
				}
			}catch (Exception ex)
			{

			}
		}

	}



	/**
	 * Deletes the remote object named file_name under ConstantData.folder_ref. On success it flags
	 * the database row matching the timestamp as deleted and uploads a freshly built backup-list
	 * JSON. Nothing happens without a folder reference or a connection, and failures are ignored.
	 */
	public void delete_file(final long getTime_stamp, String file_name, final Activity context) {

		try
		{
			if(ConstantData.folder_ref!=null && ConstantData.isConnectionAvailable(activity)) {
				StorageReference delete_file_Ref = ConstantData.folder_ref.child(file_name);

				delete_file_Ref.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {

						try
						{
							// Is_updated is cleared only after the JSON upload has been started,
							// so it stays true when the connection drops between these steps.
							ConstantData.sC_sharedPreference.putBoolean("Is_updated", true);
							ContentValues contentValues_file_records = new ContentValues();
							contentValues_file_records.put("is_Deleted", 1);

							// The database row is found by its Create_TimeStamp value, not by an
							// id.
							ConstantData.dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp" + "= ?", new String[]{String.valueOf(getTime_stamp)});


							if (ConstantData.isConnectionAvailable(activity)) {
								ConstantData.backuplist_json = SCB_DBAdapter.create_json_for_backuplist(activity);
								ConstantData.store_database_to_firebase(activity,ConstantData.backuplist_json);
								ConstantData.sC_sharedPreference.putBoolean("Is_updated", false);

							}
						}catch (Exception ex)
						{

						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {

						// Uh-oh, an error occurred!
					}
				});
			}

		}catch (Exception ex)
		{

		}

	}


	/**
	 * Downloads into a temp file, then copies it into the app folder under the same name and flips
	 * the row tapped for it to local.
	 */
	public void download_file(String file_name, Activity context) {
		// The tapped position is captured now, because pos changes on the next tap while this
		// download is still running.
		final int row = pos;

		if(ConstantData.folder_ref!=null)
		{
			if(ConstantData.isConnectionAvailable(activity)) {

				StorageReference download_file_Ref = ConstantData.folder_ref.child(file_name);

				try {
					final File localFile = File.createTempFile("SCBackup", "vcf");
					// The destination inside the app folder uses the same name as the remote
					// object.
					final File localFile_storage = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + file_name);

					download_file_Ref.getFile(localFile)
							.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
								@Override
								public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

									try {
										// If the copy throws, the row stays marked as remote. The
										// temporary file is deleted either way.
										ConstantData.copy(localFile, localFile_storage);

										// Marking the row local switches its icon, and later taps
										// on it open the options dialog instead of downloading
										// again.
										backupList.get(row).setInLocal(true);
										BackUpListAdapter.this.notifyItemChanged(row);
									} catch (Exception e) {

									}
									localFile.delete();
									Log.e(TAG + " download_file", "" + taskSnapshot.getTotalByteCount());

								}
							}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							Log.e(TAG + " download_file", exception.toString());
						}
					});
				} catch (Exception e) {
					Log.e(TAG + " download_file", e.toString());
				}
			}
			else
			{
				// A missing folder reference and a missing connection both show this same message.
				Toast.makeText(activity, activity.getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * Reloads every row through the recycler's adapter and plays the fall-down layout animation.
	 * Errors are only logged.
	 */
	private void runLayoutAnimation(final RecyclerView recyclerView) {
		try {
			final Context context = recyclerView.getContext();
			final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

			recyclerView.setLayoutAnimation(controller);
			recyclerView.getAdapter().notifyDataSetChanged();
			recyclerView.scheduleLayoutAnimation();
		} catch (Exception e) {
			Log.e("runLayoutAnimation", "" + e.toString());
		}
	}

	/**
	 * Picks the largest unit whose value is above 1 and rounds it to a whole number with
	 * DecimalFormat("0") half-even rounding. For example, 1536 bytes gives k = 1.5, so the result
	 * is "2KB". Exactly 1024 gives k = 1, which is not above 1, so the result is "1024B".
	 * Likewise, 1048576 gives "1024KB".
	 */
	public String size(long size) {
		double k = (size) / 1024.0;
		double m = ((size) / 1024.0) / 1024.0;
		double g = (((size) / 1024.0) / 1024.0) / 1024.0;
		double t = ((((size) / 1024.0) / 1024.0) / 1024.0) / 1024.0;

		DecimalFormat dec = new DecimalFormat("0");

		String hrSize;
		if (t > 1) {
			hrSize = dec.format(t).concat("TB");
		} else if (g > 1) {
			hrSize = dec.format(g).concat("GB");
		} else if (m > 1) {
			hrSize = dec.format(m).concat("MB");
		} else if (k > 1) {
			hrSize = dec.format(k).concat("KB");
		} else {
			hrSize = dec.format(size).concat("B");
		}
		return hrSize;
	}


	protected void openDialog_for_options(final int selection_option, final Activity activity) {


		try {

			// Item indexes 0, 1 and 2 in the listener below follow this array's order: send,
			// import, delete.
			CharSequence[] options = {activity.getString(R.string.str_Send),activity.getString(R.string.Import_Contacts),activity.getString(R.string.str_delete)};

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
			alt_bld.setTitle(activity.getString(R.string.Select_your_actions));

			alt_bld.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					if (item == 0) {

						try {
							if (pos < backupList.size()) {
								String str_file_name = backupList.get(pos).getStr_File_Name();

								File f=new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + str_file_name);

								// The backup is copied to a file named by str_BackupTitle in the
								// same folder, and that copy is the attachment, so the attached
								// name is the same whatever the stored file is called. A failed
								// copy is ignored, and the intent still points at that path.
								File sendfile=new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + activity.getString(R.string.str_BackupTitle));

								try {
									ConstantData.copy(f,sendfile);
								} catch (Exception e) {

								}

								// ACTION_SENDTO with a mailto URI addresses the message to
								// ConstantData.possibleEmail, or to no one when none was found.
								Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
								sendIntent.setType("text/x-vcard");
								sendIntent.setData(Uri.parse("mailto:" + (ConstantData.possibleEmail == null ? "" : ConstantData.possibleEmail)));

								sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.str_Contacts_Backup));
								sendIntent.putExtra(Intent.EXTRA_TEXT,activity.getString(R.string.sendMail_body) + " " + activity.getString(R.string.str_body2));

								sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sendfile.getAbsolutePath()));
								activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
							}
						} catch (Exception e) {

						}
					}
					else if (item == 1)
					{

						try {
							if (pos < backupList.size()) {
								String str_file_name = backupList.get(pos).getStr_File_Name();

								File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + str_file_name);

								MimeTypeMap mime = MimeTypeMap.getSingleton();
								// The extension is the text after the last dot; for example,
								// "backup.vcf" gives "vcf". With no dot, lastIndexOf returns -1
								// and the whole name is used.
								String ext=file.getName().substring(file.getName().lastIndexOf(".")+1);
								String type = mime.getMimeTypeFromExtension(ext);

								try{
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										Uri contentUri = FileProvider.getUriForFile(activity, "com.zentarel.mcbackup.contactbackup.provider", file);
										intent.setDataAndType(contentUri, type);
									}else
									{
										intent.setDataAndType(Uri.fromFile(file), type);
									}
									activity.startActivity(intent);
								}catch (ActivityNotFoundException ex)
								{
									// This shows when no installed app handles viewing the file's
									// type.
									Toast.makeText(activity,activity.getString(R.string.No_activity_found_to_open_attachment),Toast.LENGTH_SHORT).show();

								}
							}
						}catch (Exception ex)
						{
							Log.e("Imports ",""+ex.toString());
						}
					}
					else if (item == 2) {

						try {
							if (pos < backupList.size()) {

								String str_file_name = backupList.get(pos).getStr_File_Name();
								long getTime_stamp = backupList.get(pos).getTime_stamp();

								File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + str_file_name);
								// The local file is removed first. The database row is then
								// flagged through is_Deleted rather than removed.
								if (file.exists()) {
									file.delete();
								}

								ContentValues contentValues_file_records = new ContentValues();
								contentValues_file_records.put("is_Deleted", 1);
								ConstantData.dbAdapter.updateTableData("Backup", contentValues_file_records, "Create_TimeStamp" + "= ?", new String[]{String.valueOf(getTime_stamp)});

								// Remote deletion runs only when a user id is set. Is_updated is
								// set beforehand, so it stays true whenever delete_file returns
								// early or the remote delete fails.
								if (ConstantData.mUserId != null) {
									try
									{
										ConstantData.sC_sharedPreference.putBoolean("Is_updated", true);
									}catch (Exception ex)
									{

									}
									delete_file(getTime_stamp,str_file_name,activity);
								}

								// The entry is removed from the shared list and notifyItemRemoved
								// is sent for the same index, so the rows below shift up.
								backupList.remove(pos);
								dialog.dismiss();
								notifyItemRemoved(pos);
							}

							// This runs even when pos failed the bounds check, so the host is
							// notified after every delete choice that doesn't throw.
							updateListener.onUpdateData(0);

						} catch (Exception e) {
							// Rebinds every row against the list as it now stands, whatever step
							// of the delete threw.
							notifyDataSetChanged();
							Log.e("Delete",""+e.toString());
						}
					}

				}
			});

			AlertDialog alert = alt_bld.create();
			alert.show();

		} catch (Exception e) {
			Log.e("Error playing file:- ", "" + e.toString());
		}
	}


	/**
	 * The host supplies this callback. The adapter only passes 0, after the delete action.
	 */
	public interface UpdateListener {
		void onUpdateData(int click);
	}

}
