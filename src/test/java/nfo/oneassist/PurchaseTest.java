/*
 * Tests the command count sync and the Google Play billing paths. pushCmd11 reproduces how push
 * cmd 11 reaches AssistActivity by way of MainActivity, then waits on AppUtils.executor before
 * cmdSum and cmdCount are checked against what the server reported. The billing tests replace
 * AssistActivity.billingClient with a Mockito mock and call the billing callbacks by hand,
 * checking which SKU is queried, that the flow is launched, and which purchases set hasSub and are
 * acknowledged. SKU name and levels come from setting.
 */
package nfo.oneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import app.assist.AcknowledgeListener;
import app.assist.AppUtils;
import app.assist.BillingListener;
import app.core.App;

public class PurchaseTest extends AppTestBase {
    /**
     * A BillingResult with response code OK, shared by every stubbed call and callback.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Push cmd 11 relayed to MainActivity, which has AssistActivity sync the count. */
    private void pushCmd11() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push("cmd", "11");
        // MainActivity relays the push by starting an activity; AssistActivity is then built from
        // that intent, since Robolectric does not launch it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Robolectric.buildActivity(AssistActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waiting on an empty task submitted after the sync lets the test read the sync's results;
        // this relies on the executor running tasks in the order they were submitted.
        AppUtils.executor.submit(() -> { }).get();
    }

    @Test
    public void pushCmd11StoresTheServersSum() throws Exception {
        // Code 501 ties the stored code to the server entry posted next, which reports cmdCount 2
        // for it.
        prefs().edit().putInt("code", 501).commit();
        post("/v1", "{\"cmd\":11,\"code\":501,\"cmdCount\":2}");
        AppUtils.cmdCount = 4;
        pushCmd11();
        // 4 counted locally plus 2 from the server gives 6, stored in prefs and AppUtils.cmdSum,
        // and the local count is reset to 0.
        assertEquals(6, prefs().getInt("cmdSum", -1));
        assertEquals(6, AppUtils.cmdSum);
        assertEquals(0, AppUtils.cmdCount);
    }

    @Test
    public void serverErrorLeavesCmdSum() throws Exception {
        // A cmdApiUrl path the server does not serve makes the sync fail: cmdSum stays 9 and the
        // local count of 4 is kept.
        setting("cmdApiUrl", server.baseUrl + "/missing");
        prefs().edit().putInt("code", 502).putInt("cmdSum", 9).commit();
        AppUtils.cmdCount = 4;
        pushCmd11();
        assertEquals(9, prefs().getInt("cmdSum", -1));
        assertEquals(4, AppUtils.cmdCount);
        // cmdCount is static, so it is reset to keep the 4 out of later tests.
        AppUtils.cmdCount = 0;
    }

    @Test
    public void upgradeActionReachesBillingThatAnswersUnavailable() throws Exception {
        prefs().edit().putBoolean("canUse", false).commit();
        push("cmd", "12", "code", "503");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent upgrade = actionIntent(shadowOf(manager).getNotification(503), 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, upgrade).setup().get();
        // Opening MainActivity from the Upgrade action cancels notification 503.
        assertNull(shadowOf(manager).getNotification(503));
        // logLevel 2 lets the billing setup result reach ShadowLog; it is set back to 0 straight
        // after, since it is static.
        App.logLevel = 2;
        final AssistActivity purchase = Robolectric.buildActivity(AssistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        App.logLevel = 0;
        // Response code 3 is BillingResponseCode.BILLING_UNAVAILABLE; after it no purchase flow is
        // started.
        assertEquals("onBillingSetupFinished, 3", ShadowLog.getLogsForTag("am-32--").get(0).msg);
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "fr-rFR-xhdpi")
    public void billingSetupQueriesTheSkuAndLaunchesItsFlow() throws Exception {
        // With these settings getSubscriptionSku gives sub_t_12, as the query below checks; with
        // gpInappLevel 0 it gives null.
        setting("gpCoff", "0~1~2");
        setting("gpMaxLevel", "20");
        setting("gpInappLevel", "20");
        setting("gpInappName", "sub_t_");
        final AssistActivity activity = Robolectric.buildActivity(AssistActivity.class).setup().get();
        activity.billingClient = mock(BillingClient.class);
        when(activity.billingClient.launchBillingFlow(same(activity), any())).thenReturn(OK);
        // Calling onBillingSetupFinished with OK by hand starts the SKU query on the mock.
        new AssistActivity.ActivityRef(activity).onBillingSetupFinished(OK);
        final ArgumentCaptor<SkuDetailsResponseListener> listener = ArgumentCaptor.forClass(SkuDetailsResponseListener.class);
        verify(activity.billingClient).querySkuDetailsAsync(argThat(params -> params.getSkusList().equals(Collections.singletonList("sub_t_12"))), listener.capture());
        // The captured listener gets one subs SkuDetails, so the activity goes on to
        // launchBillingFlow, which is stubbed to return OK.
        listener.getValue().onSkuDetailsResponse(OK, Collections.singletonList(new SkuDetails("{\"productId\":\"sub_t_12\",\"type\":\"subs\"}")));
        verify(activity.billingClient).launchBillingFlow(same(activity), any());

        setting("gpInappLevel", "0");
        assertNull(AppUtils.getSubscriptionSku());
    }

    @Test
    public void onlyAPurchasedKnownSubscriptionIsAcknowledged() throws Exception {
        final AssistActivity activity = Robolectric.buildActivity(AssistActivity.class).setup().get();
        activity.billingClient = mock(BillingClient.class);
        when(activity.billingClient.queryPurchases(BillingClient.SkuType.SUBS)).thenReturn(
                new Purchase.PurchasesResult(OK, Arrays.asList(purchase("sub_ss_4", 4), purchase("x1m", 0))));
        // The list argument is null, so the result comes only from the queryPurchases the listener
        // makes itself.
        new BillingListener(activity).onPurchasesUpdated(OK, null);
        assertFalse(activity.prefs.getBoolean("hasSub", false));
        verify(activity.billingClient, never()).acknowledgePurchase(any(), any());

        when(activity.billingClient.queryPurchases(BillingClient.SkuType.SUBS)).thenReturn(
                new Purchase.PurchasesResult(OK, Collections.singletonList(purchase("sub_ss_3", 0))));
        new BillingListener(activity).onPurchasesUpdated(OK, null);
        assertTrue(activity.prefs.getBoolean("hasSub", false));
        verify(activity.billingClient).acknowledgePurchase(argThat(params -> params.getPurchaseToken().equals("token-sub_ss_3")),
                same(AcknowledgeListener.assistAckListener));
    }

    /**
     * Builds an unacknowledged Purchase with token token-<sku>; any signature text works, as the
     * Purchase constructor does not verify it.
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}", "signature");
    }
}
