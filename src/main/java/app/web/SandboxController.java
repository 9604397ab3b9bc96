package app.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import app.tasks.ScheduledCommand;
import com.pelnorex.leaguesheet.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public final class SandboxController implements OnCompleteListener<String> {
    /**
     * Production start URL captured by saveDefaultUrl; clear restores AppPaths.baseUrl from it.
     */
    public static String defaultUrl;
    public static boolean defaultsSaved;
    /**
     * Declared volatile so a change made on one thread is seen by other threads that read it
     * without a lock.
     */
    public static volatile boolean sandboxActive;
    public static String sandboxHost;
    public static boolean sandboxPending;
    public static boolean sandboxReloading;
    public final MainActivity activity;

    public SandboxController(MainActivity activity) {
        this.activity = activity;
    }

    /** Remembers the production start URL once, before a sandbox URL replaces it. */
    public static synchronized void saveDefaultUrl() {
        // Once saved, later set commands leave defaultUrl alone, so switching from one sandbox to
        // another still returns to production on clear.
        if (!defaultsSaved) {
            defaultUrl = AppPaths.baseUrl;
            defaultsSaved = true;
        }
    }

    public static boolean isHostname(String host) {
        if (host.contains("/") || host.matches(".*\\s.*")) {
            return false;
        }
        return host.equals(Uri.parse("https://" + host).getHost());
    }

    /** Returns the sandbox host in {@code tag} and its start URL in {@code prefix}, or null if invalid. */
    public static TaggedLogger parseSandboxTarget(String host, String startUrl) {
        if (startUrl != null) {
            Uri uri = Uri.parse(startUrl);
            String scheme = uri.getScheme();
            if (scheme == null || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))) {
                return null;
            }
            String urlHost = uri.getHost();
            if (urlHost == null || urlHost.isEmpty()) {
                return null;
            }
            if (host != null) {
                if (!isHostname(host)) {
                    return null;
                }
                // TaggedLogger mode 0 keeps both strings unchanged, so here it simply carries a
                // host and URL pair.
                return new TaggedLogger(0, host, startUrl);
            } else {
                return new TaggedLogger(0, urlHost, startUrl);
            }
        } else if (host == null || !isHostname(host)) {
            return null;
        } else {
            return new TaggedLogger(0, host, "https://" + host);
        }
    }

    public static void showDialog(Activity activity, String title, String message) {
        // A null activity means no dialog; UiTask mode 0 builds the dialog on the UI thread and
        // also skips finishing activities.
        if (activity != null) {
            activity.runOnUiThread(new UiTask(activity, title, message, 0));
        }
    }

    /**
     * Turns blank query parameters into null so parseSandboxTarget treats them as absent.
     */
    public static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        return trimmed;
    }

    public String getSecureValue(String key) {
        try {
            // Each key holds a JSON object with value and isLocked fields; a missing or non-JSON
            // entry makes the JSONObject constructor throw, so the catch returns null.
            String value = new JSONObject(this.activity.getSharedPreferences("secure_user_preferences", Context.MODE_PRIVATE).getString(key, "")).optString("value", null);
            Log.e(">>>>>>  SecureVault", "Getting vault value: key: " + key);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void handleCommand(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String command = uri.getHost();
        if ("set".equalsIgnoreCase(command)) {
            TaggedLogger target = parseSandboxTarget(trimToNull(uri.getQueryParameter("host")), trimToNull(uri.getQueryParameter("start_url")));
            if (target == null) {
                showDialog(this.activity, "Sandbox Error", "Invalid sandbox parameters. Provide a valid host or an http or https start_url.");
                return;
            }
            // Must run before baseUrl is overwritten, or the sandbox URL would be remembered as
            // the production one.
            saveDefaultUrl();
            // Stores host and start URL under sandbox_prefs; clear removes the same two keys.
            this.activity.getSharedPreferences("sandbox_prefs", Context.MODE_PRIVATE).edit().putString("SandboxHost", target.tag).putString("SandboxStartUrl", target.prefix).apply();
            AppPaths.baseUrl = target.prefix;
            sandboxActive = true;
            sandboxHost = target.tag;
            sandboxReloading = false;
            // Posted only after baseUrl and the static flags are updated, so the command sees the
            // new target.
            this.activity.runOnUiThread(new ScheduledCommand(8, this, webView));
            StringBuilder sb = new StringBuilder();
            sb.append("Now loading the test environment: ");
            sb.append(target.tag);
            sb.append(". ");
            sb.append("Call sandbox://clear to return to the production app.");
            showDialog(this.activity, "Sandbox Mode On", sb.toString());
        } else if ("clear".equalsIgnoreCase(command)) {
            // Refuses to clear when no sandbox is active, because baseUrl is restored from
            // defaultUrl, which only set saves.
            if (!sandboxActive) {
                showDialog(this.activity, "Sandbox Mode", "Sandbox mode is not active. The app is already using the production environment.");
                return;
            }
            this.activity.getSharedPreferences("sandbox_prefs", Context.MODE_PRIVATE).edit().remove("SandboxHost").remove("SandboxStartUrl").apply();
            AppPaths.baseUrl = defaultUrl;
            sandboxActive = false;
            sandboxHost = null;
            sandboxReloading = false;
            this.activity.runOnUiThread(new ScheduledCommand(8, this, webView));
            showDialog(this.activity, "Sandbox Mode Off", "Sandbox mode is off. Back to the production app.");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Unknown sandbox command: ");
            sb.append(command != null ? command : "<none>");
            sb.append(". Use sandbox://set or sandbox://clear.");
            showDialog(this.activity, "Sandbox Error", sb.toString());
        }
    }

    public boolean isSecureValueLocked(String key) {
        try {
            // Reads isLocked from the same JSON entry as getSecureValue; a missing, malformed or
            // flagless entry gives false.
            boolean isLocked = new JSONObject(this.activity.getSharedPreferences("secure_user_preferences", Context.MODE_PRIVATE).getString(key, "")).optBoolean("isLocked", false);
            Log.e(">>>>>>  SecureVault", "Getting vault lock status: key: " + key + ", locked: " + isLocked);
            return isLocked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setSecureValue(String key, String value, boolean isLocked) {
        // Overwrites any earlier entry for the key with a fresh JSON object; apply writes
        // asynchronously, and JSON errors are only printed.
        JSONObject entry = new JSONObject();
        try {
            entry.put("value", value);
            entry.put("isLocked", isLocked);
            Log.e(">>>>>>  SecureVault", "Setting vault: key: " + key + ", locked: " + isLocked);
            this.activity.getSharedPreferences("secure_user_preferences", Context.MODE_PRIVATE).edit().putString(key, entry.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(Task<String> task) {
        // A failed task leaves any token stored earlier in place.
        if (task.isSuccessful()) {
            String token = task.getResult();
            this.activity.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE).edit().putString("FirebaseToken", token).apply();
        }
    }
}
