/*
 * Wraps one WebRTC peer connection for the call. AssistActivity calls createPeerConnection once,
 * then createOffer or createAnswer and the remote-description and candidate methods, and finally
 * close. The client observes its own connection and SDP operations. A created offer or answer goes
 * first to the activity's onLocalDescription and is then set as the local description. Each local
 * candidate or removal goes straight to the activity. Every method shares peerConnection and
 * videoCapturer, and any call after close finds them null and does nothing.
 */
package app.assist;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import java.util.Collections;

import app.support.AppLog;
import nfo.oneassist.AssistActivity;

/** The call's peer connection: sends this phone's camera and reports its SDP and candidates. */
public final class PeerConnectionClient implements PeerConnection.Observer, SdpObserver {
    public final AssistActivity activity;
    /**
     * One factory per client; it builds both the connection and the outgoing video track.
     */
    public final PeerConnectionFactory factory = new PeerConnectionFactory();
    public PeerConnection peerConnection;
    public VideoCapturer videoCapturer;

    public PeerConnectionClient(final AssistActivity activity) {
        this.activity = activity;
    }

    public void createPeerConnection(final SurfaceViewRenderer localRenderer, final SurfaceViewRenderer remoteRenderer,
                                     final VideoCapturer videoCapturer, final SignalingParameters parameters) {
        this.videoCapturer = videoCapturer;
        // Passing this makes the client the connection's observer, so its candidate events arrive
        // at onIceCandidate and onIceCandidatesRemoved below.
        peerConnection = factory.createPeerConnection(this);
        // Capture is requested at 1280 by 720 and 30 frames per second before the track is added
        // to the connection.
        videoCapturer.startCapture(1280, 720, 30);
        peerConnection.addTrack(factory.createVideoTrack("ARDAMSv0"), Collections.singletonList("ARDAMS"));
    }

    public void createOffer() {
        // The null check turns this into a no-op before createPeerConnection or after close; the
        // result arrives at onCreateSuccess or onCreateFailure.
        if (peerConnection != null) peerConnection.createOffer(this);
    }

    public void createAnswer() {
        if (peerConnection != null) peerConnection.createAnswer(this);
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        if (peerConnection != null) peerConnection.setRemoteDescription(this, sdp);
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        if (peerConnection != null) peerConnection.addIceCandidate(candidate);
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        if (peerConnection != null) peerConnection.removeIceCandidates(candidates);
    }

    /**
     * A second call finds both fields null and does nothing; the connection is closed before the
     * capturer is stopped and disposed.
     */
    public void close() {
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
            videoCapturer.dispose();
            videoCapturer = null;
        }
    }

    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
        // The activity gets the SDP before it is set locally, so sending it does not wait for
        // onSetSuccess; a failure in either step only reaches the log.
        activity.onLocalDescription(sdp);
        if (peerConnection != null) peerConnection.setLocalDescription(this, sdp);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(final String error) {
        AppLog.logError("Creating SDP failed: " + error);
    }

    @Override
    public void onSetFailure(final String error) {
        AppLog.logError("Setting SDP failed: " + error);
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        activity.onIceCandidate(candidate);
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        activity.onIceCandidatesRemoved(candidates);
    }
}
