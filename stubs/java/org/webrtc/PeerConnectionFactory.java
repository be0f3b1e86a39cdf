/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

public class PeerConnectionFactory {
    /**
     * The library also requires an RTCConfiguration here, and a VideoSource for createVideoTrack.
     */
    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoTrack createVideoTrack(String id) {
        return new VideoTrack(id);
    }
}
