/*
 * Pairs a log tag with an optional message prefix; log writes at error level only when the tag is
 * loggable at ERROR, putting the prefix in front when there is one. Mode 1 enforces the
 * 23-character tag limit and turns an empty prefix into null, while mode 0 keeps both strings as
 * given, which parseSandboxTarget relies on to return a host and URL pair.
 */
package app.web;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public final class TaggedLogger {

    public final String tag;
    public final String prefix;

    public TaggedLogger(int mode, String tag, String prefix) {
        switch (mode) {
            case 1:
                // Android log tags are limited to 23 characters
                Preconditions.checkArgument(
                        tag.length() <= 23,
                        "tag \"%s\" is longer than the %d character maximum",
                        tag,
                        23);
                this.tag = tag;
                this.prefix = (prefix == null || prefix.length() <= 0) ? null : prefix;
                return;
            default:
                this.tag = tag;
                this.prefix = prefix;
                return;
        }
    }

    public void log(String logTag, String message, Exception e) {
        // Loggability is checked against this.tag, but the line is written under the logTag
        // argument.
        if (Log.isLoggable(this.tag, Log.ERROR)) {
            String finalMessage = message;
            if (this.prefix != null) {
                finalMessage = this.prefix.concat(message);
            }
            Log.e(logTag, finalMessage, e);
        }
    }
}
