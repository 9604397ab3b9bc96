package app.location;

import android.util.Log;
import android.webkit.ValueCallback;

public final class JsLogCallback
    implements ValueCallback
{

    /**
     * result is the JSON-encoded result of the injected script.
     */
    @Override
    public final void onReceiveValue(Object result)
    {
        Log.e("AppLocationManager", "injectLocationTrackingState JS: " + (String)result);
    }

    public JsLogCallback()
    {
    }
}
