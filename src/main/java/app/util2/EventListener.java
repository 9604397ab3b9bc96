/*
 * A callback for typed events, plus a final completion signal.
 */
package app.util2;

public interface EventListener {

    void onEvent(int type, Object data);
    void onComplete();
}
