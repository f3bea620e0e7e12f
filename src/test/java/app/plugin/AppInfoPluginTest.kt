/*
 * Checks AppInfoPlugin's channel methods under Robolectric, each through callChannel with a
 * two-second limit, so a null reply means none came. JUnit builds a new instance per test, so each
 * test gets a fresh messenger and plug-in, attached to the engine only in attach(). The one test
 * that needs an Activity attaches it itself. Results are read from reply strings, from intents the
 * plug-in started, from log lines counted with logged(), and from files an UploadServer stored.
 */
package app.plugin

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager

import com.facebook.FacebookSdk

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

import server.UploadServer

@RunWith(RobolectricTestRunner::class)
class AppInfoPluginTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var app: Application
    private val messenger = BinaryMessenger()
    private val plugin = AppInfoPlugin()

    @Before
    fun attach() {
        app = RuntimeEnvironment.getApplication()
        // No Activity is attached here, so methods that need one fail as getFcmPushClickItemParams
        // first does below.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }

    /**
     * Pairs become the argument map as given, so "appSecret" to null sends the key with a null
     * value, while leaving a pair out sends no key at all.
     */
    private fun call(method: String, vararg args: Pair<String, Any?>): String? = callChannel(messenger, method, mapOf(*args), 2)

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Counts captured log lines whose message contains the text, so an exact count proves an event
     * was logged once and not again.
     */
    private fun logged(text: String) = ShadowLog.getLogs().count { it.msg.contains(text) }

    @Test
    fun getAppDeviceInfoRepliesOnTheMainThreadWithLineBreaksDroppedFromTheModel() {
        ShadowBuild.setManufacturer("Google")
        // The leading line break is dropped and manufacturer and model are joined by an
        // underscore, giving Google_Pixel 7. An ok reply also shows the reply came on the main
        // thread, since the messenger throws otherwise.
        ShadowBuild.setModel("\nPixel 7")
        val reply = call("getAppDeviceInfo")!!
        assertTrue(reply, reply.startsWith("ok:") && reply.contains("deviceMode=Google_Pixel 7") && reply.contains("osName=15"))
        // Thirty-six hex digits and dashes, the shape of the random UUID that AdvertisingIdClient
        // hands out.
        assertTrue(reply, Regex("adId=[0-9a-f-]{36}").containsMatchIn(reply))
    }

    @Test
    fun openMyGpOpensTheAppsStorePage() {
        assertEquals("ok:true", call("openMyGp"))
        assertEquals("market://details?id=" + app.packageName, started()!!.dataString)
    }

    @Test
    fun facebookPurchaseLogLogsPositiveAmountsOnly() {
        call("initFacebook", "appId" to "10", "appSecret" to "s", "debugMode" to true)
        assertEquals("ok:true", call("facebookPurchaseLog", "rechargeMoney" to 9.99))
        assertEquals(1, logged("\"fb_mobile_purchase\""))
        assertEquals(1, logged("\"fb_currency\":\"USD\",\"_valueToSum\":9.99"))
        // A zero amount and a missing amount both give the same -1 error.
        assertEquals("-1:money not useful", call("facebookPurchaseLog", "rechargeMoney" to 0.0))
        assertEquals("-1:money not useful", call("facebookPurchaseLog"))
    }

    @Test
    fun initFacebookNeedsIdAndSecretAndSetsUpOnce() {
        // An empty appId and a null appSecret are each refused with a message naming the bad
        // argument.
        assertEquals("-1:error appId", call("initFacebook", "appId" to "", "appSecret" to "s"))
        assertEquals("-1:error appSecret", call("initFacebook", "appId" to "1", "appSecret" to null))
        assertEquals("ok:true", call("initFacebook", "appId" to "1", "appSecret" to "s", "debugMode" to true))
        // The second call still replies true, yet the id stays 1 and the activation event is
        // logged once, so only the first successful call sets the SDK up.
        assertEquals("ok:true", call("initFacebook", "appId" to "2", "appSecret" to "s"))
        assertEquals("1", FacebookSdk.getApplicationId())
        assertTrue(FacebookSdk.isFullyInitialized())
        assertEquals(1, logged("\"fb_mobile_activate_app\""))
    }

    @Test
    fun getUserCountryNamePrefersTheNetworkCountry() {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkCountryIso("fr")
        // The network country fr comes back upper-cased; once it is empty the reply falls back to
        // the first locale's country.
        assertEquals("ok:FR", call("getUserCountryName"))
        telephony.setNetworkCountryIso("")
        assertEquals("ok:" + app.resources.configuration.locales[0].country, call("getUserCountryName"))
    }

    @Test
    fun restartAppWithoutLauncherActivityStartsNothing() {
        // Unlike AppInfoPluginHost, this test registers no launcher activity, so no reply comes
        // within the two seconds and nothing is started.
        assertNull(call("restartApp"))
        assertNull(started())
    }

    @Test
    fun getGoogleInstallInfoIsAnsweredAsNotImplemented() {
        assertEquals("notImplemented", call("getGoogleInstallInfo"))
    }

    @Test
    fun afCallsNeedTheirSecretAndName() {
        assertEquals("ok:true", call("afRegistered", "secret" to "s", "debug" to true))
        // An empty secret gives -1, and afEventDispatch needs a name even when an amount is given.
        assertEquals("-1:参数错误", call("afRegistered", "secret" to ""))
        assertEquals("ok:true", call("afEventDispatch", "name" to "purchase", "amount" to 1.0))
        assertEquals("-1:error name", call("afEventDispatch", "amount" to 1.0))
    }

    @Test
    fun notificationsAreClearedCheckedAndTheirSettingsOpened() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        manager.notify(1, Notification())
        assertEquals("ok:true", call("clearFcmNotification"))
        assertEquals(0, shadowOf(manager).size())

        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals("ok:false", call("getNotificationEnabled"))

        assertEquals("ok:true", call("jumpNotificationSetting"))
        val intent = started()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun userCacheIsCountedInBothFoldersAndCleared() {
        File(app.cacheDir, "img").mkdirs()
        File(app.cacheDir, "img/a").writeBytes(ByteArray(10))
        File(app.externalCacheDir, "b").writeBytes(ByteArray(5))
        // 10 bytes in a subfolder of cacheDir plus 5 in externalCacheDir give 15, so nested files
        // and both folders are counted.
        assertEquals("ok:15", call("getUserTotalCache"))
        assertEquals("ok:true", call("clearUserCache"))
        assertEquals("ok:0", call("getUserTotalCache"))
        // Clearing removes the contents but keeps cacheDir itself.
        assertTrue(app.cacheDir.isDirectory)
    }

    @Test
    fun backToHomeStartsTheHomeScreen() {
        assertEquals("ok:true", call("backToHome"))
        assertTrue(started()!!.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun getFcmPushClickItemParamsHandsOutTheLaunchMessageOnceAnActivityIsAttached() {
        assertEquals("-1:act not install", call("getFcmPushClickItemParams"))
        val launch = Intent(app, Activity::class.java).putExtra("message", "{\"id\":7}")
        // The Activity's intent carries the push payload in its message extra. The first call
        // returns it and the next returns an empty string, so it is handed out once.
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java, launch).get()))
        assertEquals("ok:{\"id\":7}", call("getFcmPushClickItemParams"))
        assertEquals("ok:", call("getFcmPushClickItemParams"))
    }

    @Test
    fun awsFileUploadPutsTheFileOnTheUploadServer() {
        // Port 0 picks a free port, so the test does not clash with the host's default 8765.
        val server = UploadServer(tmp.newFolder("store"), 0)
        try {
            assertEquals("-2:必须先调用intSwcFile", call("awsFileUpload", "localPath" to "pom.xml", "path" to "p"))
            assertEquals("ok:true", call("createAwsFileInstance", "auth_server_url" to server.signUrl, "bucket" to "b1"))
            val file = tmp.newFile("photo.jpg").apply { writeText("jpeg bytes") }
            // The b argument overrides the instance's bucket b1, as the stored copy under store/b2
            // shows, and the reply echoes the remote path.
            assertEquals("ok:u/7/photo.jpg", call("awsFileUpload", "localPath" to file.path, "path" to "u/7/photo.jpg", "b" to "b2"))
            assertEquals("jpeg bytes", File(tmp.root, "store/b2/u/7/photo.jpg").readText())
            assertTrue(call("awsFileUpload", "localPath" to tmp.root.path + "/none", "path" to "x")!!.startsWith("-1:file not found"))

            // This instance has no bucket and the upload passes no b, so /sign gets no usable
            // bucket and answers 400, which the plug-in reports in its -1 error.
            assertEquals("ok:true", call("createAwsFileInstance", "auth_server_url" to server.signUrl))
            assertEquals("-1:sign refused: 400", call("awsFileUpload", "localPath" to file.path, "path" to "x"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun detachingFromTheEngineRemovesTheHandler() {
        plugin.onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
        // With the handler removed, send reports false at once, so the empty Result is never
        // called.
        assertFalse(messenger.send("@lumon_my_app_plugin@", MethodCall("getUserCountryName", null), object : MethodChannel.Result {
            override fun success(result: Any?) {}

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

            override fun notImplemented() {}
        }))
    }
}
