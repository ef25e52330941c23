/*
 * Sends user comments on records and activities to the server through Retrofit, and reports the
 * outcome to the rest of the app. Every call method reads positional values from an untyped array
 * and adds the login token and company code from preferences to a form map. It then shows a
 * progress dialog and enqueues the request. On a response it hides the dialog, shows a toast for
 * the result, and, on success, posts an EventBus AnyEvent whose tag normally comes from array[4].
 * The context passed to the constructor must be an Activity, because the constructor casts it and
 * uses it to get the POST service.
 */
package com.melvivio.crm.WebApi.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.updateLeadApi
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddComment(context: Context) {

    /**
     * Kept as a nullable copy of the constructor argument; the callbacks use it for toasts,
     * dialogs and starting activities.
     */
    private var context: Context? = null
    private var activityInstance:Activity? = null
    private var serviceApi: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Holds the array from the most recent call, but the callbacks read the captured parameter
     * rather than this field.
     */
    private var array: Array<out Any?>? = null


    /**
     * The cast to Activity throws ClassCastException for any other Context, so this class can only
     * be built from an Activity.
     */
    init{
        this.context = context
        activityInstance = context as Activity

        serviceApi = getAppContext(activityInstance!!).serviceApiPost
        myPreferences = MyPreferences(context)
    }


    /**
     * Wraps a value in a red HTML span with a trailing space. For example, "Won" becomes <span
     * style="color: #ff0000;">(Won)</span> followed by a space, which is the shape of prefix the
     * call methods read from array[5].
     */
    fun makeRedComment(value: String): String {
        return "<span style=\"color: #ff0000;\">(" + value + ")</span> "
    }

    /**
     * Expects array[0] as the record id, array[1] as the text, array[2] as the type, array[3] as
     * the event payload, array[4] as the event tag, array[5] as a note prefix and an optional
     * array[7] as an approval flag. jsonArray lists tagged users and is sent serialized, as "[]"
     * when empty.
     */
    fun callAddComment(array: Array<out Any?>, jsonArray: JSONArray = JSONArray()) {

        this.array = array

        val hash = HashMap<String, Any>()
        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["type"] = array[2].toString()
        hash["call"] = "app"
        hash["title"] = ""
        hash["getdataid"] = array[0].toString()
        hash["userstagged"] = jsonArray.toString()
        // For "leads" or "deals" with at least seven elements, the note is the bare text; every
        // other case prepends array[5]. For example, type "tasks" with array[5] "(Done) " and
        // array[1] "ok" sends "(Done) ok".
        if ((array[2].toString()
                .equals("leads") && array.size >= 7)
            || (array[2].toString().equals("deals") && array.size >= 7)
        ) {
            // The approval flag is sent only when an eighth element exists and is non-null;
            // otherwise the key is left out.
            if (array.size > 7 && array[7] != null) {
                hash["isapproval"] = array[7].toString()
            }
            hash["note"] = array[1].toString()
        } else
            hash["note"] = array[5].toString() + array[1].toString()

        // The log line drops uidKey, so the login token is not printed with the rest of the
        // request map.
        println("The Sending In Add Comment Class is :->  ${hash.filterKeys { it != "uidKey" }}")
        showProgressDialog(context!!)
        // If serviceApi is null, no request is made and the progress dialog shown above is not
        // hidden by this method.
        val myCall: Call<BasicResponse>? = serviceApi?.addCommentApi(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()

                val code = response.code()
                val sq = "Add Comment on SUCCESS->  " + call.request().url()
                println(sq)

                // Only 200 counts as success; 401 opens the unauthorized dialog, and any other
                // code shows a generic error toast.
                if (code == 200) {
                    if (context != null) {
                        val message = response.body()?.message!!
                        context!!.toast(message)
                    }
                    // Listeners receive array[3] as the payload and array[4] as the tag, so
                    // array[3] must be non-null here.
                    EventBus.getDefault()
                        .post(AnyEvent(array[3]!!, array[4].toString()))

                } else if (code == 401) {
                    val msg = context?.resources?.getString(R.string.unauthorize_user)!!
                    context.unAuthorizeDialog(msg)
                } else {
                    if (context != null) {
                        context!!.toast("Internal server error. Please try again")
                    }
                }

            }

            // A transport failure only hides the dialog and logs the URL; the user gets no toast
            // and no event is posted.
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                val sq = "ADD COMMENT on FAIL " + call.request().url()
                println(sq)

            }
        })
    }

    /**
     * Uses the activity endpoint with activity_type, activity_id and comment keys instead of type,
     * getdataid and note. The comment always has the array[5] prefix, whatever the type is.
     */
    fun callAddCommentForActivity(array: Array<out Any?>, jsonArray: JSONArray = JSONArray()) {

        this.array = array

        val hash = HashMap<String, Any>()
        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["activity_type"] = array[2].toString()
        hash["call"] = "app"
        hash["comment"] = "" + array[5].toString() + array[1].toString()
        hash["activity_id"] = array[0].toString()
        hash["userstagged"] = jsonArray.toString()
        println("The Sending In Add Comment For activity Class is :->  ${hash.filterKeys { it != "uidKey" }}")
        showProgressDialog(context!!)
        val myCall: Call<BasicResponse>? = serviceApi?.addCommentApiForActivity(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()

                val code = response.code()
                println("Add Comment Activity on SUCCESS->  " + call.request().url())

                if (code == 200 ) {
                    if (context != null) {
                        val message = response.body()?.message!!
                        context!!.toast(message)
                    }

                    // Unlike callAddComment, the event payload here is always true rather than an
                    // array element.
                    EventBus.getDefault().post(AnyEvent(true, array[4].toString()))

                } else if (code == 401) {
                    val msg = context?.resources?.getString(R.string.unauthorize_user)!!
                    context.unAuthorizeDialog(msg)
                } else {
                    if (context != null) {
                        context!!.toast("Internal server error. Please try again")
                    }
                }

            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("ADD COMMENT Activity on FAIL " + call.request().url())

            }
        })
    }

    /**
     * Same request as callAddCommentForActivity. When savenew is true, the event tag changes and,
     * after success, a new form screen opens carrying slug, listOlder and jsonSingle.
     */
    fun callAddCommentForActivityClosed(array: Array<out Any?>, jsonArray: JSONArray = JSONArray(), savenew: Boolean,
                                        listOlder: ArrayList<Form>? = null, slug: String? = "", jsonSingle: String ="") {

        this.array = array

        val hash = HashMap<String, Any>()
        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["activity_type"] = array[2].toString()
        hash["call"] = "app"
        hash["comment"] = "" + array[5].toString() + array[1].toString()
        hash["activity_id"] = array[0].toString()
        hash["userstagged"] = jsonArray.toString()
        println("The Sending In Add Comment For activity Class is :->  ${hash.filterKeys { it != "uidKey" }}")
        showProgressDialog(context!!)
        val myCall: Call<BasicResponse>? = serviceApi?.addCommentApiForActivity(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()

                val code = response.code()
                println("Add Comment Activity on SUCCESS->  " + call.request().url())

                if (code == 200 ) {
                    if (context != null) {
                        val message = response.body()?.message!!
                        context!!.toast(message)
                    }
                    // Appending "_savenew" lets listeners tell this case apart. For example, tag
                    // "act" becomes "act_savenew".
                    if(savenew){
                        EventBus.getDefault()
                            .post(AnyEvent(true, array[4].toString() + "_savenew"))
                    }else {
                        EventBus.getDefault()
                            .post(AnyEvent(true, array[4].toString()))
                    }
                    if(savenew){
                        // The form screen is told it comes from "closed_activity" and receives the
                        // earlier field list and the pending JSON as extras.
                        val intent = Intent(context, AddFormScreen::class.java)
                        intent.putExtra(constant!!.slugValue, slug)
                        intent.putExtra("from", "closed_activity")
                        intent.putExtra("list", listOlder)
                        intent.putExtra("pendingData",  jsonSingle)

                        // NEW_TASK allows the start from a non-Activity context, and CLEAR_TOP
                        // removes any activities above an existing AddFormScreen in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context?.startActivity(intent)
                    }

                } else if (code == 401) {
                    val msg = context?.resources?.getString(R.string.unauthorize_user)!!
                    context.unAuthorizeDialog(msg)
                } else {
                    if (context != null) {
                        context!!.toast("Internal server error. Please try again")
                    }
                }

            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("ADD COMMENT Activity on FAIL " + call.request().url())

            }
        })
    }

    /**
     * array[2] is the week, and array[4] is read for the success tag, so the array needs at least 5
     * elements.
     */
    fun callAddWtpComment(array: Array<out Any?>) {

        // Stored only for the field; the callback below uses the parameter directly.
        this.array = array

        val hash = HashMap<String, Any>()
        val uid:String = array[0].toString()

        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["call"] = "app"
        hash["comment"] = array[1].toString()
        hash["week"] = array[2].toString()
        // The uid key is sent only when array[0] has text. A null element becomes the string
        // "null", which has length 4, so that value is still sent.
        if(uid.length > 0){
            hash["uid"] = array[0].toString()
        }

        showProgressDialog(context!!)
        val myCall: Call<BasicResponse>? = serviceApi?.addWTPComments(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()

                val code = response.code()
                val sq = "Add Comment on SUCCESS->  " + call.request().url()
                println(sq)

                // Success here posts the event without a toast, and the payload is always true.
                if (code == 200) {
                    EventBus.getDefault().post(AnyEvent(true, array[4].toString()))
                }else if (code == 401) {
                    val msg = context?.resources?.getString(R.string.unauthorize_user)!!
                    context.unAuthorizeDialog(msg)
                } else {
                    if (context != null) {
                        context!!.toast("Internal server error. Please try again")
                    }
                }

            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                val sq = "ADD COMMENT on FAIL " + call.request().url()
                println(sq)

            }
        })
    }

    /**
     * Layout here is [0], [2], [3] for the lead update, [1] for the text, [4] for the event tag
     * and [5] for the note prefix.
     */
    fun callAddCommentForLeadStatus(array: Array<Any?>, string: String = "", jsonArray: JSONArray = JSONArray()) {

        // This method does not assign the array field, and it always sends type "leads" with
        // array[2] as the record id.
        val hash = HashMap<String, Any>()
        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["type"] = "leads"
        hash["call"] = "app"
        hash["title"] = ""
        // The note is built before array[1] may be replaced below, so the server gets the original
        // text with the array[5] prefix.
        hash["note"] = "" + array[5].toString() + array[1].toString()
        hash["getdataid"] = array[2].toString()

        // A non-empty string overwrites array[1] in the caller's array, so the event and the lead
        // update after success see the new value rather than the comment text.
        if (string.length > 0) {
            array[1] = string
        }


        println("The Sending In Add Comment When Lead Status Changes:->  ${hash.filterKeys { it != "uidKey" }}")
        showProgressDialog(context!!)
        val myCall: Call<BasicResponse>? = serviceApi?.addCommentApi(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()

                val code = response.code()
                val sq = "Add Comment on SUCCESS->  " + call.request().url()
                println(sq)

                if (code == 200) {
                    if (context != null) {
                        val message = response.body()?.message!!
                        context!!.toast(message)
                    }
                    // The whole, possibly changed, array is posted as the payload under the tag
                    // array[4].
                    EventBus.getDefault()
                        .post(AnyEvent(array, array[4].toString()))

                    // The lead update runs only after the comment is saved, with arguments in the
                    // order array[1], array[2], array[3], array[0].
                    updateLeadApi(context!!).updateLeadApi(
                        array[1].toString(), array[2].toString(), array[3].toString(),
                        array[0].toString()
                    )

                } else if (code == 401) {
                    val msg = context?.resources?.getString(R.string.unauthorize_user)!!
                    context.unAuthorizeDialog(msg)
                } else {
                    if (context != null) {
                        context!!.toast("Internal server error. Please try again")
                    }
                }

            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                val sq = "ADD COMMENT on FAIL " + call.request().url()
                println(sq)

            }
        })
    }

    /**
     * Needs at least eight elements: [0] is the target stage, [1] the comment, [2] the source
     * stage, [3] the activity id, [5] the uid, [6] the activity type and [7] a list position or
     * -1.
     */
    fun callCommentApiSingleWPStatusUpdate(array: Array<out Any?>) {


        // Here the dialog is shown before the map is built, unlike in the other methods.
        showProgressDialog(context!!)

        val hash = HashMap<String, Any>()
        hash["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        hash["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        hash["activity_id"] = array[3].toString()
        hash["stageFrom"] = array[2].toString()
        hash["uid"] = array[5].toString()
        hash["stageTo"] = array[0].toString()
        hash["comment"] = array[1].toString()
        hash["activity_type"] = array[6].toString()

        Log.e("-Print hash data-","-----")
        val myCall: Call<BasicResponse>? = serviceApi?.callUpdateSingleActivity(hash)

        myCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {

                println("save user Wp Success " + call.request().url())

                hideProgress()


                // Success is whatever checkApiServerCode accepts for the code, not a fixed check
                // for 200.
                if (context!!.checkApiServerCode(response.code())) {
                    if (context != null) {
                        context!!.toast(response.body()?.message!!)
                    }

                    // With a real position, listeners get the position and new stage under
                    // "wp_updateData". A value of -1 instead stores "yes" under keyRefreshList, so
                    // a reload can be triggered later through preferences.
                    if(array[7] != -1) {
                        EventBus.getDefault()
                            .post(AnyEvent(arrayOf(array[7], array[0]), "wp_updateData"))
                    }else{
                        if(myPreferences!= null){
                            myPreferences!!.saveStringValues(myPreferences!!.keyRefreshList!!, "yes")
                        }
                    }


                } else {
                    if (context != null) {
                        context!!.toast("Something went wrong. Please try again")
                    }
                }

            }

            // On failure the dialog is hidden and the error message is logged; the user gets no
            // toast.
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("save user Wp Failure " + call.request().url() + " and Error is " + t.message)

            }
        })

    }



}
