/*
 * Lets the user pick a day or a span of days on a CalendarPickerView and returns the choice to the
 * calling screen with result code 1. Back and ivCross both go through onDateSelectedButton, which
 * sends date1 and date2 as yyyy-MM-dd plus a date_for_filter pair built from Date.toString().
 * ivDone sends all three empty. Every result carries the caller's field_id back.
 */
package com.melvivio.crm.classes

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.MyPreferences
import com.savvi.rangedatepicker.CalendarPickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SelectRange : AppCompatActivity() {
    private var constant: Constant? = null
    private var myPreference:MyPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        setContentView(R.layout.activity_date_range)
        init()
    }

    private fun init(){
        constant = Constant()
        myPreference=MyPreferences(this)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        val nextYear = Calendar.getInstance()
        nextYear.add(Calendar.YEAR, 10)
        val lastYear = Calendar.getInstance()
        lastYear.add(Calendar.YEAR, -10)

        val calendar = findViewById<CalendarPickerView>(R.id.calendar_view)
        val date = Date()

        // The calendar spans ten years either side of now, titles months in the device locale and
        // starts with today selected; RANGE mode takes a start day and an end day.
        calendar.init(lastYear.time, nextYear.time, SimpleDateFormat("MMMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(date)
        clickListeners()
    }

    /**
     * Skipping super means back does not just cancel: it returns the current selection and
     * finishes.
     */
    override fun onBackPressed() {
        onDateSelectedButton()
    }

    fun clickListeners(){

        findViewById<ImageView>(R.id.ivDone).setOnClickListener{
            val intent = Intent()
            intent.putExtra("date1", "")
            intent.putExtra("date2", "")
            intent.putExtra("date_for_filter", "")
            intent.putExtra("field_id", getIntent().getStringExtra("field_id"))
            // Result code 1, not RESULT_OK, so the caller must compare against 1.
            setResult(1, intent)
            finish()
        }

        findViewById<ImageView>(R.id.ivCross).setOnClickListener{
            onDateSelectedButton()
        }
    }

    private fun onDateSelectedButton() {
        val dialogView = findViewById<CalendarPickerView>(R.id.calendar_view)
        println("The selected dates : " + dialogView.selectedDates)
        val dates = findViewById<CalendarPickerView>(R.id.calendar_view)
        val selectedDates = dates.selectedDates
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        df.timeZone = TimeZone.getDefault()
        val intent = Intent()
        // The year (last 4 chars of Date.toString()) is moved in front of the time,
        // then the string is cut back to its original length.
        if (selectedDates.isEmpty()) {
            // No day picked: the dates go back empty, as from ivDone.
            intent.putExtra("date1", "")
            intent.putExtra("date2", "")
            intent.putExtra("date_for_filter", "")
        } else if (selectedDates.size == 1) {

            // For a value shaped like EEE MMM dd 00:00:00 zzz yyyy, the last four chars are the
            // year; inserting them makes a 28-char string 33 chars long, and cutting back to 28
            // drops the final space and year.
            var date1: String = selectedDates[0].toString()
            val length = date1.length
            val time: String = date1.substring(length - 4)
            // If the time part is not exactly 00:00:00, the replace finds nothing and the cut
            // returns the string unchanged.
            date1 = date1.replace("00:00:00", "$time 00:00:00")
            date1 = date1.substring(0, length)
            // Built from the rearranged date1, so the filter pair runs from the start to the end
            // of the same day.
            var date2 = date1.replace("00:00:00", "23:59:59")
            intent.putExtra("date1", df.format(selectedDates[0]))
            intent.putExtra("date2", df.format(selectedDates[0]))
            intent.putExtra("date_for_filter", "$date1,$date2")

        } else {
            var date1: String = selectedDates[0].toString()
            var date2: String = selectedDates[selectedDates.size - 1].toString()
            intent.putExtra("date1", df.format(selectedDates[0]))
            intent.putExtra("date2", df.format(selectedDates[selectedDates.size - 1]))
            date2.replace("00:00:00", "23:59:59")

            val fromLength = date1.length
            var time: String = date1.substring(fromLength - 4)
            date1 = date1.replace("00:00:00", "$time 00:00:00")
            date1 = date1.substring(0, fromLength)
            val toLength = date2.length
            time = date2.substring(toLength - 4)
            // The end date gets its year inserted with 23:59:59 in place of midnight, and the same
            // cut then drops the trailing year.
            date2 = date2.replace("00:00:00", "$time 23:59:59")
            date2 = date2.substring(0, toLength)
            intent.putExtra("date_for_filter", "$date1,$date2")
        }

        intent.putExtra("field_id", getIntent().getStringExtra("field_id"))



        setResult(1, intent)
        finish()
    }
}
