/*
 * Fetches form definitions for a slug and hands them to listeners through AnyEvent, tagged with a
 * string so one event type can carry different results. getDataFromService sends trigger
 * get_form_fields and posts the FormFieldResponse tagged "fetch_form_fields". It hides progress
 * but does not show it, so the caller is expected to show it first. getFormFromServer shows its
 * own progress dialog, requests the dynamic form list and posts it tagged
 * "fetch_form_fields_filter".
 */
package com.melvivio.crm.WebApi.FormFieldsApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchFormFields(context: Context, slugValue:String) {

    private lateinit var context:Context
    private lateinit var myPreferences: MyPreferences
    private var retrofit: ServiceApi? = null
    private lateinit var slugValue:String
    private lateinit var activityInstance: Activity

    init {
        this.context = context
        this.activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        retrofit = (activityInstance.application as MyApplication).serviceApiGet
        this.slugValue = slugValue
    }

    fun getDataFromService(){
        // "all" is replaced by "visits" in the field itself, so later getFormFromServer calls also
        // use "visits".
        if (slugValue == "all"){
            slugValue = "visits"
        }

        val map: HashMap<String, Any?> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences.ccode)
        map["call"] = "app"
        map["form"] = slugValue
        map["trigger"] = "get_form_fields"

        retrofit?.getFormFields(map)
            ?.enqueue(object : Callback<FormFieldResponse> {
                override fun onFailure(call: Call<FormFieldResponse>, t: Throwable) {
                    hideProgress()
                    toast(context, "Something went wrong. Please try again")
                    // On failure the payload is the string "No Response" under the same tag, so
                    // listeners must check the payload's type.
                    EventBus.getDefault().post(AnyEvent("No Response","fetch_form_fields"))
                }

                override fun onResponse(call: Call<FormFieldResponse>, response: Response<FormFieldResponse>) {
                    hideProgress()
                    val code = response.code()
                    println("Fetch Form Fields : $code and link is ${call.request().url()}")
                    when {
                        code == 200 -> {
                            // The !! throws if a 200 response arrives with an empty body.
                            EventBus.getDefault().post(AnyEvent(response.body()!!,"fetch_form_fields"))
                        }

                        code == 401 -> {
                            unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)
                        }
                        else -> {
                            toast(context,  "Internal server error. Please try again")
                        }
                    }
                }
            })
    }

    fun getFormFromServer() {
        // This progress dialog is hidden in both the failure and response callbacks.
        context.showProgressDialog()

        val map : HashMap<String, Any> = HashMap<String, Any>()
        // The tokens are read through the shared myPreference from Utils, not this instance's
        // myPreferences, and the !! throws if it is null.
        map["uidKey"] = getValueFromPreference(myPreference!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreference!!.ccode)
        // Unlike getDataFromService, this map carries no call or trigger keys.
        map["form"] = slugValue

        retrofit?.getDynamicForm(map)
            ?.enqueue(object : Callback<ArrayList<FormResponse>> {
                // On failure no event is posted, so listeners waiting on the filter tag get
                // nothing.
                override fun onFailure(call: Call<ArrayList<FormResponse>>, t: Throwable) {
                    toast(context, "Something went wrong. please try again.")
                    hideProgress()
                }

                override fun onResponse(call: Call<ArrayList<FormResponse>>, response: Response<ArrayList<FormResponse>>) {
                    hideProgress()
                    val code = response.code()
                    println("Fetch Dynamic Form Error Code $code and Url is ${call.request().url()}")
                    when {
                        code == 200 -> {
                            val formList = response.body()!!
                            // The separate tag keeps this list apart from the field list posted by
                            // getDataFromService.
                            EventBus.getDefault().post(AnyEvent(response.body()!!,"fetch_form_fields_filter"))
                        }
                        code == 401 -> {
                            unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)
                        }
                        else -> toast(context, "Internal server error. Please try again")
                    }
                }
            })
    }
}
