/*
 * Shows a RecyclerView of service job cards. At bind time each card is built as a vertical stack
 * of title/value rows from its item's displayFieldService list. The constructor derives an
 * inflater and an AppCompatActivity from the context, so the context must be an AppCompatActivity.
 * Each bound card stores its customListService as the dynamic layout's tag. The click listener
 * reads that tag back to open serviceDetail with the job ids, or shows a toast when jobId is
 * empty.
 */
package com.melvivio.crm.classes.service

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeNOUtcWaliDate
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplayInfo
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.toast

import unnamed.displayFieldService

class associatedAdapter(
    var context: Context,
    var list: ArrayList<customListService>
) : RecyclerView.Adapter<associatedAdapter.ViewHolder>() {

    private var activity: AppCompatActivity? = null
    private var layoutInflater: LayoutInflater? =
        null
    private var myPreferences: MyPreferences

    init {
        layoutInflater = LayoutInflater.from(context)
        // Any other Context type throws ClassCastException here; the activity is needed later by
        // replaceFragment when a card is clicked.
        activity = context as AppCompatActivity
        myPreferences = MyPreferences(this.context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.service_single_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pos = holder.adapterPosition
        val service = list[pos]
        // A recycled holder still holds the previous bind's rows, so they are removed before the
        // freshly built layout is added.
        holder.dynamicLay?.removeAllViews()
        val value = service.list
        holder.valuesLay?.visibility = View.GONE
        holder.dynamicLay?.addView(makeDynamicLayout(value))
        // The tag lets the click handler read the bound item from the clicked view itself, rather
        // than capturing a position that may go stale.
        holder.dynamicLay?.tag = service

        // An empty jobId marks a card the current user cannot open; it gets the disabled
        // background, and a click on it shows a toast instead.
        if (service.jobId.isNotEmpty()) {
            holder.service_back?.setBackgroundResource(R.drawable.comment_background)
        } else {
            holder.service_back?.setBackgroundResource(R.drawable.field_back_disabled)
        }
        holder.dynamicLay?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {

                val fr: Fragment =
                    serviceDetail()
                val cus: customListService?
                val jobId: String?
                cus = v?.tag as customListService?
                jobId = cus?.jobId

                if (jobId!!.isNotEmpty()) {
                    val bundle = Bundle()
                    // serviceDetail receives jobId under service_detail and serviceDetailId under
                    // service_detail_jobId; the same tag is used for the fragment transaction.
                    bundle.putString("service_detail", cus?.jobId)
                    bundle.putString("service_detail_jobId", cus?.serviceDetailId)
                    fr.arguments = bundle
                    replaceFragment(activity!!, fr, "service_detail")
                } else {
                    toast(
                        context,
                        "You can not open this job card, Job card is assigned to other user"
                    )
                }
            }
        })
    }

    /**
     * Builds a new LinearLayout on every bind, inflating one row per field. Each row is inflated
     * with lLayout as parent so it gets matching layout params, then attached explicitly with
     * addView.
     */
    @SuppressLint("SetTextI18n")
    private fun makeDynamicLayout(list: ArrayList<displayFieldService>): ViewGroup? {
        val lLayout = LinearLayout(context)
        lLayout.orientation = LinearLayout.VERTICAL
        lLayout.removeAllViews()
        lLayout.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        for (i in list.indices) {
            val j: displayFieldService = list[i]

            val title = makeNullToEmpty(j.title)
            val value = makeNullToEmpty(j.value)

            val view: View? = layoutInflater?.inflate(R.layout.inflate_dynamic_list_field, lLayout, false)

            val tv: TextView? = view?.findViewById(R.id.tvKey)
            tv?.text = title

            val tvV: TextView? = view?.findViewById(R.id.tvValue)

            // Only the SrvJCDetEnggDepOn field is treated as a date. A non-empty value goes
            // through changeNOUtcWaliDate and then checkStringIsDateOrNotDisplayInfo, an empty one
            // shows blank, and every other field shows its raw value.
            if (j.id.equals("SrvJCDetEnggDepOn") && value!!.isEmpty()) {
                tvV?.text = ""
            } else if (j.id.equals("SrvJCDetEnggDepOn") && value!!.isNotEmpty()) {
                Log.e("get value----", value)
                tvV?.text = checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(value))
            } else {
                tvV?.text = value
            }
            lLayout.addView(view)
        }
        return lLayout
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returning the position gives every item its own view type, so a holder is reused only for
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var service_back: LinearLayout? = view.findViewById(R.id.service_back)
        var dynamicLay: LinearLayout? = view.findViewById(R.id.dynamicLayout)
        var valuesLay: LinearLayout? = view.findViewById(R.id.valuesLay)
    }

}
