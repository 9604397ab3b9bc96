package threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.bridge.PriorityRunnable;
import util.Preconditions;

public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
  public final String name;

  public NamedThreadFactory(String str) {
    Preconditions.checkNotNull(str, "Name must not be null");
    this.name = str;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread newThread = this.defaultThreadFactory.newThread(new PriorityRunnable(2, runnable));
    newThread.setName(this.name);
    return newThread;
  }
}
