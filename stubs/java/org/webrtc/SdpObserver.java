/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
