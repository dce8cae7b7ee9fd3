/*
 * Stand-in for Play Billing's acknowledge task (under its shrunk name): acknowledges on the
 * client's worker and reports the result on the main thread.
 */
package b.a.a.a;

import java.util.concurrent.Callable;

public class i0 implements Callable<Object> {
    public final d a;
    public final a_2 b;
    public final d.AcknowledgeListener c;

    public i0(d client, a_2 params, d.AcknowledgeListener listener) {
        this.a = client;
        this.b = params;
        this.c = listener;
    }

    @Override
    public Object call() {
        // Acknowledges only in the client's in-memory list, with no store call.
        g result = a.acknowledge(b.a);
        a.mainHandler.post(() -> c.a(result));
        return null;
    }
}
