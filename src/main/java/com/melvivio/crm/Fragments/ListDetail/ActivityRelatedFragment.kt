/*
 * Shows the related panel of an activity's detail screen: a contact card, an activity status
 * spinner, and a two-row list of documents and timeline entries. onCreateView inflates the layout
 * and init reads the item id and slug from the arguments, builds the two list slots, and starts
 * two Retrofit requests whose callbacks fill slot 0 (documents) and slot 1 (timeline) and push the
 * list into RelatedAdapterForActivity. EventBus subscribers, live only between onStart and onStop,
 * supply the contact details, the status form that fills the spinner, scroll offsets and reload
 * requests. Picking a spinner value opens a comment, convert or reschedule dialog or posts a
 * pending-status event, but only when showSpinner was set by a real touch.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.ActivityStatusEvent
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.CommonEvent
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.Fragments.ActivityDetail.RelatedAdapterForActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.ListDetail.ItemDetail
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.DocumnetResponse
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.callPhone
import com.melvivio.crm.Utils.checkCallingPermission
import com.melvivio.crm.Utils.compareDates
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getDateNOUTC
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog
import com.melvivio.crm.pojo.RelatedDataForActivity
import com.melvivio.crm.retrofit.ServiceApi

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_related.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityRelatedFragment : Fragment() {
    /**
     * Both dialogs are built anew on every init call and are opened by the spinner listener with
     * the dataArray it assembles.
     */
    private var reScheduleDialog: ReScheduleDialog?=null
    private var addCommentDailog: AddCommentDialog?=null
    /**
     * Gives the login token, company code, refresh key and user name that the requests and the
     * owner row read.
     */
    private var myPreferences: MyPreferences? = null
    /**
     * Comes from the itemId argument; both requests and dataArray slot 0 use it, and the requests
     * dereference it with !!, so init must have found it in the arguments.
     */
    private var dataId: String?=null
    /**
     * Module slug from the itemName argument; "visits" swaps the convert keys, and "vc", "email"
     * and "others" cannot be converted.
     */
    private var slugValue:String?=null
    /**
     * After fetchDetails it holds exactly two entries, index 0 Documents and index 1 Timeline, and
     * the network callbacks write into those fixed indexes.
     */
    private var arrayList: ArrayList<RelatedDataForActivity>? = null
    private lateinit var actContext: Context
    private var retrofit: ServiceApi? = null
    private var constants: Constant? = null
    /**
     * Set by onResume so that the documents callback also hides the progress dialog; either
     * failure callback clears it.
     */
    private var isLoadingFromResume: Boolean=false
    private var relatedAdapter: RelatedAdapterForActivity? = null
    /**
     * Filled by RelatedPageEvent and sent to the account screen when the account name is tapped;
     * both stay empty until that event arrives.
     */
    private var accountId="";
    private var accountUcCode="";
    /**
     * True only between a touch on the spinner and the handling of the next selection. Every
     * handled selection, every dialog dismissal and every cancel callback sets it back to false,
     * so code calls to setSelection never open dialogs.
     */
    var showSpinner:Boolean?=false
    /**
     * Index to fall back to when a dialog is cancelled or a change is refused; it is read from the
     * spinner's tag at the start of each selection.
     */
    var lastSelectedSpinnerValue:Int?=0
    var array: LinkedHashMap<String, ArrayList<ItemDetail>>? = null

    /**
     * Assigned in onCreateView before init, and every handler reads views through it, so the view
     * must be created before events arrive.
     */
    private lateinit var mainView: View
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragment(anyEvent: AnyEvent) {
        if (anyEvent != null && anyEvent.check != null) {
            if (anyEvent.check.equals("change_all_data_activity")) {
               // The event data must be a Bundle, because the cast fails for any other type.
               arguments = anyEvent.data as Bundle
                init()
            } else if(anyEvent.check.equals("updateTimeline")){
                getActivityTimeline()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RelatedPageEvent) {
        if ( event!=null && event.from!=null && event.from == "activity_detail")
        {
            Log.e("Inner Rel_PageEvent----", "--------")

            // Kept for the account-name click listener set up in clickListeners.
            accountId=event.accountId
            accountUcCode=event.ucCode
           mainView.findViewById<TextRegular>(R.id.tvEmail).text=event.email
           mainView.findViewById<TextRegular>(R.id.tvPhone).text=event.phone
           mainView.findViewById<TextNormal>(R.id.tvTitle).text=event.appTitle
           mainView.findViewById<TextRegular>(R.id.tvOwner).text=event.appIncharge
            mainView.findViewById<TextRegular>(R.id.tvRole).text=event.userType
            mainView.findViewById<TextRegular>(R.id.tvAccountName)?.text=event.accountName
           // The product and activity date rows are made visible only here, once their values are
           // known.
           mainView.findViewById<LinearLayout>(R.id.layoutProduct).visibility= View.VISIBLE
           mainView.findViewById<LinearLayout>(R.id.layoutActivityDate).visibility= View.VISIBLE

           mainView.findViewById<TextRegular>(R.id.tvProductName).text=event.productName
           mainView.findViewById<TextRegular>(R.id.tvActivityDate).text=event.activitydate
            hideProgress()

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ActivityStatusDataUpdated(activityStatusEvent: ActivityStatusEvent) {
        if ( activityStatusEvent!=null && activityStatusEvent.check!=null)
        {
            if (activityStatusEvent.check == "dataAddedActivity")
            {
                // Cleared first so the setSelection calls below cannot open a status dialog.
                showSpinner=false
                val item= activityStatusEvent.options?.firstOrNull { it.id == "activity_ongoing_status"}
                if (item!=null)
                {
                    val lst= item.field!!.options!!
                    // Appending "" makes each label a non-null String; a null label becomes the
                    // text "null".
                    var str = Array<String>(lst.size){" "}
                    lst.forEachIndexed { index, element ->
                        run {
                            str[index] = element.label + ""

                        }

                    }
                    statusSpinner?.adapter = SpinnerAdapter(requireContext(),R.layout.inflate_spinner_item,str)
                    // The first option whose label or value equals the answer wins, and otherwise
                    // the first option whose value equals the stored key. With options
                    // (Pending,1),(Closed,2), answer "Closed" and key "1", keyIndex becomes 0 and
                    // matchedIndex 1, so index 1 is chosen. With answer "x" index 0 is chosen.
                    // With an empty answer nothing is searched and the selection and tag stay as
                    // they were.
                    var keyIndex = -1
                    var matchedIndex = -1
                    for ((index, element) in lst.withIndex()) {
                        if (item.answer != "") {
                            if (element.label == item.answer || element.value == item.answer) {
                                matchedIndex = index

                                break
                            }
                            if (element.value==item.key && keyIndex < 0)
                            {
                                keyIndex = index
                            }
                        }
                    }
                    val selectedIndex = if (matchedIndex >= 0) matchedIndex else keyIndex
                    if (selectedIndex >= 0) {
                        // The tag keeps the chosen index so the selection listener can later read
                        // it as the value to revert to.
                        statusSpinner?.tag = selectedIndex
                        statusSpinner?.setSelection(selectedIndex)
                    }



                    var activityFromDate= activityStatusEvent.options?.firstOrNull { it.id == "date_from"}
                    var activityStatus= activityStatusEvent.options?.firstOrNull { it.id == "activity_ongoing_status"}


                    // Parses the date_from answer; an answer in any other form makes parse throw
                    // ParseException.
                    val simpleDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    // The same spinner is reused for every event, so it is unlocked before the
                    // checks below decide whether to lock it again.
                    statusSpinner.isEnabled=true;
                    back_status.background=resources.getDrawable(R.drawable.blue_border_bg)

                    if (activityFromDate!=null && activityStatus!=null)
                    {
                        if (activityFromDate.answer!!.isNotEmpty() &&  activityStatus.answer!!.isNotEmpty())
                        {
                              // A Cancelled activity is locked only when compareDates, given the
                              // activity date and the current time, returns true.
                              if (activityStatus.answer!!.equals("Cancelled", true))
                              {
                                  var activDate = simpleDate.parse(activityFromDate.answer)
                                  var currentDate = Date()
                                  if (compareDates(activDate,currentDate))
                                  {
                                      statusSpinner.isEnabled=false;
                                      back_status.background=resources.getDrawable(R.drawable.field_back_disabled)
                                  }
                              }

                        }
                    }


                    if (activityStatus!=null)
                    {
                        // A Closed status always locks the spinner; the null-safe equals gives
                        // false for a null answer.
                        if (activityStatus.answer.equals("Closed", true))
                        {
                            statusSpinner.isEnabled=false;
                            back_status.background=resources.getDrawable(R.drawable.field_back_disabled)
                        }
                    }

                    // The listeners are attached only after the starting selection is set; options
                    // and isSenior must be non-null here.
                    this.ItemSelected(activityStatusEvent.options!!,item,activityStatusEvent.isSenior!!)

                }
            }
        }
    }


    /**
     * Attaches the touch and selection listeners to the status spinner. getCurrentItem is the
     * status field whose key holds the stored value, and dataList is the whole form, searched for
     * date fields.
     */
    fun ItemSelected(dataList:ArrayList<Form>,getCurrentItem: Form,isSenior:Boolean) {
        // Selections only trigger status dialogs after the user has touched the spinner
        statusSpinner.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showSpinner = true
            }
            // Returning false leaves the touch to the spinner, so it still opens its list.
            false
        })

        statusSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                // The tag still holds the index from before this change; 0 is used when no tag was
                // set.
                lastSelectedSpinnerValue = (statusSpinner?.tag as Int?) ?: 0


                val lst = getCurrentItem.field!!.options
                var valueSelected = "";
                var labelSelected = "";
                // A position past the option list leaves both strings empty, so no branch below
                // matches.
                if (lst!!.size > pos) {
                    valueSelected = lst.get(pos).value!!
                    labelSelected = lst.get(pos).label!!
                }
                // The stored value is compared with the picked one so that most branches act only
                // on a real change; Re Schedule has no such check.
                val key = getCurrentItem.key?.toLowerCase()
                if (getCurrentItem.id.equals("activity_ongoing_status")) {
                    // The keys default to visits and calls and swap when the slug is "visits". For
                    // slug "calls", addConvertKey is "calls" and addKey is "visits", giving
                    // dataArray [id, "", "calls", "visits", ...].
                    var addKey = "visits";
                    var addConvertKey = "calls";
                    if (slugValue == "visits") {
                        addKey = "calls";
                        addConvertKey = "visits";
                    }

                    // Slot 0 is the item id, slots 2 and 3 the convert keys, and each branch
                    // overwrites slot 1 (slug), slot 4 (flow name) and slot 5 (red comment
                    // heading) before it opens its dialog.
                    var dataArray = arrayOf<Any?>(dataId, "", addConvertKey, addKey, "activity_convert_related", null)
                    // Value 7 starts a conversion, which only slugs other than vc, email and
                    // others allow; the others get a toast and the old index back.
                    if (key != "7" && valueSelected == "7") {
                        if (showSpinner!!) {
                            if (slugValue != "vc" && slugValue != "email" && slugValue != "others")
                            {
                                dataArray[5] = makeRedComment("Convert")
                                addCommentDailog?.openCommentBoxForActivityStatus(dataArray, object : FormAdapter.cancelDialogCalled {
                                    // Called by the dialog when it is cancelled; the flag is
                                    // cleared first so the revert does not reopen the dialog.
                                    override fun setLastValue(value: Int) {

                                        showSpinner = false;
                                        statusSpinner?.setSelection(value)
                                    }
                                }, lastSelectedSpinnerValue!!)
                                // Dismissing the dialog in any way also clears the flag.
                                addCommentDailog?.dialog?.setOnDismissListener { showSpinner = false }
                            } else {
                                Toast.makeText(context, "${makeFirstLetterCapital(slugValue!!)} cannot be converted", Toast.LENGTH_LONG).show()
                                showSpinner = false
                                statusSpinner?.setSelection(lastSelectedSpinnerValue!!)
                            }
                        }

                    }
                    // Value 1 opens no dialog: it writes "1" into the field's key and posts
                    // "change_status_pending" for another subscriber to handle.
                    if (key != "1" && valueSelected == "1") {
                        if (showSpinner!!) {
                            getCurrentItem.key = "1"
                            EventBus.getDefault().post(AnyEvent(getCurrentItem, "change_status_pending"))
                        }

                    }

                    if (key != "5" && valueSelected == "5") {
                        // Cancelled form
                        if (showSpinner!!) {
                            dataArray[2] = addConvertKey
                            dataArray[3] = addKey
                            dataArray[4] = "cancelled_form_related"
                            dataArray[5] = makeRedComment("Cancelled")
                            // The cancel callback puts the spinner back at
                            // lastSelectedSpinnerValue, so a dismissed Cancelled dialog leaves the
                            // old status showing.
                            addCommentDailog?.openDialog(dataArray,"0", object : FormAdapter.cancelDialogCalled {
                                override fun setLastValue(lastPosition: Int) {
                                    showSpinner = false
                                    statusSpinner?.setSelection(lastPosition)
                                }
                            }, lastSelectedSpinnerValue!!);
                            addCommentDailog?.dialog?.setOnDismissListener { showSpinner = false }
                        }
                    }

                    // Re Schedule opens even when it is already the stored value, so the user can
                    // reschedule again.
                    if (valueSelected == "3") {
                        if (showSpinner!!) {
                            dataArray[1] = slugValue
                            dataArray[4] = "form_adapter_re_schedule_related";
                            dataArray[5] = makeRedComment("Re Schedule")
                            var date = ""
                            // The probable_purchase_date answer goes to the dialog; without that
                            // field an empty string is sent, and a null answer fails on !!.
                            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.let {
                                date = it.answer!!
                            }

                            reScheduleDialog?.openDialog(dataArray, isSenior, object : FormAdapter.cancelDialogCalled {
                                override fun setLastValue(lastPosition: Int) {
                                    showSpinner = false
                                    statusSpinner?.setSelection(lastPosition)

                                }
                            }, lastSelectedSpinnerValue!!, date!!)

                            reScheduleDialog?.dialog?.setOnDismissListener { showSpinner = false }
                        }
                    }
                    // Closing is refused, with the old index restored, when neither
                    // compareTWODates nor bothDateEqual holds for the date_from answer and now.
                    // The return skips the adapter update below, and the flag is already cleared.
                    if (key != "2" && valueSelected == "2") {
                        if (showSpinner!!) {
                            // With an empty item id nothing happens and the spinner shows the new
                            // value.
                            if (dataId!!.isNotEmpty()) {
                                var field = dataList?.firstOrNull { it.id == "date_from" }
                                if (!compareTWODates(getDateNOUTC(field?.answer!!), Date()) && !bothDateEqual(getDateNOUTC(field?.answer!!), Date())) {
                                    //  must be in pending State
                                    statusSpinner.setSelection(lastSelectedSpinnerValue!!)
                                    showSpinner = false
                                    context?.let {
                                        toast(it, "Activity date is greater than current date so Activity status must be Pending")
                                    }

                                    return;
                                }
                                dataArray[1] = slugValue
                                dataArray[4] = "closed_related";
                                dataArray[5] = makeRedComment("Closed")
                                // The whole form list goes to the Closed dialog together with the
                                // revert callback.
                                addCommentDailog?.openDialog(dataArray, "0", object : FormAdapter.cancelDialogCalled {
                                    override fun setLastValue(lastPosition: Int) {
                                        showSpinner = false
                                        statusSpinner?.setSelection(lastPosition)

                                    }
                                }, lastSelectedSpinnerValue!!, null, dataList)
                                addCommentDailog?.dialog?.setOnDismissListener { showSpinner = false }
                            }
                        }
                    }
                    (statusSpinner?.adapter as SpinnerAdapter).changeSelectedPosition(pos)
                    // Cleared after each handled selection; the dialogs are already open, and
                    // their callbacks revert with the flag false, so no second dialog opens.
                    showSpinner = false
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }



    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollEvent(event: CommonEvent) {
        autoScrollView(event.stringValue)

    }

    /**
     * A non-empty refresh key in preferences shows the progress dialog and refetches both lists
     * after 2000 ms; the key is only read here, and its stored value must be non-null for the
     * length check.
     */
    override fun onResume() {
        super.onResume()
        val isRefreshKey = myPreferences?.getStringValues(myPreferences?.keyRefreshList!!, "")
        val msg = "Activity Related Fragment->> " + " And the value is " + isRefreshKey
        println(msg)
        if (isRefreshKey!!.length > 0) {
            showProgressDialog(context!!)
            isLoadingFromResume = true
            Handler().postDelayed({  getActivityTimeline()
                getActivityDocuments()}, 2000)
        }
        Log.e("getRefreshKey---", isRefreshKey + "")
        println("Related Fragment is in on Resume")
    }
    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped never reach these subscribers.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The layout is inflated before init because init and every handler find their views through
     * mainView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mainView = inflater.inflate(R.layout.fragment_related, container, false)
        init()
        return mainView
    }
    /**
     * Every call replaces the helpers, dialogs, list and adapter and fires both requests;
     * activity!! and context!! require the fragment to be attached.
     */
    private fun init() {
        constants = Constant()
        actContext = activity!!
        arrayList = ArrayList()
        myPreferences = MyPreferences(context!!)
        addCommentDailog = AddCommentDialog(context!!)
        reScheduleDialog = ReScheduleDialog(context!!)

        retrofit = activity!!.getAppContext().serviceApiGet
        val mDividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_shape)!!)

        // The owner row starts with the logged-in user's name and the owner label, and
        // RelatedPageEvent overwrites both.
        mainView.findViewById<TextRegular>(R.id.tvOwner).text = myPreferences?.getStringValues(myPreferences!!.name)
        mainView.findViewById<TextRegular>(R.id.tvRole).text = getString(R.string.owner)
        mainView.findViewById<TextNormal>(R.id.tvTitle).text= arguments?.getString(constants?.itemUserName)
        slugValue = arguments?.getString(constants?.itemName)
        dataId=  arguments?.getString(constants?.itemId)

        // fetchDetails must run before the requests, because their callbacks write into arrayList
        // indexes 0 and 1 and refresh the adapter it creates.
        fetchDetails(false)
        getActivityDocuments()
        getActivityTimeline()

        clickListeners()


        mainView.findViewById<LinearLayout>(R.id.accountLay).visibility=View.VISIBLE
        mainView.findViewById<LinearLayout>(R.id.statusLay).visibility=View.VISIBLE
        mainView.findViewById<TextRegular>(R.id.statusHead).text="Activity Status"

        // Email and phone rows are hidden here, but the call and mail buttons still read the
        // numbers and addresses stored in them.
        mainView.findViewById<RelativeLayout>(R.id.layoutEmail)?.visibility=View.GONE
        mainView.findViewById<RelativeLayout>(R.id.layoutPhone)?.visibility=View.GONE





    }

    /**
     * Wires the call, mail and account-name actions, each reading values that RelatedPageEvent has
     * put on screen.
     */
    private fun clickListeners(){
                mainView.findViewById<TextRegular>(R.id.tvCallButton).setOnClickListener {
                    val activity: Activity = activity!!
                    // When checkCallingPermission returns true, CALL_PHONE is requested with code
                    // 10, which onRequestPermissionsResult matches; otherwise the phone text is
                    // dialled at once.
                    if (checkCallingPermission(activity)) {
                        requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 10)
                    } else {
                        callPhone(activity, mainView.findViewById<TextRegular>(R.id.tvPhone).text.toString().trim())
                    }
                }

                mainView.findViewById<TextRegular>(R.id.tvMailButton).setOnClickListener {
                    try {
                        // A mailto view intent carries the preset body text; without an app to
                        // handle it the catch shows a toast.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mainView.findViewById<TextRegular>(R.id.tvEmail).text.toString().trim()))
                        intent.putExtra(Intent.EXTRA_SUBJECT, "")
                        intent.putExtra(Intent.EXTRA_TEXT, "\nSending Mail from CRM APP")
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        context?.let { it1 -> toast(it1, "No Email Provider found.") }
                    }
                }
        // Opens ListDetailScreen for the "accounts" slug with the stored account id and code,
        // wrapping the bundle under the itemBundle key; before RelatedPageEvent both values are
        // empty.
        mainView.findViewById<TextRegular>(R.id.tvAccountName)?.setOnClickListener {
            val dataBundle = Bundle()
            dataBundle.putString(constant?.itemId, accountId)
            dataBundle.putString(constant?.itemEmail, "")
            dataBundle.putString(constant?.itemPhone, "")
            dataBundle.putString(constant?.itemName, "accounts")
            dataBundle.putString(constant?.itemFillID, accountUcCode)

            startActivity(Intent(context, ListDetailScreen::class.java).putExtra(constants?.itemBundle, dataBundle))
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 10 is the request made by the call button; only the first grant result is checked
        // before dialling the shown phone text.
        if (requestCode == 10) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      val activity: Activity = activity!!
                        callPhone(activity, mainView.findViewById<TextRegular>(R.id.tvPhone).text.toString().trim())
                }
            }

        }
    }
    /**
     * With oldValue true the fresh two-slot list goes to the existing adapter; with false a new
     * adapter is built and attached. The list's layout manager refuses to scroll, leaving all
     * scrolling to the enclosing scroll view.
     */
    private fun fetchDetails(oldValue: Boolean) {


        // The two slots are made anew, so a reload does not add them again.
        arrayList?.clear()
        var singleRel = RelatedDataForActivity()
        singleRel = RelatedDataForActivity()
        singleRel.value = "Documents"
        // Documents starts with a count of "0", which the documents callback replaces.
        singleRel.listCount = "0"
        arrayList?.add(0, singleRel)
        singleRel = RelatedDataForActivity()
        singleRel.value = "Timeline"
        arrayList?.add(1, singleRel)

        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mainView.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        mLayoutManager.isAutoMeasureEnabled = true
        if (oldValue) {
            if (relatedAdapter != null)
                relatedAdapter!!.updateList(arrayList!!)
        } else {
            (mainView.findViewById<View>(R.id.recyclerView) as RecyclerView).isNestedScrollingEnabled = true
            relatedAdapter = RelatedAdapterForActivity(context!!, dataId, slugValue, arrayList!!)
            (mainView.findViewById<View>(R.id.recyclerView) as RecyclerView).adapter = relatedAdapter
        }
    }
    /**
     * Loads the activity's attachments and, on a 200 with at least one attachment, stores them and
     * their count in slot 0 and refreshes the adapter. An empty list leaves the slot as it was,
     * 401 is silently ignored, and other codes show a toast.
     */
    private fun getActivityDocuments() {
        val obj = HashMap<String, String>()
        obj["uidKey"] =  myPreferences!!.loginToken!!.getValueFromPreference()
        obj["ccode"] =  myPreferences!!.ccode!!.getValueFromPreference()
        obj["mod_id"] = dataId!!
        obj["call"] = "app"
        obj["single"] = "true"
        obj["type"] =  "activity"

        val data: Call<DocumnetResponse>? = retrofit?.getActivitiesAttachments(obj)
        data?.enqueue(object : Callback<DocumnetResponse> {
            override fun onFailure(call: Call<DocumnetResponse>, t: Throwable) {
                val msg = "Error while fetch Activity Comments " + call.request().url()
                println(msg)
                isLoadingFromResume = false
                hideProgress()

            }

            override fun onResponse(call: Call<DocumnetResponse>, response: Response<DocumnetResponse>) {
                val msg1 = "Dynamic List Activity : " + response.code() + " and link is " + call.request().url()
                println(msg1)
                when (response.code()) {
                    200 -> {
                        val list = response.body()
                        if (list?.attachments?.size!!>0) {
                            arrayList?.get(0)?.listDocument=list.attachments
                            arrayList?.get(0)?.listCount=list.attachments?.size.toString()
                           if ( relatedAdapter!=null)
                            relatedAdapter!!.updateList(arrayList!!)
                        }
                    }
                    401 -> { }
                    else -> context?.let { toast(it, "Internal server error. Please try again") }
                }
                // The progress dialog shown by onResume is hidden here, once the documents answer
                // arrives.
                if (isLoadingFromResume) {
                    hideProgress()
                }
            }

        })

    }
    /**
     * Asks for the first page of up to 20 timeline entries for this activity and, on a 200 with
     * entries, stores them in slot 1 and refreshes the adapter. On success it never hides the
     * progress dialog, which the documents callback does.
     */
    private fun getActivityTimeline() {
        val obj = HashMap<String, String>()
        obj["uidKey"] =  myPreferences!!.loginToken!!.getValueFromPreference()
        obj["ccode"] =  myPreferences!!.ccode!!.getValueFromPreference()
        obj["related"] = dataId!!
        obj["call"] = "app"
        obj["type"] =  "activity"
        obj["offset"] = "1"
        obj["page"] = "1"
        obj["limit"] = "20"

        val data: Call<TimeLineResponse>? = retrofit?.getActivitiesTimeline(obj)
        data?.enqueue(object : Callback<TimeLineResponse> {
            override fun onFailure(call: Call<TimeLineResponse>, t: Throwable) {
                hideProgress()
                val msg = "Error while fetch Activity Comments " + call.request().url()
                println(msg)
                isLoadingFromResume = false
            }

            override fun onResponse(call: Call<TimeLineResponse>, response: Response<TimeLineResponse>) {
                val msg1 = "Dynamic List Activity : " + response.code() + " and link is " + call.request().url()
                println(msg1)
                when (response.code()) {
                    200 -> {
                        val list = response.body()
                        if (list?.timeline?.size!!>0) {
                            arrayList?.get(1)?.listTimeline=list.timeline
                            if ( relatedAdapter!=null)
                            relatedAdapter!!.updateList(arrayList!!)

                        }
                    }
                    401 -> { }
                    else -> context?.let { toast(it, "Internal server error. Please try again") }
                }

            }

        })

    }

    /**
     * A result code of 1 from a launched screen reloads in place: the two slots are rebuilt for
     * the existing adapter and both lists are fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 1) {

            fetchDetails(true)
            getActivityDocuments()
            getActivityTimeline()
        }
    }

    /**
     * Sets the outer scroll view's vertical offset 100 ms later; a string that is not a whole
     * number makes toInt throw at that time.
     */
    private fun autoScrollView(scroll:String){
        mainView.findViewById<NestedScrollView>(R.id.parentLayout).postDelayed(
                {
                    mainView.findViewById<NestedScrollView>(R.id.parentLayout).scrollY=scroll.toInt()
                }, 100)

    }
}
