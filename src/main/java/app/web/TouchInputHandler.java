package app.web;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import bi.Unit;
import fi.Continuation;
import gi.CoroutineSingletons;
import j2.StateFlowHolder;
import q1.AwaitPointerHelper;
import q1.CameraStateResult;
import q1.PointerEventHelper;
import s3.PointerInputScope;

/**
 * Pointer handler whose behaviour is picked by mode. Modes 0 and 2 wrap a GestureScopeLambda in a
 * CameraStateResult; mode 1 and any other value pass a PreviewTransformLambda to
 * PointerEventHelper.
 */
public final class TouchInputHandler implements PointerInputEventHandler {
    public final StateFlowHolder primary;
    public final StateFlowHolder secondary;

    public TouchInputHandler(StateFlowHolder preview, StateFlowHolder selectedZoom, int i) {
        this.mode = i;
        this.primary = preview;
        this.secondary = selectedZoom;
    }

    @Override
    public final Object invoke(PointerInputScope receiver, Continuation p1) {
        StateFlowHolder viewModel = this.primary;
        StateFlowHolder selectedZoom = this.secondary;
        // Every branch follows the coroutine convention. If the helper suspends,
        // COROUTINE_SUSPENDED is passed up so the caller resumes later; otherwise the gesture has
        // finished and Unit is returned.
        switch (this.mode) {
            case 0:
                return AwaitPointerHelper.d(receiver, new CameraStateResult(new GestureScopeLambda(viewModel, selectedZoom, 0), null), p1) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            case 1:
                PreviewTransformLambda viewModel2 = new PreviewTransformLambda(viewModel, selectedZoom, 2);
                Object objD = PointerEventHelper.d(receiver, viewModel2, null, null, p1, 14);
                return objD == CoroutineSingletons.COROUTINE_SUSPENDED ? objD : Unit.INSTANCE;

            case 2:
                return AwaitPointerHelper.d(receiver, new CameraStateResult(new GestureScopeLambda(viewModel, selectedZoom, 1), null), p1) == CoroutineSingletons.COROUTINE_SUSPENDED ? CoroutineSingletons.COROUTINE_SUSPENDED : Unit.INSTANCE;

            default:
                PreviewTransformLambda viewModel3 = new PreviewTransformLambda(viewModel, selectedZoom, 3);
                Object objD2 = PointerEventHelper.d(receiver, viewModel3, null, null, p1, 14);
                return objD2 == CoroutineSingletons.COROUTINE_SUSPENDED ? objD2 : Unit.INSTANCE;
        }
    }

    public final int mode;
}
