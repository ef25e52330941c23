/*
 * Shows one activity record as an editable dynamic form and sends the user's edits back to the
 * server one field at a time. init asks GetDynamicForm for the form layout, which comes back as an
 * EventBus AnyEvent; getDynamicForms binds that list to a FormAdapter, and getValuesForForm then
 * loads the record. addJsonDataInList copies the record's values into singleListData and keeps a
 * snapshot of every answer in tempSingleList. On submit, matchEditValues validates the list,
 * compares it with the snapshot and queues the changed fields in updateFormList; updateLoopMethod
 * sends them one at a time, and each success callback removes the sent item and calls the loop
 * again. EventBus subscribers and a SelectionBroadcast receiver are registered in onStart and
 * removed in onStop, so events are handled only while the fragment is started.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Event.ActivityStatusEvent
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.EditButtonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.setRefreshDetail
import com.melvivio.crm.Utils.setActivityResult
import com.melvivio.crm.Utils.getActivityResult
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.convertedUtcIntoDate
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.classes.OrderFormScreen
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * This Fragment is used for showing the activity detail form and also performs some operations
 * like update activity and related lead fields,
 * get Selection Value for selection screen,
 * refresh list data*/

class ActivityDetailFragment : Fragment() {
    private lateinit var mainView: View
    private var constants: Constant? = null
    lateinit var formListData: ArrayList<FormResponse>
    private var actContext: Context? = null
    private var serviceApi: ServiceApi? = null
    private var myPreferences: MyPreferences? = null
    private var retrofitApi: ServiceApi? = null
    /**
     * Form slug taken from the itemName argument; the activity-convert event replaces it with the
     * new slug, and it is sent as activity_type in the activity update calls.
     */
    private var slugValue: String? = null
    private lateinit var singleListData: ArrayList<Form>
    private var getDynamicFormService: GetDynamicForm? = null
    private var applicationContext: MyApplication? = null
    /**
     * Id of the shown activity, read from the itemId argument and sent as activity_id in the load
     * and update requests.
     */
    private var getDataId: String? = null
    private var intentFilter: IntentFilter? = null
    private var ticketJson: JSONObject? = null
    private var getSelection: Selection? = null
    /**
     * Lead linked to this activity, filled from the response's lead_id. While it is empty, the
     * lead-status refresh redraws the list locally instead of reloading the lead from the server.
     */
    private var getLeadId: String = ""
    /**
     * Snapshot of every field's answer, kept in the same order as singleListData. matchEditValues
     * reads it by position, so it must hold one entry for each form item, or the lookup goes out
     * of range.
     */
    private lateinit var tempSingleList: ArrayList<String>
    /**
     * Queue of changed fields waiting to be sent. Its first item is always the one in flight, and
     * success callbacks remove it before they call updateLoopMethod again.
     */
    private lateinit var updateFormList: ArrayList<Form>
    /**
     * Form item that the latest selection targets. The EventBus handlers that run after a comment
     * or conversion dialog write the chosen name and value into it.
     */
    private var getCurrentItem: Form = Form()
    private var isStarred: Boolean = false
    var addCommentDialog: AddCommentDialog? = null
    private var leadToDealClass: LeadToDealClass? = null
    /**
     * True when the response marks the linked lead as a deal. In that case the lead-only fields
     * are hidden and the probable date is set to "NA".
     */
    private var isDeal: Boolean = false
    private var formAdapter: FormAdapter? = null
    /**
     * Edit button view handed over by the last EditButtonEvent; it is hidden when edit mode ends
     * after a submit.
     */
    private var ivEdit: TextView? = null
    private var firstCapitalSlug: String? = null
    private var selectionBroadcast: SelectionBroadcast? = null
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    private var isback: Boolean? = false
    /**
     * Senior flag from the itemSenior argument. It is true when the value is "yes" in any letter
     * case or exactly "true".
     */
    private var isSenior: Boolean = false

    /**
     * Every AnyEvent is delivered to each AnyEvent subscriber in this class, so each one filters
     * on event.check and ignores the strings it does not own. All of them run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateList(event: AnyEvent) {
        val classType = event.check!!
        Log.e("Activity Detail------>", classType)
        // Re-schedule sets the status to "Re-schedule" with key "3" and puts the new date into
        // both date_from and date_to. It then goes through the normal diff and submit path. The
        // related variant passes true, so a missing required field reloads the values and returns
        // without posting post_error.
        if (classType == "form_adapter_re_schedule"  || classType == "form_adapter_re_schedule_related") {
            showProgressDialog(context!!)
            Log.e("GET DYNAMIC VALUES", "3-------" + event.data)
            val poos = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
            poos?.answer = "Re-schedule"
            poos?.key = "3"
            singleListData.firstOrNull { it.id == "date_from" }?.answer = event.data.toString()
            singleListData.firstOrNull { it.id == "date_to" }?.answer = event.data.toString()
            formAdapter?.notifyDataSetChanged()
            if (classType == "form_adapter_re_schedule_related") {
                matchEditValues(true)
            } else {
                matchEditValues()
            }
        } else if (classType == "cancelled_form"  || classType == "cancelled_form_related") {
            val poos = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
            poos?.answer = "Cancelled"
            poos?.key = "5"
            updatePurposeStatus(poos!!, false)
        } else if (classType == "closed"  || classType == "closed_related") {
            val poos = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
            poos?.answer = "Closed"
            poos?.key = "2"
            updatePurposeStatus(poos!!, false)
        } else if (classType == "closed_savenew"  || classType == "closed_related_savenew") {
            val poos = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
            poos?.answer = "Closed"
            poos?.key = "2"
            matchEditValues()
        } else if (classType == "activity_convert_status"
            || classType == "activity_convert_related" || classType == "activity_convert") {
            Log.e("activity Convert--->", event.data.toString())
            val dataTime = Bundle()
            dataTime.putString(getConstant()?.itemId, getDataId)
            dataTime.putString(getConstant()?.itemEmail, "")
            dataTime.putString(getConstant()?.itemPhone, "")
            dataTime.putString(getConstant()?.itemName, event.data.toString())
            dataTime.putString(getConstant()?.itemFillID, "")
            slugValue = event.data.toString()
            formAdapter?.addFormSlug(event.data.toString())
            EventBus.getDefault().post(AnyEvent(dataTime, "change_all_data_activity"))

        } else if (classType == "change_status_pending") {
            Log.e("change_status---", "--->>>>>")
            val item = event.data as Form
            updatePurposeStatus(item, false)
        }
    }

    //this method are used for click on edit button and submit the data
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditButtonEvent(event: EditButtonEvent) {
        // Only events for the "activity" class are handled here.
        if (event.classType != "activity")
            return
        var submit = event.boolValue
        ivEdit = event.ivEdit
        // Once the adapter is in edit mode, any press counts as submit. A first press therefore
        // enters edit mode, and the next press runs matchEditValues.
        if (formAdapter!!.isEdit() && !submit)
            submit = true
        if (submit) {
            Log.e("Activity  Fragment--->", submit.toString())
            matchEditValues()
        } else {
            // submit is false here, so edit mode is switched on with the edit button, star and
            // menu views taken from the event.
            formAdapter?.isEditMethod(!submit, ivEdit!!, event.star!!, event.menu!!)
            formAdapter?.notifyDataSetChanged()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventStar(event: EventDetail) {

        Log.e("ActivitDetail star--->",slugValue.toString()+"----"+formAdapter?.isEdit().toString()+"----"+event.slug.toString())
        // A star event that arrives during editing switches edit mode off, using the host
        // activity's ivMore view as the menu.
        if(formAdapter!!.isEdit()){
            formAdapter?.isEditMethod(false, ivEdit!!, event.star!!, activity!!.findViewById(R.id.ivMore))


        }

    }


    //this Method are used for check the LEAD Probable Purchase date on Update
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProbableDateLeads(event: AnyEvent) {
        // "ok_date" carries a Calendar; it is converted with getUtcTime into both the shown answer
        // and dateFormat. The field is then sent to the lead endpoint at once, outside the submit
        // loop.
        if (event.check == "ok_date") {
            var poos = singleListData.firstOrNull { it.id == "probable_purchase_date" }
            if (poos != null) {
                poos.answer = getUtcTime((event.data) as Calendar)
                poos.dateFormat = getUtcTime((event.data) as Calendar)

            }
            Log.e("update list", "---8--")
            formAdapter?.updateList(singleListData)
            updateLeadData(poos!!)
        }


    }


    //this Method are used for get the form  with the help of Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDynamicForms(event: AnyEvent) {
        // The check string equals the key handed to GetDynamicForm in init, so this runs when the
        // requested form layout arrives. It replaces singleListData with the received list and
        // builds a new adapter for it.
        if (event.check == constants?.eventFetchDynamicFormServer) {
            singleListData = event.data as ArrayList<Form>
            if (arguments!!.containsKey(constants?.itemSenior)) {
                val senior_name =
                    arguments?.getString(constants?.itemSenior)!!
                isSenior = senior_name.equals("yes", ignoreCase = true)
                if (senior_name == "true")
                    isSenior = true
            }
            // The adapter is first created here. Until this event arrives, formAdapter is null and
            // every formAdapter?. call elsewhere does nothing.
            formAdapter = FormAdapter(activity!!, singleListData, false)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(
                    actContext, LinearLayoutManager.VERTICAL,
                    false
                )
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = formAdapter
            formAdapter?.checkFormMode(false)
            formAdapter?.setDataId(getDataId!!)
            // u_dataid is optional; when present it is passed to the adapter with the itemName
            // argument, which must then be present as well.
            if (arguments?.getString("u_dataid") != null)
                formAdapter?.setDataStatus(
                    this, arguments?.getString("u_dataid")!!, arguments?.getString(constants!!.itemName)!!
                )
            formAdapter?.setClassnameForSelectionScreen("activity_detail")
            formAdapter?.addFormSlug(slugValue!!)
            formAdapter?.setSeniorValue(isSenior)
            // Only the presence of the wpAwaitingApproval key matters; its value is not read.
            if (arguments?.containsKey(constants?.wpAwaitingApproval!!)!!){
                println("Disable argument is contain in Bundle")
                formAdapter?.disableActivityStatusInWpCase(false)
            }

            showNoDataText(singleListData)
            // Without an "edit" argument the top bar is hidden and the record values are loaded.
            // With it, the form stays as it came from the server.
            if (!arguments!!.containsKey("edit")) {
                mainView.findViewById<RelativeLayout>(R.id.topBar).visibility = View.GONE
                Log.e("GET DYNAMIC VALUES", "1-------")
                getValuesForForm()
            }


        }
    }

    //this Method are used for check the Lead Status in Probable Date and get and set the list
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        Log.e("Activity deTAIL-->", event.check + "---sluggg---" + event.slugIs)

        // lead_conversion carries a Boolean. true locks the lead_status field against edits, and
        // any other value only shows a toast.
        if (event.check == "lead_conversion") {

            if (event.data == true) {
                val poos = singleListData.firstOrNull { it.id == "lead_status" }
                poos?.totallyDisabled = true
                Log.e("update list", "---7--")
                formAdapter?.updateList(singleListData)
            } else {
                context?.let {
                    toast(
                        it,
                        "Something went wrong while we change Lead Status."
                    )
                }
            }

        } else if (event.check == "lead_status_change_activity") {
            setRefreshDetail(true)
            val statusList: ArrayList<String> =
                arrayListOf(
                    "no requirement",
                    "order lost / delay",
                    "order lost",
                    "plan drop",
                    "order lost (reviewed)"
                )
            var poos = singleListData.firstOrNull { it.id == "lead_status" }
            if (statusList.contains(poos?.key)) {
                init()
            } else {
                getCurrentItem.answer = getSelection?.name
                getCurrentItem.key = getSelection?.value
            if(statusList.contains(getSelection?.value)){
                var ppDate = singleListData.firstOrNull { it.id == "probable_purchase_date" }
                ppDate?.answer="NA"
            }
                formAdapter?.updateList(singleListData)
            }
            myPreferences?.saveStringValues(myPreferences!!.keyRefreshDetail, "yes")
        } else if (event.check == "lead_status_refresh_act" || event.check == "lead_status") {
            getCurrentItem.answer = getSelection?.name
            getCurrentItem.key = getSelection?.value

            if (getLeadId.isNotEmpty()) {
                // Handler() binds to the current thread's looper, which is the main thread because
                // the subscriber uses ThreadMode.MAIN.
                Handler().postDelayed(Runnable {
                    getLeadIncharge(getLeadId)
                }, 1000)
            } else {

                formAdapter?.updateList(singleListData)

            }
            myPreferences?.saveStringValues(myPreferences!!.keyRefreshDetail, "yes")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ORDERLOST is also the request code used to start OrderFormScreen, and the result code is
        // compared with it. setActivityResult(true) makes the next addJsonDataInList skip its
        // favourite and form-updated posts once, because that method resets the flag after
        // checking it.
        if (resultCode == constants?.ORDERLOST!!) {
            setActivityResult(true)
            myPreferences?.saveStringValues(myPreferences!!.keyRefreshDetail, "yes")
            getValuesForForm()
        }
    }

    // Default Method For fragment
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Allows vector drawables to be loaded from resources before the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        mainView = inflater.inflate(R.layout.activity_create_form, container, false)
        // init runs after mainView is assigned because it looks up views inside it.
        init()
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with removal in onStop. A new receiver object is created on
        // each start, so the one removed in onStop is always the one registered most recently.
        EventBus.getDefault().register(this)
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the "selection" broadcast to this
        // receiver. actContext is already set, because init runs from onCreateView before onStart.
        actContext?.registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)

    }


    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        actContext?.unregisterReceiver(selectionBroadcast)
    }


    // INIT METHOD FOR VIEW
    private fun init() {
        // Creates all helpers and empty lists, then starts the form fetch. It also runs again from
        // the lead-status handler, which resets singleListData and the edit queue and rebuilds the
        // screen.
        constants = Constant()
        actContext = activity as Context
        myPreferences = MyPreferences(context!!)
        serviceApiPost = getAppContext(activity!!).serviceApiPost
        serviceApiGet = getAppContext(activity!!).serviceApiGet
        applicationContext = (activity?.application as MyApplication)
        formListData = ArrayList()
        singleListData = ArrayList()
        updateFormList = ArrayList()
        addCommentDialog = AddCommentDialog(actContext!!)
        leadToDealClass = LeadToDealClass(activity!!)
        getDynamicFormService = GetDynamicForm(context!!, constants?.eventFetchDynamicFormServer!!)
        // serviceApi and retrofitApi both use the app's POST service, the same one as
        // serviceApiPost.
        serviceApi = getAppContext(activity!!).serviceApiPost
        retrofitApi = getAppContext(activity!!).serviceApiPost

        slugValue = arguments?.getString(constants!!.itemName)
        getDataId = arguments?.getString(constants!!.itemId)

        // The same senior rule as in getDynamicForms: "yes" in any case or exactly "true" counts.
        if (arguments!!.containsKey(constants?.itemSenior)) {
            val senior_name = arguments?.getString(constants?.itemSenior)!!
            isSenior = senior_name.equals("yes", ignoreCase = true)
            if (senior_name == "true")
                isSenior = true
        }
        // On the first call formAdapter is still null, so this is skipped. When init runs again,
        // it reaches the adapter from the previous form.
        formAdapter?.setSeniorValue(isSenior)

        // Upper-cases the first character of the slug and keeps the rest, so "meeting" becomes
        // "Meeting".
        firstCapitalSlug =
            (slugValue!!.first().uppercaseChar()).toString() + slugValue.toString()
                .substring(1, slugValue.toString().length)
        mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)

        mainView.findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(actContext!!))
        // The form comes back asynchronously as an AnyEvent with eventFetchDynamicFormServer,
        // which getDynamicForms handles.
        getDynamicFormService?.getFormFromServer(slugValue!!, false)


        // A "from" argument switches the page tag given to GetDynamicForm from activity_edit to
        // wtp_activity_edit.
        if (arguments!!.getString("from") != null)
            getDynamicFormService?.checkFromWhichPage("wtp_activity_edit")
        else {
            getDynamicFormService?.checkFromWhichPage("activity_edit")
        }
        clickListeners()
        mainView.findViewById<TextNormal>(R.id.tvShowAll).visibility = View.GONE

    }

    // clicks Listeners for view
    private fun clickListeners() {
        mainView.findViewById<ImageView>(R.id.ivBack).visibility = View.GONE

        // The label is a two-way switch. While it offers the smart view, a tap shows only in-app
        // fields and changes the label to show all fields; the next tap restores the full list.
        mainView.findViewById<TextNormal>(R.id.tvShowAll).setOnClickListener {
            if (mainView.findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().lowercase()
                    .contains("smart")
            ) {
                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.show_all_fields)
                changeLayoutView(false)
            } else {

                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)
                changeLayoutView(true)
            }
        }

        // The tick button empties any leftover queue before it rebuilds it from the current diff.
        mainView.findViewById<ImageView>(R.id.ivTick).setOnClickListener {
            updateFormList.clear()
            matchEditValues()
        }
    }


    /*
     *   this method are used for get selection data from the selection screen
     *   get name value and posistion and check value exist or not if exist are remove the related value
     * */
    fun getSelectionValue(value: Selection) {
        // The Selection's position indexes singleListData, so it must refer to the current list.
        getSelection = value

        println("the Value of get Selection Method is -->> " + getSelection?.name)

        val itemPost = getSelection?.position
        getCurrentItem = singleListData[itemPost!!]
        // Changing a field that already has an answer clears the chain of fields that depend on
        // it, through removeRelatedValue.
        if (getCurrentItem.answer!!.isNotEmpty()) {
            removeRelatedValue(itemPost)
        }
        // Argument array for the comment and conversion dialogs: chosen name, chosen value, lead
        // id, field id, an event tag and a comment. The tags set below match the check strings
        // handled in onCheckLeadConversion.
        val itemMets = arrayOf<Any?>(
            getSelection?.name!!, getSelection?.value, getLeadId,
            getCurrentItem.id!!,
            "", ""
        )


        // Lead status has its own flow because it changes the lead rather than the activity.
        // Picking the current status again does nothing, "won" opens the lead-to-deal dialog, and
        // the lost statuses open OrderFormScreen. Any other status goes through the comment dialog
        // or straight to conversion.
        if (getCurrentItem.id == "lead_status") {
            var proType = ""
            val leadId = singleListData.firstOrNull { it.id == "lead_id" }
            val leadKey = leadId?.key
            if (getSelection!!.id.equals(getCurrentItem.key, ignoreCase = true)) {
                return
            } else if (getSelection!!.id.equals("won", true)) {
                leadToDealClass?.openDialog(itemMets, null, null, null, slugValue!!)

            } else {
                // Both the id and the value of the selection are checked against the three lost
                // statuses, ignoring case.
                if (getSelection!!.id.equals("order lost / delay", true) || getSelection!!.id.equals(
                        "order lost",
                        true
                    ) || getSelection!!.value.equals(
                        "order lost",
                        true
                    ) || getSelection!!.id.equals("order lost (reviewed)", true) || getSelection!!.value.equals(
                        "order lost / delay",
                        true
                    ) || getSelection!!.value.equals("order lost (reviewed)", true)
                )
                 {
                    // The package field's answer, when present, is passed to OrderFormScreen as
                    // the product.
                    val pack = singleListData.firstOrNull { it.id == "package" }
                    if (pack != null)
                        proType = pack.answer!!

                    val intent1 =
                        Intent(context, OrderFormScreen::class.java)
                    intent1.putExtra(getConstant()!!.slugValue, "order-lost")
                    intent1.putExtra(getConstant()!!.product, proType)
                    intent1.putExtra(getConstant()!!.leadId, leadKey)
                    intent1.putExtra(getConstant()!!.leadstatusnew, value.value)
                    // The result returns to onActivityResult, which reloads the activity when the
                    // result code is ORDERLOST.
                    startActivityForResult(intent1, constants?.ORDERLOST!!)
                } else {
                    itemMets[0] = getSelection!!.name!!
                    itemMets[1] = getSelection!!.id!!
                    itemMets[2] = getLeadId
                    itemMets[3] = getCurrentItem.id!!
                    itemMets[4] = "lead_status_change_activity"
                    itemMets[5] = makeRedComment(getSelection!!.name!!)

                    // Restores the probable purchase date before the lead status changes, in case
                    // it was set to "NA" earlier.
                    setPPdate()
                        // Moving away from a lost status always opens the comment dialog, tagged
                        // lead_status_refresh_act, with "Order Lost Removed" passed through
                        // makeRedComment as the comment.
                        if (getCurrentItem.key.equals("order lost / delay", true) || getCurrentItem.key.equals(
                                "order lost",
                                true
                            )
                            || getCurrentItem.key.equals("order lost (reviewed)", true)) {
                            itemMets[4] = "lead_status_refresh_act"
                            itemMets[5] = makeRedComment("Order Lost Removed")

                            addCommentDialog?.openDialog(
                                itemMets,
                                getSelection!!.comment_length!!, null, null, null, null, null, null
                            )
                        }else{
                        // For other statuses the selection's isComment flag decides whether a
                        // comment is asked for before the conversion request is sent.
                        val getComment = getSelection!!.isComment!!
                        if (getComment) {
                            addCommentDialog?.openDialog(
                                itemMets,
                                getSelection!!.comment_length!!,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                        } else {
                            leadToDealClass?.sendDataToServerForConversion(itemMets, slugValue!!)

                        }}


                }

            }
        } else {
            // Fields other than lead status are only changed locally here. They reach the server
            // on submit, when matchEditValues finds they differ from the snapshot.
            getCurrentItem.answer = getSelection!!.name
            getCurrentItem.key = getSelection!!.id
            formAdapter?.updateList(singleListData)
        }
    }

       /**
        * When the probable date's answer is "NA", it is restored from dateFormat, or from key when
        * dateFormat is empty or "NA". dateFormat is checked first, so key is used only if the
        * answer is still "NA" afterwards; for example, with dateFormat "" and key "d" the answer
        * becomes "d". getLeadIncharge fills both dateFormat and key.
        */
       fun setPPdate() {
        var ppDate = singleListData.firstOrNull { it.id == "probable_purchase_date" }
        if(ppDate?.answer=="NA" && ppDate.dateFormat!!.isNotEmpty()&& ppDate.dateFormat!="NA"){
            ppDate.answer=ppDate.dateFormat
        }
        if(ppDate?.answer=="NA" && ppDate.key!!.isNotEmpty()&& ppDate.key!="NA"){
            ppDate.answer=ppDate.key
        }
       }


    /*
   * this method are used for change the layout views show all and smart view
   **/

    private fun changeLayoutView(values: Boolean) {
        // true shows the full list. false shows only items whose inApp is true, so items with a
        // null inApp are left out. singleListData itself is never filtered.
        if (values) {
            formAdapter?.updateList(singleListData)
            showNoDataText(singleListData)
        } else {
            val inAppOnlyList = ArrayList<Form>()
            var count = 0
            for (item in singleListData) {
                if (singleListData[count].inApp == true) {
                    inAppOnlyList.add(item)
                }
                count++
            }
            Log.e("update list", "---3--")
            formAdapter?.updateList(inAppOnlyList)
            showNoDataText(inAppOnlyList)
        }

    }

    /*
     * this method are used for show no data present  text show on screen
     **/
    private fun showNoDataText(list: ArrayList<Form>) {
        // Shows the empty-state text when the list given has no items.
        if (list.isEmpty()) {
            mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            mainView.findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
        }

    }

    /*
      *   this method are used to get activity values .
      *
      * */
    private fun getValuesForForm() {
        // Loads one activity by id with a GET request. The request sends the login token, ccode,
        // activity_id and fixed call, single and trigger values, and the reply is handed to
        // addJsonDataInList.
        println("Get Value of Forms API   " + constants!!.baseUrlGet + "activity/get?uidKey=***" + "&ccode=" + getValueFromPreference(
            myPreferences!!.ccode
        ) + "&activity_id=" + getDataId + "&single=true&fill=" + arguments?.getString(constants!!.itemFillID) + "&trigger=activity_by_id&call=app")
        // The networking library is initialised before each request, with the app's own
        // OkHttpClient.
        AndroidNetworking.initialize(context, getAppContext(activity!!).okHttpClient)
        AndroidNetworking.get(constants!!.baseUrlGet + "activity/get")
            .addQueryParameter("uidKey", getValueFromPreference(myPreferences!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(myPreferences!!.ccode))
            .addQueryParameter("activity_id", getDataId)
            .addQueryParameter("call", "app")
            .addQueryParameter("single", "true")
            .addQueryParameter("trigger", "activity_by_id")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    addJsonDataInList(response!!)
                }

                // On a network or server error the progress dialog is closed and a toast is shown;
                // the list keeps its current values.
                override fun onError(anError: ANError?) {
                    hideProgress()
                    println("On Error is getValuesForForm " + anError?.errorBody)
                    toast(actContext!!, "Server Error! Please after some time")

                }
            })

    }

    /*
   * this method are used for add json data in list to show pre filled value in field
   * then check the related position values
   * and make the main list value
   **/
    private fun addJsonDataInList(response: JSONObject) {
        // Fills the form from the activity JSON, which may be wrapped in a "data" object. It also
        // posts the header and status events and records the lead id, the deal flag and the answer
        // snapshot.
        val responseJson =
            if (response.has("data")) response.getJSONObject("data") else response
        if (responseJson.has("star"))
            isStarred = responseJson.getBoolean("star")

        Log.e("activity_refresh------>",getActivityResult().toString())
        // When the reload follows an order-lost result, the favourite and form-updated events are
        // skipped this one time; the flag is always cleared afterwards.
        if(!getActivityResult())
        {
        EventBus.getDefault().post(isFavoriteEvent(isStarred, "activity_detail", slugValue));
        EventBus.getDefault().post(FormEventUpdated(true));}
        setActivityResult(false)
        if (responseJson.has("lead_incharge"))
            formAdapter?.setLeadInCharge(responseJson.getString("lead_incharge"))
        if (responseJson.has("lead_id"))
            getLeadId = responseJson.getString("lead_id")
        if (responseJson.has("is_deal"))
            isDeal = responseJson.getBoolean("is_deal")
        println("The Getting Lead Id " + getLeadId + " and Is Deal is " + isDeal)
        val iterKey = responseJson.keys()
        val title =  responseJson.getString("title")
        // Creator text comes from createby, then u_dataid_text_show, then the user name stored in
        // preferences.
        val createdby = if (responseJson.has("createby")) responseJson.getString("createby")
        else if (responseJson.has("u_dataid_text_show"))responseJson.getString("u_dataid_text_show")
        else myPreferences?.getStringValues(myPreferences!!.name, "")!!

        val email = if (responseJson.has("email")) responseJson.getString("email") else ""
        val phone = if (responseJson.has("phone")) responseJson.getString("phone") else ""
        val lead_id = if (responseJson.has("acc_id_text_show")) responseJson.getString("acc_id_text_show") else ""
        val assigned = if (responseJson.has("product_id_text_show")) responseJson.getString("product_id_text_show") else ""

        val ucCode = if (responseJson.has("uc_code")) responseJson.getString("uc_code")
        else myPreferences?.getStringValues(myPreferences!!.ccode, "")!!

        // date_from is converted to "dd/MMM/yyyy" for the header when it is not empty; an empty
        // value is passed as it is, and a missing key gives "".
        val dueDate =if (responseJson.has("date_from")){
            val dueDate1 =responseJson.getString("date_from")
            if (dueDate1.isNotEmpty())  dueDate1.convertedUtcIntoDate("dd/MMM/yyyy") else dueDate1}
        else
            ""
        val id = if (responseJson.has("acc_id")) responseJson.getString("acc_id") else ""


        // The header values built above are sent to the related page in a single event.
        EventBus.getDefault().post(
            RelatedPageEvent("activity_detail", phone, email,title, createdby
                , "Created by", lead_id , "", assigned,dueDate, id,ucCode
            )
        )
        // Each response key is matched to the form item with the same id. Keys with no matching
        // item are ignored, because every write goes through firstOrNull.
        while (iterKey.hasNext()) {
            val key = iterKey.next()

            val o = responseJson[key]
            // Array values are turned into comma-joined names for the answer and ids for the key,
            // and "uid" overrides "id" when both are present. For example,
            // [{id:"4",name:"A"},{uid:"9",name:"B"}] builds "A,B," and "4,9," before
            // removeCommaFromLastPos is applied.
            if (o is JSONArray) {
                var array: JSONArray
                var adminIds = ""
                var name = ""
                array = o
                for (i in 0 until array.length()) {
                    val jsonObject = array.getJSONObject(i)
                    var namevalue = ""
                    if (jsonObject.has("id")) {
                        namevalue = jsonObject.getString("id")
                    }
                    if (jsonObject.has("uid")) {
                        namevalue = jsonObject.getString("uid")
                    }
                    adminIds += namevalue + ","
                    name += jsonObject.getString("name") + ","
                }
                singleListData.firstOrNull { it.id == key }.also { form ->
                    form?.answer = name.removeCommaFromLastPos(0)
                    form?.key = adminIds.removeCommaFromLastPos(0)
                }
            } else {
                tempSingleList = ArrayList()
                // A key ending in _text_show holds display text. It goes to the field named by the
                // part before the suffix, and the raw value under that base name becomes the key,
                // so "lead_status_text_show" fills lead_status's answer.
                if (key.contains("_text_show")) {
                    val substring =
                        key.split("_text_show")
                    singleListData.firstOrNull { it.id == substring[0] }?.answer =
                        responseJson.getString(key)
                    if (responseJson.has(substring[0])) {
                        singleListData.firstOrNull { it.id == substring[0] }?.key =
                            responseJson.getString(substring[0])
                    }
                } else if (!responseJson.has("$key" + "_text_show")) {
                    val map_mod = responseJson.optString("lead_id_text_show")

                    // lead_quotation is written to the field with id lead_quatation. Its answer is
                    // the lead_id display text and its key is the package value.
                    if (key == "lead_quotation") {
                        singleListData.firstOrNull { it.id == "lead_quatation" }?.answer =
                            map_mod
                        singleListData.firstOrNull { it.id == "lead_quatation" }?.key =
                            responseJson.optString("package")
                    }

                    if (key == "lead_status") {

                        if (responseJson.has("lead_status")) {
                            singleListData.firstOrNull { it.id == key }?.answer =
                                o.toString()
                            singleListData.firstOrNull { it.id == key }?.key = o.toString()
                        }
                    }
                    if (key == "purpose") {
                            singleListData.firstOrNull { it.id == key }?.answer = o.toString()
                            singleListData.firstOrNull { it.id == key }?.key = o.toString()
                    }
                    // Followers show the names from the lead_followers_sales_array sibling, with
                    // the raw value kept as the key. Every other plain key falls into the else
                    // branch and gets its raw string as the answer.
                    if (key == "lead_followers_sales" && responseJson.has("lead_followers_sales_array")) {
                            val jsonArrayLeads = responseJson.optJSONArray("lead_followers_sales_array")
                            var mapS = ""
                            for (i in 0 until jsonArrayLeads.length()) {
                                val adminMap = jsonArrayLeads.get(i) as JSONObject
                                mapS +=adminMap.getString("name") + ","
                            }
                            mapS =mapS.removeSuffix(",")
                            singleListData.firstOrNull { it.id == key }?.answer = mapS
                            singleListData.firstOrNull { it.id == key }?.key = o.toString()
                    }else {

                        singleListData.firstOrNull { it.id == key }?.answer = o.toString()
                    }
                }

                // is_deal sets islead on the lead_id field to "1" for a deal and "2" otherwise,
                // but only when lead_id is also in the response.
                if(key=="is_deal"){
                    if (responseJson.has("lead_id")){
                        if(responseJson.getBoolean("is_deal"))
                            singleListData.firstOrNull { it.id == "lead_id" }?.islead = "1"
                        else   singleListData.firstOrNull { it.id == "lead_id" }?.islead = "2"

                    }

                }
            }

        }



        for (item in singleListData) {
            val relatedPosition = makeNullToEmpty(item.relatedPosition.toString())
            if (relatedPosition != "") {
                val itemKey = makeNullToEmpty(singleListData[relatedPosition!!.toInt()].key)
                if (itemKey != "") {
                    println("Key Value is  $itemKey and Position $relatedPosition")
                    singleListData[relatedPosition.toInt()].key = itemKey

                }

            }
            // Answers are appended in list order, so tempSingleList stays index-aligned with
            // singleListData for matchEditValues.
            val value = makeNullToEmpty(item.answer)!!
            tempSingleList.add(value)
        }



        // Status key "2" goes with "Closed" in this class, and a closed activity's status field is
        // locked.
        var activityStatus = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
        if (activityStatus != null) {
            if (activityStatus.key == "2") {
                activityStatus.totallyDisabled = true
            }
        }

        if (getLeadId.isEmpty() || isDeal) {
            val filedLeadStatus = singleListData.firstOrNull { it.id == "lead_status" }
            val filedProbable = singleListData.firstOrNull { it.id == "probable_purchase_date" }
            val filedConversion = singleListData.firstOrNull { it.id == "conversion_probability" }

        } else {
            println("Line No 510 and if condition")

        }
        // For a deal the lead-only fields are hidden, the quotation is also locked, and the
        // probable date becomes "NA". updateLeadData never sends a probable date of "NA".
        if(isDeal){
            var filedProbable = singleListData.firstOrNull { it.id == "probable_purchase_date" }
            filedProbable?.showInForm = false
            filedProbable?.answer ="NA"
            var filedConversion = singleListData.firstOrNull { it.id == "conversion_probability" }
            filedConversion?.showInForm = false
            var poos_lead_quatation = singleListData.firstOrNull { it.id == "lead_quatation" }
            poos_lead_quatation?.showInForm = false

            var poos_final_price = singleListData.firstOrNull { it.id == "final_price" }
            poos_final_price?.showInForm = false
            val filedQuotation = singleListData.firstOrNull { it.id == "lead_quatation" }
            filedQuotation?.totallyDisabled = true

        }

        formAdapter?.updateList(singleListData)
    // Posted after every load, with the complete list and the senior flag.
    EventBus.getDefault().post(ActivityStatusEvent(singleListData,isSenior,"dataAddedActivity"))
    }

    /**
     * This method are used for match update value is match or not,
     * check the required fields and the activity date against the activity status
     * and then collect the changed fields
     * in updateloopmethod method are run the loop one by one
     */
    fun matchEditValues(resheduleRelate: Boolean? = false): Boolean {

        // Walks singleListData and the snapshot by the same index. It returns true when a required
        // field is empty or the date rule fails, and false otherwise, including when changes were
        // queued and sending has started.
        updateFormList.clear()
        var count = 0
        for (item in singleListData) {
            val tempValue = tempSingleList[count]
            val itemValue = makeNullToEmpty(item.answer)
            println("Temp Answer  $tempValue  Real Answer  $itemValue")


            // A required field that is "" or "Select" stops the submit. Its cell is shown with the
            // error background if the row is on screen, the adapter is told about the error, and
            // post_error is posted.
            if (item.answer == "" || item.answer == "Select") {
                if (item.isRequired!!) {
                    val holder =
                        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                            .findViewHolderForAdapterPosition(count)
                    if (holder != null) {
                        val cellViewHolder = holder as FormAdapter.CellViewHolder
                        cellViewHolder.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                    }

                    // For a related re-schedule, a missing required field reloads the values when
                    // not in edit mode and returns without posting post_error.
                    if (resheduleRelate!!) {
                        if (!formAdapter!!.isEdit())
                            getValuesForForm()
                        formAdapter?.showError(count, true)
                        hideProgress()
                        return true
                    }
                    formAdapter?.showError(count, true)
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return true
                }
            }
            // "Select" counts as empty and "Re-Schedule" as "Reschedule", and the comparison
            // ignores case. A field that went from "Select" to "" is therefore not queued, while
            // one that went from "A" to "B" is.
            var itemMatch = itemValue
            if (itemMatch == "Select")
                itemMatch = ""
            if (itemMatch == "Re-Schedule")
                itemMatch = "Reschedule"
            var tempMatch = tempValue
            if (tempMatch == "Select")
                tempMatch = ""
            if (tempMatch == "Re-Schedule")
                tempMatch = "Reschedule"
            // The snapshot is updated as soon as a change is queued, before the server confirms
            // it.
            if (!tempMatch.equals(itemMatch, true)) {
                updateFormList.add(item)
                tempSingleList[count] = singleListData[count].answer!!
                ticketJson?.getJSONObject("_source")?.put(singleListData[count].id, singleListData[count].answer!!)
            }


            count++
        }

        // The date rule uses the adapter's complete list and parses date_from with yyyy-MM-dd, so
        // its answer must be in that form. On the same day as today neither check applies.
        val date_from = formAdapter?.getCompleteList()?.firstOrNull { it.id == "date_from" }

        val start_date = formAdapter?.getCompleteList()?.firstOrNull { it.id == "activity_ongoing_status" }

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val currentDate = sdf.parse(sdf.format(Date()))

        if(date_from!=null&&start_date!=null){
            val firstDate = sdf.parse(date_from!!.answer!!)
            if (!bothDateEqual(firstDate,currentDate)){
                val firstDate1 = sdf.parse(date_from!!.answer!!)
                // As the toast texts say, a date before today may not stay Pending and a date
                // after today may not be Closed. Either case posts post_error and nothing is sent.
                if (compareTWODates(firstDate1,currentDate)&&start_date.answer.equals("Pending",true)){
                    context?.let { toast(it, "Activity date is less than current date so Activity status must be Closed") }
                    Log.e("----post_error------>","2")
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return true
                }
                val firstDate2 = sdf.parse(date_from!!.answer!!)
               if(!compareTWODates(firstDate2,currentDate)&&start_date.answer.equals("Closed",true)){
                   context?.let { toast(it, "Activity date is greater than current date so Activity status must be Pending") }
                   Log.e("----post_error------>","3")
                   EventBus.getDefault().post(AnyEvent(false, "post_error"))
                   return true
               }
            }
        }


        Log.e("----matcheditttt------>",updateFormList.size.toString())
        // Only a non-empty queue shows progress and starts sending. With no changes, edit mode is
        // closed and "No Changes" is shown.
        if (updateFormList.size > 0) {
            showProgressDialog(context!!)
            println("the value of Update list is " + updateFormList.size)
            updateLoopMethod()
        } else {
            formAdapter?.isEditMethod(false)
            try {
                ivEdit!!.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }

            activity?.let { toast(it, "No Changes") }

        }

        return false
    }


    /* This method are used for send the update data to server one by
   one and check update array list size and post update value in list
   that is updated and check update successfully or not  **/
    private fun updateLoopMethod() {
        // The status field is always sent first wherever it sits in the queue, with finish true.
        // Other items go in queue order: probable date and conversion probability go to the lead
        // endpoint, everything else to the activity endpoint.
        if (updateFormList.size > 0) {
            val updatedStatus =
                updateFormList.firstOrNull { it.id == "activity_ongoing_status" }
            if (updatedStatus != null) {
                updatePurposeStatus(updatedStatus, true)
            } else {

                val item = updateFormList[0]
                if (item.id == "probable_purchase_date" || item.id == "conversion_probability")
                    updateLeadData(item)
                else
                    updateData(item)
            }
        } else {
            Log.e("GET DYNAMIC VALUES", "2-------")
            getValuesForForm()
            Log.e("ActvityDetail", "2-------")
            actContext?.let { toast(it, "Successfully update.") }
            formAdapter?.isEditMethod(false)
            try {
                ivEdit!!.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
            myPreferences?.saveStringValues(myPreferences!!.backActivityRefresh, "yes")
            hideProgress()
        }
    }

    /*
    * This method are used for the update activity fields
    update data sent on server and on success continue with the next changed field
    **/
    private fun updateData(item: Form) {

        // The stored key is sent when present; otherwise the shown answer is sent, for example a
        // free-text field with no key.
        var value = item.key
        val field = item.id
        if (makeNullToEmpty(value) == "")
            value = item.answer

        var call: Call<BasicResponse>? = null
        val map = HashMap<String, Any?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["field"] = field.toString()
        map["value"] = value.toString()
        map["call"] = "app"
        // These two fields belong to the lead, so they are sent with the lead id as mod_id instead
        // of the activity type and id.
        if (field == "probable_purchase_date" || field == "lead_status") {
            map["mod_id"] = getLeadId

        } else {
            map["activity_type"] = slugValue.toString()
            map["activity_id"] = getDataId.toString()
        }

        println("ACTIVITY update Value : " + map.filterKeys { it != "uidKey" })
        call = serviceApi?.callUpdateMetaFields(map)
        call?.enqueue(object : Callback<BasicResponse> {
            // A network failure only closes the progress dialog. The loop stops and the unsent
            // items stay in updateFormList.
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("ACTIVITY Meta Update on Error " + call.request().url())
                hideProgress()
            }

            override fun onResponse(call1: Call<BasicResponse>, response: Response<BasicResponse>) {
                val code = response.code()
                println("ACTIVITY Meta Update on SUCCESS : " + code + " and link is " + call1.request().url())
                // Only a 200 reply removes the sent head of the queue and moves on. A 401 opens
                // the unauthorised dialog and any other code shows a toast, and both stop the
                // loop.
                if (code == 200) {
                    updateFormList.removeAt(0)
                    Log.e("updated list-----", "1")

                    updateLoopMethod()

                } else if (code == 401) {
                    hideProgress()
                    context?.let {
                        unAuthorizeDialog(
                            it,
                            it.resources.getString(R.string.unauthorize_user)
                        )
                    }

                } else {
                    hideProgress()
                    context?.let { toast(it, "Internal server error. Please try again") }

                }

            }

        })

    }


    /*
 * This method are used for the Lead update  fields
 * this method are use for the update Probable purchase date of lead in activity detail
 * and update value on server and check for update successfully or not
 * and postValue in Event bus that is refresh to lead screen open
 * **/
    private fun updateLeadData(item: Form) {
        var value = item.key
        val field = item.id

        if (makeNullToEmpty(value) == "")
            value = item.answer
        // A probable date of "NA" is not sent. It counts as done: form-updated is posted and the
        // loop moves on.
        if (field == "probable_purchase_date" && value!! == "NA") {
            EventBus.getDefault().post(FormEventUpdated(true))

            // The method is also called from onProbableDateLeads outside the loop, and it removes
            // the first queued item whenever updateFormList is not empty.
            if (updateFormList.size > 0) {
                updateFormList.removeAt(0)
                updateLoopMethod()
            }

            return

        }
        var call: Call<BasicResponse>? = null
        val map = HashMap<String, Any?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["field"] = field.toString()
        map["value"] = value.toString()
        map["call"] = "app"
        // The lead id is taken from the lead_id field's key.
        var poos = singleListData.firstOrNull { it.id == "lead_id" }
        map["mod_id"] = "" + poos?.key

        // Probable date and conversion probability use the endpoint with meta; other lead fields
        // use the plain lead endpoint.
        if (field == "probable_purchase_date" || field == "conversion_probability") {
            Log.e("update---->", "lead1-----")
            call = serviceApi?.leadUpdatesOnActivityDetailWithMeta(map)
        } else {
            Log.e("update---->", "lead2-----")
            call = serviceApi?.leadUpdatesOnActivityDetail(map)
        }
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Lead in Activity meta Error " + call.request().url())
                hideProgress()
            }

            override fun onResponse(call1: Call<BasicResponse>, response: Response<BasicResponse>) {
                val code = response.code()
                println("Lead in Activity Meta SUCCESS : " + code + " and link is " + call1.request().url())
                // On 200, form-updated is posted so that the lead screen refreshes, and the submit
                // loop goes on.
                if (code == 200) {
                    Log.e("updated list-----", "2")
                    EventBus.getDefault().post(FormEventUpdated(true))

                    if (updateFormList.size > 0) {
                        updateFormList.removeAt(0)
                        updateLoopMethod()
                    }
                } else if (code == 401) {
                    hideProgress()
                    context?.let {
                        unAuthorizeDialog(
                            it,
                            it.resources.getString(R.string.unauthorize_user)
                        )
                    }

                } else {
                    hideProgress()
                    context?.let { toast(it, "Internal server error. Please try again") }

                }

            }

        })
    }

    /*
    * This method are used for update field in activity_ongoing_status
    * update server side value if success then refresh the status otherwise show error text
    * finish is used to close the edit mode after the update
    * * */
    fun updatePurposeStatus(form: Form, finish: Boolean) {

        // Sends only activity_ongoing_status, using the key when present and otherwise the answer;
        // for example, Cancelled sends "5".
        var value = form.key
        if (makeNullToEmpty(value) == "")
            value = form.answer
        var call: Call<BasicResponse>? = null
        val map = HashMap<String, Any?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["activity_ongoing_status"] = value.toString()
        map["call"] = "app"
        map["activity_type"] = slugValue.toString()
        map["activity_id"] = getDataId.toString()

        println("The Sending Map in Ongoing Status " + map.filterKeys { it != "uidKey" })
        call = serviceApi?.callUpdatePurposeStatus(map)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("ACTIVITY PURPOSE on Error " + call.request().url())
                hideProgress()

            }

            override fun onResponse(call1: Call<BasicResponse>, response: Response<BasicResponse>) {
                val code = response.code()
                println("ACTIVITY PURPOSE on SUCCESS : " + code + " and link is " + call1.request().url())
                if (code == 200) {

                    // From the submit loop (finish) the loop's end shows the toast.
                    if (!finish) actContext?.let { toast(it, "Successfully update.") }
                    myPreferences?.saveStringValues(myPreferences!!.keyRefreshList, "yes")
                    hideProgress()
                    // After a successful change to key "2" with the answer Closed, the status
                    // event is posted again and the status field is locked, as addJsonDataInList
                    // does on load.
                    if (form.key == "2") {
                        if(form.answer.equals(  "Closed",true)) {

                            EventBus.getDefault().post(ActivityStatusEvent(singleListData,isSenior,"dataAddedActivity"))
                            var activityStatus = singleListData.firstOrNull { it.id == "activity_ongoing_status" }
                            activityStatus?.totallyDisabled = true

                            formAdapter?.notifyDataSetChanged()

                        }
                    }
                    // Only callers passing finish=true (the submit loop) leave edit mode; the loop
                    // then drops the sent status and goes on with the other changed fields. The
                    // status-changing events pass false, so edit mode is kept.
                    if (finish) {
                        formAdapter?.isEditMethod(false)
                        try {
                            ivEdit!!.visibility = View.GONE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        myPreferences?.saveStringValues(myPreferences!!.backActivityRefresh, "yes")
                        // remove(form) takes this status item out of the queue wherever it sits,
                        // because updateLoopMethod may have picked it from any position.
                        updateFormList.remove(form)
                        updateLoopMethod()
                    }
                    // The timeline refresh is posted after every successful status update,
                    // whatever finish is.
                    EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
                } else if (code == 401) {
                    hideProgress()
                    context?.let {
                        unAuthorizeDialog(
                            it,
                            it.resources.getString(R.string.unauthorize_user)
                        )
                    }

                } else {
                    hideProgress()
                    context?.let { toast(it, "Internal server error. Please try again") }

                }

            }

        })
    }


    /**
     * Sends a change of stage from statusFrom to statusTo for one activity, with a user id and
     * comment, through the POST service. On success it shows the server's message, sets
     * keyRefreshList and redraws the list.
     */
    fun callApiOnSingleStatusUpdate(
        statusTo: String,
        statusFrom: String,
        activity_id: String,
        uid: String,
        comment: String,
        activityType:String,
        positionUpdate: Int) {
        showProgressDialog(context!!)

        var map = HashMap<String, Any?>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["activity_id"] = activity_id
        map["activity_type"] = activityType
        map["stageFrom"] = statusFrom
        map["uid"] = uid
        map["stageTo"] = statusTo
        map["comment"] = comment

        var call: Call<BasicResponse>? = serviceApiPost?.callUpdateSingleActivity(map)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("save user Wp Failure " + call.request().url() + " and Error is " + t.message)
            }

            override fun onResponse(call1: Call<BasicResponse>, response: Response<BasicResponse>) {
                println("save user Wp Success " + call1.request().url())
                hideProgress()
                // checkApiServerCode decides success from the HTTP code, given the host activity.
                val checkServerCode = checkApiServerCode(
                    activity!!,
                    response.code()
                )
                if (checkServerCode) {
                    activity?.let { toast(it, response.body()?.message!!) }
           Log.e("-Print hash data-", "-----1")
                    myPreferences?.saveStringValues(myPreferences!!.keyRefreshList, "yes")

                    formAdapter?.updateList(singleListData)
                    formAdapter?.notifyDataSetChanged()
                } else {
                    activity?.let {
                        toast(
                            it,
                            "Something went wrong. Please try again"
                        )
                    }
                }
            }
        })

    }

    //this method are used for Remove Realated value
    private fun removeRelatedValue(itemPost: Int) {
        // Clears every field in the dependency chain that starts at itemPost. It finds the first
        // field whose related equals this field's id, empties its answer and key, and recurses
        // from that field. For a chain where B depends on A and C on B, clearing from A empties B
        // and then C. The list is redrawn only when no further dependant is found.
        val getList = singleListData
        val getId = getList[itemPost].id

        val getRelatedId =
            singleListData.firstOrNull { makeNullToEmpty(it.related) == getId }
        if (getRelatedId != null) {
            val itemPosition = singleListData.indexOf(getRelatedId)
            getList[itemPosition].answer = ""
            getList[itemPosition].key = ""

            removeRelatedValue(itemPosition)
        } else {
            /*
*Update list
*/
            Log.e("update list", "---1--")
            formAdapter?.updateList(getList)
        }

    }

    /*
   * This method are used for get Lead Info data selected in ACTIVITY case
   * and refresh the lead status, probable purchase date and lead incharge values
   **/
    fun getLeadIncharge(leadId: String) {

        // Reloads the linked lead by id through the GET service and copies its lead status,
        // probable purchase date and lead incharge back into this form.
        val map = HashMap<String, Any>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["mod_id"] = leadId
        map["call"] = "app"
        map["trigger"] = "lead_by_id"
        map["single"] = "true"
        var call: Call<ResponseBody>? = null
        call = serviceApiGet?.callGetFormValuesResponse("leads", map)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call2: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("Lead Form Values Failure :-> " + call2.request().url() + " adn Error " + t.message)
                activity?.let {
                    toast(
                        it,
                        "Server Error! Please after some time"
                    )
                }
            }

            override fun onResponse(
                call2: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                println("Lead Form Values Success :-> " + call2.request().url())
                val daa = response.body()
                val code = response.code()
                // The reply is parsed only while the fragment is attached to an activity; the
                // progress dialog is closed in either case.
                if (activity != null) {
                    val checkServerCode = checkApiServerCode(activity!!, code)
                    if (checkServerCode) {
                        val object1 = JSONObject(daa?.string())
                        Log.e("data------->", object1.optJSONObject("_source").toString())
                        val lead_incharge =
                            object1.optJSONObject("_source").optString("lead_incharge")

                        // lead_status gets the display text as its answer and the raw status as
                        // its key, both read from _source.
                        singleListData.firstOrNull { it.id == "lead_status" }?.answer=
                            object1.optJSONObject("_source").optString("lead_status_text_show")
                        singleListData.firstOrNull { it.id == "lead_status" }?.key=
                            object1.optJSONObject("_source").optString("lead_status")

                        // The probable date goes into dateFormat and key but not into answer.
                        // setPPdate restores the answer from these when it is "NA".
                        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.dateFormat=
                            object1.optJSONObject("_source").optString("lead_probable_purchase_date")
                        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.key=
                            object1.optJSONObject("_source").optString("lead_probable_purchase_date")


                        formAdapter?.setLeadInCharge(lead_incharge)
                        formAdapter?.updateList(singleListData)

                    }
                }
                hideProgress()
            }
        })

    }



}
