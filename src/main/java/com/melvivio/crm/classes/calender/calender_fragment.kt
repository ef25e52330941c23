/*
 * Shows a month calendar that marks days holding visits, leads, calls or events, opens a day's
 * list when a day is tapped, and starts add-forms for the selected date. Loading goes through
 * callApi, or straight to getActivitiesOfDay when the saved "calendar_filter" JSON holds a
 * daterange, with the "calendar_filter" and "eventType_filter" preferences shaping the request.
 * The result comes back on EventBus as an AnyEvent whose check is "CalendarData", and
 * callCaldarData turns it into EventDay markers. Responses reach the fragment only while it is
 * registered, between onStart and onStop. selectedDateCal is the shared day that every add button
 * sends as the "dateis" extra.
 */
package com.melvivio.crm.classes.calender

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.applandeo.materialcalendarview.listeners.PageChangeListner
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addStatic0Leadtime
import com.melvivio.crm.Utils.addStatic59time
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkStringIsDateDueDateFormat
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.convertedUtcIntoDate
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.WebApi.dashboard.getCalendarData
import com.melvivio.crm.classes.AddFormScreen

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.calender_module.view.*
import kotlinx.android.synthetic.main.dialog_activity_popup.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * The view is inflated once and kept in mainView, so listener setup and initiate run only on the
 * first onCreateView.
 */
class calender_fragment : Fragment() {
    /**
     * Set from context in onCreateView, so it is null until then; initiate, openLeadDeal and
     * setHeader rely on it.
     */
    private var activity: AppCompatActivity? = null
    private var myPreferences: MyPreferences? = null
    private var mainView: View? = null
    /**
     * Stays null until setHeader runs; initiate calls setHeader before it touches topBar.
     */
    private var topBar: TopBarControls? = null
    private var getCalendarDataApi: getCalendarData? = null
    var dialog: Dialog? =  null
    /**
     * Starts as now and is replaced on each page change whose selectedDate parses. Its millis go
     * out as the "dateis" extra.
     */
    var selectedDateCal = Calendar.getInstance()
    /**
     * One list reused for every response. callCaldarData clears it before refilling, so markers
     * from an earlier page or filter do not build up.
     */
    val events = ArrayList<EventDay>()

    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop. EventBus throws if an object registers twice, so
        // the two calls must stay in matching lifecycle callbacks.
        EventBus.getDefault().register(this)
    }
    /**
     * Detaches and reattaches this fragment to rebuild its view. Because mainView is kept,
     * onCreateView returns the same view and initiate does not run again.
     */
    fun reload() {
        // On API 24 and up, two commitNow calls run each step at once and in order. Below that,
        // one transaction is committed and runs later.
        if (Build.VERSION.SDK_INT >= 24) {
            fragmentManager?.beginTransaction()?.detach(this)?.commitNow()
            fragmentManager?.beginTransaction()?.attach(this)?.commitNow()
        } else {
            fragmentManager?.beginTransaction()?.detach(this)?.attach(this)?.commit()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A second onCreateView, such as on return from the back stack after openLeadDeal, gets
        // the cached view with its listeners already attached.
        if (mainView ==  null) {
            mainView = inflater.inflate(R.layout.calender_module, container, false)
            myPreferences = MyPreferences(context!!)
            activity = context as AppCompatActivity
            /** set colors on main popup menu */
            mainView?.fab_menu_cal?.setMenuButtonColorNormal(activity?.let { changeTopBarColor(it) }!!)
            mainView?.fab_menu_cal?.setMenuButtonColorPressed(ContextCompat.getColor(context!!, R.color.form_header_color))
            activity?.let { makeFabMenuLabelBackground(it, mainView?.fabLeadCal!!) }
            activity?.let { makeFabMenuLabelBackground(it, mainView?.fabActivityCal!!) }
            activity?.let { makeFabMenuLabelBackground(it, mainView?.fabmenuEvewnt_cal!!) }

            /** set up the listeners on main popup menu */
            mainView?.fab_menu_cal?.setOnMenuButtonClickListener {
                // The main button toggles the menu: an open menu is closed, a closed one opens
                // with animation.
                if (mainView?.fab_menu_cal?.isOpened!!) {
                    closeShadowAndMenus()
                } else {
                    mainView?.fab_menu_cal?.open(true)
                }

            }
            mainView?.fabLeadCal?.setOnClickListener {
                closeShadowAndMenus()

                // The lead form gets slug "leads", from "calandar" and the selected day in millis.
                // Every option in showActivityOptions uses the same extras.
                val intent = Intent(getContext(), AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "leads")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                startActivity(intent)
            }
            mainView?.fabmenuEvewnt_cal?.setOnClickListener {
                closeShadowAndMenus()
            }
            mainView?.fabActivityCal?.setOnClickListener {
                // The check shifts selectedDateCal forward 7 days in place and compares it to now.
                // Both branches then take the 7 days back off. If the selected day plus 7 days is
                // still before now, for example a day 8 days ago, a toast shows. A day 5 days ago
                // gives a later time than now, so the options dialog opens.
                if (selectedDateCal.run { add(Calendar.DATE, 7) ; time }<Calendar.getInstance().run { time }) {
                    Toast.makeText(getContext(), "You can not add activity 7 day before", Toast.LENGTH_LONG).show()
                    // Undoes the +7 from the check so the shared date returns to the user's day.
                    selectedDateCal.run { add(Calendar.DATE, -7) }
                    closeShadowAndMenus()
                }else{
                    selectedDateCal.run { add(Calendar.DATE, -7) }
                    closeShadowAndMenus()
                    showActivityOptions()
                }

            }
            initiate()

        }
        return mainView
    }

    private fun closeShadowAndMenus() {
        mainView?.fab_menu_cal?.close(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After this, StrictMode no longer flags disk or network access on the thread that runs
        // onViewCreated.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    /**
     * Order matters here. The API wrapper and header are set first, then the day-click listener,
     * then the first load from the saved filter, then the page listener, then the min and max
     * bounds.
     */
    fun initiate() {
        getCalendarDataApi = getCalendarData(activity!!)
        setHeader()
        mainView?.calendarView?.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay, module: String) {
                try {
                    // setDate throws OutOfDateRangeException when the day lies outside the min and
                    // max set from a daterange filter. The catch only logs it, after openLeadDeal
                    // has already run.
                    openLeadDeal(eventDay.calendar.time,module)
                    mainView?.calendarView?.setDate(eventDay.calendar)
                    mainView?.calendarView?.setHeaderName(eventDay.calendar, eventDay.calendar, 0)
                } catch (e: OutOfDateRangeException) {
                    e.printStackTrace()
                }

            }
        })
        // A non-empty "calendar_filter" holds a JSON object. The module icon turns filled when it
        // is present and empty when it is not.
        if (myPreferences?.getStringValues("calendar_filter", "")?.isNotEmpty()!!) {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
            val jsonForeRealtedCompany = JSONObject(myPreferences?.getStringValues("calendar_filter", ""))
            // eventType_filter is read through the imported myPreference, while calendar_filter
            // comes from the myPreferences field. Values map as follows: "all" in any case becomes
            // an empty string, "events" becomes "others", and anything else is lower-cased, so
            // "Calls" is sent as "calls".
            if (myPreference?.getStringValues("eventType_filter", "")?.isNotEmpty()!!) {
                val type = myPreference?.getStringValues("eventType_filter", "")
                if (type.equals("all", true)){
                    jsonForeRealtedCompany.put("event_type","")
                }else if (type.equals("events", true)) {
                    jsonForeRealtedCompany.put("event_type", "others")
                }else{
                    jsonForeRealtedCompany.put("event_type", type?.toLowerCase())
                }
            }
            // daterange is two strings joined by a comma, and index 1 needs that comma. The end's
            // midnight suffix is swapped for 23:59:59 so the last day is fully covered. The key is
            // then removed, so the range goes out as separate arguments and not inside the JSON.
            if (jsonForeRealtedCompany.has("daterange")) {
                val daterange = jsonForeRealtedCompany.optString("daterange")
                val startDate=daterange.split(",")[0]
                val endDate=daterange.split(",")[1].replace("00:00:00:000Z","23:59:59:000Z")
                jsonForeRealtedCompany.remove("daterange")
                val minDate = Calendar.getInstance()
                minDate.setTime(getDate(startDate))
                val maxDate = Calendar.getInstance()
                maxDate.setTime(getDate(endDate))
                mainView?.calendarView?.setMinimumDate(minDate)
                mainView?.calendarView?.setMaximumDate(maxDate)
                mainView?.calendarView?.selectDateRangeStartDate(minDate)
                // This path calls the API directly and does not show the progress dialog that
                // callApi shows.
                getCalendarDataApi?.getActivitiesOfDay(startDate, endDate,jsonForeRealtedCompany)
            } else {
                // With a filter that has no daterange, the request covers the view's current
                // startDate and endDate.
                callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)
            }
        } else {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)
            callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)
        }
        // A page change fetches the new month and tracks the selected day. If selectedDate does
        // not parse as "dd MMM, yyyy", the previous selection is kept.
        mainView?.calendarView?.setOnPageChangeListener(object : PageChangeListner {
            override fun loadEvents(
                startDate: Date?,
                endDate: Date?,
                selectedDate: String
            ) {
                // The new page is fetched first. The selected-day parse that follows does not
                // block the request, even when it fails.
                callApi(startDate!!,endDate!!)
               var c=Calendar.getInstance()
                val minutesFormat  = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
                try {
                    var d=minutesFormat.parse(selectedDate)
                    c.setTime(d)
                    selectedDateCal=c
                }catch (ex:Exception){ex.printStackTrace()}
            }
        })
        // Bounds are applied again after the page listener is attached. In this block the maximum
        // uses the end string as stored, without the 23:59:59 swap.
        if (myPreferences?.getStringValues("calendar_filter", "")?.isNotEmpty()!!) {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
            val jsonForeRealtedCompany = JSONObject(myPreferences?.getStringValues("calendar_filter", ""))
            if (jsonForeRealtedCompany.has("daterange")) {
                val daterange = jsonForeRealtedCompany.optString("daterange")
                val minDate = Calendar.getInstance()
                minDate.setTime(getDate(daterange.split(",")[0]))
                val maxDate = Calendar.getInstance()
                maxDate.setTime(getDate(daterange.split(",")[1]))
                mainView?.calendarView?.setMaximumDate(maxDate)
                mainView?.calendarView?.setMinimumDate(minDate)
                mainView?.calendarView?.selectDateRangeStartDate(minDate)
            }  else {
                mainView?.calendarView?.setMaximumDate(null)
                mainView?.calendarView?.setMinimumDate(null)
            }
        } else {
            mainView?.calendarView?.setMaximumDate(null)
            mainView?.calendarView?.setMinimumDate(null)
            // With no saved filter, the bounds are cleared and the range start is set to today.
            mainView?.calendarView?.selectDateRangeStartDate(Calendar.getInstance())
        }
    }
    /**
     * Only events whose check is "CalendarData" are handled. The payload is parsed from
     * event.data.toString(), and its "data" object is expected to hold arrays "visits", "leads",
     * "calls" and "events". Each entry's date becomes a "dd/MMM/yyyy" string and goes into that
     * type's list and into date_calendar. Both lists skip duplicates, so date_calendar keeps each
     * day once, in first-seen order. ParseException and JSONException are declared, so a malformed
     * payload throws out of the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(ParseException::class, JSONException::class)
    fun callCaldarData(
        event: AnyEvent
    ) {
        if (event.check == "CalendarData") {
            val jobj = JSONObject(event.data.toString())
            val jobj1 = jobj.getJSONObject("data")
            val date_from=ArrayList<String>()
            val date_due=ArrayList<String>()
            val date=ArrayList<String>()
            val date_calendar=ArrayList<String>()
            val date_visits=ArrayList<String>()
            val visits = jobj1.optJSONArray("visits")
            // Visit dates come from date_from and are collected in date_from.
            for (i in 0..(visits.length() - 1)) {
                var visit_date=convertedUtcIntoDate(visits.getJSONObject(i).optString("date_from"),"dd/MMM/yyyy")
                // Any "-" in the converted string becomes "/" so it matches the dd/MMM/yyyy
                // pattern parsed further down.
                if (visit_date.contains("-")){
                    visit_date=visit_date.replace("-","/")
                }
                if (!date_from.contains(visit_date)){
                    date_from.add(visit_date)
                }
                if (!date_calendar.contains(visit_date)){
                    Log.e("date from---->",visit_date)
                    date_calendar.add(visit_date)
                }

            }
            // Lead days come from probable_purchase_date, not date_from, and are collected in
            // date_due.
            val lead_deal = jobj1.optJSONArray("leads")
            for (i in 0..(lead_deal.length() - 1)) {
                var due_date=convertedUtcIntoDate(lead_deal.getJSONObject(i).optString("probable_purchase_date"),"dd/MMM/yyyy")
                if (due_date.contains("-")){
                    due_date=due_date.replace("-","/")
                }
                if (!date_due.contains(due_date)){
                    date_due.add(due_date)
                }
                if (!date_calendar.contains(due_date)){
                    date_calendar.add(due_date)
                }
            }
            // Call dates are collected in the list named date.
            val calls_date = jobj1.optJSONArray("calls")
            for (i in 0..(calls_date.length() - 1)) {
                var date_cal=convertedUtcIntoDate(calls_date.getJSONObject(i).optString("date_from"),"dd/MMM/yyyy")
                if (date_cal.contains("-")){
                    date_cal=date_cal.replace("-","/")
                }
                if (!date.contains(date_cal)){
                    date.add(date_cal)
                }
                if (!date_calendar.contains(date_cal)){
                    date_calendar.add(date_cal)
                }
            }
            // Event dates are collected in date_visits, whatever that name suggests.
            val events_date = jobj1.optJSONArray("events")
            for (i in 0..(events_date.length() - 1)) {
                var date_ev=convertedUtcIntoDate(events_date.getJSONObject(i).optString("date_from"),"dd/MMM/yyyy")
                if (date_ev.contains("-")){
                    date_ev=date_ev.replace("-","/")
                }
                if (!date_visits.contains(date_ev)){
                    date_visits.add(date_ev)
                }
                if (!date_calendar.contains(date_ev)){
                    date_calendar.add(date_ev)
                }
            }
            events.clear()
            // One EventDay is made per distinct day, with a flag for each list that holds it. A
            // visit and a call on the same day give a single marker with is_visit_date and
            // isCallDay true and the other two flags false.
            for (j in 0..(date_calendar.size - 1)){
                // This format is built without a locale, so MMM month names are parsed in the
                // default locale. That locale must match the one convertedUtcIntoDate wrote them
                // in, or parse throws ParseException.
                val format1= SimpleDateFormat("dd/MMM/yyyy")
                val d1=format1.parse(date_calendar[j])
                val calender_date_value = Calendar.getInstance()
                calender_date_value.time = d1
                val isCommunicationDate = date_due.contains(date_calendar[j])
                val isEventDay = date_visits.contains(date_calendar[j])
                val isCallDay = date.contains(date_calendar[j])
                val is_visit_date = date_from.contains(date_calendar[j])
                // Argument order is lead flag, visit flag, event flag, call flag. This order
                // differs from the order of the checks just above.
                events.add(EventDay(calender_date_value,isCommunicationDate,is_visit_date,isEventDay,isCallDay))
            }
            // Pairs with showProgressDialog in callApi.
            hideProgress()
            mainView?.calendarView?.setEvents(events as List<EventDay>)
            // The listener is set again on every response. Picking a module saves it as
            // eventType_filter and refetches the current range, and that response lands back in
            // this handler.
            mainView?.calendarView?.setSelected(object : CalendarView.itemSelected {
                override fun selectedModule(module: String?) {
                    myPreferences?.saveStringValues("eventType_filter",module)
                    callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)
                }
            })
        }
    }

    /**
     * Copies start and end into calendars, passes them through addStatic0Leadtime and
     * addStatic59time, and formats them with getUtcTime. It then builds the filter JSON, lets a
     * saved daterange override both ends, marks the chosen module on the calendar and sends the
     * request.
     */
    fun callApi(start: Date, end: Date){
        showProgressDialog(context!!,true)
        val minDate = Calendar.getInstance()
        minDate.setTime(start)
        val maxDate = Calendar.getInstance()
        maxDate.setTime(end)
        addStatic0Leadtime(minDate)
        addStatic59time(maxDate)
        var jsonPass=JSONObject()
        // Without a saved eventType_filter, event_type is sent as an empty string.
        if (myPreference?.getStringValues("eventType_filter", "")?.isNotEmpty()!!) {
            val type = myPreference?.getStringValues("eventType_filter", "")
            if (type.equals("all", true)){
                jsonPass.put("event_type","")
            }else if (type.equals("events", true)) {
                jsonPass.put("event_type", "others")
            }else{
                jsonPass.put("event_type", type?.toLowerCase())
            }
        }else{
            jsonPass.put("event_type", "")
        }
        jsonPass.put("activity_type", "")
        var startDate=getUtcTime(minDate,"without")
        var endDate=getUtcTime(maxDate,"without")
        if (myPreferences?.getStringValues("calendar_filter", "")?.isNotEmpty()!!) {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
            val jsonForeRealtedCompany = JSONObject(myPreferences?.getStringValues("calendar_filter", ""))
            // When calendar_filter exists, jsonPass is replaced by it outright. The activity_type
            // and event_type set above are dropped, and event_type is present afterwards only if
            // eventType_filter is set or the saved filter already has one.
            jsonPass=jsonForeRealtedCompany
            if (myPreference?.getStringValues("eventType_filter", "")?.isNotEmpty()!!) {
                val type = myPreference?.getStringValues("eventType_filter", "")
                if (type.equals("all", true)){
                    jsonForeRealtedCompany.put("event_type","")
                }else if (type.equals("events", true)) {
                    jsonForeRealtedCompany.put("event_type", "others")
                }else{
                    jsonForeRealtedCompany.put("event_type", type?.toLowerCase())
                }
            }
            if (jsonForeRealtedCompany.has("daterange")) {
                val daterange = jsonForeRealtedCompany.optString("daterange")
                startDate=daterange.split(",")[0]
                // Same end-of-day swap as in initiate. The formatted page range is discarded in
                // favour of the saved range.
                endDate=daterange.split(",")[1].replace("00:00:00:000Z","23:59:59:000Z")
                jsonForeRealtedCompany.remove("daterange")
            }
        } else {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)

        }
        // The calendar shows the event_type value that is actually sent, for example "others" when
        // "Events" was picked. "All" is shown only when no event_type key exists, which happens
        // only with a saved filter and no eventType_filter.
        if (jsonPass.has("event_type")){
            var moduleSelected=jsonPass.optString("event_type")
            mainView?.calendarView?.setSelectedModuleIs(moduleSelected)
        }else{
            mainView?.calendarView?.setSelectedModuleIs("All")
        }
        getCalendarDataApi?.getActivitiesOfDay(startDate, endDate, jsonPass)
    }
    /**
     * Builds arguments for CalendarMain: the tapped module as "type", the day as "dd MMM, yyyy"
     * under "date" and as "yyyy-MM-dd" under "startdate". It then shows CalendarMain through
     * replaceFragment with the tag "list_cal".
     */
    fun openLeadDeal(date: Date, type:String) {
        val ft = fragmentManager?.beginTransaction()
        val prev = fragmentManager?.findFragmentByTag("dialog")
        if (prev != null) {
            ft?.remove(prev)
        }
        ft?.addToBackStack(null)
        val args= Bundle()
        args.putString("type",type)
        args.putString("date",checkStringIsDateDueDateFormat(date,"dd MMM, yyyy"))
        args.putString("startdate",checkStringIsDateDueDateFormat(date,"yyyy-MM-dd"))
        val main=CalendarMain()
        main.arguments=args
        replaceFragment(activity!!, main , "list_cal")
    }
    /**
     * setHeader runs on every resume. Any non-empty keyRefreshList value makes the refresh
     * one-shot: the flag is cleared first, then the page listener and the filter bounds are set up
     * again. Without the flag, only the current range is refetched.
     */
    override fun onResume() {
        super.onResume()
        setHeader()
        if (myPreference?.getStringValues(myPreference?.keyRefreshList!!)!!.isNotEmpty()) {
            myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "")
            mainView?.calendarView?.setOnPageChangeListener(object : PageChangeListner {
                override fun loadEvents(
                    startDate: Date?,
                    endDate: Date?,
                    selectedDate: String
                ) {
                    callApi(startDate!!,endDate!!)
                    var c=Calendar.getInstance()
                    val minutesFormat  = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
                    try {
                        var d=minutesFormat.parse(selectedDate)
                        c.setTime(d)
                        selectedDateCal=c
                    }catch (ex:Exception){ex.printStackTrace()}
                }
            })
            // This mirrors initiate's filter handling, with the end-of-day swap, but leaves
            // eventType_filter out of the directly sent JSON.
            if (myPreferences?.getStringValues("calendar_filter", "")?.isNotEmpty()!!) {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
                val jsonForeRealtedCompany = JSONObject(myPreferences?.getStringValues("calendar_filter", ""))
                if (jsonForeRealtedCompany.has("daterange")) {
                    val daterange = jsonForeRealtedCompany.optString("daterange")
                    val startDate=daterange.split(",")[0]
                    // As in initiate and callApi, the end's midnight suffix is swapped for 23:59:59.
                    val endDate=daterange.split(",")[1].replace("00:00:00:000Z","23:59:59:000Z")
                    val minDate = Calendar.getInstance()
                    minDate.setTime(getDate(startDate))
                    val maxDate = Calendar.getInstance()
                    maxDate.setTime(getDate(endDate))
                    mainView?.calendarView?.setMaximumDate(maxDate)
                    mainView?.calendarView?.setMinimumDate(minDate)
                    mainView?.calendarView?.selectDateRangeStartDate(minDate)
                    getCalendarDataApi?.getActivitiesOfDay(startDate, endDate,jsonForeRealtedCompany)
                } else {
                    mainView?.calendarView?.setMaximumDate(null)
                    mainView?.calendarView?.setMinimumDate(null)
                    callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)

                }
                // The calendar shows the event_type stored in the saved filter, or "All" when it
                // has none.
                if (jsonForeRealtedCompany.has("event_type")){
                    var moduleSelected=jsonForeRealtedCompany.optString("event_type")
                    mainView?.calendarView?.setSelectedModuleIs(moduleSelected)
                }else{
                    mainView?.calendarView?.setSelectedModuleIs("All")
                }
            } else {
                mainView?.calendarView?.setMaximumDate(null)
                mainView?.calendarView?.setMinimumDate(null)
                mainView?.calendarView?.selectDateRangeStartDate(Calendar.getInstance())
                // With no saved filter, the bounds are cleared and the range start is reset to
                // today before refetching.
                callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)

            }
        } else {
            callApi(mainView?.calendarView?.startDate!!,mainView?.calendarView?.endDate!!)

        }
    }
    private fun showActivityOptions() {

        // The dialog is 80 percent of the screen width and full height. A 1080-pixel screen gives
        // 1080 - 216 = 864.
        val width = getScreenWidth(context!!)
        val SLIDER_WIDTH = (width - (width * 20 / 100))
        // This local dialog hides the dialog field, which stays null here.
        val dialog = Dialog(context!!, R.style.AppDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_activity_popup)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window!!.setLayout(SLIDER_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(true)
        dialog.show()
        // Each option closes the dialog and opens AddFormScreen with its own slug (calls, vc,
        // email, visits) and the same from and dateis extras as the lead button.
        dialog.tvCalls.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent = Intent(getContext(), AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "calls")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                context?.startActivity(intent)
            }
        })
        dialog.tvVC.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent = Intent(getContext(), AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "vc")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                context?.startActivity(intent)
            }
        })
        dialog.tvEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent = Intent(getContext(), AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "email")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                context?.startActivity(intent)
            }
        })
        dialog.tvVisits.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent = Intent(getContext(), AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "visits")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                context?.startActivity(intent)
            }
        })
        dialog.tvEvents.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent = Intent(getContext(), AddFormScreen::class.java)
                // The events option sends the slug "others", the same value callApi uses for the
                // "events" type.
                intent.putExtra(constant!!.slugValue, "others")
                intent.putExtra("from", "calandar")
                intent.putExtra("dateis", selectedDateCal.timeInMillis)
                context?.startActivity(intent)
            }
        })

    }

    fun setHeader()
    {
        // The cast throws ClassCastException if the host activity does not implement
        // TopBarControls. The remaining calls hide search, notifications and the info bar, show
        // the field-column icon, and set the menu icon and the "Calendar" title.
        topBar = activity as TopBarControls
        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.VISIBLE)
        topBar?.showNotificationIcon(View.GONE)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTitleName("Calendar", false)
        topBar?.updateInfoBar(View.GONE, "")
    }

}
