/*
 * Shared harness for the Robolectric tests. It starts one stub server for the whole JVM and points
 * the config URL at it before the application starts. Helpers push a call, accept it through its
 * notification action, and poll the room as the helper would. Each test first waits for the
 * executor's queued work, including the start-up config download, and every accepted call is
 * released afterwards.
 */
package nfo.oneassist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.assist.AppUtils;
import app.assist.PostRequest;
import app.support.Config;
import stubs.StubServer;

/** Runs the app against one stub server, as the host starts it, and plays the remote helper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StubServer server;
    Application app;
    final List<AssistActivity> calls = new ArrayList<>();
    final List<JSONObject> helperInbox = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Static and made only once, so every test class shares it; port 0 lets the system pick a
        // free port.
        if (server == null) server = new StubServer(0);
        // Set before Robolectric creates the application for a test, so App.onCreate downloads its
        // config from the stub.
        System.setProperty("oneassist.configUrl", server.baseUrl + "/config");
    }

    @Before
    public void waitForConfig() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waiting on an empty task works because the executor has one thread: the task runs only
        // after everything queued before it, including the config download.
        AppUtils.executor.submit(() -> { }).get();
    }

    @After
    public void endCalls() {
        // Releasing each call stops its signaling loop and peer connection, so no step of one call
        // runs into the next test.
        for (AssistActivity call : calls) call.releaseResources();
    }

    void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, so about 10 s plus the work itself; each round runs
        // the main looper so that posted UI tasks get done.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void setting(String key, String value) {
        Config.properties.setProperty(key, value);
    }

    static JSONObject post(String path, String body) throws Exception {
        return new JSONObject(new PostRequest("POST", server.baseUrl + path, body).send());
    }

    /** Hands the service a push message as the Firebase SDK does. */
    SSFirebaseMessagingService push(String... keysAndValues) {
        final Bundle data = new Bundle();
        // Keys and values alternate, e.g. push("cmd", "12", "room", "r") puts two string entries.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        final SSFirebaseMessagingService service = Robolectric.buildService(SSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    Intent actionIntent(Notification notification, int action) {
        // The saved intent is the one the action would start; acceptCall uses index 1 as the
        // accept action.
        return shadowOf(notification.actions[action].actionIntent).getSavedIntent();
    }

    /** The push of a call, then its accept action started as the host starts it. */
    ActivityController<AssistActivity> acceptCall(String room, int code, boolean frontCamera) {
        if (frontCamera) {
            final CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Registers camera 1 as front-facing so the call has a front camera to pick.
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", camera);
        }
        push("cmd", "12", "code", String.valueOf(code), "room", room);
        // The notification is looked up by the push's code, which the service uses as its id.
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code);
        // setup takes the activity through create, start and resume, so the room join is already
        // queued when this returns.
        final ActivityController<AssistActivity> call = Robolectric.buildActivity(AssistActivity.class, actionIntent(notification, 1)).setup();
        calls.add(call.get());
        return call;
    }

    /** Polls the room as the remote helper until a message of that type has come. */
    JSONObject helperReceives(String room, String helper, String type) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        idleUntil(() -> {
            try {
                final JSONArray messages = post("/poll/" + room + "/" + helper, "").getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) helperInbox.add(messages.getJSONObject(i));
                for (JSONObject message : helperInbox) {
                    if (message.getString("type").equals(type)) found[0] = message;
                }
                // Unmatched messages stay in helperInbox for later calls. When several match, the
                // last one is taken and removed and the others stay; removing null changes
                // nothing.
                helperInbox.remove(found[0]);
                return found[0] != null;
            } catch (Exception e) {
                // A failed request becomes an AssertionError, which ends the test instead of being
                // retried.
                throw new AssertionError(e);
            }
        });
        return found[0];
    }
}
