/*
 * Shows a single upload-progress notification under id 1, separate from the download
 * notification's id 0, and updates it in place. showNotification or notificationForOreo fills the
 * shared notificationBuilder and posts 0 of 100. updateNotification then moves the bar or marks
 * completion on that same builder. As in the download class, the context must be an Activity.
 */
package com.melvivio.crm.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.melvivio.crm.R
import com.melvivio.crm.Utils.isKitkatOrBelow

class UploadNotification(cont: Context) {


    var context = cont
    var activity = cont as Activity
    /**
     * This is the default notification sound, applied only by showNotification.
     */
    val uri : Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    private var notificationBuilder : NotificationCompat.Builder? = null

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showNotification(title: String , msg: String)
    {

        val smallIcon = if(!isKitkatOrBelow()) R.drawable.upload_attachment else R.drawable.upload_icon

        notificationBuilder = NotificationCompat.Builder(context, "yahooo")
                .setSmallIcon(smallIcon)
                .setContentText(msg)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setSound(uri)
                .setColor(ContextCompat.getColor(context, R.color.theme_color_1))

        notificationBuilder?.setProgress(100 , 0 , false)

        // The !! turns a null builder into NullPointerException, although setup just assigned it.
        notificationManager.notify(1, notificationBuilder?.build()!!)
    }

    fun updateNotification(value: Int)
    {
        println("Method Value>> $value")
        // The two ifs split 100 from everything else, so 100 clears the bar and sets the
        // completion text, while e.g. 65 sets progress 65 of 100.
        if (value==100)
        {
            notificationBuilder?.setProgress(0, 0, false)
            notificationBuilder?.setContentText("Upload Successfully.")
        }

        if (value!=100) notificationBuilder?.setProgress(100,value,false)
        // Calling this before either setup method throws NullPointerException through the !!.
        notificationManager.notify(1, notificationBuilder?.build()!!)

    }

    fun notificationForOreo(title: String , msg: String)
    {
        val notificationChannel = NotificationChannel("upload_channel" , "crm" , NotificationManager.IMPORTANCE_HIGH)

        notificationChannel.enableVibration(true)

        notificationManager.createNotificationChannel(notificationChannel)

        // Unlike showNotification, this builder sets no auto-cancel or sound, so tapping does not
        // dismiss it and alerts follow the channel's settings.
        notificationBuilder = NotificationCompat.Builder(context, "upload_channel")
                .setContentTitle(title)
                .setContentText(msg)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.upload_icon)

        notificationBuilder?.setProgress(100 , 0 , false)

        notificationManager.notify(1, notificationBuilder?.build()!!)

    }

}
