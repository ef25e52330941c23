package com.melvivio.crm.classes.service

import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.displayFieldService

// Fetches the fault major parts, problem types and sub problem types from the server,
// and checks the notifications before inserting a report.
class addServiceReport : AppCompatActivity() {

    private var myPreferences: MyPreferences? = null
    private var retrofit: ServiceApi? = null
    private var constants: Constant? = null
    private var serviceApi: ServiceApi? = null

    var faultMajorPartslist    : ArrayList<displayFieldService> = ArrayList()
    var problemTypelist     : ArrayList<displayFieldService> = ArrayList()
    var subProblemList      : ArrayList<displayFieldService> = ArrayList()

    /**
     * Loads the major parts and, only on a 200 response, goes on to getProblemType, so problem
     * types are never requested after a failed or rejected call. constants must be set before this
     * runs, or the !! below throws.
     */
    fun getFaultParts(){
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        val call : Call<ResponseBody>? = retrofit?.getMajorParts(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url)
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url)

                when (code) {
                    200 -> {
                        // string() reads and closes the body, so it can be consumed only once.
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        // optJSONArray returns null when "Data" is absent, and the !! on the loop
                        // below then throws.
                        val jsonArray = resObject.optJSONArray("Data")

                        // Row 0 is a "Select" placeholder with empty code and ID, so real entries
                        // start at index 1. An empty "Data" array leaves only this row. Each entry
                        // is built as code, description, ID.
                        faultMajorPartslist.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray!!.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            faultMajorPartslist.add(
                                displayFieldService(
                                    jsonobject.optString("MajorPartsCode"),
                                    jsonobject.optString("MajorPartsDescription"),
                                    jsonobject.optString("MajorPartsID")
                                )
                            )

                        }
                        getProblemType()


                    }
                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }

    /**
     * Sends the same three values as getFaultParts and fills problemTypelist in the same code,
     * description, ID order behind its own "Select" row.
     */
    fun getProblemType(){
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        val call : Call<ResponseBody>? = retrofit?.GetProblemType(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url)
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url)

                when (code) {
                    200 -> {
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        val jsonArray = resObject.optJSONArray("Data")
                        // jsonArray has no null check, so a response without "Data" throws here.
                        Log.e("-----data List---", jsonArray.length().toString())

                        problemTypelist.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            problemTypelist.add(
                                displayFieldService(
                                    jsonobject.optString("ProbTypeCode"),
                                    jsonobject.optString("ProbTypeDescription"),
                                    jsonobject.optString("ProbTypeID")
                                )
                            )
                            setSpinnerData()

                        }
                    }

                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }

    /**
     * The request carries the chosen problem type as "value3" next to the three fixed values, so
     * the sub problem list depends on that choice.
     */
    fun getSubProblemType(problemType : String){
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        hashMap["value3"] = problemType
        val call : Call<ResponseBody>? = retrofit?.GetSubProblemType(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url)
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url)

                when (code) {
                    200 -> {
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        val jsonArray = resObject.optJSONArray("Data")
                        Log.e("-----data List---", jsonArray.length().toString())

                        // Cleared first so the rows from an earlier problem type do not remain.
                        // After an empty "Data" array the list holds only the "Select" row.
                        subProblemList.clear()
                        subProblemList.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            subProblemList.add(
                                displayFieldService(
                                    jsonobject.optString("SubProbTypeCode"),
                                    jsonobject.optString("SubProbTypeDescription"),
                                    jsonobject.optString("SubProbTypeID")
                                )
                            )
                            findViewById<SpinnerReselect>(R.id.spinnerProblemSubTyoe).setSpinner(
                                subProblemList,
                                findViewById<LinearLayout>(R.id.problemSubLLBack)
                            )

                        }
                    }

                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }


    /**
     * Requests the first page of notifications as a gate before inserting a report. The body is
     * not read; only the status code decides whether insertReport runs.
     */
    fun checkInsertReportNoti(){
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        // Page "1" with limit "20" asks for at most twenty notifications.
        hashMap["page"] = "1"
        hashMap["limit"] = "20"
        hashMap["call"] = "app"
        hashMap["trigger"] = "list_notifications"
        val call  = serviceApi?.getAllNotifications(hashMap)

        call?.enqueue(object : Callback<NotificationData> {
            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>) {
                val code = response.code()
                when(code){
                    200 ->{
                        // The progress dialog is not hidden on this branch; only the 401,
                        // other-code and failure paths call hideProgress.
                        insertReport()
                    }
                    401 ->{
                        hideProgress()
                        unAuthorizeDialog(this@addServiceReport,resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        hideProgress()
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }

}
