package com.melvivio.crm.classes.product

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.PackagePojo
import com.melvivio.crm.Response.AuthResponse.Product
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import org.json.JSONArray
import org.json.JSONObject

class PackageDetailScreen : AppCompatActivity() {

    var isPackageEdit: Boolean? = null
    private var array: List<Selection>? = null
    var jsonArrayTax: JSONArray? = null
    var jsonArraBlocks: JSONArray? = null
    private var constants: Constant? = null
    var actContext: Context? = null

    private var productForm: ArrayList<Product>? = null
    private var productFormAdapter: ProductFormAdapter? = null

    // Fetches the single product from the server and fills the product form list
    // with its header rows and the module, combination, tax, bed size, user and
    // add-on entries.
    fun getSingleProductForm() {
        // The networking library is set up with the app's OkHttpClient before the request is
        // built, so the request goes through that client.
        AndroidNetworking.initialize(this, this.getAppContext().okHttpClient)

        // The login token is left out of the logged link
        println("The Single Product Link " + constants!!.baseUrlGet + "masters/get?uidKey=" + "***" + "&ccode=" + getValueFromPreference(getMyPreference()!!.ccode) + "&trigger=product&product_id=" + intent.getStringExtra("id"))

        // The login token is sent as the uidKey query parameter. The ccode and product id come
        // from preferences and from the "id" extra.
        val request = AndroidNetworking.get(constants!!.baseUrlGet + "masters/get")
                .addQueryParameter("uidKey", getValueFromPreference(getMyPreference()!!.loginToken))
                .addQueryParameter("ccode", getValueFromPreference(getMyPreference()!!.ccode))
                .addQueryParameter("trigger", "product")
                .addQueryParameter("product_id", intent.getStringExtra("id"))
                .build()
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(reslt: JSONObject?) {
                hideProgress()
                println("The Json Response from Single Product form $reslt")
                // A null response becomes the string "null", which Gson maps to null, so that case
                // falls through to the server error branch below.
                val userSponsoredResponse = Gson().fromJson(reslt.toString(), PackagePojo::class.java)

                if (userSponsoredResponse != null) {
                    Log.e("Product2---", "not nulllll")
                    val product = userSponsoredResponse.data

                    findViewById<TextRegular>(R.id.tvName).text = intent?.getStringExtra("name")

                    if (intent?.hasExtra("price")!!) {
                        Log.e("Product2---->", "price not null")
                        findViewById<TextRegular>(R.id.tvSuggPrice).text = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        findViewById<EditRegular>(R.id.tvQuotedPrice).setText(removeDecimal(intent?.getStringExtra("price")?.toDouble()!!))

                        // The combined price is recalculated only while the adapter reports no
                        // selected boxes. A null adapter throws here.
                        if (!productFormAdapter?.selectedBoxes!!) {
                            calculatedPriceAfterCombination()
                        }
                    }

                    // Rows are appended to productForm and never cleared here, so a second call
                    // adds every section again. Row order follows the order of these blocks.
                    if (intent?.getStringExtra("name") != null) {

                        val productFields = Product()
                        productFields.name = "Product"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        val productFields2 = Product()
                        productFields2.type = ""

                        productFields2.id = intent?.getStringExtra("id")
                        productFields2.custom = false
                        productFields2.serviceObject = "product"
                        productFields2.name = intent?.getStringExtra("name")
                        // This row also needs the price extra, even though only the name extra is
                        // checked above.
                        productFields2.price = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        // The product row itself always has quantity 1 and is always checked.
                        productFields2.quntity = 1
                        productFields2.afterChangeValue = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        productFields2.fieldType = "product"

                        productFields2.product_form = null
                        productFields2.checked = true
                        productForm?.add(productFields2)

                    }

                    //for modules
                    if (product?.modules?.size!! > 0) {
                        //Header for modules
                        val productFields = Product()
                        // Each section starts with a "header" row, and only when its list is
                        // non-empty. A null product or null modules list throws at the size check
                        // above.
                        productFields.name = "Select Modules"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (modules in product.modules!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.type = ""
                            productFields.id = modules.id
                            productFields.custom = false
                            productFields.serviceObject = "selectedmodules"
                            productFields.name = modules.name
                            productFields.price = modules.price
                            productFields.afterChangeValue = modules.price
                            productFields.fieldType = "module"

                            productFields.product_form = getItemFromProductsFields(modules.id!!)
                            // The checked state comes from the priceLocked value of the matching
                            // form item.
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(modules.id!!).priceLocked.toString())
                            productForm?.add(productFields)
                        }

                    }

                    //for combination
                    if (product.combinations?.size!! > 0) {
                        //Header for combinations
                        val productFields = Product()
                        productFields.name = "Select Combinations"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (combinations in product.combinations!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.id = combinations.id
                            productFields.name = combinations.name
                            productFields.serviceObject = "selectedcombinations"
                            // An empty price string is stored as "0". A null price throws.
                            productFields.price = if (combinations.price!!.length > 0) {
                                combinations.price
                            } else {
                                "0"
                            }

                            productFields.afterChangeValue = if (combinations.price!!.length > 0) {
                                combinations.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "combination"
                            productFields.type = ""
                            productFields.custom = false
                            productFields.product_form = getItemFromProductsFields(combinations.id!!)
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(combinations.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }

                    }


                    //for taxfields
                    if (jsonArrayTax?.length()!! > 0) {

                        // The tax array is not null-checked, so it must be set before this call;
                        // an empty array adds no header.
                        val productFields = Product()
                        productFields.name = "Tax Fields"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (i in 0 until jsonArrayTax?.length()!!) {
                            val objects = jsonArrayTax?.getJSONObject(i)

                            // Each tax entry is expanded by addAllTaxFieldInList, with
                            // "custom_field" as the key and "selectedtaxfields" as the service
                            // object.
                            addAllTaxFieldInList(objects!!, "custom_field", "selectedtaxfields")

                        }

                    }

                    //for bedsizes
                    if (product.bedsize?.size!! > 0) {
                        //Header for bedsizes
                        val productFields = Product()
                        productFields.name = "Bed Size"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (bedsize in product.bedsize!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.id = bedsize.id
                            productFields.name = bedsize.name
                            productFields.price = bedsize.price
                            productFields.quntity = 1
                            productFields.defaultday = if (bedsize.defaultday.toString().isNotEmpty()) {
                                bedsize.defaultday.toString()
                            } else {
                                "0"
                            }
                            productFields.serviceObject = "selectedbedsize"
                            productFields.afterChangeValue = if (bedsize.price!!.length > 0) {
                                bedsize.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "bed"
                            productFields.type = ""
                            productFields.custom = false
                            // Bed size rows, like user rows below, are marked as radio buttons.
                            productFields.radioButton = true
                            productFields.product_form = getItemFromProductsFields(bedsize.id!!)
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(bedsize.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }


                    }

                    //for productusers
                    if (product.productusers?.size!! > 0) {
                        //Header for productusers
                        val productFields = Product()
                        productFields.name = "Users"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (module in product.productusers!!) {

                            //Adding after headers
                            val productFields = Product()

                            // User rows override their form item so that the price multiplies by
                            // quantity. The default value is the user price, the item is unlocked,
                            // and it is shown as an input; an empty price becomes "0".
                            val items = getItemFromProductsFields(module.id!!)
                            items.priceType = "multiply"
                            items.calculationType = "p"
                            items.defaultValue = module.price
                            items.priceLocked = "false"
                            items.afterChangeValue = if (module.price!!.length > 0) {
                                module.price
                            } else {
                                "0"
                            }
                            items.type = "input"

                            productFields.id = module.id
                            productFields.name = module.name
                            productFields.quntity = 1
                            productFields.price = module.price
                            productFields.serviceObject = "selectedproductusers"
                            productFields.afterChangeValue = if (module.price!!.length > 0) {
                                module.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "user"
                            productFields.type = ""
                            productFields.custom = false
                            productFields.radioButton = true
                            productFields.product_form = items
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(module.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }

                    }

                    //for blocks
                    if (jsonArraBlocks != null) {
                        if (jsonArraBlocks!!.length() > 0) {//for blocks
                            val productFields = Product()
                            productFields.name = "Add ons Fields"
                            productFields.type = "header"
                            productForm?.add(productFields)
                            for (i in 0 until jsonArraBlocks?.length()!!) {
                                val objects = jsonArraBlocks?.getJSONObject(i)

                                val productFields = Product()

                                productFields.name = objects?.optString("label")
                                productFields.id = objects?.optString("id")
                                // Each block label becomes a "header2" sub-header, followed by its
                                // own tax field rows.
                                productFields.type = "header2"
                                productForm?.add(productFields)

                                // Every block must carry a "taxfields" array. If it is missing,
                                // the length check throws.
                                for (i in 0 until objects?.optJSONArray("taxfields")?.length()!!) {
                                    val objects = objects?.optJSONArray("taxfields")?.getJSONObject(i)

                                    addonsProduct(objects!!)
                                }
                            }

                        }
                    }

                    productForm?.size

                    // The adapter is refreshed only if it already exists. productForm must be
                    // non-null here.
                    if (productFormAdapter != null) {
                        productFormAdapter?.updateProductAdapter(productForm!!, this@PackageDetailScreen)
                    }

                    // A new package starts both the suggested and the quoted price from the price
                    // extra. An edited one starts both at "0". A null isPackageEdit throws.
                    if (!isPackageEdit!!) {
                        productFormAdapter?.getSuggestedPrice(intent?.getStringExtra("price")!!)
                        productFormAdapter?.setQuotedPrice(intent?.getStringExtra("price")!!)
                        println("The Overall List size is -> ${productForm?.size}")
                    } else {
                        productFormAdapter?.getSuggestedPrice("0")
                        productFormAdapter?.setQuotedPrice("0")
                    }

                    setSaveEditButton()

                    // When opened from a deal, all form fields are disabled.
                    if (intent.hasExtra("from_deal")) {
                        productFormAdapter?.disableAllFields(true)
                    }


                } else {
                    Log.e("Product2---", "nulllll")

                    // On the null-response path the form is left untouched.
                    hideProgress()
                    actContext!!.toast("Server Error! Please after some time")
                }
            }

            // On a network or HTTP error the progress is hidden and the error body is logged. No
            // rows are added and no message is shown.
            override fun onError(anError: ANError?) {
                hideProgress()
                println("On Error is ${anError?.errorBody}")
            }

        })
    }

}
