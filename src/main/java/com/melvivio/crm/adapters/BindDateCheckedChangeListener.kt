/*
 * Mirrors a checkbox change into the adapter's "mandatory_act" answer and its mandatyCheckBox, but
 * only when mandatoryCheck is set, as BindDateTouchListener does on a touch.
 */
package com.melvivio.crm.adapters

import android.widget.CompoundButton

public class BindDateCheckedChangeListener(private val holder: FormAdapter.CellViewHolder) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (holder.adapter.mandatoryCheck!!) {
            if (isChecked) {
                holder.adapter.mandatyCheckBox?.mandatorCheckBox(true);
                holder.adapter.dataList?.filter { p -> p.id == "mandatory_act" }?.firstOrNull()?.answer = "true";
            } else {
                holder.adapter.mandatyCheckBox?.mandatorCheckBox(false);
                holder.adapter.dataList?.filter { p -> p.id == "mandatory_act" }?.firstOrNull()?.answer = "false";

            }

            // The flag is cleared before the refresh, so later check changes count only after a
            // new touch.
            holder.adapter.mandatoryCheck = false
            holder.adapter.notifyDataSetChanged()
        }
    }
}
