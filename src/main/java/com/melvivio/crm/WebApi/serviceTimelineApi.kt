/*
 * Records a timeline entry for a job's service report through the POST service and reports the
 * outcome through EventBus, a dialog or a toast. addTimeline shows the progress dialog, builds a
 * string map from the stored login token, ccode and its arguments, and enqueues the call. The
 * callback branches on the HTTP status itself rather than through checkApiServerCode: 200 posts
 * the ResponseBody under the tag "timeline_report", 401 opens the unauthorized dialog, and any
 * other code shows a toast.
 */
package com.melvivio.crm.WebApi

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
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class serviceTimelineApi(context: Context) {
    private var context: Context? = context
    private var activityInstance = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    /**
     * servicePost is public and nullable; if it is null when addTimeline runs, no request is sent.
     */
    var servicePost: ServiceApi? = (activityInstance.application as MyApplication).serviceApiPost
    fun addTimeline(jobId:String, serviceId:String, pupose:String?) {
        showProgressDialog(context!!)
        var call: Call<ResponseBody>? = null
        var map: HashMap<String, String> = HashMap()
        map["uidKey"] = myPreferences.getStringValues(myPreferences.loginToken)
        map["ccode"] = myPreferences.getStringValues(myPreferences.ccode)
        map["job_id"]=jobId
        map["service_report_id"]=serviceId
        // A non-null pupose makes this a document entry: pupose "report.pdf" adds purpose "docs"
        // and doc_name "report.pdf", while null leaves both keys out.
        if(pupose != null){
            map["purpose"] = "docs"
            map["doc_name"] = pupose
        }
       println("The Sending Map in Read Comments ->  " + map)

        if (servicePost != null) call =
            servicePost!!.makeTimeline(map)
        if (call != null) {
            call.enqueue(object : retrofit2.Callback<ResponseBody> {

                // A network failure hides the dialog and prints the URL; no toast or event
                // follows.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    hideProgress()
                    println("Mark as Starred Failed " + " " + call!!.request().url())
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The dialog is hidden first for every status, and the body is then handled
                    // according to the code.
                    hideProgress()
                    println("timeline added " + call.request().url())
                    if (response.code() == 200) {
                        var timeline = response.body()
                        timeline?.string()
                        hideProgress()
                        EventBus.getDefault().post(
                            AnyEvent(
                                timeline!!,
                                "timeline_report"
                            )
                        )
                    }
                    else if (response.code() == 401) {
                        // A 401 shows the unauthorized dialog with the unauthorize_user string,
                        // and nothing is posted.
                        unAuthorizeDialog(
                            context!!,
                            context?.resources?.getString(R.string.unauthorize_user)!!
                        )
                    } else {
                        // Any status other than 200 or 401 ends in this toast, provided context is
                        // still set.
                        context?.let {
                            toast(
                                it, "Internal server error. Please try again"
                            )
                        }
                    }
                }
            })
        }
    }
}
