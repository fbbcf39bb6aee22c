/*
 * Stand-in for Google Sign-In's GoogleSignInApi, a sign-in service that is not rebuilt here. The
 * sign-in Intent starts the account picker for a result; the result Intent carries the picked
 * account as the extras "id" and "idToken", and without an id it is a failure.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /**
     * The client is ignored; Google Sign-In builds the intent from its options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")));
    }
}
