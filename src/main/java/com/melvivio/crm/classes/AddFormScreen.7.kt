package com.melvivio.crm.classes

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.data_classes.Selection
import kotlin.math.roundToInt

class AddFormScreen :  AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner{
    private var formAdapter: FormAdapter? = null

    private lateinit var singleListData: ArrayList<Form>

    private var package_id = ""



    // Stores a selection on its form row, updates the related rows and refreshes the adapter.
    fun updateListFromSelection(value: Selection)
    {

        // Throws if the selection has no id. package_id is overwritten by every selection,
        // whichever row it came from.
        package_id = value.id!!
        val position = value.position
        if(singleListData[position].id == "lead_status")
        {
            singleListData[position].key = value.id
        }else {
            singleListData[position].key = value.id
        }
        Log.e("updateList-----","-------" + singleListData[position].id)

        // This reads the previous answer before it is replaced below, so dependent rows are
        // cleared only when a row had an earlier selection. It throws if the answer is null.
        var length = singleListData[position].answer!!.length
        if(length > 0)
        {
            removeRelatedValue(position)
        }
        // The lead in charge is pushed to the adapter only when the selection carries a non-empty
        // value.
        if(singleListData[position].id=="lead_id" && value.lead_incharge.length > 0) {
            removeLeadDeatil(false)
            formAdapter?.setLeadInCharge(value.lead_incharge)
        }
        if(singleListData[position].id=="acc_id")
        {
            removeLeadDeatil(true)
        }
        if(singleListData[position].id=="acc_name")
        {
            removeLeadDeatil(true)
            setAccountAddress(value)
        }
        singleListData[position].answer = value.name
        singleListData[position].package_id = value.packageID
        singleListData[position].package_name = value.packagename

        if(value.quotedPrice.length>0) {
            val form = singleListData.find { it.id == "lead_quotation" }
            // A quoted price of "1234.5" becomes "1235", and "1234.4" becomes "1234". Text that is
            // not numeric throws NumberFormatException.
            form?.answer = value.quotedPrice.toDouble().roundToInt().toString()
        }

        // Throws if isLeadDeal is null.
        if(value.isLeadDeal!!)
        {
            if(value.isdeal)
            {
                singleListData.find { it.id == "lead_status" }?.answer=value.lead_status
                singleListData.find { it.id == "lead_status" }?.key=value.value
                singleListData.find { it.id == "probable_purchase_date" }?.showInForm=false
                singleListData.find { it.id == "conversion_probability" }?.showInForm=false
                singleListData.find { it.id == "lead_quatation" }?.showInForm=false
                singleListData.find { it.id == "final_price" }?.showInForm=false
                // removeSuffix drops only one trailing comma, so "3,7," becomes "3,7".
                singleListData.find { it.id == "lead_followers_sales" }?.key=value.folowerId.removeSuffix(",")
                singleListData.find { it.id == "lead_followers_sales" }?.answer=value.folowersname.removeSuffix(",")

                // islead is "1" for a deal and "2" otherwise.
                singleListData[position].islead ="1"
                singleListData.find { it.id == "lead_quatation" }?.answer =singleListData.find { it.id == "lead_id" }?.answer
                singleListData.find { it.id == "lead_quatation" }?.key=singleListData.find { it.id == "lead_id" }?.package_id
                singleListData.find { it.id == "lead_quatation" }?.totallyDisabled= true
            }else {
                singleListData.find { it.id == "probable_purchase_date" }?.showInForm=true
                singleListData.find { it.id == "conversion_probability" }?.showInForm=true

                singleListData.find { it.id == "final_price" }?.showInForm=true
                singleListData[position].islead ="2"
                singleListData.find { it.id == "probable_purchase_date" }?.answer=value.probablePurchaseDate
                singleListData.find { it.id == "probable_purchase_date" }?.dateFormat=value.probablePurchaseDate
                singleListData.find { it.id == "probable_purchase_date" }?.key=value.probablePurchaseDate
                singleListData.find { it.id == "lead_status" }?.answer=value.lead_status
                singleListData.find { it.id == "lead_status" }?.key=value.value
                singleListData.find { it.id == "final_price" }?.answer = value.finalPrice
                singleListData.find { it.id == "final_price" }?.totallyDisabled= true

                singleListData.find { it.id == "lead_followers_sales" }?.answer=value.folowersname.removeSuffix(",")
                singleListData.find { it.id == "lead_followers_sales" }?.key=value.folowerId.removeSuffix(",")
                singleListData.find { it.id == "conversion_probability" }?.answer=value.conversionPercentage
                // Unlike the deal branch, this throws when there is no lead_id row or its answer
                // is null.
                val leadAnswer = singleListData.find { it.id == "lead_id" }?.answer!!
                singleListData.find { it.id == "lead_quatation" }?.answer =leadAnswer
                singleListData.find { it.id == "lead_quatation" }?.key=singleListData.find { it.id == "lead_id" }?.package_id
                singleListData.find { it.id == "lead_quatation" }?.totallyDisabled= true

            }

        }

        // The adapter is refreshed once, after all row changes. When formAdapter is null, nothing
        // is redrawn.
        formAdapter?.updateList(singleListData)
    }


}
