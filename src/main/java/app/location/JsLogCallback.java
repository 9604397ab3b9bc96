package app.location;

import android.util.Log;
import android.webkit.ValueCallback;

public final class JsLogCallback
    implements ValueCallback
{

    /**
     * obj is the JSON-encoded result of the injected script.
     */
    @Override
    public final void onReceiveValue(Object obj)
    {
        Log.e("AppLocationManager", "injectLocationTrackingState JS: " + (String)obj);
    }

    public JsLogCallback()
    {
    }
}
