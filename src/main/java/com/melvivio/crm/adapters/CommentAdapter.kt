/*
 * Shows a list of comments, each with the comment's text rendered as HTML, its author, its local
 * last-modified time and an optional icon for its activity type. Callers replace the whole list
 * through updateAdapter, which redraws every row. On API 23 and lower each row shows the text in a
 * WebView that ignores touches; on newer versions it uses a TextView instead. Every position
 * reports its own view type, so a row view is reused only for the same position.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.SingleComment
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.makeNullToEmpty

class CommentAdapter(context: Context) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    internal var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences: MyPreferences = MyPreferences(context)
    /**
     * Starts as an empty list so getItemCount can read its size before updateAdapter is first
     * called.
     */
    private var notificationList: ArrayList<SingleComment>? = null

    init{
        notificationList=ArrayList<SingleComment>()
    }
    /**
     * Keeps a reference to the caller's list rather than a copy, then redraws every row.
     */
    fun updateAdapter(notdata: ArrayList<SingleComment>) {
        notificationList = notdata
        notifyDataSetChanged()

    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var tvMessage: TextView? = null
        var tvDate: TextView? = null
        var tvBy: TextView? = null
        var tvWebView: WebView? = null
        var ivActivityType: ImageView? = null

        init {

            tvMessage = convertView.findViewById(R.id.tvMessage)
            tvDate = convertView.findViewById(R.id.tvDate)
            tvBy = convertView.findViewById(R.id.tvBy)
            tvWebView = convertView.findViewById(R.id.tvWebView)
            ivActivityType = convertView.findViewById(R.id.ivActivityType)

        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {

        val convertView = layoutInflater!!.inflate(R.layout.inflate_wp_comment, viewGroup, false)
        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Reads the item at the holder's current adapter position rather than the index parameter
        // i.
        val comment = notificationList?.get(holder.adapterPosition)
        // HTML rendering does not turn line breaks into new lines, so each newline becomes a <br/>
        // tag first; a null note stays null, and the !! calls below then throw.
        val message = comment?.note?.replace("\n", "<br/>")

        // Exactly one of the two message views is visible: the WebView on API 23 and lower, the
        // TextView on newer versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            holder.tvWebView?.visibility = View.VISIBLE
            holder.tvMessage?.visibility = View.GONE
            holder.tvWebView?.loadDataWithBaseURL(null, message!!, "text/html", "UTF-8", null)

            // Consume touches so the WebView does not react to them
            holder.tvWebView?.setOnTouchListener { v, event -> true }

        } else {
            holder.tvWebView?.visibility = View.GONE
            holder.tvMessage?.visibility = View.VISIBLE
            holder.tvMessage?.text = constant?.fromHtml(message!!)

        }
        // The author name is also parsed as HTML, and a null noteby throws here.
        holder.tvBy?.text = constant?.fromHtml(comment?.noteby!!)
        // The pattern gives day/month/year with a 12-hour clock and an AM/PM marker.
        holder.tvDate?.text = changeUtcDateIntoLocalTime(comment?.lastmodify, "dd/MM/yyyy hh:mm aa")
        val type = makeNullToEmpty(comment?.type)
        println("ACTIVITY TYPE IS $type")
        // An empty type hides the icon, so the row takes no space for it.
        if (type?.isNotEmpty()!!){
            holder.ivActivityType?.visibility = View.VISIBLE
            holder.ivActivityType?.setImageResource(getActivityType(type))
        }else{
            holder.ivActivityType?.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return notificationList!!.size
    }

    /**
     * Maps the known type strings to drawables; any other non-empty type gets a transparent image,
     * so the icon stays visible but shows nothing.
     */
    private fun getActivityType(type: String): Int{
        return when (type) {
            "calls" -> {
                R.drawable.wp_call
            }
            "visits" -> {
                R.drawable.wp_visit
            }
            "others" -> {
                R.drawable.wp_event
            }
            else -> R.drawable.transparent_image
        }
    }
    /**
     * Returning the position gives each row its own view type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
