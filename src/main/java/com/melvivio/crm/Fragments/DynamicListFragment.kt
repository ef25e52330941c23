/*
 * Shows a paged, optionally grouped list of records for the module whose slug arrives in the
 * fragment arguments, and wires the add buttons, pull-to-refresh and the lead/deal type spinner.
 * Each load goes through callServicesBasedOnType, which picks DynamicListGroupBy when a group-by
 * field is saved for the slug and DynamicListApi otherwise. Results come back as a
 * DynamicListEvent on the EventBus and pass through onGetData into addData. addData appends to
 * sortArrayList and sets isLoadMore, which the scroll listener reads to request the next pageNo.
 * init runs from onCreateView and must come before onStart, which reads the lateinit
 * sortArrayList; the bus is registered only between onStart and onStop, so events posted outside
 * that window do not reach this fragment.
 */
package com.melvivio.crm.Fragments

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.checkForAdd
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getleadDealSpinnerValues
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.spinnerArrayForDeal
import com.melvivio.crm.Utils.spinnerArrayForLeads
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.DynamicListApi
import com.melvivio.crm.WebApi.DynamicListing.DynamicListGroupBy
import com.melvivio.crm.adapters.NewDynamicListAdapter
import com.melvivio.crm.adapters.StatusSpinnerAdapter
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity

import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.android.synthetic.main.fragment_account.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

class DynamicListFragment : Fragment() {

    private var constants: Constant? = null
    lateinit var mainView: View
    /**
     * 1-based page requested next; every reset path sets it back to 1 together with a fresh
     * sortArrayList.
     */
    private var pageNo: Int = 1
    private var slugValue: String? = null
    private var actContext: Context? = null
    private var simpleDynamicAdapter: NewDynamicListAdapter? = null
    /**
     * Gate for the scroll listener: addData sets it when the server total exceeds the rows held,
     * and the listener clears it before asking for the next page.
     */
    private var isLoadMore: Boolean = false
    private var linearManager: LinearLayoutManager? = null
    private var dynamicListApi: DynamicListApi? = null
    private var dynamicListGroupBy: DynamicListGroupBy? = null
    private var myPrefrences: MyPreferences? = null
    /**
     * Built in onStart and reused by the floating menu buttons, which overwrite its slug extra on
     * every click.
     */
    var addFormIntent: Intent? = null
    private var menusDao: MenusDao? = null
    /**
     * Comma-joined names of the fields to fetch, rebuilt by getFieldsFromDatabase, for example
     * "name,email".
     */
    private var fieldsValue: String = ""
    /**
     * All rows loaded so far across pages; reset by replacing it with a new list rather than
     * clearing it.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    private var topBar: TopBarControls? = null
    private var statusSpinnerAdapter: StatusSpinnerAdapter? = null
    lateinit var currentActivity: AppCompatActivity
    private var msgError: String = ""
    private var msgLoading: String = ""
    private var database: CRMDatabase? = null
    private var formFieldDao: FormFieldDao? = null
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Time of the last first-login load or next-page request; onGetData measures elapsed time from
     * it, and while it is still 0 the elapsed time is large enough to hide indicators at once.
     */
    private var timeWhenServiceCall: Long? = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_account, container, false)
        // Runs before returning the view, so lateinit fields such as sortArrayList exist before
        // onStart reads them.
        init()
        return mainView
    }

    override fun onStart() {
        super.onStart()
        filter = IntentFilter("search")
        EventBus.getDefault().register(this)
        addFormIntent = Intent(context, AddFormScreen::class.java)
        // Reloads the field list on every start so column changes made on other screens apply to
        // the next request.
        getFieldsFromDatabase()
        // Paging restarts from page 1 with an empty list only while no rows are held.
        if (sortArrayList.isEmpty()) {
            pageNo = 1
            sortArrayList = ArrayList()
        }
    }

    /**
     * Builds the request from three inputs: the filter JSON saved under the slug (default empty),
     * the spinner position mapped through getleadDealSpinnerValues, and the current pageNo and
     * fieldsValue. The spinner position is read even when its layout is hidden.
     */
    fun callServicesBasedOnType() {
        var filterJson = myPreference?.getStringValues(slugValue!!, "")
        var spinner = mainView.typeSpinner
        var  type=   getleadDealSpinnerValues(spinner.selectedItemPosition)
        // A saved group-by field switches to the grouped listing service
        if (myPreference?.getStringValues(slugValue + myPreference?.groupById)?.isNotEmpty()!!) {
            // Without a saved filter the grouped service gets an empty array; the plain service
            // below gets the raw filter string instead.
            var filterJsonArray = JSONArray()
            if (filterJson?.isNotEmpty()!!) {
                // The filled settings icon marks an active filter and the empty icon marks no
                // filter, in both branches.
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)

                filterJsonArray = JSONArray(filterJson)
            } else {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)

            }
            dynamicListGroupBy?.getDataFromService(pageNo, fieldsValue, filterJsonArray,type)
        } else {
            // Removes every decoration, including the sticky headers addData attaches in grouped
            // mode, so headers do not remain over a plain list.
            while (mainView.recyclerView.itemDecorationCount > 0) {
                mainView.recyclerView.removeItemDecorationAt(0)
            }
            if (filterJson?.isNotEmpty()!!) {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_fill)

            } else {
                topBar?.changeModuleSettingIcon(R.drawable.ic_module_setting_empty)

            }
            Log.e("api from", "----filter --->" +filterJson)
            dynamicListApi?.getDataFromService(pageNo, fieldsValue, filterJson!!,type)
        }
    }


    /**
     * Called on the main thread for each list response while the fragment is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetData(event: DynamicListEvent) {
        // Keeps the quote image up for at least about three seconds after a first-login load.
        // Example: a response 1500 ms after the call hides it 3000 ms later; a response after 5000
        // ms hides it at once, together with the bottom bar.
        val timeDiff = System.currentTimeMillis() - timeWhenServiceCall!!
        if (timeDiff > 4000) {
            bottomProgressBar.visibility = View.GONE
            topBar?.hideQuoteImage(View.GONE)
        } else {
            Handler().postDelayed({
                topBar?.hideQuoteImage(View.GONE)
            }, 3000)

        }

        if (bottomProgressBar != null) {

            if (bottomProgressBar.visibility == View.VISIBLE) {
                // Keeps the bottom progress bar visible for a minimum time. Example: a response
                // 1000 ms after the scroll request hides the bar 2000 ms later.
                val timeDiff = System.currentTimeMillis() - timeWhenServiceCall!!
                if (timeDiff > 3000) {
                    bottomProgressBar.visibility = View.GONE
                } else {
                    Handler().postDelayed({
                        // Checked again because the view may be gone by the time the delayed task
                        // runs.
                        if (bottomProgressBar != null)
                            bottomProgressBar.visibility = View.GONE

                    }, 2000)

                }
            }
        } else {
            println("Dynamic List Fragment on Get data Progress bar is null")
        }
        addData(event.response!!)
        layoutProgressbar.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables item clicks when returning to this screen.
        simpleDynamicAdapter?.makeClickEnable(true)
        topBar?.changeTitleName(slugValue!!, false)
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.showFieldColumnIcon(View.VISIBLE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeTopBarSearchIcon(com.melvivio.crm.R.drawable.ic_search, "search")
        topBar?.changeMenuIcon(com.melvivio.crm.R.drawable.ic_menu, "menu")
        // The first-login extra is removed after use, so the quote image appears only once for
        // that activity intent.
        if (activity?.intent?.hasExtra(constants?.isFirstTimeLogin)!!) {
            timeWhenServiceCall = System.currentTimeMillis()
            topBar?.hideQuoteImage(View.VISIBLE)
            activity?.intent?.removeExtra(constants?.isFirstTimeLogin)
        } else {
            Log.i("progress bottom", "----------")

            // Avoids stacking the full-screen loader over an in-progress page load.
            if (bottomProgressBar.visibility != View.VISIBLE)
                layoutProgressbar.visibility = View.VISIBLE
        }
        // A non-empty refresh flag in preferences, set elsewhere, forces a reload from page 1; the
        // flag is cleared first so it triggers only once.
        val value = if (myPreference != null)
            myPreference?.getStringValues(myPreference?.keyRefreshList!!)
        else
            null
        println("THE KEY REERESH VALUE IN DYNAMIC LIST FRAGMENT IS ->> " + value)
        if (value?.isNotEmpty()!!) {
            myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "")
            pageNo = 1
            sortArrayList = ArrayList()
            callServicesBasedOnType()
        } else {
            println("EMPTY STRING")
            layoutProgressbar.visibility = View.GONE
        }
    }

    private fun init() {
        constants = Constant()
        actContext = activity
        myPrefrences = MyPreferences(requireContext())
        database = getAppContext(requireActivity()).database
        menusDao = database?.menusDao()
        formFieldDao = database?.formFieldDao()

        // Older platforms get a ready-made drawable; newer ones get the vector tinted by
        // changeSvgColor.
        if (isKitkatOrBelow()) {
            mainView.ivAdd.setImageResource(R.drawable.ic_big_plus_below)
        } else {
            actContext?.let {
                changeSvgColor(
                    it,
                    mainView.ivAdd,
                    R.drawable.ic_big_plus
                )
            }
        }


        currentActivity = activity as AppCompatActivity
        sortArrayList = ArrayList()
        topBar = currentActivity as TopBarControls
        slugValue = arguments?.getString(constants!!.slugValue)
        // The empty-list message uses the module label stored in the menus table for this slug.
        msgError = "No " + menusDao?.getLabelName(slugValue!!) + " available at this time"
        msgLoading = "Loading, please wait."
        mainView.findViewById<TextRegular>(R.id.tvNoData).text = msgLoading
        simpleDynamicAdapter = NewDynamicListAdapter(requireContext(), slugValue)
        // Created once around the adapter, but attached only by addData when a group-by is saved.
        stickyHeaderDecoration = StickyHeaderDecoration(simpleDynamicAdapter as NewDynamicListAdapter)
        println("The Slug value is -->>  " + slugValue)
        linearManager = LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        mainView.recyclerView.layoutManager = linearManager
        mainView.recyclerView.adapter = simpleDynamicAdapter
        dynamicListApi = DynamicListApi(requireContext(), slugValue!!)
        dynamicListGroupBy = DynamicListGroupBy(requireContext(), slugValue!!)
        // Listeners are attached before setSelection below; the leads and deals branch makes no
        // direct service call and relies on the spinner's selection callback for its first load.
        clickListeners()
        loadMoreList()
        // Activity lists compare case-insensitively and use the floating menu (calls, visits,
        // others) instead of the single add button.
        if (slugValue.equals("activity-list",true) ) {
            mainView.ivAdd.visibility = View.GONE
            mainView.fab_menu.visibility = View.VISIBLE
        } else if (slugValue == "deals") {
            mainView.ivAdd.visibility = View.GONE
            mainView.fab_menu.visibility = View.GONE

        } else if (slugValue == "competitors") {
            mainView.ivAdd.visibility = View.GONE
            mainView.fab_menu.visibility = View.GONE

        } else {
            // The add button appears only when both the menu table and checkForAdd allow adding
            // for this slug.
            if (menusDao?.isAddButtonVisible(slugValue!!)!! && activity?.let {
                    checkForAdd(
                        it,
                        slugValue!!
                    )
                }!!)
                mainView.ivAdd.visibility = View.VISIBLE
            else
                mainView.ivAdd.visibility = View.GONE
            mainView.fab_menu.visibility = View.GONE
        }

        if (slugValue == "deals" || slugValue == "leads") {
            // The saved spinner position is stored per slug and defaults to "0"; it is written
            // only as position.toString, so toInt gets a number.
            var type = myPrefrences?.getStringValues(slugValue  + myPrefrences?.leadDealSpinner, "0")
            mainView.topLayout.visibility = View.VISIBLE

            if (slugValue == "leads") {
                statusSpinnerAdapter = StatusSpinnerAdapter(requireContext(), spinnerArrayForLeads())

            } else {
                statusSpinnerAdapter = StatusSpinnerAdapter(requireContext(), spinnerArrayForDeal())

            }
            mainView.typeSpinner?.adapter = statusSpinnerAdapter
            mainView.typeSpinner.setSelection(type!!.toInt())
        } else {
            mainView.topLayout.visibility = View.GONE
            getFieldsFromDatabase()
            pageNo = 1
            sortArrayList = ArrayList()
            if (slugValue != "leads" && slugValue != "deals") {
                callServicesBasedOnType()
            }
        }

    }

    private fun clickListeners() {
        // Pull-to-refresh drops the loaded rows and starts over from page 1.
        mainView.refreshLayout.setOnRefreshListener {
            pageNo = 1
            sortArrayList = ArrayList()
            // The swipe indicator is stopped at once; addData also stops it when the response
            // arrives.
            mainView.refreshLayout.isRefreshing = false
            callServicesBasedOnType()
        }

        mainView.ivAdd.setOnClickListener {
            // A local intent is used here, so the shared addFormIntent field is left unchanged.
            val addFormIntent = Intent(context, AddFormScreen::class.java)
            addFormIntent.putExtra(constant!!.slugValue, slugValue)
            startActivity(addFormIntent)
        }
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuCall).setOnClickListener {
            mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).close(true)
            addFormIntent?.putExtra(constant!!.slugValue, "calls")
            startActivity(addFormIntent)
        }
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuVisit).setOnClickListener {
            mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).close(true)
            addFormIntent?.putExtra(constant!!.slugValue, "visits")
            startActivity(addFormIntent)
        }
        mainView.findViewById<FloatingActionButton>(R.id.fabmenuEvewnt).setOnClickListener {
            mainView.findViewById<FloatingActionMenu>(R.id.fab_menu).close(true)
            addFormIntent?.putExtra(constant!!.slugValue, "others")
            startActivity(addFormIntent)
        }
        // A type change resets paging, saves the position per slug for the next init, and reloads.
        mainView?.typeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                pageNo = 1
                sortArrayList = ArrayList()
                myPrefrences?.saveStringValues( slugValue + myPrefrences?.leadDealSpinner, position.toString())
                statusSpinnerAdapter?.changeSelectedPosition(position)
                callServicesBasedOnType()
                // The background update is posted 100 ms later instead of running inside the
                // selection callback.
                Handler().postDelayed({
                    setTypeSpinnerBg(position)
                }, 100)



            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun addData(response: ListData) {
        mainView.refreshLayout.isRefreshing = false
        // The server total is required; a response without it throws here.
        val total = response.total!!
        if (response.data != null && total > 0) {
            if (myPreference?.getStringValues(slugValue + myPreference?.groupById)?.isNotEmpty()!!
            ) {
                // Removing before adding keeps exactly one sticky header decoration across pages.
                mainView.recyclerView.removeItemDecoration(stickyHeaderDecoration!!)
                mainView.recyclerView.addItemDecoration(stickyHeaderDecoration!!)
            }

            // Appends only while fewer rows are held than the total. Example: total 45, 20 held, a
            // page of 20 gives 40 and isLoadMore true; the final page of 5 gives 45 and false, and
            // any later page is not appended.
            if (sortArrayList.size < response.total!!) {
                sortArrayList.addAll(response.data!!)

            }
            isLoadMore = response.total!! > sortArrayList.size
            simpleDynamicAdapter!!.updateListData(sortArrayList)
            showNoDataText(sortArrayList)
        } else {
            // An empty or missing page clears the adapter and shows the module's error text, even
            // when earlier pages were loaded.
            simpleDynamicAdapter!!.updateListData(ArrayList())
            mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
            mainView.findViewById<TextRegular>(R.id.tvNoData).text = msgError
        }
    }

    /**
     * Anything other than an ArrayList is ignored and leaves the label as it is.
     */
    private fun showNoDataText(list: Any) {
        if (list is ArrayList<*>) {
            if (list.isEmpty()) {
                mainView.findViewById<TextRegular>(R.id.tvNoData).setText(msgError)
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
            } else {
                mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
            }
        }
    }

    private fun loadMoreList() {
        mainView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a page load.
                if (dy > 0) {
                    val visibleItemCount = linearManager?.childCount as Int
                    val totalItemCount = linearManager?.itemCount as Int
                    val pastVisibleItems = linearManager?.findFirstVisibleItemPosition()!!
                    // End of list reached when visible plus first visible index covers the count.
                    // Example: 8 visible, first visible 32, 40 items gives 40 >= 40.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        if (isLoadMore) {
                            // Cleared before the request so further scroll events send no
                            // duplicate calls until addData sets it again.
                            isLoadMore = false
                            pageNo += 1
                            timeWhenServiceCall = System.currentTimeMillis()
                            bottomProgressBar.visibility = View.VISIBLE
                            callServicesBasedOnType()
                        }
                    }
                }
            }
        })
    }

    /**
     * Field selection changes rebuild fieldsValue and reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeFields(event: AnyEvent) {
        if (event.check == "field_selection_callback") {
            pageNo = 1
            sortArrayList = ArrayList()
            getFieldsFromDatabase()
            callServicesBasedOnType()
        }
    }

    /**
     * Both AnyEvent subscribers receive every AnyEvent; each acts only on its own check string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uncheckedAllSelectedItems(event: AnyEvent) {
        if (event.check == "remove_all_selected_item") {
            simpleDynamicAdapter?.removeAllSelectedItems()

        }
    }

    /**
     * Joins the field names in order of position and drops the trailing comma. Example: email at
     * position 2 and name at position 1 give "name,email". A null or empty result leaves
     * fieldsValue empty.
     */
    private fun getFieldsFromDatabase() {
        fieldsValue = ""
        val formFieldEntities: List<FormFieldEntity>? = formFieldDao?.getAllFormSlugViseWithoutNone(slugValue!!)
        if (formFieldEntities != null && formFieldEntities.size != 0) {
            formFieldEntities?.sortedBy { it.position }!!.forEach {
                fieldsValue = fieldsValue + it.name + ","
            }
            fieldsValue = fieldsValue.substring(0, fieldsValue.length - 1)
        }
    }

    lateinit var filter: IntentFilter
    /**
     * Position 0 gets the unselected background; any other position gets the colored one from
     * changeSpinnerColor.
     */
    fun setTypeSpinnerBg(position: Int) {
        if (position == 0)
            mainView?.typeSpinner?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.spinner_bg_unselected)
        else {
            mainView?.typeSpinner?.background = context?.let { changeSpinnerColor(it) }
        }
    }

}
