/*
 * Base for the Robolectric tests. Before each test it resets the fake phone under a fresh
 * temporary folder and grants all permissions. Its helpers start MainActivity, drive the drawer,
 * drain the main looper and inspect state. Local results are read through the Backup table and the
 * backup folder on external storage. Remote results are read through the Firebase user node and
 * the storage bucket laid out under the temporary folder. start must run before any helper that
 * uses activity or controller.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.Contact.UserDetail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A phone with the app installed and every permission granted; MainActivity is started by start(). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void phone() {
        Phone.reset(folder.getRoot());
        Phone.grantAll();
    }

    protected static SC_SharedPreference preferences() {
        // Opens the same preference file the app uses, so values put here are what MainActivity
        // reads when it starts.
        return new SC_SharedPreference(RuntimeEnvironment.getApplication());
    }

    /** What a sign-in leaves behind (Login_Activity.call_main_Activity). */
    protected static void signedIn(String uid) {
        preferences().putString("User_Id", uid);
        preferences().putBoolean("isLogin", true);
        preferences().putString("Login_Type", ConstantData.login_type_normal);
        preferences().putBoolean("Is_updated", true);
    }

    protected MainActivity start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected MainActivity start(Intent intent) throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Runs the services the activity started, so results such as the contact count are in
        // place before the test goes on.
        Phone.runStartedServices();
        return activity;
    }

    protected void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including results posted back by worker
        // threads that have already finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backup list, laid out. */
    protected RecyclerView list() {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Robolectric does no real layout pass, so the list is measured and laid out at 480x800 by
        // hand to make its rows exist as children.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    protected static File backupFolder() {
        return new File(Environment.getExternalStorageDirectory(), "ContactBackup");
    }

    protected static File backupFile(String name, String content) throws IOException {
        File file = new File(backupFolder(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    /** The Backup table as "FileName Sync_Id is_Deleted", in insertion order. */
    protected static List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = ConstantData.dbAdapter.execQuery("SELECT FileName, Sync_Id, is_Deleted FROM Backup ORDER BY Id", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        }
        cursor.close();
        return rows;
    }

    protected static UserDetail remote(String uid) {
        // A one-slot array lets the anonymous listener hand its value out. The idle below delivers
        // the callback, and if it never arrives the result stays null.
        final UserDetail[] user = new UserDetail[1];
        FirebaseDatabase.getInstance().getReference("contactbackup/users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user[0] = dataSnapshot.getValue(UserDetail.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return user[0];
    }

    /** A file in the user's folder of the app's storage bucket. */
    protected File stored(String uid, String name) {
        return new File(folder.getRoot(), "storage/storage-bucket.example/" + uid + "/" + name);
    }
}
