package zenlevel.application.document

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.clans.fab.FloatingActionButton
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import com.melvivio.crm.Utils.checkForAdd
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.database
import com.melvivio.crm.Utils.makeFabMenuLabelBackground
import com.melvivio.crm.Utils.myPreference

class DocumentSingleDetail : Fragment() {
    private var retrofit: ServiceApi? = null
    private var retrofitPost: ServiceApi? = null
    private var topBar: TopBarControls? = null
    private var activityInstance: Activity? = null
    private var selectionBroadcast: SelectionBroadcast? = null
    private var intentFilter: IntentFilter? = null
    var selectedTypeSearch: String = ""
    var popupWindow: PopupWindow? = null
    lateinit var mainView: View
    var constant: Constant? = null
    var myPreferences: MyPreferences? = null
    var ownerPostition: String? = ""
    var menusDao: MenusDao? = null
    var tileview: String? = "list"
    var markFav: FavApi? = null

    // Sets up preferences, services, the folder/file tabs, the view-mode toggle,
    // the floating action menu, the popup background and the selection receiver.
    fun initData() {
        // The host activity must implement TopBarControls, or this cast throws. mainView must
        // already be assigned before this method runs.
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
        // The also block runs even when myPreference is null, so ownerPostition then becomes null.
        // Otherwise it holds the string stored under the key that loginUserId names.
        myPreference?.let {
            it.getStringValues(myPreference!!.loginUserId)
        }.also { ownerPostition = it }
        tileview = myPreferences?.getStringValues("viewmode")
        Log.e("init tileview is---->", tileview.toString())
        // Only "list" counts as list mode; any other stored value, including "grid", shows the
        // grid icon. A null stored value throws here.
        if (tileview!!.equals("list")) {
            mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.tile_view)
        } else {
            mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.grid_view_blue)
        }
        // The "value" argument is required. Value "12" loads the dropdown under "dropdown_12".
        getLandingPageDocuments("document_count", "child", arguments?.getString("value")!!,"dropdown_" + arguments?.getString("value")!!,true)
        setHeader()
        mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).menuButtonColorNormal =
                this.activity?.let { changeTopBarColor(it) }!!
        mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).menuButtonColorPressed = ContextCompat.getColor(context!!, R.color.form_header_color)
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_upload_file)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_upload_folders)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_create_folders)) }
        context?.let { makeFabMenuLabelBackground(it, mainView.findViewById<com.github.clans.fab.FloatingActionButton>(R.id.fab_add_urls)) }
        mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            // Pull to refresh only stops the spinner; it reloads nothing.
            mainView.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
        mainView.findViewById<TextSemiBold>(R.id.folders).setOnClickListener {
            // "f" selects folders. The document type spinner works only on the files tab ("d").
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
            // Switching to files also brings the mode icon back in line with tileview.
            if (tileview.equals("list")) {
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.tile_view)
            } else {
                mainView.findViewById<ImageView>(R.id.imgIV).setImageResource(R.drawable.grid_view_blue)
            }
        getDocumentsApi(selectedTypeSearch, "child", arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)

        }
        mainView.findViewById<ImageView>(R.id.imgIV).setOnClickListener {
            // An open popup and its dimming background are closed before the view mode changes.
            if (popupWindow != null && popupWindow?.isShowing!!) {
                requireView().findViewById<View>(R.id.bg).visibility=View.GONE
                popupWindow?.dismiss()
            }
            // The mode flips between "list" and "grid" and is saved under "viewmode", so the next
            // initData restores it. The list is then fetched again with the same filters.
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
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
           addLinkDialog()
        }
         val checkForAdd = this.activity?.let { checkForAdd(it,"documents") }
        Log.e("documents",checkForAdd!!.toString())
        // The add menu stays visible only when the menu table allows adding documents and
        // checkForAdd also passes. A null menusDao or activity throws here.
        if (menusDao?.isAddButtonVisible("documents")!! && this.activity?.let { checkForAdd(it,"documents") }!!) {

        } else {
//          hiding the add menu when adding documents is not allowed
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new).visibility = View.GONE
        }
        mainView.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.setOnClickListener {
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            showDialog()
        }
        mainView.findViewById<FloatingActionButton>(R.id.fab_upload_file)?.setOnClickListener {
            Log.e("value=-------?",arguments?.getString("value").toString())
            mainView.findViewById<com.github.clans.fab.FloatingActionMenu>(R.id.fab_menu_new)?.close(true)
            val intent = Intent(context, UploadAttachments::class.java)
            // The item id is the "value" argument only when a "from" argument exists; otherwise it
            // is "0". For example, from set and value "12" gives "12", and no from gives "0". A
            // present "from" with a missing "value" throws.
            intent.putExtra(constant?.itemId, arguments?.getString("from")?.let { arguments?.getString("value")!! } ?: "0")
            intent.putExtra(constant?.itemName, "docs")
            // This is started from the activity, not the fragment, so the result with request code
            // 1 arrives in the activity's onActivityResult.
            this.activity?.startActivityForResult(intent, 1)
        }
          // The shadow view is shown while the menu is open, and tapping it closes the menu.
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
        // The receiver is registered on the context for "selection" broadcasts. That same instance
        // must be unregistered before the fragment goes away.
        selectionBroadcast = SelectionBroadcast(this@DocumentSingleDetail)
        intentFilter = IntentFilter("selection")
        context?.registerReceiver(selectionBroadcast, intentFilter)
        mainView.findViewById<View>(R.id.bg).setOnClickListener {
            if (popupWindow != null)
                if (popupWindow?.isShowing!!) {
                    popupWindow?.dismiss()
                    mainView.findViewById<View>(R.id.bg).visibility = View.GONE

                }
        }
        // The filter icon is only touched when the refresh-list key holds text. It is white when a
        // saved "documents" filter exists, otherwise plain. With empty text the current icon
        // stays.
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
}
