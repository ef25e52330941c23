package com.melvivio.crm.classes.service

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import unnamed.displayFieldService

class addServiceReport : AppCompatActivity() {

    private var isInstallation = false
    private var visitType = ArrayList<displayFieldService>()
    private val faultMajorPartslist = ArrayList<displayFieldService>()
    private val problemTypelist = ArrayList<displayFieldService>()
    private val jobCardStatusList = ArrayList<displayFieldService>()
    private val currency = ArrayList<displayFieldService>()
    private var handoverDate = ""
    private val listduteDate = ArrayList<displayFieldService>()

    fun showError(liner: LinearLayout , message: String , editext: TextView?) {
        // Each call adds another watcher to the field, and earlier ones stay attached.
        liner.setBackgroundResource(R.drawable.error)
        // Clear the error background once the field is edited
        editext?.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        liner.setBackgroundResource(R.drawable.field_back_white)
                    }
                }
        )
    }

    private fun setDateOnView(
        context: Context,
        tView: TextView,
        bgLayout: LinearLayout,
        minDate: String?
    ) {
        val c = Calendar.getInstance()
        val dpd = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val cal = Calendar.getInstance()
                // Only year, month and day are set. The time of day stays at the current time from
                // getInstance.
                cal[year, monthOfYear] = dayOfMonth
                val myFormat = "dd/MM/yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                tView.text = sdf.format(cal.time)

                bgLayout.setBackgroundResource(R.drawable.field_back_white)
                // The view id picks the setter. The call-date and dateTime views share
                // setDateTime.
                if(tView.id == R.id.lTextViewCallDate ||  tView.id == R.id.dateTime ){
                    setDateTime(getUtcTime(cal))
                }else if(tView.id == R.id.lTextViewInstaDate){
                    setInstallDate (getUtcTime(cal))
                }else if(tView.id == R.id.lTextViewPhyDate){
                    setPhysicalDate (getUtcTime(cal))
                }else if(tView.id == R.id.lTextViewHandoverDate){
                    setHandoverDate(getUtcTime(cal))
                    val interval = getMirJSON().optString("SrvOrdIntervals")
                    val shrpVisit = getMirJSON().optString("SrvOrdNoOfVisits")
                    // A null or blank option becomes "0". A visit count of 0 makes 1..0 empty, so
                    // the list is left empty. Non-numeric text makes parseInt throw.
                    val ntervalFloat = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(interval)))
                    val shpVstFloat = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(shrpVisit)))
                    // Cleared first so that choosing another handover date replaces the due dates
                    // instead of adding to them.
                    listduteDate.clear()
                    for(i in 1..shpVstFloat){
                        val cal = Calendar.getInstance()
                        // Calendar is lenient, so a month past 11 rolls into later years. Months
                        // count from 0: a handover of 15 Jan (month 0) with interval 3 gives month
                        // 6 for visit 2, which is 15 Jul.
                        cal[year, monthOfYear + (ntervalFloat * i)] = dayOfMonth
                        // 86400000 ms is one day, so each due date falls on the day before the
                        // interval mark: 15 Jul becomes 14 Jul.
                        val date = Date(cal.time.time - 86400000)
                        val sdf = SimpleDateFormat("dd-MMM-yyyy") // Date Format
                        Log.e("date become for --->" , sdf.format(date.time))
                        // The first field is the 1-based visit number and the third is the
                        // formatted due date.
                        listduteDate.add(displayFieldService(i.toString(), "date 1" , sdf.format(date.time)))
                    }
                    setPMDetail()
                }
            },
            c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]
        )
        dpd.setTitle("")
        // A null minDate throws here. A zero-length one sets no lower bound.
        if(minDate!!.length != 0) {
            Log.e("min date------>", "Empty----" + getDate(minDate))
            getDate(minDate).hours = 0
            getDate(minDate).minutes = 0
            getDate(minDate).seconds = 0
            Log.e("min date------>", "Empty----" + getDate(minDate))
            dpd.datePicker.minDate = getDate(minDate).time - 86400
        }
        // Days later than one hour before now cannot be picked.
        dpd.datePicker.maxDate = System.currentTimeMillis() - 3600000
        dpd.show()
    }

    fun setSpinner(spinner: Spinner, spinnerList: List<displayFieldService>, back: LinearLayout?) {
        val adapterActivitySpinner: SpinnerAdapter = SpinnerAdapter(
                this,
                R.layout.inflate_spinner_item,
                getStringListTitle(spinnerList)
        )
        spinner.adapter = adapterActivitySpinner
        spinner.offsetTopAndBottom(20)
        spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                        println("The Due Date Spinner Selected Position is $position")
                        (spinner.adapter as SpinnerAdapter).changeSelectedPosition(position)
                        // Position 0 is the "Select" entry, so picking it leaves the background
                        // and dependent fields unchanged.
                        if (position > 0) {
                            // Spinners built with a null background, such as currency, never reach
                            // the status or problem logic.
                            back?.let {
                                back?.setBackgroundResource(R.drawable.field_back_white)
                                // The position indexes jobCardStatusList directly. This relies on
                                // the adapter titles being in the same order as that list.
                                if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerJobStatus).id
                                        && jobCardStatusList[position].title.equals("Pending", true)
                                ) {
                                    // "Pending" and any other status call disableEditText with
                                    // opposite flags on the pending-remarks field.
                                    disableEditText(
                                            false,
                                            findViewById<EditRegular>(R.id.job_pending_remarks),
                                            findViewById(R.id.bg_job_pending_remarks)
                                    )
                                } else if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerJobStatus).id) {
                                    disableEditText(
                                            true,
                                            findViewById<EditRegular>(R.id.job_pending_remarks),
                                            findViewById(R.id.bg_job_pending_remarks)
                                    )
                                } else if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerProblem).id) {
                                    // Sub-problems are only looked up for BREAKDOWN. A null value
                                    // on the picked problem throws.
                                    if (getType().equals("BREAKDOWN", true)) {
                                        val problemType =
                                                problemTypelist[position].value
                                        getSubProblemType(problemType!!)
                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                }
    }

    fun setSpinnerData() {
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerActivityType),
                visitType,
                findViewById<LinearLayout>(R.id.activityTypefieldBack)
        )
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerFaultParts),
                faultMajorPartslist,
                findViewById<LinearLayout>(R.id.faultLLBack)
        )
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerProblem),
                problemTypelist,
                findViewById<LinearLayout>(R.id.problemLLBack)
        )
        setSpinner(findViewById<SpinnerReselect>(
                R.id.spinnerCurrency),
                currency,
                null
        )

        setJobaCardSpinner()
    }

    fun getStringListTitle(lst: List<displayFieldService>): Array<String> {
        // Titles keep the list order, so a spinner position maps back to the same list index.
        return Array<String>(lst.size) {
            lst[it].title
        }
    }


    fun spinnerData() {
        // Cleared first so that repeated calls do not duplicate the fixed entries.
        visitType.clear()
        problemTypelist.clear()
        faultMajorPartslist.clear()
        currency.clear()
        visitType.add(displayFieldService("", "Select", ""))
        visitType.add(displayFieldService("PERSONAL", "Visit", ""))
        visitType.add(displayFieldService("Telephonic", "Call", ""))
        currency.add(displayFieldService("", "INR", ""))
        getFaultParts()
    }

    fun setJobaCardSpinner() {
        jobCardStatusList.clear()
        // For an installation with a handover date, "Closed" is the only real choice and the
        // remarks row is hidden. Otherwise "Pending" is offered, and "Closed" is added only when
        // this is not an installation.
        if(isInstallation && handoverDate.length > 0) {
            jobCardStatusList.add(displayFieldService("", "Select", ""))
            jobCardStatusList.add(displayFieldService("", "Closed", ""))
            findViewById<LinearLayout>(R.id.job_pending_remarks_ll)?.visibility = View.GONE
            setSpinner(
                    findViewById<SpinnerReselect>(R.id.spinnerJobStatus),
                    jobCardStatusList,
                    findViewById<LinearLayout>(R.id.jobStatusBack)
            )
            // This runs after setSpinner so that index 1 ("Closed") is selected on the new
            // adapter.
            findViewById<SpinnerReselect>(R.id.spinnerJobStatus).setSelection(1)
        }else {
            jobCardStatusList.add(displayFieldService("", "Select", ""))
            jobCardStatusList.add(displayFieldService("", "Pending", ""))
            if(isInstallation.not()) {
                jobCardStatusList.add(displayFieldService("", "Closed", ""))
            }
            findViewById<LinearLayout>(R.id.job_pending_remarks_ll)?.visibility = View.VISIBLE
            setSpinner(
                    findViewById<SpinnerReselect>(R.id.spinnerJobStatus),
                    jobCardStatusList,
                    findViewById<LinearLayout>(R.id.jobStatusBack)
            )
        }
    }

}
