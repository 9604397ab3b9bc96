/*
 * Returns an EventLogger from a lazily created InstanceCache, built with the argument 3 on first
 * use and queried with a fresh LoggingOptions on each call; all access is serialized on the
 * LoggerHolder class lock.
 */
package app.core;

import cache.InstanceCache;

public abstract class LoggerHolder {
    /**
     * Null until the first getLogger call, then reused by every later call.
     */
    public static InstanceCache store;

    public static synchronized EventLogger getLogger() {
        // Bit 1 and bit 2 mark the two required options as set.
        byte setBits = (byte) (0 | 1 | 2);

        if (setBits == 3) {

            LoggingOptions request = new LoggingOptions();

            synchronized (LoggerHolder.class) {
                if (store == null) {
                    store = new InstanceCache(3);
                }
                return (EventLogger) store.get(request);
            }
        }

        StringBuilder sb = new StringBuilder();
        if ((setBits & 1) == 0) {
            sb.append(" enableFirelog");
        }
        if ((setBits & 2) == 0) {
            sb.append(" firelogEventType");
        }

        throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
    }
}
