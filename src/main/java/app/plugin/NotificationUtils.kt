/*
 * Builds the intent for this app's notification settings screen and reads whether notifications
 * are allowed, both through the given Context.
 */
package app.plugin

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings

object NotificationUtils {
    // Opens this app's own notification settings screen.
    fun getNotificationSettingIntent(context: Context): Intent {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // This extra picks which app's screen opens; the caller still has to start the intent.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        return intent
    }

    fun isNotificationEnabled(context: Context): Boolean {
        return context.getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()
    }
}
