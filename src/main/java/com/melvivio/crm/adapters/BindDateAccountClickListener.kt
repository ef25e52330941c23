/*
 * Routes a tap on a form cell at a fixed adapter position to one of three screens. A "package"
 * field in check-form mode with a non-empty answer opens PackageDetailScreen read-only. An
 * "account" field asks the adapter to show its account dialog. Any other field needs the
 * "acc_name" entry to have a key, and then opens SelectionProduct with that key.
 */
package com.melvivio.crm.adapters

import android.content.Intent
import android.view.View
import com.melvivio.crm.classes.product.PackageDetailScreen
import com.melvivio.crm.classes.product.SelectionProduct
import com.melvivio.crm.Utils.toast

public class BindDateAccountClickListener(private val holder: FormAdapter.CellViewHolder, private val adapterPosition: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val optList = holder.adapter.dataList!![adapterPosition].field
        if (optList?.fieldSubType == "package" && (holder.adapter.checkFormMode)) {
            // A package field with an empty answer is not opened here and falls through to the
            // account and product branches below.
            if (holder.adapter.dataList!![adapterPosition].answer!!.length > 0) {
                var intent = Intent(holder.adapter.context, PackageDetailScreen::class.java);
                intent.putExtra("editable", false);
                intent.putExtra("name", holder.adapter.dataList!![adapterPosition].answer);
                intent.putExtra("id", holder.adapter.dataList!![adapterPosition].package_id);
                holder.adapter.context?.startActivity(intent);
                // Returning here stops the tap from also reaching the account or product handling
                // below.
                return;
            }

        }
        if ((holder.adapter.dataList!![adapterPosition].field?.fieldSubType == "account")) {
            holder.adapter.dialogCreateAccont(adapterPosition)
        } else {
            // Takes the first list entry whose id is "acc_name", and its key is used as the
            // account id. An empty key means no account has been chosen yet.
            val fom = holder.adapter.dataList?.filter { p -> p.id == "acc_name" }?.firstOrNull()

            if (fom?.key?.isEmpty()!!)
                holder.adapter.activityInstance?.toast("Please select ${fom!!.name} First.")
            else {
                holder.adapter.context?.apply {
                    var data = fom!!.key
                    // SelectionProduct receives the cell position, the account key as acc_id, this
                    // cell's key as product_id and the adapter's form slug.
                    val intent = Intent(holder.adapter.context, SelectionProduct::class.java).putExtra("position", adapterPosition).putExtra("acc_id", data);
                    startActivity(intent.putExtra("product_id", holder.adapter.dataList!![adapterPosition].key).putExtra("slug", holder.adapter.formSlugValue))
                }
            }

        }
    }
}
