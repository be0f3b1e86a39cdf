/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

/**
 * The real CameraEventsHandler declares camera open, close and error callbacks; this one declares
 * none.
 */
public interface CameraVideoCapturer extends VideoCapturer {
    /** Told of the camera's events; the app hands in none. */
    interface CameraEventsHandler {
    }
}
