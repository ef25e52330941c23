package com.melvivio.crm.adapters

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.ShowLogics
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.util.Locale

// This file is one part of the FormAdapter class, which continues in other files.
// This part handles the form list: it prunes fields that do not apply, stores
// lead status and permission flags, and disables fields under certain rules.
// Members used here but declared in the other parts:
//   private fun removeActivityPurposeStatus()
//   private fun getAllLogics()
//   fun restrictedAIdsArray(): ArrayList<String>
class FormAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() , StickyHeaderDecoration.StickyHeaderInterface {
    var dataList: ArrayList<Form>? = null
    private var packageId: String = ""
    private var addform: Boolean? = null
    private var isFromWp: Boolean? = null
    var formSlugValue: String? = null
    var actList: ArrayList<String>? = null
    private var lead_inChareId: String? = null
    var disableStatus= false
    private var Lead_status: String? = null
    var restrictedArrayList: ArrayList<String>? = null
    private var isComentMandatory :Boolean? = null
    var activityInstance: AppCompatActivity? = null
    private var mandatyCheckBox: mandatoryCheckBoxListner?=null
    var isSenior = false



    fun setCommetMnadatory(){
        // If there is no "description" field, the previous flag is kept.
        val mainDataList = dataList?.find { it.id.equals("description", ignoreCase = false) }
        if (mainDataList != null) {
            this.isComentMandatory = mainDataList.isRequired
        }

    }

    interface mandatoryCheckBoxListner{
        fun mandatorCheckBox(mandatory: Boolean)
    }

    fun removeAddOrderDetails() {
        val mainDataList1 = dataList?.find { it.id.equals("lead_status", ignoreCase = false) }
        if (mainDataList1 != null) {
            val mainDataList = dataList?.find { it.id.equals("lead_lost_reason_type", ignoreCase = false) }
            // Lost-order fields are pruned only when the status is neither "Order Lost" nor "Order
            // Lost (Reviewed)", a lost reason type field exists, and its answer is empty. A null
            // answer there throws.
            if (!(mainDataList1.answer.equals("Order Lost", ignoreCase = true)||mainDataList1.answer.equals("Order Lost (Reviewed)", ignoreCase = true)) && mainDataList!=null) {
                if(mainDataList.answer!!.isEmpty()) {
                    // The section header is matched by its display name. The fields below are
                    // matched by id.
                    val removeMain = dataList?.find {
                        it.name.equals(
                            "Order Lost Information",
                            ignoreCase = true
                        )
                    }
                    if (removeMain != null) {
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
                    // The reason type field was captured above, so removing it last does not
                    // affect the check.
                    val removetype =dataList?.find { it.id.equals("lead_lost_reason_type", ignoreCase = false) }
                    if (removetype != null) {
                        dataList?.remove(removetype)
                    }

                }
            }
        }
    }

    fun getPackageId(packageId:String){
        this.packageId = packageId
    }

    fun setMandatoryCheckBox(mandtry:mandatoryCheckBoxListner){
        this.mandatyCheckBox = mandtry
    }


    fun isWPadded(wpAdded:Boolean){
        this.isFromWp = wpAdded
    }
    fun setAddeForm(addForm: Boolean) {
        this.addform = addForm
        // Redraws at once. The other setters only store their value.
        notifyDataSetChanged()
    }

    fun setLeadInCharge(leadInChargeId: String) {
        this.lead_inChareId = leadInChargeId

    }

    private var logicsList: ArrayList<ShowLogics>? = null


    /**
     * Pruning happens before the status lookups, so later steps only see fields that survive.
     * logicsList must be non-null before this call.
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
            // Stores the lead status key, not the displayed answer, and rebuilds the restricted
            // ids from it.
            this.Lead_status = mainDataListEdit.key!!
            this.restrictedArrayList = restrictedAIdsArray()
        }
        if (mainDataList != null && !mainDataList.answer.isNullOrEmpty() ) {
            // These status checks are exact and case-sensitive, unlike the "Order Lost" checks.
            if(mainDataList.answer.equals("Approved")||mainDataList.answer.equals("Rejected")||mainDataList.answer.equals("Reject")){
                this.disableStatus=true
                this.restrictedArrayList = restrictedAIdsArray()
            }

        }
        checkLeadEditfield()
        notifyDataSetChanged()
    }

    /**
     * Runs only when setAddeForm has been called first, since a null addform throws on the cast.
     * activityInstance, actList and formSlugValue must also be non-null when addform is true. The
     * six lead fields are locked when "leads" edit permission is missing and the lowercased form
     * slug is in actList. Flags are only ever set to true here.
     */
    fun checkLeadEditfield(){
        Log.e("is senior--->",isSenior.toString())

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
}
