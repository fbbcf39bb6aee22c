/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The id token names the user; the access token is not needed. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
