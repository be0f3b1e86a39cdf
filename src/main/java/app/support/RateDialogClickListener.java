/*
 * Handles the submit button of a rating dialog: it closes that dialog, counts the submission and
 * reads the rating stored under RateLevel. Ratings of 3 or less only show a confirmation toast.
 * Higher ratings open a second dialog whose button counts the tap and opens the app's store page.
 * That page is requested through the market scheme, sent straight to the Play Store app when it is
 * installed, with a web page as fallback.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.core.App;
import nfo.oneassist.R;

public final class RateDialogClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        PrefCounter.incrementCounter("RateSubmit");

        SharedPreferences preferences = App.activity.getPreferences(Context.MODE_PRIVATE);
        // Defaults to 0 when no star was tapped, so submitting without a rating takes the toast
        // branch.
        int rate = preferences.getInt("RateLevel", 0);
        if (rate <= 3) {
            String text = this.activity.getApplicationContext().getString(R.string.review_sent);
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(this.activity.getApplicationContext(), text, duration).show();
        } else {
            AlertDialog.Builder storeDialogBuilder = new AlertDialog.Builder(dialog.getContext());
            // Because the dialog is cancelable, closing it with back does not count RateNow.
            storeDialogBuilder.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(storeDialogBuilder.getContext());
            View storeView = inflater.inflate(R.layout.go_google_play, null);
            ImageView smile = storeView.findViewById(R.id.smile);
            smile.setImageResource(R.drawable.rate_mood);
            storeDialogBuilder.setView(storeView);
            AlertDialog storeDialog = storeDialogBuilder.create();
            storeView.findViewById(R.id.rateIt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storeDialog.dismiss();
                    PrefCounter.incrementCounter("RateNow");
                    String appId = App.activity.getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appId));
                    // NO_HISTORY drops the store screen from the back stack once it is left, and
                    // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task.
                    rateIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // getPackageInfo throws NameNotFoundException when the Play Store package is
                    // absent. The intent then stays implicit, so any app handling market links can
                    // receive it.
                    try {
                        PackageManager pm = App.activity.getPackageManager();
                        pm.getPackageInfo("com.android.vending", 0);
                        rateIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    try {
                        App.activity.startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when nothing handles the market link. The same page is opened as
                        // a web URL, and this fallback intent carries none of the flags above.
                        App.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                    }
                }
            });
            storeDialog.show();
        }
    }

    public RateDialogClickListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

}
