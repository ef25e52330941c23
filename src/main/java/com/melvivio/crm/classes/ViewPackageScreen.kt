/*
 * Shows the breakdown of one package passed in through the "id" intent extra. After a 500 ms delay
 * it requests the package from the server, parses it with Gson, and turns it into flat ViewPackage
 * rows: the product, each checked module, combination, bed size, user and tax option, then a
 * final-price row. The rows collect in dataList and are handed to PackageViewAdapter in one
 * update. The screen slides in from the bottom and slides out at the top in the finish override.
 */
package com.melvivio.crm.classes

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.PackageViewAdapter
import com.melvivio.crm.pojo.ViewPackage
import com.melvivio.crm.pojo.packageGson
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_package_view.*
import org.json.JSONObject

class ViewPackageScreen : AppCompatActivity() {
    private var constants: Constant? = null
    /**
     * Holds the rows built from the response, filled by addRow, and is created empty in init
     * before any request is sent.
     */
    private var dataList: ArrayList<ViewPackage>? = null
    private var actContext: Context? = null
    private var viewPackageAdapter: PackageViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_package_view)
        init()
    }

    /**
     * The exit animation is applied after super.finish so it replaces the default transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init() {
        constants = Constant()
        dataList = ArrayList()
        actContext = this
        // The adapter starts empty; it receives rows only after a successful response.
        viewPackageAdapter = PackageViewAdapter(actContext!!)

        topBar.setBackgroundColor(changeTopBarColor(actContext!!)!!)
        recyclerView.layoutManager =
                LinearLayoutManager(actContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = viewPackageAdapter
        // The Handler posts to the main thread's looper, so the request starts 500 ms after the
        // layout is set.
        Handler().postDelayed({
            getSingleProductForm()
        }, 500)

        recyclerView.isNestedScrollingEnabled = false
    }

    private fun getSingleProductForm() {
        // The networking library is initialised with the app's OkHttp client before every request
        // from this screen.
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        println("The Single Product Link " + constants!!.baseUrlGet + "package/master/get/single" + "?ccode=" + getValueFromPreference(
                myPreference!!.ccode
        ) + "&trigger=product&packageid=${intent.getStringExtra("id")}")
        // The package is selected by the "id" extra, with the login token and company code from
        // preferences sent as query parameters.
        AndroidNetworking.get(constants!!.baseUrlGet + "package/master/get/single")
                .addQueryParameter("uidKey", getValueFromPreference(myPreference!!.loginToken))
                .addQueryParameter("ccode", getValueFromPreference(myPreference!!.ccode))
                .addQueryParameter("packageid", intent.getStringExtra("id"))
                .addQueryParameter("trigger", "product")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // The progress indicator is hidden on both success and error.
                        hideProgress()
                        println("The View Product response is  $response")
                        // One row for the product, one for each ticked option, then the final price.
                        val pack = Gson().fromJson(response.toString(), packageGson::class.java).`package`
                        // Only the first productmeta entry is used; if there is none, the list
                        // holds just the final-price row.
                        pack.productmeta?.firstOrNull()?.let { meta ->
                            addRow("product", meta.name, meta.price)
                            // ischecked == true leaves out both false and null flags.
                            meta.selectedmodules?.filter { it.ischecked == true }?.forEach { addRow("module", it.name, it.price) }
                            meta.selectedcombinations?.filter { it.ischecked == true }?.forEach { addRow("combination", it.name, it.price) }
                            // Bed sizes take their price from sprice instead of price.
                            meta.selectedbedsize?.filter { it.ischecked == true }?.forEach { addRow("bed", it.name, it.sprice) }
                            meta.selectedproductusers?.filter { it.ischecked == true }?.forEach { addRow("user", it.name, it.price) }
                            meta.selectedtaxfields?.filter { it.ischecked == true }?.forEach { addRow("tax", it.name, it.price) }
                        }
                        // The total row is always added last. For example, a product with two
                        // checked modules and one checked tax gives five rows: product, module,
                        // module, tax, total.
                        addRow("total", getString(R.string.final_price), pack.finalprice)
                        viewPackageAdapter?.updateAdapter(dataList!!)
                    }

                    // On error no rows are added, so the list stays empty and a toast is shown.
                    override fun onError(anError: ANError?) {
                        hideProgress()
                        println("On Error is ${anError?.errorBody}")
                        toast(actContext!!, "Server Error! Please after some time")
                    }
                })
    }

    /**
     * Null names or prices become empty strings, so the adapter never gets null text. Each call
     * appends to dataList in call order, which sets the display order.
     */
    private fun addRow(type: String, name: String?, price: String?) {
        val row = ViewPackage()
        row.type = type
        row.name = name ?: ""
        row.price = price ?: ""
        dataList?.add(row)
    }
}
