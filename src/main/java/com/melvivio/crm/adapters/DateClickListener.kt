/*
 * Opens PackageDetailScreen for a form cell with a non-empty answer, passing the answer, the
 * cell's key, its position and the adapter's dataId. The screen opens read-only when the
 * lowercased lead_status answer is in listStatusNaProb, or when formSlugValue equals "deals"
 * ignoring case. Otherwise it opens editable.
 */
package com.melvivio.crm.adapters

import android.content.Intent
import android.view.View
import com.melvivio.crm.classes.product.PackageDetailScreen

class DateClickListener(holder : FormAdapter.CellViewHolder, adapterPosition: Int) : View.OnClickListener{
    var holder = holder
    var adapterPosition = adapterPosition
    override fun onClick(p0: View?) {
        val seltext = holder.adapter.dataList!![adapterPosition].answer
        // An empty answer does nothing, and a null answer throws.
        if (seltext!!.isNotEmpty()) {
            val intent = Intent(holder.adapter.context, PackageDetailScreen::class.java)
            if (holder.adapter.listStatusNaProb.contains(holder.adapter.dataList?.firstOrNull { it.id == "lead_status" }?.answer?.toLowerCase()) || holder.adapter.formSlugValue.equals("deals", true)) {
                intent.putExtra("editable", false)
            } else {
                intent.putExtra("editable", true)
            }
            intent.putExtra("name", holder.adapter.dataList!![adapterPosition].answer)
            intent.putExtra("id", holder.adapter.dataList!![adapterPosition].key)
            intent.putExtra("adapterPosition", adapterPosition)
            intent.putExtra(
                "lead_id", holder.adapter.dataId
            )
            holder.adapter.context?.startActivity(intent)
        }
    }
}
