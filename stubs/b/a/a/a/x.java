/*
 * Stand-in for the Play Billing results that the app and the billing stand-in give.
 */
package b.a.a.a;

public final class x {
    public static final g OK = new g(0);
    public static final g USER_CANCELED = new g(1);
    public static final g SERVICE_TIMEOUT = new g(-3);
    public static final g ITEM_NOT_OWNED = new g(8);
    /**
     * The feature (acknowledging) is not supported.
     */
    public static final g b = new g(-2);
    /**
     * Developer error: a missing purchase token.
     */
    public static final g j = new g(5);
    /**
     * The service is disconnected.
     */
    public static final g m = new g(-1);
}
