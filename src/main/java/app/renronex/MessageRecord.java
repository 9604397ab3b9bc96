/*
 * In-memory form of one inbound message in MessageStore: its id, timestamp, data type and payload.
 */
package app.renronex;

public final class MessageRecord {
    public final String mid;
    public final long ts;
    public final String dataType;
    public final String payload;

    public MessageRecord(String mid, long ts, String dataType, String payload) {
        this.mid = mid;
        this.ts = ts;
        this.dataType = dataType;
        this.payload = payload;
    }
}
