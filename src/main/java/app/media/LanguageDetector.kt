/*
 * Holds four untyped values whose meaning depends on which interface method runs: a() reads them
 * as parameters, a language, a per-renderer support array and an optional display size, while
 * onComplete() reads them as a shared countdown, a shared result map, a callback and the
 * recognizer that just finished. In a(), a first pass over the group's formats finds a pixel cap,
 * and a second pass wraps every track, with a withinLimit flag, into one n_2 list. In
 * onComplete(), several instances share one counter and one map, so only the call that brings the
 * counter to zero goes on to language identification.
 */
package app.media

import android.graphics.Point

import df.s_2

import app.layout.h1_2

import i7.p_2
import i7.u0

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import app.tasks.l0_2

import mg.i0_2
import mg.s1_2

import pi.k_2

import wd.x_2

import z7.j_2
import z7.l
import z7.n_2

/**
 * Holds four captured values; acts either as a video track filter or as the
 * completion callback of a text recognition pass.
 */
class CombinedCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : df.d_2, l {

    override fun a(index: Int, group: u0, support: IntArray): s1_2 {
        val parameters = first as j_2
        val language = second as String?
        val typeSupport = third as IntArray
        val displaySize = fourth as Point?
        val rendererSupport = typeSupport[index]
        // A known display size replaces the limits from parameters; if either limit is
        // Int.MAX_VALUE the first pass is skipped and every track counts as within limit.
        val maxWidth = if (displaySize != null) displaySize.x else parameters.i
        val maxHeight = if (displaySize != null) displaySize.y else parameters.j
        val orientationMayChange = parameters.l

        // Smallest pixel count among formats that still cover about 98% of the fitted viewport.
        var maxPixels = Int.MAX_VALUE
        if (maxWidth != Int.MAX_VALUE && maxHeight != Int.MAX_VALUE) {
            for (trackIndex in 0 until group.a) {
                val format: p_2 = group.d[trackIndex]
                val width = format.v
                val height = format.w
                if (width > 0 && height > 0) {
                    val fitWidth: Int
                    val fitHeight: Int
                    // When orientation may change and the format's shape differs from the
                    // viewport's, the axes are swapped; for example, a 1920x1080 format against a
                    // 1080x1920 viewport is fitted into 1920x1080.
                    if (orientationMayChange && (width > height) != (maxWidth > maxHeight)) {
                        fitWidth = maxHeight
                        fitHeight = maxWidth
                    } else {
                        fitWidth = maxWidth
                        fitHeight = maxHeight
                    }
                    val scaledByHeight = width * fitHeight
                    val scaledByWidth = height * fitWidth
                    // Compares aspect ratios by cross-multiplying: the relatively wider side is
                    // pinned to its fit limit and the other side comes from l0_2.e.
                    val fitted = if (scaledByHeight >= scaledByWidth) {
                        Point(fitWidth, l0_2.e(scaledByWidth, width))
                    } else {
                        Point(l0_2.e(scaledByHeight, height), fitHeight)
                    }
                    val formatWidth = format.v
                    val pixels = formatWidth * height
                    // The 0.98 factor truncates, so a fitted 1920 becomes a threshold of 1881; a
                    // format must reach the threshold on both axes, and the smallest qualifying
                    // pixel count becomes the cap.
                    if (formatWidth >= (fitted.x * 0.98f).toInt() &&
                        height >= (fitted.y * 0.98f).toInt() &&
                        pixels < maxPixels
                    ) {
                        maxPixels = pixels
                    }
                }
            }
        }

        val builder: i0_2 = mg.l0_2.l()
        for (trackIndex in 0 until group.a) {
            val format: p_2 = group.d[trackIndex]
            val width = format.v
            val height = format.w
            // Formats with an unknown dimension get -1, so once a cap exists they are never within
            // limit.
            val pixels = if (width != -1 && height != -1) width * height else -1
            val withinLimit = maxPixels == Int.MAX_VALUE || pixels != -1 && pixels <= maxPixels
            builder.c(n_2(index, group, trackIndex, parameters, support[trackIndex], language, rendererSupport, withinLimit))
        }
        return builder.f()
    }

    override fun onComplete(task: df.j_2) {
        val remaining = first as AtomicInteger
        @Suppress("UNCHECKED_CAST")
        val results = second as ConcurrentHashMap<String, ih.e_2>
        val callback = third as k_2
        // The recognizer is closed before the countdown, and any failure from close is ignored so
        // the counter is still decremented.
        val recognizer = fourth as ih.f_2?
        runCatching { (recognizer as fh.b_2).close() }

        // Once every recognizer is done, identify the language of each non-blank text;
        // if all texts are blank, hand back the Latin result.
        if (remaining.decrementAndGet() == 0) {
            // A LinkedHashMap keeps the non-blank entries in the order they were read from
            // results.
            val nonBlank = LinkedHashMap<String, ih.e_2>()
            for (entry in results.entries) {
                val text = entry.value.b
                if (text.isNotBlank()) {
                    nonBlank.put(entry.key, entry.value)
                }
            }
            if (nonBlank.isEmpty()) {
                // If results has no "latin" key, the callback receives null.
                callback.invoke(results.get("latin"))
            } else {
                val languages = ConcurrentHashMap<Any, Any>()
                // pending and languages are shared by every identification task started below.
                val pending = AtomicInteger(nonBlank.size)
                for (entry in nonBlank.entries) {
                    val key = entry.key
                    val value = entry.value
                    val identifier = wc.e_2.h.value as bh.b_2
                    val text = value.b
                    val identifierImpl = identifier as dh.b_2
                    x_2.h(text, "Text can not be null")
                    val identification = identifierImpl.e0.get() as dh.f_2?
                    x_2.j(identification != null, "LanguageIdentification has been closed")
                    val flag = identification!!.c.get()
                    val identifyTask: s_2 = identification.a(
                        identifierImpl.Z,
                        dh.e_2(identifierImpl, identification, text, !flag),
                        identifierImpl.f0.Y as df.n_2
                    )
                    val store = h1_2(languages, key, value, 8)
                    val onSuccess = p7.n_2(21, store)
                    // Success and completion listeners are registered separately on each task; the
                    // completion listener gets pending, languages, nonBlank, callback and results.
                    identifyTask.d(df.l.a, onSuccess)
                    identifyTask.a(androidx.work.d_2(pending, languages, nonBlank, callback, results))
                }
            }
        }
    }
}
