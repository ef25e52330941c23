/*
 * Handles the server reply that describes a package form, filling the form on PackageDetailScreen
 * and then starting the next load. A successful reply has a "fields" key that holds an object with
 * fields, taxfields and blocks arrays. These arrays are stored on the screen, and every entry is
 * passed in turn to screen.addFormFieldInSingleList. The isPackageEdit flag then picks between
 * loading an existing package with quantity and price locked, or loading a product form with both
 * editable. On a failed request the progress indicator is hidden, and the user sees either an
 * unauthorized dialog for 401 or a server error toast.
 */
package com.melvivio.crm.classes.product

import android.view.View
import android.widget.TextView
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import org.json.JSONObject

class PackageFormDetailsListener(val screen: PackageDetailScreen) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject?) {

        hideProgress()
        println(
            "The package form response is " + response
        )
        if (response != null) {
            if (response.has("fields")) {
                // The "fields" value is read as a string and parsed a second time, so the reply
                // carries the inner object as JSON text.
                val jsonObject = JSONObject(response.getString("fields"))

                screen.jsonArrayFields = jsonObject.optJSONArray("fields")
                screen.jsonArrayTax = jsonObject.optJSONArray("taxfields")
                screen.jsonArraBlocks = jsonObject.optJSONArray("blocks")

                // Plain fields are added first, then tax fields, then each block's tax fields, and
                // the single list keeps that order. For example, 3 fields, 2 tax fields and one
                // block holding 1 tax field give 6 entries.
                for (i in 0 until screen.jsonArrayFields!!.length()) {
                    val jsonArrayData = screen.jsonArrayFields!!.getJSONObject(i)
                    screen.addFormFieldInSingleList(jsonArrayData)
                }
                for (j in 0 until screen.jsonArrayTax!!.length()) {
                    val jsonArrayData = screen.jsonArrayTax!!.getJSONObject(j)
                    screen.addFormFieldInSingleList(jsonArrayData)
                }
                // Blocks are optional, so a missing or empty blocks array skips this loop.
                if (screen.jsonArraBlocks != null && screen.jsonArraBlocks!!.length() > 0) {

                    for (k in 0 until screen.jsonArraBlocks!!.length()) {

                        val jsonObject = screen.jsonArraBlocks!!.getJSONObject(k)
                        val optJSONArray = jsonObject.optJSONArray("taxfields")
                        for (l in 0 until optJSONArray.length()) {
                            val jsonInsideBlock = optJSONArray.getJSONObject(l)
                            screen.addFormFieldInSingleList(jsonInsideBlock)

                        }
                    }
                }


                // The follow-up load starts only after every form field has been added, so it
                // finds the form already built.
                if (screen.isPackageEdit!!) {

                    (screen.findViewById<View>(R.id.tvQty) as SpinnerReselect?)?.setEnabled(false)
                    (screen.findViewById<View>(R.id.tvQuotedPrice) as EditRegular?)?.setEnabled(
                        false
                    )
                    screen.getSinglePackageFormIs()
                } else {

                    (screen.findViewById<View>(R.id.tvQty) as SpinnerReselect?)?.setEnabled(true)
                    (screen.findViewById<View>(R.id.tvQuotedPrice) as EditRegular?)?.setEnabled(
                        true
                    )
                    screen.getSingleProductForm()
                }
            }

        } else {
            hideProgress()

            toast(screen.actContext!!, "Server Error! Please after some time")
        }
    }

    override fun onError(anError: ANError?) {
        hideProgress()
        println(
            "On Error is " + anError?.errorBody

        )

        // A null error only hides progress, with no message shown.
        if (anError != null) {
            if (anError.errorCode == 401) {
                (screen.findViewById<View>(R.id.ivEditSave) as TextView).setOnClickListener {
                    unAuthorizeDialog(screen, screen.resources?.getString(R.string.unauthorize_user)!!)
                }
                unAuthorizeDialog(screen, screen.resources?.getString(R.string.unauthorize_user)!!)
            } else {
                toast(screen.actContext!!, "Server Error! Please after some time")
            }
        }
    }

}
