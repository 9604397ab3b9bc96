package app.web;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

// Continuation for PdfPageRenderer.renderPage
public final class SuspendContinuation extends ContinuationImpl {
    public final PdfPageRenderer renderer;
    public Object result;
    public int label;
    public Mutex spilled;
    public int firstArg;
    public int secondArg;

    public SuspendContinuation(PdfPageRenderer renderer, Continuation completion) {
        super(completion);
        this.renderer = renderer;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // Stores the resumed value and sets label's sign bit, then calls renderPage again with
        // this continuation.
        this.label |= Integer.MIN_VALUE;
        return renderer.renderPage(0, 0, this);
    }
}
