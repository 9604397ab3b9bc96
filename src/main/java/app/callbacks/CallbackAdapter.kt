/*
 * Serves many listener and resolver interfaces through one adapter, where kind picks what a call
 * does and target is the object it acts on. A caller must pair each kind with a target of the
 * matching type, because branches cast target directly and a mismatch fails with
 * ClassCastException at call time. d, attachCompleter, invoke, j and s switch on kind, while the
 * other methods assume one target type whatever the kind. Shared state is changed only under locks
 * taken from the target or from x2.l.
 */
package app.callbacks

import aj.v1_2
import android.content.ClipData
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.scanner.DocumentScannerBridge
import app.scanning.ScannerIntentRequest
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.MediaCaptureService
import com.pelnorex.leaguesheet.SplashScreenActivity
import app.capture.pipeline.q1_2
import app.layout.l1_2
import ve.b6
import app.web.k2_2

/**
 * One class serving many callback interfaces; [kind] selects the behaviour
 * and [target] is the object that behaviour works on.
 */
class CallbackAdapter(
    val kind: Int,
    val target: Any?,
) : l7.n_2<Any?>, t0.g1_2, CallbackToFutureAdapter.Resolver<Any?>, wb.g_2, df.f_2<Any?>, df.e_2, df.d_2<Any?>,
    n0.h0_2 {

    /**
     * origin does not take part; only kind and target are kept.
     */
    constructor(origin: q7.a_2?, target: Any?, kind: Int) : this(kind, target)

    /**
     * Yields a kind 9 adapter for target whatever value is passed.
     */
    constructor(origin: q7.a_2?, target: Any?, value: Long) : this(9, target)

    override fun a() {
        val activity = target as SplashScreenActivity
        activity.proceed()
    }

    override fun b() {
        val wrapper = target as z0.g_2
        // The lock keeps the check of d and the call to c() atomic against other users of the
        // wrapper; a null d is only logged and c() still runs.
        synchronized(wrapper.b) {
            if (wrapper.d == null) {
                b6.k("ScreenFlashWrapper", "apply: pendingListener is null!")
            }
            wrapper.c()
        }
    }

    /**
     * Copy-on-write removal: the shared list is rebuilt and its field replaced, so a reader still
     * iterating the old list is not disturbed. Only the first equal element goes, so with entries
     * [x, e, e] and entry e the result is [x, e]; if entry is absent the copy keeps every element.
     */
    fun removeFromList() {
        val entry = target as pi.n_2
        synchronized(x2.l.c) {
            val entries = x2.l.h as Iterable<*>
            // Copy of the list without the first element equal to entry
            val list = ArrayList<Any?>(ci.r_2.d(entries))
            var removed = false
            for (element in entries) {
                var keep = true
                // The removed flag stops later duplicates from being dropped.
                if (!removed && element == entry) {
                    removed = true
                    keep = false
                }
                if (keep) {
                    list.add(element)
                }
            }
            x2.l.h = list
        }
    }

    override fun d(result: Any?) {
        // Any kind other than 17, 18 or 21 is treated as an l1_2 target.
        when (kind) {
            // 14 (launch the scanner) moved to app.callbacks.DocumentScanLauncher.onSuccess.
            17 -> (target as u1.i1_2).invoke(result)
            18 -> (target as n1.z0_2).invoke(result)
            21 -> (target as f2.h1_2).invoke(result)
            else -> (target as l1_2).invoke(result)
        }
    }

    /**
     * The returned string is the debug label the futures library attaches to the future; each
     * branch hands completer to a different owner that must later complete it.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (kind) {
            12 -> {
                val repository = target as t0.m0_2
                // Storing the completer under the repository's lock keeps it from racing with
                // other code holding repository.a.
                synchronized(repository.a) {
                    repository.e = completer
                    "CameraRepository-deinit"
                }
            }
            25 -> {
                val job = target as v1_2
                job.S(n1.y0_2(15, completer))
                "Job.asListenableFuture"
            }
            else -> {
                val fetcher = target as y.d0_2
                // Passes fetcher.g and a q1_2 built from fetcher and completer to aj.i0_2.v; the
                // completer is resolved there, not here.
                aj.i0_2.v(fetcher.g, null, null, q1_2(fetcher, completer, null, 13), 3)
                "FetchData for PipeCameraPresence0"
            }
        }
    }

    fun commitContent(contentInfo: w6.q0_2, flags: Int, opts: Bundle?): Boolean {
        val view = target as p.t_2
        val sdkInt = Build.VERSION.SDK_INT
        // extras stays the caller's bundle unless the permission branch below copies it.
        var extras = opts
        // Flag 1 asks for read permission on the content before it is passed on
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and 1) != 0) {
            try {
                (contentInfo.Y as z5.f_2).b()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // Returning false reports to the caller that the content was not committed.
                return false
            }
            val parcelable = (contentInfo.Y as z5.f_2).d() as Parcelable
            extras = if (extras == null) {
                Bundle()
            } else {
                // Copying means the caller's bundle never gains the extra key.
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val info = contentInfo.Y as z5.f_2
        val clip = ClipData(info.getDescription(), ClipData.Item(info.a()))
        val builder: x5.c_2
        // Both branches set the same clip and the same source value 2; only the builder class
        // differs by API level.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = e4.j_2(clip, 2)
        } else {
            val compatBuilder = x5.d_2(0)
            builder = compatBuilder
            compatBuilder.b = clip
            compatBuilder.c = 2
        }
        builder.d(info.c())
        builder.setExtras(extras)
        // Success is reported only when x5.n0_2.j returns null.
        return x5.n0_2.j(view, builder.build()) == null
    }

    override fun invoke(argument: Any?) {
        // Kinds 0 to 5 forward target to one method of the i7.n0_2 argument, while 7 and 8 update
        // fields of a q7.g_2 argument.
        when (kind) {
            0 -> {
                val value = target as i7.e0_2
                (argument as i7.n0_2).u(value)
            }
            1 -> {
                val value = target as i7.e_2
                (argument as i7.n0_2).k(value)
            }
            2 -> {
                val value = target as k7.c_2
                (argument as i7.n0_2).s(value)
            }
            3 -> {
                val source = target as p7.w_2
                (argument as i7.n0_2).u(source.X.R0)
            }
            4 -> {
                val value = target as i7.g0_2
                (argument as i7.n0_2).E(value)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val list = target as List<Nothing>
                (argument as i7.n0_2).A(list)
            }
            7 -> {
                val value = target as i7.j0_2
                (argument as q7.g_2).o = value
            }
            8 -> {
                // Counts add up: with g 3 and e 1, a listener at y 10 and z 2 ends at y 13 and z
                // 3.
                val counts = target as p7.c_2
                val listener = argument as q7.g_2
                listener.y += counts.g
                listener.z += counts.e
            }
            else -> {
                argument as q7.b_2
            }
        }
    }

    override fun j(reader: t0.h1_2) {
        when (kind) {
            11 -> {
                val node = target as k2_2
                // Both a null image and an IllegalStateException end as an error for the current
                // request, with error code 2; the exception is kept as the cause only in the
                // second case.
                try {
                    val image = reader.g()
                    val builder = StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ")
                    val request = node.a as s0.o_2?
                    b6.a(
                        "CaptureNode",
                        builder.append(request?.a).append(", image.isNull = ").append(image == null).toString()
                    )
                    if (image != null) {
                        node.u(image)
                    } else {
                        val current = node.a as s0.o_2?
                        if (current != null) {
                            val requestId = current.a
                            val error = n0.j0_2(2, "Failed to acquire latest image", null)
                            node.y(s0.e_2(requestId, error))
                        }
                    }
                } catch (e: IllegalStateException) {
                    val current = node.a as s0.o_2?
                    if (current != null) {
                        val requestId = current.a
                        val error = n0.j0_2(2, "Failed to acquire latest image", e)
                        node.y(s0.e_2(requestId, error))
                    }
                }
            }
            else -> {
                val provider = target as y.m0_2
                try {
                    val image = reader.g()
                    if (image != null) {
                        val processor = provider.c
                        val info = image.Y()
                        // Metadata that is not a z0.b_2 leaves result null, which sends the image
                        // to close.
                        val result: t0.u_2? = if (info is z0.b_2) info.a else null
                        // && binds tighter, so an image reaches processor.o only when focus is
                        // LOCKED_FOCUSED or PASSIVE_FOCUSED and both other states are CONVERGED;
                        // for example PASSIVE_FOCUSED with one state not CONVERGED is closed.
                        if (result == null || result.x() != t0.s_2.LOCKED_FOCUSED && result.x() != t0.s_2.PASSIVE_FOCUSED
                            || result.q() != t0.r_2.CONVERGED || result.i() != t0.t_2.CONVERGED
                        ) {
                            processor.e0 as wc.a_2
                            // Closing the rejected image releases its slot in the reader.
                            image.close()
                        } else {
                            processor.o(image)
                        }
                    }
                } catch (e: IllegalStateException) {
                    // The failure is only logged, and only when b6.f() returns true; the frame is
                    // skipped.
                    if (b6.f()) {
                        Log.e("CXCP", "Failed to acquire latest image")
                    }
                }
            }
        }
    }

    /**
     * The target is closed once the task finishes, whatever its outcome.
     */
    override fun onComplete(task: df.j_2<Any?>) {
        val closeable: fh.b_2 = target as mh.e_2
        try {
            closeable.close()
        } catch (e: Throwable) {
            // A failure while closing goes to ue.i0_2.a instead of escaping onComplete.
            ue.i0_2.a(e)
        }
    }

    override fun s(e: Exception) {
        when (kind) {
            // 15 (scanner error toast) moved to app.callbacks.DocumentScanLauncher.onFailure.
            16 -> {
                val callbackId = target as String
                // pendingResult is cleared before the error is sent, so that no later result is
                // delivered for a scan that never started.
                DocumentScannerBridge.pendingResult = null
                DocumentScannerBridge.sendError(
                    callbackId,
                    "scanner_unsupported",
                    e.message ?: "could not start document scanner"
                )
            }
            else -> {
                val callback = target as pi.k_2
                // Other kinds report failure by invoking the callback with null; the exception
                // itself is not passed on.
                callback.invoke(null)
            }
        }
    }
}
