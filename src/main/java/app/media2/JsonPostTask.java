package app.media2;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import audio.player.IoUtils;

public final class JsonPostTask implements Runnable {
    public final int mode;
    public final String url;
    public final String body;

    public JsonPostTask(int i, String str, String str2) {
        this.mode = i;
        this.url = str;
        this.body = str2;
    }

    /**
     * Both modes block on network I/O, so this must run off the Android main thread. Connect and
     * read each time out after 15000 ms (15 s).
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HttpURLConnection connection = null;
                try {
                    String urlString = this.url;
                    String payload = this.body;
                    HttpURLConnection conn = (HttpURLConnection)
                            new URL(urlString).openConnection();
                    connection = conn;
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);

                    try (OutputStream os = conn.getOutputStream()) {
                        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
                        os.write(bytes);
                    }

                    int code = conn.getResponseCode();
                    // Mode 0 does not read the response. Non-2xx codes and any exception are only
                    // logged under the Motion tag.
                    if (code < 200 || code > 299) {
                        Log.w("Motion", "POST HTTP " + code);
                    }
                } catch (Exception e) {
                    Log.w("Motion", "POST failed: " + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
                break;
            default:
                HttpURLConnection conn = null;
                try {
                    String urlString = this.url;
                    String payload = this.body;
                    conn = (HttpURLConnection)
                            new URL(urlString).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");

                    byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(bytes);
                    }

                    int code = conn.getResponseCode();
                    // getInputStream throws for 400 and above, so the error stream is read there
                    // instead. The body is drained before disconnecting. Every failure in this
                    // mode is silent.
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
