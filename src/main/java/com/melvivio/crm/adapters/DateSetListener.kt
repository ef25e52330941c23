/*
 * Handles a date chosen for the form item at adapter.dateClickPosition, choosing by field id and
 * form slug. An existing probable_purchase_date opens a comment dialog that OkDateCallback and
 * ReselectCancelCallback complete or undo. Datetime fields on activity forms continue in a time
 * picker whose listeners write the value through this instance. Other cases store the date at once
 * and refresh the adapter.
 */
package com.melvivio.crm.adapters

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.custom.SpinnerReselect
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class DateSetListener(
	val adapter: FormAdapter,
	val tView: TextView,
	val spinner: SpinnerReselect?,
	val context: Context
) : DatePickerDialog.OnDateSetListener {

	override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
		// getInstance() carries the current time of day; set(year, month, day) changes only the
		// date, with month zero-based.
		val newDate = Calendar.getInstance()
		newDate.set(year, month, day)
		// dateClickPosition must be set before the picker is shown, or the !! throws.
		val getCurrentItem = adapter.dataList?.get(adapter.dateClickPosition!!)

		// A lead that is being added skips the comment dialog
		var addForm = if (adapter.formSlugValue == "leads") !adapter.addform!! else true

		// On leads forms the dialog needs adapter.addform false; id and answer must be non-null,
		// and an empty answer skips the dialog.
		if (
				getCurrentItem?.id!! == "probable_purchase_date" &&
				getCurrentItem.answer!!.isNotEmpty() && addForm
		) {
			val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
			tView.text = sdf.format(newDate.time)

			// The record id sent with the update is the lead_id item's key on forms listed in
			// actList, otherwise the adapter's own dataId.
			val okDateCallback = OkDateCallback(
					this,
					newDate,
					convertDataId =
					if (adapter.actList?.contains(adapter.formSlugValue)!!) {
						Ref.ObjectRef<String?>().also {
							it.element = adapter.dataList?.find { it.id == "lead_id" }?.key.toString()
						}
					} else {
						Ref.ObjectRef<String?>().also {
							it.element = adapter.dataId
						}
					},
					getCurrentItem = getCurrentItem
			)

			// The item itself is not changed here; only tView shows the new date until
			// OkDateCallback.updateData runs.
			adapter.addCommentDailog?.openDialog(
					arrayOf(
							okDateCallback.convertDataId.element,
							"",
							if (adapter.actList?.contains(adapter.formSlugValue)!!)
								"leads"
							else
								adapter.formSlugValue,
							newDate,
							"ok_date",
							makeRedComment("Probable Purchase Date")),
					"0",
					ReselectCancelCallback(this),
					adapter.lastSelectedSpinnerValue!!,
					okDateCallback
			)
			return
		}

		// These activity slugs keep a time of day; every other slug stores the day's last moment.
		if (adapter.formSlugValue == "others" ||
				adapter.formSlugValue == "visits" ||
				adapter.formSlugValue == "calls" ||
				adapter.formSlugValue == "vc" ||
				adapter.formSlugValue == "email") {

			if (getCurrentItem?.field?.fieldSubType == "datetime") {
				if (getCurrentItem?.id == "date_from") {
					val timeDialog = TimePickerDialog(
							context,
							DateRangeTimeSetListener(this, newDate, getCurrentItem),
							newDate.get(Calendar.HOUR_OF_DAY),
							newDate.get(Calendar.MINUTE),
							false)
					timeDialog.show()
					timeDialog.setOnCancelListener(DateRangeCancelListener(this, newDate, getCurrentItem))
				} else {
					val timeDialog = TimePickerDialog(
							context,
							TimeSetListener(this, newDate, getCurrentItem),
							newDate.get(Calendar.HOUR_OF_DAY),
							newDate.get(Calendar.MINUTE),
							false)
					timeDialog.show()
					timeDialog.setOnCancelListener(DateCancelListener(this, newDate, getCurrentItem))
				}
			} else {
				// Date-only fields get their time from addStatic11am instead of a picker.
				newDate.addStatic11am()
				if (getCurrentItem?.id == "date_from") {
					getCurrentItem?.answer = getUtcTime(newDate)
					getCurrentItem?.dateFormat = getUtcTime(newDate)
					adapter.dataList?.find { it.id == "date_to" }?.apply {
						answer = getUtcTime(newDate)
						dateFormat = getUtcTime(newDate)
					}
					adapter.notifyDataSetChanged()
				} else {
					getCurrentItem?.answer = getUtcTime(newDate)
					getCurrentItem?.dateFormat = getUtcTime(newDate)
					adapter.notifyDataSetChanged()
				}
			}
		} else {
			// Other forms store the end of the chosen day and also write key, which the activity
			// branches leave unchanged.
			newDate.set(Calendar.HOUR_OF_DAY, 23)
			newDate.set(Calendar.MINUTE, 59)
			newDate.set(Calendar.SECOND, 59)
			newDate.set(Calendar.MILLISECOND, 59)

			getCurrentItem?.answer = getUtcTime(newDate)
			getCurrentItem?.key = getUtcTime(newDate)
			getCurrentItem?.dateFormat = getUtcTime(newDate)

			adapter.notifyDataSetChanged()
		}
	}
}
