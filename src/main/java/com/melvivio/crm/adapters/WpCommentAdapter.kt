/*
 * Shows a list of SingleComment entries, each with its comment rendered as HTML, the author name
 * and a formatted creation stamp. The list starts empty and is replaced whole by updateAdapter,
 * which redraws every row. On each bind the comment text goes either to a WebView or to a
 * TextView, depending on the platform level. The other view is hidden, so a reused holder never
 * shows both.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleComment
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.MyPreferences

import java.util.ArrayList

class WpCommentAdapter(
        context: Context) :
        RecyclerView.Adapter<WpCommentAdapter.ViewHolder>() {

    internal var context: Context? = context
    private  var notificationList: ArrayList<SingleComment>? = null
    private  var layoutInflater: LayoutInflater? = null
    private  var myPreferences: MyPreferences? = null


    init {
        notificationList = ArrayList()
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)

    }

    fun updateAdapter(notdata: ArrayList<SingleComment>) {
        notificationList = notdata
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view: View
            view = this.layoutInflater?.inflate(R.layout.inflate_wp_comment, viewGroup, false)
                ?: throw NullPointerException()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

         // Line breaks become <br/> so they survive HTML rendering, which would otherwise fold
         // them into spaces; a null comment makes either branch below throw.
         val strMessage = notificationList?.get(holder.adapterPosition)?.comment?.replace("\n", "<br/>")

          // Older platforms render the comment HTML in a WebView, newer ones in a TextView
          if(Build.VERSION.SDK_INT <= 23) {

              holder.tvWebView?.visibility = View.VISIBLE
              holder.tvMessage?.visibility = View.GONE

            holder.tvWebView?.loadDataWithBaseURL(null, strMessage ?: throw NullPointerException(), "text/html", "UTF-8", null)

            // Returning true consumes every touch, so the WebView neither scrolls nor reacts to
            // taps inside the list.
            holder.tvWebView?.setOnTouchListener(object : View.OnTouchListener {
                  override fun onTouch(v: View, event: MotionEvent): Boolean {

                          return true
                }
            })
        } else {
              holder.tvWebView?.visibility = View.GONE
              holder.tvMessage?.visibility = View.VISIBLE

              // Flag 0 is the legacy parsing mode, which separates block-level elements with blank
              // lines.
              holder.tvMessage?.text = androidx.core.text.HtmlCompat.fromHtml(strMessage ?: throw NullPointerException(), 0)
        }


        holder.tvBy?.text = Html.fromHtml(this.notificationList?.get(holder.adapterPosition)?.by_name)
        // create_at is passed to changeUtcDateIntoLocalTime with a pattern giving day/month/year,
        // a 12-hour clock and an AM/PM marker.
        holder.tvDate?.text = changeUtcDateIntoLocalTime(this.notificationList?.get(holder.adapterPosition)?.create_at, "dd/MM/yyyy hh:mm aa")
    }

    /**
     * Each position is its own view type, so holders are reused only at the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun getItemCount(): Int {
        return notificationList?.size ?: throw NullPointerException()
    }

    inner class ViewHolder(convertView: View): RecyclerView.ViewHolder(convertView) {

        var view: View? = null
        var tvDate: TextView? = null
        var tvBy : TextView? = null
        var tvWebView : WebView ? =null
        var tvMessage : TextView ? =null


        init {
            tvDate    = convertView.findViewById(R.id.tvDate)
            tvBy      = convertView.findViewById(R.id.tvBy)
            tvWebView = convertView.findViewById(R.id.tvWebView)
            tvMessage = convertView.findViewById(R.id.tvMessage)
            view = convertView


        }
    }
}
