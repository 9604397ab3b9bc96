/*
 * Creates threads from the platform default factory. It wraps each task in a PriorityRunnable with
 * 2 and gives every thread the same name.
 */
package threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.bridge.PriorityRunnable;
import util.Preconditions;

public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
  public final String name;

  public NamedThreadFactory(String name) {
    Preconditions.checkNotNull(name, "Name must not be null");
    this.name = name;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // The wrapping happens before the thread is built, so the thread runs the wrapper rather than
    // the task directly.
    Thread thread = this.defaultThreadFactory.newThread(new PriorityRunnable(2, runnable));
    thread.setName(this.name);
    return thread;
  }
}
