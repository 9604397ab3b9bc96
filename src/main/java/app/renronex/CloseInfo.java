/*
 * Holds a close code, reason and clean flag, and writes them into a JSONObject under the keys
 * code, reason and clean through JsonWritable.
 */
package app.renronex;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloseInfo implements JsonWritable {
    public final int code;
    public final String reason;
    public final boolean clean;

    public CloseInfo(int code, String reason, boolean clean) {
        this.code = code;
        this.reason = reason;
        this.clean = clean;
    }

    @Override
    public final void writeTo(JSONObject target) throws JSONException {
        target.put("code", this.code);
        target.put("reason", this.reason);
        target.put("clean", this.clean);
    }
}
