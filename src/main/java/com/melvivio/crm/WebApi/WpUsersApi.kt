/*
 * Loads the approvals grid of users for one week and year and delivers it through EventBus under
 * the tag "wp_users". getAllWpUsers shows the shared progress dialog, sends the login token,
 * ccode, a fixed trigger, week and year through the GET service, and enqueues the call. The
 * callback hides the dialog and posts only when checkApiServerCode accepts the status.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.wp.WpUsers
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

class WpUsersApi(context: Context) {
    private var context: Context? = context
    /**
     * The cast requires an Activity whose application is a MyApplication; otherwise construction
     * throws ClassCastException.
     */
    private var activityInstance = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var constant: Constant = Constant()
    private var serviceApiGet = (activityInstance.application as MyApplication).serviceApiGet

    fun getAllWpUsers(week: Int, year: String) {
        showProgressDialog(context!!)
        var call: Call<WpUsers>? = null
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] =getValueFromPreference(myPreferences.ccode)
        // Unlike the single-user request, the trigger here is fixed and no uid is sent.
        map["trigger"] ="get_wtp_approvals_grid"
        map["week"] = week
        map["year"] = year
        if (serviceApiGet != null) call =
            serviceApiGet!!.callFetchWpusers(map)
        if (call != null) {
            call.enqueue(object : retrofit2.Callback<WpUsers> {
                // A failed request hides the dialog and prints the URL and message, but posts
                // nothing, so subscribers receive no event.
                override fun onFailure(call: Call<WpUsers>, t: Throwable) {
                    hideProgress()
                    println("All Modules Failure :-> " + call!!.request()
                        .url() + " And Error " + t!!.message)
                }

                override fun onResponse(
                    call: Call<WpUsers>,
                    response: Response<WpUsers>
                ) {
                    println("Wp User Api:-> " + call.request().url())
                    // validateCode is false when context is null, so nothing is posted in that
                    // case; otherwise it takes the result of checkApiServerCode for the HTTP
                    // status.
                    val validateCode: Boolean
                    if (context != null) {
                        validateCode = checkApiServerCode(context!!, response.code())
                    } else {
                        validateCode = false
                    }
                    // The dialog is hidden for every status code, before any event is posted.
                    hideProgress()
                    if (validateCode) {
                        val wpUser = response.body()
                        val gson = Gson()
                        val json = gson.toJson(wpUser)
                        EventBus.getDefault().post(
                            AnyEvent(
                                wpUser!!,
                                "wp_users"
                            )
                        )
                    }
                }
            })
        }
    }
}
