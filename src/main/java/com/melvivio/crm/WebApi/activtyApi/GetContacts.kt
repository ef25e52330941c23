/*
 * Fetches autocomplete lists from the server, either participants or the contacts for a given id,
 * and posts each result list on the default EventBus as an AnyEvent tagged "fetch_participants" or
 * "fetch_contact". Both methods build the same request map, differing only in "field" and "param".
 * Both read the same response shape, taking data when present and falling back to users. The
 * current user id is read once at construction and added as a "Me" entry to the participant list
 * only.
 */
package com.melvivio.crm.WebApi.activtyApi

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetContacts(private var context: Context) {

    private var activityInstance: Activity? = context as Activity

    private var myPreferences: MyPreferences? = MyPreferences(context)

    private var retrofitGet: ServiceApi?

    private var getCurrentUserId: String = ""

    init {
        // Read only once, so a login change after construction is not reflected in the "Me" entry.
        getCurrentUserId = myPreferences?.getStringValues(myPreferences?.dataId!!, "")!!
        // This cast fails unless the Activity's application is a MyApplication.
        retrofitGet = (activityInstance?.application as MyApplication).serviceApiGet
    }

    fun getParticipants() {

        val hashMap: HashMap<String, String> = HashMap()
        // Credentials come from the shared myPreference helper, not from this class's
        // myPreferences field.
        hashMap["uidKey"] = getValueFromPreference(myPreference!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreference!!.ccode)
        hashMap["call"] = "app"
        hashMap["slug"] = "others"
        hashMap["field"] = "participants"
        // Participants are requested with an empty param; getContacts puts its id here instead.
        hashMap["param"] = ""
        val call: Call<AutoFillResponse>? = retrofitGet?.callGetAutoCompleteData(hashMap)
        call?.enqueue(object : Callback<AutoFillResponse> {
            override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
                println("Get Participant Failure ${call.request().url()} And Error ${t.message}")
            }

            override fun onResponse(
                call: Call<AutoFillResponse>,
                response: Response<AutoFillResponse>
            ) {
                println("Get Participant Success ${call.request().url()}")

                val code = response.code()
                // The body is handled only when checkApiServerCode accepts the code. Otherwise
                // nothing is posted, and failures only print, so subscribers hear nothing in those
                // cases.
                if (activityInstance != null && checkApiServerCode(activityInstance!!, code)) {
                    var list: ArrayList<Data>? = null
                    val mssge = response.body()!!
                    // data is preferred; users is used only when data is null, so a body with only
                    // users set yields the users list.
                    list = if (response.body()?.data == null) {
                        mssge.users
                    } else {
                        mssge.data
                    }

                    // Inserted at index 0 so subscribers see "Me" first, carrying the current user
                    // id. If both lists are null, nothing is added and the assertion below throws.
                    list?.add(0, Data().apply {
                        id = getCurrentUserId
                        label = "Me"
                    })

                    // Subscribers tell the two request kinds apart by this tag, since both post
                    // the same AnyEvent type.
                    EventBus.getDefault().post(AnyEvent(list!!, "fetch_participants"))

                }
            }

        })
    }

    fun getContacts(id: String) {

        val hashMap: HashMap<String, String> = HashMap()
        hashMap["uidKey"] = getValueFromPreference(myPreference!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreference!!.ccode)
        hashMap["call"] = "app"
        hashMap["slug"] = "others"
        hashMap["field"] = "contact"
        // The id is forwarded as the param, so getContacts("12") sends param "12".
        hashMap["param"] = id
        val call: Call<AutoFillResponse>? = retrofitGet?.callGetAutoCompleteData(hashMap)
        call?.enqueue(object : Callback<AutoFillResponse> {
            override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
                println("Get Contact Failure ${call.request().url()} And Error ${t.message}")
            }

            override fun onResponse(
                call: Call<AutoFillResponse>,
                response: Response<AutoFillResponse>
            ) {
                println("Get Contact Success ${call.request().url()}")
                val code = response.code()
                if (activityInstance != null && checkApiServerCode(activityInstance!!, code)) {
                    var list: ArrayList<Data>? = null
                    val mssge = response.body()!!
                    // Same data-then-users fallback as for participants, but no "Me" entry is
                    // added.
                    list = if (response.body()?.data == null) {
                        mssge.users
                    } else {
                        mssge.data
                    }
                    // Throws if both data and users were null; otherwise the list is posted tagged
                    // "fetch_contact".
                    EventBus.getDefault().post(AnyEvent(list!!, "fetch_contact"))

                }
            }

        })
    }

}
