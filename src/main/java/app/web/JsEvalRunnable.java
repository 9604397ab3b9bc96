package app.web;

/** Injects a script into the main WebView: kind 0 defines {@code pelnorexHaptics}, otherwise it runs as a javascript: URL. */
public final class JsEvalRunnable implements Runnable {
    public final int kind;
    public final AppWebClient client;
    public final String script;

    public JsEvalRunnable(AppWebClient client, String script, int kind) {
        this.kind = kind;
        this.client = client;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // script must be a JS expression, e.g. "{a:1}" yields "var pelnorexHaptics =
                // {a:1};". Must run on the UI thread.
                this.client.activity.webView.evaluateJavascript("var pelnorexHaptics = " + this.script + ";", null);
            }
            default -> {
                // Runs the script in the current page through a javascript: URL, which is not
                // URL-encoded here.
                this.client.activity.webView.loadUrl("javascript: " + this.script);
            }
        }
    }
}
