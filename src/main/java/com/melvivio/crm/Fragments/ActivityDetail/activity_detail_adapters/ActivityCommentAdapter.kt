/*
 * Shows a list of comments in a RecyclerView, one row per comment with its date, author, message
 * and an optional type icon. The activity calls updateList to swap in a new list, and each row is
 * then filled in by onBindViewHolder. Message HTML is shown in a WebView on API 23 and lower, and
 * as formatted text in a TextView on newer versions. The constructor's context must be an
 * AppCompatActivity.
 */
package com.melvivio.crm.Fragments.ActivityDetail.activity_detail_adapters

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleComment
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.MyPreferences

class ActivityCommentAdapter(context: Context) : RecyclerView.Adapter<ActivityCommentAdapter.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    internal var context: Context
    private var activity: AppCompatActivity? = null
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    private var constants: Constant? = null
    private var arrayList: ArrayList<SingleComment>? = null

    init {
        this.context = context
        this.arrayList = java.util.ArrayList<SingleComment>()
        constants = Constant()
        // The cast throws ClassCastException if the context is not an AppCompatActivity.
        this.activity = context as AppCompatActivity
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)
    }

    /**
     * Keeps the caller's list reference rather than a copy, and redraws every row; later edits to
     * that list only show after another notify.
     */
    fun updateList(arrayList: ArrayList<SingleComment>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvDate: TextView? = null
        var tvBy: TextView? = null
        var tvWebView: WebView? = null
        var tvMessage: TextView? = null
        var ivActivityType: ImageView? = null

        init {
            tvDate = view.findViewById(R.id.tvDate)
            tvBy = view.findViewById(R.id.tvBy)
            tvWebView = view.findViewById(R.id.tvWebView)
            tvMessage = view.findViewById(R.id.tvMessage)
            ivActivityType = view.findViewById(R.id.ivActivityType)
        }
    }

    /**
     * Returning the position gives every row its own view type, so holders are not reused across
     * positions; onCreateViewHolder ignores the type and inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }



    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.inflate_wp_comment, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val comment = arrayList?.get(holder.adapterPosition)
        // Newlines become HTML breaks so they survive rendering, e.g. "a\nb" becomes "a<br/>b"; a
        // null comment makes the !! calls below throw.
        var activityMessage = comment?.comment?.replace("\n", "<br/>")

        // Only one of the WebView and the TextView is visible for a row.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            holder.tvWebView?.visibility = View.VISIBLE;
            holder.tvMessage?.visibility = View.GONE;
            Log.e("-webview Adap---->", "------")

            holder.tvWebView?.loadDataWithBaseURL(null, activityMessage!!, "text/html", "UTF-8", null)
            // The listener returns true, so it consumes every touch.
            holder.tvWebView?.setOnTouchListener(View.OnTouchListener { v, event -> true })//Disable user interactions
        } else {
            Log.e("-text activityAdap---->", "------")
            holder.tvWebView?.visibility = View.GONE;
            holder.tvMessage?.visibility = View.VISIBLE;
            holder.tvMessage?.setText(constants?.fromHtml(activityMessage!!))
        }

        holder.tvBy?.text = constants?.fromHtml(comment?.by_name!!)
        // Converts the UTC create_at into local time, shown as day/month/year with a 12-hour clock
        // and AM/PM marker.
        holder.tvDate?.text = changeUtcDateIntoLocalTime(comment?.create_at, "dd/MM/yyyy hh:mm aa")
        var activityType = comment?.type.makeNullToEmpty()

        // An empty type hides the icon; any other type shows the drawable picked by
        // getActivityType.
        if (activityType?.isNotEmpty()!!) {
            holder.ivActivityType?.visibility = View.VISIBLE
            holder.ivActivityType?.setImageResource(getActivityType(activityType!!))
        } else
            holder.ivActivityType?.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        // arrayList is set to a non-null list in init and updateList, so the !! holds.
        return arrayList!!.size
    }

    /**
     * "email" and "others" share one icon, while "vc" and any unknown type get a transparent
     * image, so the icon is shown but blank.
     */
    private fun getActivityType(type: String): Int {
        return when (type) {
            "calls" -> R.drawable.wp_call
            "email" -> R.drawable.wp_event
            "others" -> R.drawable.wp_event
            "visits" -> R.drawable.wp_visit
            "vc" -> R.drawable.transparent_image
            else -> return R.drawable.transparent_image
        }
    }
}
