/*
 * Closes the confirmation dialog, then sends the popup's data, which must be non-null, to
 * `trashFolderApi`.
 */
package zenlevel.application.document

import android.content.DialogInterface

class TrashFolderClickListener(
    private val popWindow: PopWindowClickListener
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        popWindow.detail.trashFolderApi(popWindow.data!!)

    }
}
