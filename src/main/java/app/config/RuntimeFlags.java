package app.config;

/** How the page follows the keyboard: 0 (unset) or 1 follows it as it animates, 2 only when it settles. */
public final class RuntimeFlags {
    public static volatile int mode;
}
