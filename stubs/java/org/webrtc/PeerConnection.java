/*
 * Stand-in for the org.webrtc library, which no registry here serves and whose native engine
 * cannot run on a JVM. Only the members that the app calls.
 */
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An engine that encodes and sends nothing. It writes its offer from its tracks and its answer
 * from its tracks and the remote offer, and gathers one host candidate on a loopback socket,
 * which it reports removed when it closes.
 */
public class PeerConnection {
    /**
     * Only two callbacks; the library's Observer also has signaling, ICE-state, stream and
     * data-channel ones, which this engine never calls.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);
    }

    /**
     * There is no such field in the library; it lets callers read back the remote candidates added
     * here.
     */
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Observer observer;
    private final List<VideoTrack> tracks = new ArrayList<>();
    private final List<String> trackStreams = new ArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final String iceUfrag = UUID.randomUUID().toString().substring(0, 8);
    private final String icePwd = UUID.randomUUID().toString().replace("-", "");
    private SessionDescription remoteDescription;
    private DatagramSocket socket;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void addTrack(VideoTrack track, List<String> streamIds) {
        tracks.add(track);
        trackStreams.add(streamIds.isEmpty() ? "-" : streamIds.get(0));
    }

    /**
     * Takes no MediaConstraints and calls back at once on the caller's thread, not later on the
     * library's signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver) {
        final StringBuilder sdp = header();
        for (int i = 0; i < tracks.size(); i++) {
            section(sdp, "video 9 UDP/TLS/RTP/SAVPF 96", String.valueOf(i), Arrays.asList("a=rtpmap:96 VP8/90000"), "actpass", i);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
            return;
        }
        final StringBuilder sdp = header();
        String media = null, mid = null;
        List<String> rtpmaps = new ArrayList<>();
        int nextTrack = 0;
        for (String line : (remoteDescription.description + "\nm=").split("\r?\n")) {
            if (line.startsWith("m=")) {
                if (media != null) {
                    final boolean sends = media.startsWith("video") && nextTrack < tracks.size();
                    section(sdp, media, mid, rtpmaps, "active", sends ? nextTrack++ : -1);
                }
                media = line.substring(2);
                mid = null;
                rtpmaps = new ArrayList<>();
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.startsWith("a=rtpmap:")) {
                rtpmaps.add(line);
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
    }

    /**
     * Checks nothing in the description and gathers one loopback candidate before returning; the
     * library gathers from the network interfaces asynchronously after this call.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (socket == null) {
            try {
                socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            } catch (SocketException e) {
                sdpObserver.onSetFailure(e.getMessage());
                return;
            }
        }
        sdpObserver.onSetSuccess();
        if (localCandidates.isEmpty()) {
            final int midAt = sdp.description.indexOf("a=mid:");
            final String mid = midAt < 0 ? "0" : sdp.description.substring(midAt + 6).split("\r?\n")[0];
            final IceCandidate candidate = new IceCandidate(mid, 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + socket.getLocalPort() + " typ host");
            localCandidates.add(candidate);
            observer.onIceCandidate(candidate);
        }
    }

    /**
     * Stores the description unparsed and always reports success, where the library rejects SDP it
     * cannot parse.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed && remoteCandidates.add(candidate);
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return remoteCandidates.removeAll(Arrays.asList(candidates));
    }

    public void close() {
        if (closed) return;
        closed = true;
        if (!localCandidates.isEmpty()) {
            observer.onIceCandidatesRemoved(localCandidates.toArray(new IceCandidate[0]));
            localCandidates.clear();
        }
        if (socket != null) socket.close();
    }

    private StringBuilder header() {
        return new StringBuilder("v=0\r\no=- ").append(Math.abs((long) iceUfrag.hashCode()))
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
    }

    private void section(StringBuilder sdp, String media, String mid, List<String> rtpmaps, String setup, int track) {
        sdp.append("m=").append(media).append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                .append("\r\na=ice-ufrag:").append(iceUfrag).append("\r\na=ice-pwd:").append(icePwd)
                .append("\r\na=setup:").append(setup).append("\r\na=").append(track < 0 ? "recvonly" : "sendrecv").append("\r\n");
        if (track >= 0) sdp.append("a=msid:").append(trackStreams.get(track)).append(' ').append(tracks.get(track).id).append("\r\n");
        for (String rtpmap : rtpmaps) sdp.append(rtpmap).append("\r\n");
    }
}
