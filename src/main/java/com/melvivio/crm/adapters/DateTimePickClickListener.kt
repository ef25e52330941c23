/*
 * Opens a time picker seeded from the form row's stored date and writes the chosen time back as
 * UTC text. The calendar keeps the stored date, so only the hour and minute change. The same value
 * goes into both answer and dateFormat, on the clicked row and on the row with id date_to, and
 * then the list redraws. Cancelling the dialog writes midnight instead.
 */
package com.melvivio.crm.adapters

import android.app.TimePickerDialog
import android.view.View
import android.widget.TimePicker
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getDateUTC
import com.melvivio.crm.Utils.getUtcTime
import java.util.Calendar

class DateTimePickClickListener (private val holder: FormAdapter.CellViewHolder, private val currentForm: Form,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val calendar = Calendar.getInstance()
        // answer must be non-null here, because its date becomes the base for the picked time.
        calendar.time = getDateUTC(currentForm.answer!!)
        val timePicker = TimePickerDialog(
            holder.adapter.context,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    calendar.set(java.util.Calendar.HOUR_OF_DAY,hourOfDay)
                    calendar.set(java.util.Calendar.MINUTE,minute)
                    currentForm.answer = getUtcTime(calendar)
                    currentForm.dateFormat = getUtcTime(calendar)
                    holder.adapter.dataList?.find { it.id == "date_to" }?.answer = getUtcTime(calendar)
                    holder.adapter.dataList?.find { it.id == "date_to" }?.dateFormat = getUtcTime(calendar)
                    holder.adapter.notifyDataSetChanged()
                }
            },
            calendar.get(java.util.Calendar.HOUR_OF_DAY),
            calendar.get(java.util.Calendar.MINUTE),
            false
        )
        timePicker.show()
        // Cancelling writes midnight of the same day, so a stored 14:30 becomes 00:00 rather than
        // keeping its old time.
        timePicker.setOnCancelListener {
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
            calendar.set(java.util.Calendar.MINUTE, 0)
            calendar.set(java.util.Calendar.SECOND, 0)
            calendar.set(java.util.Calendar.MILLISECOND, 0)
            currentForm.answer = getUtcTime(calendar)
            currentForm.dateFormat = getUtcTime(calendar)
            holder.adapter.dataList?.find { it.id == "date_to" }?.answer = getUtcTime(calendar)
            holder.adapter.dataList?.find { it.id == "date_to" }?.dateFormat = getUtcTime(calendar)
            holder.adapter.notifyDataSetChanged()
        }
    }
}
