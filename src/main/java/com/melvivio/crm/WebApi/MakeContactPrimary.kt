/*
 * Asks the server to make one contact the primary contact of a lead, and shows a progress dialog
 * while the request runs. The constructor takes the POST service from the application object.
 * callPrimaryApi builds a form map from the saved credentials and the two ids, then enqueues the
 * call. On success it toasts the server's message and posts an update_primary_contact AnyEvent on
 * the EventBus for any subscriber to react to.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MakeContactPrimary(context: Context) {
    private var context: Context? = context
    /**
     * The cast throws ClassCastException for a context that is not an Activity, so callers must
     * pass an Activity.
     */
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var servicePost: ServiceApi? = null



    init {
        // The application must be a MyApplication, or this cast throws during construction.
        servicePost = (activityInstance!!.application as MyApplication).serviceApiPost
    }


    fun callPrimaryApi(id: String, leadId: String) {
        context!!.showProgressDialog()
        // Keys sent: uidKey and ccode from preferences, con_id for the contact and lead_id for the
        // lead it belongs to.
        val map : HashMap<String,String> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["con_id"] = id
        map["lead_id"] = leadId


        val primaryCall: Call<BasicResponse>? = servicePost?.makeContactPrimary(map)
        primaryCall?.enqueue(object : Callback<BasicResponse>{
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                // A network failure only hides the dialog and logs the URL, with no message to the
                // user.
                hideProgress()
                println("Make Contact Primary : Error ${call.request().url()} and Error ${t.message}")

            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()
                val getStatusCode = response.code()
                println("Dynamic List : $getStatusCode and link is ${call.request().url()}")
                // Success needs two checks: an HTTP 200 and a body whose code field is the string
                // "200". An HTTP 200 with any other code, or with no body, falls to the generic
                // error toast.
                if (getStatusCode == 200) {
                    if (response.body()?.code == "200") {
                        context?.toast(response.body()?.message!!)
                        // Subscribers that filter on the update_primary_contact tag get the event
                        // only after the server confirms the change.
                        EventBus.getDefault().post(AnyEvent("yes", "update_primary_contact"))
                    } else {
                        context?.toast("Error when make this contact Primary")
                    }
                } else if (getStatusCode == 401) {
                    // A 401 shows the unauthorized dialog instead of a toast. Any other status
                    // gets the internal server error toast.
                    context!!.unAuthorizeDialog(context!!.resources?.getString(R.string.unauthorize_user)!!)
                } else {
                    context?.toast("Internal server error. Please try again")
                }

            }

        })
    }

}
