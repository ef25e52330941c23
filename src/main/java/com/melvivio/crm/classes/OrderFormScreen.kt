package com.melvivio.crm.classes

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The order-lost form. DetailFragment, ActivityDetailFragment and AddFormScreen open it for result
 * when a lead status is set to an order-lost state, with the extras slug_value ("order-lost"),
 * product, lead_id and lead_status. It shows the server's "order-lost" form (product locked,
 * required fields chosen by the status), takes picks from SelectionScreen through the "selection"
 * broadcast (class "order_form"), saves with ServiceApi.createOrderLost (with the session's uidKey
 * and ccode, as every other call) and, on success, returns
 * Constant.ORDERLOST with the saved values in the "order_lost_data" extra (a JSON array of
 * {label, field, value}) and the status in "lead_status".
 */
class OrderFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var serviceApiPost: ServiceApi? = null
    private var getDynamicForm: GetDynamicForm? = null
    private var formAdapter: FormAdapter? = null
    private var singleListData: ArrayList<Form> = ArrayList()
    private var slugValue: String? = null
    private var leadId: String = ""
    private var leadStatus: String = ""
    private var intentFilter: IntentFilter? = null
    private var selectionBroadcast: SelectionBroadcast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_create_form)
        init()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        serviceApiPost = getAppContext(this).serviceApiPost
        slugValue = intent.getStringExtra(constants!!.slugValue) ?: "order-lost"
        leadId = makeNullToEmpty(intent.getStringExtra(constants!!.leadId))!!
        leadStatus = makeNullToEmpty(intent.getStringExtra(constants!!.leadstatusnew))!!

        findViewById<TextNormal>(R.id.titleName).text = "Order Lost"
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        // One save button in the top bar; the activity buttons, the smart-view switch and "same
        // as previous" belong to AddFormScreen.
        findViewById<LinearLayout>(R.id.saveNewLL).visibility = View.GONE
        findViewById<TextNormal>(R.id.tvShowAll).visibility = View.GONE
        findViewById<AppCompatCheckBox>(R.id.sameprevious).visibility = View.GONE
        findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivTick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Disabled until the request ends or a check fails, so a second tap sends nothing.
                findViewById<ImageView>(R.id.ivTick).isEnabled = false
                postOrderLost(leadStatus, leadId)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        showProgressDialog(this, false)
        getDynamicForm = GetDynamicForm(this, constants!!.eventFetchAddNewDynamicFormServer)
        getDynamicForm?.getFormFromServer(slugValue!!)
    }

    override fun onStart() {
        super.onStart()
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this@OrderFormScreen)
        registerReceiver(selectionBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(selectionBroadcast)
        EventBus.getDefault().unregister(this)
    }

    // The save tick is dimmed and disabled while a mandatory check box is unticked.
    override fun mandatorCheckBox(mandatory: Boolean) {
        findViewById<ImageView>(R.id.ivTick).isEnabled = !mandatory
        findViewById<ImageView>(R.id.ivTick).alpha = if (mandatory) 0.4f else 1f
    }

    /**
     * The order-lost form from the server: the product comes from the caller and is locked, and
     * the status decides which descriptions are required (reason and sales description for "order
     * lost" and "order lost / delay", the RO description for "order lost (reviewed)").
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDynamicForm(event: AnyEvent) {
        if (event.check != constants?.eventFetchAddNewDynamicFormServer) return
        hideProgress()
        singleListData = event.data as ArrayList<Form>

        singleListData.find { it.id == "lead_comp_prodtype" }?.let {
            it.answer = intent.getStringExtra(constants?.product)
            it.totallyDisabled = true
        }
        if (leadStatus.equals("order lost / delay", true) || leadStatus.equals("order lost", true)) {
            singleListData.find { it.id == "lead_lost_ro_desc" }?.totallyDisabled = true
            singleListData.find { it.id == "order_lost_reason" }?.isRequired = true
            singleListData.find { it.id == "lead_lost_ro_desc" }?.isRequired = false
            singleListData.find { it.id == "lead_lost_sales_desc" }?.isRequired = true
        } else if (leadStatus.equals("order lost (reviewed)", true)) {
            singleListData.find { it.id == "order_lost_reason" }?.totallyDisabled = true
            singleListData.find { it.id == "lead_lost_sales_desc" }?.totallyDisabled = true
            singleListData.find { it.id == "order_lost_reason" }?.isRequired = false
            singleListData.find { it.id == "lead_lost_ro_desc" }?.isRequired = true
            singleListData.find { it.id == "lead_lost_sales_desc" }?.isRequired = false
        }
        addPreAddedData()

        formAdapter = FormAdapter(this@OrderFormScreen, singleListData, true)
        formAdapter?.isEditMethod(true)
        formAdapter?.checkFormMode(true)
        formAdapter?.setClassnameForSelectionScreen("order_form")
        formAdapter?.addFormSlug(slugValue!!)
        formAdapter?.saveActivityReference(this)
        formAdapter?.setMandatoryCheckBox(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = formAdapter
        recyclerView.addItemDecoration(
            StickyHeaderDecoration(formAdapter!! as StickyHeaderDecoration.StickyHeaderInterface)
        )
        findViewById<TextRegular>(R.id.tvNoData).visibility =
            if (singleListData.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Values saved earlier for this form (the previous-screen extras, a JSON list of forms) fill
     * the fields with the same id.
     */
    private fun addPreAddedData() {
        val previous: ArrayList<Form>? = if (intent.hasExtra(constants?.dataPreviousData)) {
            Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousData), OrderFormScreenPreAddedDataType1().type
            )
        } else if (intent.hasExtra(constants?.dataPreviousDataActivity)) {
            Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousDataActivity), OrderFormScreenPreAddedDataType2().type
            )
        } else {
            null
        }
        previous?.forEach { previousValue ->
            singleListData.firstOrNull { it.id == previousValue.id }?.let {
                it.answer = previousValue.answer
                it.key = previousValue.key
                it.dateFormat = previousValue.dateFormat
            }
        }
    }

    /**
     * A pick from SelectionScreen (broadcast "selection", class "order_form") for the row at its
     * position; fields that depend on that row are cleared.
     */
    fun getSelectionValue(value: Selection) {
        val position = value.position
        if (position < 0 || position >= singleListData.size) return
        val hadAnswer = makeNullToEmpty(singleListData[position].answer) != ""
        singleListData[position].key = value.id
        singleListData[position].answer = value.name
        if (hadAnswer) {
            clearRelated(singleListData[position].id)
        }
        formAdapter?.updateList(singleListData)
    }

    private fun clearRelated(relatedId: String?) {
        singleListData.filter { makeNullToEmpty(it.related) == relatedId }.forEach { related ->
            related.answer = ""
            related.key = ""
            clearRelated(related.id)
        }
    }

    // As AddFormScreen.showErrorPopUp: a "Please ..." message is shown as it is, any other one as
    // the general mandatory-fields message.
    private fun showError(message: String, form: Form?) {
        toast(this, if (message.startsWith("Please")) message else "Please fill the mandatory fields")
        if (form != null) {
            // showError only records the row; rebinding it shows the error background.
            formAdapter?.showError(singleListData.indexOf(form), true)
            formAdapter?.notifyItemChanged(singleListData.indexOf(form))
        }
        findViewById<ImageView>(R.id.ivTick).isEnabled = true
    }

    /**
     * Checks the form (required fields; for "order lost" and "order lost / delay" at least 100
     * characters of reason and 50 of sales description, for "order lost (reviewed)" 100 of RO
     * description), then sends mod_id, lead_status and data to ServiceApi.createOrderLost.
     */
    private fun postOrderLost(leadstatus: String, leadid: String) {
        val detailArray = JSONArray()
        for (model in singleListData) {
            if (model.isParameter != true || model.id == "lead_status" || makeNullToEmpty(model.id) == "") continue
            if (model.isRequired == true && model.answer.isNullOrBlank()) {
                showError("${model.name} can not be empty", model)
                return
            }
            if (makeNullToEmpty(model.key) == "static_key") {
                model.key = ""
                model.answer = ""
            }
            val value: Any? = if (makeNullToEmpty(model.autocompleteType) == "multiselect") makeStringToJSONArray(model.key)
            else if (makeNullToEmpty(model.key) != "") model.key else model.answer
            val jsonObject = JSONObject()
            jsonObject.put("label", model.name)
            jsonObject.put("field", model.id)
            jsonObject.put("value", value)
            detailArray.put(jsonObject)
        }

        val reason = singleListData.find { it.id == "order_lost_reason" }
        val salesDesc = singleListData.find { it.id == "lead_lost_sales_desc" }
        val roDesc = singleListData.find { it.id == "lead_lost_ro_desc" }
        if (leadstatus.equals("order lost / delay", true) || leadstatus.equals("order lost", true)) {
            if (reason != null && makeNullToEmpty(reason.answer)!!.trim().length < 100) {
                showError("Please ${reason.name} Minimum 100 characters limit required", reason)
                return
            } else if (salesDesc != null && makeNullToEmpty(salesDesc.answer)!!.trim().length < 50) {
                showError("Please ${salesDesc.name} Minimum 50 characters limit required", salesDesc)
                return
            }
        } else if (leadstatus.equals("order lost (reviewed)", true)) {
            if (roDesc != null && makeNullToEmpty(roDesc.answer)!!.trim().length < 100) {
                showError("Please ${roDesc.name} Minimum 100 characters limit required", roDesc)
                return
            }
        }

        showProgressDialog(this, false)
        val params = HashMap<String, Any>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["mod_id"] = leadid
        params["lead_status"] = leadstatus
        params["data"] = detailArray.toString()
        Log.e("order lost---->", params.filterKeys { it != "uidKey" && it != "ccode" }.toString())
        serviceApiPost?.createOrderLost(params)?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                hideProgress()
                println("Order Lost Failure ${call.request().url()} ${t.message}")
                toast(this@OrderFormScreen, getString(R.string.server_error))
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                if (response.code() == 200 && response.body() != null) {
                    val body = response.body()!!
                    toast(this@OrderFormScreen, makeNullToEmpty(body.message)!!)
                    if (body.request == "success") {
                        val result = Intent()
                        result.putExtra("order_lost_data", detailArray.toString())
                        result.putExtra(constants?.leadstatusnew, leadstatus)
                        setResult(constants!!.ORDERLOST, result)
                        finish()
                    }
                } else if (response.code() == 401) {
                    unAuthorizeDialog(this@OrderFormScreen, resources.getString(R.string.unauthorize_user))
                } else {
                    toast(this@OrderFormScreen, getString(R.string.server_error))
                }
            }
        })
    }
}
