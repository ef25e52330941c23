package com.melvivio.crm.classes

import android.util.Log
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Calendar

/**
 * Add form screen that posts either a generic form or an activity for the current slugValue.
 */
class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null

    private var slugValue: String? = null

    /**
     * Posts the form as a JSON body to baseUrlPost + slugValue + "/create", with uidKey and ccode
     * sent as headers.
     */
    private fun saveFormOnServer(value: JSONObject) {
        showProgressDialog(this, false)
        // Initialized on each call with the app's OkHttpClient, so the request uses that client.
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        AndroidNetworking.post(constants!!.baseUrlPost + slugValue + "/create")
            .addJSONObjectBody(value) // posting json
            .addHeaders("uidKey", getValueFromPreference(myPreferences!!.loginToken))
            .addHeaders("ccode", getValueFromPreference(myPreferences!!.ccode))
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    hideProgress()
                    println("On Success is $response")
                    if (response != null && response.has("message")) {
                        // getString also returns a numeric 200 as "200". keyRefreshList is only
                        // marked on this code, but the server message is shown either way.
                        if (response.getString("code") == "200") {
                            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

                            this@AddFormScreen.finish()
                        }
                        toast(
                            this@AddFormScreen,
                            response.getString("message")
                                .toString()
                        )
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }

                override fun onError(anError: ANError?) {
                    hideProgress()
                    println("On Error is " + anError?.errorBody)
                    // A 401 opens the unauthorized dialog. Every other failure gets the generic
                    // server error.
                    if (anError != null && anError.errorCode == 401) {
                        unAuthorizeDialog(
                            this@AddFormScreen,
                            resources?.getString(R.string.unauthorize_user)!!
                        )
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }
            })

    }

    private fun saveFormOnServerForActivity(value: JSONObject, saveNew: Boolean) {
        showProgressDialog(this, false)

        // A missing or empty title falls back to purpose; with neither, title is set to an empty
        // string, so the key is always sent.
        if (value.has("title")) {
            val tempTitle = value.getString("title")
            if (tempTitle.isEmpty() && value.has("purpose")) {
                value.put("title", value.optString("purpose"))
            }
        } else {
            if (value.has("purpose")) {
                value.put("title", value.optString("purpose"))
            } else {
                value.put("title", "")
            }
        }

        // If date_from is absent too, optString gives an empty string here, which the block below
        // replaces.
        if (!value.has("date_to"))
            value.put("date_to", value.optString("date_from"))

        // When absent, this stores an empty string, which the date_from block below then replaces.
        if (!value.has("date_from"))
            value.put("date_from", value.optString("date_from"))

        // An empty date is replaced with the current Calendar after addStatic11am, in getUtcTime
        // form.
        if (value.has("date_to")) {
            val value1 = value.optString("date_to")
            if (value1.isEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.addStatic11am()
                value.put("date_to", calendar.getUtcTime())
            }
        }

        if (value.has("date_from")) {
            val value1 = value.optString("date_from")
            if (value1.isEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.addStatic11am()
                value.put("date_from", calendar.getUtcTime())
            }
        }
        if (getValueFromPreference(myPreferences!!.ccode).equals("ALLSUR-1")) {
            if (value.has("purpose")) {
                val value1 = value.optString("purpose")
                if (value1 != "branding/marketing" && value1 != "courtesy" && slugValue != "others") {
                    if (value.has("lead_id")) {
                        value.optString("lead_id")
                    }
                }
            }
        }

        println("The Sending JSON for Activity $value")
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["data"] = value


        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        var activityHalfUrl = "activity/$slugValue/create"
        // These fields must be added before value.toString() is taken for the request. This extra
        // also switches the endpoint to the wtp route.
        if (intent.hasExtra(constants?.wtpUserActivity)) {
            value.put("junior", intent.getStringExtra(constants?.wtpUserActivity))
            value.put("activity_type", slugValue)
            activityHalfUrl = "wtp/create/activity/wpmanager"
        }

        println("The half Url of add activity is $activityHalfUrl")
        Log.e("data value---->", value.toString())
        hideProgress()
        // Unlike saveFormOnServer, the payload, uidKey and ccode go as query parameters, with the
        // JSON sent as a string.
        AndroidNetworking.post(constants!!.baseUrlPost + activityHalfUrl)
            .addQueryParameter("data", value.toString()) // posting json
            .addQueryParameter("uidKey", getValueFromPreference(myPreferences!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(myPreferences!!.ccode))
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    hideProgress()
                    println("On Success is $response")
                    if (response != null && response.has("message")) {
                        // The refresh flag is set whenever a message comes back, whatever the
                        // code.
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

                        toast(
                            this@AddFormScreen,
                            response.getString("message")
                                .toString()
                        )
                        if (response.has("code")) {
                            if (response.getString("code") == "200") {
                                // Save-and-new keeps this screen open, re-enables the buttons and
                                // resets the form. A plain save posts "updateData" with
                                // singleListData and closes the screen.
                                if (saveNew) {
                                    findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                    findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                    findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                    removeLeadCommentDeatil()
                                    val tvShowAll: TextNormal = findViewById(R.id.tvShowAll)
                                    tvShowAll.text = getString(R.string.switch_to_smart_view)
                                    refresh()
                                } else {
                                    EventBus.getDefault()
                                        .post(AnyEvent(singleListData, "updateData"))
                                    this@AddFormScreen.finish()
                                }
                                getMyPreference()?.saveStringValues(
                                    getMyPreference()?.keyRefreshDetail!!,
                                    "yes"
                                )
                            }
                        } else {
                            // A response without "code" is treated as a success only when status
                            // is "1".
                            if (response.getString("status") == "1") {
                                this@AddFormScreen.finish()
                            }
                        }
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }

                override fun onError(anError: ANError?) {
                    hideProgress()
                    println("On Error is " + anError?.errorBody)
                    toast(this@AddFormScreen, getString(R.string.server_error))
                }
            })

    }

    /**
     * To hide Keyboard Code By touch listner on any where on the Screen
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Any touch while a view has focus hides the soft keyboard. The event is still dispatched
        // normally.
        if (currentFocus != null) {
            val inputMethodManager: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return super.dispatchTouchEvent(
                    event
                )
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(event)
    }


}
