/*
 * Each get call returns whatever object is currently held in the public field.
 */
package provider;

public final class InstanceProvider implements Provider {
  public Object instance;

  public InstanceProvider(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object get() {
    return this.instance;
  }
}
