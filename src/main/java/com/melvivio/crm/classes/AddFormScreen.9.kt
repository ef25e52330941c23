package com.melvivio.crm.classes

import android.util.Patterns
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.compareDates
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.getDateNOUTC
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private lateinit var singleListData: ArrayList<Form>
    private var constants: Constant? = null

    /**
     * The slug selects the contact wrapping for leads, the order-lost checks and which save call
     * is used.
     */
    private var slugValue: String? = null

    /**
     * Validates the filled form fields, builds the JSON payload for the server, checks the dates
     * and lost-order texts, and then hands the payload to the matching save function.
     */
    private fun onTopBarTickClick(saveNew: Boolean) {
        val sendingObject = JSONObject()

        var multipleprobableObject = JSONArray()
        var multiPle = JSONObject()

        var repeatId = ""

        val mainArraySingleListData = getAllData()

        // Unless saving as new, the "mandatory_act" answer is cleared before the fields are read.
        if (!saveNew)
            singleListData.find {
                it.id == "mandatory_act"
            }?.answer = ""

        // The !! throws if getAllData() returns null.
        for ((index, singleItem) in mainArraySingleListData?.withIndex()!!) {


            // Only parameter items carry values; all others act as group separators below.
            if (singleItem.isParameter == true) {
                /** ###############             MULTIPLE CONDITION                     ############# */
                repeatId = singleItem.isRepeatId

                /** ################### EMAIL VALIDATION  #########   */

                if (singleItem.field?.fieldSubType == "email" && makeNullToEmpty(singleItem.answer) != "") {

                    // Email format is checked only when an answer is present. Emptiness is left to
                    // the required check that follows.
                    if (!Patterns.EMAIL_ADDRESS.matcher(makeNullToEmpty(singleItem?.answer)).matches()) {
                        showErrorPopUp("Please add valid " + singleItem.name, index)
                        // Every rejection re-enables the save, save-new and tick controls so
                        // another attempt can be made.
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        return
                    }
                }
                /** ################### is Reqiured #########   */
                if (singleItem.isRequired == true) {
                    if (singleItem.answer == null || singleItem.answer.isNullOrBlank()) {
                        showErrorPopUp(singleItem.name + " can not be empty", index)

                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    }
                }
                /** ################### Phone VALIDATION  #########   */

                if (singleItem.field?.fieldSubType == "phone") {

                    val contactLength = singleItem?.answer?.length
                    println("The Contact Length is " + contactLength)

                    if (singleItem.answer == null || singleItem.answer.isNullOrBlank()) {


                        if (singleItem.isRequired == true) {
                            showErrorPopUp(singleItem.name + " can not be empty", index)

                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                    // The !! throws when isRequired is null.
                    if (singleItem.isRequired!!) {
                        // A required phone must be exactly 10 characters long.
                        if (contactLength!! != 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    } else {
                        // An optional phone must be empty or exactly 10 characters. For example,
                        // "98765" (5) and a 12-character number are both rejected.
                        if (contactLength!! > 0 && contactLength!! < 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        } else if (contactLength!! > 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                    // Every phone that passes validation is sent with a fixed "+91" under
                    // "<id>_code".
                    sendingObject.put(singleItem.id+"_code", "+91")

                }
                val ansS = makeNullToEmpty(singleItem.answer) as Any
                val keyS = makeNullToEmpty(singleItem?.key)
                val idS = makeNullToEmpty(singleItem?.id)

                // A non-empty dateFormat is sent in place of the typed answer.
                if (makeNullToEmpty(singleItem?.dateFormat) != "") {

                    sendingObject.put(idS, singleItem?.dateFormat)
                } else {

                    var isRepeatObject = singleItem.isRepeat

                    // The !! throws when isRepeat is null.
                    if (makeNullToEmpty(keyS) != "" && !isRepeatObject!!) {


                        if (singleItem?.field?.autocompleteType == "multiselect") {


                            // A multiselect key is a comma list; "a, b ,c" is sent as
                            // ["a","b","c"], with the display text under "<id>_text_show".
                            val XArray = singleItem.key?.split(",")?.map { it.trim() }

                            val jsonArray = JSONArray()
                            if (XArray != null) {
                                for (value in XArray) {
                                    jsonArray.put(value)
                                }
                            }
                            singleItem?.let {


                                sendingObject.put(idS, jsonArray)
                                sendingObject.put("" + idS + "_text_show", ansS)
                            }

                        }
                        else {

                            // "static_key" means nothing was picked. It fails a required field;
                            // otherwise it is sent as "".
                            if ((singleItem.isRequired == true && singleItem?.key == "static_key")) {
                                showErrorPopUp(singleItem.name + " can not be empty", index)

                                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                return
                            } else {
                                var key = singleItem.key
                                if (singleItem.key == "static_key") {
                                    key = ""
                                }
                                // The "package" field sends package_id rather than its key. When
                                // named "Product", it also sends the key as "packageproduct".
                                if(idS=="package"){
                                    sendingObject.put(idS, singleItem?.package_id)
                                    if(singleItem.name=="Product")
                                    sendingObject.put("packageproduct", singleItem?.key)

                                }else {


                                    sendingObject.put(idS, key)
                                }
                                sendingObject.put("" + idS + "_text_show", ansS)
                            }

                        }

                    } else if (isRepeatObject!!) {

                        // On leads, a contact name with a key is sent as {"value": key} inside the
                        // repeat group.
                        if (this.slugValue == "leads" && singleItem?.id == "con_name" &&
                                makeNullToEmpty(keyS) != ""
                        ) {
                            val XObject = JSONObject()
                            XObject.put("value", keyS)
                                multiPle.put(singleItem.id, XObject)

                        } else {

                                // Inside a repeat group, a key takes priority over the typed
                                // answer, and "static_key" becomes "".
                                if (makeNullToEmpty(singleItem.key)?.isNotEmpty()!!) {

                                if ((singleItem.isRequired == true && singleItem?.key == "static_key")) {
                                    showErrorPopUp(singleItem.name + " can not be empty", index)

                                    findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                    findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                    findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                    return
                                } else {

                                    var key = singleItem.key
                                    if (key == "static_key") {
                                        key = ""
                                    }
                                    multiPle.put(singleItem.id, key)

                                }
                                }
                                else{
                                    multiPle.put(singleItem.id, singleItem.answer)


                                }
                            }


                        // Phone fields in a repeat group carry their "+91" code inside the group
                        // object.
                        if(singleItem?.field?. fieldSubType == "phone"){

                            multiPle.put(idS+ "_code", "+91")
                        }


                    } else {
                        if(singleItem?.field?.fieldSubType == "phone"){

                            sendingObject.put(idS+ "_code", "+91")
                        }
                        sendingObject.put(idS, ansS)
                    }
                }
            } else {

                // A non-parameter item closes the current repeat group. The group is wrapped in a
                // one-element array and stored under the last repeatId seen. Because
                // JSONObject.put replaces, a later group with the same repeatId overwrites the
                // earlier one.
                if (multiPle.length() > 0) {
                    multipleprobableObject.put(multiPle)
                    if (repeatId.isNotEmpty())
                        sendingObject.put(repeatId, multipleprobableObject)

                }

                multipleprobableObject = JSONArray()
                multiPle = JSONObject()


            }
        }



        val probablePurchaseDate = getAllData()?.find { it.id == "probable_purchase_date" }
        val startDate = getAllData()?.find { it.id == "date_from" }
        val endDate = getAllData()?.find { it.id == "date_to" }
        val activityStatus = getAllData()?.find { it.id == "activity_ongoing_status" }

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())


        // The purchase-date check is skipped when its answer is empty or "NA" (any case).
        // Otherwise the activity date must equal it or satisfy compareDates(activity, purchase).
        if (probablePurchaseDate != null && startDate != null) {
            if (probablePurchaseDate.answer!!.length > 0) {
                if (!probablePurchaseDate.answer!!.equals("NA", true)) {

                    var pdDate = getDateNOUTC(probablePurchaseDate.answer!!)
                    var aDate = getDateNOUTC(startDate.answer!!)

                    if (!bothDateEqual(aDate, pdDate) && !compareDates(
                                aDate,
                                pdDate
                        )
                    ) {
                        toast(
                                this,
                                "Activity Date should less than Probable purchase Date of lead"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    }
                }
            }
        }
        // Activity date checked against the current date and the TO date
        if (startDate != null) {


            val currentDate = Calendar.getInstance().time
            val start = getDateNOUTC(convertUtcdateToTargetDeviceDate(startDate.answer!!))

            var cal = Calendar.getInstance()
            var cal2 = Calendar.getInstance()

            cal.setTime(start);
            cal2.setTime(currentDate);

            // A start time of exactly midnight marks a date-only value, so the current time is cut
            // to midnight too and the checks below compare days only. For example, a 00:00 start
            // against 15:42 now becomes 00:00 against 00:00 on the same day, which bothDateEqual
            // treats as equal.
            if (cal.get(Calendar.HOUR_OF_DAY).toString() == "0" && cal.get(Calendar.MINUTE).toString() == "0"
                    && cal.get(Calendar.SECOND).toString() == "0" && cal.get(Calendar.MILLISECOND).toString() == "0"
            ) {
                cal2.set(Calendar.HOUR_OF_DAY, 0);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                cal2.set(Calendar.MILLISECOND, 0);
            }
            var newDate = cal2.time

            // This defaults to now, but it is read only when a TO date field exists.
            var end = Date()


            if (endDate != null) {
                end = getDateNOUTC(convertUtcdateToTargetDeviceDate(endDate.answer!!))
            }


            // The status rules apply only when a status field exists and the activity day differs
            // from today. A past date cannot be Pending, a non-past date cannot be Closed, and
            // otherwise the date must not be after the TO date.
            if (activityStatus != null) {

                if (!bothDateEqual(start, newDate)) {
                    if (compareTWODates(start, newDate) && activityStatus.answer.equals(
                                    "Pending",
                                    true
                            )
                    ) {
                        toast(
                                this,
                                "Activity date is less than current date so Activity status must be Closed"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    } else if (!compareTWODates(
                                    start,
                                    newDate
                            ) && activityStatus.answer.equals("Closed", true)
                    ) {
                        toast(
                                this,
                                "Activity date is greater than current date so Activity status must be Pending"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    } else if (endDate != null && !bothDateEqual(start, end)) {
                        if (compareTWODates(end, start)) {
                            toast(this, "Activity date should be lesser than TO date ")
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                }
            }


        }


        // This flushes the last group, since no non-parameter item may follow it in the loop.
        if (multiPle?.length()!! > 0) {

            multipleprobableObject.put(multiPle)
            if (repeatId.isNotEmpty()) {
                // Any group whose text contains "con_name" goes under "contacts" instead of
                // repeatId. Each entry gets empty "phone" and "phone_code" keys when they are
                // missing.
                var x =multipleprobableObject.toString()
                if(x.contains("con_name")) {
                    for (index in 0 until multipleprobableObject.length()) {
                        var xSingle = multipleprobableObject.getJSONObject(index)
                        if (xSingle.has("con_name") && !xSingle.has("phone")) {
                            xSingle.put("phone", "")
                        }
                        if (xSingle.has("con_name") && !xSingle.has("phone_code")) {
                            xSingle.put("phone_code", "")
                        }

                        multipleprobableObject.put(index, xSingle)

                    }
                    sendingObject.put("contacts", multipleprobableObject)
                }else{
                    sendingObject.put(repeatId, multipleprobableObject)

                }

            } else {
                sendingObject.put(repeatId, multipleprobableObject)
            }
        }

        if(this.slugValue=="order-lost"){

            val order_lost_reason = getAllData()?.find { it.id == "order_lost_reason" }
            val lead_lost_sales_desc = getAllData()?.find { it.id == "lead_lost_sales_desc" }
            val lead_lost_ro_desc = getAllData()?.find { it.id == "lead_lost_ro_desc" }

            // The trimmed-length rules depend on the lead status extra. "order lost / delay" or
            // "order lost" requires 100 characters of reason and then 50 of sales description.
            // "order lost (reviewed)" requires 100 of RO description. The length!! runs before the
            // status test, so these fields must exist on every order-lost form.
            if(order_lost_reason?.answer?.trim()?.length!! <100 && (getIntent().getStringExtra(constants?.leadstatusnew).equals("order lost / delay", true) || (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost", true))){

                showErrorPopUp("Please ${order_lost_reason?.name} Minimum 100 characters limit required", getAllData()?.indexOf(order_lost_reason)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }else if(lead_lost_sales_desc?.answer?.trim()?.length!! <50 && (getIntent().getStringExtra(constants?.leadstatusnew).equals("order lost / delay", true) || (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost", true))){

                showErrorPopUp("Please ${lead_lost_sales_desc?.name} Minimum 50 characters limit required", getAllData()?.indexOf(lead_lost_sales_desc)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }else if(lead_lost_ro_desc?.answer?.trim()?.length!! <100 && (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost (reviewed)", true)){

                showErrorPopUp("Please ${lead_lost_ro_desc?.name} Minimum 100 characters limit required", getAllData()?.indexOf(lead_lost_ro_desc)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }
        }

        println("The sending data to server $sendingObject")




        // Activity slugs (compared in lower case) go to saveFormOnServerForActivity with saveNew.
        // All other slugs use saveFormOnServer, which never receives saveNew.
        when(this.slugValue?.toLowerCase()){
            "visits", "calls", "vc", "email", "others" -> {

                saveFormOnServerForActivity(sendingObject, saveNew)
                return

            }
        }
        saveFormOnServer(sendingObject)

    }

    }
