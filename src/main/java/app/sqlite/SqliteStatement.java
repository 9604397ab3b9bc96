/*
 * A SqliteProgram that, once its arguments are bound, can be executed.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {

    void execute();
}
