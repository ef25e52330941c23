/*
 * Shows grouped records in a RecyclerView. Each outer entry of arrayList is one row, and the first
 * DataClass in it decides whether the row is a header (cellType 1) or a record card. Cards are
 * built at bind time by makeDynamicLayout, which adds one key/value line per DataClass and shows
 * each value as a date, a status label or plain text, depending on slugValue and the key. A
 * grouping key read from preferences (slug plus groupById) chooses status-wise or date-wise text
 * for inline headers and for the sticky header drawn through StickyHeaderDecoration. Tapping a
 * card opens a detail screen, and long-pressing offers a favorite toggle sent through ServiceApi
 * whose reply updates the row.
 */
package com.melvivio.crm.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.isFavoriteEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Response.AuthResponse.StarredResponse
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkStringIsDateOrNot
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.retrofit.ServiceApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context passed in must be an AppCompatActivity that also implements TopBarControls, because
 * init casts it to both and a failed cast throws at construction.
 */
class NewDynamicListAdapter(context: Context, private var slugValue: String? = "") : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface {
    internal var context: Context? = null
    internal var actContext: AppCompatActivity? = null
    private var topBarControls: TopBarControls? = null
    var servicePost: ServiceApi? = null
    /**
     * Slugs in this list get activity handling: activity_type labels when fields are built, and
     * ActivityDetailScreen instead of ListDetailScreen on tap.
     */
    private val activitySlugList = arrayListOf("visits", "others", "calls", "vc", "email")
    /**
     * Each inner list is one row and must be non-empty. Only element 0 is read for cellType,
     * headerLabel, id, star, counters and the long-press flag, while every element becomes a field
     * line on the card.
     */
    private var arrayList = ArrayList<ArrayList<DataClass>>()
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    private var ccode: String? = ""
    private var isFavorite: Boolean? = false
    /**
     * Grouping key for the current slug. "direct_status" turns header text into status labels, and
     * any other value is tried as a date.
     */
    private var getGroupByValue:String = ""
    /**
     * While false, taps on cards return at once. Long presses still open the favorite dialog.
     */
    private var isClickEnable = true

    // For Stickyheader View apply this Functions
    override fun getHeaderPositionForItem(i: Int): Int {
        // Walks backward from i to the nearest header row and falls back to 0 if none is found.
        // Example: with headers at 0 and 5, i = 7 checks 7, 6 and 5 and returns 5.
        var headerPosition = 0
        var itemPosition = i
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition
                break
            }
            itemPosition -= 1
        } while (itemPosition >= 0)
        return headerPosition
    }

    /**
     * Uses the card layout only when the position found is not a header, which happens when row 0
     * is a card.
     */
    override fun getHeaderLayout(headerPostion: Int): Int {
        return if (getItemViewType(headerPostion) == 1) {
            R.layout.inflate_header_item
        } else {
            R.layout.inflate_dynamic_list_layout
        }
    }

    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val textView = header?.findViewById<TextView>(R.id.tvHeader)
        // Throws if the row's first element has a null headerLabel.
        val groupByValue = arrayList[headerPosition][0].headerLabel!!
        if (getGroupByValue == "direct_status") {
            textView?.text = getStatusWiseValue(groupByValue)
        } else {
            // If conversion throws, the trace is printed and the sticky header keeps whatever text
            // it showed before.
            try {
                val dateValue = convertUtcdateToTargetDeviceDate(groupByValue)
                // Unlike HeaderViewHolder.binData, this passes the row's key rather than an empty
                // string to checkStringIsDateOrNot.
                val header = checkStringIsDateOrNot(dateValue, arrayList[headerPosition][0].key!!)
                // "no_date" is the marker checkStringIsDateOrNot returns when the value is not a
                // date.
                if (header == "no_date") {
                    textView?.text = groupByValue //  because it was a normal value
                } else {
                    textView?.text = header
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 1
    }

    /**
     * ccode is read once here, and the grouping key is read for the slug given at construction.
     */
    init {
        this.context = context
        this.actContext = this.context as AppCompatActivity
        this.topBarControls = this.context as TopBarControls
        servicePost = (this.actContext!!.application as MyApplication).serviceApiPost
        layoutInflater = LayoutInflater.from(this.context)
        myPreferences = MyPreferences(context)
        ccode = myPreferences!!.getStringValues(myPreferences!!.ccode!!, "")
        getGroupByValue = myPreferences!!.getStringValues(
            slugValue + myPreferences?.groupById,
            ""
        )!!
    }

    fun isfromFavorite(isfavorite: Boolean) {
        this.isFavorite = isfavorite
    }

    /**
     * Clears isLongPressed on each row's first element, hides the starred bar and rebinds every
     * row, so all shadow overlays disappear.
     */
    fun removeAllSelectedItems() {
        this.isLongPressEnables = false
        for (i in arrayList.indices) {
            arrayList[i][0].isLongPressed = false
        }
        this.isLongPressEnables = false
        topBarControls?.showStarredBar(false)
        notifyDataSetChanged()
    }

    /**
     * Only stores the slug. Unlike updateSlugValue, it does not re-read the grouping key.
     */
    fun setSlug(slugValue: String) {
        this.slugValue = slugValue
    }

    private var isLongPressEnables: Boolean = false

    /**
     * Keeps the caller's list object itself, so removing a favorite later also changes that list.
     * The grouping key is re-read in case the slug changed.
     */
    fun updateListData(arrayList: ArrayList<ArrayList<DataClass>>) {
        this.arrayList = arrayList
        getGroupByValue = myPreferences!!.getStringValues(
            slugValue + myPreferences?.groupById, ""
        )!!
        notifyDataSetChanged()
    }


    fun updateSlugValue(slugValue: String) {
        this.slugValue = slugValue
        getGroupByValue = myPreferences!!.getStringValues(
            slugValue + myPreferences?.groupById,
            ""
        )!!
    }

    fun makeClickEnable(isBool: Boolean = true) {
        isClickEnable = isBool
    }

    /**
     * View type 1 gets a header holder, and any other type gets a card holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == 1) {
            val view =
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.inflate_header_item, viewGroup, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.inflate_dynamic_list_layout, viewGroup, false)
            CellViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            val headerViewHolder = holder as HeaderViewHolder
            headerViewHolder.binData(arrayList[position][0].headerLabel!!)

        } else {
            val holderCell = holder as CellViewHolder
            holderCell.bindData(position) // in holder change binding data
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the row's first element. The 0 fallback only covers an empty outer
        // list.
        return if (arrayList.size > 0) arrayList[position][0].cellType else 0
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Maps "0" and "1" to their own labels. Any other value, including an empty string, falls to
     * the indirect label, and the labels keep their padding spaces.
     */
    fun getStatusWiseValue(value: String): String {
        return when (value) {
            "0" -> {
                "Non User "
            }
            "1" -> {
                "  User (Direct) "
            }
            else -> {
                " User (Indirect) "
            }
        }
    }

    inner class HeaderViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvHeader: TextView? = null

        init {
            this.tvHeader = itemView.findViewById(R.id.tvHeader)
        }

        /**
         * Same choice as bindHeaderData but with an empty key and no try/catch, so a conversion
         * exception reaches the caller.
         */
        fun binData(title: String) {
            if (getGroupByValue == "direct_status") {
                tvHeader?.text = getStatusWiseValue(title)
            } else {
                val dateValue = convertUtcdateToTargetDeviceDate(title)
                val header = checkStringIsDateOrNot(dateValue, "")
                if (header == "no_date") {
                    tvHeader?.text = title //  because it was a normal value
                } else {
                    tvHeader?.text = header
                }
            }
        }
    }

    /**
     * Builds a fresh vertical container on each bind and inflates one field row per DataClass, so
     * rows are never reused across binds.
     */
    private fun makeDynamicLayout(dataclass: ArrayList<DataClass>): ViewGroup {
        val layout: LinearLayout = LinearLayout(actContext!!)
        layout.orientation = LinearLayout.VERTICAL
        layout.removeAllViews()
        layout.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        for (list in dataclass) {
            val textShowValue = makeNullToEmpty(list.text_show)
            val fieldValue = list.value
            val view = layoutInflater?.inflate(R.layout.inflate_dynamic_list_field, layout, false)
            val tvKey = view?.findViewById<TextView>(R.id.tvKey)
            // A missing label falls back to a lookup by ccode, key and slug. This path needs key
            // and slug to be non-null.
            tvKey?.text =
                if (list.label.isNullOrEmpty()) constant?.getFieldValue(
                    ccode!!,
                    list.key!!,
                    slugValue!!
                ) else list.label

            val tvValue = view?.findViewById<TextView>(R.id.tvValue)
            // The slug is matched case-sensitively here, while the tap handler lowercases it
            // first.
            if (activitySlugList.contains(slugValue)) {
                if (list.key == "activity_type") {
                    // Only "calls" and "visits" have their own labels. Any other activity_type
                    // value, including null, shows "Event".
                    tvValue?.text = when (list.value) {
                        "calls" -> "Call"
                        "visits" -> "Visit"
                        else -> "Event"
                    }
                } else {
                    val dateValue = convertUtcdateToTargetDeviceDate(fieldValue)
                    val header = checkStringIsDateOrNot(dateValue, list.key!!)
                    if (header == "no_date") {
                        // A non-empty text_show display value wins over the raw value.
                        tvValue?.text = if (textShowValue == "") fieldValue else textShowValue //  because it was a normal value
                    } else {
                        tvValue?.text = header
                    }
                }
            } else {
                // For leads and deals, some labels are renamed after the generic label was set, so
                // these overrides take precedence.
                if ((slugValue == "leads" || slugValue == "deals")) {
                    if (list.key == "con_name") tvKey?.text = "Primary Contact"
                    if (slugValue == "deals" && list.key == "lead_status") tvKey?.text = "Deal Status"
                }
                val dateValue = convertUtcdateToTargetDeviceDate(fieldValue)
                val header = checkStringIsDateOrNot(dateValue, list.key!!)
                if (header == "no_date") {
                    tvValue?.text = if (textShowValue == "") fieldValue else textShowValue //  because it was a normal value
                } else {
                    tvValue?.text = header
                }
                // These key-specific checks run after the date step and replace its text: the
                // product list is joined with ", ", and the day and status keys show their own
                // fields.
                if (list.key == "prod_module") {
                    tvValue?.text = list.prod_module?.joinToString()
                }
                if (list.key == "deal_act_site_day" && tvValue != null) {
                    tvValue.text = list.value
                }
                if (list.key == "deal_bal_days" && tvValue != null) {
                    tvValue.text = list.deal_bal_days
                }
                if (list.key == "direct_status" && tvValue != null) {
                    // Throws if a direct_status field has a null value.
                    tvValue.text = getStatusWiseValue(list.value!!)
                }
            }

            layout.addView(view)
        }
        return layout
    }

    // Formats a millisecond timestamp as yyyy-MM-dd
    private fun getDate(time: String): String {
        val newDate = Calendar.getInstance()
        newDate.timeInMillis = time.toLong()
        val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDate.time)
        return formatDate
    }

    inner class CellViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvVisitCount: TextView? = null
        var tvCallCount: TextView? = null
        var tvCommentCount: TextView? = null
        var tvDocumentCount: TextView? = null
        var dynamicLay: LinearLayout? = null
        var starBar: View? = null
        var ivDocumentIcon: ImageView? = null
        var visitLayout: LinearLayout? = null
        var callLayout: LinearLayout? = null
        var ivCommentIcon: ImageView? = null
        var shadowLayout: LinearLayout? = null

        init {
            this.view = itemView
            tvVisitCount = itemView.findViewById(R.id.tvVisitCount)
            tvCallCount = itemView.findViewById(R.id.tvCallCount)
            tvCommentCount = itemView.findViewById(R.id.tvCommentCount)
            tvDocumentCount = itemView.findViewById(R.id.tvDocumentCount)
            dynamicLay = itemView.findViewById(R.id.dynamicLayout)
            starBar = itemView.findViewById(R.id.starBar)
            ivDocumentIcon = itemView.findViewById(R.id.ivDocumentIcon)
            visitLayout = itemView.findViewById(R.id.visitLayout)
            callLayout = itemView.findViewById(R.id.callLayout)
            ivCommentIcon = itemView.findViewById(R.id.ivCommentIcon)
            shadowLayout = itemView.findViewById(R.id.shadowLayout)

            // Counter visibility is fixed when the holder is created, from the slug at that
            // moment. Holders created before a slug change keep the old visibility until they are
            // recreated.
            if (slugValue == "leads" || slugValue == "deals" || slugValue == "accounts") {
                visitLayout?.visibility = View.VISIBLE
                callLayout?.visibility = View.VISIBLE
            } else {
                visitLayout?.visibility = View.GONE
                callLayout?.visibility = View.GONE
            }
        }

        /**
         * resId is the adapter position at bind time. The listeners capture it and read arrayList
         * again when they fire.
         */
        fun bindData(resId: Int) {
            val list = arrayList[resId]
            if (!list.isEmpty()) {
                dynamicLay?.removeAllViews()

                val layout = makeDynamicLayout(list)
                dynamicLay?.addView(layout)
                tvCallCount?.text = list[0].calls.toString().trim()
                tvVisitCount?.text = list[0].visits.toString().trim()
                tvCommentCount?.text = list[0].notes.toString().trim()
                tvDocumentCount?.text = list[0].attachs.toString().trim()


                // notes_read switches the comment icon between its read and unread forms.
                if (list[0].notes_read) ivCommentIcon?.setImageResource(R.drawable.wp_chat_read) else ivCommentIcon?.setImageResource(
                    R.drawable.wp_chat
                )
                if (list[0].star) starBar?.visibility = View.VISIBLE else starBar?.visibility =
                    View.GONE

                // The shadow overlay marks a long-pressed row, and removeAllSelectedItems clears
                // it.
                if (list[0].isLongPressed) shadowLayout?.visibility =
                    View.VISIBLE else shadowLayout?.visibility = View.GONE


                view?.setOnClickListener {
                    // Taps do nothing while clicks are disabled through makeClickEnable.
                    if (!isClickEnable) return@setOnClickListener

                    showProgressDialog(context!!, true)

                    // Stores the lowercased slug under the lastFavSlug key before navigating.
                    myPreferences?.saveStringValues(myPreferences?.lastFavSlug!!, slugValue?.lowercase(Locale.getDefault()))

                    val Myid = arrayList[resId][0].id
                    val Filled = arrayList[resId][0].fill

                    val bundle = Bundle()
                    bundle.putString(constant?.itemId, Myid)
                    bundle.putString(constant?.itemEmail, "service@company.example")
                    bundle.putString(constant?.itemPhone, "0100 000000")
                    bundle.putString(constant?.itemName, slugValue!!.lowercase(Locale.getDefault()))
                    bundle.putString(constant?.itemFillID, Filled)

                    println("The Slug Value is $slugValue")
                    // Lowercasing before the check means a slug such as "Calls" still opens
                    // ActivityDetailScreen. Every other slug opens ListDetailScreen.
                    var intent = if (activitySlugList.contains(slugValue!!.lowercase(Locale.getDefault()))) {
                        Intent(context, ActivityDetailScreen::class.java)
                    } else {
                        Intent(context, ListDetailScreen::class.java)
                    }

                    intent.putExtra(constant?.itemBundle, bundle)
                    context?.startActivity(intent)

                }
                // Returning true consumes the long press, so no click fires after it.
                view?.setOnLongClickListener { makeStarPopup(resId);true }
            }
        }
    }

    fun makeStarPopup(pos: Int) {
        val list = arrayList[pos]
        val getWidth = getScreenWidth(context!!)
        // Integer math keeps 80% of the screen width. Example: 1080 − 1080·20/100 = 1080 − 216 =
        // 864.
        val myDialogWidth = getWidth - (getWidth * 20 / 100) //20 % Margin
        val starPopup = Dialog(context!!)
        starPopup.requestWindowFeature(Window.FEATURE_NO_TITLE)
        starPopup.setContentView(R.layout.dialog_favourite)
        starPopup.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        starPopup.window!!.setLayout(myDialogWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // Not cancelable, so only the yes and no buttons close the dialog.
        starPopup.setCancelable(false)

        // The star state is read when the dialog opens. Yes sends "0" to unstar a starred row and
        // "1" to star an unstarred one.
        val getStarred = list[0].star!!
        val text = if (getStarred) "Remove from favorites?" else "Add to favorites?"

        starPopup.show()
        val starText = starPopup.findViewById<TextNormal>(R.id.titleButton)
        starText.text = text

        val yesText = starPopup.findViewById<TextNormal>(R.id.yesBtn)
        yesText.setOnClickListener {
            val type = if (getStarred) "0" else "1"
            calService(list[0].id, pos, type)
            starPopup.dismiss()
        }

        starPopup.findViewById<TextNormal>(R.id.noBtn).setOnClickListener {
            starPopup.dismiss()
        }
    }

    /**
     * Sends the login token, company code, slug, record id and requested star value as one map.
     * The row is changed only after the server replies.
     */
    private fun calService(moduleID: String?, position: Int, type: String) {
        showProgressDialog(context!!)

        val map = HashMap<String, String?>()
        map["uidKey"] = myPreferences!!.getStringValues(myPreferences!!.loginToken)
        map["ccode"] = myPreferences!!.getStringValues(myPreferences!!.ccode)
        map["module"] = slugValue.toString()
        map["mod_id"] = moduleID
        map["star"] = type

        println("The Sending Map in FavF Status $map")

        val call = servicePost?.callMakeItemStarred(map)
        call?.enqueue(object : Callback<StarredResponse> {
            // On failure the progress indicator is hidden and the URL is logged. The row keeps its
            // star state.
            override fun onFailure(call: Call<StarredResponse>, t: Throwable) {
                hideProgress()
                println("Mark as Starred Failed  " + call.request().url())
            }

            override fun onResponse(
                call: Call<StarredResponse>,
                response: Response<StarredResponse>
            ) {
                hideProgress()
                println("Mark as Starred SUCCESS " + call.request().url())
                val code = response.code()
                // The star flag follows the server's returned value rather than the requested one.
                // A missing body or star is treated as unstarred.
                if (code == 200) {
                    val response1 = response.body()
                    val status = response1?.data?.star
                    if (status == "1") {
                        arrayList.get(position)[0].star = true
                    } else {
                        arrayList.get(position)[0].star = false
                    }

                    // In the favorites view the row is removed from the list, an isFavoriteEvent
                    // is posted and the whole list rebinds, because the positions after it shift.
                    // Otherwise only that row rebinds.
                    if (isFavorite!!) {
                        val it = arrayList.get(position)
                        arrayList.remove(it)
                        EventBus.getDefault().post(isFavoriteEvent(false, "", slugValue))
                        notifyDataSetChanged()
                    } else {
                        notifyItemChanged(position)
                    }

                } else if (code == 401) {
                    // A 401 reply shows the unauthorized-user dialog with the text from resources.
                    val unAuthorizeMSG = context?.resources?.getString(R.string.unauthorize_user)!!
                    unAuthorizeDialog(context, unAuthorizeMSG)
                } else {
                    // Any status other than 200 or 401 only shows a retry toast, and the row is
                    // left unchanged.
                    context?.let { toast(it, "Internal server error. Please try again") }

                }
            }
        })
    }
}
