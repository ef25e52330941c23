/*
 * Shows a weekly-plan list for one chosen week and year. init works out the current week in the
 * German locale, or takes the week and year from the arguments, then fills the year and week
 * spinners and creates the list adapter. When a week is picked, WpUsersApi.getAllWpUsers is
 * called, and its result comes back as an AnyEvent tagged "wp_users" that getResponseFromApi sorts
 * by week and passes to the adapter. The EventBus subscription exists only between onStart and
 * onStop. The year spinner rebuilds the week spinner only after a real touch, and the add button
 * opens WpScreen for the week after the current one.
 */
package com.melvivio.crm.classes.wp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Response.AuthResponse.wp.WpUsers
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.changeWpUsersScreens
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.getDeviceVersion
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getvalue
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.makeWeekLoop
import com.melvivio.crm.Utils.makeWeekLoopAddWp
import com.melvivio.crm.Utils.makeYearLoop
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.WebApi.WpUsersApi
import com.melvivio.crm.adapters.WeekSpinnerAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.weekYear

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_wp_user.*
import kotlinx.android.synthetic.main.activity_wp_user.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WpUsersFragment : Fragment() {

    /**
     * Assigned in onCreateView before init runs, and every later method reaches its views through
     * it, so none of them may run before onCreateView.
     */
    private lateinit var mainView: View
    private var topBar: TopBarControls? = null
    private var wpUserAdapter: WpUserAdapter? = null
    private var calendar: Calendar? = null
    private var myPreferences: MyPreferences? = null
    private var getUserId: String = ""
    private var gettopBarTitle: String = ""
    private var wpUsersApi: WpUsersApi? = null
    /**
     * The week and week-year last requested from the API. init sets them and the week spinner
     * listener replaces them; onResume reuses them to refetch.
     */
    private var getSelectedWeek: Int? = 0
    private var getSelectedYear: String? = ""
    /**
     * List position of the row last tapped, stored after the comment screen is launched.
     */
    private var getSelectedPosition: Int? = -1
    /**
     * Set on ACTION_DOWN on the year spinner, so the year listener rebuilds the week list only for
     * a choice the user made, not for programmatic setSelection calls. It is cleared again after
     * each rebuild.
     */
    private var touchYear = false
    private var constant: Constant? = null
    /**
     * The real current week and its week-year, fixed once in init. The add button and the year
     * listener use these, while getSelectedWeek and getSelectedYear follow the spinners.
     */
    var currentweek: Int? = 0
    var currentyear: String? = ""

    /**
     * Kept in the same order as the adapter's list, so the positions passed to onItemClick index
     * the right row.
     */
    private var usersList: ArrayList<SingleUser>? = ArrayList()

    /**
     * init sets nextweek to getSelectedWeek plus one.
     */
    var nextweek: Int? = 0
    var nextyear: Int? = 0
    /**
     * Set on each add-button click to the makeWeekLoopAddWp entry whose weekNo equals currentweek.
     */
    var currentWeekYear: weekYear? =
            weekYear()
    /**
     * getResponseFromApi reads this with !!, so a week selection must have set it before the first
     * "wp_users" event is handled.
     */
    private var selectedWeekData: weekYear? =
            null    /************* to send week year data to recyclerview adapter ***************/

    /**
     * Runs on the main thread and branches on event.check; events with any other tag only hide the
     * quote image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getResponseFromApi(event: AnyEvent) {
        topBar?.hideQuoteImage(View.GONE)
        if (event.check == "wp_users") {
            Log.e("wp user see----->", "-----------------")
            val usersResponse = event.data as WpUsers
            usersList = usersResponse.data

            // Sorts ascending by week. The !! throws if the response carries no data list.
            var results = usersList?.sortedWith(compareBy { singleUser -> singleUser.week })!!
            // Finds the first row whose wtp_user, lowercased, is not "me". If there is none, every
            // row belongs to the user: the list is reversed so the newest week comes first, and
            // the title is "Weekly Plan". For example, weeks 10, 11 and 12 are shown as 12, 11,
            // 10. Otherwise the title is "Team Weekly Plan".
            var check = results
                    .firstOrNull { (it.wtp_user as String).toLowerCase() != "me" }

            if (check == null) {
                results = results.reversed()
                tvWeekDates.visibility = View.GONE
                gettopBarTitle = "Weekly Plan"
            } else {
                tvWeekDates.visibility = View.GONE
                gettopBarTitle = "Team Weekly Plan"
            }

            topBar?.changeTitleName(gettopBarTitle, false)
            // Replaced with the final ordering so it matches what the adapter shows.
            usersList = ArrayList(results)
            wpUserAdapter?.updateList(ArrayList(results))
            wpUserAdapter?.selectedWeekData(selectedWeekData!!)
            wpUserAdapter?.isUserJunior(usersResponse.is_junior)
            // The date field is hidden for juniors or when has_visibility is true. has_visibility
            // is read only when is_junior is false, and its !! throws if it is null.
            if(usersResponse.is_junior || usersResponse.has_visibility!!)
            {
                wpUserAdapter?.isShowDateField(false)
            }else{
                wpUserAdapter?.isShowDateField(true)
            }

        } else if (event.check == "wp_deadline_approval") {
            // The deadline-approval event carries an Int that goes straight to the adapter.
            wpUserAdapter?.deadlineApprovalCallback(event.data as Int)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflation must come first, because init reads views through mainView.
        mainView = inflater.inflate(R.layout.activity_wp_user, container, false)
        init()
        return mainView
    }


    override fun onStart() {
        super.onStart()
        // Because registration ends in onStop, API results posted while the fragment is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the add button, which its click handler disables to block a second launch.
        mainView.ivAdd.isEnabled = true
        topBar?.changeTitleName("", false)
        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTitleName(gettopBarTitle, false)

        // The refresh-list preference acts as a one-shot flag: a non-empty value triggers a
        // refetch of the selected week, and it is then cleared to "". The !! on length throws if
        // the lookup returns null.
        val activityList =
                myPreferences?.getStringValues(myPreferences!!.keyRefreshList!!)?.length!! > 0

        if (activityList) {
            wpUsersApi?.getAllWpUsers(getSelectedWeek!!, getSelectedYear!!)
            myPreferences?.saveStringValues(myPreferences!!.keyRefreshList!!, "")
        }


    }

    fun init() {
        constant = Constant()
        // The host activity must implement TopBarControls, or this cast throws.
        topBar = activity as TopBarControls
        myPreferences = MyPreferences(context!!)

        // With Locale.GERMANY, Calendar weeks start on Monday and week 1 is the first week with at
        // least four days, which follows ISO week numbering.
        calendar = Calendar.getInstance(Locale.GERMANY)
        getSelectedWeek =
                calendar?.get(Calendar.WEEK_OF_YEAR)!! // it'll give you current week of year




        /*---------------Year dropDown---------------*/

        if (mainView != null) {
            // The year spinner needs its adapter before init calls setSelection on it further
            // down.
            val RegionSpinner =
                    mainView?.findViewById<Spinner>(R.id.weeYearDropDown) as Spinner?
            if (RegionSpinner != null) {
                val customAdapter = com.melvivio.crm.adapters.SpinnerAdapter(activity, R.layout.inflate_spinner_item, makeYearLoop())
                RegionSpinner.adapter = customAdapter
            }
        }

        // When opened with a "week" argument, currentweek and currentyear still come from the
        // clock, while the selected week and year come from the arguments. toInt throws if the
        // week argument is not numeric.
        if (arguments?.getString("week") != null) {
            currentweek = getSelectedWeek
            currentyear = calendar?.get(Calendar.YEAR).toString()
            // Applies the same January rule as the else branch below, but only to currentyear.
            if (calendar?.get(Calendar.MONTH) == 0 && currentweek!! >= 52) {
                currentyear = (currentyear!!.toInt() - 1).toString()
            }
            getSelectedWeek = arguments?.getString("week")!!.toInt()
            getSelectedYear = arguments?.getString("year")
        } else {
            getSelectedYear = calendar?.get(Calendar.YEAR).toString()
            // A January date in week 52 or 53 belongs to the previous year's week set. For example,
            // week 52 read in January of year Y is shown as week 52 of Y-1.
            if (calendar != null && calendar?.get(Calendar.MONTH)  == 0) {
                   if(getSelectedWeek!=null&&getSelectedWeek!! >= 52)
                   {
                       if (calendar != null) {
                           calendar?.set(Calendar.YEAR, getSelectedYear!!.toInt()-1)
                       }
                       getSelectedYear = calendar?.get(Calendar.YEAR).toString()
                   }
            }
            currentweek = getSelectedWeek
            currentyear = getSelectedYear
        }

        Log.e("getSelectedYear--->","$getSelectedYear----currentyear------$currentyear-----getSelectedWeek------$getSelectedWeek-----currentweek----$currentweek")

        // Selects the year through getvalue and tells the adapter which row to highlight.
        mainView.weeYearDropDown.setSelection(getSelectedYear!!.getvalue())
        (mainView.weeYearDropDown?.adapter as com.melvivio.crm.adapters.SpinnerAdapter)
                .changeSelectedPosition(getSelectedYear!!.getvalue())


        wpUsersApi = WpUsersApi(context!!)
        getUserId =
                myPreferences?.getStringValues(
                        getMyPreference()?.dataId!!,
                        ""
                )!!
        Log.e("selected week------>", getSelectedWeek.toString() + "-----")

        if (mainView != null) {
            val dropdown =
                    mainView?.findViewById<Spinner>(R.id.weekSpinner) as Spinner?
            if (dropdown != null) {
                // The week spinner lists makeWeekLoop entries for the selected year, with the
                // selected week passed to its adapter.
                val customAdapter = WeekSpinnerAdapter(context!!, makeWeekLoop(getSelectedYear!!.toInt()), true, getSelectedWeek!!)
                dropdown.adapter = customAdapter
            }
        }
        val weekLength = makeWeekLoop(getSelectedYear!!.toInt()).size
        // If the selected week is past the end of that year's list (for example week 53 in a list
        // of 52 entries), the first entry is chosen. Otherwise the position is week minus one, so
        // week 10 becomes position 9.
        if (weekLength < getSelectedWeek!!) {
            mainView?.weekSpinner?.setSelection(0)
        } else {
            mainView?.weekSpinner?.setSelection(getSelectedWeek!! - 1)
        }
        // The date label shows weeData of the entry the week spinner now holds.
        mainView.weekSelectDate.text = makeWeekLoop(getSelectedYear!!.toInt())[mainView?.weekSpinner!!.selectedItemPosition]?.weeData
        nextweek = getSelectedWeek?.plus(1)
        // The click callback opens AddWpCommentScreen with request code 2, passing the row's
        // wtp_user_id, the item name "wtp" and the row's week.
        wpUserAdapter = WpUserAdapter(activity!!, object :
                onActivityAdapterClick {
            override fun onItemClick(position: Int, check: String) {
                // The position indexes usersList in the order the adapter shows it.
                val singleUser = usersList?.get(position)

                startActivityForResult(
                        Intent(context!!, AddWpCommentScreen::class.java)
                                .putExtra(constant?.itemId, singleUser?.wtp_user_id)
                                .putExtra(constant?.itemName, "wtp")
                                .putExtra("week", singleUser?.week), 2
                )
                getSelectedPosition = position
            }
        })

        mainView?.recyclerView?.layoutManager =
                LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        mainView.recyclerView.adapter = wpUserAdapter

        // The first-login extra is removed once it has been seen, so the quote image appears only
        // once. Without it, a progress dialog is shown instead.
        if (activity?.intent?.hasExtra(constant?.isFirstTimeLogin())!!) {
            topBar?.hideQuoteImage(View.VISIBLE)
            activity?.intent?.removeExtra(constant?.isFirstTimeLogin())
        } else {
            showProgressDialog(context!!, false)
        }

        // init never calls the API directly; the first fetch comes from the week spinner listener
        // set here, when the spinner reports its initial selection.
        spinnerSelector()

        addWpButton()
    }

    private fun addWpButton() {

        // Whether the add button is visible depends on checkForView for "wp-fill".
        val getOptionsFromMyPreferences = checkForView(activity!!, "wp-fill")
        if (getOptionsFromMyPreferences) {
            mainView.ivAdd.visibility = View.VISIBLE
        } else {
            mainView.ivAdd.visibility = View.GONE
        }

        // KitKat and below use the separate ic_big_plus_below drawable; newer devices pass
        // ic_big_plus through changeSvgColor.
        if (isKitkatOrBelow())
            mainView.findViewById<ImageView>(R.id.ivAdd)
                    .setImageResource(R.drawable.ic_big_plus_below)
        else
            activity?.let {
                changeSvgColor(
                        it, mainView.findViewById<ImageView>(R.id.ivAdd),
                        R.drawable.ic_big_plus
                )
            }

        mainView.ivAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.e("--------","cURRENT wEEK--------"+currentweek+"-----YEAR-------"+currentyear)
                // Stays disabled until onResume re-enables it, which blocks repeat taps while
                // WpScreen opens.
                mainView.ivAdd.isEnabled = false
                val currentWeekList = makeWeekLoopAddWp(currentyear?.toInt()!!)
                // Takes the entry for currentweek from currentyear's list. The [0] throws if no
                // entry matches.
                currentWeekYear = currentWeekList.filter { it?.weekNo == currentweek }[0]
                Log.e("currentyeardata----->", "${currentWeekList.size}---Lengthhhhh---${currentWeekYear?.weeData}-----------year----->${currentWeekYear?.weekYear}----------week-----${currentWeekYear?.weekNo}")
                // if cuttentweek is equal to last week of the year
                if (currentWeekYear != null && currentWeekYear!!.weekNo == currentWeekList.size) {
                    if (activity != null) {
                        startActivity(Intent(context!!, WpScreen::class.java)
                                               .putExtra("AddOnWeek",
                                                1
                                        )
                                       .putExtra("AddOnYear",
                                                currentyear?.toInt()?.plus(1))
                        )
                    }
                } else {
                    // Otherwise the new plan is for the next week of the same year, so week 20
                    // leads to week 21.
                    val weekno = currentWeekYear?.weekNo?.plus(1)
                    val curentyears = currentyear?.toInt()!!
                    Log.e("else curent year--->", weekno?.toString() +"----------------"+ curentyears )
                    if (activity != null) {
                        startActivity(Intent(context!!, WpScreen::class.java)
                                               .putExtra("AddOnWeek",
                                                weekno
                                        )
                                       .putExtra("AddOnYear",
                                                curentyears)
                        )
                    }
                }
            }

        })
    }

    private fun spinnerSelector() {
        mainView?.weekSpinner?.let { it ->
            it.setOnItemSelectedListener(object :
                    AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                ) {
                    // Reads the year spinner's text and takes the entry at the chosen position in
                    // that year's week list. The week and week-year come from that entry, so the
                    // week-year can differ from the spinner's year at a year boundary.
                    val yearDropDown = mainView?.findViewById<Spinner>(R.id.weeYearDropDown) as Spinner
                    val todo1 = yearDropDown.selectedItem as String
                    getSelectedWeek = makeWeekLoop(todo1.toInt())[position]?.weekNo
                    getSelectedYear = makeWeekLoop(todo1.toInt())[position]?.weekYear  // to get  current getSelectedYear as per week
                    Log.e(
                            "onItemSelected week--->",
                            getSelectedWeek.toString() + "------------" + getSelectedYear
                    )
                    selectedWeekData =  makeWeekLoop(todo1.toInt())[position] /*----- to get selected week and year data  ------*/
                    // Requests the new week. The answer arrives later through getResponseFromApi.
                    wpUsersApi?.getAllWpUsers(getSelectedWeek!!, getSelectedYear!!)
                    mainView.weekSelectDate.text = selectedWeekData?.weeData

                    Log.e("weekSpinner00--->", getSelectedYear!!)
                    // When the chosen entry's week-year differs from the year spinner, the year
                    // adapter is rebuilt and moved to that year. touchYear is false at this point,
                    // so the year listener only updates the highlight and does not rebuild the
                    // weeks again.
                    if (todo1 != getSelectedYear) {
                        /**********----------- this method is for year drop down ------------*******/
                        if (mainView != null) {
                            val RegionSpinner =
                                    mainView?.findViewById<Spinner>(R.id.weeYearDropDown) as Spinner?
                            if (RegionSpinner != null) {
                                val customAdapter = com.melvivio.crm.adapters.SpinnerAdapter(
                                        activity,
                                        R.layout.inflate_spinner_item,
                                        makeYearLoop()
                                )
                                RegionSpinner.adapter = customAdapter
                            }
                        }
                        mainView.weeYearDropDown.setSelection(getSelectedYear!!.getvalue())  /***** year changed with the selected week, so select the new year *********/
                        (mainView.weeYearDropDown?.adapter as com.melvivio.crm.adapters.SpinnerAdapter)
                                .changeSelectedPosition(getSelectedYear!!.getvalue()) // for view selection in dropdown
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
        }
        // Returning false lets the spinner handle the touch as usual. The flag only records that a
        // touch began.
        mainView.weeYearDropDown.setOnTouchListener { v, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchYear = true
                }
            }
            false
        }

        mainView?.weeYearDropDown?.let { it ->
            it.setOnItemSelectedListener(object :
                    AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                ) {
                    // Rebuilds the week list only after a user touch; programmatic selections skip
                    // straight to the highlight update.
                    if (touchYear) {
                        val yearDropDown = mainView.findViewById<Spinner>(R.id.weeYearDropDown) as Spinner
                        val todo1 = yearDropDown.selectedItem as String

                        //------------Here week length check if for 53 weeks bcz some year have 52 weeks some have 53 weeks -------------------

                        val weekLength = makeWeekLoop(todo1.toInt()).size
                        // If the chosen year has at least currentweek entries, the week adapter is
                        // rebuilt around currentweek, and the spinner goes to currentweek minus
                        // one in the current year or to the first entry in other years. For
                        // example, currentweek 53 in a year with 52 entries takes the else branch
                        // and selects position 0.
                        if (weekLength >= currentweek!!) {
                            Log.e("size-->",makeWeekLoop(todo1.toInt()).size.toString()+"----"+(currentweek!!-1).toString())
                            mainView?.findViewById<Spinner>(R.id.weekSpinner)?.let {
                                val customAdapter = WeekSpinnerAdapter(context!!, makeWeekLoop(todo1.toInt()), true, currentweek!!)
                                it.adapter = customAdapter
                            }
                            if (todo1 == currentyear)
                                mainView?.weekSpinner?.setSelection((currentweek!! - 1))
                            else mainView?.weekSpinner?.setSelection((0))
                            touchYear = false

                        } else {
                            mainView?.findViewById<Spinner>(R.id.weekSpinner)?.let {
                                // This branch passes getSelectedWeek to the adapter instead of
                                // currentweek and always selects the first entry.
                                val customAdapter = WeekSpinnerAdapter(context!!, makeWeekLoop(todo1.toInt()), true, getSelectedWeek!!)
                                it.adapter = customAdapter
                            }
                            mainView?.weekSpinner?.setSelection((0))
                            touchYear = false
                        }
                    }
                    (mainView?.findViewById<Spinner>(R.id.weeYearDropDown)?.adapter as com.melvivio.crm.adapters.SpinnerAdapter).changeSelectedPosition(position)  // for view selection in dropdown
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
        }
    }

    /**
     * Works out Monday through Sunday of getSelectedWeek in the current calendar year, formats
     * both dates through changeWpUsersScreens and writes "from - to" into tvWeekDates.
     */
    fun getDatesAndSet() {
        val calendar = Calendar.getInstance(Locale.GERMANY)
        // Day-of-week value 2 is Calendar.MONDAY, so the calendar starts on the Monday of its
        // week.
        calendar?.set(java.util.Calendar.DAY_OF_WEEK, 2);
        // Above API 23 the week number is set directly. Otherwise the calendar moves by the
        // difference between the selected and the current week; for example, current week 10 and
        // selected week 14 add 4 weeks.
        if (getDeviceVersion() > 23) {
            calendar?.set(java.util.Calendar.WEEK_OF_YEAR, getSelectedWeek!!)
        } else {
            var currentweek = calendar.get(Calendar.WEEK_OF_YEAR)
            calendar?.add(Calendar.WEEK_OF_YEAR, getSelectedWeek!! - currentweek)
        }
        val mondayOfWeek = calendar!!.getUtcTime()
        // Adding six days to the Monday gives the Sunday of the same week.
        calendar.add(Calendar.DAY_OF_MONTH, 6)
        val sundayOfWeek = calendar.getUtcTime()
        // Keeps only the part before "T" of the UTC time string, which is the date.
        val fromDateString: String = changeWpUsersScreens(mondayOfWeek?.split("T")?.get(0)!!)
        val toDateString: String = changeWpUsersScreens(sundayOfWeek?.split("T")?.get(0)!!)
        // requireView throws if the fragment has no view at this point.
        requireView().findViewById<TextRegular>(R.id.tvWeekDates)
                .setText(
                        fromDateString +
                                " - " +
                                toDateString
                )
    }

}
