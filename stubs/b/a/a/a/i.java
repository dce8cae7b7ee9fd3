/*
 * Stand-in for a Play Billing purchase (Purchase under its shrunk name): a is the purchase's JSON,
 * b its signature, c the parsed JSON.
 */
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class i {
    public final String a;
    public final String b;
    public final JSONObject c;

    public i(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }

    /**
     * The purchase token.
     */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /**
     * A purchaseState of 4 in the JSON is a purchase not yet paid for.
     */
    public boolean isPending() {
        return c.optInt("purchaseState") == 4;
    }
}
