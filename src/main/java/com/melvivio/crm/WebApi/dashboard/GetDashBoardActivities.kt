/*
 * Sends the dashboard-activities request as soon as an instance is built. The init block takes the
 * shared ServiceApi from the MyApplication instance and then calls getDashBoardAllActivities, so
 * constructing the object is enough to start the network call. The reply is only logged; nothing
 * is posted or returned to the caller.
 */
package com.melvivio.crm.WebApi.dashboard

import android.app.Activity
import android.content.Context
import com.google.gson.JsonArray
import com.melvivio.crm.Response.AuthResponse.dashboard.DashActivityResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.retrofit.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetDashBoardActivities(private var context: Context) {
   private var getServiceObj: ServiceApi? = null
   /**
    * The cast throws ClassCastException unless the Context passed in is an Activity, and that
    * Activity's application must likewise be MyApplication.
    */
   private var activityInstance: Activity = context as Activity
   private var myPreferences: MyPreferences = MyPreferences(context)

   init{
       getServiceObj = (activityInstance.application as MyApplication).serviceApiGet
       getDashBoardAllActivities()
   }

    private fun getDashBoardAllActivities() {
        val getParams: HashMap<String, Any?> = HashMap()
        val loginToken = myPreferences.loginToken
        getParams["uidKey"] = myPreferences.getStringValues(loginToken)
        getParams["ccode"] = myPreferences.getStringValues(myPreferences.ccode)
        getParams["trigger"] = "dashboard_activities"
        getParams["type"] = "me"
        getParams["filter"] = JsonArray()
        getParams["limit"] = "10"
        getParams["page"] = "1"
        // If getServiceObj is null, the safe calls skip the request without logging anything. The
        // map asks for the first page of ten "me" activities with an empty filter.
        val call = getServiceObj?.getDashBoardActivities(getParams)
        call?.enqueue(object : Callback<DashActivityResponse> {
            override fun onResponse(
                call: Call<DashActivityResponse>,
                response: Response<DashActivityResponse>
            ) {
                println("Retrofit Dashboard Activity Success-> ${call.request().url()} and Response is ${response.body()?.data?.size}")
                response.body()?.data
            }

            override fun onFailure(call: Call<DashActivityResponse>, t: Throwable) {
                println("Dashboard Activity Failure ${t.localizedMessage}")
            }
        })
    }
}
