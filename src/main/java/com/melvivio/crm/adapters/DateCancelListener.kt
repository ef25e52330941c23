/*
 * Handles dismissal of the time picker opened for a datetime field other than date_from, storing
 * the chosen day without a time and refreshing the form list.
 */
package com.melvivio.crm.adapters

import android.content.DialogInterface
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import java.util.Calendar

internal class DateCancelListener(
	val parent: DateSetListener,
	val newDate: Calendar,
	val getCurrentItem: Form?
) : DialogInterface.OnCancelListener {
	override fun onCancel(dialog: DialogInterface?) {
		// Clearing every time field gives 00:00:00.000 on the chosen day.
		newDate.set(Calendar.HOUR_OF_DAY, 0)
		newDate.set(Calendar.MINUTE, 0)
		newDate.set(Calendar.SECOND, 0)
		newDate.set(Calendar.MILLISECOND, 0)

		getCurrentItem?.answer = getUtcTime(newDate)
		getCurrentItem?.dateFormat = getUtcTime(newDate)
		parent.adapter.notifyDataSetChanged()
	}
}
