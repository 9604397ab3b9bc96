/*
 * Lets a value add its own fields to a given JSONObject.
 */
package app.renronex;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonWritable {
    void writeTo(JSONObject target) throws JSONException;
}
