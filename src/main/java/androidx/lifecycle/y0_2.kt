package androidx.lifecycle

/**
 * Every lifecycle event delivered here throws NullPointerException.
 */
class y0_2 : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        throw NullPointerException();
    }
}
