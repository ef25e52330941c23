/*
 * Makes one option of a radio-style field the only selected one and stores its value as the cell
 * answer.
 */
package com.melvivio.crm.adapters

import android.view.View
import android.widget.TextView
import com.melvivio.crm.Response.AuthResponse.Forms.Options

public class BindDateRadioClickListener(private val holder: FormAdapter.CellViewHolder, private val textView: TextView, private val optList: ArrayList<Options>, private val adapterPosition: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The view's tag must be an Int index valid in both optList and the field's options.
        val Position = textView.tag as Int
        // Defaults are cleared for each index of optList, so field.options must have at least that
        // many entries.
        for (i in optList.indices) {
            holder.adapter.dataList?.get(adapterPosition)?.field?.options!![i].default = false
        }
        println("The Radio Value is " + Position + " NAd Anser is " + optList[Position].value)
        holder.adapter.dataList?.get(adapterPosition)?.field?.options!![Position].default = true
        holder.adapter.dataList?.get(adapterPosition)?.answer = optList[Position].value
        holder.adapter.notifyDataSetChanged()
    }
}
