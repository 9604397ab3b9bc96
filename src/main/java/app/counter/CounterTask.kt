package app.counter

import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class CounterTask(val counter: Ref.IntRef, val holder: CounterHolder, val tag: Any?, val notify: Boolean) {

    suspend fun EventScope<Any?>.run(){
        val state = holder.counterState()
        // The state's value must be an AtomicInteger or the cast throws; the incremented result is
        // stored in the shared IntRef.
        counter.element = (state.counter.value as AtomicInteger).incrementAndGet()
        emit(tag)

        if(notify) {
            // A null tag posts id 0.
            holder.events.post(CounterEvent(tag?.hashCode() ?: 0, counter.element, tag))
        }
    }


}
