/*
 * Runs the Android screen for editing one week's plan: it loads the week's form data from the
 * server, shows one day's activities at a time, tracks a day type for each of the seven days, and
 * saves the whole week back as a draft or submits it. A week and year come from intent extras or
 * the spinners and reach getWeekDates, which fills the seven day tabs with dates and then calls
 * getAllWp. That response replaces wtpFormResponse and dayStatusArrayList, which the adapters,
 * spinner listeners and save calls then read and write. Edits arrive as EventBus events and
 * adapter clicks, change getDayWiseList, and call callAutoSaveAsDraft, which posts all of
 * wtpFormResponse unless the server marked the week read-only. Submitting goes through
 * calculationBeforeSaveOnServer, which checks the weekday and time, then the deadline and the
 * previous week's pending activities, before sendForApprovalOnServer posts with "submit".
 */
package com.melvivio.crm.classes.wp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.CheckMoreTimeResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.wp.FormData
import com.melvivio.crm.Response.AuthResponse.wp.PendingActResponse
import com.melvivio.crm.Response.AuthResponse.wp.SingleWp
import com.melvivio.crm.Response.AuthResponse.wp.WpResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.confirmationSendForApproval
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.convertedUtcIntoDate
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getDatetoCalender
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makeJobDayType
import com.melvivio.crm.Utils.makeStatusArray
import com.melvivio.crm.Utils.makeWeekLoopAddWp
import com.melvivio.crm.Utils.makeYearLoop
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.adapters.WeekSpinnerAdapter
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.pojo.WeekBottom
import com.melvivio.crm.pojo.weekYear
import com.melvivio.crm.retrofit.ServiceApi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_wp.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An activity that holds all plan state in fields; the server callbacks and spinner listeners run
 * on the main thread and share these fields, so their order of calls matters more than any single
 * method.
 */
class WpScreen : AppCompatActivity() {

    private var myPreferences: MyPreferences? = null
    /**
     * Two service instances come from the application object: serviceApiPost carries the trash,
     * save and approval calls, and serviceApiGet carries the week load and the two pre-submit
     * checks.
     */
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    /**
     * Its keys are used for the edit screen's extras; the adapter's view branch uses the imported
     * constant object instead.
     */
    private var constants: Constant? = null
    private var dayDateFormat: SimpleDateFormat? = null
    private var timeFormat: SimpleDateFormat? = null
    /**
     * A reused cursor: init positions it on the default week, and getWeekDates replaces it with
     * the week's first day before it derives the seven dates.
     */
    private var calendars: Calendar? = null
    private var linearManager: LinearLayoutManager? = null
    private var wpAdapter: WpAdapter? = null
    private var bottomWeekAdapter: BottomWpAdapter? = null
    /**
     * The plan's week number, counted from 1; the week spinner's index for it is getSelectedWeek -
     * 1.
     */
    private var getSelectedWeek: Int = 0
    /**
     * The int form of weekYear; the two are kept in step, and getWeekDates rebuilds the week
     * spinner when they differ.
     */
    private var weekYearis: Int = 0
    /**
     * Set only by a touched day-type change and cleared on every week change; the back button
     * saves a draft only when it is true.
     */
    var editedWP = false
    private var getSelectedWeekDay: Int = 0
    /**
     * True only while a user-started pick on the status spinner is being handled, so selections
     * made in code leave the status text alone.
     */
    var wpSpinner = false
    /**
     * The selected day's activities as shown by wpAdapter; addDataOnAdapter takes it from
     * wtpFormResponse, and callAddWtpOnServer posts wtpFormResponse, not this list.
     */
    private var getDayWiseList: ArrayList<SingleWp>? = null
    /**
     * Rebuilt in each onStart and reused by every FAB item; each click overwrites the same extra
     * keys before starting it.
     */
    private var addFormIntent: Intent? = null
    var weekYear = ""
    var currentweek: Int? = 0
    var currentyear: String? = ""
    /**
     * "0" means read-only as sent by the server, and the FAB click sets "1" or "2" from the date
     * check; it stays "" until the first load, and only "0" stops the draft save.
     */
    private var getCanEdit = ""
    /**
     * The stage text from the last load, or the local status after a save; the view branch
     * compares it with "awaiting approval" ignoring case.
     */
    private var getCurrentWpStatus = ""
    private var getSelectedTag = "monday"
    /**
     * Stays -1 until a row is clicked; the wp_trash and local_wp_update_values events index the
     * list with it, so a row click has to come first or the list access throws.
     */
    private var getSelectionPositionFromList = -1
    /**
     * Seven tabs from Monday to Sunday; an index here is the same day as in dayStatusArrayList,
     * getSelectedWeekDay and checkListSizeForSave.
     */
    private var weekBottomList: ArrayList<WeekBottom> = ArrayList<WeekBottom>()
    /**
     * An empty FormData until getAllWp succeeds; the day lists, the day types and the week and
     * year that get posted all live here.
     */
    private var wtpFormResponse: FormData = FormData()
    /**
     * Set on a finger press on the day-type spinner and cleared after the autosave or the comment
     * screen's result, so only user picks lead to saving or opening that screen.
     */
    var touchdayStatus = false
    /**
     * The last day type picked that is not office; onActivityResult puts the spinner back on it
     * when no comment was added.
     */
    var selectedTask: String? = ""
    /**
     * The last office pick; onActivityResult selects it again once a comment was added.
     */
    var selectedTaskOffice: String? = ""
    /**
     * True after a draft save succeeds, so picking status position 1 again still shows "Saved as
     * Draft".
     */
    var draft = false
    /**
     * Day types by index, 0 for Monday to 6 for Sunday; a null or empty entry counts as working in
     * the fill check, and getDayStatus maps it to spinner position 0.
     */
    private var dayStatusArrayList = arrayOfNulls<String>(7)

    /**
     * The tabs are built before init because init hands weekBottomList to BottomWpAdapter, and the
     * week selection made there leads to getWeekDates, which writes into all seven entries.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        // Paired with the unregister in onDestroy; getUpdatedLocalWP receives events only between
        // the two.
        EventBus.getDefault().register(this)
        setContentView(R.layout.fragment_wp)
        makeWeekBottomArray()
        init()
    }

    /**
     * A fresh Intent on each start, so extras from an earlier FAB click do not carry over after
     * another screen returns.
     */
    override fun onStart() {
        super.onStart()
        println("WP Screen On START")
        addFormIntent = Intent(
            this@WpScreen,
            ActivityEditScreen::class.java
        )
    }

    /**
     * Unregistering here ends event delivery for this instance; events posted after this no longer
     * reach getUpdatedLocalWP.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("WP Screen On Destroy")
        EventBus.getDefault().unregister(this)
    }

    /**
     * The FAB items store "" under keyRefreshList before opening the edit screen, and
     * checkPreviousActivity stores "back" before opening PendingActivities; so returning from
     * PendingActivities reloads the week, while returning from the edit screen does not.
     */
    override fun onResume() {
        super.onResume()

        if (myPreferences?.getStringValues(myPreferences?.keyRefreshList!!)?.length!! > 0) {
            getAllWp()
        }
    }

    /**
     * Handles all plan events on the main thread; event.check picks the action, and for the two
     * list edits event.data is a JSON array of Form entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUpdatedLocalWP(event: AnyEvent) {
        // Each Form's id names a SingleWp field; with a non-empty key the field gets the key and
        // id + "_text_show" gets the answer, otherwise the field gets the answer. Example: id
        // "status", key "2", answer "Done" writes status = "2" and status_text_show = "Done".
        if (event.check == "local_wp_update_values") {
            val type1 = object : TypeToken<ArrayList<Form>>() {}.type
            val list = Gson().fromJson<java.util.ArrayList<Form>>(event.data.toString(), type1)
            val gson = Gson()
            // The selected row is turned into a JSONObject so fields can be overwritten by name,
            // then parsed back with Gson; JSON names that SingleWp has no field for are dropped on
            // that parse.
            val jsonElement =
                JSONObject(gson.toJson(getDayWiseList?.get(getSelectionPositionFromList)))

            for (k: Form in list) {
                val key = k.key
                val answer = k.answer
                val id = k.id
                // Every Form needs a non-null key; a null key throws before the row is changed.
                if (key!!.isNotEmpty()) {
                    jsonElement.put(id + "_text_show", answer)
                    jsonElement.put(id, key)
                } else {
                    jsonElement.put(id, answer)
                }
                println("The Updated Value ${k.id} and ${k.answer} and ${k.key}")
            }


            val wp = Gson().fromJson(jsonElement.toString(), SingleWp::class.java)
            // Removing and inserting at the same index keeps the row's place in the day's order.
            getDayWiseList?.removeAt(getSelectionPositionFromList)
            getDayWiseList?.add(getSelectionPositionFromList, wp)
            wpAdapter?.updateList(getDayWiseList!!)
            callAutoSaveAsDraft()
        } else if (event.check == "obtain_time") {
            sendForApproval()
        } else if (event.check == "send_for_approval_confirmations") {
            calculationBeforeSaveOnServer()
        } else if (event.check == "add_new") {
            val type1 = object : TypeToken<ArrayList<Form>>() {}.type
            val list = Gson().fromJson<java.util.ArrayList<Form>>(event.data.toString(), type1)
            val jsonElement = JSONObject(Gson().toJson(SingleWp()))
            for (k: Form in list) {
                val key = k.key
                val answer = k.answer
                val id = k.id
                if (key!!.isNotEmpty()) {
                    if (id == "participants" || id == "contact" || id == "lead_followers_sales") {
                        val theUpdatedValueList =
                            key.split(",").map { it.trim() }
                        val jsonArray = JSONArray()
                        theUpdatedValueList.forEach { jsonArray.put(it) }
                        jsonElement.put(id, jsonArray)
                    } else {
                        jsonElement.put(id, key)
                    }
                    jsonElement.put(id + "_text_show", answer)
                } else {
                    jsonElement.put(id, answer)
                }

            }

            val wp = Gson().fromJson(jsonElement.toString(), SingleWp::class.java)
            // The new row is appended after the existing ones for the selected day.
            getDayWiseList?.add(getDayWiseList?.size!!, wp)
            wpAdapter?.updateList(getDayWiseList!!)
            callAutoSaveAsDraft()
        } else if (event.check == "wp_trash") {
            callTrashActivity()
        } else if (event.check == "wp_adapter_re_schedule") {
            getAllWp()
        }
    }

    /**
     * Only Monday starts selected, which matches the defaults getSelectedTag = "monday" and
     * getSelectedWeekDay = 0; each tag is a key that addDataOnAdapter maps to a FormData day list.
     */
    private fun makeWeekBottomArray() {
        val monday = WeekBottom()
        monday.name = "MON"
        monday.isSelected = true
        monday.tag = "monday"
        weekBottomList.add(monday)

        val tuesday = WeekBottom()
        tuesday.name = "TUE"
        tuesday.tag = "tuesday"
        weekBottomList.add(tuesday)

        val wednesday = WeekBottom()
        wednesday.name = "WED"
        wednesday.tag = "wednesday"
        weekBottomList.add(wednesday)

        val thursday = WeekBottom()
        thursday.name = "THU"
        thursday.tag = "thursday"
        weekBottomList.add(thursday)

        val friday = WeekBottom()
        friday.name = "FRI"
        friday.tag = "friday"
        weekBottomList.add(friday)

        val saturday = WeekBottom()
        saturday.name = "SAT"
        saturday.tag = "saturday"
        weekBottomList.add(saturday)

        val sunday = WeekBottom()
        sunday.name = "SUN"
        sunday.tag = "sunday"
        weekBottomList.add(sunday)
    }

    /**
     * Sets up the services, chooses the starting week and year, builds all adapters and spinners,
     * and sets the listeners last; the week spinner's selection then drives the first load.
     */
    private fun init() {
        constants = Constant()
        getDayWiseList = java.util.ArrayList()

        myPreferences = MyPreferences(this)

        // The services and database come from the application object; database is the imported
        // property, set here for code outside this screen too.
        serviceApiGet = this.getAppContext()!!.getServiceApiGet()
        serviceApiPost = this.getAppContext()!!.getServiceApiPost()
        database = this.getAppContext()!!.getDatabase()
        topBar.setBackgroundColor(this.changeTopBarColor()!!)
        tvNoData.text = "Loading, please wait"

        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        dayDateFormat = SimpleDateFormat("dd", Locale.getDefault())
        // With the German locale, weeks begin on Monday and need four days in the new year, so
        // week numbers follow ISO 8601.
        calendars = Calendar.getInstance(Locale.GERMANY)
        // The week comes from "week" with an optional "weekYear", else from
        // "AddOnWeek"/"AddOnYear", else it is next week, as the add button of the list opens.
        if (intent.hasExtra("week")) {
            getSelectedWeek = intent.getIntExtra("week", 0)
            if (intent.hasExtra("weekYear")) {
                weekYearis = intent.getIntExtra("weekYear", 0)
                weekYear = weekYearis.toString() + ""
            } else {
                weekYearis = calendars!!.weekYear
                weekYear = weekYearis.toString() + ""
            }

            Log.e("WpScreen1------>", getSelectedWeek.toString())
        } else if (intent.hasExtra("AddOnWeek")) {
            getSelectedWeek = intent.getIntExtra("AddOnWeek", 0)
            weekYearis = intent.getIntExtra("AddOnYear", 0)
            weekYear = weekYearis.toString() + ""
        } else {
            // Adding one week before reading moves to next week. Example: in week 52 of a 52-week
            // year this gives week 1, and weekYear moves to the next year.
            calendars!!.add(Calendar.WEEK_OF_YEAR, 1)
            getSelectedWeek = calendars!!.get(Calendar.WEEK_OF_YEAR)
            weekYearis = calendars!!.weekYear
            weekYear = weekYearis.toString() + ""
        }
        currentyear = weekYear

        // The adapter reports a row position and a check string; the position is stored before the
        // branch so later events can address the same row.
        wpAdapter = WpAdapter(this, object : onActivityAdapterClick {
            override fun onItemClick(position: Int, check: String) {
                getSelectionPositionFromList = position

                if (check == "trash") {

                } else if (check == "view") {
                    val wp = getDayWiseList!![position]
                    val bundle = Bundle()
                    bundle.putString(constant?.itemId, wp.activity_id)
                    bundle.putString(constant?.itemEmail, "")
                    bundle.putString(constant?.itemPhone, "")
                    bundle.putString(constant?.itemName, wp.activity_type)
                    bundle.putString(constant?.itemFillID, "")

                    val intent = Intent(this@WpScreen, ActivityDetailScreen::class.java)
                    if ((getCurrentWpStatus.lowercase()) == "awaiting approval") {
                        println("IN AWAITING APPROVAL DONE")
                        bundle.putString(constant?.wpAwaitingApproval, "yes")
                    }

                    intent.putExtra(constant?.itemBundle, bundle)
                    startActivity(intent)
                } else if (check == "remove") {
                    // Removes only when the index is inside the list, but the adapter refresh and
                    // the draft save run either way.
                    if (getSelectionPositionFromList <= getDayWiseList!!.size - 1)
                        getDayWiseList?.removeAt(getSelectionPositionFromList)

                    wpAdapter?.updateList(getDayWiseList!!)
                    callAutoSaveAsDraft()

                } else {
                    // Any other check string opens the edit screen for the row; the whole row goes
                    // as JSON in wp_detail only when activity_id is empty, and otherwise only the
                    // id and type are passed.
                    val wp = getDayWiseList!![position]
                    val idWp = wp.activity_id
                    val gson = Gson().toJson(wp)
                    val intent = Intent(
                        this@WpScreen,
                        ActivityEditScreen::class.java
                    )
                    intent.putExtra(constants!!.itemName, wp.activity_type)
                    intent.putExtra(constants!!.itemId, wp.activity_id)
                    intent.putExtra("wp_activity_edit", "yes")
                    if (idWp!!.isEmpty()) {
                        intent.putExtra("wp_detail", gson.toString())
                    }
                    startActivity(intent)
                }
            }

        }
        )

        // A tab click sets the day index and tag, fills the list from wtpFormResponse, then moves
        // the day-type spinner through getDayStatus, whose listener writes that type back for the
        // new index; any exception is only printed.
        bottomWeekAdapter = BottomWpAdapter(this, weekBottomList, object : SelectionClickListener {
            override fun onSelectionClick(position: Int, check: Int) {
                try {
                    getSelectedWeekDay = position
                    getSelectedTag = weekBottomList[position].tag!!
                    addDataOnAdapter(getSelectedTag)
                    getDayStatus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        linearManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearManager

        // The day tabs scroll sideways; the activity list below is vertical.
        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        bottomRV?.layoutManager = manager
        bottomRV?.adapter = bottomWeekAdapter

        val manager1 = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
        recyclerView?.layoutManager = manager1
        recyclerView?.adapter = wpAdapter

        //new week spinner
        if (getSelectedWeek == 0) getSelectedWeek = 1
        // getSelectedWeek is passed as the adapter's selected week; the zero check above keeps it
        // at least 1.
        weekSpinner?.adapter =
            WeekSpinnerAdapter(
                applicationContext,
                makeWeekLoopAddWp(
                    weekYearis
                ),
                false,
                getSelectedWeek
            )
        yearSpinner?.adapter = SpinnerAdapter(
            applicationContext,
            R.layout.inflate_spinner_item,
            makeYearLoop()
        )
        wpStatusSpinner?.adapter = SpinnerAdapter(
            this@WpScreen,
            R.layout.inflate_spinner_item,
            makeStatusArray()
        )
        dayStatusSpinner?.adapter = SpinnerAdapter(
            this@WpScreen,
            R.layout.inflate_spinner_item,
            makeJobDayType()
        )


        if (intent.hasExtra("week")) {
            getSelectedWeek = intent.getIntExtra("week", 0)
            if (getSelectedWeek == 0) {
                getSelectedWeek = 1
            }
        }

        // Selects the week only when the year's list has that many entries, at index week - 1. The
        // spinner delivers this selection after layout to the listener set in allSpinnerListeners,
        // and its getWeekDates call does the first getAllWp.
        if (makeWeekLoopAddWp(weekYearis).size >= getSelectedWeek)
            weekSpinner?.setSelection(getSelectedWeek - 1)

        // The year spinner shows weekYearis, looked up by its string in makeYearLoop.
        yearSpinner.setSelection(makeYearLoop().indexOf(weekYearis.toString()))
        weekYear = weekYearis.toString() + ""

        clickListeners()
        allSpinnerListeners()
        floatingButtonClickListeners()

    }

    /**
     * Set only by a finger press on the year spinner, so the spinner's own first callback and
     * selections made in code do not rebuild the week list.
     */
    private var touchYear = false

    /**
     * Wires the week, year, day-type and status spinners; the last three use a touch flag to tell
     * user picks from picks made in code.
     */
    private fun allSpinnerListeners() {
        weekSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                pos: Int,
                id: Long
            ) {
                Log.e("item click----->", weekYearis.toString() + "")


                // pos indexes the same list that makeWeekLoopAddWp(weekYearis) built for the
                // adapter, so weekNo here is the picked week.
                val weekare = makeWeekLoopAddWp(weekYearis)[pos]
                getSelectedWeek = weekare.weekNo!!
                // A week change returns the tabs to the first day and clears editedWP, so pending
                // edits of the old week are not saved by the back button.
                bottomWeekAdapter?.setSelectedValueAtStart()
                editedWP = false
                getWeekDates(weekare)


            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        })


        // Returning false lets the spinner still handle the touch and open its list.
        yearSpinner.setOnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchYear = true
                }
            }
            false
        }

        yearSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A year change rebuilds the week list for that year and selects its first entry,
                // which runs the week listener and loads that week; the highlight is updated for
                // every pick.
                if (touchYear) {
                    weekYearis = makeYearLoop()[position]!!.toInt()
                    weekYear = makeYearLoop()[position]!!
                    weekSpinner?.adapter =
                        WeekSpinnerAdapter(
                            applicationContext,
                            makeWeekLoopAddWp(
                                weekYearis
                            ),
                            false,
                            0
                        )
                    weekSpinner?.setSelection(0)
                    touchYear = false

                }
                (yearSpinner?.adapter as SpinnerAdapter).changeSelectedPosition(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        })


        // Same pattern as the year spinner: the press only marks the next pick as the user's.
        dayStatusSpinner.setOnTouchListener { v, event ->
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                touchdayStatus = true
            }

            false
        }

        // Writes the picked type for the selected day into dayStatusArrayList and wtpFormResponse,
        // and on a user pick either opens the comment screen or saves a draft.
        dayStatusSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {

                // This also runs for programmatic selections, such as getDayStatus after a load or
                // day change. The type is written either way, but editedWP, the comment screen
                // and autosave only follow a touch.
                dayStatusArrayList[getSelectedWeekDay] = makeJobDayType()[position]!!


                // Only a touched pick marks the plan as edited for the back button.
                if (touchdayStatus) editedWP = true
                // Office and non-office picks are remembered apart so onActivityResult can put
                // either one back on the spinner.
                val typeSelected = makeJobDayType()[position]!!
                if (!typeSelected.equals("office", true))
                    selectedTask = typeSelected
                else
                    selectedTaskOffice = typeSelected

                // wtpFormResponse gets the lowercased type, while dayStatusArrayList keeps the
                // spelling from makeJobDayType; code that reads the array lowercases or ignores
                // case.
                var isOffice = false
                if (getSelectedWeekDay == 0) {
                    wtpFormResponse.selectedDayTypemonday = makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypemonday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 1) {
                    wtpFormResponse.selectedDayTypetuesday = makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypetuesday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 2) {
                    wtpFormResponse.selectedDayTypewednesday =
                        makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypewednesday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 3) {
                    wtpFormResponse.selectedDayTypethursday =
                        makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypethursday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 4) {
                    wtpFormResponse.selectedDayTypefriday =
                        makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypefriday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 5) {
                    wtpFormResponse.selectedDayTypesaturday =
                        makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypesaturday == "office")
                        isOffice = true

                } else if (getSelectedWeekDay == 6) {
                    wtpFormResponse.selectedDayTypesunday =
                        makeJobDayType()[position]?.lowercase()!!
                    if (wtpFormResponse.selectedDayTypesunday == "office")
                        isOffice = true

                }

                (dayStatusSpinner?.adapter as SpinnerAdapter).changeSelectedPosition(position)
                // The English day name goes to the comment screen as "dayIs".
                val properDay = getDayProperName(getSelectedWeekDay.toString())
                // A touched office pick opens the comment screen only when selectedTask is not
                // empty. Example: a day loaded as working sets selectedTask, so picking office
                // opens comments; a day loaded as office has selectedTask cleared by getDayStatus,
                // so picking office again just saves.
                if (touchdayStatus) {
                    if (isOffice && selectedTask!!.isNotEmpty()) {
                        val intent = Intent(applicationContext, WPDetailMain::class.java)
                        intent.putExtra("week", getSelectedWeek.toString())
                        intent.putExtra("year", weekYear)
                        intent.putExtra("from", "wtp_comments")
                        intent.putExtra("dayIs", properDay)
                        startActivityForResult(intent, 2)
                    } else {
                        touchdayStatus = false
                        callAutoSaveAsDraft()

                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        })

        // Marks the next status pick as the user's; taps on statusText set the same flag.
        wpStatusSpinner?.setOnTouchListener { v, event ->
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                wpSpinner = true
            }

            false
        }
        // The status spinner mirrors the pick into statusText; position 0 works as a placeholder,
        // and position 1 is the draft entry that the tick icon treats as a draft save.
        wpStatusSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                pos: Int,
                id: Long
            ) {
                Log.e(
                    "on item clicked--->",
                    wpSpinner.toString() + "----" + makeStatusArray()[pos]
                )
                if (wpSpinner) {
                    val isserver = makeStatusArray()[pos]!!
                    Log.e("inside condition--->", isserver)
                    // A real pick shows its text; on position 1 after a draft save the text stays
                    // "Saved as Draft", and any other pick clears draft.
                    if (pos > 0) {
                        findViewById<TextNormal>(R.id.statusText).text = makeStatusArray()[pos]
                        if (draft && pos == 1) {
                            findViewById<TextNormal>(R.id.statusText).text =
                                "Saved as Draft"
                        } else {
                            draft = false
                        }
                    } else {
                        // Picking the placeholder restores the current status text and moves the
                        // spinner to position 1; the callback this causes comes after wpSpinner is
                        // reset and changes nothing.
                        findViewById<TextNormal>(R.id.statusText).text = getCurrentWpStatus
                        findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(1)
                    }
                    wpSpinner = false
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                Log.e("nothing selecte--", "------")
            }

        })
    }

    /**
     * Handles the comment screen started with request code 2 from the day-type listener; data has
     * to be present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2) {
            // Cleared before the selections below so the listener writes the type but does not
            // open the comment screen again.
            touchdayStatus = false

            Log.e(
                "Comment_Added---->",
                data?.getBooleanExtra("comment_Added", false).toString()
            )
            // After a comment the spinner goes back to the office entry and the week is saved;
            // without one it returns to the last non-office type, and the save runs only when such
            // a type is known. indexOf gives -1 when the name is not in makeJobDayType.
            if (data!!.getBooleanExtra("comment_Added", false)) {
                val lastSelectedOffice = makeJobDayType().indexOf(selectedTaskOffice)
                Log.e("lastSelect office->", lastSelectedOffice.toString())
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(
                    lastSelectedOffice
                )

                callAutoSaveAsDraft()
            } else {
                Log.e("selectedTask---->", selectedTask.toString())
                if (selectedTask!!.isNotEmpty()) {
                    val lastSelect = makeJobDayType().indexOf(selectedTask)
                    Log.e("lastSelect---->", lastSelect.toString())
                    findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(
                        lastSelect
                    )
                    callAutoSaveAsDraft()
                }


            }
        }
    }

    /**
     * Maps a day index given as a string, "0" for Monday through "6" for Sunday, to its English
     * name; any other text gives "".
     */
    private fun getDayProperName(selectedWeekDay: String): String {
        var day = ""
        when (selectedWeekDay) {
            "0" -> {
                day = "Monday"
            }
            "1" -> {
                day = "Tuesday"
            }
            "2" -> {
                day = "Wednesday"
            }
            "3" -> {
                day = "Thursday"
            }
            "4" -> {
                day = "Friday"
            }
            "5" -> {
                day = "Saturday"
            }
            "6" -> {
                day = "Sunday"
            }
        }
        return day
    }

    /**
     * Sends the system back through backIcon so the same draft save rule applies.
     */
    override fun onBackPressed() {
        backIcon?.performClick()
    }


    private fun clickListeners() {
        backIcon?.setOnClickListener {

            // Saves a draft only after a touched edit on a week that is not read-only; finish()
            // runs at once, without waiting for the save's answer.
            if (editedWP && getCanEdit != "0") {
                Log.e("saved draft", "----")

                callAutoSaveAsDraft()

            }

            finish()
        }
        // Position 0 asks for a choice, position 1 saves a draft with messages shown, and any
        // other position checks the week before submitting.
        tickIcon?.setOnClickListener {

            if (findViewById<SpinnerReselect>(R.id.wpStatusSpinner).selectedItemPosition == 0) {
                this.toast("please select any option")
            } else if (findViewById<SpinnerReselect>(R.id.wpStatusSpinner).selectedItemPosition == 1) {

                callAddWtpOnServer("draft", true)
            } else {
                Log.e("check------", "send approval")
                var canSave = true
                // Each day whose type is working or empty needs at least one activity; the first
                // empty one stops the submit with a message built from its tag. A day with a null
                // type skips the check, since its lowercased value is null. Example: Tuesday
                // working with no rows gives the Tuesday message.
                for (position in 0..dayStatusArrayList.size - 1) {
                    if (dayStatusArrayList[position]?.lowercase() == "working" || dayStatusArrayList[position]?.lowercase() == "") {
                        if (checkListSizeForSave(position) == 0) {
                            confirmationSendForApproval(
                                this,
                                "Please Fill ${makeFirstLetterCapital(weekBottomList[position].tag)} First",
                                ""
                            )
                            canSave = false
                            break
                        }
                    }
                }
                // The confirmation carries the check "send_for_approval_confirmations", which
                // comes back as an event and runs calculationBeforeSaveOnServer.
                if (canSave)
                    confirmationSendForApproval(
                        this,
                        "",
                        "send_for_approval_confirmations"
                    )
            }
        }

        // Opening the spinner from the text counts as a user pick, so the choice is applied.
        statusText.setOnClickListener {
            wpSpinner = true
            wpStatusSpinner?.performClick()
        }

    }

    /**
     * Colours the FAB menu, then sets its open rule and the item clicks that start the edit screen
     * for a new activity on the selected day.
     */
    private fun floatingButtonClickListeners() {

        fab_menu.menuButtonColorNormal = this.changeTopBarColor()!!
        fab_menu.menuButtonColorPressed = ContextCompat.getColor(this, R.color.form_header_color)

        this.makeFabMenuLabelBackground(fabmenuVisit)
        this.makeFabMenuLabelBackground(fabmenuCall)
        this.makeFabMenuLabelBackground(fabmenuEvewnt)
        this.makeFabMenuLabelBackground(fabmenuVC)
        this.makeFabMenuLabelBackground(fabmenuEmailWP)

        // The selected day's completeDate plus seven days is compared with now. Example: a day ten
        // days back still lies three days in the past after adding seven, so getCanEdit becomes
        // "2" and adding is refused; a day five days back gives "1".
        fab_menu?.setOnMenuButtonClickListener {

            val tef =
                weekBottomList[getSelectedWeekDay].completeDate!!
            val date = tef.getDate()
            val calendar = Calendar.getInstance(Locale.GERMANY)
            calendar.time = date
            val currentDateCalender = Calendar.getInstance(Locale.GERMANY)

            calendar.add(Calendar.DAY_OF_MONTH, 7)
            Log.e("wpdate is---->", "${calendar.time}----CURRENT---${currentDateCalender.time}")
            if (calendar.time.compareTo(currentDateCalender.time) < 0) {
                getCanEdit = "2"
            } else {
                getCanEdit = "1"
            }

            if (getCanEdit == "0") {
                this.toast("You can't add any Activity")
                return@setOnMenuButtonClickListener
            } else if (getCanEdit == "2") {
                this.toast("Activity date can not be less than 7 days from the current date")
                return@setOnMenuButtonClickListener
            }


            // Holiday and leave days take no new activities; office days hide the visit and event
            // items, and closeShadowAndMenus shows them again.
            if (dayStatusArrayList[getSelectedWeekDay].equals(
                    "holiday", true
                ) || dayStatusArrayList[getSelectedWeekDay].equals(
                    "leave", true
                )
            ) {
                this.toast("You can't add any activity on Holiday or Leave")

                return@setOnMenuButtonClickListener
            } else if (dayStatusArrayList[getSelectedWeekDay].equals("office", ignoreCase = true)
            ) {
                fabmenuVisit.visibility = View.GONE
                fabmenuEvewnt.visibility = View.GONE
            }


            if (fab_menu.isOpened)
                closeShadowAndMenus()
            else {
                fab_menu.open(true)
                shadowView?.visibility = View.VISIBLE

            }
        }

        // Each item clears keyRefreshList so onResume does not reload on return, then passes the
        // type, the WTP flag, the selected day's date and an empty wp_detail.
        fabmenuCall.setOnClickListener {
            closeShadowAndMenus()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            addFormIntent?.putExtra(constants!!.itemName, "calls")
            addFormIntent?.putExtra(constants!!.isForWtp(), "true")
            addFormIntent?.putExtra(
                constants!!.wtpDate,
                weekBottomList[getSelectedWeekDay].completeDate
            )
            addFormIntent?.putExtra("wp_detail", "")
            startActivity(addFormIntent)
        }
        fabmenuVisit.setOnClickListener {
            closeShadowAndMenus()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            addFormIntent?.putExtra(constants!!.itemName, "visits")
            addFormIntent?.putExtra(
                constants!!.wtpDate,
                weekBottomList[getSelectedWeekDay].completeDate
            )
            addFormIntent?.putExtra(constants!!.isForWtp(), "true")
            addFormIntent?.putExtra("wp_detail", "")
            startActivity(addFormIntent)
        }
        fabmenuEvewnt.setOnClickListener {
            closeShadowAndMenus()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            addFormIntent?.putExtra(constants!!.itemName, "others")
            addFormIntent?.putExtra(constants!!.isForWtp(), "true")
            addFormIntent?.putExtra("wp_detail", "")
            addFormIntent?.putExtra(
                constants!!.wtpDate,
                weekBottomList[getSelectedWeekDay].completeDate
            )

            startActivity(addFormIntent)
        }
        fabmenuVC.setOnClickListener {
            closeShadowAndMenus()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            addFormIntent?.putExtra(constants!!.itemName, "vc")
            addFormIntent?.putExtra(constants!!.isForWtp(), "true")
            addFormIntent?.putExtra("wp_detail", "")
            addFormIntent?.putExtra(
                constants!!.wtpDate,
                weekBottomList[getSelectedWeekDay].completeDate
            )

            startActivity(addFormIntent)
        }
        fabmenuEmailWP?.setOnClickListener {
            closeShadowAndMenus()
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            addFormIntent?.putExtra(constants!!.itemName, "email")
            addFormIntent?.putExtra(constants!!.isForWtp(), "true")
            addFormIntent?.putExtra("wp_detail", "")
            addFormIntent?.putExtra(
                constants!!.wtpDate,
                weekBottomList[getSelectedWeekDay].completeDate
            )

            startActivity(addFormIntent)
        }
        shadowView?.setOnClickListener { closeShadowAndMenus() }
    }

    /**
     * The menu closes with its animation at once, while the shadow is hidden and the items shown
     * again 400 ms later on the main thread.
     */
    private fun closeShadowAndMenus() {
        Handler().postDelayed({
            shadowView?.visibility = View.GONE
            fabmenuVisit.visibility = View.VISIBLE
            fabmenuEvewnt.visibility = View.VISIBLE
            fabmenuCall.visibility = View.VISIBLE
        }, 400)
        fab_menu.close(true)


    }

    /**
     * Turns a picked week entry into seven tab dates and loads the week; weeData is parsed from
     * its text before "to", with any leading "(" removed, as the week's first day.
     */
    fun getWeekDates(weekare: weekYear) {
        Log.e("weeeek arrrreee--->", weekare.weeData)
        calendars =
            weekare.weeData.split("to")[0].removePrefix("(").getDatetoCalender()
        // When the int and string years differ, this branch only rebuilds the week list with the
        // current week preselected, and fills no dates and loads nothing.
        if (weekYearis != weekYear.toInt()) {
            weekYearis = weekYear.toInt()
            weekSpinner?.adapter = WeekSpinnerAdapter(
                applicationContext,
                makeWeekLoopAddWp(
                    weekYearis
                ),
                false, getSelectedWeek
            )

        } else {
            // Each offset is added, stamped 23:59:45, stored, then taken back off, so the cursor
            // keeps its first-day date. Example: a first day on the 3rd gives "05" as singleDate
            // for offset 2.
            for (value in 0..6) {
                calendars?.add(Calendar.DAY_OF_MONTH, value)
                calendars?.set(Calendar.HOUR_OF_DAY, 23)
                calendars?.set(Calendar.MINUTE, 59)
                calendars?.set(Calendar.SECOND, 45)
                weekBottomList[value].completeDate = calendars!!.getUtcTime()
                weekBottomList[value].singleDate = dayDateFormat?.format(calendars!!.time)!!
                calendars?.add(Calendar.DAY_OF_MONTH, -value)
            }



            // The title shows the range from the first tab's date to the last.
            titleName.text =
                "NEW WEEKLY PLAN \n(${weekBottomList[0].completeDate.convertedUtcIntoDate(
                    "dd/MMM/yy"
                )} to ${weekBottomList[weekBottomList.size - 1].completeDate.convertedUtcIntoDate(
                    "dd/MMM/yy"
                )})"
            bottomWeekAdapter?.updateList(weekBottomList)
            // The tabs get their new dates before the load, whose response resets the selection to
            // Monday.
            getAllWp()

        }
    }

    /**
     * Loads the week's form by year and week; a success replaces all local plan data and editing
     * rights, and a failure only hides the progress dialog, keeping what was shown.
     */
    private fun getAllWp() {

        this.showProgressDialog()
        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["trigger"] = "get_form_by_week"
        params["year"] = weekYear
        params["week"] = getSelectedWeek


        val call = serviceApiGet?.getWpWeekWise(params)
        call?.enqueue(object : Callback<WpResponse> {
            override fun onFailure(call: Call<WpResponse>, t: Throwable) {
                this@WpScreen.hideProgress()
                println("GET WP ERROR ${call.request().url()} and ${t.message}")
            }

            override fun onResponse(call: Call<WpResponse>, response: Response<WpResponse>) {
                println("GET WP SUCCESS ${call.request().url()}")
                this@WpScreen.hideProgress()
                Log.e("response.code()----->", "" + response.code().toString())
                if (response.code() == 200) {
                    // The day index goes back to Monday so that getDayStatus and the day-type
                    // listener address the tab selected below.
                    getSelectedWeekDay = 0
                    // A 200 response has to carry form_data; the day types are then copied by
                    // index, 0 for Monday.
                    wtpFormResponse = response.body()?.form_data!!

                    dayStatusArrayList[0] = wtpFormResponse.selectedDayTypemonday
                    dayStatusArrayList[1] = wtpFormResponse.selectedDayTypetuesday
                    dayStatusArrayList[2] = wtpFormResponse.selectedDayTypewednesday
                    dayStatusArrayList[3] = wtpFormResponse.selectedDayTypethursday
                    dayStatusArrayList[4] = wtpFormResponse.selectedDayTypefriday
                    dayStatusArrayList[5] = wtpFormResponse.selectedDayTypesaturday
                    dayStatusArrayList[6] = wtpFormResponse.selectedDayTypesunday

                    getSelectedTag = "monday"
                    weekBottomList.forEach {
                        it.isSelected = false
                    }
                    weekBottomList[0].isSelected = true
                    bottomWeekAdapter?.updateList(weekBottomList)
                    addDataOnAdapter(getSelectedTag)

                    // When this moves the day-type spinner, its listener writes the type back.
                    getDayStatus()
                    getCurrentWpStatus = response.body()?.stage_text_show!!
                    findViewById<TextNormal>(R.id.statusText).text = getCurrentWpStatus
                    Log.e("getCanEdit-->", getCanEdit)
                    getCanEdit = response.body()?.can_edit!!
                    // can_edit "0" disables the day-type and status controls and the tick, and
                    // hides the FAB; any other value enables them.
                    if (getCanEdit == "0") {
                        findViewById<SpinnerReselect>(R.id.dayStatusSpinner).isEnabled = false
                        findViewById<TextNormal>(R.id.statusText).isEnabled = false
                        findViewById<SpinnerReselect>(R.id.wpStatusSpinner).isEnabled = false
                        findViewById<ImageView>(R.id.tickIcon).isEnabled = false
                        fab_menu.visibility = View.GONE
                    } else {
                        findViewById<SpinnerReselect>(R.id.dayStatusSpinner).isEnabled = true
                        findViewById<TextNormal>(R.id.statusText).isEnabled = true
                        findViewById<SpinnerReselect>(R.id.wpStatusSpinner).isEnabled = true
                        findViewById<ImageView>(R.id.tickIcon).isEnabled = true
                        fab_menu.visibility = View.VISIBLE
                    }
                    wpAdapter?.isCanEdit(getCanEdit)
                    println("Is Can Edit $getCanEdit")
                } else  if (response.code() == 401) {
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                }else {
                    this@WpScreen.toast("Internal server error. Please try again")
                }
            }

        })
    }

    /**
     * Maps a tag to its FormData day list, falling back to Monday for unknown tags, and shows the
     * "No Activities" text only when that list is empty.
     */
    fun addDataOnAdapter(getSelectedTag: String) {


        val selectedList = when (getSelectedTag) {
            "monday" -> {
                wtpFormResponse.monday
            }
            "tuesday" -> {
                wtpFormResponse.tuesday
            }
            "wednesday" -> {
                wtpFormResponse.wednesday
            }
            "thursday" -> {
                wtpFormResponse.thursday
            }
            "friday" -> {
                wtpFormResponse.friday
            }
            "saturday" -> {
                wtpFormResponse.saturday
            }
            "sunday" -> {
                wtpFormResponse.sunday
            }
            else -> {
                wtpFormResponse.monday
            }
        }


        getDayWiseList = selectedList
        wpAdapter?.updateList(getDayWiseList!!)
        wpAdapter?.isActivityDat(makeFirstLetterCapital(getSelectedTag))
        println("The day wise list size is ${getDayWiseList?.size}")

        if (getDayWiseList != null && getDayWiseList!!.size == 0) {
            tvNoData?.text = "No Activities on this day"
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
    }

    /**
     * Spinner positions follow the order of makeJobDayType: working 0, holiday 1, leave 2, office
     * 3; any other value, null included, gives 0.
     */
    fun getDayStatus() {
        when (dayStatusArrayList[getSelectedWeekDay]?.lowercase()) {
            "working" -> {
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(0)
            }
            "office" -> {
                // Clearing selectedTask means a later touched office pick on this day saves
                // without opening the comment screen.
                selectedTask = ""
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(3)
            }
            "holiday" -> {
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(1)
            }
            "leave" -> {
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(2)
            }
            else -> {
                findViewById<SpinnerReselect>(R.id.dayStatusSpinner).setSelection(0)

            }
        }
    }

    /**
     * Trashes the last clicked row; a null row or field is sent as the text "null", since
     * toString() on a null value gives that.
     */
    private fun callTrashActivity() {
        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["activity_type"] =
            getDayWiseList?.get(getSelectionPositionFromList)?.activity_type.toString()
        params["call"] = "app"
        params["activity_id"] =
            getDayWiseList?.get(getSelectionPositionFromList)?.activity_id.toString()

        this.showProgressDialog()

        val call = serviceApiPost?.callTrashApiOnActivity(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                tvNoData?.visibility = View.INVISIBLE
                this@WpScreen.hideProgress()
                println("Trash Activity on FAIL ${call.request().url()}")
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                this@WpScreen.hideProgress()
                tvNoData?.visibility = View.INVISIBLE
                val code = response.code()
                println("Trash Activity on SUCCESS->  ${call.request().url()}")
                // The HTTP code and the body's own code both have to be "200"; only then is the
                // row removed locally, and no draft save follows.
                if (code == 200) {
                    if (response.body()?.code == "200") {
                        this@WpScreen.toast(response.body()?.message!!)
                        getDayWiseList?.removeAt(getSelectionPositionFromList)
                        wpAdapter?.updateList(getDayWiseList!!)

                    } else {
                        this@WpScreen.toast(response.body()?.message!!)
                    }

                }else if (response.code() == 401) {
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                } else {
                    this@WpScreen.toast("Internal server error. Please try again")

                }
            }

        })
    }

    /**
     * Picks the submit path from today's weekday (its English short name) and the selected week.
     */
    private fun calculationBeforeSaveOnServer() {
        // The German locale gives Monday-first ISO weeks, so the week numbers match those of the
        // week spinner.
        val currentDateCalender = Calendar.getInstance(Locale.GERMANY)
        // Today's week-based year, so the week dates below fall in the week that holds today.
        val currentWeekYear = currentDateCalender.weekYear
        val dayFormat = SimpleDateFormat("EEE", Locale.ENGLISH)
        // An English format gives fixed short names such as "mon" and "sun", whatever the device
        // language.
        val getCurrentDay = dayFormat.format(currentDateCalender.time).lowercase()

        // The number of next week, wrapping to 1 after the year's last week. Example: in week 30
        // it is 31, and in week 52 of a 52-week year it is 1.
        val getWeekCode =
            if (currentDateCalender[Calendar.WEEK_OF_YEAR] < currentDateCalender.getActualMaximum(
                    Calendar.WEEK_OF_YEAR
                )
            )
                currentDateCalender[Calendar.WEEK_OF_YEAR] + 1
            else
                1
        Log.e("weeeek---->", getWeekCode.toString() + "--------" + getSelectedWeek.toString())
        // The calendar starts weeks on Monday, so Sunday of the current week is its last day.
        // This yields the current Sunday at 14:00, with seconds and milliseconds kept from now.
        currentDateCalender.setWeekDate(
            currentWeekYear,
            currentDateCalender[Calendar.WEEK_OF_YEAR],
            Calendar.SUNDAY
        ) //Sunday
        currentDateCalender.set(Calendar.HOUR_OF_DAY, 14) // 2pm
        currentDateCalender.set(Calendar.MINUTE, 0)
        val valuOfSundayTwoPM = currentDateCalender.timeInMillis

        // One day after that Sunday, set to 23:59, marks the end of the Monday that starts the
        // next week.
        currentDateCalender.add(Calendar.DAY_OF_MONTH, 1) //Monday
        currentDateCalender.set(Calendar.HOUR_OF_DAY, 23)

        currentDateCalender.set(Calendar.MINUTE, 59)
        val valuOfMondayEnd = currentDateCalender.timeInMillis



        println("Getting Current Day $getCurrentDay adn the current time is wd $valuOfSundayTwoPM and current week $getWeekCode ans selected week $getSelectedWeek  and current time in milliseconds ${System.currentTimeMillis()} adn get Time on Monday $valuOfMondayEnd")

        // On a Monday, a plan for the week that began that day goes to the deadline check.
        // Example: Monday of week 31 gives getWeekCode 32, and selected week 31 matches.
        if (getCurrentDay == "mon" && getSelectedWeek == getWeekCode - 1) {
            checkExtraTimeOrWantMoreTime()
        } else if (getCurrentDay == "sat" || getCurrentDay == "sun") {
            if (getWeekCode != getSelectedWeek) {
                confirmationSendForApproval(this@WpScreen, "You can Select only next week", "")
            } else if (System.currentTimeMillis() < valuOfSundayTwoPM && (getCurrentDay == "sat" || getCurrentDay == "sun")) {
                checkPreviousActivity()
            } else if (System.currentTimeMillis() < valuOfMondayEnd && getCurrentDay == "sun") {
                checkExtraTimeOrWantMoreTime()
            } else {
                confirmationSendForApproval(
                    this@WpScreen,
                    "You can submit WP before 02:00 PM",
                    ""
                )
            }

        } else {
            // On any other weekday only a message is shown and nothing is sent.
            confirmationSendForApproval(
                this@WpScreen,
                "You can send WP only on Saturday and Sunday (2pm)",
                ""
            )
        }
    }

    /**
     * The same fill check as the tick icon, repeated because checkPreviousActivity calls this
     * without the tick; a missing day stops the submit.
     */
    fun sendForApprovalOnServer() {
        for (position in 0..dayStatusArrayList.size - 1) {
            if (dayStatusArrayList[position]?.lowercase() == "working" || dayStatusArrayList[position]?.lowercase() == "") {
                if (checkListSizeForSave(position) == 0) {
                    confirmationSendForApproval(
                        this,
                        "Please Fill ${makeFirstLetterCapital(weekBottomList[position].tag)} First",
                        ""
                    )
                    return
                }
            }
        }
        callAddWtpOnServer("submit", true)
    }

    /**
     * Returns the activity count for a day index, falling back to Monday's list for an index out
     * of range; that day's list must not be null.
     */
    private fun checkListSizeForSave(position: Int): Int {
        val selectedList = when (position) {
            0 -> {
                wtpFormResponse.monday
            }
            1 -> {
                wtpFormResponse.tuesday
            }
            2 -> {
                wtpFormResponse.wednesday
            }
            3 -> {
                wtpFormResponse.thursday
            }
            4 -> {
                wtpFormResponse.friday
            }
            5 -> {
                wtpFormResponse.saturday
            }
            6 -> {
                wtpFormResponse.sunday
            }
            else -> {
                wtpFormResponse.monday
            }
        }

        return selectedList!!.size
    }

    /**
     * Posts the whole week: value is "draft" or "submit", and showToast is false for the silent
     * autosave.
     */
    private fun callAddWtpOnServer(
        value: String,
        showToast: Boolean
    ) {
        // Year and week are stamped from the current selection just before serializing, so the
        // payload names the week on screen.
        wtpFormResponse.year = weekYear
        wtpFormResponse.week = getSelectedWeek.toString()

        val jsonArray = Gson().toJson(wtpFormResponse)
        val jsonElement = JSONObject(jsonArray)

        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["submit"] = value
        params["call"] = "app"
        params["data"] = jsonElement.toString()

        Log.i("info---->", jsonElement.toString())

        this.showProgressDialog()
        // the login token is left out of the log
        println("The Sending Wp --> ${params.filterKeys { it != "uidKey" }}")

        val call = serviceApiPost?.callAddWtp(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                this@WpScreen.hideProgress()
                println("Add Wtp on FAIL ${call.request().url()}")
                // On a network failure the status spinner goes back to the placeholder.
                findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                if (showToast)
                    this@WpScreen.toast("Network error. Please try again")
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                this@WpScreen.hideProgress()
                val code = response.code()
                println("Add Wtp on SUCCESS->  ${call.request().url()}")
                if (code == 200) {
                    if (response.body()?.code == "200") {
                        if (showToast)
                            this@WpScreen.toast(response.body()?.message!!)
                        // A saved draft moves the status spinner to position 1 in code, so its
                        // listener leaves the text alone, and the text is set here.
                        if (value == "draft") {
                            draft = true

                            findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(
                                1
                            )
                            getCurrentWpStatus = "Saved as Draft"
                            findViewById<TextNormal>(R.id.statusText).text = getCurrentWpStatus
                        } else {
                            // A submit makes the plan read-only locally and closes the screen.
                            getCurrentWpStatus = "Awaiting Approval"
                            findViewById<TextNormal>(R.id.statusText).text = getCurrentWpStatus
                            getCanEdit = "0"
                            wpAdapter?.isCanEdit(getCanEdit)
                            findViewById<ImageView>(R.id.tickIcon).isEnabled = false
                            findViewById<SpinnerReselect>(R.id.wpStatusSpinner).isEnabled = false
                            finish()
                        }
                    } else {
                        // A non-200 body code shows the server's message only when showToast is
                        // true; the 401 and server error branches below act regardless of it.
                        if (showToast)
                            this@WpScreen.toast(response.body()?.message!!)
                    }
                }else if (response.code() == 401) {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                } else {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.toast("Internal server error. Please try again")

                }
            }

        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super drops the saved view state as well, so a recreated screen rebuilds
        // from its intent and the server.
        outState.clear()
    }

    /**
     * Asks the server for activities still open in the week before the selected one, with the same
     * year string. Example: selected week 31 asks about week 30.
     */
    private fun checkPreviousActivity() {
        val prevWeek = getSelectedWeek - 1
        val prevWeekYearIs = weekYear
        this@WpScreen.showProgressDialog()
        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["call"] = "app"
        params["trigger"] = "check_activities_by_week_year"
        params["week"] = prevWeek
        params["year"] = prevWeekYearIs

        val call = serviceApiGet?.getPreviousActivity(params)
        call?.enqueue(object : Callback<PendingActResponse> {
            override fun onFailure(call: Call<PendingActResponse>, t: Throwable) {
                this@WpScreen.hideProgress()
                // A failed lookup stops the submit and returns the status spinner to the placeholder.
                findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                this@WpScreen.toast("Network error. Please try again")
                println("Check Previous Activity Failure ${call.request().url()}")

            }

            override fun onResponse(
                call: Call<PendingActResponse>,
                response: Response<PendingActResponse>
            ) {
                this@WpScreen.hideProgress()
                val code = response.code()
                println("Check Previous Activity SUCCESS->  ${call.request().url()}")
                if (code == 200) {
                    val previousActivities = response.body()?.data
                    // Pending activities open PendingActivities and stop the submit here, with
                    // "back" stored so onResume reloads the week on return; an empty list goes on
                    // to sendForApprovalOnServer.
                    if (previousActivities?.size!! > 0) {

                        val gson = Gson().toJson(previousActivities)
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "back")
                        try {
                            startActivity(
                                Intent(
                                    this@WpScreen,
                                    PendingActivities::class.java
                                ).putExtra("week", prevWeek.toString())
                                    .putExtra("weekYear", prevWeekYearIs)
                            )

                        } catch (e: Exception) {

                        }

                    } else {
                        sendForApprovalOnServer()
                        println("No Pending Activity Found")
                    }

                } else  if (response.code() == 401) {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                }else {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.toast("Internal server error. Please try again")

                }
            }
        })
    }

    /**
     * Asks whether the submit deadline for the selected week has passed: status "1" offers to
     * request extra time, "2" means that request is pending, and any other value continues to the
     * pending check.
     */
    private fun checkExtraTimeOrWantMoreTime() {
        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["call"] = "app"
        params["trigger"] = "get_wtp_deadline_status"
        params["week"] = getSelectedWeek
        params["year"] = weekYear
        this@WpScreen.showProgressDialog()
        val call = serviceApiGet?.checkMoreTimeFroWTP(params)
        call?.enqueue(object : Callback<CheckMoreTimeResponse> {
            override fun onFailure(call: Call<CheckMoreTimeResponse>, t: Throwable) {
                this@WpScreen.hideProgress()
                println("Check MORE TIME Failure ${call.request().url()}")
            }

            override fun onResponse(
                call: Call<CheckMoreTimeResponse>,
                response: Response<CheckMoreTimeResponse>
            ) {
                this@WpScreen.hideProgress()
                val code = response.code()
                println("Check MORE TIME  SUCCESS->  ${call.request().url()}")
                if (code == 200) {
                    val getStatus: String? = response.body()?.status
                    if (getStatus == "1") {
                        // Confirming this dialog sends the check "obtain_time", which
                        // getUpdatedLocalWP passes to sendForApproval.
                        confirmationSendForApproval(
                            this@WpScreen,
                            resources.getString(R.string.obtain_approval_msg),
                            "obtain_time"
                        )
                    } else if (getStatus == "2") {
                        confirmationSendForApproval(
                            this@WpScreen,
                            "Deadline Extension Approval is pending by RO",
                            ""
                        )
                        //pending approval
                    } else {
                        println("Yahoo Every thing is OK. Now you can add but check Pending activity Before")
                        checkPreviousActivity()
                    }
                    println("get Time Status value is ${getStatus} ")

                } else  if (response.code() == 401) {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                }else {
                    findViewById<SpinnerReselect>(R.id.wpStatusSpinner).setSelection(0)
                    this@WpScreen.toast("Internal server error. Please try again")

                }
            }
        })
    }

    /**
     * Requests extra time for the selected week; the server's message is shown in a dialog with no
     * follow-up check, and status is only logged.
     */
    private fun sendForApproval() {
        val params = HashMap<String, Any?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["call"] = "app"
        params["week"] = getSelectedWeek
        params["year"] = weekYear
        this@WpScreen.showProgressDialog()

        val call = serviceApiPost?.sendForApprovalTime(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                this@WpScreen.hideProgress()
                println("Fetch Approval Failure ${call.request().url()}")

            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                this@WpScreen.hideProgress()

                val code = response.code()

                println("Fetch Approval SUCCESS->  ${call.request().url()}")
                if (code == 200) {

                    val status = response.body()?.status
                    confirmationSendForApproval(
                        this@WpScreen,
                        response.body()?.message!!,
                        ""
                    )

                    println("fetch Approval from RO  ${status} ")

                } else if (response.code() == 401) {
                    this@WpScreen.unAuthorizeDialog(getString(R.string.unauthorize_user))
                } else {
                    this@WpScreen.toast("Internal server error. Please try again")

                }
            }
        })

    }

    /**
     * The silent save used after list edits, additions, removals, day-type picks and the back
     * button; it skips only a read-only week, so it still posts before the first load, when
     * getCanEdit is "".
     */
    fun callAutoSaveAsDraft() {
        Log.e("can editt---->", getCanEdit)

        if (!getCanEdit.equals("0")) {
            callAddWtpOnServer("draft", false)
        }


    }


}
