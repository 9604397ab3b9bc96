package app.support;

/** Whether the page may let the window resize for the keyboard (preventdefault://autoscroll). */
public final class UiFlags {
    /** Unset (null), the caller's default applies. */
    public static Boolean keyboardResize = Boolean.TRUE;

    public static boolean isEnabled(boolean defaultValue) {
        return keyboardResize != null ? keyboardResize : defaultValue;
    }
}
