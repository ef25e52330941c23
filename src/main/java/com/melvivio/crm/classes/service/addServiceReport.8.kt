package com.melvivio.crm.classes.service

import android.util.Log
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.roundOffDecimalString
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.retrofit.ServiceApi
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.displayFieldService

class addServiceReport : AppCompatActivity() {

    var jobStatus= ""
    private var myPreferences: MyPreferences? = null
    private var addtimelineApi: serviceTimelineApi? = null
    private var constants: Constant? = null
    private var serviceApi : ServiceApi? = null
    private var retrofit : ServiceApi?= null
    private var visitType: ArrayList<displayFieldService>? = ArrayList()
    private var jsonsingle = JSONObject()
    private var dateTime = ""
    private var installDate = ""
    private var physicalDate = ""
    private var handoverDate = ""


    /**
     * Fetches the first notification page (20 items) and ignores the result; only a 200 lets the
     * report insert go ahead, with the progress dialog still showing.
     */
    fun checkInstallationFetchNotification() {

        showProgressDialog(this@addServiceReport, false)

        val map: HashMap<String, String?> = HashMap()
        // Throws if myPreferences has not been set before this call.
        map["uidKey"] = getValueFromPreference(this.myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(this.myPreferences!!.ccode)
        map["page"] = "1"
        map["limit"] = "20"
        map["call"] = "app"
        map["trigger"] = "list_notifications"

        val call: Call<NotificationData>? = this.serviceApi?.getAllNotifications(map)

        call?.enqueue(object : Callback<NotificationData> {

            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")

            }

            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>
            ) {

                when (response.code()) {

                    200 -> {

                        // Progress stays visible here because insertInstallatioReport hides it
                        // when its own call finishes.
                        this@addServiceReport.insertInstallatioReport()
                    }
                    401 -> {
                        hideProgress()
                        unAuthorizeDialog(this@addServiceReport, this@addServiceReport.resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        hideProgress()
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }


        })


    }

    fun insertInstallatioReport(){

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val dynamicList = HashMap<String, String>()
        dynamicList["value"] = this.constants!!.service_value
        dynamicList["value1"] = this.constants!!.service_value1
        dynamicList["value2"] = this.constants!!.service_value2
        // optString gives an empty string when SrvJCID is absent from jsonsingle.
        dynamicList["value3"] = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
        // The spinner position indexes visitType directly, so the list must line up with the
        // spinner entries; a null id throws.
        dynamicList["value4"] = visitType?.get(findViewById<SpinnerReselect>(R.id.spinnerActivityType).selectedItemPosition)!!.id!!
        dynamicList["value5"] = jsonsingle.optString("SrvOrdID").makeNullToEmpty()!!
        dynamicList["value6"] = dateTime
        dynamicList["value7"] = findViewById<EditRegular>(R.id.installtion_remarks)?.text.toString()
        // Case-insensitive match; any status other than Pending sends "0".
        dynamicList["value8"] = if (jobStatus.equals("Pending", true)) "1" else "0"
        dynamicList["value9"] = findViewById<EditRegular>(R.id.job_pending_remarks)?.text.toString()
        dynamicList["value10"] = findViewById<EditRegular>(R.id.suggestion_text)?.text.toString()
        dynamicList["value11"] = findViewById<EditRegular>(R.id.cust_remarks).text.toString()
        // An unchecked Yes sends "0", including when neither option was picked.
        dynamicList["value12"] = if (findViewById<RadioButton>(R.id.spareYes).isChecked) "1" else "0"
        dynamicList["value13"] = findViewById<EditRegular>(R.id.spare_remarks)?.text.toString()
        dynamicList["value14"] = findViewById<EditRegular>(R.id.act_comment).text.toString()
        dynamicList["value15"] = installDate
        dynamicList["value16"] = physicalDate
        dynamicList["value17"] = handoverDate
        dynamicList["value18"] = jsonsingle.optString("SrvOrdBranchID").makeNullToEmpty()!!
        dynamicList["value19"] = jsonsingle.optString("SrvOrdCmpID").makeNullToEmpty()!!
        dynamicList["value20"] = getValueFromPreference(this.myPreferences!!.emp_code)!!

        // Numeric readings go through roundOffDecimalString, and the !! throws if it returns null.
        dynamicList["value21"] = findViewById<EditRegular>(R.id.humidity_Permissable_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value22"] = findViewById<EditRegular>(R.id.temp_Permissable_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value23"] = findViewById<EditRegular>(R.id.voltage_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value24"] = findViewById<EditRegular>(R.id.power_PN).text.toString().roundOffDecimalString()!!
        dynamicList["value25"] = findViewById<EditRegular>(R.id.power_NE).text.toString().roundOffDecimalString()!!
        dynamicList["value26"] = findViewById<EditRegular>(R.id.power_EP).text.toString().roundOffDecimalString()!!
        dynamicList["value27"] = findViewById<EditRegular>(R.id.power_RY).text.toString().roundOffDecimalString()!!
        dynamicList["value28"] = findViewById<EditRegular>(R.id.power_YB).text.toString().roundOffDecimalString()!!
        dynamicList["value29"] = findViewById<EditRegular>(R.id.power_RB).text.toString().roundOffDecimalString()!!
        dynamicList["value30"] = findViewById<EditRegular>(R.id.tubehead_text).text.toString()
        dynamicList["value31"] = findViewById<EditRegular>(R.id.ii_text).text.toString()
        dynamicList["value32"] = findViewById<EditRegular>(R.id.memory_text).text.toString()
        dynamicList["value33"] = findViewById<EditRegular>(R.id.fpd_text).text.toString()
        dynamicList["value34"] = if (findViewById<RadioButton>(R.id.humichargeYes).isChecked) "1" else "0"
        dynamicList["value35"] = if (findViewById<RadioButton>(R.id.tempPermisYes).isChecked) "1" else "0"
        dynamicList["value36"] = if (findViewById<RadioButton>(R.id.voltageYes).isChecked) "1" else "0"
        dynamicList["value37"] = if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) "1" else "0"
        dynamicList["value38"] = if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) "1" else "0"
        dynamicList["value39"] = jsonsingle.optString("SrvJCDetID").makeNullToEmpty()!!
        // Only a status of closed, in any case, sends "1"; value8 and value40 can both be "0".
        dynamicList["value40"] = if (jobStatus.equals("closed", true)) "1" else "0"

        println("The Sending Map in add report ${dynamicList.toList().sortedBy { it.first }.toMap()}")

        // Keys are sorted as strings, so the order is value, value1, value10 … value19, value2,
        // value20 … value29, value3, value30 and so on, not numeric; toMap keeps that sorted
        // order.
        val call: Call<ResponseBody>? = this.retrofit?.insertInstallationReport(dynamicList.toList().sortedBy { it.first }.toMap())

        call?.enqueue(object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                println("Dynamic List Api In Error ${call.request().url()}")

                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // Hidden before parsing, so every response code leaves the dialog closed.
                hideProgress()


                println("Service List Api : ${response.code()} and link is ${call.request().url()}")

                when (response.code()) {

                    200 -> {

                        // Parsing the body throws if it is missing or is not a JSON object.
                        val jsonObject = JSONObject(response.body()?.string())

                        val message = jsonObject.optJSONArray("Data")
                        // "Data" is the string "Fail" on rejection and an array on success;
                        // optJSONArray returns null for the string, so at most one of the two
                        // toasts below shows.
                        if (jsonObject.optString("Data").equals("Fail",true)){

                            toast(this@addServiceReport, "Report is not added, Please try later.")
                        }

                        if(message != null && message.length() > 0){
                            toast(this@addServiceReport, "Report Added successfully")
                            // Each entry is a bare key/value fragment, so it is wrapped in braces before parsing
                            val reportCode = JSONObject("{"+message.get(0).toString()+"}").optString("new_identity")
                            val reportID = JSONObject("{"+message.get(1).toString()+"}").optString("SrvSrvRepOutCode")

                            this@addServiceReport.addtimelineApi?.addTimeline(jsonsingle.optString("SrvJCID"), reportID,null)

                            Log.e("hand overon ---->", this@addServiceReport.getHandoverDate())
                            // A non-empty handover date routes through insertPMCRM; otherwise the
                            // list-refresh flag is set and attachments are added directly.
                            if(this@addServiceReport.getHandoverDate().length>0){
                                insertPMCRM(false,reportCode,reportID)
                            }
                            else{
                                this@addServiceReport.myPreferences?.saveStringValues(this@addServiceReport.myPreferences?.keyRefreshList!!, "yes")
                                addAttachment(reportCode,reportID)
                            }


                        }




                    }
                    401 -> {
                        unAuthorizeDialog(this@addServiceReport.applicationContext, this@addServiceReport.resources?.getString(R.string.unauthorize_user)!!)
                    } else -> {
                    toast(this@addServiceReport, "Internal server error. Please try again")
                }
                }
            }
        })


    }


}
