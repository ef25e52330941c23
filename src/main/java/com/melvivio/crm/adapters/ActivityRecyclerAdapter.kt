/*
 * Binds a list of SingleActivity records into rows of inflate_notification_layout and opens
 * ActivityDetailScreen when a row is tapped. Each row shows the title, the purpose, the activity
 * date, the creation date with its creator, and an icon chosen by activity type. onBindViewHolder
 * hands every bind to setHolderValues. That method reads the item at the holder's adapter position
 * and attaches a single-click listener. The listener passes the tapped item to
 * openThisScreenAgain, which packs it into a Bundle for the detail screen.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.SingleActivity
import com.melvivio.crm.Utils.FontManager
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeTabListingToMMMDDYYYY
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.convertedUtcIntoDateMMddYYYY
import com.melvivio.crm.Utils.getDrawableAsperSlug
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.classes.details.ActivityDetailScreen

import java.util.ArrayList
import java.util.Locale

class ActivityRecyclerAdapter(context: Context, list: ArrayList<SingleActivity>, type: String, dataId: String) : RecyclerView.Adapter<ActivityRecyclerAdapter.ViewHolder>() {
    internal var context: Context?
    private val arrayList: ArrayList<SingleActivity>
    private val tabType:String
    private val layoutInflater: LayoutInflater
    private val myPreferences: MyPreferences
    private val getDataId: String

    /**
     * The caller's list is kept by reference and is not copied, so the caller's later edits show
     * up only after a notify call on this adapter. The inflater and preferences are built once
     * from the given context.
     */
    init {
        this.context = context
        this.arrayList = list
        this.getDataId = dataId
        this.tabType = type.lowercase(Locale.getDefault())
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    /**
     * Every row inflates the same layout, whatever viewType is passed in.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = layoutInflater.inflate(R.layout.inflate_notification_layout, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * The position argument is not used; setHolderValues reads holder.adapterPosition instead.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setHolderValues(holder)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Each field passes through makeNullToEmpty, so a null becomes an empty string before display.
     * Because of the second assignment, type ends up holding activity_type, and that value drives
     * the icon lookup and the log.
     */
    private fun setHolderValues(holder: ViewHolder) {
        var type:String
        // The font asset is loaded through FontManager on every bind and applied to tvIcon.
        val mfont = FontManager.getTypeface(context, "fontawesome-webfont.ttf")
        holder.tvIcon?.setTypeface(mfont)
        val title: String = arrayList[holder.adapterPosition].title.makeNullToEmpty()
        type = arrayList[holder.adapterPosition].description.makeNullToEmpty()
        val date_from: String = arrayList[holder.adapterPosition].date_from.makeNullToEmpty()
        val date_to: String = arrayList[holder.adapterPosition].date_to.makeNullToEmpty()
        var creatrby: String = arrayList[holder.adapterPosition].creatrby.makeNullToEmpty()
        type = arrayList[holder.adapterPosition].activity_type.makeNullToEmpty()
        val createon: String = arrayList[holder.adapterPosition].createon.makeNullToEmpty()
        val date_purpose: String = arrayList[holder.adapterPosition].purpose.makeNullToEmpty()
        // Visibility is reset on every bind, so the date row always shows for this list.
        holder.tvVisitDate?.visibility = View.VISIBLE
        holder.tvVisitDate?.text = "Activity Date : " + convertedUtcIntoDateMMddYYYY(date_from)
        Log.e("type------>",type)
        // When context is null, the let yields null and the image is cleared.
        holder.userImg?.setImageDrawable(context?.let { getDrawableAsperSlug(it, type) })
        val extractedDate: String = changeTabListingToMMMDDYYYY(createon)
        // fall back to the linked record's display text when no creator is set
        if (creatrby.isEmpty()) {
            creatrby = arrayList[holder.adapterPosition].u_dataid_text_show.makeNullToEmpty()
        }
        holder.tvTitle?.text = title
        holder.tvMessage?.text = date_purpose
        // For a creation date D and creator C, this renders as "D by C", with "by" in bold. If
        // creatrby and u_dataid_text_show are both empty, the text ends in " by ".
        holder.tvUser?.text = Html.fromHtml("$extractedDate<b> by </b>$creatrby")
        holder.tvNextSchedule?.visibility = View.GONE
        // The item is looked up again when the tap happens, so the listener uses the row's
        // position at click time rather than at bind time.
        holder.parentLayout?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val notificationBean = arrayList[holder.adapterPosition]
                openThisScreenAgain(notificationBean)
            }
        })
    }

    /**
     * The values go into a Bundle that is nested under the itemBundle extra. It carries the
     * activity id, and activity_type as the name. The email, phone and fill-id entries are empty
     * strings.
     */
    private fun openThisScreenAgain(notificationBean: SingleActivity) {
        val bundle = Bundle()
        var slug  = "the Slug Values when user click on Activity Cell->  ${notificationBean.activity_type}"
        println(slug)
        // activity_id must be non-null; otherwise the !! throws before anything is put into the
        // bundle.
        Log.e("actid--->",notificationBean.activity_id!!)

        bundle.putString(constant?.itemId, notificationBean.activity_id)
        bundle.putString(constant?.itemEmail, "")
        bundle.putString(constant?.itemPhone, "")
        bundle.putString(constant?.itemName, notificationBean.activity_type)
        bundle.putString(constant?.itemFillID, "")
        val intent = Intent(context, ActivityDetailScreen::class.java)
        intent.putExtra(constant?.itemBundle, bundle)
        // If context is null, no screen is started.
        context?.startActivity(intent)
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The holder looks up its views once, when it is created. A missing id leaves its field null,
     * and the ?. calls in setHolderValues then skip that view.
     */
    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvUser: TextView? = null
        var userImg: ImageView? = null
        var ivFile: ImageView? = null
        var tvIcon: TextView? = null
        var tvVisitDate: TextView? = null
        var tvNextSchedule: TextView? = null
        var parentLayout: RelativeLayout? = null

        init {
            tvTitle = view.findViewById(R.id.tvTitle)
            tvMessage = view.findViewById(R.id.tvMessage)
            tvUser = view.findViewById(R.id.tvUser)
            userImg = view.findViewById(R.id.userImg)
            ivFile = view.findViewById(R.id.ivFile)
            tvIcon = view.findViewById(R.id.tvIcon)
            tvVisitDate = view.findViewById(R.id.tvVisitDate)
            tvNextSchedule = view.findViewById(R.id.tvNextSchedule)
            parentLayout = view.findViewById(R.id.parentLayout)
            // userImg is made visible only here; later binds change only its drawable.
            userImg?.visibility = View.VISIBLE
        }
    }
}
