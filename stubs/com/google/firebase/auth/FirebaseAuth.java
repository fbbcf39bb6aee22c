/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here: accounts are held in this process. An email account is made by
 * createUserWithEmailAndPassword; a Google or Facebook credential signs in the user that its
 * token names, made on its first use.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final String NO_USER = "There is no user record corresponding to this identifier.";

    private static FirebaseAuth instance;

    /** Users by email, or by provider and token for a credential. */
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * No check of email format or password length is made here; Firebase rejects a malformed email
     * and a password under six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email);
        users.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) {
            return failed(NO_USER);
        }
        if (!passwords.get(email).equals(password)) {
            return failed("The password is invalid or the user does not have a password.");
        }
        return signIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null) {
            return failed("The supplied auth credential is malformed or has expired.");
        }
        String key = credential.provider + ":" + credential.token;
        if (!users.containsKey(key)) {
            // The new user has no email here, while Firebase copies it from the provider's
            // profile.
            users.put(key, new FirebaseUser(UUID.randomUUID().toString(), null));
        }
        return signIn(users.get(key));
    }

    /**
     * Nothing is sent here; the task only tells whether the address has an account.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (passwords.containsKey(email)) {
            source.setResult(null);
        } else {
            source.setException(new Exception(NO_USER));
        }
        return source.getTask();
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult());
        return source.getTask();
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }
}
