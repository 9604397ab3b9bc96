/*
 * Wraps any non-null object as a cache key. Equality and hashing follow the object's own equals
 * and hashCode, while the digest is built from its toString text.
 */
package cache.key;

import java.security.MessageDigest;

import app.checks.Validation;

import app.common.Key;

public final class ObjectKey implements Key {
  public final Object object;

  public ObjectKey(Object object) {
    Validation.requireNonNull(object, "Argument must not be null");
    this.object = object;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // Two unequal objects with the same toString text produce the same digest bytes.
    messageDigest.update(object.toString().getBytes(Key.CHARSET));
  }

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{"
        + "object="
        + object
        + '}';
  }
}
