/*
 * Fetches document listings and landing-page documents from the server, and hands each result to
 * subscribers through EventBus. Both methods follow the same order of steps. They show a progress
 * dialog and build a parameter map from the stored login token and ccode plus the caller's
 * arguments. Then they enqueue a Retrofit call and hide the dialog once it finishes. A 200 posts
 * the body under the caller's callback tag, so one subscriber can tell which request a result
 * answers. A 401 opens the unauthorized dialog, and any other code is only logged.
 */
package com.melvivio.crm.WebApi.Documents

import android.app.Activity
import android.content.Context
import android.util.Log

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Response.AuthResponse.Document.landingPage
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be an Activity whose application is a MyApplication, because the cast in init
 * depends on it.
 */
class DocumentApi(context: Context) {


    private var context: Context? = context
    private var activityInstance: Activity? = context as Activity?
    private var myPreferences: MyPreferences? = MyPreferences(context)

    private var retrofit: ServiceApi? = null

    init {

        retrofit = (activityInstance?.application as MyApplication).serviceApiGet



    }



    /**
     * parent_id, call and type are passed through unchanged. sort and singleopenId are adjusted
     * before sending, and callback becomes the EventBus tag for the result.
     */
    fun getDocumentsApi(parent_id:String,call:String,singleopenId:String,type:String,sort:String,callback:String) {


        // show dialog
        context!!.showProgressDialog()
        val map: MutableMap<String, String> = HashMap()

        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["parent_id"] = parent_id
        map["call"] = call
        map["type"] = type

        // The label "Updated" is sent to the server as sort=modified. Any other value is sent
        // exactly as given.
        if(sort.equals("Updated")){
            map["sort"] = "modified"
        }else{
            map["sort"] = sort
        }


        // An id is added only when singleopenId is non-empty. With an empty string the request
        // carries no id key at all.
        if(singleopenId.length >0){
            map["id"] = singleopenId
        }

        val loginCall: Call<documentList>? = retrofit?.getDocumentLists(map)


        loginCall?.enqueue(object : Callback<documentList?> {
            override fun onFailure(call: Call<documentList?>, t: Throwable) {
                val aa = t.cause
                Log.e("fails----->",aa?.localizedMessage.toString())
                println("Document api In Error ${call.request()
                    .url()} <------> " +t.localizedMessage)

                // Hides the dialog on failure as well, so it does not stay open after a network
                // error.
                hideProgress()
            }

            override fun onResponse(call: Call<documentList?>, response: Response<documentList?>) {

                // The dialog is dismissed before the status is checked, so every response code
                // closes it.
                hideProgress()

                val doccode = response.code()
                println("doccode : $doccode and link is ${call.request().url()}")

                when (doccode) {
                    200 -> {


                        val notification = response.body()


                        // Subscribers match the callback string to recognise this documentList
                        // result.
                        EventBus.getDefault().post(AnyEvent(notification!!,callback))

                    }
                    401 -> {
                        // Shows the unauthorized-user message from string resources. No event is
                        // posted in this case.
                        context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user)!!)


                    }
                    else -> {
                        // Other status codes only print a message; subscribers receive nothing.
                        print("Internal server error while fetch notifications count")
                    }
                }

            }
        })

    }

    /**
     * Works like getDocumentsApi but sends no type or sort, and expects a landingPage body from
     * getDocuments.
     */
    fun getLandingPageDocuments(parent_id:String,call:String,singleopenId:String,callback:String){
        Log.e("callback------->",callback)

        // show dialog
        context!!.showProgressDialog()

        val map: MutableMap<String, String> = HashMap()

        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["parent_id"] = parent_id
        map["call"] = call

        // Follows the same rule as getDocumentsApi: an empty singleopenId leaves id out of the
        // map.
        if(singleopenId.length >0){
            map["id"] = singleopenId
        }

        val loginCall: Call<landingPage>? = retrofit?.getDocuments(map)

        loginCall?.enqueue(object : Callback<landingPage?> {
            override fun onFailure(call: Call<landingPage?>, t: Throwable) {

                println("Document api In Error ${call.request()
                    .url()}  <---> " +t.localizedMessage)

                hideProgress()
            }

            override fun onResponse(call: Call<landingPage?>, response: Response<landingPage?>) {

                // The dialog closes before the status is checked, whatever the code.
                hideProgress()

                val doccode = response.code()
                println("doccode : $doccode and link is ${call.request().url()}")

                when (doccode) {
                    200 -> {

                        val notification = response.body()

                        // The landingPage body is posted under the caller's callback tag.
                        EventBus.getDefault().post(AnyEvent(notification!!,callback))

                    }
                    401 -> {
                        // An expired or rejected login shows the unauthorized dialog instead of
                        // posting an event.
                        context.unAuthorizeDialog(context?.resources?.getString(R.string.unauthorize_user)!!)

                    }
                    else -> {
                        // Any other status code is only printed.
                        print("Internal server error while fetch notifications count")
                    }
                }

            }
        })
    }


}
