package com.melvivio.crm.adapters

import android.app.DatePickerDialog
import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.compareDates
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FormAdapter(var dataList: ArrayList<Form>? = null, var activityInstance: AppCompatActivity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {

    private var lastSelectedSpinnerValue: Int? = null

    var disableStatus = false

    override fun getItemCount(): Int {
        // dataList must be assigned before the adapter is attached; a null list throws here
        // instead of showing an empty list.
        return dataList!!.size
    }

    private var Lead_status: String? = null

    var isSenior = false
    private var addform: Boolean? = null
    private var disableActivityInWpCase = false
    var checkFormMode = false

    fun setDateOnView(context: Context, tView: TextView, spinner: SpinnerReselect, string: String?) {
        val calendar = Calendar.getInstance()
        // The first date pick initialises the spinner selection to 0; later calls keep whatever
        // value is already stored.
        if (lastSelectedSpinnerValue == null) {
            lastSelectedSpinnerValue = 0
        }
        val datePickerListener: DatePickerDialog.OnDateSetListener
        datePickerListener = DatePickerListener(this, tView, spinner, context)

        val datePicker = DatePickerDialog(context, datePickerListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))

        datePicker.setTitle("")

        val date_from = dataList?.firstOrNull { it.id == "date_from" }

        // date_to cannot be earlier than the chosen date_from
        if (date_from != null && string == "date_to") {
            if (date_from.answer!!.length > 0) {
                // date_from answers must carry the full date-time pattern here, while the
                // cancelled-activity check below parses the same answer as plain yyyy-MM-dd.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                val pastDate = simpleDateFormat.parse(date_from.answer)

                datePicker.datePicker.minDate = (pastDate.time)
            }
        }

        if (string == "date_from") {
            val c = Calendar.getInstance()
            // Earliest selectable start date is six days before now, e.g. picking on the 10th
            // allows the 4th onward.
            c.add(Calendar.DATE, -6)
            val date = c.time
            datePicker.datePicker.minDate = date.time
        }
        // Lead lost date can be at most one hour ago
        if (string == "lead_lost_date") {
            datePicker.datePicker.maxDate = System.currentTimeMillis() - 3600 * 1000
        }

        datePicker.show()
    }

    var formSlugValue: String? = null

    var restrictedArrayList: ArrayList<String>? = null
    private var editFinacialVal: Boolean? = null
    private var listStatusNaProb: ArrayList<String>? = null
    private var format: DecimalFormat? = null

    fun restrictedAIdsArray(): ArrayList<String> {
        restrictedArrayList = ArrayList()

        // For the statuses in listStatusNaProb the probable purchase date is shown as "NA" and locked,
        // its previous answer is kept in the key and restored once the status no longer needs it
        if (arrayListOf("leads", "visits", "calls", "others", "vc", "email").contains(formSlugValue) && listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault())) && dataList != null) {
            val temp_lead_purchase_date =
                    dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer = "NA"
            // The key is overwritten only by a non-empty answer, so an earlier stored date
            // survives an empty field. The field must exist, or the null length throws.
            if (temp_lead_purchase_date?.length!! > 0) {
                dataList?.firstOrNull { it.id == "probable_purchase_date" }?.key = temp_lead_purchase_date
            }

            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = true
        } else if (dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer == "NA" && !listStatusNaProb!!.contains(dataList?.firstOrNull { it.id == "lead_status" }?.answer!!.lowercase(Locale.getDefault()))) {
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = false
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.answer = dataList?.firstOrNull { it.id == "probable_purchase_date" }?.key
        } else {
            dataList?.firstOrNull { it.id == "probable_purchase_date" }?.totallyDisabled = false
        }

        // The NA handling above still runs in check mode; only the restriction list is skipped.
        if (checkFormMode) return ArrayList()

        // Activity slugs unwrap this with !!, so activityInstance must be set for them.
        val flag = activityInstance?.checkForEdit("leads")
        println("DISABLE ACTIVITY IN WP CASE $disableActivityInWpCase")

        var restrictedList: ArrayList<String>
        when (formSlugValue) {
            "leads" -> restrictedList = arrayListOf("phone", "lead_quotation", "con_type", "con_name", "lead_status", "email", "acc_name", "lead_incharge")
            "accounts" -> restrictedList = arrayListOf("acc_incharge")
            "contacts" -> restrictedList = arrayListOf("acc_id", "con_incharge")
            "deals" -> if (editFinacialVal!!)
                // With editFinacialVal set, the financial field ids are locked on top of the base
                // deal fields; it must be non-null for deals.
                restrictedList = arrayListOf("amc_status", "lead_status", "po_date", "target_start_date", "target_end_date", "deal_act_site_day", "usage", "amc_start", "1001549684395", "1001582700365", "1001582710019", "1001582816999")
            else
                restrictedList = arrayListOf("amc_status", "lead_status", "po_date", "target_start_date", "target_end_date", "deal_act_site_day", "usage", "amc_start")
            "visits", "calls", "others", "vc", "email" -> {
                if (flag!!) {
                    restrictedList = arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "status", "title", "call_duration", "activity_ongoing_status", "status")
                } else {
                    restrictedList = arrayListOf("participants", "contact", "purpose", "status", "title", "call_duration", "activity_ongoing_status", "status")
                }
            }
            else -> restrictedList = ArrayList()
        }

        if (formSlugValue == "visits" || formSlugValue == "calls" || formSlugValue == "others" || formSlugValue == "vc" || formSlugValue == "email") {

            Log.e("-----disableInWpCase---", "$disableActivityInWpCase----disableStatus----$disableStatus")

            // disableStatus is applied after this block, so its list replaces any list chosen
            // here.
            if (!disableActivityInWpCase) {
                Log.e("--disableWPCasesenior-", "$isSenior----disableWPCase----$flag")

                if (!isSenior && flag!!)
                    restrictedList = arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
                else if (!isSenior && !flag!!)
                    arrayListOf("participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
            }

            if (disableStatus) {
                Log.e("-----disable lead---", flag.toString())

                restrictedList = if (flag!!) {
                    arrayListOf("lead_status", "probable_purchase_date", "conversion_probability", "participants", "contact", "purpose", "activity_ongoing_status", "call_duration")

                } else {
                    arrayListOf("participants", "contact", "purpose", "activity_ongoing_status", "call_duration")
                }
            }

            // A cancelled activity may get its ongoing status edited again depending on the activity date
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date_from = dataList?.firstOrNull { it.id == "date_from" }
            val status = dataList?.firstOrNull { it.id == "activity_ongoing_status" }
            // addform must be set before an activity form is built. The re-edit rule applies only
            // to existing records, never to new ones.
            if (!addform!! && date_from != null && status != null) {
                if (date_from.answer!!.length > 0) {
                    if (status.answer!!.length > 0) {
                        if (status.answer.equals("Cancelled", true)) {
                            // parse reads only the leading yyyy-MM-dd part and ignores any
                            // trailing time text.
                            val parse = formatter.parse(date_from.answer)
                            if (parse.compareDates(Date())) {
                                restrictedList.remove("activity_ongoing_status")
                            }
                        }
                    }
                }
            }
        }

        // An empty Lead_status is filled from the key of the lead_status field, not its displayed
        // answer.
        if (Lead_status == "")
            dataList?.firstOrNull { it.id == "lead_status" }?.let { Lead_status = it.key!! }

        if (formSlugValue == "leads" && listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault()))) {
            // Guarded so the id is never added twice when the activity branches already locked it.
            if (!restrictedList.contains("probable_purchase_date"))
                restrictedList.add("probable_purchase_date")
        } else if (formSlugValue == "leads" && !listStatusNaProb!!.contains(Lead_status!!.lowercase(Locale.getDefault())))
            restrictedList.remove("probable_purchase_date")


        println("The List value is " + restrictedList)

        return restrictedList
    }
}
