package com.melvivio.crm.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.SelectionScreen
import com.melvivio.crm.classes.product.SelectionProduct
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FormAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {

    private var checkMode = false
    private var showSpinner: Boolean? = false
    lateinit var formSlugValue: String
    private var format: DecimalFormat? = null
    private var classCode: String? = null
    var lastSelectedValue: Int? = null
    var context: Context? = null
    var constant : Constant ?= null
    var activityInstance: AppCompatActivity? = null

    /**
     * Most methods dereference this with !!, so it must stay non-null once rows are shown.
     */
    var dataList: ArrayList<Form>? = arrayListOf<Form>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 inflates the header layout. Any other type inflates a form cell.
        if (viewType==0){
            val v = LayoutInflater.from(parent.context).inflate(R.layout.inflate_header_item,parent,false)
            return HeaderViewHolder(v)
        }else{
            val v = LayoutInflater.from(parent.context).inflate(R.layout.inflate_form_item,parent,false)
            return CellViewHolder(v)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header row with a null name throws here.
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
            if (currentFromDate.answer!!.isNotEmpty()) {
                val dateString = currentFromDate.answer.toString()
                // Formatting today and parsing it back drops the time of day, so the from-date is
                // compared by date only.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val currentDate = format.parse(
                    format
                        .format(Date()))

                var nompinceData:Date?=null
                // An answer that is not yyyy-MM-dd makes parse throw here, and nothing in this
                // method catches it.
                nompinceData=format.parse(dateString)
                val fromDate = nompinceData
                if (compareTWODates(fromDate!!, currentDate!!) ||bothDateEqual(fromDate!!,currentDate!!)) {
                    // && binds tighter than ||, so "Payment follow-up" and "Machine Demo Status"
                    // qualify without any lead_status row. "Prospect / Tender follow-Up" also
                    // needs a lead status whose answer is "Follow Up" or whose key is "follow up".
                    // Every comparison ignores case, and the purpose row must exist.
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
     * Only the empty string becomes "0". Whitespace and other values are returned unchanged.
     */
    fun makeValutoZerO(value: String): String {
        return if (value.length == 0) "0" else value
    }

    /**
     * Stops at the first required field answered "" or "Select", but only while showSpinner is
     * true and addform is false. It then restores the spinner to lastSelectedValue and clears
     * showSpinner, so later calls pass until it is set again.
     */
    fun checkAllRequiredFieldFilled(spinner : SpinnerReselect): Boolean{
        for (form in dataList!!){
            if (form.answer==""|| form.answer =="Select"){
                // isRequired is checked first, so showSpinner and addform are dereferenced only
                // for blank required fields. addform must be assigned by then.
                if (form.isRequired!!&&showSpinner!!&&!addform!!){
                    if (lastSelectedValue!=null){
                        spinner.setSelection(lastSelectedValue!!)
                    }
                    showSpinner=false
                    context?.let { toast(it,"Please fill the mandatory fields") } //No i18n

                    return false
                }
            }
        }
        return true
    }

    var addform: Boolean?=null
    var lead_inChareId: String?=null

    // Opens the selection screen for a form row, or the product picker for package fields.
    private fun autoClickListeners(position: Int, currentForm: Form, view: View) {
        view.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                val currentFieldType =
                    currentForm.field
                val subType = currentFieldType?.fieldSubType
                val headerTitleName = currentForm.name
                var getTempFiledId = currentForm.id
                // On activity forms the lead_status picker reads get_lead_status, or
                // get_deal_status when the chosen lead row has islead "1". In add mode an empty
                // lead answer stops the click.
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

                    // Reached for these slugs even when not adding, so a lead_id row must exist or
                    // this throws.
                    if (leadForm!!.islead == "1") {
                        getTempFiledId = "get_deal_status" //No i18n
                    }
                }

                // errorMsg carries the related row's key and is sent as key_value. An empty key
                // means the row this one depends on has not been chosen yet.
                val getrelatedField = makeNullToEmpty(currentForm.related)

                var errorMsg: String? = ""
                if (getrelatedField!!.isNotEmpty()) {
                    try {
                        val getListIndex = if (dataList  != null) {
                            val currenInChargeValue =
                                dataList ?.firstOrNull { it.id  == currentForm.related }
                            // If no row has the related id, this index is -1 and the lookup below
                            // throws. The catch then leaves errorMsg empty, so the user is told to
                            // select the related field first.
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
                // params must be non-null for every clicked row.
                if (givenData!!.size > 0) {
                    for ((_, value) in givenData.withIndex()) {
                        val label = value.label!!
                        println("the label values is: $label") //No i18n
                    }
                }

                // Package fields open the product picker only in checkMode. That needs an acc_name
                // row with a non-empty key; otherwise the click ends without opening anything.
                if (subType == "package") {      //No i18n
                    if (checkMode) {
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
                        // Marks that the product picker was opened, so SelectionScreen is not
                        // opened as well.
                        isAddVisits = true

                    } else {
                        println("Work in progress")
                        return
                    }

                }

                // With no related key, lead_status sends its own key, or its answer when the key
                // is empty. A null key throws.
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

                // isleadAdd is true only when adding on the leads form. addform must be non-null
                // here for every click that reaches this point.
                val isLeadAddAccess : Boolean = (addform!! && (formSlugValue.equals("leads")))

                if (!isAddVisits) {


                    myPreference?.let { it.saveStringValues(myPreference?.keyRefreshList!!, "") }

                    var getScreenId = getTempFiledId
                    // Deals use the deal status list for the lead_status field.
                    if (formSlugValue.equals("deals") && getTempFiledId.equals("lead_status")) {  //No i18n
                        getScreenId = "get_deal_status"  //No i18n
                    }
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
                    intent.putExtra("class",classCode)//No i18n

                    if (formSlugValue.equals("order-lost")) {//No i18n

                        var getProductId = dataList?.firstOrNull { it.id.equals("lead_comp_prodtype")}
                        intent.putExtra("productId", getProductId?.key)  //No i18n

                    }
                    // lead_inChareId must be set before any click reaches here. An empty value
                    // adds no extra.
                    if (lead_inChareId!!.isNotEmpty()) {
                        intent.putExtra(constant?.lead_inchargeID,lead_inChareId)

                    }


                    activityInstance?.startActivity(intent)


                }
            }
        })

    }

}
