package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailFragment : Fragment() {

    private lateinit var mainView: View

    private lateinit var singleListData : ArrayList<Form>
    private var formAdapter : FormAdapter? = null
    private var actContext: Context? = null
    private var intentFilter: IntentFilter? = null
    private var selectionBroadcast: SelectionBroadcast? = null

    lateinit var formListData: ArrayList<FormResponse>

    private var slugValue: String ?= null
    private var getDataId: String ?= null

    private var serviceApiPost: ServiceApi?= null
    var myPreferences: MyPreferences? = null

    companion object{
        /**
         * Held in the companion object, so this JSON outlives any one fragment and is shared by
         * every DetailFragment instance.
         */
        private var previousDataObject: JSONObject? = JSONObject()
    }

    private fun updatePurposeStatus(form: Form) {
        // A null or empty key falls back to the visible answer as the status sent.
        val status = if(form.key.makeNullToEmpty() == ""){
            form.answer
        }else{
            form.key
        }
        val purposeMap = hashMapOf<String,String>()
        purposeMap["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        purposeMap["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        purposeMap["activity_ongoing_status"] = status.toString()
        purposeMap["call"] = "app"
        purposeMap["activity_type"] = slugValue.toString()
        purposeMap["activity_id"] = getDataId.toString()
        println("The Sending Map in Ongoing Status $purposeMap")
        val serviceCall = serviceApiPost?.callUpdatePurposeStatus(purposeMap)
        serviceCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                val code = response.code()
                println("ACTIVITY PURPOSE on SUCCESS : $code and link is ${call.request().url()}")
                when {
                    code == 200 -> {
                        // Only a 200 drops the head of updateFormList and moves on, so queued
                        // items go out one request at a time, in order, and a failure halts the
                        // loop.
                        updateFormList.removeAt(0)
                        updateLoopMethod()
                    }
                    code == 401 -> {
                        hideProgress()
                        // Throws if the fragment has no context when the 401 arrives.
                        unAuthorizeDialog(context,context?.resources?.getString(R.string.unauthorize_user) ?: throw NullPointerException())
                    }
                    else -> {
                        hideProgress()
                        context?.toast("Internal server error. Please try again")
                    }
                }
            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("ACTIVITY PURPOSE on Error ${call.request().url()}")
                hideProgress()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProbableDateLeads(events : AnyEvent){
        if(events.check=="ok_date"){
            val probablePurchaseDate =singleListData.firstOrNull { it.id == "probable_purchase_date" }
            // Both fields get the same UTC string built from the Calendar sent with the event.
            probablePurchaseDate?.answer = getUtcTime(events.data as Calendar)
            probablePurchaseDate?.dateFormat = getUtcTime(events.data as Calendar)
            formAdapter?.updateList(singleListData)
            previousDataObject?.getJSONObject("_source")?.let {
                it.put("probable_purchase_date",probablePurchaseDate?.answer)
            }
            // Puts back the same "_source" object that was just edited in place.
            previousDataObject?.put("_source",previousDataObject?.getJSONObject("_source"))
            // Throws if the form has no probable_purchase_date field.
            updateLeadData(probablePurchaseDate!!)
            // Flags the list screen to refresh after this edit.
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
        }else if(events.check =="lead_status"){
            val leadStatus =  singleListData.firstOrNull { it.id == "lead_status" }
            val finalJson =  previousDataObject?.getJSONObject("_source") ?: throw NullPointerException()
            val checkList = arrayListOf("no requirement","order lost / delay","plan drop","order lost")
            // getString throws JSONException if "_source" has no lead_status. A lead already in
            // one of these closed states reloads the form instead of being patched locally.
            if(checkList.contains(finalJson.getString("lead_status"))){
                fetchFormFromService()
            }else{
                finalJson.put("lead_status",leadStatus?.key)
                finalJson.put("lead_status_text_show",leadStatus?.answer)
                previousDataObject?.put("_source",finalJson)
                myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!,"yes")
            }
        }
        // A separate if, not part of the chain above, so it is checked after any "ok_date" or
        // "lead_status" handling.
        if (events.check == "updateData"){
            val formData = events.data as ArrayList<Form>
            val assignedTo =  formData.firstOrNull {
                it.id == "lead_followers_sales"
            }
            if(assignedTo!=null){
                singleListData.firstOrNull {
                    it.id == "lead_followers_sales"
                }?.answer = assignedTo.answer
                singleListData.firstOrNull {
                    it.id == "lead_followers_sales"
                }?.key = assignedTo.key

                val assignedToKey = assignedTo.key?.split(",")?.map { value -> value.trim() }
                val assignedToName = assignedTo.answer?.split(",")?.map { value -> value.trim() }

                val assignedArray = JSONArray()
                // Names and uids are paired by position: "A, B" with key "u1, u2" gives
                // [{name:A,uid:u1},{name:B,uid:u2}]. A null answer throws here, and fewer keys
                // than names throws IndexOutOfBoundsException.
                for(x in 0..assignedToName?.size!!-1){
                    val sendAssignedUser = JSONObject()
                    sendAssignedUser.put("name",assignedToName.get(x))
                    sendAssignedUser.put("uid",assignedToKey?.get(x))
                    assignedArray.put(sendAssignedUser)
                }
                previousDataObject?.getJSONObject("_source")?.let {
                    it.put("lead_followers_sales_array",assignedArray)
                }
                previousDataObject?.put("_source",previousDataObject?.getJSONObject("_source"))
                myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        mainView = inflater.inflate(R.layout.activity_create_form, container, false)
        // Runs after inflation so init can use mainView.
        init()
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so events and "selection" broadcasts reach
        // this fragment only while it is started.
        EventBus.getDefault().register(this)
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this)
        // With a null actContext the receiver is neither registered here nor unregistered in
        // onStop.
        actContext?.registerReceiver(selectionBroadcast, intentFilter)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        actContext?.unregisterReceiver(selectionBroadcast)
    }
}
