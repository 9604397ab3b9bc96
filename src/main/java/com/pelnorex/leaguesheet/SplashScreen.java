package com.pelnorex.leaguesheet;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import base.BaseActivity;

import pl.droidsonroids.gif.GifImageView;

import app.web.AppPaths;
import app.web.SplashRunnable;

/**
 * Splash activity that is kept on screen for at least 2000 ms after onCreate and leaves with a
 * short fade and no window transition.
 */
public class SplashScreen extends BaseActivity {
    public GifImageView splashGif;
    public static SplashScreen instance;

    public static volatile boolean finishRequested = false;

    public boolean exitStarted = false;

    public boolean retryScheduled = false;
    public long startTimeMillis;

    @Override
    public final void finish() {
        // Passing 0, 0 right after finish() turns off the exit animation, so only the content fade
        // in fadeOutAndFinish is seen.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userAgent = WebSettings.getDefaultUserAgent(this);
        // A user agent containing "Mobile" is taken as a phone and locked to portrait. API 26 uses
        // USER_PORTRAIT instead of PORTRAIT. Anything else follows the user's rotation.
        if (userAgent.contains("Mobile") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else if (userAgent.contains("Mobile")) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // Window features must be requested before setContentView, so this block has to stay above
        // it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            // A 24x24 bitmap filled with colorWhite becomes the window background.
            Bitmap bitmap = Bitmap.createBitmap(
                    24,
                    24,
                    Bitmap.Config.ARGB_8888
            );
            bitmap.eraseColor(getResources().getColor(R.color.colorWhite));
            BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
            getWindow().setBackgroundDrawable(background);
        }


        setContentView(R.layout.splash_screen);
        // instance and startTimeMillis are set before the finish check, because fadeOutAndFinish
        // measures elapsed time from startTimeMillis.
        instance = this;
        startTimeMillis = SystemClock.uptimeMillis();
        // A finish requested before this activity existed is handled here. Since elapsed time is
        // about 0, this normally schedules a retry about 2000 ms later, so onCreate only returns
        // early if the activity is already finishing.
        if (finishRequested) {
            finishRequested = false;
            fadeOutAndFinish();
            if (isFinishing()) {
                return;
            }
        }
        // Posted 5200 ms after creation, regardless of any finish request.
        new Handler().postDelayed(new SplashRunnable(this, 0), 5200L);
        if (AppPaths.lightSystemBars) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Splash gif
        splashGif = findViewById(R.id.splash);
        // A failed topic subscription is only logged and never stops the splash.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("NONE");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // set splash layout dynamically based on screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = splashGif.getLayoutParams();
        // The gif is a square whose side is 25% of the shorter screen side. For example, 1080x2400
        // and 2400x1080 both give 270 px.
        if (screenWidth < screenHeight) {
            params.width = (int) (screenWidth * 25.0 / 100.0);
        } else {
            params.width = (int) (screenHeight * 25.0 / 100.0);
        }

        params.height = params.width;

        splashGif.setLayoutParams(params);

        if (getLoader() != null) {
            getLoader().start();
        }

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (AppPaths.lightSystemBars) {
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        }




    }

    @Override
    public final void onDestroy() {
        // Only cleared if it still points here, so destroying an older instance does not erase a
        // newer one.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public final void fadeOutAndFinish() {
        // Repeated calls are ignored once the exit has started or the activity is finishing.
        if (exitStarted || isFinishing()) return;

        long elapsed = SystemClock.uptimeMillis() - startTimeMillis;
        // Enforces the 2000 ms minimum. A call at 500 ms schedules one retry after 1500 ms, and
        // retryScheduled keeps further calls from adding more retries.
        long remaining = 2000L - elapsed;

        if (remaining > 0) {
            if (!retryScheduled) {
                retryScheduled = true;
                new Handler().postDelayed(new SplashRunnable(this, 2), remaining);
            }
            return;
        }

        exitStarted = true;
        View content = findViewById(android.R.id.content);
        if (content != null && content.isAttachedToWindow()) {
            // A 200 ms fade runs first. The same runnable is also posted at 700 ms so it still
            // runs if the animation's end action never fires.
            content.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(new SplashRunnable(this, 3))
                    .start();

            content.postDelayed(new SplashRunnable(this, 3), 700L);
        } else {
            // With no attached content there is nothing to fade, so it finishes at once.
            finish();
        }
    }



}
