/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

/** A camera capturer that opens no device: the stand-in engine encodes no frames. */
public class Camera2Capturer implements CameraVideoCapturer {
    public final String cameraName;
    public boolean capturing;

    public Camera2Capturer(String cameraName) {
        this.cameraName = cameraName;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        // Only sets a flag; the real capturer opens the camera and streams frames.
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }
}
