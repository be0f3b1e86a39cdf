/*
 * Handles a tap on one rating star. It stores the star's tag as the rating, redraws the stars in
 * starLayout as filled or bordered, and sets the title from the rate_note array. It shows the note
 * field only for ratings of 3 or less.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.App;
import nfo.oneassist.R;

public final class RateStarClickListener implements View.OnClickListener {

    public final View rootView;

    @Override
    public void onClick(View view) {
        // The tag must be an Integer set on each star view. It doubles as the index into the star
        // children and into rate_note, so the array needs an entry for every tag value.
        int rate = (int)view.getTag();
        LinearLayout layout = rootView.findViewById(R.id.starLayout);
        Activity activity = App.activity;
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("RateLevel", rate);
        editor.apply();
        for (int i = 0; i < layout.getChildCount(); i++) {
            ImageView iv = (ImageView)layout.getChildAt(i);
            // Children up to and including index rate are filled; for example, rate 2 fills
            // children 0, 1 and 2 and borders the rest.
            iv.setImageResource(i > rate ? R.drawable.rate_star_border : R.drawable.rate_star);
        }
        String[] rateTitles = App.activity.getResources().getStringArray(R.array.rate_note);
        TextView titleText = rootView.findViewById(R.id.titleText);
        titleText.setText(rateTitles[rate]);
        // INVISIBLE hides the note field but keeps its space in the layout.
        rootView.findViewById(R.id.noteEdit).setVisibility(rate > 3 ? View.INVISIBLE : View.VISIBLE);
    }

    public RateStarClickListener(View rootView) {
        this.rootView = rootView;
    }

}
