/*
 * Stand-in for Google Sign-In's SignInButton: a plain button; its layout gives its word.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in has one size. */
    public void setSize(int buttonSize) {
    }
}
