/*
 * Serves three kinds of launch intent, told apart by extras in onCreate. For a call it starts
 * ShareScreenService, builds the peer connection and signaling clients, and joins the room. The
 * clients call the on… methods from their own threads, so each method only posts a task to the UI
 * thread, and the task does the work there. releaseResources undoes the call, and onDestroy runs
 * it whether a call started or not.
 */
package nfo.oneassist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.assist.AddIceCandidateTask;
import app.assist.AppUtils;
import app.assist.AssistTask;
import app.assist.BillingListener;
import app.assist.IceCandidatesTask;
import app.assist.PeerConnectionClient;
import app.assist.SessionDescriptionTask;
import app.assist.SignalingClient;
import app.assist.SignalingParameters;
import app.core.App;
import app.support.AppLog;
import notification.NotificationHelper;

/**
 * The call with the remote helper (assistCmd 62), the subscription purchase (notificationUpgrade)
 * and the command-count sync (cmd 11). Signaling and peer-connection events are posted to the UI
 * thread as the app.assist tasks.
 */
public class AssistActivity extends Activity {
    public PeerConnectionClient peerConnection;
    public SignalingClient signalingClient;
    public SignalingParameters signalingParameters;
    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;
    public SharedPreferences prefs;
    public BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published as the app's current activity until MainActivity.onResume takes it back.
        App.activity = this;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The billing client is built on every launch, so onDestroy can always end its connection.
        billingClient = BillingClient.newBuilder(this).setListener(new BillingListener(this)).enablePendingPurchases().build();
        final Intent intent = getIntent();
        // The extras are tested in this order, so an intent with assistCmd 62 is a call whatever
        // else it carries; an intent with none of them leaves an empty activity.
        if (intent.getIntExtra("assistCmd", 0) == 62) {
            // Accepting removes the call notification; a missing notificationId means id 0.
            new NotificationHelper(this).cancel(intent.getIntExtra("notificationId", 0));
            setContentView(R.layout.assist);
            localRenderer = findViewById(R.id.localRenderer);
            remoteRenderer = findViewById(R.id.remoteRenderer);
            startService(new Intent(this, ShareScreenService.class));
            peerConnection = new PeerConnectionClient(this);
            signalingClient = new SignalingClient(this);
            // The room comes from the intent; the join runs on the executor and ends in
            // onConnectedToRoom.
            signalingClient.connectToRoom(intent.getStringExtra("room"));
        } else if (intent.getBooleanExtra("notificationUpgrade", false)) {
            billingClient.startConnection(new ActivityRef(this));
        } else if (intent.getIntExtra("cmd", 0) == 11) {
            AppUtils.executor.execute(new AssistTask(this, 2));
            // Finishes right after queueing, since the sync runs on the executor and needs no
            // screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        billingClient.endConnection();
        super.onDestroy();
    }

    /** Closes the peer connection, leaves the room and takes the overlay down. */
    public void releaseResources() {
        // Each client is nulled after it is closed, so a second call, as from onDestroy after
        // returnToMain, skips it.
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (signalingClient != null) {
            signalingClient.disconnectFromRoom();
            signalingClient = null;
        }
        // Runs even when no call started; the platform ignores a stop for a service that is not
        // running.
        stopService(new Intent(this, ShareScreenService.class));
    }

    /** Back to MainActivity, which asks for a rating of the call. */
    public void returnToMain() {
        // CLEAR_TOP with SINGLE_TOP brings a running MainActivity forward and hands it this intent
        // through onNewIntent instead of making a new one.
        startActivity(new Intent(this, MainActivity.class).putExtra("callEnded", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * Called on the executor thread; the parameters are stored before the task is posted, so the
     * task reads them on the UI thread.
     */
    public void onConnectedToRoom(final SignalingParameters parameters) {
        signalingParameters = parameters;
        runOnUiThread(new AssistTask(this, 0));
    }

    public void onRemoteDescription(final SessionDescription sdp) {
        // The last argument picks the task's case: 1 here for a remote description, 0 in
        // onLocalDescription; the candidate tasks use 0 for remote and 1 for local.
        runOnUiThread(new SessionDescriptionTask(this, sdp, 1));
    }

    public void onRemoteIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new AddIceCandidateTask(this, candidate, 0));
    }

    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new IceCandidatesTask(this, candidates, 0));
    }

    public void onChannelClose() {
        runOnUiThread(new AssistTask(this, 1));
    }

    public void onLocalDescription(final SessionDescription sdp) {
        runOnUiThread(new SessionDescriptionTask(this, sdp, 0));
    }

    public void onIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new AddIceCandidateTask(this, candidate, 1));
    }

    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new IceCandidatesTask(this, candidates, 1));
    }

    /** Hands the helper's command to ShareScreenService's overlay. */
    public void onRemoteCommand(final JSONObject command) {
        // Missing fields default to -1 for iCmd and to 0 for the coordinates, which are narrowed
        // to float. setPackage limits the broadcast to this app.
        final Intent intent = new Intent("android.intent.action.sr2").setPackage(getPackageName())
                .putExtra("iCmd", command.optInt("iCmd", -1))
                .putExtra("x1", (float) command.optDouble("x1", 0)).putExtra("y1", (float) command.optDouble("y1", 0))
                .putExtra("x2", (float) command.optDouble("x2", 0)).putExtra("y2", (float) command.optDouble("y2", 0));
        // text travels as UTF-8 bytes and image as the bytes decoded from Base64. A malformed
        // image string makes Base64.decode throw, and the signaling step's catch then ends the
        // call.
        if (command.has("text")) intent.putExtra("textData", command.optString("text").getBytes(StandardCharsets.UTF_8));
        if (command.has("image")) intent.putExtra("imageData", Base64.decode(command.optString("image"), Base64.DEFAULT));
        sendBroadcast(intent);
        // A static counter that goes up once for every command handed on.
        AppUtils.cmdCount++;
    }

    /** Sets up billing for the subscription purchase; BillingListener(this) launches the flow. */
    public static final class ActivityRef implements BillingClientStateListener {
        public final AssistActivity outer;

        public ActivityRef(final AssistActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onBillingSetupFinished(final BillingResult billingResult) {
            AppLog.logVerbose("onBillingSetupFinished", billingResult.getResponseCode());
            // Any response but OK ends here without a retry, and a null SKU also skips the query.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            final String sku = AppUtils.getSubscriptionSku();
            if (sku != null) {
                final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.SUBS).build();
                // The query result goes to a BillingListener built from this holder rather than
                // from the activity.
                outer.billingClient.querySkuDetailsAsync(params, new BillingListener(this));
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            AppLog.logVerbose("onBillingServiceDisconnected");
        }
    }
}
