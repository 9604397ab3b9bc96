/*
 * Empty abstract class that cannot be instantiated directly and carries no state.
 */
package app.core;

public abstract class UnusedTypeD {
}
