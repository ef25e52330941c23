/*
 * Shows server notifications in a paged list with two tabs, general and task, fetched through
 * ServiceApi 20 rows at a time. onCreateView inflates the layout and calls init, which sets up the
 * RecyclerView and adapter, requests the first general page, attaches the scroll and tab
 * listeners, and passes the general counter name to NotificationSeen. A tab switch resets pageNo
 * and puts a new instance in arrayList. Scrolling to the end advances pageNo and calls the fetch
 * of the active tab. Each callback checks that arrayList is still the instance its request was
 * sent with, and a failed page is stepped back through restorePaging.
 */
package com.melvivio.crm.Fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Response.AuthResponse.ListResponse.notifications
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.clearAllNotifications
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.notifications.NotificationSeen
import com.melvivio.crm.adapters.NotificationAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import kotlinx.android.synthetic.main.fragment_notification.view.*
import retrofit2.Call
import retrofit2.Response

class NotificationFragment : Fragment() {
    private var actContext: Context? = null
    private lateinit var mainView: View
    private var linearLayoutManager: LinearLayoutManager? = null
    private var topBar: TopBarControls? = null
    private var serviceApi: ServiceApi? = null
    private var constants: Constant? = null

    private var notificationAdapter: NotificationAdapter? = null
    /**
     * One-based page of the active tab. The scroll listener advances it before a fetch, and
     * restorePaging steps it back when that fetch fails.
     */
    private var pageNo: Int = 1

    /**
     * Gates the scroll listener. It is true only while the last reply for the active tab held
     * exactly 20 rows. For example, a reply of 13 rows sets it false, so no further page is
     * requested.
     */
    private var isLoadMore: Boolean = false
    /**
     * All rows loaded so far for the active tab. A tab switch replaces the instance instead of
     * clearing it, because the callbacks compare by identity against this instance.
     */
    private var arrayList: ArrayList<notifications>? = null
    private var myPreferences: MyPreferences? = null

    /**
     * Either "gen" or "task". It picks which fetch the scroll listener calls and keeps a click on
     * the already active tab from reloading.
     */
    private var tabClicked = "gen"
    private var notificationSeen: NotificationSeen? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_notification, container, false)
        // init reaches every view through mainView, so it must run after the inflate.
        init()
        return mainView
    }

    override fun onResume() {
        super.onResume()
        // topBar is set in init, which runs in onCreateView before the first resume, so the title
        // and hidden icons are reapplied every time the fragment comes back.
        topBar?.changeTitleName("Notifications", false)
        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.GONE)
    }

    private fun init() {
        constants = Constant()
        actContext = activity as Context
        // The host activity is cast directly, so it must implement TopBarControls or this line
        // throws.
        topBar = activity as TopBarControls
        arrayList = ArrayList()
        myPreferences = MyPreferences(context!!)
        serviceApi = getAppContext(activity!!).serviceApiGet
        notificationSeen = NotificationSeen(context!!)

        // A vertical divider drawn with the divider_shape drawable goes between rows. The !! on
        // the drawable assumes the resource resolves.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.divider_shape)
        dividerItemDecoration.setDrawable(drawable!!)
        mainView.recyclerView.addItemDecoration(dividerItemDecoration)

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mainView.recyclerView.layoutManager = linearLayoutManager
        notificationAdapter = NotificationAdapter(activity as AppCompatActivity)
        mainView.recyclerView.adapter = notificationAdapter
        // The first general page is requested before the listeners are attached, and this matches
        // the initial tabClicked value of "gen".
        fetchAllNotificationGeneral()
        loadMoreList()
        clickListeners()
        // The extension is called on the context, and then the general counter name is handed to
        // NotificationSeen, the same name the general tab uses later.
        context?.clearAllNotifications()
        notificationSeen?.changeNotificationStatus("other_count")
    }


    fun clickListeners() {


        // Colors this tab with the changeTopBarColor value and greys the other tab. It reloads
        // only when coming from the task tab: page 1, a fresh list, and the general counter passed
        // to NotificationSeen.
        mainView.tvGeneral.setOnClickListener {
            mainView.tvGeneral.setTextColor(context?.changeTopBarColor()!!)
            mainView.tvTask.setTextColor(ContextCompat.getColor(context!!, R.color.black_like_color))
            if (tabClicked != "gen") {
                pageNo = 1
                arrayList = ArrayList()
                fetchAllNotificationGeneral()
                notificationSeen?.changeNotificationStatus("other_count")
            }
            tabClicked = "gen"

        }
        // Mirror of the general tab click. Replies still pending for the old list fail the
        // identity check in their callbacks and are dropped.
        mainView.tvTask.setOnClickListener {
            mainView.tvTask.setTextColor(context?.changeTopBarColor()!!)
            mainView.tvGeneral.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.black_like_color
                )
            )
            if (tabClicked != "task") {
                pageNo = 1
                arrayList = ArrayList()
                fetchAllNotificationTask()
                notificationSeen?.changeNotificationStatus("task_count")
            }
            tabClicked = "task"

        }


    }

    /**
     * Requests page pageNo of the general list with a limit of 20 and the list_notifications
     * trigger. The progress dialog appears only for page 1, so later pages load without blocking
     * the screen.
     */
    fun fetchAllNotificationGeneral() {
        if (pageNo == 1)
            context!!.showProgressDialog()
        val params = HashMap<String, String?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["page"] = pageNo.toString()
        params["limit"] = "20"
        params["call"] = "app"
        params["trigger"] = "list_notifications"
        // These capture the list instance and page at send time. The callbacks use them to ignore
        // replies meant for a list that a tab switch has replaced, and to know which page to roll
        // back.
        val requestList = arrayList
        val requestPage = pageNo

        val getBusinessCall = serviceApi?.getAllNotifications(params)
        getBusinessCall?.enqueue(object : retrofit2.Callback<NotificationData?> {

            override fun onFailure(
                call: Call<NotificationData?>,
                t: Throwable
            ) {
                // A reply for a replaced list is skipped entirely, and the request made for the
                // new list is the one that hides the dialog.
                if (requestList !== arrayList) return
                println("Notification API In Error ${call.request().url()}")
                hideProgress()
                // The failure also undoes the page advance, so the same page can be requested
                // again by scrolling.
                restorePaging(requestPage)
                Log.e("notification error---->", t.toString())
                context?.toast(
                    "Something went wrong. Please try again"
                )
            }

            override fun onResponse(
                call: Call<NotificationData?>,
                response: Response<NotificationData?>
            ) {
                if (requestList !== arrayList) return
                hideProgress()
                val statusCode: Int = response.code()
                println("Notification List 2 : $statusCode and link is ${call.request().url()}")
                when (statusCode) {

                    200 -> {
                        // A full page of 20 means more may follow. For example, 20 rows gives true
                        // and 7 rows gives false. A missing body also compares unequal and gives
                        // false.
                        isLoadMore = response.body()?.notifications?.size == 20
                        arrayList?.addAll(response.body()?.notifications!!)
                        // The adapter receives the whole accumulated list, not just the new page.
                        notificationAdapter?.updateAdapter(arrayList!!)

                        // Both tab labels show the counts carried in this response. Only the
                        // general fetch updates them.
                        mainView.tvGeneral?.text =
                            "General(${response.body()?.other_count})"
                        mainView.tvTask?.text =
                            "Tasks(${response.body()?.task_count})"

                    }

                    401 -> {
                        // No rollback happens on 401, so pageNo and isLoadMore stay as the scroll
                        // listener left them.
                        context?.let { it.unAuthorizeDialog(it.resources.getString(R.string.unauthorize_user)) }
                    }

                    else -> {
                        context?.toast(
                            "Internal server error. Please try again"
                        )
                        // Any other status counts as a failed page and is rolled back like a
                        // network error.
                        restorePaging(requestPage)
                    }
                }

            }
        })
    }

    /**
     * Same flow as the general fetch but with the list_notifications_task trigger. It leaves the
     * tab labels untouched.
     */
    fun fetchAllNotificationTask() {
        if (pageNo == 1)
            context!!.showProgressDialog()

        val params = HashMap<String, String?>()
        params["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        params["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        params["page"] = pageNo.toString()
        params["limit"] = "20"
        params["call"] = "app"
        params["trigger"] = "list_notifications_task"
        val requestList = arrayList
        val requestPage = pageNo

        val getBusinessCall = serviceApi?.getAllNotifications(params)
        getBusinessCall?.enqueue(object : retrofit2.Callback<NotificationData?> {

            override fun onFailure(
                call: Call<NotificationData?>,
                t: Throwable
            ) {
                if (requestList !== arrayList) return
                println("Notification task API In Error ${call.request().url()}")
                hideProgress()
                restorePaging(requestPage)
                context?.toast(
                    "Something went wrong. Please try again"
                )
            }

            override fun onResponse(
                call: Call<NotificationData?>,
                response: Response<NotificationData?>
            ) {
                if (requestList !== arrayList) return
                hideProgress()
                val statusCode: Int = response.code()
                println("Notification Task List 3 : $statusCode and link is ${call.request().url()}")
                when (statusCode) {

                    200 -> {
                        isLoadMore = response.body()?.notifications?.size == 20

                        arrayList?.addAll(response.body()?.notifications!!)
                        notificationAdapter?.updateAdapter(arrayList!!)

                    }

                    401 -> {
                        context?.let { it.unAuthorizeDialog(it.resources.getString(R.string.unauthorize_user)) }
                    }

                    else -> {
                        context?.toast(
                            "Internal server error. Please try again"

                        )
                        restorePaging(requestPage)
                    }
                }

            }
        })
    }


    /**
     * Undoes the increment made by the scroll listener. For example, if page 3 fails, pageNo
     * becomes 2 and isLoadMore becomes true, so the next scroll to the end requests page 3 again.
     * Page 1 had no increment, so nothing changes for it.
     */
    private fun restorePaging(requestPage: Int) {
        if (requestPage > 1) {
            pageNo = requestPage - 1
            isLoadMore = true
        }
    }

    /**
     * A single listener serves both tabs and reads tabClicked at scroll time to choose the fetch.
     */
    private fun loadMoreList() {
        mainView.recyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger loading.
                if (dy > 0) {
                    // The end is reached when the first visible position plus the visible count
                    // covers itemCount. For example, with 20 items, first visible 14 and 6 on
                    // screen, 14 + 6 = 20, which is at least 20.
                    val visibleItemCount = linearLayoutManager?.childCount as Int
                    val totalItemCount = linearLayoutManager?.itemCount as Int
                    val pastVisiblesItems: Int? =
                        linearLayoutManager?.findFirstVisibleItemPosition()
                    // Reached the end of the list: request the next page of the active tab
                    if (visibleItemCount + pastVisiblesItems!! >= totalItemCount && isLoadMore) {
                        // Cleared before the request, so further scroll events cannot ask for the
                        // same page again; the reply sets it again. The page number advances
                        // before the fetch, so the request asks for the next page.
                        isLoadMore = false
                        pageNo++

                        if (tabClicked.equals("gen"))
                            fetchAllNotificationGeneral()
                        else
                            fetchAllNotificationTask()

                    }
                }
            }
        })
    }

}
