/*
 * Shows one activity's detail in a three-page ViewPager and keeps the top-bar controls (star,
 * edit/Save button, more menu) in step with the selected page and the edit state. Much of the
 * coordination runs through EventBus. EventDetail and EditButtonEvent go out to the fragments, and
 * isFavoriteEvent, AnyEvent and FormEventUpdated come back to update isFav, isEditValue and the
 * title. isEditValue is shared by startEdit, the page listener, onFetchEvent, formUpdated and
 * onStop, and it decides whether selecting Info shows Save or the star. init must run before
 * anything reads bundle, slugValue or the popup views, and onNewIntent runs it again for a new
 * intent.
 */
package com.melvivio.crm.classes.details

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.EditButtonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.commonDialogPopUp
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.refreshDetail
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.WebApi.ReadAllComments
import com.melvivio.crm.adapters.FragmentAdapters
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.database.MenusDao
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Detail of one activity (visit, call, event, VC or e-mail), opened with the itemBundle extra (a
 * Bundle with itemId and itemName = the activity slug) and optionally "open_comment" (opens the
 * comments tab) or "from_notification" (opens the info tab). It hosts the activity branch of
 * FragmentAdapters, as ListDetailScreen hosts the record branch: Aspects (ActivityRelatedFragment),
 * Info (ActivityDetailFragment) and Comments (CommentsFragment), with the favourite star and the
 * edit button of the "activity" class.
 */
class ActivityDetailScreen : AppCompatActivity() {

    private var context: Context? = null
    private var constants: Constant? = null
    private var bundle: Bundle? = null
    /**
     * Activity slug read from the bundle's itemName. onFetchEvent replaces it on
     * "change_all_data_activity", and it feeds the title, the permission check, the favourite
     * calls and the comment read call.
     */
    private var slugValue: String? = null
    private var menuDao: MenusDao? = null
    private var myPreference: MyPreferences? = null
    private var fragmentAdapter: FragmentAdapters? = null
    private var readAllCommentsApi: ReadAllComments? = null
    private var markFav: FavApi? = null
    /**
     * Favourite state, written only by isFavorite and read by setfave and both star-popup calls.
     */
    private var isFav: Boolean = false
    /**
     * True while the Info form is in edit mode. startEdit and failed-save events set it;
     * formUpdated and onStop clear it.
     */
    private var isEditValue = false
    /**
     * popupWindow, editll, favBox and favText are built by popWindow during init. Until then they
     * are null, which is why they are reached with safe calls.
     */
    var popupWindow: PopupWindow? = null
    var editll: LinearLayout? = null
    var favBox: ImageView? = null
    var favText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        // The entry slides in from the bottom, and finish plays the matching exit animation.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_list_detail)
        init()
        // The window pans instead of resizing when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Each !! throws if the bundle, the slug or the itemId is missing. The event is posted
        // before onStart registers this screen, so only other subscribers receive it.
        EventBus.getDefault().post(EventDetail(findViewById(R.id.icStarIcon), slugValue!!, bundle!!.getString(constants?.itemId)!!))
        // isFav is still false here, so the star starts empty until an isFavoriteEvent arrives.
        setfave()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, init would keep reading the extras of the first intent.
        setIntent(intent)
        // Rebuilding runs everything again: the pager adapter, the listeners and the popup are all
        // created anew for the new intent.
        init()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared refreshDetail flag that onResume and onFetchEvent set.
        refreshDetail = false
    }

    public override fun onStart() {
        super.onStart()
        // Subscribers only run between onStart and onStop, so events posted while this screen is
        // stopped are missed.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        // Leaving the screen drops edit mode, so on return the Info page shows the star instead of
        // Save.
        isEditValue = false
    }

    override fun onResume() {
        super.onResume()
        // A change made elsewhere (status, reschedule, order lost) reloads the activity once.
        if (myPreference?.getStringValues(myPreference?.keyRefreshDetail!!)?.isNotEmpty() == true) {
            // Set before posting, so the flag is already true while subscribers handle the event.
            refreshDetail = true
            // This screen is registered by now (onStart precedes onResume), so its own
            // onFetchEvent also handles this event and re-reads the slug from the same bundle.
            EventBus.getDefault().post(AnyEvent(bundle!!, "change_all_data_activity"))
            // Clearing the key limits the reload to one time per stored change.
            myPreference?.saveStringValues(myPreference?.keyRefreshDetail!!, "")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        currentFocus?.let { focusedView ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Every touch hides the keyboard while some view has focus. The event is still
            // dispatched normally afterwards.
            imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun init() {
        context = this
        constants = Constant()
        menuDao = getAppContext(this).database?.menusDao()
        myPreference = MyPreferences(this)
        readAllCommentsApi = ReadAllComments(this)
        markFav = FavApi(this)

        // All five bars take the same color from changeTopBarColor, so the header looks like one
        // block.
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        findViewById<TabLayout>(R.id.tabLayout).setBackgroundColor(changeTopBarColor(this))
        findViewById<RelativeLayout>(R.id.relative).setBackgroundColor(changeTopBarColor(this))
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setBackgroundColor(changeTopBarColor(this))
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setContentScrimColor(changeTopBarColor(this))

        // Without this extra, bundle stays null and the bundle!! below throws.
        bundle = intent.getBundleExtra(constants?.itemBundle)
        slugValue = bundle?.getString(constants?.itemName)
        changeSlugs()

        fragmentAdapter = FragmentAdapters(supportFragmentManager, bundle!!, true)
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = fragmentAdapter
        // With three pages and a limit of 3, every page's fragment stays created while swiping, so
        // the Info form keeps its state between pages.
        pager.offscreenPageLimit = 3
        // The tabs take their titles and count from the adapter.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)

        // This also builds the popup through popWindow, so the more menu exists before its first
        // tap.
        clickListeners()
        showProgressDialog(this, false)
        // These are the controls for the first page (Aspects): no edit button, no more menu, star
        // visible.
        findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
        findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only the Info page offers edit and more; the comments are marked read each time
            // their page is shown.
            override fun onPageSelected(position: Int) {
                // The edit container stays visible on every page; only its children are toggled.
                findViewById<LinearLayout>(R.id.ivEditLL).visibility = View.VISIBLE
                if (position == 1) {
                    // While editing, the Info page shows Save in place of the star.
                    if (isEditValue) {
                        findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
                        findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
                    // Each time Info is selected, EventDetail is posted again with the current
                    // slug and itemId.
                    EventBus.getDefault().post(EventDetail(findViewById(R.id.icStarIcon), slugValue!!, bundle!!.getString(constants?.itemId)!!))
                } else {
                    findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
                    findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
                }
                if (position == 2) {
                    // Opening the Comments page marks the activity's comments as read through
                    // ReadAllComments.
                    readAllCommentsApi?.callService(bundle!!.getString(constants?.itemId)!!, slugValue!!)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Setting currentItem fires onPageSelected when the page changes, so opening on page 2
        // also marks the comments read.
        if (intent.hasExtra("open_comment")) {
            pager.currentItem = 2
        }
        // If both extras are present, this later assignment wins and the screen opens on Info
        // (page 1).
        if (intent.hasExtra("from_notification")) {
            pager.currentItem = 1
        }
    }

    // The five activity slugs have fixed names, as on AddFormScreen; any other slug takes its
    // label from the menus.
    private fun changeSlugs() {
        findViewById<TextNormal>(R.id.titleName).text = when (slugValue) {
            "visits" -> "Visit"
            "calls" -> "Call"
            "email" -> "Email"
            "others" -> "Event"
            "vc" -> "VC"
            else -> menuDao?.getLabelName(slugValue!!)
        }
    }

    /**
     * On the Aspects page it first resets the controls, then shows the star and the popup check
     * box according to isFav.
     */
    fun setfave() {
        if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
            findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
        }
        if (isFav) {
            findViewById<ImageView>(R.id.icStarIcon).setImageResource(R.drawable.ic_star_fill)
            favBox?.setImageResource(R.drawable.ic_checkbox_filled)
        } else {
            findViewById<ImageView>(R.id.icStarIcon).setImageResource(R.drawable.ic_star)
            favBox?.setImageResource(R.drawable.ic_checkbox)
        }
        // The popup label stays "Favorite" in both states; only the icons change.
        favText?.text = "Favorite"
    }

    // Posts the edit event of the "activity" class that ActivityDetailFragment answers: the
    // popup's edit row makes the form editable (submit false), the Save button sends it (true).
    private fun startEdit(submit: Boolean) {
        // Without edit permission the controls go back to their non-editing state and a dialog is
        // shown. No event is posted and isEditValue is left unchanged.
        if (!checkForEdit(this, slugValue!!)) {
            findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
            commonDialogPopUp(this,
                "You don't have permission to Edit this ${makeFirstLetterCapital(slugValue!!)}. Please contact Administrator")
            return
        }
        // Editing always happens on the Info page, so the pager moves there first.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, true)
        isEditValue = true
        // The three views travel with the event so the receiver can toggle them itself.
        EventBus.getDefault().post(EditButtonEvent(submit,
            findViewById<TextView>(R.id.ivEdit), findViewById<ImageView>(R.id.icStarIcon), findViewById<ImageView>(R.id.ivMore), "activity"))
    }

    private fun clickListeners() {
        // Save submits the form, which is startEdit(true).
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.ivEdit).setOnClickListener { startEdit(true) }
        popWindow()
        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            // The edit row is dimmed to half opacity while Save is visible, meaning editing is
            // already on.
            editll?.alpha = if (findViewById<TextView>(R.id.ivEdit).visibility == View.VISIBLE) 0.5f else 1.0f
            popupWindow?.showAsDropDown(findViewById<ImageView>(R.id.ivMore))
        }
        findViewById<ImageView>(R.id.icStarIcon).setOnClickListener {
            // The from value "activity_detail" is one of the two values that isFavorite accepts in
            // return.
            markFav?.makeStarPopup(isFav, bundle?.getString(constants?.itemId)!!, slugValue!!, "activity_detail", -1)
        }
    }

    private fun popWindow() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_menu, null)
        val favLL = popupView.findViewById<LinearLayout>(R.id.favLL)
        editll = popupView.findViewById(R.id.editLL)
        favBox = popupView.findViewById(R.id.favBox)
        favText = popupView.findViewById(R.id.favText)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable plus having a transparent background drawable lets the popup take focus
        // and be dismissed by a tap outside it.
        popupWindow?.isFocusable = true
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        editll?.setOnClickListener {
            popupWindow?.dismiss()
            // Once Save is visible, a second tap on the edit row only dismisses the popup and
            // posts no further edit event.
            if (findViewById<TextView>(R.id.ivEdit).visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
                // The button shows "Save" before startEdit runs. If permission is refused,
                // startEdit hides it again.
                findViewById<TextView>(R.id.ivEdit).text = "Save"
                findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
                startEdit(false)
            }
        }
        favLL.setOnClickListener {
            popupWindow?.dismiss()
            markFav?.makeStarPopup(isFav, bundle?.getString(constants?.itemId)!!, slugValue!!, "activity_detail", -1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isFavorite(favEvent: isFavoriteEvent) {
        // The slug is compared ignoring case. For example, slug "visits" with an event slug
        // "Visits" and from "" is accepted, but from "list_detail" is ignored.
        if (slugValue.equals(favEvent.slug, true) && (favEvent.from == "activity_detail" || favEvent.from == "")) {
            // A null isFavorite counts as not a favourite.
            isFav = favEvent.isFavorite == true
            setfave()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFetchEvent(event: AnyEvent) {
        if (event.check == "update_comment_count_activity") {
            // The cast throws if the event data is not an Int. The count is passed to the
            // adapter's updateArray.
            fragmentAdapter?.updateArray(event.data as Int)
        } else if (event.check == "edit_button_info" || event.check == "post_error") {
            // The save did not go through: the form stays editable.
            isEditValue = true
            // Save and the more menu come back and the star is hidden, matching edit mode on the
            // Info page.
            findViewById<TextView>(R.id.ivEdit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        } else if (event.check == "change_all_data_activity") {
            // A converted activity comes back under its new type.
            val newBundle = event.data as Bundle
            // Only the slug and title follow the new bundle. The bundle field, the itemId and the
            // pager keep their earlier values.
            slugValue = newBundle.getString(constants?.itemName)
            changeSlugs()
            refreshDetail = true
            // Stores "yes" under keyRefreshList, alongside the refreshDetail flag set just above.
            myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun formUpdated(formEvent: FormEventUpdated) {
        // A null isFormAdded is treated as not added, and nothing changes.
        if (formEvent.isFormAdded == true) {
            val pager = findViewById<ViewPager>(R.id.viewPager)
            isEditValue = false
            findViewById<TextView>(R.id.ivEdit).visibility = View.GONE
            findViewById<ImageView>(R.id.icStarIcon).visibility = View.VISIBLE
            // The more menu stays visible only when the Info page is the one showing.
            findViewById<ImageView>(R.id.ivMore).visibility = if (pager.currentItem == 1) View.VISIBLE else View.GONE
        }
    }
}
