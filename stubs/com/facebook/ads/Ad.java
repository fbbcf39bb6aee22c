/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that is not rebuilt
 * here: its ads show nothing. Ad is what the listeners are told about.
 */
package com.facebook.ads;

public interface Ad {
}
