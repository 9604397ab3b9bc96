package services;

/** The app's service registry, created once at start. */
public final class AppServices {
    private static final AppServices INSTANCE = new AppServices();

    public static AppServices getInstance() {
        return INSTANCE;
    }
}
