package app.media

import a3.k_2

import app.bridge.p_2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.z0_2
import androidx.room.d1_2

import c6.h_2

import com.pelnorex.leaguesheet.audio.AudioService

import app.layout.h1_2

import g3.x_2

import i4.v_2

import app.task.i_2

import j2.i1_2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import n0.w_2

import org.json.JSONObject

import rg.r_2

import ud.t_2

import ue.g6_2

import app.core.l0_2

import x1.i0_2

import y1.a0_2

/**
 * Each constructor fills a different set of fields, and methods cast them to the types they need:
 * capturePhoto and notifyOnMain rely on the Context constructor, h on the ud.g_2 one; any other
 * pairing fails the cast.
 */
class BurstCapture : wd.b_2 {

    @JvmField val ctx: Any?
    @JvmField var handler: Any? = null
    @JvmField var cameraExecutor: Any? = null
    @JvmField var manager: Any? = null
    @JvmField var busy = false
    @JvmField var extra: Any? = null

    constructor(manager: ud.g_2, client: td.c_2, key: ud.b_2) {
        this.manager = manager
        cameraExecutor = null
        extra = null
        busy = false
        ctx = client
        handler = key
    }

    override fun a(result: sd.a_2) {
        (manager as ud.g_2).o0.post(y0.e_2(21, this, result, false))
    }

    fun capturePhoto(cameraMode: Int, flashMode: Int, burstCount: Long, captureInterval: Double, promptOnly: Boolean) {
        val context = ctx as Context
        // Files left in the burst directory are deleted before each capture; if the directory
        // cannot be created, busy is cleared and an error is posted.
        val outputDir = java.io.File(context.cacheDir, "acme-burst").apply { deleteCachedFiles() }
        if (!outputDir.exists() && !outputDir.mkdirs()) { busy = false; notifyOnMain(errorJson("capture_failed")); return }

        // Obtain the camera provider, then run the capture on the main executor.
        val cameraProviderImpl: j1.e_2 = i_2.b.a
        val sdkInt: Int
        var initFuture: r_2?
        synchronized(cameraProviderImpl.a) {
            w0.d_2.a
            sdkInt = Build.VERSION.SDK_INT
            // Below API 34 every call shares device id 0.
            val deviceId = if (sdkInt >= 34) h_2.j(context) else 0
            val statesByDevice = j1.f_2.a
            val deviceState: j1.h_2
            synchronized(statesByDevice) {
                var state = statesByDevice.get(deviceId)
                if (state == null) {
                    state = j1.h_2()
                    statesByDevice.put(deviceId, state)
                }
                deviceState = state as j1.h_2
            }
            cameraProviderImpl.e = deviceState
            initFuture = cameraProviderImpl.b
            if (initFuture == null) {
                val setup = w_2(context, null)
                val previous = cameraProviderImpl.c
                val fluent = if (previous is y0.d_2) previous else y0.d_2(previous)
                val firstStep = z0_2(22, setup)
                val step = y0.f_2.f(fluent, ad.b_2(19, firstStep), l0_2.a())
                val secondStep = h1_2(cameraProviderImpl, setup, context, 3)
                val secondFunction = ad.b_2(20, secondStep)
                val directExecutor = l0_2.a()
                val initialized = y0.f_2.f(step, g6_2(secondFunction), directExecutor)
                cameraProviderImpl.b = initialized
                val onDone = p_2(23, cameraProviderImpl)
                initialized.addListener(y0.e_2(0, initialized, onDone), l0_2.a())
                initFuture = y0.f_2.d(initialized)
            }
        }
        val identity = v_2(16)
        val unwrap = x_2(identity)
        val providerFuture = y0.f_2.f(initFuture, g6_2(unwrap), l0_2.a())
        val task = BurstCaptureRunnable(this, providerFuture, captureInterval, cameraMode, flashMode, burstCount, promptOnly, outputDir)
        // From API 28 the executor comes from k_2.h(context); earlier versions post to a Handler
        // on the context's main looper.
        val executor: Executor = if (sdkInt >= 28) {
            k_2.h(context)
        } else {
            j0.e_2(Handler(context.mainLooper), 1)
        }
        // The capture task runs once providerFuture completes.
        providerFuture.addListener(task, executor)
    }

    /**
     * Deletes only direct children and counts those actually removed; a non-empty subdirectory
     * stays, and a missing directory returns 0.
     */
    fun deleteCachedFiles(): Int {
        val dir = java.io.File((ctx as Context).cacheDir, "acme-burst")
        return dir.listFiles()?.count { it.delete() } ?: 0
    }

    fun hasCamera(cameraMode: Int): Boolean {
        val pm = (ctx as Context).packageManager
        // Mode 0 requires a front camera; any other mode checks FEATURE_CAMERA.
        return if (cameraMode == 0) pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        else pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    fun notifyOnMain(msg: String) {
        (handler as Handler).post(d1_2(6, this, msg))
    }

    fun h(result: sd.a_2) {
        val connection = (manager as ud.g_2).k0.get(handler as ud.b_2) as t_2?
        if (connection != null) {
            connection.m(result)
        }
    }

    constructor(size: Int, fraction: Float, owner: a0_2) {
        ctx = owner
        handler = i1_2(size)
        cameraExecutor = j2.h1_2(fraction)
        manager = i0_2(size)
    }

    constructor(ctx: Context) {
        handler = Handler(Looper.getMainLooper())
        cameraExecutor = Executors.newSingleThreadExecutor()
        busy = false
        this.ctx = ctx
    }

    constructor(service: AudioService) {
        ctx = service
        r7.b_2.f
    }

    companion object {
        /**
         * JSONObject.quote escapes and wraps msg, so errorJson("capture_failed") gives
         * {"status":"error","error":"capture_failed"}.
         */
        @JvmStatic
        fun errorJson(msg: String) = "{\"status\":\"error\",\"error\":${JSONObject.quote(msg)}}"

        @JvmField
        var instance: BurstCapture? = null

        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): BurstCapture {
            // The application context keeps the singleton from holding an Activity; @Synchronized
            // keeps concurrent first calls from creating two instances.
            if (instance == null) instance = BurstCapture(ctx.applicationContext)
            return instance!!
        }
    }
}
