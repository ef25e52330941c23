/*
 * Shows pending activities in a RecyclerView, where each row has a status spinner offering
 * Pending, Closed, Re-Scheduled and Cancelled. The two spinner arrays are filled in init before
 * any row is bound. When a row is bound, its stored status id is mapped to a spinner position, and
 * that position is also saved as the spinner's tag. When the user picks a new status, the adapter
 * builds a six-slot argument array and opens either the comment dialog or the reschedule dialog;
 * picking Closed also notifies the ClosedStatusInformation listener. The reschedule flag and
 * lastSelectedSpinnerValue are single fields shared by every row, so whichever row was bound or
 * touched last decides their values.
 */
package com.melvivio.crm.classes.wp

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.Data
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeUtcWaliDateMMddYYYY
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.ReScheduleDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * onClick is told the adapter position, with 0, on every spinner selection. closed receives the
 * row's data only when Closed is picked.
 */
class PendingActivityAdapter(activity: Activity, private var onClick: SelectionClickListener, private var closed: ClosedStatusInformation) :
    RecyclerView.Adapter<PendingActivityAdapter.ViewHolder?>() {
    private var arrayList = ArrayList<Data>()
    /**
     * Parallel to spinnerIdArray: the label at index i corresponds to the id at index i. Both
     * arrays are replaced in makeCustomListForAdapter.
     */
    private var spinnerArray = arrayOfNulls<String>(4)
    private var spinnerIdArray = arrayOfNulls<String>(4)
    /**
     * Set from the spinner's tag when an item is selected, so it holds the position the row had
     * when it was bound. Dialog callbacks and the past-date rejection use it to move the spinner
     * back.
     */
    var lastSelectedSpinnerValue: Int? = 0
    /**
     * Gates the Re-Scheduled branch. Binding a row that is already Re-Scheduled clears it, and so
     * does picking Closed; a touch-down on any spinner sets it again. As a result, a position-2
     * selection that no touch preceded does not open the reschedule dialog.
     */
    var reschedule = true
    internal var activity: Activity? = activity
    internal var context: Context = activity
    private val constants: Constant = Constant()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val myPreferences: MyPreferences = MyPreferences(context)
    private var addCommentDailog: AddCommentDialog = AddCommentDialog(context)
    private var reScheduleDialog: ReScheduleDialog = ReScheduleDialog(context)
    private val screeWidth: Int = getScreenWidth(context);


    /**
     * Runs after the property initializers, so the labels and ids are in place before the first
     * bind.
     */
    init {
        makeCustomListForAdapter()
    }


    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes show
     * up here. notifyDataSetChanged rebinds every row.
     */
    fun updateList(list: ArrayList<Data>) {
        arrayList = ArrayList()
        this.arrayList = list
        notifyDataSetChanged()
    }

    /**
     * Returns the same instance the adapter reads from, not a snapshot.
     */
    fun getList(): ArrayList<Data> {

        return arrayList
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.inflate_pending_activity_item, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrayList?.get(holder.adapterPosition)

        holder.tvAccount?.text = data?.acc_id_text_show
        holder.tvPurpose?.text = data?.purpose
        holder.tvType?.text = data?.activity_type
        holder.tvActivityDate?.text =
            changeUtcWaliDateMMddYYYY(data?.date_from)
        holder.tv_lead_Deal?.text = data?.lead_id_text_show

        // A fresh SpinnerAdapter is created on every bind, so each row tracks its own selected
        // position.
        holder.statusSpinner?.adapter = SpinnerAdapter(
            context,
            R.layout.inflate_spinner_item, spinnerArray
        )

        Log.e("-----", makePosition(data?.activity_ongoing_status!!).toString())
        // activity_ongoing_status must be non-null or the !! throws. For example, status "3" maps
        // to position 2, which is Re-Scheduled.
        holder.statusSpinner?.setSelection(
            makePosition(
                data.activity_ongoing_status!!
            )
        )
        if (makePosition(data?.activity_ongoing_status!!) == 2)
            reschedule = false

        // The tag keeps the bound position, which the selection listener later copies into
        // lastSelectedSpinnerValue.
        holder.statusSpinner?.tag = makePosition(data?.activity_ongoing_status!!)
        // Returning false leaves the touch for the spinner to handle normally. This listener only
        // re-arms the reschedule flag.
        holder.statusSpinner!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    reschedule = true
                }
                return false
            }
        })


        holder.statusSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                println("On Status Spinner Nothing selected")
            }

            override fun onItemSelected(p0: AdapterView<*>?, view: View?, position: Int, p3: Long) {

                // Fires for every selection, before any status-specific branch and even when no
                // dialog opens.
                onClick?.onSelectionClick(holder.adapterPosition, 0)

                lastSelectedSpinnerValue = holder.statusSpinner?.tag as Int?
                val data = arrayList?.get(holder.adapterPosition)
                val status = data?.activity_ongoing_status_text_show
                // Slot layout: [0] activity id, [1] to [3] filled per branch, [4] action key, [5]
                // the comment text. Without a matching branch the defaults "activity_convert" and
                // null stay.
                val objecto = arrayOf<Any?>(
                    arrayList?.get(holder.adapterPosition)?.activity_id,
                    "",
                    "",
                    "",
                    "activity_convert",
                    null
                )
                // Branches are keyed on the chosen position, and each one is skipped if the row
                // already has that status. Only the Cancelled test lowercases the status text; the
                // others compare it as is. Picking Pending, or the status the row already has,
                // opens no dialog.
                when {
                    status?.lowercase(Locale.getDefault()) != "cancelled" && position == 3 -> {

                        objecto[2] = data?.activity_type
                        objecto[3] = ""
                        objecto[4] = "pending_activity_cancelled"
                        objecto[5] = makeRedComment("Cancelled")

                        addCommentDailog?.openDialog(objecto)

                    }
                    status != "re-scheduled" && position == 2 -> {

                        if (reschedule) {
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                            // probable_purchase_date must be non-null. An empty date skips the
                            // past-date check and goes straight to the reschedule dialog.
                            if (arrayList?.get(holder.adapterPosition)?.probable_purchase_date?.length!! > 0) {
                                // The date is parsed as yyyy-MM-dd, which gives midnight of that
                                // day. A purchase date equal to today is therefore already before
                                // the current time, and it is rejected too.
                                if (simpleDateFormat.parse(arrayList?.get(holder.adapterPosition)?.probable_purchase_date)
                                        .before(Calendar.getInstance().time)
                                ) {
                                    Log.e("after date--->", "-----");
                                    // Moves the spinner back to the position it had at bind time
                                    // unless that was Re-Scheduled, then returns without opening a
                                    // dialog.
                                    if (lastSelectedSpinnerValue == null || lastSelectedSpinnerValue != 2)
                                        holder.statusSpinner?.setSelection(lastSelectedSpinnerValue!!);
                                    Toast.makeText(
                                        context,
                                        "Probable purchade date is in past, Please update Probable purchase date to rechedule activity",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    return
                                } else {
                                    objecto[1] = arrayList?.get(holder.adapterPosition)?.activity_type
                                    objecto[4] = "pending_activity_re_schedule"
                                    objecto[2] = data?.date_from
                                    objecto[5] = makeRedComment("Re Schedule")

                                    // On cancel, the callback restores the previous position, but
                                    // not position 2, so the selection is not reapplied.
                                    reScheduleDialog?.openDialog(
                                        objecto,
                                        false,
                                        object : FormAdapter.cancelDialogCalled {
                                            override fun setLastValue(last: Int) {
                                                Log.e("-----", last.toString())
                                                if (last != 2)
                                                    holder.statusSpinner?.setSelection(last)
                                            }
                                        }, lastSelectedSpinnerValue?.toInt()!!,
                                        arrayList?.get(holder.adapterPosition)?.probable_purchase_date
                                    )

                                }
                            } else {
                                // Same dialog call as the future-date case above, used when no
                                // purchase date is set.
                                objecto[1] = arrayList?.get(holder.adapterPosition)?.activity_type
                                objecto[4] = "pending_activity_re_schedule"
                                objecto[2] = data?.date_from
                                objecto[5] = makeRedComment("Re Schedule")

                                reScheduleDialog?.openDialog(
                                    objecto,
                                    false,
                                    object : FormAdapter.cancelDialogCalled {
                                        override fun setLastValue(last: Int) {
                                            Log.e("-----", last.toString())
                                            if (last != 2)
                                                holder.statusSpinner?.setSelection(last)
                                        }
                                    }, lastSelectedSpinnerValue?.toInt()!!,
                                    arrayList?.get(holder.adapterPosition)?.probable_purchase_date
                                )
                            }

                        }

                    }

                    status != "closed" && position == 1 -> {

                        objecto[1] = arrayList?.get(holder.adapterPosition)?.activity_type
                        objecto[2] = arrayList?.get(holder.adapterPosition)?.activity_type
                        objecto[3] = ""
                        objecto[4] = "closed"
                        objecto[5] = makeRedComment("Closed")

                        if (closed != null) {
                            // Passes the row, the id "2" taken from spinnerIdArray[1], and the row
                            // position. This happens before the comment dialog opens, so the
                            // listener is told even if the dialog is later cancelled.
                            closed?.closedData(arrayList?.get(holder.adapterPosition)!!, spinnerIdArray[position]!!, holder.adapterPosition)
                        }

                        reschedule = false
                        var mand = arrayList?.get(holder.adapterPosition)?.mandatory_act
                        // An empty mandatory_act is sent as "false"; a null one makes !! throw.
                        mand = if(mand!!.length == 0) "false" else mand
                        // Unlike the reschedule callbacks, this one restores any last position,
                        // including 2. The whole row is also serialized with Gson and passed
                        // along.
                        addCommentDailog?.openDialog(
                            objecto, "0", object : FormAdapter.cancelDialogCalled {
                                override fun setLastValue(last: Int) {
                                    holder.statusSpinner?.setSelection(last)
                                }
                            }, lastSelectedSpinnerValue?.toInt()!!,null, null,mand, Gson().toJson(data)
                        )
                    }
                }

                (holder.statusSpinner?.adapter as SpinnerAdapter).changeSelectedPosition(position)
            }

        }
    }

    override fun getItemCount() = arrayList.size

    /**
     * Returning the position gives every row its own view type, so a recycled holder is only
     * reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    inner class ViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {
        var view: View = convertView
        var tvPurpose: TextView? = convertView.findViewById(R.id.tvPurpose)
        var tvAccount: TextView? = convertView.findViewById(R.id.tvAccount)
        var tvType: TextView? = convertView.findViewById(R.id.tvType)
        var tvActivityDate: TextView? = convertView.findViewById(R.id.tvActivityDate)
        var statusSpinner: SpinnerReselect? = convertView.findViewById(R.id.status_spinner_item)
        var tv_lead_Deal: TextView? = convertView.findViewById(R.id.tv_lead_Deal)

    }

    private fun makeCustomListForAdapter() {

        spinnerArray = arrayOf<String?>("Pending", "Closed", "Re-Scheduled", "Cancelled")
        spinnerIdArray = arrayOf<String?>("1", "2", "3", "5")
        // 1: Pending, 2: Closed, 3: Re-Scheduled, 5: Cancelled
    }

    /**
     * Linear search over the ids. An unknown id falls back to 0 (Pending); for example, "5" gives
     * 3 and "4" gives 0.
     */
    private fun makePosition(id: String): Int {
        for (idx in spinnerIdArray.indices) {
            if (id == spinnerIdArray[idx])
                return idx
        }
        return 0
    }


    /**
     * Implemented by the adapter's owner and called only from the Closed branch, with the row
     * data, the status id and the adapter position.
     */
    interface ClosedStatusInformation {
        fun closedData(data: Data, dataIs: String, pos:Int)
    }


}
