/*
 * Bundles many small callbacks into one class that keeps two untyped captured values, first and
 * second, and casts them to whatever each interface method needs before forwarding the call. Most
 * methods are one-line bridges to a static or instance call. create, the Huawei task onComplete
 * and onSuccess also branch on kind, so one instance can act as different callbacks depending on
 * how it was built. The long bodies are decodeImage, which size-checks, decodes and hands a
 * closeable image reference downstream, and onSuccess, which either handles an install-referrer
 * result or decides whether an in-app notification is dropped, queued or shown. The class holds no
 * state beyond its three constructor values, and calling a method on an instance built for another
 * purpose makes the casts throw ClassCastException.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Trace
import android.text.style.URLSpan
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.clevertap.android.sdk.InAppNotificationActivity
import com.clevertap.android.sdk.inapp.CTInAppNotification
import com.clevertap.android.sdk.inapp.customtemplates.CustomTemplateInAppData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.EnhancedIntentService
import com.huawei.agconnect.common.api.HaBridge
import com.huawei.agconnect.common.api.HaSyncCallBack
import com.huawei.hms.ads.vast.player.model.remote.datasource.loadbitmap.CreativeRequestParam
import com.huawei.hms.ads.vast.player.model.remote.datasource.loadbitmap.LoadBitmapDataSource
import com.huawei.hms.flutter.map.utils.Convert
import com.huawei.hms.flutter.push.localnotification.HmsLocalNotificationController
import com.huawei.hms.flutter.push.localnotification.HmsLocalNotificationPicturesLoader
import com.huawei.hms.maps.model.Tile
import com.huawei.hms.maps.model.TileProvider
import io.ably.lib.rest.Auth
import io.ably.lib.types.ErrorInfo
import java.io.File
import java.io.InputStream
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.json.JSONObject

/**
 * Shared callback holding two captured values; [kind] selects the behaviour
 * of the methods that serve more than one purpose.
 */
class TaggedCallback(
    val first: Any?,
    val second: Any?,
    val kind: Byte
) : FileReadyCallback, Auth.AuthUpdateResult, LinkClickHandler, EntryStreamSource, InstanceFactory, TileProvider, ImageJobRunnable, ListenerEvent, IterationFinishedEvent, FrameInfoListener, ValueConsumer, OnCompleteListener<Any>, com.huawei.hmf.tasks.OnCompleteListener<Any>, HmsLocalNotificationPicturesLoader.Callback, InAppActivityCallback, FutureResolver, com.huawei.hms.ads.vast.player.BitmapLoader.Callback, SuccessListener, CodecScoreProvider, TaskRunnable, SharedCallback {
    /**
     * Forwards the bitmap load result to LoadBitmapDataSource.onBitmapLoaded together with the
     * captured data source and request parameters. Both casts are nullable, so a null first or
     * second is passed through rather than rejected here.
     */
    override fun onResult(result: com.huawei.hms.ads.vast.player.BitmapLoadResult?) {
        LoadBitmapDataSource.onBitmapLoaded(first as LoadBitmapDataSource?, second as CreativeRequestParam?, result)
    }

    /**
     * Runs when the Google task completes, whether it succeeded or failed, and tells the captured
     * EnhancedIntentService to finish handling the captured intent. The non-null cast means a null
     * first throws here.
     */
    override fun onComplete(task: Task<Any>) {
        (first as EnhancedIntentService).finishTask(second as Intent?)
    }

    /**
     * Opens a new stream for the captured entry of the captured zip file on every call. Each
     * returned stream is independent, and the caller must close it.
     */
    override fun openEntryStream(): InputStream {
        return (first as ZipFile).getInputStream(second as ZipEntry?)
    }

    /**
     * The incoming value is the listener itself, and first is the dispatcher whose window index
     * and media period id tag the event. This lets the same event reach every registered listener
     * with the same attribution.
     */
    override fun accept(value: Any?) {
        val dispatcher = first as MediaEventDispatcher
        val loadData = second as LoadDataInfo?
        (value as SourceEventListener).onLoadDataEvent(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData)
    }

    /**
     * Both source and file are stored on the request before onReady runs, so the runnable can read
     * them. If onReady is null, the fields are still updated and nothing else happens.
     */
    override fun onFileReady(file: File?) {
        val request = first as PendingFileRequest
        request.source = second as FileSource?
        request.file = file
        val onReady = request.onReady
        onReady?.run()
    }

    /**
     * Opens the span's URL through LinkRouter with the captured context, using the link mode from
     * the app-wide settings graph.
     */
    override fun openUrl(event: LinkClickEvent) {
        val span = first as URLSpan
        val context = second as Context?
        val url = span.url
        // isBlank is true for an empty or whitespace-only string, so a span whose URL is only
        // spaces opens nothing.
        if (!url.isBlank()) {
            LinkRouter.open(span.url, context, AppGraph.INSTANCE.settings().linkConfig.mode(), false)
        }
    }

    /**
     * Forwards both loaded bitmaps and the load result to the notification controller, together
     * with the captured notification bundle.
     */
    override fun call(bitmap: Bitmap?, bitmap2: Bitmap?, result: PictureLoadResult?) {
        HmsLocalNotificationController.notifyWithPictures(first as HmsLocalNotificationController?, second as Bundle?, bitmap, bitmap2, result)
    }

    /**
     * first is read as a name in both branches. With kind 8 it labels a trace section. With any
     * other kind it becomes the name of the returned LibraryVersionEntry.
     */
    override fun create(container: InstanceContainer): Any? {
        val name = first as String?
        return when (kind.toInt()) {
            // kind 8 delegates instance creation to the registered component's own factory and
            // times it under the captured name.
            8 -> {
                val delegate = second as RegisteredComponent
                try {
                    // Trace sections must be ended on the same thread that began them. The finally
                    // block guarantees the end call even when the factory throws, so the trace
                    // stack stays balanced.
                    Trace.beginSection(name)
                    return delegate.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
            else -> {
                // Any other kind builds a LibraryVersionEntry whose version string is derived from
                // the application context. The extractor's own kind, not this callback's kind,
                // chooses which property is read.
                val extractor = second as VersionExtractor
                // The container must be an InstanceRuntime that can supply a Context, or the cast
                // throws before any version is computed.
                val applicationContext = (container as InstanceRuntime).get(Context::class.java) as Context
                // version keeps its empty initial value when no branch below assigns it, for
                // example when applicationInfo is null, no listed hardware feature matches, or the
                // installer is unknown.
                var version = ""
                when (extractor.kind.toInt()) {
                    // Extractor kind 22 reports the target SDK as a decimal string, so
                    // targetSdkVersion 34 becomes "34".
                    22 -> {
                        val applicationInfo = applicationContext.applicationInfo
                        if (applicationInfo != null) {
                            version = applicationInfo.targetSdkVersion.toString()
                        }
                    }
                    // Extractor kind 23 reports the app's minimum SDK level in the same decimal
                    // form.
                    23 -> {
                        val applicationInfo = applicationContext.applicationInfo
                        if (applicationInfo != null) {
                            version = applicationInfo.minSdkVersion.toString()
                        }
                    }
                    // Extractor kind 24 reports the device form factor. The checks run in order
                    // and the first match wins, so a device that declares both television and
                    // watch features reports "tv".
                    24 -> {
                        if (applicationContext.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            version = "tv"
                        } else if (applicationContext.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch"
                        } else if (applicationContext.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto"
                        } else if (applicationContext.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded"
                        }
                    }
                    else -> {
                        // Any other extractor kind reports the installing package.
                        // getInstallerPackageName returns null when no installer is recorded, and
                        // in that case the version keeps its initial value.
                        val installerPackageName = applicationContext.packageManager.getInstallerPackageName(applicationContext.packageName)
                        if (installerPackageName != null) {
                            version = FirebaseCommonRegistrar.safeValue(installerPackageName)
                        }
                    }
                }
                // Pairs the captured name with the computed version string. The when expression
                // yields this value as create's result.
                LibraryVersionEntry(name, version)
            }
        }
    }

    /**
     * Displays the captured in-app JSON through the captured controller.
     */
    override fun showInApp(activity: Activity?) {
        (first as InAppController).displayInAppJson(second as JSONObject?)
    }

    /**
     * Chooses YUV only when the settings enable the YUV option and the frame source supports it.
     * Otherwise it falls back to FrameFormat.DEFAULT.
     */
    override fun applyFrameOptions(info: FrameSourceInfo) {
        val host = first as PreviewHost
        val settings = second as PreviewSettings
        var format = FrameFormat.DEFAULT
        if (settings.yuvOption.isEnabled() && info.supportsYuv) {
            format = FrameFormat.YUV
        }
        val renderer = host.renderer
        // Both renderer checks run on every call, before the format is compared, even when nothing
        // will change.
        RenderChecks.requireFlag(renderer.renderHandle, true)
        RenderChecks.requireReady(renderer.outputSurface)
        // The renderer is reconfigured only when the format actually changes, and it keeps its
        // current frame size. For example, switching from DEFAULT to YUV reconfigures once, and
        // repeating the call with the same settings does nothing further.
        if (renderer.frameFormat != format) {
            renderer.frameFormat = format
            renderer.reconfigure(renderer.frameSize)
        }
    }

    /**
     * Wraps the event flags with the hub's recorded event times into one AnalyticsEvents object
     * and delivers it with the captured player handle. The listener must be a
     * PlaybackMetricsListener.
     */
    override fun writeTo(listener: Any?, flags: EventFlags?) {
        val hub = first as AnalyticsEventHub
        val player = second as PlayerHandle?
        val events = AnalyticsEvents(flags, hub.eventTimes)
        (listener as PlaybackMetricsListener).onEvents(player, events)
    }

    /**
     * Returns 1 when the codec can handle the captured format and 0 otherwise. A codec qualifies
     * when its MIME type equals the format's sample MIME type or the alternative MIME type from
     * CodecUtil, and it also reports the format as both supported and functional. For example, a
     * codec with a matching MIME type that fails isFormatFunctional scores 0.
     */
    override fun matches(codec: Any?): Int {
        var action = 0
        val context = first as Context?
        val format = second as androidx.media3.common.Format
        val codecInfo = codec as CodecInfo
        if (codecInfo.mimeType.equals(format.sampleMimeType) || codecInfo.mimeType.equals(CodecUtil.alternativeMimeType(format))) {
            if (codecInfo.isFormatSupported(context, format, false) && codecInfo.isFormatFunctional(format)) {
                action = 1
            }
        }
        return action
    }

    /**
     * Delegates tile creation to Convert.tileAt with the captured list and byte array plus the
     * requested tile coordinates and zoom.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        return Convert.tileAt(first as List<*>?, second as ByteArray?, x, y, zoom)
    }

    /**
     * The gate's pending flag is cleared before the result is delivered. Any code the sink runs
     * during deliver therefore already sees the gate open and can start a new request.
     */
    fun resetState(result: StatusResult?) {
        val gate = first as RequestGate
        val sink = second as ResultSink
        gate.pending = false
        sink.deliver(result)
    }

    /**
     * Decodes one encoded image for the consumer in first, using settings from the producer in
     * second. A null encodedImage does nothing. Otherwise the method picks a sample size, may
     * reject an oversized image, decodes it, reports start and finish to the listener and passes a
     * closeable reference to the next consumer. resultStatus is a local copy of the status, so
     * later flag changes affect only this delivery.
     */
    override fun decodeImage(encodedImage: EncodedImage?, status: Int) {
        var resultStatus = status
        val decoder = first as DecodeConsumer
        val producer = second as DecodeProducer
        if (encodedImage != null) {
            val producerContext = decoder.producerContext
            val imageRequest = producerContext.imageRequest
            encodedImage.parseMetadataIfNeeded()
            // The image format name is recorded as a producer-context extra before any decode
            // decision, so it is available even when decoding is skipped.
            producerContext.putExtra("image_format", encodedImage.imageFormat.name)
            imageRequest.sourceUri?.toString()
            // Downsampling applies when the mode is ALWAYS, or when it is AUTO and status flag 16
            // is not yet set. On top of that, network URIs qualify only when
            // downsampleEnabledForNetwork is true. For example, AUTO with flag 16 clear and a
            // local file URI computes a new sample size.
            val downsampleMode = producer.downsampleMode
            val isResizingDone = ConsumerStatus.statusHasFlag(resultStatus, 16)
            if ((downsampleMode == DownsampleMode.ALWAYS || downsampleMode == DownsampleMode.AUTO && !isResizingDone) &&
                (producer.downsampleEnabledForNetwork || !UriUtil.isNetworkUri(imageRequest.sourceUri))
            ) {
                // The sample size is written onto the encoded image itself, so the decoder uses it
                // and the later status update can see whether it differs from 1.
                encodedImage.sampleSize = DownsampleUtil.determineSampleSize(imageRequest.rotationOptions, encodedImage, 2048)
            }
            val imageOriginId = decoder.imageOriginId
            val decodeOptions = decoder.decodeOptions
            val listener = decoder.listener
            encodedImage.parseMetadataIfNeeded()
            // Decoding proceeds only when the format is still unknown or this is the last result,
            // the consumer has not finished, and the image is valid. Otherwise the method returns
            // without reporting anything to the listener.
            if ((encodedImage.imageFormat === DefaultImageFormats.UNKNOWN || !ConsumerStatus.isNotLast(resultStatus)) &&
                (!decoder.isFinished && EncodedImage.isValid(encodedImage))
            ) {
                encodedImage.parseMetadataIfNeeded()
                // The memory-size guard runs only for images whose format is SIZE_CHECKED.
                if (encodedImage.imageFormat == DefaultImageFormats.SIZE_CHECKED) {
                    encodedImage.parseMetadataIfNeeded()
                    // The width is widened to Long so the whole product is computed in Long, where
                    // Int would overflow for 50000 x 50000 x 4. As a worked case, 5000 x 6000 with
                    // bytesPerPixel returning 4 gives 120,000,000, which is above 104,857,600, so
                    // the image is rejected.
                    val pixelWidth = encodedImage.width.toLong()
                    encodedImage.parseMetadataIfNeeded()
                    // Refuse to decode images whose bitmap would exceed 100 MiB
                    if (pixelWidth * encodedImage.height * BitmapUtil.bytesPerPixel(decodeOptions.bitmapConfig) > 104857600L) {
                        encodedImage.parseMetadataIfNeeded()
                        val width = encodedImage.width
                        encodedImage.parseMetadataIfNeeded()
                        val height = encodedImage.height
                        val pixelConfig = decodeOptions.bitmapConfig
                        val illegalStateException = IllegalStateException(
                            "Image is too big to attempt decoding: w = " + width +
                                ", h = " + height +
                                ", pixel config = " + pixelConfig +
                                ", max bitmap size = 104857600"
                        )
                        // A rejected image is reported as a failure and passed to the consumer's
                        // error handler. The method then returns before onProducerStart, so the
                        // listener sees a failure with no start event.
                        listener.onProducerFinishWithFailure(producerContext, "DecodeProducer", illegalStateException, null)
                        decoder.handleError(illegalStateException)
                        return
                    }
                }
                encodedImage.parseMetadataIfNeeded()
                // These strings feed the extras map for both success and failure. For example, a
                // 640 by 480 image with sample size 2 gives "640x480" and "2".
                val imageFormatName = encodedImage.imageFormat.name
                encodedImage.parseMetadataIfNeeded()
                val width = encodedImage.width
                encodedImage.parseMetadataIfNeeded()
                val encodedImageSize = width.toString() + "x" + encodedImage.height
                val sampleSize = encodedImage.sampleSize.toString()
                val isLast = ConsumerStatus.isLast(resultStatus)
                // A last result that also carries flag 8 is not treated as complete, and flag 4
                // marks a placeholder. Both flags steer how much of the data is decoded.
                val isLastAndComplete = isLast && !ConsumerStatus.statusHasFlag(resultStatus, 8)
                val isPlaceholder = ConsumerStatus.statusHasFlag(resultStatus, 4)
                try {
                    val jobScheduler = decoder.jobScheduler
                    // The start and submit times are read together under the scheduler's lock, so
                    // the queue time comes from one consistent pair of values.
                    val queueTime = synchronized(jobScheduler) {
                        jobScheduler.startTime - jobScheduler.submitTime
                    }
                    val uriString = imageRequest.sourceUri.toString()
                    // Intermediate results decode only up to the decoder's intermediate end
                    // offset, at its current quality. Complete last results and placeholders
                    // decode the whole encoded size at full quality.
                    val length = if (!isLastAndComplete && !isPlaceholder) decoder.intermediateEndOffset(encodedImage) else encodedImage.encodedSize()
                    val quality = if (!isLastAndComplete && !isPlaceholder) decoder.currentQualityInfo() else QualityInfo.FULL_QUALITY
                    // The start event is sent only after all the checks above, immediately before
                    // the actual decode.
                    listener.onProducerStart(producerContext, "DecodeProducer")
                    val image: CloseableImage? = try {
                        decoder.decode(encodedImage, length, quality)
                    } catch (e: Exception) {
                        var error: Exception = e
                        if (e is DecodeException) {
                            try {
                                val failedImage = e.encodedImage
                                ImageLog.error(
                                    decoder.logTag,
                                    "%s, {uri: %s, firstEncodedBytes: %s, length: %d}",
                                    e.message,
                                    uriString,
                                    failedImage.firstBytesHex(),
                                    failedImage.encodedSize()
                                )
                            } catch (logFailure: Exception) {
                                error = logFailure
                            }
                        }
                        listener.onProducerFinishWithFailure(
                            producerContext,
                            "DecodeProducer",
                            error,
                            decoder.extraMap(null, queueTime, quality, isLast, imageFormatName, encodedImageSize, sampleSize)
                        )
                        decoder.handleError(error)
                        return
                    }

                    // Bit 0x10 is the same flag 16 that the resize check reads. Setting it after
                    // downsampling tells downstream consumers that the image was already resized.
                    if (encodedImage.sampleSize != 1) {
                        resultStatus = resultStatus or 0x10
                    }

                    listener.onProducerFinishWithSuccess(
                        producerContext,
                        "DecodeProducer",
                        decoder.extraMap(image, queueTime, quality, isLast, imageFormatName, encodedImageSize, sampleSize)
                    )
                    // Image extras are attached before the image is wrapped and delivered, so the
                    // consumer receives them with the result.
                    decoder.setImageExtras(encodedImage, image, imageOriginId)
                    val leakHandler = decoder.producer.referenceFactory.leakHandler as LeakHandler
                    val releaser = CloseableRef.DEFAULT_RELEASER
                    // Wraps the decoded image in a closeable reference that uses the default
                    // releaser and the producer's leak handler.
                    val reference = CloseableRef(image, releaser, leakHandler, null, true)
                    try {
                        // maybeFinish runs before onNewResult, using the updated status. The
                        // finally block then closes this method's reference after onNewResult
                        // returns or throws.
                        decoder.maybeFinish(ConsumerStatus.isLast(resultStatus))
                        decoder.consumer.onNewResult(resultStatus, reference)
                    } finally {
                        CloseableRef.closeSafely(reference)
                    }
                } finally {
                    // The encoded image is closed on every path that reaches the decode attempt,
                    // including the early return after a decode failure.
                    encodedImage.close()
                }
            }
        }
    }

    /**
     * Records the loaded track's format as pending on the metrics listener, tagged with the
     * session id for this timeline and media period. Nothing is recorded when the event has no
     * media period, and track types outside 0 to 3 are skipped.
     */
    override fun invoke(listener: Any?) {
        val eventTime = first as EventTime
        val loadData = second as LoadDataInfo
        val metricsListener = listener as PlaybackMetricsListener
        val mediaPeriodId = eventTime.mediaPeriodId
        if (mediaPeriodId != null) {
            val trackFormat = loadData.trackFormat
            val sessionManager = metricsListener.sessionManager
            val timeline = eventTime.timeline
            // The session manager maps the timeline and media period to a session id, so the
            // pending format is tied to the playback session that loaded it.
            val sessionId = sessionManager.sessionIdFor(timeline, mediaPeriodId)
            val pendingFormat = PendingFormat(trackFormat, sessionId, 4.toByte())
            when (loadData.trackType) {
                0 -> metricsListener.pendingVideoFormat = pendingFormat
                1 -> metricsListener.pendingAudioFormat = pendingFormat
                2 -> metricsListener.pendingVideoFormat = pendingFormat
                3 -> metricsListener.pendingTextFormat = pendingFormat
            }
        }
    }

    /**
     * Starts feature tracking at most once per process. Each guarded stage is skipped when its
     * class or instance is listed in CrashShield.crashingObjects. Throwables go to
     * CrashShield.handleThrowable instead of propagating to the caller.
     */
    fun startTracking() {
        val settings = first as AppSettings?
        val appId = second as String?
        val crashingObjects = CrashShield.crashingObjects
        if (!crashingObjects.contains(FeatureTracker::class.java)) {
            try {
                // Tracking needs non-null settings with trackingEnabled set. Null settings count
                // as disabled.
                val trackingEnabled = settings != null && settings.trackingEnabled
                val gateOpen: Boolean
                if (!crashingObjects.contains(FeatureGate::class.java)) {
                    // A failure while loading or querying the feature gate is recorded and treated
                    // as a closed gate, so tracking does not start.
                    gateOpen = try {
                        FeatureGate.INSTANCE.ensureLoaded()
                        FeatureGate.state.isEnabled()
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(FeatureGate::class.java, e)
                        false
                    }
                } else {
                    gateOpen = false
                }
                if (trackingEnabled && gateOpen) {
                    val tracker = FeatureTracker.INSTANCE
                    if (!CrashShield.crashingObjects.contains(tracker)) {
                        try {
                            // Start only once per process
                            if (!FeatureTracker.started) {
                                // The started flag is set before the start task is queued, so
                                // later calls skip queuing even while the first task is still
                                // pending on the executor.
                                FeatureTracker.started = true
                                SdkCore.executor().execute(FeatureStartTask(appId, 0.toByte()))
                            }
                        } catch (e: Throwable) {
                            CrashShield.handleThrowable(tracker, e)
                        }
                    }
                }
            } catch (e: Throwable) {
                CrashShield.handleThrowable(FeatureTracker::class.java, e)
            }
        }
    }

    /**
     * Runs a foreground-update task on the captured executor and returns a label string for the
     * future. The AtomicBoolean is shared by the cancellation listener and the task. The listener
     * runs on DirectExecutor, meaning on the thread that cancels, so the task can observe
     * cancellation.
     */
    override fun startForeground(completer: FutureCompleter): Any {
        val executor = first as Executor
        val request = second as ForegroundRequest?
        val cancelled = AtomicBoolean(false)
        completer.addCancellationListener(FlagSetterTask(cancelled, 0.toByte()), DirectExecutor.INSTANCE)
        executor.execute(ForegroundUpdateTask(cancelled, completer, request, 12.toByte()))
        return "setForegroundAsync"
    }

    /**
     * For Huawei tasks, kind 17 completes a sync through HaBridge with the captured callback. Any
     * other kind logs the captured event name and bundle against the task.
     */
    override fun onComplete(task: com.huawei.hmf.tasks.Task<Any>?) {
        when (kind.toInt()) {
            17 -> {
                HaBridge.sync(first as HaBridge?, second as HaSyncCallBack?, task)
            }
            else -> {
                HaBridge.logEvent(first as String?, second as Bundle?, task)
            }
        }
    }

    /**
     * kind 0 handles an install-referrer result. Any other kind treats result as a Boolean that
     * decides whether to try showing the captured in-app notification.
     */
    override fun onSuccess(result: Any?) {
        when (kind.toInt()) {
            0 -> {
                val coreStateRef = first as ObjectRef
                val installReferrerClient = second as InstallReferrerClient?
                val referrerDetails = result as ReferrerDetails
                // The core state comes from the captured object reference, and its metadata and
                // config are shared by both the success path and the error path below.
                val coreState = coreStateRef.value as CtCoreState
                val metaData = coreState.metaData
                val cleverTapInstanceConfig = coreState.config

                // referrerDataSent becomes true only after the referrer has been pushed to
                // analytics. A NullPointerException from the referrer library instead queues an
                // EndReferrerTask for the client on the IO executor and resets the flag to false.
                try {
                    val installReferrerURLStr = referrerDetails.installReferrer
                    metaData.referrerClickTime = referrerDetails.referrerClickTimestampSeconds
                    metaData.installBeginTime = referrerDetails.installBeginTimestampSeconds
                    coreState.analyticsManager.pushInstallReferrer(installReferrerURLStr)
                    metaData.referrerDataSent = true
                    CtLogger.verbose(
                        cleverTapInstanceConfig.accountId,
                        "Install Referrer data set [Referrer URL-${installReferrerURLStr}]"
                    )
                } catch (e: NullPointerException) {
                    CtLogger.verbose(
                        cleverTapInstanceConfig.accountId,
                        "Install referrer client null pointer exception caused by Google Play Install Referrer library - ${e.message}"
                    )

                    val executors = coreState.executors
                    val ioExecutor = executors.ioExecutor
                    executors.taskOn(ioExecutor, ioExecutor, "ioTaskNonUi").execute("EndReferrerConnection", EndReferrerTask(installReferrerClient, 1.toByte()))
                    metaData.referrerDataSent = false
                }
            }
            else -> {
                val env = first as InAppController
                val inAppNotification = second as CTInAppNotification
                // A false result skips this notification and moves straight on to the next one.
                if (result as Boolean) {
                    val repository = env.callbacks
                    if (repository.inAppListener as InAppListener? != null) {
                        val extras = inAppNotification.customExtras
                        if (extras != null) {
                            JsonMaps.toMap(extras)
                        } else {
                            HashMap<String, Any>()
                        }
                    }
                    // The checks run in a fixed order. A discarded state drops the notification.
                    // Being in the background, another in-app already showing, a disallowed
                    // activity or a suspended state queues it in pendingNotifications. An expired
                    // notification is dropped. An HTML notification while offline is skipped in
                    // favour of the next one.
                    if (env.inAppState == InAppState.DISCARDED) {
                        CtLogger.debug(
                            env.accountId,
                            "InApp Notifications are set to be discarded at main thread check, not showing the InApp Notification"
                        )
                    } else if (!CtMetaData.appForeground) {
                        InAppController.pendingNotifications.add(inAppNotification)
                        CtLogger.debug(
                            env.accountId,
                            "Not in foreground, queueing this In App"
                        )
                    } else if (InAppController.currentlyDisplaying != null) {
                        InAppController.pendingNotifications.add(inAppNotification)
                        CtLogger.debug(
                            env.accountId,
                            "In App already displaying, queueing this In App"
                        )
                    } else {
                        val activity = CtMetaData.currentActivity()
                        if (!env.canShowOn(activity)) {
                            InAppController.pendingNotifications.add(inAppNotification)
                            CtLogger.debug(
                                env.accountId,
                                "Not showing In App on blacklisted activity, queuing this In App"
                            )
                        } else if (env.inAppState == InAppState.SUSPENDED) {
                            InAppController.pendingNotifications.add(inAppNotification)
                            CtLogger.debug(
                                env.accountId,
                                "InApp Notifications are set to be suspended at main thread check, queuing the In App"
                            )
                        } else if (System.currentTimeMillis() / 1000L > inAppNotification.timeToLive) {
                            CtLogger.info(
                                "InApp has elapsed its time to live, not showing the InApp"
                            )
                        } else if ("custom-html" == inAppNotification.type && !env.networkInfo.isOnline()) {
                            CtLogger.verbose(
                                env.accountId,
                                "Not showing HTML InApp due to no internet. An active internet connection is required to display the HTML InApp"
                            )
                            env.showNextInApp()
                        } else {
                            CtLogger.debug(
                                env.accountId,
                                "Attempting to show next In-App"
                            )
                            // currentlyDisplaying is set before the type dispatch, so any in-app
                            // that arrives meanwhile is queued. The activity, PIP, unknown-type
                            // and fragment branches set it back to null when display fails.
                            InAppController.currentlyDisplaying = inAppNotification
                            val type = inAppNotification.inAppType
                            val fragment: Fragment?
                            when (type) {
                                // These types are shown by launching InAppNotificationActivity
                                // with the notification and config as extras. A missing activity
                                // is thrown into the catch, which logs the failure and clears
                                // currentlyDisplaying.
                                InAppType.COVER_HTML, InAppType.INTERSTITIAL_HTML, InAppType.HALF_INTERSTITIAL_HTML,
                                InAppType.COVER, InAppType.INTERSTITIAL, InAppType.HALF_INTERSTITIAL, InAppType.ALERT,
                                InAppType.COVER_IMAGE_ONLY, InAppType.INTERSTITIAL_IMAGE_ONLY, InAppType.HALF_INTERSTITIAL_IMAGE_ONLY -> {
                                    // Shown in a dedicated activity
                                    try {
                                        if (activity == null) throw IllegalStateException("Current activity reference not found")
                                        CtLogger.info(
                                            "Displaying In-App: " + CtText.describe(inAppNotification.jsonDescription)
                                        )
                                        val config = env.config
                                        val intent = Intent(activity, InAppNotificationActivity::class.java)
                                        intent.putExtra("inApp", inAppNotification)
                                        intent.putExtra("config", config)
                                        activity.startActivity(intent)
                                    } catch (e: Throwable) {
                                        CtLogger.failure(
                                            "Please verify the integration of your app. It is not setup to support in-app notifications yet.",
                                            e
                                        )
                                        InAppController.currentlyDisplaying = null
                                    }
                                    return
                                }
                                // An HTML header needs a FragmentActivity to host its fragment.
                                // Without one, it is shown directly when allowWithoutFragment
                                // permits. Otherwise the fragment is null and the final step logs
                                // that it cannot display.
                                InAppType.HEADER_HTML -> {
                                    if (activity is FragmentActivity) {
                                        fragment = HtmlHeaderFragment()
                                    } else if (activity != null && env.allowWithoutFragment) {
                                        env.showWithoutFragment(inAppNotification, activity)
                                        return
                                    } else {
                                        fragment = null
                                    }
                                }
                                InAppType.FOOTER_HTML -> {
                                    if (activity is FragmentActivity) {
                                        fragment = HtmlFooterFragment()
                                    } else if (activity != null && env.allowWithoutFragment) {
                                        env.showWithoutFragment(inAppNotification, activity)
                                        return
                                    } else {
                                        fragment = null
                                    }
                                }
                                // Native headers and footers always create a fragment. If the
                                // activity is not a FragmentActivity, the cast in the final step
                                // throws ClassCastException, which is logged, and
                                // currentlyDisplaying is cleared.
                                InAppType.HEADER -> fragment = NativeHeaderFragment()
                                InAppType.FOOTER -> fragment = NativeFooterFragment()
                                // A PIP notification builds its config from callbacks bound to
                                // this controller and posts a show task to the PIP controller. If
                                // the config is null or any step throws, currentlyDisplaying is
                                // cleared and the next in-app is tried.
                                InAppType.PIP -> {
                                    try {
                                        if (activity == null) throw IllegalStateException("Current activity reference not found for PIP")
                                        val pipCallbacks = PipCallbacks(inAppNotification, env, env, Objects.requireNonNull(env.logger))
                                        val pipConfig = PipConfigBuilder.build(inAppNotification, pipCallbacks, env.logger)
                                        if (pipConfig == null) {
                                            CtLogger.verbose(
                                                env.accountId,
                                                "Failed to create PIPConfig, skipping"
                                            )
                                            InAppController.currentlyDisplaying = null
                                            env.showNextInApp()
                                        } else {
                                            CtLogger.info(
                                                "Displaying PIP In-App: ${inAppNotification.id}"
                                            )
                                            val pipController = env.pipController
                                            pipController.post(PipShowTask(pipController, activity, pipConfig, 18.toByte()))
                                        }
                                    } catch (e: Throwable) {
                                        CtLogger.failure(
                                            "Failed to show PIP in-app", e
                                        )
                                        InAppController.currentlyDisplaying = null
                                        env.showNextInApp()
                                    }
                                    return
                                }
                                // A custom template notification is resolved to a context through
                                // the templates registered under its template name. TEMPLATE types
                                // get a TemplateInstanceContext and FUNCTION types get a
                                // FunctionContext. A missing name or an unregistered template logs
                                // a message and returns.
                                InAppType.CUSTOM_CODE_TEMPLATE -> {
                                    val customTemplateRepo = env.templatesManager
                                    val resources = ResourceProvider.shared.obtain(env.context, env.logger)
                                    val templates = customTemplateRepo.templates
                                    val templatesLogger = customTemplateRepo.logger
                                    val templateData: CustomTemplateInAppData? = inAppNotification.customTemplateData
                                    val templateName = templateData?.templateName
                                    val templateContext: TemplateContext?
                                    if (templateName == null) {
                                        CtLogger.verbose(
                                            "CustomTemplates",
                                            "Cannot create TemplateContext from notification without template name"
                                        )
                                        templateContext = null
                                    } else {
                                        val template = templates[templateName] as CustomTemplate?
                                        if (template != null) {
                                            templateContext = when (template.type) {
                                                TemplateType.TEMPLATE -> TemplateInstanceContext(template, inAppNotification, env, resources, customTemplateRepo, templatesLogger)
                                                TemplateType.FUNCTION -> FunctionContext(template, inAppNotification, env, resources, customTemplateRepo, templatesLogger)
                                            }
                                        } else {
                                            CtLogger.verbose(
                                                "CustomTemplates",
                                                "Cannot create TemplateContext for non-registered template: " + templateName
                                            )
                                            templateContext = null
                                        }
                                    }
                                    if (templateContext == null) {
                                        return
                                    }
                                    val contextName = templateContext.templateName
                                    val registered = templates[contextName] as CustomTemplate?
                                    if (registered == null) {
                                        templatesLogger.warn("CustomTemplates", "Cannot find template with name " + contextName)
                                        return
                                    }
                                    val presenter = registered.presenter
                                    // Only a built-in presenter with a function context is handled
                                    // here, and the context is stored in activeContexts under the
                                    // template's name first. Every other combination returns
                                    // without presenting.
                                    if (presenter is BuiltInPresenter && templateContext is FunctionContext) {
                                        customTemplateRepo.activeContexts.put(registered.name, templateContext)
                                        val functionContext: TemplateContext = templateContext
                                        when (presenter.kind) {
                                            // Presenter kind 0 opens the context's "Android" link.
                                            // The context is marked presented only when the link
                                            // has text and openLink returns true, and it is always
                                            // marked dismissed afterwards.
                                            0 -> {
                                                val host = presenter.host
                                                val link = functionContext.getString("Android")
                                                if (CtText.hasText(link) && host.openLink(null, link)) {
                                                    functionContext.setPresented()
                                                }
                                                functionContext.setDismissed()
                                                return
                                            }
                                            // Presenter kind 1 starts the Play in-app review flow
                                            // only when the probe finds the review class. The
                                            // completion listener then drives the presented and
                                            // dismissed callbacks. Otherwise it logs a message and
                                            // invokes dismissed with null.
                                            1 -> {
                                                val host = presenter.host
                                                val presented = PresentedCallback(functionContext, 14.toByte())
                                                val dismissed = DismissedCallback(functionContext, 6.toByte())
                                                val probe = host.reviewProbe as ReviewLibraryProbe
                                                val appContext = host.appContext as Context
                                                val hostLogger = host.logger as CtLogger
                                                // The review flow needs the Play review library on the classpath
                                                if ((probe.reviewClass as LazyValue).value as Class<*>? != null) {
                                                    val reviewManager = ReviewManagerFactory.create(appContext)
                                                    val reviewRequest = reviewManager.requestReviewFlow()
                                                    reviewRequest.addOnCompleteListener(ReviewFlowListener(reviewManager, hostLogger, dismissed, presented))
                                                    return
                                                }
                                                CtLogger.info("Could not launch Play Store Review flow: Play store review library not found.")
                                                dismissed.invoke(null)
                                                return
                                            }
                                            else -> {
                                                val host = presenter.host
                                                // Comparing with == true makes fbSettings true only
                                                // when the stored value is exactly Boolean true. A
                                                // null value or any other type counts as false.
                                                val fbSettings = functionContext.getValue("fbSettings") == true
                                                val resultHandler = PermissionResultHandler(fbSettings, host)
                                                val currentActivity = CtMetaData.currentActivity()
                                                var prompted = false
                                                if (currentActivity == null) {
                                                    CtLogger.info("CurrentActivity reference is null. SDK can't prompt the user with Notification Permission! Ensure the following things:\n1. Calling ActivityLifecycleCallback.register(this) in your custom application class before super.onCreate().\n   Alternatively, register CleverTap SDK's Application class in the manifest using com.clevertap.android.sdk.Application.\n2. Ensure that the promptPushPrimer() API is called from the onResume() lifecycle method, not onCreate().")
                                                } else {
                                                    // The push-permission prompt is shown only when
                                                    // there is a current activity. The context is marked
                                                    // presented only if prompt returns true, and it is
                                                    // always marked dismissed.
                                                    prompted = (host.permissionPrompter as PushPermissionPrompter)
                                                        .prompt(currentActivity, fbSettings, PermissionPromptRequest(resultHandler, currentActivity, false), false)
                                                }
                                                if (prompted) {
                                                    functionContext.setPresented()
                                                }
                                                functionContext.setDismissed()
                                                return
                                            }
                                        }
                                    }
                                    return
                                }
                                else -> {
                                    CtLogger.verbose(
                                        env.accountId,
                                        "Unknown InApp Type found: " + type
                                    )
                                    InAppController.currentlyDisplaying = null
                                    return
                                }
                            }

                            // Adds the fragment over android.R.id.content, with the notification
                            // and config in its arguments and the notification type as its tag. It
                            // uses fade animations on enter and exit and none on pop.
                            if (fragment != null && activity != null) {
                                CtLogger.info(
                                    "Displaying In-App: " + CtText.describe(inAppNotification.jsonDescription)
                                )
                                val config = env.config
                                val accountId = env.accountId
                                try {
                                    val supportFragmentManager = (activity as FragmentActivity).supportFragmentManager
                                    val transaction = supportFragmentManager.beginTransaction()
                                    val bundle = Bundle()
                                    bundle.putParcelable("inApp", inAppNotification)
                                    bundle.putParcelable("config", config)
                                    fragment.arguments = bundle
                                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, 0, 0)
                                    transaction.add(android.R.id.content, fragment, inAppNotification.type)
                                    CtLogger.trace(
                                        accountId,
                                        "calling InAppFragment ${inAppNotification.id}"
                                    )
                                    // commitNow applies the transaction synchronously, so the
                                    // fragment is attached before this method returns. Any
                                    // exception falls through to the catches, which log it and
                                    // clear currentlyDisplaying.
                                    transaction.commitNow()
                                    return
                                } catch (e: ClassCastException) {
                                    CtLogger.error(
                                        accountId, "Fragment not able to render, please ensure your Activity is an instance of AppCompatActivity",
                                        e
                                    )
                                } catch (e: Throwable) {
                                    CtLogger.error(
                                        accountId,
                                        "Fragment not able to render",
                                        e
                                    )
                                }
                                InAppController.currentlyDisplaying = null
                            } else {
                                CtLogger.info(
                                    "Unable to display In-App: Activity/Fragment is null"
                                )
                                InAppController.currentlyDisplaying = null
                            }
                        }
                    }
                } else {
                    env.showNextInApp()
                }
            }
        }
    }

    /**
     * Forwards the renewal outcome, success flag and error info to Auth.completeRenewal together
     * with the captured renewal result and token details.
     */
    override fun onUpdate(success: Boolean, reason: ErrorInfo?) {
        Auth.completeRenewal(first as Auth.RenewAuthResult?, second as Auth.TokenDetails?, success, reason)
    }

    /**
     * Resolves the captured reference against the worker's current state with 0 as the final
     * argument, then stores the outcome in the worker's pendingResult.
     */
    override fun run() {
        val worker = first as CodecWorker
        val ref = second as ObjectRef?
        worker.pendingResult.set(worker.resolve(ref, worker.state, 0))
    }
}
