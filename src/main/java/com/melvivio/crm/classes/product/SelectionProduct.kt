/*
 * Shows a paged, searchable list of products from the server and checks a chosen product for a
 * duplicate lead before moving on. onCreate calls init, which wires the views, adds the scroll
 * listener and requests the first page. Each page is appended to productsList; the current search
 * text is then applied again, so the list on screen always reflects the query over every page
 * loaded so far. pageNo, isLoading and isLastPage are shared by the scroll listener and the list
 * request so that only one page is fetched at a time. checkProductExistOrNot takes a position in
 * the adapter's shown list and either opens a dialog describing the existing lead or starts
 * PackageDetailScreen and closes this screen.
 */
package com.melvivio.crm.classes.product

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Products.CheckProductExist
import com.melvivio.crm.Response.AuthResponse.Products.Data
import com.melvivio.crm.Response.AuthResponse.Products.ProductListResponse
import com.melvivio.crm.Response.AuthResponse.Products.SingleProduct
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideKeyboard
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectionProduct() : AppCompatActivity() {
    /**
     * Page to request next. The scroll listener raises it before each request, and a network
     * failure lowers it again when it is above 1.
     */
    private var pageNo: Int = 1
    /**
     * True from enqueue until either callback runs. While it is true, the scroll listener requests
     * no further page.
     */
    private var isLoading: Boolean = false
    /**
     * Set once a 200 response carries a null or empty product list. Nothing ever clears it, so
     * paging stops for the rest of this screen's life.
     */
    private var isLastPage: Boolean = false
    var retrofit: ServiceApi? = null
    private var selectionProductAdapter: SelectionProductAdapter? = null
    private var actContext: Context? = null
    var linearLayoutManager: LinearLayoutManager? = null
    private var slugValue: String? = ""
    var packageId: String = ""
    /**
     * Holds every page in the order it arrived. init and each 200 response point array at this
     * same list, so searches read all loaded products.
     */
    var productsList: ArrayList<SingleProduct>? = null
    var array: List<SingleProduct>? = null
    private var constants: Constant? = null

    /**
     * The theme is applied before setContentView so that the inflated views pick it up. The entry
     * animation slides in from the bottom.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0);
        setContentView(R.layout.fragment_selection)
        init()
    }

    /**
     * Pairs the exit animation with the entry animation on every finish, including the one after
     * PackageDetailScreen is started.
     */
    override fun finish() {
        super.finish();
        overridePendingTransition(0, R.anim.from_out_top)

    }

    /**
     * Order matters: the lists exist before any response can append to them, and the adapter and
     * layout manager are attached before the scroll listener and the first request, which read
     * them.
     */
    private fun init() {
        constants = Constant()
        actContext = this
        productsList = ArrayList()
        array = productsList
        // for loading products
        retrofit = getEnv().serviceApiGet
        setArgumentData()
        val ivSearch =findViewById<ImageView>(R.id.searchIcon)
        ivSearch.visibility = View.VISIBLE
        // The activity must be started with a "product_id" string extra. Without it, this line,
        // and the same read in setArgumentData, throws.
        packageId = intent.getStringExtra("product_id")!!
        selectionProductAdapter =
            SelectionProductAdapter(actContext!!, packageId)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        val relativeTopbar =
            findViewById<View>(R.id.includeSearch)
                .findViewById<RelativeLayout>(R.id.searchTopBar)
        relativeTopbar.setBackgroundColor(changeTopBarColor(this))
        // Kept in a field because the scroll listener reads the child, item and first-visible
        // counts from it.
        linearLayoutManager = LinearLayoutManager(actContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = selectionProductAdapter

        val itemDecorator = DividerItemDecoration(actContext, DividerItemDecoration.VERTICAL)
        // The divider drawable is force-unwrapped, so the resource must resolve.
        itemDecorator.setDrawable(
            ContextCompat.getDrawable(
                actContext!!,
                R.drawable.divider_shape
            )!!
        )
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecorator)
        clickListeners()
        loadMoreList()
        getProductListAPI()
    }

    /**
     * slugValue stays null when the "slug" extra is absent. The title is fixed text, whatever
     * extras were passed.
     */
    private fun setArgumentData() {
        val bundle = intent

        slugValue = bundle.getStringExtra("slug")
        packageId = intent.getStringExtra("product_id")!!

        findViewById<TextNormal>(R.id.titleName).setText("Products")
    }

    private fun showSearchLayout() {
        val createAnim = AnimationUtils.loadAnimation(this, R.anim.from_top)
        // fillAfter keeps the search bar at the animation's last frame instead of snapping back.
        createAnim!!.fillAfter = true
        // Clearing the box fires the TextWatcher with empty text, so the full loaded list is shown
        // again before the user types.
        findViewById<View>(R.id.includeSearch).findViewById<EditRegular>(R.id.etBox).setText("")
        findViewById<View>(R.id.includeSearch).startAnimation(createAnim)
        findViewById<View>(R.id.includeSearch).visibility = View.VISIBLE
        showKeyboard(
            this,
            findViewById<View>(R.id.includeSearch).findViewById<EditRegular>(R.id.etBox)
        )
    }

    /**
     * The bar is set to GONE right after its animation starts. The listener clears the animation
     * once it ends, so the kept last frame does not stay attached. Any exception is printed and
     * swallowed.
     */
    private fun hideSearchLayout() {
        try {
            // The back arrow's view is only used as a handle for hiding the keyboard.
            hideKeyboard((findViewById<ImageView>(R.id.ivBack) as View), this)
            val createAnim = AnimationUtils.loadAnimation(this, R.anim.from_top_back)
            createAnim!!.fillAfter = true
            findViewById<View>(R.id.includeSearch).startAnimation(createAnim)
            findViewById<View>(R.id.includeSearch).visibility = View.GONE
            findViewById<ImageView>(R.id.searchIcon).visibility = View.VISIBLE
            createAnim!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<View>(R.id.includeSearch).clearAnimation()
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun clickListeners() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        // Hides the search icon while the search bar is open. hideSearchLayout shows the icon
        // again.
        findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            findViewById<ImageView>(R.id.searchIcon)?.visibility = View.GONE
            findViewById<View>(R.id.includeSearch).visibility = View.VISIBLE
            showSearchLayout()
        }

        findViewById<View>(R.id.includeSearch).findViewById<ImageView>(R.id.ivSearchBack)
            .setOnClickListener {
                Log.e("ic back---->", "------")
                // Clearing the text restores the full list through the watcher before the bar is
                // hidden.
                findViewById<View>(R.id.includeSearch).findViewById<EditRegular>(R.id.etBox)
                    .setText("")
                hideSearchLayout()
            }

        findViewById<View>(R.id.includeSearch).findViewById<ImageView>(R.id.ivCross)
            .setOnClickListener {
                // Clears the query only. The bar stays open and the watcher restores the full
                // list.
                findViewById<View>(R.id.includeSearch).findViewById<EditRegular>(R.id.etBox)
                    .setText("")
            }

        findViewById<View>(R.id.includeSearch).findViewById<EditRegular>(R.id.etBox)
            .addTextChangedListener(object : TextWatcher {
                // Filters on every keystroke against the products already loaded. No request is
                // made, so products on pages not yet fetched cannot match.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    Log.e(
                        "call---->",
                        "serach function---"
                    )
                    //Perform Search
                    searchFunction(
                        findViewById<View>(R.id.includeSearch)
                            .findViewById<EditRegular>(R.id.etBox).text.toString()
                    )
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {}
            })
    }

    /**
     * An empty query shows everything loaded so far. Otherwise it keeps products whose name
     * contains the query, ignoring case: "pen" matches "Pencil Box" and "Open Tray". array is
     * productsList, empty until the first 200 response.
     */
    private fun searchFunction(value: String) {
        if (value.length == 0) {
            checkListSize(array)
            selectionProductAdapter!!.updateSelectionList(array)
        } else {
            val searchItem = ArrayList<SingleProduct>()
            // Any product with a null name throws here once the query is non-empty.
            for ((i, listObj) in array!!.withIndex()) {
                if (listObj.product!!.toLowerCase()
                        .contains(value.toLowerCase())
                ) {
                    searchItem.add(array!!.get(i))
                }
            }
            // Switches between the list and the no-data text, so a query that matches nothing
            // shows the empty view.
            checkListSize(searchItem)
            selectionProductAdapter!!.updateSelectionList(searchItem)
        }
    }

    /**
     * Requests page pageNo with 20 items per page. The "t" value is the current time, so it
     * differs on each call.
     */
    private fun getProductListAPI() {


        println("is called ")

        var  callProductsList: Call<ProductListResponse>?=null
        this@SelectionProduct.showProgressDialog()

        val parameter: HashMap<String, Any> = java.util.HashMap<String, Any>()
        // myPreference must be set before this screen loads, because it is force-unwrapped.
        parameter["uidKey"] = myPreference!!.loginToken.getValueFromPreference()
        parameter["ccode"] = myPreference!!.ccode.getValueFromPreference()
        parameter["trigger"] = "logged_user_products"
        parameter["offset"] = "1"
        parameter["page"] = pageNo.toString()
        parameter["limit"] = "20"
        parameter["t"] = System.currentTimeMillis().toString()

        // With no service instance, nothing is enqueued, so neither callback runs.
        if (retrofit!=null){
             callProductsList = retrofit!!.getAllProducts(parameter)
             isLoading = true
        }

        callProductsList?.enqueue(object : Callback<ProductListResponse> {
            override fun onResponse(
                call: Call<ProductListResponse>,
                response: Response<ProductListResponse>
            ) {
                hideProgress()
                isLoading = false
                val responseCode = response.code()
                println("Error Code : $responseCode and Url is ${call.request().url()}")
                when (responseCode) {
                    200 -> {
                        // For example, if page 1 returns 20 items and page 2 returns none,
                        // isLastPage becomes true and the empty page adds nothing.
                        if (response.body()?.products.isNullOrEmpty()) isLastPage = true
                        if (productsList!=null)
                            // Products are force-unwrapped here, so a 200 response with no body
                            // throws.
                            productsList!!.addAll(response.body()?.products!!)
                        array=productsList
                        // Applies the current query again so that an open search also covers the
                        // newly appended items.
                        searchFunction(
                            findViewById<View>(R.id.includeSearch)
                                .findViewById<EditRegular>(R.id.etBox).text.toString()
                        )
                    }
                    // A 401 opens the unauthorized dialog. Any other code shows a toast, and a
                    // network failure hides the progress dialog and shows a toast.
                    401 -> {
                        this@SelectionProduct.unAuthorizeDialog(resources.getString(R.string.unauthorize_user))
                    }
                    else -> {
                        this@SelectionProduct.toast("Internal server error. please try again")
                    }
                }
            }

            // Lowering pageNo lets the next scroll request the same page again. For example, if
            // page 3 fails, pageNo drops to 2, and the next qualifying scroll raises it back to 3.
            override fun onFailure(call: Call<ProductListResponse>, t: Throwable) {
                println("on error ")
                hideProgress()
                isLoading = false
                // Page 1 is never lowered, so pageNo never drops below 1.
                if (pageNo > 1) pageNo--
                this@SelectionProduct.toast("Network error. please try again")
            }
        })
    }

    /**
     * Only downward scrolls count. For example, with 5 children visible, the first visible at
     * position 15 and 20 items in total, 5 + 15 >= 20, so the next page is requested.
     */
    private fun loadMoreList() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val visibleItemCount = linearLayoutManager?.childCount as Int
                    val totalItemCount = linearLayoutManager?.itemCount as Int
                    val pastVisibleItem = linearLayoutManager?.findFirstVisibleItemPosition()!!
                    //  Call API to load more
                    if (!isLoading && !isLastPage && (visibleItemCount + pastVisibleItem) >= totalItemCount) {
                        pageNo++
                        getProductListAPI()
                    }
                }
            }
        })
    }

    /**
     * The position indexes the adapter's updatedList, meaning the possibly filtered list on
     * screen, not productsList. A missing "acc_id" extra is sent as the string "null", because
     * toString on a null receiver returns that text.
     */
    fun checkProductExistOrNot(getPosition: Int) {
        val packageItem = selectionProductAdapter!!.updatedList[getPosition]
        var  callProductsList: Call<CheckProductExist>?=null
        this.showProgressDialog()

        val parameter: HashMap<String, Any> = java.util.HashMap<String, Any>()
        parameter["uidKey"] = myPreference!!.loginToken.getValueFromPreference()
        parameter["ccode"] = myPreference!!.ccode.getValueFromPreference()
        parameter["trigger"] = "pre_check_duplicate_lead"
        parameter["product_id"] = packageItem?.product_id!!
        parameter["call"] = "app"
        parameter["acc_id"] = intent?.getStringExtra("acc_id").toString()
        parameter["t"] = System.currentTimeMillis().toString()

        if (retrofit!=null){
            callProductsList = retrofit!!.checkProductExistOrNot(parameter)
        }

        callProductsList?.enqueue(object : Callback<CheckProductExist> {
            override fun onResponse(
                call: Call<CheckProductExist>,
                response: Response<CheckProductExist>
            ) {
                hideProgress()
                val responseCode = response.code()
                println("Error Code : $responseCode and Url is ${call.request().url()}")
                when (responseCode) {
                    200 -> {
                        // exist must be present in a 200 body. When it is true, data must hold at
                        // least one entry, because only the first entry is shown.
                        if (response.body()?.exist!!) {
                            this@SelectionProduct.alreadyAddedProduct(response.body()?.data?.get(0)!!)
                        } else {
                            // A new product goes to the detail screen with its price, name and id.
                            // Update-related extras are forwarded only when this screen was
                            // started with "updatePackage".
                            val intent =
                                Intent(
                                    this@SelectionProduct,
                                    PackageDetailScreen::class.java
                                )
                            intent.putExtra("price", packageItem.price)
                            intent.putExtra("name", packageItem.product)
                            intent.putExtra("id", packageItem.product_id)
                            if (this@SelectionProduct.intent.hasExtra("updatePackage")) {
                                intent.putExtra(
                                    "leadId",
                                    this@SelectionProduct.intent.getStringExtra("leadId")
                                )
                                intent.putExtra(
                                    "old_packageId",
                                    this@SelectionProduct.intent.getStringExtra("old_packageId")
                                )
                                intent.putExtra(
                                    "old_name",
                                    this@SelectionProduct.intent.getStringExtra("old_name")
                                )
                                intent.putExtra("updatePackage", true)
                            }
                            intent.putExtra(
                                "position",
                                this@SelectionProduct.intent.getIntExtra("position", 0)
                            )
                            startActivity(intent)
                            // Finishing here means that going back from the detail screen skips
                            // this list.
                            finish()
                        }
                        println("check is Exist ${response.body()?.exist}")
                    }
                    401 -> {
                        this@SelectionProduct.unAuthorizeDialog(resources.getString(R.string.unauthorize_user))
                    }
                    else -> {
                        this@SelectionProduct.toast("Internal server error. please try again")
                    }
                }
            }


            // A network failure here only hides the progress dialog. No message is shown.
            override fun onFailure(call: Call<CheckProductExist>, t: Throwable) {
                println("on error ")
                hideProgress()
            }
        })
    }

    /**
     * The list must be non-null, because it is force-unwrapped. An empty list hides the
     * RecyclerView and shows the no-data text.
     */
    fun checkListSize(list: List<SingleProduct>?) {
        if (list?.size!! > 0) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
        }
    }

    /**
     * The application class must be MyApplication, or this cast throws.
     */
    private fun getEnv(): MyApplication {
        return (application as MyApplication)
    }

    /**
     * Shows the existing lead in a dialog 85% as wide as the screen. With integer math, a
     * 1080-pixel width gives 1080 - 162 = 918. The dialog can be cancelled with back, and the
     * cross button dismisses it.
     */
    private fun alreadyAddedProduct(data: Data) {
        val api = this.getScreenWidth()
        val width =
            api - (api * 15 / 100)
        val dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_exists_package)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(
            width,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(true)
        dialog.show()
     // tvLead and tvProduct both show package_text_show.
     dialog.findViewById<TextRegular>(R.id.tvLead)?.text = data.package_text_show
     dialog.findViewById<TextRegular>(R.id.tvLeadStatus)?.text = data.lead_status
     dialog.findViewById<TextRegular>(R.id.tvProduct)?.text = data.package_text_show
     // Each line joins a name with a number in parentheses: the contact name with phone, then the
     // account owner with owner_contact.
     dialog.findViewById<TextRegular>(R.id.tvOwner)?.text = "${data.con_name}"+"( "+data.phone+" )"
     dialog.findViewById<TextRegular>(R.id.tvContact)?.text = "${data.acc_owner}( ${data.owner_contact} )"

     dialog.findViewById<ImageView>(R.id.ivCross)?.setOnClickListener{
         dialog.dismiss()
        }


    }
}
