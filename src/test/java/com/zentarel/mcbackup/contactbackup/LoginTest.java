/*
 * Robolectric tests of Login_Activity and ForgetPassword_Activity, each driven as a user would by
 * typing into fields and clicking views. Every test first calls openLogin, which starts the main
 * screen, taps the drawer's login item and builds Login_Activity from the intent that tap started;
 * it keeps the result in login. Each sign-in path (email form, new account, Google picker result,
 * Facebook result) ends in assertSignedInAs, which reads login and the current FirebaseAuth user.
 * So openLogin must run first, and the user must be signed in by then. The type, tap and error
 * helpers take any Activity, so both screens share them.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Null until openLogin runs; assertSignedInAs reads it, so calling that helper first would
     * fail with a NullPointerException.
     */
    private Login_Activity login;

    /** The Login screen, opened from the drawer by a user who skipped login. */
    private Login_Activity openLogin() throws Exception {
        start();
        drawer(R.id.nav_login_logout);
        // Robolectric records a started activity without launching it, so the screen is built from
        // the recorded intent; setup() takes it through create and resume, which is when the
        // first-open help dialog appears.
        login = Robolectric.buildActivity(Login_Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return login;
    }

    /**
     * Sets the text directly, so no key events or input filters run.
     */
    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(Activity screen, int id) {
        // idle() follows every click here, so tests that go through tap never idle again
        // themselves; they only do so after receiveResult, which does not go through tap.
        screen.findViewById(id).performClick();
        idle();
    }

    private CharSequence error(Activity screen, int id) {
        // Null when the field has no error set, which is what assertNull checks rely on elsewhere.
        return ((EditText) screen.findViewById(id)).getError();
    }

    /** Checks that Login opened MainActivity for the signed-in user, then opens it. */
    private void assertSignedInAs(String loginType) throws Exception {
        // Fails with a NullPointerException if no user is signed in; the uid must match both the
        // intent extra and the stored User_Id.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(uid, main.getStringExtra("userid"));
        assertEquals(uid, preferences().getString("User_Id"));
        assertEquals(loginType, preferences().getString("Login_Type"));
        // Login must finish itself after starting MainActivity, so Back does not return to it.
        assertTrue(login.isFinishing());
        // Reopens the main screen from Login's intent; its drawer item then reads Logout, which
        // the main screen shows only for a signed-in user.
        start(main);
        assertEquals("Logout", ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login_logout).getTitle());
    }

    @Test
    public void helpShowsOnTheFirstOpenAndFromTheMenu() throws Exception {
        openLogin();
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Clearing the latest dialog lets the assertNull below prove that a second, fresh Login
        // instance shows no help: whatever marks the first open outlives the first instance.
        ShadowDialog.reset();
        Robolectric.buildActivity(Login_Activity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The menu's help item still shows the dialog on the first instance.
        shadowOf(login).clickMenuItem(R.id.help);
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void emailSignInOpensTheAppAsThatUser() throws Exception {
        // Creating the user also signs it in, so it is signed out to make the form do the signing
        // in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ada@mail.test", "secret1");
        FirebaseAuth.getInstance().signOut();
        openLogin();

        type(login, R.id.edt_username, "ada@mail.test");
        type(login, R.id.edt_pass, "secret1");
        tap(login, R.id.txt_signin);

        assertEquals("ada@mail.test", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertSignedInAs(ConstantData.login_type_normal);
    }

    @Test
    public void aWrongPasswordShowsTheError() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("alan@mail.test", "secret1");
        FirebaseAuth.getInstance().signOut();
        openLogin();

        type(login, R.id.edt_username, "alan@mail.test");
        type(login, R.id.edt_pass, "wrong");
        tap(login, R.id.txt_signin);

        // The toast carries FirebaseAuth's own failure message, and no screen is started.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void createAccountSignsTheNewUserIn() throws Exception {
        openLogin();

        // The same screen switches to account creation: new title, txt_create shown, txt_signin
        // gone.
        tap(login, R.id.lblsignin);
        assertEquals("Create New Account", login.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_create).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.txt_signin).getVisibility());
        type(login, R.id.edt_username, "grace@mail.test");
        type(login, R.id.edt_pass, "secret2");
        tap(login, R.id.txt_create);

        assertEquals("grace@mail.test", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertSignedInAs(ConstantData.login_type_normal);
    }

    @Test
    public void googleSignInUsesThePickedAccountsToken() throws Exception {
        openLogin();

        tap(login, R.id.sign_in_button);
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Login must start the picker with request code 101; the reply below is delivered under
        // that code.
        assertEquals(101, picker.requestCode);
        // The reply carries id and idToken extras, which Login's result handling turns into a
        // Gmail sign-in; idle() then lets that sign-in finish.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("idToken", "google-token-1"));
        idle();

        assertSignedInAs(ConstantData.login_type_Gmail);
    }

    @Test
    public void facebookLoginSignsInWithItsTokenAndACancelShowsAToast() throws Exception {
        openLogin();

        tap(login, R.id.fl_facebook_login);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // A cancel arrives with null data: Login shows the failure toast and stores no User_Id.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(preferences().getString("User_Id"));

        tap(login, R.id.fl_facebook_login);
        facebook = shadowOf(login).getNextStartedActivityForResult();
        // A second attempt returns an access_token extra, which Login signs in with.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "facebook-token-1"));
        idle();

        assertSignedInAs(ConstantData.login_type_FACEBOOK);
    }

    @Test
    public void forgotPasswordSendsTheResetMailToAKnownAddressOnly() throws Exception {
        // The user stays signed in here; the reset flow does not depend on who is signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reset@mail.test", "secret1");
        openLogin();
        tap(login, R.id.txt_forgot_password);
        ForgetPassword_Activity forgot = Robolectric.buildActivity(ForgetPassword_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Recover Password", forgot.getSupportActionBar().getTitle());

        // Three inputs, three outcomes: a malformed address is refused with a toast, an unknown
        // address gets FirebaseAuth's no-user message and keeps the screen open, and a known
        // address gets the inbox message and finishes the screen.
        type(forgot, R.id.edt_forget_emailid, "not an address");
        tap(forgot, R.id.txt_forget_password);
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.edt_forget_emailid, "nobody@mail.test");
        tap(forgot, R.id.txt_forget_password);
        assertEquals("There is no user record corresponding to this identifier.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_forget_emailid, "reset@mail.test");
        tap(forgot, R.id.txt_forget_password);
        assertEquals("Check your inbox for the password reset email.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void bothFormsFlagEmptyFields() throws Exception {
        openLogin();
        // Empty fields are flagged one at a time: first the username; once it is filled, the
        // password. No screen is started.
        tap(login, R.id.txt_signin);
        assertEquals("Required.", error(login, R.id.edt_username));
        type(login, R.id.edt_username, "ada@mail.test");
        tap(login, R.id.txt_signin);
        assertEquals("Required.", error(login, R.id.edt_pass));
        assertNull(shadowOf(login).getNextStartedActivity());

        tap(login, R.id.txt_forgot_password);
        ForgetPassword_Activity forgot = Robolectric.buildActivity(ForgetPassword_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        tap(forgot, R.id.txt_forget_password);
        assertEquals("Required.", error(forgot, R.id.edt_forget_emailid));
    }

    @Test
    public void isEmailWantsALetterFirstAndADottedDomainWithALetterEnding() throws Exception {
        openLogin();
        // Built without an intent only to call isEmail directly.
        ForgetPassword_Activity forgot = Robolectric.buildActivity(ForgetPassword_Activity.class).setup().get();

        // Traced cases: surrounding spaces are accepted, so the input is trimmed first; a leading
        // digit, a domain without a dot, a one-letter ending, an inner space and brackets are
        // refused; subdomains and a hyphenated host pass.
        assertTrue(forgot.isEmail(" ada.l@mail.test "));
        assertFalse(forgot.isEmail(""));
        assertFalse(forgot.isEmail("1ada@mail.test"));
        assertFalse(forgot.isEmail("ada@mail"));
        assertFalse(forgot.isEmail("ada@mail.t"));
        assertTrue(forgot.isEmail("ada@sub.mail-host.example"));
        assertFalse(forgot.isEmail("ada mail@mail.test"));
        assertFalse(forgot.isEmail("ada[l]@mail.test"));
    }
}
