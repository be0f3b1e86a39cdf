/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

public class VideoTrack {
    /**
     * The library exposes this as the id() method.
     */
    public final String id;

    VideoTrack(String id) {
        this.id = id;
    }
}
