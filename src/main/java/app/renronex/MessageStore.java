/*
 * Persists a session's inbound messages, outbound queue, local id counter and subscribe frame
 * under a per-session directory. Messages and the queue live in append-only NDJSON logs where a
 * removal is a tombstone line. The constructor fills the in-memory maps by running a load task on
 * the single-thread executor and waiting for it. The maps and counters have no locking; work on
 * them runs one task at a time on that executor through submitAndWait. When a log's tombstones
 * reach 256, it is rewritten from its map through writeAtomic.
 */
package app.renronex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.tasks.NamedThreadFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class MessageStore {
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final File dir;
    public final File inboundFile;
    public final File outboundFile;
    public final File metaFile;
    public final File subscribeFrameFile;
    /**
     * Insertion-ordered, so the oldest messages come first: prune trims from the front, and
     * compaction writes them back in the same order.
     */
    public final LinkedHashMap<String, MessageRecord> messagesById = new LinkedHashMap<>();
    public final LinkedHashMap<String, QueuedMessage> outboxById = new LinkedHashMap<>();
    /**
     * Counter behind outbound oids; it is saved to meta.json after each increment and read back
     * from there at load.
     */
    public long nextLocalId = 0;
    public final String sessionId;
    /**
     * Tombstone lines written to each log since that log was last rewritten; a count of 256
     * triggers a rewrite.
     */
    public int inboundTombstones = 0;
    public int outboundTombstones = 0;
    public String subscribeFrame = null;

    /**
     * Appends the line and a newline in UTF-8, creating the file if it is missing, then syncs it
     * to disk. IOExceptions are caught, and the caller gets no result.
     */
    public static void appendLine(File file, String line) {
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(line.getBytes(StandardCharsets.UTF_8));
            fos.write('\n');
            fos.flush();
            try {
                fos.getFD().sync();
            } catch (IOException io) {
            }
        } catch (IOException io) {
        }
    }

    /**
     * Replaces a file's contents: it writes and syncs a sibling .tmp file, deletes the target,
     * then renames the temp file over it, or copies it into place if the rename fails. Example:
     * meta.json goes through meta.json.tmp. Returns false when the temp write, the delete or the
     * copy fails.
     */
    public static boolean writeAtomic(File file, String text) {
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp, false)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.flush();
            try {
                fos.getFD().sync();
            } catch (IOException io) {
            }
        } catch (IOException io) {
            tmp.delete();
            return false;
        }
        if (!tmp.exists()) {
            return false;
        }
        // The target is removed first because File.renameTo may fail over an existing file on some
        // platforms.
        if (file.exists() && !file.delete()) {
            tmp.delete();
            return false;
        }
        if (tmp.renameTo(file)) return true;
        // Rename failed: copy the temporary file over the target instead.
        try (FileInputStream fis = new FileInputStream(tmp);){
            try (FileOutputStream fos = new FileOutputStream(file, false);){
                byte[] buf = new byte[8192];
                int count;
                while ((count = fis.read(buf)) != -1) {
                    fos.write(buf, 0, count);
                }
                fos.flush();
                try {
                    fos.getFD().sync();
                }
                catch (IOException io) {
                }
            }
            catch (Throwable th) {
                // Closes the input before rethrowing and attaches any close error to the original
                // as a suppressed exception.
                try {
                    fis.close();
                }
                catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            fis.close();
        }
        catch (IOException io) {
            tmp.delete();
            return false;
        }
        catch (Throwable th) {
            tmp.delete();
            throw th;
        }
        tmp.delete();
        return true;
    }

    /**
     * Returns a JSONObject only when the text parses to an object. Null, empty, malformed or
     * non-object text, such as an array, gives null.
     */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                return (JSONObject)value;
            }
        }
        catch (Exception exception) {
            return null;
        }
        return null;
    }

    /**
     * A missing file gives an empty list. On a read error, the lines read before it are returned.
     */
    public static ArrayList<String> readLines(File file) {
        ArrayList<String> lines = new ArrayList<String>();
        if (!file.exists()) return lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));){
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                lines.add(line);
            }
        }
        catch (IOException io) {
        }
        return lines;
    }

    public static String readText(File file) {
        if (file.exists()) {
            int read;
            try (FileInputStream fis = new FileInputStream(file);){
                int total = (int)file.length();
                // The buffer is sized from the file length, with a floor of 16 bytes. Reading
                // stops once the buffer is full.
                int size = Math.max(16, total);
                byte[] data = new byte[size];
                total = 0;
                while (total < size && (read = fis.read(data, total, size - total)) != -1) {
                    total += read;
                }
                return new String(data, 0, total, StandardCharsets.UTF_8).trim();
            }
            catch (IOException io) {
                return null;
            }
        }
        return null;
    }

    /**
     * The caller has already removed the mid from messagesById, so a compaction triggered here
     * leaves that message out.
     */
    public final void appendInboundTombstone(String mid) {
        JSONObject tombstone = new JSONObject();
        try {
            tombstone.put("mid", mid);
            tombstone.put("tombstone", true);
        }
        catch (Exception exception) {
        }
        appendLine(this.inboundFile, tombstone.toString());
        this.inboundTombstones++;
        this.compactInbound();
    }

    // Rewrites the inbound log once enough tombstones have piled up.
    public final void compactInbound() {
        if (this.inboundTombstones < 256) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (MessageRecord messageRecord : this.messagesById.values()) {
            JSONObject entry = new JSONObject();
            try {
                entry.put("mid", messageRecord.mid);
                entry.put("ts", messageRecord.ts);
                entry.put("dataType", messageRecord.dataType);
                entry.put("payload", messageRecord.payload);
            }
            catch (Exception exception) {
            }
            sb.append(entry.toString());
            sb.append('\n');
        }
        // The count resets only after a successful rewrite, so a failed one is retried on the next
        // tombstone.
        if (writeAtomic(this.inboundFile, sb.toString())) {
            this.inboundTombstones = 0;
        }
    }

    // Drops messages older than seven days and trims the rest down to 5000 entries.
    public final int prune() {
        Set<String> toRemove;
        long now = System.currentTimeMillis();
        toRemove = new LinkedHashSet<>();
        for (Map.Entry<String, MessageRecord> entry : this.messagesById.entrySet()) {
            // 604800000 ms is 7 × 24 × 3600 × 1000. A record exactly seven days old is kept, and
            // only older ones are marked.
            if (now - entry.getValue().ts <= 604800000L) continue;
            toRemove.add(entry.getKey());
        }
        // Example: 5200 records, 100 of them expired, give keep 5100 and need 100. The 100 oldest
        // unexpired records in insertion order are then removed as well.
        int keep = this.messagesById.size() - toRemove.size();
        int need = keep - 5000;
        if (need > 0) {
            for (String key : this.messagesById.keySet()) {
                if (need <= 0) break;
                if (toRemove.contains(key)) continue;
                toRemove.add(key);
                --need;
            }
        }
        // Each record leaves the map before its tombstone is written, so a compaction triggered
        // partway through already omits it.
        for (String id : toRemove) {
            this.messagesById.remove(id);
            this.appendInboundTombstone(id);
        }
        this.compactInbound();
        return toRemove.size();
    }

    /**
     * Runs the callable on the store's thread and blocks for its result. An interrupt restores the
     * interrupt flag and is rethrown wrapped. A RuntimeException from the task is rethrown as is,
     * and any other cause is wrapped. It must not be called from the executor's own thread, since
     * the task would queue behind the waiting caller.
     */
    public final <T> T submitAndWait(Callable<T> callable) {
        Future<T> future = this.executor.submit(callable);
        try {
            return future.get();
        }
        catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(interrupted);
        }
        catch (ExecutionException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }
            throw new RuntimeException(cause);
        }
    }

    public MessageStore(File appFilesDir, String sessionId) {
        this.sessionId = sessionId;
        File baseDir = new File(appFilesDir, "websocket");
        int length = sessionId.length();
        // Replace characters that are unsafe in a directory name.
        StringBuilder safe = new StringBuilder(length);
        for (int i = 0; i < sessionId.length(); i++) {
            char ch = sessionId.charAt(i);
            // Only ASCII letters, digits, '-', '_' and '.' pass through; for example "a/b:c"
            // becomes "a_b_c".
            if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' || (ch == '-' || ch == '_' || ch == '.')) {
                safe.append(ch);
                continue;
            }
            safe.append('_');
        }
        String dirName = safe.toString();
        // File with an empty child name would resolve to the base directory itself.
        if (dirName.isEmpty()) {
            dirName = "_";
        }
        this.dir = new File(baseDir, dirName);
        this.inboundFile = new File(this.dir, "inbound.ndjson");
        this.outboundFile = new File(this.dir, "outbound.ndjson");
        this.metaFile = new File(this.dir, "meta.json");
        this.subscribeFrameFile = new File(this.dir, "subscribe.frame");
        // Kind 4 is the load step; it finishes before the constructor returns.
        this.submitAndWait(new StoreReadCallable(this, 4));
    }
}
