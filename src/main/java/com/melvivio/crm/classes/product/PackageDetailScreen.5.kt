package com.melvivio.crm.classes.product

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Product
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.pojo.packageGson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PackageDetailScreen : AppCompatActivity() {

    private var productForm: ArrayList<Product>? = null
    private var productFormAdapter: ProductFormAdapter? = null
    var isPackageEdit: Boolean? = null
    private var productId: String = ""

    private var totalQuotedPrice: Double = 0.0
    private var totalSuggestedPrice: Double = 0.0

    @Throws(JSONException::class)
    private fun addAllTaxFieldInList(objects: JSONObject, fieldType: String, serviceObject: String) {
        val m = Product()
        m.type = ""
        m.setCustom(true)
        m.fieldType = fieldType
        m.id = objects.getString("id")
        m.name = objects.getString("label")
        m.serviceObject = serviceObject
        m.price = objects.getString("defaultValue")
        m.afterChangeValue = objects.optString("defaultValue")
        m.product_form = getItemFromProductsFields((objects.getString("id")))
        m.isChecked = getItemFromProductsFields((objects.getString("id"))).priceLocked.toString().makeNullToBoolean()
        productForm?.add(m)
    }

    private var jsonArraBlocks: JSONArray? = null


    @Throws(JSONException::class)
    fun addonsProduct(objects: JSONObject) {
        val m = Product()
        m.type = ""
        m.id = objects.optString("id")
        m.setCustom(false)
        m.serviceObject = "selectedblockfields"
        m.name = objects.getString("label")

        m.price = objects.getString("defaultValue")

        // defaultValue already passed getString above, so this fallback to "0" applies only when
        // the value is an empty string.
        if (objects.optString("defaultValue").isNotEmpty()) {
            m.afterChangeValue = objects.optString("defaultValue")
        } else {
            m.afterChangeValue = "0"
        }
        m.fieldType = "addOns"
        m.product_form = getItemFromProductsFields((objects.optString("id")))
        m.isChecked = getItemFromProductsFields((objects.optString("id"))).priceLocked.toString().makeNullToBoolean()

        productForm?.add(m)
    }

    /**
     * A null or empty price becomes "0", and so does an empty sprice. The checked state is taken
     * as given, not from priceLocked.
     */
    fun addonsProductGson(objects: packageGson.Taxfield) {
        val m = Product()
        m.type = ""
        m.id = objects.id
        m.setCustom(false)
        m.serviceObject = "selectedblockfields"
        m.name = objects.label

        if (objects.price!=null && objects.price!!.isNotEmpty())
            m.price = objects.price
        else
            m.price = "0"

 if (objects.sprice.isNotEmpty()) {
            m.afterChangeValue = objects.sprice
        } else {
            m.afterChangeValue = "0"
        }
        m.fieldType = "addOns"
        m.product_form = getItemFromProductsFieldsPrice(objects.id,objects.sprice)


        Log.e("lavel Out1---", objects.label + "----" + objects.ischecked )
            m.isChecked = objects.ischecked
            productForm?.add(m)
    }

    private fun onTickClick() {
        val uuid = this.productForm?.find { it.fieldType == "product" }?.afterChangeValue.toString()
        if (uuid.isNotEmpty()) {
            this.productForm?.find { it.fieldType == "product" }?.price.toString()
        }
        if (totalQuotedPrice.toString().isNotEmpty() && totalSuggestedPrice.toString().isNotEmpty()) {
            // Without the "grant-special-price" view right, a quoted total below the suggested
            // total stops the save here.
            if (!checkForView(this, "grant-special-price")) {
                if (totalQuotedPrice < totalSuggestedPrice) {
                    toast(this, "Quotation price never less than Last Price.")
                    return
                }
            }
        }

        val listAfterUpdate: List<Product>? = productFormAdapter?.latestList

        val obj = JSONObject()

        val listModules = listAfterUpdate?.filter { it.serviceObject == "selectedmodules" }
        val listUsers = listAfterUpdate?.filter { it.serviceObject == "selectedproductusers" }
        val listCombo = listAfterUpdate?.filter { it.serviceObject == "selectedcombinations" }
        val isModuleChecked = listModules?.filter { it.isChecked == true }
        val isComboChecked = listCombo?.filter { it.isChecked == true }
        // This is true only when no module and no combination is checked. It throws if the adapter
        // has no list.
        val isAnyChecked = (isComboChecked?.size ?: throw NullPointerException()) <= 0 && (isModuleChecked?.size ?: throw NullPointerException()) <= 0

        // isPackageEdit must be set before saving. Edits reuse productId, while new packages
        // require the "id" intent extra.
        if (this.isPackageEdit ?: throw NullPointerException()) {
            obj.put("product_id", productId)
        } else {
            val id = intent.getStringExtra("id")
            obj.put("product_id", id ?: throw NullPointerException())
        }

        // A checked product sends its edited value as price. Otherwise the original price goes
        // out. sprice always holds the original.
        val checked = this.productForm?.find { it.fieldType == "product" }?.isChecked ?: throw NullPointerException()
        if (checked) {
            obj.put("price", this.productForm?.find { it.fieldType == "product" }?.afterChangeValue)
        } else {
            obj.put("price", this.productForm?.find { it.fieldType == "product" }?.price)
        }

        obj.put("sprice", this.productForm?.find { it.fieldType == "product" }?.price.toString())
        obj.put("ischecked", this.productForm?.find { it.fieldType == "product" }?.isChecked ?: throw NullPointerException())
        obj.put("qty", this.productForm?.find { it.fieldType == "product" }?.quntity.toString())
        obj.put("modeqty", "1")
        obj.put("modallisChecked", false)
        obj.put("selectedmodules", makeSingleJsonObject(listModules ?: throw NullPointerException()))
        obj.put("selectedproductusers", makeSingleJsonObject(listUsers ?: throw NullPointerException()))
        obj.put("selectedcombinations", makeSingleJsonObject(listAfterUpdate!!.filter { it.serviceObject == "selectedcombinations" }))
        obj.put("selectedcustomfields", JSONArray())
        obj.put("selectedbedsize", makeSingleJsonObjectBed(listAfterUpdate.filter { it.serviceObject == "selectedbedsize" }))
        obj.put("selectedtaxfields", makeSingleJsonObject(listAfterUpdate.filter { it.serviceObject == "selectedtaxfields" }))
        obj.put("selectedblockfields", makeSingleJsonObjectBlocks(listAfterUpdate.filter { it.serviceObject == "selectedblockfields" }))

        // The save control is hidden before the request goes out, so it cannot be tapped again
        // while the request runs.
        val imageView = this.findViewById(R.id.ivEditSave) as TextView
        imageView.visibility = View.GONE

        this.makeFinalRequest(obj)


    }

    @Throws(JSONException::class)
    private fun makeSingleJsonObjectBlocks(listProduct: List<Product>): JSONArray {
        val jsonarray = JSONArray()
        if (this.jsonArraBlocks != null) {
            val mainPrentArray = this.jsonArraBlocks
            if (mainPrentArray!!.length() > 0) {

                for (i in 0 until mainPrentArray.length()) {
                    val blockObject = mainPrentArray.getJSONObject(i)
                    val innerArr = JSONArray()
                    val obj2 = JSONObject()

                    obj2.put("id", blockObject.getString("id"))
                    obj2.put("label", blockObject.getString("label"))
                    val taxfiedlsArray = blockObject.optJSONArray("taxfields")
                    for (j in 0 until taxfiedlsArray!!.length()) {
                        val objects = taxfiedlsArray.getJSONObject(j)
                        Log.e("objectsTax-->", objects.toString())

                        val find = listProduct.find { it.id == objects.getString("id") }
                        if (find != null) {
                            val listItem = JSONObject()
                            val isEdiy = find.afterChangeValue
                            // Here sprice comes from the linked product field's edited value,
                            // while price is the row's original default.
                            listItem.put("sprice", find.product_form?.afterChangeValue)
                            listItem.put("id", find.id)
                            listItem.put("ischecked", find.isChecked)
                            listItem.put("label", find.name)
                            listItem.put("priceLocked", find.product_form?.priceLocked)
                            listItem.put("istaxable", find.product_form?.istaxable)
                            listItem.put("calculationType", find.product_form?.calculationType)
                            listItem.put("priceType", find.product_form?.priceType)
                            listItem.put("price", find.price)
                            innerArr.put(listItem)
                        } else {
                            val listItem = JSONObject()
                            listItem.put("sprice", objects.getString("defaultValue"))
                            listItem.put("id", objects.getString("id"))
                            listItem.put("ischecked", false)
                            listItem.put("label", objects.getString("label"))
                            listItem.put("priceLocked", objects.getString("priceLocked"))
                            listItem.put("istaxable", objects.getString("istaxable"))
                            listItem.put("calculationType", objects.getString("calculationType"))
                            listItem.put("priceType", objects.getString("priceType"))
                            listItem.put("price", objects.getString("defaultValue"))
                            innerArr.put(listItem)
                        }
                    }
                    obj2.put("taxfields", innerArr)

                    jsonarray.put(obj2)

                }

            }

        }
        return jsonarray
    }

    @Throws(JSONException::class)
    private fun makeSingleJsonObject(list: List<Product>?): JSONArray {

        val jsonarry = JSONArray()
        for (item in list ?: throw NullPointerException()) {
            val obj2 = JSONObject()
            var editedPrice: String? = item.afterChangeValue
            obj2.put("sprice", item.price)
            obj2.put("id", item.id)

            obj2.put("ischecked", item.isChecked)
            // Combination rows use the key "combname"; all other rows use "name".
            if (item.fieldType == "combination") {
                obj2.put("combname", item.name)
            } else {
                obj2.put("name", item.name)
            }
            obj2.put("modeqty", item.quntity.toString())
            obj2.put("calculationType", item.product_form?.calculationType)
            obj2.put("priceType", item.product_form?.priceType)
            obj2.put("selectedoption", "")
            obj2.put("defaultday", item.defaultday)

            // For user rows, price is the unit price times afterChangeValue. For example, price
            // "250" and afterChangeValue "3" send "750.0". Either value being null throws, and
            // non-numeric text fails in toFloat.
            if (item.fieldType == "user") {
                obj2.put("quantity", item.quntity)
                val multiplePrice = ((item.price)?.toFloat() ?: throw NullPointerException()) * ((item.afterChangeValue)?.toFloat() ?: throw NullPointerException())
                editedPrice = (multiplePrice ?: throw NullPointerException()).toString()
                // These puts replace the calculationType and priceType values set above, so user
                // rows always send them empty.
                obj2.put("calculationType", "")
                obj2.put("priceType", "")

            }

            obj2.put("price", editedPrice)
            jsonarry.put(obj2)


        }


        return jsonarry
    }

    @Throws(JSONException::class)
    private fun makeSingleJsonObjectBed(list: List<Product>?): JSONArray {

        val jsonarry = JSONArray()
        for (item in list ?: throw NullPointerException()) {
            val obj2 = JSONObject()
            val editedPrice: String? = item.afterChangeValue
            obj2.put("sprice", editedPrice)
            obj2.put("id", item.id)

            obj2.put("ischecked", item.isChecked)
            if (item.fieldType == "combination") {
                obj2.put("combname", item.name)
            } else {
                obj2.put("name", item.name)
            }
            obj2.put("modeqty", item.quntity.toString())
            obj2.put("calculationType", item.product_form?.calculationType)
            obj2.put("priceType", item.product_form?.priceType)
            obj2.put("selectedoption", "")
            obj2.put("defaultday", item.defaultday)
            obj2.put("price", item.price)

            jsonarry.put(obj2)


        }


        return jsonarry
    }


}
