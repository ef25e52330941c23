package com.melvivio.crm.Fragments.ListDetail

import androidx.fragment.app.Fragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.retrofit.ServiceApi
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailFragment : Fragment() {

    private var serviceApiPost: ServiceApi? = null
    private lateinit var singleListData: ArrayList<Form>
    private var getDataId: String? = null
    private var formAdapter: FormAdapter? = null
    var myPreferences: MyPreferences? = null

    // Clears the answers of items that depend on this one, following the chain of related items.
    private fun removeRelatedValue(itemPosition: Int) {
        // The adapter is refreshed only once, when the chain ends. An item with a null or empty id
        // returns without refreshing it.
        val relatedValue = singleListData[itemPosition].id
        if (!relatedValue.isNullOrEmpty()) {
            // Only the first item whose related equals this id is followed at each step.
            val getItemWithRelatedID = singleListData
                .find { makeNullToEmpty(it.related) == relatedValue }
            if (getItemWithRelatedID != null) {
                val getCurrentPosition = singleListData.indexOf(getItemWithRelatedID)
                singleListData[getCurrentPosition].answer = ""
                singleListData[getCurrentPosition].key = ""
                removeRelatedValue(getCurrentPosition)
            } else formAdapter?.updateList(singleListData)
        }
    }

    private fun updateLeadData(itemPosition: Form) {
        // Must run while the fragment is attached, or getContext()!! throws.
        showProgressDialog(getContext()!!)
        val colorKey = itemPosition.key
        val colorName = itemPosition.id

        // The selected key is sent when present. A null or empty key falls back to the free-text
        // answer.
        var setValue = colorKey
        if (makeNullToEmpty(colorKey).isEmpty()) {
            setValue = itemPosition.answer
        }

        val hashMapValue = HashMap<String, String>()
        hashMapValue["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMapValue["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        // A null id or value is sent as the text "null", since toString() on null yields it.
        hashMapValue["field"] = colorName.toString()
        hashMapValue["value"] = setValue.toString()
        hashMapValue["call"] = "app"
        hashMapValue["mod_id"] = getDataId.toString()
        hashMapValue["type"] = "metadata"
        // The login token is filtered out so it never reaches the log.
        println("The sending data in Detail Fagment -> ${hashMapValue.filterKeys { it != "uidKey" }}")

        val callStaffMember = serviceApiPost?.leadUpdatesOnActivityDetailWithMeta(hashMapValue)
        callStaffMember?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Lead in Detail Fragment Error ${call.request().url}")
                hideProgress()
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()
                val responseValue = response.code()
                val link = call.request().url
                println("Lead in Detail Fragments SUCCESS : $responseValue and link is $link")
                // On success the refresh flag is set to "yes" so the list screen knows its data
                // changed.
                if (responseValue == 200) {
                    myPreferences?.saveStringValues(
                        myPreferences?.keyRefreshList!!,
                        "yes")
                    getContext()?.let { toast(it, "Probable Purchase Date saved successfully") }
                } else if(responseValue == 401) {
                    hideProgress()
                    unAuthorizeDialog(
                        getContext(),
                        getContext()?.resources?.getString(R.string.unauthorize_user)!!
                    )
                } else {
                    hideProgress()
                    getContext()?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }

    companion object {
        /**
         * Shared by every DetailFragment instance for the life of the process.
         */
        var previousDataObject: JSONObject = JSONObject()
    }
}
