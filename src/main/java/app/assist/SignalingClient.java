/*
 * Keeps a room session with the room server through HTTP POSTs, one step at a time, on the shared
 * single-thread executor. connectToRoom schedules run, which joins once, flushes the outbox, then
 * polls and reschedules itself, so sending and receiving take turns on one thread. The send
 * methods only queue JSON, so any thread may call them, and run posts the messages in queue order.
 * disconnectFromRoom only sets closed: the next step sends leave and stops, and a failure also
 * stops the loop and tells the activity once.
 */
package app.assist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.support.AppLog;
import app.support.Config;
import nfo.oneassist.AssistActivity;

/**
 * Joins a room on the room server and carries the call's messages over HTTP. Each step, run on
 * AppUtils.executor, sends what is queued in order and polls the room for the helper's messages.
 */
public final class SignalingClient implements Runnable {
    public final AssistActivity activity;
    /**
     * Read once when the client is built, so a config download that finishes later does not move a
     * running call to another server.
     */
    public final String roomUrl = Config.properties.getProperty("roomUrl", "https://room.oneassist.example");
    public final LinkedBlockingQueue<JSONObject> outbox = new LinkedBlockingQueue<>();
    /**
     * clientId stays null until join succeeds, and run uses that to join only on its first step.
     */
    public String room, clientId;
    /**
     * Set from the UI thread or the executor and read by the executor, hence volatile.
     */
    public volatile boolean closed;

    public SignalingClient(final AssistActivity activity) {
        this.activity = activity;
    }

    public void connectToRoom(final String room) {
        this.room = room;
        AppUtils.executor.execute(this);
    }

    public void disconnectFromRoom() {
        closed = true;
    }

    public void sendOfferSdp(final SessionDescription sdp) {
        send(new JSONObject(), "type", "offer", "sdp", sdp.description);
    }

    public void sendAnswerSdp(final SessionDescription sdp) {
        send(new JSONObject(), "type", "answer", "sdp", sdp.description);
    }

    public void sendLocalIceCandidate(final IceCandidate candidate) {
        send(toJson(candidate), "type", "candidate");
    }

    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        final JSONArray removed = new JSONArray();
        for (IceCandidate candidate : candidates) {
            removed.put(toJson(candidate));
        }
        send(new JSONObject(), "type", "remove-candidates", "candidates", removed);
    }

    @Override
    public void run() {
        try {
            if (clientId == null) {
                // A disconnect before the first step ends the loop without joining, and so without
                // a leave request either.
                if (closed) return;
                join();
            }
            // The outbox is emptied before the leave or poll, so a message queued just before a
            // disconnect still reaches the helper.
            for (JSONObject message; (message = outbox.poll()) != null; ) {
                post("/message/" + room + "/" + clientId, message.toString());
            }
            if (closed) {
                post("/leave/" + room + "/" + clientId, "");
                return;
            }
            final JSONArray messages = post("/poll/" + room + "/" + clientId, "").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                receive(messages.getJSONObject(i));
            }
            // An empty poll waits 50 ms before the next step; a poll that brought messages
            // reschedules at once.
            if (messages.length() == 0) Thread.sleep(50);
            // Rescheduling rather than looping lets other tasks on the same executor run between
            // steps.
            AppUtils.executor.execute(this);
        } catch (Exception e) {
            AppLog.logError("Room connection failed", e);
            // closed stops a second onChannelClose when a bye was already handled or the call was
            // released; in both cases the error is only logged.
            if (!closed) {
                closed = true;
                activity.onChannelClose();
            }
        }
    }

    /**
     * The join reply carries clientId, whether this side is the initiator, and the messages
     * already in the room. Only offer and candidate messages are kept, and when several offers are
     * present the last one wins. Other types are dropped here.
     */
    private void join() throws IOException, JSONException {
        final JSONObject joined = post("/join/" + room, "");
        clientId = joined.getString("clientId");
        SessionDescription offerSdp = null;
        final List<IceCandidate> iceCandidates = new ArrayList<>();
        final JSONArray messages = joined.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            final JSONObject message = messages.getJSONObject(i);
            if ("offer".equals(message.getString("type"))) offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
            else if ("candidate".equals(message.getString("type"))) iceCandidates.add(toCandidate(message));
        }
        activity.onConnectedToRoom(new SignalingParameters(joined.getBoolean("initiator"), offerSdp, iceCandidates));
    }

    private void receive(final JSONObject message) throws JSONException {
        final String type = message.getString("type");
        switch (type) {
            case "offer":
            case "answer":
                // The case labels let only offer and answer through, and fromCanonicalForm maps
                // each to its matching type.
                activity.onRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.getString("sdp")));
                break;
            case "candidate":
                activity.onRemoteIceCandidate(toCandidate(message));
                break;
            case "remove-candidates":
                final JSONArray removed = message.getJSONArray("candidates");
                final IceCandidate[] candidates = new IceCandidate[removed.length()];
                for (int i = 0; i < candidates.length; i++) {
                    candidates[i] = toCandidate(removed.getJSONObject(i));
                }
                activity.onRemoteIceCandidatesRemoved(candidates);
                break;
            case "command":
                activity.onRemoteCommand(message);
                break;
            case "bye":
                // After a bye the remaining messages of this poll are still handled; the next step
                // then flushes the outbox, sends leave and stops.
                closed = true;
                activity.onChannelClose();
                break;
            default:
                AppLog.logError("Unknown room message: " + type);
        }
    }

    private JSONObject post(final String path, final String body) throws IOException, JSONException {
        return new JSONObject(new PostRequest("POST", roomUrl + path, body).send());
    }

    /**
     * Keys sit at even indexes with their value right after, e.g. ("type", "offer", "sdp", s) puts
     * two fields. A JSONException drops the whole message after it is logged.
     */
    private void send(final JSONObject message, final Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                message.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            outbox.add(message);
        } catch (JSONException e) {
            AppLog.logError("Message not sent", e);
        }
    }

    private static JSONObject toJson(final IceCandidate candidate) {
        try {
            // label carries the m-line index and id the mid, the same keys toCandidate reads back.
            return new JSONObject().put("label", candidate.sdpMLineIndex).put("id", candidate.sdpMid).put("candidate", candidate.sdp);
        } catch (JSONException e) {
            // put with these value types is not expected to fail, so a failure is rethrown
            // unchecked instead of being declared by every sender.
            throw new IllegalArgumentException(e);
        }
    }

    private static IceCandidate toCandidate(final JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
