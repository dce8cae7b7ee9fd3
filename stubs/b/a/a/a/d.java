/*
 * Stand-in for the Play Billing client (BillingClient under its shrunk name). There is no store
 * here, so it answers unpaid: it owns no purchases and no history, and every purchase flow ends
 * cancelled by the user. Only a test's own call to purchase(i) gives it a purchase.
 */
package b.a.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class d {
    public interface SetupListener {
        void onBillingSetupFinished(g result);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(g result, List<i> purchases);
    }

    public interface HistoryListener {
        void onPurchaseHistoryResponse(g result, List<j> records);
    }

    public interface AcknowledgeListener {
        void a(g result);
    }

    public final PurchasesListener purchasesListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Handler worker = null;
    public final List<i> purchases = new ArrayList<>();
    public final List<j> history = new ArrayList<>();
    /**
     * Whether acknowledging purchases is supported.
     */
    public boolean m = true;

    public d(PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public void startConnection(SetupListener listener) {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("BillingClient");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        // Always reports OK, where the real client binds to the Play Store service and can report
        // it unavailable.
        mainHandler.post(() -> listener.onBillingSetupFinished(x.OK));
    }

    /**
     * Ends the connection; results not yet delivered are dropped.
     */
    public void a() {
        mainHandler.removeCallbacksAndMessages(null);
        if (worker != null) {
            worker.getLooper().quitSafely();
            worker = null;
        }
    }

    public boolean b() {
        return worker != null;
    }

    /**
     * The result for the connection state.
     */
    public g c() {
        return b() ? x.OK : x.m;
    }

    /**
     * Runs task on the client's worker. Unless it is done within timeoutMs, it is cancelled and
     * onTimeout runs on the main thread. Gives null when not connected.
     */
    public Future<?> a(Callable<?> task, long timeoutMs, Runnable onTimeout) {
        if (!b()) {
            return null;
        }
        FutureTask<?> future = new FutureTask<>(task);
        worker.post(future);
        mainHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeoutMs);
        return future;
    }

    public synchronized List<i> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public synchronized void queryPurchaseHistory(HistoryListener listener) {
        List<j> records = new ArrayList<>(history);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(c(), records));
    }

    /**
     * There is no store to pay in: the flow ends cancelled.
     */
    public g launchBillingFlow(Activity activity, String productId) {
        if (!b()) {
            return x.m;
        }
        // No store UI opens: the listener always gets USER_CANCELED with a null list, while the
        // call itself returns OK.
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(x.USER_CANCELED, null));
        return x.OK;
    }

    public synchronized g acknowledge(String token) {
        for (int index = 0; index < purchases.size(); index++) {
            i purchase = purchases.get(index);
            if (purchase.a().equals(token)) {
                try {
                    // Rewrites the stored purchase's JSON with acknowledged true but keeps the old
                    // signature, where the real acknowledgement goes to the store.
                    purchases.set(index, new i(new JSONObject(purchase.a).put("acknowledged", true).toString(), purchase.b));
                } catch (JSONException e) {
                    return new g(6);
                }
                return x.OK;
            }
        }
        return x.ITEM_NOT_OWNED;
    }

    /**
     * For tests only: the user pays for, or starts paying for, a purchase in the store.
     */
    public synchronized void purchase(i purchase) throws JSONException {
        purchases.add(purchase);
        if (!purchase.isPending()) {
            history.add(new j(purchase.a, purchase.b));
        }
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(x.OK, Collections.singletonList(purchase)));
    }
}
