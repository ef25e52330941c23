package com.melvivio.crm.classes.product

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.melvivio.crm.Event.openPackage
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ProductFields
import com.melvivio.crm.Response.AuthResponse.optionsArray
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class PackageDetailScreen : AppCompatActivity() {

    private var constants: Constant? = null
    private var productFields: ArrayList<ProductFields>? = null
    private var productFormAdapter: ProductFormAdapter? = null
    var actContext: Context? = null
    var editll: LinearLayout? = null
    var popupWindow: PopupWindow? = null

    fun popWindow() {
        val layoutInflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = layoutInflater.inflate(R.layout.popup_menu, null)

        val favLL = customView.findViewById<LinearLayout>(R.id.favLL)
        editll = customView.findViewById(R.id.editLL)
        popupWindow = PopupWindow(customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // This applies to the activity window, not the popup.
        setFinishOnTouchOutside(true);
        popupWindow?.isFocusable = true
        // With a focusable popup, a background drawable lets touches outside it dismiss the popup.
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        editll?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                popupWindow?.dismiss()
                if (!findViewById<TextView>(R.id.ivEditSave).visibility.equals(VISIBLE))
                    findViewById<TextView>(R.id.ivEditSave).visibility = VISIBLE
                findViewById<SpinnerReselect>(R.id.tvQty)?.isEnabled = true
                findViewById<EditRegular>(R.id.tvQuotedPrice)?.isEnabled = true
                productFormAdapter?.disableAllFields(false)

            }
        })

        // The favourite entry appears only when the screen was opened with a list position. That
        // position is posted back before the screen closes.
        if (intent.hasExtra("adapterPosition")) {
            favLL.visibility = VISIBLE
            favLL.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventBus.getDefault().post(openPackage(intent.getIntExtra("adapterPosition", -1)))
                    popupWindow?.dismiss()
                    onBackPressed()
                }
            })
        } else favLL.visibility = GONE
    }

    /**
     * popWindow must have run first, or nothing is shown. The edit entry is dimmed while edit mode
     * is already on.
     */
    private fun showPopup(view: ImageView) {

        if (findViewById<TextView>(R.id.ivEditSave).visibility == VISIBLE)
            editll?.alpha = 0.5f
        else{
            editll?.alpha = 1f
        }
        popupWindow?.showAsDropDown(view);
    }

    /**
     * The printed URL is for logging only; the real request sends the unmasked token as the uidKey
     * query parameter.
     */
    private fun getFormDetails() {
        // the login token is masked so it does not end up in the log
        val URL = "The Form Detail link " + constants!!.baseUrlGet + "master/productfields/get?uidKey=" + "***" + "&ccode=" + getValueFromPreference(getMyPreference()!!.ccode)
        println(URL)
        showProgressDialog(actContext!!)
        // AndroidNetworking is set up with the app's shared OkHttp client before the request is
        // built.
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        AndroidNetworking.get(constants!!.baseUrlGet + "master/productfields/get")
                .addQueryParameter("uidKey", getValueFromPreference(getMyPreference()!!.loginToken))
                .addQueryParameter("ccode", getValueFromPreference(getMyPreference()!!.ccode))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(FormDetailsRequestListener(this@PackageDetailScreen))

    }

    internal fun addFormFieldInSingleList(productFormFields: JSONObject) {
        val productsFields = ProductFields()
        productsFields.id = productFormFields.optString("id")
        // Only defaultValue goes through makeEmptyToZero; afterChangeValue keeps the raw string,
        // so the two can differ when the value is empty.
        productsFields.defaultValue = makeEmptyToZero(productFormFields.optString("defaultValue"))
        productsFields.afterChangeValue = productFormFields.optString("defaultValue")
        productsFields.type = productFormFields.optString("type")
        productsFields.label = productFormFields.optString("label")
        productsFields.istaxable = productFormFields.optBoolean("istaxable", false)
        productsFields.priceType = productFormFields.optString("priceType")
        productsFields.calculationType = productFormFields.optString("calculationType")
        productsFields.priceLocked = productFormFields.optString("priceLocked")


        // optionsArray is assigned only when the key holds an array; otherwise the field keeps
        // whatever ProductFields sets by default.
        val jsonArray = productFormFields.optJSONArray("optionsArray")
        val invFields: ArrayList<optionsArray> = ArrayList()
        var count = 0
        if (jsonArray != null) {
            count = jsonArray.length()
            for (i in 0 until count) {
                val item = jsonArray.optJSONObject(i)
                val optionsArray = optionsArray()
                optionsArray.id = item.optString("id")
                optionsArray.defaultValue = item.optString("defaultValue")
                optionsArray.label = item.optString("label")

                invFields.add(optionsArray)
            }
            productsFields.optionsArray = invFields
        }
        // If productFields is still null, the parsed field is silently dropped.
        productFields?.add(productsFields)

    }

    /**
     * Updates the first field whose id matches, in place. With no match it returns a new empty
     * ProductFields that is not in the list, so the edited price is not kept. Throws if
     * productFields is null.
     */
    private fun getItemFromProductsFieldsPrice(primaryKey: String, sprice: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                val itemToEdit: ProductFields = productFields!![i]
                itemToEdit.afterChangeValue = sprice
                return itemToEdit
            }
        }
        return ProductFields()
    }

    /**
     * Overwrites both defaultValue and afterChangeValue with the tax, and also the priceType, on
     * the first field whose id matches. With no match the result is a detached empty
     * ProductFields.
     */
    private fun getItemFromProductsFieldsTAX(primaryKey: String, tax: String, pricetype: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                val itemToEdit: ProductFields = productFields!![i]
                itemToEdit.defaultValue = tax
                itemToEdit.afterChangeValue = tax
                itemToEdit.priceType = pricetype
                return itemToEdit
            }
        }
        return ProductFields()
    }

    /**
     * Returns the list's own instance, so edits to it change the list. With no match it returns a
     * new empty ProductFields that is not in the list.
     */
    private fun getItemFromProductsFields(primaryKey: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                return productFields!!.get(i)
            }
        }
        return ProductFields()
    }

}
