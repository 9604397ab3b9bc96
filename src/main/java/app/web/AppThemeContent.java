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
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable body that picks a colour scheme from the API level and darkTheme, then places a
 * SignInContent built from the stored fields inside it. The fields are only read here and never
 * changed.
 */
public final class AppThemeContent implements Function2 {
    public final Activity activity;
    public final boolean darkTheme;
    public final ComposeView src;
    public final String str;
    public final String srcUrl;
    public final AppConfig cfg;
    public final File dir;
    public final String dstFile;

    public AppThemeContent(Activity activity, boolean darkTheme, ComposeView src, String str, String srcUrl,
                           AppConfig cfg, File dir, String dstFile) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.src = src;
        this.str = str;
        this.srcUrl = srcUrl;
        this.cfg = cfg;
        this.dir = dir;
        this.dstFile = dstFile;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        // shouldExecute receives whether the low two bits differ from 2 and bit 0 of intValue. For
        // intValue 2 the first argument is false. When the call returns false, only skipToGroupEnd()
        // runs and no scheme is built.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            Set imageExtensions = FilePreviews.imageExtensions;
            int sdkInt = Build.VERSION.SDK_INT;
            Activity activity = this.activity;
            boolean darkTheme = this.darkTheme;
            ColorScheme colorScheme;
            // Dynamic colours from the system palette on Android 12+ (material3 reads every token as a
            // resource on 14+ and a tonal palette on 12-13); the plain dark and light schemes below.
            if (sdkInt >= 31) {
                colorScheme = darkTheme ? DynamicTonalPaletteKt.dynamicDarkColorScheme(activity)
                        : DynamicTonalPaletteKt.dynamicLightColorScheme(activity);
            } else if (darkTheme) {
                colorScheme = ComposeCalls.darkScheme();
            } else {
                colorScheme = ComposeCalls.lightScheme();
            }
            // Arguments follow SignInContent's first constructor, which stores the activity in
            // arg2 and dstFile in arg. Its mode 0 casts depend on that placement.
            MaterialThemeKt.MaterialTheme(colorScheme, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(1232769766, true, new SignInContent(this.src, this.str, this.srcUrl, this.cfg, this.dir, activity, this.dstFile), composer, 54), composer, 3072, 6);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
