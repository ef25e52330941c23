/*
 * Hosts the main screen of the app: a top bar, a left menu drawer filled from the stored menu
 * table, a right notification drawer and one fragment container. onCreate calls init, which sets
 * up the database access, preferences and web API objects, builds the drawer list and chooses the
 * first fragment, either from intent extras or from the saved landing page through
 * openParticularFragment and checkSlugAndOpen. Fragments change the top bar through the
 * TopBarControls methods. Other parts talk to this screen over EventBus, which is registered only
 * between onStart and onStop, and a "search" broadcast carries typed text outward. Notifications
 * are loaded 20 per page, and pageNo, isLoadMore and notificationList are shared by the scroll
 * listener, the drawer callbacks and the read-all call. Each resume starts
 * CheckAppVersionOnPlayStore, and a "VersionCheck" AnyEvent makes checkBothVersion compare
 * versions, which may show a non-cancelable update dialog.
 */
package com.melvivio.crm.classes

import zenlevel.application.document.DocumentSingleDetail
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.custom.TextNormal as CalendarTextNormal
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.ModuleEvent
import com.melvivio.crm.Event.NotificationCountEvent
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.Fragments.ActivityFragment
import com.melvivio.crm.Fragments.DynamicListFragment
import com.melvivio.crm.Fragments.SettingFragment
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Response.AuthResponse.ListResponse.notifications
import com.melvivio.crm.Response.AuthResponse.dashboard.widget
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.addFragment
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkExternalPermission
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.clearAllNotifications
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideKeyboard
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.openPlayStore
import com.melvivio.crm.Utils.quoteImageArray
import com.melvivio.crm.Utils.rateOnGoogleDialog
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.AppVersion.CheckAppVersionOnPlayStore
import com.melvivio.crm.WebApi.dashboard.GetDashBoardActivities
import com.melvivio.crm.WebApi.notifications.NotificationCount
import com.melvivio.crm.WebApi.notifications.NotificationSeen
import com.melvivio.crm.adapters.DrawerAdapter
import com.melvivio.crm.adapters.NotificationAdapter
import com.melvivio.crm.classes.Home_Widget.widgetAdapter
import com.melvivio.crm.classes.ModuleSetting.ModuleSettingScreen
import com.melvivio.crm.classes.calender.calender_fragment
import com.melvivio.crm.classes.details.NewSearchGlobal
import com.melvivio.crm.classes.service.addServiceReport
import com.melvivio.crm.classes.service.serviceFragment
import com.melvivio.crm.classes.stickNotes.StickyNotes
import com.melvivio.crm.classes.wp.WpUsersFragment
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.database.entity.MenusEntity
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.retrofit.ServiceApi
import de.hdodenhof.circleimageview.CircleImageView
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeScreen : AppCompatActivity(),TopBarControls {
    /**
     * Taken from the application object in init. Before that it is null, and the notification
     * calls then do nothing because they go through a safe call.
     */
    private var serviceApiGet: ServiceApi? = null
    /**
     * The update dialog. updateApp creates it once and reuses it. dismissdialog sets it back to
     * null only when it was showing, so the next updateApp builds a fresh one.
     */
    var dialog: Dialog? = null

    /**
     * Set true only when the last notification page came back full with 20 items. The scroll
     * listener clears it before asking for the next page, so one run of scroll events requests at
     * most one page.
     */
    private var isLoadMore: Boolean = false

    /**
     * The lazy block always yields an instance, so the safe calls on it never skip. It supplies
     * the extra and bundle keys used with intents.
     */
    private val constants: Constant? by lazy { Constant() }

    /**
     * Slug of the module on screen. changeTitleName sets it, and it is passed to
     * ModuleSettingScreen and NewSearchGlobal. It stays null until changeTitleName first runs, and
     * the column icon click asserts that it is non-null.
     */
    private var currentSlugValue: String? = null
    /**
     * Created in init. Many methods dereference it with !!, so they must not run before init.
     */
    private var myPreference: MyPreferences? = null
    private var drawerAdapter: DrawerAdapter? = null
    private var database: CRMDatabase? = null
    private var menusDao: MenusDao? = null
    /**
     * Menus the user may view, rebuilt from the DAO by init and by openParticularFragment.
     * addValueInDrawerList then adds fixed entries into this same list.
     */
    var listmenu: ArrayList<MenusEntity> = ArrayList()

    /**
     * Last text read from the search box; the same text is sent out as the "search" broadcast.
     */
    private var searchValue: String? = null
    /**
     * Landing slug resolved by openParticularFragment. checkSlugAndOpen reads it to pick a
     * fragment, and addValueInDrawerList reads it to mark service entries as selected.
     */
    private var saveLandingPage = ""

    private var notificationAdapter: NotificationAdapter? = null
    /**
     * Pages of notifications pile up here. It is replaced by a new list when page 1 loads and when
     * a drawer closes.
     */
    private var notificationList: ArrayList<notifications>? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var notificationSeen: NotificationSeen? = null


    /**
     * Page number of the notification list, starting at 1. It is reset to 1 before every fresh
     * load.
     */
    private var pageNo = 1

    /**
     * Last visibility passed to showNotificationIcon. It starts at 1, which equals none of the
     * View visibility constants, so onGetNotificationCount keeps the bell hidden until
     * showNotificationIcon is called with View.VISIBLE.
     */
    private var isShowNotificationView = 1

    private var notificationCountApi: NotificationCount? = null

    private var MY_REQUEST_CODE = 111

    /**
     * Built by popWindow from the widget list and shown as a drop-down when the search icon
     * carries the "widget_home" tag. It is null until changeTopBarSearchIconWidget has run.
     */
    var popupWindow: PopupWindow? = null
    var widgetRV: RecyclerView? = null


    /**
     * Handles the icon as changeTopBarSearchIcon does: a non-zero drawable id shows it and sets
     * its tag, and zero hides it. After that it always rebuilds the widget popup from value, even
     * when the icon was hidden.
     */
    override fun changeTopBarSearchIconWidget(value: ArrayList<widget>, visible: Int, tag: String) {
        if(visible != 0){
            findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.searchIcon).setImageResource(visible)
            findViewById<ImageView>(R.id.searchIcon).tag = tag
        }else{
            findViewById<ImageView>(R.id.searchIcon).visibility =  View.GONE
        }

        popWindow(value)
    }

    /**
     * Opens the search bar with text already in the box. An empty string changes nothing.
     */
    override fun searchText(text: String) {
        if(text.isNotEmpty()){
            showSearchLayout()
            // This must follow showSearchLayout, because that method clears the box. Setting the
            // text fires the box's TextWatcher, so the text is also sent as a "search" broadcast.
            findViewById<EditRegular>(R.id.etBox).text = Editable.Factory.getInstance().newEditable(text)
        }
    }

    override fun hideSearch() {
        hideSearchLayout()
    }

    /**
     * isShow is a View visibility constant and is applied as is. Hiding the bar also unlocks the
     * drawers, which drawerListener locked closed at start. The click listener is replaced on each
     * call, so a tap always passes the latest json to addServiceReport.
     */
    override fun updateInfoBar(isShow: Int, json: String) {
        findViewById<TextView>(R.id.updateInfo)?.visibility = isShow
        if (isShow == View.GONE) {
            findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }

        findViewById<TextView>(R.id.updateInfo).setOnClickListener {
            try {
                startActivityForResult(Intent(this, addServiceReport::class.java).putExtra("jsonData", json), 101)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showStarredBar(isShow: Boolean) {
        if (isShow){
            findViewById<RelativeLayout>(R.id.starredBar).visibility = View.VISIBLE
        } else{
            findViewById<RelativeLayout>(R.id.starredBar).visibility = View.GONE
        }
    }

    /**
     * Each time the quote is shown, quoteImageArray supplies the drawable id again. Hiding the
     * quote unlocks the drawers, the same as updateInfoBar does.
     */
    override fun hideQuoteImage(isShow: Int) {


        findViewById<RelativeLayout>(R.id.quoteImage)?.visibility = isShow
        findViewById<ImageView>(R.id.quoteImageView)?.visibility = isShow
        if (isShow==View.VISIBLE){
            findViewById<ImageView>(R.id.quoteImageView)?.setImageResource(quoteImageArray())
        }

        if (isShow == View.GONE) {
            findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * True only when the stored ccode equals one fixed code. A null preference object gives false.
     * The result gates the service drawer entries and the services landing page set in init.
     */
    fun checkUserAmsl(): Boolean {
        val d  = myPreference?.getStringValues(myPreference!!.ccode) == "ALLSUR-1"
        return d
    }


    /**
     * The title is the DAO label for name when one exists. Otherwise it is name with its first
     * letter capitalised, and "others" in any case shows "Events". With show true, the document
     * icon appears and the slug becomes "documents". Otherwise the slug becomes the lowercased
     * name, and an empty name keeps the previous slug. Example: "Leads" with no label gives the
     * title "Leads" and the slug "leads".
     */
    override fun changeTitleName(name: String, show: Boolean) {
        if (menusDao?.getLabelName(name).isNullOrEmpty()) {
            if(name.equals("others", true)) {
                findViewById<TextNormal>(R.id.titleName).text = "Events"
            }else{
                findViewById<TextNormal>(R.id.titleName).text = name.makeFirstLetterCapital()
            }
        } else {
            // The DAO is queried a second time here. The !! relies on the first query having
            // returned non-empty text.
            findViewById<TextNormal>(R.id.titleName).text = menusDao?.getLabelName(name)!!.makeFirstLetterCapital()
        }

        if (show) {
            findViewById<ImageView>(R.id.doc_img)?.visibility = View.VISIBLE
            currentSlugValue = "documents"
        } else {
            findViewById<ImageView>(R.id.doc_img)?.visibility = View.GONE
            if (name.isNotEmpty()) {
                currentSlugValue = name.lowercase(Locale.getDefault())
            }
        }
    }

    override fun hideSearchFromBar(value: Int) {
        findViewById<ImageView>(R.id.searchIcon).visibility = value
    }

    override fun showFieldColumnIcon(isShow: Int) {
        findViewById<ImageView>(R.id.columnIcon).visibility = isShow
    }

    override fun changeModuleSettingIcon(iconType: Int) {
        findViewById<ImageView>(R.id.columnIcon).setImageResource(iconType)
    }


    /**
     * Stores the visibility so that later count events follow it, then asks for a fresh count.
     */
    override fun showNotificationIcon(isShow: Int) {
        isShowNotificationView = isShow
        // Showing the bell also shows the count text before any count has arrived. Only
        // onGetNotificationCount turns on the red circle.
        if (isShow == View.VISIBLE) {
            findViewById<ImageView>(R.id.notificationIcon).visibility = View.VISIBLE
            findViewById<TextNormal>(R.id.tvNotificationCount).visibility = View.VISIBLE

        } else {
            findViewById<ImageView>(R.id.notificationIcon).visibility = View.GONE
            findViewById<TextNormal>(R.id.tvNotificationCount).visibility = View.GONE
            findViewById<TextNormal>(R.id.tvNotificatioRedCircle).visibility = View.GONE
        }

        notificationCountApi?.fetchNotificationCount()
    }


    /**
     * value is a drawable resource id, and 0 hides the icon. The tag decides what a tap does in
     * allClickListener: "search", "search_service", "tick" or "widget_home". Any other tag does
     * nothing.
     */
    override fun changeTopBarSearchIcon(value: Int, tag: String) {
        if(value != 0){
            findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.searchIcon).setImageResource(value)
            findViewById<ImageView>(R.id.searchIcon).tag = tag
        }else{
            findViewById<ImageView>(R.id.searchIcon).visibility =  View.GONE
        }
    }





    /**
     * The tag picks the menu icon's action in allClickListener: "back", "setting_back", or
     * anything else, which opens the left drawer.
     */
    override fun changeMenuIcon(value: Int, tag: String) {
        findViewById<ImageView>(R.id.menuIcon).tag = tag
        findViewById<ImageView>(R.id.menuIcon).setImageResource(value)
    }

    /**
     * Runs on the main thread and only while registered between onStart and onStop. A positive
     * otherCount shows the badge and the red circle with the number. Then the bell rule overrides
     * it: unless the last showNotificationIcon call was VISIBLE, all three views are hidden.
     * Example: otherCount 3 with isShowNotificationView GONE still hides everything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetNotificationCount(event: NotificationCountEvent) {
        val value = event.otherCount

        println("The total value of notification is ->  $value")

        if (value > 0) {
            findViewById<TextNormal>(R.id.tvNotificationCount).visibility = View.VISIBLE
            findViewById<TextNormal>(R.id.tvNotificatioRedCircle).visibility = View.VISIBLE

            findViewById<TextNormal>(R.id.tvNotificationCount).text = value.toString()
        } else {
            findViewById<TextNormal>(R.id.tvNotificationCount).visibility = View.GONE
            findViewById<TextNormal>(R.id.tvNotificatioRedCircle).visibility = View.GONE

        }

        if (isShowNotificationView == View.VISIBLE) {
            findViewById<ImageView>(R.id.notificationIcon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.notificationIcon).visibility = View.GONE
            findViewById<TextNormal>(R.id.tvNotificationCount).visibility = View.GONE
            findViewById<TextNormal>(R.id.tvNotificatioRedCircle).visibility = View.GONE
        }
    }


    /**
     * Registering here and unregistering in onStop means events posted while the activity is
     * stopped are not delivered to this screen.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The version check starts on every resume, including the first one after onCreate.
     */
    override fun onResume() {
        super.onResume()
        println("HOMe :->> On Resume Method")
        CheckAppVersionOnPlayStore(this, true)
    }

    /**
     * Only the check value "VersionCheck" does anything; any other AnyEvent that reaches this
     * method is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkVersion(event: AnyEvent) {
        if (event.check == "VersionCheck") {
            checkBothVersion()
        }
    }


    /**
     * Each xor turns its flag off if it is set and on if it is clear, so two calls restore the
     * starting flags. isImmersiveModeEnabled is true when OR-ing in IMMERSIVE_STICKY leaves the
     * value unchanged, that is, when the flag is already set. It only chooses the log line.
     */
    fun toggleHideyBar() {

        val uiOptions = this.window.decorView.systemUiVisibility
        val isImmersiveModeEnabled = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == uiOptions
        if (isImmersiveModeEnabled) {
            Log.i("", "Turning immersive mode mode off. ")
        } else {
            Log.i("", "Turning immersive mode mode on.")
        }
        var newUiOptions = uiOptions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) newUiOptions =
            newUiOptions xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) newUiOptions =
            newUiOptions xor View.SYSTEM_UI_FLAG_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) newUiOptions =
            newUiOptions xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        this.window.decorView.systemUiVisibility = newUiOptions

    }

    /**
     * The theme is applied before setContentView so the layout inflates with it. init runs after
     * setContentView because it looks up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_home)
        init()
    }

    /**
     * Looks only at the interface named "wlan0" in any case and formats its hardware address as
     * upper-case hex pairs joined by dashes. Example: bytes 0x0A and 0xFF give "0A-FF". It returns
     * "" when wlan0 has no hardware address. It returns the fixed fallback string when no wlan0
     * exists or any exception is thrown.
     */
    fun getMacAddr(): String {
        try {
            val all: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                val macBytes = nif.hardwareAddress ?: return ""
                val res1 = StringBuilder()
                for (b in macBytes) {
                    res1.append(String.format("%02X-", b))
                }
                // Removes the dash left after the last "%02X-".
                if (res1.isNotEmpty()) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (ex: Exception) {
        }
        return "02-00-00-00-00-00"
    }

    /**
     * Checks run in a fixed order. An open left drawer is closed, then an open right drawer. A
     * visible settings fragment returns to the landing page. A visible "detail" fragment gets an
     * "addEditStickNotes" event and nothing is popped here. A visible list or home fragment ends
     * the task. Anything else falls to the default back handling. Every back press also refreshes
     * the notification count.
     */
    private fun onBackClickWork() {


        notificationCountApi?.fetchNotificationCount()

        val setting = supportFragmentManager.findFragmentByTag("setting")
        val home = supportFragmentManager.findFragmentByTag("home")
        val calender = supportFragmentManager.findFragmentByTag("calender")
        val list = supportFragmentManager.findFragmentByTag("list")
        val detailFragment = supportFragmentManager.findFragmentByTag("detail")

        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(
                Gravity.START
            )
        ) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START, true)
        } else if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(
                Gravity.END
            )
        ) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.END, true)
        } else if (setting != null && setting.isVisible) {
            openParticularFragment()
        } else if (detailFragment != null && detailFragment.isVisible) {
            //CHECK IF BACK IS FROM STICKY NOTES DETAIL
            EventBus.getDefault().post(AnyEvent("", "addEditStickNotes"))
        } else if (list != null && list.isVisible) {
            // finishAffinity closes this activity and every activity below it in the task, so back
            // from the main list leaves the app instead of returning to an earlier screen.
            finishAffinity()
        } else if (home != null && home.isVisible) {
            finishAffinity()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Goes through onBackClickWork, so the menu icon's "setting_back" tag behaves the same as the
     * system back button.
     */
    override fun onBackPressed() {
        onBackClickWork()
    }


    /**
     * The branch is chosen by resultCode. Result 101 with the extra "AtachDoc" equal to "yes"
     * (case-sensitive) opens UploadAttachments with the item, rep and document extras copied
     * across. Result 401 shows the unauthorised dialog. Any other result goes to the "document"
     * fragment when it is a DocumentSingleDetail, and otherwise to the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        if (resultCode == 101) {
            // equals on a nullable String: when the extra is missing, the value is null, which
            // does not equal "yes", so nothing opens.
            if (data?.getStringExtra("AtachDoc").equals("yes", ignoreCase = false)) {
                val intent = Intent(applicationContext, UploadAttachments::class.java)
                intent.putExtra(constants?.itemId, data?.getStringExtra("item_id"))
                intent.putExtra("cancel", false)
                intent.putExtra(constants?.rep_id, data?.getStringExtra(constants?.rep_id))
                intent.putExtra(constants?.rep_code, data?.getStringExtra(constants?.rep_code))
                intent.putExtra(constants?.itemName, "service")
                intent.putExtra(constants?.docCount, data?.getStringExtra(constants?.docCount))
                intent.putExtra(constants?.docTypeIs, data?.getStringExtra("DocType"))
                startActivityForResult(intent, 1)
            }
        }
        else if(resultCode == 401){
            unAuthorizeDialog(this, this.resources?.getString(R.string.unauthorize_user)!!)
        } else if (supportFragmentManager.findFragmentByTag("document") is DocumentSingleDetail) {
            val fragment =
                supportFragmentManager.findFragmentByTag("document")

            fragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Order matters. The DAO, preferences and API objects are set first because the drawer setup,
     * fragment opening and notification setup use them with !!. The drawer adapter starts with an
     * empty list and gets its entries from addValueInDrawerList near the end.
     */
    private fun init() {

        //Enable vector drawable to use
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        database = getEnv().database
        menusDao = database?.menusDao()
        serviceApiGet = getEnv().serviceApiGet


        myPreference = MyPreferences(this)

        notificationCountApi = NotificationCount(this)
        // This asks for the badge count once at start. The notification list itself is loaded only
        // when the right drawer opens.
        notificationCountApi?.fetchNotificationCount()
        notificationSeen = NotificationSeen(this)


        val menus: List<MenusEntity> = ArrayList()

        drawerAdapter = DrawerAdapter(
            this,
            menus,
            findViewById<DrawerLayout>(R.id.drawerLayout),
            findViewById<TextView>(R.id.stickyNotesBTN),
            findViewById<TextView>(R.id.calendarBTN)
        )


        checkExternalPermission(this)
        // The drawers start locked closed. updateInfoBar or hideQuoteImage unlocks them when
        // hiding its view.
        drawerListener()

        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        findViewById<RecyclerView>(R.id.drawerRecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.drawerRecyclerView).adapter = drawerAdapter
        findViewById<RecyclerView>(R.id.drawerRecyclerView).isNestedScrollingEnabled = false
        val itemDecor = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_shape)!!)

        findViewById<LinearLayout>(R.id.drawerBackground).setBackgroundColor(
            changeTopBarColor(
                this
            )
        )
        findViewById<TextNormal>(R.id.drawerUserName).text =
            myPreference!!.getStringValues(myPreference!!.name)

        findViewById<TextRegular>(R.id.drawerDesignation).text =
            myPreference!!.getStringValues(myPreference!!.email)

        allClickListener()


        // Users who can view services but not leads, and who pass checkUserAmsl, get "services"
        // stored as both landing-page values before openParticularFragment reads them below.
        if(!checkForView(this,"leads") && checkForView(this,"services")
            && checkUserAmsl()) {
            myPreference?.saveStringValues(myPreference!!.landingPage, "services")
            myPreference?.saveStringValues(myPreference!!.landingPageChange, "services")
        }


        val image =
            myPreference!!.getStringValues(myPreference!!.profileImage)


        findViewById<TextNormal>(R.id.titleName).text = resources.getString(R.string.home)


        // The first fragment is chosen here. A "theme" extra opens settings. An item bundle whose
        // comeFrom is "search_documents" opens that document. Anything else goes to the saved
        // landing page.
        if (intent.hasExtra("theme")) {
            addFragment(this, SettingFragment(), R.id.fragment, "setting")
        } else if (intent.hasExtra(constants?.itemBundle) && intent.getBundleExtra(constants?.itemBundle)?.getString(
                constants?.comeFrom
            ).toString() == "search_documents"
        ) {
            Log.e("open documents---->", "--------------")
            val bundle = Bundle()
            // DocumentSingleDetail receives the item id under "value", the user name under "name"
            // and "search" under "from".
            bundle.putString("value", intent.getBundleExtra(constants?.itemBundle)?.getString(constants?.itemId))
            bundle.putString("name", intent.getBundleExtra(constants?.itemBundle)?.getString(constants?.itemUserName))
            bundle.putString("from", "search")
            val detail = DocumentSingleDetail()
            detail.arguments = bundle
            replaceFragment(this, detail, "document")

        } else {
            openParticularFragment()
        }

        // A blank or missing profile image shows the bundled placeholder; otherwise the image is
        // fetched through a built link.
        if (image.isNullOrBlank()) {
            findViewById<CircleImageView>(R.id.drawerUserImg).setImageResource(R.drawable.dummy_user_img)
        } else {
            val drawerUserImg = findViewById<ImageView>(R.id.drawerUserImg)
            downloadImage(
                drawerUserImg,
                makeImageLink(this, image, "imagemetadata", "view")
            )
        }

        // The list is cleared first because addValueInDrawerList adds entries to it in place.
        // Without clearing, the fixed entries would repeat.
        listmenu.clear()
        for (x in menusDao!!.getAllMenus()) {

            if (checkForView(this, x.href!!)) {

                listmenu.add(x)

            }
        }

        addValueInDrawerList(listmenu)
        GetDashBoardActivities(this)

        // Sets up the notification list views and the load-more listener. The first page is
        // fetched only when the right drawer opens.
        notificationDrawerInit()


    }

    /**
     * The stored landing page "last_opened" means the landingPageChange preference is used as the
     * slug, and it is opened without further checks. Any other value is opened only if the DAO has
     * a label for it. Otherwise a toast asks the user to choose, and settings opens. Example:
     * "last_opened" with landingPageChange "services" opens serviceFragment.
     */
    private fun openParticularFragment() {
        saveLandingPage = myPreference?.getStringValues(myPreference!!.landingPage, "")!!
        if (saveLandingPage == "last_opened") {
            saveLandingPage =
                myPreference?.getStringValues(myPreference!!.landingPageChange, "")!!
            checkSlugAndOpen()
        } else {
            // The drawer is rebuilt before opening, so addValueInDrawerList can mark its entries
            // using the new saveLandingPage.
            listmenu.clear()
            for (x in menusDao!!.getAllMenus()) {

                if (checkForView(this, x.href!!)) {

                    listmenu.add(x)

                }
            }
            addValueInDrawerList(listmenu)

            if (!menusDao?.getLabelName(saveLandingPage).isNullOrBlank()) {
                checkSlugAndOpen()
            } else {
                toast(this, "Please select your Preferred Landing Page")
                addFragment(this, SettingFragment(), R.id.fragment, "setting")
            }
        }
    }

    /**
     * The slug is compared ignoring case. "activity-list", "wtp-week" and "services" each have
     * their own fragment, and every other slug goes to DynamicListFragment. All of them use tag
     * "list", which onBackClickWork treats as the exit point.
     */
    private fun checkSlugAndOpen() {
        val dynamicList: Fragment = DynamicListFragment()
        val activityList: Fragment = ActivityFragment()
        val wtpFragment: Fragment = WpUsersFragment()
        val servicesFragment: Fragment = serviceFragment()
        val stickyNotes: Fragment = StickyNotes()
        val bundle = Bundle()
        // One bundle instance is shared by the two fragments that take the slug.
        bundle.putString(getConstant()!!.slugValue, saveLandingPage)
        dynamicList.arguments = bundle
        activityList.arguments = bundle

        if (saveLandingPage.equals("activity-list", ignoreCase = true)) {
            replaceFragment(this, activityList, "list")
        } else if (saveLandingPage.equals("wtp-week", ignoreCase = true)) {
            replaceFragment(this, wtpFragment, "list")
        } else if (saveLandingPage.equals("services", ignoreCase = true)) {
            replaceFragment(this, servicesFragment, "list")
        } else{
            replaceFragment(this, dynamicList, "list")
        }


        // The drawer highlight follows the slug, and the calendar and sticky-notes buttons return
        // to the normal background because a list is now shown.
        drawerAdapter?.updateSelectedPosition(saveLandingPage)

        findViewById<CalendarTextNormal>(R.id.calendarBTN)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drawer_back
            )
        )
        findViewById<CalendarTextNormal>(R.id.stickyNotesBTN)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drawer_back
            )
        )
    }

    private fun allClickListener() {

        findViewById<ImageView>(R.id.menuIcon).setOnClickListener {
            // The action depends on the tag set by changeMenuIcon. "back" pops one back-stack
            // entry while more than one remains, and otherwise finishes this activity.
            // "setting_back" runs the full back logic. Any other tag, including null, opens the
            // left drawer.
            when (findViewById<ImageView>(R.id.menuIcon).tag) {
                "back" -> {
                    if (supportFragmentManager.backStackEntryCount > 1) {
                        supportFragmentManager.popBackStack()
                    } else finish()
                }
                "setting_back" -> {
                    onBackClickWork()
                }
                else -> {
                    findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
                }
            }


        }



        findViewById<ImageView>(R.id.columnIcon).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                Log.e("currentSlugValue----->", currentSlugValue!!)
                // Opens module settings for the slug last set by changeTitleName.
                startActivity(
                    Intent(
                        this@HomeScreen, ModuleSettingScreen::class.java
                    ).putExtra("slug", currentSlugValue)
                )
            }
        })


        findViewById<ImageView>(R.id.ivSetting)?.setOnClickListener {
            // Clears the drawer selection first so that no menu entry stays highlighted while
            // settings are shown.
            drawerAdapter?.deselectAllItem()
            replaceFragment(this, SettingFragment(), "setting")
        }

        //AFTER TYPING SEARCH USING KEYBOARD
        findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(R.id.etBox)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // Each change reads the whole box again, so the broadcast always carries the
                    // full query, not only the edit.
                    searchValue =
                        findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(R.id.etBox).text.toString()
                    sendBroadcastIntent(searchValue)
                }

                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {

                }

            })

        //SEARCH ICON ACTION DEPENDS ON ITS TAG
        findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            // The tag set by changeTopBarSearchIcon or changeTopBarSearchIconWidget picks the
            // action. "search" opens the global search screen for the current slug.
            if (it.tag == "search") {
                startActivity(
                    Intent(
                        this@HomeScreen, NewSearchGlobal::class.java
                    ).putExtra("slug", currentSlugValue)
                )
            }
                else if (it.tag == "search_service") {
                    // "search_service" opens the inline search bar with the tick submit button
                    // shown in place of the cross.
                    showSearchLayout()
                    findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCross).visibility = View.GONE
                }
                else if (it.tag == "tick") {
                    // "tick" posts the same "addEditStickNotes" event that back from the detail
                    // fragment posts.
                    EventBus.getDefault().post(AnyEvent("", "addEditStickNotes"))
                } else if (it.tag == "widget_home") {
                    // The popup exists only after changeTopBarSearchIconWidget has run, so before
                    // that the tap does nothing.
                    if (popupWindow != null) popupWindow!!.showAsDropDown(findViewById<ImageView>(R.id.searchIcon))
                }

        }

        //HIDE SEARCH
        findViewById<View>(R.id.viewSearch).findViewById<ImageView>(R.id.ivSearchBack)
            .setOnClickListener {
                // Back arrow: hides the bar, broadcasts an empty query and posts "%" as the
                // searchData value.
                hideSearchLayout()
                sendBroadcastIntent("")
                EventBus.getDefault().post(AnyEvent("%", "searchData"))
            }

        //HIDE SEARCH
        findViewById<View>(R.id.viewSearch).findViewById<ImageView>(R.id.ivCross)
            .setOnClickListener {
                // Cross: broadcasts an empty query and hides the bar, but posts no searchData
                // event, unlike the back arrow.
                sendBroadcastIntent("")
                hideSearchLayout()
            }
        //START SEARCH
        findViewById<View>(R.id.viewSearch).findViewById<ImageView>(R.id.ivTick)
            .setOnClickListener {
                // Tick: posts the trimmed text as searchData. The bar stays open, and only the
                // keyboard is hidden.
                EventBus.getDefault().post(
                    AnyEvent(
                        findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(R.id.etBox).text.toString()
                            .trim(), "searchData"
                    )
                )
                hideKeyboard(findViewById<ImageView>(R.id.ivSearchBack), this)
            }

        //AFTER CLICKING SEARCH FROM KEYBOARD
        findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(R.id.etBox)
            .setOnEditorActionListener { v, actionId, _ ->

                when (actionId) {
                    // Only the keyboard's search action is consumed and posted as searchData.
                    // Returning false for other actions leaves the default handling in place.
                    EditorInfo.IME_ACTION_SEARCH -> {

                        EventBus.getDefault().post(
                            AnyEvent(
                                findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(
                                    R.id.etBox
                                ).text.toString().trim(), "searchData"
                            )
                        )
                        true
                    }

                    else -> false
                }
            }


        //OPEN NOTIFICATION DRAWER
        findViewById<ImageView>(R.id.notificationIcon).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout)?.openDrawer(Gravity.END, true)
        }

        findViewById<ImageView>(R.id.starBackIcon).setOnClickListener {
            // Closing the starred bar also posts "remove_all_selected_item".
            findViewById<RelativeLayout>(R.id.starredBar).visibility = View.GONE

            EventBus.getDefault().post(
                AnyEvent(
                    "",
                    "remove_all_selected_item"
                )
            )
        }


        findViewById<CalendarTextNormal>(R.id.stickyNotesBTN).setOnClickListener {
            // Marks "notes" in the drawer, shows this button dark and the calendar button normal,
            // then closes the drawer. StickyNotes uses tag "list", so back from it ends the task
            // like a list.
            drawerAdapter?.updateSelectedPosition("notes")
            findViewById<CalendarTextNormal>(R.id.stickyNotesBTN)?.setBackgroundColor(
                ContextCompat.getColor(
                    this@HomeScreen,
                    R.color.drawer_back_dark
                )
            )
            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.setBackgroundColor(
                ContextCompat.getColor(
                    this@HomeScreen,
                    R.color.drawer_back
                )
            )
            findViewById<DrawerLayout>(R.id.drawerLayout)!!.closeDrawer(Gravity.START)
            replaceFragment(this, StickyNotes(), "list")
        }

        // Without calender view rights, the button is faded and made invisible.
        if(!checkForView(this, "calender")){
            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.isClickable = false
            findViewById<CalendarTextNormal>(R.id.calendarBTN).alpha = 0.2f
            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.visibility = View.INVISIBLE
        }

        findViewById<CalendarTextNormal>(R.id.calendarBTN).setOnClickListener {
            drawerAdapter?.updateSelectedPosition("calander")

            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.setBackgroundColor(
                ContextCompat.getColor(
                    this@HomeScreen,
                    R.color.drawer_back_dark
                )
            )
            findViewById<CalendarTextNormal>(R.id.stickyNotesBTN)?.setBackgroundColor(
                ContextCompat.getColor(
                    this@HomeScreen,
                    R.color.drawer_back
                )
            )
            findViewById<DrawerLayout>(R.id.drawerLayout)!!.closeDrawer(Gravity.START)
            // Added under tag "calendar", which matches none of the tags onBackClickWork checks.
            // Back from it therefore uses the default handling unless a drawer is open.
            replaceFragment(this, calender_fragment(), "calendar")
        }
    }


    /**
     * Builds a new popup on every call and replaces the previous one. It is sized to its content
     * and lists the widgets through widgetAdapter. It is focusable and has a transparent
     * background drawable, so a touch outside the popup dismisses it.
     */
    fun popWindow(list : ArrayList<widget>) {
        // initialize a pop up window type
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.popup_widget, null)
        popupWindow = PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)

        widgetRV = popupView.findViewById(R.id.widgetRV)


        widgetRV?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        widgetRV?.adapter = widgetAdapter(this, list)


        setFinishOnTouchOutside(true)
        popupWindow?.isFocusable = true

        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    /**
     * Sends an implicit broadcast with action "search" and the text under "value". A null value is
     * sent as it is.
     */
    fun sendBroadcastIntent(value: String?) {
        val intent = Intent()
        intent.action = "search"
        intent.putExtra("value", value)
        sendBroadcast(intent)
    }

    /**
     * Clearing the box fires the TextWatcher, so opening the bar first broadcasts an empty query.
     * fillAfter keeps the view at the animation's end position.
     */
    private fun showSearchLayout() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.from_top)
        animation.fillAfter = true
        findViewById<View>(R.id.viewSearch).findViewById<EditRegular>(R.id.etBox).setText("")
        findViewById<View>(R.id.viewSearch).startAnimation(animation)
        findViewById<View>(R.id.viewSearch).visibility = View.VISIBLE
        showKeyboard(this, findViewById<EditRegular>(R.id.etBox))
    }

    /**
     * Hides the keyboard, plays the reverse animation and sets the bar to GONE. When the animation
     * ends, the listener clears it so fillAfter no longer holds the view. Any exception is printed
     * and swallowed, so callers such as addValueInDrawerList carry on.
     */
    private fun hideSearchLayout() {
        Log.e("hideSearchLayout", "---")

        try {
            hideKeyboard(findViewById<ImageView>(R.id.ivSearchBack), this)
            val animation = AnimationUtils.loadAnimation(this, R.anim.from_top_back)
            animation.fillAfter = true
            findViewById<View>(R.id.viewSearch).startAnimation(animation)
            findViewById<View>(R.id.viewSearch).visibility = View.GONE

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    findViewById<View>(R.id.viewSearch).clearAnimation()
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

            })


        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    /**
     * Changes the passed list in place. When favourites can be viewed, a favourites entry is put
     * first. The first entry then gets the module heading marker. Example: [Leads, Contacts] with
     * favourites becomes [Favourites, Leads, Contacts], with the marker on Favourites.
     */
    private fun addValueInDrawerList(menus: MutableList<MenusEntity>) {
        hideSearchLayout()
        if (checkForView(this, "favourites")) {
            val menu = MenusEntity()
            menu.icon_code = resources.getString(R.string.fa_icon_logout)
            menu.changename = resources.getString(R.string.fa_text_favorite)
            menus.add(0, menu)
        }

        if (menus.isNotEmpty()) {
            println("Add value in drawer list method and no data in list so that why we retutn thi ")
            menus[0].checkModule = getStringValue(this, R.string.drawer_module)
        }


        var menus_ = MenusEntity()
        menus_.icon_code = resources.getString(R.string.fa_icon_home)
        menus_.changename = resources.getString(R.string.fa_text_home)
        menus_.isSelected = true

        // At most one weekly-plan entry is added, and "wtp-week" wins over "wp-fill" when both can
        // be viewed.
        if (checkForView(this, "wtp-week")) {
            menus_ = MenusEntity()
            menus_.href = "wtp-week"
            menus_.icon_code = resources.getString(R.string.fa_icon_logout)
            menus_.changename = resources.getString(R.string.fa_text_weekly_plan)
            menus.add(menus_)
        }else if(checkForView(this, "wp-fill")) {
            menus_ = MenusEntity()
            menus_.href = "wp-fill"
            menus_.icon_code = resources.getString(R.string.fa_icon_logout)
            menus_.changename = resources.getString(R.string.fa_text_add_weekly_plan)
            menus.add(menus_)
        }

        // checkUserAmsl users who can view services get two entries at the end, service and
        // service OTP. Each one is marked selected when the landing slug matches it, ignoring
        // case.
        if(checkForView(this,"services")
            && checkUserAmsl() ) {
            menus_ = MenusEntity()
            menus_.href = "service"
            menus_.icon_code = resources.getString(R.string.fa_icon_logout)
            menus_.changename = resources.getString(R.string.service_text)

            if (saveLandingPage.equals("services", ignoreCase = true)) {
                menus_.isSelected = true
            }

            menus.add(menus_)

            menus_ = MenusEntity()
            menus_.href = "serviceotp"
            menus_.icon_code = resources.getString(R.string.fa_icon_logout)
            menus_.changename = resources.getString(R.string.service_otp_text)
            if (saveLandingPage.equals("serviceotp", ignoreCase = true)) {
                menus_.isSelected = true
            }
            menus.add(menus_)

        }




        drawerAdapter?.updateSelectedPosition(saveLandingPage)
        // The adapter receives the finished list, with the selection set from saveLandingPage just
        // before.
        drawerAdapter!!.updateDrawerList(menus)



        findViewById<CalendarTextNormal>(R.id.calendarBTN)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drawer_back
            )
        )
        findViewById<CalendarTextNormal>(R.id.stickyNotesBTN)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.drawer_back
            )
        )

        // Repeats the calendar rule from allClickListener, because this runs again each time the
        // landing page changes.
        if(!checkForView(this, "calender")){
            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.isClickable = false
            findViewById<CalendarTextNormal>(R.id.calendarBTN).alpha = 0.2f
            findViewById<CalendarTextNormal>(R.id.calendarBTN)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps a single dialog. It is not cancelable, so back cannot close it. Its button opens the
     * Play Store and leaves the dialog up. It is shown only when it is not already showing, so
     * repeated version events do not stack dialogs.
     */
    private fun updateApp() {
        if (dialog == null) {
            dialog = Dialog(this)
            dialog!!.setContentView(R.layout.dialog_update_app)
            dialog?.setCancelable(false)

            dialog?.findViewById<Button>(R.id.update)?.setOnClickListener {
                openPlayStore(this)
            }
        }

        if (dialog != null) {
            if (!dialog!!.isShowing) dialog?.show()
        }
    }

    /**
     * Only a dialog that is showing is dismissed and dropped. A dialog that exists but is hidden
     * is kept for reuse.
     */
    private fun dismissdialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {

                dialog?.dismiss()

                dialog = null
            }
        }
    }

    // On granted permission, notify listeners through an UpdateEvent
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] is checked. An empty array, which Android sends when the request is
        // interrupted, posts nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(UpdateEvent("yes"))

            if (Build.VERSION.SDK_INT >= 30) {
                Uri.parse("package:com.melvivio.crm")
            }
        }
    }

    /**
     * The adapter gets the drawer layout and drawerAdapter, so init must create drawerAdapter
     * before this runs. The layout manager is kept in a field because the scroll listener reads
     * its counts.
     */
    private fun notificationDrawerInit() {
        notificationList = ArrayList()

        notificationAdapter = NotificationAdapter(this)
        notificationAdapter?.getDrawerLayout(
            findViewById<DrawerLayout>(R.id.drawerLayout),
            drawerAdapter!!
        )
        val itemDecor =
            DividerItemDecoration(this@HomeScreen, LinearLayoutManager.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(this@HomeScreen, R.drawable.divider_shape)!!)
        findViewById<RecyclerView>(R.id.notificationRecyclerView).addItemDecoration(itemDecor)
        linearLayoutManager =
            LinearLayoutManager(this@HomeScreen, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.notificationRecyclerView).layoutManager =
            linearLayoutManager

        findViewById<RecyclerView>(R.id.notificationRecyclerView).adapter = notificationAdapter

        // Mark-all-read sends read_all and then reloads the list from page 1.
        findViewById<TextView>(R.id.markall_read)?.setOnClickListener {
            callReadAllNotifications()
        }


        loadMoreList()
    }

    /**
     * Page 1 starts a new list and shows progress, and later pages append. The request asks for 20
     * items. A 401 shows the unauthorised dialog. A 200 appends the items, updates the tab counts
     * and marks "other_count" seen. Other codes and network failures show a toast. hideProgress
     * runs on every outcome, even for later pages where no progress was shown.
     */
    fun fetchAllNotificationGeneral(){
        if(pageNo == 1) {
            notificationList = ArrayList()
            showProgressDialog(this)
        }
        val params: MutableMap<String, String> = HashMap()
        params["uidKey"] = getValueFromPreference(myPreference!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreference!!.ccode)
        params["page"] = pageNo.toString()
        params["limit"] = "20"
        params["call"] = "app"
        params["trigger"] = "list_notifications"

        val call = serviceApiGet?.getAllNotifications(params)
        call?.enqueue(object : Callback<NotificationData> {
            override fun onResponse(
                call: Call<NotificationData>,
                response: Response<NotificationData>
            ) {
                hideProgress()
                println("Notification List : " + response.code() + " and link is " + call.request().url())

                when {
                    response.code() == 401 -> {
                        unAuthorizeDialog(this@HomeScreen,this@HomeScreen.resources?.getString(R.string.unauthorize_user)!!)
                    }

                    response.code()==200 -> {

                        // A full page means more may follow. Example: 20 items leaves isLoadMore
                        // true and the next scroll to the end loads page 2, while 13 items sets it
                        // false and paging stops. A missing body also gives false.
                        isLoadMore = response.body()?.notifications?.size == 20
                        println("Is Load More In notification Api $isLoadMore")

                        // The !! requires a 200 response to carry a notifications list.
                        notificationList?.addAll(response.body()?.notifications!!)
                        notificationAdapter?.updateAdapter(notificationList!!)

                        findViewById<TextRegular>(R.id.tvGeneral)?.let {
                            // The tab labels show counts from the server response, for example
                            // "General(5)"; a missing count shows as "null".
                            it.text = "General(" + response.body()?.other_count + ")"
                        }

                        findViewById<TextRegular>(R.id.tvTask)?.let {
                            it.text = "Tasks(" + response.body()?.task_count + ")"
                        }

                        notificationSeen?.changeNotificationStatus("other_count")
                    }

                    else -> {
                        toast(this@HomeScreen,"Internal server error. Please try again")
                    }
                }
            }

            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                println("Notification API In Error " + call.request().url())
                Log.e(" error2---->", t.toString())
                toast(this@HomeScreen,"Something went wrong. When downloading notifications Please try again")
            }
        })
    }

    /**
     * Sends trigger read_all with an empty unid through the readSingleNotification endpoint. Any
     * HTTP response, including error codes, leads to clearAllNotifications and a reload. A network
     * failure only logs.
     */
    fun callReadAllNotifications(){
        val params: MutableMap<String, String> = HashMap()
        params["uidKey"] = getValueFromPreference(myPreference!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreference!!.ccode)
        params["unid"] = ""
        params["limit"] = "20"
        params["trigger"] = "read_all"

        val call = serviceApiGet?.readSingleNotification(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                clearAllNotifications(this@HomeScreen)
                // The list is loaded again from page 1, not appended to from the page reached.
                pageNo = 1
                fetchAllNotificationGeneral()
            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {

                println("Read all notification Api Error")
            }
        })
    }

    /**
     * Only downward scrolls (dy > 0) are checked. visible + first visible >= total means the last
     * item is on screen. Example: 20 items with the first visible at 12 and 8 visible gives 20 >=
     * 20, so page 2 loads if isLoadMore is true.
     */
    private fun loadMoreList() {
        findViewById<RecyclerView>(R.id.notificationRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                var visibleItems = 0
                var totalItems = 0
                var pastVisibleItems = 0
                if (dy > 0) {
                    visibleItems = linearLayoutManager!!.childCount
                    totalItems = linearLayoutManager!!.itemCount
                    pastVisibleItems = linearLayoutManager!!.findFirstVisibleItemPosition()
                    if (visibleItems + pastVisibleItems >= totalItems && isLoadMore) {
                        // Cleared before the request so that further scroll events cannot start a
                        // second one; the response sets it again.
                        isLoadMore = false
                        pageNo++
                        fetchAllNotificationGeneral()
                    }
                }
            }
        })
    }

    /**
     * The toggle has no toolbar and is used only for its open and close callbacks. Those callbacks
     * fire for both drawers, so each callback checks which side it is dealing with as needed.
     */
    private fun drawerListener() {
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val drawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
            this,  /* Activity */findViewById<DrawerLayout>(R.id.drawerLayout),  /* DrawerLayout object */
            null,  /* Toolbar */
            R.string.no_email,  /* "open drawer" description */
            R.string.no_email /* "close drawer" description */
        ) {
            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                println("  Drawer Closed")
                // This runs when either drawer closes, so closing the menu drawer also empties the
                // notification list and resets paging.
                pageNo = 1
                notificationList = ArrayList()
                notificationAdapter?.updateAdapter(notificationList!!)
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // Opening the left drawer also reaches this callback. The END check limits the
                // fetch and the count refresh to the notification drawer.
                if(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.END)){
                    println("Notification Drawer Opened")
                    pageNo = 1
                    fetchAllNotificationGeneral()

                    Log.e("list notification", "-----4")
                    notificationCountApi?.fetchNotificationCount()
                }
            }
        }

        // Set the drawer toggle as the DrawerListener
        drawerToggle.isDrawerIndicatorEnabled = true
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(drawerToggle)
        drawerToggle.syncState()
    }

    /**
     * The first call only stores the current time. Later calls show the rating dialog once the
     * stored time plus the interval has passed, then store the new time so the wait starts over.
     * Example: a stored time of 1,000,000 shows the dialog once the current time is above
     * 260,200,000.
     */
    private fun checkRatingDialog() {
        val currentMillis = System.currentTimeMillis()
        val saveEntryTime =
            myPreference?.getStringValues(myPreference!!.isLaunchRatingPopUp, "")!!
        if (saveEntryTime.isEmpty()) {
            myPreference?.saveStringValues(
                myPreference!!.isLaunchRatingPopUp,
                currentMillis.toString()
            )
        } else {
            val previousTime = saveEntryTime.toLong()
            val dayOne: Long = previousTime + 259200000 //3days
            if (currentMillis > dayOne) {
                rateOnGoogleDialog(this)
                myPreference?.saveStringValues(
                    myPreference!!.isLaunchRatingPopUp,
                    currentMillis.toString()
                )
            } else {
                print("Rating popup Not launched yet. Because Not in proper time")
            }
            println("The Time Values is :-> $saveEntryTime and Current Time $currentMillis")
        }
    }

    /**
     * The versions are compared part by part as numbers, e.g. installed "2.3.1" against server
     * "2.4.0" is older at the second part, so the update dialog opens. Missing parts count as 0.
     * Only an older installed version opens it. An empty server value closes the dialog and
     * returns false.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun checkBothVersion(): Boolean {
        val serverVersion =
            myPreference?.getStringValues(myPreference!!.appVersionOnServer, "")
        // Reads this app's own package info. The declared NameNotFoundException passes up to
        // checkVersion.
        val pInfo: PackageInfo =
            this.packageManager.getPackageInfo(this.packageName, 0)
        val pInfoVersion = pInfo.versionName
        if (serverVersion!!.isNotEmpty()) {
            return if (compareVersionParts(pInfoVersion!!, serverVersion) < 0) {
                updateApp()
                true
            } else {
                dismissdialog()
                false
            }
        } else {
            dismissdialog()
            return false
        }
    }

    /**
     * Each dot-separated part keeps only its leading digits, and a part with none becomes 0.
     * Example: "2.10-beta" gives [2, 10], so it is newer than "2.9" because the parts compare as
     * numbers, not text. A digit run too long for Int also becomes 0. The result is the sign of
     * the first part that differs.
     */
    private fun compareVersionParts(a: String, b: String): Int {
        val pa = a.trim().split(".").map { it.takeWhile { ch -> ch.isDigit() }.toIntOrNull() ?: 0 }
        val pb = b.trim().split(".").map { it.takeWhile { ch -> ch.isDigit() }.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetResponse(event: ModuleEvent) {

    }
    /**
     * Casts the application object, so the app's manifest must declare MyApplication as its
     * application class; otherwise this throws ClassCastException.
     */
    private fun getEnv(): MyApplication {
        return application as MyApplication
    }
}
