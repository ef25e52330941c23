/*
 * Asks the server for the notification list with a limit of one, since only the counters in the
 * reply are used. Those counters are published as a NotificationCountEvent on the default
 * EventBus. The ServiceApi is taken once in init. After that, fetchNotificationCount can be called
 * any number of times, and each call enqueues a new request.
 */
package com.melvivio.crm.WebApi.notifications

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.NotificationCountEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationCount(private var context: Context) {
    /**
     * Throws ClassCastException at construction if the Context is not an Activity.
     */
    private val activityInstance: Activity = context as Activity
    private val myPreferences: MyPreferences = MyPreferences(context)
    private var retrofit: ServiceApi? = null

    init {
        retrofit = (activityInstance.application as MyApplication).serviceApiGet
    }

    fun fetchNotificationCount() {
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences.ccode)
        map["page"] = "1"
        map["limit"] = "1"
        map["call"] = "app"
        map["trigger"] = "list_notifications"

        val getAllNotifications = retrofit?.getAllNotifications(map)
        getAllNotifications?.enqueue(object : Callback<NotificationData> {
            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                println("Notification API In Error ${call.request().url()}")
                hideProgress()
            }

            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>) {
                // The dialog is hidden before the status code is checked, so it is closed for
                // every status as well as on failure.
                hideProgress()
                val code = response.code()
                println("Notification List 4 : $code and link is ${call.request().url()}")
                when (code) {
                    200 -> {
                        val data = response.body()!!
                        // other_count is asserted non-null, while task_count is passed through as
                        // it comes.
                        EventBus.getDefault().post(NotificationCountEvent(data.other_count!!,data.task_count))
                    }
                    // A 401 opens the unauthorized dialog; any other non-200 code is only printed.
                    // Neither case posts a count event.
                    401 -> unAuthorizeDialog(context, context.getString(R.string.unauthorize_user))
                    else -> print("Internal server error while fetch notifications count")
                }
            }
        })
    }
}
