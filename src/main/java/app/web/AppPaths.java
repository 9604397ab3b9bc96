package app.web;

/** The app's settings: start URL, feature switches and the URL prefixes the WebView client routes. */
public final class AppPaths {
    /** The start page; a sandbox target replaces it (SandboxController). */
    public static String baseUrl = "https://ownsite.example/";
    public static boolean transparentBars = false;
    public static boolean lightSystemBars = true;
    /** Pages may ask for the device's location. */
    public static boolean geolocationAccess = true;
    public static boolean cameraAccess = true;
    public static boolean microphoneAccess = true;
    public static boolean fileAccess = true;
    public static boolean storagePermitted = true;
    /** The app lock asks for biometrics (else a PIN) before the content shows. */
    public static boolean biometricAuth = true;
    /** Links opened in a new window with one of these prefixes go to a Custom Tab. */
    public static String[] urlPrefixes = {};
    /** Navigations with one of these prefixes open in a Custom Tab. */
    public static String[] externalSchemes = {};
    /** Pages that get a mobile Chrome, or an old Android, user agent. */
    public static String[] mobileUaPrefixes = {};
    public static String[] legacyUaPrefixes = {};
    /** Navigating here signs the user out: the WebView's cookies are cleared. */
    public static String logoutUrl = "https://ownsite.example/logout";

    /** The local server and its cached CDN files: folders under getFilesDir(). */
    public static String rootFolder = "localserver";
    public static String rootDir = rootFolder;
    /** Where the local CDN index (localcdn-index.json) and the shared index are kept, under rootFolder. */
    public static String localFolder = "local";
    public static String sharedFolder = "shared";
    /** Cached CDN files, under rootDir; also their path on the local server. */
    public static String cdnDir = "cdn";
    /** The local server runs on this machine. */
    public static int localServerPort = 8080;

    /** The start page's origin, without a trailing slash. */
    public static String baseUrl() {
        android.net.Uri uri = android.net.Uri.parse(baseUrl);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static String localServerUrl() {
        return "http://localhost:" + localServerPort;
    }

    /** Base URL of the cached CDN files: the local server. */
    public static String localCdnBase() {
        return localServerUrl();
    }

    public static Boolean biometricEnabled() {
        return biometricAuth;
    }
}
