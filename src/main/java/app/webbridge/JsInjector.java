/*
 * Evaluates one script in a WebView when run and discards its result; injectArray posts it to the
 * view so evaluation happens on the view's UI thread.
 */
package app.webbridge;

import android.webkit.WebView;

public final class JsInjector implements Runnable {

    public final int mode;
    public final WebView view;
    public final String script;

    public JsInjector(WebView view, String script, int mode) {
        this.mode = mode;
        this.view = view;
        this.script = script;
    }

    @Override
    public final void run() {
        // Every case, including default, makes the same evaluateJavascript call, so mode never
        // changes what runs; injectArray always passes 0, and values outside 0 to 7 take the
        // default branch. Giving one mode its own behavior means changing only that case.
        switch (mode) {
            default: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 0: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 1: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 2: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 3: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 4: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 5: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 6: {
                view.evaluateJavascript(script, null);
                break;
            }

            case 7: {
                view.evaluateJavascript(script, null);
                break;
            }
        }
    }
}
