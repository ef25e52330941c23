/*
 * Drives a RecyclerView that renders a server-described form. Each Form row becomes either a
 * sticky section header, when its type is exactly "main_header", or a field cell whose widgets
 * depend on the field type and subtype. The constructor and updateList first reshape the shared
 * list in place: they regroup show logics, strip two purpose options, drop the lost-order rows
 * when no loss is recorded, and in add mode lock lead fields for activity forms. Setters such as
 * addFormSlug, setSeniorValue and isEditMethod store mode flags and rebuild restrictedArrayList,
 * the field ids that bindDate then makes editable or locked through disableFields, depending on
 * the slug. Binding writes defaults back into the Form objects. Clicks leave the adapter through
 * intents to SelectionScreen or SelectionProduct, or through date, time and account dialogs that
 * write answers straight into dataList and then rebind.
 */
package com.melvivio.crm.adapters

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Response.AuthResponse.Forms.ShowLogics
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.StretchLayout
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplay
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplayOnlyDate
import com.melvivio.crm.Utils.compareDates
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.convertedUtcIntoDateNOTime
import com.melvivio.crm.Utils.getAddress
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.makeEditMaxLines
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.matchStringValue
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.SelectionScreen
import com.melvivio.crm.classes.product.SelectionProduct
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog
import com.melvivio.crm.view.MyTimePickerDialog
import com.melvivio.crm.view.TimePicker
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The adapter is also the StickyHeaderDecoration's data source. The decoration asks
 * getHeaderPositionForItem which row to pin, getHeaderLayout which layout to inflate for it, and
 * bindHeaderData to fill it. All three answer from the same dataList that the RecyclerView binds.
 */
class FormAdapter(cont: Context, list: ArrayList<Form> = ArrayList(), addform: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {

    /**
     * Callback for the mandatory_act checkbox row. bindDate reports the row's checked state
     * through it on every bind of that row: true unless the answer is "" or "false".
     */
    interface mandatoryCheckBoxListner {
        fun mandatorCheckBox(mandatory: Boolean)
    }

    /**
     * True while the form is being filled in check mode. It makes restrictedAIdsArray return an
     * empty list, lets package rows open the product picker, shows the add icon on leads account
     * rows, and keeps activity rows editable apart from totallyDisabled ones. Setting it through
     * checkFormMode neither rebuilds restrictedArrayList nor rebinds rows.
     */
    var checkFormMode = false
    private var currentScreen: AppCompatActivity? = null
    /**
     * When false, restrictedAIdsArray swaps in shorter restricted lists for non-senior users on
     * the five activity slugs; when true, the slug's base list stays.
     */
    private var disableActivityInWpCase = false
    /**
     * Set once the status row reads Approved, Rejected or Reject. For activity slugs it replaces
     * whatever restricted list was chosen before with one of two fixed lists, picked by the
     * checkForEdit flag.
     */
    var disableStatus = false
    private var emtyOriginalList: ArrayList<Form>? = null
    var fragment: ActivityDetailFragment? = null
    private var isCompanySame = false
    /**
     * Kotlin gives a Boolean property named isEdit a JVM getter called isEdit, which would clash
     * with the isEdit() function below, so the getter is renamed.
     */
    @get:JvmName("isEditValue")
    var isEdit = false
    fun isEdit(): Boolean = isEdit
    private var isRepeatCount = 0
    var isSenior = false
    var mandatyCheckBox: mandatoryCheckBoxListner? = null
    private var previoustList: ArrayList<Form>? = null
    private var statusRemoveReject = false
    var packageId = ""
    /**
     * Several of these nullable flags are read with !! (addform, showSpinner, editFinacialVal,
     * isFromWp), so assigning null to one of them throws at its next read.
     */
    var addform: Boolean? = false
    var editFinacialVal: Boolean? = false
    var showSpinner: Boolean? = false
    var samePreviousVal: Boolean? = false
    var saveNewClick: Boolean? = false
    var isFromWp: Boolean? = false
    var isComentMandatory: Boolean? = false
    /**
     * Key of the lead_status row, taken from updateList, from isEditMethod or, while still empty,
     * from restrictedAIdsArray. It is lowercased before being looked up in listStatusNaProb.
     */
    var Lead_status = ""
    var lead_inChareId: String? = ""
    /**
     * Lead statuses for which restrictedAIdsArray shows the probable purchase date as NA and locks
     * it; each lookup lowercases the status first.
     */
    var listStatusNaProb = arrayListOf("no requirement", "No Requirement",
            "order lost / delay", "order lost (reviewed)", "plan drop", "Plan Drop", "order lost", "Order Lost")
    var tickPurpose = arrayListOf("Prospect / Tender follow-Up", "Payment follow-up",
            "Machine Demo Status")
    /**
     * Module slug set through addFormSlug. The code branches on leads, accounts, contacts, deals,
     * order-lost and the five activity slugs in actList. Any other value, including the initial
     * empty string, falls into the default branches.
     */
    var formSlugValue = ""
    var format = DecimalFormat("0.#")
    internal var dataId = ""
    var u_dataid = ""
    var activityType = ""
    var classCheckForSelection = ""
    var dateClickPosition: Int? = 0
    private var mandatoryPosition: Int? = -1
    /**
     * When true, bindDate and disableFields paint required rows whose answer is empty with the
     * error background; bindDate does the same for required rows reading "Select" and adds the
     * email and phone checks. showError only stores it, so rows change on their next bind.
     */
    var showMandatoryError: Boolean? = false
    /**
     * The activity slugs. A slug in this list makes addFormSlug keep only inApp rows and lets
     * checkLeadEditfield lock lead fields.
     */
    var actList: ArrayList<String>? = ArrayList()
    /**
     * Show logics gathered by getAllLogics; updateList rebuilds it only while it is empty.
     */
    private var logicsList: ArrayList<ShowLogics>? = ArrayList()
    /**
     * Spinner index that checkAllRequiredFieldFilled restores when a required field is blank;
     * setDateOnView turns null into 0.
     */
    var lastSelectedSpinnerValue: Int? = 0
    var mandatoryCheck: Boolean? = false
    var context: Context? = null
    var activityInstance: AppCompatActivity? = null
    private var constants: Constant? = null
    var dataList: ArrayList<Form>? = null
    private var layoutInflater: LayoutInflater? = null
    var addCommentDailog: AddCommentDialog? = null
    var reScheduleDialog: ReScheduleDialog? = null
    /**
     * Field ids produced by restrictedAIdsArray, read differently per slug. For deals, and for
     * activity slugs outside check mode, listed ids become editable in edit mode and other rows
     * are locked. For the remaining slugs, listed ids are locked while other rows follow isEdit.
     * Example: on deals in edit mode, a po_date row stays editable and a title row is locked.
     */
    var restrictedArrayList: ArrayList<String>? = null

    init {
        this.context = cont
        // The Context must be an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException while the adapter is being built.
        activityInstance = context as AppCompatActivity
        constants = Constant()
        dataList = list
        this.addform = addform
        layoutInflater = LayoutInflater.from(context)
        // Both dialogs are created up front with the same activity context.
        addCommentDailog = AddCommentDialog(context!!)
        reScheduleDialog = ReScheduleDialog(context!!)
        restrictedArrayList = ArrayList()
        actList?.add("visits")
        actList?.add("calls")
        actList?.add("others")
        actList?.add("vc")
        actList?.add("email")
        println("Add Form Adapter List size is " + dataList?.size)
        // Logics are collected before removeAddOrderDetails drops the lost-order rows, so logics
        // declared on those rows stay in logicsList after their rows are gone.
        getAllLogics()
        removeActivityPurposeStatus()
        removeAddOrderDetails()
        // At construction formSlugValue is still empty, so the activity-slug test inside cannot
        // pass and no field is locked here. addFormSlug runs the check again once the slug is
        // known.
        checkLeadEditfield()
    }

    /**
     * Walks backwards from itemPosition to the closest header row. Example with types header,
     * cell, cell, header, cell: item 2 maps to 0 and item 4 maps to 3. When no header precedes the
     * item, the loop stops at 0 and returns it even if row 0 is a cell.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPosition = itemPosition
        while (true) {
            if (isHeader(itemPosition)) {
                break
            }
            itemPosition -= 1
            if (itemPosition < 0) {
                itemPosition = 0
                break
            }
        }
        return itemPosition
    }

    /**
     * A fallback position 0 that is a cell gets the form item layout here, and bindHeaderData then
     * looks for a tvHeader view inside whatever was inflated.
     */
    override fun getHeaderLayout(headerPosition: Int): Int {
        return if (getItemViewType(headerPosition) == 0) {
            R.layout.inflate_header_item
        } else {
            R.layout.inflate_form_item
        }
    }

    /**
     * When the header view has no tvHeader nothing is written. A null list or a null name writes
     * null text, and a position outside the list throws from get.
     */
    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val view = header?.findViewById<View>(R.id.tvHeader) as TextView?
        view?.text = dataList?.get(headerPosition)?.name
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 0
    }

    /**
     * Only a type equal to main_header yields view type 0. Any other type, a null type, or a
     * position outside the list (getOrNull gives null) yields 1, so rows whose type merely
     * contains main_header bind as cells.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataList?.getOrNull(position)?.type != "main_header") 1 else 0
    }

    // Drops the "payment collection" and "pending dispatch" choices from the purpose field.
    private fun removeActivityPurposeStatus() {
        // Only the first purpose row is handled. The options list is edited in place, so the two
        // values disappear from the Form model itself and stay gone for every later bind and for
        // anything else holding that list. The reassignment below stores the same list object
        // back.
        val form = dataList?.firstOrNull { it.id == "purpose" }
        if (form != null) {
            val options = form.field?.options
            val paymentCollection: Options? = options?.firstOrNull { it.value == "payment collection" }
            val pendingDispatch: Options? = options?.firstOrNull { it.value == "pending dispatch" }
            if (paymentCollection != null) {
                options?.remove(paymentCollection)
            }
            if (pendingDispatch != null) {
                options?.remove(pendingDispatch)
            }
            form.field?.options = options
        }
    }

    /**
     * Copies isRequired of the first description row into isComentMandatory; when there is no such
     * row, the previous value stays.
     */
    fun setCommetMnadatory(){
        val mainDataList = dataList?.find { it.id.equals("description", ignoreCase = false) }
        if (mainDataList != null) {
            this.isComentMandatory = mainDataList.isRequired
        }

    }

    /**
     * Drops the order-lost section when the lead is not marked lost. All of these must hold: a
     * lead_status row exists, its answer differs (ignoring case) from Order Lost and Order Lost
     * (Reviewed), and a lead_lost_reason_type row exists with an empty answer. Then the row named
     * Order Lost Information and each lost-order field row are removed, only the first match for
     * each id. Example: answer Follow Up with an empty reason type removes them; answer order lost
     * keeps them.
     */
    fun removeAddOrderDetails() {
        val mainDataList1 = dataList?.find { it.id.equals("lead_status", ignoreCase = false) }
        if (mainDataList1 != null) {
            val mainDataList = dataList?.find { it.id.equals("lead_lost_reason_type", ignoreCase = false) }
            if (!(mainDataList1.answer.equals("Order Lost", ignoreCase = true)||mainDataList1.answer.equals("Order Lost (Reviewed)", ignoreCase = true)) && mainDataList!=null) {
                // answer!! throws when the reason-type row carries a null answer.
                if(mainDataList.answer!!.isEmpty()) {
                    val removeMain = dataList?.find {
                        it.name.equals(
                            "Order Lost Information",
                            ignoreCase = true
                        )
                    }
                    if (removeMain != null) {
                        // Removing rows shifts every later position. Both callers do this before
                        // notifyDataSetChanged, so bound positions stay in step with the list.
                        dataList?.remove(removeMain)
                    }
                    val removeLastPage = dataList?.find { it.id.equals("lead_lost_date", ignoreCase = false) }
                    if (removeLastPage != null) {
                        dataList?.remove(removeLastPage)
                    }

                    val removeCompetitor = dataList?.find { it.id.equals("lead_lost_competitor", ignoreCase = false) }
                    if (removeCompetitor != null) {
                        dataList?.remove(removeCompetitor)
                    }

                    val removecompprtyp = dataList?.find { it.id.equals("lead_comp_prodtype", ignoreCase = false) }
                    if (removecompprtyp != null) {
                        dataList?.remove(removecompprtyp)
                    }
                    val removecompprmodel = dataList?.find { it.id.equals("lead_comp_prodmodel", ignoreCase = false) }
                    if (removecompprmodel != null) {
                        dataList?.remove(removecompprmodel)
                    }
                    val removecompprprice = dataList?.find { it.id.equals("lead_comp_price", ignoreCase = false) }
                    if (removecompprprice != null) {
                        dataList?.remove(removecompprprice)
                    }
                    val removecompprcontact = dataList?.find { it.id.equals("lead_comp_contact", ignoreCase = false) }
                    if (removecompprcontact != null) {
                        dataList?.remove(removecompprcontact)
                    }
                    val removelostdate =dataList?.find { it.id.equals("lead_lost_date", ignoreCase = false) }
                    if (removelostdate != null) {
                        dataList?.remove(removelostdate)
                    }
                    val removetpc =dataList?.find { it.id.equals("lead_lost_tpc", ignoreCase = false) }
                    if (removetpc != null) {
                        dataList?.remove(removetpc)
                    }
                    val removetype =dataList?.find { it.id.equals("lead_lost_reason_type", ignoreCase = false) }
                    if (removetype != null) {
                        dataList?.remove(removetype)
                    }

                }
            }
        }
    }

    /**
     * Stores the id in packageId despite the get prefix and returns nothing.
     */
    fun getPackageId(packageId:String){
        this.packageId = packageId
    }

    fun setMandatoryCheckBox(mandtry:mandatoryCheckBoxListner){
        this.mandatyCheckBox = mandtry
    }


    fun isWPadded(wpAdded:Boolean){
        this.isFromWp = wpAdded
    }
    /**
     * Stores the add-mode flag and rebinds every row. restrictedArrayList is not recomputed,
     * although restrictedAIdsArray reads addform for the cancelled-activity rule.
     */
    fun setAddeForm(addForm: Boolean) {
        this.addform = addForm
        notifyDataSetChanged()
    }

    fun setLeadInCharge(leadInChargeId: String) {
        this.lead_inChareId = leadInChargeId

    }

    /**
     * Takes the given list by reference, so answers written during binding and by the dialogs land
     * in the caller's list too. The list is reshaped as in init, but show logics are regrouped
     * only while logicsList is empty. Once logics have been collected, a new list's logics stay as
     * they came.
     */
    fun updateList(list: ArrayList<Form>) {
        dataList = list
        removeActivityPurposeStatus()
        removeAddOrderDetails()
        if(logicsList!!.isEmpty()){
            getAllLogics()
        }

        val mainDataList = dataList!!.find { it.id.equals("status", ignoreCase = false) }
        val mainDataListEdit = dataList!!.find { it.id.equals("lead_status", ignoreCase = false) }
        if (mainDataListEdit != null) {
            // key!! throws when the lead_status row has a null key.
            this.Lead_status = mainDataListEdit.key!!
            this.restrictedArrayList = restrictedAIdsArray()
        }
        // Only sets disableStatus. A status answer that is no longer Approved or Rejected does not
        // clear it here, whereas isEditMethod with views resets it to false.
        if (mainDataList != null && !mainDataList.answer.isNullOrEmpty() ) {
            if(mainDataList.answer.equals("Approved")||mainDataList.answer.equals("Rejected")||mainDataList.answer.equals("Reject")){
                this.disableStatus=true
                this.restrictedArrayList = restrictedAIdsArray()
            }

        }
        checkLeadEditfield()
        notifyDataSetChanged()
    }

    /**
     * Applies in add mode on an activity slug when checkForEdit(activityInstance, "leads") returns
     * false. Six lead fields then get totallyDisabled, which makes bindDate lock them whatever the
     * restricted list says. Nothing in this method clears the flag again.
     */
    fun checkLeadEditfield(){
        Log.e("is senior--->",isSenior.toString())

        // The cast throws if addform was set to null.
        if(addform as Boolean){
            if(!(checkForEdit(activityInstance!!,"leads"))&& actList!!.contains((formSlugValue!!.lowercase(Locale.getDefault())))){
                dataList?.find { it.id.equals("probable_purchase_date", ignoreCase = false) }?.totallyDisabled = true
                dataList?.find { it.id.equals("lead_status", ignoreCase = false) }?.totallyDisabled = true
                dataList?.find { it.id.equals("lead_followers_sales", ignoreCase = false) }?.totallyDisabled = true
                dataList?.find { it.id.equals("conversion_probability", ignoreCase = false) }?.totallyDisabled = true
                dataList?.find { it.id.equals("final_price", ignoreCase = false) }?.totallyDisabled = true
                dataList?.find { it.id.equals("lead_quatation", ignoreCase = false) }?.totallyDisabled = true

            }
        }
    }

    // Clears the lead details held in the previous list.
    fun removeLeadCommentDeatil() {
        // Any exception from these lookups becomes a printed stack trace. A null previoustList
        // turns each line into a no-op.
        try {
            // The lead_id row gets both answer and key cleared; the other rows lose only their
            // answer.
            previoustList?.firstOrNull { it.id == "lead_quatation" }?.answer = ""
            previoustList?.firstOrNull { it.id == "lead_id" }?.answer = ""
            previoustList?.firstOrNull { it.id == "lead_id" }?.key = ""
            previoustList?.firstOrNull { it.id == "description" }?.answer = ""
            previoustList?.firstOrNull { it.id == "final_price" }?.answer = ""
            previoustList?.firstOrNull { it.id == "lead_followers_sales" }?.answer = ""
            previoustList?.firstOrNull { it.id == "lead_status" }?.answer = ""
            previoustList?.firstOrNull { it.id == "conversion_probability" }?.answer = ""
            previoustList?.firstOrNull { it.id == "probable_purchase_date" }?.answer = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setEmtyListData(list: ArrayList<Form>) {
        emtyOriginalList = list
    }

    /**
     * Moves each show logic from the row that declares it to the row it names. Pass one tags each
     * logic with a non-empty field with its declaring row's id in applyFieldId, collects it and
     * empties the row's own list. Pass two gives each row the collected logics whose field equals
     * that row's id. Example: row a declares a logic with field b; afterwards a holds no logics
     * and b holds it with applyFieldId a. Logics with an empty field are dropped.
     */
    private fun getAllLogics() {
        logicsList = ArrayList()
        for (i in dataList!!.indices) {
            if (dataList!![i].showLogics.size > 0) {
                val showLogics = dataList!![i].showLogics
                for (j in showLogics.indices) {
                    // field!! throws when a logic has no field.
                    if (showLogics[j].field!!.length > 0) {
                        showLogics[j].applyFieldId = dataList!![i].id
                        logicsList!!.add(showLogics[j])
                    }
                    // The loop keeps reading the original list through the local showLogics, so
                    // replacing the row's list inside the loop does not cut it short.
                    dataList!![i].showLogics = ArrayList()
                }
            }
        }
        for (i in dataList!!.indices) {
            dataList!![i].showLogics = logicsList!!.filterTo(ArrayList()){it.field==dataList!![i].id}
        }
    }

    /**
     * Only stores the flag. restrictedArrayList and the visible rows keep their old state until
     * another setter or a bind runs.
     */
    fun checkFormMode(check: Boolean) {
        checkFormMode = check
    }

    fun ViewCompanySame(check: Boolean) {
        isCompanySame = check
    }

    /**
     * Flips edit mode and rebinds without touching disableStatus, Lead_status or
     * restrictedArrayList, unlike the overload that takes views.
     */
    fun isEditMethod(edit: Boolean) {
        isEdit = edit
        notifyDataSetChanged()
    }

    val editMethod: Boolean
        get() = isEdit

    fun removeStatus(remove: Boolean) {
        statusRemoveReject = remove
    }

    /**
     * Edit-mode switch that also drives the toolbar views. Entering edit refreshes Lead_status and
     * the restricted list from the current rows, then sets disableStatus from the status answer;
     * an empty answer leaves it unchanged. Leaving edit changes no flags. Example: status Approved
     * sets disableStatus and rebuilds the list, while status Open clears it.
     */
    fun isEditMethod(edit: Boolean, image: TextView, star: ImageView, menu: ImageView) {
        isEdit = edit
        if (edit) {

            val status =  dataList!!.filterTo(ArrayList()){it.id=="status"}.firstOrNull()
            val leadStatusForm =  dataList!!.filterTo(ArrayList()){it.id=="lead_status"}.firstOrNull()
            if (leadStatusForm != null) {
                // key!! throws when the lead_status row's key is null.
                Lead_status = leadStatusForm.key!!
                restrictedArrayList =
                    restrictedAIdsArray()
            }
            if (status?.answer != null && status!!.answer!!.length > 0) {
                if (status.answer == "Approved" || status.answer == "Rejected"
                    || status.answer == "Reject"
                ) {
                    disableStatus = true
                    restrictedArrayList =
                        restrictedAIdsArray()
                } else {
                    disableStatus = false
                }
            }
        }
        // In edit mode the image TextView becomes a Save button with a tick icon and the star
        // hides. Outside edit the button hides and the menu and star show. The menu's visibility
        // is left as it is when entering edit.
        if (edit) {
            image.visibility = View.VISIBLE
            image.text = "Save"
            star.visibility = View.GONE
            image.setCompoundDrawablesWithIntrinsicBounds(
                context!!.getDrawable(R.drawable.white_tick),
                null,
                null,
                null
            )
        } else {
            image.visibility = View.GONE
            menu.visibility = View.VISIBLE
            star.visibility = View.VISIBLE
        }
        notifyDataSetChanged()
    }

    /**
     * Stores both values without rebinding; the caller must refresh the adapter for the error
     * backgrounds to appear.
     */
    fun showError(position: Int,showError: Boolean ){
        mandatoryPosition = position;
        showMandatoryError = showError
    }

    fun setDataId(id: String) {
        dataId = id
    }

    fun setDataStatus(fragment: ActivityDetailFragment, u_dataid: String, activityType: String) {
        this.fragment = fragment
        this.u_dataid = u_dataid
        this.activityType = activityType
    }

    /**
     * For an activity slug, dataList is replaced by a new list holding only rows with inApp true.
     * The list passed to the constructor or updateList then no longer backs the adapter, and
     * positions shift. The slug test here is case-sensitive, while checkLeadEditfield lowercases
     * the slug. No rebind is triggered.
     */
    fun addFormSlug(slug: String) {
        formSlugValue = slug
        if(actList!!.contains(slug)){
            dataList = dataList!!.filterTo(ArrayList()){it.inApp==true}
        }
        restrictedArrayList = restrictedAIdsArray()
        checkLeadEditfield();
    }

    fun setClassnameForSelectionScreen(value: String) {
        classCheckForSelection = value
    }

    /**
     * Renamed JVM getter so the property does not clash with getCompleteList(); both return the
     * dataList object the adapter is using.
     */
    @get:JvmName("completeListValue")
    val completeList: ArrayList<Form>?
        get() = dataList
    fun getCompleteList(): ArrayList<Form>? = dataList

    fun saveActivityReference(act: AppCompatActivity) {
        currentScreen = act
    }

    /**
     * Changes which deals list restrictedAIdsArray builds, but only rebinds rows here. The
     * restricted list stays as computed until another setter calls restrictedAIdsArray.
     */
    fun editFinacial(editFinacial: Boolean) {
        editFinacialVal = editFinacial
        notifyDataSetChanged()
    }

    /**
     * Each of these setters recomputes the restricted list from the current slug. Called after
     * addFormSlug they give the slug-specific result; before it the slug is empty and the list
     * comes back empty.
     */
    fun setSeniorValue(slug: Boolean) {
        isSenior = slug
        restrictedArrayList = restrictedAIdsArray()
    }

    fun disableActivityStatusInWpCase(slug: Boolean) {
        disableActivityInWpCase = slug
        restrictedArrayList = restrictedAIdsArray()
    }

    /**
     * Applies the editable or locked look to one cell. checkEdit true enables the icons and
     * inputs, restores typing and picks the keyboard from the field subtype; false locks them and
     * removes the key listener. Both branches first paint the error background when
     * showMandatoryError is set and a required answer is empty. bindDate may call this several
     * times per bind, and the last call decides.
     */
    private fun disableFields(holder: CellViewHolder, checkEdit: Boolean,currentForm: Form) {

        if (checkEdit) {
            // isRequired!! throws when the row has no required flag.
            if (showMandatoryError == true && currentForm.isRequired!! && currentForm.answer?.isEmpty() == true) {
                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                } else {

                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_white)
                }

            holder.ivAdd!!.isEnabled = true
            holder.ivViewContact!!.isEnabled = true
            holder.ivDelete!!.isEnabled = true

            // Lost-order fields stay read-only when the form marks them totally disabled
            if (
                !currentForm.id.equals(   "lead_comp_prodtype", ignoreCase = false) &&
                !currentForm.id.equals(  "lead_lost_ro_desc",ignoreCase = false) &&
                !currentForm.id.equals(  "order_lost_reason",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_lost_competitor",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_comp_prodmodel",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_comp_price",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_comp_contact",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_lost_tpc",ignoreCase = false) &&
                !currentForm.id.equals(  "lead_lost_sales_desc",ignoreCase = false)||
                !formSlugValue.equals("order-lost") ) {
                // A throwaway EditText supplies a default key listener, restoring typing on a view
                // whose listener an earlier lock removed.
                holder.etView?.keyListener = EditText(context).keyListener
            } else {

                if ( currentForm.totallyDisabled) {
                    holder.etView?.keyListener = null
                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_disabled)
                } else {
                    holder.etView?.keyListener = EditText(context).keyListener
                }
            }
            holder.tvAutoText?.isEnabled = true
            holder.tvView?.isEnabled = true
            holder.stretchLayout?.isEnabled = true
            holder.spinner?.isEnabled = true
            // While the follow-up conditions hold, the mandatory checkbox stays disabled, matching
            // bindDate, which forces its answer to true.
            if(!checkMandatoryConditions()) {
                holder.checkBoxLL?.isEnabled = true
            }
            holder.disableStretchView?.isClickable = false
            // Uses holder.adapterPosition, RecyclerView's own position for the holder, rather than
            // the position bindDate was given.
            when (dataList?.get(holder.adapterPosition)?.field?.fieldSubType) {
                "number" -> holder.etView?.inputType = InputType.TYPE_CLASS_NUMBER
                "email" -> holder.etView?.inputType =
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                "phone" -> holder.etView?.inputType = InputType.TYPE_CLASS_PHONE
                "currency" -> holder.etView?.inputType = InputType.TYPE_CLASS_NUMBER
                else -> {
                    holder.etView?.inputType =
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
                }
            }
        }
        else {
            if (showMandatoryError == true && currentForm.isRequired!! && currentForm.answer?.isEmpty()==true) {
                holder.fieldValueBackground?.setBackgroundResource(R.drawable.error)
            } else {
                holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_disabled)
            }
            holder.ivAdd!!.isEnabled = false
            holder.ivViewContact!!.isEnabled = false
            holder.ivDelete!!.isEnabled = false
            holder.etView?.keyListener = null
            holder.tvAutoText?.isEnabled = false
            holder.tvView?.isEnabled = false
            holder.checkBoxLL?.isEnabled = false
            holder.stretchLayout?.isEnabled = false
            holder.spinner?.isEnabled = false
            holder.disableStretchView?.isClickable = true

        }
    }




    /**
     * View type 0 inflates the header layout into a HeaderViewHolder; every other type gets a
     * CellViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType==0){
            val v = LayoutInflater.from(parent.context).inflate(R.layout.inflate_header_item,parent,false)
            return HeaderViewHolder(v)
        }else{
            val v = LayoutInflater.from(parent.context).inflate(R.layout.inflate_form_item,parent,false)
            return CellViewHolder(v)
        }
    }


    /**
     * name!! throws for a header row without a name.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position)==0){
            (holder as HeaderViewHolder).binData(dataList?.get(position)?.name!!)
        }else{
            (holder as CellViewHolder).bindDate(position)
        }
    }
    inner class HeaderViewHolder(convertView : View) : RecyclerView.ViewHolder(convertView){
        var view : View?= null
        var tvHeader : TextView? = convertView.findViewById(R.id.tvHeader)

        fun binData(name: String){
            tvHeader?.let {
                it.text = name
            }
        }
    }

    // True when the from-date is today or later and the purpose/status calls for the mandatory follow-up fields.
    private fun checkMandatoryConditions(): Boolean {
        var checkMandConditionFilled = false
        val currentFromDate =
            dataList?.firstOrNull { it.id == "date_from" }
        val currentPageType =
            dataList?.firstOrNull { it.id == "purpose" }
        val currentLeadStatus =
            dataList?.firstOrNull { it.id == "lead_status" }
        if (currentFromDate != null) {
            // answer!! throws when date_from has a null answer. SimpleDateFormat.parse(String)
            // reads from the start and ignores trailing text, so a value with a time after its
            // yyyy-MM-dd part is read by its date alone.
            if (currentFromDate.answer!!.isNotEmpty()) {
                val dateString = currentFromDate.answer.toString()
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Formatting today and parsing it back drops the time of day, so whole days are
                // compared.
                val currentDate = format.parse(
                    format
                        .format(Date()))

                var nompinceData:Date?=null
                nompinceData=format.parse(dateString)
                val fromDate = nompinceData
                if (compareTWODates(fromDate!!, currentDate!!) ||bothDateEqual(fromDate!!,currentDate!!)) {
                    // && binds tighter than ||, so this holds when the purpose row exists and
                    // either of two cases applies. Case one: its key is Prospect / Tender
                    // follow-Up and a lead_status row's answer or key is follow up. Case two: its
                    // key is Payment follow-up or Machine Demo Status. All matches ignore case.
                    // Example: purpose Payment follow-up passes with any lead status.
                    if (currentPageType != null && (currentLeadStatus != null && (currentPageType.key ).equals(
                            "Prospect / Tender follow-Up", true
                        ) && ((currentLeadStatus.answer ).equals("Follow Up", true) || (currentLeadStatus.key ).equals("follow up", true)) || (currentPageType.key ).equals("Payment follow-up", true) || (
                                currentPageType.key ).equals(
                            "Machine Demo Status", true
                        ))
                    ) {
                        checkMandConditionFilled = true
                    }
                }
            }
        }
        return checkMandConditionFilled
    }

    /**
     * Replaces an empty string with "0": "" gives "0", and "12" stays "12".
     */
    fun makeValutoZerO(value: String): String {
        return if (value.length == 0) "0" else value
    }

    /**
     * Stops at the first required field answered "" or "Select", but only while showSpinner is
     * true and addform is false. It then restores the spinner to lastSelectedSpinnerValue and clears
     * showSpinner, so later calls pass until it is set again.
     */
    fun checkAllRequiredFieldFilled(spinner : SpinnerReselect): Boolean{
        for (form in dataList!!){
            // The answer test comes first, so isRequired!! is only dereferenced for rows answered
            // "" or "Select".
            if (form.answer==""|| form.answer =="Select"){
                if (form.isRequired!!&&showSpinner!!&&!addform!!){
                    if (lastSelectedSpinnerValue!=null){
                        spinner.setSelection(lastSelectedSpinnerValue!!)
                    }
                    showSpinner=false
                    context?.let { toast(it,"Please fill the mandatory fields") } //No i18n

                    return false
                }
            }
        }
        return true
    }

    // Opens the selection screen for a form row, or the product picker for package fields.
    private fun autoClickListeners(position: Int, currentForm: Form, view: View) {
        view.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                val currentFieldType =
                    currentForm.field
                val subType = currentFieldType?.fieldSubType
                val headerTitleName = currentForm.name
                var getTempFiledId = currentForm.id
                // On activity slugs the lead_status row asks the selection screen for
                // get_lead_status, or for get_deal_status when the lead_id row's islead is "1". In
                // add mode a lead must be chosen first, and a missing lead_id row makes the !!
                // checks throw.
                if ((formSlugValue == "visits" ||
                    formSlugValue == "calls" || formSlugValue == "others" || formSlugValue == "vc" || formSlugValue == "email") &&
                    getTempFiledId == "lead_status"
                ) {
                    getTempFiledId = "get_lead_status" //No i18n

                    val leadForm = dataList!!.firstOrNull { it.id == "lead_id" }
                    if (addform!!){
                        if (leadForm?.answer?.isEmpty()!!){
                            context?.let { toast(it,"Please select lead first.") }
                            return
                        }
                    }

                    if (leadForm!!.islead == "1") {
                        getTempFiledId = "get_deal_status" //No i18n
                    }
                }

                // A related row must already carry a key before this row can be picked, and that
                // key also travels as key_value. Example: related names a row with an empty key,
                // so a toast asks for it and the click ends. If no row has the related id,
                // indexOfFirst returns -1 and indexing throws. The catch then leaves the key
                // empty, which gives the same toast.
                val getrelatedField = makeNullToEmpty(currentForm.related)

                var errorMsg: String? = ""
                if (getrelatedField!!.isNotEmpty()) {
                    try {
                        val getListIndex = if (dataList  != null) {
                            val currenInChargeValue =
                                dataList ?.firstOrNull { it.id  == currentForm.related }
                            val getindex = dataList?.indexOfFirst { it == currenInChargeValue }
                            getindex
                        } else {
                            null
                        }
                        errorMsg = if (getListIndex != null) {
                            println("Inside not null ")
                            makeNullToEmpty(dataList!![getListIndex].key)
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errorMsg = ""
                    }

                    println("the Key value is $errorMsg") //No i18n
                    if (getrelatedField.isNotEmpty()) {
                        if (errorMsg!!.isEmpty()) {
                            currentForm.relatedPosition!!.toInt()
                            activityInstance?.let {
                                toast(
                                    it,
                                    "Please select " +  //No i18n
                                            dataList?.firstOrNull { it.id == currentForm.related}
                                                ?.name + " First."
                                ) //No i18n
                            }

                            return
                        }
                    }
                }

                var isAddVisits = false



                val getTrigger = currentForm.trigger
                val givenData = currentForm.params
                // params!! throws when the row has no params; the loop only logs labels.
                if (givenData!!.size > 0) {
                    for ((_, value) in givenData.withIndex()) {
                        val label = value.label!!
                        println("the label values is: $label") //No i18n
                    }
                }

                // Package fields open the product picker only in checkFormMode. That needs an acc_name
                // row with a non-empty key; otherwise the click ends without opening anything.
                if (subType == "package") {      //No i18n
                    if (checkFormMode) {
                        val accountID = dataList?.firstOrNull { it.id == "acc_name" }
                        if (accountID!!.key!!.isEmpty()) {

                            activityInstance?.let {
                                toast(
                                    it,
                                    "Please select " +  //No i18n
                                            accountID.name + " First."
                                ) //No i18n
                            }
                            return
                        }

                        myPreference?.let { it.saveStringValues(myPreference?.keyRefreshList!!, "") }
                        context?.startActivity(
                            Intent(context, SelectionProduct::class.java).putExtra(
                                "position", //No i18n
                                position
                            ).putExtra("acc_id", accountID.key).putExtra("product_id", dataList!![position].key).putExtra("slug", formSlugValue)

                        )
                        isAddVisits = true

                    } else {
                        println("Work in progress")
                        return
                    }

                }

                // For a lead_status row with an answer, when no related key was found, key_value
                // falls back to the row's own key, or to its answer when the key is empty.
                if (currentForm.id == "lead_status" && currentForm.answer!!.isNotEmpty()) {
                    if (errorMsg!!.isEmpty()) {
                        errorMsg = if (currentForm.id == "lead_status") { //No i18n
                            if (currentForm.key!!.isNotEmpty()) {
                                if (currentForm.key!!.isNotEmpty()) {
                                    currentForm.key!!
                                } else {
                                    currentForm.answer!!
                                }
                            } else {
                                currentForm.answer!!
                            }
                        } else {
                            currentForm.answer!!
                        }
                    }
                }
                val autoCompleteType = currentForm.autocompleteType
                println("AutoComplete Type : $autoCompleteType+ key ${currentForm.key} getKey $errorMsg") //No i18n

                // True only when adding a record on the leads slug.
                val isLeadAddAccess : Boolean = (addform!! && (formSlugValue.equals("leads")))

                // Package rows that opened the product picker skip the selection screen.
                if (!isAddVisits) {


                    myPreference?.let { it.saveStringValues(myPreference?.keyRefreshList!!, "") }

                    var getScreenId = getTempFiledId
                    // On deals the lead_status row also asks for get_deal_status.
                    if (formSlugValue.equals("deals") && getTempFiledId.equals("lead_status")) {  //No i18n
                        getScreenId = "get_deal_status"  //No i18n
                    }
                    // Everything the selection screen receives travels as extras, including the
                    // row position and the slug.
                    val intent = Intent(context, SelectionScreen::class.java)
                    intent.putExtra("position", position) //No i18n
                    intent.putExtra("sub_type", subType) //No i18n
                    intent.putExtra("title_name", headerTitleName)//No i18n
                    intent.putExtra("isleadAdd", isLeadAddAccess)//No i18n
                    intent.putExtra("slug_value", formSlugValue)//No i18n
                    intent.putExtra("key_value", errorMsg) //No i18n
                    intent.putExtra("related_value", getrelatedField)//No i18n
                    intent.putExtra("field_id", getScreenId)  //No i18n
                    intent.putExtra("selected_id", currentForm.key)  //No i18n
                    intent.putExtra("autocomplete_type", autoCompleteType) //No i18n
                    intent.putExtra("trigger", getTrigger)//No i18n
                    intent.putExtra("class",classCheckForSelection)//No i18n

                    // On order-lost forms the key of the lead_comp_prodtype row goes along as
                    // productId.
                    if (formSlugValue.equals("order-lost")) {//No i18n

                        var getProductId = dataList?.firstOrNull { it.id.equals("lead_comp_prodtype")}
                        intent.putExtra("productId", getProductId?.key)  //No i18n

                    }
                    // lead_inChareId!! throws if it was set to null; the extra's name comes from
                    // Constant.
                    if (lead_inChareId!!.isNotEmpty()) {
                        intent.putExtra(constants?.lead_inchargeID,lead_inChareId)

                    }


                    activityInstance?.startActivity(intent)


                }
            }
        })

    }



    /**
     * dataList!! throws if the public dataList was set to null.
     */
    override fun getItemCount(): Int {
        return dataList!!.size
    }

    /**
     * Opens a date picker on today's date. DateSetListener receives this adapter, the target
     * TextView, the spinner and the context. The selectable range depends on which field the
     * string names.
     */
    fun setDateOnView(context: Context, tView: TextView, spinner: SpinnerReselect, string: String?) {
        val calendar = Calendar.getInstance()
        if (lastSelectedSpinnerValue == null) {
            lastSelectedSpinnerValue = 0
        }
        val datePickerListener: DatePickerDialog.OnDateSetListener
        datePickerListener = DateSetListener(this, tView, spinner, context)

        val datePicker = DatePickerDialog(context, datePickerListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))

        datePicker.setTitle("")

        val date_from = dataList?.firstOrNull { it.id == "date_from" }

        // date_to cannot be earlier than the chosen date_from
        if (date_from != null && string == "date_to") {
            // date_from must hold yyyy-MM-dd'T'HH:mm:ss text; a value without the time part makes
            // parse throw ParseException.
            if (date_from.answer!!.length > 0) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                val pastDate = simpleDateFormat.parse(date_from.answer)

                datePicker.datePicker.minDate = (pastDate.time)
            }
        }

        if (string == "date_from") {
            // For date_from the earliest selectable day is six days before now.
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, -6)
            val date = c.time
            datePicker.datePicker.minDate = date.time
        }
        // Lead lost date can be at most one hour ago
        if (string == "lead_lost_date") {
            // 3600 * 1000 is one hour in milliseconds; the product fits in Int and is widened to
            // Long in the subtraction.
            datePicker.datePicker.maxDate = System.currentTimeMillis() - 3600 * 1000
        }

        datePicker.show()
    }

    /**
     * Builds the restricted field ids for the current slug and mode, and as a side effect rewrites
     * the probable_purchase_date row. It first empties restrictedArrayList, and each caller
     * assigns the returned list back to it.
     */
    fun restrictedAIdsArray(): ArrayList<String> {
        restrictedArrayList = ArrayList()

        // For the statuses in listStatusNaProb the probable purchase date is shown as "NA" and locked,
        // its previous answer is kept in the key and restored once the status no longer needs it
        if (arrayListOf("leads", "visits", "calls", "others", "vc", "email").contains(formSlugValue) && listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault())) && dataList != null) {
            // Example: on leads with Lead_status plan drop and a stored purchase date, that date
            // moves into the key, the answer becomes NA and the row is locked. When the
            // lead_status answer later leaves the list, the else-if below copies the key back into
            // the answer and unlocks the row. A missing purchase-date row makes length!! throw
            // here.
            val temp_lead_purchase_date =
                    dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer = "NA"
            if (temp_lead_purchase_date?.length!! > 0) {
                dataList?.firstOrNull { it.id == "probable_purchase_date" }?.key = temp_lead_purchase_date
            }

            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = true
        } else if (dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer == "NA" && !listStatusNaProb!!.contains(dataList?.firstOrNull { it.id == "lead_status" }?.answer!!.lowercase(Locale.getDefault()))) {
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = false
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer = dataList?.firstOrNull { it.id == "probable_purchase_date" }?.key
        } else {
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = false
        }

        // Check mode returns an empty list after the purchase-date handling has run, so no id is
        // restricted while the form is filled in.
        if (checkFormMode) return ArrayList()

        // Result of checkForEdit("leads"). It selects the longer activity lists that include lead
        // fields, and flag!! throws wherever it is used if it came back null.
        val flag = activityInstance?.checkForEdit("leads")
        println("DISABLE ACTIVITY IN WP CASE $disableActivityInWpCase")

        var restrictedList: ArrayList<String>
        // Base list per slug; any slug not listed gets an empty list.
        when (formSlugValue) {
            "leads" -> restrictedList = arrayListOf("phone", "lead_quotation", "con_type", "con_name", "lead_status", "email", "acc_name", "lead_incharge")
            "accounts" -> restrictedList = arrayListOf("acc_incharge")
            "contacts" -> restrictedList = arrayListOf("acc_id", "con_incharge")
            "deals" -> if (editFinacialVal!!)
                restrictedList = arrayListOf("amc_status", "lead_status", "po_date", "target_start_date", "target_end_date", "deal_act_site_day", "usage", "amc_start", "1001549684395", "1001582700365", "1001582710019", "1001582816999")
            else
                restrictedList = arrayListOf("amc_status", "lead_status", "po_date", "target_start_date", "target_end_date", "deal_act_site_day", "usage", "amc_start")
            "visits", "calls", "others", "vc", "email" -> {
                if (flag!!) {
                    restrictedList = arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "status", "title", "call_duration", "activity_ongoing_status", "status")
                } else {
                    restrictedList = arrayListOf("participants", "contact", "purpose", "status", "title", "call_duration", "activity_ongoing_status", "status")
                }
            }
            else -> restrictedList = ArrayList()
        }

        if (formSlugValue == "visits" || formSlugValue == "calls" || formSlugValue == "others" || formSlugValue == "vc" || formSlugValue == "email") {

            Log.e("-----disableInWpCase---", "$disableActivityInWpCase----disableStatus----$disableStatus")

            // When disableActivityInWpCase is false, non-senior users on activity slugs get lists
            // without title and status, while seniors keep the base list. Example: a non-senior
            // user with flag true ends with eight ids starting with lead_status.
            if (!disableActivityInWpCase) {
                Log.e("--disableWPCasesenior-", "$isSenior----disableWPCase----$flag")

                if (!isSenior && flag!!)
                    restrictedList = arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
                else if (!isSenior && !flag!!)
                    restrictedList = arrayListOf("participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
            }

            // disableStatus overrides the choice above with the same two lists, picked only by
            // flag, whatever the seniority.
            if (disableStatus) {
                Log.e("-----disable lead---", flag.toString())

                restrictedList = if (flag!!) {
                    arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "activity_ongoing_status", "call_duration")

                } else {
                    arrayListOf("participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
                }
            }

            // A cancelled activity may get its ongoing status edited again depending on the activity date
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date_from = dataList?.firstOrNull { it.id == "date_from" }
            val status = dataList?.firstOrNull { it.id == "activity_ongoing_status" }
            // Outside add mode, a Cancelled ongoing status (ignoring case) becomes editable again
            // when date_from.compareDates(Date()) returns true. The date is parsed with the
            // yyyy-MM-dd pattern, reading only its leading date part.
            if (!addform!! && date_from != null && status != null) {
                if (date_from.answer!!.length > 0) {
                    if (status.answer!!.length > 0) {
                        if (status.answer.equals("Cancelled", true)) {
                            val parse = formatter.parse(date_from.answer)
                            if (parse.compareDates(Date())) {
                                restrictedList.remove("activity_ongoing_status")
                            }
                        }
                    }
                }
            }
        }

        // An empty Lead_status is filled from the lead_status row's key; key!! throws if that key
        // is null.
        if (Lead_status == "")
            dataList?.firstOrNull { it.id == "lead_status" }?.let { Lead_status = it.key!! }

        // On leads, a status in listStatusNaProb adds probable_purchase_date to the list, at most
        // once; any other status removes it.
        if (formSlugValue == "leads" && listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault()))) {
            if (!restrictedList.contains("probable_purchase_date"))
                restrictedList.add("probable_purchase_date")
        } else if (formSlugValue == "leads" && !listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault())))
            restrictedList.remove("probable_purchase_date")


        println("The List value is " + restrictedList)

        return restrictedList
    }

    /**
     * Holds every view a row layout may contain. Ids missing from the inflated layout stay null,
     * except ivAdd, ivViewContact and ivDelete, which the non-KitKat branch dereferences with !!.
     * All views are nullable. bindDate checks some with ?. and asserts others with !!, which
     * throws if that view is absent from the row layout.
     */
    inner class CellViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var topViewLine: View? = null
        var tvHeader: TextView? = null
        var tvChildHeader: TextView? = null
        var tvLabel: TextView? = null
        var fieldLayout: LinearLayout? = null
        var ivAdd: ImageView? = null
        var ivRepeat: ImageView? = null
        var disableStretchView: TextView? = null
        var viewPackage: TextView? = null
        var tvHeaderLay: RelativeLayout? = null
        var tvAutoText: AutoCompleteTextView? = null
        var etView: EditText? = null
        var spinner: SpinnerReselect? = null
        var stretchLayout: StretchLayout? = null
        var tvView: TextView? = null
        var ivViewContact: ImageView? = null
        var ivDelete: ImageView? = null
        var spinnerText: TextView? = null
        var layout: LinearLayout? = null
        var checkBoxLL: CheckBox? = null
        var formItemManiLayout: LinearLayout? = null
        var fieldValueBackground: LinearLayout? = null

        init {
            this.view = convertView
            this.topViewLine = convertView.findViewById(R.id.topViewLine)
            this.tvHeader = convertView.findViewById(R.id.tvHeader)
            this.tvChildHeader = convertView.findViewById(R.id.tvChildHeader)
            this.tvLabel = convertView.findViewById(R.id.tvLabel)
            this.fieldLayout = convertView.findViewById(R.id.fieldLayout)
            this.ivAdd = convertView.findViewById(R.id.ivAdd)
            this.ivRepeat = convertView.findViewById(R.id.ivRepeat)
            this.disableStretchView = convertView.findViewById(R.id.disableStretchView)
            this.viewPackage = convertView.findViewById(R.id.viewPackage)
            this.tvHeaderLay = convertView.findViewById(R.id.tvHeaderLay)
            this.tvAutoText = convertView.findViewById(R.id.tvAutoText)
            this.etView = convertView.findViewById(R.id.etView)
            this.spinner = convertView.findViewById(R.id.spinner)
            this.stretchLayout = convertView.findViewById(R.id.stretchLayout)
            this.tvView = convertView.findViewById(R.id.tvView)
            this.ivViewContact = convertView.findViewById(R.id.ivViewContact)
            this.ivDelete = convertView.findViewById(R.id.ivDelete)
            this.spinnerText = convertView.findViewById(R.id.spinnerText)
            checkBoxLL = convertView.findViewById(R.id.checkBoxLL)
            formItemManiLayout = convertView.findViewById(R.id.formItemManiLayout)
            fieldValueBackground = convertView.findViewById(R.id.fieldValueBackground)

            // KitKat and below get separate drawables set as the background; newer versions get
            // the vector icons tinted through changeSvgColor.
            if (isKitkatOrBelow()) {
                ivAdd?.setBackgroundResource(R.drawable.ic_plus_below)
                ivViewContact?.setBackgroundResource(R.drawable.ic_view_icon_below)
                ivDelete?.setBackgroundResource(R.drawable.ic_delete_below)
            } else {
                activityInstance?.changeSvgColor(ivAdd!!, R.drawable.ic_plus)
                activityInstance?.changeSvgColor(ivViewContact!!, R.drawable.ic_view_icon)
                activityInstance?.changeSvgColor(ivDelete!!, R.drawable.ic_delete)
            }
        }

        /**
         * Lets the listener objects that receive this holder reach the enclosing adapter.
         */
        val adapter: FormAdapter
            get() = this@FormAdapter

        /**
         * Binds the Form at adapterPosition and throws if dataList or that entry is null. Binding
         * also writes back into the model: date-range defaults, radio and select defaults, and the
         * mandatory checkbox answer. The early returns for child_header, file and the
         * activity slugs in check mode skip everything after them, including listeners,
         * disableFields and the error checks.
         */
        fun bindDate(adapterPosition: Int) {
            // Rows whose type contains main_header without equalling it reach this holder and keep
            // the header strip with the row name; cell rows hide the strip again below.
            tvHeaderLay!!.visibility = View.VISIBLE
            tvHeader!!.text = dataList!![adapterPosition]!!.name
            val currentForm: Form = dataList!![adapterPosition]!!
            Log.e(
                "currentForm --->",
                (currentForm.id
                    .toString() + "----" + currentForm.answer + "---REQUIRED---" + currentForm.isRequired
                        + "----value----" + currentForm.key)
            )
            // && binds tighter than ||, so the error shows for a required row answered "" or
            // answered "Select".
            if (showMandatoryError == true && currentForm.isRequired!!) {
                if (currentForm.answer != null && currentForm.answer!!.length == 0 || currentForm.answer == "Select") {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }
            }
            // type!! throws for a row without a type.
            val type: String = currentForm.type!!
            when {
                type.contains("main_header") -> {}
                type.contains("child_header") -> {
                    tvHeaderLay!!.visibility = View.GONE
                    fieldLayout!!.visibility = View.GONE
                    tvChildHeader!!.visibility = View.VISIBLE
                    tvChildHeader!!.setText(currentForm.name)
                    topViewLine?.visibility = View.GONE
                    return
                }
                else -> {
                    tvChildHeader!!.visibility = View.GONE
                    val header: String? = currentForm.name
                    val answerValue: String? = currentForm.answer
                    val fieldSubType: String? = currentForm.field?.fieldSubType
                    // Package rows show viewPackage in check mode only once an answer exists, and
                    // outside check mode only when isCompanySame is set.
                    if (fieldSubType == "package") {
                        if (checkFormMode) {
                            viewPackage?.visibility = View.GONE
                            ivAdd?.visibility = View.GONE
                            if (answerValue!!.isNotEmpty()) {
                                viewPackage?.visibility = View.VISIBLE
                                viewPackage?.setOnClickListener(
                                    BindDateIntentClickListener(
                                        this,
                                        adapterPosition
                                    )
                                )
                            }
                        } else {
                            if (isCompanySame) {
                                viewPackage?.visibility = View.VISIBLE
                                viewPackage?.setOnClickListener(
                                    DateClickListener(
                                        this, adapterPosition
                                    )
                                )
                            }
                        }
                    } else if (fieldSubType == "account") {
                        if (formSlugValue == "leads" && checkFormMode) {
                            ivAdd?.visibility = View.VISIBLE
                        } else {
                            ivAdd?.visibility = View.GONE
                        }
                    } else {
                        ivAdd?.visibility = View.GONE
                    }
                    topViewLine?.visibility = View.GONE
                    tvChildHeader!!.visibility = View.GONE
                    fieldLayout!!.visibility = View.VISIBLE
                    tvHeaderLay!!.visibility = View.GONE
                    tvLabel!!.text = header
                    // Every input widget is hidden first, and the branch below shows only the ones
                    // its type needs. Holders are reused across rows, so a previous row's widgets
                    // would otherwise stay visible.
                    etView?.visibility = View.GONE
                    tvAutoText?.visibility = View.GONE
                    tvView?.visibility = View.GONE
                    stretchLayout?.visibility = View.GONE
                    disableStretchView?.visibility = View.GONE
                    spinner?.visibility = View.GONE
                    checkBoxLL?.visibility = View.GONE
                    // Marks the inputs as holding transient state. View counts these calls, and
                    // RecyclerView may keep a holder whose item view reports transient state out
                    // of the recycle pool.
                    etView?.setHasTransientState(true)
                    tvAutoText?.setHasTransientState(true)
                    tvView?.setHasTransientState(true)
                    stretchLayout?.setHasTransientState(true)
                    spinner?.setHasTransientState(true)
                    val fieldType: String? = currentForm.field?.fieldType
                    val fieldSubType2: String? = currentForm.field?.fieldSubType
                    val field = currentForm.field
                    var answer = makeNullToEmpty(currentForm.answer)
                    val required = currentForm.isRequired
                    // Rows with showInForm false collapse to zero size instead of only hiding, so
                    // they take no space in the list. The same step runs again near the end of the
                    // bind.
                    if (formItemManiLayout != null) {
                        if (currentForm.showInForm) {
                            formItemManiLayout!!.visibility = View.VISIBLE
                            formItemManiLayout!!.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        } else {
                            formItemManiLayout!!.visibility = View.GONE
                            formItemManiLayout!!.layoutParams =
                                RecyclerView.LayoutParams(0, 0)
                        }
                    }
                    // addMandatoryFields builds the label text for required rows from the label
                    // view.
                    if (required == true && tvLabel != null) {
                        tvLabel!!.text =
                            if (context != null) addMandatoryFields(context!!, tvLabel!!) else null
                    }
                    Log.e(
                        "id--->", (currentForm.id.toString() + "--field-->" + fieldType
                                + "----sub---" + fieldSubType2)
                    )
                    if (fieldType != null) {
                        when (fieldType) {
                            "text" -> {
                                if (fieldSubType2 != null) {
                                    when (fieldSubType2) {
                                        "email" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType =
                                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                            }
                                        }
                                        "number" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_NUMBER
                                            }
                                        }
                                        "phone" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_PHONE
                                            }
                                        }
                                        "currency" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            etView?.inputType = InputType.TYPE_CLASS_NUMBER
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_PHONE
                                            }
                                        }
                                        "timeonly" -> {
                                            // timeonly rows keep their position in the tag, and
                                            // the picker listener gets the position too.
                                            tvView?.visibility = View.VISIBLE
                                            tvView?.text = currentForm.answer
                                            tvView?.tag = adapterPosition
                                            tvView?.setOnClickListener(
                                                TimePickerOpenClickListener(
                                                    this, adapterPosition
                                                )
                                            )
                                        }
                                        "date" -> {
                                            tvView?.visibility = View.VISIBLE
                                            if (currentForm.id == "date_from" || currentForm.id == "date_to") {
                                                // An empty date range defaults to today at 11 am
                                                if (answer!!.length == 0) {
                                                    val calendar: Calendar = Calendar.getInstance()
                                                    addStatic11am(calendar)
                                                    answer = getUtcTime(calendar)
                                                    // The default is written into the Form, so an
                                                    // untouched date range still goes out with a value.
                                                    currentForm.answer = answer
                                                }
                                            }
                                            // The dash appears only for an NA answer on a row that
                                            // is not totallyDisabled; a locked NA row goes through
                                            // the date conversion instead.
                                            if (currentForm.totallyDisabled || currentForm.answer != "NA") {
                                                tvView?.text = checkStringIsDateOrNotDisplayOnlyDate(
                                                    convertedUtcIntoDateNOTime(answer, false, "dd/MMM/yyyy")
                                                )
                                            } else {
                                                tvView?.text = checkStringIsDateOrNotDisplayOnlyDate("-")
                                            }
                                            tvView!!.setOnClickListener(
                                                RelatedDateClickListener(
                                                    this, currentForm, adapterPosition
                                                )
                                            )
                                        }
                                        "datetime" -> {
                                            // Empty datetime ranges default to the current moment,
                                            // without the 11 am adjustment used for date rows, and
                                            // the value is stored in the Form.
                                            if (currentForm.id == "date_from" || currentForm.id == "date_to") {
                                                if (answer!!.length == 0) {
                                                    val calendar: Calendar = Calendar.getInstance()
                                                    answer = getUtcTime(calendar)
                                                    currentForm.answer = answer
                                                }
                                            }
                                            tvView?.visibility = View.VISIBLE
                                            tvView?.text = checkStringIsDateOrNotDisplay(
                                                convertUtcdateToTargetDeviceDate(answer)
                                            )
                                            // isFromWp!! throws if the flag was never set. Only
                                            // date_from in that mode gets the position-free
                                            // listener.
                                            if (currentForm.id == "date_from" && isFromWp!!) {
                                                tvView?.setOnClickListener(
                                                    DateTimePickClickListener(
                                                        this, currentForm
                                                    )
                                                )
                                            } else {
                                                tvView?.setOnClickListener(
                                                    RelatedDateSingleClickListener(
                                                        this, currentForm, adapterPosition
                                                    )
                                                )
                                            }
                                        }
                                        "checkbox" -> {
                                            checkBoxLL?.visibility = View.VISIBLE
                                        }
                                        else -> {
                                            println("The ID is " + currentForm.id)
                                            // Coded answers are shown as text: "1" becomes User
                                            // (Direct), "2" becomes User (Indirect), and anything
                                            // else, including an empty answer, becomes Non User.
                                            if (currentForm.id == "direct_status") {
                                                val status: String
                                                status = when (currentForm.answer) {
                                                    "1" -> {
                                                        "User (Direct)"
                                                    }
                                                    "2" -> {
                                                        "User (Indirect)"
                                                    }
                                                    else -> {
                                                        "Non User "
                                                    }
                                                }
                                                etView?.setText(status)
                                            } else if (currentForm.id == "is_gap") {
                                                val gap: String
                                                gap = when (currentForm.answer) {
                                                    "0" -> {
                                                        "Without Gap"
                                                    }
                                                    else -> {
                                                        "With Gap"
                                                    }
                                                }
                                                etView?.setText(gap)
                                            } else if (currentForm.id == "amc_status") {
                                                val amc_status: String
                                                amc_status = when (currentForm.answer) {
                                                    "1" -> {
                                                        "Active"
                                                    }
                                                    "2" -> {
                                                        "Expired"
                                                    }
                                                    "3" -> {
                                                        "Awaited"
                                                    }
                                                    "4" -> {
                                                        "Never Taken"
                                                    }
                                                    "5" -> {
                                                        "N/A"
                                                    }
                                                    else -> {
                                                        "Under Warranty"
                                                    }
                                                }
                                                etView?.setText(amc_status)
                                            } else {
                                                etView?.setText(answer)
                                            }
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType =
                                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                            }
                                        }
                                    }
                                } else {
                                    // Same display mapping as the text branch, used when the field
                                    // has no subtype.
                                    println("The ID is " + currentForm.id)
                                    if (currentForm.id == "direct_status") {
                                        val status: String
                                        status = when (currentForm.answer) {
                                            "1" -> {
                                                "User (Direct)"
                                            }
                                            "2" -> {
                                                "User (Indirect)"
                                            }
                                            else -> {
                                                "Non User "
                                            }
                                        }
                                        etView?.setText(status)
                                    } else if (currentForm.id == "is_gap") {
                                        val gap: String
                                        gap = when (currentForm.answer) {
                                            "0" -> {
                                                "Without Gap"
                                            }
                                            else -> {
                                                "With Gap"
                                            }
                                        }
                                        etView?.setText(gap)
                                    } else if (currentForm.id == "amc_status") {
                                        val amc_status: String
                                        amc_status = when (currentForm.answer) {
                                            "1" -> {
                                                "Active"
                                            }
                                            "2" -> {
                                                "Expired"
                                            }
                                            "3" -> {
                                                "Awaited"
                                            }
                                            "4" -> {
                                                "Never Taken"
                                            }
                                            "5" -> {
                                                "N/A"
                                            }
                                            else -> {
                                                "Under Warranty"
                                            }
                                        }
                                        etView?.setText(amc_status)
                                    } else {
                                        etView?.setText(answer)
                                    }
                                    etView?.visibility = View.VISIBLE
                                    if (isEdit()) {
                                        etView?.inputType =
                                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    }
                                }
                            }
                            "textarea" -> {
                                etView?.visibility = View.VISIBLE
                                etView?.gravity = Gravity.TOP or Gravity.START
                                // Newlines become <br/> before fromHtml, so line breaks survive
                                // the HTML parse.
                                val htmlAnswer = answer?.replace("\n", "<br/>")
                                etView?.setText(getConstant()?.fromHtml(htmlAnswer!!))
                                // The package description on order-lost forms is read-only.
                                if (currentForm.id == "package" && formSlugValue == "order-lost") {
                                    etView?.isEnabled = false
                                }
                            }
                            "map" -> {
                                // The answer must be a JSON object with numeric "lat" and "lon",
                                // for example {"lat":12.9,"lon":77.6}. Malformed JSON or a missing
                                // key throws JSONException; an empty answer shows no address.
                                val obj: JSONObject? = if (answer.isNullOrEmpty()) null else JSONObject(answer)
                                tvView?.visibility = View.VISIBLE
                                tvView?.text = if (context != null && obj != null) getAddress(
                                    context!!,
                                    obj.getDouble("lat"), obj.getDouble("lon")
                                ) else null
                                tvView?.hint = if (activityInstance != null) activityInstance!!.getString(
                                    R.string.select_location
                                ) else null
                                // etView!! throws when the row layout lacks etView, even though
                                // the map row shows its value in tvView.
                                makeEditMaxLines(etView!!, 3)
                                etView?.gravity = Gravity.TOP or Gravity.START
                                tvView?.setOnClickListener(
                                    MapOpenClickListener(
                                        this, adapterPosition
                                    )
                                )
                            }
                            "radio" -> {
                                stretchLayout?.visibility = View.VISIBLE
                                disableStretchView?.visibility = View.VISIBLE
                                var position: Int
                                val options: ArrayList<Options>? = field?.options
                                // A non-empty answer re-marks the options: the one equal to it,
                                // ignoring case, becomes the default and the rest are cleared; an
                                // empty answer keeps the defaults the form delivered. The default
                                // option's value is then written back as the answer, so with
                                // options a and b and answer B the answer becomes b. With several
                                // defaults, the last one wins.
                                if (answer!!.length != 0) {
                                    for (o in options!!) {
                                        if (o.value.equals(answer, ignoreCase = true)) {
                                            o.setDefault(true)
                                        } else {
                                            o.setDefault(false)
                                        }
                                    }
                                }
                                position = 0
                                for (o in options!!) {
                                    val view: View =
                                        layoutInflater!!.inflate(R.layout.inflate_radio, null)
                                    val tvRadio = view.findViewById<TextView>(R.id.tvRadio)
                                    val ivRadio = view.findViewById<ImageView>(R.id.ivRadio)
                                    val layoutRadio =
                                        view.findViewById<LinearLayout>(R.id.layoutRadio)
                                    val mainlayout =
                                        view.findViewById<RelativeLayout>(R.id.mainLayout)
                                    mainlayout.setBackgroundColor(Color.TRANSPARENT)
                                    // The option index goes into the tag for the click listener.
                                    tvRadio.tag = position
                                    if (isKitkatOrBelow()) {
                                        if (o.default == true) {
                                            ivRadio.setImageResource(R.drawable.rb_check_below)
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.answer = o.value
                                            }
                                        } else {
                                            ivRadio.setImageResource(R.drawable.rb_uncheck_below)
                                        }
                                    } else {
                                        if (o.default == true) {
                                            ivRadio.setImageResource(R.drawable.rb_check)
                                            if (activityInstance != null) {
                                                changeSvgColor(
                                                    activityInstance!!,
                                                    ivRadio, R.drawable.rb_check
                                                )
                                            }
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.answer = o.value
                                            }
                                        } else {
                                            ivRadio.setImageResource(R.drawable.rb_uncheck)
                                            if (activityInstance != null) {
                                                changeSvgColor(
                                                    activityInstance!!,
                                                    ivRadio, R.drawable.rb_uncheck
                                                )
                                            }
                                        }
                                    }
                                    val label = o.label
                                    // Options with an empty label are not shown, yet position
                                    // still advances, so tags keep matching option indexes.
                                    if (label == null || label.length != 0) {
                                        tvRadio.text = label
                                        stretchLayout?.addView(view)
                                        val finalTvRadio: TextView = tvRadio
                                        val finalOptions: ArrayList<Options> = options
                                        view.setOnClickListener(
                                            BindDateRadioClickListener(
                                                this,
                                                finalTvRadio,
                                                finalOptions,
                                                adapterPosition
                                            )
                                        )
                                    }
                                    position++
                                }
                            }
                            "checkbox" -> {
                                // While checkMandatoryConditions holds, the mandatory_act checkbox
                                // is forced to true and disabled; otherwise it stays enabled and
                                // follows the stored answer. The state is reported through
                                // mandatyCheckBox on every bind of the row.
                                if (currentForm.id == "mandatory_act") {
                                    checkBoxLL?.visibility = View.VISIBLE
                                    checkBoxLL!!.setOnTouchListener(BindDateTouchListener(this))
                                    if (checkMandatoryConditions()) {
                                        currentForm.answer = "true"
                                        checkBoxLL?.isEnabled = false
                                    } else {
                                        checkBoxLL?.isEnabled = true
                                    }
                                    // answer!! throws when the row's answer is null.
                                    if (currentForm.answer!! == "" || currentForm.answer == "false") {
                                        checkBoxLL?.isChecked = false
                                        mandatyCheckBox?.mandatorCheckBox(false)
                                    } else {
                                        mandatyCheckBox?.mandatorCheckBox(true)
                                        checkBoxLL?.isChecked = true
                                    }
                                    // The listener is attached after isChecked is set, so the
                                    // state set during this bind does not reach this new listener.
                                    checkBoxLL?.setOnCheckedChangeListener(BindDateCheckedChangeListener(this))
                                } else {
                                    stretchLayout?.visibility = View.VISIBLE
                                    disableStretchView?.visibility = View.VISIBLE
                                    var position = 0
                                    val options: ArrayList<Options>? = field?.options
                                    println("The Answer in Check Box  $answer")
                                    // Each option's default comes from matchStringValue on the
                                    // answer and the option value; value!! throws for an option
                                    // without a value.
                                    for (o in options!!) {
                                        o.setDefault(matchStringValue(makeNullToEmpty(answer)!!, o.value!!))
                                    }
                                    // One ordered set of selected values is shared by all option
                                    // listeners of this row, so each click updates the same
                                    // selection.
                                    val selectedCheck: MutableSet<String?> =
                                        LinkedHashSet()
                                    for (o in options) {
                                        val view: View =
                                            layoutInflater!!.inflate(R.layout.inflate_check_box, null)
                                        val tvCheckBox = view.findViewById<TextView>(R.id.tvCheckBox)
                                        val ivCheckBox = view.findViewById<ImageView>(R.id.ivCheckBox)
                                        val layoutCheckBox =
                                            view.findViewById<LinearLayout>(R.id.layoutCheckBox)
                                        val mainlayout =
                                            view.findViewById<RelativeLayout>(R.id.mainLayout)
                                        mainlayout.setBackgroundColor(Color.TRANSPARENT)
                                        tvCheckBox.tag = position
                                        if (o.default == true) {
                                            selectedCheck.add(o.value!!)
                                        }
                                        if (isKitkatOrBelow()) {
                                            if (o.default == true) {
                                                ivCheckBox.setImageResource(R.drawable.cb_checked_below)
                                            } else {
                                                ivCheckBox.setImageResource(R.drawable.cb_uncheck_below)
                                            }
                                        } else {
                                            if (o.default == true) {
                                                ivCheckBox.setImageResource(R.drawable.cb_checked)
                                                if (activityInstance != null) {
                                                    changeSvgColor(
                                                        activityInstance!!,
                                                        ivCheckBox,
                                                        R.drawable.cb_checked
                                                    )
                                                }
                                            } else {
                                                ivCheckBox.setImageResource(R.drawable.cb_uncheck)
                                                if (activityInstance != null) {
                                                    changeSvgColor(
                                                        activityInstance!!,
                                                        ivCheckBox,
                                                        R.drawable.cb_uncheck
                                                    )
                                                }
                                            }
                                        }
                                        val label = o.label
                                        if (label == null || label.length != 0) {
                                            tvCheckBox.text = label
                                            stretchLayout?.addView(view)
                                            val finalSelectedCheck: MutableSet<String?> =
                                                selectedCheck
                                            val finalTvCheckBox: TextView = tvCheckBox
                                            val finalPosition: Int = position
                                            layoutCheckBox.setOnClickListener(
                                                BindDateOptionClickListener(
                                                    this,
                                                    finalTvCheckBox,
                                                    finalSelectedCheck,
                                                    o,
                                                    adapterPosition,
                                                    finalPosition
                                                )
                                            )
                                        }
                                        position++
                                    }
                                }
                            }
                            "autocomplete" -> {
                                tvView?.visibility = View.VISIBLE
                                tvView?.text = answer
                                // In check mode a typeahead contact row shows editable text. It
                                // carries a view icon while no contact key is set and a delete
                                // icon once one is.
                                if (checkFormMode && fieldSubType == "contact" && currentForm.autocompleteType == "typeahead") {
                                    ivViewContact?.visibility = View.VISIBLE
                                    tvView?.visibility = View.GONE
                                    etView?.visibility = View.VISIBLE
                                    etView?.setText(answer)
                                    if (makeNullToEmpty(currentForm.key!!)!!.isNotEmpty()) {
                                        ivViewContact?.visibility = View.GONE
                                        ivDelete?.visibility = View.VISIBLE
                                    } else {
                                        ivViewContact?.visibility = View.VISIBLE
                                        ivDelete?.visibility = View.GONE
                                    }
                                } else {
                                    ivViewContact?.visibility = View.GONE
                                    ivDelete?.visibility = View.GONE
                                    tvView?.visibility = View.VISIBLE
                                }
                                // Both tvView and the view-contact icon open the same selection
                                // flow; !! throws if either view is absent from the layout.
                                val finalTvView: TextView = tvView!!
                                val finalCurrentForm: Form = currentForm
                                autoClickListeners(adapterPosition, finalCurrentForm, finalTvView)
                                val finalIvViewContact: ImageView = ivViewContact!!
                                autoClickListeners(adapterPosition, finalCurrentForm, finalIvViewContact)
                                ivDelete?.setOnClickListener(ClearContactFieldsClickListener(this))
                            }
                            "file" -> {
                                // File rows stop here, so no listeners, disableFields or error
                                // checks are applied to them.
                                etView?.visibility = View.VISIBLE
                                etView?.hint = "Add Files"
                                return
                            }
                            "select" -> {
                                spinner?.visibility = View.VISIBLE
                                spinner!!.setOnTouchListener(SpinnerTouchListener(this))
                                var position = 0
                                val options: ArrayList<Options>? = field?.options
                                // One label per option; "" + label turns a null label into the
                                // text null.
                                var spinnerItems: Array<String?> = arrayOfNulls(options!!.size)
                                position = 0
                                while (position < spinnerItems.size) {
                                    spinnerItems[position] = "" + options[position].label
                                    position++
                                }
                                spinner?.adapter =
                                    SpinnerAdapter(
                                        context,
                                        R.layout.inflate_spinner_item,
                                        spinnerItems
                                    )
                                position = 0
                                for (o in options) {
                                    // With an answer, the spinner selects the first option whose
                                    // label or value equals the answer, or whose value equals the
                                    // key. With an empty answer, it selects the first default
                                    // option and stores that option's label and value as answer
                                    // and key, setting isDefaultValue and defaultValue too.
                                    if (answer != "") {
                                        // Outside check mode, an answer of payment collection or
                                        // pending dispatch replaces the spinner with plain text.
                                        // For the purpose row, removeActivityPurposeStatus has
                                        // stripped those options, so the spinner could not show
                                        // them.
                                        if (!checkFormMode
                                            && (currentForm.answer == "payment collection"
                                                    || currentForm.answer == "pending dispatch")
                                        ) {
                                            spinner?.visibility = View.GONE
                                            spinnerText?.text = currentForm.answer
                                            spinnerText?.visibility = View.VISIBLE
                                            println("INSIDE CONDITIONS")
                                        }
                                        if (o.label == currentForm.answer || o.value == currentForm.answer) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            break
                                        } else if (o.value == currentForm.key) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            println("SPINNER KEY MATCH Label-> " + o.label + " and ANSWER " + currentForm.key)
                                            break
                                        }
                                    } else {
                                        if (options[position].default == true) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.isDefaultValue = true
                                            }
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.defaultValue =
                                                    options[position].value
                                            }
                                            dataList!![adapterPosition]!!.answer =
                                                options[position].label.toString()
                                            dataList!![adapterPosition]!!.key =
                                                options[position].value.toString()
                                            break
                                        }
                                    }
                                    position++
                                }
                            }
                            else -> {
                                etView?.setText(answer)
                                etView?.visibility = View.VISIBLE
                                if (isEdit()) {
                                    etView?.inputType =
                                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                }
                            }
                        }
                    } else {
                        etView?.setText(answer)
                        etView?.visibility = View.VISIBLE
                        if (isEdit()) {
                            etView?.inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        }
                    }
                }
            }
            // ivAdd gets its listener on every cell that reaches this point, visible or not.
            ivAdd?.setOnClickListener(BindDateAccountClickListener(this, adapterPosition))
            // Shared between the text watcher and the focus listener
            val isDecs = Ref.BooleanRef()
            isDecs.element = false
            // The test looks for a description row anywhere in the list, not at this row, so when
            // one exists every bound cell's EditText gets clickable web links.
            if (dataList?.find { it?.id == "description" } != null) {
                etView?.movementMethod = LinkMovementMethod.getInstance()
                Linkify.addLinks(etView!!, Linkify.WEB_URLS)
            } else {
                etView?.movementMethod = null
            }
            etView?.addTextChangedListener(
                DateAmountTextWatcher(
                    this, currentForm, isDecs, adapterPosition
                )
            )
            etView?.onFocusChangeListener = DateFocusChangeListener(this, isDecs)
            // The selection listener is attached only in edit mode.
            if (isEdit()) {
                spinner?.onItemSelectedListener =
                    BindDateItemSelectedListener(this, adapterPosition, currentForm)
            }
            // The slug branches below may call disableFields again, and the last call decides.
            // Deals: ids in restrictedArrayList are editable in edit mode and other rows are
            // locked. Activity slugs: check mode leaves rows editable except totallyDisabled ones
            // and returns before the error checks; otherwise restricted ids are editable in edit
            // mode and the rest are locked. Other slugs: restricted ids are locked and the rest
            // follow isEdit.
            disableFields(this, isEdit(), currentForm)
            if (formSlugValue == "deals") {
                val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                if (isEditsame && isEdit()) {
                    disableFields(this, true, currentForm)
                } else {
                    disableFields(this, false, currentForm)
                }
            } else if (formSlugValue == "calls" || formSlugValue == "others" || formSlugValue == "visits" || formSlugValue == "vc" || formSlugValue == "email") {
                if (checkFormMode) {
                    disableFields(this, true, currentForm)
                    // In check mode !checkFormMode is false, so only totallyDisabled locks the row
                    // here.
                    if (currentForm.totallyDisabled || !checkFormMode && currentForm.hideinEdit
                    ) {
                        println("Totally Disabled " + currentForm.name)
                        disableFields(this, false, currentForm)
                    }
                    return
                }
                if (!checkFormMode && isEdit()) {
                    val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                    if (isEditsame) {
                        disableFields(this, true, currentForm)
                    } else {
                        disableFields(this, false, currentForm)
                    }
                } else {
                    disableFields(this, false, currentForm)
                }
            } else {
                val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                if (isEditsame) {
                    disableFields(this, false, currentForm)
                }
            }
            // totallyDisabled rows, and hideinEdit rows outside check mode, end up locked whatever
            // the branches above chose.
            if (currentForm.totallyDisabled || !checkFormMode && currentForm.hideinEdit
            ) {
                disableFields(this, false, currentForm)
            }
            if (formItemManiLayout != null) {
                if (currentForm.showInForm) {
                    formItemManiLayout!!.visibility = View.VISIBLE
                    formItemManiLayout!!.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                } else {
                    formItemManiLayout!!.visibility = View.GONE
                    formItemManiLayout!!.layoutParams =
                        RecyclerView.LayoutParams(0, 0)
                }
            }
            // The error checks run last, so their background replaces the one disableFields set;
            // totallyDisabled rows skip the empty-answer check.
            if (showMandatoryError == true && currentForm.isRequired!! && !currentForm.totallyDisabled) {
                if (currentForm.answer != null && currentForm.answer!!.length == 0 || currentForm.answer == "Select") {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                    return
                }
            }
            // A required email row is checked with isEmailValid. This branch returns in every
            // case, so nothing below runs for that row.
            if (showMandatoryError == true && currentForm.isRequired!! && currentForm.id == "email") {
                val isValidEmail = if (currentForm.answer != null) isEmailValid(currentForm.answer!!) else false
                if (!isValidEmail) {
                    if (fieldValueBackground != null) {
                        fieldValueBackground!!.setBackgroundResource(R.drawable.error)
                        return
                    }
                }
                return
            }
            // A phone answer that is present must be exactly ten characters. Five or eleven
            // characters both show the error, while an empty answer passes. answer!! throws on a
            // null answer.
            if (showMandatoryError == true && currentForm.id == "phone") {
                if (currentForm.answer?.length!! > 0 && currentForm.answer?.length!! < 10) {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                    return
                }
            }
            if (showMandatoryError == true && currentForm.id == "phone") {
                if (currentForm.answer?.length!! > 0 && currentForm.answer?.length!! > 10) {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }
            }
        }
    }



    /**
     * The dialog width is 80% of the screen width in integer math: a width of 1080 gives 1080 -
     * 216 = 864.
     */
    fun dialogCreateAccont(position: Int) {
        val screenWidth = getScreenWidth(context!!)
        val i =
            screenWidth - screenWidth * 20 / 100
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_create_account)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(i, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(true)
        dialog.show()

        (dialog.findViewById(R.id.titleBar) as TextNormal).setBackgroundColor(
            context?.changeTopBarColor()!!
        )

        // A blank or whitespace-only name shows a toast and keeps the dialog open. Otherwise the
        // trimmed name becomes the row's answer and every row is rebound.
        dialog.findViewById<TextRegular>(R.id.tvSave).setOnClickListener {
            val etName = dialog.findViewById<EditRegular>(R.id.etName)
            val etNameText = etName?.text.toString().trim()
            if (etNameText.isEmpty()) {
                context?.toast("Please add account name first")
            } else {
                // Store the entered account name as the answer under a placeholder key
                dataList?.get(position)?.key = "dummy"
                dataList?.get(position)?.answer = etNameText
                dialog.dismiss()
                notifyDataSetChanged()
            }
        }
        dialog.findViewById<TextRegular>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }
    }


    // ---------------  Time Picker Dialog  ----------------------------------------------- //
    fun showPicker(timeTXT: TextView, position: Int, timeadded: String) {
        // timeadded must read H:M:S with three numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. Example:
        // "09:05:30" opens at 9, 5 and 30.
        val ss = timeadded.split(":").toTypedArray()
        MyTimePickerDialog(
            context,
            MyTimePickerDialog.OnTimeSetListener { view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int ->
                timeTXT.text = "${String.format("%02d", hourOfDay)}:${
                    String.format(
                        "%02d",
                        minute
                    )
                }:${String.format("%02d", seconds)}"

                // Each part is zero-padded to two digits, so 9, 5 and 0 become 09:05:00. The value
                // is shown in the view and stored as the row's answer before all rows rebind.
                val timeData: String =
                    "${String.format("%02d", hourOfDay)}:${String.format("%02d", minute)}:${
                        String.format("%02d", seconds)
                    }"
                dataList?.get(position)?.answer = timeData
                notifyDataSetChanged()
            },
            ss[0].toInt(),
            ss[1].toInt(),
            ss[2].toInt(),
            false
        ).show()
    }

    interface newDateActivityReschedule {
        fun rescheduledDateData(date: String?)
    }

    open interface cancelDialogCalled {
        fun setLastValue(last: Int)
    }

    open interface OkDialogCalled {
        fun updateData()
    }
}
