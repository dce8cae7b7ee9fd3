/*
 * Stand-in for Play Billing's acknowledge timeout (under its shrunk name): reports SERVICE_TIMEOUT.
 */
package b.a.a.a;

public class j0 implements Runnable {
    public final d.AcknowledgeListener a;

    public j0(d.AcknowledgeListener listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        a.a(x.SERVICE_TIMEOUT);
    }
}
