/*
 * Clicking clears the contact rows in the adapter's list, emptying con_name's key and answer and
 * the phone and email answers, then redraws every row.
 */
package com.melvivio.crm.adapters

import android.view.View

class ClearContactFieldsClickListener (private val holder: FormAdapter.CellViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.dataList?.find { it.id== "con_name" }?.key = ""
        holder.adapter.dataList?.find { it.id== "con_name" }?.answer = ""
        holder.adapter.dataList?.find { it.id== "phone" }?.answer = ""
        holder.adapter.dataList?.find { it.id== "email" }?.answer = ""
        // con_type goes back to key "0" rather than to an empty key.
        holder.adapter.dataList?.find { it.id== "con_type" }?.key = "0"
        holder.adapter.dataList?.find { it.id== "con_type" }?.answer = ""
        holder.adapter.notifyDataSetChanged()
    }
}
