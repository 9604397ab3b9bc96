package audio.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.loader.FeedRequest;
import app.web.UiTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for input streams: a thread pool, draining a stream, reading text up to a size limit
 * and shortening strings for logs.
 */
public final class IoUtils {

    /**
     * Threads for requests.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The main thread's Handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reads the stream to its end and closes it; errors are ignored. */
    public static void drainAndClose(InputStream in) {
        if (in == null) return;
        // try-with-resources closes the stream even if a read fails. Errors from both reading and
        // closing are swallowed.
        try (InputStream s = in) {
            byte[] buf = new byte[4096];
            while (s.read(buf) != -1) {
                // just skips every byte
            }
        } catch (Exception ignored) {}
    }

    /** A string for the log: "<empty>" for null, else at most 200 characters. */
    public static String truncateForLog(String s) {
        if (s == null) return "<empty>";
        // The cut is at 200 UTF-16 chars, so a 250-char string keeps its first 200.
        return s.length() > 200 ? s.substring(0, 200) : s;
    }

    /**
     * Reads the stream as UTF-8 text; past 10 * 1024 * 1024 chars it throws "response_too_large".
     **/
    public static String readTextCapped(InputStream in) throws Exception {
        // A null stream yields "" instead of an exception.
        if (in == null) return "";
        final int MAX = 10 * 1024 * 1024; // a limit in chars, not bytes
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buf = new char[4096];
            int n;
            while ((n = br.read(buf)) != -1) {
                sb.append(buf, 0, n);
                // The limit counts chars, not bytes: 10 * 1024 * 1024 = 10485760. It is checked
                // after each append, so up to 4096 chars past it are read before throwing.
                if (sb.length() > MAX) throw new Exception("response_too_large");
            }
        }
        return sb.toString();
    }

    /** GETs one page of the feed ({"tracks":[…]}) after the track id {@code after}, and hands it to UiTask mode 5. */
    public void getNextFeedPage(String url, String after, FeedRequest callback) {
        String error = null;
        ArrayList<Track> tracks = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            // The after cursor is appended as a query parameter only when non-empty.
            String finalUrl = after != null && !after.isEmpty() ? Uri.parse(url).buildUpon().appendQueryParameter("after", after).build().toString() : url;
            conn = (HttpURLConnection) new URL(finalUrl).openConnection();
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            conn.setRequestProperty("Accept", "application/json");
            int code = conn.getResponseCode();
            // A status of 400 or above becomes http_<code>, for example http_404, and
            // the error stream is drained. Codes below 400 are read as the body.
            if (code >= 400) {
                error = "http_" + code;
                IoUtils.drainAndClose(conn.getErrorStream());
            } else {
                String body = IoUtils.readTextCapped(conn.getInputStream());
                try {
                    JSONArray trackArray = new JSONObject(body).optJSONArray("tracks");
                    if (trackArray != null) {
                        for (int i = 0; i < trackArray.length(); i++) {
                            Object el = trackArray.opt(i);
                            // One non-object entry discards every track parsed so far
                            // and reports malformed_response. Entries for which
                            // fromJson returns null are skipped without an error.
                            if (!(el instanceof JSONObject)) { tracks = new ArrayList<>(); error = "malformed_response: "+IoUtils.truncateForLog(body); break; }
                            Track t = Track.fromJson((JSONObject) el);
                            if (t != null) tracks.add(t);
                        }
                    } else { tracks = new ArrayList<>(); error = "malformed_response: "+IoUtils.truncateForLog(body); }
                } catch (Exception ignore) { tracks = new ArrayList<>(); error = "malformed_response: "+IoUtils.truncateForLog(body); }
            }
        } catch (Exception ignore) { tracks = new ArrayList<>(); error = "network_error"; } finally { if (conn != null) conn.disconnect(); }
        // The callback is posted exactly once per run on the main handler. On any
        // error it gets an empty list along with the error string.
        mainHandler.post(new UiTask(error, callback, tracks));
    }
}
