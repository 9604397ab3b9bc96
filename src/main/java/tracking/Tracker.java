package tracking;

/** The app's tracking hook; this build sends nothing anywhere. */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }
}
