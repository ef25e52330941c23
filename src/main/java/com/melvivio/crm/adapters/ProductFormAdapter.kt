/*
 * Drives the product selection list on the package detail screen: each Product row is bound either
 * as a header or as a selectable field with a check box or radio button, a quantity spinner, a
 * suggested price, a quoted price field and optional choice chips. Binding and every user change
 * write straight back into the shared product list, and Calculations then re-adds the checked rows
 * by field type and pushes the totals, the tax and a joined module name to the
 * PackageDetailScreen. updateProductAdapter has to run first, because it supplies both the list
 * and the screen that receives the totals; until then the pushes through packageData are skipped.
 * The onBind and touchdayStatus flags keep programmatic check and spinner changes from being taken
 * as user input, and getItemViewType gives each position its own view type.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Product
import com.melvivio.crm.Response.AuthResponse.ProductFields
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.StretchLayout
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makeTextView
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.product.PackageDetailScreen
import com.melvivio.crm.custom.SpinnerReselect

/**
 * Holds no copy of the rows: the list passed to updateProductAdapter is the same object the
 * listeners mutate and getLatestList hands back.
 */
class ProductFormAdapter : RecyclerView.Adapter<ProductFormAdapter.ViewHolder> {
    internal var context: Context?
    private var arrayList: MutableList<Product> = emptyList<Product>().toMutableList()
    /**
     * Set by casting the constructor's context, so the adapter must be built from an
     * AppCompatActivity or the constructor throws a ClassCastException.
     */
    private var activity: AppCompatActivity? = null
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null
    private var quotedPrice: String? = null
    private var suggestedPrice: String? = null
    private var getSuggestPriceValue: Float? = 0F
    private var getQuotedPriceValue: Float? = getSuggestPriceValue
    /**
     * Receives every total computed in Calculations; while it is null those results are dropped.
     */
    private var packageData: PackageDetailScreen? = null

    //all item disable related parameter start
    private var isDisable: Boolean = false
    private var editable = false
    private var checkLoop = false
    /**
     * Raised only around the programmatic setChecked calls in onBindViewHolder, so the check box
     * and radio listeners skip those calls and do not toggle the stored flag a second time.
     */
    private var onBind = false
    /**
     * Becomes true on the first finger-down on any quantity spinner; nothing here sets it back to
     * false, so from then on every selection event, including ones raised by setSelection during
     * binding, passes the gate in onItemSelected.
     */
    var touchdayStatus = false


    //all item disable related parameter end
    fun updateProductAdapter(arrayList: ArrayList<Product>, packageDetail: PackageDetailScreen) {
        // Kotlin assigns the reference, so the caller's ArrayList and this adapter share one list
        // from here on.
        this.arrayList = arrayList
        this.packageData = packageDetail

        /**
         * if neither a module nor a combination is checked, the first field with
         * fieldType == "product" gets checked
         */
        fun whetherModuleOrCombinationIsChecked() =
            arrayList.filter { it.fieldType == "module" && it.isChecked == true }
        fun whetherCombinationIsChecked() =
            arrayList.filter { it.fieldType == "combination" && it.isChecked == true }

        // For example, a list whose module and combination rows are all unchecked gets its first
        // product row checked, while one checked combination row leaves every flag as it is.
        if (whetherModuleOrCombinationIsChecked()
                .isEmpty() && whetherCombinationIsChecked().isEmpty()
        ) {
            // With no product row in the list nothing is checked here.
            arrayList.firstOrNull { it.fieldType == "product" }?.isChecked = true
        }
        this.notifyDataSetChanged()
    }

    //all item disable related Method start
    fun disableAllFields(isDisable: Boolean) {
        // Only stores the flag; the binding pass started by the refresh then turns off the check
        // box, radio button, quoted price and quantity of every non-header row.
        this.isDisable = isDisable
        this.notifyDataSetChanged()
    }

    fun editableField(isEditable: Boolean) {
        editable = isEditable
        this.notifyDataSetChanged()
    }

    //all item disable related Method end

    fun checkUserAIPL(): Boolean {
        // Reads through the top-level myPreference, not the myPreferences field built in the
        // constructor, and the !! throws when myPreference or its ccode is null; a false result
        // locks the check box of product rows in onBindViewHolder.
        return myPreference?.getStringValues(myPreference?.ccode!!) == "ALLRIS-2"
    }

    fun updateListOnBackPressed() {
        notifyDataSetChanged()
    }

    fun getSuggestedPrice(price: String) {
        suggestedPrice = price
        if (arrayList!!.size == 0) {
            packageData?.setSuggestedValue(suggestedPrice!!.toDouble())
        }
    }

    /**
     * Mirrors getSuggestedPrice for the quoted value, with the same empty-list rule and the same
     * NumberFormatException on non-numeric text.
     */
    fun setQuotedPrice(price: String) {
        quotedPrice = price
        if (arrayList!!.size == 0) {
            packageData?.setQuotedValue(quotedPrice!!.toDouble())
        }
    }

    constructor(context: Context) {
        this.context = context
        activity = context as AppCompatActivity?
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(layoutInflater!!.inflate(R.layout.inflate_product_form, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the row through holder.adapterPosition rather than the position argument; every
        // listener below uses the same lookup, so they always act on the row the holder shows now.
        val product = arrayList[holder.adapterPosition]
        var value: String? = makeNullToEmpty(product.name)

        // A taxable add-on that is price locked is forced to checked on each bind, and every
        // add-on label gets a tax suffix; istaxable!! throws for an add-on whose product_form or
        // istaxable is null.
        if (product.fieldType == "addOns" && product.product_form!!.istaxable!!) {
            if (makeNullToBoolean(arrayList[holder.adapterPosition].product_form?.priceLocked.toString())!!) {
                arrayList[holder.adapterPosition].isChecked = true
                product.isChecked = true
            }
            value += " (Taxable)"
        } else if (product.fieldType == "addOns" && !product.product_form!!.istaxable!!) {
            value += " (Nontaxable)"
        }


        // Returning false leaves the touch to the spinner, so it still opens; the listener only
        // records that the user has touched a spinner.
        holder.tvQty!!.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN){
                touchdayStatus = true
            }
            false
        }

        holder.tvQty!!.adapter = SpinnerAdapter(context, R.layout.inflate_spinner_item, array)
        holder.tvQty!!.tag = holder.adapterPosition
        // The spinner holds "1" to "50", so a quantity of 3 selects index 2; the stored quantity
        // has to lie between 1 and 50 to match an entry.
        holder.tvQty!!.setSelection(product.quntity!! - 1)
        (holder.tvQty!!.adapter as SpinnerAdapter).changeSelectedPosition(product.quntity!! - 1)
        holder.tvQty!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, p1: View?, p1p: Int, p2p: Long) {
                // Without a touch first, selections set during binding are ignored and do not
                // change quantities or totals.
                if(touchdayStatus) {
                    arrayList?.let {
                        // The tag gives the row index, and array[p1p] is the text p1p + 1, so
                        // picking index 4 stores quantity 5 before the totals are recomputed.
                        it[holder.tvQty!!.tag as Int].quntity = array[p1p].toInt()
                    }
                    (holder.tvQty!!.adapter as SpinnerAdapter).changeSelectedPosition(p1p)
                    Calculations()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        })


        // Module, combination, product and user rows show the quantity spinner; bed rows show
        // their day count as text instead.
        if (product.fieldType == "module" || product.fieldType == "combination" || product.fieldType == "product") {
            holder.tvQty?.visibility = View.VISIBLE
            holder.tvQty?.setSelection(product!!.quntity!! - 1)
            holder.tvQtyTxt?.visibility = View.GONE
        } else if (product.fieldType.equals("bed")) {
            holder.tvQtyTxt?.visibility = View.VISIBLE
            holder.tvQty?.visibility = View.GONE
            // For example, a defaultday of 1 shows "1 Day" and 2 shows "2 Days".
            if (product!!.defaultday.toFloat() < 2) {
                holder.tvQtyTxt?.text = product.defaultday.toString() + " Day"
            } else {
                holder.tvQtyTxt?.text = product.defaultday.toString() + " Days"
            }
        } else if (product.fieldType.equals("user")) {
            holder.tvQtyTxt?.visibility = View.GONE
            holder.tvQty?.visibility = View.VISIBLE
            holder.tvQty?.setSelection(product!!.quntity!! - 1)
            // INVISIBLE keeps the price column's space, so user rows stay aligned with the others.
            holder.tvSuggestedPrice?.visibility = View.INVISIBLE
        }
        // These locals shadow the fields of the same names; an empty suggested price is shown as
        // "0".
        var suggestedPrice = makeNullToEmpty(arrayList[holder.adapterPosition].price)
        var quotedPrice = makeNullToEmpty(arrayList[holder.adapterPosition].afterChangeValue)
        if (suggestedPrice == "") {
            suggestedPrice = "0"
        }

        // Header rows hide every input and show only the name, and header2 also gets a white
        // background.
        if (arrayList[holder.adapterPosition].type == "header") {
            holder.layFields?.visibility = View.GONE
            holder.tvHeader?.visibility = View.VISIBLE
            holder.tvHeader?.text = value
        } else if (arrayList[holder.adapterPosition].type == "header2") {
            holder.layFields?.visibility = View.GONE
            holder.tvHeader?.visibility = View.VISIBLE
            holder.tvHeader?.text = value
            holder.tvHeader!!.setBackgroundColor(context!!.resources.getColor(R.color.white_color))
        } else {
            // A price-locked row gets a disabled quoted price, check box, radio button and
            // spinner; the quoted price of user rows is disabled whatever the lock says.
            val disableState: Boolean? =
                makeNullToBoolean(arrayList[holder.adapterPosition].product_form?.priceLocked.toString())
            val isSelected: Boolean? = arrayList[holder.adapterPosition].isChecked
            if (product.fieldType == "user") {
                holder.tvQuotedPrice?.isEnabled =
                    false
            } else {
                holder.tvQuotedPrice?.isEnabled =
                    disableState != true
            }
            holder.checkBox?.isEnabled = disableState != true

            if (product.fieldType == "product") {
                // Product rows can only be toggled by hand when checkUserAIPL passes.
                if (!checkUserAIPL()) {
                    holder.checkBox?.isEnabled = false
                }
            }
            holder.radioButton?.isEnabled = disableState != true
            holder.tvQty?.isEnabled = disableState != true
            holder.tvHeader?.visibility = View.GONE
            holder.layFields?.visibility = View.VISIBLE
            if (value == "") {
                holder.tvName?.text = arrayList[holder.adapterPosition].product_form?.label
            } else {
                holder.tvName?.text = value
            }
            if (arrayList[holder.adapterPosition].isRadioButton!!) {
                holder.radioButton?.visibility = View.VISIBLE
                holder.checkBox?.visibility = View.GONE
            } else {
                holder.radioButton?.visibility = View.GONE
                holder.checkBox?.visibility = View.VISIBLE
            }
            // Keeps the check box and radio listeners from reacting to the bound state being set
            // here.
            onBind = true
            holder.radioButton?.isChecked = isSelected == true

            holder.checkBox?.isChecked = isSelected == true
            onBind = false
            onTextChange = true
            if (arrayList[holder.adapterPosition].isCustom == true) {
                // Custom rows show a sign and a percent mark instead of a price: calculationType
                // "m" gives "(-)%", "p" gives "(+)%", and anything else a bare "%".
                holder.tvSuggestedPrice?.setText(setCalculationType(
                    makeNullToEmpty(
                        arrayList[holder.adapterPosition].product_form?.calculationType
                    )!!) + "%")
                // The quoted text prefers the value entered earlier and falls back to the price;
                // the watcher from the previous bind of this holder is still attached here, so
                // these setText calls run its afterTextChanged for the same row.
                val check = quotedPrice?.isNotEmpty()!!
                if (check) {
                    holder.tvQuotedPrice?.setText(quotedPrice)
                } else {
                    holder.tvQuotedPrice?.setText(suggestedPrice)
                }
            } else {
                holder.tvSuggestedPrice?.setText(arrayList[holder.adapterPosition].price)
                val check = quotedPrice?.isNotEmpty()!!
                if (check) {
                    holder.tvQuotedPrice?.setText(quotedPrice)
                } else {
                    holder.tvQuotedPrice?.setText(arrayList[holder.adapterPosition].price)
                }
            }

            onTextChange = false
            if (arrayList[holder.adapterPosition].product_form != null) {
                // The !! on size throws when product_form exists but its optionsArray is null.
                if (arrayList[holder.adapterPosition].product_form?.optionsArray?.size!! > 0
                ) {
                    holder.stretchLayout?.visibility = View.VISIBLE
                    // Clearing first keeps chips from piling up each time the row is bound again.
                    holder.stretchLayout?.removeAllViews()
                    val optionsArray = arrayList[holder.adapterPosition].product_form?.optionsArray!!
                    for ((x, optionsArray1) in optionsArray.withIndex()) {
                        val success = optionsArray1.defaultValue
                        val textView: TextView = makeTextView(context!!)
                        textView.tag = x
                        textView.compoundDrawablePadding = 5
                        if (optionsArray1.isChecked == true) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.rb_check,
                                0,
                                0,
                                0
                            )
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.rb_uncheck,
                                0,
                                0,
                                0
                            )
                        }
                        // A chip reads as the row label followed by the option's default in
                        // brackets, for example "Beds(2)"; with an empty label no chips are added
                        // at all.
                        if (!(value?.length == 0)) {
                            textView.text = "$value($success)"
                            holder.stretchLayout?.addView(textView)
                            // A tap makes its option the only checked one and copies that option's
                            // defaultValue into the row's product_form, then recomputes and
                            // redraws every row so the chip icons follow.
                            textView.setOnClickListener {
                                var x: Int = textView.tag as Int
                                for (i in optionsArray.indices) {
                                    arrayList[holder.adapterPosition].product_form?.optionsArray!![i].isChecked = false
                                }
                                arrayList[holder.adapterPosition].product_form?.optionsArray!![x].isChecked = true
                                arrayList.let {
                                    it[holder.adapterPosition].product_form?.defaultValue =
                                        optionsArray1.defaultValue
                                }
                                Calculations()
                                notifyDataSetChanged()

                            }
                        }
                    }
                } else {
                    holder.stretchLayout?.visibility = View.GONE
                }
            } else {
                holder.stretchLayout?.visibility = View.GONE
            }
        }
        // Each bind recomputes the totals, so the screen is refreshed whenever any row is drawn.
        Calculations()
        // On the last row the totals are run once more when a module or combination is checked;
        // otherwise the screen's calculatedPriceAfterCombination is called, which needs the
        // context to be a PackageDetailScreen or the cast throws.
        if (arrayList!!.size - 1 == holder.adapterPosition) {
            if (getSelectedBoxes()) {
                Calculations()
            } else {
                val act = context as PackageDetailScreen
                act.calculatedPriceAfterCombination()
            }
        }
        val quotedWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val string1 =
                    holder.tvQuotedPrice?.text.toString().trim()
                // Writing "0" into an emptied field runs this watcher again with "0", so the
                // cleared row ends up stored with a quoted value of "0".
                if (string1 == "") {
                    holder.tvQuotedPrice?.setText("0")
                    holder.tvQuotedPrice?.selectionEnd
                }

                // The value is kept both on the row and on its product_form, and the position
                // check skips rows that are no longer in the adapter.
                if (string1.isNotEmpty()) {
                    if (holder.adapterPosition >= 0) {
                        arrayList[holder.adapterPosition].product_form?.afterChangeValue =
                            string1

                        arrayList[holder.adapterPosition].afterChangeValue =
                            string1
                        // For a custom field the entered number is also its price and default
                        // value, which Calculations uses as a percentage.
                        if (arrayList[holder.adapterPosition].fieldType == "custom_field") {
                            arrayList[holder.adapterPosition].price = string1
                            arrayList[holder.adapterPosition].product_form?.defaultValue =
                                string1
                        }
                    }
                }

                // Only text accepted by isNumeric reaches the price checks, so a partial entry
                // such as "12." is stored but does not trigger a recount here.
                if (string1 != "" && isNumeric(string1)) {
                    val item = arrayList[holder.adapterPosition]
                    var setQuotedPrice = string1.toDouble()
                    // Without the grant-special-price view, a quote below the row's price gets an
                    // error on the field, but the value stays stored and is counted: price "100"
                    // and quote "80" shows the error and still totals 80.
                    if (checkForView(activity!!, "grant-special-price")) {
                        Calculations()
                    } else {
                        if (setQuotedPrice < item.price!!.toDouble()) {
                            holder.tvQuotedPrice?.error =
                                "Quote Price should not less than Last Price"
                            Calculations()
                        } else {
                            Calculations()
                        }
                    }
                }
            }
        }
        // Removing the previous watcher before adding the new one keeps a single watcher per
        // field; otherwise each rebind would add another and every edit would run them all.
        holder.quotedPriceWatcher?.let { holder.tvQuotedPrice?.removeTextChangedListener(it) }
        holder.quotedPriceWatcher = quotedWatcher
        holder.tvQuotedPrice?.addTextChangedListener(quotedWatcher)
        val checkBox = holder.checkBox
        checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                try {
                    // The stored flag is toggled rather than copied from isChecked, so the list
                    // stays the source of truth even when the view and the list disagree.
                    if (!onBind) {
                        val checkIsTrue = arrayList[holder.adapterPosition].isChecked

                        /**
                         * toggling a "user" field unchecks every radio-button field first
                         */
                        if (arrayList[holder.adapterPosition].fieldType == "user") {
                            arrayList.forEach {
                                if (it.isRadioButton == true) {
                                    it.isChecked = false
                                }
                            }
                            Calculations()
                        }
                        arrayList[holder.adapterPosition].isChecked = checkIsTrue != true
                        // Module, combination and product rows, and any other type not listed
                        // here, go through checkBoxSelection, which clears the other two of those
                        // three kinds and redraws; the listed types only recompute the totals.
                        if (arrayList[holder.adapterPosition].fieldType != "tax_field"
                            && arrayList[holder.adapterPosition].fieldType != "custom_field"
                            && arrayList[holder.adapterPosition].fieldType != "bed"
                            && arrayList[holder.adapterPosition].fieldType != "user"
                            && arrayList[holder.adapterPosition].fieldType != "addOns"
                        ) {
                            checkBoxSelection(arrayList[holder.adapterPosition].fieldType)
                        } else {
                            Calculations()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Radio rows act as one group across the whole list: every radio-button row is cleared
        // before the tapped one is set.
        holder.radioButton?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!onBind) {
                arrayList.forEach {
                    if (it.isRadioButton == true) {
                        it.isChecked = false
                    }
                }
                arrayList[holder.adapterPosition].let {
                    // Because the loop above has just cleared this row, not() always turns it on:
                    // a radio row that was already checked stays checked after a second tap.
                    it!!.isChecked = arrayList[holder.adapterPosition].isChecked!!.not()
                }
                // Unlike the check box path, add-ons are not in this list, so tapping an add-on
                // radio row clears all module, combination and product rows through
                // checkBoxSelection.
                if (arrayList[holder.adapterPosition].fieldType != "tax_field" && arrayList[holder.adapterPosition].fieldType != "custom_field" && arrayList[holder.adapterPosition].fieldType != "bed" && arrayList[holder.adapterPosition].fieldType != "user") {
                    checkBoxSelection(arrayList[holder.adapterPosition].fieldType)
                } else {
                    notifyDataSetChanged()
                }
            }
        }

        //all item disable related change start
        if (isDisable) {
            // Runs after all per-row enabling, so the disable flag overrides both the price lock
            // and the checkUserAIPL check.
            holder.checkBox?.isEnabled = false
            holder.radioButton?.isEnabled = false
            holder.tvQuotedPrice?.isEnabled = false
            holder.tvQty?.isEnabled = false
        }


        /**
         * rows with fieldType "product" are shown in dark blue
         */
        if (product.fieldType == "product") {
            // Nothing in this method restores the default colour.
            holder.tvName?.setTextColor(context?.resources!!.getColor(R.color.darkBlue))
            holder.tvSuggestedPrice?.setTextColor(context?.resources!!.getColor(R.color.darkBlue))
        }
    }

    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    /**
     * Accepts an optional sign, optional digits, an optional dot and at least one digit: "12",
     * "-3.5" and ".5" pass, while "12." and "" fail.
     */
    fun isNumeric(string: String): Boolean {
        return string.matches("[-+]?\\d*\\.?\\d+".toRegex())
    }

    private fun setCalculationType(calculationType: String): String {
        var type = ""
        type = when (calculationType) {
            "m" -> "(-)"
            "p" -> "(+)"
            else -> ""
        }
        return type
    }

    /**
     * Spinner entries "1" to "50"; entry i stands for quantity i + 1.
     */
    val array: Array<String> = Array(50) { (it + 1).toString() }

    /**
     * Clears every module, combination or product row whose type differs from the given one:
     * passing "module" clears all combination and product rows and keeps the modules as they are.
     */
    private fun checkBoxSelection(type: String?) {
        arrayList.let {
            it!!.forEachIndexed { index, product ->
                if (product!!.fieldType == "module" || product.fieldType == "combination" || product.fieldType == "product") {
                    if (type != product.fieldType) {
                        it[index]?.isChecked = false
                    }
                }
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * Keeps the row's views and the quoted price watcher added at its last bind, so the next bind
     * can detach that watcher before adding a new one.
     */
    inner class ViewHolder(var view: View) :
        RecyclerView.ViewHolder(view) {
        var tvName: TextView?
        var tvHeader: TextView?
        var tvSuggestedPrice: TextView?
        var tvQuotedPrice: TextView?
        var tvQty: SpinnerReselect?
        var tvQtyTxt: TextView?
        var layFields: LinearLayout?
        var checkBox: CheckBox?
        var radioButton: RadioButton?
        var stretchLayout: StretchLayout?
        var quotedPriceWatcher: TextWatcher? = null

        /**
         * Each lookup is cast to a nullable type, and the bind code reaches the views through safe
         * calls.
         */
        init {
            tvName = view.findViewById<View>(R.id.tvName) as TextView?
            tvHeader = view.findViewById<View>(R.id.tvHeader) as TextView?
            tvSuggestedPrice = view.findViewById<View>(R.id.tvSuggestedPrice) as TextView?
            tvQuotedPrice = view.findViewById<View>(R.id.tvQuotedPrice) as TextView?
            tvQty = view.findViewById<View>(R.id.tvQty) as SpinnerReselect?
            tvQtyTxt = view.findViewById<View>(R.id.tvQtyTxt) as TextView?
            layFields = view.findViewById<View>(R.id.layFields) as LinearLayout?
            checkBox = view.findViewById<View>(R.id.checkBox) as CheckBox?
            radioButton = view.findViewById<View>(R.id.radioButton) as RadioButton?
            stretchLayout = view.findViewById<View>(R.id.strechLayout) as StretchLayout?
        }
    }

    /**
     * Returns the live list itself, so edits by the caller change what the adapter shows and
     * counts.
     */
    fun getLatestList(): MutableList<Product> {
        return arrayList!!
    }

    /**
     * True as soon as one module or combination row is checked; isChecked!! throws when such a row
     * has no flag.
     */
    fun getSelectedBoxes(): Boolean {
        arrayList.let {
            it!!.forEach {
                if (it!!.fieldType == "module" || it.fieldType == "combination") {
                    if (it.isChecked!!) {
                        return true
                    }
                }

            }
        }
        return false
    }

    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position and header colours or disabled states do not leak into other rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private var onTextChange = false

    /**
     * Sums the checked rows by field type into summaries for modules, users, beds and add-ons,
     * then builds the overall list and quoted totals plus the custom-field percentage, and hands
     * everything to the PackageDetailScreen.
     */
    private fun Calculations() {
        val updatedArrayList = arrayList!!
        val checkIsChecked =updatedArrayList.filter {
            it.isChecked == true
        }

        var onlyLastPrice = 0.0
        var quoteprice = 0.0
        var qty = 0

        // The module, combination and product sums share one running qty, onlyLastPrice and
        // quoteprice, so moduleSale ends up holding all three kinds together.
        val moduleCheckedItems = updatedArrayList.filter { it.fieldType == "module" && it.isChecked == true }
        val combinationCheckedItems = updatedArrayList.filter { it.fieldType == "combination" && it.isChecked == true }
        val productCheckedItems = updatedArrayList.filter { it.fieldType == "product" && it.isChecked == true }
        val moduleSale = com.melvivio.crm.pojo.packageData()
        moduleCheckedItems.forEach {
            // Only an empty string is turned into "0"; a null afterChangeValue stays null and
            // falls back to the price below.
            if(it.afterChangeValue.toString().isEmpty()) it.afterChangeValue = "0"
            qty += it.quntity!!
            onlyLastPrice += (it.quntity!!.toDouble() * it.price!!.toDouble())
            quoteprice += (it.quntity!!.toDouble() * (it.afterChangeValue ?: it.price!!).toDouble())
        }
        // This two-decimal text is replaced further down, so moduleSale keeps only the form
        // written after the product rows.
        moduleSale.lastPrice = String.format("%.2f", onlyLastPrice)
        moduleSale.quoteprice = String.format("%.2f", quoteprice)
        moduleSale.qty = qty.toString()

        combinationCheckedItems.forEach {
            qty += it.quntity!!
            onlyLastPrice += (it.quntity!!.toDouble() * it.price!!.toDouble())
            quoteprice += (it.quntity!!.toDouble() * (it.afterChangeValue ?: it.price!!).toDouble())
        }
        // removeSuffix drops a whole-number tail: 250.0 becomes "250", while 250.5 stays "250.5".
        moduleSale.lastPrice = onlyLastPrice.toString().removeSuffix(".0")
        moduleSale.quoteprice = quoteprice.toString().removeSuffix(".0")
        moduleSale.qty = qty.toString()

        // Example: a module with quantity 2, price "100" and quote "90" plus a product with
        // quantity 1, price "50" and no quote give a list total of "250" and a quoted total of
        // "230".
        productCheckedItems.forEach {
            qty += it.quntity!!
            onlyLastPrice += (it.quntity!!.toDouble() * it.price!!.toDouble())
            quoteprice += (it.quntity!!.toDouble() * (it.afterChangeValue ?: it.price!!).toDouble())
        }
        moduleSale.lastPrice = onlyLastPrice.toString().removeSuffix(".0")
        moduleSale.quoteprice = quoteprice.toString().removeSuffix(".0")
        moduleSale.qty = qty.toString()

        val userSale = com.melvivio.crm.pojo.packageData()
        val userCheckedItems = updatedArrayList.filter { it.fieldType == "user" && it.isChecked == true }
        var onlyLastPriceUser = 0.0
        var quotepriceUser = 0.0
        var qtyUser = 0
        userCheckedItems.forEach {
            qtyUser += it.quntity!!
            // The user list price is added once per row, while the quoted figure is quantity times
            // price: quantity 3 at "10" gives a list price of "10" and a quote of "30".
            onlyLastPriceUser += it.price!!.toDouble()
            quotepriceUser += (it.quntity!!.toDouble() * it.price!!.toDouble())
        }
        userSale.lastPrice = onlyLastPriceUser.toString().removeSuffix(".0")
        userSale.quoteprice = quotepriceUser.toString().removeSuffix(".0")
        userSale.qty = qtyUser.toString()

        val stayTab = com.melvivio.crm.pojo.packageData()
        // Bed rows count their days as the quantity, and afterChangeValue!! throws when a checked
        // bed or add-on row has no quoted value.
        val bedCheckedItems = updatedArrayList.filter { it.fieldType == "bed" && it.isChecked!! }
        var onlyLastPriceBed = 0.0
        var quotepriceBed = 0.0
        var qtyBed = 0
        bedCheckedItems.forEach {
            qtyBed += it.defaultday.toInt()
            onlyLastPriceBed += (it.quntity!!.toDouble() * it.price!!.toDouble())
            quotepriceBed += (it.quntity!!.toDouble() * it.afterChangeValue!!.toDouble())
        }
        stayTab.lastPrice = onlyLastPriceBed.toString().removeSuffix(".0")
        stayTab.quoteprice = quotepriceBed.toString().removeSuffix(".0")
        stayTab.qty = qtyBed.toString()

        val addonTab = com.melvivio.crm.pojo.packageData()
        val addOnCheckedItems = updatedArrayList.filter { it.fieldType == "addOns" && it.isChecked!! }
        var onlyLastPriceAdd = 0.0
        var quotepriceAdd = 0.0
        var qtyAdd = 0
        addOnCheckedItems.forEach {
            qtyAdd += it.quntity!!
            onlyLastPriceAdd += (it.quntity!!.toDouble() * it.price!!.toDouble())
            quotepriceAdd += (it.quntity!!.toDouble() * it.afterChangeValue!!.toDouble())
        }
        addonTab.lastPrice = onlyLastPriceAdd.toString().removeSuffix(".0")
        addonTab.quoteprice = quotepriceAdd.toString().removeSuffix(".0")
        addonTab.qty = qtyAdd.toString()

        // The overall totals below are taken from the checked rows again, apart from the tab
        // summaries above.
        var onlyLastPriceOfModuleOrCombination = 0.0
        var totalLastPrice = 0.0
        var totalQuotePrice = 0.0
        var totalTaxPrice = 0.0
        var totalNonTaxPrice = 0.0

        // Becomes true once a checked module or combination is found; a checked product alone
        // leaves it false.
        var isCombinationSelected = false


        val moduleAndCombinationList = checkIsChecked.filter {
            it.fieldType == "module" || it.fieldType == "combination" || it.fieldType == "product"
        }

        moduleAndCombinationList.forEach {

            isCombinationSelected = if (isCombinationSelected) true
            else it.fieldType == "combination" || it.fieldType == "module"

            onlyLastPriceOfModuleOrCombination += ( it.quntity!!.toDouble() * it.price!!.toDouble())
        }

        var moduleNames : String
        var addOnCounter = 0

        // joinToString separates with ", ", so the name text covers every checked row other than
        // user, bed and product rows, including add-ons and the custom field.
        moduleNames = checkIsChecked.filter {
            it.fieldType != "user" &&
                    it.fieldType != "bed" && it.fieldType != "product"
        }.joinToString { "${it.name}" }
        // A checked bed row sets the counter to 5; otherwise it stays 0.
        checkIsChecked.find { it.fieldType == "bed" }?.let {
            addOnCounter = 5
        }

        // With no module, combination or product checked, the first product row is checked and the
        // totals are run again; that run sets the totals. The list must then hold a product row,
        // or find(...)!! throws.
        if (moduleAndCombinationList.isEmpty()){
            updatedArrayList.find { it.fieldType == "product" }!!.isChecked = true

            Calculations()
            return
        }
        for (i in checkIsChecked) {
            if (i.fieldType == "module" || i.fieldType == "combination" || i.fieldType == "product"
                || i.fieldType == "addOns" || i.fieldType == "bed"
            ) {
                // Module, combination, product, add-on and bed rows add quantity times the quote,
                // or the price when no quote is stored, and quantity times the price to the list
                // total.
                totalQuotePrice += i.quntity!!.toDouble() * (i.afterChangeValue ?: i.price!!).toDouble()
                totalLastPrice += i.quntity!!.toDouble() * i.price!!.toDouble()
                // non-taxable add-ons are left out of the taxable sums
                if (i.fieldType == "addOns" && !i.product_form?.istaxable!!) {
                    continue
                }
                // totalTaxPrice gathers the list-price side and totalNonTaxPrice the quoted side
                // of the amount the custom-field percentage applies to.
                totalTaxPrice += i.quntity!!.toDouble() * i.price!!.toDouble()
                totalNonTaxPrice += i.quntity!!.toDouble() * (i.afterChangeValue ?: i.price!!).toDouble()
            } else if (i.fieldType == "user") {
                // A user row adds its price once to the list and tax totals, and its quote times
                // its quantity: price "10", quantity 3 and a form value of "12" add 10 and 36.
                totalLastPrice += i.price!!.toDouble()
                totalTaxPrice += i.price!!.toDouble()
                // The row's own afterChangeValue is used only when there is no product_form or the
                // form's value is "0".
                if (i.product_form != null && i.product_form?.afterChangeValue != "0") {
                    val product: ProductFields? = i.product_form
                    totalQuotePrice +=
                        product?.afterChangeValue?.toDouble()!! * i.quntity!!.toFloat()
                    totalNonTaxPrice +=
                        product?.afterChangeValue?.toDouble()!! * i.quntity!!.toFloat()
                } else {
                    totalQuotePrice += i.afterChangeValue!!.toDouble() * i.quntity!!.toFloat()
                    totalNonTaxPrice += i.afterChangeValue!!.toDouble() * i.quntity!!.toFloat()
                }
            }
        }

        var finalAmount = 0.0
        var finalQuotedPrice = 0.0
        // Only the first custom_field row is considered, and it counts only while checked.
        val customFieldProduct = arrayList!!.find { it.fieldType == "custom_field" }
        if (customFieldProduct != null && customFieldProduct.isChecked!!) {
            // Its name is taken out of the joined names, and the ", ," left in the middle is
            // folded into a single separator.
            moduleNames = moduleNames.replace(customFieldProduct.name ?: "", "").replace(", ,", ",")
            //calculate tax on package field
            if (customFieldProduct.product_form != null) {
                // The custom field acts as a percentage: a base of 1000 at "18" gives 180, and a
                // quoted base of 900 at "18" gives 162.
                finalAmount =
                    (totalTaxPrice * customFieldProduct.product_form?.defaultValue!!.toDouble()) / 100
                finalQuotedPrice =
                    (totalNonTaxPrice * customFieldProduct.product_form?.afterChangeValue?.toDouble()!!) / 100
            } else {
                finalAmount =
                    (totalTaxPrice * customFieldProduct.price!!.toDouble()) / 100
                finalQuotedPrice =
                    (totalNonTaxPrice * customFieldProduct.afterChangeValue?.toDouble()!!) / 100
            }
        }

        // Carries the custom-field amounts to the screen, with a quantity of "0".
        val allModulePackages = com.melvivio.crm.pojo.packageData()
        allModulePackages.lastPrice = finalAmount.toString()
        allModulePackages.quoteprice = finalQuotedPrice.toString()
        allModulePackages.qty = 0.toString()

        // Both sums include the custom-field amount: a list total of 1000 plus 180 pushes 1180 as
        // the suggested value.
        packageData?.setSuggestedValue(finalAmount + totalLastPrice)
        packageData?.setQuotedValue(totalQuotePrice + finalQuotedPrice)
        // The names are turned into plus-joined text: "A, B, " with a trailing custom field
        // removed becomes "A+ B+ " and then "A+ B".
        packageData?.setModuleName(
            moduleNames.removePrefix(",").replace(",", "+").removeSuffix("+ "),
            isCombinationSelected,
            totalLastPrice.toString().removeSuffix(".00"),
            onlyLastPriceOfModuleOrCombination.toString().removeSuffix(".00"),
            addOnCounter.toString(),
            totalQuotePrice.toString(),
            moduleSale,
            userSale,
            stayTab,
            allModulePackages,
            addonTab
        )
    }
}
