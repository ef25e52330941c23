/*
 * Shows a list of displayFieldService items in a RecyclerView, one item_service_visit row per
 * entry, with each item's id in sr_no_item and its value in due_date_item. The list is kept by
 * reference and read by position in onBindViewHolder and getItemCount, so it must be non-null, and
 * changes to it appear only after the owner notifies the adapter.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences

import unnamed.displayFieldService

class service_scheduleAdapter(context: Context, userList: MutableList<displayFieldService>?) :
    RecyclerView.Adapter<service_scheduleAdapter.ViewHolder>() {
    private var layoutInflater: LayoutInflater? = null
    private var userList: MutableList<displayFieldService>? = null
    internal var context: Context?
    private var onclickListener: SelectionClickListener? = null
    private var activity: AppCompatActivity? = null
    private val myPreferences: MyPreferences

    init {
        this.layoutInflater = LayoutInflater.from(context)
        this.context = context
        this.userList = userList
        // The cast throws ClassCastException unless the context is an AppCompatActivity, so the
        // adapter must be built from an activity.
        this.activity = context as AppCompatActivity
        myPreferences = MyPreferences(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val convertView = layoutInflater!!.inflate(R.layout.item_service_visit, viewGroup, false)
        val viewHolder = ViewHolder(convertView)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val lead = userList!![position]

        holder.sr_no!!.text = lead.id
        holder.dueDate!!.text = lead.value

        // The !! throws on a null value, after both texts are already set; the log is written at
        // error level.
        Log.e("<--MENU-->", lead.value!!)

    }

    override fun getItemCount(): Int {
        return userList!!.size
    }

    /**
     * Returning the position gives every row its own view type, so holders are pooled per position
     * rather than shared between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var dueDate: TextView? = convertView.findViewById(R.id.due_date_item)
        var sr_no: TextView? = convertView.findViewById(R.id.sr_no_item)
        var completeOn: TextView? = convertView.findViewById(R.id.completed_date_item)


    }
}
