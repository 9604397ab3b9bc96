package app.web;

/** The app's settings: start URL, feature switches and the URL prefixes the WebView client routes. */
public final class AppPaths {
    /** The start page; a sandbox target replaces it (SandboxController). */
    public static String baseUrl = "https://ownsite.example/";
    public static boolean transparentBars = false;
    public static boolean lightSystemBars = true;
    /** Pages may ask for the device's location. */
    public static boolean geoObjBg = true;
    public static boolean cameraAccess = true;
    public static boolean fileAccess = true;
    public static boolean storagePermitted = true;
    /** The app lock asks for biometrics (else a PIN) before the content shows. */
    public static boolean biometricAuth = true;
    /** Links opened in a new window with one of these prefixes go to a Custom Tab. */
    public static String[] urlPrefixes = {};

    /** The app's local web server, whose root UiActionRunnable 1 loads. */
    public static String localServer = "http://localhost:8080";

    public static String localServerUrl() {
        return localServer;
    }

    public static Boolean biometricEnabled() {
        return biometricAuth;
    }
}
