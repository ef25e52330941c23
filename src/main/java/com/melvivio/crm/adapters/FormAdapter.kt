package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Response.AuthResponse.Forms.ShowLogics
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog
import java.text.DecimalFormat

class FormAdapter(cont: Context, list: ArrayList<Form> = ArrayList(), addform: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder?>(), StickyHeaderDecoration.StickyHeaderInterface {

    interface mandatoryCheckBoxListner {
        fun mandatorCheckBox(mandatory: Boolean)
    }

    private var checkFormMode = false
    private var currentScreen: AppCompatActivity? = null
    private var disableActivityInWpCase = false
    private var disableStatus = false
    private var emtyOriginalList: ArrayList<Form>? = null
    private var fragment: ActivityDetailFragment? = null
    private var isCompanySame = false
    var isEdit = false
    private var isRepeatCount = 0
    private var isSenior = false
    var mandatyCheckBox: mandatoryCheckBoxListner? = null
    private var previoustList: ArrayList<Form>? = null
    private var statusRemoveReject = false
    var packageId = ""
    var addform: Boolean? = false
    var editFinacialVal: Boolean? = false
    var showSpinner: Boolean? = false
    var samePreviousVal: Boolean? = false
    var saveNewClick: Boolean? = false
    var isFromWp: Boolean? = false
    var isComentMandatory: Boolean? = false
    var Lead_status = ""
    var lead_inChareId: String? = ""
    var listStatusNaProb = arrayListOf("no requirement", "No Requirement",
            "order lost / delay", "order lost (reviewed)", "plan drop", "Plan Drop", "order lost", "Order Lost")
    var tickPurpose = arrayListOf("Prospect / Tender follow-Up", "Payment follow-up",
            "Machine Demo Status")
    private var formSlugValue = ""
    var format = DecimalFormat("0.#")
    private var dataId = ""
    private var u_dataid = ""
    private var activityType = ""
    private var classCheckForSelection = ""
    private var dateClickPosition: Int? = 0
    private var mandatoryPosition: Int? = -1
    private var showMandatoryError: Boolean? = false
    private var actList: ArrayList<String>? = ArrayList()
    private var logicsList: ArrayList<ShowLogics>? = ArrayList()
    var lastSelectedSpinnerValue: Int? = 0
    var mandatoryCheck: Boolean? = false
    private var context: Context? = null
    private var activityInstance: AppCompatActivity? = null
    private var constants: Constant? = null
    private var dataList: ArrayList<Form>? = null
    private var layoutInflater: LayoutInflater? = null
    private var addCommentDailog: AddCommentDialog? = null
    private var reScheduleDialog: ReScheduleDialog? = null
    private var restrictedArrayList: ArrayList<String>? = null

    init {
        this.context = cont
        // Throws ClassCastException unless the context passed in is an AppCompatActivity.
        activityInstance = context as AppCompatActivity
        constants = Constant()
        dataList = list
        this.addform = addform
        layoutInflater = LayoutInflater.from(context)
        addCommentDailog = AddCommentDialog(context!!)
        reScheduleDialog = ReScheduleDialog(context!!)
        restrictedArrayList = ArrayList()
        actList?.add("visits")
        actList?.add("calls")
        actList?.add("others")
        actList?.add("vc")
        actList?.add("email")
        println("Add Form Adapter List size is " + dataList?.size)
        // These run once, during construction, on the same list object the caller passed in, so
        // their edits show in the caller's list too.
        getAllLogics()
        removeActivityPurposeStatus()
        removeAddOrderDetails()
        checkLeadEditfield()
    }

    /**
     * Walks back to the nearest "main_header" row. With headers at 0 and 5, item 7 gives 5 and
     * item 3 gives 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPosition = itemPosition
        while (true) {
            if (isHeader(itemPosition)) {
                break
            }
            itemPosition -= 1
            // With no header at or above the item, this returns 0 even when row 0 is not a header.
            if (itemPosition < 0) {
                itemPosition = 0
                break
            }
        }
        return itemPosition
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        // View type 0 picks the header layout. Every other type falls back to the form item
        // layout.
        return if (getItemViewType(headerPosition) == 0) {
            R.layout.inflate_header_item
        } else {
            R.layout.inflate_form_item
        }
    }

    override fun bindHeaderData(header: View?, headerPosition: Int) {
        // If the header layout has no tvHeader view, the text is skipped without an error.
        val view = header?.findViewById<View>(R.id.tvHeader) as TextView?
        view?.text = dataList?.get(headerPosition)?.name
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only the type "main_header" gives view type 0. Any other type, a null list or an
        // out-of-range position gives 1.
        return if (dataList?.getOrNull(position)?.type != "main_header") 1 else 0
    }

    // Drops the "payment collection" and "pending dispatch" choices from the purpose field.
    private fun removeActivityPurposeStatus() {
        // Only the first form with id "purpose" is changed.
        val form = dataList?.firstOrNull { it.id == "purpose" }
        if (form != null) {
            val options = form.field?.options
            // firstOrNull removes a single match per value, so any duplicate "payment collection"
            // or "pending dispatch" options stay.
            val paymentCollection: Options? = options?.firstOrNull { it.value == "payment collection" }
            val pendingDispatch: Options? = options?.firstOrNull { it.value == "pending dispatch" }
            if (paymentCollection != null) {
                options?.remove(paymentCollection)
            }
            if (pendingDispatch != null) {
                options?.remove(pendingDispatch)
            }
            // Assigns back the same list that was edited in place above.
            form.field?.options = options
        }
    }
}
