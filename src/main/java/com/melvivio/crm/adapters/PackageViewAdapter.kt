/*
 * Shows a list of ViewPackage entries, putting each one's name and price into a timeline item row.
 * updateAdapter replaces the whole backing list and redraws every row. Because each position
 * reports its own view type, a holder is only reused for the same position.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.pojo.ViewPackage

class PackageViewAdapter(internal var context: Context) : RecyclerView.Adapter<PackageViewAdapter.ViewHolder>() {

    private val layoutInflater: LayoutInflater
    private val myPreferences: MyPreferences
    private var dataList = ArrayList<ViewPackage>()

    init {
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    fun updateAdapter(notdata: ArrayList<ViewPackage>) {
        // Keeps the caller's list itself, so later changes to that list only appear after another
        // notify.
        this.dataList = notdata
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PackageViewAdapter.ViewHolder {
        val view = layoutInflater.inflate(R.layout.inflate_timeline_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the row through adapterPosition instead of the position parameter.
        holder.tvName?.text = dataList[holder.adapterPosition].name
        holder.tvPrice?.text = dataList[holder.adapterPosition].price
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row a distinct view type. onCreateViewHolder ignores
        // the type, so all rows still share one layout.
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var view: View? = null
        var tvName: TextView? = null
        var tvPrice: TextView? = null


        init {
            this.view = convertView
            tvName = convertView.findViewById(R.id.tvName)
            tvPrice = convertView.findViewById(R.id.tvPrice)
        }
    }
}
