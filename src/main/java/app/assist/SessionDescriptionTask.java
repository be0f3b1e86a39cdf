/*
 * Runnable that routes one SDP. Kind 0 sends a locally created description to the peer, as an
 * offer when this side initiates and as an answer otherwise, and sends nothing without a signaling
 * client. Any other kind applies a remote description to the peer connection.
 */
package app.assist;

import nfo.oneassist.AssistActivity;

import org.webrtc.SessionDescription;

import app.support.AppLog;

public final class SessionDescriptionTask implements Runnable {
    public final int kind;
    public final AssistActivity activity;
    public final SessionDescription sdp;

    public SessionDescriptionTask(final AssistActivity activity, final SessionDescription sdp, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.sdp = sdp;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0:
                if (activity.signalingClient != null)
                    if (activity.signalingParameters.initiator) activity.signalingClient.sendOfferSdp(sdp);
                    else activity.signalingClient.sendAnswerSdp(sdp);
                break;
            default:
                if (activity.peerConnection == null) AppLog.logError("Received remote SDP for non-initilized peer connection.");
                else {
                    activity.peerConnection.setRemoteDescription(sdp);
                    // Only the answering side replies, and only after the remote offer is set.
                    if (!activity.signalingParameters.initiator) activity.peerConnection.createAnswer();
                }
                break;
        }
    }
}
