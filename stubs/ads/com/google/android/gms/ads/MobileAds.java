/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here and whose ad service cannot be
 * reached. It holds only the members the app calls. Its views show the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in has no SDK state to set up. */
    public static void initialize(Context context) {
    }
}
