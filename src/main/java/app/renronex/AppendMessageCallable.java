/*
 * Records one inbound message in a MessageStore. call() appends it as a JSON line to the store's
 * inbound log, then caches it by mid in messagesById, and returns null.
 */
package app.renronex;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppendMessageCallable implements Callable {
    public final MessageStore store;
    public final String messageId;
    public final long timestamp;
    public final String dataType;
    public final String payload;

    public AppendMessageCallable(MessageStore store, String messageId, long timestamp, String dataType, String payload) {
        this.store = store;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.dataType = dataType;
        this.payload = payload;
    }

    @Override
    public final Object call() throws JSONException {
        JSONObject line = new JSONObject();
        line.put("mid", this.messageId);
        line.put("ts", this.timestamp);
        line.put("dataType", this.dataType);
        line.put("payload", this.payload);
        // A later entry with the same mid replaces the earlier one, both in the map now and when
        // the log is replayed at load.
        MessageStore.appendLine(store.inboundFile, line.toString());
        store.messagesById.put(messageId, new MessageRecord(messageId, this.timestamp, this.dataType, this.payload));
        return null;
    }
}
