/*
 * Stand-in for Google Sign-In's entry point (play-services-auth), a sign-in service that is not
 * rebuilt here. See GoogleSignInApi for what the stand-in does.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    /** Names the Google Sign-In API to GoogleApiClient.Builder.addApi. */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    /**
     * Play services declares GoogleSignInApi as an interface, not a class.
     */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
