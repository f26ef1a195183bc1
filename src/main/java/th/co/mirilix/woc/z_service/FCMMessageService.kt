/*
 * Receives Firebase Cloud Messaging callbacks: new registration tokens are only logged, and
 * incoming messages are logged and, when they carry a notification payload, turned into a local
 * system notification. onMessageReceived passes the notification body to sendNotification, which
 * builds a notification that opens Activity_Main when tapped. On Android 8.0 and later it creates
 * the notification channel before posting. Every notification is posted with id 0, so a new
 * message replaces one still showing.
 */
package th.co.mirilix.woc.z_service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import th.co.mirilix.woc.R
import th.co.mirilix.woc.main.Activity_Main

class FCMMessageService : FirebaseMessagingService() {

    var TAG = "MyFirebaseMessagingService"

    override fun onNewToken(token: String?) {
        Log.d("Activity_Main", "Token : $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(
            TAG,
            "FROM : " + remoteMessage.from
        )
        // A data payload is only logged; it never produces a notification here.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data : " + remoteMessage.data)
        }
        // Only messages with a notification payload reach sendNotification, and only its body is
        // shown; the title is always the fixed text.
        if (remoteMessage.notification != null) {
            Log.d(
                TAG,
                "Message body : " + remoteMessage.notification!!.body
            )
            sendNotification(remoteMessage.notification!!.body)
        }
    }

    fun sendNotification(messageBody: String?) {
        val intent = Intent(this, Activity_Main::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent only once, and each
        // call builds a new one for the same target.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        // The channel id must be identical on every call so the builder and
        // createNotificationChannel refer to the same channel.
        val channelId = getString(R.string.app_name) + "2018"
            val defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26. Creating a channel whose id already exists keeps
            // the existing channel, so calling this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT))
            }
            // Fixed id 0 means each notification overwrites the previous one instead of stacking.
            notificationManager.notify(0, notificationBuilder.build())


    }

}
