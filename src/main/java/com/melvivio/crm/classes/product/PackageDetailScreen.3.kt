package com.melvivio.crm.classes.product

import android.content.Context
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Product
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.pojo.packageGson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows one package as a flat list of Product rows. "header" rows name each section, "header2"
 * rows name add-on blocks, and rows with type "" are the items.
 */
class PackageDetailScreen : AppCompatActivity() {
    private var constants: Constant? = null
    private var productFormAdapter: ProductFormAdapter? = null
    private var productForm: ArrayList<Product>? = null
    private var productId = ""
    private var originalSuggestedPrice: String? = null
    private var originalQuotedPrice: String? = null
    private var originalProductPrice = 0.0
    var actContext: Context? = null
    var isPackageEdit: Boolean? = null
    var jsonArrayTax: JSONArray? = null
    private var array: MutableList<Selection>? = null
    /**
     * Fetches the package named by the "id" extra and builds productForm from the first product
     * meta entry only.
     */
    fun getSinglePackageFormIs() {
        // This is initialised with the client from getAppContext on every call, before the request
        // is built.
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        // The login token is masked so it does not end up in the log output
        println("The Single Package Link ${constants!!.baseUrlGet}package/master/get/single?uidKey=***&ccode=${getValueFromPreference(myPreference!!.ccode)}&trigger=product&packageid=${intent.getStringExtra("id")}")
        AndroidNetworking.get("${constants!!.baseUrlGet}package/master/get/single")
            .addQueryParameter("uidKey", getValueFromPreference(myPreference!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(myPreference!!.ccode))
            .addQueryParameter("packageid", intent.getStringExtra("id"))
            .addQueryParameter("trigger", "product")
            .setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(reslt: JSONObject) {
                    // Progress is hidden before parsing, so a parse failure does not leave it
                    // showing.
                    hideProgress()
                    println("The Json Response from Single Product form $reslt")
                    var packagePojo: packageGson? = null
                    packagePojo = Gson().fromJson(reslt.toString(), packageGson::class.java)
                    if (packagePojo != null) {
                        Log.e("Product---", "not nulllll")

                        // The form is only built when the first product meta entry has an id
                        packagePojo?.`package`?.takeIf { it.productmeta?.get(0)?.id != null }?.let {
                            productId = it.productmeta?.get(0)?.id!!
                            findViewById<TextRegular>(R.id.tvSuggPrice).text =
                                it.productmeta?.get(0)?.price.toString()
                            // The value round-trips through Float, so "1200" is stored as
                            // "1200.0". A non-numeric value throws NumberFormatException.
                            originalSuggestedPrice = it.suggestedprice.toFloat().toString()
                            originalQuotedPrice = it.finalprice.toFloat().toString()
                            originalProductPrice = it.productmeta?.get(0)?.price!!.toDouble()

                            findViewById<EditRegular>(R.id.tvQuotedPrice).text =
                                Editable.Factory.getInstance()
                                    .newEditable(it.productmeta?.get(0)?.price)
                            // The header and product row are added only when the first product
                            // meta entry has a name.
                            it.productmeta?.get(0)?.name?.let {
                                var product = Product()
                                product.name = "Product"
                                product.type = "header"
                                // Every add is skipped while productForm is null.
                                productForm?.add(product)
                                product = Product()
                                product.type = ""
                                product.id = packagePojo?.`package`?.productmeta?.get(0)?.id
                                product.custom = false
                                product.serviceObject = "product"
                                product.name =
                                    packagePojo?.`package`?.productmeta?.get(0)?.name
                                product.price =
                                    packagePojo?.`package`?.productmeta?.get(0)?.sprice
                                product.quntity =
                                    packagePojo?.`package`?.productmeta?.get(0)?.qty?.toInt()
                                product.afterChangeValue =
                                    packagePojo?.`package`?.productmeta?.get(0)?.price
                                product.fieldType = "product"
                                product.product_form = null
                                product.checked =
                                    packagePojo?.`package`?.productmeta?.get(0)?.modallisChecked
                                productForm?.add(product)
                            }

                            // selectedmodules, selectedcombinations, selectedbedsize and
                            // selectedproductusers must be non-null, or the size check throws.
                            // Each section adds a "header" row followed by its item rows, so the
                            // order of appends is the list order.
                            if (packagePojo?.`package`?.productmeta?.get(0)?.selectedmodules?.size!! >0) {
                                var product = Product()
                                product.name = "Select Modules"
                                product.type = "header"
                                productForm?.add(product)
                                for (item in packagePojo?.`package`?.productmeta?.get(0)?.selectedmodules!!) {
                                    product = Product()
                                    product.type = ""
                                    product.id = item.id
                                    product.custom = false
                                    product.serviceObject = "selectedmodules"
                                    product.name = item.name
                                    product.price = item.sprice
                                    product.quntity = item.modeqty.toInt()
                                    product.afterChangeValue = item.price
                                    product.fieldType = "module"
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }


                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedcombinations!!.size>0){
                                var product = Product()
                                product.name = "Select Combinations"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedcombinations!!){
                                    product = Product()
                                    product.id = item.id
                                    product.name = item.name
                                    product.serviceObject = "selectedcombinations"
                                    product.price = item.sprice
                                    product.afterChangeValue = item.price
                                    product.fieldType = "combination"
                                    product.type = ""
                                    product.quntity = item.modeqty.toInt()
                                    product.custom = false
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }
                            // Unlike the other sections, this one is gated on jsonArrayTax rather
                            // than on its own list. The "Tax Fields" header is therefore added
                            // whenever jsonArrayTax has entries, even if selectedtaxfields is
                            // empty, and a null jsonArrayTax throws here.
                            if (jsonArrayTax?.length()!! >0) {
                                var product = Product()
                                product.name = "Tax Fields"
                                product.type = "header"
                                productForm?.add(product)
                                for (item in packagePojo?.`package`?.productmeta?.get(0)?.selectedtaxfields!!) {
                                    product = Product()
                                    product.type = ""
                                    product.custom = true
                                    product.fieldType = "custom_field"
                                    product.id = item.id
                                    product.name = item.name
                                    product.serviceObject = "selectedtaxfields"
                                    product.price = item.price
                                    product.afterChangeValue = item.price
                                    product.product_form = getItemFromProductsFieldsTAX(
                                        item.id,
                                        item.price,item.priceType
                                    )
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }


                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedbedsize!!.size>0){
                                var product = Product()
                                product.name = "Bed Size"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedbedsize!!){
                                    product = Product()
                                    product.id = item.id
                                    product.name = item.name
                                    product.price = item.price
                                    product.quntity = 1
                                    // Bed rows always get quantity 1, and a null or empty
                                    // defaultday falls back to "0".
                                    if(item.defaultday!=null && item.defaultday.toString().isNotEmpty()){
                                        product.defaultday = item.defaultday.toString()
                                    }else{
                                        product.defaultday="0"
                                    }
                                    product.serviceObject = "selectedbedsize"
                                    product.afterChangeValue = item.sprice
                                    product.fieldType = "bed"
                                    product.type = ""
                                    product.custom = false
                                    product.radioButton = true
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }
                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedproductusers!!.size>0){
                                var product = Product()
                                product.name = "Users"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedproductusers!!){
                                    product = Product()
                                    Log.e("item user-->",item.price)
                                    product.id = item.id
                                    product.name = item.name
                                    product.price = item.sprice
                                    product.quntity = item.quantity
                                    // User rows always get a default day of "0".
                                    product.defaultday = "0"

                                    product.serviceObject = "selectedproductusers"
                                    product.afterChangeValue = item.sprice
                                    product.fieldType = "user"
                                    product.type = ""
                                    product.custom = false
                                    product.radioButton = true
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }

                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedblockfields?.size!! >0) {
                                var product = Product()
                                product.name = "Add-ons Fields"
                                product.type = "header"
                                productForm?.add(product)
                                // Each add-on block gets a "header2" row followed by the rows
                                // addonsProductGson adds for its tax fields.
                                for (i in 0 until packagePojo?.`package`?.productmeta?.get(0)?.selectedblockfields?.size!!) {
                                    val selectedblockfields =
                                        packagePojo!!.`package`.productmeta?.get(0)?.selectedblockfields?.get(
                                            i
                                        )
                                    var lavel = ""
                                    product = Product()
                                    product.name = selectedblockfields?.label
                                    product.id = selectedblockfields?.id
                                    product.type = "header2"
                                    productForm?.add(product)
                                    // label must be non-null here; it was already used as the
                                    // header2 row's name.
                                    lavel = selectedblockfields?.label!!
                                    Log.e("lavel Out---", lavel)
                                    for (j in 0 until selectedblockfields?.taxfields?.size!!) {

                                        val taxField = selectedblockfields?.taxfields?.get(j)
                                        // A block without a valid tax field loses its header row
                                        if (taxField != null && taxField.id != null) {
                                            addonsProductGson(taxField)
                                        } else {
                                            // Removal only happens inside the tax field loop, so a
                                            // block with no tax fields keeps its header2 row.
                                            productForm?.remove(product)
                                        }
                                    }
                                }
                            }
                            // The adapter receives the whole list once, after every section has
                            // been appended.
                            productFormAdapter?.updateProductAdapter(productForm!!, this@PackageDetailScreen)
                            // isPackageEdit must be set before the response arrives. When not
                            // editing, the "price" extra must be present or this throws. When
                            // editing, both prices start at "0".
                            if (!isPackageEdit!!) {
                                productFormAdapter?.getSuggestedPrice(intent?.getStringExtra("price")!!)
                                productFormAdapter?.setQuotedPrice(intent?.getStringExtra("price")!!)
                                println(
                                    "The Overall List size is -> ${productForm?.size}"
                                )
                            } else {
                                productFormAdapter?.getSuggestedPrice("0")
                                productFormAdapter?.setQuotedPrice("0")
                            }
                            // This runs after the adapter is filled, so disableAllFields applies
                            // to the rows just built.
                            setSaveEditButton()

                            // This is checked after setSaveEditButton, so a deal opened with a
                            // "price" extra still ends up with all fields disabled.
                            if (intent.hasExtra("from_deal")) {
                                productFormAdapter?.disableAllFields(true)
                            }

                        } ?: run {
                            hideProgress()
                            toast(actContext!!, "Server Error! Please after some time")
                        }
                    }
                    Log.e("Product---", "nulllll")
                }

                override fun onError(anError: ANError?) {
                    // On failure the progress is hidden and the form stays empty; no message is
                    // shown.
                    hideProgress()
                    println("On Error is ${anError?.errorBody}")
                }
            })
    }
    fun setSaveEditButton() {
        if (intent.hasExtra("price")) {
            findViewById<TextView>(R.id.ivEditSave).text = ""
            findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
            productFormAdapter?.disableAllFields(false)
            // This runs after the response has set originalProductPrice from the first product
            // meta price, so the "price" extra overrides it. For example, "1500" becomes 1500.0,
            // and a non-numeric extra throws.
            originalProductPrice = intent?.getStringExtra("price")!!.toDouble()
        } else {
            productFormAdapter?.disableAllFields(true)
        }
        // This is decided after the price branch, so "editable" wins over the ivTick hiding done
        // above.
        if (intent.getBooleanExtra("editable", false)) {
            findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
        }
    }
}
