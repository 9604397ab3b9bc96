package base;

import android.app.Application;

/** The application base class: WebViewApp adds the app's set-up on top of Application. */
public class BaseApplication extends Application {}
