/*
 * Shows the contents of one document folder, picked by the "value" argument, as a refreshable list
 * or grid of folders or files, and runs the actions offered on it: creating a folder or subfolder
 * with user and group rights, adding a link, uploading, downloading, marking a favourite, showing
 * info or a timeline, and trashing. initData wires the views and starts the first load, and most
 * later UI events reload through getDocumentsApi using the current selectedTypeSearch,
 * selectedDocType and selectedSortBy. The create-folder dialog shares listuser, listGroups,
 * userRoles, groupRoles, alluser, allgroups and ownerPostition with setUser, setGroups,
 * getallusers and getSelectionValue. Its save path turns that shared state into JSON rights for
 * postCreateApi. onStart registers the selection receiver and EventBus, and onStop unregisters
 * both, so events reach this fragment only while it is started.
 */
package zenlevel.application.document

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Response.AuthResponse.Document.landingPage
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Utils.*
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.changeDocDateIntoLocalTime
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForAdd
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getScreenHeight
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.DownloadFilesApi
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.adapters.StatusSpinnerAdapter
import com.melvivio.crm.classes.SelectionScreen
import com.melvivio.crm.custom.CheckNormal
import com.melvivio.crm.custom.EditLight
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.pojo.ListDataNew
import com.melvivio.crm.pojo.listData
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat
import java.util.ArrayList
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the view state, the dialog state and the request builders for the folder screen; the
 * response handling for the two list loads is passed to LandingPageCallback and
 * DocumentsApiCallback together with this fragment.
 */
class DocumentSingleDetail : Fragment() {

    /**
     * True while the "All Users" box is checked. In that mode setUser draws only the "Me" and "All
     * User" rows, the save path gives alluserRight to every user except the logged-in one, and
     * postCreateApi sends the flag as is_allusers.
     */
    private var alluser = false

    lateinit var mainView: View

    /**
     * The add-link dialog; addLinkDialog builds a fresh one on each call and the save or cross
     * button dismisses it.
     */
    private var dialognew: Dialog? = null

    /**
     * Taken from MyApplication in initData. retrofit carries the read requests (listings,
     * autocomplete, timeline) and retrofitPost carries the writes (create, trash, add link); where
     * a request builder finds its service null, no call is enqueued.
     */
    private var retrofit: ServiceApi? = null
    private var retrofitPost: ServiceApi? = null

    /**
     * The per-item action menu built by popWindow. While it is showing, the R.id.bg overlay is
     * visible, and every place that dismisses it here also hides that overlay.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Sent as parent_id on every getDocumentsApi call in this class. No code in this class assigns
     * it, so it goes out as an empty string unless another caller sets it.
     */
    var selectedTypeSearch = ""

    /**
     * Called from the popup's favourite row with the tag "document_fav"; onGetData reacts only to
     * isFavoriteEvent carrying that same tag.
     */
    var markFav: FavApi? = null
    /**
     * This view field and the others down to pop_title are rebound on every popWindow call, so
     * they always refer to the most recently built popup.
     */
    private var favBox: ImageView? = null
    private var favLL: LinearLayout? = null
    private var editll: LinearLayout? = null
    private var upload_ll: LinearLayout? = null
    private var download_ll: LinearLayout? = null
    private var trashLL: LinearLayout? = null
    private var favText: TextView? = null
    private var info_ll: LinearLayout? = null
    private var timeline_ll: LinearLayout? = null
    private var title_ll: LinearLayout? = null
    private var pop_img_icn: ImageView? = null
    private var pop_title: TextView? = null
    /**
     * True while the "All Groups" box is checked; setGroups then draws a single "All Groups" row,
     * the save path gives allGroupRight to each group, and the flag is sent as is_allgroups.
     */
    private var allgroups = false
    var myPreferences: MyPreferences? = null
    var menusDao: MenusDao? = null
    var topBar: TopBarControls? = null

    /**
     * Id of the user sent as doc_owner when a folder is created. It starts as the logged-in user's
     * id, showDialog and the "All Users" checkbox reset it to that id, and checkChangeOwnerRight
     * moves it back whenever the id it holds is handed in.
     */
    var ownerPostition: String? = ""

    var arrayDropdown: Array<listData>? = null
    var adapterNewUser: GenericAdapter<ListDataNew>? = null
    var adapterGroups: GenericAdapter<ListDataNew>? = null
    /**
     * Rows of the users tab in the create-folder dialog. The save path turns each row into a
     * uid/right pair and also folds its id into userRoles.
     */
    var listuser: ArrayList<ListDataNew> = ArrayList()
    /**
     * Rows of the groups tab. getallusers fills them with an empty right and getSelectionValue
     * with "view"; in all-groups mode the save path ignores the row right and uses allGroupRight
     * instead.
     */
    var listGroups: ArrayList<ListDataNew> = ArrayList()

    var ontouchDoc:Boolean ?= false
    /**
     * Set true on the first touch-down on the sort spinner and never reset. The selection the
     * spinner fires while it is being set up therefore does not reload, but every selection after
     * the first touch does.
     */
    var onTouchsort:Boolean ?= false

    /**
     * The right sent for every non-owner user in all-users mode. setUser seeds it from the "All
     * User" row, and the public setter lets other code change it.
     */
    private var alluserRight: String? = ""

    /**
     * The right sent for every group in all-groups mode. setGroups seeds it from the "All Groups"
     * row, and the public setter lets other code change it.
     */
    private var allGroupRight: String? = ""

    var selectedPositionDrop = 0

    var touchRights = false
    var touchGroupsRights = false

    /**
     * Sent as the "type" of getDocumentsApi. The folders tab sets "f" and the files tab sets "d".
     */
    var selectedDocType = "f"
    /**
     * Text of the chosen sort_by array entry. getDocumentsApi maps "Updated" to "modified" and
     * passes any other value through unchanged, so the initial "created" is sent as it is.
     */
    var selectedSortBy = "created"

    /**
     * popWindow takes a tapped item's position from this list for the favourite call, so it has to
     * hold the items in the same order as adapterMainGrid.list for the flag to land on the right
     * row.
     */
    var lisdata: ArrayList<folders> = ArrayList()
    var adapterMainGrid: GenericAdapter<folders>? = null
    /**
     * Comma-separated group ids, for example ids 7 and 9 give "7,9". It is passed to
     * SelectionScreen as selected_id and sent as grouproles; userRoles follows the same format for
     * users and is sent as roles.
     */
    private var groupRoles = ""
    private var userRoles = ""
    var constant: Constant? = null
    /**
     * The create-folder dialog. setUser, setGroups, getSelectionValue and the save path all look
     * up their views through it, so while it is null their view updates do nothing.
     */
    private var dialog: Dialog? = null
    private var dialogInfoDetail: Dialog? = null

    private var selectionBroadcast: SelectionBroadcast? = null
    private var intentFilter: IntentFilter? = null
    private var activityInstance: Activity? = null

    /**
     * Either "list" or another value, which is treated as grid. It is saved under the "viewmode"
     * preference so that the next initData starts in the same mode.
     */
    var tileview: String? = "list"

    fun getAlluserRight() = alluserRight
    fun setAlluserRight(right: String?) { alluserRight = right }
    fun getAllGroupRight() = allGroupRight
    fun setAllGroupRight(right: String?) { allGroupRight = right }
    fun getUserRoles() = userRoles
    /**
     * Both role setters turn null into an empty string, so the roles strings are never null.
     */
    fun setUserRoles(roles: String?) { userRoles = roles ?: "" }
    fun getGroupRoles() = groupRoles
    fun setGroupRoles(roles: String?) { groupRoles = roles ?: "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_document_detail, container, false)
        // initData finds every view through mainView, so it has to run after the inflate and
        // before the view is returned.
        initData()
        return mainView
    }

    fun setHeader() {
        // The host activity has to implement TopBarControls; otherwise this cast throws.
        topBar = activity as TopBarControls
        topBar?.hideSearchFromBar(0)
        topBar?.showFieldColumnIcon(0)
        topBar?.showNotificationIcon(0)
        topBar?.changeMenuIcon(R.drawable.ic_back, "back")
        // Requires a "name" argument; the !! throws when it is missing.
        topBar?.changeTitleName(arguments?.getString("name")!!, true)
        topBar?.updateInfoBar(View.GONE, "")
        topBar?.changeModuleSettingIcon(R.drawable.ic_filter)
        // A non-empty saved "documents" filter, which is the same value sent as "filter" with
        // every listing request, switches the filter icon to its white variant.
        val stringValues = getMyPreference()?.getStringValues("documents", "")
        if (stringValues?.isNotEmpty()!!) {
            topBar?.changeModuleSettingIcon(R.drawable.filter_white)
        } else {
            topBar?.changeModuleSettingIcon(R.drawable.ic_filter)
        }
    }

    // Updates the favourite flag of a document in the grid
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetData(event: isFavoriteEvent) {
        if (event.from == "document_fav") {
            if (adapterMainGrid != null) {
                adapterMainGrid?.list?.get(event.pos!!)?.is_fav = event.isFavorite
                adapterMainGrid?.updateList(adapterMainGrid?.list)
            }
        }
    }

    fun setsortByDropDown() {
        val dropDownArray = context?.resources?.getStringArray(R.array.sort_by)

        val spinnerAdapter = StatusSpinnerAdapter(context, dropDownArray)
        // Returning false leaves the touch to the spinner, so it still opens; the listener only
        // records that a real touch happened.
        mainView.findViewById<Spinner>(R.id.sort_by_spn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    onTouchsort=true
                }

                return false
            }
        })

        mainView.findViewById<Spinner>(R.id.sort_by_spn).adapter = spinnerAdapter
        mainView.findViewById<Spinner>(R.id.sort_by_spn).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Rereads the string array by position, so selectedSortBy holds the visible label,
                // for example "Updated", and getDocumentsApi maps it before sending.
                selectedSortBy = context?.resources?.getStringArray(R.array.sort_by)?.get(position)!!

                // Reload only when the selection came from a user touch
                if (onTouchsort!!) {
                    getDocumentsApi(selectedTypeSearch,"child",arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)
                }
                spinnerAdapter.changeSelectedPosition(position)
                // Position 0 gets the unselected background, and any other position gets the
                // coloured one from setTypeSpinnerBg.
                setTypeSpinnerBg(position, mainView.findViewById<LinearLayout>(R.id.sortby))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }


    // Sets up preferences, services, the folder/file tabs, the view-mode toggle,
    // the floating action menu and the popup background (onStart registers the selection receiver).
    fun initData() {
        // The context has to implement TopBarControls and be an Activity; both casts below throw
        // otherwise.
        topBar = context as TopBarControls
        constant = Constant()
        myPreferences = MyPreferences(context!!)
        activityInstance = context as Activity
        //to get instance of preferences
        myPreferences = MyPreferences(context!!)
        val activity = context as Activity
        activityInstance = activity
        retrofit = (activity.application as MyApplication).serviceApiGet
        retrofitPost = (activityInstance?.application as MyApplication).serviceApiPost
        menusDao = database?.menusDao()
        markFav = FavApi(context!!)
        // When myPreference is null, let returns null and the also block sets ownerPostition to
        // null; otherwise the owner starts as the logged-in user's id.
        myPreference?.let {
            it.getStringValues(myPreference!!.loginUserId)
        }.also { ownerPostition = it }
        // The view-mode icon is set from the saved mode: "list" shows tile_view, and anything else
        // shows grid_view_blue.
        tileview = myPreferences?.getStringValues("viewmode")
        Log.e("init tileview is---->", tileview.toString())
        if (tileview!!.equals("list")) {
            mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.tile_view)
        } else {
            mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.grid_view_blue)
        }
        // The first load goes through the landing-page request with parent_id "document_count" and
        // the id from "value". The fourth argument becomes "dropdown_" plus that id, for example
        // "dropdown_12" for "12", and getLandingPageDocuments only logs it.
        getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!,"dropdown_" + arguments?.getString("value")!!,true)
        setHeader()
        // The menu button takes the top-bar colour, so the FAB matches the header.
        mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).menuButtonColorNormal =
                this.activity?.let { changeTopBarColor(it) }!!
        mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).menuButtonColorPressed = ContextCompat.getColor(context!!, R.color.form_header_color)
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_upload_file)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_upload_folders)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_create_folders)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_add_urls)) }
        // The pull indicator is cleared at once, and the reload passes loader false, so no
        // progress dialog appears either.
        mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!, selectedDocType, selectedSortBy, false)
        }
        // The folders tab sets type "f", highlights itself, disables the document type spinner and
        // reloads; the files tab mirrors these steps with "d" and enables the spinner.
        mainView.findViewById<TextSemiBold>(R.id.folders).setOnClickListener {
            selectedDocType= "f"
            mainView.findViewById<TextSemiBold>(R.id.folders).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            mainView.findViewById<TextSemiBold>(R.id.folders).setTextColor(ContextCompat.getColor(context!!, R.color.white_color))
            mainView.findViewById<TextSemiBold>(R.id.files).setTextColor(ContextCompat.getColor(context!!, R.color.black_like_color))
            mainView.findViewById<TextSemiBold>(R.id.files).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white_color))
            requireView().findViewById<Spinner>(R.id.document_type_spn)?.isClickable = false
            requireView().findViewById<Spinner>(R.id.document_type_spn)?.isEnabled = false
            getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)
        }
        mainView.findViewById<TextSemiBold>(R.id.files).setOnClickListener {
            selectedDocType="d"
            requireView().findViewById<Spinner>(R.id.document_type_spn)?.isClickable = true
            requireView().findViewById<Spinner>(R.id.document_type_spn)?.isEnabled = true
            mainView.findViewById<TextSemiBold>(R.id.files).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            mainView.findViewById<TextSemiBold>(R.id.files).setTextColor(ContextCompat.getColor(context!!, R.color.white_color))
            mainView.findViewById<TextSemiBold>(R.id.folders).setTextColor(ContextCompat.getColor(context!!, R.color.black_like_color))
            mainView.findViewById<TextSemiBold>(R.id.folders).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white_color))
            // Switching to files also resyncs the view-mode icon with tileview before reloading.
            if (tileview.equals("list")) {
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.tile_view)
            } else {
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.grid_view_blue)
            }
        getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)

        }
        // The toggle first dismisses any open item popup and hides its overlay. It then flips
        // tileview, saves it to preferences and reloads, so that the list is redrawn in the new
        // mode.
        mainView.findViewById<ImageView>(R.id.imgIV).setOnClickListener {
            if (popupWindow != null && popupWindow?.isShowing!!) {
                requireView().findViewById<View>(R.id.bg).visibility=View.GONE
                popupWindow?.dismiss()
            }
            if (tileview!!.equals("list")) {
                tileview = "grid"
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.grid_view_blue)
                myPreferences?.saveStringValues("viewmode", tileview)
                getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)

            } else {
                tileview = "list"
                myPreferences?.saveStringValues("viewmode", tileview)
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.tile_view)
                getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)

            }
        }
        //add fab
        mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_add_urls).setOnClickListener {
            // The menu is closed before the dialog opens, which also hides the shadow through the
            // toggle listener below.
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
           addLinkDialog()
        }
         // The value computed here is only logged; the condition below calls checkForAdd again.
         val checkForAdd = this.activity?.let { checkForAdd(it,"documents") }
        Log.e("documents",checkForAdd!!.toString())
        // The add menu stays visible only when menusDao reports the add button as visible for
        // "documents" and checkForAdd also allows it; in every other case the whole FAB menu is
        // hidden.
        if (menusDao?.isAddButtonVisible("documents")!! && this.activity?.let { checkForAdd(it,"documents") }!!) {

        } else {
//          hiding the add menu when adding documents is not allowed
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).visibility = View.GONE
        }
        mainView.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.setOnClickListener {
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            showDialog()
        }
        // Uploads into the current folder. When a "from" argument exists the item id is "value",
        // for example "12"; without "from" it is "0".
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_file)?.setOnClickListener {
            Log.e("value=-------?",arguments?.getString("value").toString())
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            val intent = Intent(context, UploadAttachments::class.java)
            intent.putExtra(constant?.itemId, arguments?.getString("from")?.let { arguments?.getString("value")!! } ?: "0")
            intent.putExtra(constant?.itemName, "docs")
            // Started through the activity with request code 1; onActivityResult here reloads the
            // list only for request 1 with result 1.
            this.activity?.startActivityForResult(intent, 1)
        }
          // The shadow view is shown while the menu is open, and tapping it closes the menu, so
          // taps outside cannot reach the list underneath.
          mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)
              ?.setOnMenuToggleListener { isOpened ->
                  if (isOpened) {
                      Log.e("---open--", "-------" + isOpened.toString())
                      mainView.findViewById<View>(R.id.shadow_view).visibility = View.VISIBLE
                  } else {
                      Log.e("---close--", "-------" + isOpened.toString())
                      mainView.findViewById<View>(R.id.shadow_view).visibility = View.GONE
                  }
              }
        mainView.findViewById<View>(R.id.shadow_view).setOnClickListener {
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
        }
        // Tapping the overlay dismisses the item popup and hides the overlay again.
        mainView.findViewById<View>(R.id.bg).setOnClickListener {
            if (popupWindow != null)
                if (popupWindow?.isShowing!!) {
                    popupWindow?.dismiss()
                    mainView.findViewById<View>(R.id.bg).visibility = View.GONE

                }
        }
        // When the refresh-list flag is set, the filter icon is synced again with the saved
        // "documents" filter, the same way setHeader does it.
        val fromFilter = myPreference?.getStringValues(myPreference?.keyRefreshList!!)
        if(fromFilter!!.isNotEmpty()) {
            val checkForFilter = myPreference?.getStringValues("documents", "")
            if (checkForFilter!!.isNotEmpty()) {
                topBar?.changeModuleSettingIcon(R.drawable.filter_white)
            }else{
                topBar?.changeModuleSettingIcon(R.drawable.ic_filter)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty refresh-list flag makes the screen rebuild its header and reload the
        // landing-page data; this method leaves the flag as it is.
        if (getMyPreference()?.getStringValues(getMyPreference()!!.keyRefreshList)!!.isNotEmpty())
        {
            setHeader()
            getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!, "dropdown_${arguments?.getString("value")!!}", true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("ondestroy--->", "-------")
        // An open popup is dismissed together with its overlay when the view is torn down, so it
        // does not stay on screen without its fragment.
        if(popupWindow != null){
            if(popupWindow?.isShowing == true){
                popupWindow?.dismiss()
                mainView.findViewById<View>(R.id.bg).visibility = View.GONE
            }
        }
    }
    override fun onStop() {
        // Pairs with the register call in onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()

        // unregisterReceiver throws when the receiver was never registered, and the !! throws when
        // selectionBroadcast is null; the catch keeps either case from ending onStop.
        try {
            context?.unregisterReceiver(selectionBroadcast!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("file is uploaddedd",  requestCode.toString() + "--------------" + resultCode.toString())
        // Result code 1 for request 1, the upload request started from the FAB and from the popup,
        // triggers a reload with the progress dialog; any other result is only logged.
        if(requestCode == 1 && resultCode == 1) {
            getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!, selectedDocType, selectedSortBy, true)
        } else {
            Log.e("all file",  data?.data?.path.toString())
        }
    }

    /**
     * Loads the full user or group list for the all-users and all-groups modes. fieldName is
     * "user" or "groups" and is sent as "field" together with slug "docs" and an empty uid.
     */
    private fun getallusers(fieldName: String) {
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["call"] = "app"
        map["slug"] = "docs"
        map["field"] = fieldName
        map["uid"] = ""
        val call = retrofit?.callGetAutoCompleteData(map)
        call?.enqueue(object : Callback<AutoFillResponse> {
            override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
                println("AutoComplete Failure ${call.request().url()} And Error ${t.message}")
                hideProgress()
            }

            override fun onResponse(call: Call<AutoFillResponse>, response: Response<AutoFillResponse>) {
                hideProgress()
                println("AutoComplete Success 2 ${call.request().url()}")
                val list = ArrayList<Data>()
                val code = response.code()
                hideProgress()
                if (code == 200) {
                    val data = response.body()!!
                    // The "user" response replaces listuser with the entries in data.users, each
                    // with the right "view", so the "Me" row is dropped here; in all mode setUser
                    // builds its own rows in any case.
                    if (fieldName == "user") {
                        Log.e("clear user--->", "-----2")
                        listuser = ArrayList()
                        data.users!!.forEach {
                            listuser.add(ListDataNew(
                                it.name, it.id, "", it.email, "view"
                            ))
                        }
                        setUser()
                    } else {
                        // For any other field name, listGroups is replaced with the entries in
                        // data.data, each carrying an empty right, which the save path replaces
                        // with allGroupRight while allgroups is true.
                        listGroups = ArrayList()
                        data.data!!.forEach {
                            listGroups.add(ListDataNew(
                                it.name, it.id, "", "", ""
                            ))
                        }
                        setGroups()
                    }
                }
            }
        })
    }

    /**
     * The name, email, profileimage and id fields are parallel comma-separated strings, and each
     * entry is trimmed. Every list is read at name.indices, so the other three must have at least
     * as many entries as name; for example name "Ann, Bob" with id "4,5" gives two rows. An empty
     * name changes nothing.
     */
    fun getSelectionValue(value: Selection) {
        println("the Value of get Selection Method is -->> " + value.name)
        if(value.name.isNotEmpty()) {
            // Tab 0 of the dialog holds users; any other tab holds groups
            if(dialog?.findViewById<TabLayout?>(R.id.simple_tab_layout)?.selectedTabPosition == 0)
            {
                Log.e("clear user--->", "-----1")
                listuser = ArrayList()
                // The users list restarts with the logged-in user as "Me" with the owner right,
                // followed by the picked users with "view".
                listuser.add(ListDataNew("Me", getMyPreference()!!.getStringValues(getMyPreference()!!.loginUserId), getMyPreference()!!.getStringValues(getMyPreference()!!.profileImage), getMyPreference()!!.getStringValues(getMyPreference()!!.email), "owner"))
                val name = value.name.split(",").map { it.trim() }
                val email = value.email.split(",").map { it.trim() }
                val profileimage = value.profileimage.split(",").map { it.trim() }
                val id = value.id?.split(",")?.map { it.trim() }!!

                // userRoles holds only the picked ids and leaves "Me" out: the ids "4" and "5"
                // give "4,5".
                userRoles = ""
                for (i in name.indices) {
                    if(userRoles.isNotEmpty()) {
                        userRoles += ",${id[i]}"
                    } else {
                        userRoles = id[i]
                    }
                    listuser.add(ListDataNew(
                        name[i], id[i], profileimage[i], email[i], "view"
                    ))
                }
                // setUser moves the logged-in user to the top and drops later rows that share an
                // id, so when "Me" is picked again the owner row is kept.
                setUser()
            }
            else
            {
                listGroups = ArrayList()

                val name = value.name.split(",").map { it.trim() }
                val email = value.email.split(",").map { it.trim() }
                val profileimage = value.profileimage.split(",").map { it.trim() }
                val id = value.id?.split(",")?.map { it.trim() }!!

                // Rebuilt from this selection only, the same way as userRoles. Group entries carry
                // no image; their right is "view", the one their row shows until a pick.
                groupRoles = ""
                for (i in name.indices) {
                    if(groupRoles.isNotEmpty()) {
                        groupRoles += ",${id[i]}"
                    } else {
                        groupRoles = id[i]
                    }
                    listGroups.add(ListDataNew(
                        name[i], id[i], "", email[i], "view"
                    ))
                }
                setGroups()
            }
        }
    }

    /**
     * Builds a new popup for one item. The edit row is always hidden here, and the info, timeline
     * and favourite rows are always shown.
     */
    fun popWindow(data:folders){
        val inflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val myView: View = inflater.inflate(R.layout.popup_doc_menu,null)
        editll = myView.findViewById(R.id.editLL)
        favBox = myView.findViewById(R.id.favBox)
        favText = myView.findViewById(R.id.favText)
        info_ll = myView.findViewById(R.id.info_ll)
        timeline_ll = myView.findViewById(R.id.timeline_ll)
        favLL = myView.findViewById(R.id.favLL)
        trashLL = myView.findViewById(R.id.trash_ll)
        upload_ll = myView.findViewById(R.id.upload_ll)
        download_ll = myView.findViewById(R.id.download_ll)
        title_ll = myView.findViewById(R.id.title_ll)
        pop_title = myView.findViewById(R.id.pop_title)
        pop_img_icn = myView.findViewById(R.id.pop_img_icn)
        editll?.visibility = View.GONE
        info_ll?.visibility = View.VISIBLE
        timeline_ll?.visibility = View.VISIBLE
        favLL?.visibility = View.VISIBLE

        // In grid mode the popup shows a title row with the item's name and an icon picked by
        // isParent; in list mode the title row is hidden.
        if (tileview == "list"){
            title_ll?.visibility = View.GONE
        }else{
            title_ll?.visibility = View.VISIBLE
            pop_title?.text = data.mod_name
            if (data.isParent!!){
                pop_img_icn?.setImageResource(R.drawable.ic_folder_cust)
            }else{
                pop_img_icn?.setImageResource(R.drawable.ic_folder_empty)
            }
        }

        // The star image stays empty in both cases, and only the label switches between marking
        // and unmarking.
        favBox?.setImageResource(R.drawable.star_empty)
        if (data.is_fav!!){
            favText?.text = "Mark Unfavorite"
        }else{
            favText?.text = "Mark Favorite"

        }

        // Links (type "l") are starred by id, and every other type by mod_id. The position passed
        // on is the item's index in lisdata, which onGetData uses to update the row.
        favLL?.setOnClickListener(){
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            val position = lisdata?.indexOf(data)!!
            if (data?.type == "l"){
                markFav?.makeStarPopup(data?.is_fav!!,data?.id!!,"documents","document_fav",position)
            }else{
                markFav?.makeStarPopup(data?.is_fav!!,data?.mod_id!!,"documents","document_fav",position)
            }
        }

        // Documents ("d") load their timeline by id and folders ("f") by mod_id; other types, such
        // as links, match neither branch, so the tap only closes the popup.
        timeline_ll?.setOnClickListener(){
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            when {
                data.type == "d" -> {
                    getDocumentTimeline(dataid = data?.id!!)
                }
                data.type == "f" -> {
                    getDocumentTimeline(dataid = data?.mod_id!!)
                }
            }
        }

        // The popup wraps its content and is shown later by one of the showPopup methods.
        popupWindow = PopupWindow(myView,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // The upload row appears only for folders whose is_edit equals "1".
        if (data.type == "f" && data.is_edit?.equals("1")!!) {
            upload_ll?.visibility = View.VISIBLE
        }else{
            upload_ll?.visibility = View.GONE
        }

        download_ll?.visibility = View.VISIBLE

        // The link defaults to the folder download, saved as the name plus ".zip", for example
        // "Q1.zip". Type "d", matched ignoring case, switches to the file link saved as the name
        // plus its ext, for example "Report.pdf".
        download_ll?.setOnClickListener {
            var fileName = ""
            var s = "${constant?.folderUrl}/docs/downloadfolder?uidKey=${myPreferences!!.loginToken.getValueFromPreference() }&ccode=${myPreferences!!.ccode.getValueFromPreference() }&file=${data.mod_id}"
            fileName = "${data.mod_name!!}.zip"

            if (data.type?.equals("d",true)!!){
                s = "${constant?.fileUrl}/files/get?uidKey=${myPreferences!!.loginToken.getValueFromPreference() }&ccode=${myPreferences!!.ccode.getValueFromPreference() }&file=${data.mod_id}&mode=file_download"
                fileName = "${data.mod_name!!}.${data.ext}"
            }
            // The query carries the login token, so only the base link is logged
            Log.e("link become---->",s.substringBefore("?"))
            // The try also covers the view lookup, so a missing view or a failing download start
            // is only printed rather than thrown.
            try {
                view!!.findViewById<View>(R.id.bg).visibility= View.GONE
                popupWindow?.dismiss()
                DownloadFilesApi(context!!).callForDownloadFile(url = s,fileName)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        info_ll?.setOnClickListener {
            view!!.findViewById<View>(R.id.bg).visibility= View.GONE
            popupWindow?.dismiss()
            InfoDetailDialog(data)
        }
        // Uploads into the tapped item, using its mod_id as the item id and request code 1 as the
        // FAB upload does.
        upload_ll?.setOnClickListener {
            Log.e("value=-------?", data.mod_id.toString())
            mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            val intent = Intent(context, UploadAttachments::class.java)
            intent.putExtra(constant?.itemId, data.mod_id.toString())
            intent.putExtra(constant?.itemName, "docs")
            activity?.startActivityForResult(intent, 1)
        }
        // Trashing is handed to PopWindowClickListener together with this fragment and the tapped
        // item.
        trashLL?.setOnClickListener(PopWindowClickListener(this,data))
    }

    /**
     * Anchors the popup to the FAB menu, 10 px to the left and lifted by a third of the screen
     * height; on a 1920 px tall screen that is -640 px.
     */
    fun showPopupImage(view: ImageView) {
        val displayHeight: Int = context?.getScreenHeight()!!
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        Log.e("height----->",(displayHeight/4).toString()+"----"+popupWindow?.height.toString()+"----"+"("+(-displayHeight/4)+")"+"---")

        popupWindow?.showAsDropDown(mainView.findViewById<FloatingActionMenu>(R.id.fab_menu_new), -10, -displayHeight/3, Gravity.BOTTOM or Gravity.RIGHT)
    }

    /**
     * Shows the popup directly below the tapped image.
     */
    private fun showPopup(view: ImageView) {
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        popupWindow?.showAsDropDown(view,0,0)
    }

    /**
     * Shows the popup below the tapped row, shifted 10 px to the left.
     */
    fun showPopup(view: LinearLayout) {
        mainView.findViewById<View>(R.id.bg).visibility = View.VISIBLE
        popupWindow?.showAsDropDown(view,-10,0)
    }

    fun setGroups(){
        // Fill the group list of the dialog
        if (!allgroups) {
            // Hand-picked mode: the groups go to GroupsAdapter, and the list is capped at 300 px
            // of height once it holds more than three groups.
            adapterGroups = GroupsAdapter(this,context, listGroups)
            try {
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterGroups
                if (listGroups.size > 3) {
                    val params: ViewGroup.LayoutParams = dialog?.findViewById<RecyclerView>(R.id.user_group)!!.layoutParams
                    params.height = 300
                    dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutParams = params
                }
                // The picker stays enabled in this mode, so more groups can be added.
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = true
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = true
            }catch (e:Exception){
                Log.e("exception doc--->", "${e.printStackTrace()}")
            }

        }
        else{
            // All-groups mode shows a single "All Groups" row with an empty id and the right
            // "view", and allGroupRight is seeded from that row.
            var data = arrayListOf<ListDataNew>()
            data.add(ListDataNew("All Groups","","","","view"))
            allGroupRight = data[0].rights
            adapterGroups = AllGroupsAdapter(this,data,context, data)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterGroups

            val userSet = HashSet<Any?>()
            val noDuplicateList =  ArrayList<ListDataNew>()
            data.forEach { newData -> if (userSet.add(newData.id)){ noDuplicateList.add(newData)} }

            if (noDuplicateList.size > 3) {
                val params: ViewGroup.LayoutParams = dialog?.findViewById<RecyclerView>(R.id.user_group)!!.layoutParams
                params.height = 300
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutParams = params
            }
            // The picker is disabled, since every group is already covered by this mode.
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = false
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = false
        }
    }

    fun setUser() {
        Log.e("user alllll---->", "$allgroups-----------${listuser.size}")
        if (!alluser) {
            // move the logged-in user to the top of the list
            val currentUser = listuser.filter { it.id == myPreference?.getStringValues(myPreference!!.loginUserId) }
            if (currentUser.isNotEmpty()) {
                listuser.removeAt(listuser.indexOf(currentUser[0]))
                listuser.add(0, currentUser[0])
            }
            // distinctBy keeps the first row for each id, so the owner row moved to the top wins
            // over any later duplicate of the logged-in user.
            adapterNewUser = DocumentSingleDetailUserAdapter(this, context!!, listuser.distinctBy { it.id })
            try {
                val manager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = manager
                dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterNewUser
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = true
                dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = true
            } catch (e: Exception) {
                Log.e("exxception--->", e.printStackTrace().toString())
            }
        } else {
            // All-users mode shows "Me" as owner and an "All User" row with id "-1"; the save path
            // does not send these rows but the loaded users in listuser.
            val userList = ArrayList<ListDataNew>()
            userList.add(
                ListDataNew(
                    "Me",
                    myPreference!!.getStringValues(myPreference!!.loginUserId),
                    myPreference!!.getStringValues(myPreference!!.profileImage),
                    myPreference!!.getStringValues(myPreference!!.email),
                    "owner"
                )
            )
            userList.add(ListDataNew("All User", "-1", "", "", "view"))
            // The right sent for every user is the one this row shows until a pick changes it.
            alluserRight = userList[1].rights
            adapterNewUser = DocumentSingleDetailUserAdapter(this, context!!, userList)
            val manager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.layoutManager = manager
            dialog?.findViewById<RecyclerView>(R.id.user_group)?.adapter = adapterNewUser
            // The picker is disabled while every user is already covered.
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable = false
            dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled = false
        }
    }

    /**
     * When the id handed in is the current owner, ownership returns to the logged-in user. For
     * example, with owner "4" the id "4" resets it, while "5" leaves it unchanged.
     */
    fun checkChangeOwnerRight(id: String?) {
        Log.e("ownerPostition---->", "$ownerPostition------id now---$id")
        if (id == ownerPostition) {
            ownerPostition = myPreference?.getStringValues(myPreference!!.loginUserId)
        }
    }

    /**
     * Besides closing the menu, each of the four FAB items is hidden on its own and the shadow is
     * cleared.
     */
    fun closeShadowAndMenus() {
        mainView.findViewById<FloatingActionMenu>(R.id.fab_menu_new).close(true)
        mainView.findViewById<FloatingActionButton>(R.id.fab_add_urls)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_folders)?.visibility = View.GONE
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_file)?.visibility = View.GONE
        mainView.findViewById<View>(R.id.shadow_view).visibility = View.GONE
    }


    @SuppressLint("SetTextI18n")
    fun addLinkDialog() {
        // The dialog is as tall as its content, and its width is the screen width minus 20
        // percent: 1080 px gives 1080 − 216 = 864 px.
        val height = WindowManager.LayoutParams.WRAP_CONTENT // represent the height of a dialog
        val display = context!!.getScreenWidth()
        val height2 = display * 20 / 100
        val width = display - height2
        dialognew = Dialog(context!!, R.style.DimBackgound)
        dialognew?.setCancelable(false)
        dialognew!!.setContentView(R.layout.dialog_add_link)
        // Both labels are passed through addMandatoryFields so they show the required-field
        // marker.
        dialognew?.findViewById<TextSemiBold>(R.id.title_txt)?.setText(context?.addMandatoryFields(dialognew?.findViewById<TextSemiBold>(R.id.title_txt)!!))!!
        dialognew?.findViewById<TextSemiBold>(R.id.link_txt)?.setText(context?.addMandatoryFields(dialognew?.findViewById<TextSemiBold>(R.id.link_txt)!!))!!


        dialognew!!.window!!.setLayout(width, height)
        dialognew!!.show()

        // Checks run in order: title, link, then IsValidUrl, and the first failing check shows its
        // toast and keeps the dialog open.
        dialognew?.findViewById<Button>(R.id.save_btn)?.setOnClickListener {

            if (dialognew?.findViewById<EditLight>(R.id.title_et)?.text.toString().trim().isEmpty()) {
                Toast.makeText(context!!, "Please add title", Toast.LENGTH_SHORT).show()
            } else if (dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString().trim().isEmpty()) {
                Toast.makeText(context!!, "Please add link", Toast.LENGTH_SHORT).show()
            } else if (!IsValidUrl(dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString().trim())) {
                Toast.makeText(context!!, "Please add valid link", Toast.LENGTH_SHORT).show()
            } else {

                // The parent id is "value" when a "from" argument exists and "0" otherwise, the
                // same rule the FAB upload uses.
                val detailID = if (arguments?.getString("from") != null) {
                    arguments?.getString("value")!!

                } else "0"
                // The untrimmed title and link texts are sent, and the dialog closes as soon as
                // the request is queued.
                addUrlApi(dialognew?.findViewById<EditLight>(R.id.link_et)?.text.toString(), dialognew?.findViewById<EditLight>(R.id.title_et)?.text.toString(), detailID)
                dialognew?.dismiss()


            }
        }

        dialognew?.findViewById<ImageView>(R.id.iv_cross)?.setOnClickListener {

            dialognew?.dismiss()
        }
        dialognew?.findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(context?.changeTopBarColor()!!)
    }

    fun IsValidUrl(urlString: String?): Boolean {
        return try {
            URL(urlString)
            URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }

    /**
     * Shows a read-only details dialog for one item, 80 percent of the screen wide.
     */
    fun InfoDetailDialog(data: folders) {

        var height1: Int
        val width: Int = getScreenWidth(context!!)
        height1 = width - width * 20 / 100

        dialogInfoDetail = Dialog(context!!, R.style.DimBackgound)
        dialogInfoDetail!!.setCancelable(false)
        dialogInfoDetail!!.setContentView(R.layout.dialog_document_info)
        dialogInfoDetail!!.show()
        Log.e("type----->", data.type.toString())
        // Types "d" and "l" get the documents heading, and every other type gets the folder
        // heading.
        if (data.type.equals("d") || data.type.equals("l")) {
            dialogInfoDetail?.findViewById<TextNormal>(R.id.tv_detail)?.text =
                "Documents Details"
        } else {
            dialogInfoDetail?.findViewById<TextNormal>(R.id.tv_detail)?.text = "Folder Details"
        }

        //setting user data
        var sendTo1 = ""
        // The user labels and the group labels are each joined with " | ", so Ann and Bob give
        // "Ann | Bob"; an empty list leaves the text empty.
        var sendTo2 = ""
        for (userdata in data.user_data!!) {
            if (sendTo1.isEmpty()) {
                sendTo1 = userdata.label!!
            } else {
                sendTo1 = sendTo1 + " | " + userdata.label
            }
        }


        //setting group data
        for (userdata in data.group_data!!) {
            if (sendTo2.isEmpty()) {
                sendTo2 = userdata.label!!
            } else {
                sendTo2 = sendTo2 + " | " + userdata.label
            }
        }
        val list: MutableList<ListDataNew> = ArrayList()
        list.add(ListDataNew("Name", "C-5", data.mod_name))
        // Folders get created, updated, size and both shared-with rows; every other type gets
        // uploaded, updated and size rows and no sharing rows.
        if (data.type.equals("f")) {
            list.add(ListDataNew("Created By", "C-1", data.createby))
            list.add(
                ListDataNew(
                    "Created",
                    "C-2",
                    changeDocDateIntoLocalTime(data.createon!!, "dd/MM/yy hh:mm a")
                )
            )
            list.add(
                ListDataNew(
                    "Updated",
                    "C-4",
                    changeDocDateIntoLocalTime(data.last_updated!!, "dd/MM/yy hh:mm a")
                )
            )
            // Size is a byte count shown in KB with at most two decimals: "1536" gives 1.5 KB,
            // "2000" gives 1.953125, shown as 1.95 KB, and an empty size gives "0 KB".
            if (data.size!!.isEmpty()) {
                list.add(ListDataNew("Size", "C-8", "0" + " KB"))
            } else {
                val size = (data.size!!.toFloat()) / 1024
                val df = DecimalFormat("#.##")
                val size2 = df.format(size).toDouble()
                list.add(ListDataNew("Size", "C-8", size2.toString() + " KB"))
            }
            list.add(ListDataNew("Shared with(users)", "C-8", sendTo1))
            list.add(ListDataNew("Shared with(Groups)", "C-8", sendTo2))

        } else {
            list.add(ListDataNew("Uploaded By", "C-1", data.createby))
            list.add(
                ListDataNew(
                    "Uploaded",
                    "C-2",
                    changeDocDateIntoLocalTime(data.createon!!, "dd/MM/yy hh:mm a")
                )
            )
            list.add(
                ListDataNew(
                    "Updated",
                    "C-4",
                    changeDocDateIntoLocalTime(data.last_updated!!, "dd/MM/yy hh:mm a")
                )
            )
            if (data.size!!.isEmpty()) {
                list.add(ListDataNew("Size", "C-8", "0" + " KB"))
            } else {
                val size = (data.size!!.toFloat()) / 1024
                val df = DecimalFormat("#.##")
                val size2 = df.format(size).toDouble()
                list.add(ListDataNew("Size", "C-8", size2.toString() + " KB"))
            }
        }
        // Each row shows its name followed by a colon and its type field as the detail; only the
        // "Created By" value is tinted with the primary colour, and taps on rows do nothing.
        val docinfoAdapter =
            object : GenericAdapter<ListDataNew>(context, list) {
                override fun onBindData(
                    holder1: RecyclerView.ViewHolder,
                    data: ListDataNew?
                ) {
                    val holder = holder1 as ViewHolder
                    holder.header_name?.text = data!!.name + ":"
                    holder.tv_detail?.text = data.type
                    if (data.name.equals("Created By")) {
                        holder.tv_detail!!.setTextColor(
                            ContextCompat.getColor(
                                this@DocumentSingleDetail.context!!,
                                R.color.colorPrimary
                            )
                        )
                    }
                }

                override fun setViewHolder(
                    parent: ViewGroup?,
                    mOnRecycledItemClicked: GenericAdapter.OnRecyclerItemClicked?
                ): RecyclerView.ViewHolder {
                    val view: View = LayoutInflater.from(this@DocumentSingleDetail.context)
                        .inflate(R.layout.item_doc_info, parent, false)
                    return ViewHolder(this@DocumentSingleDetail.context, view, mOnRecycledItemClicked)
                }

                override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked {
                    return object : GenericAdapter.OnRecyclerItemClicked {
                        override fun onItemClicked(view: View?, position: Int) {
                        }
                    }
                }
            }
        val linearLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(
                context!!,
                LinearLayoutManager.VERTICAL,
                false
            )
        dialogInfoDetail?.findViewById<RecyclerView>(R.id.folder_rv)?.layoutManager =
            linearLayoutManager
        dialogInfoDetail?.findViewById<RecyclerView>(R.id.folder_rv)?.adapter = docinfoAdapter

        dialogInfoDetail?.findViewById<ImageView>(R.id.iv_cross)?.setOnClickListener {
            dialogInfoDetail?.dismiss()
        }
        // The width is set after show, to the value computed at the top.
        dialogInfoDetail!!.window!!.setLayout(height1, ViewGroup.LayoutParams.WRAP_CONTENT)

        val topBar = dialogInfoDetail?.findViewById<RelativeLayout>(R.id.topBar)
        topBar?.setBackgroundColor(context?.let { it.changeTopBarColor() }!!)

    }

    fun setTypeSpinnerBg(position: Int, layoutbg: LinearLayout) {
        // Position 0 counts as no choice and gets the unselected background.
        if (position == 0) {
            layoutbg.background =
                ContextCompat.getDrawable(context!!, R.drawable.spinner_bg_unselected)
        } else {
            layoutbg.background = context?.let { it.changeSpinnerColor() }
        }
    }

    /**
     * Builds one of two layouts. When a "from" argument exists, this is a compact subfolder dialog
     * 80 percent of the screen wide; otherwise it is the full-screen folder dialog with user and
     * group tabs.
     */
    fun showDialog() {
        val width = getScreenWidth(context!!)
        val w = width - (width * 20 / 100)
        if (arguments?.getString("from") != null) {
            dialog = Dialog(context!!, R.style.DimBackgound)
            dialog?.setCancelable(false)
            dialog?.setContentView(R.layout.diallognew_create_folder)
            dialog!!.window!!.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.findViewById<LinearLayout>(R.id.create_ll)?.visibility =
                View.GONE
            dialog?.findViewById<TextNormal>(R.id.tvTitle)?.text = "Create Subfolder"
            dialog?.findViewById<ImageView>(R.id.back_btn)?.visibility = View.GONE
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setImageResource(R.drawable.ic_cross)
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
                dialog?.dismiss()
            }
            dialog?.findViewById<AppCompatButton>(R.id.create_doc_btn)?.visibility = View.VISIBLE
            // An empty name only toasts. Otherwise the roles are cleared and postSubFolderApi
            // sends the typed name under the current "value" parent.
            dialog?.findViewById<AppCompatButton>(R.id.create_doc_btn)?.setOnClickListener {
                if (dialog?.findViewById<EditRegular>(R.id.folder_et)?.text.toString().trim()
                        .length == 0
                ) {
                    Toast.makeText(
                        context!!, "Please add folder name", Toast.LENGTH_LONG
                    ).show()
                } else {
                    userRoles = ""
                    groupRoles = ""
                    dialog?.dismiss()
                    postSubFolderApi(
                        dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                            .toString()
                    )
                }
            }
        } else {
            dialog = Dialog(context!!, R.style.no_title_theme)
            dialog?.setCancelable(false)
            dialog?.setContentView(R.layout.diallognew_create_folder)
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog?.findViewById<LinearLayout>(R.id.create_ll)?.visibility =
                View.VISIBLE
            dialog?.findViewById<TextNormal>(R.id.tvTitle)?.text = "Create Folder"

            // The tabs are created here, "Add Users" first, so tab 0 is the users tab, which
            // getSelectionValue and the picker button both rely on.
            val mTabLayout = dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)
            val firstTab = mTabLayout?.newTab()
            firstTab?.text = "Add Users"
            val secondTab = mTabLayout?.newTab()
            secondTab?.text = "Add Groups"
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addTab(firstTab!!)
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addTab(secondTab!!)
            dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.white_color
                )
            )
            Log.e("clear user--->","-----3");
            // Each opening of the full-screen dialog starts from empty lists, no roles, both
            // all-modes off and the logged-in user as owner.
            listuser.clear()
            listGroups.clear()
            ownerPostition = getMyPreference()!!
                .getStringValues(getMyPreference()!!.loginUserId).toString()
            userRoles = ""
            groupRoles = ""
            allgroups = false
            alluser = false
            // In this layout the iv_cancel image submits the form: an empty name only toasts,
            // otherwise the rights are built and postCreateApi is called.
            dialog?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
                if (dialog?.findViewById<EditRegular>(R.id.folder_et)?.text.toString().trim()
                        .length == 0
                ) {
                    Toast.makeText(
                        context!!, "Please add folder name", Toast.LENGTH_LONG
                    ).show()
                } else {
                    if (arguments?.getString("from") != null) {
                        userRoles = ""
                        groupRoles = ""
                        dialog?.dismiss()
                        postSubFolderApi(
                            dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                                .toString()
                        )
                    } else {
                        userRoles = ""
                        groupRoles = ""
                        var restult = dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text
                        Log.e("item result---->","${restult.toString()}")
                        var usre_json = JSONArray()
                        var gr_json = JSONArray()

                        // Each user row becomes a uid/right pair, and its id is also appended to
                        // userRoles. For example, Me (1, owner) and Ann (4, view) in normal mode
                        // give two pairs and the roles "1,4".
                        listuser.forEach {
                            var user= JSONObject()
                            // In all-users mode the logged-in user is forced to "owner" and
                            // everyone else gets alluserRight, whatever their row shows.
                            if(alluser){
                                if(it.id.equals(getMyPreference()!!.getStringValues(getMyPreference()!!.loginUserId))){
                                    Log.e("alluser rights----->",getAlluserRight())
                                    user.put("uid", it.id)
                                    user.put("right", "owner")
                                }else{
                                    user.put("uid", it.id)
                                    user.put("right", getAlluserRight())
                                }
                            }else{
                                user.put("uid", it.id)
                                user.put("right", it.rights)
                            }
                            if(getUserRoles().length>0){
                                setUserRoles(getUserRoles() + "," + it.id)
                            }else{
                                setUserRoles( it.id)
                            }
                            usre_json.put(user)
                        }

                        listGroups.forEach {
                            var group= JSONObject()
                            // Groups follow the same rule: in all-groups mode each group gets
                            // allGroupRight, otherwise each group keeps its own row right, and
                            // every id is appended to groupRoles.
                            if(allgroups){
                                group.put("group_id", it.id)
                                group.put("right", getAllGroupRight())
                            }else{
                                group.put("group_id", it.id)
                                group.put("right", it.rights)
                            }

                            if(getGroupRoles().length>0){
                                setGroupRoles(getGroupRoles() + "," + it.id)
                            }else{
                                setGroupRoles( it.id)
                            }
                            gr_json.put(group)
                        }

                        Log.e("user json become------>",usre_json.toString())
                        Log.e("gr_json become------>",gr_json.toString())
                        dialog?.dismiss()
                        postCreateApi(
                            dialog?.findViewById<EditRegular>(R.id.folder_et)?.text
                                .toString(), usre_json.toString(),gr_json.toString(),getUserRoles(),getGroupRoles(),"----"
                        )
                    }

                }
            }

            dialog?.findViewById<ImageView>(R.id.back_btn)?.setOnClickListener {
                dialog?.dismiss()
            }
        }
        // Both layouts are shown and given the top-bar colour here, after their branch-specific
        // setup.
        dialog!!.show()
        dialog?.findViewById<RelativeLayout>(R.id.topBar)
            ?.setBackgroundColor(changeTopBarColor(context!!)!!)
        dialog?.findViewById<TextRegular>(R.id.select_user)?.setOnClickListener {
            // Opens the multiselect picker for users on tab 0 and for groups otherwise, passing
            // the current roles as selected_id.
            if(dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.selectedTabPosition==0) {
                startActivity(Intent(context, SelectionScreen::class.java)
                    .putExtra("position", -1)
                    .putExtra("sub_type", "")
                    .putExtra("title_name", "")
                    .putExtra("isleadAdd", false)
                    .putExtra("slug_value", "docs")
                    .putExtra("key_value", "")
                    .putExtra("related_value", "")
                    .putExtra("field_id", "user")
                    .putExtra("selected_id", getUserRoles())
                    .putExtra("autocomplete_type", "multiselect")
                    .putExtra("trigger", "")
                    .putExtra("class", "docs"))
            }else{
                startActivity(Intent(context, SelectionScreen::class.java)
                    .putExtra("position", -1)
                    .putExtra("sub_type", "")
                    .putExtra("title_name", "")
                    .putExtra("isleadAdd", false)
                    .putExtra("slug_value","docs")
                    .putExtra("key_value", "")
                    .putExtra("related_value", "")
                    .putExtra("field_id", "groups")
                    .putExtra("selected_id", getGroupRoles())
                    .putExtra("autocomplete_type", "multiselect")
                    .putExtra("trigger", "")
                    .putExtra("class", "docs"))
            }
        }

        dialog?.findViewById<TabLayout>(R.id.simple_tab_layout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.e("onTabSelected----->","---------"+tab?.text?.toString());
                // Selecting a tab relabels the checkbox, restores its checked state from alluser
                // or allgroups, enables the picker only when that mode is off, and redraws the
                // matching list.
                if(tab?.text?.toString().equals("Add Users",true)){
                    dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text = "All Users"
                    if(alluser){
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    }else{
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    }
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.hint = "Enter User"
                    dialog?.findViewById<TextNormal>(R.id.heading_list)?.text = "Add Users"
                    setUser()
                }else{
                    dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text ="All Groups"
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.hint = "Enter Groups"
                    if(allgroups){
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    }else{
                        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.isChecked =false
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                        dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    }
                    dialog?.findViewById<TextNormal>(R.id.heading_list)?.text = "Add Groups"
                    setGroups()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.e("onTabUnselected----->","---------")
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.e("onTabReselected----->","---------")

            }
        })

        Log.e("clear user--->","-----4");
        // The users list starts with only the logged-in user as owner, and setUser draws it at
        // once; this runs for both layouts.
        listuser = ArrayList()
        listuser.add(
            ListDataNew(
                "Me", getMyPreference()!!
                    .getStringValues(getMyPreference()!!.loginUserId).toString(),
                getMyPreference()!!
                    .getStringValues(getMyPreference()!!.profileImage).toString(),
                getMyPreference()!!.getStringValues(getMyPreference()!!.email)
                    .toString(), "owner"
            )
        )

        setUser()

        dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.setOnCheckedChangeListener { btn, c ->
            if(dialog?.findViewById<CheckNormal>(R.id.check_all_list)?.text?.contains("User")!!){
                // Checking "All Users" resets the owner to the logged-in user, fetches every user
                // and disables the picker.
                if (c) {
                    alluser = true
                    ownerPostition = getMyPreference()!!
                        .getStringValues(getMyPreference()!!.loginUserId).toString()
                    getallusers("user")
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                } else {
                    // Unchecking clears the list and roles only when all mode was on, so
                    // hand-picked users survive. An empty list then gets the "Me" owner row back
                    // before it is redrawn.
                    if (alluser) {
                        alluser = false
                        listuser.clear()
                        userRoles = ""
                    }
                    if(listuser== null || listuser.size ==0) {
                        listuser = ArrayList()
                        ownerPostition = getMyPreference()!!
                            .getStringValues(getMyPreference()!!.loginUserId).toString()
                        listuser.add(
                            ListDataNew(
                                "Me", getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.loginUserId)
                                    .toString(),
                                getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.profileImage)
                                    .toString(), getMyPreference()!!
                                    .getStringValues(getMyPreference()!!.email)
                                    .toString(), "owner"
                            )
                        )
                    }
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                    setUser()
                }
            }else{
                // Checking "All Groups" disables the picker and fetches every group.
                if(c){
                    allgroups = true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =false
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =false
                    getallusers("groups")
                }else{
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isEnabled =true
                    dialog?.findViewById<TextRegular>(R.id.select_user)?.isClickable =true
                    // Only leaving "all groups" empties the list; hand-picked groups are kept.
                    if (allgroups) {
                        allgroups= false
                        listGroups= ArrayList()
                        groupRoles= ""
                    }
                    setGroups()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        selectionBroadcast = SelectionBroadcast(this)
        // The action must equal the one the sender broadcasts, or SelectionBroadcast never
        // receives anything. Not exported: only this app's own "selection" broadcasts reach it.
        intentFilter = IntentFilter("selection")
        // EventBus registration follows the receiver, and onStop undoes both.
        context?.registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        EventBus.getDefault().register(this)
    }


    /**
     * parent_id and call are sent as given, and "id" is added only for a non-empty singleopenId.
     * The saved "documents" filter rides along, and the response goes to LandingPageCallback
     * together with the loader flag.
     */
    fun getLandingPageDocuments(parent_id: String, call: String, singleopenId: String, callback: String, loader: Boolean) {
        Log.e("callback------->", callback)
        var call1: Call<landingPage>? = null
        if (loader) {
            showProgressDialog(context!!)
        }
        val hitMap: HashMap<String, String> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["parent_id"] = parent_id
        hitMap["call"] = call
        hitMap["filter"] = getMyPreference()?.getStringValues("documents", "")!!

        if (singleopenId.isNotEmpty()) {
            hitMap["id"] = singleopenId
        }
        if (retrofit != null)
            call1 = retrofit?.getDocuments(hitMap)
        call1?.enqueue(LandingPageCallback(this@DocumentSingleDetail, loader))
    }

    /**
     * Rebuilds the listing for the current tab and sort. The sort "Updated" is sent as "modified"
     * and any other value unchanged, and the order is always DESC.
     */
    fun getDocumentsApi(parent_id: String, call: String, singleopenId: String, type: String, sort: String, loader: Boolean) {
        var call1: Call<documentList>? = null
        if (loader) {
            showProgressDialog(context!!)
        }

        val hitMap: HashMap<String, String> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["parent_id"] = parent_id
        hitMap["call"] = call
        hitMap["type"] = type
        if (sort.equals("Updated")) {
            hitMap["sort"] = "modified"
        } else {
            hitMap["sort"] = sort
        }
        hitMap["sortby"] = "DESC"


        if (singleopenId.isNotEmpty()) {
            hitMap["id"] = singleopenId
        }
        hitMap["filter"] = getMyPreference()?.getStringValues("documents", "")!!
        if (retrofit != null)
            call1 = retrofit?.getDocumentLists(hitMap)
        // The callback receives the requested type, so it knows whether folders or files were
        // asked for.
        call1?.enqueue(DocumentsApiCallback(this@DocumentSingleDetail, type))
    }

    /**
     * The map holds Any, because is_allusers and is_allgroups go out as booleans while every other
     * field is a string. The folder is always created public at parent "0", with the folder type
     * "private".
     */
    fun postCreateApi(foldername: String, userRights: String, groupRights: String, userrole: String, grouprole: String, callback: String) {
        showProgressDialog(context!!)
        var call1: Call<okhttp3.ResponseBody>? = null
        val hitMap: HashMap<String, Any> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["folder_name"] = foldername
        hitMap["is_public"] = "1"
        hitMap["mod_type"] = "docs"
        hitMap["mod_id"] = ""
        hitMap["type"] = "f"
        hitMap["userrights"] = userRights
        hitMap["grouprights"] = groupRights
        hitMap["is_allusers"] = alluser
        hitMap["is_allgroups"] = allgroups
        hitMap["manage_access"] = ""
        hitMap["grouproles"] = grouprole
        hitMap["roles"] = userrole
        hitMap["parent"] = "0"
        // Requires a non-null owner; the !! throws when ownerPostition is null.
        hitMap["doc_owner"] = ownerPostition!!
        hitMap["folder_id"] = "0"
        hitMap["folder_type"] = "private"

        // the login token is left out of the log output
        println("maping is   ${hitMap.filterKeys { it != "uidKey" }}")

        if (retrofitPost != null)
            call1 = retrofitPost?.createFolder(hitMap)
        call1?.enqueue(object : Callback<ResponseBody?> {

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {

                Log.e("fails----->", t.cause?.localizedMessage.toString())
                println(
                        "Document api In Error "
                                + call.request().url() + " <------> " + t.localizedMessage
                )
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                // On 200 the server's "message" is shown and the list reloads without the progress
                // dialog; 401 opens the unauthorized dialog; any other code shows a generic error.
                if (code == 200) {
                    val result = JSONObject(response.body()?.string())
                    Log.e("reslt-------->", result.toString())
                    val msg = result.optString("message")
                    context?.toast(msg)
                    getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!, selectedDocType, selectedSortBy, false)
                } else if (code == 401) {
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                } else {
                    /*if you got the error from server*/
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }

    /**
     * Creates a subfolder under the folder in "value", which is required by the !!, with empty
     * roles and an empty folder type.
     */
    fun postSubFolderApi(subfoldername: String) {
        Log.e("parent issss--->", arguments?.getString("value")!!)
        showProgressDialog(context!!)
        var call1: Call<okhttp3.ResponseBody>? = null
        val hitMap: HashMap<String, Any> = HashMap()
        hitMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hitMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hitMap["folder_name"] = subfoldername
        hitMap["mod_type"] = "docs"
        hitMap["folder_type"] = ""
        hitMap["roles"] = ""
        hitMap["mod_id"] = ""
        hitMap["parent"] = arguments?.getString("value")!!

        // the login token is left out of the log output
        println("maping is   ${hitMap.filterKeys { it != "uidKey" }}")

        if (retrofitPost != null)
            call1 = retrofitPost?.createSubFolder(hitMap)
        call1?.enqueue(object : Callback<ResponseBody?> {

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.e("fails----->", t.cause?.localizedMessage.toString())
                println(
                        "Document api In Error "
                                + call.request().url() + " <------> " + t.localizedMessage
                )
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {

                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                // Handles the response the same way as postCreateApi: the message and a silent
                // reload on 200, the unauthorized dialog on 401, a generic toast otherwise.
                if (code == 200) {
                    val result = JSONObject(response.body()?.string())
                    Log.e("reslt-------->", result.toString())
                    val msg = result.optString("message")
                    context?.toast(msg)
                    getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!, selectedDocType, selectedSortBy, false)
                } else if (code == 401) {
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                } else {
                    /*if you got the error from server*/
                    context?.toast("Internal server error. Please try again")
                }
            }
        })
    }

    // Document actions: trashing a folder, adding a link and showing a document's timeline. Every
    // request carries uidKey and ccode from preferences.
    fun trashFolderApi(singlefolders:folders) {
        Log.e("parent issss--->", arguments?.getString("value")!!)
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))

              // Links (a case-sensitive "l") are trashed by id, and every other type by mod_id.
              if (singlefolders.type.equals("l",false))
              {
                  map.put("type_id", singlefolders.id!!)
              }
              else
                  map.put("type_id", singlefolders.mod_id!!)


        map.put("doc_type",singlefolders.type!!)
        // doc_id comes from the saved docid preference, not from the tapped item.
        map.put("doc_id",getValueFromPreference(myPreferences?.docid!!))

        println("maping is   $map")
        val link = retrofitPost?.trashFolder(map)
        link?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("fails----->", "${t.cause?.localizedMessage}")
                println("Document api In Error ${call.request().url()} <------> ${t.localizedMessage}")
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                if (code == 200) {

                    val resp = JSONObject(response.body()?.string())
                        Log.e("reslt-------->", "$resp")

                    val msg = resp.optString("message")
                    context?.let { toast(it, msg) }

                    // On success the item is removed locally by equality and the list redrawn,
                    // with no reload from the server.
                    adapterMainGrid?.list?.remove(singlefolders)
                    adapterMainGrid?.updateList(adapterMainGrid?.list)

                } else if (code == 401) {
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }

                } else {

                    context?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }

    /**
     * Adds a public link under module_id modid, which addLinkDialog passes as "value" or "0".
     */
    fun addUrlApi(link:String,title:String,modid:String) {
        showProgressDialog(context!!)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))

        map.put("title",title)
        map.put("link", link)
        map.put("is_public", "1")
        map.put("module_type", "docs")
        map.put("module_id", modid)

        println("maping is   $map")
        val callapi = retrofitPost?.addlinks(map)
        callapi?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("fails----->", "${t.cause?.localizedMessage}")
                println("Document api In Error ${call.request().url()} <------> ${t.localizedMessage}")
                hideProgress()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val code = response.code()
                println("doccode : $code and link is ${call.request().url()}")
                if (code == 200) {

                    val resp = JSONObject(response.body()?.string())
                    Log.e("reslt link add-------->", "$resp")

                    val msg = resp.optString("message")
                    context?.let { toast(it, msg) }

                    // On success the screen reloads through the landing-page request without its
                    // own loader, the same request initData uses.
                    getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!, "dropdown_${arguments?.getString("value")!!}", false)

                } else if (code == 401) {
                    hideProgress()
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }

                } else {
                    hideProgress()
                    context?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }


    /**
     * The sheet is at least three quarters of the screen height: a 2000 px screen gives 1500 px.
     */
    private fun showBottomSheetDialog(timeline:ArrayList<SingleTimeline>?) {
        val dialog = BottomSheetDialog(context!!)
        dialog.setContentView(R.layout.bottom_sheet_dialog)

        val height = getScreenHeight(context!!)

        val timeline_rv = dialog.findViewById<RecyclerView>(R.id.timline_rv)!!
        val parentll = dialog.findViewById<RelativeLayout>(R.id.parentll)!!

        parentll.minimumHeight = (height - (height/4))

        val adapter = object : GenericAdapter<SingleTimeline>(context, timeline!!) {
            override fun onBindData(holder1: RecyclerView.ViewHolder, data: SingleTimeline?) {
                val cholder = holder1 as ViewHolder
                cholder.timeline_username.text = data!!.title
                // Messages are rendered as HTML.
                cholder.timeline_detail.text = Html.fromHtml(data.message)

                // The avatar link is built by makeImageLink from the entry's image with the
                // "imagemetadata" and "view" arguments.
                activity?.downloadImage(cholder.timeline_user_pic,makeImageLink(context!!,data.image!!,"imagemetadata","view"))

                // Times are shown in local time as "hh:mm a | dd MMM yy".
                cholder.timeline_time.text = changeDocDateIntoLocalTime(data.create_at!!, "hh:mm a | dd MMM yy")
            }

            override fun setViewHolder(parent: ViewGroup, onRecyclerItemClicked: OnRecyclerItemClicked): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.inflate_item_timeline, parent, false)
                return ViewHolder(context, view, onRecyclerItemClicked )
            }

            override fun onGetRecyclerItemClickListener(): OnRecyclerItemClicked {
                // timeline rows do nothing on click
                return object : OnRecyclerItemClicked {
                    override fun onItemClicked(view: View?, position: Int) {
                    }
                }
            }
        }
        timeline_rv.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        timeline_rv.adapter = adapter

        dialog.show()
    }

    /**
     * Fetches a document's timeline in one request of up to 1000 entries at offset 1, page 1,
     * related to the given id.
     */
    private fun getDocumentTimeline(dataid : String?) {

        Log.e("mod id------>",dataid)

        showProgressDialog(context!!, false)
        val map = HashMap<String, String>()
        map.put("uidKey", getValueFromPreference(myPreferences!!.loginToken))
        map.put("ccode", getValueFromPreference(myPreferences!!.ccode))
        map.put("related", dataid!!)
        map.put("call", "app")
        map.put("type", "docs")
        map.put("offset", "1")

        map.put("page", "1")
        map.put("limit", "1000")

        val listCL = retrofit?.getActivitiesTimeline(map)
        listCL?.enqueue(object : Callback<TimeLineResponse> {
            override fun onFailure(call: Call<TimeLineResponse>, t: Throwable) {
                hideProgress()
                println("Error while fetch Activity Comments " + call.request().url())
            }

            override fun onResponse(call: Call<TimeLineResponse>, response: Response<TimeLineResponse>) {

                val code = response.code()
                println("Dynamic List Activity : $code and link is ${call.request().url()}")
                hideProgress()
                if (code == 200) {
                    // The sheet opens only when the timeline has entries, so an empty timeline
                    // shows nothing.
                    if (response.body()?.timeline?.size!! >0)
                    showBottomSheetDialog(response.body()?.timeline)


                } else if (code == 401) {
                    // unauthorized: no message is shown here
                } else {

                    context?.let { toast(it, "Internal server error. Please try again") }

                }
            }
        })
    }
}
