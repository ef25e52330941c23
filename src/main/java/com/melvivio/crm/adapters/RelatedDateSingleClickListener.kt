/*
 * Does the same dependency check and date opening as RelatedDateClickListener, but through
 * OnSingleClickListener. Here everything sits inside the totallyDisabled check, so a disabled row
 * neither checks its related row nor touches the adapter's stored position or spinner value.
 */
package com.melvivio.crm.adapters

import android.view.View
import android.widget.TextView
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast

class RelatedDateSingleClickListener (private val holder: FormAdapter.CellViewHolder, private val currentForm: Form, private val adapterPosition:Int) : OnSingleClickListener() {

    override fun onSingleClick(v: View?) {

        var key = ""
        if(!currentForm.totallyDisabled!!) {
            if (makeNullToEmpty(currentForm.related).isNotEmpty()) {
                try {
                    // A missing related row makes the indexing throw into the catch, which leaves
                    // key empty, so the toast is shown and the method returns.
                    val index = holder.adapter.dataList?.indexOf(holder.adapter.dataList?.find {
                        it.id == currentForm.related
                    })
                    if (index != null) {
                        println("Inside not null ")
                        key = makeNullToEmpty(holder.adapter.dataList!![index].key)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                println("the Key value is $key")
                if (key.isEmpty()) {
                    currentForm.relatedPosition!!
                    if (holder.adapter.activityInstance != null)
                        toast(
                            holder.adapter.activityInstance!!,
                            "Please select ${holder.adapter.dataList?.find { it.id == currentForm.related }?.name} First."
                        )
                    return
                }
            }
            // These adapter fields are set before setDateOnView is called, so they already
            // describe the clicked row when it runs.
            holder.adapter.dateClickPosition = adapterPosition
            holder.adapter.lastSelectedSpinnerValue = holder.spinner?.tag as Int?

            holder.adapter.setDateOnView(
                holder.adapter.context!!,
                holder.tvView as TextView,
                holder.spinner!!,
                currentForm.id!!
            )
        }
    }
}
