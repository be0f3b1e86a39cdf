/*
 * Drives AssistActivity calls end to end against the test server: a simulated helper joins a room
 * through /join, sends JSON messages through /message and leaves through /leave, while the phone
 * side is started with acceptCall and its outgoing messages are read back with helperReceives. The
 * tests show that the phone answers when the helper is already in the room and makes the offer
 * when it is not, as signalingParameters.initiator reports. idleUntil waits for the steps the call
 * reaches asynchronously. The last test checks the shared dialog listeners from app.assist on
 * their own.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.assist.DismissListener;
import app.assist.FinishActivityListener;

public class CallTest extends AppTestBase {
    /**
     * A minimal offer with one video m-line, mid v and VP8 on payload 100, so the answer checks
     * below can find those lines echoed back.
     */
    static final String OFFER = "{\"type\":\"offer\",\"sdp\":\"v=0\\r\\nm=video 9 UDP/TLS/RTP/SAVPF 100\\r\\na=mid:v\\r\\na=rtpmap:100 VP8/90000\\r\\n\"}";
    static final String CANDIDATE = "{\"type\":\"candidate\",\"label\":0,\"id\":\"v\",\"candidate\":\"candidate:9 1 udp 1 127.0.0.1 9 typ host\"}";

    @Test
    public void acceptedCallAnswersTheHelpersOffer() throws Exception {
        // The helper joins and queues its offer and candidate before the phone accepts, so the
        // phone is not the initiator and must answer.
        final String helper = post("/join/answer", "").getString("clientId");
        post("/message/answer/" + helper, OFFER);
        post("/message/answer/" + helper, CANDIDATE);
        // 81 is the notification id; the last assertion checks that accepting the call cancelled
        // it.
        final AssistActivity call = acceptCall("answer", 81, true).get();

        final String answer = helperReceives("answer", helper, "answer").getString("sdp");
        // The answer must keep the offer's mid and put ICE credentials right after it, and keep
        // the VP8 payload line after the local stream's msid.
        assertTrue(answer, answer.contains("a=mid:v\r\na=ice-ufrag:"));
        assertTrue(answer, answer.contains("a=sendrecv\r\na=msid:ARDAMS ARDAMSv0\r\na=rtpmap:100 VP8/90000"));
        assertTrue(helperReceives("answer", helper, "candidate").getString("candidate").endsWith("typ host"));
        assertFalse(call.signalingParameters.initiator);
        // The candidate queued before the accept reached the peer connection with its text
        // unchanged.
        assertEquals("candidate:9 1 udp 1 127.0.0.1 9 typ host", call.peerConnection.peerConnection.remoteCandidates.get(0).sdp);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(81));
    }

    @Test
    public void initiatorOffersAndCandidatesFlowBothWays() throws Exception {
        final ActivityController<AssistActivity> controller = acceptCall("offer", 82, true);
        final AssistActivity call = controller.get();
        // Waiting for the peer connection while the room is still empty makes the phone the
        // initiator, as the next assertion checks.
        idleUntil(() -> call.peerConnection.peerConnection != null);
        assertTrue(call.signalingParameters.initiator);

        final JSONObject helper = post("/join/offer", "");
        final String id = helper.getString("clientId");
        // The /join reply carries what the phone sent before the helper joined; adding it to
        // helperInbox lets the checks below see the early offer and candidate.
        final JSONArray sentBeforeJoin = helper.getJSONArray("messages");
        for (int i = 0; i < sentBeforeJoin.length(); i++) helperInbox.add(sentBeforeJoin.getJSONObject(i));
        final String offer = helperReceives("offer", id, "offer").getString("sdp");
        assertTrue(offer, offer.contains("a=setup:actpass\r\na=sendrecv\r\na=msid:ARDAMS ARDAMSv0"));
        final String candidate = helperReceives("offer", id, "candidate").getString("candidate");

        post("/message/offer/" + id, "{\"type\":\"answer\",\"sdp\":\"v=0\\r\\n\"}");
        post("/message/offer/" + id, CANDIDATE);
        // Each wait covers one applied message: one remote candidate after the candidate, none
        // after remove-candidates names the same candidate, which relies on IceCandidate equality.
        idleUntil(() -> call.peerConnection.peerConnection.remoteCandidates.size() == 1);
        post("/message/offer/" + id, "{\"type\":\"remove-candidates\",\"candidates\":[" + CANDIDATE + "]}");
        idleUntil(() -> call.peerConnection.peerConnection.remoteCandidates.isEmpty());

        // Destroying the activity ends the call; the helper then gets remove-candidates for the
        // phone's own candidate and a bye.
        controller.destroy();
        final JSONObject removed = helperReceives("offer", id, "remove-candidates").getJSONArray("candidates").getJSONObject(0);
        assertEquals(candidate, removed.getString("candidate"));
        helperReceives("offer", id, "bye");
    }

    @Test
    public void helpersHangUpReturnsToMain() throws Exception {
        final String helper = post("/join/hangup", "").getString("clientId");
        final AssistActivity call = acceptCall("hangup", 83, true).get();
        idleUntil(() -> call.peerConnection.peerConnection != null);
        // The helper leaves only after the peer connection exists, so the hang-up hits a live
        // call.
        post("/leave/hangup/" + helper, "");
        idleUntil(call::isFinishing);
        final Intent main = shadowOf(call).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("The helper has ended the call.", ShadowToast.getTextOfLatestToast());
        // Ending the call finishes the activity, starts MainActivity, toasts the reason and sets
        // peerConnection back to null.
        assertNull(call.peerConnection);
    }

    @Test
    public void withoutCameraOkFinishesTheCall() throws Exception {
        // With false the phone has no camera, so the call shows an alert instead of capturing, and
        // OK on it finishes the call.
        final AssistActivity call = acceptCall("nocamera", 84, false).get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No camera was found on this phone.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(call::isFinishing);
    }

    @Test
    public void dialogButtonsCancelOrFinish() throws Exception {
        // MainActivity only hosts the dialog; the listeners are exercised directly.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] cancelled = new boolean[1];
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(main).setMessage("m")
                .setNegativeButton("No", DismissListener.DISMISS_PRIMARY).setOnCancelListener(d -> cancelled[0] = true).show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> cancelled[0]);
        // Called by hand with the positive button, FinishActivityListener finishes the activity it
        // was given.
        new FinishActivityListener(main).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
