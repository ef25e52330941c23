/*
 * Shows a list of SingleWp rows in a RecyclerView. Tapping a row opens an options dialog whose
 * buttons pass the row position and an action string to the onActivityAdapterClick listener.
 * Callers push data with updateList and set the edit flag and day label with isCanEdit and
 * isActivityDat. Those values are read at bind or tap time, so setting them after binding only
 * affects later binds or dialogs. Trash opens the shared AddCommentDialog and the reschedule
 * action opens the shared ReScheduleDialog; both are created once with the adapter and reused.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleWp
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplay
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog

import java.util.ArrayList

class WpAdapter(
    activity: Activity,
    onCLick: onActivityAdapterClick
) : RecyclerView.Adapter<WpAdapter.ViewHolder>() {
    internal var activity: Activity? = activity
    internal var context: Context? = activity

    /**
     * Only the value "0" counts as read-only in showActivityOptions; the empty default and any
     * other string leave the edit options visible.
     */
    private var isCanEdit = ""
    /**
     * Text shown in tvDayText; the same value is written on every row.
     */
    private var activityDay = ""
    private var arrayList: ArrayList<SingleWp> = ArrayList()
    private var constants = Constant()
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(
        context
    )
    private var myPreferences = MyPreferences(
        context!!
    )
    private var onItemClick: onActivityAdapterClick? = onCLick
    /**
     * Built once from the context and reused for every trash tap rather than created per dialog.
     */
    private var addCommentDailog: AddCommentDialog? = AddCommentDialog(context!!)
    private var reScheduleDialog: ReScheduleDialog? = ReScheduleDialog(context!!)
    private var screeWidth: Int = getScreenWidth(context!!)

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up at the next bind; notifyDataSetChanged rebinds every row.
     */
    fun updateList(list: ArrayList<SingleWp>) {
        arrayList = list
        notifyDataSetChanged()
    }

    fun isCanEdit(edit: String) {
        isCanEdit = edit
    }
    fun isActivityDat(value: String) {
        activityDay = value
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.inflate_wtp_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val row = arrayList?.get(holder.adapterPosition)
        // The label defaults to "Event" for any activity_type outside the four matched values,
        // including a null row or type.
        var activity = "Event"
        when (row?.activity_type) {
            "visits" -> {
                activity = "Visit"
            }
            "vc" -> {
                activity = "VC"
            }
            "calls" -> {
                activity = "Call"
            }
            "email" -> {
                activity = "Email"
            }
        }


        holder.tvAccount?.text = row?.acc_id_text_show
        holder.tvDate?.text =
            checkStringIsDateOrNotDisplay(convertUtcdateToTargetDeviceDate(row?.date_from))
        holder.tvPurpose?.text = row?.purpose
        holder.tvType?.text = activity
        holder.tvTitle?.text = row?.title
        holder.tvLeadDeal?.text = row?.lead_id_text_show
        holder.tvDayText?.text = activityDay
        holder.tvDistrict?.text = row?.district_text_show

        // Reads the row again at the holder's current position when tapped instead of reusing the
        // bound row, so the dialog acts on whatever item now sits at that position.
        holder.view?.setOnClickListener {
            val wtp = arrayList?.get(holder.adapterPosition)!!

            showActivityOptions(wtp, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    private fun showActivityOptions(
        wtp: SingleWp,
        pos: Int
    ) {

        // The dialog width is 80% of the screen: for a 1080 px screen, 1080 - 216 = 864 px, with
        // the height wrapping its content.
        val screenWidth: Int = getScreenWidth(context!!)
        val dialogWidth: Int = screenWidth - (screenWidth * 20) / 100

        val activityChooseDialog = Dialog(context!!)
        // The title feature must be requested before setContentView; the transparent background
        // lets the layout's own shape show.
        activityChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activityChooseDialog.setContentView(R.layout.dialog_activity_options_popup)
        activityChooseDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activityChooseDialog.window!!.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        activityChooseDialog.setCancelable(true)
        activityChooseDialog.show()

        // Rows with an empty activity_id turn the reschedule button into "Remove" and hide View
        // and Trash; when editing is off, Edit is hidden too and the button becomes "View". Rows
        // with an id keep all four buttons unless editing is off, which leaves only View.
        if (wtp.activity_id.isEmpty()) {
            activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule)?.text = "Remove"
            activityChooseDialog.findViewById<TextRegular>(R.id.tvView)?.visibility =
                View.GONE
            activityChooseDialog.findViewById<TextRegular>(R.id.tvTrash)?.visibility =
                View.GONE
            if (isCanEdit == "0") {
                activityChooseDialog.findViewById<TextRegular>(R.id.tvEdit)?.visibility =
                    View.GONE
                activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule)?.text = "View"
            }
        } else {
            if (isCanEdit == "0") {
                activityChooseDialog.findViewById<TextRegular>(R.id.tvTrash)?.visibility =
                    View.GONE
                activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule)?.visibility =
                    View.GONE
                activityChooseDialog.findViewById<TextRegular>(R.id.tvEdit)?.visibility =
                    View.GONE
            }
        }

        // Each button handler passes the pos captured when the dialog opened, not a fresh adapter
        // position.
        activityChooseDialog.findViewById<TextRegular>(R.id.tvView).setOnClickListener {
            onItemClick?.onItemClick(pos, "view")
            activityChooseDialog.dismiss()
        }
        activityChooseDialog.findViewById<TextRegular>(R.id.tvEdit).setOnClickListener {
            onItemClick?.onItemClick(pos)
            activityChooseDialog.dismiss()
        }
        activityChooseDialog.findViewById<TextRegular>(R.id.tvTrash).setOnClickListener {
            activityChooseDialog.dismiss()
            // Positional argument array for AddCommentDialog.openDialog; the slot order is what
            // that dialog reads, so entries must not be reordered.
            val bundle_data = arrayOf(
                wtp.activity_id,
                "",
                wtp.activity_type,
                "",
                "wp_trash",
                makeRedComment("Trash")
            )
            // The listener is told about the trash action before the comment dialog opens.
            onItemClick?.onItemClick(pos, "trash")
            addCommentDailog?.openDialog(bundle_data as Array<Any?>)
        }
        activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule).setOnClickListener {
            // The action is chosen from the button's current label, set earlier in this method,
            // compared case-insensitively. "View" forwards "view" and returns early, "Remove"
            // forwards "remove", and any other label opens the reschedule dialog.
            if(activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule)?.text.toString()
                    .equals("view", true)){
                onItemClick?.onItemClick(pos, "view")
                activityChooseDialog.dismiss()
                return@setOnClickListener
            }
            if(activityChooseDialog.findViewById<TextRegular>(R.id.tvReSchedule)?.text.toString()
                    .equals("remove", true)){
                onItemClick?.onItemClick(pos, "remove")
            }else {

                // Follows the same positional convention as the trash array, with the reschedule
                // marker in the fifth slot; the probable purchase date is passed as a separate
                // named argument.
                val bundle_data = arrayOf<Any?>(
                    wtp.activity_id,
                    wtp.activity_type,
                    null,
                    null,
                    "wp_adapter_re_schedule",
                    makeRedComment("Re Schedule")
                )
                reScheduleDialog?.openDialog(bundle_data, probablePurchaseDate = wtp.probable_purchase_date)

            }
            onItemClick?.onItemClick(pos, "trash")
            activityChooseDialog.dismiss()
        }
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses a holder from one
     * position at another and inflates one per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's text views once at creation so binding does not search the layout again.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var tvPurpose: TextView? = convertView.findViewById(R.id.tvPurpose)
        var tvAccount: TextView? = convertView.findViewById(R.id.tvAccount)
        var tvType: TextView? = convertView.findViewById(R.id.tvType)
        var tvDate: TextView? = convertView.findViewById(R.id.tvDate)
        var tvTitle: TextView? = convertView.findViewById(R.id.tvTitle)
        var tvLeadDeal: TextView? = convertView.findViewById(R.id.tvLeadDeal)
        var tvDistrict: TextView? = convertView.findViewById(R.id.tvDistrict)
        var tvDayText: TextView? = convertView.findViewById(R.id.tvDayText)
    }
}
