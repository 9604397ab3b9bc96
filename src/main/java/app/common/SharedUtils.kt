/*
 * Stateless helpers that map small integer codes to names and HTTP method names to codes, combine
 * hash values, finish protobuf field descriptors, append to string builders, and fill
 * StreamInfoGroup lists with stream size entries. Only parseMethodOrZero calls another helper: it
 * wraps parseMethod and turns its failures into 0. Methods that take a builder or list change it
 * in place, so the caller sees the added content after the call.
 */
package app.common

import android.util.Log
import camera.media.ImageHelper
import codec.ProtobufTag
import com.google.firebase.encoders.FieldDescriptor
import java.util.ArrayList
import java.util.Locale
import message.TextMessage
import queue.ActionQueue
import stream.StreamHeight
import stream.StreamInfo
import stream.StreamInfoGroup
import stream.StreamMode
import stream.StreamWidth

object SharedUtils {
    /**
     * Only 1 through 9 have names; any other value, including 0, throws NullPointerException
     * instead of returning a default.
     */
    fun toConstraintName(constraint: Int): String = when (constraint) {
        1 -> "NONE"
        2 -> "LEFT"
        3 -> "TOP"
        4 -> "RIGHT"
        5 -> "BOTTOM"
        6 -> "BASELINE"
        7 -> "CENTER"
        8 -> "CENTER_X"
        9 -> "CENTER_Y"
        else -> throw NullPointerException()
    }


    /**
     * Null and any name that parseMethod rejects both give 0, so 0 means unknown; matching is
     * case-sensitive, so "POST" gives 3 but "post" gives 0.
     */
    fun parseMethodOrZero(method: String?): Int = if (method == null) {
        0
    } else {
        try {
            parseMethod(method)
        } catch (e: IllegalArgumentException) {
            0
        }
    }


    /**
     * Int.hashCode is the value itself, so hashIntCombine(5, 3, 31) is (5 + 3) * 31 = 248; large
     * results wrap around like any Int arithmetic.
     */
    fun hashIntCombine(value: Int, bias: Int, multiplier: Int): Int =
        (value.hashCode() + bias) * multiplier


    /**
     * A Float hashes to its bit pattern, so 0.0f and -0.0f give different results.
     */
    fun hashFloatCombine(value: Float, bias: Int, multiplier: Int): Int =
        (value.hashCode() + bias) * multiplier


    /**
     * A Boolean hashes to 1231 for true and 1237 for false, so hashBooleanCombine(0, 1, true) is
     * 1231.
     */
    fun hashBooleanCombine(bias: Int, multiplier: Int, flag: Boolean): Int =
        (flag.hashCode() + bias) * multiplier


    /**
     * Finishes target with the protobuf tag and discards the built descriptor, then returns a
     * fresh builder for the field called name so the caller can chain on to the next field.
     */
    fun addPropertyThenStart(
        property: Int,
        target: FieldDescriptor.Builder,
        name: String,
    ): FieldDescriptor.Builder {
        target.withProperty(ProtobufTag(property)).build()
        return FieldDescriptor.builder(name)
    }


    fun addPropertyAndBuild(property: Int, target: FieldDescriptor.Builder): FieldDescriptor =
        target.withProperty(ProtobufTag(property)).build()


    /**
     * The number goes between the two strings, so concatWithInt(7, "a", "b") gives "a7b".
     */
    fun concatWithInt(middle: Int, prefix: String, suffix: String): String =
        StringBuilder(prefix).append(middle).append(suffix).toString()


    /**
     * Returns the builder's whole content, including anything the caller appended before, not just
     * the two new parts.
     */
    fun appendIntAndString(value: Int, suffix: String, sb: StringBuilder): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }


    fun appendIntAndChar(sb: StringBuilder, value: Int, suffix: Char): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }


    fun appendTwoStrings(sb: StringBuilder, first: String, second: String): String {
        sb.append(first)
        sb.append(second)
        return sb.toString()
    }


    /**
     * args is copied to exactly count entries: a shorter array is padded with nulls and a longer
     * one is cut, so with three args and count 2 only the first two reach the format.
     */
    fun formatChecked(
        args: Array<Any?>,
        count: Int,
        locale: Locale,
        format: String,
        expression: String,
    ): String = String.format(locale, format, *args.copyOf(count))


    /**
     * Returns a new empty group, so the caller can keep filling the returned value while the
     * finished one stays in the list.
     */
    fun addToList(
        list: ArrayList<StreamInfoGroup>,
        group: StreamInfoGroup,
    ): StreamInfoGroup {
        list.add(group)
        return StreamInfoGroup()
    }


    fun addBoundPairToList(
        width: StreamWidth,
        height: StreamHeight,
        target: StreamInfoGroup,
        list: ArrayList<StreamInfoGroup>,
        previous: StreamInfoGroup,
    ): StreamInfoGroup {
        // The new entry goes into target, but it is previous that is appended to list. A fresh
        // empty group is returned for the caller to fill next.
        target.add(ImageHelper.newStreamInfo(width, height, StreamInfo.defaultMode))
        list.add(previous)
        return StreamInfoGroup()
    }


    /**
     * Same as addPropertyAndBuild, but the built descriptor is dropped.
     */
    fun addPropertyAndBuildVoid(property: Int, builder: FieldDescriptor.Builder) {
        builder.withProperty(ProtobufTag(property)).build()
    }


    fun postLogHandler(message: String, handler: ActionQueue) {
        handler.enqueue(TextMessage(message))
    }


    /**
     * second is the log tag, and the logged text is the builder after first has been appended.
     */
    fun logBuilderMessage(builder: StringBuilder, first: String, second: String) {
        builder.append(first)
        Log.d(second, builder.toString())
    }


    fun addDescriptorPair(
        builder: StreamInfoGroup,
        streamInfo: StreamInfo,
        width: StreamWidth,
        height: StreamHeight,
        mode: StreamMode,
    ) {
        // streamInfo goes in first and the newly built entry second, so the group keeps that
        // order.
        builder.add(streamInfo)
        builder.add(ImageHelper.newStreamInfo(width, height, mode))
    }


    fun addTwoDescriptors(
        firstWidth: StreamWidth,
        firstHeight: StreamHeight,
        builder: StreamInfoGroup,
        secondWidth: StreamWidth,
        secondHeight: StreamHeight,
    ) {
        // Both entries share the default mode and differ only in size.
        val mode = StreamInfo.defaultMode
        builder.add(ImageHelper.newStreamInfo(firstWidth, firstHeight, mode))
        builder.add(ImageHelper.newStreamInfo(secondWidth, secondHeight, mode))
    }


    /**
     * An unknown code gives the text "null", not a null reference.
     */
    fun toDataSourceName(dataSource: Int): String = when (dataSource) {
        1 -> "LOCAL"
        2 -> "REMOTE"
        3 -> "DATA_DISK_CACHE"
        4 -> "RESOURCE_DISK_CACHE"
        5 -> "MEMORY_CACHE"
        else -> "null"
    }


    /**
     * The sixteen names map to 1 through 16 in the order listed; null throws NullPointerException,
     * and any other string throws IllegalArgumentException, which parseMethodOrZero catches.
     */
    fun parseMethod(name: String?): Int = when (name) {
        null -> throw NullPointerException("Name is null")
        "GET" -> 1
        "PUT" -> 2
        "POST" -> 3
        "DELETE" -> 4
        "HEAD" -> 5
        "OPTIONS" -> 6
        "TRACE" -> 7
        "CONNECT" -> 8
        "PATCH" -> 9
        "PROPFIND" -> 10
        "PROPPATCH" -> 11
        "MKCOL" -> 12
        "MOVE" -> 13
        "COPY" -> 14
        "LOCK" -> 15
        "UNLOCK" -> 16
        else -> throw IllegalArgumentException("No enum constant fi.iki.elonen.NanoHTTPD.Method.$name")
    }
}
