/*
 * Shows a record's related sections as collapsible rows, each with a nested list whose adapter
 * depends on the row's value: activities, timeline, or a generic detail list. Whether a row is
 * open is kept in each RelatedData's openTab field. Tapping a header clears that field on every
 * other row, toggles it on the tapped row, rebinds all rows and posts a CommonEvent with a screen
 * offset. The add icon may open AddFormScreen prefilled by makeArray from
 * DetailFragment.previousDataObject, start UploadAttachments, or show an activity-type dialog
 * built by showActivityOptions.
 */
package com.melvivio.crm.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Event.CommonEvent
import com.melvivio.crm.Fragments.ListDetail.DetailFragment
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.pojo.RelatedData

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * dataId and slugValue identify the current record and are passed to the nested adapters and into
 * intent extras. menuList is kept by reference, so the openTab changes made by header taps are
 * written into the caller's RelatedData objects.
 */
class RelatedAdapter(
    context: Context,
    dataId: String?,
    slugValue: String?,
    fragInstance: Fragment,
    menuList: ArrayList<RelatedData>
) :
    RecyclerView.Adapter<RelatedAdapter.ViewHolder>() {
    private var arrayList: ArrayList<RelatedData>? = null
    private var activity: AppCompatActivity? = null
    internal var context: Context? = null
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    private var recyclerView: RecyclerView? = null
    private var dataId: String? = null
    private var slugValue: String? = null
    /**
     * A fresh Constant instance, used for the itemId, itemName and dataPreviousIsDealOrNot keys.
     * The other extra keys come from the imported constant.
     */
    private var constants: Constant? = null
    private var actInstance: Fragment? = null

    init {
        this.context = context
        this.actInstance = fragInstance;
        this.dataId = dataId
        this.slugValue = slugValue
        this.arrayList = menuList
        constants = Constant()
        // The context must be an AppCompatActivity, or this cast throws ClassCastException while
        // the adapter is being built.
        activity = context as AppCompatActivity
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }
    /**
     * Replaces the list and rebinds every row. The openTab values in the new list decide which
     * sections show expanded.
     */
    fun updateList(arrayList: ArrayList<RelatedData>){
        this.arrayList= arrayList;
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater!!.inflate(R.layout.inflate_detail_tab, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrayList?.get(holder.adapterPosition) as RelatedData
        val slug = data.value
        // Each branch sets the visibility explicitly, so a rebound holder never keeps an earlier
        // state. Deals and timeline rows hide the add icon. Any other value, such as contacts,
        // shows it.
        if (slug.equals("deals", ignoreCase = true)) {
            holder.ivAdd?.visibility = View.GONE
        } else if (slug.equals("timeline", ignoreCase = true)) {
            holder.ivAdd?.visibility = View.GONE
        } else {
            holder.ivAdd?.visibility = View.VISIBLE
        }
        val data1 = arrayList?.get(holder.adapterPosition)!!
        // An empty openTab collapses the row. Any other value, which header taps set to "this",
        // shows the nested list. That change is posted through a Handler on the binding thread's
        // looper, so it runs 3 ms later and not during this bind.
        if(data1.openTab == ""){
            holder.recycleLay?.visibility=View.GONE
        }else{
            Handler().postDelayed(Runnable {
                holder.recycleLay?.visibility=View.VISIBLE
            },3)
        }

        // The click handler reads this tag back, lowercased, to choose what the add icon opens.
        holder.ivAdd?.tag = slug
        // For example, slug "contacts" with listCount "4" gives "contacts (4)". With an empty
        // listCount the label is just "contacts".
        if (data.listCount.isEmpty()) {
            holder.tvLabel?.text = slug
        } else {
            holder.tvLabel?.text = "$slug (${data.listCount})"
        }
        holder.tvNoData?.text = "No $slug Found"
        // The third argument reverses the layout order. Scrolling is off in both directions and
        // nested scrolling is disabled, so only the outer list scrolls.
        holder.recyclerView?.layoutManager =
            object : LinearLayoutManager(context, VERTICAL, true) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
        ViewCompat.setNestedScrollingEnabled(holder.recyclerView!!, false)

        // Each adapter needs its own list. activities needs activityList and dataId, timeline
        // needs timelineList, and the rest need list, dataId and slugValue. The !! throws if the
        // chosen one is null.
        if (slug.equals("activities", ignoreCase = true))
            holder.recyclerView?.adapter =
                ActivityRecyclerAdapter(context!!, data.activityList!!, slug, dataId!!)
        else if (slug.equals("timeline", ignoreCase = true))
            holder.recyclerView?.adapter = ActivityTimelineAdapter(
                activity!!,
                data.timelineList!!
            )
        else
            holder.recyclerView?.adapter =
                DetailRecyclerAdapter(
                    activity!!,
                    data.list!!, slug,
                    dataId!!,
                    slugValue!!
                )

        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        val enable_banner_divider_sizecustom_divider =
            ContextCompat.getDrawable(context!!, R.drawable.divider_tab_recycler)
        dividerItemDecoration.setDrawable(enable_banner_divider_sizecustom_divider!!)
        // Once per row: every bind would add another divider.
        if (holder.recyclerView?.itemDecorationCount == 0) holder.recyclerView?.addItemDecoration(dividerItemDecoration)

        holder.tvLabel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val masterObj = holder.tvLabel?.text.toString().trim().toLowerCase()
                val values = IntArray(2)
                // Fills values with the header's x and y on screen. They are captured before the
                // rebind below, so they reflect the layout at the moment of the tap.
                holder.tvLabel?.getLocationOnScreen(values)
                println("The Value is ${values[0]}   YYY    ${values[1]}")
                // Collapse every other tab
                arrayList?.forEachIndexed { index, relatedData ->
                    if(holder.adapterPosition!= index){
                        relatedData.openTab=""
                    }
                }
                // Toggles the tapped row. For example, with row 2 open, tapping row 0 clears row 2
                // and sets row 0 to "this". Tapping row 0 again sets it back to "".
                try {
                    val data = arrayList!![holder.adapterPosition]
                    if (data.openTab.equals("this")) {
                        data.openTab = ""
                    }else{
                        data.openTab = "this"
                    }
                } catch (e: java.lang.Exception) {

                }
                // Rebinds every row so that the new openTab values are applied through the
                // visibility branches in onBindViewHolder.
                notifyDataSetChanged()

                // The offset is the header's top y minus twice its height. For example, y 900 and
                // height 60 give 780, which is posted as the string "780" on the default EventBus.
                val i_location = values[1] - holder.tvLabel?.getHeight()!! * 2
                println("The label height ${i_location}")
                EventBus.getDefault().post(CommonEvent(i_location.toString()));
            }
        })

        holder.ivAdd?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent: Intent? = null
                val n = holder.ivAdd?.tag.toString().toLowerCase()
                // "members" opens the accounts form. contacts, deals and leads open forms with
                // their own slug. "documents" prepares an UploadAttachments intent, and any other
                // tag shows the activity dialog and returns.
                when (n) {
                    "members" -> {
                        openAddForm("accounts")
                    }
                    "contacts" -> {
                        openAddForm("contacts")
                    }
                    "deals" -> {
                        openAddForm("deals")
                    }
                    "leads" -> {
                        openAddForm("leads")
                    }
                    "documents" -> intent = Intent(context, UploadAttachments::class.java)

                    else -> {
                        showActivityOptions()
                        return
                    }
                }

                // The form branches start their own activity and leave intent null. Only documents
                // gets past this check.
                if (intent == null) return

                intent.putExtra(constants?.itemId, dataId)
                intent.putExtra(constants?.itemName, slugValue)
                // The record id and slug travel as extras, and request code 1 sends the result to
                // the activity's onActivityResult.
                activity?.startActivityForResult(intent, 1)
            }
        })
    }

    override fun getItemCount(): Int {
        // arrayList is assigned only from non-null parameters, in init and updateList, so this !!
        // holds.
        return arrayList!!.size
    }


    /**
     * Builds the prefill list: acc_id and acc_name entries sharing one key and answer, followed by
     * one Form per field name below. It reads the shared DetailFragment.previousDataObject,
     * unwraps _source when present, and throws if that object is null.
     */
    fun makeArray(): ArrayList<Form> {
        val field = arrayOf(
            "billing_country",
            "billing_state",
            "billing_district",
            "billing_city",
            "billing_street",
            "billing_code",
            "daily_opd_count",
            "acc_type",
            "avg_bed_occ",
            "cibil_score",
            "bed_count",
            "num_of_users",
            "concurrent_users"
        )


        var previousDataObject: JSONObject? = null
        previousDataObject = DetailFragment.previousDataObject
        if (previousDataObject!!.has("_source")) {
            previousDataObject = previousDataObject!!.getJSONObject("_source")
        }
        val member = ArrayList<Form>()
        val acc_id_obj = Form()
        // The key prefers acc_id, then acc_name, and is "" when neither exists. The shown name
        // prefers acc_name_text_show, then acc_id_text_show.
        val accStr =
            if (previousDataObject!!.has("acc_id")) previousDataObject!!.getString("acc_id") else if (previousDataObject!!.has(
                    "acc_name"
                )
            ) previousDataObject!!.getString(
                "acc_name"
            ) else ""
        val accNameStr =
            if (previousDataObject!!.has("acc_name_text_show")) previousDataObject!!.getString(
                "acc_name_text_show"
            ) else if (previousDataObject!!.has("acc_id_text_show")) previousDataObject!!.getString(
                "acc_id_text_show"
            ) else ""
        acc_id_obj.answer = accNameStr
        acc_id_obj.key = accStr
        acc_id_obj.id = "acc_id"

        member.add(acc_id_obj)

        val acc_name_obj = Form()
        acc_name_obj.id = "acc_name"
        acc_name_obj.answer = accNameStr
        acc_name_obj.key = accStr
        member.add(acc_name_obj)

        // 0..12 covers the 13 names in field. For example, billing_state "7" with
        // billing_state_text_show "North" gives key "7" and answer "North". acc_type "A" with no
        // _text_show gives answer "A" and key "". A missing field still adds a Form with only its
        // id set.
        for (i in 0..12) {
            val id = field[i]
            val key_label_pair = Form()
            if (previousDataObject!!.has(id)) {
                val key_str = previousDataObject!!.getString(id)
                key_label_pair.key = key_str
            }
            if (previousDataObject!!.has(id + "_text_show")) {
                val label_str = previousDataObject!!.getString(id + "_text_show")
                key_label_pair.answer = label_str
            } else {
                if (previousDataObject!!.has(id)) {
                    key_label_pair.answer = previousDataObject!!.getString(id)
                }
                key_label_pair.key = ""
            }

            key_label_pair.id = id

            member.add(key_label_pair)
        }


        return member;
    }

    /**
     * The list is serialized with Gson and passed with the slug. The form is started without a
     * request code, so no result comes back to this adapter.
     */
    private fun openAddForm(slug:String) {

        makeArray()
        val json = Gson().toJson(makeArray())
        val intent = Intent(context, AddFormScreen::class.java)
        intent.putExtra(constant!!.slugValue, slug)
        intent.putExtra(constant!!.dataPreviousData, json)
        context?.startActivity(intent)
    }

    /**
     * Starts from the makeArray list, appends nine lead-related Forms, then shows a dialog. Each
     * option in it opens AddFormScreen with a different slug and the same serialized list.
     */
    private fun showActivityOptions() {
        val memberList = makeArray()
        var previousDataObject: JSONObject? = null
        previousDataObject = DetailFragment.previousDataObject
        if (previousDataObject!!.has("_source")) {
            previousDataObject = previousDataObject!!.getJSONObject("_source")
        }

        val field = arrayOf(
            "probable_purchase_date",
            "conversion_probability",
            "lead_id",
            "billing_district",
            "lead_status",
            "lead_followers_sales",
            "lead_quatation",
            "final_price",
            "is_deal"
        )

        // 0..8 covers the 9 names in field. Every name adds a Form, even when no data was found
        // for it.
        for (i in 0..8) {
            val id = field[i]
            val obj = Form()
            obj.id = id
            // The answer comes from app_title and the key from lead_id. getString throws if
            // app_title is absent while lead_id is present.
            if (id == "lead_id") {
                if (previousDataObject!!.has("lead_id")) {
                    val label_str = previousDataObject!!.getString("app_title")
                    obj.answer = label_str
                    val key_str = previousDataObject!!.getString(id)
                    obj.key = key_str
                }
            } else if (id == "probable_purchase_date") {
                if (previousDataObject!!.has(id)) {
                    val key_str = previousDataObject!!.getString(id)
                    obj.answer = key_str
                    obj.dateFormat = key_str
                }
            } else if (id == "conversion_probability") {
                if (previousDataObject!!.has(id)) {
                    val key_str = previousDataObject!!.getString(id)
                    obj.answer = key_str
                    obj.key = key_str
                }
            } else if (id == "billing_district") {
                if (previousDataObject!!.has(id)) {
                    val key_str = previousDataObject!!.getString(id)
                    obj.key = key_str
                }
                if (previousDataObject!!.has(id + "_text_show")) {
                    val label_str = previousDataObject!!.getString(id + "_text_show")
                    obj.answer = label_str
                }

                obj.id = "district"
            } else if (id == "billing_district") {
                if (previousDataObject!!.has(id)) {
                    val key_str = previousDataObject!!.getString(id)
                    obj.key = key_str
                }
                if (previousDataObject!!.has(id + "_text_show")) {
                    val label_str = previousDataObject!!.getString(id + "_text_show")
                    obj.answer = label_str
                }
                obj.id = "district"
            } else if (id == "lead_status") {
                if (previousDataObject!!.has(id)) {
                    val key_str = previousDataObject!!.getString(id)
                    obj.key = key_str
                }
                if (previousDataObject!!.has(id + "_text_show")) {
                    val label_str = previousDataObject!!.getString(id + "_text_show")
                    obj.answer = label_str
                }
                obj.id = "lead_status"
            } else if (id == "lead_quatation") {
                // The quotation is filled only when both package and lead_id exist. It is then
                // locked with totallyDisabled.
                if (previousDataObject!!.has("package") && previousDataObject!!.has("lead_id")) {

                    val key_str = previousDataObject!!.optString("package")
                    obj.key = key_str
                    val label_str = previousDataObject!!.getString("app_title")
                    obj.answer = label_str
                    obj.totallyDisabled = true
                    obj.id = id
                }
            } else if (id == "final_price") {
                if (previousDataObject!!.has("final_price")) {

                    val key_str = previousDataObject!!.optString("final_price")
                    obj.key = key_str
                    val label_str = previousDataObject!!.getString("final_price")
                    obj.answer = label_str
                    obj.totallyDisabled = true
                    obj.id = id
                }
            } else if (id == "lead_followers_sales") {
                // The names are joined with commas and the trailing comma is removed. For example,
                // names A and B give "A,B," and then "A,B". The key is set only when this array
                // exists.
                if (previousDataObject!!.has("lead_followers_sales_array")) {
                    val salespeopleArray: JSONArray =
                        previousDataObject!!.optJSONArray("lead_followers_sales_array")
                    var listOfspeople: String = "";
                    for (j in 0 until salespeopleArray.length()) {
                        val label_str = (salespeopleArray.get(j) as JSONObject).getString("name");
                        listOfspeople = "$listOfspeople$label_str,";
                    }

                    obj.answer = listOfspeople.removeSuffix(",")

                    if (previousDataObject!!.has(id)) {
                        val key_str = previousDataObject!!.getString(id)
                        obj.key = key_str
                    }
                }
            }
            // is_deal adds an id-only Form and marks the lead_id entry instead. The lead_id entry
            // was appended earlier in this loop, at index 2, so find succeeds. It gets islead "1"
            // when is_deal is true and "2" otherwise, but only if lead_id exists.
            if (id == "is_deal") {
                if (previousDataObject!!.has("lead_id")) {
                    if (previousDataObject!!.optBoolean(id))
                        memberList.find { it.id == "lead_id" }?.islead = "1"
                    else memberList.find { it.id == "lead_id" }?.islead = "2"

                }
            }
            memberList.add(obj)
        }
        // The probable_purchase_date entry is added at the first pass of the loop, so this branch
        // runs. It overwrites the key and dateFormat with lead_probable_purchase_date, and
        // optString gives an empty string when that key is absent.
        if (memberList.any { it.id == "probable_purchase_date" }) {
            memberList.find { it.id == "probable_purchase_date" }?.key =
                previousDataObject!!.optString("lead_probable_purchase_date")
            memberList.find { it.id == "probable_purchase_date" }?.dateFormat =
                previousDataObject!!.optString("lead_probable_purchase_date")
        }

        // Integer arithmetic: a width of 1080 gives 1080 - 216 = 864.
        val heightPercent = (getScreenWidth(context!!))

        // Dialog width is 80% of the screen width
        val dimensionPercent =
            (heightPercent - (heightPercent * 20) / 100)

        // No title bar and a transparent window background, so only the dialog_activity_popup
        // layout is drawn. The window width is set from the value computed above and its height
        // matches the parent.
        val dialog = Dialog(context!!, R.style.AppDialogTheme)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_activity_popup);
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow()!!.setLayout(dimensionPercent, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.show();
        // false when is_deal is absent. getBoolean throws if the value cannot be read as a
        // boolean.
        val isdeal = if (previousDataObject!!.has("is_deal")) previousDataObject!!.getBoolean("is_deal") else false
        println("Is Deal or Not ${isdeal}");
        Log.e("lead incharge id---->", previousDataObject!!.optString("lead_incharge"))
        val leadincharge = previousDataObject!!.optString("lead_incharge")
        // Serialized once. All five options pass the same JSON, isdeal flag and lead_incharge
        // value, and differ only in the slug.
        val gson = Gson().toJson(memberList)
        // Each option dismisses the dialog before starting AddFormScreen. If the layout lacks one
        // of these ids, the setOnClickListener call throws.
        val tvCalls = dialog.findViewById<TextRegular>(R.id.tvCalls)
        tvCalls.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                dialog.dismiss()
                val intent =
                    Intent(context, AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "calls")
                intent.putExtra(constant!!.dataPreviousDataActivity, gson)
                intent.putExtra(constant!!.lead_inchargeID, leadincharge)
                intent.putExtra(constants!!.dataPreviousIsDealOrNot,isdeal)
                context?.startActivity(intent)

            }
        })


        val tvVisits = dialog.findViewById<TextRegular>(R.id.tvVisits)
        tvVisits.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent =
                    Intent(context, AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "visits")


                intent.putExtra(constants!!.dataPreviousIsDealOrNot,isdeal)
                intent.putExtra(constant!!.dataPreviousDataActivity, gson)
                intent.putExtra(constant!!.lead_inchargeID, leadincharge)
                context?.startActivity(intent)
            }
        })
        val tvEvents = dialog.findViewById<TextRegular>(R.id.tvEvents)
        tvEvents.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent =
                    Intent(context, AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "others")
                intent.putExtra(constants!!.dataPreviousIsDealOrNot,isdeal)
                intent.putExtra(constant!!.lead_inchargeID, leadincharge)
                intent.putExtra(constant!!.dataPreviousDataActivity, gson)
                context?.startActivity(intent)
            }
        })
        val tvVC = dialog.findViewById<TextRegular>(R.id.tvVC)
        tvVC.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                dialog.dismiss()
                val intent =
                    Intent(context, AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "vc")
                intent.putExtra(constants!!.dataPreviousIsDealOrNot,isdeal)
                intent.putExtra(constant!!.dataPreviousDataActivity, gson)
                intent.putExtra(constant!!.lead_inchargeID, leadincharge)
                context?.startActivity(intent)
            }
        })

        val tvEmail = dialog.findViewById<TextRegular>(R.id.tvEmail)
        tvEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                val intent =
                    Intent(context, AddFormScreen::class.java)
                intent.putExtra(constant!!.slugValue, "email")
                intent.putExtra(constants!!.dataPreviousIsDealOrNot,isdeal)
                intent.putExtra(constant!!.dataPreviousDataActivity, gson)
                intent.putExtra(constant!!.lead_inchargeID, leadincharge)
                context?.startActivity(intent)
            }
        })
    }


    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * An inner class so its init can read the adapter's activity. On KitKat or below it uses the
     * ic_plus_below drawable; otherwise it passes ic_plus to changeSvgColor. The ivAdd!! throws if
     * the layout has no ivAdd.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View = convertView
        var tvLabel: TextView? = convertView.findViewById(R.id.tvLabel)
        var tvNoData: TextView? = convertView.findViewById(R.id.tvNoData)
        var ivAdd: ImageView? = convertView.findViewById(R.id.ivAdd)
        var recycleLay: RelativeLayout? = convertView.findViewById(R.id.recycleLay)
        var recyclerView: RecyclerView? = convertView.findViewById(R.id.recyclerView)

        init {
            if (isKitkatOrBelow())
                ivAdd?.setImageResource(R.drawable.ic_plus_below)
            else if (activity != null)
                changeSvgColor(activity!!, ivAdd!!, R.drawable.ic_plus)
        }
    }
}
