/*
 * Exercises ShareScreenService's floating overlay as a helper's commands arrive during a call.
 * startCall accepts a call and builds the service from the intent AssistActivity started; command
 * posts one command message and pumps the main looper until the expected view state appears.
 * AppUtils.cmdCount, which goes up once per received command, tells command when the message has
 * arrived. Taps, long presses, swipes, text, images and clipboard copies are checked by
 * visibility, drawable resource and layout margins.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import app.assist.AppUtils;

public class OverlayTest extends AppTestBase {
    private ShareScreenService overlay;
    private String room, helper;

    /** A running call whose overlay service the host has started, as AssistActivity asked. */
    private void startCall(String name, int code) throws Exception {
        room = name;
        helper = post("/join/" + room, "").getString("clientId");
        final AssistActivity call = acceptCall(room, code, true).get();
        // Robolectric does not create a started service by itself, so it is built from the next
        // started service intent.
        overlay = Robolectric.buildService(ShareScreenService.class, shadowOf(call).getNextStartedService()).create().get();
        // Waiting for signalingParameters keeps the helper's commands from being posted before the
        // phone is in the room.
        idleUntil(() -> call.signalingParameters != null);
    }

    /** Sends the helper's command, then runs the UI thread until the overlay shows it. */
    private void command(String json, BooleanSupplier shown) throws Exception {
        final int count = AppUtils.cmdCount;
        post("/message/" + room + "/" + helper, "{\"type\":\"command\"," + json + "}");
        // Up to 500 sleeps of 20 ms, about 10 s, for another thread to raise cmdCount; the loop
        // stops as soon as it changes.
        for (int i = 0; i < 500 && AppUtils.cmdCount == count; i++) Thread.sleep(20);
        // Runs queued main looper tasks one at a time, at most 1000, so a command that never shows
        // fails the assert instead of hanging.
        for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(json, shown.getAsBoolean());
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private <T extends View> T view(int id) {
        return overlay.floatView.findViewById(id);
    }

    private int drawn(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gesturesAreDrawnWhereTheHelperPoints() throws Exception {
        startCall("gestures", 91);
        final int count = AppUtils.cmdCount;
        // iCmd 7 shows the hand and click images at the point.
        command("\"iCmd\":7,\"x1\":0.5,\"y1\":0.5", () -> shown(R.id.handImage) && shown(R.id.imageClick));
        assertEquals(R.drawable.right_hand, drawn(R.id.handImage));
        assertEquals(R.drawable.click, drawn(R.id.imageClick));
        final RelativeLayout.LayoutParams hand = (RelativeLayout.LayoutParams) view(R.id.handImage).getLayoutParams();
        // On a 320 px wide screen x1 0.5 gives 160, minus 4 plus 12, a leftMargin of 168.
        assertEquals((int) (overlay.screenWidth * 0.5f) - 4 + 12, hand.leftMargin);
        assertEquals((int) (overlay.screenHeight * 0.5f) - 4 + 18, hand.topMargin);
        // Near the right edge the hand switches to the left-pointing image, and near the
        // bottom-right corner to the downward one.
        command("\"iCmd\":7,\"x1\":0.95,\"y1\":0.5", () -> drawn(R.id.handImage) == R.drawable.left_hand);
        command("\"iCmd\":7,\"x1\":0.95,\"y1\":0.95", () -> drawn(R.id.handImage) == R.drawable.down_hand);

        // iCmd 9 shows the long-press views and swaps the click image to long_presss.
        command("\"iCmd\":9,\"x1\":0.5,\"y1\":0.5", () -> shown(R.id.longPress) && shown(R.id.longPressShadow));
        assertEquals(R.drawable.long_presss, drawn(R.id.imageClick));

        // A swipe from x 0.2 to 0.8: at 1080 px the arrow is 648 wide with leftMargin 216,
        // compared within 1 px for rounding.
        command("\"iCmd\":11,\"x1\":0.2,\"y1\":0.5,\"x2\":0.8,\"y2\":0.5", () -> shown(R.id.leftArrowLayout));
        final RelativeLayout.LayoutParams across = (RelativeLayout.LayoutParams) view(R.id.leftArrowLayout).getLayoutParams();
        assertEquals(overlay.screenWidth * 0.6f, across.width, 1);
        assertEquals(overlay.screenWidth * 0.2f, across.leftMargin, 1);
        // A swipe up from y 0.8 to 0.2 sizes the vertical arrow from the top end: height 0.6 and
        // topMargin 0.2 of the screen height.
        command("\"iCmd\":13,\"x1\":0.5,\"y1\":0.8,\"x2\":0.5,\"y2\":0.2", () -> shown(R.id.arrowLayout));
        final RelativeLayout.LayoutParams up = (RelativeLayout.LayoutParams) view(R.id.arrowLayout).getLayoutParams();
        assertEquals(overlay.screenHeight * 0.6f, up.height, 1);
        assertEquals(overlay.screenHeight * 0.2f, up.topMargin, 1);
        // Six commands were sent, each counted once.
        assertEquals(count + 6, AppUtils.cmdCount);
    }

    @Test
    public void messagesAreShownOrCopied() throws Exception {
        startCall("messages", 92);
        command("\"iCmd\":20,\"text\":\"Tap Settings\"", () -> shown(R.id.messageLayout) && shown(R.id.messageText));
        assertEquals("Tap Settings", ((TextView) view(R.id.messageText)).getText().toString());
        assertEquals(View.GONE, view(R.id.messageImage).getVisibility());
        final InputStream star = app.getResources().openRawResource(R.drawable.rate_star);
        // NO_WRAP keeps the Base64 text free of line breaks, so it fits in one JSON string.
        final String image = Base64.encodeToString(star.readAllBytes(), Base64.NO_WRAP);
        command("\"iCmd\":20,\"image\":\"" + image + "\"", () -> shown(R.id.messageImage));

        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // iCmd 21 without text is shown at once; the extra idle lets it run before checking that
        // nothing was copied.
        command("\"iCmd\":21", () -> true);
        idleUntil(() -> true);
        assertFalse(clipboard.hasPrimaryClip());
        // With text, the same command puts it on the clipboard.
        command("\"iCmd\":21,\"text\":\"wifi-pass\"", clipboard::hasPrimaryClip);
        assertEquals("wifi-pass", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
