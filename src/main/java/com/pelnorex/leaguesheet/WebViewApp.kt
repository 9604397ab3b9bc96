/*
 * Sets up process-wide state once per process, before any activity runs. onCreate first stores the
 * instance. In a secondary process it then only gives WebView a per-process data directory suffix
 * and returns. In the main process it restores a saved sandbox target into AppPaths and
 * SandboxController and registers a network callback and a 15-minute refresh job for the
 * WebRenroNex bridge. It also creates a notification channel, configures service worker settings,
 * registers lifecycle observers, and initialises Firebase and two singletons. currentProcessName
 * decides which path runs.
 */
package com.pelnorex.leaguesheet

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.webkit.ServiceWorkerController
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.renronex.NetworkWatcher
import app.renronex.WebRenroNex
import app.web.AppPaths
import app.web.LiveActivities
import app.web.SandboxController
import app.web.ServiceWorkerInterceptor
import app.web.StartupObserver
import base.BaseApplication
import app.renronex.WebRenroNex.WsRefreshWorker
import com.google.firebase.FirebaseApp
import monitor.ActivityTracker
import services.AppServices
import tracking.Tracker
import java.util.concurrent.TimeUnit

open class WebViewApp : BaseApplication() {

    /**
     * Returns Application.getProcessName on API 28 and later. Below that it returns the name of
     * the running-process entry whose pid matches. If the service, the list or a match is missing,
     * it falls back to packageName, which sends onCreate down the main-process path.
     */
    fun currentProcessName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        // Older API path (only needed for < 28).
        val pid = android.os.Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: packageName
    }

    companion object {
        /**
         * Assigned at the very start of onCreate, before the process check, so it is set in every
         * process once onCreate has begun. It is null before that.
         */
        var instance: WebViewApp? = null
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        // WebView doesn't let two processes share one data directory, so each secondary process
        // sets a suffix named after itself. setDataDirectorySuffix throws if WebView was already
        // used in the process, and any exception here is swallowed.
        if (packageName != currentProcessName()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    WebView.setDataDirectorySuffix(currentProcessName())
                } catch (e: Exception) { }
            }
            return
        }

        // A sandbox is restored only when both saved keys are non-null after trimToNull and
        // parseSandboxTarget accepts them. Then baseUrl takes the resolved prefix and four
        // SandboxController flags are set. A host with a blank URL, or a pair the parser rejects,
        // removes both keys.
        SandboxController.saveDefaultUrl()
        val sbPrefs   = getSharedPreferences("sandbox_prefs", MODE_PRIVATE)
        val savedHost = SandboxController.trimToNull(sbPrefs.getString("SandboxHost", null))
        val savedUrl  = SandboxController.trimToNull(sbPrefs.getString("SandboxStartUrl", null))

        if (savedHost != null && savedUrl != null) {
            val resolved = SandboxController.parseSandboxTarget(savedHost, savedUrl)
            if (resolved != null) {
                AppPaths.baseUrl = resolved.prefix
                SandboxController.sandboxActive    = true
                SandboxController.sandboxHost      = resolved.tag
                SandboxController.sandboxPending   = true
                SandboxController.sandboxReloading = true
            } else
                sbPrefs.edit().remove("SandboxHost").remove("SandboxStartUrl").apply()
        } else if (savedHost != null || savedUrl != null)
            sbPrefs.edit().remove("SandboxHost").remove("SandboxStartUrl").apply()

        val bridge = WebRenroNex.instance
        bridge.appContext = applicationContext
        // The flag is set before registering and reset if registration throws. It therefore stays
        // true only after a registration that didn't throw, and later runs with the flag set skip
        // registering.
        if (!bridge.networkCallbackRegistered && bridge.appContext != null) {
            val connectivityManager =
                bridge.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {
                bridge.networkCallbackRegistered = true
                try {
                    connectivityManager.registerDefaultNetworkCallback(NetworkWatcher(bridge))
                } catch (e: RuntimeException) {
                    bridge.networkCallbackRegistered = false
                }
            }
        }
        if (bridge.appContext != null) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                // 15 minutes is WorkManager's minimum periodic interval. KEEP leaves an already
                // scheduled "pelnorex-ws-refresh" untouched across app starts.
                val request = PeriodicWorkRequest.Builder(WsRefreshWorker::class.java, 15L, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build()
                // appContext was assigned applicationContext just above. Any WorkManager exception
                // is swallowed, so no job is scheduled in that case.
                WorkManager.getInstance(bridge.appContext!!)
                    .enqueueUniquePeriodicWork("pelnorex-ws-refresh", ExistingPeriodicWorkPolicy.KEEP, request)
            } catch (e: Exception) { }
        }

        // Channels exist only from API 26. Creating an id that already exists only updates its
        // name, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "offline_download",
                "Offline Updates",
                NotificationManager.IMPORTANCE_LOW,
            )
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }

        // These settings apply to service workers of all the app's WebViews: default caching,
        // content and file access allowed, and requests passed to ServiceWorkerInterceptor.
        ServiceWorkerController.getInstance().apply {
            serviceWorkerWebSettings.cacheMode      = WebSettings.LOAD_DEFAULT
            serviceWorkerWebSettings.setAllowContentAccess(true)
            serviceWorkerWebSettings.setAllowFileAccess(true)
            setServiceWorkerClient(ServiceWorkerInterceptor())
        }

        Log.i("appshell-sw", "ServiceWorkerController initialized — service workers enabled")
        // LiveActivities and ActivityTracker receive every later activity lifecycle event.
        // StartupObserver follows the process-wide lifecycle.
        this.registerActivityLifecycleCallbacks(LiveActivities())
        registerActivityLifecycleCallbacks(ActivityTracker)
        ProcessLifecycleOwner.get().lifecycle.addObserver(StartupObserver())
        FirebaseApp.initializeApp(this)
        // Called for their side effect of creating the singletons during startup; the returned
        // instances are not kept.
        Tracker.getInstance()
        AppServices.getInstance()
    }
}
