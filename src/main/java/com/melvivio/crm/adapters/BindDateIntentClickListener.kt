/*
 * Opens PackageDetailScreen for the tapped cell, passing its answer as the name and its
 * package_id. The screen is editable when there is no "lead_status" entry. It is read-only when
 * that entry's lowercased answer is in listStatusNaProb, or when the form slug is "deals".
 */
package com.melvivio.crm.adapters

import android.content.Intent
import android.view.View
import com.melvivio.crm.classes.product.PackageDetailScreen

public class BindDateIntentClickListener(private val holder: FormAdapter.CellViewHolder, private val adapterPosition: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        val intent = Intent(holder.adapter.context, PackageDetailScreen::class.java);
        var d = holder.adapter.dataList?.filter { p -> p.id == "lead_status" }?.firstOrNull()
        if (d!=null) {
            var mmm = holder.adapter.listStatusNaProb
            if (!mmm.contains(d?.answer!!.toLowerCase())) {

                // The comparison ignores case, so a slug of "Deals" also gives a read-only screen.
                if (!holder.adapter.formSlugValue.equals("deals", true))
                    intent.putExtra("editable", true)

                else
                    intent.putExtra("editable", false)
            } else
                intent.putExtra("editable", false)
        }
        else
            intent.putExtra("editable", true)

        intent.putExtra("name", holder.adapter.dataList!![adapterPosition].answer);

        intent.putExtra("id", holder.adapter.dataList!![adapterPosition].package_id);
        holder.adapter.context?.startActivity(intent)
    }
}
