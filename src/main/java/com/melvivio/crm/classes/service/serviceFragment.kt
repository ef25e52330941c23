/*
 * Shows a paged list of service job cards fetched from the server and lets the user narrow it by
 * job type, job status, search column and search text. The view and its listeners are built once
 * in onCreateView; later, spinner picks, swipe refresh, EventBus search events and a refresh flag
 * read in onResume all clear the list and call getDataFromService. That method posts the current
 * filters, a six-month date window and the page number, maps each returned row onto the columns
 * held in listDisplay, appends it to listAdapter and sorts the list newest first. isLoadMore,
 * pageNo and requestGeneration together control paging: the scroll listener fetches the next page,
 * and any reply to an older page-1 query is ignored. EventBus registration is tied to
 * onStart/onStop, and the broadcast receiver to onCreateView/onDestroyView.
 */
package com.melvivio.crm.classes.service

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.checkStringIsDateDueDateFormat
import com.melvivio.crm.Utils.filterForServiceSearch
import com.melvivio.crm.Utils.filterForServiceSearchID
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.spinnerArrayForServiceFilter
import com.melvivio.crm.Utils.spinnerArrayForServiceStatus
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.SmallSpinnerAdapter
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.displayFieldService

class serviceFragment : Fragment() {
    var topBar: TopBarControls? = null
    var myPreferences: MyPreferences?=null
    private var activityInstance: Activity? = null
    /**
     * Column sent as value4; the search spinner replaces it, and an empty search resets it to this
     * default.
     */
    var searchField= "CustShipToNameAddress"
    /**
     * "%" is the value sent as value5 when no search is active; uncheckedAllSelectedItems and
     * onResume both treat "%" and empty text as "no search".
     */
    var serachText= "%"
    private var formFieldDao: FormFieldDao? = null
    /**
     * Stays empty until the first serviceSpinner selection sets it to "ALL", "1", "2" or "3"; it
     * is sent as value3.
     */
    var selectedFilter= ""
    var jobStatus= "All"
    /**
     * 1-based page sent as value11; clearlist resets it to 1, and the scroll listener increments
     * it.
     */
    var pageNo= 1
    /**
     * Rows gathered across all loaded pages; it is handed to serviceAdapter, which is refreshed
     * with notifyDataSetChanged after every clear or append.
     */
    var listAdapter = ArrayList<customListService>()
    /**
     * Ordered column definitions (id and label) from the local form-field table; each server row
     * is projected onto these columns.
     */
    var listDisplay = ArrayList<displayFieldService>()
    /**
     * Set after each successful reply when TotalCount exceeds the rows held; the scroll listener
     * clears it before requesting, so one scroll burst can start only one page request.
     */
    var isLoadMore= false
    /**
     * Set on the first touch of searchFilterSpinner, so the selection that fires when its adapter
     * is attached does not start a fetch.
     */
    var isFilterClick= false
    var mainView: View? = null
    var serviceAdap: serviceAdapter? = null
    private var retrofit: ServiceApi? = null
    private var constants: Constant? = null
    private var  selectionBroadcast: SelectionBroadcast? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Bumped on every page-1 request; a successful reply whose captured value no longer matches is
     * dropped.
     */
    private var requestGeneration = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view and all setup below are built only once and reused when the fragment returns
        // from the back stack. The receiver is registered on every call, matching the
        // unregister in onDestroyView.
        if(mainView==null) {
            mainView = inflater.inflate(R.layout.fragment_service, container, false)
            activityInstance = requireActivity()
            myPreferences = MyPreferences(requireContext())
            constants = Constant()
            // The host activity's Application must be MyApplication, or this cast throws.
            retrofit = (activityInstance?.application as MyApplication).getServiceApiGetDotNet()
            formFieldDao = getAppContext(requireActivity()).database?.formFieldDao()
            intentFilter = IntentFilter("search")
            selectionBroadcast = SelectionBroadcast(this@serviceFragment)
            Log.e("on create--------->", "----")
            // Only attaches the listener; linearManager is read inside onScrolled and is assigned
            // later by initializeAdapter.
            loadMoreList()
            // Loaded before setSpinner because the first spinner selections start fetches, and
            // parsing those replies reads listDisplay.
            getSelectedDisplayList()
            setHeader()
            // Attaching the adapters usually fires onItemSelected for position 0 on serviceSpinner
            // and jobCardStatus, and those callbacks issue the first page-1 requests of the
            // screen.
            setSpinner()
        }
        try {
            // RECEIVER_NOT_EXPORTED limits the "search" receiver to broadcasts from this app;
            // failures are only logged, so a double registration does not crash.
            activity?.registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Exceptions are swallowed, for example when the receiver was never registered because
            // registration failed.
            activity?.unregisterReceiver(selectionBroadcast)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lifts main-thread policy checks, since getSelectedDisplayList queries formFieldDao
        // synchronously from onCreateView and onResume.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }
    /**
     * Rebuilds listDisplay from the "service" form fields, sorted by position; an empty result
     * keeps the previous columns.
     */
    fun getSelectedDisplayList() {
        val topListResponse = formFieldDao?.getAllFormSlugViseWithoutNone("service")
        if (topListResponse?.size != 0) {
            val sortedList = topListResponse?.sortedBy { it.position }
            listDisplay.clear()
            for (i in sortedList!!) {
                listDisplay.add(displayFieldService(i.name, i.customLabel))
            }
        }
    }

    private var timeWhenServiceCall: Long = 0L
    override fun onDestroy() {
        super.onDestroy()

    }
    /**
     * Handles EventBus "searchData" events; real text searches in the column currently chosen in
     * searchFilterSpinner without a progress dialog, while "%" or empty text restores the header
     * and default column and reloads with a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uncheckedAllSelectedItems(event: AnyEvent) {
        if (event.check == "searchData") {
            serachText = event.data.toString()
            if (serachText!="%"&&serachText.isNotEmpty()) {
                // filterForServiceSearchID is indexed by the same position as the labels in
                // filterForServiceSearch, so the two arrays must stay parallel.
                searchField = filterForServiceSearchID()[requireView().findViewById<SpinnerReselect>(R.id.searchFilterSpinner).selectedItemPosition]!!
                clearlist()
                Log.e("serveice----->","1")
                getDataFromService(false,searchField,serachText)
            } else {
                serachText = "%"
                setHeader()
                searchField= "CustShipToNameAddress"
                clearlist()
                Log.e("serveice----->","2")
                getDataFromService(true,searchField,serachText)
            }
        }
    }
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }
    /**
     * Only stores the text and issues no request; the next fetch, for example from onResume, uses
     * it, and empty input becomes "%".
     */
    fun getSelectionValue(value:String){
        if (value.isNotEmpty()) {
            serachText = value
        } else {
            serachText = "%"
        }
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Reapplies the column config and restores either the active search text or the default header
     * before deciding whether to reload.
     */
    override fun onResume() {
        super.onResume()
        getSelectedDisplayList()
        Log.e("on resume--------->", "----")
        if (serachText.trim().isNotEmpty()) {
            if (serachText.trim() != "%") {
                topBar?.searchText(serachText)
            }else{
                setHeader()
            }
        }else{
            setHeader()

        }

        // A non-empty keyRefreshList value is the reload signal; the successful reply branch
        // writes "" back, so each signal causes one reload.
        val refreshValue = myPreferences?.getStringValues(myPreferences?.keyRefreshList!!)
        Log.e("on resume--------->", refreshValue!!)
        if (refreshValue.isNotEmpty()) {
            clearlist()
            Log.e("serveice----->","3")
            getDataFromService(true,searchField,serachText)
        }
    }
    /**
     * Configures the shared top bar for this screen; the host activity must implement
     * TopBarControls or the cast throws.
     */
    fun setHeader() {
        topBar = activity as TopBarControls
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.showFieldColumnIcon(View.VISIBLE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search_service")
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTitleName("Service",false)
        topBar?.updateInfoBar(View.GONE,"")
        Log.e("first time--->",activity?.intent?.hasExtra(constants?.isFirstTimeLogin).toString())
        // The first-login extra is removed after use, so the quote image is shown only once;
        // onResponse hides it again three seconds after a reply.
        if (activity?.intent?.hasExtra(constants?.isFirstTimeLogin)!!){
            timeWhenServiceCall = System.currentTimeMillis()
            topBar?.hideQuoteImage(View.VISIBLE)
            activity?.intent?.removeExtra(constants?.isFirstTimeLogin)

        }

    }
    /**
     * Creates the layout manager and adapter on the first successful reply and only notifies on
     * later calls, so linearManager is null until then.
     */
    fun initializeAdapter(){
        if (serviceAdap == null) {
            linearManager= LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mainView?.findViewById<RecyclerView>(R.id.serviceList)?.layoutManager = linearManager
            serviceAdap = serviceAdapter(
                requireContext(),
                listAdapter
            )
            mainView?.findViewById<RecyclerView>(R.id.serviceList)?.adapter = serviceAdap
        } else {
            serviceAdap?.notifyDataSetChanged()
        }

    }
    private var linearManager: LinearLayoutManager? = null
    /**
     * Requests the next page when a downward scroll reaches the end of the list. For example, 5
     * children visible, first visible position 5 and 10 items gives 5 + 5 >= 10, so page 2 is
     * requested if isLoadMore is true.
     */
    private fun loadMoreList(){
        mainView?.findViewById<RecyclerView>(R.id.serviceList)?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (dy > 0) { //check for scroll down
                    val visibleItemCount = linearManager!!.childCount
                    val totalItemCount = linearManager!!.itemCount
                    val pastVisiblesItems = linearManager!!.findFirstVisibleItemPosition()
                    if (visibleItemCount + pastVisiblesItems>= totalItemCount) {
                        if (isLoadMore){
                            isLoadMore=false
                            pageNo += 1
                            timeWhenServiceCall = System.currentTimeMillis()
                            // The bottom bar replaces the progress dialog for paging; reply
                            // handling hides it again.
                            requireView().findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBarService).visibility =
                                View.VISIBLE
                            Log.e("serveice----->","4")
                            getDataFromService(false,searchField,serachText)
                        }
                    }
                }
            }
        })

    }
    /**
     * Wires the three filter spinners and swipe refresh; every path ends in clearlist plus a
     * page-1 request.
     */
    fun setSpinner(){
        mainView?.findViewById<Spinner>(R.id.serviceSpinner)?.adapter =
                SmallSpinnerAdapter(this.context,R.layout.inflate_spinner_item, spinnerArrayForServiceFilter())
        mainView?.findViewById<Spinner>(R.id.serviceSpinner)?.offsetTopAndBottom(20)
        mainView?.findViewById<SpinnerReselect>(R.id.searchFilterSpinner)?.setOnTouchListener { _, p1 ->
            if (p1!!.action == MotionEvent.ACTION_DOWN){
                isFilterClick=true
            }
            false }
        mainView?.findViewById<Spinner>(R.id.serviceSpinner)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        println("The Due Date Spinner Selected Position is $position")

                            // Maps display labels to the server's type codes; a label outside
                            // these four leaves selectedFilter unchanged.
                            when (spinnerArrayForServiceFilter()[position]) {
                                "All" -> selectedFilter = "ALL"
                                "Installation" -> selectedFilter = "1"
                                "Breakdown" -> selectedFilter = "2"
                                "Preventive maintenance" -> selectedFilter = "3"
                            }

                        clearlist()
                        // load is true here, so a blocking progress dialog is shown while the list
                        // reloads.
                        getDataFromService(true,searchField,serachText)

                        val spiner = mainView!!.findViewById<Spinner>(R.id.serviceSpinner)
                        setDueDateSpinnerBg(position, spiner)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

        // Pull-to-refresh reloads page 1 without a dialog; onResponse and onFailure stop the
        // spinner animation.
        mainView?.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav)?.setOnRefreshListener {
            clearlist()
            Log.e("serveice----->","6")
            getDataFromService(false,searchField,serachText)
        }
        //For Search Filter
        mainView?.findViewById<SpinnerReselect>(R.id.searchFilterSpinner)?.adapter =
                SmallSpinnerAdapter(this.context,R.layout.inflate_spinner_item, filterForServiceSearch())
        mainView?.findViewById<SpinnerReselect>(R.id.searchFilterSpinner)?.offsetTopAndBottom(20)
        mainView?.findViewById<SpinnerReselect>(R.id.searchFilterSpinner)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        println("The Due Date Spinner Selected Position is $position")

                        // Without a real touch, the selection only updates the background and
                        // keeps searchField as it is.
                        if (isFilterClick) {
                            searchField = filterForServiceSearchID()[position]!!
                            clearlist()
                            Log.e("serveice----->","7")
                            getDataFromService(true,searchField,serachText)
                        }

                        val spiner = mainView!!.findViewById<SpinnerReselect>(R.id.searchFilterSpinner)
                        setDueDateSpinnerBg(position, spiner)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

        //For Job Card Status Filter
        mainView?.findViewById<SpinnerReselect>(R.id.jobCardStatus)?.adapter =
                SmallSpinnerAdapter(this.context,R.layout.inflate_spinner_item, spinnerArrayForServiceStatus())
        mainView?.findViewById<SpinnerReselect>(R.id.jobCardStatus)?.offsetTopAndBottom(20)
        mainView?.findViewById<SpinnerReselect>(R.id.jobCardStatus)?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        println("The Due Date Spinner Selected Position is $position")


                        // The status label itself is sent as value7, with no code mapping as the
                        // type filter uses.
                        jobStatus = spinnerArrayForServiceStatus()[position]!!
                        clearlist()
                        Log.e("serveice----->","8")
                        getDataFromService(true,searchField,serachText)

                        val spiner = mainView!!.findViewById<SpinnerReselect>(R.id.jobCardStatus)
                        setDueDateSpinnerBg(position, spiner)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
    }
    /**
     * Resets paging to page 1 and empties the visible list; getDataFromService also calls it for
     * page 1, so calling it twice is harmless.
     */
    fun clearlist(){
        listAdapter.clear()
        pageNo =1
        serviceAdap?.notifyDataSetChanged()
    }
    /**
     * The first entry gets the unselected background and any other entry the highlighted one,
     * marking active filters.
     */
    fun setDueDateSpinnerBg(position:Int,spiner:Spinner){
        if (position ==0) {
            spiner.background = ContextCompat.getDrawable(context!!,R.drawable.spinner_bg_unselected)
        } else {
            spiner.background = context?.let { changeSpinnerColor(it) }
        }
    }
    /**
     * Builds the request from the current filter fields plus the arguments, and handles the reply
     * on the main thread through Retrofit's callback.
     */
    fun getDataFromService(load:Boolean,searchField:String,serachText:String){
        Log.e("page----->", pageNo.toString())
        // Only page-1 requests start a new generation; later pages reuse it. For example, a search
        // starts generation 3, then a spinner change starts generation 4, and the generation-3
        // reply is dropped when it arrives.
        if (pageNo == 1) {
            clearlist()
            requestGeneration += 1
        }
        val generation = requestGeneration
        mainView!!.findViewById<TextRegular>(R.id.tvNoData).text = "Loading, please wait"
        mainView!!.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
        // With load false, the "Loading" text is hidden right away and only the swipe or bottom
        // indicator shows progress.
        if(load){
            showProgressDialog(requireContext(),false)
        }else {
            mainView!!.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
        }
        val today = Calendar.getInstance()
        val myFormat = "yyyy-MM-dd"
        val currentDate = checkStringIsDateDueDateFormat(today.time, myFormat)
        // six months before today
        today.add(Calendar.MONTH, -6)
        val backDate = checkStringIsDateDueDateFormat(today.time, myFormat)

        val params = HashMap<String, Any?>()
        params["value"] = constants!!.service_value
        params["value1"] = constants!!.service_value1
        params["value2"] =constants!!.service_value2
        params["value3"] =selectedFilter
        params["value4"] =searchField
        params["value5"] =serachText
        params["value6"] =myPreferences!!.emp_code.getValueFromPreference()
        params["value7"] =jobStatus
        params["value8"] =backDate
        params["value9"] =currentDate
        params["value10"] = "10"
        params["value11"] = pageNo
        val call: Call<ResponseBody>? = retrofit?.getServiceModuleList(params)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mainView?.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav)?.isRefreshing =
                    false
                // The quote image is hidden three seconds after any reply, whatever its status
                // code.
                Handler().postDelayed({
                    topBar?.hideQuoteImage(View.GONE)
                }, 3000)
                var total =0
                val statusCode = response.code()
                when (statusCode) {
                    200 -> {
                        // The stale check runs after the refresh indicator is reset but before the
                        // body is read or the list is touched.
                        if (generation != requestGeneration) return
                        val myResp = response.body()?.string()
                        val response = JSONObject(myResp)
                        val data = response.optJSONArray("Data")
                        if (data!=null){
                            // Clears again in case other rows were added since the request began.
                            if (pageNo == 1) {
                                clearlist()
                            }
                            for (i in 0 until data.length()) {
                                val list = ArrayList<displayFieldService>()
                                val jsonData = data.getJSONObject(i)
                                // Each row overwrites total, so it ends as the last row's
                                // TotalCount, or 0 when Data is missing or empty.
                                total = jsonData.optInt("TotalCount")
                                // Values are looked up by column id; optString yields "" for keys
                                // the row lacks, so every row has one entry per configured column.
                                for (i in 0 until listDisplay.size) {
                                    list.add(
                                            displayFieldService(
                                                    listDisplay[i].id,
                                                    listDisplay[i].title,
                                                    jsonData.optString(listDisplay[i].id)
                                            )
                                    )
                                }
                                listAdapter.add(customListService(list, jsonData.optString("SrvJCID"),jsonData.optString("SrvJCDetID"), jsonData.optString("SrvJCDate").getDate(),jsonData.optString("HSNGSTRate"),jsonData.optString("EnggCode")))

                            }
                        }


                        // Sorts the whole accumulated list newest date first, so rows from a new
                        // page may land between earlier rows rather than at the end.
                        Collections.sort(listAdapter, Comparator<customListService> { one, another ->
                            another?.date!!.compareTo(one?.date)
                        })
                        // For example, TotalCount 25 after page 1 gives 25 > 10, so paging
                        // continues; once 25 rows are held, it stops.
                        isLoadMore = total > listAdapter.size
                        Log.e("size------->","--size--"+ listAdapter.size)
                        if (listAdapter.isEmpty()) {
                            mainView!!.findViewById<TextRegular>(R.id.tvNoData).text = "No Data found"
                            mainView!!.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
                        }else {
                            mainView!!.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
                        }
                        // Consumes the refresh signal that onResume checks.
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
                        hideProgress()
                        mainView!!.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBarService)?.visibility = View.GONE
                        try {
                            // Exceptions while creating or notifying the adapter are only logged.
                            initializeAdapter()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // An unauthorized reply shows the app's unauthorized-user dialog.
                    401 -> {
                        hideProgress()
                        mainView?.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBarService)?.visibility = View.GONE
                        this@serviceFragment.context?.let {
                            unAuthorizeDialog(
                                    it,
                                    it.resources.getString(R.string.unauthorize_user)
                            )
                        }
                    }
                    else -> {
                        hideProgress()
                        mainView?.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBarService)?.visibility = View.GONE
                        this@serviceFragment.context?.let {
                            toast(
                                    it,
                                    "Internal server error. Please try again"
                            )
                        }
                    }
                }
            }




            // Network or conversion failures stop all indicators, then show the error both as a
            // toast and in the empty-state text.
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                println("Dynamic List Api In Error " + call.request().url())

                hideProgress()
                mainView?.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav)?.isRefreshing = false
                mainView?.findViewById<ContentLoadingProgressBar>(R.id.bottomProgressBarService)?.visibility = View.GONE

                Log.e("---erp----->", "----------" + throwable.localizedMessage)
                this@serviceFragment.context?.let { toast(it, throwable.localizedMessage) }
                mainView!!.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
                mainView!!.findViewById<TextRegular>(R.id.tvNoData).text = throwable.localizedMessage

            }
        })
    }

}
