/*
 * Stand-in for the Facebook SDK's entry point (Facebook Login), a sign-in service that is not
 * rebuilt here. See LoginManager for what the stand-in does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** The stand-in has nothing to set up. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
