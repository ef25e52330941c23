/*
 * Runs when the probable purchase date comment dialog is confirmed: sends the new date for the
 * field to updateLeadApi with the record id captured earlier, then updates the local item.
 */
package com.melvivio.crm.adapters

import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.WebApi.updateLeadApi
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class OkDateCallback(
	val parent: DateSetListener,
	val newDate: Calendar,
	val convertDataId: Ref.ObjectRef<String?>,
	val getCurrentItem: Form?
) : FormAdapter.OkDialogCalled {
	override fun updateData() {
		updateLeadApi(parent.context).updateLeadApi(getUtcTime(newDate),
				convertDataId.element!!,
				getCurrentItem?.id!!,
				getCurrentItem.name!!)
		// Unlike the picker's other paths, no notifyDataSetChanged follows.
		getCurrentItem.answer = getUtcTime(newDate)
		getCurrentItem.key = getUtcTime(newDate)
		getCurrentItem.dateFormat = getUtcTime(newDate)
	}
}
