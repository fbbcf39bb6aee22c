/*
 * Robolectric tests of MainActivity: its first screen and locale, the drawer's screens, backup
 * sync with the signed-in user's remote record, logout and the exit prompt. Each test arranges
 * state first (preferences, Phone's contacts provider, permissions, a remote record or local
 * backup files), then calls start(). Where background work must finish before the checks, it calls
 * idle(). The base-class helpers signedIn, backupFile, rows, stored and remote set up and read
 * back that same state.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.UserDetail;
import com.zentarel.mcbackup.contactbackup.fragment.Home_Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeInTheStoredLanguageAndAsksForStorage() throws Exception {
        // Stored before start, so the stored code is applied at launch; the base context's locale
        // is checked below.
        preferences().putString("Language_code", "fr");
        Phone.contacts(Phone.vCard("Ada"));
        // With storage denied, start must ask for both permissions under request code 102, in this
        // order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        start();

        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home_Fragment") instanceof Home_Fragment);
        assertEquals("fr", activity.getBaseContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The banner container's first child is the ad view, and the interstitial is already
        // loaded when start returns.
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(ConstantData.interstitialAd.isAdLoaded());

        // Views have no height until a measure and layout pass, so the window is sized to a
        // 480x800 screen before the contacts total's height is read.
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        assertTrue(activity.findViewById(R.id.txt_totalContacts).getHeight() > 0);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() throws Exception {
        start();
        // Parallel arrays: drawer item i must show title i and put the fragment tagged tags[i]
        // into the container. The order ends on Home, so Home is reached from another screen.
        int[] items = {R.id.nav_backup_list, R.id.nav_settings, R.id.nav_info, R.id.nav_home};
        String[] titles = {"Backup List", "Settings", "Info", "Home"};
        String[] tags = {"Backup_List_Fragment", "Settings_Fragment", "About_Us_Fragment", "Home_Fragment"};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(tags[i], shown.getTag());
        }
    }

    @Test
    public void startSyncsASignedInUsersBackupsBothWays() throws Exception {
        signedIn("u-sync");
        // The remote record lists SCBackup_1000.vcf and the phone holds SCBackup_2000.vcf, so each
        // side has a backup the other lacks.
        FirebaseDatabase.getInstance().getReference("contactbackup/users/u-sync")
                .setValue(new UserDetail("u-sync", "[{\"FileName\":\"SCBackup_1000.vcf\"}]"));
        backupFile("SCBackup_2000.vcf", Phone.vCard("Ada"));

        start();
        idle();

        // Both backups are listed, SCBackup_2000 before SCBackup_1000, the larger number first.
        assertEquals(Arrays.asList("SCBackup_2000.vcf 1 0", "SCBackup_1000.vcf 1 0"), rows());
        // The local file was uploaded whole, and the remote list was rewritten with both names in
        // that same order.
        assertEquals(Phone.vCard("Ada").length(), stored("u-sync", "SCBackup_2000.vcf").length());
        assertEquals("[{\"FileName\":\"SCBackup_2000.vcf\"},{\"FileName\":\"SCBackup_1000.vcf\"}]", remote("u-sync").backuplist);
        assertFalse(preferences().getBoolean("Is_updated"));
    }

    @Test
    public void oneMalformedRemoteNameDropsTheWholeRemoteList() throws Exception {
        signedIn("u-malformed");
        // SCBackup_later.vcf has no number in its name; one such entry drops the whole remote
        // list, so nothing is shown and the record's list is written back empty.
        FirebaseDatabase.getInstance().getReference("contactbackup/users/u-malformed").setValue(new UserDetail("u-malformed",
                "[{\"FileName\":\"SCBackup_1000.vcf\"},{\"FileName\":\"SCBackup_later.vcf\"}]"));

        start();
        idle();

        assertEquals(0, rows().size());
        assertEquals("", remote("u-malformed").backuplist);
    }

    @Test
    public void logoutSignsOutThenLoginOpensTheLoginScreen() throws Exception {
        // Creating the account signs it in, so its uid is the current user's.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("logout@mail.example", "secret1");
        signedIn(FirebaseAuth.getInstance().getCurrentUser().getUid());
        start();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals("Logout", navigationView.getMenu().findItem(R.id.nav_login_logout).getTitle());

        // The first tap logs out: no user, no stored User_Id, the item relabelled Login, and no
        // screen started.
        drawer(R.id.nav_login_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(preferences().getString("User_Id"));
        assertEquals("Login", navigationView.getMenu().findItem(R.id.nav_login_logout).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Now labelled Login, the same item starts Login_Activity.
        drawer(R.id.nav_login_logout);
        assertEquals(Login_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBackShowsTheInterstitialThenYesLeaves() throws Exception {
        start();

        // Back does not finish at once; it asks first, and only the positive button, after idle(),
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage());
        assertFalse(activity.isFinishing());

        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
