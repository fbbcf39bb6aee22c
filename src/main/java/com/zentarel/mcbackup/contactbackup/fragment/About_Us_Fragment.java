/*
 * Builds the about screen from R.xml.preference_about_us and wires four entries by key. One opens
 * a store search, one starts an email to a fixed address, one shows an editable share message in a
 * dialog and sends it through a chooser, and one opens the app's store page. onResume also limits
 * an interstitial ad to one showing per 90 seconds, storing the time of the last showing under
 * "Curr_Timestamp" in ConstantData.sC_sharedPreference.
 */
package com.zentarel.mcbackup.contactbackup.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class About_Us_Fragment extends PreferenceFragmentCompat {

    private ListPreference reminder_preference, dateformat_preference;
    private SwitchPreferenceCompat photo_preference, lastBackUpTime_preference;
    private Preference MoreApps, mailTo, shareapps, RateThisapp;
    private PreferenceCategory preferenceCategory;
    private Date dateObj;
    private String APP_LINK;
    private AlarmManager alarmManager;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss");

    public About_Us_Fragment() {
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preference_about_us, rootKey);
        // The store link for this package is built once here and placed in the share message body.
        APP_LINK = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        // Each key must exist in preference_about_us; findPreference returns null for a missing
        // key and the listener setup below would then throw.
        mailTo = getPreferenceManager().findPreference("contactus");
        shareapps = getPreferenceManager().findPreference("shareapps");
        RateThisapp = getPreferenceManager().findPreference("RateThisapp");
        MoreApps = getPreferenceManager().findPreference("MoreApps");

        // Every listener returns false, so the click is not reported as consumed and the
        // preference's default click handling still runs.
        MoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example+Developer"));
                startActivity(intent);
                return false;
            }
        });

        mailTo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; any
                    // failure to start it is silently ignored.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact from - " + getString(R.string.app_name));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (Exception e) {

                }
                return false;
            }
        });
        shareapps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater li = LayoutInflater.from(getActivity());
                // The dialog's edtName field is prefilled with the share text so the user can edit
                // it before sending.
                View promptsView = li.inflate(R.layout.d_i_s_c_edit, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setView(promptsView);
                final EditText edtText = promptsView
                        .findViewById(R.id.edtName);
                // Joined with single spaces: top text, app name, middle text, store link, bottom
                // text.
                String body = getString(R.string.Share_App_Body_top) + " " + getString(R.string.app_name) + " " + getString(R.string.Share_App_Body_middle) + " " + APP_LINK + " " + getString(R.string.Share_App_Body_bottom);
                edtText.setText(body);
                // Not cancelable, so back or an outside tap does not close it; only Send or Cancel
                // does.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.str_Send),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The text is read at the moment Send is pressed, so any
                                        // edits the user made are what gets sent.
                                        String finalString = edtText.getText().toString();
                                        final Intent email = new Intent(Intent.ACTION_SEND);
                                        email.setType("text/plain");
                                        email.putExtra(Intent.EXTRA_EMAIL, "");
                                        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        email.putExtra(Intent.EXTRA_SUBJECT, " " + getString(R.string.app_name) + " " + getString(R.string.Share_Andoird) + getString(R.string.Share_Application));
                                        email.putExtra(Intent.EXTRA_TEXT, finalString);
                                        try {
                                            // If no app can take the share intent, the error is
                                            // swallowed and nothing happens.
                                            startActivity(Intent.createChooser(email, "Send Message..."));
                                        } catch (ActivityNotFoundException ex) {
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.str_Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
        });
        RateThisapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The market scheme opens the installed store app; if none handles it, the
                    // exception is swallowed and nothing opens.
                    Uri marketUri = Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName()));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                    startActivity(marketIntent);
                } catch (Exception e) {

                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // The flag is reset on every resume, and the ad runs only when no showing has been
        // recorded or at least 90 seconds have passed since the last one.
        try {
            ConstantData.ad_show_flag = false;
            long old_timestamp = ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
            long curr_timestamp = Calendar.getInstance().getTimeInMillis();
            // A stored 0 is taken as never shown, so the first resume shows the ad.
            if (old_timestamp == 0) {
                ConstantData.ad_show_flag = true;
            } else {

                // Example: last shown at 1,000,000 ms; resuming at 1,060,000 gives 60 s and no ad,
                // at 1,095,000 gives 95 s and an ad. Because the stored time changes only when the
                // ad is shown, the 90 s are counted from the last actual showing, not the last
                // resume.
                long diffInMs = curr_timestamp - old_timestamp;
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
                // The time is stored before the ad call, so if that call throws, the next 90
                // seconds still count as used.
                ConstantData.sC_sharedPreference.putLong("Curr_Timestamp", curr_timestamp);
                ConstantData.interstitialAd_show();
            }

        } catch (Exception e) {
            Log.e("facebook_ad_Show ", " :: " + e.toString());
        }

        // Called after the ad logic and outside its try, so the superclass gets its onResume even
        // when that logic throws.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
