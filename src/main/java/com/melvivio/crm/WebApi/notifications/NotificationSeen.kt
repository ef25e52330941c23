/*
 * Tells the server that notifications of a given type have been seen, by enqueuing a "seen"
 * request built from the stored login values and the caller's type string. The reply is only
 * logged: nothing is posted or returned, and the progress dialog is hidden on every outcome.
 */
package com.melvivio.crm.WebApi.notifications

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.retrofit.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationSeen(private var context: Context) {

    /**
     * The cast throws ClassCastException if the Context is not an Activity.
     */
    private var activityInstance: Activity = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var retrofit: ServiceApi? = null

    init {
        retrofit = (activityInstance.application as MyApplication).serviceApiGet
    }

    fun changeNotificationStatus(type: String){
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences.ccode)
        // type is sent as given with no check, so an empty string is passed through unchanged.
        map["type"] = type
        map["call"] = "app"
        map["trigger"] = "seen"
        val callAllUsers = retrofit?.notificationSeenRead(map)
        callAllUsers?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Notification ${call.request().url()}")
                hideProgress()
            }
            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()
                val code = response.code()
                println("Seen/Read : $code and link is ${call.request().url()}")
                // Unlike NotificationCount, a 401 gets no unauthorized dialog here. It falls into
                // the else branch with every other non-200 code and is only printed.
                when (code) {
                    200 -> {
                        println("Notification Seen Message ${response.body()?.message}")
                    }
                    else -> print("Internal server error while fetch notifications count")
                }
            }
        })
    }
}
