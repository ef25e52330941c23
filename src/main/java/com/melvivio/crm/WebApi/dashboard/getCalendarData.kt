/*
 * Fetches calendar activities for a date range and hands the raw JSON to subscribers through the
 * default EventBus. getActivitiesOfDay shows the progress dialog, builds the request map and
 * enqueues it. The callback then picks an event tag depending on whether start and end were given,
 * or reports a 401 or other error to the user. Each instance reads the ServiceApi once in init, so
 * the method can be called repeatedly on the same object.
 */
package com.melvivio.crm.WebApi.dashboard

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class getCalendarData(private var context: Context) {
    /**
     * The cast throws ClassCastException unless the Context is an Activity, and the Activity's
     * application must be MyApplication.
     */
    private var activityInstance: Activity = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var serviceApiGet: ServiceApi? = null

    init {
        serviceApiGet = (activityInstance.application as MyApplication).serviceApiGet

    }
    fun getActivitiesOfDay(start: String, end: String, filter: JSONObject){
        // The dialog is hidden here on failure, on any non-200 code and on a 200 where start or end is empty.
        // A 200 with both bounds set leaves it shown.
        showProgressDialog(context, true)
        val sendValueToGetTodayActivities: HashMap<String, Any> = HashMap()
        sendValueToGetTodayActivities["uidKey"] = myPreferences.getStringValues(myPreferences.loginToken)
        sendValueToGetTodayActivities["ccode"] = myPreferences.getStringValues(myPreferences.ccode)
        sendValueToGetTodayActivities["trigger"] = "init_calander"
        sendValueToGetTodayActivities["start"] = start
        // An end containing 00:00:00:000Z is rewritten to 23:59:59:000Z, so an end stamped at the
        // start of a day is moved to that day's last second. Any other end, including an empty
        // one, is sent unchanged.
        sendValueToGetTodayActivities["end"] = end.replace("00:00:00:000Z", "23:59:59:000Z")
        sendValueToGetTodayActivities["filter"] = filter
        sendValueToGetTodayActivities["call"] = "app"
        println("fetch value sent:-> $sendValueToGetTodayActivities")
        val call: Call<ResponseBody>? = serviceApiGet?.getCalendar(sendValueToGetTodayActivities)
        call?.enqueue(object : Callback<ResponseBody?>{
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("fetch all calendar:-> ${call.request().url()}")
                val errorcode = response.code()
                if (errorcode == 200){
                    // ResponseBody.string() reads and closes the body, so it can be read only this
                    // once. The text is forwarded without parsing.
                    val jsonString = response.body()?.string()
                    // Subscribers tell the two cases apart by tag: CalendarData for a range with
                    // both bounds set, and CalendarAll when either bound is empty.
                    if (start.isNotEmpty() && end.isNotEmpty()){
                        EventBus.getDefault().post(AnyEvent(jsonString!!, "CalendarData"))
                    }else{
                        hideProgress()
                        EventBus.getDefault().post(AnyEvent(jsonString!!, "CalendarAll"))
                    }
                } else if (errorcode == 401){
                    hideProgress()
                    unAuthorizeDialog(context, context.resources.getString(R.string.unauthorize_user))
                } else{
                    hideProgress()
                    toast(context, "Internal server error. Please try again")
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("fetch all calendar:-> ${call.request().url()}")
                hideProgress()
            }
        })
    }
}
