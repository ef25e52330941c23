/*
 * Shows one colored cell per LeaveDays entry, labeled with the first three letters of its name,
 * and toasts a label for the day's type when the cell is touched. The background color from
 * getColor and the toast text both give "holiday" and "office" their own values and map every
 * other type to a shared third value, which the toast calls Leave. Data arrives through
 * updateList, which keeps the caller's list and rebinds all rows.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.pojo.LeaveDays

import java.util.ArrayList
import java.util.Locale

class WpDayColorAdapter(activity: Activity) : RecyclerView.Adapter<WpDayColorAdapter.ViewHolder>() {
    internal var activity: Activity? = activity
    internal var context: Context? = activity

    private var arrayList: ArrayList<LeaveDays?> = ArrayList()
    private var constants = Constant()
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(
        context
    )

    private var myPreferences = MyPreferences(
        context!!
    )


    fun updateList(list: ArrayList<LeaveDays?>) {
        arrayList = list
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.inflate_wtp_day_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val row = arrayList?.get(holder.adapterPosition)


        // Takes the first three characters and uppercases them in the default locale, so "monday"
        // shows "MON". A name shorter than three characters makes substring throw, and a null name
        // leaves the text empty.
        holder.tvText?.text =  row?.name?.substring(0, 3)?.uppercase(Locale.getDefault())


        // A null entry or a null type throws here, since type is forced non-null.
        val color: Int = getColor(row?.type!!)



        holder.parentLayout?.setBackgroundColor(color)

        // Shows the toast on ACTION_DOWN, reading the entry again at the holder's current
        // position; returning false leaves the event unconsumed.
        holder.parentLayout?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    println("Action Down")
                    val thisTime = arrayList?.get(holder.adapterPosition)
                    val text = when(thisTime?.type){
                        "holiday"->"Holiday"
                        "office"->"Office"
                        else->"Leave"
                    }
                    if (context != null) {
                        toast(context!!, text)
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    println("Action Up")
                }
                return false
            }
        })






    }


    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Any type other than "holiday" or "office", including an empty string, gets color2.
     */
    fun getColor(text: String): Int {
        val color1: Int = Color.parseColor("#3787A0")

        val color2: Int = Color.parseColor("#F75A5A")

        val color3: Int = Color.parseColor("#0FA788")



        return when(text){
            "holiday"->color3
            "office"->color1
            else->color2
        }
    }

    /**
     * One view type per position, so holders are not shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var tvText: TextView? = convertView.findViewById(R.id.tvText)
        var parentLayout: LinearLayout? = convertView.findViewById(R.id.item_layout)
    }
}
