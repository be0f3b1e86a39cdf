/*
 * Callback for billing acknowledgements that only logs the response code. The two shared instances
 * differ only in kind, and both branches log the same message.
 */
package app.assist;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import app.support.AppLog;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    /**
     * These are shared instances. assistAckListener is the one passed when a subscription purchase
     * is acknowledged.
     */
    public static final AcknowledgeListener assistAckListener = new AcknowledgeListener(0), mainAckListener = new AcknowledgeListener(1);

    public final int kind;

    public AcknowledgeListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        switch(kind) {
            case 0:
                AppLog.logVerbose("onAcknowledgePurchaseResponse, ", billingResult.getResponseCode());
                break;
            default:
                AppLog.logVerbose("onAcknowledgePurchaseResponse, ", billingResult.getResponseCode());
                break;
        }
    }
}
