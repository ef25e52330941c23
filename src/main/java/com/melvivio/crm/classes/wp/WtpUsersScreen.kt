/*
 * Shows a day's list of SingleWp activity entries in a RecyclerView through WpAdapter, with
 * getDayWiseList as the list that is edited and then handed back to the adapter after each change.
 * Rows are added or replaced when EventBus AnyEvent messages arrive whose data is a JSON array of
 * Form answers: "add_new" appends a new entry, and "local_wp_update_values" rewrites the entry at
 * getSelectionPositionFromList. That index is set by the adapter's click callback, so a row must
 * be clicked before its update event comes in. The floating menu starts ActivityEditScreen for a
 * new activity of a chosen type, and row clicks open it for an existing entry.
 */
package com.melvivio.crm.classes.wp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.wp.SingleWp
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.setDatabase
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.WeekBottom
import com.melvivio.crm.retrofit.ServiceApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WtpUsersScreen: AppCompatActivity(){

    private lateinit var serviceApiGet: ServiceApi
    private lateinit var serviceApiPost: ServiceApi
    private lateinit var myPreferences: MyPreferences
    private lateinit var completeDateFormat: SimpleDateFormat
    private lateinit var dayDateFormat: SimpleDateFormat
    private var constants: Constant? = null
    private var wpAdapter: WpAdapter? = null
    private lateinit var linearManager: LinearLayoutManager
    private var weekBottomList = ArrayList<WeekBottom>()
    private lateinit var calendar: Calendar
    /**
     * Stays -1 until a row is clicked. It is written by the adapter callback and read by the
     * update handler, so the handler needs it to be a valid index into getDayWiseList.
     */
    private var getSelectionPositionFromList = -1
    private var getDayWiseList: ArrayList<SingleWp>? = null
    /**
     * Rebuilt in each onStart and shared by all five menu buttons. Every button puts the same
     * three keys, so each launch replaces the values left by the one before.
     */
    private var addFormIntent: Intent? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUpdatedLocalWP(event: AnyEvent){
        if (event.check == "local_wp_update_values") {
            val convertToArrayList = object : TypeToken<ArrayList<Form>>() {}.type
            // The event data is turned into its string form and parsed as a JSON array of Form
            // entries.
            val arrayListFormsOfForm: ArrayList<Form> = Gson().fromJson("${event.data}", convertToArrayList)
            // The selected entry is round-tripped through JSON so that only the ids named in the
            // form are overwritten. Every other field keeps its old value.
            val gsonTest = Gson().toJson(getDayWiseList?.get(getSelectionPositionFromList))
            val jsonObject = JSONObject(gsonTest)
            for (i in arrayListFormsOfForm!!){
                // Where a form entry has a key, the id gets the key and a companion
                // "<id>_text_show" field gets the answer, e.g. id "status", key "2", answer "Open"
                // gives status = "2", status_text_show = "Open".
                if (i.key!!.isNotEmpty()) {
                    jsonObject.put(i.id + "_text_show", i.answer)
                    jsonObject.put(i.id, i.key)
                }else{
                    // With an empty key the answer goes straight under the id, e.g. id "remarks"
                    // with answer "Met" gives remarks = "Met". A null key fails at the key check
                    // above.
                    jsonObject.put(i.id, i.answer)
                }
                println("The Updated Value "+ i.id + " and " + i.answer + " and "+ i.key)
            }
            // Gson maps the JSON keys back onto SingleWp fields. Keys that have no matching field
            // are not kept.
            val singleWpObject = Gson().fromJson(jsonObject.toString(), SingleWp::class.java)

            // Removing and then inserting at the same index replaces the entry without moving the
            // entries after it.
            getDayWiseList?.removeAt(getSelectionPositionFromList)
            getDayWiseList?.add(getSelectionPositionFromList, singleWpObject)
            wpAdapter?.updateList(getDayWiseList!!)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getAddNewActivity(event: AnyEvent){
        // Same merge as the update handler, but it starts from a blank SingleWp, so fields absent
        // from the form keep SingleWp's defaults.
        if (event.check == "add_new") {
            val convertToArrayList = object : TypeToken<ArrayList<Form>>() {}.type
            val arrayListFormsOfForm: ArrayList<Form> = Gson().fromJson("${event.data}", convertToArrayList)
            val gsonTest = Gson().toJson(SingleWp())
            val jsonObject = JSONObject(gsonTest)
            for (i in arrayListFormsOfForm!!){
                if (i.key!!.isNotEmpty()){
                    jsonObject.put(i.id + "_text_show", i.answer)
                    jsonObject.put(i.id, i.key)
                }else
                    jsonObject.put(i.id, i.answer)
            }
            val singleWpObject = Gson().fromJson(jsonObject.toString(), SingleWp::class.java)
            // Adding at index size appends the new entry at the end of the list.
            getDayWiseList?.add(getDayWiseList!!.size, singleWpObject)
            wpAdapter?.updateList(getDayWiseList!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        // Registration lasts until onDestroy, so events still reach this screen while
        // ActivityEditScreen is on top of it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.fragment_wp)
        init()
    }

    override fun onStart() {
        super.onStart()
        println("WP Screen On START")
        // Building a fresh Intent here means extras from an earlier launch are gone when the user
        // returns to this screen.
        addFormIntent = Intent(this@WtpUsersScreen, ActivityEditScreen::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        println("WP Screen On Destroy")
        EventBus.getDefault().unregister(this)
    }

    private fun init(){
        constants = Constant()
        myPreferences = MyPreferences(this@WtpUsersScreen)
        // The list starts empty and is filled only by the event handlers.
        getDayWiseList = ArrayList()
        serviceApiGet = getAppContext(this@WtpUsersScreen).serviceApiGet
        serviceApiPost = getAppContext(this@WtpUsersScreen).serviceApiPost
        setDatabase(getAppContext(this@WtpUsersScreen).database)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        findViewById<TextRegular>(R.id.tvNoData).text = getString(R.string.no_plan_this_date)

        completeDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // Formats just the day of the month as two digits, e.g. day 7 becomes "07".
        dayDateFormat = SimpleDateFormat("dd", Locale.getDefault())
        calendar = Calendar.getInstance()

        wpAdapter = WpAdapter(this@WtpUsersScreen, object : onActivityAdapterClick{
            override fun onItemClick(position: Int, check: String) {
                // The position is stored before the branch, so even a "trash" click changes which
                // entry the next update event replaces.
                getSelectionPositionFromList = position
                when (check) {
                    "trash"->return
                    "remove"->{
                        // Only the upper bound is checked before removing. The adapter is
                        // refreshed whether or not a removal happened.
                        if (getSelectionPositionFromList <= getDayWiseList!!.size-1) getDayWiseList?.removeAt(getSelectionPositionFromList)
                        wpAdapter?.updateList(getDayWiseList!!)
                    }
                    else->{
                        // Opens the edit screen with the entry's type and id.
                        val wpList = getDayWiseList!![position]
                        val gson = Gson().toJson(wpList)
                        val intent = Intent(this@WtpUsersScreen, ActivityEditScreen::class.java)
                        intent.putExtra(constants!!.itemName, wpList.activity_type)
                        intent.putExtra(constants!!.itemId, wpList.activity_id)
                        // Items not yet saved on the server carry their data locally
                        if (wpList.activity_id.isEmpty())
                            intent.putExtra("wp_detail", gson)
                        startActivity(intent)
                    }
                }
            }
        })
        linearManager = LinearLayoutManager(this@WtpUsersScreen,  RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearManager
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = wpAdapter

        clickListeners()
        floatingButtonClickListeners()
    }

    /**
     * Wires the top bar actions.
     */
    private fun clickListeners(){
        findViewById<ImageView>(R.id.backIcon)?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.tickIcon)?.setOnClickListener {

        }
        findViewById<TextNormal>(R.id.statusText).setOnClickListener {
            // Opens the status spinner by simulating a click on it, so tapping the label acts like
            // tapping the spinner.
            findViewById<SpinnerReselect>(R.id.wpStatusSpinner)?.performClick()
        }
    }

    private fun floatingButtonClickListeners(){

        findViewById<FloatingActionMenu>(R.id.fab_menu).setMenuButtonColorNormal(changeTopBarColor(this))
        findViewById<FloatingActionMenu>(R.id.fab_menu).setMenuButtonColorPressed(ContextCompat.getColor(this, R.color.form_header_color))
        makeFabMenuLabelBackground(this, findViewById(R.id.fabmenuVisit))
        makeFabMenuLabelBackground(this@WtpUsersScreen, findViewById(R.id.fabmenuCall))
        makeFabMenuLabelBackground(this@WtpUsersScreen, findViewById(R.id.fabmenuEvewnt))
        makeFabMenuLabelBackground(this@WtpUsersScreen, findViewById(R.id.fabmenuVC))
        makeFabMenuLabelBackground(this@WtpUsersScreen, findViewById(R.id.fabmenuEmailWP))
        // Clicking the menu button opens or closes the menu, and shadowView is shown as an overlay
        // while the menu is open.
        findViewById<FloatingActionMenu>(R.id.fab_menu)?.setOnMenuButtonClickListener {
            // The day status is fixed to "working" on this screen
            if ("working".equals("holiday", true) || "working".equals("leave", true)) {
                toast(this, "You can't add any activity on Holiday or Leave")
            } else {
                if ("working".equals("office", true)) {
                    findViewById<FloatingActionButton>(R.id.fabmenuVisit).visibility = View.GONE
                    findViewById<FloatingActionButton>(R.id.fabmenuEvewnt).visibility = View.GONE
                }

                if (findViewById<FloatingActionMenu>(R.id.fab_menu).isOpened) {
                    closeShadowAndMenus()
                } else {
                    findViewById<FloatingActionMenu>(R.id.fab_menu).open(true)
                    findViewById<View>(R.id.shadowView)?.visibility = android.view.View.VISIBLE
                }
            }
        }

        // Each menu button closes the menu, sets the activity type, marks the launch as coming
        // from this screen, and starts the edit screen.
        findViewById<FloatingActionButton>(R.id.fabmenuCall)
            .setOnClickListener {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constants!!.itemName, "calls")
                // The flag is passed as the string "true", not as a boolean.
                addFormIntent?.putExtra(constants!!.isForWtp(), "true")
                // An empty "wp_detail" means the edit screen gets no existing entry data. A row
                // click, by contrast, puts the entry's JSON, but only when the entry has no
                // activity_id.
                addFormIntent?.putExtra("wp_detail", "")
                startActivity(addFormIntent)
            }
        findViewById<FloatingActionButton>(R.id.fabmenuVisit)
            .setOnClickListener {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constants!!.itemName, "visits")
                addFormIntent?.putExtra(constants!!.isForWtp(), "true")
                addFormIntent?.putExtra("wp_detail", "")
                startActivity(addFormIntent)
            }
        findViewById<FloatingActionButton>(R.id.fabmenuEvewnt)
            .setOnClickListener {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constants!!.itemName, "others")
                addFormIntent?.putExtra(constants!!.isForWtp(), "true")
                addFormIntent?.putExtra("wp_detail", "")
                startActivity(addFormIntent)
            }
        findViewById<FloatingActionButton>(R.id.fabmenuVC)
            .setOnClickListener {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constants!!.itemName, "vc")
                addFormIntent?.putExtra(constants!!.isForWtp(), "true")
                addFormIntent?.putExtra("wp_detail", "")
                startActivity(addFormIntent)
            }
        findViewById<FloatingActionButton>(R.id.fabmenuEmailWP)
            .setOnClickListener {
                closeShadowAndMenus()
                addFormIntent?.putExtra(constants!!.itemName, "email")
                addFormIntent?.putExtra(constants!!.isForWtp(), "true")
                addFormIntent?.putExtra("wp_detail", "")
                startActivity(addFormIntent)
            }
        // Tapping the overlay outside the menu closes it.
        findViewById<View>(R.id.shadowView)?.setOnClickListener {
            closeShadowAndMenus()
        }
    }

    /**
     * Closes the menu at once with animation. Hiding the overlay and showing the Visit, Event and
     * Call buttons again happens 400 ms later on the main thread's Handler, which undoes any
     * buttons hidden when the menu was opened.
     */
    private fun closeShadowAndMenus(){
        Handler().postDelayed({
            findViewById<View>(R.id.shadowView)?.visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabmenuVisit).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabmenuEvewnt).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabmenuCall).visibility = View.VISIBLE

        }, 400)
        findViewById<FloatingActionMenu>(R.id.fab_menu).close(true)
    }



}
