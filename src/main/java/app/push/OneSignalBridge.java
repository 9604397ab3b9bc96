package app.push;

/**
 * The OneSignal push service is not part of this build (its schemes are answered by
 * UnsupportedSchemeFilter); this is the bridge's plain stand-in, which does nothing.
 */
public final class OneSignalBridge {
    private static final OneSignalBridge INSTANCE = new OneSignalBridge();

    public static OneSignalBridge getInstance() {
        return INSTANCE;
    }
}
