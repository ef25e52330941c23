/*
 * Handles a selection in one form cell's dropdown: it stores the chosen option's label and key
 * into the adapter's dataList row, marks or clears the mandatory-error background, and applies the
 * cell's show logic to other fields. For the activity status field and the approval status field,
 * it may instead open a comment, convert or reschedule dialog, or call the fragment's status
 * update API. These paths share the adapter's showSpinner flag and lastSelectedSpinnerValue. Each
 * cancel callback sets showSpinner to false before calling setSelection(lastValue), so the
 * reverting selection re-enters this listener without reopening a dialog.
 */
package com.melvivio.crm.adapters

import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.getDateNOUTC
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.toast
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * Built for one cell. adapterPosition is fixed at construction, and currentForm is the Form the
 * cell was bound with, which the show-logic and purpose checks read.
 */
class BindDateItemSelectedListener(private val holder: FormAdapter.CellViewHolder,
                                   private val adapterPosition: Int,
                                   private val currentForm: Form) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * pos is used as an index into the field's options. Index 0 is treated as the empty choice
     * when required fields are checked.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
        // With a negative position the cell has no valid row, so the listener does nothing.
        if (adapterPosition >= 0) {
            holder.adapter?.apply {
                // The spinner's tag is read as the index to return to when a dialog is cancelled
                // or a change is refused; a tag that is not an Int throws ClassCastException here.
                lastSelectedSpinnerValue = holder.spinner?.tag as Int?
                val form = dataList!![adapterPosition]
                // While mandatory errors are shown, a required field left at index 0 gets the
                // error drawable, and any other index clears the background.
                if (showMandatoryError == true && form.isRequired!! && pos == 0) {
                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.error)
                } else if (showMandatoryError == true && form.isRequired!!) {
                    holder.fieldValueBackground?.setBackgroundResource(0)
                }

                val label: String
                val key: String
                // A pos past the end of the options gives an empty label and key; for example,
                // with 3 options, pos 3 stores "" for both. A null options list throws here.
                if (form.field?.options?.size!! > pos) {
                    key                        = form.field?.options!![pos].value!!
                    label                      = form.field?.options!![pos].label!!
                    // The default flag is cleared only while showSpinner is set and the chosen key
                    // differs from the field's default value.
                    if (showSpinner!!) {
                        if (form.defaultValue!= key)
                            dataList!![adapterPosition].isDefaultValue = false
                    }
                } else {
                    label = ""
                    key = ""
                }
                // oldKey is the key stored before this selection. Comparing it with the new key
                // makes the status dialogs open only on a change into that status, except for key
                // "3".
                val oldKey = form.key?.toLowerCase()
                // check for activity ongoing status
                if (isEdit() && form.id == "activity_ongoing_status") {

                    // If any required field is unfilled, this whole branch is skipped and the
                    // selection falls through to the generic save and show logic below.
                    if (checkAllRequiredFieldFilled(holder.spinner!!)) {
                        // Slug "visits" gives ("visits", "calls") and any other slug gives
                        // ("calls", "visits"); both values are passed to the dialogs.
                        val currentType = if (formSlugValue == "visits") "visits" else "calls"
                        val otherType = if (formSlugValue == "visits") "calls" else "visits"
                        // a status change that opens a dialog skips the default answer handling at the end
                        run statusChange@{
                            // For a change into key "7", the slugs vc, email and others are
                            // refused with a toast and the spinner is reset to the previous index.
                            // All other slugs open the convert comment box.
                            if (oldKey != "7" && key == "7") {
                                if (showSpinner!!) {
                                    if (checkAllRequiredFieldFilled(holder.spinner!!)) {
                                        if (formSlugValue == "vc" || formSlugValue == "email" || formSlugValue == "others") {
                                            Toast.makeText(context,
                                                "${makeFirstLetterCapital(formSlugValue!!)} cannot be converted",
                                                Toast.LENGTH_LONG).show()
                                            showSpinner = false
                                            holder.spinner?.setSelection(lastSelectedSpinnerValue!!)
                                        } else {
                                            addCommentDailog?.openCommentBoxForActivityStatus(
                                                arrayOf(dataId, "", currentType, otherType, "activity_convert", makeRedComment("Convert")
                                                ),
                                                object : FormAdapter.cancelDialogCalled {
                                                    override fun setLastValue(lastValue: Int) {
                                                        holder.adapter?.showSpinner = false
                                                        holder.spinner?.setSelection(lastValue)
                                                    }
                                                },
                                                lastSelectedSpinnerValue!!)
                                            // Dismissing the dialog by any route clears
                                            // showSpinner.
                                            addCommentDailog?.dialog?.setOnDismissListener {
                                                holder.adapter?.showSpinner = false
                                            }
                                        }
                                        return@statusChange
                                    }
                                }
                            }
                            // A change into key "5" opens the cancellation comment dialog with the
                            // same revert-on-cancel callback.
                            if (oldKey != "5" && key == "5") {
                                if (showSpinner!!) {
                                    if (checkAllRequiredFieldFilled(holder.spinner!!)) {
                                        addCommentDailog?.openDialog(
                                            arrayOf(dataId, "", currentType, otherType, "cancelled_form",
                                                makeRedComment("Cancelled")
                                            ), "0",
                                            object : FormAdapter.cancelDialogCalled {
                                                override fun setLastValue(lastValue: Int) {
                                                    holder.adapter?.showSpinner = false
                                                    holder.spinner?.setSelection(lastValue)
                                                }
                                            },
                                            lastSelectedSpinnerValue!!)
                                        addCommentDailog?.dialog?.setOnDismissListener {
                                            holder.adapter?.showSpinner = false
                                        }
                                        return@statusChange
                                    }
                                }
                            }
                            // Key "3" has no oldKey check, so choosing it again still opens the
                            // reschedule dialog.
                            if (key == "3") {
                                if (showSpinner!!) {
                                    if (checkAllRequiredFieldFilled(holder.spinner!!)) {
                                        // The probable purchase date is passed if that field
                                        // exists, else "". An existing field with a null answer
                                        // throws.
                                        val probableDate =
                                            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.let { it.answer!! }
                                                ?: ""
                                        reScheduleDialog?.openDialog(
                                            arrayOf(dataId, formSlugValue,
                                                currentType, otherType, "form_adapter_re_schedule", makeRedComment("Re Schedule")
                                            ),
                                            isSenior,
                                            object : FormAdapter.cancelDialogCalled {
                                                override fun setLastValue(lastValue: Int) {
                                                    holder.adapter?.showSpinner = false
                                                    holder.spinner?.setSelection(lastValue)
                                                }
                                            },
                                            lastSelectedSpinnerValue!!,
                                            probableDate
                                        )
                                        reScheduleDialog?.dialog?.setOnDismissListener {
                                            holder.adapter?.showSpinner = false
                                        }
                                        return@statusChange
                                    }
                                }
                            }
                            // Key "2" is handled only when the form is not being added and dataId
                            // is non-empty.
                            if (oldKey != "2" && key == "2") {
                                if (!addform!!) {
                                    if (showSpinner!! && dataId!!.isNotEmpty()) {
                                        if (checkAllRequiredFieldFilled(holder.spinner!!)) {
                                            val dateFrom = dataList?.firstOrNull { it.id == "date_from" }?.answer
                                            // When both date helpers return false for date_from
                                            // against now, the selection is reverted and a toast
                                            // says the status must stay Pending. This return exits
                                            // the whole listener, skipping changeSelectedPosition.
                                            if (!compareTWODates(getDateNOUTC(dateFrom!!), Date())
                                                && !bothDateEqual(getDateNOUTC(dateFrom), Date())
                                            ) {
                                                holder.spinner?.setSelection(lastSelectedSpinnerValue!!)
                                                holder.adapter?.showSpinner = false
                                                context?.toast("Activity date is greater than current date so Activity status must be Pending")
                                                return
                                            }
                                            addCommentDailog?.openDialog(arrayOf(dataId,
                                                formSlugValue, currentType, otherType,
                                                "closed", makeRedComment("Closed")
                                            ),
                                                "0",
                                                object : FormAdapter.cancelDialogCalled {
                                                    override fun setLastValue(lastValue: Int) {
                                                        holder.adapter?.showSpinner = false
                                                        holder.spinner?.setSelection(lastValue)
                                                    }
                                                },
                                                lastSelectedSpinnerValue!!,
                                                null,
                                                dataList)
                                            addCommentDailog?.dialog?.setOnDismissListener {
                                                holder.adapter?.showSpinner = false
                                            }
                                            return@statusChange
                                        }
                                    }
                                }
                            }
                            // Reached only when no dialog path returned, so the status is written
                            // directly.
                            dataList!![adapterPosition].answer = label
                            dataList!![adapterPosition].key = key
                            // The follow-up rules run only while comments are not yet mandatory.
                            // Closed makes the description field required, and Pending calls
                            // setCommetMnadatory.
                            if (!isComentMandatory!!) {
                                if (label.equals("Closed", ignoreCase = true)) {
                                    dataList?.firstOrNull { it.id == "description" }?.isRequired = true
                                    if (showSpinner!!) {
                                        holder.adapter?.showSpinner = false
                                        notifyDataSetChanged()
                                    }
                                } else if (label.equals("Pending", ignoreCase = true)) {
                                    if (isComentMandatory!!.not()) {
                                        setCommetMnadatory()
                                        if (showSpinner!!) {
                                            holder.adapter?.showSpinner = false
                                            if (!addform!!) {
                                                // On an existing form, a change into key "1" posts
                                                // the row on EventBus with the tag
                                                // "change_status_pending".
                                                if (oldKey != "1" && key == "1") {
                                                    EventBus.getDefault()
                                                        .post(AnyEvent(dataList!![adapterPosition],
                                                            "change_status_pending"))
                                                }
                                            }
                                            notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                        (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(pos)
                        // Returning here keeps the activity status field out of the generic save
                        // and show logic below.
                        return
                    }
                } else if (isEdit() && form.id == "status") {
                    val lowerKey: String
                    val lastKeyCheck = form.answer!!
                    // The chosen label is mapped to a status code, and an unknown label counts as
                    // "1". For example, "On Hold" gives "2".
                    lowerKey = when {
                        label.equals("Awaiting Approval", ignoreCase = true) -> {
                            "1"
                        }
                        label.equals("Approved", ignoreCase = true) -> {
                            "4"
                        }
                        label.equals("Reject", ignoreCase = true) -> {
                            "3"
                        }
                        label.equals("On Hold", ignoreCase = true) -> {
                            "2"
                        }
                        else -> {
                            "1"
                        }
                    }
                    // The previously stored answer is mapped the same way, but an unknown text
                    // gives "5", and "5" blocks any update below.
                    val keyCheck =
                        when (lastKeyCheck) {
                            "Awaiting for approval" -> "1"
                            "Awaiting Approval" -> "1"
                            "Approved" -> "4"
                            "Reject" -> "3"
                            "On Hold" -> "2"
                            else -> "5"
                        }
                    // Nothing is sent for the cell at position 0, for an unchanged code or for an
                    // unknown previous status. Going from "Approved" (4) to "Awaiting Approval"
                    // (1) passes this check.
                    if (holder.position != 0 && keyCheck != lowerKey && keyCheck != "5") {

                        // Reject always goes through the comment dialog. On Hold goes through it
                        // only while showSpinner is set. Any other change calls the single status
                        // update API directly, as in 4 → 1.
                        if (lowerKey != "3" && (lowerKey == "2" && showSpinner!!).not()) {
                            fragment!!.callApiOnSingleStatusUpdate(lowerKey, keyCheck, dataId, u_dataid,
                                "", activityType, adapterPosition)
                        } else {
                            val dicSingle = arrayOf<Any?>(lowerKey, "", keyCheck,
                                dataId, "wp_single_hold_reject", u_dataid, activityType, -1)
                            // Status editing is disabled and the restricted ids are recomputed
                            // before the dialog opens. The cancel callback turns disableStatus
                            // back off and refreshes again.
                            disableStatus = true
                            restrictedArrayList = this.restrictedAIdsArray()
                            notifyDataSetChanged()

                            fragment!!.addCommentDialog?.openDialog(dicSingle, "0",
                                object : FormAdapter.cancelDialogCalled {
                                    override fun setLastValue(lastValue: Int) {
                                        holder.adapter?.showSpinner = false
                                        holder.adapter?.disableStatus = false
                                        holder.adapter?.restrictedArrayList = restrictedAIdsArray()
                                        holder.spinner?.setSelection(lastValue)
                                        holder.adapter?.notifyDataSetChanged()

                                    }
                                },
                                lastSelectedSpinnerValue!!)
                            fragment!!.addCommentDialog?.dialog?.setOnDismissListener {
                                holder.adapter?.showSpinner = false
                            }
                        }
                    }
                    // After status handling, execution falls through, so the new label and key are
                    // also stored in the row below.
                    holder.adapter?.showSpinner = false
                }
                // Generic save for every other field, and for activity status when required fields
                // were missing.
                dataList!![adapterPosition].answer = label
                dataList!![adapterPosition].key = key

                (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(pos)
                // For the purpose field, a user-driven selection whose answer is not in
                // tickPurpose resets the mandatory_act answer to "false", then refreshes the list.
                if (currentForm.id== "purpose"){
                    if(showSpinner!!){
                        if (!tickPurpose.contains(currentForm.answer)){
                            dataList?.firstOrNull { it.id == "mandatory_act" }?.answer = "false"
                        }
                        showSpinner = false
                        this.notifyDataSetChanged()
                    }
                }
                // Only rules with relation "==" and logic_type "or" whose target field exists are
                // applied. A rule whose value matches currentForm.key shows its target, and the
                // first such match returns from the listener. Non-matching rules hide their
                // targets. With rules for "a" → X and "b" → Y and key "a", X is shown and Y is
                // left untouched.
                currentForm.showLogics.forEach {
                    if (!it.applyFieldId.isNullOrEmpty()) {
                        val applyFormLogic = dataList?.firstOrNull { field -> field.id == it.applyFieldId }
                        // formIndex is used only when the target was found, so the -1 that indexOf
                        // returns for a missing field is never passed on.
                        val formIndex = dataList?.indexOf(applyFormLogic)

                        if (applyFormLogic!=null && it.relation=="==" && it.logic_type=="or"){
                            if (it.value == currentForm.key){
                                if(!applyFormLogic.showInForm){
                                    applyFormLogic.showInForm = true

                                    // The item change is posted to the Handler's looper, so
                                    // RecyclerView is notified after the current selection
                                    // callback has finished.
                                    Handler().post { notifyItemChanged(formIndex!!) }
                                }
                                println("INSIDE MAP " + formIndex + " and " + currentForm.showInForm)
                                holder.adapter?.showSpinner = false
                                return
                            }else{
                                try {
                                    // Only a target that is currently visible is hidden and
                                    // refreshed, which avoids redundant item updates.
                                    if (applyFormLogic.showInForm){
                                        applyFormLogic.showInForm = false
                                        Handler().post { notifyItemChanged(formIndex!!) }
                                    }
                                    holder.adapter?.showSpinner = false
                                    println("INSIDE MAP ELSE " + adapterPosition + " and " + currentForm.showInForm)
                                }catch (e:Exception){
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
