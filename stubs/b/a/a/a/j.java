/*
 * Stand-in for a Play Billing purchase history record (PurchaseHistoryRecord under its shrunk
 * name): a is the record's JSON, b its signature, c the parsed JSON.
 */
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    public final String a;
    public final String b;
    public final JSONObject c;

    public j(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }
}
