package com.melvivio.crm.classes

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.setRefreshDetail
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass

/**
 * Screen that edits a lead's form fields. It listens for mandatory-checkbox events from
 * FormAdapter and handles lead status changes that need a comment, a server call or the order-lost
 * form.
 */
class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private lateinit var singleListData: ArrayList<Form>
    private var myPreferences: MyPreferences? = null
    private var getSearchValue: Selection? = null
    private var getCurrentItem: Form? = null
    private var formAdapter: FormAdapter? = null
    private var addCommentDialog: AddCommentDialog? = null
    private var constants: Constant? = null
    private var slugValue: String? = null


    /**
     * The label's own text holds the current mode: a label containing "smart" means the full view
     * is showing. This depends on the switch_to_smart_view text containing "smart" in every
     * locale.
     */
    fun changeLayoutMethod(){
        val getTvshowvalue = findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase()
        if(getTvshowvalue.contains("smart")){
            findViewById<TextNormal>(R.id.tvShowAll).setText(getString(R.string.show_all_fields))
            changeLayoutView(false)
        }else{
            findViewById<TextNormal>(R.id.tvShowAll).setText(getString(R.string.switch_to_smart_view))
            changeLayoutView(true)
        }
    }

    fun getSelectionValue(value: Selection) {
        // This is the same list object as singleListData, not a snapshot; cancelling a dialog
        // passes it back to the adapter.
        val olderDataList = singleListData
        var afterpos: Int = value.position
        // A position of -20 stands for the lead status field
        if (afterpos == -20) {
            // If no lead_status field exists, afterpos stays -20 and the lookup below throws
            // IndexOutOfBoundsException.
            if (singleListData.firstOrNull { it.id.equals("lead_status") } != null) {
                val lead_status_object =
                    singleListData.firstOrNull { it.id.equals("lead_status") }
                afterpos = singleListData.indexOf(lead_status_object)
            }
        }

        getCurrentItem = singleListData[afterpos]

        val p_d_object =
            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
        // Clearing the value, or picking the option already selected, only refreshes the list,
        // with no dialog or server call.
        if (value.value.isEmpty() || getCurrentItem?.key.equals(value.id, true)) {
            updateListFromSelection(value)
            return
        }

        // Only the lead_status field triggers comment, conversion or order-lost handling.
        if (getCurrentItem?.id.equals("lead_status")) {
            setPPdate()
            // This matches when either the new value or the current status is an order-lost state,
            // so both entering and leaving it are caught.
            if (value.value.equals("order lost / delay", true) || value.value.equals(
                    "order lost", true
                ) || value.value.equals("order lost (reviewed)", true) || getCurrentItem?.key.equals(
                    "order lost / delay", true
                ) || getCurrentItem?.key.equals("order lost", true) || getCurrentItem?.key.equals(
                    "order lost (reviewed)", true
                )
            ) {
                // Leaving order-lost needs an "Order Lost Removed" comment. The list is updated
                // only when that dialog is confirmed.
                if (!value.value.equals("order lost / delay", true) && !value.value.equals("order lost", true) && !value.value.equals("order lost (reviewed)", true)) {
                    // Layout: field name, new value, lead id, field id, action tag, comment text.
                    val comment = arrayOf<Any?>(
                        singleListData[afterpos].name,
                        value.value,
                        singleListData.firstOrNull { it.id.equals("lead_id") }?.key,
                        singleListData[afterpos].id,
                        "lead_status_refresh",
                        makeRedComment("Order Lost Removed")
                    )
                    addCommentDialog?.openDialog(
                        comment,
                        value.comment_length,
                        object : FormAdapter.cancelDialogCalled {
                            override fun setLastValue(last: Int) {
                                formAdapter?.updateList(olderDataList)
                            }
                        },
                        -1,
                        object : FormAdapter.OkDialogCalled {
                            // Confirming marks the list and the detail for refresh before the
                            // selection is applied.
                            override fun updateData() {
                                Log.e("----", "Ok Dialog Called")
                                setRefreshDetail(true)
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshList!!,
                                    "yes"
                                )
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshDetail!!,
                                    "yes"
                                )
                                updateListFromSelection(value)
                            }
                        }
                    )

                } else {
                    // Entering order-lost opens OrderFormScreen instead of updating the list here.
                    // The selection is kept in getSearchValue for when that screen returns.
                    getSearchValue = value
                    val product_value: String
                    if (singleListData.firstOrNull { it.id.equals("package") } != null) {

                        val hash_value =
                            singleListData.firstOrNull { it.id.equals("package") }
                        // A package field with a null answer throws here. With no package field,
                        // an empty product is sent.
                        product_value = hash_value!!.answer!!

                    } else {
                        product_value = ""
                    }
                    // Without a lead_id field, nothing opens and the selection is dropped.
                    if (singleListData.firstOrNull { it.id.equals("lead_id") } != null) {
                        val lead_id_object =
                            singleListData.firstOrNull { it.id.equals("lead_id") }
                        val i_order_lost = Intent(this, OrderFormScreen::class.java)
                        i_order_lost.putExtra(
                            getConstant()!!.slugValue, "order-lost"
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.product,
                            product_value
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.leadId,
                            lead_id_object!!.key
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.leadstatusnew,
                            value.id
                        )
                        startActivityForResult(
                            i_order_lost, constants?.ORDERLOST!!
                        )
                    }
                }
            } else {
                // A null isComment throws here.
                if (value.isComment!!) {
                    val cmntArray = arrayOf<Any?>(
                        singleListData[afterpos].name,
                        value.value, singleListData.firstOrNull {
                            it.id
                                .equals("lead_id")
                        }?.key,
                        singleListData[afterpos].id,
                        "lead_status_change_add",
                        makeRedComment(value.name)
                    )
                    Log.e("coment l_status---->", "***********" + slugValue)
                    addCommentDialog?.openDialog(
                        cmntArray,
                        value.comment_length,
                        object : FormAdapter.cancelDialogCalled {
                            override fun setLastValue(last: Int) {
                                formAdapter?.updateList(olderDataList)
                            }
                        },
                        -1,
                        object : FormAdapter.OkDialogCalled {
                            override fun updateData() {
                                Log.e("----", "Ok Dialog Called")
                                setRefreshDetail(true)
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshList!!,
                                    "yes"
                                )
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshDetail!!,
                                    "yes"
                                )
                                updateListFromSelection(value)
                            }
                        }
                    )
                } else {
                    if (!value.isComment!!) {
                        // Unlike the comment path, this sends the option id, not its display
                        // value.
                        val cmntArray = arrayOf<Any?>(
                            singleListData[afterpos].name,
                            value.id!!, singleListData.firstOrNull { it.id.equals("lead_id") }?.key,
                            singleListData[afterpos].id,
                            "lead_status_change_add",
                            makeRedComment(value.name)
                        )
                        Log.e("no coment l_status---->", "***********" + slugValue)
                        val ltdc = LeadToDealClass(this)

                        setRefreshDetail(true)
                        // slugValue must be set before a status change that needs no comment.
                        ltdc.sendDataToServerForConversion(cmntArray, slugValue!!)
                        // The list is updated straight after the request is sent, without waiting
                        // for a reply.
                        updateListFromSelection(value)
                        return
                    }
                    updateListFromSelection(value)
                }
            }
        } else {
            updateListFromSelection(value)
        }
    }


    /**
     * Fills a probable_purchase_date answer of "NA" from dateFormat, then from key. Example:
     * answer "NA", dateFormat "NA", key "15-03" gives answer "15-03". A null dateFormat or key
     * throws.
     */
    fun setPPdate() {

        if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
            val p_d_object =
                singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
            if (p_d_object!!.answer == "NA") {
                if (p_d_object!!.dateFormat!!.isNotEmpty() && !p_d_object!!.dateFormat!!.equals("NA")) {
                    if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
                        val p_d_object =
                            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
                        p_d_object!!.answer = p_d_object?.dateFormat!!
                    }
                }
            }


            // This runs after the dateFormat step, so key is used only when dateFormat left the
            // answer at "NA".
            if (p_d_object!!.answer == "NA") {
                if (p_d_object!!.key!!.isNotEmpty() && !p_d_object!!.key!!.equals("NA")) {
                    if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
                        val p_d_object =
                            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
                        p_d_object!!.answer = p_d_object?.key!!
                    }
                }
            }
        }
    }


}
