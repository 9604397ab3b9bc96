/*
 * Declares a single method that reports an int count.
 */
package codec;

public interface Countable {
	int count();
}
