package com.melvivio.crm.classes.product

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.melvivio.crm.Event.CreatePackageEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Products.CreatePackageResponse
import com.melvivio.crm.Response.AuthResponse.Products.InsideData
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.roundOffDecimal
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextLight
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.retrofit.ServiceApi
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Sends the priced package to the server as a new or updated package, then reports the resulting
 * selection by broadcast and closes.
 */
class PackageDetailScreen : AppCompatActivity() {
    private var pricewitoutTax: String? = "0"
    private var probasePrice: String? = "0"
    private var defaultBed: String? = "0"
    var formatter: DecimalFormat? = null
    private var totalSuggestedPrice: Double = 0.0
    private var totalQuotedPrice: Double = 0.0
    lateinit var insideData: InsideData

    private var serviceApi: ServiceApi? = null



    /**
     * Wraps the single product object in a one-element "products" array and adds the package-level
     * totals around it.
     */
    private fun makeFinalRequest(json: JSONObject) {
        val jsonObject = JSONObject()
        val array = JSONArray()
        array.put(json)
        jsonObject.put("products", array)
        jsonObject.put("suggestedprice", this.totalSuggestedPrice)
        jsonObject.put("name", intent.getStringExtra("name"))
        jsonObject.put(
            "defaultday",
            defaultBed!!.toLongOrNull()
        )
        jsonObject.put(
            "package_name",
            findViewById<EditRegular>(R.id.etmoduleName).text.toString().removeSuffix(",").replace("+", ",")
        )
        jsonObject.put("finalprice", totalQuotedPrice)
        // "1200.0" becomes "1200" and then 1200.0; a non-numeric string throws
        // NumberFormatException.
        jsonObject.put("pricewithouttax", pricewitoutTax!!.removeSuffix(".0").toDouble())
        jsonObject.put("prodbaseprice", probasePrice!!.removeSuffix(".0").toDouble())
        jsonObject.put("selectedmodulesname", "")
        println("The Final JSOn Object is $jsonObject")

        createPackageService(jsonObject)

    }

    private fun createPackageService(jsonObjecttt: JSONObject) {

        var log: Call<CreatePackageResponse>? = null
        showProgressDialog(this)


        val mapStrings = HashMap<String, String>()
        mapStrings["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        mapStrings["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        mapStrings["data"] = jsonObjecttt.toString()
        // Without a "price" extra an existing package is updated, otherwise a new one is created
        if (!intent.hasExtra("price")) {
            // The update path needs an "id" extra, and "!!" throws if it is absent.
            mapStrings["package_id"] = intent.getStringExtra("id")!!
            if (intent.hasExtra("lead_id")) {
                mapStrings["mod_id"] = intent.getStringExtra("lead_id")!!
            }
            log = serviceApi?.callUpdatePackage(mapStrings)!!
        } else {
            log = serviceApi?.callCreatePackage(mapStrings)!!
        }
        // The login token is filtered out of this log line.
        println("mapping hash Param-----> ${mapStrings.filterKeys { it != "uidKey" }}")
        hideProgress()
        log?.enqueue(object : Callback<CreatePackageResponse?> {
            override fun onFailure(call: Call<CreatePackageResponse?>, t: Throwable) {
                hideProgress()
                println("Create packahe On error ${call.request().url()}----------" + t.localizedMessage)
            }

            override fun onResponse(
                call: Call<CreatePackageResponse?>,
                response: Response<CreatePackageResponse?>
            ) {
                println("Create Package On Success ${call.request().url()}")
                hideProgress()
                if (response.code() == 200) {
                    val mResponse = response.body()
                    // A null body throws here; a false status does nothing, so the screen stays
                    // open with no message.
                    if (mResponse?.status!!) {
                        // This must be set before updateProduct, because that call's callback
                        // reads insideData.
                        insideData = mResponse.data

                        // This path also needs the "leadId", "old_packageId" and "old_name"
                        // extras, or "!!" throws.
                        if (intent.hasExtra("updatePackage")) {

                            // The suggested price goes as Double.toString, so 1500.0 is sent as
                            // "1500.0".
                            updateProduct(intent.getStringExtra("leadId")!!,intent.getStringExtra("old_packageId")!!,intent.getStringExtra("old_name")!!,insideData.packageid!!,insideData.name!!,totalSuggestedPrice.toString(),insideData.final_price!!)

                        }else{
                            EventBus.getDefault().post(CreatePackageEvent(insideData))
                            println("Quote Price is -> ${insideData.final_price}")
                            // The package name is used as both id and name of the selection.
                            val selection = Selection(
                                id = insideData.name!!,
                                uniqueId = intent.getStringExtra("id"),
                                position = intent.getIntExtra("position", 0),
                                name = insideData.name!!,
                                packageId = insideData.packageid!!,
                                price = insideData.final_price!!
                            )
                            val message = Gson().toJson(selection)
                            println("The selection From Create roduct $message")
                            // Receivers registered for the "selection" action get the JSON
                            // selection together with the "add_form" class tag.
                            val refresh = Intent()
                                .setAction("selection")
                            refresh.putExtra("value", message)
                            refresh.putExtra("class", "add_form")
                            sendBroadcast(refresh)
                            finish()

                        }
                    }

                } else if (response.code() == 401) {
                    unAuthorizeDialog(this@PackageDetailScreen, resources?.getString(R.string.unauthorize_user)!!)
                } else {
                    toast(this@PackageDetailScreen, "Something went wrong. Please try after some time")
                }
            }
        })
    }

    /**
     * Moves the lead from its old package to the newly saved one, then reports the selection the
     * same way as a create.
     */
    fun updateProduct(
        lead_id: String,old_packageId: String,oldName: String,new_packId: String,newProduct: String,sugestPrice: String, finalPrice: String
    ) {

        var log: Call<ResponseBody>? = null
        showProgressDialog(this)
        val mapStrings = HashMap<String, String>()
        mapStrings["lead_id"] = lead_id
        mapStrings["old_package_id"] = old_packageId
        mapStrings["old_name"] = oldName
        mapStrings["package_id"] = new_packId
        mapStrings["suggestion_price"] = sugestPrice
        mapStrings["name"] = newProduct
        mapStrings["final_price"] = finalPrice


        println("update package detail---- $mapStrings")

        log = serviceApi?.callUpdateProduct(mapStrings)!!


        hideProgress()
        log?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideProgress()
                println("Create packahe On error ${call.request().url()}")
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                hideProgress()
                println("Update  Package On Success ${call.request().url()}")

                // This runs for any HTTP status, and the selection is broadcast without reading
                // the body.
                EventBus.getDefault().post(CreatePackageEvent(insideData))
                println("Quote Price is -> ${insideData.final_price}")
                val selection = Selection(
                    id = insideData.name!!,
                    uniqueId = intent.getStringExtra("id"),
                    position = intent.getIntExtra("position", 0),
                    name = insideData.name!!,
                    packageId = insideData.packageid!!,
                    price = insideData.final_price!!
                )
                val message = Gson().toJson(selection)
                println("The selection From Create roduct $message")
                val refresh = Intent()
                    .setAction("selection")
                refresh.putExtra("value", message)
                refresh.putExtra("class", "add_form")
                sendBroadcast(refresh)
                finish()
            }
        })
    }

    fun setSuggestedValue(suggest: Double?) {
        totalSuggestedPrice = suggest!!.roundOffDecimal()!!
        // BigDecimal avoids exponent notation, so 1.0E7 shows as "10000000" and 1500.0 as "1500".
        findViewById<TextLight>(R.id.lastPriceText).text = BigDecimal(totalSuggestedPrice).toPlainString()
    }

    fun setQuotedValue(quoted: Double) {
        // The quoted total is kept rounded and shown the same way as the suggested total.
        totalQuotedPrice = quoted.roundOffDecimal()!!
        findViewById<TextLight>(R.id.quotedPriceText).text = BigDecimal(totalQuotedPrice).toPlainString()
    }
}
