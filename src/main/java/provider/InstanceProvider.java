package provider;

public final class InstanceProvider implements Provider {
  public Object instance;

  public InstanceProvider(Object obj) {
    this.instance = obj;
  }

  @Override
  public Object get() {
    return this.instance;
  }
}
