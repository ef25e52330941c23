package com.melvivio.crm.classes.product

import android.text.Editable
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold
import com.melvivio.crm.pojo.packageData
import java.text.DecimalFormat

class PackageDetailScreen : AppCompatActivity() {

    private var probasePrice:String = "0"
    private var defaultBed:String = "0"
    private var productBed: packageData? = null
    private var productUser: packageData?=null
    private var ismoduleAdded:Boolean = false
    private var productModule: packageData?=null
    private var productAddons: packageData?=null
    private var pricewitoutTax = "0"
    private var totalQuotedPrice:Double=0.0
    private var totalSuggestedPrice:Double=0.0
    private var originalSuggestedPrice:String?=null
    private lateinit var formatter:DecimalFormat

    /**
     * Fills every row from the given packages. formatter must be set before this call, and every
     * qty and price used must be non-null and numeric, or it throws. producttax is only displayed
     * here and not kept in a field.
     */
    fun setModuleName(modulename: String, ismoduleAdded: Boolean
                      ,priceWithoutTax:String,probase:String,bed:String
                      ,quotedPriceWithoutTax:String
                      ,packageModule: packageData, packageUser: packageData
                      , packageBed: packageData,producttax: packageData, packageaddOns: packageData) {

        // This compares against the text "null", not a null reference. Any other name is shown
        // without one trailing "+ ".
        if (modulename!= "null"){
            findViewById<EditRegular>(R.id.etmoduleName).text = Editable.Factory.getInstance().newEditable(modulename.removeSuffix("+ "))
        }
        Log.e("---",ismoduleAdded.toString())
        this.ismoduleAdded = ismoduleAdded
        pricewitoutTax = priceWithoutTax
        probasePrice = probase
        defaultBed = bed
        productAddons = packageaddOns
        productBed = packageBed
        productModule = packageModule
        productUser = packageUser

        findViewById<TextRegular>(R.id.productQty).text = Editable.Factory.getInstance().newEditable(productModule?.qty)
        findViewById<TextRegular>(R.id.productLastPrice).text =  Editable.Factory.getInstance().newEditable(formatter.format(productModule?.lastPrice!!.toDouble()))
        findViewById<TextRegular>(R.id.productQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productModule?.quoteprice!!.toDouble()))
        // qty must parse as an Int. Both 0 and 1 get the singular "Day".
        if (productBed?.qty!!.toInt() < 2){
            findViewById<TextRegular>(R.id.BedDays).text = Editable.Factory.getInstance().newEditable(productBed?.qty + " Day")
        } else{
            findViewById<TextRegular>(R.id.BedDays).text = Editable.Factory.getInstance().newEditable(productBed?.qty + " Days")
        }
        // Bed, add-on, price and tax values go through Float, which keeps only about 7 significant
        // digits. For example, 123456789 would show as 123456792.
        findViewById<TextRegular>(R.id.bedLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productBed?.lastPrice!!.toFloat()))
        findViewById<TextRegular>(R.id.bedQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productBed?.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.userQty).text = Editable.Factory.getInstance().newEditable(productUser?.qty)
        findViewById<TextRegular>(R.id.userLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productUser?.lastPrice!!.toDouble()))
        findViewById<TextRegular>(R.id.userQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productUser?.quoteprice!!.toDouble()))

        findViewById<TextRegular>(R.id.addQty).text = Editable.Factory.getInstance().newEditable(productAddons?.qty)
        findViewById<TextRegular>(R.id.addonLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productAddons?.lastPrice!!.toFloat()))
        findViewById<TextRegular>(R.id.addonQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productAddons?.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.priceLastPrice).text = formatter.format(pricewitoutTax.toFloat())
        findViewById<TextRegular>(R.id.priceQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format((quotedPriceWithoutTax.toFloat())))
        findViewById<TextRegular>(R.id.taxQty).text = Editable.Factory.getInstance().newEditable(producttax.qty)
        findViewById<TextRegular>(R.id.taxQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(producttax.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.taxLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(producttax.lastPrice!!.toFloat()))

        findViewById<TextSemiBold>(R.id.totalLastPrice).text = formatter.format(totalSuggestedPrice)
        findViewById<TextSemiBold>(R.id.totalQuotedPricetxt).text = formatter.format(totalQuotedPrice)

        // This copies the bed-days label, so it must run after BedDays is set above.
        findViewById<TextSemiBold>(R.id.totalQty).text = findViewById<TextRegular>(R.id.BedDays).text.toString()
        // With no totals yet, the module row is filled again from the module package
        if (totalSuggestedPrice == 0.0 && totalQuotedPrice == 0.0 && originalSuggestedPrice != totalSuggestedPrice.toString()){
            // totalSuggestedPrice is 0.0 here, so this check compares originalSuggestedPrice with
            // "0.0". A null originalSuggestedPrice passes.
            findViewById<TextRegular>(R.id.productQty).text = Editable.Factory.getInstance().newEditable(productModule?.qty)
            findViewById<TextRegular>(R.id.productLastPrice).text =  Editable.Factory.getInstance().newEditable(formatter.format(productModule?.lastPrice!!.toDouble()))
            findViewById<TextRegular>(R.id.productQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productModule?.quoteprice!!.toDouble()))
        }
    }

}
