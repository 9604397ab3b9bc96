/*
 * Exposes two shared instances: an empty Constants and a Defaults.
 */
package app.shared;

public final class Constants {

  public static final Constants EMPTY = new Constants();

  public static final Defaults DEFAULT = new Defaults();
}
