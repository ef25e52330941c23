/*
 * Renders a list of filter Form fields in a RecyclerView and writes every edit back into those
 * same Form objects, which the host reads through completeList. Each row shows one input chosen by
 * the field type. Autocomplete rows open SelectionScreen, date and range rows open SelectRange,
 * and time rows open a picker. Select and checkbox rows build toggle rows, while radio, spinner
 * and plain text rows are edited in place. The saved "eventType_filter" preference drives the
 * event_type and activity_type rows at construction, in updateList and on every bind, and the
 * event_type spinner writes that preference back. Most changes end in notifyDataSetChanged, so
 * every row is re-bound from the shared list.
 */
package com.melvivio.crm.adapters

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.StretchLayout
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.changeWpUserDetailScreen
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.makeMutableSetTioString
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.matchStringValue
import com.melvivio.crm.classes.SelectRange
import com.melvivio.crm.classes.SelectionScreen
import com.melvivio.crm.view.MyTimePickerDialog
import com.melvivio.crm.view.TimePicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The context must be an AppCompatActivity, because it is cast at construction and used to start
 * SelectionScreen and SelectRange. The list passed in is stored as is and mutated in place, not
 * copied.
 */
class FilterAdapter(cont: Context, list: ArrayList<Form>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {
    private val context: Context
    /**
     * The live list of filter fields, changed directly by click, spinner, text and picker
     * handlers. completeList returns this same instance.
     */
    private var dataList: ArrayList<Form>? = null
    private var activityInstance: AppCompatActivity? = null
    private var layoutInflater: LayoutInflater? = null
    private var formSlugValue = ""
    /**
     * Row index to paint with the error background; -1 means no row is highlighted. It is set by
     * showError and reset to -1 after a delay in onBindViewHolder.
     */
    private var mandatoryPosition: Int? = -1
    /**
     * Row whose answer and dateFormat setDateOnView's date listener overwrites.
     */
    private var dateClickPosition: Int? = 0
    /**
     * event_type keys treated as activity events. Picking one of them enables the activity_type
     * row and switches the users field to "subordinates". For users autocomplete, a key in this
     * list also sends "subordinates" as the field id.
     */
    var activityList = arrayListOf("visits","calls","others","vc","email")
    /**
     * Last value read from the "eventType_filter" preference; "all" or empty means no event type
     * is filtered.
     */
    var eventype: String = ""


    private val constants: Constant = Constant()

    init {
        this.context = cont
        layoutInflater = LayoutInflater.from(context)


        // The double-bang means construction throws if getMyPreference() returns null.
        eventype = getMyPreference()?.getStringValues("eventType_filter", "")!!


        // preselect the event type stored in the saved filter
        if(eventype.length >0 && !eventype.equals("all",true)){
            // "events" maps to the key "others", while any other saved value is used as the answer
            // and lowercased as the key. For example, saved "Calls" gives answer "Calls" and key
            // "calls".
            if (eventype.equals("events",true)){
                list.firstOrNull { it.id == "event_type" }?.answer = "Events"
                list.firstOrNull { it.id == "event_type" }?.key = "others"
            }else{
                list.firstOrNull { it.id == "event_type" }?.answer = eventype
                list.firstOrNull { it.id == "event_type" }?.key = (eventype.lowercase(Locale.getDefault()))
            }
        }else{
            // With no saved type, or with "all", both event_type and activity_type show "All" with
            // an empty key, so neither narrows the filter.
            list.firstOrNull { it.id == "event_type" }?.answer = "All"
            list.firstOrNull { it.id == "event_type" }?.key = ""
            list.firstOrNull { it.id == "activity_type" }?.answer = "All"
            list.firstOrNull { it.id == "activity_type" }?.key = ""
        }

        dataList = list
        // Throws ClassCastException if the context is not an AppCompatActivity; the instance is
        // needed for startActivity and startActivityForResult.
        activityInstance = context as AppCompatActivity
        eventype = getMyPreference()?.getStringValues("eventType_filter", "")!!

    }


    /**
     * Replaces the list and links package to the chosen product category. It re-applies the saved
     * event type and re-binds every row, the same preselection the constructor does.
     */
    fun updateList(list: ArrayList<Form>) {
        dataList = list

        // copy the selected product_cat key into the related value of package

        if (list.firstOrNull { it.id == "product_cat" }!= null){
            // The package row's related value is passed as "from_filter" when its autocomplete
            // opens. Copying the product_cat key here lets the selection screen narrow packages to
            // that category.
            list.firstOrNull { it.id == "package" }?.related  = dataList?.firstOrNull {it-> it.id == "product_cat" }?.key
        }

        eventype = getMyPreference()?.getStringValues("eventType_filter", "")!!

        // Empty or "all" clears both event_type and activity_type. Otherwise only event_type is
        // set, and activity_type keeps whatever it held.
        if (eventype.length == 0 || eventype.equals("all",true)){
            list.firstOrNull { it.id == "event_type" }?.answer = "All"
            list.firstOrNull { it.id == "event_type" }?.key = ""
            list.firstOrNull { it.id == "activity_type" }?.answer = "All"
            list.firstOrNull { it.id == "activity_type" }?.key = ""

        }else{
            if (eventype.equals("Events",true)){
                dataList?.firstOrNull { it.id == "event_type" }?.answer = "Events"
                dataList?.firstOrNull { it.id == "event_type" }?.key = "others"
            }else{
                dataList?.firstOrNull { it.id == "event_type" }?.answer = eventype
                dataList?.firstOrNull { it.id == "event_type" }?.key = (eventype.lowercase(Locale.getDefault()))
            }
        }


        notifyDataSetChanged()
    }

    /**
     * Marks one row as failing validation and re-binds. onBindViewHolder then paints that row red
     * and schedules showError(-1), so the highlight clears itself.
     */
    fun showError(position: Int) {
        this.mandatoryPosition = position
        notifyDataSetChanged()
    }

    /**
     * The slug is sent as "slug_value" to SelectionScreen whenever an autocomplete row has no
     * event-type-derived value of its own.
     */
    fun addFormSlug(slug: String) {
        this.formSlugValue = slug
    }

    /**
     * Exposes the same mutable list the adapter edits, so reading it after user input yields the
     * current answers and keys.
     */
    val completeList: ArrayList<Form>?
        get() = dataList

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layout and is later configured per field type in
        // onBindViewHolder.
        val view = layoutInflater!!.inflate(R.layout.inflate_form_item, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Rows are recycled, so each bind first hides and clears every input widget and then shows
     * only the one the field type needs. Several branches mutate shared Form objects and call
     * notifyDataSetChanged, which re-enters this method for all rows.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvHeaderLay!!.visibility = View.VISIBLE
        holder.tvHeader!!.text = dataList!![holder.adapterPosition].name
        // The error background lasts about 1200 ms. showError(-1) then resets mandatoryPosition
        // and re-binds, restoring the normal background.
        if (mandatoryPosition != null && mandatoryPosition == holder.adapterPosition) {
            holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_error)
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    showError(-1)
                }
            }, 1200)
        }

        val field: Form = dataList!![holder.adapterPosition]
        var fieldId: String? = field.id
        val fieldName: String? = field.name


        val fieldType: String? = field.field?.fieldType
        val fieldSubType: String? = field.field?.fieldSubType

        if (fieldSubType == "package") {
            holder.ivAdd?.visibility = View.VISIBLE
        } else {
            holder.ivAdd?.visibility = View.GONE
        }


        // Every input widget is hidden and option rows are removed because a recycled holder may
        // still show the views of a different field type.
        holder.topViewLine?.visibility = View.GONE
        holder.tvChildHeader!!.visibility = View.GONE
        holder.fieldLayout!!.visibility = View.VISIBLE
        holder.tvHeaderLay!!.visibility = View.GONE
        holder.tvLabel!!.text = fieldName
        holder.etView?.visibility = View.GONE
        (holder.etView?.tag as? TextWatcher)?.let { holder.etView?.removeTextChangedListener(it) }
        holder.tvAutoText?.visibility = View.GONE
        holder.tvView?.visibility = View.GONE
        holder.stretchLayout?.visibility = View.GONE
        holder.stretchLayout?.removeAllViews()
        holder.disableStretchView?.visibility = View.GONE
        holder.spinner?.visibility = View.GONE
        holder.etView?.setHasTransientState(true)
        holder.tvAutoText?.setHasTransientState(true)
        holder.tvView?.setHasTransientState(true)
        holder.stretchLayout?.setHasTransientState(true)
        holder.spinner?.setHasTransientState(true)



        // The current event type key controls whether activity_type is cleared below.
        val key = dataList?.firstOrNull { it -> it.id == "event_type" }?.key


        // reset the activity type when the event type is leads or all
        if (field.id == "activity_type") {
            // Activity type has no meaning for leads or all. For example, event key "leads" with
            // activity_type key "visits" clears the row's key and answer to empty strings.
            if (key?.lowercase(Locale.getDefault()) == "leads" || key?.lowercase(Locale.getDefault()) == "all") {
                if (field.key!!.length > 0) {
                    dataList?.firstOrNull { f -> f.id == "activity_type" }?.key = ""
                    dataList?.firstOrNull { f -> f.id == "activity_type" }?.answer = "All"
                    field.key = ""
                    field.answer = ""
                }
            }
        }


        // Captured before the event_type override below. Later branches use fieldValue for display
        // and matching, while the spinner also compares against the updated field.answer and
        // field.key.
        val fieldValue: String? = makeNullToEmpty(field.answer)

        if (field.id == "event_type") {

            // On every bind the event_type row is forced back to the saved preference, so it
            // always reflects the last value the spinner persisted.
            if (getMyPreference()?.getStringValues("eventType_filter", "")?.isNotEmpty()!!){

                val savedEventType = getMyPreference()?.getStringValues("eventType_filter", "")

                if (!savedEventType.equals("all",true)){
                    if (savedEventType.equals("Events",true)){
                        field.answer = "Events"
                        field.key = ("others")
                    }else{
                        field.answer = savedEventType
                        field.key = (savedEventType?.lowercase(Locale.getDefault()))
                    }
                }else{
                    field.answer =  "All"
                    field.key =  ""

                    dataList?.firstOrNull { f -> f.id == "event_type" }?.key = ""
                    dataList?.firstOrNull { f -> f.id == "event_type" }?.answer = "All"
                }

            }

        }

        // Disabled fields get a grey background; the spinner branch may override this with its own
        // border.
        if (field.totallyDisabled == true) {
            holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_disabled)
        } else {
            holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_white)
        }

        when (fieldType) {
            "autocomplete" -> {
                holder.tvView?.visibility = View.VISIBLE
                holder.tvView?.text = fieldValue
                holder.tvView?.maxLines  = 3
                holder.tvView?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        val triger = field.trigger
                        var key = ""
                        var hasAnswerInRelated = false
                        var relatedForm: Form? = null
                        // lead_comp_contact depends on another field named in related. That
                        // field's key is passed on, and an empty key stops the click with a
                        // prompt.
                        if (field.id == "lead_comp_contact") {
                            if (field.related != null && field.related!!.length > 0) {
                                relatedForm = dataList?.firstOrNull { f -> f.id.equals(field.related) }
                                if (relatedForm != null) {
                                    key = relatedForm.key!!
                                    hasAnswerInRelated = true
                                }
                            }
                        }

                        var orgValue = ""
                        // The users lookup changes with the event type. An activity key such as
                        // "calls" uses "subordinates", an empty or "All" key uses "user", and any
                        // other key such as "leads" uses "lead_incharge". The event key becomes
                        // the slug, and an empty slug falls back to formSlugValue.
                        if (field.id == "users") {
                            val eventyp =  activityList
                            val eventype = dataList?.firstOrNull { it -> it.id == "event_type" }
                            if (eventyp.contains(eventype?.key)){
                                // fieldId is captured by this listener, so the reassigned id also
                                // stays for later clicks on this bound row.
                                fieldId  = "subordinates"
                                orgValue = eventype?.key!!
                            }else if (eventype?.key.isNullOrEmpty() || eventype?.key.equals("All",true)){
                                fieldId  = "user"
                                orgValue = eventype?.key!!
                            }else{
                                fieldId  = "lead_incharge"
                                orgValue = eventype?.key!!
                            }
                        }else if (field.id == "district"){
                            val eventype = dataList?.firstOrNull { it -> it.id == "event_type" }
                            if (eventype != null){
                                if (activityList.contains(eventype?.key)){
                                    orgValue = eventype!!.key!!
                                }
                                orgValue = eventype!!.key!!
                            }
                        }


                        // Parameter labels are only printed; nothing from params reaches the
                        // intent.
                        val paramCount: Int?
                        val params = field.params
                        paramCount = params?.size

                        if (paramCount!! > 0) {
                            for ((index, param) in params!!.withIndex()) {
                                val label = param.label!!

                                val msg = "the label values is: "+label
                                println( msg)
                            }
                        }

                        Log.e("getTrigger---->",triger!!)
                        Log.e("field type---->","fieldName--->"+fieldName+"---"+field.autocompleteType+"---triger---"+triger)


                        // Stops before opening the selector when the related field has no
                        // selection, naming that field in the toast.
                        if (hasAnswerInRelated) {
                            if (key.length == 0) {
                                Toast.makeText(context, "Pleae select ${relatedForm?.name}", Toast.LENGTH_LONG).show()
                                return
                            }
                        }


                        val intent = Intent(context, SelectionScreen::class.java);
                        // Position and field_id let the selection screen identify which row's
                        // answer and key to update.
                        intent.putExtra("position", holder.adapterPosition)
                        intent.putExtra("title_name", fieldName)//use for title
                        intent.putExtra("sub_type", fieldSubType)
                        // An event-derived slug takes priority; otherwise the slug set through
                        // addFormSlug is sent.
                        if (orgValue.length > 0) {
                            intent.putExtra("slug_value", orgValue)//use for slug_values
                        } else {
                            intent.putExtra("slug_value", formSlugValue)//use for slug_values
                        }
                        intent.putExtra("key_value", key)//use for related value from key_values
                        intent.putExtra("related_value", "")
                        intent.putExtra("field_id", fieldId)//fieldid
                        intent.putExtra("trigger", triger)
                        intent.putExtra("autocomplete_type", field.autocompleteType)//autocomplete type
                        // Carries the row's related value, such as the product_cat key copied into
                        // package by updateList, or an empty string when related is null.
                        intent.putExtra("from_filter", if (dataList?.get(holder.adapterPosition)?.related != null) dataList?.get(holder.adapterPosition)?.related!! else "")
                        intent.putExtra("selected_id", field.key)
                        intent.putExtra("class","filter")
                        activityInstance?.startActivity(intent)




                    }
                })
            }
            "text" -> when (fieldSubType) {
                "timeonly" -> {
                    // The tag holds the row position; the picker writes the chosen time into that
                    // row's answer.
                    holder.tvView?.visibility = View.VISIBLE
                    holder.tvView?.text = field.answer
                    holder.tvView?.tag = holder.adapterPosition
                    holder.tvView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            showPicker(holder.tvView!!, holder.adapterPosition)
                        }
                    })

                }
                "date", "range", "datetime" -> {

                    holder.tvView?.visibility = View.VISIBLE

                    // Ranges are stored as "start[]end". Splitting "A[]B" gives A and B, each
                    // formatted separately and shown as "A - B".
                    if (fieldValue!!.contains("[]")) {
                        val out = fieldValue.split("[]");
                        val msg =  "Split 1 "+out[0]+" and split 2 "+out[1]
                        println( msg)


                        holder.tvView?.text = changeWpUserDetailScreen(out[0])+" - "+changeWpUserDetailScreen(out[1])
                    } else {
                        holder.tvView?.text = changeWpUserDetailScreen(fieldValue)
                    }

                    holder.tvView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Opened with request code 1, so the host activity receives the chosen
                            // range in its result callback.
                            activityInstance?.startActivityForResult(Intent(context, SelectRange::class.java).putExtra("field_id",field.id),1)
                        }
                    })
                }
                else -> {
                    // Plain text fields are edited in place; the watcher attached at the end of
                    // the bind keeps answer in sync.
                    holder.etView?.setText(fieldValue)
                    holder.etView?.visibility = View.VISIBLE
                    holder.etView?.inputType = InputType.TYPE_CLASS_TEXT

                }
            }
            "select", "checkbox" -> {
                holder.stretchLayout?.visibility = View.VISIBLE
                holder.disableStretchView?.visibility = View.VISIBLE
                val options = field.field?.options

                // Each option's checked state is recomputed from the stored answer, so the
                // checkboxes always follow answer rather than earlier taps.
                for (i in options!!) {
                    i.default = makeNullToEmpty(fieldValue)!!.matchStringValue(i.value!!)
                }
                // Values checked in this bind. A tap toggles one value and stores the joined set
                // as both answer and key, then re-binds so every box redraws from that answer.
                val checkArray: MutableSet<String?> = mutableSetOf()
                for ((index, item) in options.withIndex()) {
                    // Each option gets its own inflated row, added to stretchLayout; the rows are
                    // removed again at the start of the next bind.
                    val view: View = layoutInflater!!.inflate(R.layout.inflate_check_box_filter, null)
                    val textView = view.findViewById<TextView>(R.id.tvCheckBox)
                    val checkBox = view.findViewById<ImageView>(R.id.ivCheckBox)
                    val linearLayout = view.findViewById<LinearLayout>(R.id.layoutCheckBox)
                    val mainLayout = view.findViewById<RelativeLayout>(R.id.mainLayout)
                    mainLayout.setBackgroundColor(Color.TRANSPARENT)

                    textView.tag = index
                    if (item.default == true) {
                        checkArray.add(item.value!!)
                    }
                    // KitKat and below use separate drawables, while newer versions also tint the
                    // SVG through changeSvgColor.
                    if (isKitkatOrBelow()) {
                        if (item.default == true) {
                            checkBox.setImageResource(R.drawable.cb_checked_below)
                        } else {
                            checkBox.setImageResource(R.drawable.cb_uncheck_below)
                        }
                    } else {
                        if (item.default == true) {
                            checkBox.setImageResource(R.drawable.cb_checked)
                            activityInstance?.let { changeSvgColor(it, checkBox, R.drawable.cb_checked) }
                        } else {
                            checkBox.setImageResource(R.drawable.cb_uncheck)
                            activityInstance?.let { changeSvgColor(it, checkBox, R.drawable.cb_uncheck) }
                        }
                    }
                    // Options with an empty-string label are skipped entirely, while a null label
                    // still produces a row.
                    if (item.label == null || item.label!!.length != 0) {
                        textView.text = item.label
                        holder.stretchLayout?.addView(view)
                        linearLayout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                if (checkArray.contains(item.value)) {
                                    checkArray.remove(item.value)
                                    dataList?.get(holder.adapterPosition)?.field?.options!![index].default = false
                                } else {
                                    dataList?.get(holder.adapterPosition)?.field?.options!![index].default = true
                                    checkArray.add(item.value!!)
                                }
                                dataList?.get(holder.adapterPosition)?.answer = makeMutableSetTioString(checkArray)
                                dataList?.get(holder.adapterPosition)?.key = makeMutableSetTioString(checkArray)
                                notifyDataSetChanged()
                            }
                        })
                    }
                }
            }
            "radio" -> {
                holder.stretchLayout?.visibility = View.VISIBLE
                holder.disableStretchView?.visibility = View.VISIBLE
                val options = field.field?.options
                // A non-empty answer decides which option is marked; with no answer, the defaults
                // that came with the form are kept.
                if (fieldValue!!.length != 0) {
                    for (item in options!!) {
                        item.default = item.value.equals(fieldValue, ignoreCase = true)
                    }
                }
                for ((index,item) in options!!.withIndex()) {
                    val view: View = layoutInflater!!.inflate(R.layout.inflate_radio_filter, null)
                    val textView = view.findViewById<TextView>(R.id.tvRadio)
                    val radioBtn = view.findViewById<ImageView>(R.id.ivRadio)
                    val linearLayout = view.findViewById<LinearLayout>(R.id.layoutRadio)

                    val mainLayout = view.findViewById<RelativeLayout>(R.id.mainLayout)
                    mainLayout.setBackgroundColor(Color.TRANSPARENT)

                    textView.tag = index
                    if (isKitkatOrBelow()) {
                        if (item.default == true) {
                            radioBtn.setImageResource(R.drawable.rb_check_below)
                            // Binding copies the marked option's value into answer, so a
                            // preselected default becomes the answer even if the user never taps.
                            dataList?.get(holder.adapterPosition)?.answer = item.value
                        } else {
                            radioBtn.setImageResource(R.drawable.rb_uncheck_below)
                        }
                    } else {
                        if (item.default == true) {
                            radioBtn.setImageResource(R.drawable.rb_check)
                            activityInstance?.let { changeSvgColor(it, radioBtn, R.drawable.rb_check) }
                            dataList?.get(holder.adapterPosition)?.answer = item.value
                        } else {
                            radioBtn.setImageResource(R.drawable.rb_uncheck)
                            activityInstance?.let { changeSvgColor(it, radioBtn, R.drawable.rb_uncheck) }
                        }
                    }
                    if (item.label == null || item.label!!.length != 0) {
                        textView.text = item.label
                        holder.stretchLayout?.addView(view)
                        linearLayout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The tag holds the option index set at bind time, which
                                // identifies the tapped option.
                                val position = textView.tag as Int
                                // All options are cleared before the tapped one is marked, so
                                // exactly one stays selected; only answer changes, and key is left
                                // untouched.
                                for ((i,item) in options.withIndex()){
                                    dataList?.get(holder.adapterPosition)?.field?.options!![i].default = false
                                }

                                val msg = "The Radio Value is "+position + " NAd Anser is "+options[position].value
                                println( msg)

                                dataList?.get(holder.adapterPosition)?.field?.options!![position].default = true
                                dataList?.get(holder.adapterPosition)?.answer = options[position].value

                                notifyDataSetChanged()

                            }
                        })
                    }
                }
            }
            "drop_spinner" -> {
                holder.spinner?.visibility = View.VISIBLE
                val options = field.field?.options
                val size = options!!.size
                // Labels are copied into a plain array for SpinnerAdapter; a null label becomes
                // the string "null" through toString.
                val spinnerItems = arrayOfNulls<String>(size)

                if (field.totallyDisabled == true) {
                    holder.spinner?.isEnabled = false
                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.field_back_disabled)
                } else {
                    holder.spinner?.isEnabled = true
                    holder.fieldValueBackground?.setBackgroundResource(R.drawable.blue_border_bg)
                }


                // A finger-down marks the next selection as user-driven, which separates it from
                // setSelection calls during binding. Returning false lets the spinner still open
                // normally.
                holder.spinner!!.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        showSpinner = true
                    }
                    false
                }


                for ((i, item) in options.withIndex()) {
                    spinnerItems[i] = item.label.toString()
                }
                holder.spinner?.adapter = SpinnerAdapter(context, R.layout.inflate_spinner_item, spinnerItems)
                // Only applies when there is an answer. The first option whose value equals the
                // answer or the key is selected and highlighted in the adapter.
                for ((index, item) in options.withIndex()) {

                    if (fieldValue != "") {

                        if (item.value.equals(field.answer) || item.value == field.answer) {
                            holder.spinner?.tag = index
                            holder.spinner?.setSelection(index)
                            (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(index)
                            break
                        } else if (item.value.equals(field.key)) {
                            holder.spinner?.tag = index
                            holder.spinner?.setSelection(index)
                            (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(index)

                            val msg = "SPINNER KEY MATCH Label-> "+item.label +" and ANSWER "+field.key
                            println( msg)

                            break
                        }
                    }
                }
                // The tag is overwritten with the row position, which the listener uses to locate
                // the Form to update.
                holder.spinner?.tag = holder.adapterPosition
                holder.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {

                        var isSelectedPosition = holder.spinner?.tag as Int

                        var label = ""
                        var value = ""

                        val params = dataList!![isSelectedPosition].field?.options

                        // A position beyond the options leaves label and value empty, so the row
                        // is cleared rather than crashing.
                        if (params!!.size>position) {
                            value = params[position].value!!
                            label = params[position].label!!
                        }
                        dataList!![isSelectedPosition].answer = label
                        dataList!![isSelectedPosition].key = value


                        // Only the event_type row reacts, and only after a touch. Choosing an
                        // activity key such as "calls" enables activity_type and sets users to
                        // "subordinates". Any other value disables activity_type, resets it to
                        // All, and sets users to "lead_incharge".
                        if (showSpinner!! && field.id == "event_type"){
                            if (activityList.contains(value)){

                                dataList?.firstOrNull {it.id == "activity_type"  }?.totallyDisabled = false
                                dataList?.firstOrNull {it.id == "users"  }?.field?.fieldSubType  = "subordinates"
                                showSpinner = false
                                (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(position);
                                notifyDataSetChanged()
                            }else{
                                Log.e("else current key---->",value+"-----Answer-----"+label+"---"+showSpinner.toString())
                                dataList?.firstOrNull {it.id == "activity_type"}?.totallyDisabled = true
                                dataList?.firstOrNull {it.id == "activity_type"  }?.answer = "All"
                                dataList?.firstOrNull {it.id == "activity_type"  }?.key  = ""

                                dataList?.firstOrNull {it.id == "users"  }?.field?.fieldSubType  = "lead_incharge"



                                showSpinner = false
                                (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(position);
                                notifyDataSetChanged()
                            }
                            // An empty key, the All option, is saved as "all", which init,
                            // updateList and onBindViewHolder treat as no event type.
                            if (value.length ==0){
                                value = "all"
                            }
                            getMyPreference()?.saveStringValues("eventType_filter", value)

                        }else{
                            (holder.spinner?.adapter as SpinnerAdapter).changeSelectedPosition(position);
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            }
            else -> {

            }
        }

        // Writes the trimmed text into the row's answer on every change. It is attached to every
        // row, and the tag stores it so the next bind can detach it.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                dataList!![holder.adapterPosition].answer = holder.etView?.text.toString().trim()
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        holder.etView?.addTextChangedListener(textWatcher)
        holder.etView?.tag = textWatcher
    }

    override fun getItemCount(): Int {
        // Throws if the list is null, though the constructor and updateList always set a non-null
        // list.
        return dataList!!.size
    }

    /**
     * Shows a date picker opened at today. It stores the picked day at 23:59:59 as a UTC string in
     * the answer and dateFormat of the dateClickPosition row, and shows it as MM/dd/yyyy.
     */
    private fun setDateOnView(context: Context, tView: TextView) {
        val cal = Calendar.getInstance()
        val dialog = DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker?, years: Int, months: Int, dayOfMonth: Int) {
                val cal = Calendar.getInstance()
                // Kotlin's indexed assignment calls Calendar.set(year, month, day, 23, 59, 59),
                // placing the time at the last second of the picked day. The picker's month is
                // zero-based, as Calendar expects.
                cal[years, months, dayOfMonth, 23, 59] = 59
                val dtFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                val outputDate = dtFormat.format(cal.time)
                tView.text = outputDate
                val user = dataList
                user?.get(dateClickPosition!!)?.answer = getUtcTime(cal)
                user?.get(dateClickPosition!!)?.dateFormat = getUtcTime(cal)
                notifyDataSetChanged()
            }
        }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
        dialog.setTitle("")
        dialog.show()
    }


    /**
     * Looks up every widget of inflate_form_item once per holder; each is nullable and is accessed
     * with safe calls or double-bang in onBindViewHolder.
     */
    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var layout: LinearLayout? = null
        var topViewLine: View? = view.findViewById(R.id.topViewLine)
        var tvHeader: TextView? = view.findViewById(R.id.tvHeader)
        var tvChildHeader: TextView? = view.findViewById(R.id.tvChildHeader)
        var tvLabel: TextView? = view.findViewById(R.id.tvLabel)
        var fieldLayout: LinearLayout? = view.findViewById(R.id.fieldLayout)
        var ivAdd: ImageView? = view.findViewById(R.id.ivAdd)
        var ivRepeat: ImageView? = view.findViewById(R.id.ivRepeat)
        var disableStretchView: TextView? = view.findViewById(R.id.disableStretchView)
        var tvHeaderLay: RelativeLayout? = view.findViewById(R.id.tvHeaderLay)
        var tvAutoText: AutoCompleteTextView? = view.findViewById(R.id.tvAutoText)
        var etView: EditText? = view.findViewById(R.id.etView)
        var spinner: Spinner? = view.findViewById(R.id.spinner)
        var stretchLayout: StretchLayout? = view.findViewById(R.id.stretchLayout)
        var tvView: TextView? = view.findViewById(R.id.tvView)
        var fieldValueBackground: LinearLayout? = view.findViewById(R.id.fieldValueBackground)
    }

    /**
     * Shared by every spinner row and cleared only in the event_type branch. It starts true, so
     * the first selection callback on the event_type row is handled like a user choice.
     */
    private var showSpinner:Boolean? = true

    /**
     * Opens a time picker starting at 00:00:00. The chosen time is written as zero-padded
     * "HH:mm:ss" into the TextView and the answer of the given row, then all rows are re-bound.
     * For example, 9, 5 and 0 give "09:05:00".
     */
    fun showPicker( time: TextView, position:Int) {

        val user : Form?  = dataList?.get(position)

        val dialog = MyTimePickerDialog(context,object : MyTimePickerDialog.OnTimeSetListener {

            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int) {
                time.text = String.format("%02d", hourOfDay).toString() + ":" + String.format("%02d", minute).toString() + ":" + String.format("%02d", seconds)
                val timeOfDay = String.format("%02d", hourOfDay).toString() + ":" + String.format("%02d", minute).toString() + ":" + String.format("%02d", seconds)

                dataList?.let { it[position].answer = timeOfDay }
                notifyDataSetChanged()
            }
        }, 0, 0, 0, false)
        dialog.show()
    }
}
