package com.melvivio.crm.classes

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.retrofit.ServiceApi
import java.util.Calendar
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddFormScreen : AppCompatActivity(),
    FormAdapter.mandatoryCheckBoxListner {

    companion object{
        /**
         * Held in the companion object, so every instance of this screen shares one value.
         */
        var isWtpUserid =""
    }

    private var formAdapter: FormAdapter? = null
    private var slugValue: String? = null
    private var serviceApiGet: ServiceApi? = null
    private var constants: Constant? = null

    private lateinit var masterArrayList: ArrayList<Form>

    var myPreferences: MyPreferences? = null

    fun addPreAddedData() {


        // The first extra wins. The second branch runs only when dataPreviousData is absent.
        if (intent.hasExtra(constants?.dataPreviousData)) {
            val type1: TypeToken<ArrayList<Form>> =
                object : TypeToken<ArrayList<Form>>() {}
            for (previousValue in Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousData).toString(), type1.type
            )) {
                // Only saved entries whose id matches a master field are copied. Unmatched ids are
                // dropped, and masterArrayList must already be initialised.
                val all: Form? = masterArrayList.firstOrNull{ it.id == previousValue.id }
                if (all != null) {
                    all.answer = previousValue.answer
                    all.key = previousValue.key
                    all.dateFormat = previousValue.dateFormat


                }
            }
            formAdapter?.updateList(masterArrayList)

            Log.e("previous Screen-----", "-------")

        }
        else if (intent.hasExtra(constants?.dataPreviousDataActivity)) {
            // Set before the list is filled, so the adapter treats this as an added form.
            formAdapter?.addeForm = true
            val type1: TypeToken<ArrayList<Form>> =
                object : TypeToken<ArrayList<Form>>() {}
            for (previousValue in Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousDataActivity).toString(), type1.type
            )) {

                val all: Form? = masterArrayList.firstOrNull{ it.id == previousValue.id }
                if (all != null) {
                    all.answer = previousValue.answer
                    all.key = previousValue.key
                    all.dateFormat = previousValue.dateFormat


                }
            }
            // A deal clears the purchase date and conversion probability. It also hides those
            // fields plus price and quotation, and marks lead_id with islead "1".
            if (intent.hasExtra(constants?.dataPreviousIsDealOrNot)) {
                if (intent.getBooleanExtra(constants?.dataPreviousIsDealOrNot, false)) {
                    val dateis: Form? = masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }
                    val convertion_proberiblity: Form? = masterArrayList.firstOrNull{ it.id == "conversion_probability" }
                    dateis?.answer = ""
                    dateis?.dateFormat = ""

                    convertion_proberiblity?.answer = ""
                    convertion_proberiblity?.key = ""
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "conversion_probability" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "final_price" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "lead_quatation" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "lead_id" }?.islead= "1"
                }
            }

            // An answer of exactly "NA" locks the purchase date field. Any other value leaves it
            // editable.
            if (masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.answer == "NA") {
                masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.totallyDisabled= true
            }
            // Price and quotation are always locked in this branch, whatever the earlier answers
            // held.
            masterArrayList.firstOrNull{ it.id == "final_price" }?.totallyDisabled= true

            masterArrayList.firstOrNull{ it.id == "lead_quatation" }?.totallyDisabled= true
            // Opened from the calendar, the chosen day is moved to 23:59:59 local time. A missing
            // "dateis" extra reads as 0L, the epoch day.
            if (intent.hasExtra("from") && intent.getStringExtra("from") == "calandar") {

                val calendar: Calendar = Calendar.getInstance()
                val dateInMillis =
                    intent.getLongExtra("dateis", 0L)
                calendar.timeInMillis = dateInMillis
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 59)

                // The calendar date is written only for the "leads" slug. Answer and key both get
                // the same converted value.
                if (slugValue == "leads") {
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.answer= calendar.getUtcTime()
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.key= calendar.getUtcTime()
                }
            }

            // Without a non-empty lead_id key, no lookup runs. The lookup is asynchronous, so its
            // lead status and purchase date later overwrite the values set above.
            val leadID = masterArrayList.firstOrNull{ it.id == "lead_id" }?.key
            Log.e("pr_Screen lead-----", "-------$leadID")
            if (leadID != null && leadID.isNotEmpty()) {
                getLeadIncharge(leadID)
            }

            // One refresh after all edits, so the adapter never shows a half-updated list.
            formAdapter?.updateList(masterArrayList)

        }


    }

    fun getLeadIncharge(leadId:String){

        val request: HashMap<String, String?> = HashMap<String, String?>()
        // Throws if myPreferences was never assigned.
        request["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        request["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        request["mod_id"] = leadId
        request["call"] = "app"
        request["trigger"] = "lead_by_id"
        request["single"] = "true"
        val call: Call<ResponseBody>? =
            serviceApiGet?.callGetFormValuesResponse("leads", request)
        call?.enqueue(object :
            Callback<ResponseBody?> {
            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                hideProgress()
                println("Lead Form Values Failure :-> " + call.request().url() + " adn Error " + t.message)
                toast(
                    this@AddFormScreen,
                    "Server Error! Please after some time"
                )
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Lead Form Values Success :-> " + call.request().url())
                // The body is parsed only when the server code check passes. hideProgress runs on
                // both outcomes.
                if (checkApiServerCode(this@AddFormScreen, response.code())) {
                    val jsonObject =
                        JSONObject(response.body()?.string())
                    Log.e("data------->", jsonObject.optJSONObject("_source").toString())
                    val  inChargeData = jsonObject.optJSONObject("_source").optString("lead_incharge")

                    masterArrayList.firstOrNull{ it.id == "lead_status" }?.answer= jsonObject.optJSONObject("_source").optString("lead_status_text_show")
                    masterArrayList.firstOrNull{ it.id == "lead_status" }?.key= jsonObject.optJSONObject("_source").optString("lead_status")

                    // The raw server date goes into both dateFormat and key. The answer keeps its
                    // earlier value.
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.dateFormat= jsonObject.optJSONObject("_source").optString("lead_probable_purchase_date")
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.key= jsonObject.optJSONObject("_source").optString("lead_probable_purchase_date")
                    // Assigned before updateList, so rebinding shows the in-charge value.
                    formAdapter?.leadInCharge=inChargeData

                    formAdapter?.updateList(masterArrayList)
                }
                hideProgress()
            }
        })
    }
}
