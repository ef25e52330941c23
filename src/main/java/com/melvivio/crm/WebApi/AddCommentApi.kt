/*
 * Posts a comment on a ticket or gap item to the server, then tells the rest of the app through
 * EventBus. callAddComment stores its arguments in fields, and makeFolder builds the request from
 * them. A progress dialog is shown before the request and hidden in both callbacks. The body
 * carries the login token and ccode from MyPreferences. The context must be an Activity, because
 * init casts it.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Event.AddCommentEvent
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AddCommentApi(private var context: Context) {
    private var activityInstance: Activity
    private var myPreferences: MyPreferences
    private var ticketId = ""
    private var txtComment = ""
    private var serviceType = ""

    init {
        // Throws ClassCastException at construction if the context is not an Activity.
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
    }
    /**
     * The fields are overwritten on each call, so the request always uses the most recent
     * arguments.
     */
    fun callAddComment(ticketId: String, text: String, serviceType: String) {
        this.ticketId = ticketId
        txtComment = text
        this.serviceType = serviceType
        makeFolder()
    }

    private fun makeFolder() {
        showProgressDialog(context!!)
        // Ticket services take "ticket_id", all others "gap_id"
        val ticketParam = if (serviceType.contains("ticket")) "ticket_id" else "gap_id"

        // Re-initializes the networking library with the application's OkHttpClient before each
        // comment request.
        AndroidNetworking.initialize(context, getAppContext(activityInstance).okHttpClient)
        // The service type is part of the URL. For example, "ticket" posts to baseUrlPost +
        // "ticket/comment" with "ticket_id", and "gap" posts to "gap/comment" with "gap_id". The
        // match is a substring check, so any type containing "ticket" takes the ticket parameter.
        AndroidNetworking.post(constant!!.baseUrlPost + serviceType + "/comment")
            .addBodyParameter("uidKey", myPreferences.getStringValues(myPreferences.loginToken))
            .addBodyParameter("ccode", myPreferences.getStringValues(myPreferences.ccode))
            .addBodyParameter("type", "crm")
            .addBodyParameter(ticketParam, ticketId)
            .addBodyParameter("comment", txtComment)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Shows the server's "message" field, then hides the dialog, then posts
                // AddCommentEvent so subscribers can reload comments.
                override fun onResponse(response: JSONObject?) {
                    println("The Add Comment Api response is $response")
                    context?.toast(response!!.getString("message"))
                    hideProgress()
                    EventBus.getDefault().post(AddCommentEvent("yes"))
                }

                // No AddCommentEvent is posted on failure, so subscribers do not refresh.
                override fun onError(anError: ANError?) {
                    context?.toast("there was an error. please try again after some time")
                    println("Error : ${anError!!.errorBody}")
                    hideProgress()
                }
            })
    }
}
