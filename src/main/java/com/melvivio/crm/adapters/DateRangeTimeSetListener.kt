/*
 * Receives the time chosen for date_from, applies hour and minute to the day already picked, and
 * writes the result into both date_from and the date_to item before refreshing the list.
 */
package com.melvivio.crm.adapters

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import java.util.Calendar

internal class DateRangeTimeSetListener(
	val parent: DateSetListener,
	val newDate: Calendar,
	val getCurrentItem: Form?
) : TimePickerDialog.OnTimeSetListener {
	override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
		// Seconds keep their value from Calendar.getInstance(), since only the date fields were
		// set before.
		newDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
		newDate.set(Calendar.MINUTE, minute)

		getCurrentItem?.answer = getUtcTime(newDate)
		getCurrentItem?.dateFormat = getUtcTime(newDate)
		parent.adapter.dataList?.find { it.id == "date_to" }?.apply {
			answer = getUtcTime(newDate)
			dateFormat = getUtcTime(newDate)
		}
		parent.adapter.notifyDataSetChanged()
	}
}
