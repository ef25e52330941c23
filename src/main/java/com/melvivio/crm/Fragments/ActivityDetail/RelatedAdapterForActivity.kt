/*
 * Builds an accordion of related sections for an activity detail screen. Each row shows a label
 * with an optional count, a nested non-scrolling list of document or timeline entries, and an add
 * button. Tapping a label clears openTab on every other row, toggles its own, rebinds the list and
 * posts the label's screen offset through EventBus. The add button reads the row's value from its
 * tag and, for documents or comments, starts a screen for result with the item id and slug as
 * extras.
 */
package com.melvivio.crm.Fragments.ActivityDetail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.CommonEvent
import com.melvivio.crm.Fragments.ActivityDetail.activity_detail_adapters.ActivityDocumentAdapter
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.adapters.ActivityTimelineAdapter
import com.melvivio.crm.classes.AddNoteScreen
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.pojo.RelatedDataForActivity

import org.greenrobot.eventbus.EventBus

/**
 * dataId is passed to the document adapter and into each add-screen intent, and must be non-null
 * once a row has documents. slugValue is a mutable field that the documents action overwrites.
 */
class RelatedAdapterForActivity(context: Context, private var dataId: String?, private var slugValue: String?, menuList: ArrayList<RelatedDataForActivity>) : RecyclerView.Adapter<RelatedAdapterForActivity.ViewHolder>()
{
    internal var context: Context? = context
    private var arrayList: ArrayList<RelatedDataForActivity>? = null
    private val layoutInflater: LayoutInflater?
    private var recyclerView: RecyclerView? = null
    private val myPreferences: MyPreferences
    private var constants: Constant? = null
    private var activity: AppCompatActivity? = null

    init {
        constants = Constant()
        // The context must be an AppCompatActivity, or this cast throws; the activity both starts
        // the add screens and feeds the nested adapters.
        this.activity = context as AppCompatActivity?
        this.arrayList = menuList
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    /**
     * Keeps the caller's list by reference and rebinds every row.
     */
    fun updateList(arrayList: ArrayList<RelatedDataForActivity>)
    {
        this.arrayList = arrayList
        this.notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView)
    {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RelatedAdapterForActivity.ViewHolder
    {
        val view = layoutInflater!!.inflate(R.layout.inflate_detail_tab, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RelatedAdapterForActivity.ViewHolder, position: Int)
    {
        // The row is read by holder.adapterPosition, not by the position argument.
        val arrayList = this.arrayList?.get(holder.adapterPosition) as RelatedDataForActivity


        val value = arrayList.value
        // Timeline rows get no add button; every other value shows one.
        if (value.equals("Timeline", ignoreCase = true))
        {
            holder.ivAdd?.visibility = View.GONE
        }
        else
        {
            holder.ivAdd?.visibility = View.VISIBLE
        }


        // An empty openTab collapses the nested list. A non-empty value leaves the visibility the
        // view already has.
        if (this.arrayList?.get(holder.adapterPosition)!!.openTab == "")
            holder.recycleLay?.visibility = View.GONE


        // The click handler below reads this tag to choose which screen to open.
        holder.ivAdd?.tag = value

        // For example, value "Documents" with listCount "3" gives "Documents (3)", and an empty
        // count gives "Documents".
        holder.tvLabel?.text = if (arrayList.listCount.length == 0) value else value + " " + "(" + arrayList.listCount + ")"
        holder.tvNoData?.text = "No $value" + " Found"


        // The nested list uses reverse layout and refuses scrolling both ways, so the outer list
        // handles all scrolling.
        holder.recyclerView?.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        {
            override fun canScrollVertically(): Boolean
            {
                return false
            }

            override fun canScrollHorizontally(): Boolean
            {
                return false
            }
        }

        ViewCompat.setNestedScrollingEnabled(holder.recyclerView!!, false)
        // Cleared first so a recycled view does not keep the previous row's adapter when both
        // lists are empty.
        holder.recyclerView?.adapter = null

        // listDocument and listTimeline must be non-null. If both have items, the timeline adapter
        // set below replaces this one.
        if (arrayList.listDocument!!.size > 0)
        {
            holder.recyclerView?.adapter = ActivityDocumentAdapter(activity!!, arrayList.listDocument!!, dataId!!)
        }

        if (arrayList.listTimeline!!.size > 0)
        {
            holder.recyclerView?.adapter = ActivityTimelineAdapter(activity!!, arrayList.listTimeline!!)
        }

        //dividers added
        val dividerItemDecoration: DividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The divider drawable must resolve, or the non-null assertion below throws.
        val drawable: Drawable? = ContextCompat.getDrawable(context!!, R.drawable.divider_tab_recycler)

        dividerItemDecoration.setDrawable(drawable!!)

        // Once per row: every bind would add another divider.
        if (holder.recyclerView?.itemDecorationCount == 0) holder.recyclerView?.addItemDecoration(dividerItemDecoration)


        holder.tvLabel?.setOnClickListener {
            // The label's screen position is captured before the rebind below can move it.
            val location = IntArray(2)
            holder.tvLabel?.getLocationOnScreen(location)


            // Collapses every other row, so at most the tapped row stays open.
            this.arrayList?.let {
                for ((i, relatedDataForActivity) in it.withIndex())
                {
                    if (holder.adapterPosition != i)
                    {
                        relatedDataForActivity.openTab = ""
                    }
                }
            }

            try
            {
                // Toggles between "this" (open) and "" (closed).
                if (this.arrayList?.get(holder.adapterPosition)!!.openTab == "this")
                {
                    this.arrayList?.get(holder.adapterPosition)!!.openTab = ""
                }
                else
                {
                    this.arrayList?.get(holder.adapterPosition)!!.openTab = "this"

                }


            }
            catch (ex: Exception)
            {

            }
            notifyDataSetChanged()
            // Shown at once on this holder. The rebind requested above hides it again when the
            // toggle closed the row.
            holder.recycleLay?.visibility = View.VISIBLE
            // For example, a label at y = 900 with height 60 gives 900 - 120 = 780, posted as a
            // string.
            var scrollPos = location[1] - (holder.tvLabel?.height!! * 2)           //to get appropriate scroll with respect to tab height
            EventBus.getDefault().post(CommonEvent(scrollPos.toString()))
        }


        holder.ivAdd?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                //only documents and comments open an add screen
                when (holder.ivAdd?.tag.toString().toLowerCase())
                {
                    "documents" ->
                    {
                        // Because slugValue is a field, it stays "activity" for later taps on any
                        // row.
                        slugValue = "activity"
                        val uploadIntent = Intent(context, UploadAttachments::class.java)
                        startAddTask(uploadIntent)
                    }
                    "comments" ->
                    {
                        val commentIntent = Intent(context, AddNoteScreen::class.java)
                        commentIntent.putExtra("type", "activity")
                        startAddTask(commentIntent)
                    }
                }
            }

            // Adds the item id and slug under the keys from Constant, then starts the screen with
            // request code 1. The result goes back to the hosting activity.
            private fun startAddTask(taskIntent: Intent)
            {

                taskIntent.putExtra(constants?.itemId, dataId)
                taskIntent.putExtra(constants?.itemName, slugValue)
                if (activity != null)
                {
                    activity?.startActivityForResult(taskIntent, 1)
                }


            }
        })

    }

    override fun getItemCount(): Int
    {

        // The list is set in init and by updateList, so it is non-null here.
        return arrayList!!.size
    }

    override fun getItemViewType(position: Int): Int
    {
        // Each position is its own view type, so a ViewHolder is only reused for the same
        // position.
        return position
    }

    /**
     * Inner so it can use the adapter's activity when tinting the add icon.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var tvLabel: TextView? = null
        var tvNoData: TextView? = null
        var ivAdd: ImageView? = null
        var recycleLay: RelativeLayout? = null
        var recyclerView: RecyclerView? = null

        init {
            tvLabel = convertView.findViewById(R.id.tvLabel)
            tvNoData = convertView.findViewById(R.id.tvNoData)
            ivAdd = convertView.findViewById(R.id.ivAdd)
            recycleLay = convertView.findViewById(R.id.recycleLay)
            recyclerView = convertView.findViewById(R.id.recyclerView)
            // Older devices get a separate plus drawable, and newer ones have ic_plus recolored
            // through changeSvgColor.
            if (isKitkatOrBelow()) {
                ivAdd?.setImageResource(R.drawable.ic_plus_below)
            } else {
                activity?.let { changeSvgColor(it, ivAdd!!, R.drawable.ic_plus) }
            }

        }


    }
}
