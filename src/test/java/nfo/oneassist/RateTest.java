/*
 * Tests the rating dialog MainActivity shows when a call ends. endCall goes through
 * AssistActivity.returnToMain and rebuilds MainActivity from the intent it started, and tapStar
 * clicks a star in the latest alert dialog. A low rating reveals a note field and sends a review,
 * while a high one leads to a second dialog that opens the store listing. The choices are checked
 * in MainActivity's private preferences.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RateTest extends AppTestBase {

    /** MainActivity as AssistActivity.returnToMain() brings it back at the end of a call. */
    private MainActivity endCall() {
        final AssistActivity call = Robolectric.buildActivity(AssistActivity.class).setup().get();
        call.returnToMain();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
    }

    /**
     * star is the 0-based child index in starLayout, so tapStar(2) taps the third star and
     * tapStar(4) the fifth.
     */
    private View tapStar(int star) {
        final View rate = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((LinearLayout) rate.findViewById(R.id.starLayout)).getChildAt(star).performClick();
        return rate;
    }

    @Test
    public void lowRatingIsSentWithANote() {
        final MainActivity main = endCall();
        final View rate = tapStar(2);
        final LinearLayout stars = rate.findViewById(R.id.starLayout);
        for (int i = 0; i < 5; i++) {
            final int drawn = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Stars up to and including the tapped index are filled: index 2 fills three and
            // leaves two bordered.
            assertEquals(i <= 2 ? R.drawable.rate_star : R.drawable.rate_star_border, drawn);
        }
        // The title comes from rate_note at the tapped index.
        assertEquals(main.getResources().getStringArray(R.array.rate_note)[2], ((TextView) rate.findViewById(R.id.titleText)).getText());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.noteEdit).getVisibility());
        // RateLevel holds the index 2, not the star count 3.
        assertEquals(2, main.getPreferences(Context.MODE_PRIVATE).getInt("RateLevel", -1));

        rate.findViewById(R.id.submit).performClick();
        assertEquals("Thank you, your review was sent.", ShadowToast.getTextOfLatestToast());
        // RateSubmit is set to 1 once the low review is sent.
        assertEquals(1, main.getPreferences(Context.MODE_PRIVATE).getInt("RateSubmit", 0));
    }

    @Test
    public void highRatingLeadsToTheStore() {
        final MainActivity main = endCall();
        tapStar(4).findViewById(R.id.submit).performClick();
        final AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(store.isShowing());
        // rateIt on the second dialog opens the market page for the app's package and records
        // RateNow as 1.
        shadowOf(store).getView().findViewById(R.id.rateIt).performClick();
        final Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=nfo.oneassist", market.getDataString());
        assertEquals(1, main.getPreferences(Context.MODE_PRIVATE).getInt("RateNow", 0));
    }
}
