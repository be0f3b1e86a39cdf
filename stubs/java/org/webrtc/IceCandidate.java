/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IceCandidate)) return false;
        final IceCandidate that = (IceCandidate) other;
        // A null sdpMid matches the text null here; the real class compares them null-safely.
        return sdpMLineIndex == that.sdpMLineIndex && String.valueOf(sdpMid).equals(String.valueOf(that.sdpMid)) && sdp.equals(that.sdp);
    }

    @Override
    public int hashCode() {
        return sdp.hashCode();
    }
}
