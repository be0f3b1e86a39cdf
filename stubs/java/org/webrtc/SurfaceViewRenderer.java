/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The view that shows a video track; the stand-in engine draws no frames into it. */
public class SurfaceViewRenderer extends SurfaceView {
    /**
     * The library's renderer also needs init with an EGL context before it shows frames.
     */
    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
