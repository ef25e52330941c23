package com.melvivio.crm.Fragments.ListDetail

import android.view.View
import androidx.fragment.app.Fragment
import com.melvivio.crm.Event.LeadStatusEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makePreDefinedSlug
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailFragment : Fragment() {
    var myPreferences: MyPreferences? = null
    private var serviceApiGet: ServiceApi? = null
    private var slugValue: String? = null
    private var getDataId: String? = null
    private lateinit var singleListData: ArrayList<Form>
    private var lead_incargeId = ""

    private lateinit var mainView: View

    private var constants: Constant? = null

    private var formAdapter: FormAdapter? = null

    /**
     * When true, the full list is shown. When false, only forms with inApp == true are shown.
     */
    private fun changeLayoutView(isInApp: Boolean) {
        if (isInApp) {
            formAdapter?.updateList(singleListData)
            showNoDataText(singleListData)
        } else {
            // Keep only the forms flagged as in-app
            val listOfData = ArrayList<Form>()
            // A null inApp counts as not in-app and is dropped.
            singleListData.forEachIndexed { i, _ ->
                if (singleListData[i].inApp == true)
                    listOfData.add(singleListData[i])
            }
            formAdapter?.updateList(listOfData)
            showNoDataText(listOfData)
        }
    }

    private fun showNoDataText(listOfData: ArrayList<Form>) {
        if (listOfData.isEmpty()) {
            val tvNoData: TextRegular = mainView.findViewById(R.id.tvNoData)
            tvNoData.visibility = View.VISIBLE
        } else {
            val tvNoData: TextRegular = mainView.findViewById(R.id.tvNoData)
            tvNoData.visibility = View.GONE
        }
    }


    internal fun getValuesForForm() {
        var triggerValue = makePreDefinedSlug(slugValue!!)
        triggerValue += "_by_id"

        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        // A null id is concatenated as the text "null", not as an empty string.
        params["mod_id"] = "" + getDataId
        params["call"] = "app"
        params["trigger"] = triggerValue
        params["single"] = "true"
        params["fill"] = arguments?.getString(constants!!.itemFillID).makeNullToEmpty().toString()

        val call: Call<ResponseBody>? = serviceApiGet?.callGetFormValuesResponse(slugValue!!, params)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                println("Form Values in Success ->:-> " + call.request().url())
                val code = response.code()
                // The response is processed only while the fragment is attached to an activity and
                // checkApiServerCode accepts the status code. Otherwise nothing is parsed, but the
                // progress indicator is still hidden.
                if (activity?.let { checkApiServerCode(it, code) } ?: false) {
                    // The body is read into a string once and then parsed again as needed, because
                    // a ResponseBody stream can be consumed only once.
                    val string: String? = response.body()?.string()
                    addJsonDataInList(JSONObject(string))
                    setLeadstatus(JSONObject(string))
                    val leadstatus = JSONObject(string).optJSONObject("_source")
                    val lead_status = leadstatus?.optString("lead_status")

                    // This throws if "_source" is absent, because optJSONObject returns null and
                    // the null check then fails.
                    setLead_incargeId(JSONObject(string).optJSONObject("_source")?.optString("lead_incharge")!!)
                    formAdapter?.setLeadInCharge(getLead_incargeId())
                    // The event is posted only when "status_array" is present. It carries the
                    // in-charge id stored just above.
                    if (getLeadstatus().has("status_array")){
                        EventBus.getDefault().post(
                            LeadStatusEvent(leadstatus =getLeadstatus().optJSONArray("status_array"),
                                lead_status!!,getLead_incargeId(),"dataAdded")
                        )
                    }
                }
                // This runs whether or not the code was accepted, so the spinner never stays up
                // after a response.
                hideProgress()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("Form Values in Error-:-> " + call.request().url() + " adn Error " + t.message)
            }

        })
    }
}
