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
                final AssistActivity activity = this.activity;
                final SessionDescription sdp = this.sdp;
                if (activity.signalingClient != null)
                    if (activity.signalingParameters.initiator) activity.signalingClient.sendOfferSdp(sdp);
                    else activity.signalingClient.sendAnswerSdp(sdp);
                break;
            default:
                final AssistActivity activity2 = this.activity;
                final SessionDescription sdp2 = this.sdp;
                if (activity2.peerConnection == null) AppLog.logError("Received remote SDP for non-initilized peer connection.");
                else {
                    activity2.peerConnection.setRemoteDescription(sdp2);
                    if (!activity2.signalingParameters.initiator) activity2.peerConnection.createAnswer();
                }
                break;
        }
    }
}
