/*
 * Test application that creates every content provider declared in the manifest before
 * WebViewApp's own start-up runs.
 */
package com.pelnorex.leaguesheet

import android.content.pm.PackageManager

/**
 * Test application (robolectric.properties): Android creates the manifest's content providers
 * (androidx.startup's InitializationProvider among them) before Application.onCreate; Robolectric
 * creates them only when first used, so this host does it first, then runs WebViewApp as it is.
 */
class HostApp : WebViewApp() {
    override fun onCreate() {
        // Acquiring and at once closing a client is enough to create each provider; a null
        // providers array means none are declared.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
        super.onCreate()
    }
}
