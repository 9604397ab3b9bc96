/*
 * Supplies a closeable SqliteDatabase, its name, and a write-ahead-logging switch.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteOpenHelper extends Closeable {

    SqliteDatabase getDatabase();
    String getDatabaseName();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
