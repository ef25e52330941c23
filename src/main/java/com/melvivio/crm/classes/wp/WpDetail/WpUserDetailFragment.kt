/*
 * Shows one user's weekly plan for a chosen week and year, and lets the viewer change its approval
 * stage. init reads the user JSON, year and week from the fragment arguments, wires the day-status
 * strip, the activity list and the status spinner, then asks WpUserDetailApi to load the plan. The
 * result comes back as an AnyEvent through EventBus, which is registered only between onStart and
 * onStop. getSingleUserWpDetail uses that event to rebuild the strip, the year-filtered list and
 * the spinner. Stage changes are posted through serviceApiPost; a successful week-level change
 * sets a shared refresh flag and reloads the plan.
 */
package com.melvivio.crm.classes.wp.WpDetail

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Response.AuthResponse.wp.SingleWp
import com.melvivio.crm.Response.AuthResponse.wp.WpSingleUserDetail
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.WpUserDetailApi
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.wp.WpDayColorAdapter
import com.melvivio.crm.classes.wp.WpuserDetailAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.pojo.LeaveDays
import com.melvivio.crm.retrofit.ServiceApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WpUserDetailFragment : Fragment() {

    /**
     * Retrofit service taken from the application object in init; both stage-change posts go
     * through it.
     */
    private var serviceApiPost: ServiceApi? = null
    /**
     * One Intent is shared by all five menu actions; each click overwrites the same two extras
     * before starting AddFormScreen.
     */
    private var addFormIntent: Intent? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Moved in init to Monday of the device's current week; onTickButtonClick later reads its year
     * and its maximum week count.
     */
    private var calendar: Calendar? = null
    /**
     * Year from the "year" argument; it filters the loaded rows and is sent with every reload.
     */
    private var selectedYear = ""
    private var getYear = ""
    /**
     * Device's current week number, taken once in init; onTickButtonClick may overwrite it with 0.
     */
    private var getCurrentDeviceWeek = 0
    /**
     * Week of the plan being shown, parsed from singleUser.week; the "week" argument is only
     * logged.
     */
    private var getSelectedWeek = 0
    private var mainView: View? = null
    /**
     * False only when makeSpinnerAccordingTheirStatus takes its fallback branch; it blocks both
     * opening the spinner and the tick action.
     */
    private var isEnableButton = true
    /**
     * Spinner labels, where index 0 is always "Select Status"; it holds 2 or 3 entries depending
     * on the branch taken in makeSpinnerAccordingTheirStatus.
     */
    private var makeArray = arrayOfNulls<String>(2)
    /**
     * Rows currently given to wpUserDetailAdapter; the list-click listener and checkHoldHas index
     * into this same list.
     */
    var newListFilterd = ArrayList<SingleWp>()

    private var singleUser: SingleUser? = null
    /**
     * Replaced as a whole by each "wp_single_users" event.
     */
    private var wpArrayList: ArrayList<SingleWp>?  = ArrayList<SingleWp>()
    private var wpDaysAdapter: WpDayColorAdapter? = null
    var addCommentDialog: AddCommentDialog? = null
    /**
     * Only days whose status is one of these get an entry in the horizontal day strip.
     */
    private var dayStatusArray = arrayListOf("leave", "holiday", "office")
    private var wpUserDetailApi: WpUserDetailApi? = null
    /**
     * Rebuilt from scratch on every load, so days from an earlier load never linger.
     */
    private var holidayLeaveDays: ArrayList<LeaveDays?> = ArrayList()
    private var wpUserDetailAdapter: WpuserDetailAdapter? = null
    /**
     * Holds the "uid" argument when it is present; otherwise it stays "".
     */
    private var getOpenWpUserId = ""


    /**
     * Runs on the main thread and dispatches on event.check; any tag other than the three handled
     * here is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSingleUserWpDetail(event: AnyEvent) {
        if (event.check == "wp_single_users") {
            // The cast throws if a "wp_single_users" event carries any other payload type.
            val singleWpSingleUserDetail = event.data as WpSingleUserDetail
            val dayStatus = singleWpSingleUserDetail.day_status
            // The fresh stage is copied into singleUser before the spinner is rebuilt, so the
            // spinner options match what the server reports now.
            singleUser?.wtp_status = singleWpSingleUserDetail.wtp_status
            singleUser?.wtp_status_text_show = singleWpSingleUserDetail.wtp_status_text_show
            makeSpinnerAccordingTheirStatus()
            holidayLeaveDays = ArrayList()
            // Example: entries ("selectedDayTypemonday", "office") and ("selectedDayTypetuesday",
            // some other status) yield only one strip entry, ("Monday", "office").
            for (days in dayStatus) {
                if (dayStatusArray.contains(days.status)) {
                    val day = LeaveDays()
                    day.name = getDayProperName(days.day_key)
                    day.type = days.status
                    holidayLeaveDays.add(day)
                }
            }
            //set days holiday status

            if (holidayLeaveDays.size == 0) {
                // The strip is hidden when no day qualifies; this handler contains no line that
                // makes it visible again.
                mainView?.findViewById<RecyclerView>(R.id.horizontalRV)?.visibility = (View.GONE)
            }
            wpDaysAdapter?.updateList(holidayLeaveDays)

            // The !! on the next line throws if the response has no data list.
            wpArrayList = singleWpSingleUserDetail.data
            // newListFilterd holds only rows of selectedYear. Until the first load it is empty,
            // and the server still refuses a stage change while an activity is on hold.
            newListFilterd =  ArrayList(wpArrayList!!.filter { s -> s.year == selectedYear })
            wpUserDetailAdapter?.updateList(newListFilterd)

            // The empty-state text is hidden after every load, even when no row matches
            // selectedYear.
            mainView?.findViewById<TextRegular>(R.id.tvNoData)?.visibility = (View.GONE)

        } else if (event.check == "wp_on_hold") {
            // Posts stage "4" directly, without repeating the weekday and hold checks of
            // onTickButtonClick.
            callApiOnSaveButton("4")

        } else if (event.check == "wp_tick_button") {
            // Runs the full weekday, week and status checks before any stage is posted.
            onTickButtonClick()

        }
    }


    /**
     * init must run before showFabButton, because the menu visibility depends on singleUser, which
     * init parses.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.activity_wp_user_detail, container, false)
        init()
        showFabButton()

        return mainView
    }


    /**
     * Every !! on an argument means "detail", "year", "week" and "is_junior" must all be present;
     * if any is missing, this throws. The load is requested here, but the reply is delivered only
     * while EventBus registration (from onStart) is active.
     */
    fun init() {
        myPreferences = MyPreferences(context!!)
        addCommentDialog = AddCommentDialog(context!!)

        // With this locale, weeks start on Monday. YEAR is read before the move to Monday, so
        // around New Year the two can differ. Example: on Wednesday 1 January, getYear is the new
        // year, while the calendar moves back to Monday 30 December of the old year.
        calendar = Calendar.getInstance(Locale.GERMANY)
        getYear = calendar!!.get(Calendar.YEAR).toString()
        calendar!!.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        getCurrentDeviceWeek = calendar!![Calendar.WEEK_OF_YEAR]

        serviceApiPost = getAppContext(activity!!).serviceApiPost
        addFormIntent = Intent(context, AddFormScreen::class.java)

        val getDetail = arguments?.getString("detail")
        selectedYear = arguments?.getString("year")!!
        val selectedWeek = arguments?.getString("week")!!
        Log.e("SY week----",selectedWeek)
        Log.e("SY year----",selectedYear)

        Log.e("getDetail----", getDetail!!)
        // singleUser is the JSON from the "detail" argument; its id, week, year and status drive
        // every request below.
        singleUser = Gson().fromJson(getDetail, SingleUser::class.java)

        // Example: week "7" becomes 7. A missing or non-numeric week throws.
        getSelectedWeek = singleUser!!.week!!.toInt()

        wpUserDetailApi = WpUserDetailApi(context!!)


        mainView?.findViewById<TextNormal>(R.id.tvPersonName)?.text = singleUser!!.wtp_user
        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)

        spinnerSelector()

        mainView?.findViewById<Spinner>(R.id.statusSpinner)?.background = activity?.let { changeSpinnerColor(it) }
        // The !! throws when the fragment has no activity, for example if it is already detached.
        mainView?.findViewById<TextNormal>(R.id.statusText)?.setBackgroundColor(activity?.let { changeTopBarColor(it) }!!)
        // The reply arrives as a "wp_single_users" event and is handled in getSingleUserWpDetail.
        wpUserDetailApi!!.getUserWp(getSelectedWeek, singleUser!!.wtp_user_id!!, selectedYear)

        wpDaysAdapter = WpDayColorAdapter(activity!!)
        mainView?.findViewById<RecyclerView>(R.id.horizontalRV)?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mainView?.findViewById<RecyclerView>(R.id.horizontalRV)?.adapter = wpDaysAdapter


        // position indexes newListFilterd, so the adapter must be showing exactly that list for
        // the click to open the right activity.
        val listener = object : onActivityAdapterClick {
            override fun onItemClick(position: Int, status: String) {
                val isJunior = arguments?.getString("is_junior")
                val statusTo = singleUser?.wtp_status
                val listener = newListFilterd[position]
                val bundle = Bundle()
                bundle.putString(constant?.itemId, listener?.activity_id)
                bundle.putString(constant?.itemEmail, "")
                bundle.putString(constant?.itemPhone, "")
                bundle.putString(constant?.itemName, listener?.activity_type)
                bundle.putString(constant?.itemFillID, "")
                bundle.putString("from", "wtp_edit")
                bundle.putString("u_dataid", listener?.u_dataid)
                bundle.putString(constant?.itemSenior, isJunior)
                val intent = Intent(context, ActivityDetailScreen::class.java)
                // The awaiting-approval flag is added only when the stage is "3" and wtp_user is
                // exactly "Me". This match is case-sensitive, unlike the lowercase check in
                // makeSpinnerAccordingTheirStatus.
                if (singleUser?.wtp_status == "3") {
                    if (singleUser?.wtp_user == "Me") {
                        bundle.putString(constant?.wpAwaitingApproval, "yes")
                    }
                }
                intent.putExtra(constant?.itemBundle, bundle)
                startActivity(intent)

            }

        }

        val isJunior = arguments?.getString("is_junior")!!
        wpUserDetailAdapter = WpuserDetailAdapter(activity!!, this, listener, isJunior)
        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = wpUserDetailAdapter

        // The spinner is first built from the status carried in the arguments; each later load
        // rebuilds it from the server's status.
        makeSpinnerAccordingTheirStatus()

        // The !! throws only if the fragment has no arguments at all.
        if(arguments?.containsKey("uid")!!){
            getOpenWpUserId = arguments?.getString("uid")!!
        }
    }


    /**
     * Colors the menu, labels each action, sets the first visibility and wires the clicks. After
     * each rebuild, makeSpinnerAccordingTheirStatus overrides the visibility set here.
     */
    private fun showFabButton() {
        mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.menuButtonColorNormal = activity?.let { changeTopBarColor(it) }!!
        mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.menuButtonColorPressed = ContextCompat.getColor(context!!, R.color.form_header_color)

        activity?.let {
            makeFabMenuLabelBackground(
                    it, mainView?.findViewById(R.id.fabmenuVisit)!!
            )
        }
        activity?.let {
            makeFabMenuLabelBackground(
                    it, mainView?.findViewById(R.id.fabmenuCall)!!
            )
        }
        activity?.let {
            makeFabMenuLabelBackground(
                    it, mainView?.findViewById(R.id.fabmenuEvewnt)!!
            )
        }
        context?.let {
            makeFabMenuLabelBackground(
                    it, mainView?.findViewById(R.id.fabmenuVc)!!
            )
        }
        context?.let {
            makeFabMenuLabelBackground(
                    it, mainView?.findViewById(R.id.fabmenuEmail)!!
            )
        }

        // The menu shows here only for a non-empty user id with stage "3". The !! throws when
        // wtp_user_id is null.
        if (singleUser?.wtp_user_id?.isNotEmpty()!!) {
            if (singleUser?.wtp_status == "3") {
                mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.visibility = (View.VISIBLE)
            } else {
                mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.visibility = (View.GONE)
            }

        } else {
            mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.visibility = (View.GONE)
        }

        // Opening the menu also shows the shadow overlay. Closing goes through
        // closeShadowAndMenus, so the overlay is always hidden on that path.
        mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.setOnMenuButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val isOpen = mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.isOpened!!
                if (isOpen) {
                    closeShadowAndMenus()
                } else {
                    mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.open(true)
                    mainView?.findViewById<View>(R.id.shadowView)?.visibility = (View.VISIBLE)
                }
            }
        })

        // Every action follows the same pattern: close the menu, set the slug ("calls", "visits",
        // "email", "vc" or "others") and the user id, then open the add form.
        mainView?.findViewById<FloatingActionButton>(R.id.fabmenuCall)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constant!!.slugValue, "calls")
                addFormIntent?.putExtra(constant!!.wtpUserActivity, singleUser?.wtp_user_id)
                startActivity(addFormIntent)
            }
        })

        mainView?.findViewById<FloatingActionButton>(R.id.fabmenuVisit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constant!!.slugValue, "visits")
                addFormIntent?.putExtra(constant!!.wtpUserActivity, singleUser?.wtp_user_id)
                startActivity(addFormIntent)
            }
        })


        mainView?.findViewById<FloatingActionButton>(R.id.fabmenuEmail)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constant!!.slugValue, "email")
                addFormIntent?.putExtra(constant!!.wtpUserActivity, singleUser?.wtp_user_id)
                startActivity(addFormIntent)
            }
        })


        mainView?.findViewById<FloatingActionButton>(R.id.fabmenuVc)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constant!!.slugValue, "vc")
                addFormIntent?.putExtra(constant!!.wtpUserActivity, singleUser?.wtp_user_id)
                startActivity(addFormIntent)

            }
        })
        mainView?.findViewById<FloatingActionButton>(R.id.fabmenuEvewnt)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constant!!.slugValue, "others")
                addFormIntent?.putExtra(constant!!.wtpUserActivity, singleUser?.wtp_user_id)
                startActivity(addFormIntent)
            }
        })

    }
    /**
     * The menu starts its animated close at once, while the shadow is hidden 400 ms later, so the
     * overlay stays up while the menu closes.
     */
    private fun closeShadowAndMenus() {
        Handler().postDelayed({
            mainView?.findViewById<View>(R.id.shadowView)?.visibility = (View.GONE)
        }, 400)
        mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.close(true)
    }


    /**
     * statusText is the visible label, and the spinner behind it is only opened programmatically.
     * A selection rewrites the label, and onTickButtonClick later reads that label.
     */
    private fun spinnerSelector() {
        mainView?.findViewById<TextNormal>(R.id.statusText)?.setOnClickListener {
            if (isEnableButton) {
                mainView?.findViewById<Spinner>(R.id.statusSpinner)?.performClick()
            }
        }

        mainView?.findViewById<Spinner>(R.id.statusSpinner)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>, view: View?, pos: Int, id: Long
                    ) {
                        // Example: with labels ["Select Status", "On Hold", "Approve"], pos 2
                        // writes "Approve". pos 0 restores the server text, which the tick action
                        // treats as "nothing picked".
                        if (pos > 0) {
                            mainView?.findViewById<TextNormal>(R.id.statusText)?.text = makeArray[pos]
                        } else {
                            mainView?.findViewById<TextNormal>(R.id.statusText)?.text = singleUser?.wtp_status_text_show
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }


    }


    /**
     * The checks run in this order: weekday window, week number, enabled state, changed label,
     * then the hold check. The first check that fails shows a toast and returns.
     */
    private fun onTickButtonClick() {
        // Lowercase English short day name, compared below with "sat", "sun" and "mon".
        val dayFormat = SimpleDateFormat("EEE", Locale.ENGLISH)
        val mCalendar = Calendar.getInstance(Locale.GERMANY)
        // Today's name comes from a fresh calendar, not from the Monday-shifted field. Example: a
        // Saturday gives "Sat", which becomes "sat".
        var weekName = dayFormat.format(mCalendar.time)
        weekName = weekName.lowercase(Locale.getDefault())

        Log.e("getSelectedWeek-->", "${getSelectedWeek}---Current device--${getCurrentDeviceWeek}-----${singleUser?.week}")
        // s is the number of weeks (52 or 53) in the year of the Monday-shifted calendar.
        val s = calendar?.getActualMaximum(Calendar.WEEK_OF_YEAR)
        Log.e(
            "getSelectedWeek-->",
            "${getSelectedWeek}---Current device--${getCurrentDeviceWeek}-----${singleUser?.week}\n-----$s--\n---date cal--${calendar!!.time}"
        )

        var year = calendar!!.get(Calendar.YEAR)

        // Wraps the stored week so that the "next week" check crosses the year end. Example: in a
        // year of 52 weeks, week 52 becomes 0, so on a weekend only week 1 passes. This changes
        // the field for the fragment's lifetime.
        if (s == 53) {
            if (getCurrentDeviceWeek > 52) {
                getCurrentDeviceWeek = 0
            }
        } else {
            if (getCurrentDeviceWeek >= 52) {
                getCurrentDeviceWeek = 0
            }

        }



        // Example: with device week 10, a Saturday or Sunday accepts only week 11, a Monday
        // accepts only week 10, and Tuesday to Friday always refuse.
        if (weekName == "sat" || weekName == "sun") {
            if (getSelectedWeek != getCurrentDeviceWeek + 1) {
                activity?.let { toast(it, "Only next week WP can be edited") }
                return
            }
        } else if (weekName == "mon") {
            if (getSelectedWeek != getCurrentDeviceWeek) {
                activity?.let { toast(it, "Please select proper week for Updation.") }
                return
            }
        } else {
            activity?.let { toast(it, "You can change status only on Saturday, Sunday or Monday.") }
            return
        }

        if (isEnableButton) {
            // If the label still equals the server's status text, the user picked nothing from the
            // spinner.
            val getStatusText = mainView?.findViewById<TextNormal>(R.id.statusText)?.text.toString().trim()
            if (getStatusText == singleUser?.wtp_status_text_show) {
                activity?.let { toast(it, "Please select status from dropdown") }
                return
            }
            Log.e("---getStatusText---", getStatusText)

            var toStatusCode = ""
            // "On Hold" becomes "4" and "Approve" becomes "5". Every other label, including
            // "Resend For Approval", becomes "3".
            toStatusCode = when (getStatusText) {
                "On Hold" -> {
                    "4"
                }
                "Approve" -> {
                    "5"
                }
                else -> {
                    "3"


                }
            }




            Log.e("---getToStatus code---", toStatusCode)
            // For "4", nothing is posted here. The comment dialog opens with the "wp_on_hold" tag,
            // and that event's branch in getSingleUserWpDetail posts stage 4.
            if (!checkHoldHas()) {//check before send directly
                if (toStatusCode == "4") {
                    val opendialogbundles =
                        arrayOf<Any?>(singleUser?.wtp_user_id, "", singleUser?.week, "", "wp_on_hold", makeRedComment("On Hold"))
                    addCommentDialog?.openDialog(opendialogbundles)
                } else {
                    callApiOnSaveButton(toStatusCode)
                }

            } else {
                activity?.let {
                    toast(
                        it, "Please Change Hold activity status to Approved or rejected"
                    )
                }
            }
        } else {
            println("On Tick Icon CLick The value is false so we vant call service here")
        }
    }

    /**
     * True when any row of the filtered year list has status "2". Before the first load the list
     * is empty and this is false.
     */
    fun checkHoldHas(): Boolean {
        var hasHold = false
        for (i in 0 until newListFilterd.size) {
            if (newListFilterd[i].status == "2") {
                hasHold = true
                break
            }
        }
        return hasHold
    }


    /**
     * Because registration lasts only from onStart to onStop, load replies posted while the
     * fragment is stopped never reach getSingleUserWpDetail.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * keyRefreshList is a shared preference flag. If it is non-empty, it is cleared first, so a
     * later resume does not reload again, and then the plan is reloaded. The !! throws if the
     * stored value is null.
     */
    override fun onResume() {
        super.onResume()
        val yesRefresh =
            myPreferences?.getStringValues(myPreferences?.keyRefreshList!!)

        if (yesRefresh!!.isNotEmpty()) {
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            wpUserDetailApi?.getUserWp(getSelectedWeek, singleUser?.wtp_user_id!!, selectedYear)
        }

    }

    /**
     * Example: "selectedDayTypefriday" maps to "Friday". Any unknown key maps to "", and that
     * entry is still added to the strip.
     */
    private fun getDayProperName(key: String): String {
        var value = ""

        value = when (key) {
            "selectedDayTypemonday" -> {
                "Monday"
            }
            "selectedDayTypetuesday" -> {
                "Tuesday"
            }
            "selectedDayTypewednesday" -> {
                "Wednesday"
            }
            "selectedDayTypethursday" -> {
                "Thursday"
            }
            "selectedDayTypefriday" -> {
                "Friday"
            }
            "selectedDayTypesaturday" -> {
                "Saturday"
            }
            "selectedDayTypesunday" -> {
                "Sunday"
            }
            else -> {
                ""
            }
        }
        return value
    }


    private fun makeSpinnerAccordingTheirStatus() {
        /* If status wp_status is 6 then show Resend send for approval only for
                            single date column of
                            Current logged-in Sales professional
                            2. If status wp_status is 4 then show on hold, Approve for all junior junior colleague.
                            3. If status wp_status is 3 then show on hold, Approve only for all junior colleague.*/
        mainView?.findViewById<Spinner>(R.id.statusSpinner)?.isEnabled = true
        isEnableButton = true

        mainView?.findViewById<TextNormal>(R.id.statusText)?.text = singleUser?.wtp_status_text_show

        val toStatus = singleUser?.wtp_status

        val getValue = singleUser?.wtp_user?.lowercase(Locale.getDefault())

        makeArray[0] = "Select Status"
        // The viewer is "me" case-insensitively. Stage 6 gives "me" a resend option. Stages 4 and
        // 3 give the other users' plans "On Hold" and "Approve". Every other case falls back to
        // showing the raw stage code, disabled.
        if (getValue == "me" && toStatus == "6") {
            makeArray[1] = "Resend For Approval"
        } else if (getValue != "me" && toStatus == "4") {
            makeArray = arrayOfNulls(3)
            makeArray[0] = "Select Status"
            makeArray[1] = "On Hold"
            makeArray[2] = "Approve"
        } else if (getValue != "me" && toStatus == "3") {
            makeArray = arrayOfNulls(3)
            makeArray[0] = "Select Status"
            makeArray[1] = "On Hold"
            makeArray[2] = "Approve"
        } else {
            makeArray[1] = toStatus
            mainView?.findViewById<Spinner>(R.id.statusSpinner)?.isEnabled = false
            isEnableButton = false
        }
        Log.e("enable------->", isEnableButton.toString())

        val spinnerArrayAdapter = SpinnerAdapter(context, R.layout.inflate_spinner_item, makeArray)
        mainView?.findViewById<Spinner>(R.id.statusSpinner)?.adapter = spinnerArrayAdapter

        // Preselection per case: "me" with stage 6 starts on "Resend For Approval", stage 4 starts
        // on "On Hold", and stage 3 starts on "Select Status".
        if (getValue == "me" && toStatus == "6") {
            spinnerArrayAdapter.changeSelectedPosition(1)

        } else if (getValue != "me" && toStatus == "4") {
            spinnerArrayAdapter.changeSelectedPosition(1) //default set On Hold for junior
        } else if (getValue != "me" && toStatus == "3") {
            spinnerArrayAdapter.changeSelectedPosition(0) //default set Select Status for junior
        }

        // Menu visibility follows isEnableButton, which replaces the rule set in showFabButton
        // after every rebuild.
        if (!isEnableButton) {
            mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.visibility = View.GONE
        } else {
            mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu)?.visibility = View.VISIBLE
        }

    }

    /**
     * Posts a week-level stage change: stageFrom is the current wtp_status and stageTo is the
     * argument. Each !! requires singleUser's year, week, status and user id to be set. On failure
     * it only hides the progress dialog and prints; the user sees no message.
     */
    private fun callApiOnSaveButton(statusTo: String) {
        showProgressDialog(context!!)
        val map = HashMap<String, Any>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["year"] = singleUser!!.year!!
        map["week"] = singleUser!!.week!!
        map["stageFrom"] = singleUser!!.wtp_status!!
        map["user_id"] = singleUser!!.wtp_user_id!!
        map["stageTo"] = statusTo
        // The login key is left out of the log
        Log.e("server data MAPING--->", (map - "uidKey").toString())

        val call = serviceApiPost?.callUpdateUserStage(map)
        call?.enqueue(object : Callback<BasicResponse?> {
            override fun onFailure(call: Call<BasicResponse?>, t: Throwable) {
                hideProgress()
                println("save user Wp Failure " + call.request().url() + " and Error is " + t.message)
            }

            override fun onResponse(
                    call: Call<BasicResponse?>, response: Response<BasicResponse?>
            ) {
                println("save user Wp Success " + call.request().url())
                hideProgress()
                // checkApiServerCode judges the HTTP code. The elvis return stops here when the
                // fragment no longer has an activity.
                val allowToProcess = activity?.let {
                    checkApiServerCode(
                        it, response.code()
                    )
                } ?: return
                if (allowToProcess) {
                    // The !! throws if the response has no body or no message.
                    activity?.let { toast(it, response.body()?.message!!) }
                    // The flag is set to "yes" before the reload, so any screen that checks
                    // keyRefreshList on resume will reload too. The reload reply then rebuilds the
                    // spinner with the new stage.
                    myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
                    wpUserDetailApi?.getUserWp(getSelectedWeek, singleUser?.wtp_user_id!!, selectedYear)

                } else {
                    activity?.let { toast(it, "Something went wrong. Please try again") }
                }

            }
        })

    }

    /**
     * Posts a stage change with a comment for a single activity. On an accepted response, it
     * broadcasts the position and new stage as a "wp_updateData" event; getSingleUserWpDetail here
     * has no branch for that tag.
     */
    fun callApiOnSingleStatusUpdate(
        statusTo: String, statusFrom: String,
        activity_id: String, uid: String,
        comment: String, activityType: String, positionUpdate: Int
    ) {

        showProgressDialog(context!!)
        val map = HashMap<String, Any>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["activity_id"] = activity_id
        map["activity_type"] = activityType
        map["stageFrom"] = statusFrom
        map["uid"] = uid
        map["stageTo"] = statusTo
        map["comment"] = comment
        // The login key is left out of the log
        Log.e("server data MAPING--->", (map - "uidKey").toString())

        val call = serviceApiPost?.callUpdateSingleActivity(map)
        call?.enqueue(object : Callback<BasicResponse?> {
            override fun onFailure(call: Call<BasicResponse?>, t: Throwable) {
                hideProgress()
                println("save user Wp Failure " + call.request().url() + " and Error is " + t.message)
            }

            override fun onResponse(
                    call: Call<BasicResponse?>, response: Response<BasicResponse?>
            ) {
                println("save user Wp Success " + call.request().url())
                Log.e("result----->", response.body()?.message.toString())
                hideProgress()
                // The elvis return stops processing when the fragment is detached, so no toast or
                // event follows.
                val allowToProcess = activity?.let {
                    checkApiServerCode(
                        it, response.code()
                    )
                } ?: return
                if (allowToProcess) {
                    activity?.let { toast(it, response.body()?.message!!) }
                    // Example: positionUpdate 3 with statusTo "5" gives the payload [3, "5"].
                    val data = arrayOf<Any>(
                        positionUpdate, statusTo
                    )
                    Log.e("-Print hash data-", "-----2")
                    EventBus.getDefault().post(AnyEvent(data, "wp_updateData"))
                } else {
                    activity?.let { toast(it, "Something went wrong. Please try again") }

                }

            }


        })
    }

}
