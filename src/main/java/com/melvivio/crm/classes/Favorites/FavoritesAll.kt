/*
 * Shows favorite records for several modules in a paged list, with a tab strip of modules and, for
 * the activity list, a bottom bar of visits, calls and others sub-tabs. A module change, tab
 * click, pull-to-refresh or scroll near the end calls getFieldsFromDatabase, which builds a
 * comma-separated field list from the local form-field table and passes it to getFavoriteData for
 * one server page. addData then appends that page to sortArrayList and decides whether another
 * page may be loaded. The request code shares state through slugvalue, pageNo, fieldsValue,
 * sortArrayList and isLoadMore. Each switch resets sortArrayList and the adapter before fetching
 * page 1.
 */
package com.melvivio.crm.classes.Favorites

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.adapters.NewDynamicListAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.MenusEntity
import com.melvivio.crm.retrofit.ServiceApi

import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * itemClick's selecetdItem override below resets the list and reloads it for a newly chosen module
 * slug.
 */
class FavoritesAll : Fragment() , itemClick {
    private var myPreferences: MyPreferences? = null
    private lateinit var mainView: View
    private var formFieldDao: FormFieldDao? = null
    private var menuDao: MenusDao? = null
    /**
     * All menu rows, loaded once in init; sortStatic looks up the module hrefs it needs in this
     * list.
     */
    lateinit var list: List<MenusEntity>
    var retrofitGet: ServiceApi? = null
    private var simpleDynamicAdapter: NewDynamicListAdapter? = null
    private var activityIs: AppCompatActivity? = null
    private var stickyHeaderDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Rows from every page loaded so far for the current module; emptied on each module, tab or
     * refresh switch and grown by addData.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    /**
     * Current module slug, sent as the request's "module" value and used as the prefix of the
     * grouping preference key in addData.
     */
    var slugvalue = ""
    private var linearManager: LinearLayoutManager? = null
    /**
     * One-based page number sent to the server; the scroll listener raises it and a failed request
     * above page 1 lowers it again.
     */
    private var pageNo = 1
    /**
     * True only while the server total exceeds the rows held, so one scroll past the end starts at
     * most one page request.
     */
    private var isLoadMore = false
    private var topBar: TopBarControls? = null
    private var timeWhenServiceCall: Long? = 0L
    /**
     * Comma-separated field names built by getFieldsFromDatabase and sent as the "fields"
     * parameter.
     */
    private var fieldsValue = ""
    var adapterFav : FavoTypeAdapter ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mainView = inflater.inflate(R.layout.favorites_all, container, false)

        init()
        return mainView
    }

    /**
     * Restarts paging at page 1 with a fresh adapter; the old sticky header decoration is detached
     * first because it was built around the previous adapter, and the new one is only attached by
     * addData when grouping is set.
     */
    fun initializeAdapter() {
        pageNo = 1
        stickyHeaderDecoration?.let {
            mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(it)
        }
        simpleDynamicAdapter = NewDynamicListAdapter(context!!)
        stickyHeaderDecoration = StickyHeaderDecoration(simpleDynamicAdapter!!)
        mainView.findViewById<RecyclerView>(R.id.favoriteList).adapter = simpleDynamicAdapter
    }

    /**
     * Casts the host activity to TopBarControls, so a host that does not implement it throws
     * ClassCastException here.
     */
    fun setHeader() {
        topBar = activity as TopBarControls
        topBar?.changeTitleName("Favorites", false)
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")
    }

    /**
     * Runs the steps in an order that later calls rely on: the DAOs and the menu list must exist
     * before sortStatic, which reads list and starts the first fetch.
     */
    fun init() {
        myPreferences = MyPreferences(context!!)
        database = getAppContext(activity!!).database
        formFieldDao = database?.formFieldDao()
        retrofitGet = (activity!!.application as MyApplication).serviceApiGet

        menuDao = database?.menusDao()
        list = menuDao?.getAllMenus()!!




        // sortStatic enqueues the first request here; Retrofit delivers its callback later on the
        // main thread, after initializeAdapter and the sortArrayList assignment below have run.
        adapterFav =
            FavoTypeAdapter(context!!, sortStatic(), 0,this)

        mainView.findViewById<RecyclerView>(R.id.favoriteType_RV).adapter = adapterFav
        linearManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        initializeAdapter()
        mainView.findViewById<RecyclerView>(R.id.favoriteList).layoutManager = linearManager
        sortArrayList = ArrayList()

        mainView.findViewById<TextNormal>(R.id.tvVisit).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {


                sortArrayList = ArrayList()
                slugvalue = "visits"
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvVisit))

                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)


            }
        })
        mainView.findViewById<TextNormal>(R.id.tvCall).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                sortArrayList = ArrayList()
                slugvalue = "calls"
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvCall))
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)

            }
        })
        mainView.findViewById<TextNormal>(R.id.tvEvent).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                sortArrayList = ArrayList()
                slugvalue = "others"
                changeTextColor(mainView.findViewById<TextNormal>(R.id.tvEvent))
                initializeAdapter()
                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
            }
        })
        mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Keeps the current slug and reloads it from page 1 into a new adapter.
                override fun onRefresh() {
                    sortArrayList = ArrayList()
                    pageNo = 1
                    initializeAdapter()
                    getFieldsFromDatabase(
                        slugvalue.lowercase(Locale.getDefault()),
                        slugvalue

                    )
                }
            })

    }
    /**
     * Builds the module tabs in a fixed order (leads, deals, activity-list, contacts, accounts),
     * whatever order the menus have in the database. The first match per href is used, and a
     * missing href makes the !! throw. It selects the first module as the initial slug, fetches it
     * and registers the scroll listener, which happens once per init.
     */
    fun sortStatic() : ArrayList<MenusEntity>{
        var filterModList = ArrayList<MenusEntity>()
        var sortedListFilterMods =
            arrayListOf<String>("leads", "deals", "activity-list", "contacts", "accounts")
        for (i in 0..sortedListFilterMods.size-1) {
            var filterMod = list.find {
                it.href.equals(sortedListFilterMods[i])
            }
            filterModList.add(filterMod!!)
        }
        slugvalue = filterModList[0].href!!
        getFieldsFromDatabase(
            filterModList[0].href!!,
            filterModList[0].href!!
        )
        loadMoreList()
        return filterModList
    }

    /**
     * Resets all three sub-tabs to a white background and header-coloured text, then highlights
     * the given tab with white text on the top bar colour.
     */
    private fun changeTextColor(tView: TextView) {

        mainView.findViewById<TextNormal>(R.id.tvCall).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvVisit).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvEvent).setBackgroundColor(Color.WHITE)
        mainView.findViewById<TextNormal>(R.id.tvCall).setTextColor(
            ContextCompat.getColor(context!!, R.color.form_header_color)
        )
        mainView.findViewById<TextNormal>(R.id.tvVisit).setTextColor(
            ContextCompat.getColor(context!!, R.color.form_header_color)
        )
        mainView.findViewById<TextNormal>(R.id.tvEvent).setTextColor(
            ContextCompat.getColor(context!!, R.color.form_header_color)
        )
        tView.setTextColor(
            ContextCompat.getColor(context!!, R.color.white_color)
        )

        var color = activity?.let { changeTopBarColor(it) }
        tView.setBackgroundColor(color!!)


    }

    /**
     * Reloads only when the refresh flag preference is non-empty. The flag is read through the
     * global myPreference and cleared to "" through this fragment's myPreferences, so one set flag
     * triggers one reload.
     */
    override fun onResume() {
        super.onResume()
        setHeader()
        if (myPreference?.getStringValues(myPreference?.keyRefreshList!!)?.isNotEmpty()!!) {
            sortArrayList = ArrayList()
            pageNo = 1
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "")
            // For the activity list the adapter's slug is not the one fetched; the current sub-tab
            // slug (visits, calls or others) is used instead.
            if (adapterFav?.selectedPositionSlug != "activity-list") {
                getFieldsFromDatabase(
                    adapterFav?.selectedPositionSlug!!.lowercase(),
                    adapterFav?.selectedPositionSlug!!


                )
            } else {
                getFieldsFromDatabase(
                    slugvalue.lowercase(),
                    slugvalue

                )
            }

        }
    }

    /**
     * Field names are sorted by position before joining, e.g. positions 2 "name" and 1 "email"
     * give "email,name". With no fields no request is made: the refresh spinner stops, and the
     * no-data text shows only if the adapter is still empty.
     */
    private fun getFieldsFromDatabase(
        slugValue: String,
        favType: String
    ) {
        fieldsValue = ""
        var fields = formFieldDao?.getAllFormSlugViseWithoutNone(slugValue.lowercase())
        if (fields?.size != 0) {
            fields = fields?.sortedBy {
                it.position
            }
            fields!!.forEach {
                fieldsValue = "$fieldsValue${it.name},"
            }
            // drop the trailing comma
            fieldsValue = fieldsValue.substring(0, fieldsValue.length - 1)
            getFavoriteData(favType)
        } else {
            mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing = false
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility =
                if ((simpleDynamicAdapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Checks only downward scrolls. With 6 children shown, the first visible at position 4 and 10
     * items in all, 6 + 4 >= 10, so the next page is requested.
     */
    private fun loadMoreList() {
        mainView.findViewById<RecyclerView>(R.id.favoriteList)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        val visibleItemCount: Int = linearManager!!.childCount
                        val totalItemCount: Int = linearManager!!.itemCount
                        val pastVisibleItems: Int = linearManager!!.findFirstVisibleItemPosition()
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            if (isLoadMore) {
                                // Cleared before the request so further scroll events cannot start
                                // duplicates until addData sets it again.
                                isLoadMore = false
                                pageNo += 1
                                getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Fetches per-type counts for the sub-tab labels, e.g. a "visits" value of 3 gives "Visits-3".
     * A parse error, missing key or missing view throws inside the try and is only printed,
     * leaving the labels unchanged.
     */
    private fun getCount() {

        var param = HashMap<String, String>()
        param["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        param["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        param["trigger"] = "get_modules_count"
        param["page"] = 1.toString()
        param["limit"] = 100.toString()
        var topModules = retrofitGet?.getFavoritesCount(param)

        topModules?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                println("Error Code : ${response.code()} and Url is ${call.request().url()}")
                val jsonObject: JSONObject
                val searializedModules =
                    response.body()?.string()
                try {
                    jsonObject = JSONObject(searializedModules)
                    view!!.findViewById<TextNormal>(R.id.tvVisit).setText("Visits-${jsonObject.getString("visits")}")
                    view!!.findViewById<TextNormal>(R.id.tvCall).setText("Calls-${jsonObject.getString("calls")}")
                    view!!.findViewById<TextNormal>(R.id.tvEvent).setText("Events-${jsonObject.getString("others")}")

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("AutoComplete Failure ${call.request().url()} And Error ${t.message}")
                hideProgress()
            }
        })
    }

    /**
     * The progress dialog is skipped during pull-to-refresh, so the swipe spinner is the only
     * indicator. Each request asks for 10 rows of the page in pageNo.
     */
    private fun getFavoriteData(favType: String) {
        if (!mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing) {
            showProgressDialog(context!!)
        }
        var param = HashMap<String, String>()
        param["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        param["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        param["module"] = favType.lowercase()
        param["trigger"] = "get_fav_data"
        param["page"] = pageNo.toString()
        param["fields"] = fieldsValue
        param["limit"] = 10.toString()
        param["call"] = "app"
        var favMods = retrofitGet?.getFavorites(param)

        favMods?.enqueue(object : Callback<ListData?> {
            override fun onResponse(
                call: Call<ListData?>,
                response: Response<ListData?>,
            ) {
                // The body is added only when non-null; the counts are refreshed after every
                // response, including ones with no body.
                hideProgress()
                println("Error Code : ${response.code()} and Url is ${call.request().url()}")
                simpleDynamicAdapter!!.setSlug(favType)
                response.body()?.let { addData(it) }
                getCount()
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing =
                    false
            }

            // On a failed later page the page number is stepped back and loading re-enabled, so
            // the next scroll retries the same page. A failure on page 1 leaves isLoadMore as it
            // was.
            override fun onFailure(call: Call<ListData?>, t: Throwable) {
                if (pageNo > 1) {
                    pageNo -= 1
                    isLoadMore = true
                }
                println("AutoComplete Failure ${call.request().url()} And Error ${t.message}")
                hideProgress()
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshLayoutFav).isRefreshing =
                    false
            }
        })
    }


    /**
     * total is required (!! throws if absent). When grouping is enabled for this slug, the
     * decoration is removed before being added so it is attached exactly once. isLoadMore example:
     * total 25 with 20 rows held after two pages gives true, and after the third page gives 25 >
     * 25, false.
     */
    private fun addData(favResponse: ListData) {
        val totalCount = favResponse.total!!
        val list = favResponse.data
        if (list != null && totalCount > 0) {
            val isGroupAvailable =
                myPreference?.getStringValues(slugvalue + myPreference?.groupById)
            if (isGroupAvailable?.isNotEmpty()!!) {
                mainView.findViewById<RecyclerView>(R.id.favoriteList).removeItemDecoration(
                    stickyHeaderDecoration!!
                )
                mainView.findViewById<RecyclerView>(R.id.favoriteList).addItemDecoration(
                    stickyHeaderDecoration!!
                )
            }
            sortArrayList.addAll(favResponse.data!!)
            isLoadMore = totalCount > sortArrayList.size
            simpleDynamicAdapter!!.updateListData(sortArrayList)
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.GONE
        } else {
            simpleDynamicAdapter!!.updateListData(ArrayList())
            mainView.findViewById<TextRegular>(R.id.tvNoDataFav).visibility = View.VISIBLE
        }
    }

    /**
     * A plain module hides the bottom bar and becomes the slug directly. The activity list
     * switches to the visits sub-tab, highlights it and shows the bottom bar. Both then restart
     * from page 1 with a new adapter.
     */
    override fun selecetdItem(item: String) {
        sortArrayList = ArrayList()
        if(item!="activity-list"){

            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.GONE
            slugvalue = item
        }else{
            slugvalue = "visits"
            changeTextColor(mainView.findViewById<TextNormal>(R.id.tvVisit))
            mainView.findViewById<LinearLayout>(R.id.bottomBar).visibility = View.VISIBLE
        }
        initializeAdapter()
        getFieldsFromDatabase(slugvalue.lowercase(), slugvalue)
    }

}
