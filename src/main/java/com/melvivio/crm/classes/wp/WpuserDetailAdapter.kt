/*
 * Binds a list of SingleWp records to RecyclerView rows that show account, dates, purpose, type,
 * participants and a four-entry status spinner, and turns a status pick into an update request
 * through the owning fragment. Picking On Hold or Reject opens the fragment's comment dialog
 * first, while picking Approved calls callApiOnSingleStatusUpdate directly. Before each request
 * the adapter registers itself on the default EventBus and counts the request in pendingUpdates. A
 * "wp_updateData" event then writes the new status into the row, and when the count reaches zero,
 * through an event or a cancelled dialog, the adapter unregisters. Row taps go to the
 * onActivityAdapterClick callback.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.internal.LinkedTreeMap
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.onActivityAdapterClick
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleWp
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeUtcWaliDateMMddYYYY
import com.melvivio.crm.Utils.changeUtcWaliDay
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplay
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.classes.wp.WpDetail.WpUserDetailFragment
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WpuserDetailAdapter(
    activity: Activity,
    fragment: WpUserDetailFragment,
    onCLick: onActivityAdapterClick,
    isJunnior: String
) : RecyclerView.Adapter<WpuserDetailAdapter.ViewHolder>() {
    /**
     * Starts as an empty list so the !! in getItemCount holds before updateList is first called;
     * updateList keeps the caller's list by reference.
     */
    private var arrayList: ArrayList<SingleWp>? = ArrayList()
    internal var fragment: WpUserDetailFragment
    internal var activity: Activity
    internal var context: Context
    private var constants: Constant
    private var layoutInflater: LayoutInflater
    private lateinit var myPreferences: MyPreferences
    private var onItemClick: onActivityAdapterClick? = null
    /**
     * Holds the constructor's isJunnior value; when it equals "no" in any case, every row's
     * spinner is locked.
     */
    private var isSenior = ""
    private var addCommentDailog: AddCommentDialog
    /**
     * Spinner index of the row's status before the latest pick, read from the spinner tag and
     * handed to the comment dialog.
     */
    var lastSelectedSpinnerValue: Int? = 0
    private var reScheduleDialog: ReScheduleDialog
    /**
     * Order matters: indices 0 to 3 are the positions set in onBindViewHolder and mapped back to
     * codes in onItemSelected, so reordering would break the code mapping.
     */
    var statusList = ArrayList<String>()
    /**
     * Number of sent status requests whose result event or dialog cancel has not yet arrived; the
     * adapter stays subscribed to EventBus while it is above zero.
     */
    private var pendingUpdates = 0

    /**
     * Used when a comment dialog is cancelled; the count never drops below zero, and at zero the
     * adapter stops receiving events.
     */
    private fun releaseUpdate() {
        if (pendingUpdates > 0) pendingUpdates--
        if (pendingUpdates == 0) EventBus.getDefault().unregister(this)
    }

    /**
     * Replaces the backing list and redraws every row.
     */
    fun updateList(list: ArrayList<SingleWp>) {
        arrayList = list
        notifyDataSetChanged()
    }

    init {
        this.fragment = fragment
        this.activity = activity
        context = activity
        constants = Constant()
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
        onItemClick = onCLick
        isSenior = isJunnior
        addCommentDailog = AddCommentDialog(context)
        reScheduleDialog = ReScheduleDialog(context)
        statusList.add("Awaiting Approval")
        statusList.add("Approved")
        statusList.add("On Hold")
        statusList.add("Reject")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateSingleData(event: AnyEvent) {
        // event.data is expected as [adapter position (Int), new status code (String)]. After the
        // row is updated the adapter unregisters once no sent update still awaits its result.
        if (event.check == "wp_updateData") {
            (event.data as Array<*>).let { os ->
                val wp = arrayList!![os[0] as Int]
                // Rebinding through notifyItemChanged reapplies the lock rules, so a new status
                // "3", for example, shows Reject at index 3 and disables the spinner.
                wp.status = os[1] as String
                notifyItemChanged(os[0] as Int)
                if (pendingUpdates > 0) pendingUpdates--
                if (pendingUpdates == 0) EventBus.getDefault().apply {
                    this.unregister(this@WpuserDetailAdapter)
                    unregister(Unit)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = layoutInflater.inflate(
            R.layout.inflate_user_wtp_item, viewGroup, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentWp = arrayList?.get(holder.adapterPosition)
        // A null or unlisted activity_type is shown as "Event".
        val activityType = when (currentWp?.activity_type) {
            "calls" -> "Call"
            "visits" -> "Visit"
            "email" -> "Email"
            "vc" -> "VC"
            else -> "Event"
        }

        holder.tvAccount?.text = currentWp?.acc_id_text_show

        holder.tvDate?.text = changeUtcWaliDateMMddYYYY(currentWp?.date_from)

        holder.tvPurpose?.text = currentWp?.purpose
        holder.tvType?.text = activityType
        holder.tvTitle?.text = currentWp?.title

        holder.tvLeadDeal?.text = currentWp?.lead_id_text_show
        holder.tvDistrict?.text = currentWp?.district_text_show

        holder.tvCreated?.text = checkStringIsDateOrNotDisplay(currentWp?.createon)
        holder.tvCreatedBy?.text = currentWp?.createby

        holder.tvDay?.text = changeUtcWaliDay(currentWp?.date_from)

        holder.tvCompany?.text = currentWp?.uc_name

        holder.statusSpn?.let { statusSpn ->
            val adapter = ArrayAdapter(activity, R.layout.inflate_small_spinner_item, statusList)
            // Set to the row position first, then overwritten below with the spinner index of the
            // row's status.
            statusSpn.tag = position
            statusSpn.adapter = adapter
            Log.e("is senrion----->", isSenior)
            // Holders are reused, so any lock left by a previously bound row is cleared before
            // this row's rules are applied.
            statusSpn.isClickable = true
            statusSpn.setOnTouchListener(null)
            // A touch listener that returns true consumes every touch, so the spinner cannot open;
            // setting isClickable alone is not relied on.
            if (isSenior.equals("no", true)) {
                statusSpn.isClickable = false
                statusSpn.setOnTouchListener { _, _ ->
                    true
                }
            }
            when {
                currentWp!!.status.equals("1", true) -> {
                    statusSpn.tag = 0
                    statusSpn.setSelection(0)

                }
                currentWp.status.equals(
                    "4",
                    true
                ) -> {
                    statusSpn.tag = 1
                    statusSpn.setSelection(1)
                    statusSpn.isClickable = false
                    statusSpn.setOnTouchListener { _, _ ->
                        true
                    }
                }

                currentWp.status.equals("2", true) -> {
                    statusSpn.tag = 2
                    statusSpn.setSelection(2)

                }
                currentWp.status.equals("3", true) -> {
                    statusSpn.tag = 3
                    statusSpn.setSelection(3)
                    statusSpn.isClickable = false
                    statusSpn.setOnTouchListener { _, _ ->
                        true
                    }

                }
                currentWp.status.equals("5", true) -> {
                    statusSpn.tag = 1
                    statusSpn.setSelection(1)
                    statusSpn.isClickable = false
                    statusSpn.setOnTouchListener { _, _ ->
                        true
                    }
                }
            }




            // Attached after setSelection, yet the spinner may still report the bound selection
            // once laid out, which the guard in onItemSelected filters out.
            statusSpn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // The tag still holds the index set at bind time, so this is the value to
                    // restore if the change is cancelled.
                    lastSelectedSpinnerValue = holder.statusSpn!!.tag as Int?
                    var statusValue = "1"

                    val selectedStatusValue = currentWp?.status!!
                    val selectedStatus = statusList[position]
                    // Maps the picked label back to its status code; the "1" default covers index
                    // 0.
                    when {
                        selectedStatus.equals("Awaiting Approval", true) -> statusValue = "1"
                        selectedStatus.equals(
                            "Approved",
                            true
                        ) -> statusValue = "4"
                        selectedStatus.equals("Reject", true) -> statusValue = "3"
                        selectedStatus.equals("On Hold", true) -> statusValue = "2"
                    }

                    // Nothing is sent for Awaiting Approval, for a pick equal to the current code,
                    // or when the status is "5". Example: a row with status "2" binds at index 2,
                    // the spinner reports index 2, statusValue becomes "2" and matches, so no
                    // request goes out; a "5" row binds at index 1, which maps to "4", and only
                    // the "5" test stops it.
                    if (position != 0 && selectedStatusValue != statusValue && selectedStatusValue != "5") {
                        // EventBus throws when a subscriber registers twice, so while a request is
                        // already pending the exception is swallowed and the existing subscription
                        // is kept.
                        try {
                            EventBus.getDefault().register(this@WpuserDetailAdapter)
                        } catch (e: Exception) {
                        }
                        // Incremented before the dialog opens or the request goes out, so a later
                        // event or cancel can decrement it.
                        pendingUpdates++
                        if (statusValue == "3" || statusValue == "2") {
                            // Packs the request fields for the comment dialog, with the old status
                            // code third and the row position last.
                            val obj = arrayOf<Any?>(
                                statusValue,
                                "",
                                selectedStatusValue,
                                currentWp.activity_id,
                                "wp_single_hold_reject",
                                currentWp.u_dataid,
                                currentWp.activity_type,
                                holder.adapterPosition
                            )
                            fragment.addCommentDialog?.openDialog(
                                obj,
                                "0",
                                (object : FormAdapter.cancelDialogCalled {
                                    // On cancel the spinner returns to the given index and the
                                    // pending count is released, which may unregister the adapter.
                                    override fun setLastValue(last: Int) {
                                        Log.e("-----", last.toString())
                                        holder.statusSpn?.setSelection(last)
                                        releaseUpdate()
                                    }
                                }),
                                lastSelectedSpinnerValue!!
                            )
                        } else {
                            // Approved is the only label that reaches this branch, and it is sent
                            // without a comment.
                            fragment.callApiOnSingleStatusUpdate(
                                statusValue,
                                selectedStatusValue,
                                currentWp.activity_id,
                                currentWp.u_dataid,
                                "",
                                currentWp.activity_type,
                                holder.adapterPosition
                            )
                        }
                    }
                }
            }

        }
        // Gson parses untyped JSON objects into LinkedTreeMap, so each participant is read by its
        // "name" key. An empty list clears the text.
        val participantList = currentWp?.participants as ArrayList<LinkedTreeMap<String, Any>>
        // Names are joined with a trailing comma each: names A and B build "A,B,", which goes
        // through removeCommaFromLastPos before display.
        if (participantList.isNotEmpty()) {
            var participant = ""
            participantList.forEach {
                participant += it["name"]
                participant += ","
            }
            holder.tvParticipant?.text = participant.removeCommaFromLastPos()
        } else {
            holder.tvParticipant?.text = ""
        }

        // Reads the adapter position at click time rather than the bound one, so the callback gets
        // the row's current index.
        holder.view?.setOnClickListener {
            onItemClick?.onItemClick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        // The !! never fails, because both the initializer and updateList assign a non-null list.
        return arrayList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position
    }

    /**
     * Looks up each row view once per inflated layout; the fields are nullable and are written
     * with safe calls in onBindViewHolder.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tvPurpose: TextView? = null
        var tvType: TextView? = null
        var tvTitle: TextView? = null
        var tvLeadDeal: TextView? = null
        var tvDistrict: TextView? = null
        var tvDate: TextView? = null
        var tvCreated: TextView? = null
        var tvCreatedBy: TextView? = null
        var tvAccount: TextView? = null
        var tvParticipant: TextView? = null
        var tvCompany: TextView? = null
        var tvDay: TextView? = null
        /**
         * The whole row, used as the tap target in onBindViewHolder.
         */
        var view: View? = convertView
        var statusSpn: Spinner? = null

        init {
            tvPurpose = convertView.findViewById(R.id.tvPurpose)
            tvAccount = convertView.findViewById(R.id.tvAccount)
            tvType = convertView.findViewById(R.id.tvType)
            tvDate = convertView.findViewById(R.id.tvDate)
            tvTitle = convertView.findViewById(R.id.tvTitle)
            tvLeadDeal = convertView.findViewById(R.id.tvLeadDeal)
            tvDistrict = convertView.findViewById(R.id.tvDistrict)
            tvCreatedBy = convertView.findViewById(R.id.tvCreatedBy)
            tvCreated = convertView.findViewById(R.id.tvCreated)
            tvParticipant = convertView.findViewById(R.id.tvParticipant)
            tvCompany = convertView.findViewById(R.id.tvCompany)
            tvDay = convertView.findViewById(R.id.tvDay)
            statusSpn = convertView.findViewById(R.id.statusSPN)
        }
    }
}
