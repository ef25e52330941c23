package com.melvivio.crm.classes.service

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.roundOffDecimalString
import com.melvivio.crm.adapters.service_scheduleAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextRegular
import java.math.BigDecimal
import java.math.MathContext
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import unnamed.displayFieldService

class addServiceReport: AppCompatActivity() {
    var constants: Constant? = null

    var docmentCount = "1"
    var tax= ""
    var jsonsingle = JSONObject()
    var mirJSON = JSONObject()
    var listduteDate = ArrayList<displayFieldService>()
    var isInstallation :Boolean?= false
    var totaltax: Double?=0.0
    var type = ""

    fun setPMDetail() {
        setJobaCardSpinner()
        findViewById<View>(R.id.pm_detail)?.visibility = View.VISIBLE
        val currentTime: Date = Calendar.getInstance().getTime()
        println("Current time => $currentTime")

        val df = SimpleDateFormat("dd-MMM-yyyy")
        val formattedDate = df.format(currentTime)
        findViewById<TextRegular>(R.id.pm_date)?.setText(formattedDate)

        var intervals = mirJSON.optString("SrvOrdIntervals")
        intervals = makeEmptyToZero(makeNullToEmpty(intervals))
        // The parse and reformat drop leading zeros, so "03" becomes "3". Any non-integer text
        // throws NumberFormatException.
        intervals =  Integer.parseInt(intervals).toString()
        if(intervals.isNotEmpty()) {
            intervals = if (intervals.toInt() > 0) {
                "$intervals months";
            } else {
                "$intervals month";
            }
        }

        // This uses the same parse as the interval, so non-integer text here also throws.
        val numVisits = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(mirJSON.optString("SrvOrdNoOfVisits"))))
        findViewById<TextRegular>(R.id.num_visits)?.setText(numVisits.toString());
        findViewById<TextRegular>(R.id.interval)?.setText(intervals);
       val adapter = service_scheduleAdapter(
           this@addServiceReport,
           listduteDate)
        findViewById<RecyclerView>(R.id.date_installation).layoutManager = LinearLayoutManager(this@addServiceReport, LinearLayoutManager.VERTICAL, false);
        findViewById<RecyclerView>(R.id.date_installation).adapter = adapter

    }

    fun taxtCalculation(editext: EditText){
        editext.addTextChangedListener(object : TextWatcher {

            // Whichever field is watched, both day and charge are read again and the calculation
            // runs only when neither is empty. Clearing either field leaves the earlier totals as
            // they are.
            override fun afterTextChanged(s: Editable?) {
                val lengthOfData: Int = findViewById<EditRegular>(R.id.job_cardDays).text!!.length
                if (lengthOfData > 0) {
                    val lengthOfData2: Int = findViewById<EditRegular>(R.id.rate_service_charge).text!!.length
                    if (lengthOfData2 > 0) {
                        check(findViewById<EditRegular>(R.id.job_cardDays).text.toString(),findViewById<EditRegular>(R.id.rate_service_charge).text.toString())

                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

            }
        })
    }

    fun disableEditText(disable: Boolean,edit: EditText,outlay:LinearLayout){
        if(disable){
            edit.setEnabled(false);
            // Clearing the text still fires any TextWatcher attached to this field.
            edit.setText(Editable.Factory.getInstance().newEditable(""))
            outlay.setBackgroundResource(R.drawable.field_back_disabled)

        }
        else{
            edit.setEnabled(true);
            outlay.setBackgroundResource(R.drawable.field_back_white)
        }
    }

    fun check(day:String,charge:String) {
        val context = MathContext(12)

        var totalPrice1 = day.toDouble() * charge.toDouble()
        var total = totalPrice1.toString()
        total = roundOffDecimalString(total)
        val decimal = BigDecimal(total)
            findViewById<EditRegular>(R.id.totalprice).setText(Editable.Factory.getInstance().newEditable(decimal.toString()))

            totaltax = tax.toDouble() * decimal.toDouble() / 100

        var gst_price = totaltax.toString()
        gst_price = roundOffDecimalString(gst_price)
        val totalTax = BigDecimal(gst_price)
        Log.e("totalTax------",totalTax.toString())
            findViewById<EditRegular>(R.id.pricewithgst).setText(Editable.Factory.getInstance().newEditable(totalTax.toString()))
            findViewById<EditRegular>(R.id.pricewithgst).setEnabled(false);
        // The unrounded base price is added to the tax and rounded once, so the grand total can
        // differ slightly from the sum of the two displayed fields.
        val grand_total1 = totalPrice1 + totaltax!!
        val total1 = grand_total1.toString()
        val grandTotal =BigDecimal( roundOffDecimalString(total1)).toString()
        Log.e("grandTotal------",grandTotal)

            findViewById<EditRegular>(R.id.grand_total).setText(Editable.Factory.getInstance().newEditable(grandTotal))
            findViewById<EditRegular>(R.id.grand_total).setEnabled(false);
            findViewById<EditRegular>(R.id.totalprice).setEnabled(false);
    }

    fun removeDecimal(value: Double): String {
        return try {
            // Keeps at most two decimals and drops trailing zeros, so 12.0 becomes "12" and
            // 3.14159 becomes "3.14".
            val DF = DecimalFormat("0.##")
            DF.format(value).toString()
        } catch (e: java.lang.Exception) {
            "0"
        }
    }
    /**
     * Returns the attachment request to the caller with result code 101 and closes this screen.
     * The document type goes under the literal key "DocType".
     */
    fun addAttachment(reportId:String,reportCode:String,jcId: String,type: String){
        val data = Intent()
        Log.e("jc_id--->",jcId)
        Log.e("reportid--->",reportId)
        Log.e("reportCode--->",reportCode)
        Log.e("DocType--->",type)
        Log.e("docmentCount--->",docmentCount)
        data.putExtra(constants?.itemId,jcId)
        data.putExtra(constants?.rep_id,reportId)
        data.putExtra(constants?.rep_code,reportCode)
        data.putExtra("AtachDoc","yes")
        data.putExtra("DocType",type)
        data.putExtra(constants?.docCount,docmentCount)
        data.putExtra(constants?.itemName,"service")
        setResult(101,data)
        finish()
    }
    fun addAttachment(reportId:String,reportCode:String){

        val data = Intent()
        // Installation reports go through the overload above. Other reports build the same result
        // here but put the type under constants?.docTypeIs.
        if(isInstallation!!){
                val jcId = jsonsingle.optString("SrvJCID")
                addAttachment(reportId,reportCode,jcId,type)
        }
        else{
            data.putExtra(constants?.itemId,jsonsingle.optString("SrvJCID"))
            data.putExtra(constants?.rep_id,reportId)
            data.putExtra(constants?.rep_code,reportCode)
            data.putExtra("AtachDoc","yes")
            data.putExtra(constants?.docTypeIs,type)
            data.putExtra(constants?.docCount,docmentCount)
            data.putExtra(constants?.itemName,"service")
            setResult(101,data)
            finish()
        }


    }

}
