package app.web;

import android.app.Activity;
import android.os.Build;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.DynamicTonalPaletteKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable body that picks a colour scheme from the API level and darkTheme, then places a
 * FileSheetContent built from the stored fields inside it. The fields are only read here and never
 * changed.
 */
public final class AppThemeContent implements Function2 {
    public final Activity activity;
    public final boolean darkTheme;
    public final ComposeView view;
    public final String title;
    public final String subtitle;
    public final PreviewType previewType;
    public final File file;
    public final String mimeType;

    public AppThemeContent(Activity activity, boolean darkTheme, ComposeView view, String title, String subtitle,
                           PreviewType previewType, File file, String mimeType) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.view = view;
        this.title = title;
        this.subtitle = subtitle;
        this.previewType = previewType;
        this.file = file;
        this.mimeType = mimeType;
    }

    @Override // Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // shouldExecute receives whether the low two bits differ from 2 and bit 0 of changed. For
        // changed 2 the first argument is false. When the call returns false, only skipToGroupEnd()
        // runs and no scheme is built.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            Activity activity = this.activity;
            boolean darkTheme = this.darkTheme;
            ColorScheme colorScheme;
            // Dynamic colours from the system palette on Android 12+ (material3 reads every token as a
            // resource on 14+ and a tonal palette on 12-13); the plain dark and light schemes below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                colorScheme = darkTheme ? DynamicTonalPaletteKt.dynamicDarkColorScheme(activity)
                        : DynamicTonalPaletteKt.dynamicLightColorScheme(activity);
            } else if (darkTheme) {
                colorScheme = ComposeCalls.darkScheme();
            } else {
                colorScheme = ComposeCalls.lightScheme();
            }
            // Arguments follow FileSheetContent's first constructor, which stores the activity in
            // arg2 and mimeType in arg. Its mode 0 casts depend on that placement.
            MaterialThemeKt.MaterialTheme(colorScheme, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(1232769766, true, new FileSheetContent(this.view, this.title, this.subtitle, this.previewType, this.file, activity, this.mimeType), composer, 54), composer, 3072, 6);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
