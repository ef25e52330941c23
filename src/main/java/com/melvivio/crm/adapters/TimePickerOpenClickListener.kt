/*
 * Opens the adapter's time picker for the clicked row, passing the row's answer, or "00:00:00"
 * when it is empty; answer must be non-null.
 */
package com.melvivio.crm.adapters

import android.view.View

class TimePickerOpenClickListener (private val holder: FormAdapter.CellViewHolder, private val adapterPosition:Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val time = if(holder.adapter.dataList?.get(adapterPosition)?.answer!!.isNotEmpty()) holder.adapter.dataList?.get(adapterPosition)?.answer!! else "00:00:00"
        holder.adapter.showPicker(holder.tvView!!,adapterPosition,time)
    }
}
