/*
 * Posts a subscription-expiry reminder when the broadcast arrives. The title, detail text and
 * checkout URL come from the user preferences, and English defaults fill any that are missing.
 * Tapping the notification opens that URL in a viewer for ACTION_VIEW. On Android O and later the
 * channel is created before the notification is posted.
 */
package th.co.mirilix.woc.main

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import th.co.mirilix.woc.R
import th.co.mirilix.woc.z_util.JPreference

class AlarmReceiver : BroadcastReceiver() {
    companion object {
        private var CHANNEL_ID = "th.co.mirilix.woc.channelId"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val cUser = JPreference(context, context.resources.getString(R.string.CONFIG_USER))
        val message = cUser.getString(context.resources.getString(R.string.KEYWORD_TITLE_EXPIRED), "Package will expire")
        val moreInfo = cUser.getString(context.resources.getString(R.string.KEYWORD_DETAIL_EXPIRED), "The next 2 months the package will expire")
        // Whatever URL is stored here is parsed as is. The default is used only when no value is
        // saved under the checkout key.
        val urlCheckOut = cUser.getString(context.resources.getString(R.string.KEYWORD_CHECKOUT), "https://www.shop.example/")
        val cUrl = Intent(Intent.ACTION_VIEW, Uri.parse(urlCheckOut.toString()))
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each alarm
        // refreshes its target URL.
        val pendingIntent: PendingIntent = PendingIntent.getActivities(context,0, arrayOf(cUrl),PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        val notification: Notification = builder
                .setContentTitle(message.toString())
                .setContentText(moreInfo.toString())
                .setTicker("New Message Alert!")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher).build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }



        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val releaseColor = 0xFFFFFF00.toInt()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not reset settings the user has
            // changed, so this can safely run on every broadcast.
            val notificationChannel = NotificationChannel(CHANNEL_ID, "NotificationEX", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = releaseColor
            notificationChannel.enableVibration(true)
            // In this pattern the values alternate between off and on times in milliseconds, and
            // the first value is a 100 ms delay before the first buzz.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // A fixed notification ID of 0 means each new reminder replaces the previous one rather
        // than stacking.
        notificationManager.notify(0,notification)
    }
}
