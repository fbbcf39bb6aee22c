/*
 * Stand-in for Facebook Login's FacebookException (see com.facebook.login.LoginManager).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
