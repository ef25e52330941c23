package com.melvivio.crm.classes

import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.receivers.SelectionBroadcast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    var addCommentDialog: AddCommentDialog? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveContactsSelectForLeads(event: SelectAccountForLeadsEvent) {
        Log.e("SelectForLeads---->", event.type)
        if (event.type.equals("lead_contact")) {
            // event.data is turned into JSON text so JSONObject can read it. getString throws
            // JSONException when a key is missing.
            val jsonArray = JSONObject(Gson().toJson(event.data))
            // Each lookup goes through ?., so a field that is not in the form is skipped rather
            // than failing.
            singleListData.firstOrNull { values -> values.id == "con_name" }?.key =
                jsonArray.getString("con_id")
            singleListData.firstOrNull { values -> values.id == "con_name" }?.answer =
                jsonArray.getString("con_name")
            singleListData.firstOrNull { values -> values.id == "phone" }?.answer =
                jsonArray.getString("phone")
            singleListData.firstOrNull { values -> values.id == "email" }?.answer =
                jsonArray.getString("email")
            singleListData.firstOrNull { values -> values.id == "con_type" }?.key =
                jsonArray.getString("con_type")
            singleListData.firstOrNull { values -> values.id == "con_type" }?.answer =
                jsonArray.getString("con_type_select")
            // The adapter gets the list once, after all fields are set.
            formAdapter?.updateList(singleListData)
        } else if (event.type.equals("lead_account")) {
            val jsonString = Gson().toJson(event.data)
            Log.e("json account---", jsonString)
            val jsonArray = JSONObject(jsonString)
            val js = jsonArray.keys()
            while (js.hasNext()) {
                val key = js.next()
                when (key) {
                    "con_name", "email", "phone", "lead_incharge" -> {
                    }
                    else -> {
                        val value = jsonArray.getString(key)
                        // A "_text_show" key holds the shown text of a field; its base key holds the value
                        if (key.contains("_text_show")) {
                            // For example, "city_text_show" gives "city". The answer gets the
                            // shown text and the key gets the value under "city". getString throws
                            // if that base key is absent.
                            val originalKey = key.split("_text_show")[0]
                            singleListData.firstOrNull { values -> values.id == originalKey }?.answer =
                                jsonArray.getString(key)
                            singleListData.firstOrNull { values -> values.id == originalKey }?.key =
                                jsonArray.getString(originalKey)
                        } else {
                            singleListData.firstOrNull { values -> values.id == key }?.answer = value
                        }
                    }
                }
            }
            setPPdPreFilled()
            formAdapter?.updateList(singleListData)
        } else if (event.type.equals("lead_data_for_activity")) {
            val jsonString = Gson().toJson(event.data)
            Log.e("makeDataToString---", jsonString)
            val jsonArray = JSONObject(jsonString)
            // A missing "is_deal" counts as false.
            val isDeal: Boolean = if (jsonArray.has("is_deal")) {
                jsonArray.getBoolean("is_deal")
            } else {
                false
            }
            // A deal locks both fields and shows the server values as sent, without the UTC
            // reformat used in the other branch.
            if (isDeal) {
                val purchaseDateForm =
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }
                val probabilityForm =
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }
                purchaseDateForm?.totallyDisabled = true
                probabilityForm?.totallyDisabled = true
                purchaseDateForm?.answer = jsonArray.getString("probable_purchase_date")
                probabilityForm?.answer = jsonArray.getString("conversion_probability")
                purchaseDateForm?.dateFormat = ""
                singleListData.firstOrNull { value -> value.id == "lead_status" }?.let {
                    it.answer = jsonArray.getString("lead_status")
                    // optString gives "" for a missing "lead_status_val", while getString above
                    // throws for a missing "lead_status".
                    it.key = jsonArray.optString("lead_status_val")
                }
                singleListData.firstOrNull { value -> value.id == "final_price" }?.let {
                    it.answer = jsonArray.getString("final_price")
                }
            } else {
                // Both values are read up front, so a missing key throws before any field is
                // changed.
                val probablePurValue = jsonArray.getString("probable_purchase_date")
                val conversionProbabilityValue = jsonArray.getString("conversion_probability")
                // The key and date value come from "lead_probable_purchase_date" when it is
                // present, else from "probable_purchase_date".
                if (jsonArray.has("lead_probable_purchase_date")) {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.key =
                        jsonArray.optString("lead_probable_purchase_date")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        jsonArray.optString("lead_probable_purchase_date")
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.key =
                        jsonArray.optString("probable_purchase_date")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        jsonArray.optString("probable_purchase_date")
                }

                singleListData.firstOrNull { value -> value.id == "lead_status" }?.answer =
                    jsonArray.getString("lead_status")
                singleListData.firstOrNull { value -> value.id == "lead_status" }?.key =
                    jsonArray.optString("lead_status_val")
                // An empty isWtpUserid leaves the purchase date and probability editable. Any
                // other value locks both.
                if (isWtpUserid.isEmpty()) {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.totallyDisabled =
                        false
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.totallyDisabled =
                        false
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.totallyDisabled =
                        true
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.totallyDisabled =
                        true
                }
                if (probablePurValue.isNotEmpty()) {
                    val mCal = Calendar.getInstance()
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    mCal.timeZone = TimeZone.getTimeZone("UTC")
                    // The value must match the pattern above, or parse throws ParseException.
                    mCal.time = simpleDateFormat.parse(probablePurValue)
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.answer =
                        mCal.getUtcTime("without")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        mCal.getUtcTime("without")
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.answer =
                        ""
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        ""
                }
                singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.answer =
                    conversionProbabilityValue
                singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.key =
                    conversionProbabilityValue
            }

            formAdapter?.updateList(singleListData)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetSelection(event: AnyEvent) {
        if (event.check == "add_form_selection") {
            Log.e("after selection----->", "--------")
            getSearchValue = Gson().fromJson(event.data.toString(), Selection::class.java)
            getSelectionValue(getSearchValue!!)
        }
    }

    companion object {
        var isWtpUserid: String = ""
    }

    private lateinit var singleListData: ArrayList<Form>
    private var getSearchValue: Selection? = null
    private var formAdapter: FormAdapter? = null
    private var intentFilter: IntentFilter? = null
    private var selectionBroadcast: SelectionBroadcast? = null
    private var sameAsPreviousList: ArrayList<Form> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        changeThemes(this@AddFormScreen)
        // This enter animation pairs with the exit animation set in finish.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_create_form)

        findViewById<TextNormal>(R.id.tvShowAll).text =
            getString(R.string.switch_to_smart_view).toString()

        init()
    }


    /**
     * Stores what getAllData returns before init runs again.
     */
    fun refresh() {
        sameAsPreviousList = getAllData()
        init()
    }


    override fun finish() {
        super.finish()
        // isWtpUserid lives in the companion, so it outlives this screen. Clearing it here means
        // the next form opens with the purchase date and probability editable.
        isWtpUserid = ""
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onStart() {
        super.onStart()
        // The receiver and the EventBus subscription are set up here and released in onStop, so
        // each start has one stop. EventBus throws if the same subscriber is registered twice, and
        // unregisterReceiver throws for a receiver that is not registered.
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this@AddFormScreen)
        ContextCompat.registerReceiver(
            this,
            selectionBroadcast,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(selectionBroadcast)
        EventBus.getDefault().unregister(this)
    }
}
