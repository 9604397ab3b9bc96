/*
 * Holds two untyped slots, first and second, plus an integer tag, and serves as a small adapter
 * for many unrelated roles: bottom sheet insets, an int lookup array with span entries, a file
 * lock, resource lookup, holder record bookkeeping, pending-result failure, fragment lifecycle
 * forwarding, HTTP callbacks, set pruning and view bound searches. Each secondary constructor
 * fills the slots and sets the tag for one role. Each method then casts first and second to the
 * types that role expects. Calling a method on a holder built for another role therefore fails
 * with a ClassCastException. Most methods ignore the tag; only the Int constructor and toString
 * branch on it.
 */
package app.bridge2

import android.animation.Animator
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsAnimation
import android.view.animation.Animation
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import androidx.work.impl.MultiJobRunnable
import anim.ItemInfo
import app.bridge.SheetInsetsHandler
import availability.AvailabilityChecker
import camera.CameraSessionHandler
import checks.Guards
import com.pelnorex.leaguesheet.MainActivity
import com.pelnorex.leaguesheet.R
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import containers.IndexedMap
import containers.LinkedObjectSet
import containers.LongSlotArray
import containers.ObjectCounter
import containers.ObjectSetBase
import containers.SetView
import containers.SlotMarkers
import errors.StatusFailure
import fragments.EffectOperation
import fragments.FragmentRegistry
import functions.BinaryCall
import functions.UnaryCall
import geometry.EdgeInsets
import hooks.EntryHook
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLDecoder
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import keys.KeySelector
import kotlin.math.max
import options.SessionOptions
import org.json.JSONException
import org.json.JSONObject
import recycler.BoundsCallback
import recycler.BoundsFlags
import recycler.HolderRecord
import recycler.ItemHolder
import recycler.SpanEntry
import app.core.EncoderRegistrar
import runnables.TaggedRunnable
import scoping.Scope
import scoping.ScopedFunction
import settings.OptionFlags
import signals.CancelListener
import slots.ResultSlot
import solver.LinearVariable
import solver.PriorityRow
import support.Bootstrap
import tasks.CompletionListener
import tasks.OnTaskComplete
import tasks.PendingTask
import viewutil.PaddingSnapshot
import app.vision.VisionBridge
import windowinsets.BoundsCompat
import windowinsets.InsetsListener
import windowinsets.WindowInsetsHolder

/**
 * The primary constructor stores its arguments as given, and first and second stay mutable so role
 * methods such as ensureCapacity, lockFile and resetArray can replace slot contents later.
 */
class TaggedHolder(
    val tag: Int,
    var first: Any?,
    var second: Any?
) : OnTaskComplete, InsetsListener, ScopedFunction, CancelListener, HttpCallback, EntryHook {
    /**
     * Takes second before first in its parameter list but still stores each value in its own slot;
     * the Boolean only selects this overload.
     */
    constructor(tag: Int, second: Any?, first: Any?, swapped: Boolean) : this(tag, first, second)
    /**
     * Builds a holder with the given tag and both slots null; the Boolean only selects this
     * overload and does not run the tag-based setup of the Int constructor.
     */
    constructor(tag: Int, empty: Boolean) : this(tag, null, null)
    /**
     * Tag 17 pairs an empty copy-on-write list with a registry; every notify method reads the list
     * from first and the registry from second.
     */
    constructor(manager: FragmentRegistry) : this(17, CopyOnWriteArrayList<Any?>(), manager)
    /**
     * Tag 11 keeps the layout callback in first and a reusable BoundsFlags in second, starting
     * with zero flags. checkViewInBounds and findMatchingView overwrite its fields on every test,
     * so one instance serves every query.
     */
    constructor(callback: BoundsCallback) : this(11, callback, null) {
        val boundsFlags = BoundsFlags()
        boundsFlags.flags = 0
        this.second = boundsFlags
    }
    /**
     * Both tag-16 constructors share a tag and differ only in which slot is filled: an Animation
     * goes to first, an Animator to second.
     */
    constructor(animation: Animation) : this(16, animation, null)
    constructor(animator: Animator) : this(16, null, animator)
    /**
     * Tag 28 splits the animation bounds into lower and upper insets, which the tag-28 branch of
     * toString prints.
     */
    constructor(bounds: WindowInsetsAnimation.Bounds) : this(28, BoundsCompat.lowerBound(bounds), BoundsCompat.upperBound(bounds))
    /**
     * Tag 24 pairs the camera handler with a fresh ResultSlot, and EncoderRegistrar.initInstance
     * runs before the constructor returns.
     */
    constructor(handler: CameraSessionHandler) : this(24, handler, ResultSlot(0)) { EncoderRegistrar.initInstance() }
    /**
     * Tag 25 keeps the key selector in first and a per-key counter in second; areEqual and
     * pruneEntries both depend on this layout.
     */
    constructor(selector: KeySelector) : this(25, selector, null) {
        this.second = ObjectCounter<Any?>()
    }
    /**
     * Tag 13 pairs the options with a fresh ResultSlot and calls Bootstrap.ensureInitialized
     * before returning.
     */
    constructor(options: SessionOptions) : this(13, options, ResultSlot(0)) { Bootstrap.ensureInitialized() }
    /**
     * Tag 18 stores the lock path with ".lck" appended, so "cache" becomes "cache.lck"; second
     * stays null until lockFile opens a channel.
     */
    constructor(filename: String) : this(18, "$filename.lck", null)
    /**
     * Tag 22 stores the Resources in second and, in first, the package name that owns a known
     * string resource; getResourceString searches that package.
     */
    constructor(context: Context) : this(22, null, null) {
        Guards.requirePresent(context)
        val res = context.resources
        this.second = res
        this.first = res.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }
    /**
     * Tag 27 stores the row in second and leaves first null.
     */
    constructor(row: PriorityRow) : this(27, null, row)

    /**
     * Tag 12 builds the record map and slot array used by popFromMap, removeEntry, clearFlag and
     * putListener. Tag 9 builds two sparse arrays, and tag 23 builds a sparse array plus the
     * shared checker. Any other tag gets the two weak maps read by forceFailure and onComplete.
     */
    constructor(tag: Int) : this(tag, null, null) {
        when (tag) {
            12 -> {
                first = IndexedMap<ItemHolder, HolderRecord>(0)
                second = LongSlotArray<ItemHolder>(null)
            }
            9 -> {
                first = SparseIntArray()
                second = SparseIntArray()
            }
            23 -> {
                first = SparseIntArray()
                second = AvailabilityChecker.shared
            }
            else -> {
                // Keys are held weakly, so entries for collected results or listeners drop out on
                // their own; the synchronized wrapper guards each single call, and forceFailure
                // locks the map itself while copying.
                first = Collections.synchronizedMap(WeakHashMap<BasePendingResult<*>, Boolean>())
                second = Collections.synchronizedMap(WeakHashMap<CompletionListener<*>, Boolean>())
            }
        }
    }

    /**
     * Recomputes the bottom sheet root's padding and margins from the window insets and returns
     * the insets unchanged. Base padding comes from the snapshot in second, not from the view's
     * current padding, so repeated inset passes do not keep adding the inset on top of earlier
     * results.
     */
    override fun onApplyInsets(root: View, insets: WindowInsetsHolder): WindowInsetsHolder {
        val controller = first as SheetInsetsHandler
        val originalPadding = second as PaddingSnapshot
        val snapshotStart = originalPadding.start
        val snapshotEnd = originalPadding.end
        val snapshotBottom = originalPadding.bottom
        val impl = insets.impl
        // systemBarsInsets supplies the top, left and right values used below;
        // mandatoryGestureInsets is used only for its bottom value.
        val systemBarsInsets = impl.insetsOf(519)
        val mandatoryGestureInsets = impl.insetsOf(32)

        val behavior = controller.behavior as BottomSheetBehavior<*>

        val insetTop = systemBarsInsets.top
        val insetRight = systemBarsInsets.right
        val insetLeft = systemBarsInsets.left
        // The top inset is recorded on the behavior on every pass, whether or not any padding or
        // margin changes.
        behavior.w = insetTop
        val isRtl = root.layoutDirection == View.LAYOUT_DIRECTION_RTL
        var bottomPadding = root.paddingBottom
        val leftPadding = root.paddingLeft
        val rightPadding = root.paddingRight

        // When o is set, bottom padding becomes the snapshot bottom plus the system bottom inset,
        // for example 16 + 48 = 64, and v records the inset; otherwise the view's current bottom
        // padding is kept.
        val applyBottomInset = behavior.o
        if (applyBottomInset) {
            val bottomInset = insets.systemBottom()
            behavior.v = bottomInset
            bottomPadding = bottomInset + snapshotBottom
        }

        // In right-to-left layouts the snapshot end feeds the left side and the start feeds the
        // right. For example, with start 8, end 24 and left inset 10, RTL gives left padding 34
        // while LTR gives 18.
        val paddingLeft = if (behavior.p) {
            (if (isRtl) snapshotEnd else snapshotStart) + insetLeft
        } else leftPadding

        val paddingRight = if (behavior.q) {
            (if (isRtl) snapshotStart else snapshotEnd) + insetRight
        } else rightPadding

        // Each margin is written only when its behavior flag is set and the value differs.
        // layoutParams is reassigned only if something changed, so an unchanged pass does not
        // request a new layout.
        val lp = root.layoutParams as ViewGroup.MarginLayoutParams
        var shouldUpdateLp = false
        if (behavior.s && lp.leftMargin != insetLeft) {
            lp.leftMargin = insetLeft
            shouldUpdateLp = true
        }
        if (behavior.t && lp.rightMargin != insetRight) {
            lp.rightMargin = insetRight
            shouldUpdateLp = true
        }
        if (behavior.u && lp.topMargin != systemBarsInsets.top) {
            lp.topMargin = systemBarsInsets.top
            shouldUpdateLp = true
        }
        if (shouldUpdateLp) {
            root.layoutParams = lp
        }
        // Top padding is passed through from the view, so only left, right and bottom are driven
        // by insets here.
        root.setPadding(paddingLeft, root.paddingTop, paddingRight, bottomPadding)

        // The gesture bottom inset is stored on the behavior only when the controller asks for it.
        val handleGestureInsets = controller.handleGestureInsets
        if (handleGestureInsets) {
            behavior.m_2 = mandatoryGestureInsets.bottom
        }

        // P is called only when one of the bottom-related values above was just written; pure
        // margin or side padding changes do not trigger it.
        if (applyBottomInset || handleGestureInsets) {
            behavior.P()
        }
        return insets
    }

    /**
     * The int array in first uses -1 for empty slots. A null array is created with size
     * max(capacity, 10) + 1, so capacity 3 gives 11. An array no larger than capacity doubles
     * until it exceeds it, so size 11 with capacity 30 grows to 22, then 44. The copied prefix is
     * kept and the new tail is filled with -1. A capacity below the current size does nothing.
     */
    fun ensureCapacity(capacity: Int) {
        val currentArray = first as IntArray?
        when {
            currentArray == null -> {
                val size = max(capacity, 10) + 1
                first = IntArray(size).also { java.util.Arrays.fill(it, -1) }
            }
            capacity >= currentArray.size -> {
                var newSize = currentArray.size
                while (newSize <= capacity) newSize *= 2
                val dest = IntArray(newSize)
                System.arraycopy(currentArray, 0, dest, 0, currentArray.size)
                first = dest
                java.util.Arrays.fill(dest, currentArray.size, dest.size, -1)
            }
        }
    }

    /**
     * Keeps the array's size but marks every slot empty, and drops the span list in second
     * entirely.
     */
    fun resetArray() {
        val currentArray = first as IntArray?
        if (currentArray != null) {
            java.util.Arrays.fill(currentArray, -1)
        }
        second = null
    }

    /**
     * For the sparse-array roles built by the Int constructor, this empties the array in first.
     */
    fun clearArray() {
        (first as SparseIntArray).clear()
    }

    /**
     * Shifts entries from startIndex right by gap, marks the opened range -1 and moves span
     * entries at or after startIndex up by gap. The copy length keeps the array size fixed, so the
     * last gap entries fall off the end. With size 11, insertGap(2, 3) moves slots 2..7 to 5..10
     * and clears 2..4. Nothing happens when the array is null or startIndex is past its end.
     */
    fun insertGap(startIndex: Int, gap: Int) {
        val currentArray = first as IntArray?
        if (currentArray == null || startIndex >= currentArray.size) return
        val endIndex = startIndex + gap
        // Grows the array first so endIndex is a valid index before the shifted copy is written
        // there.
        ensureCapacity(endIndex)
        val array = first as IntArray
        System.arraycopy(array, startIndex, array, endIndex, array.size - startIndex - gap)
        java.util.Arrays.fill(array, startIndex, endIndex, -1)
        (second as ArrayList<SpanEntry>?)?.let { spans ->
            for (i in spans.size - 1 downTo 0) {
                val item = spans[i]
                if (item.position >= startIndex) item.position += gap
            }
        }
    }

    /**
     * The reverse of insertGap: entries after the removed range move left by gap, and the last gap
     * slots are set to -1. Spans inside [startIndex, endIndex) are deleted and later spans move
     * down, so with removeGap(2, 3) a span at 3 is removed and one at 7 becomes 4. The backward
     * walk lets removeAt run without skipping the next span.
     */
    fun removeGap(startIndex: Int, gap: Int) {
        val currentArray = first as IntArray?
        if (currentArray == null || startIndex >= currentArray.size) return
        val endIndex = startIndex + gap
        ensureCapacity(endIndex)
        val array = first as IntArray
        System.arraycopy(array, endIndex, array, startIndex, array.size - startIndex - gap)
        java.util.Arrays.fill(array, array.size - gap, array.size, -1)
        (second as ArrayList<SpanEntry>?)?.let { spans ->
            for (i in spans.size - 1 downTo 0) {
                val item = spans[i]
                if (item.position >= startIndex) {
                    if (item.position < endIndex) spans.removeAt(i)
                    else item.position -= gap
                }
            }
        }
    }

    /**
     * Takes an exclusive lock on the path in first; FileChannel.lock blocks until the lock is
     * granted. While a channel is held in second, further calls return at once. The channel is
     * stored before locking so the catch block can close it, and any failure leaves second null
     * and is rethrown as an IllegalStateException that wraps the cause.
     */
    @Throws(IOException::class)
    fun lockFile() {
        val lockPath = first as String
        if (second == null) {
            try {
                val lockFile = File(lockPath)
                val parent = lockFile.parentFile
                // Parent directories are created first so opening the output stream does not fail
                // on a missing folder.
                parent?.mkdirs()
                val channel = FileOutputStream(lockFile).channel
                second = channel
                channel?.lock()
            } catch (unableToLock: Throwable) {
                (second as FileChannel?)?.close()
                second = null
                throw IllegalStateException("Unable to lock file: '$lockPath'.", unableToLock)
            }
        }
    }

    companion object {
        @JvmStatic
        fun countRows(count: Int, capacity: Int): Int {
            var rows = 0
            var bufferCount = 0
            for (i in 0 until count) {
                if (++bufferCount == capacity) {
                    ++rows
                    bufferCount = 0
                } else if (bufferCount > capacity) {
                    ++rows
                    bufferCount = 1
                }
            }
            return if (bufferCount + 1 > capacity) rows + 1 else rows
        }

        @JvmStatic
        fun newDefaults(): OptionFlags {
            val flags = OptionFlags()
            flags.enabled = true
            return flags
        }
    }

    /**
     * Looks up a string resource by name in the package stored in first. An identifier of 0 means
     * no such resource, and null is returned instead of calling getString.
     */
    fun getResourceString(name: String): String? {
        val packageName: String = first as String
        val res: Resources = second as Resources
        val id: Int = res.getIdentifier(name, "string", packageName)
        if (id == 0) return null
        return res.getString(id)
    }

    // runTask tag 0 (save a data URL to Downloads) moved to app.bridge2.PermissionGrantTask.

    fun popFromMap(holder: ItemHolder, flag: Int): ItemInfo? {
        val map = first as IndexedMap<ItemHolder, HolderRecord>
        val index = map.indexOfKey(holder)
        if (index >= 0) {
            val value = map.valueAt(index) as HolderRecord?
            if (value != null) {
                val currentFlags = value.flags
                if ((currentFlags and flag) != 0) {
                    val newFlags = currentFlags and flag.inv()
                    value.flags = newFlags
                    val returnValue: ItemInfo? = when (flag) {
                        4 -> value.preInfo
                        8 -> value.postInfo
                        else -> throw IllegalArgumentException("Must provide flag PRE or POST")
                    }
                    // Once neither bit 4 nor bit 8 remains, the record leaves the map and returns
                    // to the pool. returnValue was read before the fields are cleared, so the
                    // caller still gets the info. With flags 12, popping 4 leaves 8 and keeps the
                    // record; popping 8 then recycles it.
                    if ((newFlags and (4 or 8)) == 0) {
                        map.removeAt(index)
                        value.flags = 0
                        value.preInfo = null
                        value.postInfo = null
                        HolderRecord.pool.release(value)
                    }
                    return returnValue
                }
            }
        }
        return null
    }

    /**
     * Snapshots both weak maps under their own locks, then fails entries outside the locks, so
     * callbacks such as onComplete can remove entries without breaking the loop. Unless includeAll
     * is true, only entries whose Boolean value is true are failed. Pending results receive the
     * status through c, and listeners receive it wrapped in a StatusFailure.
     */
    fun forceFailure(includeAll: Boolean, status: Status) {
        val pending = synchronized(first as Map<*, *>) { HashMap<Any?, Any?>(first as Map<*, *>) }
        val sources = synchronized(second as Map<*, *>) { HashMap<Any?, Any?>(second as Map<*, *>) }
        for ((key, value) in pending) {
            if (!includeAll && !(value as Boolean)) continue
            (key as BasePendingResult<*>).c(status)
        }
        for ((key, value) in sources) {
            if (!includeAll && !(value as Boolean)) continue
            (key as CompletionListener<*>).fail(StatusFailure(status))
        }
    }

    // Every registered callback entry ends in an exception.
    fun notifyStart(reverse: Boolean) {
        // If the registry has a parent, the event is first forwarded to the parent registry's
        // dispatcher with true, whatever reverse is, so ancestors see the event before this
        // level's list is read.
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyStart(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Same order as notifyStart for the resume event: the parent is forwarded with true first,
     * then this holder's list is checked.
     */
    fun notifyResume(reverse: Boolean) {
        val registry = second as FragmentRegistry
        val parent = registry.parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyResume(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Pause event with the same parent-first forwarding as the other notify methods.
     */
    fun notifyPause(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyPause(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Stop event: the parent dispatcher is notified first, always with true.
     */
    fun notifyStop(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyStop(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Created event: the parent is notified before the local list is examined.
     */
    fun notifyCreated(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyCreated(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Activity-created event, forwarded to the parent with true before the local list is read.
     */
    fun notifyActivityCreated(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyActivityCreated(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Pre-attach event; the registry is read from second and its parent forwarded first.
     */
    fun notifyPreAttach(reverse: Boolean) {
        val registry = second as FragmentRegistry
        val parent = registry.parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyPreAttach(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Attach event with parent-first forwarding.
     */
    fun notifyAttach(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyAttach(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Detach event with parent-first forwarding.
     */
    fun notifyDetach(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyDetach(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Save-state event with parent-first forwarding.
     */
    fun notifySaveState(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifySaveState(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Configuration event with parent-first forwarding.
     */
    fun notifyConfig(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyConfig(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Low-memory event with parent-first forwarding.
     */
    fun notifyLowMemory(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyLowMemory(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Back event with parent-first forwarding.
     */
    fun notifyBack(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyBack(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Post-resume event with parent-first forwarding.
     */
    fun notifyPostResume(reverse: Boolean) {
        val parent = (second as FragmentRegistry).parent
        if (parent != null) {
            parent.parentRegistry().lifecycleDispatcher.notifyPostResume(true)
        }
        val iterator = (first as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (reverse) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Ends the animator in first, which jumps it to its final state. The verbose log line, which
     * includes the operation from second, is written only when FragmentRegistry.isLoggable(2)
     * returns true.
     */
    override fun onCancel() {
        (first as Animator).end()
        if (FragmentRegistry.isLoggable(2)) {
            Log.v("FragmentManager", "Animator from operation " + (second as EffectOperation?) + " has been canceled.")
        }
    }

    /**
     * second is a default-tag holder whose second map holds listeners; removing this holder's
     * listener from that map means a later forceFailure no longer reaches it.
     */
    override fun onComplete(task: PendingTask<*>) {
        ((second as TaggedHolder).second as MutableMap<Any?, Any?>).remove(first as CompletionListener<*>?)
    }

    /**
     * Tag 27 prints the nine strengths of the variable in first and then the variable, as "[ a b
     * ... ] v", or "[ ] null" when first is null. Tag 28 prints both bounds, and every other tag
     * uses the default Object text.
     */
    override fun toString(): String {
        when (tag) {
            27 -> {
                val variable = first as LinearVariable?
                var text = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        text = text + variable.strengths[i] + " "
                    }
                }
                return text + "] " + variable
            }
            28 -> return "Bounds{lower=" + (first as EdgeInsets?) + " upper=" + (second as EdgeInsets?) + "}"
            else -> return super.toString()
        }
    }

    /**
     * Two values count as equal when the selector maps them to equal keys, compared with equals,
     * so distinct objects with the same key match.
     */
    override fun areEqual(a: Any?, b: Any?): Boolean {
        val selector = first as KeySelector
        return selector.keyOf(a) == selector.keyOf(b)
    }

    /**
     * Scans the slot array from the end for the same holder instance, compared by identity, and
     * stops at the first hit. That slot is marked DELETED and the garbage flag is set, so
     * compaction happens later rather than here. The holder's record is then removed from the map,
     * reset and returned to the pool.
     */
    fun removeEntry(holder: ItemHolder) {
        val slots = second as LongSlotArray<*>
        var i = slots.count() - 1
        while (i >= 0) {
            if (holder !== slots.valueAt(i)) {
                i--
                continue
            }
            val values = slots.values
            val current = values[i]
            val deleted = SlotMarkers.DELETED
            if (current !== deleted) {
                values[i] = deleted
                slots.garbage = true
            }
            break
        }
        val record = (first as IndexedMap<ItemHolder, HolderRecord>).remove(holder) as HolderRecord?
        if (record != null) {
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            HolderRecord.pool.release(record)
        }
    }

    /**
     * Clears bit 1 of the holder's record and does nothing if no record exists; the record stays
     * in the map even if its flags reach 0.
     */
    fun clearFlag(holder: ItemHolder) {
        val record = (first as IndexedMap<ItemHolder, HolderRecord>).get(holder) as HolderRecord? ?: return
        record.flags = record.flags and 1.inv()
    }

    /**
     * Creates a pooled record on first use, then stores the info as postInfo and sets bit 8. That
     * is the bit that popFromMap with flag 8 later clears and reads back.
     */
    fun putListener(holder: ItemHolder, info: ItemInfo?) {
        val records = first as IndexedMap<ItemHolder, HolderRecord>
        var record = records.get(holder) as HolderRecord?
        if (record == null) {
            record = HolderRecord.obtain()
            records.put(holder, record)
        }
        record.postInfo = info
        record.flags = record.flags or 8
    }

    /**
     * The one-argument form delegates to the call in second and the two-argument form to the call
     * in first, so one holder can carry both calls at once.
     */
    override fun invoke(value: Any?): Any? {
        return (second as UnaryCall<Any?, Any?>).invoke(value)
    }

    override fun invoke(scope: Scope, value: Any?): Any? {
        return (first as BinaryCall<Any?, Any?, Any?>).invoke(scope, value)
    }

    /**
     * use closes the response whatever happens. A failed body read is swallowed by runCatching and
     * treated like an empty body, so both cases report "fetch_empty" for the request id in first.
     * A non-empty body goes to recognition with the language list from second.
     */
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        val requestId = first as String
        val languages = second as ArrayList<*>
        response.use {
            val bytes = runCatching { response.body?.readBytes() }.getOrNull()
            if (bytes != null && bytes.size != 0) {
                VisionBridge.decodeAndRecognize(requestId, languages as ArrayList<String>, bytes)
            } else {
                VisionBridge.sendError(requestId, "fetch_empty", "no data")
            }
        }
    }

    /**
     * Transport failures report "fetch_failed" with the exception message, or "io error" when the
     * message is null.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        val requestId = first as String
        VisionBridge.sendError(requestId, "fetch_failed", e.message ?: "io error")
    }

    /**
     * Walks the linked set from head in link order and keeps at most seven entries per key; later
     * entries with an already full key are removed. For example, nine entries with one key lose
     * the eighth and ninth. The counter is cleared first so counts do not carry over from an
     * earlier call.
     */
    override fun pruneEntries(view: SetView<Any?>) {
        val keyCounts = second as ObjectCounter<Any?>
        keyCounts.clear()
        val entries: ObjectSetBase<*> = view.set as LinkedObjectSet<*>
        val keys = entries.elements
        val links = entries.links
        var nextEntryIndex: Int
        var entryIndex = entries.head
        while (entryIndex != Int.MAX_VALUE) {
            // The next index lives in bits 31 to 61 of the link word, and Int.MAX_VALUE ends the
            // chain. It is read before any removal so removing the current key cannot break the
            // walk.
            nextEntryIndex = ((links[entryIndex] shr 31) and 0x7fffffffL).toInt()
            val key = keys[entryIndex]
            val entryKey = (first as KeySelector).keyOf(key)
            val countIndex = keyCounts.findIndex(entryKey)
            var count = if (countIndex >= 0) keyCounts.values[countIndex] else 0
            if (count == 7) {
                view.remove(key)
            } else {
                count = count + 1
                keyCounts.store(count, entryKey)
            }
            entryIndex = nextEntryIndex
        }
    }

    /**
     * Loads the parent and child edges from the callback into the shared BoundsFlags, applies the
     * fixed mask 24579 and returns whether matches accepts it. This overwrites whatever flags a
     * previous query left.
     */
    fun checkViewInBounds(view: View): Boolean {
        val boundsFlags = second as BoundsFlags
        val layoutManager = first as BoundsCallback

        val parentStart = layoutManager.parentStart()
        val parentEnd = layoutManager.parentEnd()
        val childStart = layoutManager.childStart(view)
        val childEnd = layoutManager.childEnd(view)

        boundsFlags.boundsStart = parentStart
        boundsFlags.boundsEnd = parentEnd
        boundsFlags.viewStart = childStart
        boundsFlags.viewEnd = childEnd
        boundsFlags.flags = 24579

        return boundsFlags.matches()
    }

    /**
     * Walks from index toward end, end excluded, stepping 1 or -1, and returns null when index
     * equals end. A preferredFlags match returns at once; for acceptableFlags the last match seen
     * is kept. A zero mask skips its test.
     */
    fun findMatchingView(index: Int, end: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val boundsFlags = second as BoundsFlags
        val layoutManager = first as BoundsCallback
        val parentStart = layoutManager.parentStart()
        val parentEnd = layoutManager.parentEnd()
        // The step follows the direction to end: index 0 with end 3 visits 0, 1, 2, while index 4
        // with end -1 visits 4 down to 0. Parent edges are read once before the loop.
        val step = if (end > index) 1 else -1
        var acceptableMatch: View? = null
        var i = index

        while (i != end) {
            val view = layoutManager.childAt(i)
            val childStart = layoutManager.childStart(view)
            val childEnd = layoutManager.childEnd(view)

            boundsFlags.boundsStart = parentStart
            boundsFlags.boundsEnd = parentEnd
            boundsFlags.viewStart = childStart
            boundsFlags.viewEnd = childEnd

            // The preferred test runs before the acceptable one, so a view passing both returns at
            // once instead of only being kept as the fallback.
            if (preferredFlags != 0) {
                boundsFlags.flags = preferredFlags
                if (boundsFlags.matches()) return view
            }
            if (acceptableFlags != 0) {
                boundsFlags.flags = acceptableFlags
                if (boundsFlags.matches()) acceptableMatch = view
            }

            i += step
        }

        return acceptableMatch
    }
}
