/*
 * Bundles unrelated single-method callbacks into one class whose constructor's kind chooses how
 * map and apply behave, next to static helpers. createAdapter builds a MediaCodec through
 * createCodec, configures and starts it, and wraps it in a synchronous adapter. apply either turns
 * a postview packet into a rotated bitmap or builds an ImagePacket whose size, crop and sensor
 * transform follow the EXIF rotation. scheduleTimeout and awaitTimeout share Timeout's static
 * head, heap queue and condition as a deadline-ordered priority queue for a watchdog thread. Other
 * helpers resolve feature groups, classify stream sizes and marshal mapped items into Parcel
 * bytes.
 */
package camera.media

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Trace
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageProcessingUtil
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk
import bundling.ToBundleMapper
import callbacks.Handler
import checks.Checks
import codec.CodecAdapter
import codec.CodecAdapterFactory
import codec.CodecInfo
import codec.LoudnessController
import codec.SyncCodecAdapter
import codecconfig.CodecConfiguration
import com.google.android.gms.location.LastLocationRequest
import common.UnmatchedBranchException
import contracts.Operation
import exifio.ExifReader
import extractor.OutputTarget
import extractor.SeekTable
import extractor.TrackTarget
import features.FeatureSelection
import features.UseCaseKind
import featureset.Feature
import functions.Mapper
import imaging.CameraUseCase
import imaging.CaptureException
import imaging.CapturedImage
import imaging.ClosingReader
import imaging.SessionSetup
import info.ResultImageInfo
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import listeners.ListenerCall
import listeners.ListenerKey
import loader.DelegatingLoader
import loader.Loader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.WebUrl
import location.LocationCall
import location.LocationClient
import logging.Logger
import mapping.RawRecord
import mapping.ValueMapper
import metadata.EmptyMetadata
import packets.ImagePacket
import processing.InputBundle
import quirks.DeviceQuirkList
import readers.ImageReaderWrapper
import records.LabeledItem
import records.RecordWrapper
import resolution.GroupUnsupported
import resolution.RequirementMissing
import resolution.ResolvedGroup
import resolution.UseCaseUnsupported
import selection.NoFeatures
import shared.FeatureGroupResolver
import shared.ItemList
import sizes.SizeUtils
import streams.CameraDetails
import streams.CaptureSettings
import streams.MetadataBundle
import streams.SizeClass
import streams.SizeDefinition
import streams.SizeSource
import streams.StreamUsage
import streams.SurfaceKind
import streams.SurfaceSpec
import tasks.CompletionSource
import tasks.PendingTask
import tasks.TaskCallback
import time.Clock
import transform.ExifData
import transform.TransformHelper
import usecases.UseCaseTypes
import util.ArrayUtils
import util.ImageUtils
import video.RetrieverInitializer
import watchdog.Timeout
import watchdog.WatchdogThread

/**
 * kind is fixed at construction and read only by map and apply: 10 selects RecordWrapper in map,
 * 24 and 25 select the postview and packet branches of apply, and any other value takes the
 * default branch of both.
 */
class ImageHelper(val kind: Int) : Clock, OutputTarget, LoaderFactory, RetrieverInitializer, ValueMapper, Handler,
    TaskCallback, ListenerCall, LocationCall, Operation, CodecAdapterFactory {
    /**
     * Wall-clock milliseconds, so successive values can jump if the system clock is changed.
     */
    override fun now(): Long = System.currentTimeMillis()

    /**
     * Loads of WebUrl to InputStream are handed to whatever loader the given factory builds for
     * that pair.
     */
    override fun create(factory: MultiLoaderFactory): Loader =
        DelegatingLoader(factory.build(WebUrl::class.java, InputStream::class.java), 1)

    /**
     * client must be a LocationClient and completion a CompletionSource, or the casts throw
     * ClassCastException; the last known location is requested with a default-built request and
     * reported through that source.
     */
    override fun accept(client: Any?, completion: Any?) {
        val source = completion as CompletionSource
        (client as LocationClient).requestLastLocation(LastLocationRequest.Builder().build(), source)
    }

    /**
     * Passes every argument unchanged to removeUpdates and adds no checks of its own.
     */
    override fun execute(
        client: LocationClient,
        looper: ListenerKey,
        flag: Boolean,
        completion: CompletionSource
    ) {
        client.removeUpdates(looper, flag, completion)
    }

    /**
     * As an output target this object accepts no tracks, seek map or end signal; each such call
     * throws UnsupportedOperationException.
     */
    override fun endTracks() {
        throw UnsupportedOperationException()
    }

    /**
     * Creates, configures and starts the codec in that order, which MediaCodec's state machine
     * requires. On an IOException or RuntimeException after creation the codec is released before
     * rethrowing, so the caller never receives a half-set-up codec. If createCodec itself throws,
     * mediaCodec is still null and nothing is released.
     */
    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter {
        var mediaCodec: MediaCodec? = null
        try {
            mediaCodec = createCodec(configuration)
            Trace.beginSection("configureCodec")
            val surface = configuration.surface as Surface?
            // Without an output surface, codecs that allow it are configured with a detached surface.
            val configFlags = if (surface == null
                && (configuration.codecInfo as CodecInfo).detachedSurfaceSupported
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
            )
                // The detached-surface flag is used only when no surface is given, the codec info
                // reports support and the platform is at least VANILLA_ICE_CREAM; in every other
                // case the flags are 0.
                MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE
            else
                0
            mediaCodec.configure(
                configuration.mediaFormat as MediaFormat?,
                surface,
                configuration.crypto as MediaCrypto?,
                configFlags
            )
            Trace.endSection()
            // start is valid only after configure has returned, so the two trace sections run in
            // this fixed order.
            Trace.beginSection("startCodec")
            mediaCodec.start()
            Trace.endSection()
            // The adapter receives the started codec and an optional loudness controller; from
            // here on the codec is released through the adapter, not here.
            return SyncCodecAdapter(mediaCodec, configuration.loudnessController as LoudnessController?)
        } catch (e: IOException) {
            mediaCodec?.release()
            throw e
        } catch (e: RuntimeException) {
            mediaCodec?.release()
            throw e
        }
    }

    /**
     * data must be a ParcelFileDescriptor; the retriever reads from its underlying descriptor.
     */
    override fun initialize(mediaMetadataRetriever: MediaMetadataRetriever, data: Any?) {
        mediaMetadataRetriever.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
    }

    override fun seekMap(seekTable: SeekTable) {
        throw UnsupportedOperationException()
    }

    override fun track(id: Int, type: Int): TrackTarget {
        throw UnsupportedOperationException()
    }

    /**
     * Ignores the task and always yields null.
     */
    override fun then(task: PendingTask): Any? = null

    /**
     * With kind 10 the value must be a RawRecord and is wrapped; with any other kind it must be a
     * LabeledItem, and a null label maps to the empty string.
     */
    override fun map(value: Any?): Any? = when (kind) {
        10 -> RecordWrapper(value as RawRecord)
        else -> {
            val label = (value as LabeledItem).label as String?
            label ?: ""
        }
    }

    override fun apply(input: Any?): Any? {
        return when (kind) {
            // Only YUV_420_888, JPEG and JPEG_R are accepted; reader is declared outside the try
            // so the finally block can close it on both success and failure.
            24 -> {
                // Turns a postview packet into a bitmap rotated by its rotation degrees.
                val packet = input as ImagePacket
                val format = packet.format
                val data = packet.data
                val rotationDegrees = packet.rotationDegrees
                var reader: ClosingReader? = null
                try {
                    val bitmap: Bitmap
                    if (format == ImageFormat.YUV_420_888) {
                        val image = data as CapturedImage
                        // A rotation of 90 or 270 swaps the axes, so a 640x480 image rotated 90
                        // gets a 480x640 RGBA reader; 0 and 180 keep 640x480.
                        val swapped = rotationDegrees % 180 != 0
                        val width = if (swapped) image.height() else image.width()
                        val height = if (swapped) image.width() else image.height()
                        val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
                        reader = ClosingReader(ImageReaderWrapper(imageReader))
                        // The direct buffer holds four bytes per RGBA pixel of the unrotated
                        // image, 640*480*4 = 1,228,800 bytes in the example above.
                        val converted = ImageProcessingUtil.c(
                            image,
                            reader,
                            ByteBuffer.allocateDirect(image.width() * image.height() * 4),
                            rotationDegrees
                        )
                        // The input image is closed before the null check, so it is released
                        // whether or not a converted image came back.
                        image.close()
                        if (converted == null) {
                            throw CaptureException(0, "Can't covert YUV to RGB", null)
                        }
                        // The converted image is closed right after its pixels are copied into the
                        // bitmap.
                        bitmap = ImageUtils.toBitmap(converted)
                        converted.close()
                    } else if (format != ImageFormat.JPEG && format != ImageFormat.JPEG_R) {
                        // An unknown format throws IllegalArgumentException, which the catch below
                        // does not wrap, so it reaches the caller unchanged.
                        throw IllegalArgumentException("Invalid postview image format : $format")
                    } else {
                        val image = data as CapturedImage
                        val source = ImageUtils.toBitmap(image)
                        image.close()
                        val matrix = Matrix()
                        matrix.postRotate(rotationDegrees.toFloat())
                        // Rotation is applied with filtering on, so a 4000x3000 JPEG with 90
                        // degrees becomes a 3000x4000 bitmap.
                        bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                        reader = null
                    }
                    bitmap
                } catch (e: UnsupportedOperationException) {
                    // Only UnsupportedOperationException is wrapped, with a message naming YUV for
                    // YUV_420_888 and JPEG for anything else.
                    val source = if (format == ImageFormat.YUV_420_888) "YUV" else "JPEG"
                    throw CaptureException(0, "Can't convert $source to bitmap", e)
                } finally {
                    reader?.close()
                }
            }
            // Builds an ImagePacket from a captured image and its request; a JPEG image also gets
            // its EXIF data parsed here.
            25 -> {
                val bundle = input as InputBundle
                val image = bundle.image
                val request = bundle.request
                var exif: ExifData? = null
                if (ImageUtils.isJpegFormat(image.format)) {
                    try {
                        // The buffer is rewound before copying and rewound again after parsing, so
                        // later readers of the plane start at position zero.
                        val buffer = image.planes()[0].buffer()
                        (buffer as Buffer).rewind()
                        val bytes = ByteArray(buffer.capacity())
                        buffer.get(bytes)
                        val stream = ByteArrayInputStream(bytes)
                        exif = ExifData(ExifReader(stream))
                        (image.planes()[0].buffer() as Buffer).rewind()
                    } catch (e: IOException) {
                        // Any IOException while reading EXIF becomes a CaptureException with code
                        // 1.
                        throw CaptureException(
                            1,
                            "Failed to extract EXIF data.",
                            e
                        )
                    }
                }
                // When the rotation quirk is present, the JPEG-specific block is skipped and the
                // image falls through to the packet built from the request's values below.
                val rotationQuirk =
                    DeviceQuirkList.QUIRKS.find(ImageCaptureRotationOptionQuirk::class.java) as ImageCaptureRotationOptionQuirk?
                if (rotationQuirk != null) {
                    val rotationOption = CaptureSettings.ROTATION_OPTION
                } else if (ImageUtils.isJpegFormat(image.format)) {
                    Checks.checkNotNull(
                        exif,
                        "JPEG image must have exif."
                    )
                    val bufferSize =
                        Size(image.width(),
                        image.height())
                    // Relative rotation is the request's rotation minus the EXIF rotation, for
                    // example 90 - 0 = 90; after normalization it decides whether the packet size
                    // swaps width and height.
                    val relativeRotation = request.rotationDegrees - exif!!.rotation()
                    val rotatedSize: Size = if (TransformHelper.isAxisSwapped(
                            TransformHelper.normalizeDegrees(
                                relativeRotation
                            ))
                    ) { // Switch width height if orientations are different.
                        Size(
                            bufferSize.height,
                            bufferSize.width
                        )
                    } else {
                        bufferSize
                    }
                    // The matrix maps the unrotated buffer rectangle onto the rotated one through
                    // the relative rotation and is used for both the crop rect and the sensor
                    // transform.
                    val matrix = TransformHelper.rectToRect(
                        RectF(
                            0f,
                            0f,
                            bufferSize.width.toFloat(),
                            bufferSize.height.toFloat()
                        ),
                        RectF(
                            0f,
                            0f,
                            rotatedSize.width.toFloat(),
                            rotatedSize.height.toFloat()
                        ),
                        relativeRotation,
                        false
                    )

                    // The request's crop rect is mapped into rotated coordinates; a rotation can
                    // leave left above right or top below bottom, so sort restores the ordering
                    // before rounding to whole pixels.
                    val cropRectFloat = RectF(request.cropRect)
                    matrix.mapRect(cropRectFloat)
                    cropRectFloat.sort()
                    val cropRect = Rect()
                    cropRectFloat.round(cropRect)
                    // Since size and crop already include the relative rotation, the packet
                    // carries the EXIF rotation instead of the request's.
                    val rotationDegrees: Int = exif.rotation()
                    // The request's matrix is copied so it is not mutated; postConcat then appends
                    // the buffer-to-rotated mapping after the sensor-to-buffer step.
                    val sensorToBufferTransform =
                        Matrix(request.sensorToBuffer)
                    sensorToBufferTransform.postConcat(matrix)

                    // Metadata comes only from a ResultImageInfo; any other image info yields an
                    // EmptyMetadata.
                    val metadata: MetadataBundle =
                        if (image.imageInfo() is ResultImageInfo) {
                            (image.imageInfo() as ResultImageInfo).metadata
                        } else {
                            EmptyMetadata()
                        }

                    image.format
                    return ImagePacket(
                        image,
                        exif,
                        image.format,
                        rotatedSize,
                        cropRect,
                        rotationDegrees,
                        sensorToBufferTransform,
                        metadata
                    )
                }
                // Non-JPEG images, and JPEGs under the rotation quirk, keep the request's crop,
                // rotation and sensor transform, and the packet size is the raw image size.
                val inputCropRect = request.cropRect
                val rotationDegrees: Int = request.rotationDegrees
                val sensorToBufferTransform = request.sensorToBuffer
                val metadata: MetadataBundle =
                    if (image.imageInfo() is ResultImageInfo) {
                        (image.imageInfo() as ResultImageInfo).metadata
                    } else {
                        EmptyMetadata()
                    }
                val rotatedSize =
                    Size(
                        image.width(),
                        image.height()
                    )
                // A JPEG reaching this path must still have EXIF, which the extraction above
                // supplies unless it threw.
                if (ImageUtils.isJpegFormat(image.format)) {
                    Checks.checkNotNull(
                        exif,
                        "JPEG image must have Exif."
                    )
                }
                ImagePacket(
                    image,
                    exif,
                    image.format,
                    rotatedSize,
                    inputCropRect,
                    rotationDegrees,
                    sensorToBufferTransform,
                    metadata
                )
            }
            else -> input as ByteArray?
        }
    }

    companion object {

        /**
         * Shared instances with kinds 21, 22 and 23, so map expects a LabeledItem and apply just
         * casts its input to ByteArray?.
         */
        @JvmField
        val BUNDLE_SERIALIZER: ImageHelper = ImageHelper(21)
        @JvmField
        val OUTPUT_SELECTOR: ImageHelper = ImageHelper(22)
        @JvmField
        val SURFACE_PROVIDER: ImageHelper = ImageHelper(23)

        /**
         * The first call creates the head sentinel and starts a daemon watchdog thread, which does
         * not keep the process alive; later calls reuse them while head is non-null.
         */
        @JvmStatic
        fun scheduleTimeout(node: Timeout) {
            if (Timeout.head == null) {
                Timeout.head = Timeout()
                val thread: Thread = WatchdogThread("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val nanoTime = System.nanoTime()
            val timeoutNanos = node.timeoutNanos
            val hasDeadline = node.hasDeadline
            // With both a timeout and a deadline the earlier one wins: a 5 s timeout and a
            // deadline 2 s away give timeoutAt = now + 2 s. A timeout alone gives now plus the
            // timeout, a deadline alone gives the deadline, and neither throws AssertionError, so
            // callers must set at least one.
            if (timeoutNanos != 0L && hasDeadline) {
                node.timeoutAt = Math.min(timeoutNanos, node.deadlineNanoTime() - nanoTime) + nanoTime
            } else if (timeoutNanos != 0L) {
                node.timeoutAt = nanoTime + timeoutNanos
            } else {
                if (!hasDeadline) {
                    throw AssertionError()
                }
                node.timeoutAt = node.deadlineNanoTime()
            }
            // The heap is 1-based: size is raised first and the node is inserted at that index,
            // leaving slot 0 unused and slot 1 as the earliest deadline.
            val heap = Timeout.queue
            val size = heap.size + 1
            heap.size = size
            val items = heap.items as Array<Timeout?>
            // Grow the heap array once it is full.
            if (size == items.size) {
                // When size reaches the array length, the array is replaced by one twice that
                // size, for example 8 slots become 16.
                val grown = arrayOfNulls<Timeout>(size * 2)
                ArrayUtils.copyInto(0, 0, 14, items, grown)
                heap.items = grown
            }
            heap.insertAt(size, node)
            // The new node became the earliest deadline, so wake the watchdog.
            if (node.index == 1) {
                Timeout.condition.signal()
            }
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): Timeout? {
            val queue = Timeout.queue
            // Slot 1 holds the earliest timeoutAt, so only this node needs checking.
            val first = (queue.items as Array<Timeout?>)[1]
            if (first == null) {
                val startNanos = System.nanoTime()
                Timeout.condition.await(Timeout.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                // After the idle wait, head is returned only if the queue is still empty and the
                // full idle time really passed; a signal or early wakeup yields null so the caller
                // checks again.
                if ((queue.items as Array<Timeout?>)[1] == null && System.nanoTime() - startNanos >= Timeout.idleTimeoutNanos) {
                    return Timeout.head
                }
                return null
            }
            val nanoTime = System.nanoTime()
            val waitNanos = first.timeoutAt - nanoTime
            // A node not yet due causes a wait for the remaining time, for example timeoutAt
            // 1,000,500 at now 1,000,000 waits 500 ns, and then null, because an insert may have
            // placed an earlier node in slot 1 meanwhile.
            if (waitNanos > 0L) {
                Timeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // A due node is removed from the heap and its state set to 2 before being returned to
            // the watchdog.
            queue.remove(first)
            first.state = 2
            return first
        }

        /**
         * The codec is created by the name in the configuration's codec info, inside a trace
         * section named after it; createByCodecName throws IOException when the codec cannot be
         * created.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(configuration: CodecConfiguration): MediaCodec { val name =
            (configuration.codecInfo as CodecInfo).name
            Trace.beginSection("createCodec:$name")
            val mediaCodec =
                MediaCodec.createByCodecName(name)
            Trace.endSection()
            return mediaCodec }

    @JvmStatic
    fun createLine(startX: Float, startY: Float, endX: Float, endY: Float): Path {
        // The path holds a single straight segment from the start point to the end point.
        val path = Path()
        path.moveTo(startX, startY)
        path.lineTo(endX, endY)
        return path
    }

    /**
     * Returns null when there are no required or preferred features. Otherwise the first failing
     * check decides the outcome: an undefined use case, then a required feature whose requirement
     * is missing. Preferred features with a missing requirement are dropped and only logged, and
     * the resolver decides on the remaining preferred list.
     */
    @JvmStatic
    fun resolveFeatureGroup(
        sessionConfig: SessionSetup,
        cameraInfo: CameraDetails
    ): FeatureSelection? {
        val resolver = FeatureGroupResolver(cameraInfo)
        Logger.debug("ResolvedFeatureGroup", "resolveFeatureGroup: sessionConfig = $sessionConfig, lensFacing = ${cameraInfo.lensFacing()}")
        val required = sessionConfig.requiredFeatures as Set<Feature>
        val preferred = sessionConfig.preferredFeatures as List<Feature>

        if (required.isEmpty() && preferred.isEmpty()) {
            return null
        }
        val useCases = sessionConfig.useCases as List<CameraUseCase>
        if (required.isEmpty() && preferred.isEmpty()) {
            throw IllegalArgumentException("Must have at least one required or preferred feature")
        }
        val result: Any? = run {
            for (element in useCases) {
                if (UseCaseTypes.typeOf(element) == UseCaseKind.UNDEFINED) {
                    return@run UseCaseUnsupported(element)
                }
            }
            for (feature in required) {
                val missing = FeatureGroupResolver.findMissingRequirement(feature, useCases)
                if (missing != null) {
                    return@run missing
                }
            }
            // Preferred features keep their order; a feature is dropped only when
            // findMissingRequirement returns non-null.
            val filteredPreferred = ArrayList<Feature>()
            for (feature in preferred) {
                val missing = FeatureGroupResolver.findMissingRequirement(feature, useCases)
                if (missing != null) {
                    Logger.debug("DefaultFeatureGroupResolver", "resolveFeatureGroup: filtered out preferred feature due to $missing")
                }
                if (missing == null) {
                    filteredPreferred.add(feature)
                }
            }
            Logger.debug("DefaultFeatureGroupResolver", "resolveFeatureGroup: filteredPreferredFeatures = $filteredPreferred")
            resolver.resolve(sessionConfig, filteredPreferred, 0, NoFeatures.INSTANCE)
        }
        // Only a ResolvedGroup yields a value; every other outcome throws IllegalArgumentException
        // with a matching message, and an unknown result type throws UnmatchedBranchException.
        return when (result) {
            is ResolvedGroup -> {
                val group = result.group
                Logger.debug("ResolvedFeatureGroup",
                    "resolvedFeatureGroup = $group")
                group
            }
            is GroupUnsupported -> {
                throw IllegalArgumentException("Feature group is not supported")}
            is UseCaseUnsupported -> {
                throw IllegalArgumentException("${result.useCase} is not supported")}
            is RequirementMissing -> {
                throw IllegalArgumentException(
                    "${result.feature} must be added for ${result.dependent}")}
            else -> throw UnmatchedBranchException()
        }
    }

    @JvmStatic
    fun resolveStreamInfo(
       kind: Int,
       size: Size,
        surfaceSizeDefinition: SizeDefinition,
        rotation: Int,
       configSource: SizeSource,
       streamUseCase: StreamUsage
        ): SurfaceSpec {
        // Formats missing from the table default to PRIV.
        val streamType = SurfaceSpec.KINDS_BY_FORMAT.get(kind) as SurfaceKind? ?: SurfaceKind.PRIV

        // configSize stays NOT_SUPPORT unless one of the branches below assigns it.
        var configSize = SizeClass.NOT_SUPPORT
        val frameArea = SizeUtils.area(size)
        // When rotation is 1, the frame area is checked against the 720p size for this format and
        // then the 1440p size; both lookups are cast to non-null Size, so a missing entry throws.
        // A larger area stays NOT_SUPPORT.
        if (rotation == 1) {

            if (frameArea <= SizeUtils.area(surfaceSizeDefinition.s720pSizes.get(kind) as Size)) {
                configSize = SizeClass.S720P_16_9
            } else if (frameArea <= SizeUtils.area(surfaceSizeDefinition.s1440pSizes.get(kind) as Size)) {
                configSize = SizeClass.S1440P_4_3
            }
        } else if (configSource == SizeSource.FEATURE_COMBINATION_TABLE) {
            // For the feature-combination source only an exact size match counts: the first equal
            // entry in FEATURE_SIZES wins, then equality with the maximum size gives MAXIMUM.
            val frameCapability = surfaceSizeDefinition.maximumSizes.get(kind) as Size?
            for (entry in SurfaceSpec.FEATURE_SIZES) {
                if (size == entry.size) {
                    configSize = entry
                    break
                }
            }
            if (configSize == SizeClass.NOT_SUPPORT && size == frameCapability) {
                configSize = SizeClass.MAXIMUM
            }
        } else if (frameArea <= SizeUtils.area(surfaceSizeDefinition.analysisSize)) {
            // Checks run in increasing order with <=, so an area equal to a bound takes the
            // smaller class; 1920x1080 with a 1920x1080 preview size is PREVIEW, not RECORD.
            configSize = SizeClass.VGA
        } else if (frameArea <= SizeUtils.area(surfaceSizeDefinition.previewSize)) {
            configSize = SizeClass.PREVIEW
        } else if (frameArea <= SizeUtils.area(surfaceSizeDefinition.recordSize)) {
            configSize = SizeClass.RECORD
        } else {
            val maximumSize = surfaceSizeDefinition.maximumSizes.get(kind) as Size?
            val ultrahighMaximumSize = surfaceSizeDefinition.ultraMaximumSizes.get(kind) as Size?
            run {
                // A frame larger than the maximum size skips straight to the ultra-maximum check;
                // a frame that fits it, or a format with no maximum size, returns MAXIMUM unless
                // rotation is 2.
                if (maximumSize != null) {
                    val width = maximumSize.width
                    if (frameArea > maximumSize.height * width) {
                    return@run
            }
            }
                if (rotation != 2) {
                configSize = SizeClass.MAXIMUM
                return newStreamInfo(streamType, configSize, streamUseCase)
            }
            }

        // An area within the ultra-maximum size gives ULTRA_MAXIMUM; otherwise the result stays
        // NOT_SUPPORT.
        if (ultrahighMaximumSize != null) {
            val width = ultrahighMaximumSize.width
            if (frameArea <= ultrahighMaximumSize.height * width) {
                configSize = SizeClass.ULTRA_MAXIMUM
            }
                }
            }
        return newStreamInfo(streamType, configSize, streamUseCase)
        }

        /**
         * Uses the default stream usage.
         */
        @JvmStatic
        fun newStreamInfo(surfaceKind: SurfaceKind,
        sizeClass: SizeClass
        ): SurfaceSpec =
        newStreamInfo(surfaceKind, sizeClass, SurfaceSpec.DEFAULT_USAGE)

        @JvmStatic
        fun newStreamInfo(surfaceKind: SurfaceKind,
             sizeClass: SizeClass,
        streamUseCase: StreamUsage): SurfaceSpec =
            SurfaceSpec(surfaceKind, sizeClass, streamUseCase)

        /**
         * Each item is mapped to a Bundle in list order, with null results kept as null entries.
         * The list and the long value go into one Bundle, which is written to a Parcel and
         * marshalled.
         */
        @JvmStatic
        fun marshallBundles(
            items: ItemList,
            value: Long
            ): ByteArray {
            val mapper: Mapper = ToBundleMapper(9)
            val bundles = ArrayList<Bundle?>(items.size)
            for (item in items) {
                bundles.add(mapper.apply(item) as Bundle?)
            }
            val bundle = Bundle()
            bundle.putParcelableArrayList("c", bundles)
            bundle.putLong("d", value)
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            val bytes = parcel.marshall()
            // The marshalled array stays valid after the parcel is recycled.
            parcel.recycle()
            return bytes
        }
    }
    }
