/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    /**
     * Unlike the library's, this declares no InterruptedException.
     */
    void stopCapture();

    void dispose();
}
