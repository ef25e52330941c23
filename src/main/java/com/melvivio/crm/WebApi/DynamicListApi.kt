/*
 * Builds paged list requests for the module named by a slug, sends them asynchronously through
 * Retrofit services taken from the application object, and delivers results as DynamicListEvent on
 * EventBus rather than as return values. The slug can be replaced between calls with
 * updateSlugValue, and each fetch reads it when it builds its request map. Both fetch methods hide
 * the progress indicator whatever the outcome. On a network failure they post an empty ListData,
 * so subscribers still receive a result.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context
import android.util.Log
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.getTriggerOnSlugBase
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * The context must be an Activity whose application is MyApplication, or the casts in init throw
 * ClassCastException.
 */
class DynamicListApi constructor(context: Context, slugValue: String) {
    private var context: Context? = null
    private var myPreferences: MyPreferences? = null
    private var activityInstance: Activity? = null
    private var slugValue: String? = slugValue
    private var retrofit: ServiceApi? = null
    private var retrofitPhp: ServiceApi? = null


    init {
        this.context = context
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        // Both services are kept because getDataFromService picks one per call by slug.
        retrofit = (activityInstance?.application as MyApplication).serviceApiGet
        retrofitPhp = (activityInstance?.application as MyApplication).serviceApiPhpGet


    }

    fun updateSlugValue(updatedSlug: String) {
        slugValue = updatedSlug
    }

    /**
     * page accepts any type and is sent as its toString, so 2 and "2" both become "2". A non-empty
     * filters value must be JSON array text, or the JSONArray constructor throws before any
     * request is sent.
     */
    fun getDataFromService(page: Any, fields: String = "", filters: String = "", topFilter: String = "") {
        Log.e("filterrr----------->", filters)
        val map = HashMap<String, Any?>()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["page"] = page.toString()

        // Only the leads and deals slugs send a topfilter key; every other slug omits it.
        if (slugValue == "leads") {
            map["topfilter"] = topFilter
        }
        if (slugValue == "deals") {
            // For deals, any topFilter containing "subordinate", such as "my_subordinate", is
            // replaced with the fixed value "subordinatedeals".
            if (topFilter.contains("subordinate")) {
                map["topfilter"] = "subordinatedeals"
            } else {
                map["topfilter"] = topFilter
            }
        }
        map["limit"] = "20"
        map["call"] = "app"
        map["fields"] = fields
        // When filters are given, the slug-specific trigger is replaced by the generic filter
        // trigger, and the parsed array goes along with it.
        if (filters.isNotEmpty()) {
            map["trigger"] = "table_list_filter"
            map["filter"] = JSONArray(filters)
        } else {
            map["trigger"] = getTriggerOnSlugBase(slugValue!!)
        }

        var call: retrofit2.Call<ListData>? = null
        // The comparison ignores case, so "Competitors" is also routed to the PHP service.
        if (slugValue.equals("competitors", true)) {
            call = retrofitPhp?.getDynamicListData(slugValue!!, map)
        } else {
            call = retrofit?.getDynamicListData(slugValue!!, map)
        }


        // If the chosen service is null, the call is null, nothing is sent, no event is posted and
        // the progress indicator stays up.
        call?.enqueue(object : retrofit2.Callback<ListData> {
            override fun onResponse(call: retrofit2.Call<ListData>, response: retrofit2.Response<ListData>) {
                hideProgress()
                println("Dynamic List Api : ${response.code()} and link is ${call.request().url()}")

                if (response.code() == 200) {
                    // A status of "0" shows the server message in a dialog, but the event below is
                    // still posted. A null message throws NullPointerException.
                    if (response.body()?.status == "0") {
                        context.basicDialogOnlyView(response.body()?.message ?: throw NullPointerException())
                    }

                    // A 200 response with no body throws at the !! here.
                    EventBus.getDefault().post(DynamicListEvent(response.body()!!))
                } else if (response.code() == 401) {
                    context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user) ?: throw NullPointerException())

                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }

            override fun onFailure(call: retrofit2.Call<ListData>, t: Throwable) {
                println("Dynamic List Api In Error ${call.request().url()}")

                hideProgress()
                context?.toast("Something went wrong. Please try again---" + t.localizedMessage)
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }
        })
    }

    // Fetches activity lists, sending the slug as the activity type

    fun getDataForActivities(page: Any, fields: String = "", filters: JSONArray = JSONArray()) {

        val map = HashMap<String, Any?>()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["page"] = page.toString()

        map["limit"] = "20"
        map["call"] = "app"
        // Unlike getDataFromService, the slug travels as activity_type, while the path segment is
        // always "activities" and the non-PHP service is always used.
        map["activity_type"] = slugValue.toString()
        map["fields"] = fields
        // The trigger is the same either way; the filter key is only added when the array has
        // entries.
        if (filters.length() != 0) {
            map["trigger"] = "activity_grid_list"
            map["filter"] = filters
        } else {
            map["trigger"] = "activity_grid_list"
        }


        val call = retrofit?.getDynamicListData("activities", map)


        call?.enqueue(object : retrofit2.Callback<ListData> {
            override fun onResponse(call: retrofit2.Call<ListData>, response: retrofit2.Response<ListData>) {
                hideProgress()
                println("Dynamic List Activity : ${response.code()} and link is ${call.request().url()}")

                if (response.code() == 200) {
                    // No status check is made here, so every 200 body is posted, and an empty body
                    // throws.
                    EventBus.getDefault().post(DynamicListEvent(response.body()!!))
                } else if (response.code() == 401) {
                    context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user) ?: throw NullPointerException())
                } else {
                    context?.toast("Internal server error. Please try again")
                }
            }

            override fun onFailure(call: retrofit2.Call<ListData>, t: Throwable) {
                println("Dynamic List Api For Activity In Error ${call.request().url()}")
                hideProgress()
                context?.toast("Something went wrong. Please try again")
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }
        })
    }
}
