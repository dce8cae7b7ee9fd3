/*
 * Stand-in for Play Billing's acknowledge parameters (under their shrunk name): a is the purchase
 * token.
 */
package b.a.a.a;

public class a_2 {
    public String a;
}
