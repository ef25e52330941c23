/*
 * Shows one day's calendar records for a module as a paged list, with three tabs (visits, calls,
 * others) when opened for the activity list. init picks the module key, builds the adapter and
 * scroll pager, then calls getFieldsFromDatabase. That method joins the module's stored field
 * names and hands off to getCalnder, which sends the day range and saved filters to the server. A
 * response is used only if slugvalue still matches the module it was sent for; it is appended to
 * sortArrayList through addData, and getCount then relabels the tabs. Tab clicks, pull to refresh
 * and onResume each reset the rows and the page number before fetching again.
 */
package com.melvivio.crm.classes.calender

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.addStatic0Leadtime
import com.melvivio.crm.Utils.addStatic59time
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.NewDynamicListAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.retrofit.ServiceApi
import kotlinx.android.synthetic.main.favorites_all.view.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Fields are filled by newInstance and restored from arguments in onCreate. mainView exists only
 * after onCreateView, and every view helper here relies on it.
 */
class CalendarFragment : Fragment() {

    /**
     * True only while the server total exceeds the rows loaded. The scroll listener clears it
     * before asking for the next page, so repeated scroll events cannot request the same page
     * twice.
     */
    private var isLoadMore = false
    /**
     * Module key currently shown, such as "visits", "calls", "others" or a module passed in
     * directly. init replaces "activity-list" with a key derived from type. Responses are dropped
     * unless their module still equals this value.
     */
    var slugvalue: String = ""
    /**
     * Comma-joined field names sent as the "fields" parameter, rebuilt before every request.
     */
    private var fieldsValue: String = ""
    var retrofitGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    /**
     * Day to load, parsed in getCalnder with the pattern yyyy-MM-dd; a value in another format
     * makes the parse throw.
     */
    var selectedDate: String = ""
    /**
     * Only read when slugvalue is "activity-list", to pick the starting tab.
     */
    var type: String = ""
    private lateinit var mainView: View
    private var linearManager: LinearLayoutManager? = null
    /**
     * One-based page sent with each list request; initializeAdapter resets it to 1 and the scroll
     * listener advances it.
     */
    private var pageNo = 1
    private var formFieldDao: FormFieldDao? = null
    /**
     * Kept so the previous decoration can be removed before a new one is built.
     */
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Kept so the previous listener can be removed before a new one is added, leaving one pager on
     * the list.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Rows gathered across all loaded pages. A page 1 response clears it before appending, so the
     * adapter always receives the whole list loaded so far.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    private var simpleDynamicAdapter: NewDynamicListAdapter? = null

    /**
     * Resets all three tabs to a white background with header-coloured text, then highlights only
     * the given tab with white text on the activity's top bar colour, so exactly one tab looks
     * selected.
     */
    private fun changeTextColor(tView: TextView) {
        mainView.tvCall.setBackgroundColor(Color.WHITE)
        mainView.tvVisit.setBackgroundColor(Color.WHITE)
        mainView.tvEvent.setBackgroundColor(Color.WHITE)

        mainView.tvCall.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.form_header_color)
        )
        mainView.tvVisit.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.form_header_color)
        )
        mainView.tvEvent.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.form_header_color)
        )

        tView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_color))
        tView.setBackgroundColor(activity?.changeTopBarColor()!!)
    }

    companion object {
        /**
         * Values are set on the instance for immediate use and also copied into arguments, which
         * onCreate reads back first.
         */
        fun newInstance(products: String, date: String, type: String): CalendarFragment {
            val ph = CalendarFragment()
            ph.slugvalue = products
            ph.selectedDate = date
            ph.type = type
            // kept in the arguments too, for the fragment the system makes again after a restart
            ph.arguments = Bundle().apply { putString("slug", products); putString("date", date); putString("type", type) }
            return ph
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments win; the field values set by newInstance are the fallback when no argument was
        // stored.
        slugvalue = arguments?.getString("slug") ?: slugvalue
        selectedDate = arguments?.getString("date") ?: selectedDate
        type = arguments?.getString("type") ?: type
    }

    override fun onStart() {
        super.onStart()
        // Subscriber methods receive events only between onStart and onStop, because onStop
        // unregisters the fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mainView must be assigned before init, because init and all later helpers look up views
        // through it.
        mainView = inflater.inflate(R.layout.favorites_all, container, false)
        init()
        return mainView
    }

    /**
     * Each call creates a new adapter in favourite mode and restarts from page 1. The old sticky
     * header decoration is detached first; the new one is built here but attached only by addData,
     * when the module has a grouping set. The adapter must implement StickyHeaderInterface or the
     * cast throws.
     */
    fun initializeAdapter() {
        pageNo = 1
        simpleDynamicAdapter = NewDynamicListAdapter(requireContext())
        simpleDynamicAdapter?.isfromFavorite(true)
        stickyHeaderDecoration?.let { mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(it) }
        stickyHeaderDecoration =
            StickyHeaderDecoration(simpleDynamicAdapter!! as StickyHeaderDecoration.StickyHeaderInterface)

        mainView.findViewById<RecyclerView>(R.id.favoriteList).adapter = simpleDynamicAdapter
    }

    fun init() {
        myPreferences = MyPreferences(requireContext())
        database = requireActivity().getAppContext().database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity?.application as MyApplication).serviceApiGet

        mainView.findViewById<RecyclerView>(R.id.favoriteType_RV).visibility = View.GONE
        linearManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        mainView.findViewById<RecyclerView>(R.id.favoriteList).layoutManager = linearManager
        sortArrayList = ArrayList()
        initializeAdapter()

        // Example: type "Calls" lowercases to "calls" and selects the calls tab; "events" or
        // "others" map to "others". Any other value, including an empty one, falls back to
        // "visits". The tab bar is shown only in this mode.
        if (slugvalue == "activity-list") {
            slugvalue = type.lowercase()
            if (slugvalue.equals("visits", true)) {
                slugvalue = "visits"
                changeTextColor(mainView.tvVisit)
            } else if (slugvalue.equals("calls", true)) {
                slugvalue = "calls"
                changeTextColor(mainView.tvCall)
            } else if (slugvalue == "events" || slugvalue == "others") {
                slugvalue = "others"
                changeTextColor(mainView.tvEvent)
            } else {
                slugvalue = "visits"
                changeTextColor(mainView.tvVisit)
            }
            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
        } else {
            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
        }
        initializeAdapter()
        // The list request is sent from inside getFieldsFromDatabase, so nothing loads when the
        // module has no stored fields.
        getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
        loadMoreList()

        // Each tab click resets the rows and the adapter, switches the module key and refetches
        // page 1.
        mainView.tvVisit.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "visits"
                changeTextColor(mainView.tvVisit)
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })

        mainView.tvCall.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "calls"
                changeTextColor(mainView.tvCall)
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })

        mainView.tvEvent.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "others"
                changeTextColor(mainView.tvEvent)

                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })
        // Pull to refresh reloads page 1 of the current module without changing the tab.
        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                sortArrayList = ArrayList()
                pageNo = 1
                initializeAdapter()

                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)

            }
        })


    }

    override fun onResume() {
        super.onResume()
        // Reads the refresh flag from the shared myPreference object, not from the myPreferences
        // field set in init. The list reloads only when the flag is "yes" in any letter case and
        // the fragment is visible.
        val addFormDashboard = myPreference?.getStringValues(myPreference?.keyRefreshList!!)
        if (addFormDashboard.equals(
                "yes",
                true
            ) && isVisible()
        ) {
            sortArrayList = ArrayList()
            initializeAdapter()

            // The three activity keys keep the tab bar; any other module hides it.
            if (slugvalue == "activity-list") {
                slugvalue = "visits"
                changeTextColor(mainView.tvVisit)
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
            } else if (slugvalue == "calls" || slugvalue == "visits" || slugvalue == "others") {
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE

            } else {
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            }
            initializeAdapter()
            getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            loadMoreList()
        }
    }

    /**
     * Example: fields "name" at position 2 and "date_from" at position 1 give "date_from,name".
     * The trailing comma is cut off before getCalnder is called with favType. An empty result from
     * the DAO skips the request entirely.
     */
    private fun getFieldsFromDatabase(slugValue: String, favType: String) {
        fieldsValue = ""
        val droptypeList = formFieldDao?.getAllFormSlugViseWithoutNone(slugValue.lowercase())
        if (droptypeList?.size != 0) {
            val sortedList = droptypeList?.sortedBy { it.position }
            for (item in sortedList!!) {
                fieldsValue += item.name
                fieldsValue += ","
            }
            fieldsValue =
                fieldsValue.substring(0, fieldsValue.length - 1)
            getCalnder(favType)
        }
    }

    private fun loadMoreList() {
        scrollListener?.let { mainView.findViewById<RecyclerView>(R.id.favoriteList).removeOnScrollListener(it) }
        scrollListener = object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked. The end is reached when the first visible
                // position plus the visible count covers the item count. For example, first
                // visible 90 with 10 visible and 100 items gives 100 >= 100, which loads the next
                // page if more remain.
                if (dy > 0) {
                    val visibleItemCount = linearManager!!.childCount
                    val totalItemCount = linearManager!!.itemCount
                    val pastVisibleItems = linearManager!!.findFirstVisibleItemPosition()

                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        if (isLoadMore) {
                            isLoadMore = false
                            pageNo += 1
                            getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
                        }
                    }

                }
            }
        }
        mainView.findViewById<RecyclerView>(R.id.favoriteList).addOnScrollListener(scrollListener!!)
    }

    /**
     * Asks the server for per-module totals under the same filter string as the list, then
     * relabels the tabs.
     */
    private fun getCount(filter: String) {
        var call: Call<ResponseBody>? = null

        val data = HashMap<String, String>()
        data["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        data["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        data["trigger"] = "get_modules_count"
        data["filter"] = filter
        data["page"] = "1"
        data["limit"] = "100"

        call = retrofitGet?.getCalanderCount(data)

        if (call != null) {
            call.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    println("Response Code : " + response.code() + " and Url is " + call.request().url())
                    val data = response.body()?.string()
                    try {
                        // The body must be a JSON object with "visits", "calls" and "others" keys.
                        // A missing key, a null body or a detached view lands in the catch and
                        // leaves the labels unchanged. The events label takes its count from
                        // "others".
                        val jsonObject = JSONObject(data)
                        requireView().findViewById<TextNormal>(R.id.tvVisit).text =
                            "Visits-" + jsonObject.getString("visits")
                        requireView().findViewById<TextNormal>(R.id.tvCall).text =
                            "Calls-" + jsonObject.getString("calls")
                        requireView().findViewById<TextNormal>(R.id.tvEvent).text =
                            "Events-" + jsonObject.getString("others")

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
                    hideProgress()
                }
            })
        }
    }

    private fun getCalnder(favType: String) {
        // The parsed day is adjusted by addStatic0Leadtime before the start is taken and by
        // addStatic59time before the end, both read with getUtcTime("without"). The pair is sent
        // as "from,to".
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(selectedDate)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.addStatic0Leadtime()
        val from = cal.getUtcTime("without")
        cal.addStatic59time()
        val to = cal.getUtcTime("without")

        val selectedadateFilter = JSONArray()
        val defaultfilter = JSONObject()
        // Leads filter the day on probable_purchase_date; every other module filters on date_from.
        if (favType == "leads") {
            defaultfilter.put("slug", "probable_purchase_date")
            defaultfilter.put("value", "$from,$to")
            selectedadateFilter.put(defaultfilter)
        } else {
            defaultfilter.put("slug", "date_from")
            defaultfilter.put("value", "$from,$to")
            selectedadateFilter.put(defaultfilter)
        }

        var call: Call<ListData>? = null

        // Saved calendar filters are merged in. Entries for daterange and event_type are skipped,
        // and activity_type is skipped for leads. For other modules, activity_type is renamed
        // is_wtp and reduced to the first element of its value array. It is dropped if that
        // element is "All" or if the value is not an array. Any other entry is copied unchanged.
        // Example: {"slug":"activity_type","value":["Yes"]} becomes
        // {"slug":"is_wtp","value":"Yes"}.
        if (myPreferences?.getStringValues("calendar", "")
                ?.isNotEmpty()!!
        ) {
            val array = JSONArray(myPreferences?.getStringValues("calendar", ""))
            for (i in 0 until array.length()) {
                val defaultfilter = array.getJSONObject(i)
                if (defaultfilter.optString("slug") == "daterange") {
                } else if (defaultfilter.optString("slug") == "event_type") {
                } else if (defaultfilter.optString("slug") == "activity_type" && favType != "leads") {
                    defaultfilter.put("slug", "is_wtp")
                    if (defaultfilter.optJSONArray("value") != null) {
                        defaultfilter.put("value", defaultfilter.optJSONArray("value").get(0))
                        if (defaultfilter.optString("value") != "All") {
                            selectedadateFilter.put(defaultfilter)
                        }
                    }
                } else if (defaultfilter.optString("slug") == "activity_type") {

                } else {
                    selectedadateFilter.put(defaultfilter)
                }
            }
            Log.e("module-->", favType.toString())
        }
        Log.e("selectedadateFilter-->", selectedadateFilter.toString())

        // Only the first page shows the loading placeholder, so later pages keep the existing rows
        // on screen.
        if (pageNo == 1)
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).apply {
                visibility = View.VISIBLE
                text = "Loading, please wait"
            }

        val data = HashMap<String, String>()
        data["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        data["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        data["module"] = favType.lowercase()
        data["trigger"] = "get_calendar_data"
        data["page"] = pageNo.toString()
        data["fields"] = fieldsValue
        data["filter"] =
            selectedadateFilter.toString()
        data["limit"] = "100"
        data["call"] = "app"


        call = retrofitGet?.getCalander(data)
        // The login token is left out of the log
        println("Selected value---" + data.filterKeys { it != "uidKey" })
        if (call != null) {
            call.enqueue(object : Callback<ListData?> {
                override fun onResponse(call: Call<ListData?>, response: Response<ListData?>) {
                    // Progress and the refresh spinner stop on every response, whatever its code.
                    hideProgress()
                    mainView.refreshLayoutFav?.isRefreshing = false
                    val rCode = response.code()
                    if (context?.checkApiServerCode(rCode) == true) {
                        // A reply for a module the user has since left is ignored, so a slow reply
                        // cannot overwrite another tab's list. Page 1 clears earlier rows before
                        // appending; later pages add to them. The tab counts are then refreshed
                        // with the same filter.
                        if (slugvalue == favType) {
                            if (pageNo == 1) {
                                sortArrayList.clear()
                            }
                            simpleDynamicAdapter!!.setSlug(favType)
                            addData(response.body()!!)
                            getCount(
                                selectedadateFilter.toString()
                            )
                        }
                    } else if (slugvalue == favType) {
                        mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<ListData?>, t: Throwable) {
                    hideProgress()
                    mainView.refreshLayoutFav?.isRefreshing = false
                }
            })
        }
    }

    /**
     * With data and a positive total, rows are appended and isLoadMore records whether the server
     * total still exceeds what is loaded. For example, total 250 gives true after 100 and 200 rows
     * and false at 250. Otherwise the adapter is emptied and "No Data found." is shown.
     */
    private fun addData(response: ListData) {
        val total: Int = response.total!!
        val resData = response.data
        if (resData != null && total > 0) {
            val grouped = myPreference?.getStringValues(slugvalue + myPreference?.groupById)

            // A non-empty grouping preference for this module turns on sticky headers. Removing
            // the decoration before adding it keeps it from being attached twice across pages.
            if (grouped?.isNotEmpty()!!) {
                mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(stickyHeaderDecoration!!)
                mainView.findViewById<RecyclerView>(R.id.favoriteList).addItemDecoration(stickyHeaderDecoration!!)
            }

            sortArrayList.addAll(response.data!!)
            isLoadMore = response.total!! > sortArrayList.size
            simpleDynamicAdapter!!.updateListData(sortArrayList)
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.GONE
        } else {
            simpleDynamicAdapter!!.updateListData(ArrayList())
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).apply {
                visibility = View.VISIBLE
                text = "No Data found."
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun IsFavorite(event: isFavoriteEvent) {
        if (event.slug == slugvalue) {
        } else if (slugvalue == "visits" || slugvalue == "calls" || slugvalue == "others") {
        }
    }

}
