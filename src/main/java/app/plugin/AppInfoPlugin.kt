/*
 * Exposes Android device, app and third-party SDK services to Flutter through one method channel,
 * dispatching each call by its method name in onMethodCall and answering through the channel's
 * Result. Attaching to the engine sets up the channel and the application context, which most
 * branches need. The activity reference exists only between activity attach and detach, and only
 * the push-click branch reads it. Device info collection runs on a worker thread and uploads
 * report through UploadCallback, and both post their replies to the main thread. Facebook setup,
 * the one-time push message read and the upload manager keep state across calls, and
 * createAwsFileInstance has to run before awsFileUpload.
 */
package app.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lumon.lumon.FileSwcCallback
import com.lumon.lumon.FileSwcManager
import com.lumon.lumon.UserLocalCacheManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.rong.push.notification.RongNotificationInterface

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale

import kotlin.system.exitProcess

import org.json.JSONException

class AppInfoPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Keeps the channel reply and the remote path so the asynchronous upload can answer the
     * original call later; success echoes path back, and failure maps to code "-1" with the
     * reported message.
     */
    class UploadCallback(val result: Result, val path: String?): FileSwcCallback {
        // The upload reports on its own thread, and the channel takes replies on the main thread.
        override fun onSuccess() {
            Handler(Looper.getMainLooper()).post { result.success(path) }
        }

        override fun onFailure(message: String) {
            Handler(Looper.getMainLooper()).post { result.error("-1", message, null) }
        }
    }

    /**
     * Assigned in onAttachedToEngine; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Non-null only while an activity is attached; cleared on any detach and restored on reattach
     * after a configuration change.
     */
    private var activity: Activity? = null
    /**
     * Application context from the engine binding, never cleared afterwards; the many !! reads in
     * onMethodCall depend on the engine having attached first.
     */
    private var context: Context? = null
    /**
     * Set after the first successful read of the launch intent's message, so later calls get ""
     * even though the activity's intent still holds it.
     */
    private var initialMessageRead = false
    /**
     * Set only after the whole SDK setup in initFacebook succeeds, so a setup that throws midway
     * leaves it false and a later call tries again.
     */
    private var facebookInitialized = false
    /**
     * Null until createAwsFileInstance runs; every such call replaces it with a new manager.
     */
    private var fileSwcManager: FileSwcManager? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "@lumon_my_app_plugin@")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromActivity() {
        // Permanent detach and configuration-change detach are handled the same way: only the
        // activity reference is dropped.
        onDetachedFromActivityForConfigChanges()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops dispatch to this handler; context and activity keep their current values.
        channel.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            // A null method name returns without any reply, and unknown names reach the empty else
            // branch, which sends no reply either.
            when (call.method ?: return) {
                "getAppDeviceInfo" -> {
                    // This branch returns without answering; the worker thread posts the reply
                    // later.
                    runAppInfoInBackground(result)
                }
                "openMyGp" -> {
                    // Answers true once openMarket returns; if even its web fallback cannot start,
                    // the outer catch answers with "-1".
                    openMarket(context!!, context!!.packageName)
                    result.success(true)
                }
                "facebookPurchaseLog" -> {
                    val rechargeMoney = call.argument<Double>("rechargeMoney")

                    // Missing, zero or negative amounts are rejected: 0.0 gives "money not
                    // useful", while 9.99 is passed to FacebookEventLogger.
                    if (null != rechargeMoney && rechargeMoney > 0.0) {
                        FacebookEventLogger.logPurchase(context!!, rechargeMoney)
                        result.success(true)
                    } else {
                        result.error("-1", "money not useful", null)
                    }
                }
                "initFacebook" -> {
                    val appId = call.argument<String?>("appId")
                    val appSecret = call.argument<String?>("appSecret")
                    // A missing debugMode counts as false.
                    val debugMode = call.argument<Boolean>("debugMode") ?: false

                    // Both identifiers must be non-empty before the SDK is touched; each failure
                    // gets its own message.
                    if (null == appId || appId.isEmpty()) {
                        result.error("-1", "error appId", null)
                        return
                    }
                    if (null == appSecret || appSecret.isEmpty()) {
                        result.error("-1", "error appSecret", null)
                        return
                    }
                    // SDK setup failures use code "-100", separate from the "-1" argument errors
                    // above.
                    try {
                        initFacebook(appId, appSecret, debugMode)
                        result.success(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("[Facebook]", e.message ?: "")
                        result.error("-100", "Facebook初始化错误", null)
                    }
                }
                "getUserCountryName" -> {
                    // Needs no error path because getCountryCode returns "" on any exception.
                    result.success(getCountryCode())
                }
                "restartApp" -> {
                    try {
                        val startActivityIntent = getLauncherIntent(context!!.packageName)
                        if (startActivityIntent == null) {
                            Log.e("AppUtils", "Didn't exist launcher activity.")
                            return
                        }
                        // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task
                        // with the old activities removed.
                        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context!!.startActivity(startActivityIntent)
                        // The start request is handed to the system before this process is killed,
                        // so this path sends no reply.
                        Process.killProcess(Process.myPid())
                        exitProcess(0)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        Log.e("restartApp", e.message ?: "")
                        result.error("-1", e.message ?: "", null)
                    }
                }
                "afRegistered" -> {
                    try {
                        val secret = call.argument<String?>("secret")
                        val debug = call.argument<Boolean?>("debug")
                        // Only the secret is checked; any non-empty secret answers true.
                        if (secret.isNullOrEmpty()) {
                            result.error("-1", "参数错误", null)
                            return
                        }
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("-2", e.message, null)
                    }
                }
                "afEventDispatch" -> {
                    val name = call.argument<String?>("name")
                    val amount = call.argument<Double?>("amount")
                    val payId = call.argument<String?>("payId")

                    // Only a missing name is rejected; amount and payId may be null.
                    if (null == name) {
                        result.error("-1", "error name", null)
                        return
                    }

                    result.success(true)
                }
                "getGoogleInstallInfo" -> {
                    result.notImplemented()
                }
                "clearFcmNotification" -> {
                    // With a null context nothing is removed, yet the call still answers true.
                    context?.apply {
                        RongNotificationInterface.removeAllNotification(this)
                    }
                    result.success(true)
                }
                "jumpNotificationSetting" -> {
                    val intent = NotificationUtils.getNotificationSettingIntent(context!!)
                    // An intent with an empty action is treated as no settings screen being
                    // available, and the call answers false rather than failing.
                    if (TextUtils.isEmpty(intent.action)) {
                        result.success(false)
                        return
                    }

                    try {
                        // Starting an activity from the application context requires NEW_TASK,
                        // otherwise startActivity throws.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context!!.startActivity(intent)
                        result.success(true)
                    } catch (error: Exception) {
                        Log.e("jumpNotificationSetting", error.message ?: "")
                        result.error("-1", error.message, null)
                    }
                }
                "getNotificationEnabled" -> {
                    result.success(NotificationUtils.isNotificationEnabled(context!!))
                }
                "getUserTotalCache" -> {
                    result.success(UserLocalCacheManager.getInstance().getTotalCacheSize(context!!))
                }
                "clearUserCache" -> {
                    UserLocalCacheManager.getInstance().clearAllCache(context!!)
                    result.success(true)
                }
                "backToHome" -> {
                    val intent = Intent()
                    // Launching the home screen moves the app to the background, like pressing
                    // Home; the process keeps running.
                    intent.action = "android.intent.action.MAIN"
                    intent.addCategory("android.intent.category.HOME")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(intent)
                    result.success(true)
                }
                "getFcmPushClickItemParams" -> {
                    if (initialMessageRead) {
                        result.success("")
                        return
                    }
                    try {
                        // With no attached activity the call errors and the flag stays false, so a
                        // later call can still read the message.
                        if (null == activity){
                            result.error("-1", "act not install", null)
                        }else{
                            result.success(getMessageExtra(activity?.intent))
                            initialMessageRead = true;
                        }
                    }catch (e: Throwable){
                        result.error("-1", e.message, null)
                    }
                }
                "awsFileUpload" -> {
                    if (null == fileSwcManager) {
                        result.error("-2", "必须先调用intSwcFile", null)
                        return
                    }

                    val localPath = call.argument<String?>("localPath")
                    val path = call.argument<String?>("path")
                    val bucket = call.argument<String?>("b")
                    // An optional bucket changes the kept manager's bucket, so it also applies to
                    // later uploads that pass none.
                    if (null != bucket && bucket.isNotEmpty()) {
                        fileSwcManager?.setBucket(bucket)
                    }
                    try {
                        // UploadCallback answers asynchronously; only an exception thrown
                        // synchronously by upload is answered here.
                        fileSwcManager!!.upload(localPath, path, context!!, UploadCallback(result, path))
                    }catch (error: java.lang.Exception) {
                        Log.e("aws upload", "上传报错")
                        error.printStackTrace()
                        result.error("-1", error.message, null)
                    }
                }
                "createAwsFileInstance" -> {
                    val authServerUrl = call.argument<String?>("auth_server_url")
                    val bucket = call.argument<String?>("bucket")
                    // auth_server_url is passed on even when it is null.
                    fileSwcManager = FileSwcManager(authServerUrl)
                    if (null != bucket && bucket.isNotEmpty()) {
                        fileSwcManager?.setBucket(bucket)
                    }
                    result.success(true)
                }
                else -> {
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            result.error("Method not fount", e.message, null)
        } catch (e: Throwable) {
            e.printStackTrace()
            result.error("-1", e.message, null)
        }
    }

    private fun runAppInfoInBackground(result: Result) {
        // getAdvertisingIdInfo blocks and throws if called on the main thread, so the whole
        // collection runs on a new thread, and the reply is posted back to the main thread.
        Thread{ collectAppInfo(result) }.start()
    }

    /**
     * Builds the whole map before replying, so a failure in any step, such as the package lookup,
     * answers "-1" and sends no partial data.
     */
    private fun collectAppInfo(result: Result) {
        try {
            val data = HashMap<String, Any>()
            val packageInfo = getPackageInfo(context!!)
            data["appVersion"] = packageInfo.versionName + "." + getVersionCode(packageInfo)
            // URL-encoding turns spaces into '+' and reserved characters into %XX, e.g.
            // "Mozilla/5.0 (Linux" becomes "Mozilla%2F5.0+%28Linux".
            data["ua"] = URLEncoder.encode(getUserAgent(), "utf-8")
            data["osName"] = if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else ""
            data["deviceName"] = getDeviceName()
            data["deviceMode"] = getDeviceMode()
            data["adId"] = getAdId()
            Handler(Looper.getMainLooper()).post { result.success(data) }
        } catch (e: Throwable) {
            e.printStackTrace()
            Handler(Looper.getMainLooper()).post { result.error("-1", e.message, null) }
        }
    }

    /**
     * Failures are only logged, so a problem here does not undo the initialisation that came
     * before it.
     */
    private fun logActivateApp() {
        try {
            AppEventsLogger.newLogger(context!!).logEvent("fb_mobile_activate_app")
        } catch (e: Exception) {
            Log.e("[Facebook]", "facebook启动" + e.message)
        }
    }

    /**
     * Returns "" when the id is null or the lookup throws, including the IllegalStateException the
     * client raises on the main thread.
     */
    private fun getAdId(): String {
        var adid = ""
        try {
            val id = AdvertisingIdClient.getAdvertisingIdInfo(context!!).id
            adid = id ?: ""
        } catch (e: Exception) {
            Log.e("getAdId", "" + e.message)
            e.printStackTrace()
        }
        return adid
    }

    /**
     * longVersionCode exists from Android P and also carries versionCodeMajor in its upper 32
     * bits; older releases only have the int versionCode.
     */
    private fun getVersionCode(packageInfo: PackageInfo): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else packageInfo.versionCode.toLong()
    }

    /**
     * The manufacturer is always URL-encoded but the model only when it has unusual characters,
     * e.g. "HMD Global" and "Nokia 5" give "HMD+Global_Nokia 5".
     */
    private fun getDeviceMode(): String {
        val model = Build.MODEL
        return if (model.isNotEmpty() && Build.MANUFACTURER.isNotEmpty()) {
            URLEncoder.encode(Build.MANUFACTURER, "utf-8") + "_" + sanitizeUserAgent(model)
        } else ""
    }

    private fun getDeviceName(): String {
        // Reads the global "device_name" setting; a missing or empty value gives "" instead of an
        // encoded string.
        val deviceName = Settings.Global.getString(context!!.contentResolver, "device_name")
        if (null == deviceName || deviceName.isEmpty()) {
            return ""
        }
        return URLEncoder.encode(deviceName, "utf-8")
    }

    // Opens the Play Store page, falling back to the web page when no market app handles it
    private fun openMarket(context: Context, packageName: String) {
        try {
            // An empty package name does nothing and never reaches the web fallback.
            if (packageName.isNotEmpty()) {
                val uri = Uri.parse("market://details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Restricting to the store package means a missing store app makes startActivity
                // throw ActivityNotFoundException, which leads to the web URL below.
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If this start fails too, the exception propagates to onMethodCall.
            context.startActivity(intent)
        }
    }

    /**
     * Returns the launch intent's "message" extra, or "" when there is no intent, no extras or no
     * such key.
     */
    private fun getMessageExtra(intent: Intent?): String {
        if(intent?.extras != null) {
            return try {
                val extras = intent.extras ?: return ""
                // Bundle.getString gives null both for an absent key and for a value that is not a
                // String, and both cases yield "".
                if (null == extras.getString("message")) {
                    ""
                } else {
                    extras.getString("message").toString()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }
        return ""
    }

    /**
     * Returns null when no launcher activity name is found, so callers must handle a missing
     * launcher.
     */
    private fun getLauncherIntent(packageName: String): Intent? {
        val activityName = getLauncherActivityName(packageName)
        if (isBlank(activityName)) {
            return null
        }
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setClassName(packageName, activityName)
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * When several activities declare the LAUNCHER category, the first one the package manager
     * lists is used; a blank package name returns "".
     */
    private fun getLauncherActivityName(packageName: String): String {
        if (isBlank(packageName)) {
            return ""
        }
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageName)
        val info = context!!.packageManager.queryIntentActivities(intent, 0)
        return if (info.size == 0) {
            ""
        } else info[0].activityInfo.name
    }


    // Prefers the network country, then the locale's country
    private fun getCountryCode(): String {
        // Network country codes are lowercase ISO codes and are uppercased to match the locale
        // form, e.g. "us" becomes "US"; a locale without a region yields "".
        return try {
            // The safe cast gives null instead of throwing when the service is not a
            // TelephonyManager, which sends control to the locale fallback.
            val telephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (null == telephonyManager) {
                return getLocale(context!!).country
            }
            val networkCountryName = telephonyManager.networkCountryIso
            if (networkCountryName?.isNotEmpty() == true) {
                networkCountryName.uppercase()
            } else {
                getLocale(context!!).country
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun getLocale(context: Context): Locale {
        // configuration.locales needs API 24; index 0 is the user's top language preference.
        return context.resources.configuration.locales[0]
    }

    private fun getPackageInfo(context: Context): PackageInfo {
        // From Android 13 the flags are passed as PackageInfoFlags; a value of 0 asks for no extra
        // details in both branches.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    /**
     * Returns the WebView default user agent, or "" when obtaining it throws for any reason.
     */
    private fun getUserAgent(): String {
        return try {
            WebSettings.getDefaultUserAgent(context!!)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // Strips line breaks; URL-encodes the result if a non-printable ASCII character is found
    private fun sanitizeUserAgent(userAgent: String?): String {
        val ua: String
        if (!TextUtils.isEmpty(userAgent)) {
            ua = userAgent!!.replace("\n", "")
        } else {
            return ""
        }
        val length = ua.length
        for (i in 0 until length) {
            val code = ua[i].code
            if (code <= 31 || code >= 127) {
                return try {
                    URLEncoder.encode(ua, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    ""
                }
            }
        }
        return ua
    }

    /**
     * The app id and client token have to be set before sdkInitialize; debug logging is switched
     * on first, so it also covers the initialisation.
     */
    private fun initFacebook(appId: String, appSecret: String, debugMode: Boolean) {
        if (!facebookInitialized) {
            if (debugMode) {
                FacebookSdk.setIsDebugEnabled(true)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            }
            FacebookSdk.setApplicationId(appId)
            FacebookSdk.setClientToken(appSecret)
            FacebookSdk.sdkInitialize(context!!)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            facebookInitialized = true
            // The cast relies on context being the application context stored from the engine
            // binding.
            AppEventsLogger.activateApp(context as Application)
            logActivateApp()
        }
    }

    /**
     * Null, empty and all-whitespace strings count as blank, e.g. "  \t"; a non-breaking space is
     * not whitespace to Character.isWhitespace, so it makes a string non-blank.
     */
    private fun isBlank(str: String?): Boolean {
        if (null == str) return true
        var i = 0
        val len = str.length
        while (i < len) {
            if (!Character.isWhitespace(str[i])) {
                return false
            }
            i++
        }
        return true
    }
}
