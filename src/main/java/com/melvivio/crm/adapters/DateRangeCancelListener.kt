/*
 * Handles dismissal of the time picker opened for date_from: the chosen day at midnight becomes
 * the value of date_from and also of the date_to item, then the list redraws.
 */
package com.melvivio.crm.adapters

import android.content.DialogInterface
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import java.util.Calendar

internal class DateRangeCancelListener(
	val parent: DateSetListener,
	val newDate: Calendar,
	val getCurrentItem: Form?
) : DialogInterface.OnCancelListener {
	override fun onCancel(dialog: DialogInterface?) {
		newDate.set(Calendar.HOUR_OF_DAY, 0)
		newDate.set(Calendar.MINUTE, 0)
		newDate.set(Calendar.SECOND, 0)
		newDate.set(Calendar.MILLISECOND, 0)

		getCurrentItem?.answer = getUtcTime(newDate)
		getCurrentItem?.dateFormat = getUtcTime(newDate)
		// When no item has id date_to, only the start is updated.
		parent.adapter.dataList?.find { it.id == "date_to" }?.apply {
			answer = getUtcTime(newDate)
			dateFormat = getUtcTime(newDate)
		}
		parent.adapter.notifyDataSetChanged()
	}
}
