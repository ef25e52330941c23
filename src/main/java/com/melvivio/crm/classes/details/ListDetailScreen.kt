/*
 * Shows the detail view of one item, chosen by the bundle passed in the launching intent: a header
 * whose title comes from the menu database, a three-page ViewPager with tabs, and edit, more and
 * star controls. init reads the bundle and slug, wires the pager, listeners and popup, and runs
 * again from onNewIntent, so views are reused and listeners are replaced. The header moves between
 * a view state (star shown) and an edit state (edit/save shown, star hidden) through EventBus: it
 * posts EventDetail and EditButtonEvent, and reacts to favorite, form, package and AnyEvent
 * messages. Subscribers only receive events between onStart and onStop. The isEditValue flag sits
 * in the companion, so it is shared by every instance of this screen.
 */
package com.melvivio.crm.classes.details

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.CreatePackageEvent
import com.melvivio.crm.Event.EditButtonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.commonDialogPopUp
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.myPreference as appPreference
import com.melvivio.crm.Utils.refreshDetail
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.WebApi.ReadAllComments
import com.melvivio.crm.adapters.FragmentAdapters
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListDetailScreen : AppCompatActivity() {

    /**
     * Set to this activity in init; later code unwraps it with !!, so init must run before any
     * listener or subscriber uses it.
     */
    private var context: Context? = null
    private var menuDao: MenusDao? = null
    private var constants: Constant? = null
    private var bundle: Bundle? = null
    /**
     * The item's slug, read from the bundle under constants.itemName; it picks the title label and
     * edit permission, and goes with every favorite and comment request.
     */
    private var slugValue: String? = null
    private var tabArray: ArrayList<String>? = null
    private var myPreference: MyPreferences? = null
    private var fragmentAdapter: FragmentAdapters? = null
    private var readAllCommentsApi: ReadAllComments?= null
    private var database: CRMDatabase? = null
    // MARK: Popup Items
    var popupWindow: PopupWindow? = null
    var editll: LinearLayout? = null
    private var markFav: FavApi? = null
    var favBox: ImageView? = null
    var favText: TextView? = null
    /**
     * Updated only by IsFavorite and reset to false by onNewIntent; setfave turns it into the star
     * and checkbox icons.
     */
    private var isFav: Boolean? = false
    /**
     * Kept so init can remove the old listener before adding a new one when it runs again for a
     * new intent.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets init read the new item's bundle through getIntent
        // instead of the one from the first launch.
        setIntent(intent)
        init()
        // Clears the previous item's favorite state so the star starts unfilled until a matching
        // isFavoriteEvent sets it again.
        isFav = false
        EventBus.getDefault().post(EventDetail(findViewById(R.id.icStarIcon), slugValue!!, bundle!!.getString(constants?.itemId)!!))
        setfave()
    }

    override fun finish() {
        super.finish()
        // Exit animation paired with the from_in_bottom entry animation set in onCreate.
        overridePendingTransition(0,R.anim.from_out_top)
    }
    override fun onDestroy() {
        super.onDestroy()
        refreshDetail = false
        // Clears the shared layout reference only when it still points at this instance's layout,
        // so a newer instance that replaced it keeps its value.
        if (asdasd === findViewById<CoordinatorLayout>(R.id.listDetailParentLayout)) asdasd = null
    }

    companion object{
        var asdasd: CoordinatorLayout?= null
        /**
         * Shared by all instances: onStop of any instance clears it for every other one.
         */
        var isEditValue = false
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onStart() {
        super.onStart()
            EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        // Leaving the screen drops any pending edit state, so returning starts in view mode.
        isEditValue= false
    }

    override fun onResume() {
        super.onResume()
        // A non-empty value under the refresh-detail key asks for a reload: change_all_data is
        // posted with the current bundle, then the key is blanked so the reload runs only once per
        // request.
        if (myPreference?.getStringValues(appPreference?.keyRefreshDetail!!)?.isNotEmpty()!!){
            refreshDetail = true
            EventBus.getDefault().post(AnyEvent(bundle!!, "change_all_data"))
            myPreference?.saveStringValues(myPreference?.keyRefreshDetail!!, "")
        }
    }
    /**
     * Works on popup views built in popWindow, so it must run after init. Only page 0 hides edit
     * and more here; on other pages their visibility is left alone.
     */
    fun setfave() {
        val pager = findViewById<ViewPager>(R.id.viewPager)
        if (pager.currentItem == 0) {
            findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
        }
        // Both branches write the same label; only the star and checkbox drawables show whether
        // the item is a favorite.
        if (isFav!!) {
            findViewById<ImageView>(R.id.icStarIcon).setImageDrawable(context!!.resources.getDrawable(R.drawable.ic_star_fill))
            favText?.setText("Favorite")
            favBox?.setImageDrawable(resources.getDrawable(R.drawable.ic_checkbox_filled))

        } else {
            findViewById<ImageView>(R.id.icStarIcon).setImageDrawable(context!!.resources.getDrawable(R.drawable.ic_star))
            favText?.setText("Favorite")
            favBox?.setImageDrawable(resources.getDrawable(R.drawable.ic_checkbox))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_list_detail)
        // init needs the content view set first because it looks up views by id.
        init()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Announces the star view, slug and item id once the bundle is loaded; setfave then draws
        // the star from the current isFav.
        EventBus.getDefault().post(EventDetail(findViewById(R.id.icStarIcon), slugValue!!, bundle!!.getString(constants?.itemId)!!))
        setfave()

    }
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hide the keyboard on any touch while a view has focus
        currentFocus?.let { focusedView ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Called from onCreate and onNewIntent; the pager, listeners and popup are built again each
     * time from the current intent.
     */
    fun init() {
        context = this
        constants = Constant()
        database = getAppContext(this).database
        menuDao = database?.menusDao()
        readAllCommentsApi = ReadAllComments(context!!)
        tabArray = ArrayList()
        markFav = FavApi(context!!)
        tabArray!!.add("Aspects")
        tabArray!!.add("Info")
        tabArray!!.add("Comments")

        // Stores this screen's root layout in the shared companion field, which onDestroy clears
        // only if it is still this layout.
        asdasd = findViewById(R.id.listDetailParentLayout)
        myPreference = MyPreferences(context!!)

        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        findViewById<TabLayout>(R.id.tabLayout).setBackgroundColor(changeTopBarColor(this))
        findViewById<RelativeLayout>(R.id.relative).setBackgroundColor(changeTopBarColor(this))
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setBackgroundColor(changeTopBarColor(this))
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setContentScrimColor(changeTopBarColor(this))
        val intent: Intent = getIntent()
        bundle = intent.getBundleExtra(constants?.itemBundle)
        slugValue = if (bundle != null) {
            bundle?.getString(constants?.itemName)
        } else {
            null
        }
        // Title lookup needs slugValue, so it follows the bundle read.
        changeSlugs()
        fragmentAdapter = FragmentAdapters(supportFragmentManager, bundle!!)
        findViewById<ViewPager>(R.id.viewPager).adapter = fragmentAdapter
        // A limit of 3 keeps the pages next to the current one alive, so switching tabs does not
        // recreate their fragments.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        Log.e("List detail init----", "--------------")

        clickListeners()
        showProgressDialog(context!!, false)
        findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
        findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
        // Without this removal a second init call would leave two listeners, and every page change
        // would post EventDetail and fetch comments twice.
        pageChangeListener?.let { findViewById<ViewPager>(R.id.viewPager)?.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The edit container is shown on every page change; what inside it shows depends
                // on the page.
                findViewById<LinearLayout>(R.id.ivEditLL).visibility = View.VISIBLE
                // On page 1 the header follows isEditValue: edit shown and star hidden while
                // editing, the reverse otherwise; more is shown only on this page.
                if (position == 1) {
                    if (isEditValue) {
                        findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
                        findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
                    EventBus.getDefault().post(EventDetail(findViewById(R.id.icStarIcon), slugValue!!, bundle!!.getString(constants?.itemId)!!))
                } else {
                    findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
                    findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE

                }
                // Selecting page 2 fetches all comments for this item and slug each time it is
                // selected.
                if (position == 2) {
                    readAllCommentsApi?.callService(bundle!!.getString(constants?.itemId)!!, slugValue!!)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(pageChangeListener!!)
        // With both extras present, the notification check runs last, so the pager ends on page 1,
        // not 2.
        if (intent.hasExtra("open_comment")) {
            findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        }        // Check if the activity was launched from a notification
        if (intent.hasExtra("from_notification")) {
            findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        }
    }

    private fun changeSlugs() {
        // The title is the DAO's label for the slug, so a slug change through change_all_data
        // renames the header.
        findViewById<TextNormal>(R.id.titleName).text = menuDao?.getLabelName(slugValue!!)
    }

    /**
     * Gives each tab in tabArray a custom view, then fills it through addTab with white text and a
     * hidden count.
     */
    private fun makeTopBar() {
        for ((i, value) in tabArray!!.withIndex()) {
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.setCustomView(R.layout.inflate_tab_count)
            addTab(i)
        }
    }

    private fun addTab(pos: Int) {
        val customView = findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(pos)?.customView!!
        customView.findViewById<TextRegular>(R.id.text)?.text = tabArray?.get(pos)
        customView.findViewById<TextRegular>(R.id.text)?.setTextColor(Color.WHITE)
        customView.findViewById<TextRegular>(R.id.tvCount)?.visibility = View.GONE
    }

    /**
     * Rewrites the third tab's label with a count, e.g. 4 gives "COMMENTS(4)", and shows its count
     * view.
     */
    fun updateTabName(value: Int) {
        val tabView = findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.customView
        tabView?.findViewById<TextRegular>(R.id.text)?.text = "COMMENTS($value)"
        tabView?.findViewById<TextRegular>(R.id.text)?.setTextColor(Color.WHITE)
        tabView?.findViewById<TextRegular>(R.id.tvCount)?.visibility = View.VISIBLE
    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })


        findViewById<TextView>(R.id.ivEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                println("Detail Image In Normal Detail Screen")
                // Without edit permission for this slug the header goes back to view state and a
                // dialog names the item type, e.g. slug "lead" gives "Lead".
                if (!checkForEdit(this@ListDetailScreen, slugValue!!)) {
                    findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
                    context?.let {
                        commonDialogPopUp(it,
                            "You don't have permission to Edit this ${makeFirstLetterCapital(slugValue!!)}. Please contact Administrator")
                    }
                    return
                }
                // Switches to page 1 first, so onPageSelected has set up the header before
                // subscribers get the edit event.
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
                isEditValue = true
                EventBus.getDefault().post(EditButtonEvent(isEditValue,
                    findViewById<TextView>(R.id.ivEdit), findViewById<ImageView>(R.id.icStarIcon), findViewById<ImageView>(R.id.ivMore), "normal"))
                // The flag is reset right after posting, so it is true only while the event is
                // dispatched.
                isEditValue = false
            }
        })
        // The popup and its checkbox views must exist before the more and star listeners use them.
        popWindow()
        findViewById<ImageView>(R.id.ivMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPopup(findViewById<ImageView>(R.id.ivMore))
            }
        })

        findViewById<ImageView>(R.id.icStarIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                markFav?.makeStarPopup(isFav!!,
                    bundle?.getString(constants?.itemId)!!,
                    slugValue!!, "detail", -1)
            }
        })


    }

    fun popWindow() {
        // initialize a pop up window type
        val inflater = this.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_menu, null)
        val favLL = popupView.findViewById<LinearLayout>(R.id.favLL)
        editll = popupView.findViewById<LinearLayout>(R.id.editLL)
        favBox = popupView.findViewById<ImageView>(R.id.favBox)
        favText = popupView.findViewById<TextView>(R.id.favText)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Applies to this activity's window, not to the popup.
        this.setFinishOnTouchOutside(true)
        popupWindow?.setFocusable(true)
        // Focusable with a background set, the popup closes when touched outside it.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        editll?.setOnClickListener {
            popupWindow?.dismiss()
            // If edit is already shown, tapping the edit row only closes the popup; showPopup dims
            // the row in that case.
            if (findViewById<TextView>(R.id.ivEdit).visibility == View.VISIBLE) {

            } else {
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
                findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
                // Turns the edit control into a save button with a tick icon before the permission
                // check, which may hide it again.
                findViewById<TextView>(R.id.ivEdit).setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.white_tick), null, null, null)
                findViewById<TextView>(R.id.ivEdit).text = "Save"
                findViewById<ImageView>(R.id.ivMore)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icStarIcon)?.visibility = View.GONE
                if (!checkForEdit(this, slugValue!!)) {
                    findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
                    context?.let {
                        commonDialogPopUp(it,
                            "You don't have permission to Edit this ${makeFirstLetterCapital(slugValue!!)}. Please contact Administrator")
                    }
                    return@setOnClickListener
                }
                EventBus.getDefault().post(EditButtonEvent(isEditValue,
                    findViewById<TextView>(R.id.ivEdit), findViewById<ImageView>(R.id.icStarIcon), findViewById<ImageView>(R.id.ivMore), "normal"))
                // This path toggles the flag after posting instead of resetting it, so repeated
                // taps flip it between true and false.
                isEditValue = !isEditValue
            }

        }

        favLL.setOnClickListener {
            popupWindow?.dismiss()
            markFav?.makeStarPopup(isFav!!,
                bundle?.getString(constants?.itemId)!!,
                slugValue!!, "detail", -1)
        }


    }

    private fun showPopup(more: ImageView) {
        // Dims the edit row while edit is visible, matching the no-op branch in its click handler.
        if (findViewById<TextView>(R.id.ivEdit).visibility == View.VISIBLE) {
            editll?.alpha = 0.5f
        } else {
            editll?.alpha = 1.0f
        }
        popupWindow?.showAsDropDown(more)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun IsFavorite(favEvent: isFavoriteEvent) {
        // Acts only for this slug, compared ignoring case, and only for events from "detail" or
        // with an empty source.
        if (slugValue.equals(favEvent.slug, true) && (favEvent.from == "detail" || favEvent.from == "")) {
            isFav = favEvent.isFavorite
            setfave()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFetchEvent(event: AnyEvent) {

        if (event.check.equals("edit_button")) {
            if (findViewById<TextView>(R.id.ivEdit).visibility != View.GONE) {
                // Only ever sets the flag to true, and only while the edit control is not GONE.
                if (!isEditValue) {
                    isEditValue = !isEditValue
                }
            }

        } else if (event.check.equals("update_comment_count")) {
            // The payload must be an Int; any other type throws at the cast.
            fragmentAdapter?.updateArray(event.data as Int)
        } else if (event.check.equals("lead_status")) {
        } else if (event.check.equals("edit_button_info")) {
            // Both this branch and post_error put the header in edit-ready state: edit shown, star
            // hidden, more shown, flag cleared.
            isEditValue = false
            findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        } else if (event.check == "post_error") {
            isEditValue = false
            findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE

        } else if (event.check == "change_all_data") {

            // This local bundle shadows the field; the new slug comes from the event's data, not
            // the intent.
            val bundle = event.data as Bundle
            slugValue = bundle.getString(constants?.itemName!!)

            changeSlugs()
            refreshDetail = true
            // Stores "yes" under the refresh-list key, alongside setting refreshDetail.
            myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createPackage(packageEvent: CreatePackageEvent) {
        // A created package returns the header to the same edit-ready state used after
        // edit_button_info.
        isEditValue = false
        findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun formUpdated(formEvent: FormEventUpdated) {
        // Runs only when a form was added; on page 1 the edit control shows only while editing,
        // and more shows only on page 1.
        if (formEvent.isFormAdded!!) {
            val pager = findViewById<ViewPager>(R.id.viewPager)
            if (isEditValue && pager.currentItem == 1) {
                findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
            }
            if (pager.currentItem == 1) {
                findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            }
        }
    }
}
