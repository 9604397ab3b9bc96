package app.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.webkit.WebView;

import org.json.JSONObject;

import app.bridge2.WalletBridge;
import app.renronex.ReconnectingSocket;
import app.renronex.SessionTask;
import app.renronex.WebRenroNex;
import app.web.AppPaths;
import com.pelnorex.leaguesheet.MainActivity;

/**
 * Small jobs posted to a thread or the UI thread, chosen by kind: 6 runs a script in the main
 * WebView, 8 reloads the start page after a sandbox change, 9 reloads production after a sandbox
 * host failed to load, 14 opens a downloaded wallet pass, 28 reports a failed pass download,
 * 18 hands a network change to each websocket session, 20 runs a websocket command posted by
 * the page.
 */
public final class ScheduledCommand implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ScheduledCommand(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                MainActivity activity = (MainActivity) owner;
                if (activity.webView != null) activity.webView.evaluateJavascript((String) arg, null);
                return;
            }
            case 8: {
                // owner is the SandboxController that changed AppPaths.baseUrl.
                WebView webView = (WebView) arg;
                webView.clearHistory();
                webView.loadUrl(AppPaths.baseUrl);
                return;
            }
            case 9: {
                WebView webView = (WebView) owner;
                webView.loadUrl(AppPaths.baseUrl);
                return;
            }
            case 14: {
                // A downloaded wallet pass (arg) goes to the app that adds passes; the page hears how it went.
                WalletBridge wallet = (WalletBridge) owner;
                Uri uri = FileProvider.getUriForFile(wallet.activity, wallet.activity.getPackageName() + ".provider", (File) arg);
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.apple.pkpass")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    wallet.activity.startActivity(intent);
                    wallet.sendWalletEvent("success", null);
                } catch (ActivityNotFoundException e) {
                    wallet.sendWalletEvent("failed", "no wallet app");
                }
                return;
            }
            case 28:
                ((WalletBridge) owner).sendWalletEvent("failed", "download failed");
                return;
            case 18: {
                // On the bridge worker: mode 12 (network back) reconnects and flushes, 13 (lost) cancels.
                WebRenroNex bridge = (WebRenroNex) owner;
                for (Object session : new ArrayList<>(bridge.sessions.values())) {
                    SessionTask.scheduleTasks((Integer) arg, (ReconnectingSocket) session);
                }
                return;
            }
            case 20: {
                // JsBridge.post: {"cmd":..,"rid":..,"id":..,...} runs like websocket://cmd?rid=..&id=..
                WebRenroNex bridge = (WebRenroNex) owner;
                JSONObject message;
                try {
                    message = new JSONObject((String) arg);
                } catch (Exception e) {
                    bridge.sendError(null, "bad_message");
                    return;
                }
                Map<String, String> args = new HashMap<>();
                for (Iterator<String> it = message.keys(); it.hasNext(); ) {
                    String key = it.next();
                    args.put(key, message.optString(key));
                }
                bridge.runCommand(args.get("cmd"), args.get("rid"), args);
                return;
            }
            default:
                throw new IllegalArgumentException("unknown command kind " + kind);
        }
    }
}
