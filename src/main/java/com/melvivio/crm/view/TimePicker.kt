/*
 * Lays out four NumberPicker wheels in a row and converts between an hour from 0 to 23 and what
 * the hour and AM/PM wheels show. setIs24HourView reads the hour before it changes the hour
 * wheel's range and writes it back afterwards, so switching mode keeps the same time. Minute and
 * second go straight to their own wheels.
 */
package com.melvivio.crm.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * A time picker with hour, minute and second wheels, shown by MyTimePickerDialog. In 12-hour mode
 * the hour wheel runs 1 to 12 and an AM/PM wheel follows; currentHour is always 0 to 23.
 */
class TimePicker(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val hourPicker = NumberPicker(context)
    private val minutePicker = NumberPicker(context)
    private val secondPicker = NumberPicker(context)
    private val amPmPicker = NumberPicker(context)
    /**
     * Starts true, so the first setIs24HourView call in init reads the hour wheel's value as it
     * is.
     */
    private var is24HourView = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Pads minutes and seconds to two digits, so 5 shows as 05.
        val twoDigits = NumberPicker.Formatter { String.format("%02d", it) }
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter(twoDigits)
        secondPicker.minValue = 0
        secondPicker.maxValue = 59
        secondPicker.setFormatter(twoDigits)
        amPmPicker.minValue = 0
        amPmPicker.maxValue = 1
        // 0 is AM and 1 is PM; currentHour adds 12 only for 1.
        amPmPicker.displayedValues = arrayOf("AM", "PM")
        addView(hourPicker)
        addView(minutePicker)
        addView(secondPicker)
        addView(amPmPicker)
        setIs24HourView(true)
    }

    fun setIs24HourView(is24: Boolean) {
        // Read under the old mode: 15 in 24-hour mode comes back as 3 with PM.
        val hour = currentHour
        is24HourView = is24
        if (is24) {
            hourPicker.minValue = 0
            hourPicker.maxValue = 23
            amPmPicker.visibility = GONE
        } else {
            hourPicker.minValue = 1
            hourPicker.maxValue = 12
            amPmPicker.visibility = VISIBLE
        }
        currentHour = hour
    }

    /**
     * In 12-hour mode, 12 AM gives 12 % 12 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 15.
     */
    var currentHour: Int
        get() = if (is24HourView) hourPicker.value else hourPicker.value % 12 + (if (amPmPicker.value == 1) 12 else 0)
        set(hour) {
            if (is24HourView) {
                hourPicker.value = hour
            } else {
                // The 12-hour wheel has no 0, so hour 0 shows as 12 AM and 13 shows as 1 PM.
                hourPicker.value = if (hour % 12 == 0) 12 else hour % 12
                amPmPicker.value = if (hour >= 12) 1 else 0
            }
        }

    var currentMinute: Int
        get() = minutePicker.value
        set(minute) {
            minutePicker.value = minute
        }

    var currentSecond: Int
        get() = secondPicker.value
        set(second) {
            secondPicker.value = second
        }
}
