/*
 * Opens the date picker for a form row, but first checks the row it depends on. When the row names
 * a related id, that row's key must be non-empty; otherwise a toast asks the user to select it
 * first and nothing opens. Rows with totallyDisabled set still record the spinner tag but never
 * open the picker.
 */
package com.melvivio.crm.adapters

import android.view.View
import android.widget.TextView
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast

class RelatedDateClickListener (private val holder: FormAdapter.CellViewHolder, private val currentForm: Form, private val adapterPosition: Int) : View.OnClickListener {

    override fun onClick(v: View?) {

        var key = ""
        if (makeNullToEmpty(currentForm.related).isNotEmpty()) {
            try {
                // If no row has the related id, indexOf gives -1 and the indexing throws into the
                // catch, so key stays empty.
                val index = holder.adapter.dataList?.indexOf(holder.adapter.dataList?.find {
                    it.id == currentForm.related
                })
                if (index != null) {
                    println("Inside not null ")
                    key = makeNullToEmpty(holder.adapter.dataList!![index].key)
                }
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            println("the Key value is $key")
            if(key.isEmpty()){
                currentForm.relatedPosition!!
                if(holder.adapter.activityInstance!=null)
                    toast(holder.adapter.activityInstance!!,"Please select ${holder.adapter.dataList?.find { it.id == currentForm.related }?.name} First.")
                return
            }
        }

        holder.adapter.lastSelectedSpinnerValue = holder.spinner?.tag as Int?
        if(!currentForm.totallyDisabled!!) {
            holder.adapter.dateClickPosition = adapterPosition
            holder.adapter.setDateOnView(
                holder.adapter.context!!,
                holder.tvView as TextView,
                holder.spinner!!,
                currentForm.id!!
            )
        }
    }
}
