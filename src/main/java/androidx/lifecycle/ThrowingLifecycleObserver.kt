/*
 * Supplies a LifecycleEventObserver whose one callback never returns normally, so any dispatch
 * that reaches it ends in that exception.
 */
package androidx.lifecycle

/**
 * Every lifecycle event delivered here throws NullPointerException.
 */
class ThrowingLifecycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        throw NullPointerException();
    }
}
