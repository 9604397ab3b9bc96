package app.web;

import android.app.Activity;
import android.os.Build;

import app.layout.c4_2;

import java.io.File;
import java.util.Set;

/**
 * Composable body that picks a colour scheme from the API level and darkTheme, then places a
 * SignInContent built from the stored fields inside it. The fields are only read here and never
 * changed.
 */
public final class AppThemeContent implements pi.n_2 {
    public final Activity activity;
    public final boolean darkTheme;
    public final z3.v0_2 src;
    public final String str;
    public final String srcUrl;
    public final AppConfig cfg;
    public final File dir;
    public final String dstFile;

    public AppThemeContent(Activity activity, boolean darkTheme, z3.v0_2 src, String str, String srcUrl,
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

    @Override // pi.n_2
    public final Object invoke(Object obj, Object obj2) {
        j2.j0_2 composer = (j2.j0_2) obj;
        int intValue = (Integer) obj2;
        // composer.O receives bit 0 of intValue and whether the low two bits equal 2. For intValue
        // 2 the second argument is false. When the call returns false, only composer.R() runs and
        // no scheme is built.
        if (composer.O(intValue & 1, (intValue & 3) != 2)) {
            Set imageExtensions = FilePreviews.imageExtensions;
            int sdkInt = Build.VERSION.SDK_INT;
            Activity activity = this.activity;
            boolean darkTheme = this.darkTheme;
            f2.h_2 colorScheme;
            // Dynamic colours from the system palette on Android 12+; Android 14+ exposes every token as a resource
            if (sdkInt >= 31) {
                // Dark and light each split again at API 34, giving four dynamic paths and two
                // fixed ones below API 31.
                if (darkTheme) {
                    if (sdkInt >= 34) {
                        // Most arguments are _dark resources, but the fifth argument and the two
                        // after the second system_primary_dark (surface_light, on_surface_light)
                        // take _light variants. Keep those crossings if you reorder anything. The
                        // 0L slot reads no resource. Every slot is a bare long, so the order must
                        // match f2.i_2.b exactly or colours land silently in the wrong role.
                        colorScheme = f2.i_2.b((f2.h2_2.i(activity, android.R.color.system_primary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_primary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_primary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_primary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_primary_light)),
                                (f2.h2_2.i(activity, android.R.color.system_secondary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_secondary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_secondary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_secondary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_tertiary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_tertiary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_tertiary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_tertiary_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_background_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_background_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_surface_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_variant_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_on_surface_variant_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_primary_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_light)),
                                (f2.h2_2.i(activity, android.R.color.system_on_surface_light)),
                                (f2.h2_2.i(activity, android.R.color.system_outline_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_outline_variant_dark)),
                                0L,
                                (f2.h2_2.i(activity, android.R.color.system_surface_bright_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_container_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_container_high_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_container_highest_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_container_low_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_container_lowest_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_surface_dim_dark)),
                                (f2.h2_2.i(activity, android.R.color.system_primary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_primary_fixed_dim)),
                                (f2.h2_2.i(activity, android.R.color.system_on_primary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_on_primary_fixed_variant)),
                                (f2.h2_2.i(activity, android.R.color.system_secondary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_secondary_fixed_dim)),
                                (f2.h2_2.i(activity, android.R.color.system_on_secondary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_on_secondary_fixed_variant)),
                                (f2.h2_2.i(activity, android.R.color.system_tertiary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_tertiary_fixed_dim)),
                                (f2.h2_2.i(activity, android.R.color.system_on_tertiary_fixed)),
                                (f2.h2_2.i(activity, android.R.color.system_on_tertiary_fixed_variant)),
                                331350016,
                                0);
                    } else {
                        // API 31–33 read one palette object instead of per-token resources. Some
                        // fields fill more than one slot. palette.s and palette.g each appear
                        // twice where the API 34 call passes background and surface resources, so
                        // those pairs share a colour.
                        c4_2 palette = f2.h2_2.h(activity);
                        colorScheme = f2.i_2.b(palette.x, palette.A, palette.z, palette.w,
                                palette.y, palette.E, palette.H, palette.G, palette.D, palette.L, palette.O,
                                palette.N, palette.K, palette.s, palette.g, palette.s, palette.g, palette.l, palette.i,
                                palette.x, palette.g, palette.o, palette.j, palette.l, palette.u,
                                palette.m, palette.q, palette.p, palette.n, palette.r, palette.t,
                                palette.s, palette.w, palette.x, palette.B, palette.z, palette.D,
                                palette.E, palette.I, palette.G, palette.K, palette.L, palette.P,
                                palette.N, 62914560, 0);
                    }
                } else if (sdkInt >= 34) {
                    // This mirrors the dark API 34 call with _light and _dark swapped, including
                    // the crossed slots, and passes the values to f2.i_2.e instead of f2.i_2.b.
                    // The trailing ints match the dark API 34 call.
                    colorScheme = f2.i_2.e((f2.h2_2.i(activity, android.R.color.system_primary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_primary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_primary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_primary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_primary_dark)),
                            (f2.h2_2.i(activity, android.R.color.system_secondary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_secondary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_secondary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_secondary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_tertiary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_tertiary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_tertiary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_tertiary_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_background_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_background_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_surface_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_variant_light)),
                            (f2.h2_2.i(activity, android.R.color.system_on_surface_variant_light)),
                            (f2.h2_2.i(activity, android.R.color.system_primary_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_dark)),
                            (f2.h2_2.i(activity, android.R.color.system_on_surface_dark)),
                            (f2.h2_2.i(activity, android.R.color.system_outline_light)),
                            (f2.h2_2.i(activity, android.R.color.system_outline_variant_light)),
                            0L,
                            (f2.h2_2.i(activity, android.R.color.system_surface_bright_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_container_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_container_high_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_container_highest_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_container_low_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_container_lowest_light)),
                            (f2.h2_2.i(activity, android.R.color.system_surface_dim_light)),
                            (f2.h2_2.i(activity, android.R.color.system_primary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_primary_fixed_dim)),
                            (f2.h2_2.i(activity, android.R.color.system_on_primary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_on_primary_fixed_variant)),
                            (f2.h2_2.i(activity, android.R.color.system_secondary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_secondary_fixed_dim)),
                            (f2.h2_2.i(activity, android.R.color.system_on_secondary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_on_secondary_fixed_variant)),
                            (f2.h2_2.i(activity, android.R.color.system_tertiary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_tertiary_fixed_dim)),
                            (f2.h2_2.i(activity, android.R.color.system_on_tertiary_fixed)),
                            (f2.h2_2.i(activity, android.R.color.system_on_tertiary_fixed_variant)),
                            331350016,
                            0);
                } else {
                    // Light counterpart of the API 31–33 palette path. It reads a different field
                    // order from the dark one, and palette.b and palette.r again fill two slots
                    // each in the background and surface positions.
                    c4_2 palette = f2.h2_2.h(activity);
                    colorScheme = f2.i_2.e(palette.y, palette.v, palette.w, palette.B, palette.x,
                            palette.F, palette.C, palette.D, palette.I, palette.M, palette.J, palette.K,
                            palette.P, palette.b, palette.r, palette.b, palette.r, palette.g, palette.l, palette.y,
                            palette.o, palette.d, palette.k, palette.i, palette.u,
                            palette.b, palette.e, palette.f, palette.g, palette.c, palette.a, palette.h,
                            palette.w, palette.x, palette.B, palette.z, palette.D, palette.E, palette.I,
                            palette.G, palette.K, palette.L, palette.P, palette.N, 62914560, 0);
                }
            } else if (darkTheme) {
                // Below API 31 no system colour is read. Every colour argument is 0L, and only the
                // last two ints differ from the dynamic calls.
                colorScheme = f2.i_2.b(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        -1, 65535);
            } else {
                colorScheme = f2.i_2.e(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        -1, 65535);
            }
            // Arguments follow SignInContent's first constructor, which stores the activity in
            // arg2 and dstFile in arg. Its mode 0 casts depend on that placement.
            f2.x0_2.b(colorScheme, null, null, t2.i_2.d(1232769766, new SignInContent(this.src, this.str, this.srcUrl, this.cfg, this.dir, activity, this.dstFile), composer), composer, 3072);
        } else {
            composer.R();
        }
        return bi.r_2.a;
    }
}
