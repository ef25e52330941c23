/*
 * Creates a document folder on the server from a map of form values. The map's folder name, type
 * and parent id go into a POST to "docs/create/folder". The login token and ccode come from
 * MyPreferences, mod_type is fixed to "docs" and mod_id is sent empty. A progress dialog brackets
 * the request. On success the server's "reason" text is toasted and an UpdateEvent is posted on
 * EventBus.
 */
package com.melvivio.crm.WebApi

import android.app.Activity
import android.content.Context

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CreateFolderApi(private var context: Context) {
    private var activityInstance: Activity
    private var myPreferences: MyPreferences

    init {
        // The context must be an Activity, or construction fails with ClassCastException.
        activityInstance = context as Activity
        myPreferences = MyPreferences(context)
    }
    /**
     * Expects the keys "folder_name", "folder_type" and "parent_id". The map's "parent_id" is sent
     * as the body field "parent".
     */
    fun callMakeFolderApi(list: HashMap<String, String>) {
        makeFolder(list)
    }

    private fun makeFolder(list: HashMap<String, String>) {
        showProgressDialog(context!!)

        AndroidNetworking.post(constant!!.baseUrlPost + "docs/create/folder")
            .addBodyParameter("uidKey", myPreferences.getStringValues(myPreferences.loginToken))
            .addBodyParameter("ccode", myPreferences.getStringValues(myPreferences.ccode))
            .addBodyParameter("folder_name", list["folder_name"])
            .addBodyParameter("folder_type", list["folder_type"])
            .addBodyParameter("mod_type", "docs")
            .addBodyParameter("parent", list["parent_id"])
            .addBodyParameter("mod_id", "")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Toasts the "reason" field of the response rather than "message", then hides the
                // dialog and posts UpdateEvent("yes") for listeners to reload.
                override fun onResponse(response: JSONObject?) {
                    println("The Create folder response is $response")
                    context?.toast(response!!.getString("reason"))
                    hideProgress()
                    EventBus.getDefault().post(UpdateEvent("yes"))
                }

                // Only hides the dialog and toasts; no UpdateEvent is posted.
                override fun onError(anError: ANError?) {
                    context?.toast("there was an error. please try again after some time")
                    println("Error : ${anError!!.errorBody}")
                    hideProgress()
                }
            })
    }
}
