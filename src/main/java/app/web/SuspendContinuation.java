package app.web;

import app.coroutines.c_2;

// Continuation for PdfPageRenderer.renderPage2
public final class SuspendContinuation extends c_2 {
    public final PdfPageRenderer renderer;
    public Object result;
    public int label;
    public jj.c_2 spilled;
    public int firstArg;
    public int secondArg;

    public SuspendContinuation(PdfPageRenderer renderer, c_2 completion) {
        super(completion);
        this.renderer = renderer;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // Stores the resumed value and sets label's sign bit, then calls renderPage2 again with
        // this continuation.
        this.label |= Integer.MIN_VALUE;
        return renderer.renderPage2(0, 0, this);
    }
}
