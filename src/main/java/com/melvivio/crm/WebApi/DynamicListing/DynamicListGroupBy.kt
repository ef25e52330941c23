/*
 * Requests one page of list rows for the current slug, grouped by a field and sorted in a
 * direction that are both read from preferences stored under slug-prefixed keys. The result is
 * posted to listeners as a DynamicListEvent over EventBus. The constructor needs an Activity whose
 * application is MyApplication, since it takes the service client from there. updateSlugValue
 * changes which preference keys and endpoint later calls use. A successful response is flattened
 * into one ListData with a header row before each group's rows. A network failure still posts an
 * empty ListData, so listeners always hear back on that path.
 */
package com.melvivio.crm.WebApi.DynamicListing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.GroupByListData
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DynamicListGroupBy(context: Context, slugValue: String) {

    private lateinit var context: Context
    private lateinit var myPreferences: MyPreferences
    private var retrofit: ServiceApi? = null

    private lateinit var slugValue:String
    private lateinit var activityInstance: Activity

    init {
        this.context = context
        // The cast throws ClassCastException if the caller passes a non-Activity context.
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        retrofit = (activityInstance.application as MyApplication).serviceApiGet
        this.slugValue = slugValue
    }

    fun updateSlugValue(updatedSlug: String){
        slugValue = updatedSlug
    }

    fun getDataFromService(page: Any, fields: String = "", filters: JSONArray = JSONArray(), topFilter: String = "") {
        Log.e("page progress ------->", page.toString())

        // The key is the slug followed by the groupByType key, so each slug keeps its own
        // direction; !! throws if getStringValues returns null.
        val groupByType = myPreferences.getStringValues(slugValue+myPreferences.groupByType,"")!!
        // Only the exact string "asc" gives 1, and any other value, including the empty default,
        // gives -1.
        val groupByValue = if (groupByType == "asc") 1 else -1

        val map: HashMap<String, Any?> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences.ccode)
        map["page"] = page.toString()

        // Only the leads and deals slugs send topfilter; the other slugs omit the key entirely.
        if (slugValue == "leads" || slugValue == "deals"){
            map["topfilter"] = topFilter
        }

        // The page size is fixed at 20 rows, so callers step through results by changing only
        // page.
        map["limit"] = "20"
        map["call"] = "app"
        map["activity_type"] = slugValue

        // This is the per-slug grouping field, and it is an empty string when nothing was ever
        // saved for this slug.
        val groupByField = myPreferences.getStringValues(slugValue+myPreferences.groupById,"")!!
        map["group_by"] = groupByField

        map["order_by"] = groupByValue
        map["fields"] = fields
        map["trigger"] = "data_by_grouping"
        map["filter"] = filters

        // Activity sub-types are all listed through the "activities" endpoint
        val slugForListing = when (slugValue) {
             "calls", "others", "visits", "vc", "email" -> "activities"
            else -> slugValue
        }

        // If retrofit is null, the ?. chain makes no request and posts no event.
        retrofit?.getDynamicListDataGroupBy(slugForListing,map)
            ?.enqueue(object : Callback<GroupByListData> {
                override fun onFailure(call: Call<GroupByListData>, t: Throwable) {
                    println("Dynamic List Api In Error ${call.request().url()}")
                    hideProgress()
                    toast(context, "Something went wrong. Please try again")
                    // The empty ListData lets the listener clear its loading state as it would for
                    // a real result.
                    EventBus.getDefault().post(DynamicListEvent(ListData()))
                }

                override fun onResponse(call: Call<GroupByListData>, response: Response<GroupByListData>) {
                    val code = response.code()
                    println("Dynamic List Group By : ${code} and link is ${call.request().url()}")
                    when {

                        code == 200 -> {
                            // A status of "0" only shows the server message in a dialog, and no
                            // event is posted for it.
                            if (response.body()?.status == "0"){
                                basicDialogOnlyView(context, response.body()?.message!!)
                            }else{
                                val groupList =  response.body()?.group_data
                                val dataList = ListData()
                                // Flatten the groups, putting a header row in front of each group's rows
                                for (group in groupList!!){
                                    val groupName = group.group_name.makeNullToEmpty()
                                    val headerData = DataClass()
                                    headerData.headerLabel = groupName!!
                                    // cellType 1 marks this row as a group header rather than a
                                    // data row.
                                    headerData.cellType = 1
                                    val data = group.data
                                    // Each row is a list of cells, so the header row is a one-cell
                                    // list put at index 0 of the group's own list.
                                    data?.add(0, arrayListOf(headerData))
                                    dataList.data?.addAll(data!!)
                                }
                                println("The Length is ${dataList.data?.size} ")
                                // total counts the flattened rows including headers, which gives 5
                                // in the example above, and is not a server-side total.
                                dataList.total = dataList.data?.size
                                EventBus.getDefault().post(DynamicListEvent(dataList))
                            }
                        }

                        // On 401 only the unauthorized dialog is shown, and no list event is
                        // posted.
                        code == 401 -> {
                            unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)
                            hideProgress()
                        }

                        else -> {
                            hideProgress()
                            toast(context, "Internal server error. Please try again")
                        }
                    }
                }
            })
    }
}
