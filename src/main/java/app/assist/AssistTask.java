/*
 * Runnable whose kind selects one step of an assist session. Kind 0 picks a camera and starts the
 * peer connection as offerer or answerer, using the signaling parameters already stored on the
 * activity. Kind 1 tears the session down after the remote side disconnects. Any other kind
 * reports the pending command count to the command API and stores the total it returns. That last
 * kind does blocking network I/O, so it must not run on Android's main thread.
 */
package app.assist;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support.AppLog;
import app.support.Config;
import nfo.oneassist.AssistActivity;
import nfo.oneassist.R;

import org.json.JSONObject;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;

public final class AssistTask implements Runnable {
    public final AssistActivity activity;

    public AssistTask(final AssistActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final int kind;

    @Override
    public void run() {

        switch(kind) {
            case 0:
                // The front camera is preferred. Null device names and cameras whose capturer
                // cannot be created are skipped, and the first capturer created wins.
                CameraVideoCapturer videoCapturer = null;
                final CameraEnumerator enumerator = new Camera2Enumerator(activity);
                final String[] deviceNames = enumerator.getDeviceNames();

                // First, try to find front facing camera
                AppLog.logError("Looking for front facing cameras.");
                CameraVideoCapturer frontVideoCapturer = null;
                for (String deviceName : deviceNames) {
                    if (deviceName != null && enumerator.isFrontFacing(deviceName)) {
                        AppLog.logError("Creating front facing camera capturer: " + deviceName);
                        frontVideoCapturer = enumerator.createCapturer(deviceName, null);

                        if (frontVideoCapturer != null) {
                            videoCapturer = frontVideoCapturer;
                            break;
                        }
                    }
                }

                // The other cameras are tried, in enumerator order, only when no front capturer
                // was created.
                if (videoCapturer == null) {
                    AppLog.logError("Looking for other cameras.");
                    CameraVideoCapturer otherVideoCapturer = null;
                    for (String deviceName : deviceNames) {
                        if (deviceName != null && !enumerator.isFrontFacing(deviceName)) {
                            AppLog.logError("Creating other camera capturer.");
                            otherVideoCapturer = enumerator.createCapturer(deviceName, null);

                            if (otherVideoCapturer != null) {
                                videoCapturer = otherVideoCapturer;
                                break;
                            }
                        }
                    }
                }

                if (videoCapturer != null) {
                    // Create peer connection.
                    if (activity.peerConnection == null) {
                        // Without a peer connection client nothing is started, and the activity's
                        // resources are released instead.
                        activity.releaseResources();
                    } else {
                        activity.peerConnection.createPeerConnection(activity.localRenderer, activity.remoteRenderer, videoCapturer, activity.signalingParameters);

                        if (activity.signalingParameters.initiator) {
                            AppLog.logError("Creating OFFER...");
                            // Create offer.
                            activity.peerConnection.createOffer();
                        } else {
                            // An answer can be made only after the remote offer is set. If the
                            // parameters hold no offer, the answer comes later, when
                            // SessionDescriptionTask applies the remote SDP.
                            if (activity.signalingParameters.offerSdp != null) {
                                activity.peerConnection.setRemoteDescription(activity.signalingParameters.offerSdp);
                                AppLog.logError("Creating ANSWER...");
                                // Create answer.
                                activity.peerConnection.createAnswer();
                            }
                            // Candidates the room already gathered are replayed only on the
                            // answering side.
                            if (activity.signalingParameters.iceCandidates != null) {
                                // Add remote ICE candidates from room.
                                for (IceCandidate iceCandidate : activity.signalingParameters.iceCandidates) {
                                    activity.peerConnection.addRemoteIceCandidate(iceCandidate);
                                }
                            }
                        }
                    }
                } else {
                    // With no usable camera, resources are released and a cancelable dialog
                    // appears whose OK button finishes the activity.
                    activity.releaseResources();
                    new AlertDialog.Builder(activity).setMessage(R.string.no_camera).setCancelable(true)
                            .setPositiveButton(R.string.ok, new FinishActivityListener(activity, 1)).show();
                }
                break;
            case 1:
                activity.releaseResources();
                activity.returnToMain();
                // The toast uses the application context, which outlives the activity being left.
                Toast.makeText(activity.getApplicationContext(), R.string.remote_disconnected, Toast.LENGTH_LONG).show();
                break;
            default:
                try {
                    // The request body holds cmd 11, the saved code (0 if absent) and the current
                    // cmdCount.
                    final JSONObject message = new JSONObject();
                    message.put("cmd", 11);
                    message.put("code", activity.prefs.getInt("code", 0));
                    message.put("cmdCount", AppUtils.cmdCount);

                    final String res = new PostRequest("POST", Config.properties.getProperty("cmdApiUrl", "https://cmd-api.example/v1"), message.toString()).send();
                    AppLog.logError("cmd sum res:" + res);
                    final JSONObject jres = new JSONObject(res);
                    if (jres.has("Attributes")) {
                        // The total arrives as a string at Attributes.cmdSum.N. A missing key or
                        // non-numeric text throws and ends in the catch.
                        AppUtils.cmdSum = Integer.parseInt(jres.getJSONObject("Attributes").getJSONObject("cmdSum").getString("N"));
                        AppLog.logError("set cmd sum res:" + AppUtils.cmdSum);
                        activity.prefs.edit().putInt("cmdSum", AppUtils.cmdSum).apply();
                    }
                    // The count is cleared only after the request and parsing succeed, even when
                    // the reply has no Attributes. Any exception leaves the count for the next
                    // report.
                    AppUtils.cmdCount = 0;
                } catch(Exception e) {
                    AppLog.logError("xne", e);
                }
        }
    }
}
