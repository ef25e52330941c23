package com.melvivio.crm.classes

import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.data_classes.Selection
import java.util.ArrayList
import java.util.Calendar

// Activity that fills and clears the billing address and lead detail fields of
// the form list, and pre-fills the probable purchase date when the screen is
// opened from the calendar.
class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {




    lateinit var singleListData: ArrayList<Form>

    var slugValue: String? = null



    /**
     * Country, state, district and city each get a key plus display text in answer, while street
     * and code get answer only. Each lookup changes just the first entry with that id, and an id
     * not in singleListData is skipped.
     */
    fun setAccountAddress(value: Selection) {
        singleListData.find { it.id == "billing_country" }?.key = value.billing_country
        singleListData.find { it.id == "billing_country" }?.answer =
            value.billing_country_text_show
        singleListData.find { it.id == "billing_state" }?.key = value.billing_state
        singleListData.find { it.id == "billing_state" }?.answer = value.billing_state_text_show
        singleListData.find { it.id == "billing_district" }?.key =
            value.billing_district
        singleListData.find { it.id == "billing_district" }?.answer =
            value.billing_district_text_show
        singleListData.find { it.id == "billing_city" }?.key = value.billing_city
        singleListData.find { it.id == "billing_city" }?.answer = value.billing_city_text_show
        singleListData.find { it.id == "billing_street" }?.answer = value.billing_street
        singleListData.find { it.id == "billing_code" }?.answer = value.billing_code
    }





    /**
     * Fields are emptied, not removed, and contact is kept unless removeContact is true.
     */
    fun removeLeadDeatil(removeContact: Boolean = false) {

        singleListData.find { it.id == "lead_quatation" }?.answer = ""
        singleListData.find { it.id == "lead_followers_sales" }?.answer = ""
        singleListData.find { it.id == "lead_status" }?.answer = ""
        singleListData.find { it.id == "conversion_probability" }?.answer = ""
        singleListData.find { it.id == "probable_purchase_date" }?.answer = ""
        if (removeContact) {
            singleListData.find { it.id == "contact" }?.answer = ""
        }
    }


    fun setPPdPreFilled() {
        if (intent.hasExtra("from") && intent.getStringExtra("from").equals("calandar")) {

            val cal = Calendar.getInstance()
            // Without "dateis", getLongExtra returns 0, the epoch start.
            cal.timeInMillis = intent.getLongExtra("dateis", 0)

            // Only the "leads" slug gets the pre-filled date; a null slugValue does not match, and
            // other slugs leave the field as it was.
            if (slugValue.equals("leads")) {
                // Moves the chosen day to its final second so the stored value falls on that whole
                // day.
                cal.set(Calendar.HOUR_OF_DAY, 23)
                cal.set(Calendar.MINUTE, 59)
                cal.set(Calendar.SECOND, 59)
                cal.set(Calendar.MILLISECOND, 59)
                // answer, key and dateFormat all receive the same UTC string.
                singleListData.find { it.id == "probable_purchase_date" }?.answer =
                    getUtcTime(cal)
                singleListData.find { it.id == "probable_purchase_date" }?.key =
                    getUtcTime(cal)
                singleListData.find { it.id == "probable_purchase_date" }?.dateFormat =
                    getUtcTime(cal)

                return
            }

        }


    }




}
