package com.melvivio.crm.classes.service

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi
import java.net.HttpURLConnection
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

// Network requests that fetch the MIR details for a job card and insert a
// PM CRM record, with their response handling.
class addServiceReport : AppCompatActivity() {
    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var retrofit: ServiceApi? = null
    private var jsonsingle: JSONObject = JSONObject()
    private var mirJSON : JSONObject = JSONObject()

    /**
     * The result is not returned but stored in mirJSON, which insertPMCRM later reads.
     */
    fun getCRMMir(load: Boolean, jcid: String) {
        // The load flag controls only whether a progress dialog is shown. hideProgress is still
        // called in every callback.
        if (load)
            showProgressDialog(applicationContext, false)
                val param = HashMap<String, String?>()
                param["value"] = constants!!.service_value
                param["value1"] = constants!!.service_value1
                param["value2"] = constants!!.service_value2
                param["value3"] = jcid
                param["value4"] = getValueFromPreference(myPreferences!!.emp_code)

                val call = retrofit?.getMIRDetFromJobCard(param)
                call?.enqueue(object : retrofit2.Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        println("Dynamic List Api In Error ${call.request().url()}")
                        hideProgress()
                        toast(this@addServiceReport, "Something went wrong. Please try again")
                        // Posting an event with an empty ListData on failure lets subscribers stop
                        // waiting even though no data arrived.
                        EventBus.getDefault()
                            .post(DynamicListEvent(ListData()))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        hideProgress()
                        val responseCode = response.code()
                        println("Associated List Api : $responseCode and link is ${call.request().url()}")
                        when (responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                // The body can be read only once, so the same string is used for
                                // both parsing and logging.
                                val dataResult: String? = response.body()?.string()

                                var result = JSONObject(dataResult)
                                val array : JSONArray? = result!!.optJSONArray("Data")
                                if (array !=null){
                                    for (i in 0 until array.length()){
                                        val mir_array_json = array.getJSONObject(i)
                                        val mirid = mir_array_json.getString("SrvJCDetID")
                                        // Only the Data entry whose SrvJCDetID equals the one in
                                        // jsonsingle is kept. If several match, the last one wins;
                                        // if none match, mirJSON keeps whatever it held before.
                                        if (mirid == jsonsingle.optString("SrvJCDetID")){
                                            this@addServiceReport.mirJSON = mir_array_json
                                            Log.e("MIR dataResult-->", dataResult!!)
                                        }


                                    }

                                }

                            }

                            // A 401 shows the unauthorized-user dialog. Every other non-200 code
                            // gets a generic toast, and no event is posted for it.
                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                unAuthorizeDialog(applicationContext, resources!!.getString(R.string.unauthorize_user))
                            }
                            else -> toast(this@addServiceReport, "Internal server error. Please try again")
                        }
                    }
                })
    }

    fun insertPMCRM(load: Boolean, reportId: String, creationCode: String) {
        if (load)
            showProgressDialog(applicationContext, false)

         // mirJSON is filled only by a successful getCRMMir response, so before that call
         // completes both values read as empty here and are sent as "0".
         var NoofVisit = makeNullToEmpty(mirJSON!!.optString("SrvOrdNoOfVisits"))
         var NoofInterval = makeNullToEmpty(mirJSON!!.optString("SrvOrdIntervals"))
         // An empty visit or interval count is sent as "0" rather than an empty string.
         if (NoofVisit!!.isEmpty())
         {
            NoofVisit = "0"
         }
        if (NoofInterval!!.isEmpty())
        {
            NoofInterval = "0"
        }
        var param: HashMap<String, String?>? = null

        param = HashMap()
        param!!["value"] = constants!!.service_value
        param!!["value1"] = constants!!.service_value1
        param!!["value2"] = constants!!.service_value2
        param!!["value3"] = reportId
        param!!["value4"] = NoofVisit
        param!!["value5"] = NoofInterval
        // Company and branch IDs come from jsonsingle, not from the MIR record.
        param!!["value6"] = makeNullToEmpty(jsonsingle!!.optString("SrvOrdCmpID"))!!
        param!!["value7"] = getValueFromPreference(myPreferences!!.emp_code)!!
        param!!["value8"] = makeNullToEmpty(jsonsingle!!.optString("SrvOrdBranchID"))!!

        val call = retrofit?.insertProPMCRM(param)
        call?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error ${call.request().url()}")
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
                EventBus.getDefault()
                    .post(DynamicListEvent(ListData()))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val responseCode = response.code()
                println("INSERT PM List Api : $responseCode and link is ${call.request().url()}")
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val dataResult: String? = response.body()?.string()

                        var result = JSONObject(dataResult)
                        Log.e("MIR dataResult-->", result.toString())
                        val array : JSONArray? = result!!.optJSONArray("Data")
                        // Only a non-empty Data array counts as a successful insert. The
                        // list-refresh flag is set before the attachment step starts, and an empty
                        // array does nothing at all.
                        if (array != null && array.length() > 0){
                            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
                            this@addServiceReport.addAttachment(reportId, creationCode)
                        }

                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        unAuthorizeDialog(applicationContext, resources!!.getString(R.string.unauthorize_user))
                    }
                    else -> toast(this@addServiceReport, "Internal server error. Please try again")
                }
            }
        })
    }


}
