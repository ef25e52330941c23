/*
 * Shows a list of pending activities and lets the user settle them one row at a time, closing the
 * screen once none remain. The list comes either as JSON in the "list" intent extra or, when a
 * "week" extra is present, from a server call keyed by week and year. Adapter callbacks record the
 * chosen row in selectedPosition, data and statusValue, and EventBus events delivered on the main
 * thread then act on that row. Cancel and close events send a status update to the server, while
 * reschedule only drops the row locally. After each change the row is removed, the adapter is
 * given the list again, a preference is set to "back", and the screen finishes when the list is
 * empty.
 */
package com.melvivio.crm.classes.wp

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.wp.Data
import com.melvivio.crm.Response.AuthResponse.wp.PendingActResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.setDatabase
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's ClosedStatusInformation so the adapter can hand back the row it closed
 * and the status chosen for it.
 */
class PendingActivities : AppCompatActivity(), PendingActivityAdapter.ClosedStatusInformation {
    private var constants: Constant? = null
    private var getList: ArrayList<Data>? = null
    private var serviceApi: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    var pendingActivityAdapter: PendingActivityAdapter? = null
    private var serviceApiGet: ServiceApi? = null
    private var serviceApiPost: ServiceApi? = null
    /**
     * A value of -1 means no row has been chosen yet, and every removal checks for it before
     * indexing getList.
     */
    var selectedPosition : Int = -1
    private var data : Data? = null
    private var statusValue : String = ""

    /**
     * Only stores the row, its status and its position. Nothing is sent until a "closed" or
     * "closed_savenew" event arrives and reads these fields.
     */
    override fun closedData(data: Data, dataIs: String, pos: Int) {
        this.data = data
        this.statusValue = dataIs
        this.selectedPosition = pos
    }

    /**
     * Only three kinds of event.check values are acted on, and any other value is logged and
     * ignored. The log call requires check to be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actTrashCallBack(event: AnyEvent) {
        Log.e("event check --->", event.check!!)
        if (event.check == "pending_activity_cancelled") {
            if (selectedPosition != -1) {
                val data = getList!![selectedPosition]
                // A cancel sends the fixed status "5" for the row at selectedPosition, and the row
                // is removed only once the server answers 200.
                updatePurposeStatus(data, "5")
            }
        } else if (event.check == "pending_activity_re_schedule") {
            if(selectedPosition != -1){
                // A reschedule does not send anything to the server here. The row is dropped from
                // the local list straight away.
                getList?.removeAt(selectedPosition)
            }
            refreshList()
        }else if(event.check == "closed" || event.check == "closed_savenew"){
            // Sends whatever status closedData last stored, so closedData must have run before
            // this event arrives.
            updatePurposeStatus(this.data!!,this.statusValue)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        setContentView(R.layout.fragment_wp)
        init()
    }

    override fun onStart() {
        super.onStart()
        try {
            // Registration happens in onStart, which runs again after every onStop, while
            // unregistering happens only in onDestroy. EventBus throws when a subscriber registers
            // twice, and the catch keeps a restarted screen from crashing.
            EventBus.getDefault().register(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {
        constants = Constant()
        getList = ArrayList<Data>()
        myPreferences = MyPreferences(this)
        serviceApi = getAppContext(this).serviceApiPost
        serviceApiGet = getAppContext(this).serviceApiGet
        serviceApiPost = getAppContext(this).serviceApiPost
        setDatabase(getAppContext(this).database)

        (findViewById<View>(R.id.topBar) as RelativeLayout).setBackgroundColor(changeTopBarColor(this))

        (findViewById<View>(R.id.titleName) as TextRegular).text = "Pending Activity"
        findViewById<LinearLayout>(R.id.topLayout)?.visibility = View.GONE
        findViewById<FloatingActionMenu>(R.id.fab_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.tickIcon).visibility = View.GONE

        // Without a "week" extra the list is read from the "list" extra. Otherwise it is fetched
        // from the server.
        if(!intent.hasExtra("week")){
            pendingActivityAdapter = PendingActivityAdapter(this, object : SelectionClickListener {
                override fun onSelectionClick(position: Int, tag: Int) {
                    selectedPosition = position
                }
            }, this)

            val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = pendingActivityAdapter

            // The TypeToken keeps the generic ArrayList<Data> type so Gson can build the list
            // elements as Data objects.
            val listType: Type = object : TypeToken<ArrayList<Data?>?>() {}.type
            val gson = Gson()
            getList = gson.fromJson(intent?.getStringExtra("list"), listType)

            Log.e("pend activities are--->", getList!!.size.toString())

            pendingActivityAdapter?.updateList(getList!!)
        }else{
            Log.e("back press--->", "chec previousttttt")
            checkPreviousActivity()
        }

        (findViewById<View>(R.id.backIcon) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        var infoMessage = "New WP cannot be created as activities of old WP not updated. Kindly update them first"
        // This dialog is shown on every creation, whichever branch supplied the list.
        basicDialogOnlyView(this, infoMessage)

    }

    /**
     * Builds a GET request from the stored login token, the ccode, and the "week" and "weekYear"
     * extras. Both extras must be present.
     */
    private fun checkPreviousActivity() {
        showProgressDialog(this)
        val week = intent?.getStringExtra("week")

        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.getLoginToken())
        map["ccode"] = getValueFromPreference(myPreferences!!.getCcode())
        map["call"] = "app"
        map["trigger"] = "check_activities_by_week_year"
        map["week"] = week!!
        val weekyear = intent?.getStringExtra("weekYear")

        map["year"] = weekyear!!
        val call: Call<PendingActResponse>? = serviceApiGet?.getPreviousActivity(map)
        call?.enqueue(object : Callback<PendingActResponse?> {
            override fun onResponse(call: Call<PendingActResponse?>, response: Response<PendingActResponse?>) {
                hideProgress()
                val status: Int = response.code()
                println("Check Previous Activity SUCCESS->  " + call.request().url())
                if (status == 200) {
                    val respnse = response.body()
                    var activities = respnse?.data
                    // The adapter and layout manager are attached only when the server returns at
                    // least one activity. With an empty result the recycler stays without an
                    // adapter.
                    if (activities!!.size > 0) {
                        val gson = Gson()
                        // The response data is serialised and parsed back with the same TypeToken,
                        // so getList becomes an ArrayList<Data> just as in the intent-extra path.
                        val jsonList: String = gson.toJson(activities)
                        Log.e("pending data---->", jsonList)
                        pendingActivityAdapter = PendingActivityAdapter(this@PendingActivities, object : SelectionClickListener {
                            override fun onSelectionClick(position: Int, tag: Int) {
                                selectedPosition = position
                            }
                        }, this@PendingActivities)

                        val linearLayoutManager = LinearLayoutManager(this@PendingActivities, LinearLayoutManager.VERTICAL, false)

                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
                        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = pendingActivityAdapter

                        val listType: Type = object : TypeToken<ArrayList<Data?>?>() {}.type
                        getList = gson.fromJson(jsonList, listType)
                        Log.e("pend activities are--->", getList!!.size.toString())
                        pendingActivityAdapter?.updateList(getList!!)
                    }
                } else if (status == 401) {
                    unAuthorizeDialog(this@PendingActivities, resources.getString(R.string.unauthorize_user))
                } else {
                    toast(this@PendingActivities, "Internal server error. Please try again")
                }
            }

            override fun onFailure(call: Call<PendingActResponse?>, t: Throwable) {
                hideProgress()
                println("Check Previous Activity Failure " + call.request().url())
                toast(this@PendingActivities, "Unable to load pending activities. Please try again")
            }
        })
    }

    /**
     * Posts the status for one activity, identified by its activity_type and activity_id. On a 200
     * response the row at selectedPosition is removed, and the list is then refreshed.
     */
    fun updatePurposeStatus(singleWp: Data = Data(), value: String = "") {
        val map = HashMap<String, String?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.getLoginToken())
        map["ccode"] = getValueFromPreference(myPreferences!!.getCcode())
        map["activity_ongoing_status"] = value
        map["call"] = "app"
        map["activity_type"] = singleWp.activity_type
        map["activity_id"] = singleWp.activity_id
        // the login token is left out of the printed map
        println("The Sending Map in Ongoing Status ${map.filterKeys { it != "uidKey" }}")
        val call: Call<BasicResponse>? = serviceApi?.callUpdatePurposeStatus(map)
        call?.enqueue(object : Callback<BasicResponse?> {
            override fun onResponse(call: Call<BasicResponse?>, response: Response<BasicResponse?>) {
                val status: Int = response.code()

                println("ACTIVITY PURPOSE on SUCCESS : " + status + " and link is " + call.request().url())

                // The progress dialog is hidden only on the 401, other-error and failure paths.
                if (status == 200) {
                    if(selectedPosition != -1){
                        Log.e("remove ----", selectedPosition.toString())
                        // This removes by position, not by identity, so selectedPosition must
                        // still point at the row that was sent.
                        getList?.removeAt(selectedPosition)
                    }
                    refreshList()

                } else if (status == 401) {
                    hideProgress()
                    unAuthorizeDialog(this@PendingActivities, resources.getString(R.string.unauthorize_user))
                } else {
                    hideProgress()
                    toast(this@PendingActivities, "Internal server error. Please try again")
                }
            }

            // On a network failure the row stays in the list and the user is shown no message.
            override fun onFailure(call: Call<BasicResponse?>, t: Throwable) {
                println("ACTIVITY PURPOSE on Error " + call.request().url())

                hideProgress()
            }
        })
    }

    /**
     * Gives the current list to the adapter, marks keyRefreshList as "back", and finishes when no
     * rows remain. For example, a list of one row that is cancelled goes through removeAt(0),
     * reaches size 0, and the screen finishes.
     */
    fun refreshList(){
        if (pendingActivityAdapter != null) {
            pendingActivityAdapter!!.updateList(getList!!)
        }

        myPreferences?.apply {
            // The "back" value is saved on every refresh, including when rows remain.
            saveStringValues(myPreferences!!.keyRefreshList!!, "back")
        }

        // The finish check is skipped when getList is null. An empty list ends the screen.
        if(getList != null){
            if(getList!!.size == 0){
                Log.e("finishhhh-->", "----")
                finish()
            }
        }
    }
}
