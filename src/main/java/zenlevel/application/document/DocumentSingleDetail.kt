package zenlevel.application.document

import android.app.Activity
import android.app.Dialog
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.WebApi.FavApi
import com.melvivio.crm.adapters.StatusSpinnerAdapter
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.pojo.ListDataNew
import com.melvivio.crm.pojo.listData
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DocumentSingleDetail : Fragment() {

    private var alluser = false

    lateinit var mainView: View

    private var dialognew: Dialog? = null

    private var retrofit: ServiceApi? = null
    private var retrofitPost: ServiceApi? = null

    private var popupWindow: PopupWindow? = null
    var selectedTypeSearch = ""

    private var markFav: FavApi? = null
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
    private var allgroups = false
    private var myPreferences: MyPreferences? = null
    private var menusDao: MenusDao? = null
    var topBar: TopBarControls? = null

    private var ownerPostition = ""

    var arrayDropdown: Array<listData>? = null
    var adapterNewUser: GenericAdapter<ListDataNew>? = null
    var adapterGroups: GenericAdapter<ListDataNew>? = null
    var listuser: ArrayList<ListDataNew> = ArrayList()
    var listGroups: ArrayList<ListDataNew> = ArrayList()

    var ontouchDoc:Boolean ?= false
    var onTouchsort:Boolean ?= false

    var alluserRight: String? = ""

    var allGroupRight: String? = ""

    var selectedPositionDrop = 0

    var touchRights = false
    var touchGroupsRights = false

    var selectedDocType = "f"
    var selectedSortBy = "created"

    var lisdata: ArrayList<folders> = ArrayList()
    var adapterMainGrid: GenericAdapter<folders>? = null
    var groupRoles = ""
    var userRoles = ""
    var constant: Constant? = null
    private var dialog: Dialog? = null
    private var dialogInfoDetail: Dialog? = null

    private var selectionBroadcast: SelectionBroadcast? = null
    private var intentFilter: IntentFilter? = null
    private var activityInstance: Activity? = null

    var tileview: String? = "list"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_document_detail, container, false)
        initData()
        return mainView
    }

    fun setHeader() {
        // The host activity must implement TopBarControls, or this cast throws.
        topBar = activity as TopBarControls
        topBar?.hideSearchFromBar(0)
        topBar?.showFieldColumnIcon(0)
        topBar?.showNotificationIcon(0)
        topBar?.changeMenuIcon(R.drawable.ic_back, "back")
        // Requires a "name" argument; a missing one throws.
        topBar?.changeTitleName(arguments?.getString("name")!!, true)
        topBar?.updateInfoBar(View.GONE, "")
        topBar?.changeModuleSettingIcon(R.drawable.ic_filter)
        val stringValues = getMyPreference()?.getStringValues("documents", "")
        // A saved "documents" filter shows the white filter icon. If the preference lookup returns
        // null, the !! throws.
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
                // event.pos must be non-null and inside the adapter's list, or this throws. Events
                // from any other source are ignored.
                adapterMainGrid?.list?.get(event.pos!!)?.set_fav(event.isFavorite)
                // Hands the same list back so the grid redraws the changed favourite state.
                adapterMainGrid?.updateList(adapterMainGrid?.list)
            }
        }
    }

    fun setsortByDropDown() {
        val dropDownArray = context?.resources?.getStringArray(R.array.sort_by)

        val spinnerAdapter = StatusSpinnerAdapter(context, dropDownArray)
        mainView.findViewById<Spinner>(R.id.sort_by_spn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // Marks the selections that follow a finger press as user-driven. Nothing here
                // resets the flag, so after the first touch every selection reloads.
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    onTouchsort=true
                }

                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false
            }
        })

        // Assigning the adapter makes the spinner report position 0 once it is laid out.
        // onTouchsort is still false then, so that first callback updates the selection styling
        // without reloading documents.
        mainView.findViewById<Spinner>(R.id.sort_by_spn).adapter = spinnerAdapter
        mainView.findViewById<Spinner>(R.id.sort_by_spn).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Reads the same sort_by array the adapter shows, so position indexes it directly.
                // The !! throws if the fragment has no context.
                selectedSortBy = context?.resources?.getStringArray(R.array.sort_by)?.get(position)!!

                // Reload only when the selection came from a user touch
                if (onTouchsort!!) {
                    // Requires a "value" argument; a missing one throws here.
                    getDocumentsApi(selectedTypeSearch,"child",arguments?.getString("value")!!,selectedDocType,selectedSortBy,true)
                }
                spinnerAdapter.changeSelectedPosition(position)
                setTypeSpinnerBg(position, mainView.findViewById<LinearLayout>(R.id.sortby))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

}
