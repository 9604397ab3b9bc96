package app.renronex;

/** One outbound frame waiting in the store's outbox, with its send attempts so far. */
public final class QueuedMessage {
    public final String oid;
    public final long ts;
    public final String payload;
    public final int attempts;

    public QueuedMessage(String oid, long ts, String payload, int attempts) {
        this.oid = oid;
        this.ts = ts;
        this.payload = payload;
        this.attempts = attempts;
    }
}
