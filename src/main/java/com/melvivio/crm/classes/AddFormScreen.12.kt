package com.melvivio.crm.classes

import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {
    private var formAdapter: FormAdapter? = null
    private lateinit var singleListData: ArrayList<Form>
    private var serviceApiPost: ServiceApi? = null

    private fun showNoDataText(response : ArrayList<Form>) {
        Log.e("no data----->", response.isEmpty().toString())
        val tvNoData = findViewById<TextRegular>(R.id.tvNoData)
        if (response.isEmpty()) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

    // Clears the values of fields that depend on the given one, following the chain,
    // then refreshes the adapter.
    private fun removeRelatedValue(itemPost: Int) {
        val relatedId = singleListData[itemPost].id
        // Only the first field whose related equals this id is cleared at each step, and the
        // adapter refreshes once, when the chain ends.
        val findRelatedDataInTheList =
            singleListData.firstOrNull { makeNullToEmpty(it.related) == relatedId }
        if (findRelatedDataInTheList != null) {
            val listPos = singleListData.indexOf(findRelatedDataInTheList)
            singleListData[listPos].answer = ""
            singleListData[listPos].key = ""
            // Recursing clears the dependants of the field just emptied, so a chain A, B, C clears
            // B and then C.
            removeRelatedValue(listPos)
        } else {
            formAdapter?.updateList(singleListData)
        }
    }

    @Throws(JSONException::class)
    private fun postOrderLost(leadstatus: String, leadid: String) {
        val detailArray = JSONArray()
        singleListData.forEachIndexed { index, model ->
            if (model.isParameter == true) {
                // lead_status is sent as its own request parameter, so it is neither validated nor
                // placed in data.
                if (model.id != "lead_status") {
                    if (model.isRequired == true) {
                        if (model.answer.isNullOrBlank()) {
                            showErrorPopUp("${model.name} can not be empty", index)
                            // Returning here stops the whole submission, so nothing is sent until
                            // the first empty required field, at index, is filled.
                            return
                        }
                    }
                    if (model.id!!.isEmpty()) {
                        return@forEachIndexed
                    }
                    val jsonObject = JSONObject()
                    // A static_key placeholder is wiped on the model itself, so the list keeps the
                    // cleared values and this field sends an empty value.
                    if (makeNullToEmpty(model.key) == "static_key") {
                        model.key = ""
                        model.answer = ""
                    }
                    // Multiselect fields send key parsed as a JSON array. Other fields send key
                    // when it is set and fall back to the typed answer.
                    val value = if (makeNullToEmpty(model.autocompleteType) == "multiselect") makeStringToJSONArray(
                        model.key
                    )
                    else if (makeNullToEmpty(model.key) != "") model.key else model.answer
                    jsonObject.put("label", model.name)
                    jsonObject.put("field", model.id)
                    jsonObject.put("value", value)
                    // Hidden-in-edit fields and probable_purchase_date are still checked as
                    // required above, but they are left out of data.
                    if (!model.hideinEdit && model.id != "probable_purchase_date")
                        detailArray.put(jsonObject)
                }
            }
        }
        println("The Sending Json Array in bulk data service is->  $detailArray")
        showProgressDialog(this, false)
        val params = HashMap<String, String>()
        params["mod_id"] = leadid
        params["lead_status"] = leadstatus
        params["data"] = detailArray.toString()
        println("The Sending ->  $params")
        val call = serviceApiPost?.createOrderLost(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Convert Lead To Deal ${call.request().url()}")
                hideProgress()
                // A failed call posts an empty ListData event and keeps the screen open.
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()
                val status = response.code()
                println("Convert Lead To Deal : $status and link is ${call.request().url()}")
                if (status == 200) {

                    val response1 = response.body()
                    toast(this@AddFormScreen, response1?.message!!)
                    // The screen closes only when request is success. Otherwise it stays open
                    // after the message toast.
                    if (response1!!.request == "success") {

                        toast(this@AddFormScreen,response1.message)
                        EventBus.getDefault().post(
                            AnyEvent(
                                false, "order_lost_detail_update"
                            )
                        )
                        finish()
                    }

                } else if (status == 401) {
                    unAuthorizeDialog(
                        applicationContext,
                        resources?.getString(R.string.unauthorize_user)!!
                    )

                }else{
                    // Any status other than 200 or 401 posts a lead_conversion event and leaves
                    // the screen open.
                    EventBus.getDefault().post(AnyEvent(false, "lead_conversion"))
                }
            }

        })

    }
}
