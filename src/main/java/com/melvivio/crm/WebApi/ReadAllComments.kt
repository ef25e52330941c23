/*
 * Tells the server that all comments on one record have been read, then marks the saved list for
 * refresh. callService sends the stored credentials with the record type and id through the POST
 * service from the application object. On HTTP 200 it writes "yes" under the refresh-list key in
 * preferences. On 401 it shows the unauthorized dialog.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReadAllComments(context: Context) {
    private var context: Context? = context
    /**
     * An Activity is required, because the cast throws otherwise.
     */
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var retrofit: ServiceApi? = null

    init {
        retrofit = (activityInstance!!.application as MyApplication).serviceApiPost
    }


    fun callService(dataId: String, slugValue: String) {

        val map : HashMap<String, String> = HashMap()
        var checkSlug = slugValue
        // Deals are sent under the leads type. For example, slugValue "deals" with dataId "42"
        // goes out as type "leads" and type_id "42". Any other slug passes through unchanged.
        if (slugValue == "deals"){
            checkSlug = "leads"
        }

        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))
        map.put("type", checkSlug)
        map.put("type_id", dataId)
        println("The Sending Map in Read Comments ->  $map")


        val makeComments: Call<BasicResponse>? = retrofit?.callMakeAllCommentsRead(map)
        makeComments?.enqueue(object : Callback<BasicResponse>{
            // A network failure only logs and hides progress. No flag is saved and no message is
            // shown.
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Make All Comment Read From Detail Failure-> ${call.request().url()}")
                hideProgress()
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()
                val getCode = response.code()
                println("Make All Comment Read Detail Success -> ${call.request().url()}")
                // Only the HTTP status decides the outcome. Any 200 reply sets the refresh flag,
                // whatever the body contains, and statuses other than 200 and 401 do nothing
                // beyond hiding progress.
                if (getCode == 200){
                    response.body()?.status

                    // The "yes" value is the only lasting effect of a successful call. It is
                    // stored under the key returned by getKeyRefreshList.
                    myPreferences?.saveStringValues(myPreferences?.getKeyRefreshList()!!, "yes")
                } else if (getCode == 401) {
                    context!!.unAuthorizeDialog(context!!.resources?.getString(R.string.unauthorize_user)!!)
                }
            }

        })

    }
}
