/*
 * Sends one field change for a lead record to the POST service and picks one of two endpoints by
 * field name. updateLeadApi stores its four arguments in fields and then calls makeFolder.
 * makeFolder reads the fields back, adds the login token, ccode and the fixed call value "app",
 * and enqueues the request. This class never shows a progress dialog itself, but it hides the
 * shared one on failure and on error codes.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class updateLeadApi(context: Context){
    /**
     * These four fields carry the arguments from updateLeadApi into makeFolder; each call
     * overwrites them.
     */
    private var value: String = ""
    private var updatedId: String = ""
    private var updatedFieldName: String =""
    private var updatedFieldLabel: String =""
    private var context: Context? = context
    /**
     * The cast throws ClassCastException unless the Context passed in is an Activity.
     */
    private var activityInstance = context as Activity
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var serviceApi = activityInstance!!.getAppContext().serviceApiPost
    /**
     * The method has the same name as the class: a caller constructs the object and then calls
     * this method to send one update.
     */
    fun updateLeadApi( value: String, updatedId: String, updatedFieldName: String,updatedFieldLabel: String){
        this.value = value
        this.updatedId =updatedId
        this.updatedFieldName = updatedFieldName
        this.updatedFieldLabel = updatedFieldLabel
        makeFolder()

    }



    private fun makeFolder() {
        val map: HashMap<String, String> = HashMap()
        map["uidKey"] = myPreferences.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences.ccode.getValueFromPreference()
        map["value"] = value
        map["call"] = "app"
        map["mod_id"] = updatedId
        map["field"] = updatedFieldName
        map["label"] = updatedFieldLabel
        var callApi: Call<BasicResponse>? = null
        println("Lead data share "+ map)
        // The match is exact and case-sensitive: field "probable_purchase_date" goes to
        // leadUpdatesOnActivityDetailWithMeta, while "Probable_Purchase_Date" or any other name
        // goes to leadUpdatesOnActivityDetail.
        if(updatedFieldName.equals("probable_purchase_date")){
            if (serviceApi != null) callApi =
                serviceApi!!.leadUpdatesOnActivityDetailWithMeta(map)
        }
        else{
            if (serviceApi != null) callApi =
                serviceApi!!.leadUpdatesOnActivityDetail(map)
        }
        // If serviceApi is null, callApi stays null and no request or callback happens.
        if (callApi != null) {
            callApi.enqueue(object : retrofit2.Callback<BasicResponse> {
                override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                    println("Lead in Activity meta Error "+ call.request().url())
                    hideProgress()  }
                override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                    val statusCode = response.code()
                    println("Lead in Activity Meta SUCCESS : $statusCode and link is ${call.request().url()}")
                    when (statusCode) {
                        // A 200 does nothing here: no event is posted and hideProgress is not
                        // called on this branch.
                        200 -> { }
                        401 -> {
                            hideProgress()
                            unAuthorizeDialog(
                                context!!,
                                context?.resources?.getString(R.string.unauthorize_user)!!
                            )
                        }
                        else -> {
                            // Any status other than 200 or 401 hides the dialog and shows a toast
                            // when context is still set.
                            hideProgress()
                            context?.let { toast(it, "Internal server error. Please try again") }
                        }
                    }
                }
            })
        }

   }
}
