/*
 * A four-field record saved as a fixed 24-byte file: two ints, then two longs, big-endian, in the
 * order version, type, timestamp, duration. read and write must keep that same order, or the
 * fields swap.
 */
package app.util2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class FileRecord {


    public final int type;
    public final long timestampMs;
    public final int version;
    public final long durationMs;

    public FileRecord(int version, int type, long timestampMs, long durationMs) {
        this.type = type;
        this.timestampMs = timestampMs;
        this.version = version;
        this.durationMs = durationMs;
    }

    /**
     * Reads only the first 24 bytes. A shorter file throws EOFException, and any extra bytes are
     * ignored.
     */
    public static FileRecord read(File file) throws IOException {
        try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
            return new FileRecord(stream.readInt(), stream.readInt(),
                    stream.readLong(), stream.readLong());
        }
    }

    public void write(File file) throws IOException {
        // The delete result is ignored. Opening the output stream truncates anyway, so the file
        // ends up holding exactly 24 bytes.
        file.delete();
        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file))) {
            stream.writeInt(version);
            stream.writeInt(type);
            stream.writeLong(timestampMs);
            stream.writeLong(durationMs);
        }
    }

    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || !(o instanceof FileRecord)) return false;
        FileRecord entry = (FileRecord) o;
        return type == entry.type
                && timestampMs == entry.timestampMs
                && version == entry.version
                && durationMs == entry.durationMs;
    }

    @Override
    public int hashCode(){
        return Objects.hash(type, timestampMs, version, durationMs);
    }

}
