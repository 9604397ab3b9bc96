/*
 * Sends a gyroscope reading to the page by evaluating a script in the main WebView. The script
 * calls window.onGyroscopeChange with value, but only when the page has defined that function.
 */
package app.web;

/** Passes a gyroscope reading to the page's {@code window.onGyroscopeChange} handler, if it defines one. */
public final class GyroscopeRunnable implements Runnable {
    public final int kind;
    public final SandboxController bridge;
    /**
     * Inserted into the script without quotes, so it must already be a JavaScript expression, e.g.
     * {"x":0.1} gives window.onGyroscopeChange({"x":0.1}).
     */
    public final String value;

    public GyroscopeRunnable(SandboxController bridge, String value, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every kind builds the same script, so kind does not change the result.
        switch (this.kind) {
            case 0 -> {
                // Dispatch gyroscope data.
                StringBuilder builder = new StringBuilder();
                builder.append("if (typeof window.onGyroscopeChange === 'function') { window.onGyroscopeChange(");
                builder.append(this.value);
                builder.append("); }");
                // evaluateJavascript must be called on the UI thread; passing null discards the
                // script's return value.
                bridge.activity.webView.evaluateJavascript(builder.toString(), null);
            }
            default -> {
                // Dispatch gyroscope data.
                StringBuilder builder = new StringBuilder();
                builder.append("if (typeof window.onGyroscopeChange === 'function') { window.onGyroscopeChange(");
                builder.append(this.value);
                builder.append("); }");
                bridge.activity.webView.evaluateJavascript(builder.toString(), null);
            }
        }
    }
}
