/*
 * One indexed payload with a key-frame flag. The array is stored as given, not copied.
 */
package app.util2;

public final class ByteBlock {

  public final int index;
  public final byte[] payload;
  public final boolean keyFrame;

  public ByteBlock(int index, boolean keyFrame, byte[] payload) {
    this.index = index;
    this.payload = payload;
    this.keyFrame = keyFrame;
  }
}
