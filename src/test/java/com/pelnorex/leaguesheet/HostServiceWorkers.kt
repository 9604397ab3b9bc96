/*
 * Robolectric shadow that answers ServiceWorkerController.getInstance with one in-memory
 * controller held in the companion object. Tests can then read back the service-worker client and
 * settings the app installs, for example by casting controller.client to the app's interceptor.
 * Nothing here runs service workers; it only stores what it is given.
 */
package com.pelnorex.leaguesheet

import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.ServiceWorkerWebSettings
import android.webkit.WebSettings
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow (robolectric.properties): the device's WebView provider, which Robolectric lacks,
 * gives ServiceWorkerController; this one keeps the settings and the client the app sets.
 */
@Implements(ServiceWorkerController::class)
class HostServiceWorkers {
    companion object {
        /**
         * The single instance every getInstance call returns; each setServiceWorkerClient call
         * replaces its client, so the last one set wins.
         */
        val controller = Controller()

        @JvmStatic
        @Implementation
        fun getInstance(): ServiceWorkerController = controller
    }

    class Controller : ServiceWorkerController() {
        var client: ServiceWorkerClient? = null
        private val settings = Settings()
        override fun getServiceWorkerWebSettings(): ServiceWorkerWebSettings = settings
        override fun setServiceWorkerClient(client: ServiceWorkerClient?) { this.client = client }
    }

    class Settings : ServiceWorkerWebSettings() {
        /**
         * Starting values hold until the app changes them; each setter stores its argument
         * unchecked and each getter returns it.
         */
        private var cacheMode = WebSettings.LOAD_DEFAULT
        private var contentAccess = true
        private var fileAccess = false
        private var blockNetwork = false
        override fun setCacheMode(mode: Int) { cacheMode = mode }
        override fun getCacheMode() = cacheMode
        override fun setAllowContentAccess(allow: Boolean) { contentAccess = allow }
        override fun getAllowContentAccess() = contentAccess
        override fun setAllowFileAccess(allow: Boolean) { fileAccess = allow }
        override fun getAllowFileAccess() = fileAccess
        override fun setBlockNetworkLoads(flag: Boolean) { blockNetwork = flag }
        override fun getBlockNetworkLoads() = blockNetwork
    }
}
