package com.melvivio.crm.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * A time dialog that also picks seconds (the form and filter "timeonly" fields). Set hands the
 * chosen hour (0 to 23), minute and second to the listener; Cancel closes it without a call.
 */
class MyTimePickerDialog(
    context: Context?,
    private val callback: OnTimeSetListener?,
    hourOfDay: Int,
    minute: Int,
    seconds: Int,
    is24HourView: Boolean
) : AlertDialog(context!!), DialogInterface.OnClickListener {

    fun interface OnTimeSetListener {
        fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int)
    }

    private val timePicker = TimePicker(getContext())

    init {
        timePicker.setIs24HourView(is24HourView)
        timePicker.currentHour = hourOfDay
        timePicker.currentMinute = minute
        timePicker.currentSecond = seconds
        setView(timePicker)
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this)
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), this)
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == BUTTON_POSITIVE) {
            timePicker.clearFocus()
            callback?.onTimeSet(timePicker, timePicker.currentHour, timePicker.currentMinute, timePicker.currentSecond)
        }
    }
}
