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

class PackageDetailScreen : AppCompatActivity() {
    private var actContext: Context? = null
    private var serviceApi: ServiceApi? = null

    private var array: List<Selection>? = null
    private var editll:LinearLayout?=null
    private var myPreferences: MyPreferences? = null
    private var productForm: ArrayList<Product>? = null
    private var productFormAdapter: ProductFormAdapter? = null
    internal  var jsonArraBlocks: JSONArray? = null
    internal  var jsonArrayTax: JSONArray? = null
    private var productId = ""
    private var pricewitoutTax = "0"
    private var probasePrice = "0"
    private var productFields: ArrayList<ProductFields>? = null
    internal  lateinit var jsonArrayFields: JSONArray
    private var productModule: packageData? = null
    private var productAddons: packageData? = null
    private var productUser: packageData? = null
    private var ismoduleAdded = false
    private var productBed: packageData? = null
    private var defaultBed = "0"
    lateinit var insideData: InsideData
    var database: CRMDatabase? = null
    var permissiondao: PermissionDao? = null
    private var isPackageEdit : Boolean? = false
    private var constants: Constant? = null
    private var originalProductPrice = 0.0
    private var totalQuotedPrice = 0.0
    private var totalSuggestedPrice = 0.0
    private var originalQuotedPrice: String = "0"
    private var originalSuggestedPrice: String = "0"
    private var popupWindow: PopupWindow? = null

    // Quantity choices "1" to "50"
    val arrayIndex = Array(50) { (it + 1).toString() }

    /**
     * Two fixed decimals with grouping in threes, e.g. 1234567.5 becomes "1,234,567.50".
     */
    private var formatter = DecimalFormat("#,###,##0.00")

    override fun finish() {
        super.finish()
        // Exit animation, paired with the entry animation set in onCreate.
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        (application as MyApplication).database
        // The entry animation is set before the layout is inflated.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_package_detail)
        init()
    }


    private fun init() {
        constants = Constant()
        jsonArrayTax = JSONArray()
        productFields = ArrayList()
        productForm = ArrayList()
        actContext = this
        myPreferences = MyPreferences(this)
        serviceApi = getAppContext(this).serviceApiPost

        topBar.setBackgroundColor(actContext?.let { changeTopBarColor(it) }!!)

        productFormAdapter = ProductFormAdapter(actContext!!)
        recyclerView.layoutManager = LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = productFormAdapter

        array = emptyList()
        val spinnerQty = findViewById<SpinnerReselect>(R.id.tvQty)
        if (spinnerQty != null) {
            spinnerQty.adapter = SpinnerAdapter(this, R.layout.inflate_spinner_item, arrayIndex)
        }

        findViewById<SpinnerReselect>(R.id.tvQty)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }



            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Keeps the adapter's selected position in step with the spinner.
                val adap = tvQty.adapter as SpinnerAdapter
                adap.changeSelectedPosition(position)
            }
        }
        clickListeners()
        popWindow()
        // The screen is in edit mode only when the caller passed no "price" extra.
        isPackageEdit = !intent.hasExtra("price")
        // Form details load 500 ms later on the main looper, after the rest of init has set up the
        // views and listeners.
        Handler().postDelayed({
            getFormDetails()
        }, 500)

        recyclerView.setNestedScrollingEnabled(false)
        etPackageName.setText(intent.getStringExtra("name"))

        // The package section is shown only for the "ALLRIS-2" preference.
        if(!checkUserAIPL()) packageLL.visibility=View.GONE
        else packageLL.visibility=View.VISIBLE
    }

    /**
     * True only when the stored value for the current ccode equals "ALLRIS-2". Requires ccode to
     * be non-null.
     */
    fun checkUserAIPL()=getMyPreference()?.getStringValues(getMyPreference()?.ccode!!)=="ALLRIS-2"

    private fun clickListeners() {
        ivCross.setOnClickListener { _ ->
            finish()
        }
        ivTick.setOnClickListener { _ ->
            showPopup(ivTick)
        }

        ivEditSave.setOnClickListener { _ ->
            val packageText = etPackageName.text.toString().trim()
            val moduleText = etmoduleName.text.toString().trim().replace("+", ",")
            var tvQuotedPrice = 0.0;
            // Needs a field of type "product" with a non-null afterChangeValue, or the log call
            // below throws.
            val value = productForm?.firstOrNull {
                it.fieldType=="product"
            }?.afterChangeValue

            Log.e("afterChangeValue ---->",value!!)

            productForm?.firstOrNull {
                it.fieldType=="product"
            }?.let {

                // An empty value leaves the quoted price at 0.0.
                if (it.afterChangeValue.toString().isNotEmpty())
                    tvQuotedPrice = it.afterChangeValue.toString().toDouble()
            }
            var productName1 = ""

            var checkSpecificPrice = false

            // Without the grant-special-price permission, any checked item priced below its listed
            // price blocks saving. Only the last such item's name reaches the message.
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
                // The total quoted price is compared with originalProductPrice, not with the
                // per-item prices checked above.
                !checkForView(this,"grant-special-price") && tvQuotedPrice<originalProductPrice-> toast(this, "Quote Price should not less than Last Price.")
                else -> {
                    // Fields are re-enabled before onTickClick runs.
                    productFormAdapter?.disableAllFields(false)
                    onTickClick()
                }
            }
        }
        tvName.text = intent?.getStringExtra("name")

        // A "price" extra seeds both the suggested and quoted price with the same value. The price
        // is recalculated only when getSelectedBoxes returns false.
        if (intent.hasExtra("price")) {
            tvSuggPrice.text = removeDecimal(intent.getStringExtra("price")!!.toDouble())
            tvQuotedPrice.setText(removeDecimal(intent.getStringExtra("price")!!.toDouble()))
            if(!productFormAdapter?.getSelectedBoxes()!!){
                calculatedPriceAfterCombination()
            }
        }

        tvQuotedPrice?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if(tvQuotedPrice.text.toString().isNotEmpty())
                {
                    val quotedPrice = tvQuotedPrice.text.toString().toDouble()
                    if(!checkForView(this@PackageDetailScreen,"grant-special-price")){
                        if(quotedPrice<originalProductPrice){
                            // This only marks the field with an error; the save check above still
                            // enforces the rule.
                            tvQuotedPrice?.error="Quote Price should not less than Last Price"
                        }
                    }
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            // Recalculates on every keystroke while getSelectedBoxes returns false.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(!productFormAdapter?.getSelectedBoxes()!!){
                    calculatedPriceAfterCombination()
                }
            }

        })
    }

}
