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
    public final MutableState primary;
    public final MutableState secondary;

    public TouchInputHandler(MutableState preview, MutableState selectedZoom, int i) {
        this.mode = i;
        this.primary = preview;
        this.secondary = selectedZoom;
    }

    @Override
    public final Object invoke(PointerInputScope receiver, Continuation<? super Unit> p1) {
        MutableState viewModel = this.primary;
        MutableState selectedZoom = this.secondary;
        // Every branch follows the coroutine convention. If the helper suspends,
        // COROUTINE_SUSPENDED is passed up so the caller resumes later; otherwise the gesture has
        // finished and Unit is returned.
        switch (this.mode) {
            case 0:
                return ForEachGestureKt.awaitEachGesture(receiver, new GestureScopeLambda(viewModel, selectedZoom, 0), p1) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            case 1:
                PreviewTransformLambda viewModel2 = new PreviewTransformLambda(viewModel, selectedZoom, 2);
                Object objD = TapGestureDetectorKt.detectTapGestures(receiver, viewModel2, null, NO_PRESS, null, p1);
                return objD == CoroutineSingletons.COROUTINE_SUSPENDED ? objD : Unit.INSTANCE;

            case 2:
                return ForEachGestureKt.awaitEachGesture(receiver, new GestureScopeLambda(viewModel, selectedZoom, 1), p1) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            default:
                PreviewTransformLambda viewModel3 = new PreviewTransformLambda(viewModel, selectedZoom, 3);
                Object objD2 = TapGestureDetectorKt.detectTapGestures(receiver, viewModel3, null, NO_PRESS, null, p1);
                return objD2 == CoroutineSingletons.COROUTINE_SUSPENDED ? objD2 : Unit.INSTANCE;
        }
    }

    public final int mode;

    /** detectTapGestures' default onPress: nothing on press. */
    private static final Function3<Object, Object, Object, Object> NO_PRESS = (scope, offset, continuation) -> Unit.INSTANCE;
}
