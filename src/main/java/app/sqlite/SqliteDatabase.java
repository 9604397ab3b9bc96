/*
 * Declares a closeable database handle with transaction begin, end and success marking, raw and
 * compiled SQL, cursor queries built from a SqliteQuery with an optional CancellationSignal, an
 * update from ContentValues, and open, transaction and write-ahead-logging checks.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;

public interface SqliteDatabase extends Closeable {

    void beginTransaction();

    void beginTransactionNonExclusive();

    void closeDatabase();

    void endTransaction();

    void execSQL(String sql);

    void execSQLWithArgs(Object[] bindArgs);

    boolean inTransaction();

    boolean isOpen();

    boolean isWriteAheadLogging();

    Cursor query(SqliteQuery query);

    Cursor queryWithSignal(SqliteQuery query, CancellationSignal cancellationSignal);

    SqliteStatement compileStatement(String sql);

    void setTransactionSuccessful();

    int update(ContentValues values, Object[] args);
}
