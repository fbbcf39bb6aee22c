/*
 * Presents a sign-in screen that authenticates users with Firebase Auth by email and password, by
 * Google account or by Facebook login, then hands the signed-in user to MainActivity. Each path
 * first validates the fields or launches a provider flow. It then shows the shared progress dialog
 * and waits for an asynchronous Firebase task. On success it ends in call_main_Activity, which
 * stores the user id, login flag and login type in SC_SharedPreference and starts MainActivity in
 * a cleared task. Provider screens report back through onActivityResult, which routes the Google
 * request code to handleSignInResult and every other code to the Facebook CallbackManager
 * registered in onCreate. onCreate also shows a one-time help dialog, a banner ad, and an
 * interstitial ad limited by a stored timestamp.
 */
package com.zentarel.mcbackup.contactbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so one onClick switch serves every button, and
 * OnConnectionFailedListener because the GoogleApiClient is auto-managed with this activity as its
 * failure listener.
 */
public class Login_Activity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read by validateForm and by both the create-account and sign-in clicks; the same two fields
     * serve both modes.
     */
    private EditText edt_userName, edt_pass;
    /**
     * txt_signin with lblcreate and txt_create with lblsignin are shown as opposite pairs;
     * onResume uses whether txt_create is visible to choose between the create and log-in titles.
     */
    private TextView txt_create, txt_signin, lblsignin, lblcreate;
    private TextView txt_forgot_password;
    private SC_SharedPreference sharedPreference;
    /**
     * Replaced by a fresh dialog on every progressbar_show call, so only the most recently created
     * dialog can be dismissed.
     */
    private ProgressDialog mProgressDialog;
    private FrameLayout fl_facebook_login;
    private CallbackManager callbackManager;

    /**
     * Request code used to start the Google sign-in intent; onActivityResult compares against it
     * to tell Google results apart from those meant for the Facebook CallbackManager.
     */
    private int RC_SIGN_IN = 101;
    private GoogleApiClient mGoogleApiClient;
    private SignInButton signInButton;

    private boolean newlogin = false;
    /**
     * Loaded from preferences in onCreate; while it is false the help dialog opens automatically,
     * and openDialog_for_Login_Help stores true once the dialog is shown.
     */
    private boolean login_help;

    private ActionBar actionBar;
    private FirebaseAuth mAuth;

    private LinearLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before the CallbackManager is created and the LoginManager callback is
        // registered later in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);

        sharedPreference = SC_SharedPreference.getInstance(this);


        // check key hash

        String str_package = getPackageName();
        // Logs the Base64 form of the SHA digest of every signing certificate of this package;
        // each exception is caught and ignored, so it cannot stop the rest of onCreate.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    str_package,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {

        }


        String str_deviceId_md5 = sharedPreference.getString("device_ID_MD5");
        str_deviceId_md5.toUpperCase();

        // The whole banner setup runs inside a try, so an ad failure leaves the login screen
        // usable; the listener only logs loaded and error events.
        try {
            // Instantiate an AdView view

            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // Find the Ad Container
            adContainer = findViewById(R.id.banner_container);

            // Add the ad view to your activity layout
            adContainer.addView(adView);

            // Set an ad listener to get notified when an ad loads, fails to load or clicked
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("onError", "" + ad.toString());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    Log.e("onAdLoaded", "" + ad.toString());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Request an ad
            adView.loadAd();
        } catch (Exception e) {

        }

        // Decides further down whether the help dialog opens on its own.
        login_help = sharedPreference.getBoolean("Login_help");

        mAuth = FirebaseAuth.getInstance();


        AppEventsLogger.activateApp(this);
        // The CallbackManager must exist before facebook_login_manager registers against it and
        // before onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        facebook_login_manager();
        // GoogleLogin looks up the sign-in button, which works only because setContentView has
        // already run.
        GoogleLogin();

        fl_facebook_login = findViewById(R.id.fl_facebook_login);
        txt_create = findViewById(R.id.txt_create);
        txt_signin = findViewById(R.id.txt_signin);

        edt_userName = findViewById(R.id.edt_username);
        edt_pass = findViewById(R.id.edt_pass);
        lblsignin = findViewById(R.id.lblsignin);
        lblcreate = findViewById(R.id.lblcreate);
        txt_forgot_password = findViewById(R.id.txt_forgot_password);

        txt_forgot_password.setOnClickListener(this);
        lblsignin.setOnClickListener(this);
        lblcreate.setOnClickListener(this);
        txt_signin.setOnClickListener(this);
        txt_create.setOnClickListener(this);
        fl_facebook_login.setOnClickListener(this);

        // Opens only while the stored flag is unset; the help menu item can still reopen the
        // dialog later.
        if (!login_help) {
            openDialog_for_Login_Help();
        }

        try {

            // Interstitial throttle: the flag is cleared, then set when no timestamp has been
            // stored (0) or when at least 90 seconds have passed since the stored one. For
            // example, a stored 1,000,000 ms and a current 1,095,000 ms give 95 seconds, so the ad
            // shows. A current 1,080,000 ms gives 80 seconds, so it does not.
            ConstantData.ad_show_flag = false;

            long old_timestamp = ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
            long curr_timestamp = Calendar.getInstance().getTimeInMillis();
            if (old_timestamp == 0) {
                ConstantData.ad_show_flag = true;
            } else {
                long diffInMs = curr_timestamp - old_timestamp;
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                Log.e("curr_timestamp", "" + " :: " + curr_timestamp);
                Log.e("old_timestamp", "" + " :: " + old_timestamp);
                Log.e("diffInSec", "" + " :: " + diffInSec);

                if (diffInSec >= 90) {
                    ConstantData.ad_show_flag = true;
                }
            }

            Log.e("ConstantData.ad_show_flag", " :: " + ConstantData.ad_show_flag);
            // The timestamp is written only when an ad is shown, so the 90-second interval counts
            // from the last ad shown, not from the last visit to this screen.
            if (ConstantData.ad_show_flag) {
                ConstantData.sC_sharedPreference.putLong("Curr_Timestamp", curr_timestamp);

                ConstantData.interstitialAd_show();
            }

        } catch (Exception e) {
            Log.e("facebook_ad_Show ", " :: " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBar = getSupportActionBar();
        // Picks the title from the visible button so that it matches the mode the screen was left
        // in, for example after coming back from ForgetPassword_Activity while in create mode.
        actionBar.setTitle(getString(txt_create.getVisibility() == View.VISIBLE ? R.string.Create_New : R.string.Log_in));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Builds the help text as HTML from string resources, turns it into a linkified span and shows
     * it in a dialog with a single OK button. The Login_help flag is stored right after show(),
     * not on dismissal, so the dialog will not open automatically again even if the activity
     * closes while it is visible. Any exception is logged and the dialog is skipped.
     */
    protected void openDialog_for_Login_Help() {

        try {

            String Login_Help_message_code = "<p>" +
                    getString(R.string.Login_Help_meassage_title) + "</p> <p>" +
                    getString(R.string.Login_Help_meassage_title_subtitle) + "</p> <p> <b>" +
                    getString(R.string.Login_Help_meassage_title_backup) + "</b> " +
                    getString(R.string.Login_Help_meassage_desc_backup) + "</p> <p> <b>" +
                    getString(R.string.Login_Help_meassage_title_history) + "</b> " +
                    getString(R.string.Login_Help_meassage_desc_history) + "</p> <p>" +
                    getString(R.string.Login_Help_meassage_end) + "</p>";

            // Html.fromHtml turns the paragraph and bold tags into styled spans; Linkify.ALL then
            // marks web addresses, email addresses, phone numbers and map addresses inside that
            // text as links.
            SpannableString spannableString = new SpannableString(Html.fromHtml(Login_Help_message_code));
            Linkify.addLinks(spannableString, Linkify.ALL);

            AlertDialog.Builder alt_bld = new AlertDialog.Builder(Login_Activity.this);
            alt_bld.setTitle(getString(R.string.Alert_Help));
            alt_bld.setMessage(spannableString);
            // The negative button has nothing to do beyond the default behaviour of closing the
            // dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:

                            // Do nothing
                            break;
                    }
                }
            };


            alt_bld.setNegativeButton(getResources().getString(R.string.str_OK), dialogClickListener);

            AlertDialog alert = alt_bld.create();

            alert.show();


            sharedPreference.putBoolean("Login_help", true);

        } catch (Exception e) {
            Log.e("Error playing file:- ", "" + e.toString());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_menu, menu);
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated help menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {

            // The up arrow enabled in onResume simply finishes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.help:
                openDialog_for_Login_Help();
                break;
            default:
                // Items not handled here fall through to the superclass, and its result is
                // returned.
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Validates the fields again, shows the progress dialog and starts Firebase email sign-in.
     * Both listeners can fire on a failed task. The failure listener toasts the error message and
     * dismisses the dialog. The completion listener's else branch then dismisses again, which does
     * nothing because mProgressDialog_dismiss checks isShowing. On success the current Firebase
     * user is passed to call_main_Activity with the normal login type.
     */
    private void signIn(String email, String password) {
        try {
            Log.e("", "signIn:" + email);
            if (!validateForm()) {
                return;
            }

            progressbar_show();

            // The listeners are registered with this activity, so they are removed when the
            // activity stops instead of firing into a stopped screen.
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // If sign in fails, display a message to the user.
                            Log.e("", "signInWithEmail:failure " + e.toString());
                            mProgressDialog_dismiss();
                            Toast.makeText(Login_Activity.this, "" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();

                        }
                    })
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.e("", "signInWithEmail:success");
                                    mProgressDialog_dismiss();
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    call_main_Activity(user, ConstantData.login_type_normal, true);
                                } else {
                                    Log.e("", "signInWithEmail:failure", task.getException());

                                    mProgressDialog_dismiss();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The progress dialog is shown before the Google picker opens; handleSignInResult or
            // firebaseAuthWithGoogle dismisses it later.
            case R.id.sign_in_button:
                try {
                    progressbar_show();
                    signIn();
                } catch (Exception e) {

                }
                break;
            case R.id.fl_facebook_login:
                try {
                    // The result comes back through onActivityResult to callbackManager and then
                    // to the callback registered in facebook_login_manager.
                    List<String> perm = new ArrayList<>();
                    perm.add("public_profile");
                    perm.add("email");
                    LoginManager.getInstance().logInWithReadPermissions(this, perm);
                } catch (Exception e) {

                }
                break;
            case R.id.txt_create:
                try {
                    // createAccount runs validateForm itself, so empty fields only get an error
                    // marker and no request is made.
                    createAccount(edt_userName.getText().toString(), edt_pass.getText().toString());
                } catch (Exception e) {

                }
                break;
            // Switches to log-in mode; the lblsignin case below mirrors it and switches to create
            // mode, each hiding the other pair.
            case R.id.lblcreate:
                try {
                    actionBar.setTitle(getString(R.string.Log_in));

                    lblsignin.setVisibility(View.VISIBLE);
                    lblcreate.setVisibility(View.GONE);

                    txt_signin.setVisibility(View.VISIBLE);
                    txt_create.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                break;
            case R.id.txt_signin:
                try {
                    // validateForm runs here and once more inside signIn, so the error markers are
                    // set before any progress dialog appears.
                    if (validateForm())
                        signIn(edt_userName.getText().toString(), edt_pass.getText().toString());
                } catch (Exception e) {

                }
                break;
            case R.id.lblsignin:
                try {
                    actionBar.setTitle(getString(R.string.Create_New));

                    lblsignin.setVisibility(View.GONE);
                    lblcreate.setVisibility(View.VISIBLE);

                    txt_signin.setVisibility(View.GONE);
                    txt_create.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                break;
            case R.id.txt_forgot_password:
                try {
                    // Opens the password reset screen without finishing this one, so pressing back
                    // returns here.
                    Intent i = new Intent(getApplicationContext(), ForgetPassword_Activity.class);
                    startActivity(i);
                } catch (Exception e) {

                }
                break;
        }
    }


    private boolean validateForm() {

        boolean valid = false;

        try {
            String email = edt_userName.getText().toString();
            String password = edt_pass.getText().toString();

            if (TextUtils.isEmpty(email)) {
                edt_userName.setError(getString(R.string.Required_title));
                valid = false;
            } else if (TextUtils.isEmpty(password)) {
                edt_pass.setError(getString(R.string.Required_title));
                valid = false;
            } else {
                edt_userName.setError(null);
                edt_pass.setError(null);
                valid = true;
            }

        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Set true when account creation succeeds and false on any failure.
     */
    boolean isCreated = false;

    /**
     * Validates the fields, shows the progress dialog and asks Firebase to create an account.
     * Firebase signs the new user in, so on success the current user goes straight to
     * call_main_Activity with the normal login type. On failure the error message is toasted and
     * both fields are cleared; the completion listener's else branch clears them again.
     */
    private void createAccount(String email, String password) {
        try {
            Log.d("", "createAccount:" + email);

            if (!validateForm()) {
                return;
            }

            progressbar_show();

            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mProgressDialog_dismiss();
                            isCreated = false;
                            Toast.makeText(Login_Activity.this, "" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();


                            edt_userName.setText("");
                            edt_pass.setText("");
                        }
                    })


                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    isCreated = true;
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.d("", "createUserWithEmail:success");
                                    FirebaseUser user = mAuth.getCurrentUser();

                                    mProgressDialog_dismiss();

                                    call_main_Activity(user, ConstantData.login_type_normal, true);

                                } else {
                                    mProgressDialog_dismiss();
                                    isCreated = false;

                                    edt_userName.setText("");
                                    edt_pass.setText("");
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Registers the single Facebook callback used by the whole activity; it runs only when
     * onActivityResult forwards results to callbackManager. Success exchanges the token with
     * Firebase, while cancel and error toast a failure message.
     */
    private void facebook_login_manager() {
        try {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            try {
                                // The dialog is shown only once Facebook reports success, because
                                // the Facebook login click itself shows none.
                                progressbar_show();


                                handleFacebookAccessToken(loginResult.getAccessToken());
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancel() {

                            try {
                                Toast.makeText(Login_Activity.this, getString(R.string.Authentication_failed),
                                        Toast.LENGTH_SHORT).show();

                                // The toast comes first, so if dismiss throws, for example when no
                                // dialog was ever created, the catch runs after the user has
                                // already been told.
                                mProgressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            try {
                                Toast.makeText(Login_Activity.this, getString(R.string.Authentication_failed),
                                        Toast.LENGTH_SHORT).show();

                                mProgressDialog.dismiss();
                            } catch (Exception e) {

                            }

                        }

                    });
        } catch (Exception e) {

        }
    }

    /**
     * Sets up the Google button and a GoogleApiClient. firebaseAuthWithGoogle later hands the ID
     * token requested here to GoogleAuthProvider, so that path needs requestIdToken.
     * enableAutoManage connects and disconnects the client with this activity's lifecycle and
     * sends unresolvable connection errors to onConnectionFailed.
     */
    private void GoogleLogin() {
        try {
            // Set the dimensions of the sign-in button.
            signInButton = findViewById(R.id.sign_in_button);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setOnClickListener(this);

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (Exception e) {

        }
    }

    /**
     * This overload takes no arguments and starts the Google account picker; the result returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {

        }
    }

    /**
     * Turns a Facebook access token into a Firebase credential and signs in with it; a null token
     * makes no request. On success call_main_Activity dismisses the progress dialog shown in the
     * Facebook callback. On failure the failure listener dismisses it and toasts the message.
     */
    private void handleFacebookAccessToken(AccessToken token) {

        if (token != null) {
            try {
                Log.e("", "handleFacebookAccessToken:" + token);

                AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
                mAuth.signInWithCredential(credential)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("", "signInWithCredential:failure" + e.getMessage());
                                mProgressDialog_dismiss();
                                Toast.makeText(Login_Activity.this, "" + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        })


                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information
                                        Log.e("", "signInWithCredential:success");
                                        FirebaseUser user = mAuth.getCurrentUser();

                                        Log.e("userdata", "" + user.getDisplayName());
                                        Log.e("userdata", "" + user.getEmail());
                                        Log.e("userdata", "" + user.getUid());

                                        call_main_Activity(user, ConstantData.login_type_FACEBOOK, true);
                                    } else {
                                        Log.e("", "signInWithCredential:failure", task.getException());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
            } catch (Exception e) {

            }
        }
    }


    /**
     * Creates and shows a new non-cancelable spinner each time, so the user cannot close it with
     * back while a request is pending; only a dismiss call removes it.
     */
    private void progressbar_show() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.Please_Wait));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Checks for null and isShowing first, so several listeners can call it for one request, or it
     * can be called before any dialog exists, with no effect.
     */
    private void mProgressDialog_dismiss() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses the progress dialog, records the session in preferences and starts MainActivity.
     * NEW_TASK with CLEAR_TASK removes this screen and everything under it from the back stack,
     * and finish also closes this activity. With a user, it stores the Firebase uid, the is_login
     * flag, the login type and Is_updated true, and passes the uid as the "userid" extra. A null
     * user stores a null id, isLogin false, the skip login type and Is_updated false, and adds no
     * extra.
     */
    private void call_main_Activity(FirebaseUser user, String str_login_type, boolean is_login) {
        mProgressDialog_dismiss();
        try {

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (user != null) {
                sharedPreference.putString("User_Id", user.getUid());
                sharedPreference.putBoolean("isLogin", is_login);
                sharedPreference.putString("Login_Type", str_login_type);

                sharedPreference.putBoolean("Is_updated", true);

                mainIntent.putExtra("userid", user.getUid());
            } else {
                sharedPreference.putString("User_Id", null);
                sharedPreference.putBoolean("isLogin", false);
                sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);

                sharedPreference.putBoolean("Is_updated", false);
            }




            startActivity(mainIntent);
            finish();

        } catch (Exception e) {

        }
    }

    /**
     * super is called first. The Google request code is handled here, and every other result goes
     * to Facebook's CallbackManager. Without that forwarding the FacebookCallback registered in
     * facebook_login_manager would never fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A successful Google result goes on to Firebase; any other result, such as a cancelled
     * picker, toasts a failure and dismisses the progress dialog opened in onClick.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount acct = result.getSignInAccount();
                firebaseAuthWithGoogle(acct);
            } else {
                // Google Sign In failed, update UI appropriately
                Toast.makeText(Login_Activity.this, getString(R.string.Authentication_failed),
                        Toast.LENGTH_SHORT).show();
                mProgressDialog_dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; the access token argument is null
     * because only the ID token is used. A null account makes no request and only dismisses the
     * progress dialog. On success the current user goes to call_main_Activity with the Gmail login
     * type.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        try {
            if (acct != null) {
                Log.d("", "firebaseAuthWithGoogle:" + acct.getId());
                AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                mAuth.signInWithCredential(credential)
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("", "signInWithCredential:failure" + e.getMessage());

                                Toast.makeText(Login_Activity.this, "" + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                mProgressDialog_dismiss();
                            }
                        })


                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information
                                        FirebaseUser user = mAuth.getCurrentUser();

                                        Log.e("userdata", "" + user.getDisplayName());
                                        Log.e("userdata", "" + user.getEmail());
                                        Log.e("userdata", "" + user.getUid());

                                        mProgressDialog_dismiss();
                                        call_main_Activity(user, ConstantData.login_type_Gmail, true);
                                    } else {
                                        Log.e("", "signInWithCredential:failure", task.getException());
                                        mProgressDialog_dismiss();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
            } else {
                mProgressDialog_dismiss();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        try {
            // Shows the same authentication-failed toast that the other providers use.
            Log.d("", "onConnectionFailed:" + connectionResult);
            Toast.makeText(this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
}
