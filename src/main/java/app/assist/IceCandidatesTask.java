/*
 * Runnable for withdrawn ICE candidates. Kind 0 removes candidates the peer withdrew from the
 * activity's peer connection. Any other kind tells the peer, through the signaling client, that
 * local candidates were removed. If the needed object is null, nothing happens and nothing is
 * logged.
 */
package app.assist;

import nfo.oneassist.AssistActivity;

import org.webrtc.IceCandidate;

public final class IceCandidatesTask implements Runnable {
    public final AssistActivity activity;
    public final IceCandidate[] candidates;
    public final int kind;

    public IceCandidatesTask(final AssistActivity activity, final IceCandidate[] candidates, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0:
                if (activity.peerConnection != null) activity.peerConnection.removeRemoteIceCandidates(candidates);
                break;
            default:
                if (activity.signalingClient != null) activity.signalingClient.sendLocalIceCandidateRemovals(candidates);
                break;
        }
    }
}
