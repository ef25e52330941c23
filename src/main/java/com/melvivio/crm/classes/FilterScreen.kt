/*
 * Shows a filter form for one CRM module, picked by the "slug" intent extra, and saves the user's
 * choices as a JSON filter in preferences. init sets up the list and adapter and calls
 * FetchFormFields; the fields come back as an AnyEvent with check "fetch_form_fields_filter".
 * makeSingleList flattens them into Form rows, adds fixed fields for the slug, restores the last
 * saved answers and hands the rows to FilterAdapter. getSelectionValue and onActivityResult write
 * picked values and dates into singleListData. The tick builds slug/value pairs and stores them,
 * together with the serialized rows, under "<slug>" and "<slug>list". Both tick and reset set the
 * shared refresh flag and close the screen.
 */
package com.melvivio.crm.classes

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeStrokeColor
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makePreDefinedSlug
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.FormFieldsApi.FetchFormFields
import com.melvivio.crm.adapters.FilterAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The EventBus subscriber and the "selection" receiver are registered only from onStart to onStop,
 * so results posted while the screen is stopped are not handled here.
 */
class FilterScreen : AppCompatActivity() {
    /**
     * Holds the raw form response. Each fetch event replaces the whole list before makeSingleList
     * rebuilds the rows from it.
     */
    lateinit var formListData: ArrayList<FormResponse>
    /**
     * The rows the screen edits. makeSingleList replaces this reference with a filtered list, so
     * the adapter only sees the new rows after updateList is called.
     */
    private var singleListData: ArrayList<Form>? = null
    private var retrofit: ServiceApi? = null
    private var fetchFormFields: FetchFormFields? = null
    private var filterAdapter: FilterAdapter? = null
    private var intentFilter: IntentFilter? = null
    private var selectionBroadcast: SelectionBroadcast? = null
    private lateinit var constants: Constant
    private var actContext: Context? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Rebuilt from scratch on every tick, so pairs from an earlier press never carry over.
     */
    private var filterJsonArray = JSONArray()

    /**
     * The adapter's completeList, captured at tick time. Its Gson form is what getSavedFilters
     * later reads back from "<slug>list".
     */
    private var getListFromAdapter: ArrayList<Form>? = null
    /**
     * Comes from the "slug" extra. It picks the title, the fixed fields to add and the preference
     * keys used for saving and clearing.
     */
    private var slugValue: String? = ""

    /**
     * Runs on the main thread, so the adapter can be updated directly. Events with any other check
     * string are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGteFormFields(event: AnyEvent) {
        when {

            event.check.equals("fetch_form_fields_filter") -> {
                // The cast assumes the event data is a list of FormResponse. Any payload with a
                // different shape fails here or inside makeSingleList.
                formListData = event.data as ArrayList<FormResponse>
                makeSingleList()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        changeThemes(this)
        setContentView(R.layout.activity_filter)
        // Must run after setContentView, because init and clickListeners look up views by id.
        init()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this)
        // Listens for "selection" broadcasts and does not accept them from other apps. The
        // receiver is removed again in onStop.
        registerReceiver(selectionBroadcast, intentFilter!!, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Copies answer and key from the last applied filter onto rows whose id matches. Saved entries
     * with an empty answer, and ids missing from the current rows, are skipped. An empty stored
     * string means nothing was saved.
     */
    private fun getSavedFilters() {
        // "<slug>list" holds the serialized form list saved when the filter was applied
        val filterValuessSaved = myPreferences!!.getStringValues(slugValue + "list", "")
        if (filterValuessSaved!!.isNotEmpty()) {
            val ty = object : TypeToken<ArrayList<Form>>() {}.type
            val filterDataa = Gson().fromJson<ArrayList<Form>>(filterValuessSaved, ty)
            // For example, a saved row with id "visit_count", answer "6-10" and key "6-10" fills
            // in those two values on the current "visit_count" row, if there is one.
            filterDataa.forEachIndexed { _, form ->
                if (!form.answer.isNullOrEmpty()) {
                    println("get Answer in already saved filter " + form.answer)
                    singleListData?.find { it.id == form.id }?.answer = form.answer
                    singleListData?.find { it.id == form.id }?.key = form.key
                }

            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart, so each registration is undone exactly once.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(selectionBroadcast)
    }

    /**
     * Both back and tick close through here, so every close plays the exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    /**
     * Sets up collections, preferences and the API before the adapter is built. The form fetch
     * starts last, after the listeners exist. The launching intent must carry a "slug" extra,
     * because slugValue!! throws without it.
     */
    private fun init() {
        constants = Constant()
        actContext = this
        singleListData = ArrayList()
        formListData = ArrayList()
        getListFromAdapter = ArrayList()
        myPreferences = MyPreferences(actContext!!)
        retrofit = (application as MyApplication).getServiceApiPost()
        slugValue = intent.getStringExtra("slug")
        fetchFormFields = FetchFormFields(actContext!!, slugValue!!)

        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        // The same RecyclerView is looked up by id each time. It gets a vertical layout and a
        // divider drawn with divider_shape.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(actContext, RecyclerView.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(actContext!!, R.drawable.divider_shape)!!)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)

        // Three activity slugs get fixed titles, such as "calls" giving "Call Filter". Any other
        // slug is passed through makePreDefinedSlug and makeFirstLetterCapital, then " Filter" is
        // appended.
        when (slugValue) {
            "visits" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Visit Filter"
            }
            "calls" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Call Filter"
            }
            "others" -> {
                findViewById<TextNormal>(R.id.titleName).text = "Event Filter"
            }
            else -> {
                val message = makeFirstLetterCapital(makePreDefinedSlug(slugValue!!)) + " Filter"
                findViewById<TextNormal>(R.id.titleName).text = message
            }
        }
        // The adapter starts on the still-empty list and gets its rows later through updateList.
        filterAdapter = FilterAdapter(actContext!!, singleListData!!)
        filterAdapter?.addFormSlug(slugValue!!)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = filterAdapter
        clickListeners()
        // The rows appear once onGteFormFields receives the fetch event.
        fetchFormFields?.getFormFromServer()

        // Gives the reset label a border in the same colour as the top bar.
        changeStrokeColor(findViewById<TextNormal>(R.id.tvReset), changeTopBarColor(this))

    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivTick).setOnClickListener {
            onTopBarTickClick()
        }
        // Reset clears the saved filter and closes. The five activity slugs (visits, calls,
        // others, vc, email) share one saved filter, so resetting any of them clears all ten of
        // their keys. Any other slug clears only "<slug>" and "<slug>list".
        findViewById<TextNormal>(R.id.tvReset).setOnClickListener {

            fetchFormFields?.getFormFromServer()
            if (slugValue == "visits" || slugValue == "calls" || slugValue == "others" || slugValue=="vc" || slugValue=="email") {
                myPreferences?.saveStringValues("callslist", "")
                myPreferences?.saveStringValues("calls", "")
                myPreferences?.saveStringValues("visitslist", "")
                myPreferences?.saveStringValues("visits", "")
                myPreferences?.saveStringValues("otherslist", "")
                myPreferences?.saveStringValues("others", "")
                myPreferences?.saveStringValues("emaillist", "")
                myPreferences?.saveStringValues("email", "")
                myPreferences?.saveStringValues("vclist", "")
                myPreferences?.saveStringValues("vc", "")
            } else {
                myPreferences?.saveStringValues(slugValue + "list", "")
                myPreferences?.saveStringValues(slugValue!!, "")
            }
            // This uses the shared myPreference object, not this screen's myPreferences instance.
            // The "yes" value under keyRefreshList is set on reset and on every tick.
            myPreference?.saveStringValues(myPreference?.keyRefreshList!!,"yes")

            // finish only schedules the close, so the toast below still shows.
            finish()

            toast(this, "Please wait. Resetting filters.")
        }
    }

    /**
     * Appends fixed filter rows that do not come from the server, chosen by slug. Then it restores
     * saved answers and pushes the rows to the adapter. getSavedFilters runs after the additions
     * so the fixed rows get their saved values back too.
     */
    private fun addStaticFieldTriggerWise() {
        when (slugValue) {
            "others", "visits", "calls" -> singleListData?.apply {
                add(addCreated())
                add(addConverted())
                add(addCreatedBy())
                add(addCompanyInList())
                add(addSubordinate())
                add(addReschedule())
            }
            "leads" -> singleListData?.apply {
                add(addLeadSource())
                add(addLeadVisitCount())
                add(addLeadcallCount())
                add(addLeadNextActivity())
                add(addLeadLastActivity())
                // Leads and deals get four more rows only when the value stored under ccode equals
                // "ALLRIS-2". Deals add them in a different order.
                if (myPreference?.getStringValues(myPreference?.ccode!!) == "ALLRIS-2") {
                    add(addLeadProductVersion())
                    add(addLeadPaymentType())
                    add(addTechType())
                    add(addCreatedDate())
                }
            }
            "accounts" -> singleListData?.apply {
                add(addCompanyInList())
                add(addAccountTypeInList())
                add(addAccountInchargeSales())
                add(addAccountInchargeService())
                add(addCreatedDate())
            }
            "deals" -> {
                singleListData?.apply {
                    add(addLeadVisitCount())
                    add(addLeadcallCount())
                    if (myPreference?.getStringValues(myPreference?.ccode!!) == "ALLRIS-2") {
                        add(addLeadProductVersion())
                        add(addTechType())
                        add(addCreatedDate())
                        add(addLeadPaymentType())
                    }
                }
            }
            else -> {
                println("in the else condition when we are trying to add static fields in filter screen")
            }
        }
        // Needs singleListData to already hold both the server rows and the fixed rows, because
        // matching is by id.
        getSavedFilters()
        var activityField = singleListData?.find { it.id == "activity_type" }
        var eventField = singleListData?.find { it.id == "event_type" }
        // Pushes the final list so the adapter holds the filtered rows, not the empty list it was
        // built with.
        filterAdapter?.updateList(singleListData!!)
    }
    /**
     * A checkbox row with two options whose values equal their labels. On tick, the chosen values
     * are sent under slug "uc_name".
     */
    private fun addCompanyInList(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("AIPL");setLabel("AIPL") })
        optionsData.add(Options().apply { setDefault(false);setValue("AMSL");setLabel("AMSL") })
        val singleField = Form().apply { name = "Company";type = "checkbox";id = "uc_name";isParameter = true }
        val option = Fields().apply { options = optionsData;fieldType="checkbox";}
        singleField.field=option
        return singleField
    }
    /**
     * Each option sends a numeric code and shows a text label, for example value "1" for
     * "User(Direct)", under slug "direct_status".
     */
    private fun addAccountTypeInList(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("0");setLabel("Non User") })
        optionsData.add(Options().apply { setDefault(false);setValue("1");setLabel("User(Direct)") })
        optionsData.add(Options().apply { setDefault(false);setValue("2");setLabel("User(InDirect)") })
        val singleField = Form().apply { name = "Account Type";type = "checkbox";id = "direct_status";isParameter = true }
        val option = Fields().apply { options = optionsData;fieldType="checkbox";}
        singleField.field=option
        return singleField
    }
    /**
     * Has no fixed options. The value comes from a user autocomplete, and the row is sent as
     * "account_incharge_sales".
     */
    private fun addAccountInchargeSales(): Form {
        val singleField = Form().apply { name = "Account Incharge Sales";type = "";isParameter = true;id = "account_incharge_sales" }
        val option = Fields().apply { fieldType = "autocomplete"; fieldSubType = "user" }
        singleField.field=option
        return singleField
    }
    /**
     * The same user autocomplete as the sales row, sent as "account_incharge_services".
     */
    private fun addAccountInchargeService(): Form {
        val singleField = Form().apply { name = "Account Incharge Service";type = "";isParameter = true;id = "account_incharge_services" }
        val option = Fields().apply { fieldType = "autocomplete"; fieldSubType = "user" }
        singleField.field=option
        return singleField
    }
    /**
     * A checkbox row where each value equals its label, sent as "lead_type_probable_text".
     */
    private fun addLeadSource(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("Hot Lead");setLabel("Hot Lead") })
        optionsData.add(Options().apply { setDefault(false);setValue("Cold Lead");setLabel("Cold Lead") })
        optionsData.add(Options().apply { setDefault(false);setValue("Warm Lead");setLabel("Warm Lead") })
        val singleField = Form().apply { name = "Lead Source";type = "checkbox";isParameter = true;id = "lead_type_probable_text" }
        val option = Fields().apply { options = optionsData;fieldType="checkbox";}
        singleField.field=option
        return singleField
    }
    /**
     * A radio row of count ranges. The last option shows "21-50" but its value, which is what gets
     * sent, is "Above 20".
     */
    private fun addLeadVisitCount(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("1-5");setLabel("1-5") })
        optionsData.add(Options().apply { setDefault(false);setValue("6-10");setLabel("6-10") })
        optionsData.add(Options().apply { setDefault(false);setValue("11-15");setLabel("11-15") })
        optionsData.add(Options().apply { setDefault(false);setValue("16-20");setLabel("16-20") })
        optionsData.add(Options().apply { setDefault(false);setValue("Above 20");setLabel("21-50") })
        val singleField = Form().apply { name = "Visit Count";type = "radio";id = "visit_count";isParameter = true}
        val option = Fields().apply { options = optionsData;fieldType="radio";}
        singleField.field=option
        return singleField
    }
    /**
     * The same buckets as the visit count, sent under "call_count".
     */
    private fun addLeadcallCount(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("1-5");setLabel("1-5") })
        optionsData.add(Options().apply { setDefault(false);setValue("6-10");setLabel("6-10") })
        optionsData.add(Options().apply { setDefault(false);setValue("11-15");setLabel("11-15") })
        optionsData.add(Options().apply { setDefault(false);setValue("16-20");setLabel("16-20") })
        optionsData.add(Options().apply { setDefault(false);setValue("Above 20");setLabel("21-50") })
        val singleField = Form().apply { name = "Call Count";type = "radio";id = "call_count";isParameter = true}
        val option = Fields().apply { options = optionsData;fieldType="radio";}
        singleField.field=option
        return singleField
    }
    /**
     * A date-type text field. Its value is filled by onActivityResult and sent through dateFormat.
     */
    private fun addLeadNextActivity(): Form {
        val singleField = Form().apply { name = "Next Activity";type = "";id = "next_activity";isParameter = true }
        val option = Fields().apply { fieldType = "text"; fieldSubType = "date" }
        singleField.field=option
        return singleField
    }
    /**
     * Works like the next-activity row, but with id "last_activity".
     */
    private fun addLeadLastActivity(): Form {
        val singleField = Form().apply { name = "Last Activity";type = "";id = "last_activity";isParameter = true }
        val option = Fields().apply { fieldType = "text"; fieldSubType = "date" }
        singleField.field=option
        return singleField
    }
    /**
     * A radio row of ranges. The last option shows "5-10" but sends "Above 5".
     */
    private fun addLeadProductVersion(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("1-2");setLabel("1-2") })
        optionsData.add(Options().apply { setDefault(false);setValue("2-3");setLabel("2-3") })
        optionsData.add(Options().apply { setDefault(false);setValue("3-4");setLabel("3-4") })
        optionsData.add(Options().apply { setDefault(false);setValue("4-5");setLabel("4-5") })
        optionsData.add(Options().apply { setDefault(false);setValue("Above 5");setLabel("5-10") })
        val singleField = Form().apply { name = "Product Version";type = "radio";isParameter = true;id = "product_version" }
        val option = Fields().apply { options = optionsData;fieldType="radio";}
        singleField.field=option
        return singleField
    }

    /**
     * A date row with id "createdate", used by leads, accounts and deals. addCreated uses
     * "createon" for the activity slugs.
     */
    private fun addCreatedDate(): Form {
        val singleData = Form()
        singleData.name = "Created"
        singleData.id = "createdate"
        singleData.field?.fieldType = "text"
        singleData.isParameter = true
        singleData.field?.fieldSubType = "date"
        return singleData
    }

    /**
     * An autocomplete row whose subtype is "tech_type" rather than "user".
     */
    private fun addTechType(): Form {
        val singleField = Form().apply { name = "Tech Type";type = "autocomplete";isParameter = true;id = "tech_type" }
        val option = Fields().apply { fieldType = "autocomplete"; fieldSubType = "tech_type" }
        singleField.field=option
        return singleField
    }

    /**
     * A radio row with two values that equal their labels, sent as "payment_type".
     */
    private fun addLeadPaymentType(): Form {
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply { setDefault(false);setValue("Subscription");setLabel("Subscription") })
        optionsData.add(Options().apply { setDefault(false);setValue("One Time");setLabel("One Time") })
        val singleField = Form().apply { name = "Payment Type";type = "radio";isParameter = true;id = "payment_type" }
        val option = Fields().apply { options = optionsData;fieldType="radio";}
        singleField.field=option
        return singleField
    }

    /**
     * A creation-date row for the activity slugs, sent under "createon".
     */
    private fun addCreated(): Form {
        val singleData = Form()
        singleData.name = "Created"
        singleData.id = "createon"
        singleData.field?.fieldType = "text"
        singleData.isParameter = true
        singleData.field?.fieldSubType = "date"
        return singleData
    }

    /**
     * A select row whose values ("visit", "calls") differ from their labels.
     */
    private fun addConverted(): Form {
        val singleData = Form()
        singleData.isParameter = true
        singleData.name = "Converted Activity"
        singleData.id = "converted"
        val optionsData = ArrayList<Options>()
        optionsData.add(
                Options().apply {
                    setLabel("Converted to visit")
                    setValue("visit")
                })
        optionsData.add(Options().apply {
            setLabel("Converted to call")
            setValue("calls")
        })
        singleData.field?.options = optionsData
        singleData.field?.fieldType = "select"
        singleData.isParameter = true
        return singleData
    }

    /**
     * A user autocomplete sent as "u_dataid_text_show". addSubordinate below has the same shape
     * but uses id "subordinates".
     */
    private fun addCreatedBy(): Form {
        val singleData = Form()
        singleData.name = "Created by"
        singleData.id = "u_dataid_text_show"
        singleData.field?.fieldType = "autocomplete"
        singleData.isParameter = true
        singleData.field?.fieldSubType = "user"
        return singleData
    }

    private fun addSubordinate(): Form {
        val singleData = Form()
        singleData.name = "Subordinate"
        singleData.id = "subordinates"
        singleData.field?.fieldType = "autocomplete"
        singleData.isParameter = true
        singleData.field?.fieldSubType = "user"
        return singleData
    }

    /**
     * A select row with the string values "true" and "false" for Planned and Unplanned, sent as
     * "is_wtp".
     */
    private fun addplanUnplanned(): Form {
        val singleData = Form()
        singleData.isParameter = true
        singleData.name = "Planned/Unplanned"
        singleData.id = "is_wtp"
        val optionsData = ArrayList<Options>()
        optionsData.add(
                Options().apply {
                    setLabel("Planned")
                    setValue("true")
                })
        optionsData.add(Options().apply {
            setLabel("Unplanned")
            setValue("false")
        })
        singleData.field?.options = optionsData
        singleData.field?.fieldType = "select"
        singleData.isParameter = true
        return singleData
    }

    /**
     * A select row with a single option whose value is "true", sent under id "reshcdule".
     */
    private fun addReschedule(): Form {
        val singleData = Form()
        singleData.isParameter = true
        singleData.name = "Reschedule Count"
        singleData.id = "reshcdule"
        val optionsData = ArrayList<Options>()
        optionsData.add(Options().apply {
            setLabel("Reschedule")
            setValue("true")
        })
        singleData.field?.options = optionsData
        singleData.field?.fieldType = "select"
        singleData.isParameter = true
        return singleData
    }

    /**
     * Turns every answered row into a {"slug", "value"} object and saves the result. A row is
     * included only if isParameter is true and its answer is non-empty. The rules for picking the
     * value are applied in order below.
     */
    private fun onTopBarTickClick() {
        filterJsonArray = JSONArray()
        // Reads the adapter's own list, so any edits the adapter holds are what get saved.
        getListFromAdapter = filterAdapter!!.completeList
        getListFromAdapter!!.forEachIndexed { _, item ->
            if (item.isParameter == true) {
                if (item.answer != null && item.answer != "") {
                    val innerJsonObject = JSONObject()
                    val valuePair = makeNullToEmpty(item.answer)
                    val slugPair = makeNullToEmpty(item.key)
                    var idPair = makeNullToEmpty(item.id)
                    val filedType = item.field?.fieldType
                    // Rows with id "package" are sent under slug "product_id".
                    if (idPair == "package"){
                        idPair = "product_id"
                    }
                    // A date answer wins over everything else. For a range from d1 to d2,
                    // onActivityResult leaves dateFormat as "d1,d2", and that string is sent as
                    // is.
                    if (makeNullToEmpty(item.dateFormat)!="")
                    {
                        innerJsonObject.put("slug", idPair)
                        innerJsonObject.put("value", item.dateFormat)
                        filterJsonArray.put(innerJsonObject)
                    }
                    else{
                    // With no key, checkbox and select rows send their key turned into a JSON
                    // array, and only if that array is non-empty. Other types send the answer
                    // text.
                    if (makeNullToEmpty(slugPair) == "") {
                        if (filedType == "checkbox" || filedType == "select") {
                            val newValuePair = makeStringToJSONArray(item.key!!)
                            if (newValuePair.length() != 0) {
                                innerJsonObject.put("slug", idPair)
                                innerJsonObject.put("value", newValuePair)
                                filterJsonArray.put(innerJsonObject)
                            }
                        } else {
                            innerJsonObject.put("slug", idPair)
                            innerJsonObject.put("value", valuePair)
                            if (valuePair.toString().isNotEmpty())
                                filterJsonArray.put(innerJsonObject)
                        }
                    } else {
                        val slugValue = makeStringToJSONArray(item.key!!)
                        if (slugValue.length() != 0) {
                            innerJsonObject.put("slug", idPair)
                            innerJsonObject.put("value", slugValue)
                            filterJsonArray.put(innerJsonObject)
                        }
                    }}

                }
            }
        }
        // If nothing qualified, the saved filter is cleared the same way reset clears it.
        if (filterJsonArray.length() == 0) {
            toast(this, "No Filter Applied")
            if (slugValue == "visits" || slugValue == "calls" || slugValue == "others" || slugValue=="vc" || slugValue=="email") {
                myPreferences?.saveStringValues("callslist", "")
                myPreferences?.saveStringValues("calls", "")
                myPreferences?.saveStringValues("visitslist", "")
                myPreferences?.saveStringValues("visits", "")
                myPreferences?.saveStringValues("otherslist", "")
                myPreferences?.saveStringValues("others", "")
                myPreferences?.saveStringValues("emaillist", "")
                myPreferences?.saveStringValues("email", "")
                myPreferences?.saveStringValues("vclist", "")
                myPreferences?.saveStringValues("vc", "")
            } else {
                myPreferences?.saveStringValues(slugValue + "list", "")
                myPreferences?.saveStringValues(slugValue!!, "")
            }
        } else {
            // The rows are saved as Gson JSON under "<slug>list" and the pairs under "<slug>". The
            // five activity slugs write the same two strings into all ten of their keys.
            val getFormList = Gson().toJson(getListFromAdapter)
            Log.e("slugg filterrrr--->",slugValue+"")
            if (slugValue == "visits" || slugValue == "calls" || slugValue == "others" || slugValue=="vc" || slugValue=="email") {
                myPreferences?.saveStringValues("callslist", getFormList)
                myPreferences?.saveStringValues("calls", filterJsonArray.toString())
                myPreferences?.saveStringValues("visitslist", getFormList)
                myPreferences?.saveStringValues("visits", filterJsonArray.toString())
                myPreferences?.saveStringValues("otherslist", getFormList)
                myPreferences?.saveStringValues("others", filterJsonArray.toString())
                myPreferences?.saveStringValues("vc", filterJsonArray.toString())
                myPreferences?.saveStringValues("vclist", getFormList)
                myPreferences?.saveStringValues("email", filterJsonArray.toString())
                myPreferences?.saveStringValues("emaillist", getFormList)
            } else {
                myPreferences?.saveStringValues(slugValue + "list", getFormList)
                myPreferences?.saveStringValues(slugValue!!, filterJsonArray.toString())
            }
        }
        // Set whether the filter was saved or cleared. The debug print below still runs after
        // finish.
        myPreference?.saveStringValues(myPreference?.keyRefreshList!!,"yes")
        finish()
        println("The sending data to server " + filterJsonArray)
    }

    /**
     * Builds one Form per field: for each response, the block fields first and then its top-level
     * fields. Rows are kept only if fieldfilter is true, the id is not con_name, phone or email,
     * and the subtype is not in notArrayType. A null subtype is kept. For example, a "date" field
     * with fieldfilter true stays, while a "text" one is dropped.
     */
    private fun makeSingleList() {
        val temp = ArrayList<Form>()
        formListData.forEachIndexed { index, item ->
            val formData = formListData[index].fields
            item.blocks!!.forEach { j ->
                j.fields!!.forEach { innerField ->
                    val singleField = Form()
                    // A null customLabel, name, fieldType or trigger on any field throws here. The
                    // same applies in the top-level loop below.
                    singleField.name = innerField.customLabel!!
                    singleField.id = innerField.name!!
                    singleField.type = innerField.fieldType!!
                    singleField.field = innerField
                    singleField.trigger = innerField.trigger!!
                    singleField.related = innerField.relatedField
                    singleField.isParameter = true
                    singleField.trigger = innerField.trigger
                    singleField.params = innerField.param
                    singleField.isRequired = innerField.required
                    singleField.inApp = innerField.fieldshowinApp
                    singleField.fieldfilter = innerField.fieldfilter
                    temp.add(singleField)
                }
            }
            formData!!.forEachIndexed { _, field ->
                val singleField = Form()
                singleField.id = field.name!!
                singleField.field = field
                singleField.isParameter = true
                singleField.name = field.customLabel!!
                singleField.type = field.fieldType!!
                singleField.trigger = field.trigger!!
                singleField.isRequired = field.required
                singleField.related = field.relatedField
                singleField.inApp = field.fieldshowinApp
                singleField.fieldfilter = field.fieldfilter
                temp.add(singleField)
            }
        }
        val notArrayType = arrayOf("number", "text", "phone", "email", "currency")
        val list = arrayOf("con_name", "phone", "email")
        singleListData = temp.filter {
            it.fieldfilter == true && it.id !in list
                   && it.field?.fieldSubType !in notArrayType
        } as ArrayList<Form>
        addStaticFieldTriggerWise()
    }

    /**
     * The selection's position indexes singleListData directly. An out-of-range position is
     * ignored. It stores name as the answer and id as the key, which onTopBarTickClick later
     * sends.
     */
    fun getSelectionValue(value: Selection) {
        println("the Value of get Selection Method is -->> ${value.name}")
        val position = value.position
        val formList = singleListData!!
        if (position !in formList.indices) return
        formList[position].answer = value.name
        formList[position].key = value.id
        formList[position].package_id = value.packageID
        formList[position].package_name = value.packagename
        filterAdapter?.updateList(formList)
    }

    /**
     * Only resultCode 1 is handled, and then data must not be null. The row is found by
     * "field_id". If no row matches, nothing is set but the list is still refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("Result Code " + resultCode + " Request Code " + requestCode + " adn serviceData is " + data)
        Log.e("filterrrrr---->", "date selection")
        val date1: String
        var date2: String? = ""
        if (resultCode == 1) {
            val fieldId = data!!.getStringExtra("field_id")
            date1 = if (data.hasExtra("date1")) data.getStringExtra("date1")!! else ""
            date2 = if (data.hasExtra("date2")) data.getStringExtra("date2")!! else ""
            val getAnsInForm = singleListData?.find { it.id == fieldId }
            // With two dates, the answer shown is "d1[]d2" and the value sent is "d1,d2". A single
            // date is used unchanged for both.
            if (date2.isNotEmpty()) {
                getAnsInForm?.answer = "$date1[]$date2"
                getAnsInForm?.dateFormat = "$date1,$date2"
            } else {
                getAnsInForm?.answer = date1
                getAnsInForm?.dateFormat = date1
            }
            filterAdapter?.updateList(singleListData!!)
        }
    }



}
