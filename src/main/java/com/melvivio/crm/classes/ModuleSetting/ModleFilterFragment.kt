/*
 * Lets the user set, save and reset list filters for one CRM module, picked by the "slug" fragment
 * argument. For most slugs, init asks FetchFormFields for the module's form; the reply comes back
 * over EventBus, is flattened into Form rows, trimmed to filterable fields, extended with
 * hand-built rows per slug, filled with saved answers, sorted, and handed to FilterAdapter. The
 * "calendar" slug skips the server and builds a fixed set of rows from preferences instead. Picks
 * from lists and date pickers reach getSelectionValue and activityCallbackFromParent, which edit
 * singleListData and push it back with updateList. Saving turns answered rows into a JSON array of
 * slug/value pairs, stores it and a Gson copy of the rows under slug-based preference keys, then
 * finishes the activity.
 */
package com.melvivio.crm.classes.ModuleSetting

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addStatic59time
import com.melvivio.crm.Utils.changeStrokeColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.FormFieldsApi.FetchFormFields
import com.melvivio.crm.adapters.FilterAdapter
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.receivers.SelectionBroadcast

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_module_filter.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Events and the "selection" receiver are live only between onStart and onStop. The view and the
 * list state are built once in onCreateView through init.
 */
class ModleFilterFragment : Fragment() {

    private lateinit var constants: Constant


    /**
     * Root view inflated in onCreateView. It must be assigned before init runs, because every
     * synthetic view lookup here goes through it.
     */
    lateinit var mainView: View

    /**
     * Module slug from the fragment arguments. It chooses code paths and names the preference
     * keys: the slug itself holds the saved filter JSON array, slug + "list" holds the Gson copy
     * of the rows, and for the calendar slug + "_filter" holds a flattened JSON object.
     */
    private var slugValues: String = ""

    /**
     * Form definitions received from the "fetch_form_fields_filter" event, kept unique by id
     * before being flattened.
     */
    lateinit var formListData: ArrayList<FormResponse>
    /**
     * Working list of filter rows. Selection positions index into it, so its order must match what
     * the adapter was last given through updateList.
     */
    private var singleListData: ArrayList<Form>? = null

    private var fetchFormFields: FetchFormFields? = null

    /**
     * Snapshot of the adapter's completeList, taken at save time so that edits made inside the
     * adapter are included.
     */
    private var getListFromAdapter: java.util.ArrayList<Form>? = null


    private var myPreferences: MyPreferences? = null

    private var filterAdapter: FilterAdapter? = null

    /**
     * Rebuilt on every save. Each entry is an object with "slug" and "value", where the value is a
     * string or a JSON array.
     */
    private var filterJsonArray = JSONArray()

    /**
     * Receiver state for the "selection" action. A new receiver is created on every onStart and
     * released in onStop.
     */
    private var intentFilter: IntentFilter? = null
    private var selectionBroadcast: SelectionBroadcast? = null


    //this method is for get the event funcation call to get the form fields
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onGetFormFields(event: AnyEvent) {

        // Dispatches on the event's check string. Events with any other check value are ignored.
        if (event.check == "fetch_form_fields_filter") {

            // Unchecked cast: event.data must be an ArrayList, or a ClassCastException is thrown.
            formListData =
                event.data as java.util.ArrayList<FormResponse>

            // Keeps the first item for each key and drops later ones, in the original order. For
            // example, ids [a, b, a] give [a, b]. A null key counts as one key, so only the first
            // item with a null id is kept.
            fun <T> removeDuplicateByPredicate(items: List<T>, predicate: (T) -> Any?): List<T> {
                val uniqueElements = HashSet<Any?>()
                val result = mutableListOf<T>()
                for (item in items) {
                    if (uniqueElements.add(predicate(item))) {
                        result.add(item)
                    }
                }
                return result
            }

            val uniqueItems = removeDuplicateByPredicate(formListData) { it.id }
            // The cast holds because mutableListOf creates an ArrayList on the JVM.
            formListData = uniqueItems as java.util.ArrayList<FormResponse>

            // Flattening also adds the static rows, restores saved answers, sorts the list and
            // refreshes the adapter.
            makeSingleList()

        } else if (event.check == "filter_save_process") {
            onTopBarTickClick()

        } else if (event.check == "filter_activity_callback") {
            // For this check, event.data must be the Intent that carries the date picker extras.
            activityCallbackFromParent(event.data as Intent)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView =
            inflater.inflate(R.layout.fragment_module_filter, container, false)


        // init needs mainView, so it runs after the inflate and before the view is returned.
        init()
        return mainView
    }


    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this)
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this)
        // RECEIVER_NOT_EXPORTED keeps apps outside this one from delivering broadcasts to the
        // "selection" receiver.
        activity?.registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Releases the receiver registered in onStart. onStart creates a fresh one each time, so
        // the pair must stay balanced.
        activity?.unregisterReceiver(selectionBroadcast)

    }

    /**
     * Order matters here. The lists must exist before the adapter is built around singleListData,
     * and the slug must be read before FetchFormFields and the adapter are given it.
     */
    fun init() {

        constants = Constant()
        singleListData = java.util.ArrayList()
        formListData = java.util.ArrayList()
        getListFromAdapter = java.util.ArrayList()
        myPreferences = MyPreferences(requireContext())
        // A missing "slug" argument fails this non-null assertion and crashes the fragment.
        slugValues = arguments?.getString("slug")!!

        fetchFormFields = FetchFormFields(requireContext(), slugValues)


        mainView.filterRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(), LinearLayoutManager.VERTICAL
        )
        // The divider drawable is asserted non-null, so a missing resource throws here.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.divider_shape
            )!!
        )
        mainView.filterRecyclerView.addItemDecoration(dividerItemDecoration)

        // The adapter starts with the very list object singleListData points to now. Later code
        // replaces singleListData with new lists, which is why every change ends with updateList.
        filterAdapter = FilterAdapter(
            requireContext(), singleListData!!
        )
        filterAdapter?.addFormSlug(slugValues)
        mainView.filterRecyclerView.adapter = filterAdapter



        // The calendar builds its rows locally and restores saved answers at once. Other slugs
        // wait for the server reply, which comes back as the "fetch_form_fields_filter" event.
        if (slugValues == "calendar") {
            singleListData?.addAll(calandarFilterList())
            getSavedFilters()
            filterAdapter?.updateList(singleListData!!)

        }else{
            fetchFormFields?.getFormFromServer()
        }



        // The reset button's outline takes the top bar colour, and the activity must be attached
        // for the assertion to pass.
        mainView.tvReset.changeStrokeColor(activity?.let { changeTopBarColor(it) }!!)

        clickListeners()
    }

    /**
     * Only the reset button is wired here. Saving is started from outside through the
     * "filter_save_process" event.
     */
    fun clickListeners() {
        mainView.tvReset.setOnClickListener {

            // A calendar reset rebuilds the default rows, but calandarFilterList still reads the
            // stored calendar keys, so the reset rows are built before those keys are cleared
            // below.
            if (slugValues == "calendar") {
                singleListData?.clear()
                singleListData?.addAll(calandarFilterList())
                filterAdapter?.updateList(singleListData!!)

                // Sets the shared refresh key to "yes", in the same way as a save does.
                getMyPreference()?.saveStringValues(getMyPreference()?.keyRefreshList!!, "yes")
                // Removes saved date entries from the slug's filter and, for the calendar, blanks
                // both calendar keys.
                emtyinterFilter()
                myPreferences?.saveStringValues("eventType_filter", "")
                // finish only asks for the activity to close, so activity is still non-null for
                // the toast below.
                activity?.finish()

                activity?.let {
                    it.toast("Please wait. Resetting filters.")

                }

            } else {
                // Other slugs ask the server for the form again before clearing the stored filter.
                fetchFormFields?.getFormFromServer()

                // The five activity slugs share one filter. A reset on any of them clears all ten
                // keys, the same way a save on any of them writes all ten.
                if (slugValues == "visits" || slugValues == "calls" || slugValues == "others" || slugValues == "vc" || slugValues == "email") {
                    myPreferences?.saveStringValues("callslist", "")
                    myPreferences?.saveStringValues("calls", "")
                    myPreferences?.saveStringValues("visitslist", "")
                    myPreferences?.saveStringValues("visits", "")
                    myPreferences?.saveStringValues("otherslist", "")
                    myPreferences?.saveStringValues("others", "")
                    myPreferences?.saveStringValues("vclist", "")
                    myPreferences?.saveStringValues("vc", "")
                    myPreferences?.saveStringValues("emaillist", "")
                    myPreferences?.saveStringValues("email", "")

                } else {
                    // Any other slug clears only its own list key and filter key.
                    myPreferences?.saveStringValues(slugValues + "list", "")
                    myPreferences?.saveStringValues(slugValues, "")
                }
                getMyPreference()?.saveStringValues(getMyPreference()?.keyRefreshList!!, "yes")
                emtyinterFilter()
                activity?.finish()

                activity?.let {
                    it.toast("Please wait. Resetting filters.")

                }
            }

        }
    }

    /**
     * Strips date_from and date_to entries from the slug's saved filter array and writes the rest
     * back. For the calendar it then overwrites that array with "[]" and clears the
     * "calendar_filter" object.
     */
    private fun emtyinterFilter() {

        val eventFilterArray = myPreferences?.getStringValues(slugValues, "")
        var newEventJsonArray = JSONArray()
        val FlterDate = JSONArray()
        // An empty stored string skips the rewrite. A non-empty string must parse as a JSON array,
        // or JSONException is thrown.
        if (eventFilterArray?.isNotEmpty()!!) {
            val jsonObj = JSONArray(eventFilterArray)
            // walk backwards so removing an entry does not shift the ones still to be checked
            for (d in jsonObj.length() - 1 downTo 0) {
                val entry = jsonObj.getJSONObject(d)

                // Slugs are compared ignoring case. The entry was read before any removal, so both
                // checks look at the same object, and one entry cannot match both. For example,
                // [{a}, {date_from}, {b}] becomes [{a}, {b}].
                if (entry.optString("slug").equals(("date_from"), true)) {
                    jsonObj.remove(d)

                }
                if (entry.optString("slug").equals(("date_to"), true)) {
                    jsonObj.remove(d)

                }
            }
            myPreferences?.saveStringValues((slugValues), jsonObj.toString())
        }
        // For the calendar, the array written just above is replaced by an empty array.
        if (slugValues == "calendar") {
            newEventJsonArray = JSONArray()
            myPreferences?.saveStringValues((slugValues + "_filter"), "")
            myPreferences?.saveStringValues((slugValues), newEventJsonArray.toString())
        }
    }

    /**
     * Copies answer, key and dateFormat from the rows saved at the last save onto current rows
     * with the same id. Saved rows whose id no longer appears are skipped, because find returns
     * null.
     */
    private fun getSavedFilters() {

        val getSavedListString: String? = myPreferences?.getStringValues(slugValues + "list", "")


        if (getSavedListString?.isNotEmpty()!!) {

            val type = object : TypeToken<java.util.ArrayList<Form>?>() {}.type
            // Gson rebuilds the list written by onTopBarTickClick. A malformed string makes Gson
            // throw a JsonSyntaxException.
            val savedListAdapter = Gson().fromJson<java.util.ArrayList<Form>>(getSavedListString, type)


            for (form in savedListAdapter) {

                // checkFilterApply reads preferences again for each row but gives the same result
                // every time. So answers come back only while the slug's filter array still has
                // entries. After a save with no active filter, both keys are empty and nothing is
                // restored.
                if (!form.answer.isNullOrEmpty() && checkFilterApply()) {


                    val str = "get Answer in already saved filter ${form.answer}"
                    println(str)


                    // If ids repeat, only the first matching row receives the saved values.
                    singleListData?.find {
                        it.id == form.id
                    }?.answer = form.answer

                    singleListData?.find {
                        it.id == form.id
                    }?.key = form.key

                    singleListData?.find {
                        it.id == form.id
                    }?.dateFormat = form.dateFormat
                }
            }

        }
    }


    /**
     * True only when the slug's stored filter string is non-empty and parses to an array with at
     * least one entry: the loop returns on its first pass. "[]" never enters the loop and gives
     * false. A non-array string throws JSONException.
     */
    private fun checkFilterApply(): Boolean {
        val eventFilterArray = myPreferences?.getStringValues(slugValues, "")
        var jsonObj: JSONArray
        var filterApply: Boolean
        if (eventFilterArray?.isNotEmpty()!!) {
            jsonObj = JSONArray(eventFilterArray)
            for (d in 0 until jsonObj.length()) {
                filterApply = true
                return filterApply
            }
        } else {
            return false
        }

        return false
    }


    //this function for to add add extra fields like created input checkbox segment and rescheduled
    private fun addStaticFieldTriggerWise() {


        // Adds hand-built rows that the server form lacks. The set depends on the slug, and slugs
        // not listed get none.
        when (slugValues) {

            "accounts" -> {


                singleListData?.add(addCompanyInList())
                singleListData?.add(addAccountTypeInList())
                singleListData?.add(addAccountInchargeSales())
                singleListData?.add(addAccountInchargeService())
                singleListData?.add(addCreatedDate())

            }

            "contacts" -> {

                singleListData?.add(addCreatedDate())

            }
            "deals" -> {
                singleListData?.add(addLeadVisitCount())
                singleListData?.add(addLeadcallCount())

                // The extra lead and deal rows are added only when the preference stored under the
                // ccode key equals "ALLRIS-2".
                if (getMyPreference()?.getStringValues(getMyPreference()?.ccode!!) == "ALLRIS-2") {

                    singleListData?.add(addLeadProductVersion())
                    singleListData?.add(addTechType())

                    singleListData?.add(addCreatedDate())
                    singleListData?.add(addLeadPaymentType())
                }
            }
            "leads" -> {

                singleListData?.add(addLeadSource())
                singleListData?.add(addLeadVisitCount())
                singleListData?.add(addLeadcallCount())
                singleListData?.add(addLeadNextActivity())
                singleListData?.add(addLeadLastActivity())
                if (getMyPreference()?.getStringValues(getMyPreference()?.ccode!!) == "ALLRIS-2") {

                    singleListData?.add(addLeadProductVersion())
                    singleListData?.add(addTechType())

                    singleListData?.add(addCreatedDate())
                    singleListData?.add(addLeadPaymentType())
                }

            }
            "visits",
            "calls" -> {
                // Visits and calls share one set of rows. Others, email and vc below get the same
                // set without the converted row.
                singleListData?.add(addCreated())
                singleListData?.add(addConverted())
                singleListData?.add(addCreatedBy())
                singleListData?.add(addCompanyInList())
                singleListData?.add(addSubordinate())
                singleListData?.add(addReschedule())
            }
            "others",
            "email",
            "vc" -> {
                singleListData?.add(addCreated())
                singleListData?.add(addCreatedBy())
                singleListData?.add(addCompanyInList())
                singleListData?.add(addSubordinate())
                singleListData?.add(addReschedule())
            }

            else -> {
                println("in the else condition when we are trying to add static fields in filter screen")
            }
        }

        // Saved answers are restored after the static rows are added, so those rows get their
        // answers back too.
        getSavedFilters()


        // Sorts by name with natural String order: case-sensitive, so capitalised names sort
        // before lower-case ones, and null names come first.
        val sortedPersonList: List<Form> =
            singleListData?.sortedWith(compareBy<Form> { it.name })!!
        val str = "the Sorted list is $sortedPersonList"
        println(str)
        // Makes a new list object, which the adapter does not hold until the updateList call at
        // the end of this method.
        singleListData = ArrayList(sortedPersonList)

        // When both rows exist, they trade places. For example, [X, package, Y, product_cat] has
        // indexPackage 1. Removing package and inserting it at product_cat's index gives [X, Y,
        // package, product_cat]. Removing product_cat and inserting it at 1 gives [X, product_cat,
        // Y, package].
        val packageObj = singleListData?.find { it.id == "package" }
        if (packageObj != null) {
            val productCategoryObj = singleListData?.find { it.id == "product_cat" }
            if (productCategoryObj != null) {

                val packageObj = singleListData?.find { it.id == "package" }
                val productCategoryObj = singleListData?.find { it.id == "product_cat" }

                val indexPackage = singleListData?.indexOf(packageObj)

                singleListData?.remove(packageObj)
                singleListData?.add(singleListData!!.indexOf(productCategoryObj), packageObj!!)

                singleListData?.remove(productCategoryObj)
                singleListData?.add(indexPackage!!, productCategoryObj!!)

            }
        }


        filterAdapter?.updateList(singleListData!!)
    }


    //write the codes for the filter screen save process
    @Throws(JSONException::class)
    private fun onTopBarTickClick() {
        // empty the filter json array
        filterJsonArray = JSONArray()
        // Saving reads the adapter's complete list, not singleListData, and asserts that it is
        // non-null.
        getListFromAdapter = filterAdapter?.completeList
        for (form in getListFromAdapter!!) {
            // Only parameter rows with a non-empty answer produce an entry in the filter array.
            if (form.isParameter == true) {
                if (form.answer != null && form.answer != "") {


                    val valueObj = JSONObject()
                    // The answer is the text shown to the user. form.key holds the value sent as
                    // the filter, which is an id or a serialised selection.
                    val key = makeNullToEmpty(form.answer) as Any
                    val keyString = makeNullToEmpty(form.key)

                    val id = makeNullToEmpty(form.id)
                    var singleId: String? = null
                    val type = form.field?.fieldType

                    // The "package" row is stored under the slug "product_id". Every other row
                    // keeps its own id as the slug.
                    if (id == "package") {
                        singleId = "product_id"
                    } else {
                        singleId = id

                    }
                    // Date rows send their key as the value, that is, the date_for_filter string
                    // set by activityCallbackFromParent.
                    if (makeNullToEmpty(form.dateFormat) != "") {
                        valueObj.put("slug", singleId)
                        valueObj.put("value", form.key)
                        filterJsonArray.put(valueObj)
                    } else {
                        // With no key, checkbox and select rows convert form.key to a JSON array
                        // and are added only if that array is non-empty. Other types fall back to
                        // the answer text as the value.
                        if (makeNullToEmpty(keyString) == "") {
                            if (type == "checkbox" || type == "select") {
                                val selectionArray = makeStringToJSONArray(form.key!!)
                                if (selectionArray.length() != 0) {
                                    valueObj.put("slug", singleId)
                                    valueObj.put("value", selectionArray)
                                    filterJsonArray.put(valueObj)
                                }
                                continue
                            }
                            valueObj.put("slug", singleId)

                            valueObj.put("value", key)
                            if (key.toString().isEmpty()) continue
                            filterJsonArray.put(valueObj)
                        } else {
                            // With a key, the value is the JSON array built from that key. An
                            // empty array adds no entry.
                            val selectionArray = makeStringToJSONArray(form.key!!)
                            if (selectionArray.length() != 0) {
                                valueObj.put("slug", singleId)
                                valueObj.put("value", selectionArray)
                                filterJsonArray.put(valueObj)
                            }
                        }

                    }

                }
            }
        }
        // Runs after filterJsonArray has been built, so it changes only the rows serialised into
        // the list key below. A "leads" event type locks the planned/unplanned row, shows it as
        // "All" and clears its key.
        if (getListFromAdapter?.find { it.id == "event_type" }?.key == "leads") {
            getListFromAdapter?.find { it.id == "activity_type" }?.totallyDisabled = true
            getListFromAdapter?.find { it.id == "activity_type" }?.answer = "All"
            getListFromAdapter?.find { it.id == "activity_type" }?.key = ""
        }


        if (filterJsonArray.length() != 0) {


            // Serialises every row, answered or not. getSavedFilters reads this back to restore
            // answers.
            val jsonList = Gson().toJson(getListFromAdapter)

            // Saving on any of the five activity slugs stores the same filter under all of them.
            if (slugValues == "visits" || slugValues == "calls" || slugValues == "others" || slugValues == "vc" || slugValues == "email") {
                myPreferences?.saveStringValues("callslist", jsonList)
                myPreferences?.saveStringValues("calls", filterJsonArray.toString())
                myPreferences?.saveStringValues("visitslist", jsonList)
                myPreferences?.saveStringValues("visits", filterJsonArray.toString())
                myPreferences?.saveStringValues("otherslist", jsonList)
                myPreferences?.saveStringValues("others", filterJsonArray.toString())
                myPreferences?.saveStringValues("vclist", jsonList)
                myPreferences?.saveStringValues("vc", filterJsonArray.toString())
                myPreferences?.saveStringValues("emaillist", jsonList)
                myPreferences?.saveStringValues("email", filterJsonArray.toString())

            } else {
                myPreferences?.saveStringValues(slugValues + "list", jsonList)
                myPreferences?.saveStringValues(slugValues, filterJsonArray.toString())
            }


        } else {

            // With no active filter, the keys are cleared exactly as a reset clears them.
            println("No Filter Applied")
            if (slugValues == "visits" || slugValues == "calls" || slugValues == "others" || slugValues == "vc" || slugValues == "email") {
                myPreferences?.saveStringValues("callslist", "")
                myPreferences?.saveStringValues("calls", "")
                myPreferences?.saveStringValues("visitslist", "")
                myPreferences?.saveStringValues("visits", "")
                myPreferences?.saveStringValues("otherslist", "")
                myPreferences?.saveStringValues("others", "")
                myPreferences?.saveStringValues("vclist", "")
                myPreferences?.saveStringValues("vc", "")
                myPreferences?.saveStringValues("emaillist", "")
                myPreferences?.saveStringValues("email", "")

            } else {
                myPreferences?.saveStringValues(slugValues + "list", "")
                myPreferences?.saveStringValues(slugValues, "")
            }


        }

        getMyPreference()?.saveStringValues(getMyPreference()?.keyRefreshList!!, "yes")
        // finish does not stop this method, so the calendar step below still runs and writes its
        // key.
        activity?.finish()



        val str = "The sending data to server $filterJsonArray"
        println(str)




        // Flattens the calendar filter array into a single JSON object keyed by slug and stores it
        // under "calendar_filter", where calandarFilterList reads it. For event_type and
        // activity_type an array keeps only its first element as a string, and "All" becomes "".
        // Other arrays are kept whole. For example, [{event_type:["visits"]}, {users:["5","7"]}]
        // gives {"event_type":"visits","users":["5","7"]}.
        if (slugValues == "calendar") {
            val newEventJsonArray = JSONObject()
            var valueObj: JSONArray
            for (i in 0 until filterJsonArray.length()) {
                val jsonObj = filterJsonArray.getJSONObject(i)
                // optJSONArray returns null when the value is a plain string. Those entries go to
                // the else branch and are stored as strings.
                if (jsonObj.optJSONArray("value") != null) {
                    valueObj = jsonObj.optJSONArray("value")
                    if (jsonObj.optString("slug") == "event_type" && valueObj.length() > 0) {
                        var value = valueObj.get(0).toString()
                        if (jsonObj.optString("slug") == "activity_type" && value == "All") {
                            value = ""
                        }
                        if (jsonObj.optString("slug") == "event_type" && value == "All") {
                            value = ""
                        }
                        newEventJsonArray.put(jsonObj.optString("slug"), value)
                    } else if (jsonObj.optString("slug") == "activity_type" && valueObj.length() > 0) {
                        var value = valueObj.get(0).toString()
                        if (jsonObj.optString("slug") == "activity_type" && value == "All") {
                            value = ""
                        }
                        newEventJsonArray.put(jsonObj.optString("slug"), value)
                    } else {
                        newEventJsonArray.put(jsonObj.optString("slug"), valueObj)

                    }

                } else {
                    var value = jsonObj.optString("value")
                    if (jsonObj.optString("slug") == "activity_type" && value == "All") {
                        value = ""
                    }
                    if (jsonObj.optString("slug") == "event_type" && value == "All") {
                        value = ""
                    }
                    newEventJsonArray.put(jsonObj.optString("slug"), value)

                }

            }
            myPreferences?.saveStringValues((slugValues + "_filter"), newEventJsonArray.toString())

        }
    }

    /**
     * Turns every form into one flat list of rows, taking block fields first and then top-level
     * fields, in response order. blocks, fields, customLabel, name, fieldType and trigger must all
     * be present, or the non-null assertions throw.
     */
    private fun makeSingleList() {
        val formList = ArrayList<Form>()

        // Only the index is used. Each form is read by position from formListData.
        for ((index, _) in formListData.withIndex()) {
            Log.e("index---->", index.toString())
            val allFields = formListData[index].fields

            val allBlocksFields = formListData[index].blocks


            for (blocks in allBlocksFields!!) {

                for (blockFields in blocks.fields!!) {
                    val formData = Form()
                    formData.name = blockFields.customLabel!!
                    formData.id = blockFields.name!!
                    formData.type = blockFields.fieldType!!
                    formData.field = blockFields
                    formData.trigger = blockFields.trigger!!
                    formData.related = blockFields.relatedField
                    formData.isParameter = true
                    formData.trigger = blockFields.trigger
                    formData.params = blockFields.param
                    formData.isRequired = blockFields.required
                    formData.inApp = blockFields.fieldshowinApp
                    formData.fieldfilter = blockFields.fieldfilter
                    formData.autocompleteType = blockFields.autocompleteType
                    formList.add(formData)
                }

            }


            for (fieldsOn in allFields!!) {
                val formData = Form()
                formData.id = fieldsOn.name!!
                formData.field = fieldsOn
                formData.isParameter = true
                formData.name = fieldsOn.customLabel!!
                formData.type = fieldsOn.fieldType!!
                formData.trigger = fieldsOn.trigger!!
                formData.isRequired = fieldsOn.required
                formData.related = fieldsOn.relatedField
                formData.inApp = fieldsOn.fieldshowinApp
                formData.autocompleteType = fieldsOn.autocompleteType
                formData.fieldfilter = fieldsOn.fieldfilter


                Log.e("name are---->", fieldsOn.name)
                formList.add(formData)
            }

        }


        // Rows are kept only if fieldfilter is true, their id is not one of the three listed, and
        // their field subtype is not text-like. For example, a filterable field with subtype
        // "phone" is dropped, and one with a null subtype is kept.
        val fileterTypes = arrayOf("number", "text", "phone", "email", "currency")
        val preApAdded = arrayOf("con_name", "phone", "email")


        val singleList = ArrayList<Form>()

        for (i in formList) {
            if (i.fieldfilter == true && !preApAdded.contains(i.id) && !fileterTypes.contains(i.field?.fieldSubType)) {
                singleList.add(i)

            }
        }
        // The filtered list replaces singleListData. addStaticFieldTriggerWise then adds,
        // restores, sorts and refreshes the adapter.
        singleListData = singleList

        addStaticFieldTriggerWise()
    }


    // this method for under stand the selection value
    fun getSelectionValue(value: Selection) {

        // value.position indexes singleListData. An index out of range throws.
        val fieldId = value.position

        val str = "the Value of setting filter  -->> " + value.name + "---" + singleListData!![fieldId].id
        println(str)
        Log.e("filter idd------->", singleListData!![fieldId].id!!)
        // A row that depends on this one is cleared before the new value is stored.
        checkRelatedPostionEmty(singleListData!![fieldId].id!!)

        singleListData!![fieldId].answer = value.name
        // For tech_type the selected name serves as the key. Every other field uses the selection
        // id.
        if (singleListData!![fieldId].id == "tech_type") {
            singleListData!![fieldId].key = value.name

        } else {
            singleListData!![fieldId].key = value.id

        }
        singleListData!![fieldId].package_id = value.packageID
        singleListData!![fieldId].package_name = value.packagename

        // Picking a product category puts the chosen category's id into the package row's related
        // value. After that, that row's related no longer equals the id of any field.
        if (singleListData!![fieldId].id == "product_cat") {
            if (singleListData?.find { it.id == "package" } != null) {
                singleListData?.find { it.id == "package" }?.related = value.id
            }
        }


        filterAdapter?.updateList(singleListData!!)


    }

    /**
     * Clears answer and key on the first row whose related equals the changed field's id, but only
     * if that row has a non-empty answer. Later rows with the same related value are left alone.
     */
    fun checkRelatedPostionEmty(id: String) {
        if (singleListData?.find { it.related == id } != null) {
            if (singleListData?.find { it.related == id }?.answer?.isNotEmpty()!!) {
                singleListData?.find { it.related == id }?.answer = ""
                singleListData?.find { it.related == id }?.key = ""
                return
            }
        }
    }



    // this method is under stand the callback for date time picker of from to date
    fun activityCallbackFromParent(data: Intent?) {

        // Reads the field id, one or two dates, and the filter string that the picker put in the
        // Intent. A null Intent fails the assertion below.
        val fieldId: String? = data?.getStringExtra("field_id")
        var date1: String = ""
        if (data!!.hasExtra("date1")) {
            date1 = data.getStringExtra("date1")!!
        }

        var date2 = ""
        if (data.hasExtra("date2")) {
            date2 = data.getStringExtra("date2")!!
        }
        var dateforFilter = data.getStringExtra("date_for_filter")
        // For the calendar, the filter string is rebuilt from the two "yyyy-MM-dd" dates. The end
        // date is adjusted by addStatic59time, and both are formatted with getUtcTime("without")
        // and joined by a comma.
        if (slugValues == "calendar") {
            val calStart = Calendar.getInstance()
            calStart.time = stringToDate(date1, "yyyy-MM-dd")

            val calEnd = Calendar.getInstance()
            calEnd.time = stringToDate(date2, "yyyy-MM-dd")

            calEnd.addStatic59time()

            dateforFilter = calStart.getUtcTime("without") + "," + calEnd.getUtcTime("without")
        }


        // A range is shown as "A[]B" and kept as "A,B" in dateFormat. A single date is stored as
        // is. In both cases the key gets the filter string. A fieldId that matches no row changes
        // nothing.
        if (singleListData?.find { it.id == fieldId } != null) {

            singleListData?.find { it.id == fieldId }?.apply {

                if (date2.length > 0) {
                    answer = date1 + "[]" + date2
                    dateFormat = date1 + "," + date2
                    key = dateforFilter
                } else {
                    answer = date1
                    dateFormat = date1
                    key = dateforFilter
                }


            }
        }


        filterAdapter?.updateList(singleListData!!)
    }


    /**
     * Parsing with a ParsePosition returns null instead of throwing when the text does not match.
     * A null input also gives null. SimpleDateFormat here uses the default locale.
     */
    private fun stringToDate(aDate: String?, aFormat: String): Date? {
        if (aDate == null) return null
        val pos = ParsePosition(0)
        val simpledateformat = SimpleDateFormat(aFormat)
        val stringDate: Date? = simpledateformat.parse(aDate, pos)
        return stringDate

    }


    //this for add static form for calander
    private fun calandarFilterList(): ArrayList<Form> {
        // Builds five fixed rows for the calendar: event type, planned/unplanned, date range,
        // district and users. The first two are pre-filled from "calendar_filter" and
        // "eventType_filter".
        val filterList = ArrayList<Form>()
        val eventList = Form()

        val optionsList = java.util.ArrayList<Options>()

        val optionsAll = Options()
        optionsAll.label = "All"
        optionsAll.value = "All"
        optionsList.add(optionsAll)

        val options1 = Options()
        options1.label = "Leads"
        options1.value = "leads"
        optionsList.add(options1)

        val options2 = Options()
        options2.label = "Visits"
        options2.value = "visits"
        optionsList.add(options2)

        val options3 = Options()
        options3.label = "Calls"
        options3.value = "calls"
        optionsList.add(options3)

        val options4 = Options()
        options4.label = "VC"
        options4.value = "vc"
        optionsList.add(options4)

        val options5 = Options()
        options5.label = "Email"
        options5.value = "email"
        optionsList.add(options5)

        val options6 = Options()
        options6.label = "Events"
        options6.value = "others"
        optionsList.add(options6)

        var event_type = myPreferences?.getStringValues("eventType_filter", "")
        Log.e("eventtype filter------>", event_type!!)


        // This and the other writes through field?. take effect only if Form() starts with a
        // non-null field.
        eventList.field?.options = optionsList
        eventList.name = "Type"
        eventList.id = "event_type"

        val calFilterArray = myPreferences?.getStringValues("calendar_filter", "")
        var jsonObj = JSONObject()
        if (calFilterArray?.isNotEmpty()!!) {
            jsonObj = JSONObject(calFilterArray)
        }

        // When the stored calendar object has event_type, the answer comes from
        // "eventType_filter": "all" in any case gives an empty key. Otherwise the text becomes the
        // answer and its lowercase form the key, so "Visits" gives key "visits". Without
        // event_type, the same rule applies only if that preference is non-empty.
        if (jsonObj.length() > 0 && jsonObj.has("event_type")) {
            if (event_type.equals("all", true)) {
                eventList.key = ""
            } else {
                eventList.answer = event_type as String
                eventList.key = event_type.toString().lowercase()
            }
        } else {
            val eventFilterSaved = myPreferences?.getStringValues("eventType_filter", "")
            if (eventFilterSaved?.isNotEmpty()!!) {
                event_type = myPreferences?.getStringValues("eventType_filter", "")
                if (event_type.equals("all", true)) {
                    eventList.key = ""
                } else {
                    eventList.answer = event_type
                    eventList.key = event_type?.lowercase()
                }

            }
        }
        eventList.field?.fieldType = "drop_spinner"

        eventList.isParameter = true
        filterList.add(eventList)

        val actype = Form()

        val optionsList1 = java.util.ArrayList<Options>()
        val optionsAll1 = Options()
        optionsAll1.label = "All"
        optionsAll1.value = ""
        optionsList1.add(optionsAll1)

        val options1_1 = Options()
        options1_1.label = "Planned"
        options1_1.value = "true"
        optionsList1.add(options1_1)

        val options1_2 = Options()
        options1_2.label = "UnPlanned"
        options1_2.value = "false"
        optionsList1.add(options1_2)

        val activityList = arrayListOf("visits", "calls", "others", "vc", "email")


        // Works out the effective event type. It starts from the stored calendar object, and a
        // non-empty "eventType_filter" overrides it. "all" and "leads" become "", "events" becomes
        // "others", and anything else is lowercased, so "Calls" becomes "calls".
        var eventType = ""
        if (jsonObj.length() > 0 && jsonObj.has("event_type")) {
            eventType = jsonObj.optString("event_type")
        }

        val eventFilterSaved = myPreferences?.getStringValues("eventType_filter", "")
        if (eventFilterSaved?.isNotEmpty()!!) {
            val eventType2 = myPreferences?.getStringValues("eventType_filter", "")
            if (eventType2.equals("all", true) || eventType2.equals("leads", true)) {
                eventType = ""
            } else if (eventType2.equals("events", true)) {
                eventType = "others"
            } else {
                eventType = eventType2?.lowercase()!!
            }
        }



        var activityType = ""
        // The saved planned/unplanned value is used only when the event type is one of the five
        // activity slugs.
        if (activityList.contains(eventType) && jsonObj.length() > 0 && jsonObj.has("activity_type")) {
            activityType = jsonObj.optString("activity_type")
        }


        // An empty value is shown as "All", "true" as "Planned", and any other value as
        // "UnPlanned". The key keeps the raw value.
        if (activityList.contains(eventType)) {
            if (activityType.isEmpty()) {
                actype.answer = "All"
                actype.key = activityType
            } else if (activityType == "true") {
                actype.answer = "Planned"
                actype.key = activityType
            } else {
                actype.answer = "UnPlanned"
                actype.key = activityType
            }

        } else {

            actype.answer = "All"
            actype.key = ""
        }

        actype.field?.options = optionsList1
        actype.name = "Planned/Unplanned"
        actype.id = "activity_type"
        actype.field?.fieldType = "drop_spinner"
        actype.isParameter = true

        // The planned/unplanned row stays disabled unless the event type is an activity slug.
        actype.totallyDisabled = !activityList.contains(eventType)






        filterList.add(actype)


        // A text field with the "date" subtype. Its answer is filled later through
        // activityCallbackFromParent, matched by row id.
        val daterange = Form()
        daterange.name = "Date Range"
        daterange.id = "daterange"
        daterange.field?.fieldType = "text"
        daterange.isParameter = true
        daterange.field?.fieldSubType = "date"
        filterList.add(daterange)

        val prc = Form()
        prc.name = "District"
        prc.id = "district"
        prc.field?.fieldType = "autocomplete"
        prc.field?.autocompleteType = "multiselect"
        prc.autocompleteType = "multiselect"
        prc.isParameter = true
        prc.field?.fieldSubType = "district"
        filterList.add(prc)

        val slect_user = Form()
        slect_user.name = "Users"
        slect_user.isParameter = true
        slect_user.id = "users"

        // The users row gets its own Fields object, so its type and subtype are set whatever
        // Form() starts with.
        val fields2 = Fields()
        fields2.fieldType = "autocomplete"
        fields2.autocompleteType = "multiselect"


        // Which user list the autocomplete offers depends on the event type. Activity slugs get
        // "subordinates", a saved "All" gets "user", and anything else, including no saved type,
        // gets "lead_incharge".
        if (activityList.contains(eventType)) {
            fields2.fieldSubType = "subordinates"
        } else if (eventType.equals("All", true) || event_type.equals("all", true) ||
            (eventFilterSaved.isEmpty() && jsonObj.has("event_type") && jsonObj.optString("event_type").isEmpty())) {
            fields2.fieldSubType = "user"
        } else {
            fields2.fieldSubType = "lead_incharge"

        }
        slect_user.autocompleteType = "multiselect"
        slect_user.field = fields2
        filterList.add(slect_user)


        return filterList
    }


    /**
     * A checkbox row with two fixed company options. Its selections are saved under the slug
     * "uc_name".
     */
    private fun addCompanyInList(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val option1 = Options()
        option1.isDefault = false
        option1.value = "AIPL"
        option1.label = "AIPL"
        options.add(option1)
        val option2 = Options()
        option2.isDefault = false
        option2.value = "AMSL"
        option2.label = "AMSL"
        options.add(option2)



        filterForm.name = "Company"
        filterForm.type = "checkbox"
        filterForm.id = "uc_name"
        filterForm.isParameter = true

        val fields = Fields()
        fields.options = options
        fields.fieldType = "checkbox"
        filterForm.field = fields


        return filterForm

    }

    /**
     * A checkbox row whose values are the codes "0", "1" and "2", while the labels are shown to
     * the user.
     */
    private fun addAccountTypeInList(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()

        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "0"
        accAll.label = "Non User"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "1"
        acc1.label = "User(Direct)"
        options.add(acc1)


        val acc3 = Options()
        acc3.isDefault = false
        acc3.value = "2"
        acc3.label = "User(InDirect)"
        options.add(acc3)

        filterForm.name = "Account Type"
        filterForm.type = "checkbox"
        filterForm.id = "direct_status"
        filterForm.isParameter = true

        val fields = Fields()
        fields.options = options
        fields.fieldType = "checkbox"
        filterForm.field = fields


        return filterForm

    }


    /**
     * An autocomplete over users. It has no options of its own, so its value comes from the
     * selection flow.
     */
    private fun addAccountInchargeSales(): Form {
        val filterForm = Form()
        filterForm.name = "Account Incharge Sales"
        filterForm.type = ""
        filterForm.isParameter = true
        filterForm.id = "account_incharge_sales"

        val fields = Fields()
        fields.fieldType = "autocomplete"
        fields.fieldSubType = "user"
        filterForm.field = fields


        return filterForm

    }

    private fun addAccountInchargeService(): Form {
        val filterForm = Form()
        filterForm.name = "Account Incharge Service"
        filterForm.type = ""
        filterForm.isParameter = true
        filterForm.id = "account_incharge_services"

        val fields = Fields()
        fields.fieldType = "autocomplete"
        fields.fieldSubType = "user"
        filterForm.field = fields


        return filterForm

    }

    /**
     * A checkbox row whose labels and values are the same three strings. It is saved under
     * "lead_type_probable_text".
     */
    private fun addLeadSource(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "Hot Lead"
        accAll.label = "Hot Lead"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "Cold Lead"
        acc1.label = "Cold Lead"
        options.add(acc1)


        val acc3 = Options()
        acc3.isDefault = false
        acc3.value = "Warm Lead"
        acc3.label = "Warm Lead"
        options.add(acc3)

        filterForm.name = "Probability Type"
        filterForm.type = "checkbox"
        filterForm.isParameter = true

        filterForm.id = "lead_type_probable_text"

        val fields = Fields()
        fields.options = options
        fields.fieldType = "checkbox"
        filterForm.field = fields


        return filterForm

    }


    /**
     * A radio row. The last option shows "21-50" but saves the value "Above 20". The other four
     * options send their label text unchanged.
     */
    private fun addLeadVisitCount(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "1-5"
        accAll.label = "1-5"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "6-10"
        acc1.label = "6-10"
        options.add(acc1)


        val acc3 = Options()
        acc3.isDefault = false
        acc3.value = "11-15"
        acc3.label = "11-15"
        options.add(acc3)


        val acc4 = Options()
        acc4.isDefault = false
        acc4.value = "16-20"
        acc4.label = "16-20"
        options.add(acc4)


        val acc5 = Options()
        acc5.isDefault = false
        acc5.value = "Above 20"
        acc5.label = "21-50"
        options.add(acc5)

        filterForm.name = "Visit Count"
        filterForm.type = "radio"
        filterForm.id = "visit_count"
        filterForm.isParameter = true

        val fields = Fields()
        fields.options = options
        fields.fieldType = "radio"
        filterForm.field = fields


        return filterForm

    }


    /**
     * Built the same way as the visit count row, including the last option's label and value, but
     * saved under "call_count".
     */
    private fun addLeadcallCount(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "1-5"
        accAll.label = "1-5"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "6-10"
        acc1.label = "6-10"
        options.add(acc1)


        val acc3 = Options()
        acc3.isDefault = false
        acc3.value = "11-15"
        acc3.label = "11-15"
        options.add(acc3)


        val acc4 = Options()
        acc4.isDefault = false
        acc4.value = "16-20"
        acc4.label = "16-20"
        options.add(acc4)


        val acc5 = Options()
        acc5.isDefault = false
        acc5.value = "Above 20"
        acc5.label = "21-50"
        options.add(acc5)

        filterForm.name = "Call Count"
        filterForm.type = "radio"
        filterForm.id = "call_count"
        filterForm.isParameter = true

        val fields = Fields()
        fields.options = options
        fields.fieldType = "radio"
        filterForm.field = fields


        return filterForm

    }

    private fun addLeadNextActivity(): Form {
        val filterForm = Form()
        filterForm.name = "Next Activity"
        filterForm.type = ""
        filterForm.id = "next_activity"
        filterForm.isParameter = true

        val fields = Fields()
        fields.fieldType = "text"
        fields.fieldSubType = "date"
        filterForm.field = fields

        return filterForm

    }

    private fun addLeadLastActivity(): Form {
        val filterForm = Form()
        filterForm.name = "Last Activity"
        filterForm.type = ""
        filterForm.id = "last_activity"
        filterForm.isParameter = true

        val fields = Fields()
        fields.fieldType = "text"
        fields.fieldSubType = "date"
        filterForm.field = fields


        return filterForm

    }

    /**
     * A radio row. The last option shows "5-10" but saves "Above 5". The first four send their
     * label text.
     */
    private fun addLeadProductVersion(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "1-2"
        accAll.label = "1-2"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "2-3"
        acc1.label = "2-3"
        options.add(acc1)

        val acc2 = Options()
        acc2.isDefault = false
        acc2.value = "3-4"
        acc2.label = "3-4"
        options.add(acc2)

        val acc3 = Options()
        acc3.isDefault = false
        acc3.value = "4-5"
        acc3.label = "4-5"
        options.add(acc3)

        val acc5 = Options()
        acc5.isDefault = false
        acc5.value = "Above 5"
        acc5.label = "5-10"
        options.add(acc5)

        filterForm.name = "Product Version"
        filterForm.type = "radio"
        filterForm.isParameter = true

        filterForm.id = "product_version"

        val fields = Fields()
        fields.options = options
        fields.fieldType = "radio"
        filterForm.field = fields


        return filterForm

    }

    private fun addLeadPaymentType(): Form {
        val filterForm = Form()
        val options = java.util.ArrayList<Options>()
        val accAll = Options()
        accAll.isDefault = false
        accAll.value = "Subscription"
        accAll.label = "Subscription"
        options.add(accAll)

        val acc1 = Options()
        acc1.isDefault = false
        acc1.value = "One Time"
        acc1.label = "One Time"
        options.add(acc1)

        filterForm.name = "Payment Type"
        filterForm.type = "radio"
        filterForm.isParameter = true

        filterForm.id = "payment_type"

        val fields = Fields()
        fields.options = options
        fields.fieldType = "radio"
        filterForm.field = fields


        return filterForm

    }

    /**
     * A date row for the activity slugs, saved under "createon". addCreatedDate builds the same
     * row under "createdate".
     */
    private fun addCreated(): Form {
        val filterForm = Form()
        filterForm.name = "Created"
        filterForm.id = "createon"
        filterForm.field?.fieldType = "text"
        filterForm.isParameter = true
        filterForm.field?.fieldSubType = "date"

        return filterForm

    }

    private fun addCreatedDate(): Form {
        val filterForm = Form()
        filterForm.name = "Created"
        filterForm.id = "createdate"
        filterForm.field?.fieldType = "text"
        filterForm.isParameter = true
        filterForm.field?.fieldSubType = "date"

        return filterForm

    }

    /**
     * An autocomplete row. getSelectionValue stores the picked name, not the id, as its key.
     */
    private fun addTechType(): Form {
        val filterForm = Form()
        filterForm.name = "Tech Type"
        filterForm.type = "autocomplete"
        filterForm.isParameter = true

        filterForm.id = "tech_type"


        val fields = Fields()
        fields.fieldType = "autocomplete"
        fields.fieldSubType = "tech_type"
        filterForm.field = fields

        return filterForm

    }

    private fun addWpStatus(): Form {
        val filterForm = Form()
        filterForm.name = "Wp Status"
        filterForm.id = "activity_wtp_status"
        filterForm.field?.fieldType = "text"
        filterForm.isParameter = true
        filterForm.field?.fieldSubType = "text"

        return filterForm

    }

    /**
     * A select row whose two values are "visit" and "calls". It goes only into the visits and
     * calls lists.
     */
    private fun addConverted(): Form {
        val filterForm = Form()
        filterForm.isParameter = true
        filterForm.name = "Converted Activity"
        filterForm.id = "converted"
        val options = java.util.ArrayList<Options>()


        val optionConverted = Options()
        optionConverted.label = "Converted to visit"
        optionConverted.value = "visit"
        options.add(optionConverted)

        val accAll2 = Options()
        accAll2.label = "Converted to call"
        accAll2.value = "calls"
        options.add(accAll2)

        filterForm.field?.options = options
        filterForm.field?.fieldType = "select"
        filterForm.isParameter = true

        return filterForm
    }

    /**
     * A user autocomplete saved under "u_dataid_text_show". Its type is set through field?., like
     * addSubordinate.
     */
    private fun addCreatedBy(): Form {
        val filterForm = Form()
        filterForm.name = "Created by"
        filterForm.id = "u_dataid_text_show"
        filterForm.field?.fieldType = "autocomplete"
        filterForm.isParameter = true
        filterForm.field?.fieldSubType = "user"

        return filterForm

    }

    private fun addSubordinate(): Form {
        val filterForm = Form()
        filterForm.name = "Subordinate"
        filterForm.id = "subordinates"
        filterForm.field?.fieldType = "autocomplete"
        filterForm.isParameter = true
        filterForm.field?.fieldSubType = "user"

        return filterForm

    }


    // this method is to create planned and Unplanned filters
    private fun addplanUnplanned(): Form {
        val filterForm = Form()
        filterForm.isParameter = true
        filterForm.name = "Planned/Unplanned"
        filterForm.id = "is_wtp"
        val options = java.util.ArrayList<Options>()


        val optionPlanned = Options()
        optionPlanned.label = "Planned"
        optionPlanned.value = "true"
        options.add(optionPlanned)

        val optionunPlanned = Options()
        optionunPlanned.label = "Unplanned"
        optionunPlanned.value = "false"
        options.add(optionunPlanned)

        filterForm.field?.options = options
        filterForm.field?.fieldType = "select"
        filterForm.isParameter = true

        return filterForm
    }

    /**
     * A select row with a single option whose value is "true". It is saved under the id
     * "reshcdule" exactly as spelled.
     */
    private fun addReschedule(): Form {
        val filterForm = Form()
        filterForm.isParameter = true
        filterForm.name = "Rescheduled"
        filterForm.id = "reshcdule"
        val options = java.util.ArrayList<Options>()


        val optionPlanned = Options()
        optionPlanned.label = "Rescheduled"
        optionPlanned.value = "true"
        options.add(optionPlanned)


        filterForm.field?.options = options
        filterForm.field?.fieldType = "select"
        filterForm.isParameter = true

        return filterForm
    }


}
