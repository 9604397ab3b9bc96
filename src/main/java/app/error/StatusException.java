/*
 * Checked exception that carries an integer status code; Preconditions.checkNotEmpty must accept
 * the message before the superclass receives it.
 */
package app.error;

import app.common.Preconditions;

public final class StatusException extends Exception{
    public final int statusCode;

    public StatusException(String message, int statusCode){
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.statusCode=statusCode;
    }

    public StatusException(String message, Throwable thr){
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), thr);
        // Wrapping a cause sets the status code to 13 instead of taking one from the caller.
        this.statusCode=13;
    }
}
