/*
 * Closes the dialog given at construction whenever the bound view is clicked.
 */
package com.melvivio.crm.adapters

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
