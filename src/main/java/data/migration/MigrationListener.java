package data.migration;

import app.sqlite.SqliteDatabase;

import storage.MigrationInfo;

/**
 * Callbacks invoked after a database migration.
 */
public interface MigrationListener {
    /**
     * Called after the migration.
     */
    void onPostMigrate(MigrationInfo applied);

    /**
     * Called after the migration.
     *
     * @param database the {@link SqliteDatabase} that was migrated.
     */
    void onPostMigrate(SqliteDatabase database);
}
