package app.web;

import android.app.Activity;

import app.capture.pipeline.SuspendTask;

import app.layout.f4_2;
import app.layout.v2_2;

import java.io.File;

/**
 * The constructor sets the mode, and both modes share the fields. Mode 0 stores destPath in arg
 * and the activity in arg2; mode 1 stores dialogState in arg and onClick in arg2. The casts in
 * invoke rely on this layout.
 */
public final class SignInContent implements pi.n_2 {
    public final int mode;
    public final Object target;
    public final String str;
    public final String str2;
    public final AppConfig config;
    public final File file;
    public final Object arg;
    public final Object arg2;

    public SignInContent(z3.v0_2 src, String str, String str2, AppConfig appConfig, File file, Activity activity, String destPath) {
        this.mode = 0;
        this.target = src;
        this.str = str;
        this.str2 = str2;
        this.config = appConfig;
        this.file = file;
        this.arg2 = activity;
        this.arg = destPath;
    }

    public SignInContent(FilePreviewSheet filePreviewSheet, String size, String pathOverride, AppConfig runner, File str, pi.a_2 dialogState, pi.a_2 onClick, int variant) {
        this.mode = 1;
        this.target = filePreviewSheet;
        this.str = size;
        this.str2 = pathOverride;
        this.config = runner;
        this.file = str;
        this.arg = dialogState;
        this.arg2 = onClick;
    }

    @Override // pi.n_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                z3.v0_2 src = (z3.v0_2) this.target;
                Activity activity = (Activity) this.arg2;
                String destPath = (String) this.arg;
                j2.j0_2 composer = (j2.j0_2) obj;
                int intValue = (Integer) obj2;
                boolean render = composer.O(intValue & 1, (intValue & 3) != 2);
                bi.r_2 unit = bi.r_2.a;
                if (render) {
                    Object scopeSlot = composer.L();
                    j2.d_2 empty = j2.k_2.a;
                    // The scope and the visibility state are created only when the slot reads
                    // j2.k_2.a, so later invocations reuse the same objects.
                    if (scopeSlot == empty) {
                        scopeSlot = j2.q_2.j(composer);
                        composer.g0(scopeSlot);
                    }
                    aj.f0_2 coroutineScope = (aj.f0_2) scopeSlot;
                    v2_2 sheetState = f2.u1_2.f(composer, 6, 2);
                    Object visibleSlot = composer.L();
                    if (visibleSlot == empty) {
                        // The sheet starts visible.
                        visibleSlot = j2.q_2.r(Boolean.TRUE);
                        composer.g0(visibleSlot);
                    }
                    j2.c1_2 sheetVisible = (j2.c1_2) visibleSlot;
                    // Once sheetVisible turns false, the sheet is no longer emitted and a
                    // SuspendTask over src is passed to j2.q_2.g instead.
                    if (((Boolean) sheetVisible.getValue()).booleanValue()) {
                        composer.W(-820946690);
                        Object onDismiss = composer.L();
                        if (onDismiss == empty) {
                            onDismiss = new f4_2(sheetVisible, 2);
                            composer.g0(onDismiss);
                        }
                        f2.u1_2.a((pi.a_2) onDismiss, null, sheetState, 0.0f, false, null, ((f2.h_2) composer.j(f2.i_2.a)).p, 0L, 0.0f, 0L, null, null, null, t2.i_2.d(447948429, new SheetContent(this.str, this.str2, this.config, this.file, coroutineScope, sheetState, activity, destPath, sheetVisible), composer), composer, 24582);
                        composer.p(false);
                    } else {
                        composer.W(-820014892);
                        boolean changed = composer.h(src);
                        Object effect = composer.L();
                        // The task is rebuilt only when composer.h(src) returns true or the slot
                        // is still empty. unit is passed as the second argument to j2.q_2.g.
                        if (changed || effect == empty) {
                            effect = new SuspendTask(src, null, 6);
                            composer.g0(effect);
                        }
                        j2.q_2.g(composer, unit, (pi.n_2) effect);
                        composer.p(false);
                    }
                } else {
                    composer.R();
                }
                return unit;
            }
            default: {
                FilePreviewSheet filePreviewSheet = (FilePreviewSheet) this.target;
                // Mode 1 only forwards to PreviewContent and always returns bi.r_2.a.
                filePreviewSheet.PreviewContent(this.str, this.str2, this.config, this.file, (pi.a_2) this.arg, (pi.a_2) this.arg2, (j2.j0_2) obj, j2.q_2.C(1572865));
                return bi.r_2.a;
            }
        }
    }
}
