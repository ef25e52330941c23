/*
 * Lists service jobs as tappable cards whose bodies are built at bind time. The
 * displayFieldService entries of each customListService become key/value rows, and values with
 * date titles are reformatted. Tapping a card reads the service from the card's tag and swaps in a
 * serviceDetail fragment that carries its ids. The context must be an AppCompatActivity, because
 * the constructor casts it and the cast throws otherwise.
 */
package com.melvivio.crm.classes.service

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Utils.changeNOUtcWaliDate
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplayInfo
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener

import unnamed.displayFieldService

class serviceAdapter(var context:Context, var list:ArrayList<customListService>):RecyclerView.Adapter<serviceAdapter.ViewHolder>(){

    private var activity: AppCompatActivity? = context as AppCompatActivity
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences: MyPreferences = MyPreferences(context)

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var dynamicLay: LinearLayout? = convertView.findViewById(R.id.dynamicLayout)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.service_single_layout, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Each position gets its own view type, and RecyclerView reuses a holder only for rows of the
     * same view type, so a holder is rebound only for its own position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service: customListService = list!![holder.adapterPosition]
        // Removing the old rows first keeps a rebound holder from stacking a second set of field
        // rows.
        holder.dynamicLay?.removeAllViews()

        var list=service.list

        holder.dynamicLay?.addView(makeDynamicLayout(list!!))

        // The service is stored on the card, so the click listener below reads the item from the
        // clicked view instead of holding a position.
        holder.dynamicLay?.tag = service

        holder.dynamicLay?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                val fragment: Fragment = serviceDetail()
                val listitem: customListService? = v?.tag as customListService?

                val bundle = Bundle()
                // jobId goes under the key "service_detail" and serviceDetailId under
                // "service_detail_jobId".
                bundle.putString("service_detail", listitem?.jobId)
                bundle.putString("service_detail_jobId", listitem?.serviceDetailId)

                fragment.arguments = bundle
                replaceFragment(activity!!, fragment, "service_detail")
            }

        })
    }

    private fun makeDynamicLayout(list: ArrayList<displayFieldService>): ViewGroup {
        val main = LinearLayout(context)
        main.orientation = LinearLayout.VERTICAL
        main.removeAllViews()
        main.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        for (itemName in list) {
            var title = makeNullToEmpty(itemName.title)
            var value = makeNullToEmpty(itemName.value)

            // Inflating against main without attaching gives the row main's layout params; the row
            // is added explicitly at the end of the loop.
            val view: View? = layoutInflater?.inflate(R.layout.inflate_dynamic_list_field, main, false)
            val view_tvKey: TextView? = view?.findViewById<TextView>(R.id.tvKey)
            view_tvKey?.text = title

            val view_tvValue: TextView? = view?.findViewById<TextView>(R.id.tvValue)

            // The check is a case-sensitive substring match on the raw title, so "Due Date" is
            // reformatted but "due date" is shown as is.
            if(itemName.title.contains("Date")){
                view_tvValue?.text = value.changeNOUtcWaliDate().checkStringIsDateOrNotDisplayInfo()
            } else{
                view_tvValue?.text = value
            }
            main.addView(view)
        }
        return main
    }

}
