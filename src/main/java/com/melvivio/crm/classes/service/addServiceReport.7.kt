package com.melvivio.crm.classes.service

import android.util.Log
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.roundOffDecimalString
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.displayFieldService
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class addServiceReport : AppCompatActivity() {
    var jsonsingle = JSONObject()
    var constants: Constant? = null
    var faultMajorPartslist: ArrayList<displayFieldService>? = ArrayList()
    var problemTypelist: ArrayList<displayFieldService>? = ArrayList()
    var subProblemList: ArrayList<displayFieldService>? = ArrayList()
    var dateTime: String = ""
    var type: String = ""
    var jobStatus: String = ""
    private var retrofit: ServiceApi? = null
    var myPreferences: MyPreferences? = null
    var visitType: ArrayList<displayFieldService>? = ArrayList()
    var totaltax: Double? = 0.0
    var addtimelineApi: serviceTimelineApi? = null

    fun insertReport() {
        val DatetoInsert = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val insertReportField = HashMap<String, String>()
        insertReportField["value"] = constants!!.service_value
        insertReportField["value1"] = constants!!.service_value1
        insertReportField["value2"] = constants!!.service_value2
        insertReportField["value3"] = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
        val activeTypePosition =
            findViewById<SpinnerReselect>(R.id.spinnerActivityType).selectedItemPosition
        // selectedItemPosition indexes visitType directly, so the spinner items must be in the
        // same order as this list. With no selection the position is -1 and this throws.
        val visit_type: String = visitType!![activeTypePosition].id!!
        insertReportField["value4"] = visit_type
        insertReportField["value5"] = jsonsingle.optString("SrvOrdID").makeNullToEmpty()!!
        insertReportField["value6"] = dateTime
        insertReportField["value7"] = jsonsingle.optString("SrvSrvRepMacStatus").makeNullToEmpty()!!
        insertReportField["value8"] = findViewById<EditRegular>(R.id.suggestion_text)?.text.toString()
        insertReportField["value9"] =
            jsonsingle.optString("SrvSrvRepBDAnylDeptID").makeNullToEmpty()!!
        insertReportField["value10"] =
            if (findViewById<RadioButton>(R.id.chargeYes).isChecked) "1" else "0"
        insertReportField["value11"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.job_cardDays).text.toString()).toString()
        insertReportField["value12"] = "1"
        insertReportField["value13"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.rate_service_charge).text.toString()).toString()
        insertReportField["value14"] = findViewById<EditRegular>(R.id.gst_percent).text.toString()
        // totaltax is rounded and then passed through BigDecimal before sending. A null result
        // from roundOffDecimalString throws here.
        insertReportField["value15"] =
            BigDecimal(roundOffDecimalString(totaltax.toString())!!).toString()
        insertReportField["value16"] = findViewById<EditRegular>(R.id.totalprice).text.toString()
        insertReportField["value17"] =
            jsonsingle.optString("SrvSrvRepFreeSrvRemarks").makeNullToEmpty()!!
        // value18 and value47 come from the same jobStatus, compared ignoring case. At most one of
        // them is "1", and any other status sends "0" for both.
        insertReportField["value18"] = if (jobStatus.equals("Pending", true)) "1" else "0"
        insertReportField["value19"] = findViewById<EditRegular>(R.id.job_pending_remarks).text.toString()
        insertReportField["value20"] = findViewById<EditRegular>(R.id.cust_remarks).text.toString()
        insertReportField["value21"] = findViewById<EditRegular>(R.id.act_comment).text.toString()
        val position: Int = findViewById<SpinnerReselect>(R.id.spinnerProblem).selectedItemPosition
        // As with visitType, the problem and fault-part spinners must mirror problemTypelist and
        // faultMajorPartslist index for index.
        insertReportField["value22"] = problemTypelist!![position].value!!
        val position1 = findViewById<SpinnerReselect>(R.id.spinnerFaultParts).selectedItemPosition
        insertReportField["value23"] = faultMajorPartslist!![position1].value!!
        insertReportField["value24"] =
            jsonsingle.optString("SrvSrvRepFreeServiceApprovedBy").makeNullToEmpty()!!
        insertReportField["value25"] = jsonsingle.optString("SrvOrdBranchID").makeNullToEmpty()!!
        insertReportField["value26"] = jsonsingle.optString("SrvOrdCmpID").makeNullToEmpty()!!
        // The employee code must already be stored, or the !! throws before the request is built.
        insertReportField["value27"] =
            myPreferences!!.emp_code.getValueFromPreference()!!
        // These readings are rounded before sending. A null from roundOffDecimalString stops the
        // whole submission with an exception.
        insertReportField["value28"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.humidity_Permissable_NA).text.toString())!!
        insertReportField["value29"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.temp_Permissable_NA).text.toString())!!
        insertReportField["value30"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.voltage_NA).text.toString())!!
        insertReportField["value31"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_PN).text.toString())!!
        insertReportField["value32"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_NE).text.toString())!!
        insertReportField["value33"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_EP).text.toString())!!
        insertReportField["value34"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_RY).text.toString())!!
        insertReportField["value35"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_YB).text.toString())!!
        insertReportField["value36"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_RB).text.toString())!!
        insertReportField["value37"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoTubeHead").makeNullToEmpty()!!
        insertReportField["value38"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoII").makeNullToEmpty()!!
        insertReportField["value39"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoMemory").makeNullToEmpty()!!
        insertReportField["value40"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoFPD").makeNullToEmpty()!!
        insertReportField["value41"] =
            if (findViewById<RadioButton>(R.id.humichargeYes).isChecked) "1" else "0"
        insertReportField["value42"] =
            if (findViewById<RadioButton>(R.id.tempPermisYes).isChecked) "1" else "0"
        insertReportField["value43"] =
            if (findViewById<RadioButton>(R.id.voltageYes).isChecked) "1" else "0"
        insertReportField["value44"] =
            if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) "1" else "0"
        insertReportField["value45"] =
            if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) "1" else "0"
        insertReportField["value46"] =
            jsonsingle.optString("SrvJCDetID").makeNullToEmpty()!!
        insertReportField["value47"] = if (jobStatus.equals("closed", true)) "1" else "0"
        insertReportField["value48"] =
            if (findViewById<RadioButton>(R.id.spareYes).isChecked) "1" else "0"
        insertReportField["value49"] = findViewById<EditRegular>(R.id.spare_remarks)?.text.toString()
        // value50 is sent only for BREAKDOWN jobs. No selection (position -1), an out-of-range
        // position or a null value all fall back to an empty string.
        if (type.equals("BREAKDOWN", true)) {
            try {
                val position3 =
                    findViewById<SpinnerReselect>(R.id.spinnerProblemSubTyoe).selectedItemPosition
                insertReportField["value50"] = subProblemList!![position3].value!!
            } catch (e: Exception) {
                insertReportField["value50"] = ""
            }
        } else {
            insertReportField["value50"] = ""
        }
        println("The Sending Map in add report ${insertReportField.toList().sortedBy { it.first }.toMap()}")

        // Keys are sorted as strings, so the order runs value, value1, value10 to value19, value2,
        // value20 and so on, not by number. toMap keeps that order.
        val call = retrofit?.insertReport(insertReportField.toList().sortedBy { it.first }.toMap())
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The progress indicator is hidden first, so it is dismissed for every status
                // code.
                hideProgress()
                val responseCode = response.code()
                println("Service List Api : $responseCode and link is ${call.request().url()}")
                if (responseCode == 200) {
                    // The body can be read only once, so it is kept in res. A 200 with no body
                    // throws here.
                    val res = response.body()?.string()!!
                    Log.e("-----Report added---", res)
                    val js = JSONObject(res)
                    val dat = js.optJSONArray("Data")
                    // When Data is the string "Fail", optJSONArray returns null, so only this
                    // toast runs and the success block below is skipped.
                    if(js.optString("Data").equals("Fail",true)){
                        toast("Report is not added, Please try later.")
                    }
                    if (dat != null && dat.length() > 0) {
                        toast("Report Added successfully")
                        // Each element of Data is a fragment of key/value pairs without braces, so
                        // it is wrapped to parse. Index 1 carries SrvSrvRepOutCode and index 0
                        // carries new_identity, so both must be present.
                        val shortCodeJson: JSONObject = JSONObject("{" + dat.get(1)
                            .toString() + "}")
                        val status = shortCodeJson.optString("SrvSrvRepOutCode")
                        Log.e("result---->", status)
                        val reportInsertJson: JSONObject = JSONObject("{" + dat.get(0)
                            .toString() + "}")
                        val reportChId = reportInsertJson.optString("new_identity")
                        // The timeline uses the job card id from the loaded record and the out
                        // code returned by the server.
                        addtimelineApi?.addTimeline(jsonsingle.optString("SrvJCID"), status, null)
                        // The refresh flag is set only after a non-empty Data array comes back.
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
                        // The attachment upload is keyed to the new report id returned in
                        // new_identity.
                        addAttachment(reportChId, status)
                    }
                }
                else if (responseCode == 401) {
                    unAuthorizeDialog(
                        applicationContext,
                        resources?.getString(R.string.unauthorize_user)!!
                    )
                }
                else {
                    toast("Internal server error. Please try again")
                }
            }

            // Network or parsing failures end here. The form is left as it is, so the user can
            // retry.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error ${call.request().url()}")
                hideProgress();

                toast("Something went wrong. Please try again");

            }

        }
        )


    }

}
