package data.migration;

import app.sqlite.SqliteDatabase;

import storage.MigrationInfo;

/**
 * Колбэки, вызываемые после миграции БД.
 */
public interface MigrationListener {
    /**
     * Вызывается после миграции.
     */
    void onPostMigrate(MigrationInfo applied);

    /**
     * Вызывается после миграции.
     *
     * @param database {@link SqliteDatabase}, с которой прошла миграция.
     */
    void onPostMigrate(SqliteDatabase database);
}
