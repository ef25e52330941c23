/*
 * Binds a list of SingleTimeline entries into rows of inflate_timeline_item. Each row shows the
 * title, the HTML-rendered message, the author, and the creation timestamp split into separate
 * date and time views. onBindViewHolder delegates to setHolderValues, which reads the item at the
 * holder's adapter position. No click handling is set up.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTimeLineDate
import com.melvivio.crm.Utils.makeNullToEmpty

import java.util.ArrayList

class ActivityTimelineAdapter(context: Context, list: ArrayList<SingleTimeline>) : RecyclerView.Adapter<ActivityTimelineAdapter.ViewHolder>() {
    internal var context: Context?
    private val arrayList: ArrayList<SingleTimeline>
    private val layoutInflater: LayoutInflater
    private val myPreferences: MyPreferences

    /**
     * The list is kept by reference, so changes made by the caller appear only after a notify
     * call.
     */
    init {
        this.context = context
        this.arrayList = list
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = layoutInflater.inflate(R.layout.inflate_timeline_item, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * The position argument is not used; the item is read through holder.adapterPosition.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setHolderValues(holder)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    private fun setHolderValues(holder: ViewHolder) {

        // A null entry returns early and leaves the row's views as they were inflated or last
        // bound.
        if (arrayList[holder.adapterPosition] == null) {
            return
        }

        println("THE TIMELINE TITLE "+arrayList[holder.adapterPosition].title)

        val title: String = arrayList[holder.adapterPosition].title.makeNullToEmpty()
        val description: String = arrayList[holder.adapterPosition].message.makeNullToEmpty()
        val create_by: String = arrayList[holder.adapterPosition].by.makeNullToEmpty()
        // changeTimeLineDate must return non-null here; otherwise the !! throws.
        var create_at: String = changeTimeLineDate(arrayList[holder.adapterPosition].create_at.makeNullToEmpty())!!
        var time = ""
        // split the formatted timestamp into its date and time parts
        if (create_at.length > 13) {
            time = create_at.substring(12, create_at.length)
            create_at = create_at.substring(0, 12)
        }
        holder.tvTitle?.text = title
        // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
        holder.tvMessage?.text = Html.fromHtml(description)
        holder.tvDate?.text = create_at
        holder.tvTime?.text = time
        holder.tvUserName?.text = create_by
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvUserName: TextView? = null
        var tvDate: TextView? = null
        var tvTime: TextView? = null

        init {
            // The title is shown in the view with id tvMessage, and the message in the view with
            // id tvDescription.
            tvTitle = view.findViewById(R.id.tvMessage)
            tvMessage = view.findViewById(R.id.tvDescription)
            tvUserName = view.findViewById(R.id.tvUserName)
            tvDate = view.findViewById(R.id.tvDate)
            tvTime = view.findViewById(R.id.tvTime)
        }
    }
}
