/*
 * Sends one JSON body by HTTP POST when run, typically on a background thread, and discards the
 * outcome apart from logging. Mode 0 logs any non-2xx status and any exception under the "Motion"
 * tag. Every other mode reads the response or error body to completion and ignores all failures.
 * Both branches use 15-second connect and read timeouts and disconnect in a finally block.
 */
package app.media2;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import audio.player.IoUtils;

public final class JsonPostTask implements Runnable {
    /**
     * Zero selects the logging branch; any other value selects the silent branch.
     */
    public final int mode;
    public final String url;
    public final String body;

    public JsonPostTask(int mode, String url, String body) {
        this.mode = mode;
        this.url = url;
        this.body = body;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection)
                            new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);

                    // Closing the body stream before asking for the status code means the whole
                    // payload is written first.
                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                        os.write(bytes);
                    }

                    // This blocks until the server answers or the read timeout passes, and the
                    // timeout surfaces as an exception in the catch below.
                    int code = connection.getResponseCode();
                    // Only codes 200 through 299 pass silently, so a 3xx or 4xx status such as 404
                    // is logged.
                    if (code < 200 || code > 299) {
                        Log.w("Motion", "POST HTTP " + code);
                    }
                } catch (Exception e) {
                    // This also catches a bad URL and a null body, whose getBytes throws a
                    // NullPointerException.
                    Log.w("Motion", "POST failed: " + e.getMessage());
                } finally {
                    // The connection is null when URL parsing or openConnection failed, so
                    // disconnect is skipped in that case.
                    if (connection != null) connection.disconnect();
                }
                break;
            default:
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection)
                            new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");

                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(bytes);
                    }

                    int code = conn.getResponseCode();
                    // For codes of 400 and above HttpURLConnection throws from getInputStream, so
                    // the error stream is read instead.
                    InputStream stream = (code >= 400)
                            ? conn.getErrorStream()
                            : conn.getInputStream();
                    IoUtils.drainAndClose(stream);
                } catch (Exception e) {
                    // Failures are ignored on purpose.
                } finally {
                    if (conn != null) conn.disconnect();
                }
                break;
        }
    }
}
