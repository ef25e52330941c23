/*
 * Receives the time chosen for a datetime field other than date_from and writes the combined date
 * and time into that item, then refreshes the list.
 */
package com.melvivio.crm.adapters

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import java.util.Calendar

internal class TimeSetListener(
	val parent: DateSetListener,
	val newDate: Calendar,
	val getCurrentItem: Form?
) : TimePickerDialog.OnTimeSetListener {
	override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
		// Only hour and minute change; the day comes from the date picker.
		newDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
		newDate.set(Calendar.MINUTE, minute)

		getCurrentItem?.answer = getUtcTime(newDate)
		getCurrentItem?.dateFormat = getUtcTime(newDate)
		parent.adapter.notifyDataSetChanged()
	}
}
