/*
 * Toggles one option of a multi-select field. checkArray is the set of selected values shared by
 * the field's option views. Each tap adds or removes the item's value, sets the matching option's
 * default flag at index, rebuilds the cell answer from the whole set, and refreshes the list.
 */
package com.melvivio.crm.adapters

import android.view.View
import android.widget.TextView
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.makeMutableSetTioString

public class BindDateOptionClickListener(private val holder: FormAdapter.CellViewHolder, private val textView: TextView, private val checkArray: MutableSet<String?>, private val item: Options, private val adapterPosition: Int, private val index: Int) : View.OnClickListener {

    private val singleClickListener =
        object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The tag is read only for the log line, while index selects the option to update.
                val Position = textView.tag as Int
                if (checkArray.contains(item?.value)) {
                    checkArray.remove(item?.value);
                    holder.adapter.dataList?.get(adapterPosition)?.field?.options!![index].default = false;

                } else {
                    holder.adapter.dataList?.get(adapterPosition)?.field?.options!![index].default = true;
                    checkArray.add(item?.value!!);

                }
                println("The Check Box Value is ${Position}  And Check Array $checkArray")
                // The answer is rebuilt from the whole set after each toggle, so it always lists
                // every currently selected value.
                holder.adapter.dataList?.get(adapterPosition)?.answer = checkArray.makeMutableSetTioString()
                holder.adapter.notifyDataSetChanged()
            }

        }

    /**
     * Clicks are forwarded to singleClickListener, which runs the toggle.
     */
    override fun onClick(v: View?) {
        singleClickListener.onClick(v)
    }
}
