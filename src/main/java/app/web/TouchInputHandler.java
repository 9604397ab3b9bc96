/*
 * Compose pointer input handler that installs one of four gesture loops on the scale and offset
 * states, chosen by mode. Each branch hands the receiver scope and continuation to a Compose
 * gesture helper. It returns COROUTINE_SUSPENDED while the helper is suspended and Unit once the
 * helper completes, which is how a suspending Kotlin function reports its result to Java callers.
 */
package app.web;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.foundation.gestures.TapGestureDetectorKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function3;

/**
 * Pointer handler whose behaviour is picked by mode. Modes 0 and 2 run a GestureScopeLambda for each
 * gesture; mode 1 and any other value pass a PreviewTransformLambda to detectTapGestures as its
 * double-tap action.
 */
public final class TouchInputHandler implements PointerInputEventHandler {
    public final MutableState scale;
    public final MutableState offset;

    public TouchInputHandler(MutableState scale, MutableState offset, int mode) {
        this.mode = mode;
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public final Object invoke(PointerInputScope receiver, Continuation<? super Unit> continuation) {
        switch (this.mode) {
            case 0:
                // Modes 0 and 2 differ only in the kind passed to GestureScopeLambda, 0 or 1.
                return ForEachGestureKt.awaitEachGesture(receiver, new GestureScopeLambda(scale, offset, 0), continuation) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            case 1: {
                // Arguments fill detectTapGestures' onDoubleTap, onLongPress, onPress and onTap in
                // order. Only the double tap gets a lambda: long press and tap stay null, and
                // NO_PRESS fills onPress.
                Object tapResult = TapGestureDetectorKt.detectTapGestures(receiver, new PreviewTransformLambda(scale, offset, 2), null, NO_PRESS, null, continuation);
                return tapResult == CoroutineSingletons.COROUTINE_SUSPENDED ? tapResult : Unit.INSTANCE;
            }

            case 2:
                return ForEachGestureKt.awaitEachGesture(receiver, new GestureScopeLambda(scale, offset, 1), continuation) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            default: {
                // Any mode other than 0, 1 or 2 gives PreviewTransformLambda kind 3 instead of 2.
                Object tapResult = TapGestureDetectorKt.detectTapGestures(receiver, new PreviewTransformLambda(scale, offset, 3), null, NO_PRESS, null, continuation);
                return tapResult == CoroutineSingletons.COROUTINE_SUSPENDED ? tapResult : Unit.INSTANCE;
            }
        }
    }

    /**
     * Fixed at construction; selects the branch in invoke.
     */
    public final int mode;

    /** detectTapGestures' default onPress: nothing on press. */
    private static final Function3<Object, Object, Object, Object> NO_PRESS = (scope, offset, continuation) -> Unit.INSTANCE;
}
