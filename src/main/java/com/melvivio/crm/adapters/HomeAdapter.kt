/*
 * Renders a fixed list of 15 rows without any backing data. Positions 0 through 10 use the event
 * layout and 11 through 14 the task layout. getItemViewType returns the position,
 * onCreateViewHolder picks the layout from that type, and onBindViewHolder only casts the holder
 * to the matching class without filling any view.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences

class HomeAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var context: Context?
    private var layoutInflater: LayoutInflater?
    private var myPreferences: MyPreferences?

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The view type equals the position, so 0 to 10 yields an event holder and anything else a
        // task holder; for example, position 12 gives a task holder.
        if (viewType < 0 || 10 < viewType) {
            val view: View = layoutInflater!!.inflate(R.layout.inflate_task_layout, parent, false)
            holder = ViewHolderTask(view)
        } else {
            var view: View = layoutInflater!!.inflate(R.layout.inflate_event_layout, parent, false)
            holder = ViewHolderEvent(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This repeats the range test from onCreateViewHolder so each cast matches the holder
        // created. If the two ranges diverged, the cast would throw ClassCastException.
        if (position < 0 || 10 < position) {
            holder as ViewHolderTask
        } else {
            holder as ViewHolderEvent
        }
    }

    override fun getItemCount(): Int {
        // The count is constant and does not depend on any list.
        return 15
    }

    /**
     * Tying the view type to the position is what lets onCreateViewHolder choose the layout by
     * range.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolderEvent(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var timeText: TextView? = convertView.findViewById(R.id.timeText)
        var descText: TextView? = convertView.findViewById(R.id.descText)
        var titleLayout: RelativeLayout? = convertView.findViewById(R.id.titleLayout)
    }

    inner class ViewHolderTask(convertView: View) : RecyclerView.ViewHolder(convertView) {
        /**
         * This starts null and is assigned in init.
         */
        var view: View? = null
        var checkBox: AppCompatCheckBox? = convertView.findViewById(R.id.checkBox)
        var priorityText: TextView? = convertView.findViewById(R.id.priorityText)
        var descText: TextView? = convertView.findViewById(R.id.descText)
        var titleLayout: RelativeLayout? = convertView.findViewById(R.id.titleLayout)

        init {
            view = convertView
        }
    }

}
