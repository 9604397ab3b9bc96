/*
 * Abstract contract that maps a string key and a list of items to a result list.
 */
package app.core;

import java.util.List;

public abstract class LookupBase {
    public abstract List lookup(String key, List items);
}
