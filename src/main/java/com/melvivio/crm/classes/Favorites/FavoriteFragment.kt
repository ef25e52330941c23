/*
 * Shows a paged list of favorite records for one module, fetched from the server with a field list
 * built from locally stored form definitions. init wires the layout, adapter, tab clicks and
 * pull-to-refresh, and every reload path clears the collected rows and the adapter before
 * getFieldsFromDatabase builds the comma-joined field names and calls getFavoriteData.
 * getFavoriteData asks for one page of ten rows and hands an accepted answer to addData, which
 * appends the rows and sets isLoadMore; the scroll listener reads isLoadMore to ask for the next
 * page. A response is applied only while slugvalue still equals the module it was requested for,
 * so an answer for a tab that is no longer selected is dropped. Tab counts come from getCount
 * after each applied page and on an isFavoriteEvent, received only between onStart and onStop.
 */
package com.melvivio.crm.classes.Favorites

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
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.NewDynamicListAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.retrofit.ServiceApi

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteFragment : Fragment() {

    /**
     * Set in onCreateView; nearly every method looks up views through it, so those calls must come
     * after inflation.
     */
    private lateinit var mainView: View
    private var myPreferences: MyPreferences? = null
    private var formFieldDao: FormFieldDao? = null
    var retrofitGet: ServiceApi? = null
    private var simpleDynamicAdapter: NewDynamicListAdapter? = null
    private var linearManager: LinearLayoutManager? = null

    /**
     * Current module. The entry value "activity-list" is turned into "visits", tab clicks replace
     * it, and callbacks compare it with the module a request was sent for.
     */
    var slugvalue: String = ""
    /**
     * 1-based page number sent to the server. initializeAdapter resets it to 1, a scroll to the
     * end raises it, and a failed later page lowers it again.
     */
    private var pageNo: Int = 1
    /**
     * Comma-joined field names, rebuilt before every request.
     */
    private var fieldsValue: String = ""
    /**
     * True only while the server total is larger than the rows loaded so far. It is cleared before
     * a next-page request so further scroll events do not ask for the same page again while one is
     * in flight.
     */
    private var isLoadMore: Boolean = false
    /**
     * All rows loaded so far across pages; each entry is one inner list as delivered in
     * response.data. Reload paths replace it with a new empty list before resetting the adapter.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    /**
     * Built anew for each adapter; only attached in addData when grouping is enabled for the slug.
     */
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null

    companion object {
        /**
         * Creates a favorites fragment for the given slug.
         */
        fun newInstance(products: String): FavoriteFragment {
            val fragmentFirst = FavoriteFragment()
            fragmentFirst.slugvalue = products
            // kept in the arguments too, for the fragment the system makes again after a restart
            fragmentFirst.arguments = Bundle().apply { putString("slug", products) }
            return fragmentFirst
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument value wins, so a fragment recreated without newInstance still gets its
        // slug; without arguments the field value stays.
        slugvalue = arguments?.getString("slug") ?: slugvalue
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainView = inflater.inflate(R.layout.favorites_all, container, false)
        // Runs after inflation because init and everything it calls read views from mainView.
        init()
        Log.e("Inner VIEW fAV-----", "-----------" + slugvalue)
        return mainView
    }

    fun initializeAdapter() {
        // Resets paging but not sortArrayList; callers clear the rows themselves before calling
        // this.
        pageNo = 1
        simpleDynamicAdapter = NewDynamicListAdapter(context!!)
        simpleDynamicAdapter?.isfromFavorite(true)
        // The old decoration is removed before a new one is built so decorations bound to earlier
        // adapters do not pile up on the list.
        stickyHeaderDecoration?.let { mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(it) }
        stickyHeaderDecoration = StickyHeaderDecoration(simpleDynamicAdapter!!)
        mainView.findViewById<RecyclerView>(R.id.favoriteList).adapter = simpleDynamicAdapter
    }

    //region onStart OnStop method
    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so IsFavorite only fires while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
    //endregion

    /**
     *
     * Initialize the Data
     */
    fun init() {
        myPreferences = MyPreferences(context!!)
        database = getAppContext(activity!!).database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity?.application as MyApplication).serviceApiGet
        mainView.findViewById<RecyclerView>(R.id.favoriteType_RV).visibility = View.GONE
        linearManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        mainView.findViewById<RecyclerView>(R.id.favoriteList).layoutManager = linearManager
        sortArrayList = ArrayList<ArrayList<DataClass>>()
        initializeAdapter()

        // "activity-list" opens on the visits tab with the tab bar shown; any other slug hides the
        // bar and lists that module alone.
        if (slugvalue == "activity-list") {
            slugvalue = "visits"
            changeTextColor(mainView.findViewById(R.id.tvVisit))
            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE

        } else {
            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
        }

        initializeAdapter()
        // The lowercase slug is used for the local form lookup; the slug as stored is passed on as
        // the module so callbacks can compare it with slugvalue.
        getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)

        loadMoreList()

        // Each tab click switches the module, clears the rows, resets the adapter and paging to
        // page 1, and reloads with that module's fields.
        mainView.findViewById<TextNormal>(R.id.tvVisit).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "visits"
                changeTextColor(mainView.findViewById(R.id.tvVisit))
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvCall).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "calls"
                changeTextColor(mainView.findViewById(R.id.tvCall))
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
            }
        })

        mainView.findViewById<TextNormal>(R.id.tvEvent).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                sortArrayList = ArrayList()
                slugvalue = "others"
                changeTextColor(mainView.findViewById(R.id.tvEvent))
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
            }
        })

        // Reloads the current module from page 1; the spinner is stopped in the response and
        // failure handlers of getFavoriteData.
        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                sortArrayList  = ArrayList<ArrayList<DataClass>>()
                pageNo = 1
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the stored refresh flag equals "yes", ignoring case, and the fragment
        // is visible; otherwise the list shown keeps its rows.
        if (myPreference?.getStringValues(myPreference?.keyRefreshList!!).equals("yes", true) && this.isVisible) {
            sortArrayList  = ArrayList<ArrayList<DataClass>>()
            initializeAdapter()
            if (slugvalue == "activity-list") {
                slugvalue = "visits"
                changeTextColor(mainView.findViewById(R.id.tvVisit))
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
            } else if (slugvalue == "calls" || slugvalue == "visits" || slugvalue == "others" || slugvalue == "vc" || slugvalue == "email") {
                slugvalue = slugvalue
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
            } else {
                mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            }

            initializeAdapter()
            getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
            // Listener is attached again here; loadMoreList clears the earlier one first.
            loadMoreList()

        }
    }

    // Highlight the selected tab and reset the others
    private fun changeTextColor(tView: TextView) {
        mainView.findViewById<TextNormal>(R.id.tvCall).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvVisit).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvEvent).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvCall).setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvVisit).setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))
        mainView.findViewById<TextNormal>(R.id.tvEvent).setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))
        tView.setTextColor(ContextCompat.getColor(context!!, R.color.white_color))
        // The selected tab takes its background from changeTopBarColor, the other tabs stay white.
        tView.setBackgroundColor(changeTopBarColor(activity!!)!!)
    }

    /**
     *
     * Get Data for the dynamic fields
     * @param slugValue
     */
    private fun getFieldsFromDatabase(slugValue: String, favType: String) {
        Log.e("slugValue---->", slugValue)
        // Cleared first so names from an earlier call are not carried into this request.
        fieldsValue = ""
        val getForm = formFieldDao?.getAllFormSlugViseWithoutNone(slugValue.toLowerCase())
        // With an empty field list no request is sent, so neither the loading text nor the spinner
        // changes.
        if (getForm?.size != 0) {
            // Fields are ordered by position before joining; e.g. "name" at position 2 and "phone"
            // at position 1 give "phone,name".
            val sortedForm = getForm?.sortedWith(compareBy { it.position })!!
            for (i in sortedForm.indices) {
                fieldsValue += sortedForm[i].name
                fieldsValue += ","
            }
            // Drops the comma left after the last name.
            fieldsValue = fieldsValue.substring(0, fieldsValue.length - 1)
            getFavoriteData(favType)
        }
    }

    // Load the next page when the list is scrolled to its end
    private fun loadMoreList() {
        // A refresh on resume calls this again, so the earlier listener goes first.
        mainView.findViewById<RecyclerView>(R.id.favoriteList).clearOnScrollListeners()
        mainView.findViewById<RecyclerView>(R.id.favoriteList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    val visibleItemCount = linearManager!!.childCount
                    val totalItemCount = linearManager!!.itemCount
                    val pastVisibleItems = linearManager!!.findFirstVisibleItemPosition()
                    // True when the last row is on screen; e.g. 5 visible rows starting at
                    // position 15 of 20 gives 5 + 15 >= 20.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        if (isLoadMore) {
                            isLoadMore = false
                            pageNo += 1
                            getFieldsFromDatabase(slugvalue.toLowerCase(), slugvalue)
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches the per-module counts and writes them into the tab labels as "Visits-N", "Calls-N"
     * and "Events-N", read from the keys visits, calls and others. A null body, a missing key or a
     * view that is gone throws inside the try and is only printed.
     */
    private fun getCount() {
        val hmap = HashMap<String, String>()
        hmap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hmap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hmap["trigger"] = "get_modules_count"
        hmap["page"] = "1"
        hmap["limit"] = "100"
        val on = retrofitGet?.getFavoritesCount(hmap)
        on?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                println("Response Code : " + response.code() + " and Url is " + call.request().url())
                val responseString = response.body()?.string()
                try {
                    val obj = JSONObject(responseString)
                    requireView().findViewById<TextNormal>(R.id.tvVisit).text = "Visits-" + obj.getString("visits")
                    requireView().findViewById<TextNormal>(R.id.tvCall).text = "Calls-" + obj.getString("calls")
                    requireView().findViewById<TextNormal>(R.id.tvEvent).text = "Events-" + obj.getString("others")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
                hideProgress()
            }
        })
    }

    // get favorites data from api
    private fun getFavoriteData(favTyoe: String) {

        Log.e("getFavoriteData--", favTyoe)
        // Only the first page shows the loading text; addData hides it or replaces it with the
        // no-data text.
        if (pageNo == 1) {
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.VISIBLE
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).text = "Loading, please wait"
        }

        val hmap = HashMap<String, String>()
        hmap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hmap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hmap["module"] = favTyoe.toLowerCase()
        hmap["trigger"] = "get_fav_data"
        hmap["page"] = pageNo.toString()
        hmap["fields"] = fieldsValue
        // Ten rows per page; the server total decides in addData whether more pages remain.
        hmap["limit"] = "10"
        hmap["call"] = "app"
        val on = retrofitGet?.getFavorites(hmap)
        on?.enqueue(object : Callback<ListData> {
            override fun onResponse(call: Call<ListData>, response: Response<ListData>) {
                hideProgress()
                println("Error Code : " + response.code() + " and Url is " + call.request().url())
                Log.e("slug value---->", slugvalue + "----" + favTyoe)
                // A null context means the fragment was detached before the answer came, so the
                // answer is not applied.
                if (context != null && checkApiServerCode(context!!, response.code())) {
                    // A late answer for a module no longer selected is dropped here, so its rows
                    // never mix into the current list.
                    if (slugvalue == favTyoe) {
                        simpleDynamicAdapter!!.setSlug(favTyoe)
                        addData(response.body()!!)
                        getCount()

                        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing = false
                    }
                } else if (slugvalue == favTyoe && pageNo > 1) {
                    pageNo -= 1
                    isLoadMore = true
                }
            }

            override fun onFailure(call: Call<ListData>, t: Throwable) {
                println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
                hideProgress()
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing = false
                // Same rollback as for a rejected answer; a failed first page only stops the
                // spinner.
                if (slugvalue == favTyoe && pageNo > 1) {
                    pageNo -= 1
                    isLoadMore = true
                }
            }
        })
    }

    // add Favorite data into list
    private fun addData(response: ListData) {
        // Appends one page and decides whether more remain. E.g. with total 23, after two pages
        // sortArrayList holds 20 rows, so isLoadMore is true; after the third it holds 23 and
        // loading stops.
        val totalCount = response.total!!

        if (response.data != null && totalCount > 0) {

            // Sticky group headers are shown when the preference stored under slug plus groupById
            // is non-empty.
            val enableSticky = if (myPreference != null) myPreference?.getStringValues(slugvalue+myPreference?.groupById) else null

            if (enableSticky?.isNotEmpty()!!) {
                // Removed before adding so later pages do not attach the same decoration twice.
                mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(stickyHeaderDecoration!!)
                mainView.findViewById<RecyclerView>(R.id.favoriteList).addItemDecoration(stickyHeaderDecoration!!)
            }

            Log.e("respons count---->", response.data?.size.toString())
            sortArrayList.addAll(response.data!!)
            isLoadMore = response.total!! > sortArrayList.size

            // The adapter receives the whole list collected so far, not just the new page.
            simpleDynamicAdapter!!.updateListData(sortArrayList)
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.GONE
        }else {
                // When the answer has no data or a total of 0, the adapter is emptied and the
                // no-data text is shown.
                simpleDynamicAdapter!!.updateListData(ArrayList())
                mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.VISIBLE
                mainView.findViewById<TextRegular>(R.id.tvNoDataFav).text = "No Data found."
            }
    }

    /**
     * Runs on the main thread. Only the three tab modules refresh their counts, and only when the
     * event's slug is the current one; the list rows are not reloaded here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun IsFavorite(event: isFavoriteEvent) {
        if (event.slug == this.slugvalue) {
            if (slugvalue == "visits" || slugvalue == "calls" || slugvalue == "others") {
                getCount()
            }
        }
    }
}
