/*
 * Shows a horizontal strip of day cells, each one seventh of the screen wide, with the day name
 * and a formatted date. The selected cell is marked by the `isSelected` flag on the `WeekBottom`
 * items themselves, so the caller's list and this adapter share that state. A tap first reports
 * the position to the `SelectionClickListener`, then moves the flag and redraws every row.
 * `setSelectedValueAtStart` moves the flag back to the first item.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.convertedUtcIntoDate
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.pojo.WeekBottom

class BottomWpAdapter : RecyclerView.Adapter<BottomWpAdapter.ViewHolder> {
    private var arrayList: ArrayList<WeekBottom>? = null
    private var layoutInflater: LayoutInflater? = null
    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    internal var context: Context? = null
    internal var activity: Activity? = null
    private var itemClickListener: SelectionClickListener? = null
    /**
     * Read once in the constructor. Each cell width is this value divided by 7 using integer
     * division, so 1080 px gives 154 px per cell.
     */
    private var screeWidth: Int = 0

    constructor(activity: Activity, menuList: ArrayList<WeekBottom>,
                onClick: SelectionClickListener) : super() {
        this.activity = activity
        this.context = activity
        this.arrayList = menuList
        constants = Constant()
        layoutInflater = LayoutInflater.from(context)
        // `context` was set from the non-null `activity` just above, so the throw branch is not
        // reached here.
        myPreferences = context?.let { MyPreferences(it) } ?: throw NullPointerException()
        this.itemClickListener = onClick
        screeWidth = context?.let { getScreenWidth(it) } ?: throw NullPointerException()
    }

    /**
     * Keeps the given list reference without copying it, so the selection flags come from the new
     * list's items.
     */
    fun updateList(list: ArrayList<WeekBottom>) {
        arrayList = list
        notifyDataSetChanged()
    }

    /**
     * Clears only the first selected item found, then selects index 0. An empty list makes
     * `get(0)` throw.
     */
    fun setSelectedValueAtStart() {

        var selectedBottom: WeekBottom? = arrayList?.find { it.isSelected }
        selectedBottom?.isSelected = false

        var weekBottom: WeekBottom? = arrayList?.get(0)
        weekBottom?.isSelected = true

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val convertView = layoutInflater?.inflate(R.layout.inflate_week_bottom, viewGroup, false)
                ?: throw NullPointerException()
        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads `holder.adapterPosition` rather than the `position` argument.
        val bottom: WeekBottom? = arrayList?.get(holder.adapterPosition)

        holder.tvDay?.text = bottom?.name ?: throw NullPointerException()
        holder.tvDate?.text = convertedUtcIntoDate(bottom!!.singleDate, "dd/MMM/yy")

        // Width is set on every bind because holders are created without a fixed cell width.
        holder.parentLayout?.layoutParams = LinearLayout.LayoutParams(screeWidth / 7, LinearLayout.LayoutParams.WRAP_CONTENT)

        // A selected cell gets white text on the color returned by `changeTopBarColor`. Other
        // cells get the grey bar background with dark text colors.
        if (bottom!!.isSelected) {

            holder.tvDay?.setTextColor(context?.let { ContextCompat.getColor(it, R.color.white_color) }
                    ?: throw NullPointerException())
            holder.tvDate?.setTextColor(context?.let { ContextCompat.getColor(it, R.color.white_color) }
                    ?: throw NullPointerException())
            holder.parentLayout?.setBackgroundColor((activity?.changeTopBarColor())
                    ?: throw NullPointerException())
        } else {
            holder.parentLayout?.setBackgroundColor(context?.let { ContextCompat.getColor(it, R.color.tab_grey_bar) }
                    ?: throw NullPointerException())

            holder.tvDay?.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black_like_color) }
                    ?: throw NullPointerException())
            holder.tvDate?.setTextColor(context?.let { ContextCompat.getColor(it, R.color.form_header_color) }
                    ?: throw NullPointerException())
        }
        // The listener runs before the flag moves, so at that point the list still marks the
        // previous selection. It always receives 0 as its second argument.
        holder.view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemClickListener != null) {
                    itemClickListener?.onSelectionClick(holder.adapterPosition, 0)
                }
                var selectedBottom: WeekBottom? = arrayList?.find { it.isSelected }
                selectedBottom?.isSelected = false

                var weekBottom: WeekBottom? = arrayList?.get(holder.adapterPosition)
                weekBottom?.isSelected = true

                // Rebinds all rows, because both the old and the new selected cells change color.
                notifyDataSetChanged()

            }
        })
    }

    override fun getItemCount(): Int {
        // The constructor always assigns a list, so the throw branch only matters if that list
        // ever became null.
        return  arrayList?.size?: throw NullPointerException()
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var tvDate: TextView? = null
        var tvDay: TextView? = null
        var parentLayout: LinearLayout? = null
        var view: View? = null


        /**
         * Looks up the three views once per holder. The casts fail if the layout ids refer to
         * other view types.
         */
        init {
            this.view = convertView
            tvDate = convertView.findViewById<View>(R.id.tvDate) as TextView
            tvDay = convertView.findViewById<View>(R.id.tvDay) as TextView
            parentLayout = convertView.findViewById<View>(R.id.parent_layout) as LinearLayout
        }
    }
}
