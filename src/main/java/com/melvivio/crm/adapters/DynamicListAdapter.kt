/*
 * Shows a scrolling list of records in which each row is a list of DataClass fields, drawn at bind
 * time as one key/value line per field. updateListData swaps the whole data set and redraws it.
 * The slug decides how fields are labelled and formatted, which counters are visible and which
 * detail screen a tap opens. A tap bundles the first field's id and fill with the slug and starts
 * ActivityDetailScreen for activity slugs or ListDetailScreen otherwise. After one launch, further
 * taps do nothing until makeClickEnable is called.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkStringIsDateOrNot
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen

/**
 * The context must be an AppCompatActivity, because init casts it. slugValue is read with !! on a
 * click and for any field without a label, so it must be non-null by then.
 */
class DynamicListAdapter(context: Context, private var slugValue: String?) :
    RecyclerView.Adapter<DynamicListAdapter.ViewHolder>() {

    internal var context: Context
    internal var actContext: AppCompatActivity
    private var arrayList: ArrayList<ArrayList<DataClass>> = ArrayList()
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    private var ccode: String? = ""
    /**
     * One flag shared by every row, so a launch from any row blocks taps on all rows.
     */
    private var isClickEnable: Boolean = true
    /**
     * Slugs in this list open ActivityDetailScreen and have their activity_type field shown as an
     * alias.
     */
    private val activitySlugList = arrayListOf("visits", "others", "calls", "vc", "email")

    init {
        this.context = context
        this.actContext = context as AppCompatActivity
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
        // The stored code is read under the key returned by getCcode, with "" as the default. It
        // is later passed to getFieldValue for fields without a label.
        ccode = myPreferences!!.getStringValues(myPreferences!!.getCcode()!!, "")
    }

    /**
     * Keeps the caller's list rather than a copy and redraws every row.
     */
    fun updateListData(arrayList: ArrayList<ArrayList<DataClass>>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here. Holders that already exist keep the counter visibility chosen from
     * the slug at the time they were created.
     */
    fun updateSlugValue(slugValue: String) {
        this.slugValue = slugValue
    }

    fun makeClickEnable(isBool: Boolean = true){
        isClickEnable = isBool
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.inflate_dynamic_list_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each inner list must have at least one field, because the counters and the click data
        // are read from index 0.
        if (arrayList != null && !arrayList.isEmpty()) {
            if (null != holder.dynamicLay) {
                // Holders are recycled, so fields from an earlier bind are cleared before new ones
                // are added.
                holder.dynamicLay!!.removeAllViews()
            }

            val dataClass = arrayList[holder.getAdapterPosition()]

            if (null != holder.dynamicLay) {
                holder.dynamicLay!!.addView(makeDynamicLayout(dataClass))
            }

            if (null != holder.tvCallCount) {
                holder.tvCallCount!!.setText(dataClass[0].calls.toString())
            }

            if (null != holder.tvVisitCount) {
                holder.tvVisitCount!!.setText(dataClass[0].visits.toString())
            }
            if (null != holder.tvCommentCount) {
                holder.tvCommentCount!!.setText(dataClass.get(0)?.notes.toString())
            }
            val notesRead = dataClass.get(0)?.notes_read

            if (null != holder.view) {
                holder.view!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The position is read again when the click happens, because the row may
                        // have moved since binding. NO_POSITION means it is no longer in the list.
                        val pos = holder.getAdapterPosition()
                        if (pos == RecyclerView.NO_POSITION) return
                        val entity_id = arrayList?.get(pos)?.get(0)?.id
                        val fillId = arrayList?.get(pos)?.get(0)?.fill
                        val mBundle = Bundle()
                        mBundle.putString(getConstant()?.getItemId(), entity_id)
                        mBundle.putString(getConstant()?.getItemEmail(), "service@crm.example")
                        mBundle.putString(getConstant()?.getItemPhone(), "0100 000000")
                        mBundle.putString(getConstant()?.getItemName(), slugValue)
                        mBundle.putString(getConstant()?.getItemFillID(), fillId)
                        Log.e("slugValue---------", slugValue!!)
                        // For example, slug "calls" opens ActivityDetailScreen, while "leads"
                        // opens ListDetailScreen.
                        val intent =
                            if (activitySlugList.contains(slugValue)) Intent(
                                context,
                                ActivityDetailScreen::class.java
                            ) else Intent(context, ListDetailScreen::class.java)
                        intent.putExtra(getConstant()?.getItemBundle(), mBundle)
                        // Only the first click opens a detail screen until clicks are enabled again
                        if (isClickEnable){
                            context?.startActivity(intent)
                            isClickEnable = false
                        }
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Builds a vertical layout with one inflated field view per DataClass, in list order, each
     * holding a key and a value.
     */
    private fun makeDynamicLayout(dataClass: ArrayList<DataClass>): ViewGroup {
        val mainLayout = LinearLayout(actContext)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.removeAllViews()
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mainLayout.layoutParams = params

        for (item in dataClass) {
            val view_Text_Show = makeNullToEmpty(item.text_show)
            val value = item.value
            val footView = layoutInflater?.inflate(
                R.layout.inflate_dynamic_list_field, mainLayout, false
            )

            if (null != footView) {
                val tvKey = footView.findViewById<TextView>(R.id.tvKey)
                if (null != tvKey) {
                    // A null or empty label falls back to getFieldValue(ccode, key, slug), which
                    // needs a non-null key.
                    tvKey.text =
                        (if (item.label == null || item.label!!.isEmpty()) getConstant()?.getFieldValue(ccode!!, item.key!!, slugValue!!) else item.label)
                }
            }

            val tvValue = footView?.findViewById<TextView>(R.id.tvValue)

            if (activitySlugList.contains(slugValue)) {
                if (item.key=="activity_type") {
                    // For example, value "visits" shows "Visit", and any other value, including
                    // null, shows "Event".
                    val activityAlias = when (value) {
                        "calls" -> "Call"
                        "visits" -> "Visit"
                        else -> "Event"
                    }
                    tvValue?.text = activityAlias
                }else{
                    // checkStringIsDateOrNot returns "no_date" when the value is not treated as a
                    // date. Any other result is shown as the formatted value.
                    val cldDate = checkStringIsDateOrNot(value, item.key!!)
                    if (cldDate.equals("no_date")) {
                        // text_show is preferred when it is non-empty; otherwise the raw value is
                        // shown.
                        tvValue?.text = if(view_Text_Show == "") value else view_Text_Show
                    } else {
                        tvValue?.text = cldDate
                    }
                }

            }else{
                // For leads and deals, this replaces the label set above for the con_name field.
                if (slugValue == "leads" || slugValue == "deals"){
                    if(item.key == "con_name"){
                        val tvKey = footView?.findViewById<TextView>(R.id.tvKey)
                        tvKey?.text = "Primary Contact"
                    }
                }
                // Non-activity slugs use the same date-or-text rule, with no activity_type alias.
                val cldDate = checkStringIsDateOrNot(value, item.key!!)
                if (cldDate.equals("no_date")) {
                    tvValue?.text = if(view_Text_Show == "") value else view_Text_Show
                } else {
                    tvValue?.text = cldDate
                }
            }

            mainLayout.addView(footView)
        }
        return mainLayout
    }

    /**
     * Every position gets its own view type, so a holder is only reused for the same position.
     * onCreateViewHolder ignores the type and inflates the same layout each time.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // ViewHolder class
    inner class ViewHolder(convertView: View?) : RecyclerView.ViewHolder(convertView!!) {
        var view: View? = null
        var tvVisitCount: TextView? = null
        var tvCallCount: TextView? = null
        var tvCommentCount: TextView? = null
        var dynamicLay: LinearLayout? = null

        /**
         * The views are looked up once per holder. Counter visibility is fixed from the slug at
         * creation.
         */
        init {
            this.view = convertView
            this.tvVisitCount = convertView!!.findViewById(R.id.tvVisitCount)
            this.tvCallCount = convertView!!.findViewById(R.id.tvCallCount)
            this.tvCommentCount = convertView!!.findViewById(R.id.tvCommentCount)
            this.dynamicLay = convertView!!.findViewById(R.id.dynamicLayout)

            // Call and visit counters are shown only for leads, deals and accounts. The comment
            // counter keeps its visibility from the layout.
            if (slugValue == "leads" || slugValue == "deals" || slugValue == "accounts"){
                if (null != tvVisitCount) {
                    tvVisitCount!!.visibility = View.VISIBLE
                }
                if (null != tvCallCount) {
                    tvCallCount!!.visibility = View.VISIBLE
                }
            }else{
                if (null != tvVisitCount) {
                    tvVisitCount!!.visibility = View.GONE
                }
                if (null != tvCallCount) {
                    tvCallCount!!.visibility = View.GONE
                }
            }

        }
    }
}
