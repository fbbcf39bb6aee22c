/*
 * Stand-in for Firebase Authentication's AuthResult: the result of a sign-in (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
