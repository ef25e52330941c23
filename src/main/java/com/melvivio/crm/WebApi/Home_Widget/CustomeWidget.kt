/*
 * Loads and updates the home dashboard widgets through two Retrofit services obtained from
 * MyApplication. getCustomWidget sends the login token, ccode and a dashboard trigger through the
 * GET service, and on HTTP 200 posts the WidgetResponse on EventBus tagged "custom_widget".
 * updatewidget sends a new module order through the POST service and only logs the status. Both
 * requests run asynchronously, and every callback calls hideProgress whatever the outcome.
 */
package com.melvivio.crm.WebApi.Home_Widget

import android.app.Activity
import android.content.Context
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Response.AuthResponse.WidgetResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be an Activity, since it is cast to reach the application's services.
 */
class CustomeWidget(context: Context) {

    private var context: Context
    private var activityInstance: Activity
    /**
     * Used only by updatewidget, while getServiceObj serves getCustomWidget.
     */
    private lateinit var serviceApiPost: ServiceApi
    private lateinit var getServiceObj: ServiceApi
    private var myPreferences: MyPreferences

    init {
        this.context = context

        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
        serviceApiPost = (activityInstance.application as MyApplication).getServiceApiPost()
        getServiceObj = (activityInstance.application as MyApplication).getServiceApiGet()

    }


    fun getCustomWidget() {
        val parmas: MutableMap<String, String> = HashMap()
        parmas["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        parmas["ccode"] = getValueFromPreference(myPreferences.ccode)
        parmas["trigger"] = "dashboard_widgets"

        // enqueue returns at once, and the result reaches the callback later.
        getServiceObj?.getDashboard(parmas)?.enqueue(object : Callback<WidgetResponse> {
            override fun onFailure(call: Call<WidgetResponse>, t: Throwable) {
                println("Widget In Error " + call.request().url())
                hideProgress()

            }

            override fun onResponse(
                call: Call<WidgetResponse>, response: Response<WidgetResponse>
            ) {
                // The progress indicator is hidden before the status is checked, so it closes on
                // error codes as well.
                hideProgress()

                val statusCode = response.code()
                println("Widget : $statusCode and link is ${call.request().url()}")

                // Only exactly 200 posts an event, and body()!! throws if that response has no
                // body. Any other code is only printed, so listeners receive nothing.
                if (statusCode == 200) {
                    val responseModal = response.body()!!
                    EventBus.getDefault().post(
                        AnyEvent(
                            data = responseModal,
                            check = "custom_widget"
                        )
                    )
                } else {
                    print("Internal server error while ")
                }


            }

        })

    }
    fun updatewidget(updatedId : String) {
        val parmas: MutableMap<String, String> = HashMap()
        parmas["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        parmas["ccode"] = getValueFromPreference(myPreferences.ccode)
        // updatedId is sent unchanged as the module order, with type "single".
        parmas["dashboardModulesOrder"] = updatedId
        parmas["type"] = "single"
        // The log filters out uidKey so the token is not printed.
        println("response sent to server ${parmas.filterKeys { it != "uidKey" }}")

        serviceApiPost?.updateWidgteText(parmas)?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Widget In Error " + call.request().url())
                hideProgress()
            }

            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                hideProgress()

                val statusCode = response.code()
                println("Widget : $statusCode and link is ${call.request().url()}")

                // No event is posted on either branch, so callers learn nothing of the outcome
                // apart from the hidden progress indicator.
                if (statusCode == 200) {
                    val responseModal = response.body()

                } else {
                    print("Internal server error while ")
                }


            }

        })

    }


}
