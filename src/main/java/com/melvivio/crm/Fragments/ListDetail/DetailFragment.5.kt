package com.melvivio.crm.Fragments.ListDetail

import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.fragment.app.Fragment
import com.melvivio.crm.Event.LeadStatusEvent
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.FormAdapter.OkDialogCalled
import com.melvivio.crm.adapters.FormAdapter.cancelDialogCalled
import com.melvivio.crm.classes.OrderFormScreen
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass
import org.greenrobot.eventbus.EventBus

class DetailFragment : Fragment() {

    private var slugValue: String? = null
    private var lead_incargeId: String = ""
    private var isactivityReslt = false
    private var getSelection: Selection? = null
    private var getCurrentItem: Form? = null
    private var constants: Constant? = null
    private var formAdapter: FormAdapter? = null
    private var addCommentDialog: AddCommentDialog? = null
    private lateinit var singleListData: ArrayList<Form>
    private var leadToDealClass: LeadToDealClass? = null
    private var getDataId: String? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code, not the request code, is compared with the order-lost constant, and the
        // same constant is sent as the request code at 121. The selection applied here is the one
        // stored by getSelectionValue before the order-lost screen was opened.
        if (resultCode == constants!!.getORDERLOST()!!) {
            var item = getSelection?.position
            // a position of -20 stands for the lead status field
            if (item != null && item == -20) {
                val leadStatus = singleListData.firstOrNull { it.id == "lead_status" }
                if (leadStatus != null) item = singleListData.indexOf(leadStatus)
            }
            getCurrentItem = singleListData[item!!]
            getCurrentItem!!.answer = getSelection!!.name
            getCurrentItem!!.key = getSelection!!.id
            formAdapter?.updateList(singleListData)

            // The event is posted 1000 ms later on this handler's thread, after the adapter has
            // been updated with the new answer and key.
            val handler = Handler()
            handler.postDelayed(Runnable {
                EventBus.getDefault()
                    .post(LeadStatusEvent("", getCurrentItem!!.key!!, getLead_incargeId(), "dataUpdate")) }, (1 * 1000).toLong())
            isactivityReslt = true
            fetchFormFromService()
        }

    }


    //post selected values
    fun getSelectionValue(value: Selection) {
        // The selection is kept so that onActivityResult can apply it when the order-lost screen
        // returns.
        getSelection = value
        //here get the current item and then some data from that.
        var item = value.position
        // a position of -20 stands for the lead status field
        if (item != null && item == -20) {
            val leadStatus = singleListData.firstOrNull { it.id == "lead_status" }
            if (leadStatus != null) item = singleListData.indexOf(leadStatus)
        }
        getCurrentItem = singleListData[item!!]
        // Dependent values are cleared only when this field already had an answer.
        if (getCurrentItem!!.answer!!.length > 0){
            removeRelatedValue(item)
        }
        // Array layout: name, id, lead id, field id, refresh tag, comment. The last two stay empty
        // unless a branch below fills them.
        var array = arrayOf<Any?>(
            getSelection!!.name!!,
            value.id!!,
            getDataId,
            getCurrentItem!!.id!!, "", ""
        )
        // Only the lead status goes through the dialogs and the server. Every other field is
        // updated locally at 204.
        if (getCurrentItem!!.id.equals("lead_status")) {
            Log.e("current item----->", "${getCurrentItem!!.key}--------new-------${getSelection?.id}")
            // Re-selecting the current status, compared ignoring case, does nothing.
            if(!getSelection?.id.equals(getCurrentItem!!.key, true)) {
                if(getSelection?.id.equals("won", true)) {
                    if (leadToDealClass != null){
                        leadToDealClass!!.openDialog(
                            array,
                            object : cancelDialogCalled {
                                // Cancelling posts the existing key, so listeners keep the
                                // previous status. OK posts the newly selected id.
                                override fun setLastValue(last: Int) {
                                    EventBus.getDefault().post(
                                        LeadStatusEvent("", getCurrentItem!!.key!!, getLead_incargeId(), "dataUpdate")
                                    );
                                }
                            },
                            object : OkDialogCalled {
                                override fun updateData() {
                                    EventBus.getDefault().post(
                                        LeadStatusEvent(
                                            "", getSelection!!.id!!, getLead_incargeId(), "dataUpdate"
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
                    // This shadows the outer position. It holds the "package" answer, or "" when
                    // there is no package field.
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
                    val isComment = getSelection?.isComment
                    array = arrayOf<Any?>(
                        getSelection!!.name!!,
                        getSelection!!.id!!,
                        getDataId,
                        getCurrentItem!!.id!!,
                        "lead_status_refresh",
                        getSelection!!.name!!.makeRedComment()
                    )

                    // The refresh-list preference is reset to "" before the status change is sent.
                    myPreference?.saveStringValues(myPreference!!.getKeyRefreshList()!!, "")
                    // Leaving an order-lost status always opens the comment dialog with an "Order
                    // Lost Removed" note, whatever isComment says.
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
                                            LeadStatusEvent("", getCurrentItem!!.key!!, getLead_incargeId(), "dataUpdate")
                                        );
                                    }
                                },
                                item,
                                object : OkDialogCalled {
                                    override fun updateData() {
                                        EventBus.getDefault()
                                            .post(
                                                LeadStatusEvent(
                                                    "", getSelection!!.id!!, getLead_incargeId(), "dataUpdate"
                                                )
                                            );
                                    }
                                }
                            )
                        }
                    } else{
                        // A null isComment throws here.
                        if (isComment!!) {
                            if(addCommentDialog != null){
                                addCommentDialog?.openDialog(
                                    array,
                                    getSelection!!.comment_length!!,
                                    object : cancelDialogCalled {
                                        override fun setLastValue(last: Int) {
                                            EventBus.getDefault().post(
                                                LeadStatusEvent("", getCurrentItem!!.key!!, getLead_incargeId(), "dataUpdate")
                                            );
                                        }
                                    },
                                    item,
                                    object : OkDialogCalled {
                                        override fun updateData() {
                                            EventBus.getDefault()
                                                .post(
                                                    LeadStatusEvent(
                                                        "", getSelection!!.id!!, getLead_incargeId(), "dataUpdate"
                                                    )
                                                );
                                        }
                                    }
                                )
                            }
                        } else {
                            // With no comment required, the conversion is sent and the event is
                            // posted at once. The event reads the lead_incargeId field directly
                            // instead of calling getLead_incargeId().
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
            // Non-status fields take the selected name as answer and its id as key.
            getCurrentItem!!.answer = getSelection!!.name
            getCurrentItem!!.key = getSelection!!.id
            formAdapter?.updateList(singleListData)
        }
    }

}
