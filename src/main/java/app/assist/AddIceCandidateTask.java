/*
 * Runnable that moves one ICE candidate in a direction chosen by kind. Kind 0 gives a candidate
 * received from the peer to the activity's peer connection. Any other kind sends a locally found
 * candidate out through the activity's signaling client.
 */
package app.assist;

import nfo.oneassist.AssistActivity;

import org.webrtc.IceCandidate;

import app.support.AppLog;

public final class AddIceCandidateTask implements Runnable {
    public final AssistActivity activity;
    public final IceCandidate candidate;
    public final int kind;

    public AddIceCandidateTask(final AssistActivity activity, final IceCandidate candidate, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0:
                if (activity.peerConnection == null) AppLog.logError("Received ICE candidate for a non-initialized peer connection.");
                else activity.peerConnection.addRemoteIceCandidate(candidate);
                break;
            default:
                // If there is no signaling client, the candidate is dropped and nothing is logged.
                if (activity.signalingClient != null) activity.signalingClient.sendLocalIceCandidate(candidate);
                break;
        }
    }
}
