/*
 * Requests activity counts for every activity type from the server, using the stored login token
 * and ccode and an optional filter array. The parsed body goes to subscribers on the default
 * EventBus as an ActivityCountEvent. The constructor needs a Context that is an Activity. Results
 * arrive asynchronously in the Retrofit callback after calService is called.
 */
package com.melvivio.crm.WebApi.activtyApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.ActivityCountEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.activity.ActivityCountResponse
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetActivityCounts(context: Context) {

    private var context: Context? = context

    /**
     * The cast throws ClassCastException when the given context is not an Activity, so this class
     * can only be built from an Activity.
     */
    private var activityInstance: Activity? = context as Activity

    private var myPreferences: MyPreferences? = MyPreferences(context)

    /**
     * Resolved once at construction; if it is null, calService sends no request because the call
     * goes through a safe call.
     */
    private var serviceApi: ServiceApi? = getAppContext(activityInstance!!).serviceApiGet

    fun calService(filters: JSONArray = JSONArray()) {
        println("Sending Filters in APi is $filters")
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["uidKey"] = myPreferences!!.getStringValues(myPreferences!!.loginToken)
        hashMap["ccode"] = myPreferences!!.getStringValues(myPreferences!!.ccode)
        hashMap["trigger"] = "activity_grid_list_count"
        hashMap["activity_type"] = "all"
        // An empty array adds no "filter" key at all, so the default argument asks for unfiltered
        // counts.
        if (filters.length() > 0)
            hashMap["filter"] = filters

        val call = serviceApi?.fetchActivityCounts(hashMap)
        call?.enqueue(object : Callback<ActivityCountResponse> {
            override fun onFailure(call: Call<ActivityCountResponse>, t: Throwable) {
                // hideProgress runs on both the failure and the response path, so progress shown
                // before calService is dismissed either way.
                hideProgress()
                println("Activity Cont ON FAILURE  ${call.request().url()}")
            }

            override fun onResponse(
                call: Call<ActivityCountResponse>,
                response: Response<ActivityCountResponse>
            ) {
                hideProgress()
                println("Activity Cont ON SUCCESS ${call.request().url()}")

                val code = response.code()
                // Only 200 posts an event. 401 shows the unauthorized dialog with the localized
                // message, and any other code, such as 404 or 500, just shows a toast, so
                // subscribers get nothing in those cases.
                if (code == 200) {
                    // The body is asserted non-null, so a 200 with an empty body throws here.
                    EventBus.getDefault().post(ActivityCountEvent(response.body()!!))
                } else if (code == 401) {
                    val mssge = context?.resources?.getString(R.string.unauthorize_user)!!
                    unAuthorizeDialog(context, mssge)
                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }
        })

    }

}
