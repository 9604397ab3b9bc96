/*
 * Implements many unrelated callback, factory and listener interfaces in one class, picking
 * behaviour by the integer kind fixed at construction or just by casting the shared target to
 * whatever type a method expects. Each constructor sets kind and fills target, either with a
 * passed-in object, a value derived from one, or, for the kind-only constructor, a fresh object
 * chosen per kind. Target is the only state the methods share. Every method reads it with an
 * unchecked cast, so calling a method on an instance built for a different purpose fails with
 * ClassCastException.
 */
package app.bridge

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity
import dj.a1_2
import dj.q0_2
import app.layout.g2_2
import app.layout.i2_2
import app.playback.b4_2
import app.playback.z3_2
import k1.b1_2
import app.counter.o0_2
import app.counter.u0
import app.counter.v0_2
import n1.y0_2
import t0.w0_2
import app.core.hb_2
import app.core.lc_2
import x5.s1_2
import x5.v1_2
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Only B and d branch on kind. Every other method ignores kind and relies on target holding the
 * right type.
 */
class SwitchingAdapter : vb.b_2, b9.d_2, df.f_2, x5.p_2, eb.s_2, eb.d0_2, g3.v_2, df.e_2, y0.c_2, ed.b_2,
    o.w_2, o.j_2 {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The owner argument is discarded. Kind 9 is the value d() checks before calling e() on the
     * stored task.
     */
    constructor(owner: df.n_2?, task: df.g_2?) {
        this.kind = 9
        this.target = task
    }

    constructor(context: Context?) {
        this.kind = 5
        this.target = cb.d_2(context, false)
    }

    /**
     * Stores the result of looking up IncorrectJpegMetadataQuirk in the given quirks, not the
     * quirks object itself.
     */
    constructor(quirks: t0.s1_2) {
        this.kind = 3
        this.target = quirks.b(IncorrectJpegMetadataQuirk::class.java)
    }

    /**
     * The sequencer argument is unused; target starts as a holder wrapping b4_2.PENDING.
     */
    constructor(concurrentSequencer: z3_2) {
        this.kind = 19
        this.target = hb_2.d(b4_2.PENDING)
    }

    /**
     * Kind 14 leaves target null, and any kind not listed gets an empty Bundle, which putBitmap
     * and putString later write into.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                this.target = a0.f_2.a(ExtraCroppingQuirk::class.java)
            }
            8 -> {
                this.target = k1.c0_2()
            }
            11 -> {
                this.target = eb.b0_2(7)
            }
            12 -> {
                this.target = HashMap<Any?, Any?>()
            }
            14 -> {
            }
            17 -> {
                this.target = qd.j_2(11, 0.toByte())
            }
            22 -> {
                this.target = IndexSelection(1)
            }
            28 -> {
                this.target = oj.p_2(nj.e_2.l)
            }
            29 -> {
                this.target = q0_2.c(v0_2.b)
            }
            else -> {
                this.target = Bundle()
            }
        }
    }

    /**
     * Kind 11 reuses the eb.b0_2 built by the kind-11 constructor, kind 13 passes this adapter,
     * and any other kind expects a qd.j_2 target such as the one built for kind 17. The factory
     * argument is ignored.
     */
    override fun B(factory: eb.x_2?): eb.r_2 {
        return when (kind) {
            11 -> eb.c_2(1, target as eb.b0_2)
            13 -> eb.e0_2(this)
            else -> fb.a_2(target as qd.j_2)
        }
    }

    /**
     * Falls through up to three sources, returning the first value that is not 16. For example, if
     * the node's own value is 16 and no g2_2 is found, the o_2 lookup supplies the result.
     */
    override fun a(): Long {
        val node = target as f2.x_2
        val produced = node.u0.a()
        if (produced != 16L) {
            return produced
        }
        val selectionColors = y3.m.e(node, i2_2.a) as g2_2?
        if (selectionColors != null) {
            val selectionColor = selectionColors.a
            if (selectionColor != 16L) {
                return selectionColor
            }
        }
        return (y3.m.e(node, f2.o_2.a) as g3.u_2).a
    }

    override fun b(menu: o.l?, item: MenuItem?): Boolean {
        return false
    }

    override fun c(menu: o.l) {
        val actionBar = target as k.g0_2
        val callback: Window.Callback = actionBar.b
        // When a.a.o() holds, the support action bar panel is reported closed and not opened.
        // Otherwise it opens only if onPreparePanel accepts.
        if (actionBar.a.a.o()) {
            callback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
            return
        }
        if (callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        }
    }

    override fun create(): Any {
        val spec = target as ComponentSpec
        return ComponentBinding(spec.source as ComponentSource, spec.options as p7.f_2)
    }

    /**
     * The result argument is ignored, and only kind 9 reacts.
     */
    override fun d(result: Any?) {
        when (kind) {
            9 -> (target as df.g_2).e()
        }
    }

    /**
     * Paired with h(): a negative time yields 0 here and an empty list there, while any time at or
     * after zero yields -1 here and the stored list there.
     */
    override fun e(timeUs: Long): Int {
        if (timeUs < 0L) {
            return 0
        }
        return -1
    }

    /**
     * Only the menu is forwarded; allMenusAreClosing is not used.
     */
    override fun f(menu: o.l?, allMenusAreClosing: Boolean) {
        (target as k.a0_2).r(menu)
    }

    override fun g(index: Int): Long {
        ve.v_2.d(index == 0)
        return 0L
    }

    /**
     * A null package name is turned into a NullPointerException rather than returned.
     */
    override fun get(): Any {
        val packageName = ((target as ai.a_2).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    override fun h(timeUs: Long): List<*> {
        if (timeUs >= 0L) {
            return target as List<*>
        }
        return Collections.EMPTY_LIST
    }

    /**
     * All work happens only when the insets differ from the stored ones, so repeated identical
     * insets cause no relayout.
     */
    override fun i(view: View?, insets: v1_2): v1_2 {
        val impl: s1_2 = insets.a
        val layout = target as CoordinatorLayout
        if (!Objects.equals(layout.r0, insets)) {
            layout.r0 = insets
            val hasTopInset = insets.d() > 0
            layout.s0 = hasTopInset
            // The layout skips drawing only when there is neither a top inset nor a background to
            // draw.
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            if (!impl.r()) {
                val childCount = layout.childCount
                for (index in 0 until childCount) {
                    val child = layout.getChildAt(index)
                    if (child.fitsSystemWindows && (child.layoutParams as e5.e_2).a != null && impl.r()) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    override fun j(): Int {
        return 1
    }

    /**
     * Runs the unbind task on the main thread, either inline when we.x_2.b() holds or by posting
     * it and blocking up to 30 seconds on the latch. It then shuts CameraX down and finally clears
     * the provider.
     */
    override fun k(t: Throwable) {
        val provider = target as j1.e_2
        val unbindTask = j1.c_2(0, provider)
        if (we.x_2.b()) {
            unbindTask.run()
        } else {
            val latch = CountDownLatch(1)
            we.b0_2.f(
                Handler(Looper.getMainLooper()).post(w0_2(4, unbindTask, latch)),
                "Unable to post to main thread"
            )
            try {
                if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw IllegalStateException("Timeout to wait main thread execution")
                }
            } catch (e: InterruptedException) {
                throw aj.w_2(e)
            }
        }
        val cameraX = provider.d
        var shutdownFuture: rg.r_2? = null
        if (cameraX != null) {
            val coordinator = cameraX.n
            val predicate = y0_2(4, provider)
            // Drops every entry of the coordinator's list that the y0_2 predicate built around
            // this provider accepts.
            coordinator.n.removeAll { predicate.invoke(it) as Boolean }
            val current = provider.d!!
            synchronized(current.b) {
                current.e.removeCallbacksAndMessages("retry_token")
                // For state index 0, the state becomes 5 with the ready future y0.h_2.Z. Index 1
                // throws, and 2 or 3 start a new shutdown stored in q. Any other index reuses the
                // existing q.
                val stateIndex = n0.t_2.b(current.p)
                if (stateIndex != 0) {
                    if (stateIndex == 1) {
                        throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                    }
                    if (stateIndex == 2 || stateIndex == 3) {
                        current.p = 5
                        n0.w_2.a(current.r)
                        current.q = ue.o_2.a(ad.b_2(26, current))
                    }
                    shutdownFuture = current.q
                } else {
                    current.p = 5
                    shutdownFuture = y0.h_2.Z
                }
            }
        } else {
            shutdownFuture = y0.h_2.Z
        }
        val future = shutdownFuture!!
        // The provider's fields are reset under its own lock before e(null, null) runs, so the new
        // future is visible first.
        synchronized(provider.a) {
            provider.b = null
            provider.c = future
            provider.g.clear()
            provider.h.clear()
        }
        provider.e(null, null)
    }

    /**
     * A false selected flag is ignored; nothing is deselected.
     */
    fun onIndexChanged(index: Int, selected: Boolean) {
        val selection = target as IndexSelection
        if (selected) {
            selection.select(index)
        }
    }

    /**
     * cg.j_2 values pass through unchanged, and anything else is wrapped with the negated i() of
     * the target.
     */
    fun withInvertedOffset(value: cg.d_2): cg.d_2 {
        if (value is cg.j_2) {
            return value
        }
        return cg.b_2(-(target as cg.i_2).i(), value)
    }

    // Always fails before it can suspend.
    suspend fun startCreating() {
        throw NullPointerException()
    }

    fun currentState(): u0 {
        return (target as a1_2).value as u0
    }

    /**
     * Sequences whose b flag is set are left in the list. Removal locks on the list itself.
     */
    fun removeCaptureSequence(captureSequence: h0.y0_2) {
        if (!captureSequence.b) {
            val session = target as k0.x_2
            synchronized(session.f0 as ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                (session.f0 as ArrayList<Any?>).remove(captureSequence)
            }
        }
    }

    /**
     * Returns true even when the window has no callback to notify.
     */
    override fun q(menu: o.l): Boolean {
        val callback = (target as k.a0_2).m0.callback
        callback?.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        return true
    }

    /**
     * MediaMetadataCompat.Z maps known keys to a type code, and a Bitmap needs code 2. A key
     * mapped to 1 therefore throws, while a key absent from the map is accepted.
     */
    fun putBitmap(bitmap: Bitmap?, key: String?) {
        val keyTypes: b1_2 = MediaMetadataCompat.Z
        if (keyTypes.containsKey(key) && (keyTypes.get(key) as Int) != 2) {
            throw IllegalArgumentException("The $key key cannot be used to put a Bitmap")
        }
        (target as Bundle).putParcelable(key, bitmap)
    }

    /**
     * The error is logged only if that tag is loggable at ERROR. The activity is always cancelled,
     * reported as CANCELLED and finished.
     */
    override fun s(e: Exception?) {
        val activity = target as GmsDocumentScanningDelegateActivity
        if (Log.isLoggable("GmsDocScanDelAct", Log.ERROR)) {
            Log.e("GmsDocScanDelAct", "Failed to handle scanning result", e)
        }
        activity.setResult(Activity.RESULT_CANCELED)
        activity.o(lc_2.CANCELLED, 0)
        activity.finish()
    }

    /**
     * Same check as putBitmap but requiring code 1, so keys registered for bitmaps are rejected
     * here.
     */
    fun putString(key: String?, value: String?) {
        val keyTypes: b1_2 = MediaMetadataCompat.Z
        if (keyTypes.containsKey(key) && (keyTypes.get(key) as Int) != 1) {
            throw IllegalArgumentException("The $key key cannot be used to put a String")
        }
        (target as Bundle).putCharSequence(key, value)
    }

    /**
     * getAndSet stores CREATED before the previous value is compared, so the state has already
     * changed when the exception is thrown.
     */
    fun markCreated() {
        val state = target as zi.d_2
        if (zi.d_2.b.getAndSet(state, b4_2.CREATED) == b4_2.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Compare-and-set loop: it reads the current state, decides whether to keep it, and retries
     * until flow.i accepts the swap from that exact value.
     */
    fun updateState(newState: u0) {
        val flow = target as a1_2
        var current: Any?
        var next: u0
        do {
            current = flow.value
            next = current as u0
            val keepCurrent = when {
                // States o0_2 and v0_2.b are always replaced. An l6.c_2 is replaced only by a
                // larger a, so current 2 with new 3 swaps but new 2 keeps current. An l6.l0_2 is
                // never replaced, and any other state throws.
                next is o0_2 || next == v0_2.b -> false
                next is l6.c_2 -> newState.a <= next.a
                next is l6.l0_2 -> true
                else -> throw aj.w_2()
            }
            if (!keepCurrent) {
                next = newState
            }
        } while (!flow.i(current, next))
    }

    override fun x(uri: Uri?): ya.e_2 {
        return ya.a_2(target as ContentResolver, uri, 0)
    }
}
