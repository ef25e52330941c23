/*
 * Fetches one user's record for a given week and year from the GET service and delivers it through
 * EventBus instead of a return value. getUserWp shows the shared progress dialog, builds a
 * parameter map from stored login values and its own arguments, and enqueues the Retrofit call.
 * The callback hides the dialog and posts an AnyEvent only when the status code is accepted.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.wp.WpSingleUserDetail
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class WpUserDetailApi (context: Context){
    private var context: Context? = context
    /**
     * The cast throws ClassCastException unless the Context passed in is an Activity, so this
     * class cannot be built from an application or service context.
     */
    private var activityInstance = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var constant: Constant = Constant()
    /**
     * The Activity's application must be a MyApplication, or this cast also throws during
     * construction.
     */
    private var serviceApiGet = (activityInstance.application as MyApplication).serviceApiGet

    fun getUserWp(week: Int, uid: String, year: String) {
        showProgressDialog(context!!)
        var call: Call<WpSingleUserDetail>? = null
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences.ccode)
        // The trigger selects the lookup: uid "" sends get_single_wtp_list_logged, while uid "42"
        // sends get_single_wtp_list_by_uid; uid is put in the map in both cases.
        if (uid.isEmpty())
            map["trigger"] ="get_single_wtp_list_logged"
        else map["trigger"] ="get_single_wtp_list_by_uid"
        map["week"] = week
        map["year"] = year
        map["uid"] = uid
        // When serviceApiGet is null, call stays null and the enqueue block below is skipped.
        if (serviceApiGet != null) call =
                serviceApiGet!!.callfetchSIngleUserWtp(map)
        if (call != null) {
            call.enqueue(object : retrofit2.Callback<WpSingleUserDetail> {
                // A network failure hides the dialog and prints the URL and message, but posts no
                // event.
                override fun onFailure(call: Call<WpSingleUserDetail>, t: Throwable) {
                    hideProgress()
                    println("All Modules Failure :-> " + call!!.request()
                        .url() + " And Error " + t!!.message)
                }

                override fun onResponse(
                    call: Call<WpSingleUserDetail>,
                    response: Response<WpSingleUserDetail>
                ) {
                    println("Wp User DetailSuccess :-> " + call.request().url())
                    val wpSingleUserDetail = response.body()
                    hideProgress()
                    // The event is posted only when checkApiServerCode accepts the status code.
                    // Subscribers pick it out by the tag "wp_single_users".
                    if (!checkApiServerCode(context!!, response.code())) return
                    EventBus.getDefault().post(
                        AnyEvent(
                            wpSingleUserDetail!!,
                            "wp_single_users"
                        )
                    )
                }
            })
        }
    }
}
