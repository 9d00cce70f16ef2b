// Stand-in for the CleverTap SDK, in `unnamed`: analytics session and event routing, in-app
// controller, core state, logger, custom templates and built-in presenters. CleverTap's servers are
// not rebuilt: handlers and analytics keep what they receive.
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import com.android.installreferrer.api.InstallReferrerClient
import com.clevertap.android.sdk.inapp.CTInAppNotification
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import org.json.JSONObject

/** An analytics event; defaults bit 4 stamps it with the current time instead of timestamp. */
class AnalyticsEvent(@JvmField val name: String, @JvmField val properties: Map<*, *>, timestamp: Long?, @JvmField val location: Location?, @JvmField val userId: String?, defaults: Int) {
    @JvmField val timestamp: Long = if (defaults and 4 != 0) System.currentTimeMillis() else timestamp ?: 0
}

/** Picks the events that go to the local and to the remote handler, by name. */
class EventRouter(private val localNames: Set<String>, private val remoteNames: Set<String>) {
    fun localEvents(events: List<*>) = events.filter { (it as AnalyticsEvent).name in localNames }

    fun remoteEvents(events: List<*>) = events.filter { (it as AnalyticsEvent).name in remoteNames }
}

class AnalyticsSession(context: Context, @JvmField val eventRouter: EventRouter) {
    @JvmField val deviceInfo = DeviceInfo(context)
    @JvmField val locationTracker = LocationTracker()
    val localBatches = ArrayList<List<*>>()
    val remoteBatches = ArrayList<Pair<List<*>, Boolean>>()

    fun processLocal(events: List<*>) {
        localBatches.add(events)
    }

    fun processRemote(events: List<*>, immediately: Boolean) {
        remoteBatches.add(events to immediately)
    }

    class DeviceInfo(private val context: Context) {
        fun properties(): Map<String, Any?> = mapOf(
            "Make" to Build.MANUFACTURER, "Model" to Build.MODEL, "OS Version" to Build.VERSION.RELEASE,
            "SDK Version" to Build.VERSION.SDK_INT, "App Package" to context.packageName,
        )
    }

    class LocationTracker {
        @JvmField var lastLocation: Location? = null
    }
}

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface InAppActivityCallback {
    fun showInApp(activity: Activity?)
}

interface InAppListener

enum class InAppState { RESUMED, SUSPENDED, DISCARDED }

/** In-app types by their JSON type name; HTML ones are "custom-html" with a position. */
enum class InAppType(private val key: String) {
    COVER_HTML("cover-html"), INTERSTITIAL_HTML("interstitial-html"), HALF_INTERSTITIAL_HTML("half-interstitial-html"),
    HEADER_HTML("header-html"), FOOTER_HTML("footer-html"), COVER("cover"), INTERSTITIAL("interstitial"),
    HALF_INTERSTITIAL("half-interstitial"), ALERT("alert-template"), COVER_IMAGE_ONLY("cover-image"),
    INTERSTITIAL_IMAGE_ONLY("interstitial-image"), HALF_INTERSTITIAL_IMAGE_ONLY("half-interstitial-image"),
    HEADER("header-template"), FOOTER("footer-template"), PIP("pip"), CUSTOM_CODE_TEMPLATE("custom-code"), UNKNOWN("");

    companion object {
        @JvmStatic
        fun of(type: String, position: String): InAppType {
            val key = if (type == "custom-html") "$position-html" else type
            return entries.firstOrNull { it.key == key } ?: UNKNOWN
        }
    }
}

object JsonMaps {
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { json.opt(it) }
}

object CtText {
    @JvmStatic fun hasText(s: String?) = !s.isNullOrBlank()

    @JvmStatic fun describe(o: Any?) = o?.toString() ?: "null"
}

/** CleverTap's logger, on Android's log. */
class CtLogger {
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    companion object {
        private const val TAG = "CleverTap"

        @JvmStatic fun verbose(prefix: String?, message: String) = Log.v(TAG, "$prefix:$message")

        @JvmStatic fun debug(prefix: String?, message: String) = Log.d(TAG, "$prefix:$message")

        @JvmStatic fun trace(prefix: String?, message: String) = Log.v(TAG, "$prefix:$message")

        @JvmStatic fun info(message: String) = Log.i(TAG, message)

        @JvmStatic fun failure(message: String, t: Throwable) = Log.e(TAG, message, t)

        @JvmStatic fun error(prefix: String?, message: String, t: Throwable) = Log.e(TAG, "$prefix:$message", t)
    }
}

/** What the SDK knows of the app: referrer data, and which activity is in front. */
class CtMetaData {
    @JvmField var referrerClickTime = 0L
    @JvmField var installBeginTime = 0L
    @JvmField var referrerDataSent = false

    companion object {
        @JvmStatic @Volatile var appForeground = false
        @Volatile private var activity: Activity? = null

        @JvmStatic fun setCurrentActivity(a: Activity?) {
            activity = a
        }

        @JvmStatic fun currentActivity(): Activity? = activity
    }
}

/** The core of one CleverTap instance. */
class CtCoreState(@JvmField val metaData: CtMetaData, @JvmField val config: Config, @JvmField val analyticsManager: Analytics, @JvmField val executors: Executors) {
    /** The account the instance reports to. */
    class Config(@JvmField val accountId: String) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(accountId)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Config> {
                override fun createFromParcel(source: Parcel) = Config(source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Config>(size)
            }
        }
    }

    /** Pushes events to CleverTap; here it keeps the referrer parameters it was given. */
    class Analytics {
        @JvmField val installReferrers = ArrayList<Map<String, String>>()

        fun pushInstallReferrer(url: String?) {
            installReferrers.add(url!!.split('&').filter { '=' in it }.associate { it.substringBefore('=') to Uri.decode(it.substringAfter('=')) })
        }
    }

    class Executors(@JvmField val ioExecutor: Executor) {
        fun taskOn(executor: Executor, callbackExecutor: Executor, name: String) = TaskRunner(executor, name)
    }

    /** Runs named tasks on its executor. */
    class TaskRunner(private val executor: Executor, private val name: String) {
        fun execute(logName: String, task: Runnable) {
            executor.execute {
                Log.v("CleverTap", "$name:$logName")
                task.run()
            }
        }
    }
}

/** Ends the connection of a referrer client. */
class EndReferrerTask(private val client: InstallReferrerClient?, private val kind: Byte) : Runnable {
    override fun run() {
        client?.endConnection()
    }
}

class HtmlHeaderFragment : Fragment()

class HtmlFooterFragment : Fragment()

class NativeHeaderFragment : Fragment()

class NativeFooterFragment : Fragment()

/** The callbacks of a picture-in-picture in-app. */
class PipCallbacks(@JvmField val notification: CTInAppNotification, @JvmField val listener: InAppController, @JvmField val resizeListener: InAppController, @JvmField val logger: CtLogger)

object PipConfigBuilder {
    /** What a picture-in-picture in-app plays: its media URL. */
    class Config(@JvmField val mediaUrl: String, @JvmField val callbacks: PipCallbacks)

    /** The config of [notification], or null when it has no media. */
    @JvmStatic
    fun build(notification: CTInAppNotification, callbacks: PipCallbacks, logger: CtLogger): Config? {
        val url = notification.jsonDescription.optString("media")
        return if (url.isEmpty()) null else Config(url, callbacks)
    }
}

/** Shows a picture-in-picture in-app on its controller. */
class PipShowTask(private val controller: InAppController.PipController, private val activity: Activity, private val config: PipConfigBuilder.Config, private val kind: Byte) : Runnable {
    override fun run() = controller.show(activity, config)
}

/** Gives the resources of templates for a context. */
class ResourceProvider private constructor(@JvmField val context: Context?) {
    private val bound = ConcurrentHashMap<Context, ResourceProvider>()

    fun obtain(context: Context, logger: CtLogger): ResourceProvider = bound.getOrPut(context) { ResourceProvider(context) }

    companion object {
        @JvmField val shared = ResourceProvider(null)
    }
}

enum class TemplateType { TEMPLATE, FUNCTION }

/** A registered custom template: its name, type and presenter. */
class CustomTemplate(@JvmField val name: String, @JvmField val type: TemplateType, @JvmField val presenter: Any?)

/** The registered templates and the contexts being presented. */
class TemplatesManager(@JvmField val logger: CtLogger) {
    @JvmField val templates = HashMap<String, CustomTemplate>()
    @JvmField val activeContexts = ConcurrentHashMap<String, TemplateContext>()
}

/** A template run for a notification: its arguments, and whether it was presented or dismissed. */
abstract class TemplateContext(
    template: CustomTemplate,
    private val notification: CTInAppNotification,
    private val env: InAppController,
    resources: ResourceProvider,
    private val repo: TemplatesManager,
    logger: CtLogger
) {
    @JvmField val templateName = template.name
    var presented = false
        private set
    var dismissed = false
        private set

    fun getValue(name: String): Any? = notification.customTemplateData?.args?.opt(name)

    fun getString(name: String): String? = getValue(name) as? String

    fun setPresented() {
        presented = true
    }

    /** Ends the template: its context is released and the next in-app may show. */
    fun setDismissed() {
        dismissed = true
        repo.activeContexts.remove(templateName)
        InAppController.currentlyDisplaying = null
        env.showNextInApp()
    }
}

class TemplateInstanceContext(template: CustomTemplate, notification: CTInAppNotification, env: InAppController, resources: ResourceProvider, repo: TemplatesManager, logger: CtLogger) : TemplateContext(template, notification, env, resources, repo, logger)

class FunctionContext(template: CustomTemplate, notification: CTInAppNotification, env: InAppController, resources: ResourceProvider, repo: TemplatesManager, logger: CtLogger) : TemplateContext(template, notification, env, resources, repo, logger)

/** Finds the Play review library, once. */
class ReviewLibraryProbe {
    @JvmField val reviewClass = LazyValue {
        try {
            Class.forName("com.google.android.play.core.review.ReviewManagerFactory")
        } catch (e: ClassNotFoundException) {
            null
        }
    }
}

/** Asks for the notification permission where the system needs it. */
class PushPermissionPrompter {
    /** True when the system prompt was shown. */
    fun prompt(activity: Activity, fbSettings: Boolean, request: PermissionPromptRequest, fromCallback: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < 33 || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return false
        }
        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 102)
        return true
    }
}

/** Handles the answer to a permission prompt; [fbSettings] sends a refusal to the settings. */
class PermissionResultHandler(@JvmField val fbSettings: Boolean, @JvmField val host: BuiltInPresenter.Host)

class PermissionPromptRequest(@JvmField val handler: PermissionResultHandler, @JvmField val activity: Activity, @JvmField val fromCallback: Boolean)

/** A presenter built into the SDK: 0 opens a link, 1 starts a review, others prompt for push. */
class BuiltInPresenter(@JvmField val kind: Int, @JvmField val host: Host) {
    class Host(@JvmField val appContext: Any, @JvmField val logger: Any, @JvmField val reviewProbe: Any, @JvmField val permissionPrompter: Any) {
        /** Opens [link] in a viewer; false when none takes it. */
        fun openLink(activity: Activity?, link: String?): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            val context = activity ?: (appContext as Context)
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return try {
                context.startActivity(intent)
                true
            } catch (e: android.content.ActivityNotFoundException) {
                false
            }
        }
    }
}

class PresentedCallback(private val context: TemplateContext, private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(result: Any?) = context.setPresented()
}

class DismissedCallback(private val context: TemplateContext, private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(result: Any?) = context.setDismissed()
}

/**
 * Ends a review request: a granted request launches the flow on the current activity, presented
 * when that launch finishes; dismissed in any case.
 */
class ReviewFlowListener(private val manager: com.google.android.play.core.review.ReviewManager, private val logger: CtLogger, private val dismissed: (Any?) -> Unit, private val presented: (Any?) -> Unit) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        if (task.isSuccessful) {
            manager.launchReviewFlow(CtMetaData.currentActivity(), task.result).addOnCompleteListener { launch ->
                if (launch.isSuccessful) presented(launch.result)
                dismissed(null)
            }
            return
        }
        logger.warn("CustomTemplates", "Review flow failed: " + task.exception)
        dismissed(null)
    }
}

/** Shows in-app notifications one at a time, queueing those that cannot show yet. */
class InAppController(@JvmField val context: Context, @JvmField val config: CtCoreState.Config) {
    class Callbacks {
        @JvmField var inAppListener: InAppListener? = null
    }

    class NetworkInfo(private val context: Context) {
        fun isOnline(): Boolean {
            val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
            return manager.activeNetworkInfo?.isConnected == true
        }
    }

    /** Shows picture-in-picture in-apps on the main thread. */
    class PipController {
        @Volatile var showing: PipConfigBuilder.Config? = null
            private set

        fun post(task: Runnable) = Handler(Looper.getMainLooper()).post(task)

        fun show(activity: Activity, config: PipConfigBuilder.Config) {
            showing = config
        }
    }

    @JvmField val accountId = config.accountId
    @JvmField val callbacks = Callbacks()
    @JvmField @Volatile var inAppState = InAppState.RESUMED
    @JvmField val networkInfo = NetworkInfo(context)
    @JvmField var allowWithoutFragment = false
    @JvmField val logger = CtLogger()
    @JvmField val pipController = PipController()
    @JvmField val templatesManager = TemplatesManager(logger)
    @JvmField val blockedActivities = HashSet<String>()
    @JvmField val shownWithoutFragment = ArrayList<CTInAppNotification>()

    fun canShowOn(activity: Activity?) = activity == null || activity.javaClass.name !in blockedActivities

    fun showWithoutFragment(notification: CTInAppNotification, activity: Activity) {
        shownWithoutFragment.add(notification)
    }

    /** Shows the next queued notification, if any. */
    fun showNextInApp() {
        val next = pendingNotifications.poll() ?: return
        TaggedCallback(this, next, 1).onSuccess(true)
    }

    /** Shows the notification that [json] describes. */
    fun displayInAppJson(json: JSONObject?) {
        TaggedCallback(this, CTInAppNotification(json ?: JSONObject()), 1).onSuccess(true)
    }

    companion object {
        @JvmField val pendingNotifications = ConcurrentLinkedQueue<CTInAppNotification>()
        @JvmStatic @Volatile var currentlyDisplaying: CTInAppNotification? = null
    }
}
