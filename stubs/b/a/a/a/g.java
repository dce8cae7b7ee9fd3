/*
 * Stand-in for a Play Billing result (BillingResult under its shrunk name): a is the response code,
 * 0 for OK.
 */
package b.a.a.a;

public class g {
    public final int a;

    public g(int responseCode) {
        this.a = responseCode;
    }
}
