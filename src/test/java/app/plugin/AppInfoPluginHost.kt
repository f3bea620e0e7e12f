/*
 * Runs AppInfoPlugin end to end. It starts a loopback UploadServer and gives the package manager a
 * launcher activity. It then attaches the plug-in to a BinaryMessenger and afterwards to a resumed
 * Activity. Each JSON call is replayed through callChannel, and the reply and the activities the
 * call started are printed. AppInfoPluginTest reuses callChannel, and teardown runs in reverse:
 * activity, engine, then server.
 */
package app.plugin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import server.UploadServer

/**
 * The plug-in's start, not a test: it plays the Flutter engine's part under Robolectric. It attaches
 * AppInfoPlugin and an Activity, sends each call of the JSON file named by -Dcalls through the
 * channel and prints each reply. The upload server listens on loopback at -DuploadPort (8765).
 *
 *     mvn -q test -Dtest=AppInfoPluginHost -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner::class)
class AppInfoPluginHost {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        // The port comes from the uploadPort system property, 8765 when unset; files land under
        // target/uploads relative to the working directory.
        val server = UploadServer(File("target/uploads"), Integer.getInteger("uploadPort", 8765))
        println("upload server: " + server.signUrl + ", storing in " + File("target/uploads").absolutePath)
        // The attached Activity stands for the app's launcher activity, which restartApp starts.
        val launcher = ComponentName(app, Activity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        // Without this MAIN/LAUNCHER filter the package manager finds no launch activity, and
        // restartApp neither replies nor starts anything, as AppInfoPluginTest shows.
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        val messenger = BinaryMessenger()
        val binding = FlutterPlugin.FlutterPluginBinding(app.applicationContext, messenger)
        val plugin = AppInfoPlugin()
        plugin.onAttachedToEngine(binding)
        // setup() drives the Activity through create, start and resume before the plug-in gets it,
        // and the engine side is already attached by then.
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))

        // The file holds an array of objects, each with a method name and an optional arguments
        // object, e.g. [{"method":"openMyGp"}]; without -Dcalls the path is null and the run stops
        // here.
        val calls = JSONArray(File(System.getProperty("calls")).readText())
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            val args = call.optJSONObject("arguments")
            val arguments = HashMap<String, Any?>()
            // JSON nulls become Kotlin nulls so the plug-in sees null rather than JSONObject.NULL;
            // nested objects and arrays are passed on unchanged.
            args?.keys()?.forEach { arguments[it] = if (args.isNull(it)) null else args.get(it) }
            println("> " + call.getString("method") + " " + arguments)
            // Up to 5 seconds for work done on another thread (getAppDeviceInfo, awsFileUpload).
            println("< " + (callChannel(messenger, call.getString("method"), arguments, 5) ?: "no reply"))
            // Each read of nextStartedActivity removes one intent and gives null once none remain,
            // so this drains everything the call started before the next call runs.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("  started: $it") }
        }
        plugin.onDetachedFromActivity()
        plugin.onDetachedFromEngine(binding)
        server.stop()
    }
}

/**
 * Sends a call through the channel as the app does and returns the reply, "ok:<value>",
 * "<code>:<message>" or "notImplemented", or null when none came within the given seconds. Replies
 * come on the main thread, so its looper runs while they are awaited.
 */
fun callChannel(messenger: BinaryMessenger, method: String, arguments: Map<String, Any?>, seconds: Int): String? {
    val replies = LinkedBlockingQueue<String>()
    messenger.send("@lumon_my_app_plugin@", MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) {
            replies.add("ok:$result")
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            replies.add("$errorCode:$errorMessage")
        }

        override fun notImplemented() {
            replies.add("notImplemented")
        }
    })
    // The number of 10 ms waits is seconds times 100, so 5 gives 500 rounds, about 5 s plus the
    // time idle() takes.
    repeat(seconds * 100) {
        // The loop itself runs on the main thread under Robolectric, so nothing else would run
        // tasks posted there, such as a reply handed back from a worker thread.
        shadowOf(Looper.getMainLooper()).idle()
        replies.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
    }
    // A null return means the call produced no reply in time, as restartApp does when no launcher
    // activity exists.
    return null
}
