package app.assist;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.text.TextBuilder;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.e("nta", TextBuilder.start("MobileAds.onInitializationComplete").append(initializationStatus.toString()).toString());
    }
}
