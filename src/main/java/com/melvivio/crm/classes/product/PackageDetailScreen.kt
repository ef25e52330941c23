package com.melvivio.crm.classes.product

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Product
import com.melvivio.crm.Response.AuthResponse.ProductFields
import com.melvivio.crm.Response.AuthResponse.Products.InsideData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.ProductFormAdapter
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.PermissionDao
import com.melvivio.crm.pojo.packageData
import com.melvivio.crm.retrofit.ServiceApi
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_package_detail.*
import org.json.JSONArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.melvivio.crm.Event.openPackage
import com.melvivio.crm.Response.AuthResponse.optionsArray
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.custom.EditRegular
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.packageGson
import com.melvivio.crm.Response.AuthResponse.PackagePojo
import com.melvivio.crm.Utils.makeNullToBoolean
import org.json.JSONException
import android.content.Intent
import com.melvivio.crm.Event.CreatePackageEvent
import com.melvivio.crm.Response.AuthResponse.Products.CreatePackageResponse
import com.melvivio.crm.Utils.roundOffDecimal
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.TextLight
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal
import com.melvivio.crm.custom.TextSemiBold

/**
 * Reads these intent extras: name, id, price, editable, from_deal, adapterPosition, updatePackage,
 * leadId, old_packageId, old_name, lead_id and position. Most of its state is shared between the
 * network callbacks, the adapter and the save path, so the order in which the loaders and
 * listeners run matters.
 */
class PackageDetailScreen : AppCompatActivity() {
    var actContext: Context? = null
    private var serviceApi: ServiceApi? = null

    private var array: List<Selection>? = null
    var editll:LinearLayout?=null
    private var myPreferences: MyPreferences? = null
    /**
     * Rows handed to ProductFormAdapter. Header rows have type "header" or "header2". Option rows
     * carry a fieldType (product, module, combination, custom_field, bed, user, addOns) and a
     * serviceObject naming the JSON array they are written into on save.
     */
    private var productForm: ArrayList<Product>? = null
    private var productFormAdapter: ProductFormAdapter? = null
    /**
     * Add-on block definitions, each with an id, label and "taxfields" array. This class only
     * reads it: getSingleProductForm builds rows from it, and makeSingleJsonObjectBlocks uses it
     * as the template for the saved blocks.
     */
    internal  var jsonArraBlocks: JSONArray? = null
    /**
     * Starts as an empty array in init. getSingleProductForm turns each entry into a
     * "custom_field" row under the "Tax Fields" header.
     */
    internal  var jsonArrayTax: JSONArray? = null
    /**
     * Filled from the first productmeta entry of a loaded package; onTickClick sends it as
     * product_id in edit mode.
     */
    private var productId = ""
    /**
     * Set by setModuleName. makeFinalRequest strips a trailing ".0" and parses it as a Double, so
     * "1500.0" is sent as 1500.0; the default "0" is sent as 0.0.
     */
    private var pricewitoutTax = "0"
    private var probasePrice = "0"
    /**
     * Field definitions built by addFormFieldInSingleList and looked up by id. Rows keep a
     * reference to the same objects as product_form, so the lookup helpers that edit an entry also
     * change what the row sees.
     */
    private var productFields: ArrayList<ProductFields>? = null
    internal  lateinit var jsonArrayFields: JSONArray
    private var productModule: packageData? = null
    private var productAddons: packageData? = null
    private var productUser: packageData? = null
    /**
     * Set by setModuleName. When checkUserAIPL is true, saving is refused while this is false.
     */
    private var ismoduleAdded = false
    private var productBed: packageData? = null
    /**
     * Sent as "defaultday" through toLongOrNull, so a value that is not a whole number, such as
     * "2.5", becomes null and org.json drops the key.
     */
    private var defaultBed = "0"
    lateinit var insideData: InsideData
    var database: CRMDatabase? = null
    var permissiondao: PermissionDao? = null
    /**
     * True when the intent has no "price" extra. Decides the product_id source in onTickClick, the
     * seed prices given to the adapter, and whether createPackageService creates or updates.
     */
    var isPackageEdit : Boolean? = false
    private var constants: Constant? = null
    /**
     * Lowest quoted price allowed for users without the "grant-special-price" view right. It comes
     * from the first productmeta price when a package loads and from the "price" extra in
     * setSaveEditButton.
     */
    private var originalProductPrice = 0.0
    /**
     * Running totals written by calculatedPriceAfterCombination, setSuggestedValue and
     * setQuotedValue, whichever runs last. onTickClick compares them, and makeFinalRequest sends
     * them as finalprice and suggestedprice.
     */
    private var totalQuotedPrice = 0.0
    private var totalSuggestedPrice = 0.0
    /**
     * Hold the loaded package's prices as Float strings, so 1200 becomes "1200.0". setModuleName
     * compares the suggested one to totalSuggestedPrice.toString(), which uses the same "1200.0"
     * form.
     */
    private var originalQuotedPrice: String = "0"
    private var originalSuggestedPrice: String = "0"
    var popupWindow: PopupWindow? = null

    // Quantity choices "1" to "50"
    val arrayIndex = Array(50) { (it + 1).toString() }

    /**
     * Two decimals with thousands grouping in the default locale, so 1234567.5 is shown as
     * "1,234,567.50" and 0 as "0.00".
     */
    private var formatter = DecimalFormat("#,###,##0.00")

    /**
     * Every finish, including the one done by the back press, leaves with the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    /**
     * changeThemes runs before setContentView so the inflated layout uses the chosen theme; the
     * enter animation is set before the layout as well.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        (application as MyApplication).database
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_package_detail)
        init()
    }


    /**
     * The adapter is created before the listeners because clickListeners already calls
     * getSelectedBoxes and calculatedPriceAfterCombination, and both need productFormAdapter.
     * productForm and productFields are reset here and then only grow.
     */
    private fun init() {
        constants = Constant()
        jsonArrayTax = JSONArray()
        productFields = ArrayList()
        productForm = ArrayList()
        actContext = this
        myPreferences = MyPreferences(this)
        serviceApi = getAppContext(this).serviceApiPost

        // Throws if changeTopBarColor returns null, since the let result is forced with !!.
        topBar.setBackgroundColor(actContext?.let { changeTopBarColor(it) }!!)

        productFormAdapter = ProductFormAdapter(actContext!!)
        recyclerView.layoutManager = LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = productFormAdapter

        array = emptyList()
        // The spinner offers "1" to "50", so its selected item is never empty once the adapter is
        // set.
        val spinnerQty = findViewById<SpinnerReselect>(R.id.tvQty)
        if (spinnerQty != null) {
            spinnerQty.adapter = SpinnerAdapter(this, R.layout.inflate_spinner_item, arrayIndex)
        }

        findViewById<SpinnerReselect>(R.id.tvQty)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }



            // Only tells the adapter which position is selected; the total is read from the
            // spinner's selectedItem whenever calculatedPriceAfterCombination runs.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                val adap = tvQty.adapter as SpinnerAdapter
                adap.changeSelectedPosition(position)
            }
        }
        clickListeners()
        popWindow()
        // Computed before the delayed fetch because both form loaders read it when their response
        // arrives.
        isPackageEdit = !intent.hasExtra("price")
        // The form-details request starts 500 ms later on the main thread. The progress dialog
        // appears only then, so for that half second the screen shows an empty form.
        Handler().postDelayed({
            getFormDetails()
        }, 500)

        recyclerView.setNestedScrollingEnabled(false)
        etPackageName.setText(intent.getStringExtra("name"))

        // The per-section price table in packageLL is shown only when checkUserAIPL is true.
        if(!checkUserAIPL()) packageLL.visibility=View.GONE
        else packageLL.visibility=View.VISIBLE
    }

    /**
     * Compares the preference stored under the company-code key with a fixed code. Throws if the
     * preference object or its ccode is null.
     */
    fun checkUserAIPL()=getMyPreference()?.getStringValues(getMyPreference()?.ccode!!)=="ALLRIS-2"

    /**
     * Wires the close, menu and save controls, fills name and price from the intent, and attaches
     * the quoted-price watcher. This must run before either loader sets the quoted price, so that
     * those later setText calls reach the watcher.
     */
    private fun clickListeners() {
        ivCross.setOnClickListener { _ ->
            finish()
        }
        ivTick.setOnClickListener { _ ->
            showPopup(ivTick)
        }

        ivEditSave.setOnClickListener { _ ->
            val packageText = etPackageName.text.toString().trim()
            // A module text such as "A+B" is checked as "A,B"; only its emptiness matters here.
            val moduleText = etmoduleName.text.toString().trim().replace("+", ",")
            var tvQuotedPrice = 0.0;
            // Needs a row whose fieldType is "product" with a non-null afterChangeValue; otherwise
            // the !! in the log call throws before any check runs.
            val value = productForm?.firstOrNull {
                it.fieldType=="product"
            }?.afterChangeValue

            Log.e("afterChangeValue ---->",value!!)

            productForm?.firstOrNull {
                it.fieldType=="product"
            }?.let {

                // An empty edited value leaves tvQuotedPrice at 0.0, which then fails the
                // last-price check below for users without the special-price right.
                if (it.afterChangeValue.toString().isNotEmpty())
                    tvQuotedPrice = it.afterChangeValue.toString().toDouble()
            }
            var productName1 = ""

            var checkSpecificPrice = false

            // For every checked row, an edited value below the row's price sets
            // checkSpecificPrice, unless the user has "grant-special-price". Example: price "1000"
            // and afterChangeValue "900" is flagged. productName1 ends up holding the last flagged
            // row's name.
            productFormAdapter?.getLatestList()?.filter {
                it.isChecked==true
            }!!.forEachIndexed { index,_ ->
                val changedPrice = productFormAdapter?.getLatestList()?.filter {
                    it.isChecked==true
                }!![index].afterChangeValue?.toDouble()
                if(!checkForView(this,"grant-special-price")){
                    if(changedPrice!!<(productFormAdapter?.getLatestList()?.filter {
                            it.isChecked==true
                        }!![index].price!!).toDouble()) {
                        checkSpecificPrice = true
                        productName1 =(productFormAdapter?.getLatestList()?.filter {
                            it.isChecked==true
                        }!![index].name!!)
                    }
                }

            }

            when {
                packageText.isEmpty() -> toast(this, "Please add package name.")
                checkSpecificPrice -> toast(this, "$productName1 Quote Price should not less than Last Price")
                !ismoduleAdded && checkUserAIPL() -> toast(this, "Please add Module name.")
                moduleText.isEmpty() && checkUserAIPL() -> toast(this, "Please add Module name.")
                tvQty.selectedItem.toString().isEmpty() -> toast(this, "Please add Product Quantity.")
                !checkForView(this,"grant-special-price") && tvQuotedPrice<originalProductPrice-> toast(this, "Quote Price should not less than Last Price.")
                else -> {
                    // Fields are re-enabled before building the payload, and onTickClick still has
                    // its own total check that can stop the save.
                    productFormAdapter?.disableAllFields(false)
                    onTickClick()
                }
            }
        }
        tvName.text = intent?.getStringExtra("name")

        // Only with a "price" extra. removeDecimal rounds "1499.7" to "1500". These setText calls
        // come before the TextWatcher is attached, so the explicit recalculation below is the only
        // one they trigger.
        if (intent.hasExtra("price")) {
            tvSuggPrice.text = removeDecimal(intent.getStringExtra("price")!!.toDouble())
            tvQuotedPrice.setText(removeDecimal(intent.getStringExtra("price")!!.toDouble()))
            if(!productFormAdapter?.getSelectedBoxes()!!){
                calculatedPriceAfterCombination()
            }
        }

        // onTextChanged recalculates totals on every edit unless getSelectedBoxes is true.
        // afterTextChanged only marks the field with an error when the value is below
        // originalProductPrice and the user lacks "grant-special-price"; it never blocks input.
        tvQuotedPrice?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if(tvQuotedPrice.text.toString().isNotEmpty())
                {
                    val quotedPrice = tvQuotedPrice.text.toString().toDouble()
                    if(!checkForView(this@PackageDetailScreen,"grant-special-price")){
                        if(quotedPrice<originalProductPrice){
                            tvQuotedPrice?.error="Quote Price should not less than Last Price"
                        }
                    }
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(!productFormAdapter?.getSelectedBoxes()!!){
                    calculatedPriceAfterCombination()
                }
            }

        })
    }




    /**
     * Builds the overflow popup once. Its edit entry turns editing on, and its second entry
     * appears only when the screen was opened with an "adapterPosition" extra.
     */
    fun popWindow() {
        val layoutInflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = layoutInflater.inflate(R.layout.popup_menu, null)

        val favLL = customView.findViewById<LinearLayout>(R.id.favLL)
        editll = customView.findViewById(R.id.editLL)
        popupWindow = PopupWindow(customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Applies to the activity window, not the popup: a touch outside a dialog-styled activity
        // finishes it.
        setFinishOnTouchOutside(true);
        // A focusable popup with a background takes key events and is dismissed by a touch outside
        // it.
        popupWindow?.isFocusable = true
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // Edit mode shows the save control, enables the quantity spinner and quoted price, and
        // re-enables all adapter fields. This undoes the locking done by setSaveEditButton and by
        // the "from_deal" case.
        editll?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                popupWindow?.dismiss()
                if (!findViewById<TextView>(R.id.ivEditSave).visibility.equals(VISIBLE))
                    findViewById<TextView>(R.id.ivEditSave).visibility = VISIBLE
                findViewById<SpinnerReselect>(R.id.tvQty)?.isEnabled = true
                findViewById<EditRegular>(R.id.tvQuotedPrice)?.isEnabled = true
                productFormAdapter?.disableAllFields(false)

            }
        })

        // Posts openPackage with the stored adapter position (-1 if the extra is not an int),
        // dismisses the popup and leaves the screen through onBackPressed.
        if (intent.hasExtra("adapterPosition")) {
            favLL.visibility = VISIBLE
            favLL.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventBus.getDefault().post(openPackage(intent.getIntExtra("adapterPosition", -1)))
                    popupWindow?.dismiss()
                    onBackPressed()
                }
            })
        } else favLL.visibility = GONE
    }

    /**
     * A visible save control means editing is already on, so the edit entry is dimmed to half
     * opacity; it stays clickable either way.
     */
    private fun showPopup(view: ImageView) {

        if (findViewById<TextView>(R.id.ivEditSave).visibility == VISIBLE)
            editll?.alpha = 0.5f
        else{
            editll?.alpha = 1f
        }
        popupWindow?.showAsDropDown(view);
    }

    /**
     * The query carries the stored login token and company code. The progress dialog stays up
     * until a later hideProgress call; both form loaders make that call on success and on error.
     * AndroidNetworking is initialised with the app's shared OkHttp client before each request, as
     * every request method here does.
     */
    private fun getFormDetails() {
        // the login token is masked so it does not end up in the log
        val URL = "The Form Detail link " + constants!!.baseUrlGet + "master/productfields/get?uidKey=" + "***" + "&ccode=" + getValueFromPreference(getMyPreference()!!.ccode)
        println(URL)
        showProgressDialog(actContext!!)
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        AndroidNetworking.get(constants!!.baseUrlGet + "master/productfields/get")
                .addQueryParameter("uidKey", getValueFromPreference(getMyPreference()!!.loginToken))
                .addQueryParameter("ccode", getValueFromPreference(getMyPreference()!!.ccode))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(PackageFormDetailsListener(this@PackageDetailScreen))

    }

    /**
     * Converts one JSON field definition into a ProductFields entry and appends it. Missing
     * strings come back from optString as "", and istaxable defaults to false. The options list is
     * set only when "optionsArray" exists. A repeated id is appended again, and the lookups below
     * return the first match.
     */
    internal fun addFormFieldInSingleList(productFormFields: JSONObject) {
        val productsFields = ProductFields()
        productsFields.id = productFormFields.optString("id")
        // defaultValue goes through makeEmptyToZero while afterChangeValue keeps the raw string,
        // so the two can differ for an empty default.
        productsFields.defaultValue = makeEmptyToZero(productFormFields.optString("defaultValue"))
        productsFields.afterChangeValue = productFormFields.optString("defaultValue")
        productsFields.type = productFormFields.optString("type")
        productsFields.label = productFormFields.optString("label")
        productsFields.istaxable = productFormFields.optBoolean("istaxable", false)
        productsFields.priceType = productFormFields.optString("priceType")
        productsFields.calculationType = productFormFields.optString("calculationType")
        productsFields.priceLocked = productFormFields.optString("priceLocked")


        val jsonArray = productFormFields.optJSONArray("optionsArray")
        val invFields: ArrayList<optionsArray> = ArrayList()
        var count = 0
        if (jsonArray != null) {
            count = jsonArray.length()
            for (i in 0 until count) {
                val item = jsonArray.optJSONObject(i)
                val optionsArray = optionsArray()
                optionsArray.id = item.optString("id")
                optionsArray.defaultValue = item.optString("defaultValue")
                optionsArray.label = item.optString("label")

                invFields.add(optionsArray)
            }
            productsFields.optionsArray = invFields
        }
        productFields?.add(productsFields)

    }

    /**
     * Finds the first definition with this id and writes sprice into it in place, so the row's
     * product_form and productFields share the edit. With no match it returns a new empty
     * ProductFields that is not added to the list. productFields must be non-null, which init
     * guarantees.
     */
    private fun getItemFromProductsFieldsPrice(primaryKey: String, sprice: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                val itemToEdit: ProductFields = productFields!![i]
                itemToEdit.afterChangeValue = sprice
                return itemToEdit
            }
        }
        return ProductFields()
    }

    /**
     * Like the price lookup, but overwrites defaultValue, afterChangeValue and priceType of the
     * shared definition with the package's saved tax values, so later recalculation uses the saved
     * tax, not the field default.
     */
    private fun getItemFromProductsFieldsTAX(primaryKey: String, tax: String, pricetype: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                val itemToEdit: ProductFields = productFields!![i]
                itemToEdit.defaultValue = tax
                itemToEdit.afterChangeValue = tax
                itemToEdit.priceType = pricetype
                return itemToEdit
            }
        }
        return ProductFields()
    }

    /**
     * Linear scan by id. Callers usually call it twice per row (once for product_form, once for
     * priceLocked), and on no match each call returns a different empty object.
     */
    private fun getItemFromProductsFields(primaryKey: String): ProductFields {   //find Item from list
        for (i in 0 until productFields!!.size) {
            if (primaryKey == productFields?.get(i)?.id) {
                return productFields!!.get(i)
            }
        }
        return ProductFields()
    }


    /**
     * Loads a saved package by the "id" extra and rebuilds productForm from the first productmeta
     * entry only. Each section gets a header row only when its list has entries. It then pushes
     * the list to the adapter and applies the same price seeding and button setup as
     * getSingleProductForm.
     */
    fun getSinglePackageFormIs() {
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        // The login token is masked so it does not end up in the log output
        println("The Single Package Link ${constants!!.baseUrlGet}package/master/get/single?uidKey=***&ccode=${getValueFromPreference(myPreference!!.ccode)}&trigger=product&packageid=${intent.getStringExtra("id")}")
        AndroidNetworking.get("${constants!!.baseUrlGet}package/master/get/single")
            .addQueryParameter("uidKey", getValueFromPreference(myPreference!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(myPreference!!.ccode))
            .addQueryParameter("packageid", intent.getStringExtra("id"))
            .addQueryParameter("trigger", "product")
            .setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(reslt: JSONObject) {
                    hideProgress()
                    println("The Json Response from Single Product form $reslt")
                    var packagePojo: packageGson? = null
                    packagePojo = Gson().fromJson(reslt.toString(), packageGson::class.java)
                    if (packagePojo != null) {
                        Log.e("Product---", "not nulllll")

                        // The form is only built when the first product meta entry has an id
                        packagePojo?.`package`?.takeIf { it.productmeta?.get(0)?.id != null }?.let {
                            // The package's product id replaces the intent id as product_id when
                            // saving in edit mode. The first entry's price becomes both the shown
                            // suggested price and the floor originalProductPrice.
                            productId = it.productmeta?.get(0)?.id!!
                            findViewById<TextRegular>(R.id.tvSuggPrice).text =
                                it.productmeta?.get(0)?.price.toString()
                            originalSuggestedPrice = it.suggestedprice.toFloat().toString()
                            originalQuotedPrice = it.finalprice.toFloat().toString()
                            originalProductPrice = it.productmeta?.get(0)?.price!!.toDouble()

                            // The TextWatcher from clickListeners is already attached, so this
                            // fires calculatedPriceAfterCombination unless getSelectedBoxes is
                            // true.
                            findViewById<EditRegular>(R.id.tvQuotedPrice).text =
                                Editable.Factory.getInstance()
                                    .newEditable(it.productmeta?.get(0)?.price)
                            // The saved "sprice" becomes the row's base price and the saved
                            // "price" its edited value. onTickClick writes them back the same way
                            // round, as sprice from price and price from afterChangeValue. The
                            // row's checked flag comes from modallisChecked.
                            it.productmeta?.get(0)?.name?.let {
                                var product = Product()
                                product.name = "Product"
                                product.type = "header"
                                productForm?.add(product)
                                product = Product()
                                product.type = ""
                                product.id = packagePojo?.`package`?.productmeta?.get(0)?.id
                                product.custom = false
                                product.serviceObject = "product"
                                product.name =
                                    packagePojo?.`package`?.productmeta?.get(0)?.name
                                product.price =
                                    packagePojo?.`package`?.productmeta?.get(0)?.sprice
                                product.quntity =
                                    packagePojo?.`package`?.productmeta?.get(0)?.qty?.toInt()
                                product.afterChangeValue =
                                    packagePojo?.`package`?.productmeta?.get(0)?.price
                                product.fieldType = "product"
                                product.product_form = null
                                product.checked =
                                    packagePojo?.`package`?.productmeta?.get(0)?.modallisChecked
                                productForm?.add(product)
                            }

                            // Throws if the selectedmodules list is null, because its size is
                            // forced with !!; an empty list only skips the section.
                            if (packagePojo?.`package`?.productmeta?.get(0)?.selectedmodules?.size!! >0) {
                                var product = Product()
                                product.name = "Select Modules"
                                product.type = "header"
                                productForm?.add(product)
                                for (item in packagePojo?.`package`?.productmeta?.get(0)?.selectedmodules!!) {
                                    product = Product()
                                    product.type = ""
                                    product.id = item.id
                                    product.custom = false
                                    product.serviceObject = "selectedmodules"
                                    product.name = item.name
                                    product.price = item.sprice
                                    // modeqty must hold an integer string, because toInt throws on
                                    // "1.5" or "".
                                    product.quntity = item.modeqty.toInt()
                                    product.afterChangeValue = item.price
                                    product.fieldType = "module"
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }


                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedcombinations!!.size>0){
                                var product = Product()
                                product.name = "Select Combinations"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedcombinations!!){
                                    product = Product()
                                    product.id = item.id
                                    product.name = item.name
                                    product.serviceObject = "selectedcombinations"
                                    product.price = item.sprice
                                    product.afterChangeValue = item.price
                                    product.fieldType = "combination"
                                    product.type = ""
                                    product.quntity = item.modeqty.toInt()
                                    product.custom = false
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }
                            // Like the other sections, this one is gated on its own list, so the
                            // "Tax Fields" header is added only when selectedtaxfields has
                            // entries.
                            if ((packagePojo?.`package`?.productmeta?.get(0)?.selectedtaxfields?.size ?: 0) > 0) {
                                var product = Product()
                                product.name = "Tax Fields"
                                product.type = "header"
                                productForm?.add(product)
                                for (item in packagePojo?.`package`?.productmeta?.get(0)?.selectedtaxfields!!) {
                                    product = Product()
                                    product.type = ""
                                    product.custom = true
                                    product.fieldType = "custom_field"
                                    product.id = item.id
                                    product.name = item.name
                                    product.serviceObject = "selectedtaxfields"
                                    product.price = item.price
                                    product.afterChangeValue = item.price
                                    product.product_form = getItemFromProductsFieldsTAX(
                                        item.id,
                                        item.price,item.priceType
                                    )
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }


                            // Bed rows always have quantity 1 and are radio choices. Here the
                            // saved price is the row price and the saved sprice is the edited
                            // value, the reverse of module rows; makeSingleJsonObjectBed writes
                            // them back in the same reversed order.
                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedbedsize!!.size>0){
                                var product = Product()
                                product.name = "Bed Size"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedbedsize!!){
                                    product = Product()
                                    product.id = item.id
                                    product.name = item.name
                                    product.price = item.price
                                    product.quntity = 1
                                    // A null or empty saved defaultday becomes "0".
                                    if(item.defaultday!=null && item.defaultday.toString().isNotEmpty()){
                                        product.defaultday = item.defaultday.toString()
                                    }else{
                                        product.defaultday="0"
                                    }
                                    product.serviceObject = "selectedbedsize"
                                    product.afterChangeValue = item.sprice
                                    product.fieldType = "bed"
                                    product.type = ""
                                    product.custom = false
                                    product.radioButton = true
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }
                            // User rows take both price and edited value from the saved sprice and
                            // keep the saved quantity. On save, makeSingleJsonObject multiplies
                            // these two values.
                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedproductusers!!.size>0){
                                var product = Product()
                                product.name = "Users"
                                product.type = "header"
                                productForm?.add(product)
                                for(item in packagePojo?.`package`?.productmeta?.get(0)?.selectedproductusers!!){
                                    product = Product()
                                    Log.e("item user-->",item.price)
                                    product.id = item.id
                                    product.name = item.name
                                    product.price = item.sprice
                                    product.quntity = item.quantity
                                    product.defaultday = "0"

                                    product.serviceObject = "selectedproductusers"
                                    product.afterChangeValue = item.sprice
                                    product.fieldType = "user"
                                    product.type = ""
                                    product.custom = false
                                    product.radioButton = true
                                    product.product_form = null
                                    product.checked = item.ischecked
                                    productForm?.add(product)
                                }
                            }

                            // Each block adds a "header2" row followed by its tax-field rows, all
                            // under a single "Add-ons Fields" header.
                            if(packagePojo?.`package`?.productmeta?.get(0)?.selectedblockfields?.size!! >0) {
                                var product = Product()
                                product.name = "Add-ons Fields"
                                product.type = "header"
                                productForm?.add(product)
                                for (i in 0 until packagePojo?.`package`?.productmeta?.get(0)?.selectedblockfields?.size!!) {
                                    val selectedblockfields =
                                        packagePojo!!.`package`.productmeta?.get(0)?.selectedblockfields?.get(
                                            i
                                        )
                                    var lavel = ""
                                    product = Product()
                                    product.name = selectedblockfields?.label
                                    product.id = selectedblockfields?.id
                                    product.type = "header2"
                                    productForm?.add(product)
                                    lavel = selectedblockfields?.label!!
                                    Log.e("lavel Out---", lavel)
                                    // Throws if a block has no taxfields list. An empty list
                                    // leaves the block's header row in place with no items under
                                    // it.
                                    for (j in 0 until selectedblockfields?.taxfields?.size!!) {

                                        val taxField = selectedblockfields?.taxfields?.get(j)
                                        // A block without a valid tax field loses its header row
                                        if (taxField != null && taxField.id != null) {
                                            addonsProductGson(taxField)
                                        } else {
                                            productForm?.remove(product)
                                        }
                                    }
                                }
                            }
                            // The adapter gets this activity as well as the list.
                            productFormAdapter?.updateProductAdapter(productForm!!, this@PackageDetailScreen)
                            // In new-package mode the adapter is seeded with the "price" extra for
                            // both suggested and quoted prices; in edit mode both are seeded with
                            // "0".
                            if (!isPackageEdit!!) {
                                productFormAdapter?.getSuggestedPrice(intent?.getStringExtra("price")!!)
                                productFormAdapter?.setQuotedPrice(intent?.getStringExtra("price")!!)
                                println(
                                    "The Overall List size is -> ${productForm?.size}"
                                )
                            } else {
                                productFormAdapter?.getSuggestedPrice("0")
                                productFormAdapter?.setQuotedPrice("0")
                            }
                            // setSaveEditButton decides which controls show and whether fields
                            // start disabled. "from_deal" then locks all fields after it, even in
                            // new-package mode.
                            setSaveEditButton()

                            if (intent.hasExtra("from_deal")) {
                                productFormAdapter?.disableAllFields(true)
                            }

                        } ?: run {
                            hideProgress()
                            toast(actContext!!, "Server Error! Please after some time")
                        }
                    }
                    Log.e("Product---", "nulllll")
                }

                override fun onError(anError: ANError?) {
                    // On failure the progress is hidden, the form stays empty and a message is
                    // shown.
                    hideProgress()
                    println("On Error is ${anError?.errorBody}")
                    toast(actContext!!, "Server Error! Please after some time")
                }
            })
    }
    /**
     * With a "price" extra the save control shows with empty text, the tick hides, fields are
     * enabled and the floor price becomes the extra's value; without one all fields start disabled
     * until the popup's edit entry is used. The "editable" extra then decides the tick on its own,
     * so it can show the tick again in either mode.
     */
    fun setSaveEditButton() {
        if (intent.hasExtra("price")) {
            findViewById<TextView>(R.id.ivEditSave).text = ""
            findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
            productFormAdapter?.disableAllFields(false)
            originalProductPrice = intent?.getStringExtra("price")!!.toDouble()
        } else {
            productFormAdapter?.disableAllFields(true)
        }
        if (intent.getBooleanExtra("editable", false)) {
            findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
        }
    }



    // Fetches the single product from the server and fills the product form list
    // with its header rows and the module, combination, tax, bed size, user and
    // add-on entries.
    fun getSingleProductForm() {
        AndroidNetworking.initialize(this, this.getAppContext().okHttpClient)

        // The login token is left out of the logged link
        println("The Single Product Link " + constants!!.baseUrlGet + "masters/get?uidKey=" + "***" + "&ccode=" + getValueFromPreference(getMyPreference()!!.ccode) + "&trigger=product&product_id=" + intent.getStringExtra("id"))

        val request = AndroidNetworking.get(constants!!.baseUrlGet + "masters/get")
                .addQueryParameter("uidKey", getValueFromPreference(getMyPreference()!!.loginToken))
                .addQueryParameter("ccode", getValueFromPreference(getMyPreference()!!.ccode))
                .addQueryParameter("trigger", "product")
                .addQueryParameter("product_id", intent.getStringExtra("id"))
                .build()
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(reslt: JSONObject?) {
                hideProgress()
                println("The Json Response from Single Product form $reslt")
                // The reply is parsed into PackagePojo, and its data object supplies the module,
                // combination, bed and user lists. Tax rows come from jsonArrayTax and add-on rows
                // from jsonArraBlocks, not from this reply.
                val userSponsoredResponse = Gson().fromJson(reslt.toString(), PackagePojo::class.java)

                if (userSponsoredResponse != null) {
                    Log.e("Product2---", "not nulllll")
                    val product = userSponsoredResponse.data

                    findViewById<TextRegular>(R.id.tvName).text = intent?.getStringExtra("name")

                    // These setText calls also fire the quoted-price TextWatcher, so totals may be
                    // recalculated more than once here.
                    if (intent?.hasExtra("price")!!) {
                        Log.e("Product2---->", "price not null")
                        findViewById<TextRegular>(R.id.tvSuggPrice).text = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        findViewById<EditRegular>(R.id.tvQuotedPrice).setText(removeDecimal(intent?.getStringExtra("price")?.toDouble()!!))

                        if (!productFormAdapter?.getSelectedBoxes()!!) {
                            calculatedPriceAfterCombination()
                        }
                    }

                    // The product row is built from the intent, with quantity 1 and checked true.
                    // Its price and edited value are the "price" extra rounded by removeDecimal,
                    // so "1499.7" becomes "1500". The !! there requires a "price" extra whenever
                    // "name" is present.
                    if (intent?.getStringExtra("name") != null) {

                        val productFields = Product()
                        productFields.name = "Product"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        val productFields2 = Product()
                        productFields2.type = ""

                        productFields2.id = intent?.getStringExtra("id")
                        productFields2.custom = false
                        productFields2.serviceObject = "product"
                        productFields2.name = intent?.getStringExtra("name")
                        productFields2.price = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        productFields2.quntity = 1
                        productFields2.afterChangeValue = removeDecimal(intent?.getStringExtra("price")?.toDouble()!!)
                        productFields2.fieldType = "product"

                        productFields2.product_form = null
                        productFields2.checked = true
                        productForm?.add(productFields2)

                    }

                    //for modules
                    if (product?.modules?.size!! > 0) {
                        //Header for modules
                        val productFields = Product()
                        productFields.name = "Select Modules"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (modules in product.modules!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.type = ""
                            productFields.id = modules.id
                            productFields.custom = false
                            productFields.serviceObject = "selectedmodules"
                            productFields.name = modules.name
                            productFields.price = modules.price
                            productFields.afterChangeValue = modules.price
                            productFields.fieldType = "module"

                            productFields.product_form = getItemFromProductsFields(modules.id!!)
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(modules.id!!).priceLocked.toString())
                            productForm?.add(productFields)
                        }

                    }

                    //for combination
                    if (product.combinations?.size!! > 0) {
                        //Header for combinations
                        val productFields = Product()
                        productFields.name = "Select Combinations"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (combinations in product.combinations!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.id = combinations.id
                            productFields.name = combinations.name
                            productFields.serviceObject = "selectedcombinations"
                            // An empty combination price becomes "0" for both the base and the
                            // edited value; a null one throws.
                            productFields.price = if (combinations.price!!.length > 0) {
                                combinations.price
                            } else {
                                "0"
                            }

                            productFields.afterChangeValue = if (combinations.price!!.length > 0) {
                                combinations.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "combination"
                            productFields.type = ""
                            productFields.custom = false
                            productFields.product_form = getItemFromProductsFields(combinations.id!!)
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(combinations.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }

                    }


                    //for taxfields
                    if (jsonArrayTax?.length()!! > 0) {

                        val productFields = Product()
                        productFields.name = "Tax Fields"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (i in 0 until jsonArrayTax?.length()!!) {
                            val objects = jsonArrayTax?.getJSONObject(i)

                            addAllTaxFieldInList(objects!!, "custom_field", "selectedtaxfields")

                        }

                    }

                    //for bedsizes
                    if (product.bedsize?.size!! > 0) {
                        //Header for bedsizes
                        val productFields = Product()
                        productFields.name = "Bed Size"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        for (bedsize in product.bedsize!!) {

                            //Adding after headers
                            val productFields = Product()
                            productFields.id = bedsize.id
                            productFields.name = bedsize.name
                            productFields.price = bedsize.price
                            productFields.quntity = 1
                            // An empty defaultday becomes "0". Bed rows always have quantity 1 and
                            // are radio choices, as in the package loader.
                            productFields.defaultday = if (bedsize.defaultday.toString().isNotEmpty()) {
                                bedsize.defaultday.toString()
                            } else {
                                "0"
                            }
                            productFields.serviceObject = "selectedbedsize"
                            productFields.afterChangeValue = if (bedsize.price!!.length > 0) {
                                bedsize.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "bed"
                            productFields.type = ""
                            productFields.custom = false
                            productFields.radioButton = true
                            productFields.product_form = getItemFromProductsFields(bedsize.id!!)
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(bedsize.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }


                    }

                    //for productusers
                    if (product.productusers?.size!! > 0) {
                        //Header for productusers
                        val productFields = Product()
                        productFields.name = "Users"
                        productFields.type = "header"
                        productForm?.add(productFields)

                        // Each user row's definition is overwritten with fixed values: priceType
                        // "multiply", calculationType "p", defaultValue set to the user price,
                        // priceLocked "false", type "input". When no definition matches, a fresh
                        // object is edited and used for this row only. The checked flag is read
                        // after this, so a matched definition now gives priceLocked "false".
                        for (module in product.productusers!!) {

                            //Adding after headers
                            val productFields = Product()

                            val items = getItemFromProductsFields(module.id!!)
                            items.priceType = "multiply"
                            items.calculationType = "p"
                            items.defaultValue = module.price
                            items.priceLocked = "false"
                            items.afterChangeValue = if (module.price!!.length > 0) {
                                module.price
                            } else {
                                "0"
                            }
                            items.type = "input"

                            productFields.id = module.id
                            productFields.name = module.name
                            productFields.quntity = 1
                            productFields.price = module.price
                            productFields.serviceObject = "selectedproductusers"
                            productFields.afterChangeValue = if (module.price!!.length > 0) {
                                module.price
                            } else {
                                "0"
                            }
                            productFields.fieldType = "user"
                            productFields.type = ""
                            productFields.custom = false
                            productFields.radioButton = true
                            productFields.product_form = items
                            productFields.checked = makeNullToBoolean(getItemFromProductsFields(module.id!!).priceLocked.toString())
                            productForm?.add(productFields)

                        }

                    }

                    //for blocks
                    if (jsonArraBlocks != null) {
                        if (jsonArraBlocks!!.length() > 0) {//for blocks
                            val productFields = Product()
                            productFields.name = "Add ons Fields"
                            productFields.type = "header"
                            productForm?.add(productFields)
                            for (i in 0 until jsonArraBlocks?.length()!!) {
                                val objects = jsonArraBlocks?.getJSONObject(i)

                                val productFields = Product()

                                productFields.name = objects?.optString("label")
                                productFields.id = objects?.optString("id")
                                productFields.type = "header2"
                                productForm?.add(productFields)

                                for (i in 0 until objects?.optJSONArray("taxfields")?.length()!!) {
                                    val objects = objects?.optJSONArray("taxfields")?.getJSONObject(i)

                                    addonsProduct(objects!!)
                                }
                            }

                        }
                    }

                    productForm?.size

                    if (productFormAdapter != null) {
                        productFormAdapter?.updateProductAdapter(productForm!!, this@PackageDetailScreen)
                    }

                    // In new-package mode the adapter is seeded with the "price" extra for both
                    // suggested and quoted prices; in edit mode both start at "0".
                    if (!isPackageEdit!!) {
                        productFormAdapter?.getSuggestedPrice(intent?.getStringExtra("price")!!)
                        productFormAdapter?.setQuotedPrice(intent?.getStringExtra("price")!!)
                        println("The Overall List size is -> ${productForm?.size}")
                    } else {
                        productFormAdapter?.getSuggestedPrice("0")
                        productFormAdapter?.setQuotedPrice("0")
                    }

                    setSaveEditButton()

                    if (intent.hasExtra("from_deal")) {
                        productFormAdapter?.disableAllFields(true)
                    }


                } else {
                    Log.e("Product2---", "nulllll")

                    hideProgress()
                    actContext!!.toast("Server Error! Please after some time")
                }
            }

            // Unlike the package loader, no message is shown here; the form simply stays empty.
            override fun onError(anError: ANError?) {
                hideProgress()
                println("On Error is ${anError?.errorBody}")
            }

        })
    }




    /**
     * Builds one tax row from a JSON field. getString throws JSONException when "id", "label" or
     * "defaultValue" is missing. The row starts checked according to the shared definition's
     * priceLocked.
     */
    @Throws(JSONException::class)
    private fun addAllTaxFieldInList(objects: JSONObject, fieldType: String, serviceObject: String) {
        val m = Product()
        m.type = ""
        m.setCustom(true)
        m.fieldType = fieldType
        m.id = objects.getString("id")
        m.name = objects.getString("label")
        m.serviceObject = serviceObject
        m.price = objects.getString("defaultValue")
        m.afterChangeValue = objects.optString("defaultValue")
        m.product_form = getItemFromProductsFields((objects.getString("id")))
        m.isChecked = getItemFromProductsFields((objects.getString("id"))).priceLocked.toString().makeNullToBoolean()
        productForm?.add(m)
    }



    /**
     * Builds one add-on row. getString makes "label" and "defaultValue" required, yet an empty
     * default still gives an edited value of "0". The row's checked flag comes from the
     * definition's priceLocked.
     */
    @Throws(JSONException::class)
    fun addonsProduct(objects: JSONObject) {
        val m = Product()
        m.type = ""
        m.id = objects.optString("id")
        m.setCustom(false)
        m.serviceObject = "selectedblockfields"
        m.name = objects.getString("label")

        m.price = objects.getString("defaultValue")

        if (objects.optString("defaultValue").isNotEmpty()) {
            m.afterChangeValue = objects.optString("defaultValue")
        } else {
            m.afterChangeValue = "0"
        }
        m.fieldType = "addOns"
        m.product_form = getItemFromProductsFields((objects.optString("id")))
        m.isChecked = getItemFromProductsFields((objects.optString("id"))).priceLocked.toString().makeNullToBoolean()

        productForm?.add(m)
    }

    /**
     * Builds one add-on row from a saved package's tax field. A null or empty price becomes "0",
     * and an empty sprice becomes an edited value of "0". The shared definition still receives the
     * raw sprice through getItemFromProductsFieldsPrice. The checked flag comes from the saved
     * ischecked, not from priceLocked.
     */
    fun addonsProductGson(objects: packageGson.Taxfield) {
        val m = Product()
        m.type = ""
        m.id = objects.id
        m.setCustom(false)
        m.serviceObject = "selectedblockfields"
        m.name = objects.label

        if (objects.price!=null && objects.price!!.isNotEmpty())
            m.price = objects.price
        else
            m.price = "0"

 if (objects.sprice.isNotEmpty()) {
            m.afterChangeValue = objects.sprice
        } else {
            m.afterChangeValue = "0"
        }
        m.fieldType = "addOns"
        m.product_form = getItemFromProductsFieldsPrice(objects.id,objects.sprice)


        Log.e("lavel Out1---", objects.label + "----" + objects.ischecked )
            m.isChecked = objects.ischecked
            productForm?.add(m)
    }

    /**
     * Builds the JSON for the single product in the package from the adapter's latest rows and
     * passes it to makeFinalRequest. Several !! and elvis throws make it require a product row and
     * a non-null isPackageEdit.
     */
    private fun onTickClick() {
        val uuid = this.productForm?.find { it.fieldType == "product" }?.afterChangeValue.toString()
        if (uuid.isNotEmpty()) {
            this.productForm?.find { it.fieldType == "product" }?.price.toString()
        }
        if (totalQuotedPrice.toString().isNotEmpty() && totalSuggestedPrice.toString().isNotEmpty()) {
            // Without "grant-special-price", saving stops when the computed quoted total is below
            // the suggested total; for example 900 against 1000 shows the message and sends
            // nothing.
            if (!checkForView(this, "grant-special-price")) {
                if (totalQuotedPrice < totalSuggestedPrice) {
                    toast(this, "Quotation price never less than Last Price.")
                    return
                }
            }
        }

        // Uses the adapter's list because it holds the user's edits to checks, values and
        // quantities. Rows are split by serviceObject into the arrays the server expects.
        val listAfterUpdate: List<Product>? = productFormAdapter?.getLatestList()

        val obj = JSONObject()

        val listModules = listAfterUpdate?.filter { it.serviceObject == "selectedmodules" }
        val listUsers = listAfterUpdate?.filter { it.serviceObject == "selectedproductusers" }
        val listCombo = listAfterUpdate?.filter { it.serviceObject == "selectedcombinations" }
        val isModuleChecked = listModules?.filter { it.isChecked == true }
        val isComboChecked = listCombo?.filter { it.isChecked == true }
        val isAnyChecked = (isComboChecked?.size ?: throw NullPointerException()) <= 0 && (isModuleChecked?.size ?: throw NullPointerException()) <= 0

        // Edit mode sends the product id taken from the loaded package; new-package mode sends the
        // "id" extra and throws if it is missing.
        if (this.isPackageEdit ?: throw NullPointerException()) {
            obj.put("product_id", productId)
        } else {
            val id = intent.getStringExtra("id")
            obj.put("product_id", id ?: throw NullPointerException())
        }

        // A checked product sends its edited value as price, an unchecked one its base price.
        // sprice always carries the base price.
        val checked = this.productForm?.find { it.fieldType == "product" }?.isChecked ?: throw NullPointerException()
        if (checked) {
            obj.put("price", this.productForm?.find { it.fieldType == "product" }?.afterChangeValue)
        } else {
            obj.put("price", this.productForm?.find { it.fieldType == "product" }?.price)
        }

        obj.put("sprice", this.productForm?.find { it.fieldType == "product" }?.price.toString())
        obj.put("ischecked", this.productForm?.find { it.fieldType == "product" }?.isChecked ?: throw NullPointerException())
        obj.put("qty", this.productForm?.find { it.fieldType == "product" }?.quntity.toString())
        // modeqty is always "1" and modallisChecked always false for the product itself, and
        // selectedcustomfields is always an empty array.
        obj.put("modeqty", "1")
        obj.put("modallisChecked", false)
        obj.put("selectedmodules", makeSingleJsonObject(listModules ?: throw NullPointerException()))
        obj.put("selectedproductusers", makeSingleJsonObject(listUsers ?: throw NullPointerException()))
        obj.put("selectedcombinations", makeSingleJsonObject(listAfterUpdate!!.filter { it.serviceObject == "selectedcombinations" }))
        obj.put("selectedcustomfields", JSONArray())
        obj.put("selectedbedsize", makeSingleJsonObjectBed(listAfterUpdate.filter { it.serviceObject == "selectedbedsize" }))
        obj.put("selectedtaxfields", makeSingleJsonObject(listAfterUpdate.filter { it.serviceObject == "selectedtaxfields" }))
        obj.put("selectedblockfields", makeSingleJsonObjectBlocks(listAfterUpdate.filter { it.serviceObject == "selectedblockfields" }))

        // The save control is hidden while the request runs; every failure branch in
        // createPackageService and updateProduct shows it again.
        val imageView = this.findViewById(R.id.ivEditSave) as TextView
        imageView.visibility = View.GONE

        this.makeFinalRequest(obj)


    }

    /**
     * Walks the block definitions, not the rows, so every defined tax field is sent. A field with
     * a matching row sends the edited values, with sprice taken from the definition's
     * afterChangeValue; a field without one sends its defaults with ischecked false. When
     * jsonArraBlocks is null or empty the result is an empty array, whatever add-on rows the list
     * holds.
     */
    @Throws(JSONException::class)
    private fun makeSingleJsonObjectBlocks(listProduct: List<Product>): JSONArray {
        val jsonarray = JSONArray()
        if (this.jsonArraBlocks != null) {
            val mainPrentArray = this.jsonArraBlocks
            if (mainPrentArray!!.length() > 0) {

                for (i in 0 until mainPrentArray.length()) {
                    val blockObject = mainPrentArray.getJSONObject(i)
                    val innerArr = JSONArray()
                    val obj2 = JSONObject()

                    obj2.put("id", blockObject.getString("id"))
                    obj2.put("label", blockObject.getString("label"))
                    val taxfiedlsArray = blockObject.optJSONArray("taxfields")
                    // Each block must have a "taxfields" array, and each default entry needs every
                    // key read by getString, or a JSONException is thrown.
                    for (j in 0 until taxfiedlsArray!!.length()) {
                        val objects = taxfiedlsArray.getJSONObject(j)
                        Log.e("objectsTax-->", objects.toString())

                        val find = listProduct.find { it.id == objects.getString("id") }
                        if (find != null) {
                            val listItem = JSONObject()
                            val isEdiy = find.afterChangeValue
                            listItem.put("sprice", find.product_form?.afterChangeValue)
                            listItem.put("id", find.id)
                            listItem.put("ischecked", find.isChecked)
                            listItem.put("label", find.name)
                            listItem.put("priceLocked", find.product_form?.priceLocked)
                            listItem.put("istaxable", find.product_form?.istaxable)
                            listItem.put("calculationType", find.product_form?.calculationType)
                            listItem.put("priceType", find.product_form?.priceType)
                            listItem.put("price", find.price)
                            innerArr.put(listItem)
                        } else {
                            val listItem = JSONObject()
                            listItem.put("sprice", objects.getString("defaultValue"))
                            listItem.put("id", objects.getString("id"))
                            listItem.put("ischecked", false)
                            listItem.put("label", objects.getString("label"))
                            listItem.put("priceLocked", objects.getString("priceLocked"))
                            listItem.put("istaxable", objects.getString("istaxable"))
                            listItem.put("calculationType", objects.getString("calculationType"))
                            listItem.put("priceType", objects.getString("priceType"))
                            listItem.put("price", objects.getString("defaultValue"))
                            innerArr.put(listItem)
                        }
                    }
                    obj2.put("taxfields", innerArr)

                    jsonarray.put(obj2)

                }

            }

        }
        return jsonarray
    }

    /**
     * Serialises modules, users, combinations and tax rows. sprice is the base price and price is
     * the edited value. Combination rows use "combname" instead of "name".
     */
    @Throws(JSONException::class)
    private fun makeSingleJsonObject(list: List<Product>?): JSONArray {

        val jsonarry = JSONArray()
        for (item in list ?: throw NullPointerException()) {
            val obj2 = JSONObject()
            var editedPrice: String? = item.afterChangeValue
            obj2.put("sprice", item.price)
            obj2.put("id", item.id)

            obj2.put("ischecked", item.isChecked)
            if (item.fieldType == "combination") {
                obj2.put("combname", item.name)
            } else {
                obj2.put("name", item.name)
            }
            obj2.put("modeqty", item.quntity.toString())
            obj2.put("calculationType", item.product_form?.calculationType)
            obj2.put("priceType", item.product_form?.priceType)
            obj2.put("selectedoption", "")
            obj2.put("defaultday", item.defaultday)

            // For users, price becomes base price times edited value as Floats, so "100" and "3"
            // give "300.0". calculationType and priceType are overwritten with "". Either value
            // being null or not numeric throws.
            if (item.fieldType == "user") {
                obj2.put("quantity", item.quntity)
                val multiplePrice = ((item.price)?.toFloat() ?: throw NullPointerException()) * ((item.afterChangeValue)?.toFloat() ?: throw NullPointerException())
                editedPrice = (multiplePrice ?: throw NullPointerException()).toString()
                obj2.put("calculationType", "")
                obj2.put("priceType", "")

            }

            obj2.put("price", editedPrice)
            jsonarry.put(obj2)


        }


        return jsonarry
    }

    /**
     * Bed rows send the edited value as sprice and the base price as price, matching how
     * getSinglePackageFormIs reads them back.
     */
    @Throws(JSONException::class)
    private fun makeSingleJsonObjectBed(list: List<Product>?): JSONArray {

        val jsonarry = JSONArray()
        for (item in list ?: throw NullPointerException()) {
            val obj2 = JSONObject()
            val editedPrice: String? = item.afterChangeValue
            obj2.put("sprice", editedPrice)
            obj2.put("id", item.id)

            obj2.put("ischecked", item.isChecked)
            if (item.fieldType == "combination") {
                obj2.put("combname", item.name)
            } else {
                obj2.put("name", item.name)
            }
            obj2.put("modeqty", item.quntity.toString())
            obj2.put("calculationType", item.product_form?.calculationType)
            obj2.put("priceType", item.product_form?.priceType)
            obj2.put("selectedoption", "")
            obj2.put("defaultday", item.defaultday)
            obj2.put("price", item.price)

            jsonarry.put(obj2)


        }


        return jsonarry
    }






    /**
     * Wraps the single product object in a "products" array and adds the package totals. It must
     * run after the totals are final, since it reads the current totalSuggestedPrice and
     * totalQuotedPrice fields.
     */
    private fun makeFinalRequest(json: JSONObject) {
        val jsonObject = JSONObject()
        val array = JSONArray()
        array.put(json)
        jsonObject.put("products", array)
        jsonObject.put("suggestedprice", this.totalSuggestedPrice)
        jsonObject.put("name", intent.getStringExtra("name"))
        jsonObject.put(
            "defaultday",
            defaultBed!!.toLongOrNull()
        )
        // Removes one trailing comma, then turns "+" into ",", so "A+B," is sent as "A,B".
        jsonObject.put(
            "package_name",
            findViewById<EditRegular>(R.id.etmoduleName).text.toString().removeSuffix(",").replace("+", ",")
        )
        jsonObject.put("finalprice", totalQuotedPrice)
        // Only a trailing ".0" is removed before parsing, so "1500.0" and "1500.25" both parse; a
        // grouped text such as "1,500" throws NumberFormatException.
        jsonObject.put("pricewithouttax", pricewitoutTax!!.removeSuffix(".0").toDouble())
        jsonObject.put("prodbaseprice", probasePrice!!.removeSuffix(".0").toDouble())
        jsonObject.put("selectedmodulesname", "")
        println("The Final JSOn Object is $jsonObject")

        createPackageService(jsonObject)

    }

    /**
     * Sends the package as a form map with the JSON under "data". The intent decides the call:
     * without a "price" extra it updates the package named by the "id" extra, adding "mod_id" when
     * "lead_id" exists; with one it creates a new package.
     */
    private fun createPackageService(jsonObjecttt: JSONObject) {

        var log: Call<CreatePackageResponse>? = null
        showProgressDialog(this)


        val mapStrings = HashMap<String, String>()
        mapStrings["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        mapStrings["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        mapStrings["data"] = jsonObjecttt.toString()
        // Without a "price" extra an existing package is updated, otherwise a new one is created
        if (!intent.hasExtra("price")) {
            mapStrings["package_id"] = intent.getStringExtra("id")!!
            if (intent.hasExtra("lead_id")) {
                mapStrings["mod_id"] = intent.getStringExtra("lead_id")!!
            }
            log = serviceApi?.callUpdatePackage(mapStrings)!!
        } else {
            log = serviceApi?.callCreatePackage(mapStrings)!!
        }
        // The logged map leaves out the login token.
        println("mapping hash Param-----> ${mapStrings.filterKeys { it != "uidKey" }}")
        log?.enqueue(object : Callback<CreatePackageResponse?> {
            override fun onFailure(call: Call<CreatePackageResponse?>, t: Throwable) {
                hideProgress()
                findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                println("Create packahe On error ${call.request().url()}----------" + t.localizedMessage)
            }

            override fun onResponse(
                call: Call<CreatePackageResponse?>,
                response: Response<CreatePackageResponse?>
            ) {
                println("Create Package On Success ${call.request().url()}")
                hideProgress()
                // Only HTTP 200 counts as success; any other 2xx falls to the generic message
                // branch below.
                if (response.code() == 200) {
                    val mResponse = response.body()
                    // A null body throws here; a false status shows the save control again, so
                    // the screen stays open with no message.
                    if (mResponse?.status!!) {
                        // insideData must be set here before updateProduct runs, because that
                        // callback reads it too.
                        insideData = mResponse.data

                        // With "updatePackage" a second request links the new package to the lead.
                        // It needs "leadId", "old_packageId" and "old_name" extras and a response
                        // with packageid, name and final_price, or the !! throws.
                        if (intent.hasExtra("updatePackage")) {

                            updateProduct(intent.getStringExtra("leadId")!!,intent.getStringExtra("old_packageId")!!,intent.getStringExtra("old_name")!!,insideData.packageid!!,insideData.name!!,totalSuggestedPrice.toString(),insideData.final_price!!)

                        }else{
                            // Other screens are told through both EventBus and a "selection"
                            // broadcast limited to this app's package. The broadcast carries the
                            // Selection as JSON and the class tag "add_form".
                            EventBus.getDefault().post(CreatePackageEvent(insideData))
                            println("Quote Price is -> ${insideData.final_price}")
                            val selection = Selection(
                                id = insideData.name!!,
                                uniqueId = intent.getStringExtra("id"),
                                position = intent.getIntExtra("position", 0),
                                name = insideData.name!!,
                                packageID = insideData.packageid!!,
                                quotedPrice = insideData.final_price!!
                            )
                            val message = Gson().toJson(selection)
                            println("The selection From Create roduct $message")
                            val refresh = Intent()
                                .setAction("selection")
                            refresh.setPackage(packageName)
                            refresh.putExtra("value", message)
                            refresh.putExtra("class", "add_form")
                            sendBroadcast(refresh)
                            finish()

                        }
                    } else {
                        findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                    }

                } else if (response.code() == 401) {
                    findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                    unAuthorizeDialog(this@PackageDetailScreen, resources?.getString(R.string.unauthorize_user)!!)
                } else {
                    findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                    toast(this@PackageDetailScreen, "Something went wrong. Please try after some time")
                }
            }
        })
    }

    /**
     * Second step for "updatePackage": sends the old and new package ids, names and prices for the
     * lead. Its success path reads insideData, so it may only be called after createPackageService
     * has set it, or the lateinit access throws.
     */
    fun updateProduct(
        lead_id: String,old_packageId: String,oldName: String,new_packId: String,newProduct: String,sugestPrice: String, finalPrice: String
    ) {

        var log: Call<ResponseBody>? = null
        showProgressDialog(this)
        val mapStrings = HashMap<String, String>()
        mapStrings["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        mapStrings["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        mapStrings["lead_id"] = lead_id
        mapStrings["old_package_id"] = old_packageId
        mapStrings["old_name"] = oldName
        mapStrings["package_id"] = new_packId
        mapStrings["suggestion_price"] = sugestPrice
        mapStrings["name"] = newProduct
        mapStrings["final_price"] = finalPrice


        println("update package detail---- ${mapStrings.filterKeys { it != "uidKey" }}")

        log = serviceApi?.callUpdateProduct(mapStrings)!!


        log?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                hideProgress()
                findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                println("Create packahe On error ${call.request().url()}")
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                hideProgress()
                println("Update  Package On Success ${call.request().url()}")
                // Any non-2xx response shows the save control again; 401 opens the unauthorised
                // dialog, others show a toast.
                if (!response.isSuccessful) {
                    findViewById<TextView>(R.id.ivEditSave).visibility = View.VISIBLE
                    if (response.code() == 401) {
                        unAuthorizeDialog(this@PackageDetailScreen, resources?.getString(R.string.unauthorize_user)!!)
                    } else {
                        toast(this@PackageDetailScreen, "Something went wrong. Please try after some time")
                    }
                    return
                }

                // This runs for any successful HTTP status, and the selection is broadcast without
                // reading the body.
                EventBus.getDefault().post(CreatePackageEvent(insideData))
                println("Quote Price is -> ${insideData.final_price}")
                val selection = Selection(
                    id = insideData.name!!,
                    uniqueId = intent.getStringExtra("id"),
                    position = intent.getIntExtra("position", 0),
                    name = insideData.name!!,
                    packageID = insideData.packageid!!,
                    quotedPrice = insideData.final_price!!
                )
                val message = Gson().toJson(selection)
                println("The selection From Create roduct $message")
                val refresh = Intent()
                    .setAction("selection")
                refresh.setPackage(packageName)
                refresh.putExtra("value", message)
                refresh.putExtra("class", "add_form")
                sendBroadcast(refresh)
                finish()
            }
        })
    }

    /**
     * Called with the adapter's suggested total. It rounds with roundOffDecimal and shows it
     * without trailing zeros, so 1200.0 is shown as "1200" and 1200.50 as "1200.5". A null
     * argument throws.
     */
    fun setSuggestedValue(suggest: Double?) {
        totalSuggestedPrice = suggest!!.roundOffDecimal()!!
        findViewById<TextLight>(R.id.lastPriceText).text = BigDecimal.valueOf(totalSuggestedPrice).stripTrailingZeros().toPlainString()
    }

    /**
     * Same as the suggested value, for the quoted total; it overwrites whatever
     * calculatedPriceAfterCombination stored.
     */
    fun setQuotedValue(quoted: Double) {
        totalQuotedPrice = quoted.roundOffDecimal()!!
        findViewById<TextLight>(R.id.quotedPriceText).text = BigDecimal.valueOf(totalQuotedPrice).stripTrailingZeros().toPlainString()
    }



    /**
     * Stores the section breakdown passed in and fills the price table shown to checkUserAIPL
     * users. The values kept here are later sent by onTickClick and makeFinalRequest. Every
     * packageData argument must have non-null prices and numeric qty, or the conversions throw.
     */
    fun setModuleName(modulename: String, ismoduleAdded: Boolean
                      ,priceWithoutTax:String,probase:String,bed:String
                      ,quotedPriceWithoutTax:String
                      ,packageModule: packageData, packageUser: packageData
                      , packageBed: packageData,producttax: packageData, packageaddOns: packageData) {

        // The literal text "null" leaves the module name field unchanged. A trailing "+ " is
        // removed, so "A+ B+ " becomes "A+ B".
        if (modulename!= "null"){
            findViewById<EditRegular>(R.id.etmoduleName).text = Editable.Factory.getInstance().newEditable(modulename.removeSuffix("+ "))
        }
        Log.e("---",ismoduleAdded.toString())
        this.ismoduleAdded = ismoduleAdded
        pricewitoutTax = priceWithoutTax
        probasePrice = probase
        defaultBed = bed
        productAddons = packageaddOns
        productBed = packageBed
        productModule = packageModule
        productUser = packageUser

        findViewById<TextRegular>(R.id.productQty).text = Editable.Factory.getInstance().newEditable(productModule?.qty)
        findViewById<TextRegular>(R.id.productLastPrice).text =  Editable.Factory.getInstance().newEditable(formatter.format(productModule?.lastPrice!!.toDouble()))
        findViewById<TextRegular>(R.id.productQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productModule?.quoteprice!!.toDouble()))
        // Bed quantity below 2 is shown as "Day", otherwise "Days": "1 Day", "0 Day", "3 Days".
        // The total quantity cell copies this text.
        if (productBed?.qty!!.toInt() < 2){
            findViewById<TextRegular>(R.id.BedDays).text = Editable.Factory.getInstance().newEditable(productBed?.qty + " Day")
        } else{
            findViewById<TextRegular>(R.id.BedDays).text = Editable.Factory.getInstance().newEditable(productBed?.qty + " Days")
        }
        findViewById<TextRegular>(R.id.bedLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productBed?.lastPrice!!.toFloat()))
        findViewById<TextRegular>(R.id.bedQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productBed?.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.userQty).text = Editable.Factory.getInstance().newEditable(productUser?.qty)
        findViewById<TextRegular>(R.id.userLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productUser?.lastPrice!!.toDouble()))
        findViewById<TextRegular>(R.id.userQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productUser?.quoteprice!!.toDouble()))

        findViewById<TextRegular>(R.id.addQty).text = Editable.Factory.getInstance().newEditable(productAddons?.qty)
        findViewById<TextRegular>(R.id.addonLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productAddons?.lastPrice!!.toFloat()))
        findViewById<TextRegular>(R.id.addonQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productAddons?.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.priceLastPrice).text = formatter.format(pricewitoutTax.toFloat())
        findViewById<TextRegular>(R.id.priceQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format((quotedPriceWithoutTax.toFloat())))
        findViewById<TextRegular>(R.id.taxQty).text = Editable.Factory.getInstance().newEditable(producttax.qty)
        findViewById<TextRegular>(R.id.taxQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(producttax.quoteprice!!.toFloat()))
        findViewById<TextRegular>(R.id.taxLastPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(producttax.lastPrice!!.toFloat()))

        findViewById<TextSemiBold>(R.id.totalLastPrice).text = formatter.format(totalSuggestedPrice)
        findViewById<TextSemiBold>(R.id.totalQuotedPricetxt).text = formatter.format(totalQuotedPrice)

        findViewById<TextSemiBold>(R.id.totalQty).text = findViewById<TextRegular>(R.id.BedDays).text.toString()
        // With no totals yet, the module row is filled again from the module package
        if (totalSuggestedPrice == 0.0 && totalQuotedPrice == 0.0 && originalSuggestedPrice != totalSuggestedPrice.toString()){
            findViewById<TextRegular>(R.id.productQty).text = Editable.Factory.getInstance().newEditable(productModule?.qty)
            findViewById<TextRegular>(R.id.productLastPrice).text =  Editable.Factory.getInstance().newEditable(formatter.format(productModule?.lastPrice!!.toDouble()))
            findViewById<TextRegular>(R.id.productQuotedPrice).text = Editable.Factory.getInstance().newEditable(formatter.format(productModule?.quoteprice!!.toDouble()))
        }
    }


    // Activity showing a package's details. It works out the quoted and suggested totals after
    // package combinations, handles the back press and formats decimal text.


    fun calculatedPriceAfterCombination() {

        // Recomputes both totals from the shown prices, the spinner quantity and the checked rows,
        // then stores and shows them. It runs from the quoted-price watcher, from the price-extra
        // setup and from getSingleProductForm.
        println("Getting value here from the adapter->")
        var suggPrice: String = "0.00"
        val idForSuggPrice = findViewById<TextRegular>(R.id.tvSuggPrice)
        suggPrice = idForSuggPrice.text.toString().trim().removeSuffix(".00")

        var quotedPrice: String = "0.00"
        val idForQuotedPrice = findViewById<EditRegular>(R.id.tvQuotedPrice)
        quotedPrice = idForQuotedPrice.text.toString().trim().removeSuffix(".00")

        var qty: String = "0.00"
        val idForQty = findViewById<SpinnerReselect>(R.id.tvQty)
        qty = idForQty.selectedItem.toString().trim()

        var totalSuggPrice: Double = 0.0
        var totalQuotedPrice = 0.0

        if (suggPrice.isNullOrEmpty() || suggPrice.equals("0.00")) {
            suggPrice = "0"
        }

        if (qty.isNullOrEmpty()) {
            qty = "0"
        }

        if (quotedPrice.isNullOrEmpty() || quotedPrice.equals("0.00")) {
            quotedPrice = "0"
        }

        // Base totals are unit price times quantity; a suggested price of 1000 with quantity "2"
        // gives 2000.
        totalSuggPrice = suggPrice.toDouble() * qty.toDouble()
        totalQuotedPrice = quotedPrice.toDouble() * qty.toDouble()

        var totalSuggestedWithPercentage: Double = 0.0
        var totalQuotedWithPercentage: Double = 0.0

        val latestList = productFormAdapter?.getLatestList()!!

        // Calculate total price for selected extra beds or users..
        latestList.forEach {
            // Checked beds and users add their base price to the suggested total, and a value that
            // doesn't parse adds 0.
            if (it.fieldType == "bed" && it.isChecked == true) {

                totalSuggPrice += it.price!!.toDoubleOrNull() ?: 0.0

            } else if (it.fieldType == "user" && it.isChecked == true) {

                totalSuggPrice += it.price!!.toDoubleOrNull() ?: 0.0

            }


            if (it.fieldType == "bed" && it.isChecked == true) {

                // On the quoted side beds add their edited value. Users add
                // product_form.defaultValue, which getSingleProductForm set to the user price;
                // with no defaultValue the fallback multiplies by 0, so it adds nothing.
                totalQuotedPrice += it.afterChangeValue!!.toDoubleOrNull() ?: 0.0

            } else if (it.fieldType == "user" && it.isChecked == true) {

                totalQuotedPrice += it.product_form?.defaultValue?.toDouble()
                    ?: (0 * it.afterChangeValue?.toDouble()!!)

            }
        }

        // Calculate total price percentage
        var totalQuotedAfterPercent: Double = 0.0
        var totalSuggestedAfterPercent: Double = 0.0

        latestList.forEach {
            // Checked tax rows are applied to the totals as they stand after beds and users, not
            // compounded on each other. "percent" takes a share of that total (18 on a quoted
            // total of 2000 adds 360); "multiply" uses defaultValue times the edited value for the
            // quoted side and times quantity for the suggested side; anything else adds the flat
            // value.
            if (it.fieldType == "custom_field" && it.isChecked == true) {
                var calculationtype = it.product_form?.calculationType
                var priceType = it.product_form?.priceType!!


                var calculatedTotalQuotedValue: Double = when {
                    priceType.equals("percent", ignoreCase = true) -> try {
                        (it.product_form?.afterChangeValue!!.toDouble() * totalQuotedPrice).div(
                            100
                        )
                    } catch (e: Exception) {
                        0.00
                    }

                    priceType.equals(
                        "multiply",
                        ignoreCase = true
                    ) -> try {
                        (it.product_form?.defaultValue!!.toDouble() * it.afterChangeValue!!.toDouble())
                    } catch (e: Exception) {
                        0.00
                    }

                    else -> it.product_form?.afterChangeValue!!.toDouble()
                }

                var calculatedTotalSuggestedValue: Double = when {
                    priceType.equals("percent", ignoreCase = true) -> try {
                        (it.product_form?.defaultValue!!.toDouble().times(totalSuggPrice)).div(100)
                    } catch (e: Exception) {
                        0.00
                    }

                    priceType.equals(
                        "multiply",
                        ignoreCase = true
                    ) -> it.product_form?.defaultValue!!.toDouble() * it.quntity!!.toDouble()

                    else -> it.product_form?.defaultValue!!.toDouble()
                }

                //  if Calculation type is +

                if (calculationtype == "p") {
                    totalQuotedAfterPercent += calculatedTotalQuotedValue
                    totalSuggestedAfterPercent += calculatedTotalSuggestedValue
                } else {
                    totalQuotedAfterPercent -= calculatedTotalQuotedValue
                    totalSuggestedAfterPercent -= calculatedTotalSuggestedValue
                }

                println("Overall : Calculation Type: " + calculationtype + "  Calculated Value  " + priceType)
            }
        }

        // Add percentage prices to total price...
        totalQuotedWithPercentage = totalQuotedPrice + totalQuotedAfterPercent
        totalSuggestedWithPercentage = totalSuggPrice + totalSuggestedAfterPercent

        // These fields are shared with setSuggestedValue and setQuotedValue, so whichever runs
        // last decides what onTickClick and makeFinalRequest see.
        this.totalQuotedPrice = totalQuotedWithPercentage
        totalSuggestedPrice = totalSuggestedWithPercentage

        val quotedPriceText = findViewById<TextLight>(R.id.quotedPriceText)
        // Double.toBigDecimal keeps the Double's text, so 2360.0 is shown as "2360.0", unlike
        // setQuotedValue, which strips it to "2360".
        var quotedPriceInString = this.totalQuotedPrice.toBigDecimal().toPlainString()
        quotedPriceText.text = quotedPriceInString

        val lastPriceText = findViewById<TextLight>(R.id.lastPriceText)
        var lastPriceInString = totalSuggestedPrice.toBigDecimal().toPlainString()
        lastPriceText.text = lastPriceInString

    }

    /**
     * super finishes the activity with the exit animation first; the adapter is then told to
     * update its list.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        productFormAdapter?.updateListOnBackPressed()
    }

    /**
     * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode and no grouping: 1499.5
     * gives "1500", 2.5 gives "2", 1234567.0 gives "1234567". "0" is returned if formatting
     * throws.
     */
    fun removeDecimal(value: Double): String {
        return try {
            DecimalFormat("#").format(value)
        } catch (e: Exception) {
            "0"
        }
    }

}
