/*
 * Receives the ads SDK initialization result and writes its status text to the log at error level
 * under the tag "nta". The single INSTANCE serves wherever a listener is needed.
 */
package app.assist;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.e("nta", new StringBuilder("MobileAds.onInitializationComplete").append(initializationStatus.toString()).toString());
    }
}
