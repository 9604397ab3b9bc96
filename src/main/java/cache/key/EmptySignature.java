/*
 * A shared key that contributes nothing to a digest.
 */
package cache.key;

import java.security.MessageDigest;

import app.common.Key;

/**
 * Represents an empty {@link Key} that does not uniquely identify any resource.
 */
public final class EmptySignature implements Key {
  public static final EmptySignature INSTANCE = new EmptySignature();

  /**
   * The digest stays unchanged, so adding this key alters no hash.
   */
  @Override
  public void updateDigest(MessageDigest digest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
