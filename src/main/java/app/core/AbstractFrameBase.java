/*
 * Empty abstract base type; EncoderRegistrar registers an encoder for it.
 */
package app.core;

public abstract class AbstractFrameBase {
}
