/*
 * Passes each key to a list of KeyHandlers in list order. The constructor seeds the list with one
 * ConfiguredKeyHandler built from the given context and config.
 */
package app.core;

import android.content.Context;
import app.bridge2.TaggedHolder;

import java.util.ArrayList;

public final class HandlerDispatcher implements KeyHandler {
    public final ArrayList handlers = new ArrayList<>();

    public HandlerDispatcher(Context context, HandlerConfig config) {
        handlers.add(new ConfiguredKeyHandler(context, config));
    }

    @Override
    public final void handle(TaggedHolder key) {
        // Size is read once, so a handler appended during a dispatch is not called until the next
        // call to handle.
        int size = handlers.size();
        int i = 0;
        while (i < size) {
            Object handler = handlers.get(i);
            i++;
            ((KeyHandler) handler).handle(key);
        }
    }
}
