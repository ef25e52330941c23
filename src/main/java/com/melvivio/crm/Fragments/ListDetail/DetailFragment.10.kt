package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one record's form fields, validates edits and saves them either field by field through
 * updateFormList or in one bulk call. A successful save sets the refresh-list preference to "yes"
 * and posts EventBus events.
 */
class DetailFragment : Fragment() {
    private var ticketJson: JSONObject? = null
    private var ifOnsameScreen: Boolean = false
    private var actContext: Context? = null


    private lateinit var singleListData: ArrayList<Form>
    var ivEdit: TextView? = null
    private var getDataId: String? = null
    private var slugValue: String? = null


    private lateinit var updateFormList: ArrayList<Form>
    private var formAdapter: FormAdapter? = null
    private var serviceApiPost: ServiceApi? = null


    var myPreferences: MyPreferences? = null


    // Sends the queued field updates one by one; when the queue is empty the screen is refreshed.
    private fun updateLoopMethod() {
        if (updateFormList.size > 0) {
            // Only the head is sent. The next request starts from this request's callback, so
            // fields reach the server one at a time in list order.
            updateDataOnServer(updateFormList[0])
        } else {
            actContext?.let { toast(it, "Successfully update.") }
            fetchFormFromService()
            Log.e("Detail", "1-------")
            println("The after Ticket Json Response $ticketJson")
            ifOnsameScreen = true
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
            EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
            // UpdateEvent is posted only when the fragment was opened with an "edit" argument. A
            // null ticketJson is sent as the text "null".
            if (arguments?.containsKey("edit")!!) {
                EventBus.getDefault().post(UpdateEvent(ticketJson.toString()))
            }
            hideProgress()
        }
    }

    private fun updateDataOnServer(form: Form) {
        var key = form.key
        val id = form.id
        var slugValue = this.slugValue
        var type = ""
        var call: Call<BasicResponse>? = null
        // When the key is null or empty, the typed answer is sent as the value.
        if (makeNullToEmpty(key).equals("")) {
            key = form.answer
        }
        var isMetaField = false
        try {
            form.metafield!!
            type = "metadata"
            isMetaField = true
        } catch (e: NumberFormatException) {
        }
        println("make url is $slugValue")
        val map = HashMap<String, String>()
        map["field"] = id.toString()
        map["value"] = key.toString()
        map["type"] = type
        map["call"] = "app"
        map["mod_id"] = getDataId.toString()
        map["label"] = form.name.toString()
        map["isDefault"] = form.isDefaultValue.toString()
        println("The Sending Map of Update Single item in detail fragment $map")
        // Deal slugs are sent as leads
        if (slugValue?.contains("deals")!!) {
            slugValue = slugValue!!.replace("deals", "leads")
        }
        if (isMetaField) {
            call = serviceApiPost?.callUpdateFormFieldsWithMeta(slugValue, map)
        } else {
            call = serviceApiPost?.callUpdateFormFields(slugValue, map)
        }
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Update data on server Failure: " + call.request().url())
                hideProgress()
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                println(
                    "Update data on server Success: " + call.request().url() +
                            " $ Error Code " + response.code()
                )
                val errorCode = response.code()
                // With the fragment detached, context is null and the reply counts as a failure,
                // so the queue stops there.
                if (context?.let { checkApiServerCode(it, errorCode) } == true) {
                    if (response.body()?.status!!) {
                        println("Successfully updated")
                    }
                    // The head is dropped only after the server code check passes, even when
                    // status is false, so a rejected field is skipped rather than retried. A
                    // failed call or a rejected code stops the loop and leaves the rest of the
                    // queue in place.
                    updateFormList.removeAt(0)
                    updateLoopMethod()
                } else {
                    hideProgress()
                }
            }
        })
    }

    /**
     * Besides empty required fields and invalid required emails, a phone answer fails when it is 1
     * to 9 or more than 10 characters long. Empty or exactly 10 passes. Length counts characters,
     * so "+919876543210" (13) is flagged.
     */
    private fun showErrorPopUp(value: String, index: Int) {

        activity?.let { toast(it, "Please fill the mandatory fields") }
        for (i in 0..formAdapter!!.completeList!!.size - 1) {
            if (formAdapter?.completeList?.get(i)?.isRequired!! &&
                formAdapter?.completeList?.get(i)?.answer?.isEmpty() == true
            ) {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
                // only visible rows get the red background. showError marks the row in the adapter
                // either way.
                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                formAdapter?.showError(i, true)

            } else if (formAdapter?.completeList?.get(i)?.isRequired!! &&
                formAdapter?.completeList?.get(i)?.id == "email"
            ) {
                // A null answer counts as an invalid email.
                val emailError = formAdapter?.completeList?.get(i)?.answer?.let {
                    isEmailValid(
                        it
                    )
                } ?: false
                if (!emailError) {
                    val viewHolder =
                        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                            .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                    viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }

                formAdapter?.showError(i, true)

            } else if ((formAdapter?.completeList?.get(i)?.id == "phone"
                        || formAdapter?.completeList?.get(i)?.id == "1001527033060")
                && formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(
                    i
                )?.answer?.length!! < 10
            ) {

                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                activity?.let { toast(it, "Please fill valid Phone 10 digits") }
                formAdapter?.showError(i, true)

            } else if ((formAdapter?.completeList?.get(i)?.id == "phone"
                        || formAdapter?.completeList?.get(i)?.id == "1001527033060")
                && formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(
                    i
                )?.answer?.length!! > 10
            ) {

                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                activity?.let { toast(it, "Please fill valid Phone 10 digits") }
                formAdapter?.showError(i, true)
            }


        }

    }

    private fun makeValutoZerO(value: String): String {
        return if (value.isEmpty()) "0" else value
    }

    @Throws(JSONException::class)
    private fun getAllValues() {
        val jsonArray = JSONArray()
        // This counts every row, including ones skipped below, so it stays the row's index in
        // singleListData.
        var getadapterPosition = 0
        for (formData in singleListData) {
            if (formData.isParameter == true) {
                if (formData.id != "lead_status") {
                    if (formData.isRequired == true) {
                        if (formData.answer.isNullOrBlank()) {

                            // The first empty required field aborts the whole save, so nothing is
                            // sent. It also flips isEditValue.
                            showErrorPopUp("${formData.name} can not be empty", getadapterPosition)
                            ListDetailScreen.isEditValue = !ListDetailScreen.isEditValue
                            return
                        }
                    }
                    // Rows with an empty id are skipped. A null id throws here.
                    if (formData.id!!.isNotEmpty()) {
                        val jsonObject = JSONObject()
                        var getSingleData: Any? = null
                        // This clears the Form in singleListData itself, so the row is sent with
                        // an empty value and stays blank afterwards.
                        if (makeNullToEmpty(formData.key) == "static_key") {
                            formData.key = ""
                            formData.answer = ""
                        }
                        // A multiselect value is the key parsed as a JSON array. Otherwise the key
                        // wins over the answer, and the answer is used only when the key is null
                        // or empty.
                        getSingleData =
                            if (makeNullToEmpty(formData.autocompleteType) == "multiselect") {
                                makeStringToJSONArray(formData.key)
                            } else if (makeNullToEmpty(formData.key) != "") {
                                formData.key
                            } else {
                                formData.answer
                            }
                        jsonObject.put("label", formData.name)
                        jsonObject.put("field", formData.id)
                        jsonObject.put("value", getSingleData)
                        // These rows are still validated above but are left out of the payload.
                        if (!formData.hideinEdit &&
                            formData.id != "probable_purchase_date"
                        ) {
                            jsonArray.put(jsonObject)
                        }

                    }


                }

            }
            getadapterPosition++

        }
        println("The Sending Json Array in bulk data service is->  $jsonArray")
        // The progress dialog appears only once every row has passed validation.
        showProgressDialog(
            context!!
        )
        saveBulkData(jsonArray)
        formAdapter?.isEditMethod(false)
        Log.e("vis INVISIBLE--->", "2")
        ivEdit?.visibility = View.INVISIBLE
    }

    private fun saveBulkData(jsonArray: JSONArray) {
        val map = HashMap<String, Any>()
        println("Sending data in buld services $jsonArray")
        // The token and ccode are read from preferences on each save. getDataId must already be
        // set or this throws.
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["data"] = jsonArray
        map["mod_id"] = getDataId!!
        // The login token is left out of the log
        println("The Sending Map in Read Comments ->  ${map.filterKeys { it != "uidKey" }}")
        val call = serviceApiPost?.bulkUpdateData(slugValue!!, map)
        call?.enqueue(object : Callback<BasicResponse> {

            override fun onFailure(
                call: Call<BasicResponse>,
                t: Throwable
            ) {

                println("bulkUpdateData Failure: " + call.request().url())

                hideProgress()


            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {

                println("bulkUpdateData Success: " + call.request().url() + " $ Error Code " + response.code())
                val errorCode = response.code()
                // A null context, with the fragment detached, is treated like a rejected code.
                val errorbassed = context?.let { checkApiServerCode(it, errorCode) }
                if (errorbassed == true) {

                    // A successful code with no body throws inside the callback, and the progress
                    // dialog stays up.
                    val s: BasicResponse = response.body() ?: throw NullPointerException()
                    // A false status only hides the progress. No message is shown and the form is
                    // not refetched.
                    if (s.status == true) {
                        println("Successfully updated")
                        ifOnsameScreen = true
                        fetchFormFromService()
                        Log.e("Detail", "1-------")
                        activity?.let { toast(it, "Successfully updated.") }
                        myPreferences?.saveStringValues(
                            myPreferences?.keyRefreshList!!,
                            "yes"
                        )
                        EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
                        println(("The after Ticket Json Response " + ticketJson))
                        if (arguments!!.containsKey("edit")) {
                            EventBus.getDefault()
                                .post(UpdateEvent(ticketJson.toString()))
                        }
                        hideProgress()

                    } else {
                        hideProgress()
                    }
                } else {
                    hideProgress()
                }
            }

        })
    }
}
