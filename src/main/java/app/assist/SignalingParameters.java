/*
 * Holds the join result that SignalingClient builds and AssistActivity keeps for the call;
 * offerSdp is null when no offer was waiting in the room, and the candidates are in the order the
 * room returned them.
 */
package app.assist;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.List;

/** What joining a room tells: who makes the offer, and the offer and candidates already sent. */
public final class SignalingParameters {
    public final boolean initiator;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SignalingParameters(final boolean initiator, final SessionDescription offerSdp, final List<IceCandidate> iceCandidates) {
        this.initiator = initiator;
        this.offerSdp = offerSdp;
        this.iceCandidates = iceCandidates;
    }
}
