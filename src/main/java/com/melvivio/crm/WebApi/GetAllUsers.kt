/*
 * Fetches the users of the logged-in company group and hands them to the note-adding screen as an
 * AnyEvent tagged "add_note_screen_all_users". The properties are initialized directly from the
 * constructor argument, so a context that is not an Activity, or whose application is not
 * MyApplication, throws on construction. getUsers shows a progress dialog, enqueues the GET call
 * and hides the dialog in both callbacks.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAllUsers(context: Context) {
    private var context: Context? = context
    private var activityInstance: Activity? = context as Activity
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var constant = Constant()
    private var serviceApiGet: ServiceApi? = (activityInstance?.application as MyApplication).serviceApiGet

    fun getUsers() {
        context!!.showProgressDialog()
        val map = HashMap<String, Any?>()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["trigger"] = "users_by_company_group"

        val call: Call<UsersResponse>? = serviceApiGet?.callGetUsers(map)
        call?.enqueue(object : Callback<UsersResponse> {
            override fun onResponse(call: Call<UsersResponse>, response: Response<UsersResponse>) {
                println("fetch all users:-> ${call.request().url()}")

                // checkApiServerCode judges the HTTP code; a null context counts as failure, and
                // then no event is posted.
                val success = if (context != null) checkApiServerCode(context!!, response.code()) else false
                hideProgress()
                if (success) {
                    val responseMainBean = response.body()

                    // A successful code with a null body throws NullPointerException instead of
                    // posting.
                    EventBus.getDefault().post(AnyEvent(responseMainBean ?: throw NullPointerException()
                        ,"add_note_screen_all_users")
                    )
                }

            }

            // A failure only logs; no event is posted, so subscribers waiting for the user list
            // receive nothing.
            override fun onFailure(call: Call<UsersResponse>, t: Throwable) {
                hideProgress()
                println("fetch all users :-> ${call.request().url()} And Error ${t.message}")
            }
        })
    }
}
