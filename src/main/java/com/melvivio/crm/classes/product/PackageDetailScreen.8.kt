package com.melvivio.crm.classes.product

import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextLight
import com.melvivio.crm.custom.TextRegular
import java.text.DecimalFormat

// Activity showing a package's details. It works out the quoted and suggested totals after
// package combinations, handles the back press and formats decimal text.
class PackageDetailScreen : AppCompatActivity() {

    private var totalQuotedPrice: Double = 0.0
    private var totalSuggestedPrice: Double = 0.0
    private var productFormAdapter: ProductFormAdapter? = null

    fun calculatedPriceAfterCombination() {

        println("Getting value here from the adapter->")
        var suggPrice: String = "0.00"
        val idForSuggPrice = findViewById<TextRegular>(R.id.tvSuggPrice)
        suggPrice = idForSuggPrice.text.toString().trim().removeSuffix(".00")

        var quotedPrice: String = "0.00"
        val idForQuotedPrice = findViewById<EditRegular>(R.id.tvQuotedPrice)
        quotedPrice = idForQuotedPrice.text.toString().trim().removeSuffix(".00")

        var qty: String = "0.00"
        val idForQty = findViewById<SpinnerReselect>(R.id.tvQty)
        qty = idForQty.selectedItem.toString().trim()

        var totalSuggPrice: Double = 0.0
        var totalQuotedPrice = 0.0

        if (suggPrice.isNullOrEmpty() || suggPrice.equals("0.00")) {
            suggPrice = "0"
        }

        if (qty.isNullOrEmpty()) {
            qty = "0"
        }

        if (quotedPrice.isNullOrEmpty() || quotedPrice.equals("0.00")) {
            quotedPrice = "0"
        }

        // Throws NumberFormatException if any field holds non-numeric text such as "1,500".
        totalSuggPrice = suggPrice.toDouble() * qty.toDouble()
        totalQuotedPrice = quotedPrice.toDouble() * qty.toDouble()

        var totalSuggestedWithPercentage: Double = 0.0
        var totalQuotedWithPercentage: Double = 0.0

        // Throws if the adapter or its list is null, so the adapter must be set before this runs.
        val latestList = productFormAdapter?.latestList!!

        // Calculate total price for selected extra beds or users..
        latestList.forEach {
            if (it.fieldType == "bed" && it.isChecked == true) {

                // Only whole numbers parse here. A price such as "12.5" adds 0.
                totalSuggPrice += it.price!!.toLongOrNull() ?: 0

            } else if (it.fieldType == "user" && it.isChecked == true) {

                totalSuggPrice += it.price!!.toLongOrNull() ?: 0

            }


            if (it.fieldType == "bed" && it.isChecked == true) {

                totalQuotedPrice += it.afterChangeValue!!.toLongOrNull() ?: 0

            } else if (it.fieldType == "user" && it.isChecked == true) {

                // User rows add the form's default value. If it is missing, they add 0.
                totalQuotedPrice += it.product_form?.defaultValue?.toDouble()
                    ?: (0 * it.afterChangeValue?.toDouble()!!)

            }
        }

        // Calculate total price percentage
        var totalQuotedAfterPercent: Double = 0.0
        var totalSuggestedAfterPercent: Double = 0.0

        // This second pass runs after the bed and user extras are added, so percent rows apply to
        // totals that include those extras.
        latestList.forEach {
            if (it.fieldType == "custom_field" && it.isChecked == true) {
                var calculationtype = it.product_form?.calculationType
                // Throws if a checked custom field has no product_form or priceType.
                var priceType = it.product_form?.priceType!!


                var calculatedTotalQuotedValue: Double = when {
                    // Percent of the running quoted total, e.g. 10 on a total of 2000 gives 200.
                    priceType.equals("percent", ignoreCase = true) -> try {
                        (it.product_form?.afterChangeValue!!.toDouble() * totalQuotedPrice).div(
                            100
                        )
                    } catch (e: Exception) {
                        // A missing or unparsable value makes this row count as 0.
                        0.00
                    }

                    priceType.equals(
                        "multiply",
                        ignoreCase = true
                    ) -> try {
                        (it.product_form?.defaultValue!!.toLong() * it.afterChangeValue!!.toDouble())
                    } catch (e: Exception) {
                        0.00
                    }

                    else -> it.product_form?.afterChangeValue!!.toDouble()
                }

                // The suggested side reads defaultValue where the quoted side reads
                // afterChangeValue.
                var calculatedTotalSuggestedValue: Double = when {
                    priceType.equals("percent", ignoreCase = true) -> try {
                        (it.product_form?.defaultValue!!.toDouble().times(totalSuggPrice)).div(100)
                    } catch (e: Exception) {
                        0.00
                    }

                    priceType.equals(
                        "multiply",
                        ignoreCase = true
                    ) -> it.product_form?.defaultValue!!.toDouble() * it.quntity!!.toDouble()

                    else -> it.product_form?.defaultValue!!.toDouble()
                }

                //  if Calculation type is +

                if (calculationtype == "p") {
                    // Only "p" adds. Any other calculation type, including null, subtracts the
                    // amount.
                    totalQuotedAfterPercent += calculatedTotalQuotedValue
                    totalSuggestedAfterPercent += calculatedTotalSuggestedValue
                } else {
                    totalQuotedAfterPercent -= calculatedTotalQuotedValue
                    totalSuggestedAfterPercent -= calculatedTotalSuggestedValue
                }

                println("Overall : Calculation Type: " + calculationtype + "  Calculated Value  " + priceType)
            }
        }

        // Add percentage prices to total price...
        totalQuotedWithPercentage = totalQuotedPrice + totalQuotedAfterPercent
        totalSuggestedWithPercentage = totalSuggPrice + totalSuggestedAfterPercent

        // The local total shadows the field, so the field is named through this.
        this.totalQuotedPrice = totalQuotedWithPercentage
        totalSuggestedPrice = totalSuggestedWithPercentage

        val quotedPriceText = findViewById<TextLight>(R.id.quotedPriceText)
        // toPlainString keeps large or small totals out of exponent notation.
        var quotedPriceInString = this.totalQuotedPrice.toBigDecimal().toPlainString()
        quotedPriceText.text = quotedPriceInString

        val lastPriceText = findViewById<TextLight>(R.id.lastPriceText)
        var lastPriceInString = totalSuggestedPrice.toBigDecimal().toPlainString()
        lastPriceText.text = lastPriceInString

    }

    override fun onBackPressed() {
        super.onBackPressed()
        productFormAdapter?.updateListOnBackPressed()
    }

    fun removeDecimal(value: Double): String {
        return try {
            // The "#" pattern drops the fraction using half-even rounding, so 2.5 gives "2" and
            // 3.5 gives "4".
            DecimalFormat("#").format(value)
        } catch (e: Exception) {
            "0"
        }
    }

}
