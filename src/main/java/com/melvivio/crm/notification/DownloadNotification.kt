/*
 * Shows a single download-progress notification under id 0 and updates it in place.
 * showNotification (no channel) or notificationForOreo (API 26+, creating "download_channel") must
 * run first to fill the shared notificationBuilder. updateNotification then edits that builder and
 * reposts it. The constructor casts its context to Activity, so any other Context throws
 * ClassCastException.
 */
package com.melvivio.crm.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.melvivio.crm.R
import com.melvivio.crm.Utils.isKitkatOrBelow

class DownloadNotification(cont : Context) {

    var context  = cont
    var activity = cont as Activity
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var notificationBuilder : NotificationCompat.Builder? = null

    fun showNotification(title: String , msg : String)
    {
        val smallIcon = if(!isKitkatOrBelow()) R.drawable.upload_attachment else R.drawable.upload_icon
        notificationBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentText(msg)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.theme_color_1))

        notificationBuilder?.setProgress(100,0,false)
        // The bar starts at 0 of 100. Reusing id 0 lets later posts replace this notification
        // rather than stack.
        notificationManager.notify(0, notificationBuilder?.build()!!)
    }

    fun updateNotification(value: Int) {

        // At 100 the bar is cleared (max 0) and the text changes to a completion message; for
        // example, value 40 shows a bar 40% full.
        if (value==100)
        {
            notificationBuilder?.setProgress(0, 0, false)
            notificationBuilder?.setContentText("Download Successfully.")

        }
        else
        {
            notificationBuilder?.setProgress(100,value,false)
        }
        // The !! requires one of the setup methods to have run first, otherwise this throws
        // NullPointerException.
        notificationManager.notify(0, notificationBuilder?.build()!!)
    }

    fun notificationForOreo(title: String , msg : String)
    {
        // Below API 26 nothing happens, so notificationBuilder keeps its previous value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val notificationChannel = NotificationChannel("download_channel" , "crm" ,
                    NotificationManager.IMPORTANCE_HIGH)

            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)

            // The builder's channel id must match the channel created just above for the
            // notification to show on API 26+.
            notificationBuilder = NotificationCompat.Builder(context, "download_channel")
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.upload_attachment)

            notificationBuilder?.setProgress(100 , 0 , false)

            notificationManager.notify(0, notificationBuilder?.build()!!)

        }
    }


}
