/*
 * Performs a read or bookkeeping step on a MessageStore, chosen by kind, and runs on the store's
 * executor through submitAndWait. Kinds 0 and 3 copy the outbox or the inbound messages into new
 * lists, and kind 1 returns the subscribe frame. Kind 2 hands out and saves the next local id.
 * Kind 4 rebuilds all state from disk and then prunes, and any other kind only prunes.
 */
package app.renronex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class StoreReadCallable implements Callable {
    public final MessageStore store;
    public final int kind;

    public StoreReadCallable(MessageStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                // Returns a copy, so the caller can iterate it while later tasks change the map.
                return new ArrayList(store.outboxById.values());
            }
            case 1:
                return this.store.subscribeFrame;
            case 2: {
                // Returns the current value and saves the incremented one; for example, with
                // nextLocalId 7 this returns 7 and writes 8 to meta.json.
                long localId = store.nextLocalId;
                store.nextLocalId = 1 + localId;
                JSONObject meta = new JSONObject();
                try {
                    meta.put("nextLocalId", store.nextLocalId);
                } catch (Exception exception) {
                }
                MessageStore.writeAtomic(store.metaFile, meta.toString());
                return localId;
            }
            case 3: {
                return new ArrayList(store.messagesById.values());
            }
            case 4: {
                // Loads the persisted inbound, outbound and meta state from disk.
                final Map<String, MessageRecord> messages = store.messagesById;
                final Map<String, QueuedMessage> outbox = store.outboxById;
                // Creates the directory so later appends and temp-file writes have a place to go.
                store.dir.mkdirs();
                Iterator<String> inboundLines = MessageStore.readLines(store.inboundFile).iterator();
                // Replays the log in order: a later line for a mid overwrites an earlier one, and
                // a tombstone removes it. Lines that fail to parse or lack a mid are skipped.
                while (inboundLines.hasNext()) {
                    JSONObject line = MessageStore.parseObject(inboundLines.next());
                    if (line != null) {
                        String mid = line.optString("mid", null);
                        if (mid != null) {
                            if (line.optBoolean("tombstone", false)) {
                                messages.remove(mid);
                                // Counted so the next compaction includes tombstones already on
                                // disk.
                                store.inboundTombstones++;
                            } else {
                                messages.put(mid, new MessageRecord(mid, line.optLong("ts", 0L), line.optString("dataType", "text"), line.optString("payload", "")));
                            }
                        }
                    }
                }
                Iterator<String> outboundLines = MessageStore.readLines(store.outboundFile).iterator();
                while (outboundLines.hasNext()) {
                    JSONObject line = MessageStore.parseObject(outboundLines.next());
                    if (line != null) {
                        String oid = line.optString("oid", null);
                        if (oid != null) {
                            if (line.optBoolean("tombstone", false)) {
                                outbox.remove(oid);
                                store.outboundTombstones++;
                            } else {
                                // StoreWriteCallable kind 3 appends a line with a higher attempts
                                // count; that later line replaces the earlier one here.
                                outbox.put(oid, new QueuedMessage(oid, line.optLong("ts", 0L), line.optString("payload", ""), line.optInt("attempts", 0)));
                            }
                        }
                    }
                }
                JSONObject meta = MessageStore.parseObject(MessageStore.readText(store.metaFile));
                if (meta != null) {
                    // A missing or unparsable meta.json leaves nextLocalId at 0.
                    store.nextLocalId = meta.optLong("nextLocalId", 0L);
                }
                String frame = MessageStore.readText(store.subscribeFrameFile);
                // An empty file counts as no frame.
                if (frame != null && !frame.isEmpty()) {
                    store.subscribeFrame = frame;
                }
                // Pruning right after loading tombstones expired or excess records before any
                // other task reads the map.
                store.prune();
                return null;
            }
            default:
                // Returns the number of records removed.
                return this.store.prune();
        }
    }
}
