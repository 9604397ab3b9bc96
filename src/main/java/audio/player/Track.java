/*
 * Turns a JSON array of track objects into immutable Track values. parseList checks the array's
 * shape and fails on any element that is not an object. fromJson validates each object and returns
 * null for one it cannot use, and parseList skips that one. A field is read only when it has the
 * expected JSON type; any other value counts as absent.
 */
package audio.player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Track {
        public final String id, url, title, author, poster;
        public final JSONObject metadata;
        /**
         * Null when the source gave no usable duration; otherwise it holds seconds as a double.
         */
        public final Double durationSeconds;

        /**
         * Stores its arguments as given, without checks; only fromJson guarantees a non-null id,
         * url, title, author, poster and metadata.
         */
        public Track(String trackId, String url, String title, String author, String poster,
                           Double durationSeconds, JSONObject metadata) {
            this.id = trackId;
            this.url = url;
            this.title = title;
            this.author = author;
            this.poster = poster;
            this.durationSeconds = durationSeconds;
            this.metadata = metadata;
        }

        /**
         * Example: {"id":"a","url":"u","title":"t","duration_seconds":"180"} yields a Track with
         * author "" and a null duration, because that duration is a string, not a number.
         */
        public static Track fromJson(JSONObject o) {
            Object idObj = o.opt("id");
            // Only real JSON strings count, so a numeric id is rejected rather than converted.
            String id = idObj instanceof String ? (String) idObj : null;
            Object urlObj = o.opt("url");
            String url = urlObj instanceof String ? (String) urlObj : null;
            Object titleObj = o.opt("title");
            String title = titleObj instanceof String ? (String) titleObj : null;

            if (id == null || url == null || title == null) return null; // skip this item, but don't fail the whole set

            Object authorObj = o.opt("author");
            // Optional text fields default to "" and are never null.
            String author = authorObj instanceof String ? (String) authorObj : "";
            Object posterObj = o.opt("poster");
            String poster = posterObj instanceof String ? (String) posterObj : "";
            Object durObj = o.opt("duration_seconds");
            // This is null when the value is absent, not a Number, NaN or infinite. An integer 180
            // becomes 180.0.
            Double dur = durObj instanceof Number ? ((Number) durObj).doubleValue() : null;
            if (dur != null && (dur.isNaN() || dur.isInfinite())) dur = null;
            // optJSONObject also returns null when metadata is present but is not an object, for
            // example an array.
            JSONObject meta = o.optJSONObject("metadata");
            // metadata is never null, so readers need no null check.
            if (meta == null) meta = new JSONObject();
            return new Track(id, url, title, author, poster, dur, meta);
        }

        public static ArrayList parseList(String json) throws JSONException {
            // Null or empty text throws, while "[]" yields an empty list.
            if (json == null || json.isEmpty()) throw new JSONException("empty");
            // Text that is not a JSON array, such as "{}", throws here. The output keeps the
            // array's order.
            JSONArray a = new JSONArray(json);
            ArrayList out = new ArrayList();
            for (int i = 0; i < a.length(); i++) {
                Object item = a.get(i);
                // A non-object element fails the whole list, unlike an object missing id, url or
                // title, which is skipped.
                if (!(item instanceof JSONObject)) throw new JSONException("non-object element");
                Track t = fromJson((JSONObject) item);
                if (t != null) out.add(t);
            }
            return out;
        }
    }
