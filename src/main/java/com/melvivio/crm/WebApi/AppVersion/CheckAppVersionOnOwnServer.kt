/*
 * Asks the server for the app version it currently serves, saves that version in preferences and
 * posts it on EventBus under the tag "check_app_version". The constructor takes the ServiceApi
 * from the Activity's MyApplication. getCurrentVersion builds the request from the stored login
 * token and ccode and enqueues it asynchronously. On a failed call it only logs. On a response it
 * hides the progress indicator and lets checkApiServerCode decide whether the body is used.
 */
package com.melvivio.crm.WebApi.AppVersion

import android.app.Activity
import android.content.Context

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.AppVersionResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be an Activity whose application is a MyApplication, because both the field
 * setup and init cast it that way.
 */
class CheckAppVersionOnOwnServer(context: Context) {

    private var context: Context? = context
    private var activityInstance: Activity? = context as Activity?
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var constant: Constant? = Constant()
    private var serviceApiGet: ServiceApi? = null


    init {
        // Reuses the ServiceApi held by the application rather than building a new client here.
        serviceApiGet = (activityInstance?.application as MyApplication).serviceApiGet


    }


    fun getCurrentVersion() {


        val params: MutableMap<String, String> = HashMap()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        // The fixed trigger and device_type values select the version lookup for the Android app.
        params["trigger"] = "get_app_version"
        params["device_type"] = "android"

        // call api
        val checkVersion: Call<AppVersionResponse>? = serviceApiGet?.checkAppVersion(params)


        // The call runs asynchronously, so getCurrentVersion returns before either callback runs.
        checkVersion?.enqueue(object : Callback<AppVersionResponse> {
            override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {

                // A failure is only logged: nothing is saved, no event is posted and hideProgress
                // is not called.
                println("Check App Version Api Failure:-> ${call.request().url()} And Error ${t.message}")

            }

            override fun onResponse(call: Call<AppVersionResponse>, response: Response<AppVersionResponse>) {

                println("Check App Version Api: Success-> ${call.request().url()}")


                // If context is null, checkCode becomes false, so nothing is saved or posted.
                val checkCode = context?.checkApiServerCode(response.code()) ?: false
                // Progress is hidden for every received response, even when the code is rejected.
                hideProgress()
                if (checkCode) {

                    val response2 = response.body()
                    val app_version = response2?.app_version
                    // only server version saving in local

                    myPreferences?.saveStringValues(myPreferences?.appVersionOnServer!!,app_version)


                    // Subscribers pick this version string out of other AnyEvent posts by the
                    // "check_app_version" tag.
                    EventBus.getDefault().post(AnyEvent(app_version!!, "check_app_version"))



                }


            }
        })

    }

}
