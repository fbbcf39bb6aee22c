/*
 * Drives each preference on the info screen and checks the intent it starts: a store search link,
 * a mail chooser, a share dialog whose edited text is what gets sent, and a store rating link. The
 * click helper finds the fragment by tag, clicks the preference, drains the main looper and
 * returns the next started activity. That activity is null if the click started nothing.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutTest extends AppTest {

    private Intent click(String key) {
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("About_Us_Fragment")).findPreference(key).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoOffersMoreAppsContactShareAndRate() throws Exception {
        start();
        drawer(R.id.nav_info);

        assertEquals("http://play.google.com/store/search?q=pub:Example+Developer", click("MoreApps").getData().toString());

        // Contact and share go through a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent mail = click("contactus").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());

        click("shareapps");
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = share.findViewById(R.id.edtName);
        assertTrue(text.getText().toString().contains("https://play.google.com/store/apps/details?id=com.zentarel.mcbackup.contactbackup"));
        // Replacing the prefilled text checks that the dialog sends what the user typed, not its
        // default message.
        text.setText("Try this app");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent message = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("Try this app", message.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=com.zentarel.mcbackup.contactbackup", click("RateThisapp").getData().toString());
    }
}
