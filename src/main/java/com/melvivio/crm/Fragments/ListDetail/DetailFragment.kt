/*
 * Shows one CRM record as a list of form rows and lets the user edit and save it. init reads the
 * slug and record id from the arguments and fetches the form schema. makeSingleList flattens its
 * forms, blocks and fields into singleListData, and checkValuesForInAppModules and
 * getRequiredPosition flag rows, link related rows and attach the FormAdapter. getValuesForForm,
 * or the "json" argument in edit mode, then fills the answers through addJsonDataInList. A save
 * either goes through matchEditValues, which queues changed rows in updateFormList for
 * updateLoopMethod to send one request at a time, or, for accounts, leads and contacts, through
 * getAllValues and one bulk request. EventBus subscribers, registered between onStart and onStop,
 * carry edit toggles, selections and lead status changes back into singleListData and start
 * reloads.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.CreatePackageEvent
import com.melvivio.crm.Event.EditButtonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.openPackage
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.ExtraFields
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.refreshDetail
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.classes.product.SelectionProduct
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.unAuthorizeDialog
import java.util.Calendar
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.Response.AuthResponse.Forms.Blocks
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.lockAllInchargeFields
import com.melvivio.crm.Utils.makeNullToBooleanForBoolean
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.util.ArrayList
import com.melvivio.crm.Event.LeadStatusEvent
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.adapters.FormAdapter.OkDialogCalled
import com.melvivio.crm.adapters.FormAdapter.cancelDialogCalled
import com.melvivio.crm.classes.OrderFormScreen
import com.melvivio.crm.Utils.makePreDefinedSlug
import com.melvivio.crm.custom.TextRegular
import okhttp3.ResponseBody
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.adapters.FormAdapter.CellViewHolder
import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.classes.details.ListDetailScreen
import org.json.JSONException

/**
 * Fills the detail form list from a record response, posts the header and status events, and hands
 * the updated forms to the adapter.
 *
 * Shows one record's form fields, validates edits and saves them either field by field through
 * updateFormList or in one bulk call. A successful save sets the refresh-list preference to "yes"
 * and posts EventBus events.
 */
class DetailFragment : Fragment() {
    /**
     * Both clients come from the application object in init. serviceApiGet serves the schema and
     * record reads, and serviceApiPost serves every update call below.
     */
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    /**
     * Built in init from the fragment's context, it holds the login token, company code and
     * refresh flags that every request reads. Utils also exposes a separate top-level
     * myPreference, which some methods use instead of this field.
     */
    var myPreferences: MyPreferences? = null

    companion object {
        /**
         * Being in the companion object, one value is shared by all instances. addJsonDataInList
         * replaces it with each loaded record, and onProbableDateLeads edits its "_source" in
         * place. Until the first load it is an empty object, on which getJSONObject("_source")
         * throws a JSONException, so those edits need a record to have been loaded.
         */
        var previousDataObject: JSONObject? = JSONObject()
    }

    /**
     * Holds the raw schema list returned by callGetForm. Each successful fetch replaces it, and
     * only makeSingleList and checkValuesForInAppModules read it.
     */
    lateinit var formListData: ArrayList<FormResponse>

    /**
     * The save/edit button handed over by an EditButtonEvent. It stays null until such an event
     * arrives, and until then the ?. calls skip hiding or relabelling it.
     */
    var ivEdit: TextView? = null
    private var actContext: Context? = null
    private var addCommentDialog: AddCommentDialog? = null
    private var constants: Constant? = null
    private var slugValue: String? = null
    private var firstCapitalSlug: String? = null
    private var getDataId: String? = null
    /**
     * Set after a lead status change or an order-lost result. The next addJsonDataInList reads it
     * once to post updateTimeline instead of the favourite and form events, then clears it.
     */
    var isactivityReslt: Boolean = false
    /**
     * Holds the flattened rows shown by the adapter, headers and fields in schema order. Selection
     * positions, tempSingleList and the adapter's completeList are all indexed against this list,
     * so rows must not be inserted or removed between a load and a save.
     */
    private lateinit var singleListData: ArrayList<Form>
    /**
     * Queue of rows changed since the last load. updateLoopMethod sends its head, and the head is
     * removed only after a successful response, so a failed request leaves the remaining rows
     * queued.
     */
    private lateinit var updateFormList: ArrayList<Form>
    /**
     * Holds the answers captured at load time, one per row of singleListData by index.
     * matchEditValues compares against it and writes back each answer it queues, so that answer is
     * not queued again.
     */
    private lateinit var tempSingleList: ArrayList<String>
    /**
     * getCurrentItem is the row that received the last selection and getSelection is that
     * selection. Later status events and onActivityResult reuse both.
     */
    private var getCurrentItem: Form? = null
    private var getSelection: Selection? = null
    private var formAdapter: FormAdapter? = null
    private lateinit var mainView: View
    private var extraFields: ExtraFields? = null
    private var leadToDealClass: LeadToDealClass? = null
    private lateinit var selectionBroadcast: SelectionBroadcast
    private var intentFilter: IntentFilter? = null
    /**
     * Set only in edit mode, from the "json" argument. matchEditValues writes each changed answer
     * into its "_source", and the save paths post it in an UpdateEvent.
     */
    private var ticketJson: JSONObject? = null
    /**
     * Set true after a successful save. eventStar uses it with refreshDetail to skip the reload it
     * would otherwise start.
     */
    var ifOnsameScreen = false
    /**
     * Both come from the record loaded by getValuesForForm: the full response JSON and the
     * "lead_incharge" value of its "_source". That value is sent with every LeadStatusEvent.
     */
    var Leadstatus = JSONObject()
    var lead_incargeId = ""
    /**
     * Taken from the record's "package" key and its display text. Both are passed to
     * SelectionProduct, and the name is shown in the package row in place of the raw id.
     */
    private var oldPacakageId = ""
    private var oldPackageName = ""

    /**
     * EventBus calls every subscriber method whose parameter type matches, so each AnyEvent posted
     * also reaches onCheckLeadConversion and onProbableDateLeads, and each method acts only on its
     * own check values. A null check value makes the log call throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragment(event: AnyEvent) {
        Log.e("Detail Fragment---->", event.check!!)
        // "change_all_data" swaps in a new argument Bundle and reruns init, which rebuilds every
        // list and fetches the schema for the new slug and id. "dealRatingAdded" reruns init with
        // the current arguments.
        if (event.check == "change_all_data") {
            this.arguments = event.data as Bundle
            this.init()
        } else if (event.check.equals("dealRatingAdded")) {
            this.init()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        // A successful conversion reopens the same record id under the "deals" slug. While this
        // instance is registered, the change_all_data event posted below also reaches its
        // updateFragment, which reruns init with that Bundle.
        if (event.check == "lead_conversion") {
            if (event.data == true) {
                val bundle = Bundle()
                bundle.putString(constant?.itemId, getDataId)
                bundle.putString(constant?.itemEmail, "")
                bundle.putString(constant?.itemPhone, "")
                bundle.putString(constant?.itemName, "deals")
                bundle.putString(constant?.itemFillID, "")
                EventBus.getDefault().post(AnyEvent(false, "edit_button"))
                EventBus.getDefault().post(AnyEvent(bundle, "change_all_data"))
                fetchFormFromService()

            } else {
                context?.toast("Something went wrong while we change Lead Status.")
            }
        } else if (event.check == "lead_status_change") {

            // event.data must be an Array<Any?> laid out like the one built in getSelectionValue,
            // and slugValue must already be set or the !! throws.
            val os = event.data as Array<Any?>
            leadToDealClass?.sendDataToServerForConversion(os, slugValue!!)

        } else if (event.check == "lead_status_refresh") {
            getCurrentItem?.answer = getSelection?.name
            getCurrentItem?.key = getSelection?.id
            singleListData.find { it.id == "lead_status" }?.answer = getCurrentItem?.answer
            singleListData.find { it.id == "lead_status" }?.key = getCurrentItem?.key
            if (formAdapter != null) {
                formAdapter?.updateList(singleListData)
                isactivityReslt = true
            }
            // Reload the form once the server has applied the status change
            Handler().postDelayed({
                fetchFormFromService()
            }, 2000)


        } else if (event.check == "lead_status") {
            // Handles the same update only when the event's slug matches this screen's slug,
            // ignoring case, and starts no reload.
            if (slugValue.equals(event.slugIs, true)) {
                getCurrentItem?.answer = getSelection?.name
                getCurrentItem?.key = getSelection?.id
                singleListData.find { it.id == "lead_status" }?.answer = getCurrentItem?.answer
                singleListData.find { it.id == "lead_status" }?.key = getCurrentItem?.key
                if (formAdapter != null) {
                    formAdapter?.updateList(singleListData)
                    isactivityReslt = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditButtonEvent(event: EditButtonEvent) {
        // Only events with class type "normal" are handled. A true boolValue means save: the list
        // refresh flag is set to "yes", then accounts, leads and contacts are saved in one bulk
        // call by getAllValues and other slugs field by field by matchEditValues. A false
        // boolValue means enter edit mode: both refresh flags are cleared, the adapter turns
        // editable and the button shows a tick labelled "Save".
        if (event.classType == "normal") {
            val boolValue = event.boolValue
            ivEdit = event.ivEdit
            if (boolValue) {
                Log.e("save form click", "------")
                myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                if (slugValue == "accounts" || slugValue == "leads" || slugValue == "contacts") {
                    getAllValues()
                } else {
                    matchEditValues()
                }

            } else {

                myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "")

                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!, "")
                formAdapter?.isEditMethod(!boolValue)
                ivEdit?.visibility = View.VISIBLE
                // context!! throws if the fragment is detached when the event arrives.
                ivEdit?.setCompoundDrawablesWithIntrinsicBounds(context!!.getDrawable(R.drawable.white_tick), null, null, null)
                ivEdit?.text = "Save"


            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventStar(event: EventDetail) {
        // Only events for accounts, leads and contacts are handled, and an open edit is closed
        // first by posting edit_button_info.
        if (event.slug == "accounts" || event.slug == "leads" || event.slug == "contacts") {
            // After a save on this screen with refreshDetail set, the flag is cleared so the fetch
            // at the end is skipped. For example, ifOnsameScreen true and refreshDetail true leave
            // refreshDetail false, and fetchFormFromService is not called.
            if (ifOnsameScreen && refreshDetail) {
                refreshDetail = false
            }
            if (formAdapter?.isEdit == true) {
                EventBus.getDefault().post(AnyEvent(false, "edit_button_info"))

            }

            // While this screen shows a contact, the event's slug and id are ignored. Otherwise
            // they replace the current ones and are pushed to the adapter. slugValue!! throws if
            // init has not run.
            if (!(slugValue!!.equals("contacts", true))) {
                slugValue = event.slug
                getDataId = event.id
                if (formAdapter != null) {
                    formAdapter?.setDataId(getDataId!!)
                    formAdapter?.addFormSlug(slugValue!!)
                }
                if (refreshDetail) {
                    fetchFormFromService()
                }

            }

        }
    }


    private var isStarred: Boolean? = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun packageOpen(openPack: openPackage) {
        Log.e("open package--->", openPack.toString())
        // The account row's key is sent as acc_id, and the key of the row at the tapped adapter
        // position is sent as product_id. completeList and that row must exist, or the !! throws.
        val accountForm = formAdapter?.completeList?.firstOrNull { it.id == "acc_name" }

        context?.apply {
            startActivity(
                Intent(
                    this@DetailFragment.context,
                    SelectionProduct::class.java
                ).putExtra("position", openPack.adapterPostion)
                    .putExtra("acc_id", accountForm?.key).putExtra("product_id", formAdapter?.completeList?.get(openPack.adapterPostion)!!.key)
                    .putExtra("slug", slugValue)
                    .putExtra("updatePackage", true).putExtra("leadId", getDataId)
                    .putExtra("old_packageId", oldPacakageId)
                    .putExtra("old_name", oldPackageName)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createPackage(event: CreatePackageEvent) {
        // Marks the list for refresh, reloads this record's schema and values, and tells listeners
        // the form changed.
        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
        fetchFormFromService()
        EventBus.getDefault().post(FormEventUpdated(true))

    }

    /**
     * Sends the row's key as the ongoing status, or its answer when the key is empty. For example,
     * key "" and answer "open" send "open".
     */
    private fun updatePurposeStatus(form: Form) {
        val status = if(form.key.makeNullToEmpty() == ""){
            form.answer
        }else{
            form.key
        }
        val purposeMap = hashMapOf<String,String>()
        purposeMap["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        purposeMap["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        purposeMap["activity_ongoing_status"] = status.toString()
        purposeMap["call"] = "app"
        purposeMap["activity_type"] = slugValue.toString()
        purposeMap["activity_id"] = getDataId.toString()
        println("The Sending Map in Ongoing Status $purposeMap")
        val serviceCall = serviceApiPost?.callUpdatePurposeStatus(purposeMap)
        serviceCall?.enqueue(object : Callback<BasicResponse> {
            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                val code = response.code()
                println("ACTIVITY PURPOSE on SUCCESS : $code and link is ${call.request().url()}")
                when {
                    code == 200 -> {
                        // A 200 drops the head of updateFormList and continues updateLoopMethod,
                        // so this call shares the queue with updateDataOnServer. With an empty
                        // queue, removeAt(0) throws IndexOutOfBoundsException.
                        updateFormList.removeAt(0)
                        updateLoopMethod()
                    }
                    code == 401 -> {
                        hideProgress()
                        context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                    }
                    else -> {
                        hideProgress()
                        context?.toast("Internal server error. Please try again")
                    }
                }
            }

            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("ACTIVITY PURPOSE on Error ${call.request().url()}")
                hideProgress()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProbableDateLeads(events : AnyEvent){
        // "ok_date" carries a Calendar. Both answer and dateFormat get its UTC string, the value
        // is stored in previousDataObject's "_source", and the date is saved on its own through
        // updateLeadData. If no probable_purchase_date row exists, the !! throws.
        if(events.check=="ok_date"){
            val probablePurchaseDate =singleListData.firstOrNull { it.id == "probable_purchase_date" }
            probablePurchaseDate?.answer = getUtcTime(events.data as Calendar)
            probablePurchaseDate?.dateFormat = getUtcTime(events.data as Calendar)
            formAdapter?.updateList(singleListData)
            previousDataObject?.getJSONObject("_source")?.let {
                it.put("probable_purchase_date",probablePurchaseDate?.answer)
            }
            // getJSONObject returns the object already held, so this put stores the same object
            // again under "_source".
            previousDataObject?.put("_source",previousDataObject?.getJSONObject("_source"))
            updateLeadData(probablePurchaseDate!!)
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
        }else if(events.check =="lead_status"){
            val leadStatus =  singleListData.firstOrNull { it.id == "lead_status" }
            // The stored status must exist in "_source", or getString throws. For the four closed
            // statuses listed, the form is reloaded. For any other status, the row's key and text
            // are copied into "_source" and both refresh flags are set without a reload.
            val finalJson =  previousDataObject?.getJSONObject("_source") ?: throw NullPointerException()
            val checkList = arrayListOf("no requirement","order lost / delay","plan drop","order lost")
            if(checkList.contains(finalJson.getString("lead_status"))){
                fetchFormFromService()
            }else{
                finalJson.put("lead_status",leadStatus?.key)
                finalJson.put("lead_status_text_show",leadStatus?.answer)
                previousDataObject?.put("_source",finalJson)
                myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!,"yes")
            }
        }
        // Checked apart from the branches above, but its check value differs from theirs, so at
        // most one branch runs per event.
        if (events.check == "updateData"){
            val formData = events.data as ArrayList<Form>
            val assignedTo =  formData.firstOrNull {
                it.id == "lead_followers_sales"
            }
            if(assignedTo!=null){
                singleListData.firstOrNull {
                    it.id == "lead_followers_sales"
                }?.answer = assignedTo.answer
                singleListData.firstOrNull {
                    it.id == "lead_followers_sales"
                }?.key = assignedTo.key

                // The comma lists are split, trimmed and paired by index. For example, answer "A,
                // B" and key "7,9" give [{"name":"A","uid":"7"},{"name":"B","uid":"9"}]. The loop
                // counts names, so the key list must hold at least as many entries, or get(x)
                // throws.
                val assignedToKey = assignedTo.key?.split(",")?.map { value -> value.trim() }
                val assignedToName = assignedTo.answer?.split(",")?.map { value -> value.trim() }

                val assignedArray = JSONArray()
                for(x in 0..assignedToName?.size!!-1){
                    val sendAssignedUser = JSONObject()
                    sendAssignedUser.put("name",assignedToName.get(x))
                    sendAssignedUser.put("uid",assignedToKey?.get(x))
                    assignedArray.put(sendAssignedUser)
                }
                previousDataObject?.getJSONObject("_source")?.let {
                    it.put("lead_followers_sales_array",assignedArray)
                }
                previousDataObject?.put("_source",previousDataObject?.getJSONObject("_source"))
                myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!,"yes")
            }
        }
    }


    /**
     * init looks up views in mainView, so it has to run after the layout is inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        mainView = inflater.inflate(R.layout.activity_create_form, container, false)
        init()
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // actContext is set by init in onCreateView, which runs before onStart.
        // RECEIVER_NOT_EXPORTED limits the "selection" receiver to broadcasts sent from within
        // this app.
        EventBus.getDefault().register(this)
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this)
        actContext?.registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onStop() {
        // Both registrations are undone here, so while stopped the fragment receives neither
        // events nor selection broadcasts.
        EventBus.getDefault().unregister(this)
        super.onStop()
        actContext?.unregisterReceiver(selectionBroadcast)
    }

    /**
     * Each call starts from empty lists, so rows, queued updates and snapshots from an earlier
     * record are dropped. slugValue must be non-empty, because first() throws on an empty string.
     * For example, "leads" gives firstCapitalSlug "Leads".
     */
    private fun init() {

        constants = Constant()
        actContext = activity as Context
        formListData = ArrayList()
        singleListData = ArrayList()
        updateFormList = ArrayList()
        extraFields = ExtraFields(context!!)
        myPreferences = MyPreferences(context!!)
        addCommentDialog = AddCommentDialog(activity!!)
        leadToDealClass = LeadToDealClass(activity!!)
        serviceApiPost = activity!!.getAppContext().serviceApiPost
        serviceApiGet = activity!!.getAppContext().serviceApiGet
        slugValue = arguments?.getString(constants!!.itemName)
        getDataId = arguments?.getString(constants!!.itemId)
        firstCapitalSlug = Character.toUpperCase(slugValue!!.first()).toString() + slugValue!!.substring(1, slugValue!!.length)
        mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)
        mainView.findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(actContext?.changeTopBarColor()!!)

        Log.e("initiate-----", refreshDetail.toString())

        fetchFormFromService()
        clickListeners()
        // The toggle's label is set above, but the toggle itself stays hidden here.
        mainView.findViewById<TextNormal>(R.id.tvShowAll).visibility = View.GONE
    }
    private fun clickListeners() {

        mainView.findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        // The label decides the mode. While it contains "smart", a tap shows only in-app rows and
        // switches the label to show_all_fields, and the next tap restores every row.
        mainView.findViewById<TextNormal>(R.id.tvShowAll).setOnClickListener {
            if (mainView.findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase().contains("smart")) {
                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.show_all_fields)
                changeLayoutView(false)
            } else {
                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)
                changeLayoutView(true)
            }
        }
        // The tick button saves field by field through matchEditValues, whatever the slug.
        mainView.findViewById<ImageView>(R.id.ivTick).setOnClickListener {
            matchEditValues()
        }

    }
    private fun fetchFormFromService() {
        val hashMap = HashMap<String, Any>()
        // Only the form name goes with the credentials, so the schema depends on the slug and not
        // on the record id.
        hashMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hashMap["form"] = slugValue.toString()
        val call = serviceApiGet?.callGetForm(hashMap)
        call?.enqueue(object : Callback<ArrayList<FormResponse>?> {
            override fun onFailure(call: Call<ArrayList<FormResponse>?>, t: Throwable) {
                hideProgress()
                println("Activity Edit Form fetch Failure :-> ${call.request().url()} adn Error ${t.message}")
            }

            override fun onResponse(call: Call<ArrayList<FormResponse>?>, response: Response<ArrayList<FormResponse>?>) {
                println("Activity Edit Form fetch Success :-> ${call.request().url()}")
                val statusCode = response.code()
                val fragmentContext = context
                // The null check drops responses that arrive after the fragment has left its host,
                // and a failure only hides progress. body()!! throws on an empty body. On success,
                // refreshDetail is cleared and the rows are rebuilt, which in turn loads the
                // record values.
                if (fragmentContext != null && checkApiServerCode(fragmentContext, statusCode)) {
                    formListData = response.body()!!
                    refreshDetail= false
                    makeSingleList()
                }
            }
        })
    }

    /**
     * Collects the names of headers whose fields are all hidden in the app and passes them to
     * matchWithSingleList. A block with no field shown in the app adds its name. A form adds its
     * own name when no field in its blocks, or in its direct fields if it has no blocks, is shown.
     * For example, a form "F" whose single block "B" has only fields with fieldshowinApp false
     * adds "B" and "F". blocks must be non-null, and fields too for forms without blocks.
     */
    private fun checkValuesForInAppModules() {

        val stringList = ArrayList<String>()

            for (data in formListData) {
                val fieldList = data.fields
                // Set once any field of this form (or of any of its blocks) is shown in the app
                var addThisValue = false
                val blocks = data.blocks

                if (blocks?.size!! > 0)
                {
                    for (block in blocks ) {
                        var blockInApp = false
                        // An empty block is listed here and again below, since blockInApp stays
                        // false. The repeated name only repeats the same flag change.
                        if (block.fields != null &&  block.fields!!.size == 0) {
                            stringList.add(block.name.toString())
                            println("If Block is 0-> ${block.name}  Header Name is ->  ${data.name}")
                        }
                        for (field in block.fields!!) {
                            val value = makeNullToBoolean(field.fieldshowinApp.toString())
                            println("Converted Boolean value is $value   And Getting vaklue is  ${field.fieldshowinApp}")
                            if (value == true) {
                                addThisValue = true
                                blockInApp = true
                            }
                        }
                        if (!blockInApp) {
                            stringList.add(block.name.toString())
                            println("Block if app Bool is false -> ${block.name}  Header Name is ->  ${data.name}")
                        }
                    }
                    if (!addThisValue) {
                        stringList.add(data.name.toString())
                        println("Main If conditions ->  ${data.name}")
                    }
                } else {

                    for (field in fieldList!!) {
                        val value = makeNullToBoolean(field.fieldshowinApp.toString())
                        println("Converted Boolean value is $value   And Getting vaklue is  ${field.fieldshowinApp}")

                        if (value!!) {
                            addThisValue = true
                        }
                    }
                    if (!addThisValue) {
                        stringList.add(data.name.toString())
                        println("Main else condition ->  ${data.name}")
                    }
                }


            }
            matchWithSingleList(stringList)
            println("List All Variables-->>  $stringList")

    }
    /**
     * Matching is by label, so every row whose name equals a listed header gets inApp false,
     * including a field with the same label. The layout manager is then set, and
     * getRequiredPosition builds or refreshes the adapter.
     */
    private fun matchWithSingleList(list: ArrayList<String>) {

        for (name in list) {
            singleListData.forEachIndexed { index, singleList ->
                if (singleList.name == name) {
                    println("matched item ==  ${singleList.name}")
                    singleListData[index].inApp = false
                }
            }
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(actContext, RecyclerView.VERTICAL, false)
        getRequiredPosition()

    }

    /**
     * Rebuilds singleListData from formListData. Each form not hidden in the form gives a
     * main_header row, then each block gives a child_header row followed by its fields, then the
     * form's direct fields follow. Fields with fieldshowinForm false get no row. ExtraFields then
     * adds slug-specific rows before the in-app pass runs.
     */
    private fun makeSingleList() {
        singleListData = ArrayList<Form>()

        // The adapter is told about the change while the new list is still empty.
        formAdapter?.notifyDataSetChanged()

        var i = 0
        for (forms in formListData) {

            ///Handle Hide form Section Start/////
            val nestedFormData = Form()
            val hideInForm = formListData.get(i).hideinForm
            val hideInEdit = formListData.get(i).hideinEdit

            if (!hideInForm) {

                //check if repeat data is saved
                val repetedId = formListData.get(i).id
                val isRepeat = formListData.get(i).isRepeat

                if (formListData.get(i).name.equals("Financials")) {
                }
                nestedFormData.name = formListData.get(i).name!!
                nestedFormData.type = "main_header"
                nestedFormData.parameter = false
                nestedFormData.required = false
                nestedFormData.inApp = true
                singleListData.add(nestedFormData)
                var nestedFieldArray: ArrayList<Fields>? = formListData.get(i).fields
                var nestedBlockArray: ArrayList<Blocks> = formListData.get(i).blocks!!
                //blocks
                for (nestedChild in nestedBlockArray) {
                    val nestedList = Form()
                    nestedList.name = nestedChild.name!!
                    nestedList.type = "child_header"
                    nestedList.parameter = false
                    nestedList.required = false
                    nestedList.inApp = true
                    singleListData.add(nestedList)
                    var nestedFieldChildArray: ArrayList<Fields> = nestedChild.fields!!
                    for (innerFields in nestedFieldChildArray) {
                        val innerNestedList = Form()

                        // A "Select" option with value "static_key" is inserted at index 0 of the
                        // schema's own options list. The save paths turn that key back into an
                        // empty key and answer.
                        if (innerFields.fieldType == "select") {
                            var optionsDefaultUnselect: ArrayList<Options>? = innerFields.options
                            var dummyBlankOption = Options()
                            dummyBlankOption.label = "Select"
                            dummyBlankOption.value = "static_key"
                            dummyBlankOption.isDefault = false
                            optionsDefaultUnselect?.add(0, dummyBlankOption)
                            innerFields.options = optionsDefaultUnselect
                        }
                        innerNestedList.name = innerFields.customLabel!!
                        innerNestedList.id = innerFields.name!!
                        innerNestedList.type = innerFields.fieldType!!
                        innerNestedList.field = innerFields
                        innerNestedList.related = innerFields.relatedField
                        innerNestedList.parameter = true
                        innerNestedList.required = innerFields.required
                        innerNestedList.inApp = innerFields.fieldshowinApp
                        innerNestedList.metafield = innerFields.metafield
                        innerNestedList.hideinEdit = formListData.get(i).hideinEdit
                        innerNestedList.showLogics = innerFields.showLogics!!

                        // For blocks named in lockAllInchargeFields, each field is prefilled with
                        // the stored user id and name and fully disabled.
                        if (lockAllInchargeFields().contains(nestedChild.name)) {
                            innerNestedList.key = myPreferences?.getStringValues(myPreferences?.dataId!!)
                            innerNestedList.answer = myPreferences?.getStringValues(myPreferences?.name!!)
                            innerNestedList.totallyDisabled = true
                        }

                        if (innerFields.fieldshowinForm) {
                            singleListData.add(innerNestedList)
                        }
                    }

                }
                //end blocks
                //fields
                for (nested in nestedFieldArray!!) {
                    val nestedList = Form()

                    if (nested.fieldType == "select") {
                        var optionsDefaultUnselect: ArrayList<Options>? = nested.options
                        var dummyBlankOption = Options()
                        dummyBlankOption.label = "Select"
                        dummyBlankOption.value = "static_key"
                        dummyBlankOption.isDefault = false
                        optionsDefaultUnselect?.add(0, dummyBlankOption)
                        nested.options = optionsDefaultUnselect
                    }

                    // Required direct fields always get inApp true, and the others follow
                    // fieldshowinApp through makeNullToBooleanForBoolean.
                    nestedList.id = nested.name!!
                    nestedList.field = nested
                    nestedList.parameter = true
                    nestedList.name = nested.customLabel!!
                    nestedList.type = nested.fieldType!!
                    nestedList.trigger = nested.trigger!!
                    nestedList.required = nested.required
                    nestedList.related = nested.relatedField

                    ///Check Hide fields in Form
                    nestedList.showInForm = nested.fieldshowinForm

                    ///Check Hide fields in App
                    nestedList.inApp = if (nested.required!!) true else
                        makeNullToBooleanForBoolean(nested.fieldshowinApp)!!

                    nestedList.hideinEdit = hideInEdit

                    //check if repeat data is saved
                    nestedList.repeat = isRepeat
                    nestedList.repeatId = repetedId!!
                    nestedList.showLogics = nested.showLogics!!

                    nestedList.fieldfilter = nested.fieldfilter
                    nestedList.autocompleteType= nested.autocompleteType


                    // Direct fields named in lockAllInchargeFields are prefilled with the stored
                    // user id and name, fully disabled and always shown in the app.
                    if (lockAllInchargeFields().contains(nested.name)) {
                        nestedList.key = myPreferences?.getStringValues(myPreferences?.dataId!!)
                        nestedList.answer = myPreferences?.getStringValues(myPreferences?.name!!)
                        nestedList.totallyDisabled = true
                        nestedList.inApp = true
                    }

                    // The identity comparison marks only the last direct field of a repeating
                    // form.
                    if (isRepeat && nested === nestedFieldArray.last()) {
                        nestedList.alreadyRepeated = true
                    }

                    if (nested.fieldshowinForm) {
                        singleListData.add(nestedList)
                    }

                }
            }

            i = i + 1
        }

        // ExtraFields adds rows for accounts, for leads (order-lost rows and then detail rows) and
        // for deals. Other slugs get none.
        if(slugValue == "accounts"){
            extraFields?.addExtraFieldsInDetailPage(singleListData)
        }
        else if(slugValue == "leads"){
            extraFields?.addOrderLostFieldsLeads(singleListData)
            extraFields?.addExtraFieldsInDetailPageLeads(singleListData)
        }
        else if(slugValue == "deals"){
            extraFields?.addExtraFieldsInDetailPageDeals(singleListData)
        }


        //End List

        checkValuesForInAppModules()
    }

    /**
     * First records, in each row with a related id, the index of the row it depends on. The
     * adapter is created once and reused by later loads, and each call pushes the record id, slug
     * and view mode to it. Without an "edit" argument the values come from the server, and with
     * one they come from the "json" argument.
     */
    private fun getRequiredPosition() {
        var currentPos: Int = 0
        for (singleList in singleListData) {
            if (singleList.related != null && singleList.related != "") {
                setRelatedPosition(singleList.related!!, currentPos)
            }
            currentPos++
        }

        if (formAdapter == null) {
            var singleCurList = ArrayList<Form>()
            formAdapter = FormAdapter(activity!!, singleCurList,false)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = formAdapter
        }
        formAdapter?.checkFormMode(false)
        formAdapter?.setDataId(getDataId!!)
        formAdapter?.addFormSlug(slugValue!!)

        if (slugValue!!.equals("deals")) {
            formAdapter?.editFinacial(checkForEdit(activity!!, "financial"))
        }


        formAdapter?.setClassnameForSelectionScreen("list_detail")
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The cast requires FormAdapter to implement StickyHeaderDecoration.StickyHeaderInterface.
        recyclerView.addItemDecoration(StickyHeaderDecoration(formAdapter!! as StickyHeaderDecoration.StickyHeaderInterface))
        showNoDataText(singleListData)
        if (!arguments!!.containsKey("edit")) {
            val topBar = mainView.findViewById<RelativeLayout>(R.id.topBar)
            topBar.visibility = View.GONE
            getValuesForForm()
        } else {
            val topBar = mainView.findViewById<RelativeLayout>(R.id.topBar)
            topBar.visibility = View.VISIBLE
            formAdapter?.isEditMethod(true)
            val name = mainView.findViewById<TextNormal>(R.id.titleName)
            name.setText("$firstCapitalSlug Info")
            val showAll = mainView.findViewById<TextNormal>(R.id.tvShowAll)
            showAll.visibility = View.GONE
            // In edit mode, "json" must hold record JSON with a "_source" object. Email and phone
            // are blanked there before the rows are filled.
            ticketJson = JSONObject(
                arguments?.getString("json")
            )
            ticketJson?.getJSONObject("_source")?.put("email", "")
            ticketJson?.getJSONObject("_source")?.put("phone", "")
            addJsonDataInList(ticketJson!!)
        }

    }

    @Synchronized
    private fun setRelatedPosition(
        relatedValue: String,
        pos: Int
    ) {
        var currentPos: Int = 0

        for (singleList in singleListData) {
            if (relatedValue == singleList.id) {
                singleListData.get(pos).relatedPosition = currentPos
                break
            }
            ++currentPos
        }
    }

    /**
     * Only the order-lost result code is handled, from the OrderFormScreen started in
     * getSelectionValue. The chosen status is written into its row, the new key is posted after
     * one second, and the form is reloaded with isactivityReslt set, so the reload posts
     * updateTimeline.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == constants!!.getORDERLOST()!!) {
            var item = getSelection?.position
            // a position of -20 stands for the lead status field
            if (item != null && item == -20) {
                val leadStatus = singleListData.firstOrNull { it.id == "lead_status" }
                if (leadStatus != null) item = singleListData.indexOf(leadStatus)
            }
            // item!! and getSelection!! require an earlier getSelectionValue.
            getCurrentItem = singleListData[item!!]
            getCurrentItem!!.answer = getSelection!!.name
            getCurrentItem!!.key = getSelection!!.id
            formAdapter?.updateList(singleListData)

            val handler = Handler()
            handler.postDelayed(Runnable {
                EventBus.getDefault()
                    .post(LeadStatusEvent("", getCurrentItem!!.key!!, lead_incargeId, "dataUpdate")) }, (1 * 1000).toLong())
            isactivityReslt = true
            fetchFormFromService()
        }

    }


    //post selected values
    fun getSelectionValue(value: Selection) {
        // value.position is an index into singleListData. Rows other than lead_status take the new
        // name and id at once. The lead_status row is left unchanged here and is updated later by
        // the lead_status and lead_status_refresh events.
        getSelection = value
        //here get the current item and then some data from that.
        var item = value.position
        // a position of -20 stands for the lead status field
        if (item != null && item == -20) {
            val leadStatus = singleListData.firstOrNull { it.id == "lead_status" }
            if (leadStatus != null) item = singleListData.indexOf(leadStatus)
        }
        getCurrentItem = singleListData[item!!]
        // Replacing an existing answer clears the rows that depend on this one. answer!! throws on
        // a null answer.
        if (getCurrentItem!!.answer!!.length > 0){
            removeRelatedValue(item)
        }
        // The array layout shared with LeadToDealClass and AddCommentDialog is name, id, record
        // id, field id, refresh event tag and comment. The last two stay empty unless replaced
        // below.
        var array = arrayOf<Any?>(
            getSelection!!.name!!,
            value.id!!,
            getDataId,
            getCurrentItem!!.id!!, "", ""
        )
        if (getCurrentItem!!.id.equals("lead_status")) {
            Log.e("current item----->", "${getCurrentItem!!.key}--------new-------${getSelection?.id}")
            // Picking the status already stored does nothing. "won" opens the lead-to-deal dialog,
            // whose cancel posts the old key and whose OK posts the new one.
            if(!getSelection?.id.equals(getCurrentItem!!.key, true)) {
                if(getSelection?.id.equals("won", true)) {
                    if (leadToDealClass != null){
                        leadToDealClass!!.openDialog(
                            array,
                            object : cancelDialogCalled {
                                override fun setLastValue(last: Int) {
                                    EventBus.getDefault().post(
                                        LeadStatusEvent("", getCurrentItem!!.key!!, lead_incargeId, "dataUpdate")
                                    );
                                }
                            },
                            object : OkDialogCalled {
                                override fun updateData() {
                                    EventBus.getDefault().post(
                                        LeadStatusEvent(
                                            "", getSelection!!.id!!, lead_incargeId, "dataUpdate"
                                        )
                                    );
                                }
                            },
                            item,
                            slugValue!!
                        )
                    }

                }
               else if(getSelection?.id.equals("order lost / delay", true) || getSelection?.id.equals("order lost", true) || getSelection?.id.equals("order lost (reviewed)", true)){
                    // This item shadows the row position and holds the package row's answer, which
                    // is passed to OrderFormScreen as the product.
                    var item = ""
                    val packageForm = singleListData.firstOrNull { it.id == "package" }
                    if (packageForm != null) item = packageForm.answer!!
                    val intent = Intent(context, OrderFormScreen::class.java)
                    intent.putExtra(constant!!.getSlugValue(), "order-lost")
                    intent.putExtra(constant!!.getProduct(), item)
                    intent.putExtra(constant!!.getLeadId(), getDataId)
                    intent.putExtra(constant!!.getLeadstatusnew(), getSelection?.id)
                    startActivityForResult(intent, constants?.getORDERLOST()!!)
                }
                else {
                    // isComment is read before the array is rebuilt with the tag
                    // "lead_status_refresh" and the status name turned into a red comment.
                    val isComment = getSelection?.isComment
                    array = arrayOf<Any?>(
                        getSelection!!.name!!,
                        getSelection!!.id!!,
                        getDataId,
                        getCurrentItem!!.id!!,
                        "lead_status_refresh",
                        getSelection!!.name!!.makeRedComment()
                    )

                    myPreference?.saveStringValues(myPreference!!.getKeyRefreshList()!!, "")
                    // Leaving an order-lost status always asks for a comment, with the comment
                    // text replaced by "Order Lost Removed".
                    if(getCurrentItem!!.key.equals("order lost / delay", true) || getCurrentItem!!.key.equals("order lost", true) || getCurrentItem!!.key.equals("order lost (reviewed)", true)){
                        array[4] = "lead_status_refresh"
                        array[5] = "Order Lost Removed".makeRedComment()
                        if(addCommentDialog != null){
                            addCommentDialog?.openDialog(
                                array,
                                value.comment_length,
                                object : cancelDialogCalled {
                                    override fun setLastValue(last: Int) {
                                        EventBus.getDefault().post(
                                            LeadStatusEvent("", getCurrentItem!!.key!!, lead_incargeId, "dataUpdate")
                                        );
                                    }
                                },
                                item,
                                object : OkDialogCalled {
                                    override fun updateData() {
                                        EventBus.getDefault()
                                            .post(
                                                LeadStatusEvent(
                                                    "", getSelection!!.id!!, lead_incargeId, "dataUpdate"
                                                )
                                            );
                                    }
                                }
                            )
                        }
                    } else{
                        // isComment!! requires the selection to say whether a comment is needed.
                        // When one is needed, the dialog takes the selection's comment_length.
                        if (isComment!!) {
                            if(addCommentDialog != null){
                                addCommentDialog?.openDialog(
                                    array,
                                    getSelection!!.comment_length!!,
                                    object : cancelDialogCalled {
                                        override fun setLastValue(last: Int) {
                                            EventBus.getDefault().post(
                                                LeadStatusEvent("", getCurrentItem!!.key!!, lead_incargeId, "dataUpdate")
                                            );
                                        }
                                    },
                                    item,
                                    object : OkDialogCalled {
                                        override fun updateData() {
                                            EventBus.getDefault()
                                                .post(
                                                    LeadStatusEvent(
                                                        "", getSelection!!.id!!, lead_incargeId, "dataUpdate"
                                                    )
                                                );
                                        }
                                    }
                                )
                            }
                        } else {
                            // With no comment required, the conversion is sent and the event is
                            // posted at once.
                            if (leadToDealClass != null) {
                                leadToDealClass!!.sendDataToServerForConversion(array, slugValue!!)
                            }

                            EventBus.getDefault()
                                .post(
                                    LeadStatusEvent(
                                        "", getSelection!!.id!!, lead_incargeId, "dataUpdate"
                                    )
                                );
                        }
                    }
                }
            }
        } else {
            getCurrentItem!!.answer = getSelection!!.name
            getCurrentItem!!.key = getSelection!!.id
            formAdapter?.updateList(singleListData)
        }
    }

    /**
     * true shows every row. false hands the adapter only rows with inApp true. Either way the
     * empty-state text follows the list shown.
     */
    private fun changeLayoutView(isInApp: Boolean) {
        if (isInApp) {
            formAdapter?.updateList(singleListData)
            showNoDataText(singleListData)
        } else {
            // Keep only the forms flagged as in-app
            val listOfData = ArrayList<Form>()
            singleListData.forEachIndexed { i, _ ->
                if (singleListData[i].inApp == true)
                    listOfData.add(singleListData[i])
            }
            formAdapter?.updateList(listOfData)
            showNoDataText(listOfData)
        }
    }

    private fun showNoDataText(listOfData: ArrayList<Form>) {
        if (listOfData.isEmpty()) {
            val tvNoData: TextRegular = mainView.findViewById(R.id.tvNoData)
            tvNoData.visibility = View.VISIBLE
        } else {
            val tvNoData: TextRegular = mainView.findViewById(R.id.tvNoData)
            tvNoData.visibility = View.GONE
        }
    }


    /**
     * Requests the record values with trigger makePreDefinedSlug(slug) + "_by_id" and single
     * "true". fill is the itemFillID argument, or empty when it is missing.
     */
    internal fun getValuesForForm() {
        var triggerValue = makePreDefinedSlug(slugValue!!)
        triggerValue += "_by_id"

        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["mod_id"] = "" + getDataId
        params["call"] = "app"
        params["trigger"] = triggerValue
        params["single"] = "true"
        params["fill"] = arguments?.getString(constants!!.itemFillID).makeNullToEmpty().toString()

        val call: Call<ResponseBody>? = serviceApiGet?.callGetFormValuesResponse(slugValue!!, params)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                println("Form Values in Success ->:-> " + call.request().url())
                val code = response.code()
                if (activity?.let { checkApiServerCode(it, code) } ?: false) {
                    // ResponseBody.string() consumes the body and can be read only once, so the
                    // text is kept and parsed again for each use.
                    val string: String? = response.body()?.string()
                    addJsonDataInList(JSONObject(string))
                    Leadstatus = JSONObject(string)
                    val leadstatus = JSONObject(string).optJSONObject("_source")
                    val lead_status = leadstatus?.optString("lead_status")

                    // The record needs a "_source" holding lead_incharge, or the !! throws. The
                    // status event carrying status_array is posted only when the response has that
                    // key, and lead_status!! then requires "_source".
                    lead_incargeId = JSONObject(string).optJSONObject("_source")?.optString("lead_incharge")!!
                    formAdapter?.setLeadInCharge(lead_incargeId)
                    if (Leadstatus.has("status_array")){
                        EventBus.getDefault().post(
                            LeadStatusEvent(leadArray = Leadstatus.optJSONArray("status_array")!!,
                                lead_status!!,lead_incargeId,"dataAdded")
                        )
                    }
                }
                // The progress dialog is hidden whatever the status code.
                hideProgress()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                println("Form Values in Error-:-> " + call.request().url() + " adn Error " + t.message)
            }

        })
    }

    /**
     * Stores the record in the shared previousDataObject, posts the header and status events,
     * copies the record's values into singleListData by row id, fills tempSingleList and refreshes
     * the adapter. The response object itself is stored, not a copy, so later edits to
     * previousDataObject also change this response.
     */
    private fun addJsonDataInList(response: JSONObject) {
        try {
            previousDataObject = JSONObject()
            previousDataObject = response
        } catch (e: Exception) {
            println("Exception in Detail Fragment")
        }

        // Handle the case where response has _source, or response is the source itself
        val data = if (response.has("_source")) {
            response.getJSONObject("_source")
        } else {
            response
        }

        val keys = data.keys()

        // A missing "star" key keeps the previous value, which starts as false.
        if (data.has("star")) isStarred = data.getBoolean("star")
        if (data.has("package")) {
            oldPacakageId = data.optString("package", "")
            oldPackageName = if (data.has("product_id_text_show")) {
                data.optString("product_id_text_show")
            } else {
                data.optString("package_text_show")
            }
        }

        // A normal load posts the star state and FormEventUpdated, while a load that follows a
        // status change posts updateTimeline instead. The flag is cleared either way.
        if (!isactivityReslt) {
            EventBus.getDefault().post(isFavoriteEvent(isStarred!!, "detail", slugValue!!))
            EventBus.getDefault().post(FormEventUpdated(true))
        } else {
            EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
        }
        isactivityReslt = false

        val title = if (data.has("app_title")) data.getString("app_title") else ""
        val productName = if (data.has("app_incharge")) data.getString("app_incharge") else ""
        // Plain email and phone override the owner fields. In edit mode both were blanked, so a
        // record with owner_email set and email "" sends "".
        var ownerEmail = if (data.has("owner_email")) data.getString("owner_email") else ""
        if (data.has("email")) ownerEmail = data.getString("email")
        var ownerContact = if (data.has("owner_contact")) data.getString("owner_contact") else ""
        if (data.has("phone")) ownerContact = data.getString("phone")
        // The account display text is preferred, then acc_id_text_show, then "".
        val managerName = when {
            data.has("acc_name_text_show") -> data.getString("acc_name_text_show")
            data.has("acc_id_text_show") -> data.getString("acc_id_text_show")
            else -> ""
        }

        val contactName = if (data.has("con_name")) data.getString("con_name") else ""
        val rating = if (data.has("rating")) data.getString("rating") else ""

        // Uses the record's uc_code, or the logged-in company code when it is absent.
        // checksameCompany compares against this value at the end.
        val ucCompanyId =
            if (data.has("uc_code")) data.getString("uc_code") else myPreferences?.getStringValues(
                myPreferences?.ccode!!, ""
            )!!

        val accountId = when {
            data.has("acc_id") -> data.getString("acc_id")
            data.has("acc_name") -> data.getString("acc_name")
            else -> ""
        }

        // The header shows the label of the slug's incharge row. If that row is missing,
        // assignedTo!! throws inside the try and the RelatedPageEvent is not posted.
        val assignedTo = when (slugValue) {
            "leads" -> singleListData.firstOrNull { form -> form.id == "lead_incharge" }?.name
            "deals" -> singleListData.firstOrNull { form -> form.id == "lead_incharge" }?.name
            "accounts" -> singleListData.firstOrNull { form -> form.id == "acc_incharge" }?.name
            "contacts" -> singleListData.firstOrNull { form -> form.id == "con_incharge" }?.name
            else -> "Incharge"
        }

        try {
            EventBus.getDefault().post(
                RelatedPageEvent(
                    "detail",
                    ownerContact,
                    ownerEmail,
                    title,
                    productName,
                    assignedTo!!,
                    managerName,
                    contactName,
                    accId = accountId,
                    ucCode = ucCompanyId,
                    rating = rating
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tempSingleList = ArrayList()

        // Keys are matched to rows by id. "x_text_show" sets row x's answer to the display text
        // and its key to the raw "x" value. "x_array" joins a JSON array of name/uid objects. Any
        // other key sets the answer only when neither companion key exists. Because contains is
        // used, the row id is the part before the first "_text_show" or "_array".
        while (keys.hasNext()) {
            val key = keys.next()
            val value = data.optString(key)
            var isDone = false
            if (key.contains("_text_show")) {
                val k = key.split("_text_show").getOrElse(0) { "" }
                val formToUpdate = singleListData.firstOrNull { it.id == k }
                formToUpdate?.apply {
                    answer = data.optString(key)
                    this.key = data.optString(k)
                }
                isDone = true
            } else if (key.contains("_array")) {
                val k = key.split("_array").getOrElse(0) { "" }
                val formToUpdate = singleListData.firstOrNull { it.id == k }
                if (formToUpdate != null) {
                    var myArray = JSONArray()
                    var nameStringValue = ""
                    var uidd = ""
                    // For example, [{"name":"A","uid":"7"},{"name":"B","uid":"9"}] builds "A,B,"
                    // and "7,9,", which then pass through removeCommaFromLastPos. An empty value
                    // or array leaves both "".
                    if (value.isNotEmpty()) {
                        myArray = JSONArray(value)
                        for (y in 0..(myArray.length() - 1)) {
                            val objArray = myArray.optJSONObject(y)
                            nameStringValue += objArray?.optString("name") + ","
                            uidd += objArray?.optString("uid") + ","
                        }
                    }

                    formToUpdate.apply {
                        if (myArray.length() > 0) {
                            answer = removeCommaFromLastPos(nameStringValue)
                            this.key = removeCommaFromLastPos(uidd)
                        } else {
                            answer = nameStringValue
                            this.key = uidd
                        }
                    }
                }
                isDone = true
            }
            // The plain value fills only rows without a display or array variant, so a raw id
            // never overwrites the text set above, whatever order the keys come in.
            if (!isDone && !data.has("${key}_text_show") && !data.has("${key}_array")) {
                val old_key = key
                val formToUpdate = singleListData.firstOrNull { it.id == old_key }
                formToUpdate?.apply {
                    answer = value
                }
            }

            tempSingleList = ArrayList()
        }

        //handling relation

        for (form in singleListData.indices) {

            var k = makeNullToEmpty(singleListData[form].relatedPosition.toString())

            if (k != "") {

                val key = makeNullToEmpty(singleListData[k!!.toInt()].key)

                if (key != "") {
                    println("Key Value is $key and Position $k")

                    singleListData[k.toInt()].key = key


                }
            }

            // The snapshot gets each row's answer after makeNullToEmpty, in row order, and
            // matchEditValues reads it by the same index.
            val m = makeNullToEmpty(singleListData[form].answer)

            tempSingleList.add(m!!)
        }

        println("the size of temp list i s" + tempSingleList.size)

        //calculation field
        //balance 1001582968442

        val balanceForm = singleListData.firstOrNull { it.id == "1001582700365" }
        // Once the first form exists, the other forms looked up with !! must exist too. The amount
        // form is set from lead_quotation before total is read, so the result uses that value. For
        // example, 1000 - (300 + 100 + 100) = 500.
        if (balanceForm != null) {
            val amountForm = singleListData.firstOrNull { it.id == "1001582267255" }
            amountForm?.apply {
                answer = singleListData.firstOrNull { it1 -> it1.id == "lead_quotation" }?.answer
            }

            val paidFormAmount = singleListData.firstOrNull { it.id == "1001582700365" }!!

            val paidAmount = makeValutoZerO(paidFormAmount.answer!!).toInt()

            val funds = singleListData.firstOrNull { it.id == "1001582710019" }!!

            var fundsTemp = makeValutoZerO(funds.answer!!).toInt()

            val funds1 = singleListData.firstOrNull { it.id == "1001582816999" }!!

            var fundTemp1 = makeValutoZerO(funds1.answer!!).toInt()

            val total =
                singleListData.firstOrNull { it.id == "1001582267255" }!!
                    .answer!!.let { makeValutoZerO(it) }.toInt()

            // makeValutoZerO turns an empty answer into "0", but toInt throws
            // NumberFormatException on text such as "12.5" or "1,000".
            val finalQuotationAmount = total - (paidAmount + fundsTemp + fundTemp1)
            singleListData
                .firstOrNull { it1 -> it1.id == "1001582968442" }
                ?.apply {
                    answer = finalQuotationAmount.toString()
                }
        }


        // The package row shows the stored package name rather than the id set by the loop above.
        singleListData.firstOrNull { it.id == "package" }?.apply {
            answer = oldPackageName
        }
        formAdapter?.updateList(singleListData)
        // Tells the adapter whether the record's company code matches the logged-in one.
        formAdapter?.ViewCompanySame(checksameCompany(ucCompanyId))

    }

    // Compares the given company code with the one stored under the current company key.
    fun checksameCompany(uc_code: String): Boolean {
        val s = myPreference?.getStringValues(myPreference?.ccode!!)
        return s == uc_code
    }

    /**
     * Checks each row and queues the rows whose answer differs from the snapshot. The first failed
     * check marks its row, posts post_error and returns with edit mode still on, and rows queued
     * before it stay in updateFormList. Phone rows must be empty or exactly 10 characters. The
     * amount check runs after the loop. Then edit mode ends and the queue is sent, or "No Changes"
     * is shown when nothing was queued.
     */
    private  fun matchEditValues() {

        for (i in 0 until singleListData.size) {

            // tempSingleList must have a slot for every row, which holds only after
            // addJsonDataInList has run for the current rows.
            val singleTempAnswer = tempSingleList[i]

            // A trailing "%" is ignored, so a snapshot "15" and an answer "15%" compare equal and
            // the row is not queued.
            val realAnswer = singleListData[i].answer!!.removeSuffix("%").makeNullToEmpty()
            val realLabel = singleListData[i].name
            if(singleListData[i].key.makeNullToEmpty() == "static_key") {
                singleListData[i].key = ""
                singleListData[i].answer = ""
            }

            // isRequired!! and isDefaultValue!! must be set on every row. A required row counts as
            // empty when its answer is "" or "Select" in any case.
            if ((singleListData[i].answer == ""
                        || singleListData[i].answer.equals("Select", true))
                && singleListData[i].isRequired!! && !singleListData[i].isDefaultValue!!) {

                // findViewHolderForAdapterPosition returns null for rows off screen, so only
                // visible rows get the red background, while showError still flags the row.
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )
                }
                Log.e("error---1", singleListData[i].name + "--" + singleListData[i].answer)
                formAdapter?.showError(i, true)
                EventBus.getDefault().post(AnyEvent(false, "post_error"))
                return

            }

            // completeList is read at the same index as singleListData, which requires the adapter
            // to hold the full list. For example, "12345" fails this check, and a 12-character
            // number fails the next one.
            if (formAdapter?.completeList?.get(i)?.id == "phone"
                || formAdapter?.completeList?.get(i)?.id == "1001527033060"
            ) {
                if (formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(i)?.answer?.length!! < 10) {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                        if (holder != null) (holder as CellViewHolder).fieldValueBackground
                            ?.setBackgroundResource(R.drawable.error)
                    }
                    activity?.toast("Please fill valid Phone 10 digits")
                    Log.e("error---2", singleListData[i].name + "--" + singleListData[i].answer)
                    formAdapter?.showError(i, true)
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return
                }
            }
            if (formAdapter?.completeList?.get(i)?.id == "phone"
                || formAdapter?.completeList?.get(i)?.id == "1001527033060"
            ) {
                if (formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(i)?.answer?.length!! > 10) {
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i).let { holder ->
                        if (holder != null) (holder as CellViewHolder).fieldValueBackground
                            ?.setBackgroundResource(R.drawable.error)
                    }
                    Log.e("error---3", singleListData[i].name + "--" + singleListData[i].answer)
                    activity?.toast("Please fill valid Phone 10 digits")
                    formAdapter?.showError(i, true)
                    EventBus.getDefault().post(AnyEvent(false, "post_error"))
                    return
                }
            }

            // A stored "0" counts as empty when the real answer is empty
            val tempAnswer = if (realAnswer == "" && singleTempAnswer == "0") "" else singleTempAnswer

            var printLabel ="Temp Answer  $tempAnswer" + "  label ---- "+
                    "$realLabel"+ " "+"---  Real Answer $realAnswer" // For printing
            println(printLabel)

            // The comparison ignores case, so a change from "abc" to "ABC" is not queued.
            // Default-value rows are never queued, and a select row is also skipped when its
            // answer equals the field's defaultLabel.
            if (!(tempAnswer.equals(realAnswer, true))
                && !singleListData[i].isDefaultValue!!) {

                if (singleListData[i].field?.fieldType != "select") {

                    updateFormList.add(singleListData[i])
                    tempSingleList[i] = singleListData[i].answer!!
                } else if (realAnswer != singleListData[i].field?.defaultLabel &&
                    tempAnswer != realAnswer
                ) {
                    updateFormList.add(singleListData[i])
                    tempSingleList[i] = singleListData[i].answer!!
                }
                // Changed answers are mirrored into ticketJson's "_source" for the UpdateEvent
                // posted after the save.
                ticketJson?.let {
                    val json =ticketJson!!.getJSONObject("_source")
                    json?.let {
                        json.put(singleListData[i].id, singleListData[i].answer!!)
                    }
                }

            }

        }

        // When the form with id 1001582700365 exists, the other three ids looked up with !! must
        // exist too. The save stops when the three answers add up to more than the total, parsed
        // here as doubles. For example, 300 + 100 + 200 = 600 fails against 500 and passes against
        // 600.
        var totalRecievable: Form? = formAdapter!!.completeList?.find { it.id == "1001582700365" }
        if (totalRecievable != null) {
            var piPart: Form? = formAdapter!!.completeList?.find { it.id == "1001582700365" }
            var tcFee: Form? = formAdapter!!.completeList?.find { it.id == "1001582710019" }
            var awpdFee: Form? = formAdapter!!.completeList?.find { it.id == "1001582816999" }

            val piPartvalue =makeValutoZerO(piPart!!.answer!!).toDouble()
            val tcFeeValue =makeValutoZerO(tcFee!!.answer!!).toDouble()
            val awpdFeeVale =makeValutoZerO(awpdFee!!.answer!!).toDouble()


            val totalRecievableValue = formAdapter!!.completeList?.find { it.id == "1001582267255" }
            if(piPartvalue +tcFeeValue+awpdFeeVale > makeValutoZerO(totalRecievableValue!!.answer!!).toDouble()){
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        piPart)!!
                ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        tcFee)!!
                ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                view!!.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(
                    formAdapter?.completeList?.indexOf(
                        awpdFee)!!
                        ).let { holder ->
                    if (holder != null) (holder as CellViewHolder).fieldValueBackground
                        ?.setBackgroundResource(R.drawable.error) }
                activity?.toast("Amount sum can not be greater than Total recievable")
                EventBus.getDefault().post(AnyEvent(false, "post_error"))
                return
            }
        }

        formAdapter?.isEditMethod(false)
        Log.e("visiblility gone--->", "1")
        ivEdit?.visibility = View.GONE

        // The progress dialog shown here is hidden by updateLoopMethod once the queue drains, or
        // by a failed request.
        if (updateFormList.size > 0) {

            showProgressDialog(context!!)
            Log.e("update list size---->", updateFormList.size.toString()+"")
            updateLoopMethod()
        } else {
            activity?.toast("No Changes")
        }

    }

    // Sends the queued field updates one by one; when the queue is empty the screen is refreshed.
    private fun updateLoopMethod() {
        if (updateFormList.size > 0) {
            updateDataOnServer(updateFormList[0])
        } else {
            // With the queue drained, the success toast, reload, refresh flag and updateTimeline
            // follow, plus the UpdateEvent carrying ticketJson in edit mode. ifOnsameScreen lets
            // eventStar skip its next reload.
            actContext?.let { toast(it, "Successfully update.") }
            fetchFormFromService()
            Log.e("Detail", "1-------")
            println("The after Ticket Json Response $ticketJson")
            ifOnsameScreen = true
            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
            EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
            if (arguments?.containsKey("edit")!!) {
                EventBus.getDefault().post(UpdateEvent(ticketJson.toString()))
            }
            hideProgress()
        }
    }

    /**
     * Sends one row. The value is the key, or the answer when the key is empty. Metafield rows go
     * to the meta endpoint with type "metadata", and the others go with type "". isDefault is the
     * text of isDefaultValue, such as "true".
     */
    private fun updateDataOnServer(form: Form) {
        var key = form.key
        val id = form.id
        var slugValue = this.slugValue
        var type = ""
        var call: Call<BasicResponse>? = null
        if (makeNullToEmpty(key).equals("")) {
            key = form.answer
        }
        var isMetaField = false
        if (form.metafield == true) {
            type = "metadata"
            isMetaField = true
        }
        println("make url is $slugValue")
        val map = HashMap<String, String>()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["field"] = id.toString()
        map["value"] = key.toString()
        map["type"] = type
        map["call"] = "app"
        map["mod_id"] = getDataId.toString()
        map["label"] = form.name.toString()
        map["isDefault"] = form.isDefaultValue.toString()
        println("The Sending Map of Update Single item in detail fragment ${map.filterKeys { it != "uidKey" }}")
        // Deal slugs are sent as leads
        if (slugValue?.contains("deals")!!) {
            // replace changes every occurrence, so "deals" becomes "leads".
            slugValue = slugValue!!.replace("deals", "leads")
        }
        if (isMetaField) {
            call = serviceApiPost?.callUpdateFormFieldsWithMeta(slugValue, map)
        } else {
            call = serviceApiPost?.callUpdateFormFields(slugValue, map)
        }
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Update data on server Failure: " + call.request().url())
                hideProgress()
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                println(
                    "Update data on server Success: " + call.request().url() +
                            " $ Error Code " + response.code()
                )
                val errorCode = response.code()
                // A passing status code removes the head and moves on, whatever the body status
                // says, but status!! throws if the body or its status is null. A failing code
                // hides progress and leaves the row queued.
                if (context?.let { checkApiServerCode(it, errorCode) } == true) {
                    if (response.body()?.status!!) {
                        println("Successfully updated")
                    }
                    updateFormList.removeAt(0)
                    updateLoopMethod()
                } else {
                    hideProgress()
                }
            }
        })
    }

    /**
     * Shows one toast, then walks the whole adapter list. Required empty rows are flagged.
     * Required email rows are always flagged but get the red background only when isEmailValid
     * rejects them. Phone rows of 1 to 9 or more than 10 characters are flagged, each with a
     * further toast. Only visible rows get the background.
     */
    private fun showErrorPopUp(value: String, index: Int) {

        activity?.let { toast(it, "Please fill the mandatory fields") }
        for (i in 0..formAdapter!!.completeList!!.size - 1) {
            if (formAdapter?.completeList?.get(i)?.isRequired!! &&
                formAdapter?.completeList?.get(i)?.answer?.isEmpty() == true
            ) {
                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                formAdapter?.showError(i, true)

            } else if (formAdapter?.completeList?.get(i)?.isRequired!! &&
                formAdapter?.completeList?.get(i)?.id == "email"
            ) {
                val emailError = formAdapter?.completeList?.get(i)?.answer?.let {
                    isEmailValid(
                        it
                    )
                } ?: false
                if (!emailError) {
                    val viewHolder =
                        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                            .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                    viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }

                formAdapter?.showError(i, true)

            } else if ((formAdapter?.completeList?.get(i)?.id == "phone"
                        || formAdapter?.completeList?.get(i)?.id == "1001527033060")
                && formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(
                    i
                )?.answer?.length!! < 10
            ) {

                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                activity?.let { toast(it, "Please fill valid Phone 10 digits") }
                formAdapter?.showError(i, true)

            } else if ((formAdapter?.completeList?.get(i)?.id == "phone"
                        || formAdapter?.completeList?.get(i)?.id == "1001527033060")
                && formAdapter?.completeList?.get(i)?.answer?.length!! > 0 && formAdapter?.completeList?.get(
                    i
                )?.answer?.length!! > 10
            ) {

                val viewHolder =
                    view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(i) as FormAdapter.CellViewHolder?
                viewHolder?.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                activity?.let { toast(it, "Please fill valid Phone 10 digits") }
                formAdapter?.showError(i, true)
            }


        }

    }

    /**
     * Only the empty string maps to "0", and any other text, including spaces, is returned as is.
     */
    private fun makeValutoZerO(value: String): String {
        return if (value.isEmpty()) "0" else value
    }

    /**
     * Builds one label/field/value object per row with isParameter true, except lead_status, and
     * sends them together. A required blank answer calls showErrorPopUp, flips
     * ListDetailScreen.isEditValue and stops before any request. Rows hidden in edit and
     * probable_purchase_date are checked but not sent. The date is saved on its own by
     * onProbableDateLeads.
     */
    @Throws(JSONException::class)
    private fun getAllValues() {
        val jsonArray = JSONArray()
        var getadapterPosition = 0
        for (formData in singleListData) {
            if (formData.isParameter == true) {
                if (formData.id != "lead_status") {
                    if (formData.isRequired == true) {
                        if (formData.answer.isNullOrBlank()) {

                            showErrorPopUp("${formData.name} can not be empty", getadapterPosition)
                            ListDetailScreen.isEditValue = !ListDetailScreen.isEditValue
                            return
                        }
                    }
                    if (formData.id!!.isNotEmpty()) {
                        val jsonObject = JSONObject()
                        var getSingleData: Any? = null
                        if (makeNullToEmpty(formData.key) == "static_key") {
                            formData.key = ""
                            formData.answer = ""
                        }
                        // For example, a multiselect key "7,9" goes through makeStringToJSONArray,
                        // and a plain key "7" is sent as "7". With key "" the answer is sent.
                        getSingleData =
                            if (makeNullToEmpty(formData.autocompleteType) == "multiselect") {
                                makeStringToJSONArray(formData.key)
                            } else if (makeNullToEmpty(formData.key) != "") {
                                formData.key
                            } else {
                                formData.answer
                            }
                        jsonObject.put("label", formData.name)
                        jsonObject.put("field", formData.id)
                        jsonObject.put("value", getSingleData)
                        if (!formData.hideinEdit &&
                            formData.id != "probable_purchase_date"
                        ) {
                            jsonArray.put(jsonObject)
                        }

                    }


                }

            }
            getadapterPosition++

        }
        println("The Sending Json Array in bulk data service is->  $jsonArray")
        showProgressDialog(
            context!!
        )
        saveBulkData(jsonArray)
        // Edit mode ends as soon as the request is queued, not when it succeeds.
        formAdapter?.isEditMethod(false)
        Log.e("vis INVISIBLE--->", "2")
        ivEdit?.visibility = View.INVISIBLE
    }

    private fun saveBulkData(jsonArray: JSONArray) {
        val map = HashMap<String, Any>()
        println("Sending data in buld services $jsonArray")
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["data"] = jsonArray
        map["mod_id"] = getDataId!!
        // The login token is left out of the log
        println("The Sending Map in Read Comments ->  ${map.filterKeys { it != "uidKey" }}")
        // Unlike updateDataOnServer, the slug is sent unchanged. getDataId!! above requires a
        // record id.
        val call = serviceApiPost?.bulkUpdateData(slugValue!!, map)
        call?.enqueue(object : Callback<BasicResponse> {

            override fun onFailure(
                call: Call<BasicResponse>,
                t: Throwable
            ) {

                println("bulkUpdateData Failure: " + call.request().url())

                hideProgress()
                context?.let { toast(it, "Unable to save. Please check your connection and try again") }


            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {

                println("bulkUpdateData Success: " + call.request().url() + " $ Error Code " + response.code())
                val errorCode = response.code()
                val errorbassed = context?.let { checkApiServerCode(it, errorCode) }
                // On a passing code the body must be non-null, or the callback throws. Only status
                // true reloads, marks the list for refresh, posts updateTimeline and, in edit
                // mode, the UpdateEvent. Other outcomes only hide progress.
                if (errorbassed == true) {

                    val s: BasicResponse = response.body() ?: throw NullPointerException()
                    if (s.status == true) {
                        println("Successfully updated")
                        ifOnsameScreen = true
                        fetchFormFromService()
                        Log.e("Detail", "1-------")
                        activity?.let { toast(it, "Successfully updated.") }
                        myPreferences?.saveStringValues(
                            myPreferences?.keyRefreshList!!,
                            "yes"
                        )
                        EventBus.getDefault().post(AnyEvent(true, "updateTimeline"))
                        println(("The after Ticket Json Response " + ticketJson))
                        if (arguments!!.containsKey("edit")) {
                            EventBus.getDefault()
                                .post(UpdateEvent(ticketJson.toString()))
                        }
                        hideProgress()

                    } else {
                        hideProgress()
                    }
                } else {
                    hideProgress()
                }
            }

        })
    }

    // Clears the answers of items that depend on this one, following the chain of related items.
    private fun removeRelatedValue(itemPosition: Int) {
        // Follows only the first row depending on each id, then the first row depending on that
        // one, and so on. The adapter is refreshed once, at a row without dependants. For example,
        // with B related to A and C related to B, starting from A empties B and C.
        val relatedValue = singleListData[itemPosition].id
        if (!relatedValue.isNullOrEmpty()) {
            val getItemWithRelatedID = singleListData
                .find { makeNullToEmpty(it.related) == relatedValue }
            if (getItemWithRelatedID != null) {
                val getCurrentPosition = singleListData.indexOf(getItemWithRelatedID)
                singleListData[getCurrentPosition].answer = ""
                singleListData[getCurrentPosition].key = ""
                removeRelatedValue(getCurrentPosition)
            } else formAdapter?.updateList(singleListData)
        }
    }

    /**
     * Saves one field as metadata through its own endpoint, outside the update queue. The value is
     * the key, or the answer when the key is empty. Only a 200 sets the refresh flag and shows the
     * saved toast, and a 401 opens the unauthorised dialog.
     */
    private fun updateLeadData(itemPosition: Form) {
        showProgressDialog(getContext()!!)
        val colorKey = itemPosition.key
        val colorName = itemPosition.id

        var setValue = colorKey
        if (makeNullToEmpty(colorKey).isEmpty()) {
            setValue = itemPosition.answer
        }

        val hashMapValue = HashMap<String, String>()
        hashMapValue["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMapValue["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hashMapValue["field"] = colorName.toString()
        hashMapValue["value"] = setValue.toString()
        hashMapValue["call"] = "app"
        hashMapValue["mod_id"] = getDataId.toString()
        hashMapValue["type"] = "metadata"
        println("The sending data in Detail Fagment -> ${hashMapValue.filterKeys { it != "uidKey" }}")

        val callStaffMember = serviceApiPost?.leadUpdatesOnActivityDetailWithMeta(hashMapValue)
        callStaffMember?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Lead in Detail Fragment Error ${call.request().url()}")
                hideProgress()
            }

            override fun onResponse(
                call: Call<BasicResponse>,
                response: Response<BasicResponse>
            ) {
                hideProgress()
                val responseValue = response.code()
                val link = call.request().url()
                println("Lead in Detail Fragments SUCCESS : $responseValue and link is $link")
                if (responseValue == 200) {
                    myPreferences?.saveStringValues(
                        myPreferences?.keyRefreshList!!,
                        "yes")
                    getContext()?.let { toast(it, "Probable Purchase Date saved successfully") }
                } else if(responseValue == 401) {
                    hideProgress()
                    getContext()?.let {
                        unAuthorizeDialog(
                            it,
                            it.resources.getString(R.string.unauthorize_user)
                        )
                    }
                } else {
                    hideProgress()
                    getContext()?.let { toast(it, "Internal server error. Please try again") }
                }
            }
        })
    }
}
