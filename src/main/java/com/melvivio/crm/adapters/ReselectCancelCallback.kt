/*
 * Restores the spinner's previous selection when the comment dialog is cancelled.
 */
package com.melvivio.crm.adapters

internal class ReselectCancelCallback(val parent: DateSetListener) : FormAdapter.cancelDialogCalled {
	override fun setLastValue(last: Int) {
		parent.spinner?.setSelection(last)
	}
}
