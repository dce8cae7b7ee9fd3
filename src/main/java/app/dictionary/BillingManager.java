/*
 * Wraps one billing client that connect creates lazily, and fans the client's callbacks out to a
 * list of BillingListener objects. The manager is itself the client's setup, purchases, history
 * and acknowledge listener, so every result comes back through its override methods. Those methods
 * toast and report any non-zero code, or else dispatch each purchase or record to every listener.
 * Callers register listeners and call connect before the query, restore and launch methods, which
 * use the client directly.
 */
package app.dictionary;

import android.app.Activity;
import android.widget.Toast;

import b.a.a.a.d;
import b.a.a.a.g;
import b.a.a.a.i;
import b.a.a.a.j;

import eu.lanlazo.slownikanagramatorliteraki.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client, restores and launches purchases and hands their results to the
 * listeners. A result other than 0 (OK) shows its error message as a toast.
 */
public class BillingManager implements d.SetupListener, d.PurchasesListener, d.HistoryListener, d.AcknowledgeListener {
    /**
     * Each method is called on every registered listener in turn; onBillingError comes after the
     * toast has been shown.
     */
    public interface BillingListener {
        void onPremiumPurchased(j premium);

        void onBillingError(g result);

        void onBillingSetupFinished(g result);

        void onPurchasePending(i purchase);

        /**
         * A purchase that is paid for. Its "acknowledged" field tells whether it still needs an
         * acknowledgement.
         */
        void onPurchaseAcknowledged(i purchase);
    }

    /**
     * Context for the toasts, and the activity that the purchase flow is launched from.
     */
    public final Activity activity;
    /**
     * The products that launchPurchase may sell.
     */
    public final List<String> productIds = new ArrayList<>();
    /**
     * Each dispatch loops over a copy, so a listener may add or remove listeners during its
     * callback without a ConcurrentModificationException.
     */
    public final List<BillingListener> listeners = new ArrayList<>();
    /**
     * Null until connect runs; queryPurchases, restorePurchases and launchPurchase use it without
     * a check, so they need connect first.
     */
    public d billingClient = null;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the client on the first call. Listeners hear onBillingSetupFinished when the
     * connection is set up.
     */
    public void connect() {
        // A second connect reuses the existing client and only starts its connection again.
        if (billingClient == null) {
            billingClient = new d(this);
        }
        billingClient.startConnection(this);
    }

    public boolean isReady() {
        // False before connect, since no client exists yet.
        return billingClient != null && billingClient.b();
    }

    /**
     * Hands each owned purchase on: a pending one to onPurchasePending, a paid one to
     * onPurchaseAcknowledged.
     */
    public void queryPurchases() {
        // Sends a direct query through onPurchasesUpdated, so it shares that method's error
        // handling and its pending or paid split.
        onPurchasesUpdated(billingClient.c(), billingClient.queryPurchases());
    }

    /**
     * Asks for the purchase history; each record reaches onPremiumPurchased.
     */
    public void restorePurchases() {
        billingClient.queryPurchaseHistory(this);
    }

    public void launchPurchase(String productId) {
        // Checked before the client is touched; while productIds is empty, every call throws.
        if (!productIds.contains(productId)) {
            throw new IllegalArgumentException("Unknown product: " + productId);
        }
        g result = billingClient.launchBillingFlow(activity, productId);
        // A zero result reports nothing here.
        if (result.a != 0) {
            reportError(result);
        }
    }

    /**
     * Example: code 3 maps to billing_error_unavailable, as -3, -1 and 2 do; an unlisted code such
     * as 5 falls to the generic billing_error.
     */
    public static int errorMessage(int responseCode) {
        switch (responseCode) {
            case 1:
                return R.string.billing_error_user_canceled;
            case -3:
            case -1:
            case 2:
            case 3:
                return R.string.billing_error_unavailable;
            case -2:
                return R.string.billing_error_not_supported;
            case 4:
                return R.string.billing_error_item_unavailable;
            case 7:
                return R.string.billing_error_item_already_owned;
            case 8:
                return R.string.billing_error_item_not_owned;
            default:
                return R.string.billing_error;
        }
    }

    public final void reportError(g result) {
        Toast.makeText(activity, errorMessage(result.a), Toast.LENGTH_LONG).show();
        // The toast is shown before any listener runs.
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onBillingError(result);
        }
    }

    /**
     * The result of an acknowledgement.
     */
    @Override
    public void a(g result) {
        // A zero result is dropped without telling the listeners.
        if (result.a != 0) {
            reportError(result);
        }
    }

    @Override
    public void onBillingSetupFinished(g result) {
        // Passed on whatever its code, and with no toast, so listeners must check the result
        // themselves.
        for (BillingListener listener : new ArrayList<>(listeners)) {
            listener.onBillingSetupFinished(result);
        }
    }

    @Override
    public void onPurchasesUpdated(g result, List<i> purchases) {
        // On a non-zero result the purchases list is never read.
        if (result.a != 0) {
            reportError(result);
            return;
        }
        // Purchases form the outer loop: two purchases p1, p2 and listeners L1, L2 give p1 to L1
        // and L2, then p2 to L1 and L2.
        for (i purchase : purchases) {
            for (BillingListener listener : new ArrayList<>(listeners)) {
                if (purchase.isPending()) {
                    listener.onPurchasePending(purchase);
                } else {
                    listener.onPurchaseAcknowledged(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchaseHistoryResponse(g result, List<j> records) {
        if (result.a != 0) {
            reportError(result);
            return;
        }
        // Every history record goes to onPremiumPurchased; its product is not checked against
        // productIds.
        for (j record : records) {
            for (BillingListener listener : new ArrayList<>(listeners)) {
                listener.onPremiumPurchased(record);
            }
        }
    }
}
