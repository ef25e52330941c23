/*
 * The screen's state flows one way: init reads the intent extras into slugValue, activityId,
 * wpDetail, wtpDate and isNewActivity and asks GetDynamicForm for the form, whose fields come back
 * through EventBus to onDynamicForm as singleListData. That handler picks where the values come
 * from in a fixed order: the wp_detail JSON first, then a server fetch when editing with an id,
 * else empty fields dated from wtpDate. Every path that completes ends in showForm, which builds
 * the FormAdapter over that same list. Picker choices and the tick then read and write the shared
 * Form objects in place, and the tick does nothing until showForm has built the adapter.
 */
package com.melvivio.crm.classes.wp

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Edits one activity of a weekly plan. It shows the activity form of the type in itemName
 * (calls, visits, others, vc, email), filled from the plan's row ("wp_detail") or, for an activity
 * already saved on the server, from the server's copy (itemId). Its picker fields open
 * SelectionScreen with class "activity_edit", whose choice comes back through SelectionBroadcast to
 * getSelectionValue. The tick hands the fields (id, key, answer) to the plan screen as
 * "local_wp_update_values", or as "add_new" when the screen was opened from the add button
 * (isForWtp "true"), where the new activity falls on the plan's day in wtpDate. The plan screen
 * then saves the week as a draft.
 */
class ActivityEditScreen : AppCompatActivity() {

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var serviceApiGet: ServiceApi? = null
    private var getDynamicForm: GetDynamicForm? = null
    private var formAdapter: FormAdapter? = null
    /**
     * The fetched form's fields. fillFormFromJson, setPlanDay and getSelectionValue change these
     * Form objects in place, so the adapter and the tick see the same edits.
     */
    private var singleListData: ArrayList<Form> = ArrayList()
    private var selectionBroadcast: SelectionBroadcast? = null
    private var slugValue = ""
    private var activityId = ""
    private var wpDetail = ""
    private var wtpDate = ""
    /**
     * True only when the isForWtp extra is exactly the text "true". It chooses the title's verb,
     * the adapter mode, whether the status rows are asked for, and which event name the tick
     * posts.
     */
    private var isNewActivity = false
    /**
     * onDynamicForm ignores any AnyEvent whose check differs from this tag, which is also handed
     * to GetDynamicForm.
     */
    private val eventFetchWpActivityForm = "fetch_wp_activity_form"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes()
        setContentView(R.layout.activity_wp_activity_edit)
        init()
    }

    override fun onStart() {
        super.onStart()
        // Both are released in onStop, so each start has one stop.
        EventBus.getDefault().register(this)
        selectionBroadcast = SelectionBroadcast(this@ActivityEditScreen)
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's
        // "selection" broadcasts reach the receiver.
        registerReceiver(selectionBroadcast, IntentFilter("selection"), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onStop() {
        super.onStop()
        // This unregisters the instance that this start's onStart created; a new one is made on
        // each start.
        unregisterReceiver(selectionBroadcast)
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        serviceApiGet = getAppContext(this).serviceApiGet

        // Lowercasing lets the when below match whatever the extra's case is, so "Calls" gives the
        // title "Call" and the slug "calls".
        slugValue = makeNullToEmpty(intent.getStringExtra(constants!!.itemName)).lowercase()
        activityId = makeNullToEmpty(intent.getStringExtra(constants!!.itemId))
        wpDetail = makeNullToEmpty(intent.getStringExtra("wp_detail"))
        wtpDate = makeNullToEmpty(intent.getStringExtra(constants!!.wtpDate))
        // A missing extra, or any other text such as "TRUE", gives false and the screen opens in
        // edit mode.
        isNewActivity = intent.getStringExtra(constants!!.isForWtp()) == "true"

        // Any type not listed here, "others" among them, is titled "Event".
        val title = when (slugValue) {
            "visits" -> "Visit"
            "calls" -> "Call"
            "email" -> "Email"
            "vc" -> "VC"
            else -> "Event"
        }
        findViewById<TextNormal>(R.id.titleName).text = if (isNewActivity) "Add $title" else "Edit $title"
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor())
        // A placeholder until the form arrives; showForm swaps it for the no-fields message.
        findViewById<TextRegular>(R.id.tvNoData).text = "Loading, please wait"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<ImageView>(R.id.backIcon).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.tickIcon).setOnClickListener { onTickClick() }

        getDynamicForm = GetDynamicForm(this, eventFetchWpActivityForm)
        // An activity being edited also gets the activity status rows of the edit form.
        if (!isNewActivity) getDynamicForm?.checkFromWhichPage("wtp_activity_edit")
        // The page flag is set before this request is made.
        getDynamicForm?.getFormFromServer(slugValue)
    }

    /**
     * The form of the activity type has arrived: fill it with the activity's values and show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDynamicForm(event: AnyEvent) {
        if (event.check != eventFetchWpActivityForm) return
        hideProgress()
        @Suppress("UNCHECKED_CAST")
        singleListData = event.data as ArrayList<Form>

        // The plan's own row wins, even when an activityId was also given.
        if (wpDetail.isNotEmpty()) {
            fillFormFromJson(JSONObject(wpDetail))
            showForm()
        } else if (!isNewActivity && activityId.isNotEmpty()) {
            getActivityValues()
        } else {
            // A new or id-less activity keeps the form's empty values. Only its dates are preset,
            // and only when a plan day was passed.
            if (wtpDate.isNotEmpty()) setPlanDay()
            showForm()
        }
    }

    /**
     * A new activity starts on the plan's day at 11 am.
     */
    private fun setPlanDay() {
        // wtpDate is read as UTC text in the form yyyy-MM-dd'T'HH:mm:ss. Text whose start does not
        // fit that pattern makes parse throw.
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val day = utcFormat.parse(wtpDate) ?: return
        // cal holds that instant in the device's default zone before addStatic11am sets the hour.
        val cal = Calendar.getInstance()
        cal.time = day
        addStatic11am(cal)
        // The start and end get the same time. A form without either field is left as it is.
        singleListData.find { it.id == "date_from" }?.answer = getUtcTime(cal)
        singleListData.find { it.id == "date_to" }?.answer = getUtcTime(cal)
    }

    private fun showForm() {
        // A new adapter is built on each call, over the current singleListData.
        formAdapter = FormAdapter(this@ActivityEditScreen, singleListData, isNewActivity)
        formAdapter?.isEditMethod(true)
        formAdapter?.checkFormMode(true)
        formAdapter?.isWPadded(true)
        formAdapter?.setClassnameForSelectionScreen("activity_edit")
        formAdapter?.addFormSlug(slugValue)
        formAdapter?.saveActivityReference(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = formAdapter
        findViewById<TextRegular>(R.id.tvNoData).text = "No fields for this activity"
        findViewById<TextRegular>(R.id.tvNoData).visibility =
            if (singleListData.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Reads the saved activity from the server (trigger activity_by_id) to fill the form.
     */
    private fun getActivityValues() {
        // Every callback path below hides this again.
        showProgressDialog(this)
        val params = HashMap<String, Any?>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["activity_id"] = activityId
        params["single"] = "true"
        params["call"] = "app"
        params["trigger"] = "activity_by_id"

        val call = serviceApiGet?.callGetActivityResponse(params)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("GET WP ACTIVITY ERROR ${call.request().url()} and ${t.message}")
                toast("Something went wrong. Please try again")
                // A failed fetch still shows the form, with the form's own values, so the user can
                // edit or leave.
                showForm()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                println("GET WP ACTIVITY ${response.code()} ${call.request().url()}")
                if (response.code() == 200) {
                    val body = response.body()?.string()
                    if (!body.isNullOrEmpty()) {
                        val json = JSONObject(body)
                        // Values may come wrapped in a "data" object or at the top level; both are
                        // read. An empty body leaves the form as fetched.
                        fillFormFromJson(if (json.has("data")) json.getJSONObject("data") else json)
                    }
                    showForm()
                } else if (response.code() == 401) {
                    // On 401 no form is shown; only the unauthorized dialog opens.
                    unAuthorizeDialog(this@ActivityEditScreen, getString(R.string.unauthorize_user))
                } else {
                    toast("Internal server error. Please try again")
                    showForm()
                }
            }
        })
    }

    /**
     * An activity's JSON holds a field's key under its id and its shown text under
     * "<id>_text_show"; list fields hold their entries (strings, or objects with uid or id and
     * name).
     */
    private fun fillFormFromJson(json: JSONObject) {
        for (form in singleListData) {
            val id = form.id
            // && binds tighter than ||, so a field is skipped when its id is empty or when both
            // its key entry and "_text_show" entry are missing.
            if (id.isNullOrEmpty() || !json.has(id) && !json.has(id + "_text_show")) continue
            val value = json.opt(id)
            // For example, [{"uid":"7","name":"North"},"9"] gives key "7,9". The answer is "North"
            // unless a "_text_show" entry overrides it, because plain string entries add keys but
            // no names.
            if (value is JSONArray) {
                val keys = ArrayList<String>()
                val names = ArrayList<String>()
                for (i in 0 until value.length()) {
                    val entry = value.get(i)
                    if (entry is JSONObject) {
                        keys.add(if (entry.has("uid")) entry.optString("uid") else entry.optString("id"))
                        names.add(entry.optString("name"))
                    } else {
                        keys.add(entry.toString())
                    }
                }
                form.key = keys.joinToString(",")
                form.answer = if (json.has(id + "_text_show")) json.optString(id + "_text_show") else names.joinToString(",")
            } else if (json.has(id + "_text_show")) {
                form.answer = json.optString(id + "_text_show")
                form.key = if (value == null || value is JSONObject || value == JSONObject.NULL) "" else value.toString()
            } else if (value != null && value !is JSONObject && value != JSONObject.NULL) {
                form.answer = value.toString()
            }
        }
    }

    /**
     * A choice made in SelectionScreen for the field at its position.
     */
    fun getSelectionValue(value: Selection) {
        // A position outside the list is ignored, so a stale broadcast cannot index past the end.
        if (value.position < 0 || value.position >= singleListData.size) return
        val item = singleListData[value.position]
        // A changed choice empties the fields that depend on this one.
        if (makeNullToEmpty(item.answer).isNotEmpty() && item.key != value.id) {
            removeRelatedValue(value.position)
        }
        item.key = makeNullToEmpty(value.id)
        item.answer = value.name
        formAdapter?.updateList(singleListData)
    }

    /**
     * Clears down a chain of dependents. For example, if state's related is country and city's
     * related is state, a new country clears state, then city. At each level only the first field
     * naming this one is cleared. The chain stops when no field names this one, or when a field
     * names itself.
     */
    private fun removeRelatedValue(itemPost: Int) {
        val relatedId = singleListData[itemPost].id
        val related = singleListData.firstOrNull { makeNullToEmpty(it.related) == relatedId } ?: return
        val listPos = singleListData.indexOf(related)
        if (listPos == itemPost) return
        related.answer = ""
        related.key = ""
        removeRelatedValue(listPos)
    }

    private fun onTickClick() {
        if (formAdapter == null) return
        for ((index, form) in singleListData.withIndex()) {
            // A field blocks saving when it is a parameter, not marked inApp false (null counts as
            // shown), required, and has a blank answer or the key "static_key". The list scrolls
            // to the first such field.
            if (form.isParameter == true && form.inApp != false && form.isRequired == true
                && (makeNullToEmpty(form.answer).isBlank() || form.key == "static_key")
            ) {
                toast("${form.name} can not be empty")
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(index)
                return
            }
        }
        // Only parameter fields with an id are sent, each as a fresh Form holding id, name, type,
        // key and answer.
        val values = ArrayList<Form>()
        for (form in singleListData) {
            if (form.isParameter != true || form.id.isNullOrEmpty()) continue
            values.add(Form().also {
                it.id = form.id
                it.name = form.name
                it.type = form.type
                it.key = makeNullToEmpty(form.key)
                it.answer = makeNullToEmpty(form.answer)
            })
        }
        if (isNewActivity) {
            // The plan's row needs its type to be shown, edited and saved.
            values.add(Form().also {
                // The type goes in the answer, and the key is left empty.
                it.id = "activity_type"
                it.key = ""
                it.answer = slugValue
            })
        }
        val data = Gson().toJson(values)
        Log.e("wp activity---->", data)
        // The fields travel as one Gson JSON string, and the event name tells the receiver whether
        // to add a row or update one. The screen closes right after posting.
        EventBus.getDefault().post(AnyEvent(data, if (isNewActivity) "add_new" else "local_wp_update_values"))
        finish()
    }
}
