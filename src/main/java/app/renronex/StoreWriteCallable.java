/*
 * Performs one write step on a MessageStore, chosen by kind, and keeps each in-memory map in step
 * with its on-disk file. Kind 0 deletes an inbound message, and kind 1 sets or clears the
 * subscribe frame. Kind 2 queues a new outbound payload, kind 3 counts another attempt for one,
 * and any other kind removes one from the outbox. It runs on the store's single executor thread
 * through submitAndWait, so it never overlaps the load and prune steps in StoreReadCallable.
 */
package app.renronex;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreWriteCallable implements Callable {
    public final MessageStore store;
    public final int kind;
    public final String value;

    public StoreWriteCallable(MessageStore store, String value, int kind) {
        this.kind = kind;
        this.store = store;
        this.value = value;
    }

    @Override
    public final Object call() throws JSONException {
        switch (kind) {
            case 0: {
                Map<String, MessageRecord> messages = store.messagesById;
                String mid = this.value;
                // Only a mid still present gets a tombstone, so deleting it twice writes one line.
                if (messages.containsKey(mid)) {
                    messages.remove(mid);
                    store.appendInboundTombstone(mid);
                }
                return null;
            }
            case 1: {
                File frameFile = store.subscribeFrameFile;
                String frame = this.value;
                // StoreReadCallable kind 1 returns this field, so the new frame is used even if
                // the file write below fails.
                store.subscribeFrame = frame;
                if (frame == null) {
                    // A null frame clears both the field and the file, so nothing is restored at
                    // the next load.
                    frameFile.delete();
                } else {
                    MessageStore.writeAtomic(frameFile, frame);
                }
                return null;
            }
            case 2: {
                // The oid is the sessionId, '#' and the counter; for example, session abc with
                // nextLocalId 7 gives abc#7 and leaves the counter at 8.
                String oid = store.sessionId + "#" + store.nextLocalId;
                store.nextLocalId++;
                JSONObject meta = new JSONObject();
                try {
                    meta.put("nextLocalId", store.nextLocalId);
                } catch (Exception exception) {
                }
                // meta.json is written before the outbox line, so the counter on disk moves past
                // this oid before the oid appears in the log.
                MessageStore.writeAtomic(store.metaFile, meta.toString());
                long now = System.currentTimeMillis();
                JSONObject entry = new JSONObject();
                entry.put("oid", oid);
                entry.put("ts", now);
                String payload = this.value;
                entry.put("payload", payload);
                entry.put("attempts", 0);
                MessageStore.appendLine(store.outboundFile, entry.toString());
                store.outboxById.put(oid, new QueuedMessage(oid, now, payload, 0));
                // Returns the new oid, which kinds 3 and default take as their value.
                return oid;
            }
            case 3: {
                LinkedHashMap<String, QueuedMessage> outbox = store.outboxById;
                String oid = this.value;
                QueuedMessage queuedMessage = outbox.get(oid);
                if (queuedMessage == null) {
                    // An oid no longer in the outbox returns 0 and writes nothing.
                    return 0;
                }
                int attempts = queuedMessage.attempts + 1;
                outbox.put(oid, new QueuedMessage(oid, queuedMessage.ts, queuedMessage.payload, attempts));
                JSONObject entry = new JSONObject();
                entry.put("oid", oid);
                entry.put("ts", queuedMessage.ts);
                entry.put("payload", queuedMessage.payload);
                entry.put("attempts", attempts);
                // A full new line is appended instead of editing the old one. At load the last
                // line for an oid wins, so attempts going from 2 to 3 read back as 3.
                MessageStore.appendLine(store.outboundFile, entry.toString());
                // Returns the new count, for example 1 after the first call for a fresh entry.
                return attempts;
            }
            default: {
                File outboundFile = store.outboundFile;
                LinkedHashMap<String, QueuedMessage> outbox = store.outboxById;
                String oid = this.value;
                // Removing an unknown oid does nothing and writes no tombstone.
                if (outbox.containsKey(oid)) {
                    outbox.remove(oid);
                    JSONObject tombstone = new JSONObject();
                    tombstone.put("oid", oid);
                    tombstone.put("tombstone", true);
                    MessageStore.appendLine(outboundFile, tombstone.toString());
                    int count = store.outboundTombstones + 1;
                    store.outboundTombstones = count;
                    // Rewrite the outbound log once enough tombstones have piled up.
                    if (count >= 256) {
                        // Only the live outbox entries are written, each with its current attempts
                        // count.
                        StringBuilder sb = new StringBuilder();
                        Iterator<QueuedMessage> it = outbox.values().iterator();
                        while (it.hasNext()) {
                            QueuedMessage message = it.next();
                            JSONObject entry = new JSONObject();
                            try {
                                entry.put("oid", message.oid);
                                entry.put("ts", message.ts);
                                entry.put("payload", message.payload);
                                entry.put("attempts", message.attempts);
                            } catch (Exception exception) {
                            }
                            sb.append(entry.toString());
                            sb.append('\n');
                        }
                        // The count resets only after a successful rewrite; otherwise the next
                        // removal tries again.
                        if (MessageStore.writeAtomic(outboundFile, sb.toString())) {
                            store.outboundTombstones = 0;
                        }
                    }
                }
                return null;
            }
        }
    }
}
