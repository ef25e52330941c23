/*
 * Sends an approval request for one user's deadline in a given year and week, and reports the
 * result through toasts and an EventBus event. The constructor has the same requirements as the
 * other API helpers: the context must be an Activity whose application is MyApplication, from
 * which it takes serviceApiPost. callGetApproval shows a progress dialog, sends the credentials
 * with the user's year, week and wtp_user_id, and hides the dialog in both callbacks. On success
 * it posts "wp_deadline_approval" carrying the caller's list position.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WpDeadlineApproval(private var context: Context) {
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var constant: Constant? = Constant()
    private var serviceApiPost: ServiceApi? = null

    init {
        val application = activityInstance?.application as MyApplication
        serviceApiPost = application.serviceApiPost
    }

    /**
     * The position is not used in the request; it is passed back unchanged in the success event so
     * a subscriber can update that row.
     */
    fun callGetApproval(singleUser: SingleUser, position: Int) {
        showProgressDialog(context!!)

        val params = HashMap<String, Any?>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["year"] = singleUser.year
        params["week"] = singleUser.week
        params["uid"] = singleUser.wtp_user_id

        val call = serviceApiPost?.callGetDeadlineApproval(params)
        call?.enqueue(object : Callback<BasicResponse> {
            // A transport failure only hides progress and logs; the user gets no toast.
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("Deadline Approval:-> " + call.request().url() + " And Error " + t.message)
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                println("Deadline Approval-:-> " + call.request().url())
                hideProgress()
                if (context != null && checkApiServerCode(context!!, response.code())) {
                    val data = response.body()
                    // Compares the body's own code as the string "200", not the HTTP status. For
                    // example, HTTP 200 with body code "400" falls to the else branch and toasts
                    // the server's message without posting the event.
                    if (data?.code == "200") {
                        if (context != null)
                            toast(context!!, data!!.message)
                        EventBus.getDefault()
                            .post(AnyEvent(position, "wp_deadline_approval"))
                    } else {
                        if (context != null)
                            toast(context!!, data!!.message)
                    }
                } else {
                    // Reached when checkApiServerCode rejects the HTTP code.
                    if (context != null)
                        toast(context!!, "Something went wrong. Please try again")
                }
            }
        })
    }
}
