/*
 * Shows widget entries as a settings list: header entries show only a title, and the others show a
 * name with a toggle. Flipping a toggle writes the new value into that entry's disable flag and
 * redraws the list. It then sends the ids of all entries now marked disable == true to
 * CustomeWidget.updatewidget, so each call carries the whole set rather than the single change.
 */
package com.melvivio.crm.classes.Home_Widget

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.dashboard.widget
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.Home_Widget.CustomeWidget

class widgetAdapter(context: Context, notdata: ArrayList<widget>) : RecyclerView.Adapter<widgetAdapter.ViewHolder>() {

    internal var context: Context? = null
    private var layoutInflater: LayoutInflater? = null
    private var notificationList: ArrayList<widget>? = null
    private var myPreferences: MyPreferences? = null
    private var customewidget: CustomeWidget? = null
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_widget, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry needs isheader set; a null item or a null isheader throws at the !! below.
        val item = if (notificationList != null) notificationList!![holder.adapterPosition] else null
        val widget_name = item?.widget_name
        if (item?.isheader!!)
        {
            holder.header_text?.visibility = View.VISIBLE
            holder.childrl?.visibility = View.GONE
            holder.header_text?.text = widget_name
        }
        else
        {
            holder.header_text?.visibility = View.GONE
            holder.childrl?.visibility = View.VISIBLE
            holder.widget_name?.text = widget_name
            holder.ischeck?.isChecked = item?.disable!!
        }
        // The position is stored on the toggle so the listener finds its entry by tag.
        holder.ischeck?.tag = position

        holder.ischeck?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                var item = if (notificationList != null) notificationList!!.get(buttonView?.tag as Int) else null
                item?.let {
                    it.disable = isChecked
                }
                if (notificationList!=null)
                    notificationList!!.set(buttonView?.tag as Int, item!!)
                // Rebinds every row so each toggle shows the list's current value.
                notifyDataSetChanged()
                val userlist = if (notificationList!=null)
                    notificationList!!.filter { (it.disable==true)}
                else null

                // Without a list, no update is sent.
                if (userlist == null)
                {
                }
                else
                {
                    // Example: with entries leads and deals marked, the argument is "[leads,
                    // deals]", the ArrayList toString form. Headers are left out only while their
                    // disable is false.
                    var ids = java.util.ArrayList<String>()
                    for (i in userlist!!) {
                        ids.add(i.id!!)
                    }
                    customewidget?.updatewidget(ids.toString())
                    Log.e("user check-->", ids.toString())
                }
            }
        })

    }

    override fun getItemCount(): Int {
        return notificationList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView never reuses one position's row
        // view for another.
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var widget_name: TextView? = null
        var childrl: RelativeLayout? = null
        var header_text: TextView? = null
        var ischeck: ToggleButton? = null

        init {
            widget_name = convertView.findViewById(R.id.widget_name)
            childrl = convertView.findViewById(R.id.child_rl)
            header_text = convertView.findViewById(R.id.header_text)
            ischeck = convertView.findViewById(R.id.disbleWidget)
        }
    }

    init {
        this.context = context
        this.layoutInflater = LayoutInflater.from(context)
        // The list is kept by reference, so toggles change the caller's list and widget objects
        // too.
        this.notificationList = notdata
        myPreferences = MyPreferences(context)
        customewidget = CustomeWidget(context)
    }
}
