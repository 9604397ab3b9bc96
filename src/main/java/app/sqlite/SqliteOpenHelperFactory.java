/*
 * Builds a SqliteOpenHelper from a given SqliteConfiguration.
 */
package app.sqlite;

public interface SqliteOpenHelperFactory {

    SqliteOpenHelper create(SqliteConfiguration configuration);
}
