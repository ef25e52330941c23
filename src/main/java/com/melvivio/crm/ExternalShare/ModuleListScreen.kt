/*
 * Shows the modules stored in the local menus table and, when an UpdateEvent names one, loads that
 * module's records page by page into a second list through DynamicListApi. Pages come back as
 * DynamicListEvent on the main thread, but the activity is registered on EventBus only between
 * onStart and onStop, so it does not receive events posted while it is stopped. The event handler
 * and the scroll listener share pageNo, isLoadMore and sortArrayList. The listener asks for the
 * next page only after a non-empty page has arrived. Back first hides the record list, then closes
 * the screen.
 */
package com.melvivio.crm.ExternalShare

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.snackView
import com.melvivio.crm.WebApi.DynamicListApi
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModuleListScreen : AppCompatActivity() {
    private lateinit var actContext: Context
    private var constants: Constant? = null

    private var moduleAdapter: ModuleAdapter? = null
    private var dynamicListApi: DynamicListApi? = null

    /**
     * Holds the current module's rows from every page loaded so far, and each row is itself a list
     * of DataClass entries.
     */
    lateinit var sortArrayList: ArrayList<ArrayList<DataClass>>
    private var linearManager: LinearLayoutManager? = null
    /**
     * Set to true by a non-empty page and back to false when the next page is requested, so only
     * one page request is pending at a time.
     */
    private var isLoadMore = false
    private var pageNo = 1


    private var menusDao: MenusDao? = null
    private var database: CRMDatabase? = null


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListdata(event: DynamicListEvent) {
        // Each page is appended to the rows from earlier pages of the chosen module, and the whole
        // accumulated list is passed to the adapter.
        sortArrayList.addAll(event.response?.data!!)
        // An empty page stops paging: if pages 1 and 2 return rows and page 3 returns none, page 4
        // is never requested.
        isLoadMore = event.response?.data!!.isNotEmpty()
        // The empty total can only happen when the first page of a module is empty, because later
        // pages never remove rows.
        if (sortArrayList.size == 0) {
            snackView(findViewById<LinearLayout>(R.id.parentLayout), "No data Found.")
        }

        moduleAdapter?.updateDataList(sortArrayList)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListdata(event: UpdateEvent) {
        // The string names the module: it goes to DynamicListApi and into the title.
        setDataList(event.stringValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is locked to portrait only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_module_list)
        init()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun finish() {
        super.finish()
        // The exit animation runs on every finish, including the one triggered from
        // onBackClickMethod.
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init() {

        constants = Constant()
        actContext = this
        database = getAppContext(this).database
        menusDao = database?.menusDao()
        sortArrayList = ArrayList()
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        val dividerItemDecoration =
            DividerItemDecoration(actContext, LinearLayout.VERTICAL)

        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                actContext,
                R.drawable.divider_shape
            )!!
        )
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        // The same decoration instance is added to both lists.
        findViewById<RecyclerView>(R.id.dataRecyclerView).addItemDecoration(dividerItemDecoration)
        // The module list gets an adapter built with 0; setDataList later builds one with 1 for
        // the record list.
        moduleAdapter = ModuleAdapter(actContext, 0)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = moduleAdapter


        // The module list is filled synchronously from the menus table during init.
        moduleAdapter?.updateModuleList(menusDao!!.getAllMenus())
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackClickMethod()
            }
        })

    }

    private fun setDataList(value: String) {
        // Another module's rows start a new list.
        sortArrayList.clear()
        pageNo = 1

        // Reassigning the field makes onListdata feed the record list, while the module
        // RecyclerView keeps the adapter it was given in init.
        moduleAdapter = ModuleAdapter(actContext, 1)
        dynamicListApi = DynamicListApi(actContext, value)
        Log.e("api from", "----Module 1")
        // Page 1 is requested before the scroll listener is attached, and its result arrives
        // through onListdata.
        dynamicListApi?.getDataFromService(pageNo)
        findViewById<TextNormal>(R.id.tvTitle).text = "Select " + makeFirstLetterCapital(value)
        linearManager = LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.dataRecyclerView).layoutManager = linearManager
        findViewById<RecyclerView>(R.id.dataRecyclerView).adapter = moduleAdapter
        findViewById<RecyclerView>(R.id.dataRecyclerView).visibility = View.VISIBLE

        // loadMoreList removes earlier scroll listeners first, so picking several modules in a row
        // does not stack them.
        loadMoreList()
    }


    private fun onBackClickMethod() {
        // Hiding keeps the loaded rows; they are only cleared when the next UpdateEvent calls
        // setDataList.
        if (findViewById<RecyclerView>(R.id.dataRecyclerView).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.dataRecyclerView).visibility = View.GONE
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        onBackClickMethod()
    }

    private fun loadMoreList() {
        findViewById<RecyclerView>(R.id.dataRecyclerView).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.dataRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) //check for scroll down
                {
                    val visibleItemCount = linearManager!!.childCount
                    val totalItemCount = linearManager!!.itemCount
                    val pastVisibleItems = linearManager!!.findFirstVisibleItemPosition()


                    // This fires when the last item is on screen: with 10 children visible, first
                    // visible position 40 and 50 items, 10 + 40 >= 50.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        if (isLoadMore) {
                            // Clearing the flag before the request stops further scroll events
                            // from sending the same page again before the response arrives.
                            isLoadMore = false
                            pageNo++
                            println("Is load More Called")
                            Log.e("api from", "----Module 2")
                            dynamicListApi?.getDataFromService(pageNo)
                        }
                    }
                }
            }
        })
    }


}
