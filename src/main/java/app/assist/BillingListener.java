/*
 * Handles Play Billing callbacks for subscriptions. A purchase update triggers a new query of
 * owned subscriptions; a qualifying one is recorded in the activity's preferences and
 * acknowledged. A product-details reply launches the purchase flow for the first product returned.
 * The owner type decides which callback may run: onPurchasesUpdated casts the owner to
 * AssistActivity and onSkuDetailsResponse casts it to ActivityRef, so an instance built with the
 * other type throws ClassCastException.
 */
package app.assist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import app.support.AppLog;
import nfo.oneassist.AssistActivity;
import nfo.oneassist.AssistActivity.ActivityRef;

public final class BillingListener implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    public final Object owner;

    public BillingListener(ActivityRef owner) {
        this.owner = owner;
    }

    public BillingListener(AssistActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchasesUpdated( @NonNull BillingResult billingResult,  @Nullable List<Purchase> purchases) {
        final AssistActivity activity = (AssistActivity) owner;
        // The result and list passed in are not used. Owned subscriptions are queried again, so
        // every owned purchase is checked on each update.
        final Purchase.PurchasesResult result = activity.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        AppLog.logDebug("PurchasesUpdatedListener", result.getResponseCode());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : result.getPurchasesList()) {
                // Only the first SKU of each purchase is checked. "sub_ss_" matches the default
                // prefix built by AppUtils.getSubscriptionSku.
                final String sku = purchase.getSkus().get(0);
                AppLog.logDebug("Purchase Item", purchase.getSkus());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (sku.contains("sub_ss_") || sku.equals("b1m") || sku.equals("a1m"))) {
                    activity.prefs.edit().putBoolean("hasSub", true).apply();
                    // Purchases already acknowledged are skipped. The acknowledgement reply is
                    // only logged by AcknowledgeListener.
                    if (!purchase.isAcknowledged()) {
                        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build();
                        activity.billingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener.assistAckListener);
                        AppLog.logVerbose("acknowledgePurchase", purchase.getSkus());
                    }
                }
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull final BillingResult billingResult, @Nullable final List<SkuDetails> skuDetailsList) {
        final ActivityRef ref = (ActivityRef) owner;
        // An error code, or a null or empty list, launches nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            // The flow is launched from the outer activity that the ActivityRef holds.
            final AssistActivity activity = ref.outer;
            final BillingResult billingResult2 = activity.billingClient.launchBillingFlow(activity, flowParams);
            AppLog.logVerbose(new StringBuilder("launchBillingFlow:")
                    .append(billingResult2.getResponseCode()).append(billingResult2.toString()).append(billingResult2.getDebugMessage()).toString());
        }
    }
}
