/*
 * Receives Firebase Cloud Messaging events and turns incoming messages into system notifications.
 * A new registration token is stored in MyPreferences. Each message takes its title and body from
 * the data payload first, then the notification payload, then fixed defaults. Only when the stored
 * login value is not an empty string does onMessageReceived call makeNotification.
 * makeNotification makes sure the default channel exists, builds a notification whose tap opens
 * HomeScreen through a back stack, and posts it under tag "task" with an id from
 * makeRandomIdForActivity.
 */
package com.melvivio.crm.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.Html
import android.util.Log
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melvivio.crm.R
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.makeRandomIdForActivity
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.classes.HomeScreen

class FirebaseListener : FirebaseMessagingService(){

    var myPreferences: MyPreferences? = null
    override fun onNewToken(fcmRegistrationToken: String) {
        super.onNewToken(fcmRegistrationToken)
        println("The New Token Generated in the onNewToken $fcmRegistrationToken")
        myPreferences=MyPreferences(this)
        // The key comes from MyPreferences' fcmRegistrationToken property, cast to String, and the
        // new token is saved as its value.
        myPreferences?.saveStringValues(
            myPreferences?.fcmRegistrationToken as String, fcmRegistrationToken
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        myPreferences= MyPreferences(this)
        // The data payload wins over the notification payload, so a message carrying both shows
        // data["title"]; with neither, the title becomes "CRM APP".
        var title = remoteMessage.data["title"] ?: remoteMessage.notification?.title
        if (title == null) title = "CRM APP"

        var message: String? = remoteMessage.data["message"] ?: remoteMessage.notification?.body
        message = message ?: "New Notification"

        // A notification is shown only when the value stored under isLoggedKey differs from an
        // empty string.
        if (myPreferences?.getStringValues(myPreferences?.isLoggedKey!!) !="") {
            val channelId = remoteMessage.notification?.clickAction

            Log.e("notif recieved--->","---"+ remoteMessage.data.toString())

            makeNotification(title, message)
        }
    }

    override fun onMessageSent(msgId: String) {
        println("The message Sent in Service:-> $msgId")
        super.onMessageSent(msgId)
    }

    private fun makeNotification(title: String, message: String){
        // The channel must exist before posting, because on API 26+ a notification sent to an
        // unknown channel is not displayed.
        createNotificationChannel()
        val intent = Intent(this, HomeScreen::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra(constant?.isFirstTimeLogin,"")

        val intent3 = Intent(this, HomeScreen::class.java)
        intent3.putExtra(constant?.isFirstTimeLogin,"")

        // HomeScreen's declared parent activities are stacked before intent3, so pressing back
        // after tapping the notification walks that parent chain.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(HomeScreen::class.java)
        stackBuilder.addNextIntent(intent3)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest; FLAG_IMMUTABLE keeps receivers from altering
        // it.
        val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder= Notification.Builder(this)
        val defaultChannelId = getString(R.string.notification_channel_id_default)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // From API 26, channel settings govern alerts, so this branch adds setChannelId and
        // setAutoCancel; the older branch sets neither, so tapping there does not dismiss the
        // notification.
        val notification :Notification = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Html.fromHtml renders markup in the message for both the collapsed text and the
            // expanded BigTextStyle text.
            notificationBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message))
                .setStyle(Notification.BigTextStyle()
                    .bigText(Html.fromHtml(message)))
                .setGroup("group_code")
                .setChannelId(defaultChannelId)
                .build()
        } else{
            notificationBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.app_icon)
                .setSound(soundUri)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message))
                .setStyle(Notification.BigTextStyle()
                    .bigText(Html.fromHtml(message)))
                .setGroup("group_code")
                .build()
        }
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        // A later post with the same tag and id pair replaces this notification instead of adding
        // a new one.
        notificationManager.notify("task", makeRandomIdForActivity(), notification)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both id and id1 read notification_channel_id_default, so the channel's id and
            // visible name are the same string, and notification_channel_id_work becomes its
            // description.
            val id = getString(R.string.notification_channel_id_default)
            val name = getString(R.string.notification_channel_id_work)
            val id1 = resources.getString(R.string.notification_channel_id_default)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id1, id, importance)
            channel.description = name
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every message; re-creating a channel with an existing id keeps its
            // original importance and only refreshes its name and description.
            notificationManager.createNotificationChannel(channel)
        }
    }

}
