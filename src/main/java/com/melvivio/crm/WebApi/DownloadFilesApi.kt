/*
 * Downloads a file from a URL into the app's external files directory and reports progress in a
 * notification. downloadApi first shows the notification, using the Oreo variant on API 26 and
 * above. It then starts the download into the directory from makeDirectory, under the given file
 * name. The progress listener turns byte counts into whole percentages and updates the
 * notification only when the percentage changes. Completion and failure are each reported with a
 * toast.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.notification.DownloadNotification

import java.io.File

import okhttp3.OkHttpClient

class DownloadFilesApi(private var context: Context) {
    private var okHttpClient: OkHttpClient
    private var activityInstance: Activity
    private var myPreferences: MyPreferences
    private var myApplication: MyApplication
    private var downloadNotification: DownloadNotification

    init {
        // Both casts require the context to be an Activity whose application is MyApplication,
        // whose OkHttpClient is reused for downloads.
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        myApplication = (activityInstance?.application) as MyApplication
        okHttpClient = myApplication!!.okHttpClient
        downloadNotification = DownloadNotification(context)
    }

    fun callForDownloadFile(url: String, name: String) {
        downloadApi(url, name)
    }

    private fun downloadApi(url: String, name: String){
        Log.e("name download------>",name)
        // Captured and changed by the progress lambda, so it keeps the last percentage across
        // callbacks.
        var oldValue = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            downloadNotification.notificationForOreo(name, "Attachment Downloading")
        } else {
            downloadNotification.showNotification(name, "Attachment Downloading")
        }

        AndroidNetworking.initialize(context, myApplication!!.okHttpClient)
        // The file is saved under the given name inside the directory from makeDirectory, which is
        // resolved once when the request is built.
        AndroidNetworking.download(url, makeDirectory(), name)
                .setTag("Download Files")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                    val progress = if (totalBytes > 0) (bytesDownloaded * 100 / totalBytes).toInt() else oldValue
                    println("Downloading Bytes >> $progress")
                    // Several callbacks at the same percentage cause only one notification update.
                    if (progress != oldValue) {
                        downloadNotification.updateNotification(progress)
                    }
                    oldValue = progress
                }
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        println("Download Started")
                        Toast.makeText(context, "Download completed", Toast.LENGTH_LONG).show()
                    }
                    // Shows the failure toast; the notification is not updated from this callback.
                    override fun onError(error: ANError) {
                        println("Downloaded Error ${error.response}")
                        Toast.makeText(
                                context,
                                "Download Failed, Please try again or check the file once",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                })
    }

    /**
     * Returns the path of CRM_INTERNAL/CRM under the app-specific external files directory,
     * creating missing parent directories. Returns an empty string if the directory is absent and
     * cannot be created.
     */
    private fun makeDirectory(): String {

        val file = File(context.getExternalFilesDir("CRM_INTERNAL"), "CRM")
        // mkdirs runs only when the directory does not yet exist, because && short-circuits.
        if (!file.exists() && !file.mkdirs()) {
            return ""
        }

        return file.toString()
    }
}
