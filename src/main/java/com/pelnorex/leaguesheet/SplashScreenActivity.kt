/*
 * Shows a launch screen with a logo and then opens MainActivity, either when the unlock view is
 * tapped or, on resume, when AppPaths reports biometrics enabled. onCreate installs the system
 * splash screen, sets orientation from the WebView user agent, sizes the logo to a quarter of the
 * shorter screen side, sets system bar appearance and hides the unlock view. onResume posts the
 * biometric check. navigateToMain uses the navigatedToMain flag so that a tap and the resume check
 * together start MainActivity once, passing a "url" extra along and finishing this activity
 * shortly after.
 */
package com.pelnorex.leaguesheet

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.web.AppPaths
import app.web.PinLockActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The lint suppression covers using a custom splash activity alongside installSplashScreen.
 */
@SuppressLint("CustomSplashScreen")
open class SplashScreenActivity : PinLockActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Set on the first navigateToMain call; every later call on this instance returns at once.
     */
    var navigatedToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen runs before super.onCreate, as the AndroidX splash API requires. A
        // keep condition that always returns false lets the system splash dismiss as soon as the
        // first frame draws.
        val splashScreen = installSplashScreen()

        splashScreen.setKeepOnScreenCondition { false }

        super.onCreate(savedInstanceState)

        // A user agent containing "Mobile" is treated as a phone and gets portrait, using
        // USER_PORTRAIT on API 26 exactly and PORTRAIT on every other level. Any other agent, such
        // as a tablet's, gets USER orientation.
        if (WebSettings.getDefaultUserAgent(this).contains("Mobile")) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        setContentView(R.layout.splash_screen)

        // The !! throws at once if the layout has no ImageView with id splash.
        val imageView = findViewById<ImageView>(R.id.splash)!!

        Handler().postDelayed({
        }, 100)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val percentage = 25.0

        val layoutParams = imageView.layoutParams
        // The logo becomes a square 25% of the shorter side. A 1080x2400 portrait screen gives
        // 1080 * 25 / 100 = 270 px wide, and the next assignment copies that to the height.
        if (screenWidth < screenHeight) {
            val newWidth = (screenWidth * percentage / 100).toInt()
            layoutParams.width = newWidth
        } else {
            val newWidth = (screenHeight * percentage / 100).toInt()
            layoutParams.width = newWidth
        }
        layoutParams.height = layoutParams.width
        // Reassigning layoutParams makes the view request a new layout at the new size.
        imageView.layoutParams = layoutParams
        // When transparentBars is set, the status and navigation bars get dark icons. The same
        // calls repeat below after setDecorFitsSystemWindows(window, false).
        val transparentBars = AppPaths.transparentBars
        if (transparentBars) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
        // Only above API 33, and only in landscape, the system bars hide until swiped in.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.TIRAMISU) {
            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.hide(WindowInsetsCompat.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        // With decor fitting off, the layout draws behind the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (transparentBars) {
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
        // The unlock view calls navigateToMain on tap, but it starts out GONE, so it can't be
        // tapped until something makes it visible.
        val unlockButton = findViewById<ConstraintLayout>(R.id.btnUnlock)!!
        unlockButton.setOnClickListener{
            navigateToMain()
        }
        unlockButton.visibility = View.GONE

        // Subscribes to the messaging topic "NONE". Any exception from getInstance or
        // subscribeToTopic is printed, and onCreate carries on.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("NONE")
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        val handler = Handler()
        // Posting runs the check after onResume returns. Each resume posts it again, and the
        // navigatedToMain flag turns repeats into no-ops.
        handler.post {
            if (AppPaths.biometricEnabled()) navigateToMain()

        }
    }

    /**
     * Starts MainActivity without animation and passes skipBiometric = true. A non-empty "url"
     * extra from the launching intent is copied under another key; a null or empty one is dropped.
     * overridePendingTransition(0, 0) removes the exit animation, and finish runs 30 ms later,
     * after startActivity has been issued.
     */
    fun navigateToMain(){
        if (navigatedToMain) return
        navigatedToMain = true

        val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        var oneSignalUrl: String? = null
        if (getIntent().getExtras() != null) {
            oneSignalUrl = getIntent().getExtras()!!.getString("url");
            if (oneSignalUrl != null && !oneSignalUrl.isEmpty()) {
                intent.putExtra("ONESIGNAL_URL", oneSignalUrl);
            }
        }
        intent.putExtra("skipBiometric", true)
        startActivity(intent)
        overridePendingTransition(0, 0)
        Handler().postDelayed(
            {
                finish()
            },
            30
        )
    }
}
