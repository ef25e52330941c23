/*
 * Shows a confirmation dialog for converting a lead and, on confirmation, sends the lead's fields
 * to the conversion endpoint, then reports the outcome through EventBus. The constructor captures
 * the context, preferences and POST service that openDialog and sendDataToServerForConversion both
 * depend on. Listeners receive AnyEvent tags "lead_conversion", "lead_status" and
 * "updateTimeline", or an empty DynamicListEvent on network failure.
 */
package com.melvivio.crm.dialog_class

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.FragmentActivity
import com.google.gson.internal.LinkedTreeMap
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeadToDealClass(activity: FragmentActivity) {

    private var context: Context? = null
    private var constant: Constant? = null
    var dialog: Dialog? = null
    var myPreferences: MyPreferences? = null
    var serviceApi: ServiceApi? = null


    init {

        val act: Activity = activity as Activity
        context = activity
        constant = Constant()
        myPreferences = MyPreferences(context!!)
        serviceApi = getAppContext(act).serviceApiPost
    }


    /**
     * leadArray must hold at least four entries, read as label, value, mod_id and field at indexes
     * 0 to 3; slug is handed back unchanged in every AnyEvent posted for this lead.
     */
    fun openDialog(
        leadArray: Array<Any?>,
        dialogCancel: FormAdapter.cancelDialogCalled? = null,
        okDialog: FormAdapter.OkDialogCalled? = null,
        lastPos: Int? = null,
        slug:String
    ) {


        val width = getScreenWidth(context!!)
        // The dialog takes 80% of the screen width, e.g. 1080 px gives 1080 - 216 = 864 px.
        val dialogWidth = width - width * 20 / 100

        dialog = Dialog(context!!, R.style.AppDialogTheme)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_convert_lead_to_deal)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCancelable(true)
        dialog!!.show()

        dialog?.findViewById<TextNormal>(R.id.noBtn)?.setOnClickListener {
            dialog?.dismiss()
            // lastPos is evaluated only when dialogCancel is non-null, so callers that pass a
            // cancel callback must also pass lastPos.
            dialogCancel?.setLastValue(lastPos!!)
        }
        dialog?.findViewById<TextNormal>(R.id.okBtn)?.setOnClickListener {
            dialog?.dismiss()

            // The caller is notified before the request starts, so updateData runs whatever the
            // server later answers.
            okDialog?.updateData()

            println("The Lead ID is $leadArray")

            sendDataToServerForConversion(leadArray,slug)

        }
    }





   /**
    * Builds the form map from the stored login token and company code plus the four lead entries,
    * shows a progress dialog and sends the request asynchronously; every callback path hides the
    * progress dialog before acting.
    */
   fun sendDataToServerForConversion(leadArray:Array<Any?>,slug: String){
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] =getValueFromPreference(myPreferences!!.ccode)
        map["value"]=leadArray[1].toString()
        map["mod_id"] = leadArray[2].toString()
        map["field"] = leadArray[3].toString()
        map["call"] = "app"
        map["label"]=leadArray[0].toString()

       // Subtracting "uidKey" logs a map without the token entry.
       println("Lead to Deal Class Sending mpa is ${map - "uidKey"} and Array is $leadArray")

       val call: Call<BasicResponse>?
        showProgressDialog(context!!)
        call = serviceApi?.convertLeadToDeal(map)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Convert Lead To Deal ${call.request().url()}")
                hideProgress()

                if (context!=null) toast(context!!,  "Something went wrong. Please try again")
                // Network failure is signalled with an empty ListData rather than an AnyEvent.
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {

                hideProgress()
                val statusCode = response.code()
                println("Convert Lead To Deal : $statusCode and link is ${call.request().url()}")
                when (statusCode) {
                    200 -> {
                        val dealList = response.body()
                        println("Lead Status Conversion Value is ${dealList?.data}+----slug---$slug")

                        Log.e("result lead update--->", dealList?.message!!)
                        if (context!=null) toast(context!!, dealList.message!!)

                        try {
                            // When data is a map whose redirect is "deals", only a successful
                            // lead_conversion event is posted, and the return skips the status and
                            // timeline events below. If data has another type, the cast throws and
                            // handling falls through to the request check.
                            if((dealList?.data as LinkedTreeMap<*, *>)["redirect"] == "deals") {
                                EventBus.getDefault()
                                    .post(
                                        AnyEvent(
                                            true, "lead_conversion",
                                            slug
                                        )
                                    )
                                return
                            }
                        }catch (e:ClassCastException){
                            e.printStackTrace()
                        }
                        // Otherwise the request field sets the flag on the lead_status event; the
                        // success branch shows the message a second time.
                        if(dealList.request == "success") {

                            if (context!=null) toast(context!!, dealList.message)

                            EventBus.getDefault().post(AnyEvent(true, "lead_status",
                                    slug))

                        }else{
                            EventBus.getDefault().post(AnyEvent(false, "lead_status",
                                    slug))
                        }
                        // Posted after either lead_status outcome, but not after the redirect
                        // case.
                        EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
                    }

                    // A 401 opens the unauthorized-user dialog and posts no event; any other
                    // status posts a failed lead_conversion event.
                    401 -> {
                        unAuthorizeDialog(
                            context,
                            context?.resources?.getString(R.string.unauthorize_user)!!
                        )
                    }
                    else ->
                        EventBus.getDefault().post(AnyEvent(false, "lead_conversion",
                                slug))
                }
            }
        })

    }
}
