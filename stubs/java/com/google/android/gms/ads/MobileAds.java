/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Only the members that the
 * app calls; it loads no ads and has no ad adapters.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Starts the SDK and tells the listener its status: no adapters to start here. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once; the real SDK reports completion later.
        listener.onInitializationComplete(new InitializationStatus(context.getPackageName()));
    }
}
