/*
 * Shows a paged, optionally grouped list of activity records for one of five kinds (visits, calls,
 * others, vc, email), with count tabs, a due-date spinner, a status spinner, swipe-to-refresh and
 * a floating menu that opens AddFormScreen for a chosen kind. onCreateView builds the screen
 * through init, and onStart restores the saved spinner positions and registers with EventBus. The
 * spinner listeners request counts through callCountService. onGetCounts stores the counts, shows
 * them on the tabs and restarts the list at page 1 through callServiceWithDefaults, which picks
 * the grouped or the plain list call. onGetData merges each returned page into sortArrayList and
 * uses the matching count as the total that decides whether scrolling may load another page.
 * slugValue is the shared state that selects the kind for every request, preference key, label and
 * tab highlight.
 */
package com.melvivio.crm.Fragments

import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.melvivio.crm.Event.ActivityCountEvent
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.createKeyForDates
import com.melvivio.crm.Utils.getActivityStaus
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.spinnerArrayForActivityStatus
import com.melvivio.crm.Utils.spinnerArrayForDueDateFilters
import com.melvivio.crm.WebApi.DynamicListApi
import com.melvivio.crm.WebApi.DynamicListing.DynamicListGroupBy
import com.melvivio.crm.WebApi.activtyApi.GetActivityCounts
import com.melvivio.crm.adapters.NewDynamicListAdapter
import com.melvivio.crm.adapters.SmallSpinnerAdapter
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class ActivityFragment : Fragment() {
    /**
     * Pages loaded so far, one element per entry of a response's data. It is replaced with an
     * empty list on page 1, on refresh and on a kind switch, and the adapter always receives the
     * whole list.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    lateinit var mainView: View
    lateinit var filter: IntentFilter
    /**
     * One-based page number for the next list request. It is reset to 1 by callServiceWithDefaults
     * and refresh and raised by the scroll listener; addData treats any value of 1 or less as a
     * first page and drops earlier rows.
     */
    private var pageNo = 1
    /**
     * Current kind. It is set to "visits" in init and changed by the tab clicks. It is also the
     * preference key for that kind's stored filter JSON, and with the group id appended it is the
     * key that switches on grouped mode.
     */
    private var slugValue: String? = null
    private var dynamicListApi: DynamicListApi? = null
    private var dynamicListGroupBy: DynamicListGroupBy? = null
    private var groupongListAdapter: NewDynamicListAdapter? = null
    private var linearManager: LinearLayoutManager? = null
    /**
     * True while the known total exceeds the rows loaded. The scroll listener clears it before
     * requesting the next page, so further scroll events cannot start a second request until
     * addData sets it again.
     */
    private var isLoadMore = false
    /**
     * Start time in milliseconds of the request whose progress indicators are on screen, set on
     * the first-login path in init and by the scroll listener. With the initial 0, the elapsed
     * time seen in onGetData is always far above the 4000 ms and 3000 ms limits, so indicators are
     * hidden at once.
     */
    private var timeWhenServiceCall: Long? = 0
    private var msgLoading = ""
    /**
     * Empty-list text for the current kind. It is rebuilt whenever slugValue changes and shown by
     * addData and showNoDataText.
     */
    private var msgError = ""
    private var myPreferences: MyPreferences? = null
    private var constants: Constant? = null
    /**
     * Comma-separated field names sent with every list request. getFieldsFromDatabase rebuilds it
     * and leaves it empty when no fields are found.
     */
    private var fieldsValue: String = ""
    private var menusDao: MenusDao? = null
    private var database: CRMDatabase? = null
    private var formFieldDao: FormFieldDao? = null
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Counts from the last ActivityCountEvent. addData uses the count that matches slugValue as
     * the list total. Tab clicks do not request new counts, so a kind switch reuses these values.
     */
    var getCallCounts = 0
    var getVisitCounts = 0
    var getAllCounts = 0
    var getOtherCounts = 0
    var getVcCounts = 0
    var getEmailCount = 0
    private var getActivityCounts: GetActivityCounts? = null
    /**
     * Built in onStart and shared by the five floating-menu items. Each item overwrites the same
     * slug extra before starting the screen.
     */
    private var addFormIntent: Intent? = null

    lateinit var currentActivity: AppCompatActivity
    private var topBar: TopBarControls? = null

    /**
     * Handles a list page on the main thread. It closes the progress dialog and keeps the quote
     * image up for a minimum time. For example, a reply 1500 ms after timeWhenServiceCall leaves
     * the image for another 3000 ms, while a reply after 4500 ms hides it and the bottom bar at
     * once. It then does the same for the bottom bar with a 3000 ms limit and a 2000 ms delay,
     * stops the swipe spinner and passes the data to addData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetData(event: DynamicListEvent) {
        hideProgress()
        if ((System.currentTimeMillis().minus(timeWhenServiceCall!!)) > 4000) {
            view!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
            topBar?.hideQuoteImage(View.GONE)
        } else {
            Handler().postDelayed(
                {
                    topBar?.hideQuoteImage(View.GONE)
                },
                3000
            )
        }

        // This check runs only if the bottom bar is still visible, so it does nothing when the
        // branch above has already hidden the bar.
        if (view!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar) != null) {
            if (view!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility == View.VISIBLE) {
                if ((System.currentTimeMillis().minus(timeWhenServiceCall!!)) > 3000) {
                    mainView.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
                } else {
                    Handler().postDelayed(
                        {
                            mainView.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
                        },
                        2000
                    )
                }
            }
        } else {
            println("Activity Fragment on Get data Progress bar is null")
        }


        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

        // event.response must be non-null; the non-null assertion throws otherwise.
        addData(event.response!!)

    }

    /**
     * Every field of event.data must be non-null, or an assertion throws. The total is the sum of
     * the five counts: calls 3, visits 5, others 1, vc 0 and email 2 give 11. Because this handler
     * ends with callServiceWithDefaults, every count reply also reloads page 1 of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetCounts(event: ActivityCountEvent) {
        getCallCounts = event.data!!.calls!!
        getVisitCounts = event.data!!.visits!!
        getOtherCounts = event.data!!.others!!
        getVcCounts = event.data!!.vc!!
        getEmailCount = event.data!!.email!!
        getAllCounts = getCallCounts + getVisitCounts + getOtherCounts + getVcCounts + getEmailCount

        mainView.findViewById<TextNormal>(R.id.tvCall).text = "Calls - " + "$getCallCounts"
        mainView.findViewById<TextNormal>(R.id.tvVisit).text = "Visits - " + "$getVisitCounts"
        mainView.findViewById<TextNormal>(R.id.tvVC).text = "VC - " + "$getVcCounts"
        mainView.findViewById<TextNormal>(R.id.tvEmail).text = "Email - " + "$getEmailCount"
        mainView.findViewById<TextNormal>(R.id.tvEvent).text = "Events - " + "$getOtherCounts"
        callServiceWithDefaults()
    }

    /**
     * "field_selection_callback" reloads the list from page 1, re-reading the field list for the
     * current kind. "add_new_activity" and every other value are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeFields(event: AnyEvent) {
        when (event.check) {
            "field_selection_callback" -> callServiceWithDefaults()
            "add_new_activity" -> {
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mainView must be assigned before init, because init and every helper it calls look up
        // views through mainView.
        mainView = inflater.inflate(R.layout.fragment_activity, container, false)//inflate view
        init()
        return mainView
    }

    /**
     * Registration here pairs with the unregister in onStop, so the event handlers run only while
     * the fragment is started. The saved spinner positions are restored before registering, and a
     * new add-form intent is built on each start.
     */
    override fun onStart() {
        super.onStart()
        println("on START")
        addDefaultsFilter()
        filter = IntentFilter("search")
        EventBus.getDefault().register(this)
        addFormIntent = Intent(context, AddFormScreen::class.java)
    }

    /**
     * Sends a list request for the current page and kind. The stored filter JSON for slugValue
     * sets the filled or empty settings icon. A non-empty value under slugValue plus group id
     * selects the grouped call; otherwise all item decorations are removed and the plain
     * activities call is used. Both calls receive pageNo, fieldsValue and the stored filters
     * merged with the spinner filters by convertedJsonArray.
     */
    private fun callServicesBasedOnType() {
        val getFilterOptions = myPreferences?.getStringValues(slugValue!!, "")

        var jsonArray = JSONArray()
        Log.e("get filter---->", getFilterOptions.toString() + "--------" + slugValue)
        // The non-null assertion throws if myPreferences is not yet set, which is why init must
        // run first.
        if (getFilterOptions!!.isNotEmpty()) {

            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
            jsonArray = JSONArray(getFilterOptions)
        } else {
            topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)
        }

        // For slug "visits", the key is "visits" followed by the value of getGroupById.
        if ((getMyPreference()?.getStringValues(slugValue + getMyPreference()?.getGroupById()))!!.isNotEmpty()) {
            if (getFilterOptions.isNotEmpty()) {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)
                jsonArray = JSONArray(getFilterOptions)
            } else {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)
            }

            dynamicListGroupBy?.getDataFromService(pageNo, fieldsValue, convertedJsonArray(jsonArray))
        } else {
            // Removing index 0 until none are left clears the divider added in init as well as any
            // sticky headers added by addData.
            while (mainView.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount > 0) {
                mainView.findViewById<RecyclerView>(R.id.recyclerView).removeItemDecorationAt(0)
            }
            dynamicListApi?.getDataForActivities(pageNo, fieldsValue, convertedJsonArray(jsonArray))

        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Re-enables adapter clicks and restores the top bar for this screen. A non-empty refresh-list
     * preference is cleared first, so it acts only once. If a stored date_from or date_to filter
     * exists, due-date position 1 is selected, and its listener requests counts; otherwise counts
     * are requested directly. In both cases the count reply then reloads the list through
     * onGetCounts.
     */
    override fun onResume() {
        super.onResume()
        groupongListAdapter?.makeClickEnable(true)
        topBar?.changeTitleName(slugValue!!, false)
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.showFieldColumnIcon(View.VISIBLE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")

        val stringValues = myPreferences?.getStringValues(myPreferences?.getKeyRefreshList()!!)
        Log.e("Activity Fragment--->", stringValues!!)
        if (stringValues.isNotEmpty()) {
            sortArrayList = ArrayList()
            myPreferences?.saveStringValues(myPreferences?.getKeyRefreshList()!!, "")
            if (checkFilterApply()) {
                Log.e("hitt--->", stringValues)
                mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.setSelection(1)

            } else {
                Log.e("else hit--->", stringValues)
                callCountService()
            }
        }

    }


    /**
     * Order matters here: preferences, database and DAOs come first, and slugValue must be set
     * before the label, adapter and API objects that read it with non-null assertions. The
     * spinners get their adapters here, before onStart restores their positions.
     */
    private fun init() {
        constants = Constant()
        myPreferences = MyPreferences(requireContext())
        database = getAppContext(requireActivity()).database
        menusDao = database?.menusDao()
        formFieldDao = database?.formFieldDao()
        getActivityCounts = GetActivityCounts(requireContext())
        currentActivity = activity as AppCompatActivity
        sortArrayList = ArrayList()


        // The host activity must implement TopBarControls; the cast throws otherwise.
        topBar = currentActivity as TopBarControls

        // Visits is the starting kind, matching the tab highlighted by changeTextColor further
        // down.
        slugValue ="visits"
        if (slugValue != null) {
            when (slugValue) {
                "calls" -> {

                }
                "visits" -> {

                }
                else -> {

                }
            }
        }
        // On first login, the request start time is recorded and the quote image is shown. The
        // extra is then removed so a later init takes the other path, which shows the progress
        // dialog and the bottom bar.
        if (activity?.intent?.hasExtra(constants?.isFirstTimeLogin)!!) {
            timeWhenServiceCall = System.currentTimeMillis()
            topBar?.hideQuoteImage(View.VISIBLE)
            activity?.intent?.removeExtra(constants?.isFirstTimeLogin)
        } else {
            showProgressDialog(requireContext())
            if (mainView.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility != View.VISIBLE) {
                mainView.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility = View.VISIBLE
            }
        }
        setBothSpinnerValues()
        Log.e("slug---->", "$slugValue")

        // Prefers the menu label stored for the kind and falls back to a name built from the slug
        // with makeFirstLetterCapital.
        msgError = if (menusDao?.getLabelName(slugValue!!) != null) {
            "No ${menusDao?.getLabelName(slugValue!!)!!} available at this time"
        } else {
            "No ${makeFirstLetterCapital(slugValue!!)!!} available at this time"
        }
        msgLoading = "Loading, please wait."
        mainView.findViewById<TextRegular>(R.id.tvNoData).text = msgLoading

        // The same adapter is cast to StickyHeaderInterface for the header decoration; the cast
        // throws at runtime if the adapter does not implement it.
        groupongListAdapter = NewDynamicListAdapter(requireContext(), slugValue)
        stickyHeaderDecoration = StickyHeaderDecoration(groupongListAdapter as StickyHeaderDecoration.StickyHeaderInterface)
        println("The Slug value is -->>  $slugValue")
        linearManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mainView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearManager
        val dividerItemDecoration: DividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.color.red_color)!!)
        mainView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        mainView.findViewById<RecyclerView>(R.id.recyclerView).adapter = groupongListAdapter

        // Both API objects start with the current slug, and callServiceWithDefaults pushes later
        // changes to them.
        dynamicListApi = DynamicListApi(requireContext(), slugValue!!)
        dynamicListGroupBy = DynamicListGroupBy(requireContext(), slugValue!!)
        clickListeners()
        loadMoreList()

        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).visibility = View.VISIBLE




        // Highlights the Visits tab and passes the slug to the adapter.
        changeTextColor(mainView.findViewById<TextNormal>(R.id.tvVisit))
        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).setMenuButtonColorNormal(changeTopBarColor(activity!!)!!)

        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).setMenuButtonColorPressed(ContextCompat.getColor(requireContext(), R.color.form_header_color))

        // Gives each of the five floating-menu items its label background.
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<FloatingActionButton>(R.id.fabmenuVisit)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<FloatingActionButton>(R.id.fabmenuCall)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<FloatingActionButton>(R.id.fabmenuEvewnt)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<FloatingActionButton>(R.id.fabmenuVc)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<FloatingActionButton>(R.id.fabmenuEmail)) }


    }

    /**
     * Tints every non-null compound drawable of the view (start, top, end, bottom) with the colour
     * resource. SRC_IN keeps each drawable's shape and replaces its colours.
     */
    private fun setTextViewDrawableColor(textView: TextView, color: Int) {
        for (drawable in textView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(textView.context, color), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * Resets all five tabs, text and icons, to form_header_color, then paints the given tab with
     * the top bar colour. The reset has to come first, or it would overwrite the highlight because
     * the chosen tab is one of the five. Finally the adapter is given the current slug.
     */
    private fun changeTextColor(tView: TextView) {
        setTextViewDrawableColor(mainView.findViewById<TextNormal>(R.id.tvVisit), R.color.form_header_color)
        setTextViewDrawableColor(mainView.findViewById<TextNormal>(R.id.tvEmail), R.color.form_header_color)
        setTextViewDrawableColor(mainView.findViewById<TextNormal>(R.id.tvVC), R.color.form_header_color)
        setTextViewDrawableColor(mainView.findViewById<TextNormal>(R.id.tvCall), R.color.form_header_color)
        setTextViewDrawableColor(mainView.findViewById<TextNormal>(R.id.tvEvent), R.color.form_header_color)
        mainView.findViewById<TextNormal>(R.id.tvCall).setTextColor(ContextCompat.getColor(requireContext(), R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvVisit).setTextColor(ContextCompat.getColor(requireContext(), R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvEvent).setTextColor(ContextCompat.getColor(requireContext(), R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvVC).setTextColor(ContextCompat.getColor(requireContext(), R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvEmail).setTextColor(ContextCompat.getColor(requireContext(), R.color.form_header_color))

        tView.setTextColor(changeTopBarColor(activity!!)!!)
        for (drawable in tView.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = PorterDuffColorFilter(changeTopBarColor(activity!!)!!, PorterDuff.Mode.SRC_IN)
            }
        }
        groupongListAdapter?.updateSlugValue(slugValue!!)

    }

    /**
     * Restarts the list for the current kind. The field list is rebuilt first because fieldsValue
     * is sent with the request. The page is then reset to 1, the list cleared and the slug pushed
     * to both API objects.
     */
    private fun callServiceWithDefaults() {
        Log.e("slugg------>", "$slugValue")
        getFieldsFromDatabase()
        pageNo = 1
        sortArrayList = ArrayList()
        dynamicListApi?.updateSlugValue(slugValue!!)
        dynamicListGroupBy?.updateSlugValue(slugValue!!)
        callServicesBasedOnType()
    }

    private fun clickListeners() {
        // A pull refresh keeps the kind and field list and reloads from page 1.
        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                pageNo = 1
                sortArrayList = ArrayList()
                Log.e("type 2", "--------")
                callServicesBasedOnType()
            }
        })

        // Each tab click switches slugValue, updates the title and highlight, reloads page 1,
        // hides the no-data text and rebuilds msgError for the new kind. It does not request
        // counts, so totals come from the last count event.
        mainView.findViewById<TextNormal>(R.id.tvVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortArrayList = ArrayList()
                showProgressDialog(requireContext(), true)
                slugValue = "visits"
                topBar?.changeTitleName(slugValue!!, false)
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvVisit))
                callServiceWithDefaults()
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
                msgError = "No ${menusDao?.getLabelName(slugValue!!) ?: makeFirstLetterCapital(slugValue!!)} available at this time"
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvCall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortArrayList = ArrayList()
                slugValue = "calls"
                showProgressDialog(requireContext(), true)
                topBar?.changeTitleName(slugValue!!, false)
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvCall))
                callServiceWithDefaults()
                msgError = "No ${menusDao?.getLabelName(slugValue!!) ?: makeFirstLetterCapital(slugValue!!)} available at this time"
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvEvent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortArrayList = ArrayList()
                showProgressDialog(requireContext(), true)
                slugValue = "others"
                topBar?.changeTitleName(slugValue!!, false)
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvEvent))
                callServiceWithDefaults()
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
                msgError = "No ${menusDao?.getLabelName(slugValue!!) ?: makeFirstLetterCapital(slugValue!!)} available at this time"
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvVC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortArrayList = ArrayList()
                showProgressDialog(requireContext(), true)
                slugValue = "vc"
                topBar?.changeTitleName(slugValue!!, false)
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvVC))
                callServiceWithDefaults()
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
                msgError = "No ${menusDao?.getLabelName(slugValue!!) ?: makeFirstLetterCapital(slugValue!!)} available at this time"
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sortArrayList = ArrayList()
                showProgressDialog(requireContext(), true)
                slugValue = "email"
                topBar?.changeTitleName(slugValue!!, false)
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvEmail))
                callServiceWithDefaults()

                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
                msgError = "No ${menusDao?.getLabelName(slugValue!!) ?: makeFirstLetterCapital(slugValue!!)} available at this time"
            }
        })

        // Opening the menu also shows the shadow overlay; a click while the menu is open closes
        // both through closeShadowAndMenus.
        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu)?.setOnMenuButtonClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (!mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).isOpened) {
                    mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).open(true)
                    mainView.findViewById<View>(R.id.shadowView)?.visibility = View.VISIBLE
                }
                else{
                    closeShadowAndMenus()
                }

            }
        })


        // Each menu item closes the menu and starts AddFormScreen with its kind under the slug
        // extra. Since the intent is shared, the extra is replaced each time.
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuCall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                closeShadowAndMenus()
                addFormIntent?.putExtra(getConstant()!!.slugValue, "calls")
                startActivity(addFormIntent)
            }
        })

        mainView.findViewById<FloatingActionButton>(R.id.fabmenuVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                closeShadowAndMenus()

                addFormIntent?.putExtra(getConstant()!!.slugValue, "visits")

                startActivity(addFormIntent)

            }
        })
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuEvewnt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                closeShadowAndMenus()

                addFormIntent?.putExtra(getConstant()!!.slugValue, "others")

                startActivity(addFormIntent)
            }
        })
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuEmail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                closeShadowAndMenus()

                addFormIntent?.putExtra(getConstant()!!.slugValue, "email")

                startActivity(addFormIntent)
            }
        })
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuVc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                closeShadowAndMenus()

                addFormIntent?.putExtra(getConstant()!!.slugValue, "vc")

                startActivity(addFormIntent)
            }
        })
        // Tapping the overlay closes the menu and hides the overlay.
        mainView.findViewById<View>(R.id.shadowView)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                closeShadowAndMenus()
            }
        })

    }

    /**
     * Starts the animated close at once and hides the overlay 400 ms later.
     */
    private fun closeShadowAndMenus() {
        Handler().postDelayed({
            mainView.findViewById<View>(R.id.shadowView)?.visibility = View.GONE
        }, 400)
        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).close(true)
    }

    /**
     * Overwrites response.total with the count for the current kind; for slug "calls" with
     * getCallCounts 12, the total is 12. An unknown slug uses the sum of all counts. A null data
     * field only sets the error text and leaves its visibility unchanged.
     */
    private fun addData(response: ListData) {

        when (slugValue) {
            "calls" -> response.total = getCallCounts
            "visits" -> response.total = getVisitCounts
            "others" -> response.total = getOtherCounts
            "email" -> response.total = getEmailCount
            "vc" -> response.total = getVcCounts
            else -> response.total = getAllCounts
        }

        if (response.data != null) {
            // In grouped mode, the sticky header decoration is added to the list.
            if ((getMyPreference()?.getStringValues(slugValue + getMyPreference()?.getGroupById()))!!.isNotEmpty()) {
                mainView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(stickyHeaderDecoration!!)
            }

            if (pageNo <= 1) {
                sortArrayList = ArrayList()
            }
            sortArrayList.addAll(response.data!!)
            // With a total of 12, a first page of 10 rows gives 12 > 10 and more can load; a
            // second page of 2 gives 12 > 12, which is false, and loading stops.
            isLoadMore = response.total!! > sortArrayList.size
            println("the is Load More value is $isLoadMore")
            groupongListAdapter!!.updateListData(sortArrayList)
            showNoDataText(sortArrayList)

        } else {
            mainView.findViewById<TextRegular>(R.id.tvNoData).text = msgError
        }
    }

    /**
     * Acts only when the argument is an ArrayList. An empty list shows the error text; a non-empty
     * list hides it.
     */
    private fun showNoDataText(sortArrayList: Any?) {

        if (sortArrayList is ArrayList<*>) {
            if (sortArrayList.isNullOrEmpty()) {
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
                mainView.findViewById<TextRegular>(R.id.tvNoData).text = msgError
            } else {
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
            }

        }

    }

    /**
     * On a downward scroll, the end is reached when the visible count plus the first visible
     * position reaches the item count: 6 visible from position 14 of 20 gives 20 >= 20. If more
     * rows exist, the flag is cleared, the page advanced, the start time recorded and the bottom
     * bar shown before the request.
     */
    private fun loadMoreList() {


        mainView.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val visibleItemCount: Int = linearManager!!.childCount
                    val  totalItemCount: Int = linearManager!!.itemCount
                   val  pastVisiblesItems: Int = linearManager!!.findFirstVisibleItemPosition()
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (isLoadMore) {
                            isLoadMore = false
                            pageNo++
                            timeWhenServiceCall = System.currentTimeMillis()
                            if (view!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar) != null) {
                                view!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBar).visibility = View.VISIBLE
                            }
                            Log.e("type 3", "--------")
                            callServicesBasedOnType()
                        }
                    }
                }
            }
        })

    }

    /**
     * Builds fieldsValue from the form fields returned for the current slug, sorted by position
     * and joined with commas. Fields "b" at position 2 and "a" at position 1 give "a,b", because
     * the trailing comma is cut off. A missing DAO or an empty result leaves the string empty.
     */
    private fun getFieldsFromDatabase() {
        fieldsValue = ""
        var getList: List<FormFieldEntity>? = null

        if (formFieldDao != null) {
            getList = formFieldDao!!.getAllFormSlugViseWithoutNone(slugValue!!)
        }


        if (!getList.isNullOrEmpty()) {

            for (i in getList?.sortedBy { it.position }!!) {
                fieldsValue += "${i.name},"
            }

            fieldsValue =
                fieldsValue.substring(0, fieldsValue.length - 1)

            println("The Combine Field name is $fieldsValue")
        }

    }

    /**
     * The saved positions are stored as strings with default "0" and parsed with toInt, which
     * throws on non-numeric text. A stored date_from or date_to filter forces due-date position 1;
     * otherwise the saved due-date position is restored. The status position is always restored.
     */
    private fun addDefaultsFilter() {
        val get = myPreferences?.getStringValues(myPreferences?.getActivityDueDateSpinner()!!, "0")
        val get2 = myPreferences?.getStringValues(myPreferences?.getActivityStatusSpinner()!!, "0")

        if (checkFilterApply()) {
            mainView.findViewById<Spinner>(R.id.dueDateSpinner).setSelection(1, true)
        } else {
            mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.setSelection(get!!.toInt())
        }
        mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.setSelection(get2!!.toInt())

    }

    /**
     * Merges the spinner selections into the given filter array and returns that same array. A
     * due-date position other than 0 and 1 with a non-empty key adds
     * {"slug":"due_date_filter","value":[key]}; position 1 adds nothing. A status position other
     * than 0 with a non-empty value adds an activity_ongoing_status entry. For example, stored
     * [owner, due_date_filter] with due-date position 3 keeps owner, drops the old due-date entry
     * and appends the new one.
     */
    private fun convertedJsonArray(filters: JSONArray): JSONArray {

        val getDatePosition = mainView.findViewById<Spinner>(R.id.dueDateSpinner).selectedItemPosition
        var json: JSONObject = JSONObject()

        if (getDatePosition != 0) {
            val createKeyForDates = createKeyForDates(getDatePosition)
            if (createKeyForDates.isNotEmpty() && getDatePosition != 1) {

                json.put("slug", "due_date_filter")
                json.put("value", JSONArray().put(createKeyForDates))

            } else {
                json = JSONObject()
            }
        }


        val statusPosition = mainView.findViewById<Spinner>(R.id.activityStatusSpinner).selectedItemPosition
        var jsonStatusFilter: JSONObject = JSONObject()
        if (statusPosition != 0) {
            val getActivityStaus = getActivityStaus(statusPosition)
            if (getActivityStaus.isNotEmpty()) {
                jsonStatusFilter.put("slug", "activity_ongoing_status")
                jsonStatusFilter.put("value", JSONArray().put(getActivityStaus))
            } else {
                jsonStatusFilter = JSONObject()
            }
        }

        // Stored entries whose slug matches one of the spinner slugs are removed here before the
        // spinner-built entries are appended. Walk backwards so removals do not shift entries
        // still to be checked.
        for (i in filters.length() - 1 downTo 0) {
            // Each entry is parsed again from its string form. get("slug") throws a JSONException
            // if an entry has no slug.
            val jsonObject = JSONObject(filters.get(i).toString())
            if (jsonObject.get("slug") == "due_date_filter") {
                filters.remove(i)
            } else if (jsonObject.get("slug") == "activity_ongoing_status") {
                filters.remove(i)
            }
        }
        if (json.length() > 0) {
            filters.put(json)
        }
        if (jsonStatusFilter.length() > 0) {
            filters.put(jsonStatusFilter)
        }
        return filters
    }

    /**
     * Applies the themed background and item arrays to both spinners, shifts each down 20 px and
     * attaches the listeners that save positions and request counts.
     */
    private fun setBothSpinnerValues() {
        mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.background = context?.let { changeSpinnerColor(it) }

        mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.background = context?.let { changeSpinnerColor(it) }

        mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.adapter = SmallSpinnerAdapter(
            requireContext(),
            R.layout.inflate_spinner_item,
            spinnerArrayForActivityStatus()
        )
        mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.adapter = SmallSpinnerAdapter(requireContext(), R.layout.inflate_spinner_item, spinnerArrayForDueDateFilters())

        mainView.findViewById<Spinner>(R.id.dueDateSpinner).offsetTopAndBottom(20)
        mainView.findViewById<Spinner>(R.id.activityStatusSpinner).offsetTopAndBottom(20)



        // Saves the new position. Any position other than 1 strips stored date_from and date_to
        // entries through emtyinterFilter. Picking 1 with no stored range snaps back to the
        // previous position kept in the tag. Counts are then requested, the background is updated
        // and the tag records this position for the next call.
        mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                Log.e("selected item----->", "" + position.toString())
                println("The Due Date Spinner Selected Position is $position")
                myPreferences?.saveStringValues(myPreferences?.getActivityDueDateSpinner()!!, position.toString())
                if (position != 1) {
                    emtyinterFilter()
                } else if (position == 1 && (!checkFilterApply()) && mainView.findViewById<Spinner>(R.id.dueDateSpinner).tag != null) {

                    mainView.findViewById<Spinner>(R.id.dueDateSpinner).setSelection(mainView.findViewById<Spinner>(R.id.dueDateSpinner).tag as Int)
                }
                callCountService()
                setDueDateSpinnerBg(position)
                mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.tag = position
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        // Saves the status position, requests counts with the merged filters and updates the
        // spinner background.
        mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                myPreferences?.saveStringValues(myPreferences?.getActivityStatusSpinner()!!, position.toString())
                callCountService()
                setStatusSpinnerBg(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

    }

    /**
     * Requests counts for the current kind with the stored filters merged with the spinner
     * filters. If nothing is stored and the due date is at position 1, the spinner is reset to 0
     * first, since position 1 stands for a stored date range. Both branches make the same call.
     */
    private fun callCountService() {
        val getFilterOptions = myPreferences?.getStringValues(slugValue!!, "")

        var jsonArray: JSONArray = JSONArray()
        if (getFilterOptions!!.isNotEmpty()) {
            jsonArray = JSONArray(getFilterOptions)
        }

        if (jsonArray.length() == 0 && mainView.findViewById<Spinner>(R.id.dueDateSpinner).selectedItemPosition == 1) {
            mainView.findViewById<Spinner>(R.id.dueDateSpinner).setSelection(0, true)
            getActivityCounts?.calService(convertedJsonArray(jsonArray))
        } else {
            getActivityCounts?.calService(convertedJsonArray(jsonArray))
        }
    }

    /**
     * Returns true when any stored filter entry for the current kind has slug date_from or
     * date_to, ignoring case. The return@forEach leaves only the current lambda call, so every
     * entry is still checked. A stored value that is not a JSON array of objects throws.
     */
    private fun checkFilterApply(): Boolean {
        val getFilterOptions = myPreferences?.getStringValues(slugValue!!, "")
        Log.e("check filterrrr1--->", slugValue + "------" + getFilterOptions)

        var jsonArray = JSONArray()
        var returnResult = false
        if (getFilterOptions!!.isNotEmpty()) {
            Log.e("check filterrrr1--->", getFilterOptions)
            jsonArray = JSONArray(getFilterOptions)
            jsonArray.let { js ->
                (0..js.length() - 1).forEach {
                    val jsonObject: JSONObject = js.getJSONObject(it)
                    if (jsonObject.optString("slug").equals("date_from", true) || jsonObject.optString("slug").equals("date_to", true)) {
                        returnResult = true
                    }
                    if (it == js.length() - 1) {
                        return@forEach

                    }
                }
            }

        }

        Log.e("return act---->", returnResult.toString())
        return returnResult

    }

    /**
     * Removes stored date_from and date_to entries, ignoring case, from the current kind's filter
     * array and saves the result under the same key. Nothing is saved when no filters are stored.
     */
    private fun emtyinterFilter() {
        val getFilterOptions = myPreferences?.getStringValues(slugValue!!, "")
        var jsonArray = JSONArray()
        val newJsonArray = JSONArray()

        if (getFilterOptions!!.isNotEmpty()) {
            Log.e("before json_filtr--->", getFilterOptions)
            jsonArray = JSONArray(getFilterOptions)
            jsonArray.let { js ->
                // Walk backwards so removals do not shift entries still to be checked
                (js.length() - 1 downTo 0).forEach {
                    val jsonObject: JSONObject = js.getJSONObject(it)
                    if (jsonObject.optString("slug").equals("date_from", true)) {
                        js.remove(it)
                    }
                    if (jsonObject.optString("slug").equals("date_to", true)) {
                        js.remove(it)
                    }
                }
                myPreferences?.saveStringValues(slugValue!!, js.toString())
            }

        }

    }

    /**
     * Position 0 uses the unselected background; any other position uses the themed spinner
     * background. setStatusSpinnerBg applies the same rule to the status spinner.
     */
    fun setDueDateSpinnerBg(position: Int) {
        if (position == 0) {
            mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.spinner_bg_unselected)
        } else {
            mainView.findViewById<Spinner>(R.id.dueDateSpinner)?.background = context?.let { changeSpinnerColor(it) }
        }
    }

    fun setStatusSpinnerBg(position: Int) {
        if (position == 0) {
            mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.spinner_bg_unselected)
        } else {
            mainView.findViewById<Spinner>(R.id.activityStatusSpinner)?.background = context?.let { changeSpinnerColor(it) }
        }
    }

}
