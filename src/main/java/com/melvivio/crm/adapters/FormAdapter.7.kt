package com.melvivio.crm.adapters

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.StretchLayout
import com.melvivio.crm.Utils.addMandatoryFields
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplay
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplayOnlyDate
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.convertedUtcIntoDateNOTime
import com.melvivio.crm.Utils.getAddress
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.makeEditMaxLines
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.matchStringValue
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class FormAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaderDecoration.StickyHeaderInterface {
    private var mandatyCheckBox: mandatoryCheckBoxListner? = null
    private var isFromWp: Boolean? = null
    private var formSlugValue: String? = null
    /**
     * Only true turns on error marking; null behaves as off.
     */
    private var showMandatoryError: Boolean? = null
    private var checkFormMode = false
    private var isCompanySame = false
    private var isEdit = false
    private var context: Context? = null
    private var dataList: ArrayList<Form?>? = null
    private var activityInstance: AppCompatActivity? = null
    private var layoutInflater: LayoutInflater? = null
    private var restrictedArrayList: ArrayList<String>? = null

    interface newDateActivityReschedule {
        fun rescheduledDateData(date: String?)
    }

    /**
     * Receives the checked state of the "mandatory_act" checkbox each time that row is bound.
     */
    interface mandatoryCheckBoxListner {
        fun mandatorCheckBox(mandatory: Boolean)
    }

    /**
     * All views are nullable. bindDate checks some with ?. and asserts others with !!, which
     * throws if that view is absent from the row layout.
     */
    inner class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var view: View? = null
        private var topViewLine: View? = null
        private var layout: LinearLayout? = null
        private var tvHeader: TextView? = null
        private var viewPackage: TextView? = null
        private var tvHeaderLay: RelativeLayout? = null
        private var tvChildHeader: TextView? = null
        private var tvLabel: TextView? = null
        private var tvAutoText: AutoCompleteTextView? = null
        private var ivAdd: ImageView? = null
        private var fieldLayout: LinearLayout? = null
        private var etView: EditText? = null
        private var spinner: SpinnerReselect? = null
        private var stretchLayout: StretchLayout? = null
        private var tvView: TextView? = null
        private var ivViewContact: ImageView? = null
        private var ivDelete: ImageView? = null
        private var disableStretchView: TextView? = null
        private var fieldValueBackground: LinearLayout? = null
        private var formItemManiLayout: LinearLayout? = null
        private var spinnerText: TextView? = null
        private var checkBoxLL: CheckBox? = null

        /**
         * Binds the Form at adapterPosition and throws if dataList or that entry is null. Binding
         * also writes back into the model: date-range defaults, radio and select defaults, and the
         * mandatory checkbox answer. The early returns for child_header, empty map, file and the
         * activity slugs in check mode skip everything after them, including listeners,
         * disableFields and the error checks.
         */
        fun bindDate(adapterPosition: Int) {
            tvHeaderLay!!.visibility = View.VISIBLE
            tvHeader!!.text = dataList!![adapterPosition]!!.name
            val currentForm: Form = dataList!![adapterPosition]!!
            Log.e(
                "currentForm --->",
                (currentForm.id
                    .toString() + "----" + currentForm.answer + "---REQUIRED---" + currentForm.isRequired
                        + "----value----" + currentForm.key)
            )
            // First error pass, run before the type dispatch so early returns below cannot skip
            // it. Because && binds tighter than ||, a null answer is not flagged; only an empty
            // string or the literal "Select" is. isRequired!! throws when error display is on and
            // the flag is null.
            if (showMandatoryError == true && currentForm.isRequired!!) {
                if (currentForm.answer != null && currentForm.answer!!.length == 0 || currentForm.answer == "Select") {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }
            }
            val type: String = currentForm.type!!
            when {
                // Matching uses contains, so this branch must stay ahead of child_header for types
                // that contain both strings.
                type.contains("main_header") -> {}
                // Child headers show only their own title and return, so none of the listeners,
                // disabling or error checks below run for them.
                type.contains("child_header") -> {
                    tvHeaderLay!!.visibility = View.GONE
                    fieldLayout!!.visibility = View.GONE
                    tvChildHeader!!.visibility = View.VISIBLE
                    tvChildHeader!!.setText(currentForm.name)
                    topViewLine?.visibility = View.GONE
                    return
                }
                else -> {
                    tvChildHeader!!.visibility = View.GONE
                    val header: String? = currentForm.name
                    val answerValue: String? = currentForm.answer
                    val fieldSubType: String? = currentForm.field?.fieldSubType
                    // In check mode the package link appears only when there is an answer, and
                    // answerValue!! throws on null. Outside check mode it appears only when the
                    // company matches.
                    if (fieldSubType == "package") {
                        if (checkFormMode) {
                            viewPackage?.visibility = View.GONE
                            ivAdd?.visibility = View.GONE
                            if (answerValue!!.isNotEmpty()) {
                                viewPackage?.visibility = View.VISIBLE
                                viewPackage?.setOnClickListener(
                                    BindDateListener1(
                                        this,
                                        adapterPosition
                                    )
                                )
                            }
                        } else {
                            if (isCompanySame) {
                                viewPackage?.visibility = View.VISIBLE
                                viewPackage?.setOnClickListener(
                                    BindDateListener2(
                                        this, adapterPosition
                                    )
                                )
                            }
                        }
                    } else if (fieldSubType == "account") {
                        if (formSlugValue == "leads" && checkFormMode) {
                            ivAdd?.visibility = View.VISIBLE
                        } else {
                            ivAdd?.visibility = View.GONE
                        }
                    } else {
                        ivAdd?.visibility = View.GONE
                    }
                    // Every field widget is hidden first because a holder can be rebound to a row
                    // of a different type. Only the widget for the current type is shown again
                    // below.
                    topViewLine?.visibility = View.GONE
                    tvChildHeader!!.visibility = View.GONE
                    fieldLayout!!.visibility = View.VISIBLE
                    tvHeaderLay!!.visibility = View.GONE
                    tvLabel!!.text = header
                    etView?.visibility = View.GONE
                    tvAutoText?.visibility = View.GONE
                    tvView?.visibility = View.GONE
                    stretchLayout?.visibility = View.GONE
                    disableStretchView?.visibility = View.GONE
                    spinner?.visibility = View.GONE
                    checkBoxLL?.visibility = View.GONE
                    // Marking these children transient makes the item view report transient state,
                    // and RecyclerView by default declines to recycle a holder in that state, so
                    // views with typed text and listeners stay with this holder.
                    etView?.setHasTransientState(true)
                    tvAutoText?.setHasTransientState(true)
                    tvView?.setHasTransientState(true)
                    stretchLayout?.setHasTransientState(true)
                    spinner?.setHasTransientState(true)
                    val fieldType: String? = currentForm.field?.fieldType
                    val fieldSubType2: String? = currentForm.field?.fieldSubType
                    val field = currentForm.field
                    var answer = makeNullToEmpty(currentForm.answer)
                    val required = currentForm.isRequired
                    // Hidden rows also get 0×0 layout params, so they take no space in the list
                    // rather than only being invisible.
                    if (formItemManiLayout != null) {
                        if (currentForm.showInForm) {
                            formItemManiLayout!!.visibility = View.VISIBLE
                            formItemManiLayout!!.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        } else {
                            formItemManiLayout!!.visibility = View.GONE
                            formItemManiLayout!!.layoutParams =
                                RecyclerView.LayoutParams(0, 0)
                        }
                    }
                    // A required label is replaced by the marked-up text from addMandatoryFields.
                    // Without a context the label is cleared.
                    if (required == true && tvLabel != null) {
                        tvLabel!!.text =
                            if (context != null) addMandatoryFields(context!!, tvLabel!!) else null
                    }
                    Log.e(
                        "id--->", (currentForm.id.toString() + "--field-->" + fieldType
                                + "----sub---" + fieldSubType2)
                    )
                    // A missing field type is shown as a plain multi-line text field.
                    if (fieldType != null) {
                        when (fieldType) {
                            "text" -> {
                                if (fieldSubType2 != null) {
                                    when (fieldSubType2) {
                                        "email" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            // Input type is changed only in edit mode; otherwise
                                            // the field keeps its layout-defined type.
                                            if (isEdit()) {
                                                etView?.inputType =
                                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                            }
                                        }
                                        "number" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_NUMBER
                                            }
                                        }
                                        "phone" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_PHONE
                                            }
                                        }
                                        "currency" -> {
                                            etView?.setText(answer)
                                            etView?.visibility = View.VISIBLE
                                            // The number class is always set first. In edit mode
                                            // the phone class then replaces it.
                                            etView?.inputType = InputType.TYPE_CLASS_NUMBER
                                            if (isEdit()) {
                                                etView?.inputType = InputType.TYPE_CLASS_PHONE
                                            }
                                        }
                                        "timeonly" -> {
                                            tvView?.visibility = View.VISIBLE
                                            tvView?.text = currentForm.answer
                                            tvView?.tag = adapterPosition
                                            tvView?.setOnClickListener(
                                                BindDateListener6(
                                                    this, adapterPosition
                                                )
                                            )
                                        }
                                        "date" -> {
                                            tvView?.visibility = View.VISIBLE
                                            if (currentForm.id == "date_from" || currentForm.id == "date_to") {
                                                // An empty date range defaults to today at 11 am
                                                if (answer!!.length == 0) {
                                                    val calendar: Calendar = Calendar.getInstance()
                                                    addStatic11am(calendar)
                                                    answer = getUtcTime(calendar)
                                                    // The default is written back to the model so later
                                                    // reads and saves see the same value that is
                                                    // displayed.
                                                    currentForm.answer = answer
                                                }
                                            }
                                            // A formatted date is shown unless the answer is
                                            // exactly "NA" on a field that is not totally
                                            // disabled. In that case "-" is shown. For example,
                                            // "NA" with totallyDisabled false shows "-", while
                                            // with totallyDisabled true "NA" is passed to the
                                            // converter.
                                            if (currentForm.totallyDisabled || currentForm.answer != "NA") {
                                                tvView?.text = checkStringIsDateOrNotDisplayOnlyDate(
                                                    convertedUtcIntoDateNOTime(answer, false, "dd/MMM/yyyy")
                                                )
                                            } else {
                                                tvView?.text = checkStringIsDateOrNotDisplayOnlyDate("-")
                                            }
                                            tvView!!.setOnClickListener(
                                                BindDateListener3(
                                                    this, currentForm, adapterPosition
                                                )
                                            )
                                        }
                                        "datetime" -> {
                                            // Same empty-range defaulting as the date case, but
                                            // with the current time and no fixed hour.
                                            if (currentForm.id == "date_from" || currentForm.id == "date_to") {
                                                if (answer!!.length == 0) {
                                                    val calendar: Calendar = Calendar.getInstance()
                                                    answer = getUtcTime(calendar)
                                                    currentForm.answer = answer
                                                }
                                            }
                                            tvView?.visibility = View.VISIBLE
                                            tvView?.text = checkStringIsDateOrNotDisplay(
                                                convertUtcdateToTargetDeviceDate(answer)
                                            )
                                            // isFromWp()!! throws if the flag was never set. Only
                                            // date_from in that mode gets the position-free
                                            // listener.
                                            if (currentForm.id == "date_from" && isFromWp()!!) {
                                                tvView?.setOnClickListener(
                                                    BindDateListener4(
                                                        this, currentForm
                                                    )
                                                )
                                            } else {
                                                tvView?.setOnClickListener(
                                                    BindDateListener5(
                                                        this, currentForm, adapterPosition
                                                    )
                                                )
                                            }
                                        }
                                        "checkbox" -> {
                                            checkBoxLL?.visibility = View.VISIBLE
                                        }
                                        else -> {
                                            // Stored codes are shown as labels. direct_status: "1"
                                            // and "2" have their own labels, and anything else,
                                            // including empty, shows "Non User ". is_gap: only "0"
                                            // shows "Without Gap". amc_status: codes "1" to "5"
                                            // have labels, and any other value shows "Under
                                            // Warranty".
                                            println("The ID is " + currentForm.id)
                                            if (currentForm.id == "direct_status") {
                                                val status: String
                                                status = when (currentForm.answer) {
                                                    "1" -> {
                                                        "User (Direct)"
                                                    }
                                                    "2" -> {
                                                        "User (Indirect)"
                                                    }
                                                    else -> {
                                                        "Non User "
                                                    }
                                                }
                                                etView?.setText(status)
                                            } else if (currentForm.id == "is_gap") {
                                                val gap: String
                                                gap = when (currentForm.answer) {
                                                    "0" -> {
                                                        "Without Gap"
                                                    }
                                                    else -> {
                                                        "With Gap"
                                                    }
                                                }
                                                etView?.setText(gap)
                                            } else if (currentForm.id == "amc_status") {
                                                val amc_status: String
                                                amc_status = when (currentForm.answer) {
                                                    "1" -> {
                                                        "Active"
                                                    }
                                                    "2" -> {
                                                        "Expired"
                                                    }
                                                    "3" -> {
                                                        "Awaited"
                                                    }
                                                    "4" -> {
                                                        "Never Taken"
                                                    }
                                                    "5" -> {
                                                        "N/A"
                                                    }
                                                    else -> {
                                                        "Under Warranty"
                                                    }
                                                }
                                                etView?.setText(amc_status)
                                            } else {
                                                etView?.setText(answer)
                                            }
                                            etView?.visibility = View.VISIBLE
                                            if (isEdit()) {
                                                etView?.inputType =
                                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                            }
                                        }
                                    }
                                } else {
                                    // Same code-to-label mapping as the subtype branch above, used
                                    // when the field has no subtype. The two copies must change
                                    // together.
                                    println("The ID is " + currentForm.id)
                                    if (currentForm.id == "direct_status") {
                                        val status: String
                                        status = when (currentForm.answer) {
                                            "1" -> {
                                                "User (Direct)"
                                            }
                                            "2" -> {
                                                "User (Indirect)"
                                            }
                                            else -> {
                                                "Non User "
                                            }
                                        }
                                        etView?.setText(status)
                                    } else if (currentForm.id == "is_gap") {
                                        val gap: String
                                        gap = when (currentForm.answer) {
                                            "0" -> {
                                                "Without Gap"
                                            }
                                            else -> {
                                                "With Gap"
                                            }
                                        }
                                        etView?.setText(gap)
                                    } else if (currentForm.id == "amc_status") {
                                        val amc_status: String
                                        amc_status = when (currentForm.answer) {
                                            "1" -> {
                                                "Active"
                                            }
                                            "2" -> {
                                                "Expired"
                                            }
                                            "3" -> {
                                                "Awaited"
                                            }
                                            "4" -> {
                                                "Never Taken"
                                            }
                                            "5" -> {
                                                "N/A"
                                            }
                                            else -> {
                                                "Under Warranty"
                                            }
                                        }
                                        etView?.setText(amc_status)
                                    } else {
                                        etView?.setText(answer)
                                    }
                                    etView?.visibility = View.VISIBLE
                                    if (isEdit()) {
                                        etView?.inputType =
                                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    }
                                }
                            }
                            "textarea" -> {
                                etView?.visibility = View.VISIBLE
                                etView?.gravity = Gravity.TOP or Gravity.START
                                // Newlines become <br/> before HTML parsing, because HTML parsing
                                // would otherwise fold them into spaces.
                                val htmlAnswer = answer?.replace("\n", "<br/>")
                                etView?.setText(getConstant()?.fromHtml(htmlAnswer!!))
                                if (currentForm.id == "package" && formSlugValue == "order-lost") {
                                    etView?.isEnabled = false
                                }
                            }
                            "map" -> {
                                // An empty map answer returns before any click listener, disabling
                                // or error check is applied to this row.
                                if (answer.isNullOrEmpty()) {
                                    return
                                }
                                // The answer must be a JSON object with numeric "lat" and "lon",
                                // for example {"lat":12.9,"lon":77.6}. Malformed JSON or a missing
                                // key throws JSONException.
                                val obj: JSONObject = JSONObject(answer)
                                tvView?.visibility = View.VISIBLE
                                tvView?.text = if (context != null) getAddress(
                                    context!!,
                                    obj.getDouble("lat"), obj.getDouble("lon")
                                ) else null
                                tvView?.hint = if (activityInstance != null) activityInstance!!.getString(
                                    R.string.select_location
                                ) else null
                                makeEditMaxLines(etView!!, 3)
                                etView?.gravity = Gravity.TOP or Gravity.START
                                tvView?.setOnClickListener(
                                    BindDateListener8(
                                        this, adapterPosition
                                    )
                                )
                            }
                            "radio" -> {
                                stretchLayout?.visibility = View.VISIBLE
                                disableStretchView?.visibility = View.VISIBLE
                                var position: Int
                                val options: ArrayList<Options>? = field?.options
                                // A non-empty answer resets every option's default flag to a
                                // case-insensitive match on value. An empty answer keeps the
                                // defaults that came with the field.
                                if (answer!!.length != 0) {
                                    for (o in options!!) {
                                        if (o.value.equals(answer, ignoreCase = true)) {
                                            o.setDefault(true)
                                        } else {
                                            o.setDefault(false)
                                        }
                                    }
                                }
                                position = 0
                                for (o in options!!) {
                                    val view: View =
                                        layoutInflater!!.inflate(R.layout.inflate_radio, null)
                                    val tvRadio = view.findViewById<TextView>(R.id.tvRadio)
                                    val ivRadio = view.findViewById<ImageView>(R.id.ivRadio)
                                    val layoutRadio =
                                        view.findViewById<LinearLayout>(R.id.layoutRadio)
                                    val mainlayout =
                                        view.findViewById<RelativeLayout>(R.id.mainLayout)
                                    mainlayout.setBackgroundColor(Color.TRANSPARENT)
                                    // The tag is the index in options and is counted even for
                                    // options skipped below, so tags stay aligned with option
                                    // indices.
                                    tvRadio.tag = position
                                    if (isKitkatOrBelow()) {
                                        // Each default option writes its value into the row's
                                        // answer, so with an empty answer a field default becomes
                                        // the answer. If several options are flagged, the last one
                                        // wins.
                                        if (o.default == true) {
                                            ivRadio.setImageResource(R.drawable.rb_check_below)
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.answer = o.value
                                            }
                                        } else {
                                            ivRadio.setImageResource(R.drawable.rb_uncheck_below)
                                        }
                                    } else {
                                        if (o.default == true) {
                                            ivRadio.setImageResource(R.drawable.rb_check)
                                            if (activityInstance != null) {
                                                changeSvgColor(
                                                    activityInstance!!,
                                                    ivRadio, R.drawable.rb_check
                                                )
                                            }
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.answer = o.value
                                            }
                                        } else {
                                            ivRadio.setImageResource(R.drawable.rb_uncheck)
                                            if (activityInstance != null) {
                                                changeSvgColor(
                                                    activityInstance!!,
                                                    ivRadio, R.drawable.rb_uncheck
                                                )
                                            }
                                        }
                                    }
                                    val label = o.label
                                    // Only an empty-string label hides an option. A null label is
                                    // still added, with no text.
                                    if (label == null || label.length != 0) {
                                        tvRadio.text = label
                                        stretchLayout?.addView(view)
                                        val finalTvRadio: TextView = tvRadio
                                        val finalOptions: ArrayList<Options> = options
                                        view.setOnClickListener(
                                            BindDateListener13(
                                                this,
                                                finalTvRadio,
                                                finalOptions,
                                                adapterPosition
                                            )
                                        )
                                    }
                                    position++
                                }
                            }
                            "checkbox" -> {
                                // If checkMandatoryConditions holds, the answer is forced to
                                // "true" and the box is locked. The listener is then told the
                                // current state on every bind. answer!! throws on a null answer.
                                if (currentForm.id == "mandatory_act") {
                                    checkBoxLL?.visibility = View.VISIBLE
                                    checkBoxLL!!.setOnTouchListener(BindDateListener10(this))
                                    if (checkMandatoryConditions()) {
                                        currentForm.answer = "true"
                                        checkBoxLL?.isEnabled = false
                                    } else {
                                        checkBoxLL?.isEnabled = true
                                    }
                                    // Only "" and "false" count as unchecked; any other answer
                                    // counts as checked.
                                    if (currentForm.answer!! == "" || currentForm.answer == "false") {
                                        checkBoxLL?.isChecked = false
                                        getMandatyCheckBox()?.mandatorCheckBox(false)
                                    } else {
                                        getMandatyCheckBox()?.mandatorCheckBox(true)
                                        checkBoxLL?.isChecked = true
                                    }
                                    checkBoxLL?.setOnCheckedChangeListener(BindDateListener11(this))
                                } else {
                                    stretchLayout?.visibility = View.VISIBLE
                                    disableStretchView?.visibility = View.VISIBLE
                                    var position = 0
                                    val options: ArrayList<Options>? = field?.options
                                    println("The Answer in Check Box  $answer")
                                    for (o in options!!) {
                                        // Every option's flag is recomputed from the current
                                        // answer, so no flag from an earlier bind survives.
                                        o.setDefault(matchStringValue(makeNullToEmpty(answer)!!, o.value!!))
                                    }
                                    // The insertion-ordered set keeps the selected values in
                                    // option order without duplicates. One instance is shared by
                                    // every option's click listener, so toggling any option
                                    // changes the same selection.
                                    val selectedCheck: MutableSet<String?> =
                                        LinkedHashSet()
                                    for (o in options) {
                                        val view: View =
                                            layoutInflater!!.inflate(R.layout.inflate_check_box, null)
                                        val tvCheckBox = view.findViewById<TextView>(R.id.tvCheckBox)
                                        val ivCheckBox = view.findViewById<ImageView>(R.id.ivCheckBox)
                                        val layoutCheckBox =
                                            view.findViewById<LinearLayout>(R.id.layoutCheckBox)
                                        val mainlayout =
                                            view.findViewById<RelativeLayout>(R.id.mainLayout)
                                        mainlayout.setBackgroundColor(Color.TRANSPARENT)
                                        tvCheckBox.tag = position
                                        if (o.default == true) {
                                            selectedCheck.add(o.value!!)
                                        }
                                        if (isKitkatOrBelow()) {
                                            if (o.default == true) {
                                                ivCheckBox.setImageResource(R.drawable.cb_checked_below)
                                            } else {
                                                ivCheckBox.setImageResource(R.drawable.cb_uncheck_below)
                                            }
                                        } else {
                                            if (o.default == true) {
                                                ivCheckBox.setImageResource(R.drawable.cb_checked)
                                                if (activityInstance != null) {
                                                    changeSvgColor(
                                                        activityInstance!!,
                                                        ivCheckBox,
                                                        R.drawable.cb_checked
                                                    )
                                                }
                                            } else {
                                                ivCheckBox.setImageResource(R.drawable.cb_uncheck)
                                                if (activityInstance != null) {
                                                    changeSvgColor(
                                                        activityInstance!!,
                                                        ivCheckBox,
                                                        R.drawable.cb_uncheck
                                                    )
                                                }
                                            }
                                        }
                                        val label = o.label
                                        if (label == null || label.length != 0) {
                                            tvCheckBox.text = label
                                            stretchLayout?.addView(view)
                                            val finalSelectedCheck: MutableSet<String?> =
                                                selectedCheck
                                            val finalTvCheckBox: TextView = tvCheckBox
                                            // The running index is copied so each listener keeps
                                            // the index of its own option.
                                            val finalPosition: Int = position
                                            layoutCheckBox.setOnClickListener(
                                                BindDateListener12(
                                                    this,
                                                    finalTvCheckBox,
                                                    finalSelectedCheck,
                                                    o,
                                                    adapterPosition,
                                                    finalPosition
                                                )
                                            )
                                        }
                                        position++
                                    }
                                }
                            }
                            "autocomplete" -> {
                                tvView?.visibility = View.VISIBLE
                                tvView?.text = answer
                                // Contact typeahead in check mode shows an editable field. A
                                // non-empty key means a contact is already linked, so the delete
                                // icon replaces the pick icon. key!! throws on a null key.
                                if (checkFormMode && fieldSubType == "contact" && currentForm.autocompleteType == "typeahead") {
                                    ivViewContact?.visibility = View.VISIBLE
                                    tvView?.visibility = View.GONE
                                    etView?.visibility = View.VISIBLE
                                    etView?.setText(answer)
                                    if (makeNullToEmpty(currentForm.key!!)!!.isNotEmpty()) {
                                        ivViewContact?.visibility = View.GONE
                                        ivDelete?.visibility = View.VISIBLE
                                    } else {
                                        ivViewContact?.visibility = View.VISIBLE
                                        ivDelete?.visibility = View.GONE
                                    }
                                } else {
                                    ivViewContact?.visibility = View.GONE
                                    ivDelete?.visibility = View.GONE
                                    tvView?.visibility = View.VISIBLE
                                }
                                val finalTvView: TextView = tvView!!
                                val finalCurrentForm: Form = currentForm
                                // Both the text and the contact icon get the same autocomplete
                                // click handling.
                                autoClickListeners(adapterPosition, finalCurrentForm, finalTvView)
                                val finalIvViewContact: ImageView = ivViewContact!!
                                autoClickListeners(adapterPosition, finalCurrentForm, finalIvViewContact)
                                ivDelete?.setOnClickListener(BindDateListener7(this))
                            }
                            "file" -> {
                                // File rows return here, so they get no text watcher, no disabling
                                // and no error marking.
                                etView?.visibility = View.VISIBLE
                                etView?.hint = "Add Files"
                                return
                            }
                            "select" -> {
                                // Spinner labels are built with "" + label, so a null label shows
                                // as the text "null". options!! throws when the field has no
                                // options.
                                spinner?.visibility = View.VISIBLE
                                spinner!!.setOnTouchListener(BindDateListener9(this))
                                var position = 0
                                val options: ArrayList<Options>? = field?.options
                                var spinnerItems: Array<String?> = arrayOfNulls(options!!.size)
                                position = 0
                                while (position < spinnerItems.size) {
                                    spinnerItems[position] = "" + options[position].label
                                    position++
                                }
                                spinner?.adapter =
                                    SpinnerAdapter(
                                        context,
                                        R.layout.inflate_spinner_item,
                                        spinnerItems
                                    )
                                position = 0
                                // With a non-empty answer, the first option in order whose label
                                // or value equals the answer is selected. Failing that, an option
                                // whose value equals the key is selected. Because options are
                                // checked in order, an earlier key match beats a later label
                                // match.
                                for (o in options) {
                                    if (answer != "") {
                                        // Outside check mode, the answers "payment collection" and
                                        // "pending dispatch" are shown as plain text in place of
                                        // the spinner.
                                        if (!checkFormMode
                                            && (currentForm.answer == "payment collection"
                                                    || currentForm.answer == "pending dispatch")
                                        ) {
                                            spinner?.visibility = View.GONE
                                            spinnerText?.text = currentForm.answer
                                            spinnerText?.visibility = View.VISIBLE
                                            println("INSIDE CONDITIONS")
                                        }
                                        if (o.label == currentForm.answer || o.value == currentForm.answer) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            break
                                        } else if (o.value == currentForm.key) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            println("SPINNER KEY MATCH Label-> " + o.label + " and ANSWER " + currentForm.key)
                                            break
                                        }
                                    } else {
                                        // With an empty answer, the first option flagged default
                                        // is selected and copied into the model: answer takes its
                                        // label and key takes its value. If no option is flagged,
                                        // nothing is selected or written.
                                        if (options[position].default == true) {
                                            spinner?.setTag(position)
                                            spinner?.setSelection(position)
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.setDefaultValue(true)
                                            }
                                            if (dataList != null) {
                                                dataList!![adapterPosition]?.setDefaultValue(
                                                    options[position].value
                                                )
                                            }
                                            dataList!![adapterPosition]!!.answer =
                                                options[position].label.toString()
                                            dataList!![adapterPosition]!!.key =
                                                options[position].value.toString()
                                            break
                                        }
                                    }
                                    position++
                                }
                            }
                            else -> {
                                etView?.setText(answer)
                                etView?.visibility = View.VISIBLE
                                if (isEdit()) {
                                    etView?.inputType =
                                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                }
                            }
                        }
                    } else {
                        etView?.setText(answer)
                        etView?.visibility = View.VISIBLE
                        if (isEdit()) {
                            etView?.inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        }
                    }
                }
            }
            // The add listener is set on every row, including rows where the add icon is hidden.
            ivAdd?.setOnClickListener(BindDateListener14(this, adapterPosition))
            // Shared between the text watcher and the focus listener
            val isDecs = Ref.BooleanRef()
            isDecs.element = false
            // This looks at the whole list, not the current row. If any form has id "description",
            // every row's text field gets link handling and URL linkification, and etView!! then
            // throws if the row has none.
            if (dataList?.find { it?.id == "description" } != null) {
                etView?.movementMethod = LinkMovementMethod.getInstance()
                Linkify.addLinks(etView!!, Linkify.WEB_URLS)
            } else {
                etView?.movementMethod = null
            }
            // Attached after all the setText calls above, so text written during binding is not
            // passed to this watcher. isDecs is shared with the focus listener below.
            etView?.addTextChangedListener(
                BindDateWatcher16(
                    this, currentForm, isDecs, adapterPosition
                )
            )
            etView?.onFocusChangeListener = BindDateFocusListener17(this, isDecs)
            if (isEdit()) {
                spinner?.onItemSelectedListener =
                    BindDateSelectListener18(this, adapterPosition, currentForm)
            }
            // The base state comes from isEdit(). The slug rules below call disableFields again,
            // and the last call wins. false is the value totally disabled rows always end up with.
            disableFields(this, isEdit(), currentForm)
            // For deals, true is passed only for ids listed in restrictedArrayList while editing,
            // and every other deal field gets false. restrictedArrayList!! throws if it was never
            // set.
            if (formSlugValue == "deals") {
                val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                if (isEditsame && isEdit()) {
                    disableFields(this, true, currentForm)
                } else {
                    disableFields(this, false, currentForm)
                }
            } else if (formSlugValue == "calls" || formSlugValue == "others" || formSlugValue == "visits" || formSlugValue == "vc" || formSlugValue == "email") {
                if (checkFormMode) {
                    disableFields(this, true, currentForm)
                    if (currentForm.totallyDisabled || !checkFormMode && currentForm.hideinEdit
                    ) {
                        println("Totally Disabled " + currentForm.name)
                        disableFields(this, false, currentForm)
                    }
                    return
                }
                if (!checkFormMode && isEdit()) {
                    val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                    if (isEditsame) {
                        disableFields(this, true, currentForm)
                    } else {
                        disableFields(this, false, currentForm)
                    }
                } else {
                    disableFields(this, false, currentForm)
                }
            } else {
                val isEditsame = restrictedArrayList!!.contains(dataList!![adapterPosition]!!.id)
                if (isEditsame) {
                    disableFields(this, false, currentForm)
                }
            }
            // Final override for every slug that reaches here. A totally disabled row, or one
            // marked hideinEdit outside check mode, always gets false.
            if (currentForm.totallyDisabled || !checkFormMode && currentForm.hideinEdit
            ) {
                disableFields(this, false, currentForm)
            }
            if (formItemManiLayout != null) {
                if (currentForm.showInForm) {
                    formItemManiLayout!!.visibility = View.VISIBLE
                    formItemManiLayout!!.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                } else {
                    formItemManiLayout!!.visibility = View.GONE
                    formItemManiLayout!!.layoutParams =
                        RecyclerView.LayoutParams(0, 0)
                }
            }
            // Second error pass, which leaves totally disabled rows out. The first pass above has
            // no such exclusion and may already have painted the background.
            if (showMandatoryError == true && currentForm.isRequired!! && !currentForm.totallyDisabled) {
                if (currentForm.answer != null && currentForm.answer!!.length == 0 || currentForm.answer == "Select") {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                    return
                }
            }
            // A required email field is marked when its answer is null or fails isEmailValid, for
            // example "abc". Both paths return, so nothing after this runs for the email row.
            if (showMandatoryError == true && currentForm.isRequired!! && currentForm.id == "email") {
                val isValidEmail = if (currentForm.answer != null) isEmailValid(currentForm.answer!!) else false
                if (!isValidEmail) {
                    if (fieldValueBackground != null) {
                        fieldValueBackground!!.setBackgroundResource(R.drawable.error)
                        return
                    }
                }
                return
            }
            // Phone length rule, applied even when the field is not required. 1 to 9 characters is
            // an error, and so is 11 or more (next block). Exactly 10 or empty passes.
            // answer?.length!! throws on a null answer.
            if (showMandatoryError == true && currentForm.id == "phone") {
                if (currentForm.answer?.length!! > 0 && currentForm.answer?.length!! < 10) {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                    return
                }
            }
            if (showMandatoryError == true && currentForm.id == "phone") {
                if (currentForm.answer?.length!! > 0 && currentForm.answer?.length!! > 10) {
                    fieldValueBackground?.setBackgroundResource(R.drawable.error)
                }
            }
        }
    }

    open interface cancelDialogCalled {
        fun setLastValue(last: Int)
    }

    open interface OkDialogCalled {
        fun updateData()
    }

    inner class HeaderViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvHeader: TextView? = null

        init {
            tvHeader = convertView.findViewById(R.id.tvHeader)
        }

        /**
         * Sets the section title shown for a header row.
         */
        fun binData(title: String) {
            tvHeader?.text = title
        }
    }
}
