/*
 * Binds positional arguments to a closeable compiled program; bindDouble takes the value before
 * the index, unlike the other binders.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindDouble(double value, int index);

    void bindString(int index, String value);

    void bindNull(int index);
}
