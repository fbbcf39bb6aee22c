/*
 * Screen that asks Firebase Authentication to send a password-reset email to the address typed in.
 * On create it loads a banner ad, wires the reset button, and decides from a stored timestamp
 * whether to show an interstitial ad. A tap shows a blocking progress dialog, checks the field is
 * non-empty (validateForm) and well-formed (isEmail), then calls sendPasswordResetEmail; each path
 * dismisses the dialog, and success closes the screen. onResume sets the action bar title and up
 * button, and the up button finishes the activity.
 */
package com.zentarel.mcbackup.contactbackup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassword_Activity extends AppCompatActivity {

    private EditText edt_forget_emailid;
    private TextView txt_forget_password;

    private ActionBar actionBar;

    private LinearLayout adContainer;
    private AdView adView;

    private FirebaseAuth mAuth;
    private ProgressDialog mProgressDialog;
    private SC_SharedPreference sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_);

        sharedPreference = SC_SharedPreference.getInstance(this);

        String str_deviceId = sharedPreference.getString("device_ID_MD5");
        str_deviceId.toUpperCase();

        try {
            // The 50dp banner is added to the container before loading, so it has a place in the
            // layout to render into.
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            adContainer = findViewById(R.id.banner_container);

            adContainer.addView(adView);

            // Set the listener for the ad
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("onError", "" + ad.toString());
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

            // Loading starts only after the listener is set, so the load result and any error
            // reach the logging callbacks.
            adView.loadAd();
        } catch (Exception e) {
        }

        edt_forget_emailid = findViewById(R.id.edt_forget_emailid);
        txt_forget_password = findViewById(R.id.txt_forget_password);

        mAuth = FirebaseAuth.getInstance();

        txt_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is shown before any check and cannot be cancelled by the user, so
                    // each branch below must dismiss it.
                    progressbar_show();

                    if (!validateForm()) {
                        mProgressDialog_dismiss();
                    } else {
                        String emailAddress = edt_forget_emailid.getText().toString();

                        // A second, stricter format check runs only after the field is known to be
                        // non-empty; a failure shows a toast instead of calling Firebase.
                        if (isEmail(emailAddress)) {
                            // On a failed request both listeners run: the failure listener shows
                            // the message, and the complete listener takes its else branch. The
                            // dialog is dismissed twice, which mProgressDialog_dismiss tolerates.
                            mAuth.sendPasswordResetEmail(emailAddress)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            Log.e("", "signInWithEmail:failure " + exception.getMessage());

                                            Toast.makeText(ForgetPassword_Activity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                                            mProgressDialog_dismiss();
                                        }
                                    })
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(ForgetPassword_Activity.this, getString(R.string.Check_your_inbox_email), Toast.LENGTH_SHORT).show();
                                                mProgressDialog_dismiss();
                                                // The screen closes only after a successful send; on
                                                // failure the user stays here to correct the
                                                // address.
                                                finish();
                                            } else {
                                                mProgressDialog_dismiss();
                                                Log.e("", "signInWithEmail:failure " + task.getException().getMessage());
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(ForgetPassword_Activity.this, getString(R.string.valid_email), Toast.LENGTH_SHORT).show();
                            mProgressDialog_dismiss();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        try {
            // The flag is reset on each create and set again only when no earlier show was
            // recorded or at least 90 seconds have passed.
            ConstantData.ad_show_flag = false;

            long old_timestamp = ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
            long curr_timestamp = Calendar.getInstance().getTimeInMillis();

            // A stored value of 0 counts as no earlier interstitial, so the ad is allowed.
            if (old_timestamp == 0) {
                ConstantData.ad_show_flag = true;
            } else {

                // Example: stored 1,000,000 ms and now 1,095,000 ms gives 95,000 ms, which is 95 s
                // and allows the ad; now 1,060,000 ms gives 60 s and does not.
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

                // The time is saved only when the ad is shown, so the 90-second gap is counted
                // from the last interstitial, not the last visit.
                ConstantData.sC_sharedPreference.putLong("Curr_Timestamp", curr_timestamp);

                ConstantData.interstitialAd_show();
            }

        } catch (Exception e) {
            Log.e("facebook_ad_Show ", " :: " + e.toString());
        }

    }

    /**
     * The isShowing check lets this run more than once for the same request without acting on an
     * already closed dialog.
     */
    private void mProgressDialog_dismiss() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Title and up button are set on every resume, not once in onCreate.
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.recover_password));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * A new dialog is built on each tap and replaces the field, so dismissal always acts on the
     * latest one.
     */
    private void progressbar_show() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.Please_Wait));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Returns true for any non-empty text, including spaces only, and clears the field error.
     * Trimming and format checks are left to isEmail.
     */
    private boolean validateForm() {
        boolean valid = false;
        try {
            String email = edt_forget_emailid.getText().toString();
            if (TextUtils.isEmpty(email)) {
                edt_forget_emailid.setError(getString(R.string.Required_title));
                valid = false;
            } else {
                valid = true;
                edt_forget_emailid.setError(null);
            }
        } catch (Exception e) {
        }
        return valid;
    }

    public boolean isEmail(String email) {
        boolean returnResult = false;
        try {

            email = email.trim();

            if (email.equalsIgnoreCase("")) {
                returnResult = false;
            } else if (!Character.isLetter(email.charAt(0))) {
                returnResult = false;
            } else {

                Pattern p1 = Pattern.compile("^\\.|^\\@ |^_");

                Matcher m1 = p1.matcher(email.toString());
                boolean matchFound1 = m1.matches();

                // Local part of letters, digits, dot, underscore or hyphen, exactly one @, one or
                // more domain labels, then a final dot and at least two letters.
                Pattern p = Pattern.compile("^[a-zA-Z0-9._-]+[@]{1}+[a-zA-Z0-9-]+([.][a-zA-Z0-9-]+)*[.]{1}+[a-zA-Z]{2,}$");
                Matcher m = p.matcher(email.toString());
                boolean matchFound = m.matches();

                StringTokenizer st = new StringTokenizer(email, ".");
                String lastToken = null;
                while (st.hasMoreTokens()) {
                    lastToken = st.nextToken();
                }

                if (matchFound && lastToken.length() >= 2 && (email.length() - 1) != lastToken.length() && !matchFound1) {
                    returnResult = true;
                } else {
                    returnResult = false;
                }
            }
        } catch (Exception e) {
        }
        return returnResult;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        // The up arrow closes the screen; any other item goes to the default handling, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
