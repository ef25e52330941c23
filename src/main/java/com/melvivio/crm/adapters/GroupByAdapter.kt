/*
 * Shows GroupBy entries as text rows, using a layout whose checkbox is hidden, and reports row
 * taps to the SelectionClickListener given at construction. updateList replaces the whole backing
 * list and redraws. getItemCount and onBindViewHolder dereference that list with !!, so passing
 * null to updateList makes the next layout pass throw.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.pojo.GroupBy

class GroupByAdapter(context: Context, onclick: SelectionClickListener) :
    RecyclerView.Adapter<GroupByAdapter.ViewHolder>() {
    internal var context: Context?
    private var layoutInflater: LayoutInflater?
    private var myPreferences: MyPreferences?
    private var arrayList: ArrayList<GroupBy>? = ArrayList()
    /**
     * This is set in init from the constructor argument.
     */
    private var selectionClickListener: SelectionClickListener? = null;

    init {
        this.context = context
        this.selectionClickListener = onclick
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)

    }

    public fun updateList(_arrayList: ArrayList<GroupBy>?) {
        arrayList = _arrayList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.inflate_text_checkbox, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding reads the holder's adapterPosition, not the position parameter, to pick the
        // entry.
        val pos = holder.adapterPosition
        val pojo = arrayList!!.get(pos)

        if (holder.tvName != null) {
            holder.tvName!!.text = pojo.getField_label()
        }
        if (holder.view != null) {
            // A fresh listener is attached on every bind. It reads adapterPosition at click time,
            // so it reports the row's current position, always with 0 as the second argument.
            holder.view!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (selectionClickListener != null) {
                        selectionClickListener!!.onSelectionClick(holder.adapterPosition, 0)
                    }
                }
            })
        }

    }

    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    /**
     * Every position gets its own view type, so a holder is only recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvName: TextView? = null
        var checkBox: AppCompatCheckBox? = null

        init {
            view = convertView
            tvName = convertView.findViewById(R.id.tv_name)
            checkBox = convertView.findViewById(R.id.checkbox)
            // The shared layout's checkbox is hidden, so only the label shows.
            if (checkBox != null) {
                checkBox!!.visibility = View.GONE
            }
        }
    }

}
