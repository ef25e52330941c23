/*
 * Shows a paged list of favorites for one module, chosen by a slug, with an optional three-tab bar
 * for visits, calls and others. Each load first reads the module's form fields from the local
 * database, ordered by position. It then sends their names with the page number to the favorites
 * endpoint, and appends each response to an accumulated list that is handed to the adapter.
 * Scrolling to the end asks for the next page while the server total exceeds the rows held; a tab
 * switch, swipe refresh or flagged resume rebuilds the adapter and starts again at page one. After
 * each accepted page, and on a matching favorite event, the tab labels are refreshed with
 * per-module counts.
 */
package com.melvivio.crm.classes.Home_Widget

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.retrofit.ServiceApi

import kotlinx.android.synthetic.main.favorites_all.view.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class home_fragment : Fragment() {
    companion object {
        /**
         * Builds the fragment for a slug; the slug is set on the field directly and is also stored
         * under "slug" in the arguments.
         */
        fun newInstance(products: String): home_fragment {
            val productsFrag = home_fragment()
            productsFrag.slugvalue = products
            // kept in the arguments too, for the fragment the system makes again after a restart
            productsFrag.arguments = Bundle().apply { putString("slug", products) }
            return productsFrag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prefers the argument over the field, so a fragment that the system recreates keeps its
        // slug; without arguments the field's current value stays.
        slugvalue = arguments?.getString("slug") ?: slugvalue
    }

    /**
     * Rows from every page loaded so far for the current slug. Each reload replaces it with a new
     * empty list before page one is requested, and its size is compared with the server total to
     * decide whether more pages exist.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>

    /**
     * Module slug for the current view; it also serves as the tab selection and as the check that
     * a response still belongs to what is shown.
     */
    var slugvalue = ""
    private var simpleDynamicAdapter: NewDynamicListAdapter? = null
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null
    var retrofitGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
      private lateinit var mainView: View
    private var formFieldDao: FormFieldDao? = null
    /**
     * Comma-separated field names sent with each favorites request, rebuilt before every page.
     */
    private var fieldsValue = ""
    /**
     * Set only by addData, when the server total exceeds the rows held, and cleared when a next
     * page is requested, so one scroll cannot start a second request for the same page.
     */
    private var isLoadMore = false
    /**
     * Page to request: reset to 1 by initializeAdapter, raised by the scroll listener, and lowered
     * again if that page's request fails.
     */
    private var pageNo = 1
    private var linearManager: LinearLayoutManager? = null
    /**
     * Marks one tab as selected. All three tabs get a white background and header-colored text,
     * then the given tab gets white text and the color from changeTopBarColor as its background.
     * Needs the fragment attached, since context and activity are used with !!.
     */
    private fun changeTextColor(tView: TextView) {
        mainView.tvCall.setBackgroundColor(Color.WHITE)
        mainView.tvVisit.setBackgroundColor(Color.WHITE)
        mainView.tvEvent.setBackgroundColor(Color.WHITE)

        mainView.tvCall.setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))
        mainView.tvVisit.setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))
        mainView.tvEvent.setTextColor(ContextCompat.getColor(context!!, R.color.form_header_color))

        tView.setTextColor(ContextCompat.getColor(context!!, R.color.white_color))
        val color = activity?.let { changeTopBarColor(it) }
        tView.setBackgroundColor(color!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.favorites_all, container, false)
        init()
        return mainView
    }

    /**
     * Starts a fresh list: resets the page to 1, creates a new adapter in favorites mode, and
     * swaps the sticky header decoration for one bound to the new adapter. The old decoration is
     * removed here, but the new one is only added in addData when the slug has a grouping set.
     */
    fun initializeAdapter() {
     pageNo=1

        simpleDynamicAdapter = NewDynamicListAdapter(this.context!!)

        simpleDynamicAdapter?.isfromFavorite(true)

        stickyHeaderDecoration?.let { mainView.favoriteList.removeItemDecoration(it) }
        stickyHeaderDecoration = StickyHeaderDecoration(
                simpleDynamicAdapter!!
        )
        mainView.favoriteList.adapter = simpleDynamicAdapter
    }

    /**
     * Subscribed only between onStart and onStop, so favorite events that arrive while the
     * fragment is stopped are not seen.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Called from onCreateView once the layout is inflated; preferences, the DAO and the service
     * api are set first because every fetch below uses them.
     */
    fun init() {
        myPreferences = MyPreferences(this.context!!)

        database = getAppContext(activity!!).database
        formFieldDao = database?.formFieldDao()

        retrofitGet = (this.activity?.application as MyApplication).serviceApiGet

        mainView.favoriteType_RV.visibility = View.GONE
        linearManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        mainView.favoriteList.layoutManager = linearManager

        sortArrayList = ArrayList()
        initializeAdapter()

        // "activity-list" (the Activity widget's id "activity") opens on the visits tab and shows
        // the three-tab bar; any other slug hides the bar.
        if (slugvalue.equals("activity-list") || slugvalue.equals("activity")) {
            // Rewritten before the fetch, so the request uses the "visits" module and later
            // responses are checked against "visits".
            slugvalue = "visits"

            changeTextColor(mainView.tvVisit)

            mainView.bottomBar.visibility = View.VISIBLE
        } else {
            mainView.bottomBar.visibility = View.GONE

            slugvalue = slugvalue
        }
        initializeAdapter()
        getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)

        // The scroll listener is added once here; it reads slugvalue and pageNo only when it
        // fires, so it follows tab switches without being added again.
        loadMoreList()
        // Each tab handler clears the rows, changes the slug, highlights the tab and rebuilds the
        // adapter, which resets the page to 1, before fetching the first page of the new module.
        mainView.tvVisit.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                sortArrayList = ArrayList()


                slugvalue = "visits"
                changeTextColor(mainView.tvVisit)
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })
        mainView.tvCall.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                sortArrayList = ArrayList()
                slugvalue = "calls"
                changeTextColor(mainView.tvCall)
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })
        mainView.tvEvent.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                sortArrayList = ArrayList()
                slugvalue = "others"
                changeTextColor(mainView.tvEvent)

                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })
        // Swipe refresh reloads the current slug from page one; the spinner is stopped in the
        // fetch callbacks.
        mainView.refreshLayoutFav.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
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

        // Reloads only when the stored refresh flag is "yes", in any letter case, and the fragment
        // is visible; the flag is read here but not reset.
        if (myPreference?.getStringValues(myPreference?.keyRefreshList!!).equals("yes", true) && isVisible) {
            sortArrayList = ArrayList()
            initializeAdapter()
            if (slugvalue.equals("activity-list")) {
                slugvalue = "visits"

                changeTextColor(mainView.tvVisit)

                mainView.bottomBar.visibility = View.VISIBLE
            } else if (slugvalue.equals("calls") || slugvalue.equals("visits") || slugvalue.equals("others")) {
                slugvalue = slugvalue

                mainView.bottomBar.visibility = View.VISIBLE
            } else {
                mainView.bottomBar.visibility = View.GONE

                slugvalue = slugvalue
            }
            initializeAdapter()
            getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
        }

    }

    /**
     * slugValue selects the form fields in the database; favType is the module sent to the server
     * and matched against responses. Callers pass the same slug for both, lowercased for the
     * first. When the DAO returns an empty list no request is sent, so the list keeps whatever it
     * showed.
     */
    private fun getFieldsFromDatabase(slugValue: String, favType: String) {
        Log.e("slugValue---->", slugValue)
        fieldsValue = ""
        val formFieldList = formFieldDao?.getAllFormSlugViseWithoutNone(slugValue.toLowerCase())
        if (formFieldList?.size != 0) {

            var list = formFieldList?.sortedBy {
                it.position
            }
            // Comma-separated field names, ordered by position
            for (item in list!!) {
                fieldsValue += item.name + ","
            }
            // Drops the trailing comma: field "name" at position 2 and "phone" at position 1 give
            // "phone,name," and then "phone,name".
            fieldsValue = fieldsValue.substring(0, fieldsValue.length - 1)
            getFavoriteData(favType)
        }
    }


    private fun loadMoreList() {
        mainView.favoriteList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    // Example: 5 children on screen, the first visible at position 6 and 10 items
                    // in the adapter give 11 >= 10, so page 2 is requested if isLoadMore is set.
                    val visibleItemCount = linearManager?.childCount as Int
                    val totalItemCount = linearManager?.itemCount as Int
                    val pastVisibleItem = linearManager?.findFirstVisibleItemPosition()!!
                    if (visibleItemCount + pastVisibleItem >= totalItemCount && isLoadMore) {
                        isLoadMore = false
                        pageNo += 1
                        getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)

                    }
                }
            }
        })
    }

    /**
     * Asks the server for per-module counts and writes them into the three tab labels. A missing
     * key or an unparseable body ends in the catch and leaves the labels as they were.
     */
    private fun getCount() {
        var call: Call<ResponseBody>? = null
        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["trigger"] = "get_modules_count"
        params["page"] = "1"
        params["limit"] = "100"
        if (retrofitGet != null) {
            call = retrofitGet!!.getFavoritesCount(params)
        }

        if (call != null) {
            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
                    hideProgress()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    println("Response Code : " + response.code() + " and Url is " + call.request().url())

                    val responseString = response.body()?.string()

                    try {
                        val jsonObject = JSONObject(responseString)

                                   requireView().tvVisit.text="Visits-"+jsonObject.getString("visits")

                        requireView().tvCall.text="Calls-"+jsonObject.getString("calls")

                        requireView().tvEvent.text="Events-"+jsonObject.getString("others")

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                }
            })
        }

    }

    private fun getFavoriteData(favType: String) {
        Log.e("getFavoriteData--", favType)

        // The loading message is shown only for the first page; later pages load below the
        // existing rows.
        if (pageNo == 1) {
            mainView.tvNoDataFav.visibility = View.VISIBLE
            mainView.tvNoDataFav.text = "Loading, please wait"
        }
        var call: Call<ListData>? = null
        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["module"] = favType.toLowerCase()
        params["trigger"] = "get_fav_data"
        params["page"] = pageNo.toString()
        params["fields"] = fieldsValue
        // Ten rows per page, so page n covers rows 10(n-1)+1 to 10n.
        params["limit"] = "10"
        params["call"] = "app"

        if (retrofitGet != null) {
            call = retrofitGet!!.getFavorites(params)
        }

        if (call != null) {
            call.enqueue(object : Callback<ListData> {
                override fun onFailure(call: Call<ListData>, t: Throwable) {

                    println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
                    hideProgress()
                    mainView.refreshLayoutFav.isRefreshing = false
                    // A failed later page is undone, so the next scroll to the end asks for the
                    // same page again. The check against favType skips this when the user has
                    // switched module.
                    if (slugvalue == favType && pageNo > 1) {
                        pageNo -= 1
                        isLoadMore = true
                    }
                }

                override fun onResponse(call: Call<ListData>, response: Response<ListData>) {
                    hideProgress()
                    println("Error Code : " + response.code() + " and Url is " + call.request().url())

                    Log.e("slug value---->", slugvalue + "----" + favType)


                    // checkApiServerCode decides from the HTTP code whether the body is used; a
                    // null context means the fragment is detached, and the response is dropped.
                    if (context != null &&
                            checkApiServerCode(context!!, response.code())) {
                        // Drops responses for a module no longer shown, such as a calls page
                        // arriving after the user tapped visits, so rows of two modules never mix.
                        if (slugvalue == favType) {
                            simpleDynamicAdapter!!.setSlug(favType)
                            addData(response.body()!!)
                            getCount()
                            mainView.refreshLayoutFav.isRefreshing = false
                        }


                    }
                }
            })
        }
    }

    /**
     * Appends one page and updates the no-data message. A page with null data or a zero total
     * clears the adapter and shows "No Data found.".
     */
    private fun addData(response: ListData) {
        var total_record = response.total!!
        if (response.data != null && total_record > 0) {
            var groupById: String? = null
            if (myPreference != null) {
                // The grouping preference is read under the slug followed by the groupById key, so
                // each module has its own grouping.
                groupById = myPreference!!.getStringValues(slugvalue + myPreference?.groupById)
            }
            if (groupById?.isNotEmpty()!!) {
                // Removed before adding so the same decoration is never attached twice when
                // several pages arrive.
                mainView.favoriteList.removeItemDecoration(stickyHeaderDecoration!!)
                mainView.favoriteList.addItemDecoration(stickyHeaderDecoration!!)
            }

            Log.e("respons count---->", response.data?.size.toString())
            sortArrayList.addAll(response.data!!)
            total_record = response.total!!


            // Example: a total of 25 gives true after 10 and 20 rows and false after 25, which
            // ends paging.
            isLoadMore = total_record > sortArrayList.size
            // The whole accumulated list is passed each time, not just the new page.
            simpleDynamicAdapter!!.updateListData(sortArrayList)
            mainView.tvNoDataFav.visibility = View.GONE
        } else {
            simpleDynamicAdapter!!.updateListData(arrayListOf())
            mainView.tvNoDataFav.visibility = View.VISIBLE
            mainView.tvNoDataFav.text = "No Data found."
        }


    }

    /**
     * Delivered on the main thread so it can touch views. Counts are refreshed only when the
     * event's slug is the module on show and that module is one of the three tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun IsFavorite(event: isFavoriteEvent) {

        if (event.slug == slugvalue &&
                (slugvalue == "visits" ||
                        slugvalue == "calls" ||
                        slugvalue == "others")) {

            getCount()
        }
    }


}
