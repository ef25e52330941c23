package com.melvivio.crm.adapters

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.ShowLogics
import com.melvivio.crm.custom.StickyHeaderDecoration

/**
 * Binds the list of Form fields as rows and supplies sticky headers through StickyHeaderInterface.
 * Editability of each row follows isEdit and the form slug.
 */
class FormAdapter(private var dataList: ArrayList<Form>?, private val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaderDecoration.StickyHeaderInterface {
     var restrictedArrayList: ArrayList<String>? = null
    private var dataId: String? = null
    private var currentScreen: AppCompatActivity? = null
    private var isEdit = false
     var checkFormMode = false
    var fragment: ActivityDetailFragment? = null
    var u_dataid: String? = null
    var activityType: String? = null
    var formSlugValue: String? = null
    private var Lead_status: String? = null
    var disableStatus = false
    var isSenior = false
    private var editFinacialVal: Boolean? = null
    private var previoustList: ArrayList<Form>? = null
    private var emtyOriginalList: ArrayList<Form>? = null
    private var logicsList: ArrayList<ShowLogics>? = null
    private var disableActivityInWpCase = false
    private var isCompanySame = false
    private var classCheckForSelection: String? = null
    var statusRemoveReject = false
    private var mandatoryPosition: Int?=null
    private var showMandatoryError: Boolean?=null
    var actList: ArrayList<String>?=null

    // Clears the lead details held in the previous list.
    fun removeLeadCommentDeatil() {
        try {
            // A null previous list or an absent id is skipped without error.
            previoustList?.firstOrNull { it.id == "lead_quatation" }?.answer = ""
            previoustList?.firstOrNull { it.id == "lead_id" }?.answer = ""
            // Clears the key as well as the answer, so the lead selection does not survive the
            // reset.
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
     * Moves each show-logic from the form that declares it onto the form it watches. For example,
     * form "city" with a logic whose field is "state" ends up with that logic on the "state" form,
     * with applyFieldId set to "city".
     */
    private fun getAllLogics() {
        logicsList = ArrayList()
        for (i in dataList!!.indices) {
            if (dataList!![i].showLogics.size > 0) {
                val showLogics = dataList!![i].showLogics
                for (j in showLogics.indices) {
                    // A null field throws here. Logics with an empty field are dropped rather than
                    // moved.
                    if (showLogics[j].field!!.length > 0) {
                        showLogics[j].applyFieldId = dataList!![i].id
                        logicsList!!.add(showLogics[j])
                    }
                    // The local showLogics still refers to the original list, so clearing the
                    // form's own list here does not cut the inner loop short.
                    dataList!![i].showLogics = ArrayList()
                }
            }
        }
        for (i in dataList!!.indices) {
            // Every form is reassigned, so a form that no other form references ends up with an
            // empty list.
            dataList!![i].showLogics = logicsList!!.filterTo(ArrayList()){it.field==dataList!![i].id}
        }
    }

    fun checkFormMode(check: Boolean) {
        checkFormMode = check
    }

    fun ViewCompanySame(check: Boolean) {
        isCompanySame = check
    }

    fun isEditMethod(edit: Boolean) {
        isEdit = edit
        // Rebinds every row so disableFields runs again with the new mode.
        notifyDataSetChanged()
    }

    val editMethod: Boolean
        get() = isEdit

    fun removeStatus(remove: Boolean) {
        statusRemoveReject = remove
    }

    fun isEditMethod(edit: Boolean, image: TextView, star: ImageView, menu: ImageView) {
        isEdit = edit
        if (edit) {

            val status =  dataList!!.filterTo(ArrayList()){it.id=="status"}.firstOrNull()
            val leadStatusForm =  dataList!!.filterTo(ArrayList()){it.id=="lead_status"}.firstOrNull()
            if (leadStatusForm != null) {
                // Throws if the lead_status form has no key.
                Lead_status = leadStatusForm.key!!
                restrictedArrayList =
                    restrictedAIdsArray()
            }
            // A missing or empty status leaves disableStatus at whatever value it had before.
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
        // Rebinds all rows after the status-based restrictions are recomputed.
        notifyDataSetChanged()
    }

    /**
     * Does not rebind rows, so the error state appears only on the next bind.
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

    fun addFormSlug(slug: String) {
        formSlugValue = slug
        // actList must be set before this call or it throws. A matching slug replaces dataList
        // with a new list of inApp forms only, and completeList then returns that filtered list.
        if(actList!!.contains(slug)){
            dataList = dataList!!.filterTo(ArrayList()){it.inApp==true}
        }
        restrictedArrayList = restrictedAIdsArray()
        checkLeadEditfield();
    }

    fun setClassnameForSelectionScreen(value: String) {
        classCheckForSelection = value
    }

    val completeList: ArrayList<Form>?
        get() = dataList

    fun saveActivityReference(act: AppCompatActivity) {
        currentScreen = act
    }

    fun editFinacial(editFinacial: Boolean) {
        editFinacialVal = editFinacial
        notifyDataSetChanged()
    }

    fun setSeniorValue(slug: Boolean) {
        isSenior = slug
        restrictedArrayList = restrictedAIdsArray()
    }

    fun disableActivityStatusInWpCase(slug: Boolean) {
        disableActivityInWpCase = slug
        restrictedArrayList = restrictedAIdsArray()
    }

    private fun disableFields(holder: CellViewHolder, checkEdit: Boolean,currentForm: Form) {

        if (checkEdit) {
            // Only an empty-string answer counts as missing, so a null answer gets no error
            // background. A null isRequired throws.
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
                // Borrows the default key listener from a throwaway EditText to make the field
                // typeable again after it was set to null.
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
            if(!checkMandatoryConditions()) {
                holder.checkBoxLL?.isEnabled = true
            }
            holder.disableStretchView?.isClickable = false
            when (dataList?.get(holder.adapterPosition)?.field?.fieldSubType) {
                "number" -> holder.etView?.inputType = InputType.TYPE_CLASS_NUMBER
                "email" -> holder.etView?.inputType =
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                "phone" -> holder.etView?.inputType = InputType.TYPE_CLASS_PHONE
                "currency" -> holder.etView?.inputType = InputType.TYPE_CLASS_NUMBER
                else -> {
                    // Email and the default case both keep the multi-line flag. Number and
                    // currency share the plain number class.
                    holder.etView?.inputType =
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
                }
            }
        }
        else {
            // The mandatory error highlight is shown in read-only mode too, taking precedence over
            // the disabled background.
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


}
