/*
 * Handles the remove action in a folder's popup. It hides the bg overlay, dismisses the popup and,
 * if an activity is attached, asks for confirmation with a TrashFolderClickListener built from
 * this listener, which carries detail and the folder data.
 */
package zenlevel.application.document

import android.view.View
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.deleteConfirmation

class PopWindowClickListener(val detail: DocumentSingleDetail, val data: folders) : View.OnClickListener {
    override fun onClick(p0: View?) {
        detail.view!!.findViewById<View>(R.id.bg).visibility = View.GONE
        detail.popupWindow?.dismiss()
        if (detail.activity != null) {
            deleteConfirmation(detail.activity!!, detail.activity!!, "Are you sure you want to remove this record?", TrashFolderClickListener(this))
        }
    }
}
