/*
 * Builds and submits a server-defined create form for the record type named by the intent's slug,
 * showing its rows through a FormAdapter list. init, called from onCreate and refresh, requests
 * the form; the rows come back as an AnyEvent to getDynamicForm, which pre-fills them from intent
 * extras and attaches the adapter. Choices made on other screens return through EventBus and the
 * "selection" broadcast, and are written onto rows by updateListFromSelection or
 * onReceiveContactsSelectForLeads. The tick or Save buttons run onTopBarTickClick, which validates
 * every row of masterArrayList, builds a JSON payload, and sends it through one of two
 * AndroidNetworking posts. masterArrayList, singleListData, emtyListNew and sameAsPreviousList
 * often point at the same list or the same Form objects, so an edit made through one reference
 * shows in the others. The receiver and EventBus registration exist only between onStart and
 * onStop.
 */
package com.melvivio.crm.classes

import android.content.IntentFilter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.WebApi.Forms.GetFormValues
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.Intent
import android.util.Log
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.removeCommaFromLastPos
import org.json.JSONArray
import org.json.JSONObject
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.content.Context
import com.google.gson.Gson
import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.custom.TextNormal
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeRedComment
import com.melvivio.crm.Utils.setRefreshDetail
import com.melvivio.crm.dialog_class.LeadToDealClass
import kotlin.math.roundToInt
import java.util.ArrayList
import android.util.Patterns
import com.melvivio.crm.Utils.bothDateEqual
import com.melvivio.crm.Utils.compareDates
import com.melvivio.crm.Utils.compareTWODates
import com.melvivio.crm.Utils.convertUtcdateToTargetDeviceDate
import com.melvivio.crm.Utils.getDateNOUTC
import com.melvivio.crm.Utils.toast
import java.util.Date
import java.util.Locale
import android.view.inputmethod.InputMethodManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.Utils.isEmailValid
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.makeStringToJSONArray
import com.melvivio.crm.custom.TextRegular
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Utils.checkApiServerCode
import okhttp3.ResponseBody

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner  {

    /**
     * One declaration per field for all the members below (the pieces of this class declared
     * several of them differently): the fields read with ?. or !! are nullable.
     */
    private var menusDao: MenusDao? = null;
    /**
     * Rows currently handed to the adapter: either masterArrayList itself or a filtered copy
     * holding the same Form objects, made by changeLayoutView. Selection.position values index
     * into this list, not into masterArrayList.
     */
    private lateinit var singleListData: ArrayList<Form>;

    /**
     * Registered for the "selection" action in onStart and unregistered in onStop, so it must be
     * recreated for every start.
     */
    private var selectionBroadcast: SelectionBroadcast? = null;
    private var serviceApiGet: ServiceApi? = null;
    private var getDynamicForm: GetDynamicForm? = null;
    private var constants: Constant? = null;
    private var formAdapter: FormAdapter? = null;
    private var getFormValues: GetFormValues? = null;
    /**
     * Row that the latest Selection targets; getSelectionValue sets it before comparing its old
     * key with the new choice.
     */
    private var getCurrentItem: Form? = null;
    private var serviceApiPost: ServiceApi? = null;
      /**
       * Id of the most recent Selection, written on every call to updateListFromSelection.
       */
      var package_id =""

    /**
     * Rows restored when the "same as previous" box is ticked; filled from the edited activity for
     * "closed_activity", or by refresh() with the list used before Save & New.
     */
    private var sameAsPreviousList : ArrayList<Form> = arrayListOf();
    /**
     * The list delivered by the latest form event, shown when the "same as previous" box is
     * unticked; it is the same object as the event data, so clearing it in place also clears any
     * other reference to that list.
     */
    private var emtyListNew : ArrayList<Form> = arrayListOf();

    companion object {
        /**
         * Kept in the companion object, so every instance shares one value; init and finish reset
         * it, and a non-empty value locks the purchase-date and probability rows in
         * onReceiveContactsSelectForLeads.
         */
        var isWtpUserid = ""
    }

    private var myPreferences: MyPreferences? = null;
    private var slugValue: String? = null;
    private var titletextValue: String? = null;
    /**
     * Every row of the form as received, in server order; getAllData returns this list, so
     * validation and the payload cover rows hidden by the filtered view too.
     */
    private lateinit var masterArrayList: ArrayList<Form>;
    private var database: CRMDatabase? = null;
    /**
     * Last Selection received; onActivityResult applies it again after the order-lost screen
     * returns, so it must be set before that screen is launched.
     */
    var getSearchValue: Selection? = null;


    private var intentFilter: IntentFilter? = null;
     /**
      * Set only on a real touch, so the checked-change listener ignores the programmatic isChecked
      * changes made in getDynamicForm and init.
      */
     var samepreviousTouch = false;
    /**
     * One dialog per init, reused for every lead-status comment prompt.
     */
    var addCommentDialog: AddCommentDialog? = null

    // Disables and dims the save button while a mandatory checkbox is unchecked
    override fun mandatorCheckBox(mandatory: Boolean) {
        if (mandatory) {
            findViewById<TextView>(R.id.saveBtn).isEnabled = false;
            findViewById<TextView>(R.id.saveBtn).alpha = 0.4f;
        } else {
            findViewById<TextView>(R.id.saveBtn).isEnabled = true;
            findViewById<TextView>(R.id.saveBtn).alpha = 1f;
        }
    }



    // Handles the incoming form event: fills the form list from the intent extras and
    // prepares the adapter, the recycler view and the sticky header.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun getDynamicForm(event: AnyEvent) {
        hideProgress()
        // onGetSelection also subscribes to AnyEvent, so every AnyEvent reaches both handlers;
        // each one acts only on its own check string, and this branch only answers the form
        // request made in init.
        if (event.check == constants?.eventFetchAddNewDynamicFormServer){

            // Unchecked cast: the event data must be an ArrayList<Form>, or a ClassCastException
            // follows.
            masterArrayList = event.data as ArrayList<Form>

          // When opened from the calendar, "dateis" carries the tapped day in milliseconds; a
          // missing extra gives 0, which is the epoch.
          if(intent.hasExtra("from") && intent.getStringExtra("from").equals("calandar"))
          {
              val cal = Calendar.getInstance()
              val value = intent.getLongExtra("dateis",0)
              cal.setTimeInMillis(value)

              // Leads get the last moment of the chosen day (23:59:59 with millisecond 59) as a
              // UTC string in both answer and key, so the purchase date defaults to the end of
              // that day.
              if(slugValue.equals("leads"))
              {
                  cal.set(Calendar.HOUR_OF_DAY, 23)
                  cal.set(Calendar.MINUTE, 59)
                  cal.set(Calendar.SECOND, 59)
                  cal.set(Calendar.MILLISECOND, 59)
                  masterArrayList.find { it.id=="probable_purchase_date" }?.answer = getUtcTime(cal)

                  masterArrayList.find { it.id=="probable_purchase_date" }?.key = getUtcTime(cal)
              }
              else if(slugValue.equals("visits") || slugValue.equals("calls") || slugValue.equals("others")
                  || slugValue.equals("vc") || slugValue.equals("email"))
              {

                  // The activity slugs use the time set by addStatic11am instead, and write the
                  // same value into both the from and to rows.
                  addStatic11am(cal)

                  // The outer find only checks that the row exists; the inner find looks it up
                  // again to write it, and answer and dateFormat both get the UTC text, which
                  // onTopBarTickClick sends through dateFormat.
                  masterArrayList.find { it.id=="date_from" }?.let { masterArrayList.find { it.id=="date_from" }?.answer = getUtcTime(cal) }
                  masterArrayList.find { it.id=="date_from" }?.let{ masterArrayList.find{ it.id=="date_from" }?.dateFormat = getUtcTime(cal) }

                  masterArrayList.find { it.id=="date_to" }?.let { masterArrayList.find { it.id=="date_to" }?.answer = getUtcTime(cal) }
                  masterArrayList.find { it.id=="date_to" }?.let{ masterArrayList.find { it.id=="date_to" }?.dateFormat = getUtcTime(cal) }
              }
          }

            // For the order-lost form, the product passed by getSelectionValue fills
            // lead_comp_prodtype and is locked; this whole block runs only when that row exists.
            if (slugValue.equals("order-lost")) {
                masterArrayList.find { it.id=="lead_comp_prodtype" }?.let {
                    masterArrayList.find { it.id=="lead_comp_prodtype" }?.answer = intent.getStringExtra(constants?.product)
                    masterArrayList.find { it.id=="lead_comp_prodtype" }?.totallyDisabled = true

                    val str = intent.getStringExtra(constants?.leadstatusnew)
                    // Which text rows are required depends on the status passed in: "order lost /
                    // delay" or "order lost" (any case) require the reason and the sales
                    // description and lock the reviewer description; "order lost (reviewed)" does
                    // the reverse. A null extra matches neither branch, because equals on a null
                    // String? returns false.
                    if (str.equals("order lost / delay", true) || str.equals("order lost", true)) {

                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.totallyDisabled = true

                        masterArrayList.find { it.id=="order_lost_reason" }?.isRequired = true
                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.isRequired = false
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.isRequired = true
                    } else if (str.equals("order lost (reviewed)", true)) {

                        masterArrayList.find { it.id=="order_lost_reason" }?.totallyDisabled = true
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.totallyDisabled = true

                        masterArrayList.find { it.id=="order_lost_reason" }?.isRequired = false
                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.isRequired = true
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.isRequired = false
                    }
                }
            }



            // The adapter works on masterArrayList itself, so its edits land directly on the rows
            // that are later validated and sent.
            formAdapter = FormAdapter(this@AddFormScreen, masterArrayList,true)
          // The extra must hold a string when present, because of the !! after getStringExtra.
          if(intent.hasExtra(getConstant()!!.lead_inchargeID))
          {
              formAdapter?.setLeadInCharge(intent.getStringExtra(getConstant()!!.lead_inchargeID)!!)
          }

            // From here singleListData and masterArrayList are the same list object until
            // changeLayoutView builds a filtered copy.
            singleListData = masterArrayList

            // emtyListNew is also the same list object, not a copy of it.
            emtyListNew = event.data as ArrayList<Form>
            if(intent.hasExtra("from") && intent.getStringExtra("from").equals("closed_activity"))
            {
                // adddataFromEditList fills the list it is given in place and returns it, so for a
                // closed activity all four references point at one pre-filled list.
                sameAsPreviousList = adddataFromEditList(event.data as ArrayList<Form>)
            }
            // The box appears whenever there is something to restore: the edited data, or the list
            // kept by refresh() after Save & New.
            if(sameAsPreviousList.size>0)
            {
                val sameprevious = findViewById<View>(R.id.sameprevious) as AppCompatCheckBox
                sameprevious.visibility = View.VISIBLE

            }
            // Ticked without a touch, so samepreviousTouch is false and the change listener does
            // nothing; the pre-filled rows are already in place.
            if(intent.hasExtra("from") && intent.getStringExtra("from").equals("closed_activity"))
            {
                val sameprevious = findViewById<View>(R.id.sameprevious) as AppCompatCheckBox
                sameprevious.isChecked = true
            }


            // The adapter must be configured before it is attached below, so the first bind
            // already sees edit mode, the slug and the mandatory-checkbox callback.
            formAdapter?.isEditMethod(true)
            formAdapter?.checkFormMode(true)
            formAdapter?.setClassnameForSelectionScreen("add_form")
            formAdapter?.addFormSlug(slugValue!!)
            formAdapter?.saveActivityReference(this)
            formAdapter?.setCommetMnadatory()
            formAdapter?.setMandatoryCheckBox(this)


            val recyclerView1 = findViewById<View>(R.id.recyclerView) as RecyclerView
            recyclerView1.adapter = formAdapter
            hideProgress()

            showNoDataText(masterArrayList)

            // Runs after the adapter is attached, so its updateList calls redraw the rows; values
            // from the previous-data extras replace the calendar and order-lost values written
            // above.
            addPreAddedData()

            // Existing sticky-header decorations are removed first, because a repeated form event
            // (refresh after Save & New) would otherwise stack one more decoration per event; the
            // adapter must implement StickyHeaderInterface or the cast fails.
            val recyclerView2 = findViewById<View>(R.id.recyclerView) as RecyclerView?
            recyclerView2?.let {
                val headersDecor1 = StickyHeaderDecoration(formAdapter!! as StickyHeaderDecoration.StickyHeaderInterface)
                // Walking from the highest index down keeps the indices still to be visited valid
                // while items are removed.
                for (d in it.itemDecorationCount - 1 downTo 0) {
                    if (it.getItemDecorationAt(d) is StickyHeaderDecoration) it.removeItemDecorationAt(d)
                }
                it.addItemDecoration(headersDecor1)
            }

        }
        else if(event.check == "lead_status")
        {
            formAdapter?.updateList(singleListData)
            myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!,"yes")

        }
    }





    /**
     * Only a result code equal to ORDERLOST is handled; it is the same constant that
     * getSelectionValue uses as the request code when it opens the order-lost screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("on AddForm Screen----", "$requestCode---$resultCode")


        if (resultCode == constants?.ORDERLOST!!) {
            val single_probable_purchase_date =
                singleListData.firstOrNull { it.id == "probable_purchase_date" }
            if (myPreferences != null) {
                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!, "yes")
            }

            // Applies the lead-status choice that was held back while the order-lost screen was
            // open; getSearchValue was stored in getSelectionValue just before that launch.
            updateListFromSelection(getSearchValue!!)

        }


    }


    /**
     * Copies the values of an edited activity into the new form, in place. When the "list" extra
     * has entries, each row takes the answer and key of the edit row with the same id; otherwise
     * the "pendingData" JSON string is mapped through addJsonDataInList. Lead-related rows are
     * then blanked so the new activity does not inherit the old lead link. The "list" extra must
     * be present, since the cast to a non-null list fails on null.
     */
    fun adddataFromEditList(list: ArrayList<Form>): ArrayList<Form> {
        var p_list = list
        val ledata = intent.getSerializableExtra("list") as ArrayList<Form>

        if (ledata.size > 0) {

            // Every row of the list is copied from the edited data
            for ((n, i) in (0 until p_list.size).withIndex()) {
                // Only the first edit row with a matching id is used; rows with no match keep
                // their values.
                val f = ledata.firstOrNull { it.id?.equals(p_list[n].id)!! }

                if (f != null) {


                    // The start date is blanked on the source row before copying, so the new
                    // activity starts without the old date.
                    if (f.id == "date_from") {
                        f.answer = ""
                        f.key = ""
                    }
                    p_list[n].answer = f!!.answer
                    p_list[n].key = f.key

                }
            }
        } else {

            // With an empty edit list, the "pendingData" extra must exist, or the !! throws.
            val pData = intent.getStringExtra("pendingData")!!
            Log.e("p_list new add---->", pData)


            val pendingData = intent.getStringExtra("pendingData")!!
            p_list = addJsonDataInList(pendingData, p_list)


        }

        // lead_quatation, lead_id, mandatory_act and the other lead rows are reset after copying;
        // only lead_id loses its key here as well as its answer.
        try {
            Log.e("remove lead data----->", "-------")
            p_list?.firstOrNull { it.id == "lead_quatation" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_id" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_id" }?.key = ""
            p_list?.firstOrNull { it.id == "mandatory_act" }?.answer = ""
            p_list?.firstOrNull { it.id == "description" }?.answer = ""
            p_list?.firstOrNull { it.id == "final_price" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_followers_sales" }?.answer = ""
            p_list?.firstOrNull { it.id == "lead_status" }?.answer = ""
            p_list?.firstOrNull { it.id == "conversion_probability" }?.answer = ""
            p_list?.firstOrNull { it.id == "probable_purchase_date" }?.answer = ""

        } catch (ae: Exception) {

            ae.printStackTrace()
        }
        // Returns the same object that was passed in, or, on the pendingData path, the list
        // returned by addJsonDataInList, which is also that object.
        return p_list

    }


    /**
     * Maps a server JSON record onto form rows by id and returns the same list, changed in place.
     * A top-level "data" object is unwrapped first. Arrays become comma-joined names and ids,
     * "<id>_text_show" keys give the shown text while their base key gives the stored key, a few
     * ids get special handling, and any other key sets the answer. The probable purchase date key
     * is taken from "lead_probable_purchase_date" at the end.
     */
    fun addJsonDataInList(
        pending: String,
        singleListData: ArrayList<Form>
    ): ArrayList<Form> {
        val json = JSONObject(pending)

        val mjson: JSONObject
        mjson = if (json.has("data")) {
            json.getJSONObject("data")
        } else {
            json
        }


        Log.e("Get values---->", json.toString())

        // Each key is handled by one of three branches; a key that has a "_text_show" partner is
        // skipped here and written when its partner is reached.
        for (key in mjson.keys()) {
            val value = mjson[key]
            // Array of objects, e.g. [{"id":"5","name":"A"},{"uid":"u7","name":"B"}]: the loop
            // builds key "5,u7," and answer "A,B,", and removeCommaFromLastPos drops the trailing
            // comma of each before they are stored.
            if (value is JSONArray) {
                val new_value = value

                var m_key = ""
                var m_value = ""

                for (i in 0 until new_value.length()) {
                    val js = new_value.getJSONObject(i)

                    var id = ""
                    if (js.has("id")) {
                        id = js.getString("id")
                    }
                    // When an element has both fields, "uid" wins because it is read second; an
                    // element with neither adds an empty id, and one without "name" throws
                    // JSONException.
                    if (js.has("uid")) {
                        id = js.getString("uid")
                    }
                    m_key = m_key + id + ","
                    m_value = m_value + js.getString("name") + ","


                }

                val m_Data = singleListData.firstOrNull { it.id == key }
                m_Data?.answer =
                    removeCommaFromLastPos(m_value)
                m_Data?.key =
                    removeCommaFromLastPos(m_key)

                continue

            } else if (key.contains("_text_show")) {

                // Split at the marker to find the row: "acc_name_text_show" gives "acc_name",
                // whose row gets the text as its answer and the base key's value as its key.
                val keysplit = key.split("_text_show").get(0)

                val m_Data = singleListData.firstOrNull { it.id == keysplit }
                m_Data?.answer = mjson.getString(key)



                if (mjson.has(keysplit)) {
                    val m_Data_ = singleListData.firstOrNull { it.id == keysplit }
                    m_Data_?.key = mjson.getString(keysplit)
                }
                continue
            } else if (!mjson.has(key + "_text_show")) {

                // This branch takes keys with no "_text_show" partner; lead_quotation and
                // lead_status also fall through to the generic answer write below, because only
                // lead_followers_sales continues.
                val lead_id_text_show = mjson.optString("lead_id_text_show")

                // The server's "lead_quotation" is written to the row with id "lead_quatation",
                // with the lead's shown text as answer and the "package" value as key.
                if (key == "lead_quotation") {


                    var m_Data = singleListData.firstOrNull { it.id == "lead_quatation" }
                    m_Data?.answer = lead_id_text_show
                    m_Data = singleListData.firstOrNull { it.id == "lead_quatation" }
                    m_Data?.key = mjson.optString("package")

                }
                if (key == "lead_status" && mjson.has("lead_status")) {
                    var m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = value.toString()
                    m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.key = value.toString()

                }

                // Followers get their names from the companion array, e.g.
                // [{"name":"A"},{"name":"B"}] becomes "A,B", while the key keeps the raw text of
                // the "lead_followers_sales" value.
                if (key == "lead_followers_sales" && mjson.has("lead_followers_sales_array")) {

                    val jsonarray = mjson.optJSONArray("lead_followers_sales_array")
                    var newValue: String = ""
                    for (j in 0 until jsonarray.length()) {
                        val data = jsonarray.get(j)
                        newValue += "${(data as JSONObject).getString("name")},"

                    }
                    val m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = newValue.removeSuffix(",")
                    val m_Data_ = singleListData.firstOrNull { it.id == key }
                    m_Data_?.key = value.toString()
                    continue
                } else {

                    // Any other key sets only the answer, using the value's text form; rows whose
                    // id is not in the JSON keep their values.
                    val m_Data = singleListData.firstOrNull { it.id == key }
                    m_Data?.answer = value.toString()

                }

            }
        }

        for (mData in singleListData) {
            val data_key = makeNullToEmpty(mData.relatedPosition.toString())
            if (data_key != "") {
                val keyValue = makeNullToEmpty(singleListData[data_key!!.toInt()].key)

                if (keyValue != "") {
                    println("Key Value is  $keyValue and Position $data_key")
                    singleListData[data_key.toInt()].key = keyValue

                }
            }

        }

        // optString returns an empty string when the key is absent, so the purchase date key is
        // blanked in that case.
        val data = singleListData.firstOrNull { it.id == "probable_purchase_date" }
        data?.key = mjson.optString("lead_probable_purchase_date")


        return singleListData
    }


    /**
     * Every row is cleared.
     */
    fun makeListEmty(emtyList: ArrayList<Form>): ArrayList<Form> {
        // Clears the answer and key of every row in place and returns the same list, so every
        // other reference to that list shows empty rows as well.
        for (i in 0 until emtyList.size) {
            emtyList.get(i)!!.answer = ""
            emtyList.get(i)!!.key = ""
        }

        return emtyList
    }



    /**
     * Receives picks from the contact and account selection screens and the lead data for an
     * activity, turning the event data into a JSONObject by way of a Gson round trip. Each type
     * copies fixed keys onto rows by id, then redraws the adapter; getString throws JSONException
     * when an expected key is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveContactsSelectForLeads(event: SelectAccountForLeadsEvent) {
        Log.e("SelectForLeads---->", event.type)
        if (event.type.equals("lead_contact")) {
            // event.data has no fixed type, so it is serialised with Gson and parsed again into a
            // JSONObject, despite the variable's name.
            val jsonArray = JSONObject(Gson().toJson(event.data))
            singleListData.firstOrNull { values -> values.id == "con_name" }?.key =
                jsonArray.getString("con_id")
            singleListData.firstOrNull { values -> values.id == "con_name" }?.answer =
                jsonArray.getString("con_name")
            singleListData.firstOrNull { values -> values.id == "phone" }?.answer =
                jsonArray.getString("phone")
            singleListData.firstOrNull { values -> values.id == "email" }?.answer =
                jsonArray.getString("email")
            singleListData.firstOrNull { values -> values.id == "con_type" }?.key =
                jsonArray.getString("con_type")
            singleListData.firstOrNull { values -> values.id == "con_type" }?.answer =
                jsonArray.getString("con_type_select")
            formAdapter?.updateList(singleListData)
        } else if (event.type.equals("lead_account")) {
            val jsonString = Gson().toJson(event.data)
            Log.e("json account---", jsonString)
            val jsonArray = JSONObject(jsonString)
            val js = jsonArray.keys()
            while (js.hasNext()) {
                val key = js.next()
                // Contact name, email, phone and lead in-charge are skipped, so picking an account
                // does not overwrite contact data chosen separately.
                when (key) {
                    "con_name", "email", "phone", "lead_incharge" -> {
                    }
                    else -> {
                        val value = jsonArray.getString(key)
                        // A "_text_show" key holds the shown text of a field; its base key holds the value
                        if (key.contains("_text_show")) {
                            // The base key must also be present, because its value is read with
                            // getString for the row's key.
                            val originalKey = key.split("_text_show")[0]
                            singleListData.firstOrNull { values -> values.id == originalKey }?.answer =
                                jsonArray.getString(key)
                            singleListData.firstOrNull { values -> values.id == originalKey }?.key =
                                jsonArray.getString(originalKey)
                        } else {
                            singleListData.firstOrNull { values -> values.id == key }?.answer = value
                        }
                    }
                }
            }
            // The account copy may have overwritten the purchase date, so the calendar default is
            // applied again, for leads opened from the calendar only.
            setPPdPreFilled()
            formAdapter?.updateList(singleListData)
        } else if (event.type.equals("lead_data_for_activity")) {
            val jsonString = Gson().toJson(event.data)
            Log.e("makeDataToString---", jsonString)
            val jsonArray = JSONObject(jsonString)
            // A missing "is_deal" counts as false.
            val isDeal: Boolean = if (jsonArray.has("is_deal")) {
                jsonArray.getBoolean("is_deal")
            } else {
                false
            }
            if (isDeal) {
                val purchaseDateForm =
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }
                val probabilityForm =
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }
                // For a deal, purchase date and probability are copied and locked against editing.
                purchaseDateForm?.totallyDisabled = true
                probabilityForm?.totallyDisabled = true
                purchaseDateForm?.answer = jsonArray.getString("probable_purchase_date")
                probabilityForm?.answer = jsonArray.getString("conversion_probability")
                // With an empty dateFormat, onTopBarTickClick sends this row's key or answer
                // instead of a date string.
                purchaseDateForm?.dateFormat = ""
                singleListData.firstOrNull { value -> value.id == "lead_status" }?.let {
                    it.answer = jsonArray.getString("lead_status")
                    it.key = jsonArray.optString("lead_status_val")
                }
                singleListData.firstOrNull { value -> value.id == "final_price" }?.let {
                    it.answer = jsonArray.getString("final_price")
                }
            } else {
                val probablePurValue = jsonArray.getString("probable_purchase_date")
                val conversionProbabilityValue = jsonArray.getString("conversion_probability")
                // "lead_probable_purchase_date" is preferred for the key and dateFormat, and
                // "probable_purchase_date" is used only when it is absent.
                if (jsonArray.has("lead_probable_purchase_date")) {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.key =
                        jsonArray.optString("lead_probable_purchase_date")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        jsonArray.optString("lead_probable_purchase_date")
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.key =
                        jsonArray.optString("probable_purchase_date")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        jsonArray.optString("probable_purchase_date")
                }

                singleListData.firstOrNull { value -> value.id == "lead_status" }?.answer =
                    jsonArray.getString("lead_status")
                singleListData.firstOrNull { value -> value.id == "lead_status" }?.key =
                    jsonArray.optString("lead_status_val")
                // With no isWtpUserid set, the user may edit the date and probability; with one
                // set, both rows are locked.
                if (isWtpUserid.isEmpty()) {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.totallyDisabled =
                        false
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.totallyDisabled =
                        false
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.totallyDisabled =
                        true
                    singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.totallyDisabled =
                        true
                }
                // An empty date clears both answer and dateFormat; otherwise the UTC text is
                // parsed and written back in the "without" form of getUtcTime.
                if (probablePurValue.isNotEmpty()) {
                    val mCal = Calendar.getInstance()
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    mCal.timeZone = TimeZone.getTimeZone("UTC")
                    // The value must match the pattern above, or parse throws ParseException. Parsed
                    // and formatted ("without") in the device zone, the server's UTC text is kept.
                    mCal.time = simpleDateFormat.parse(probablePurValue)
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.answer =
                        mCal.getUtcTime("without")
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        mCal.getUtcTime("without")
                } else {
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.answer =
                        ""
                    singleListData.firstOrNull { value -> value.id == "probable_purchase_date" }?.dateFormat =
                        ""
                }
                singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.answer =
                    conversionProbabilityValue
                singleListData.firstOrNull { value -> value.id == "conversion_probability" }?.key =
                    conversionProbabilityValue
            }

            formAdapter?.updateList(singleListData)
        }
    }

    /**
     * Handles the "add_form_selection" AnyEvent whose data text is a Selection in JSON, and keeps
     * it in getSearchValue so it can be applied again later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetSelection(event: AnyEvent) {
        if (event.check == "add_form_selection") {
            Log.e("after selection----->", "--------")
            getSearchValue = Gson().fromJson(event.data.toString(), Selection::class.java)
            getSelectionValue(getSearchValue!!)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below Android O the screen is fixed to portrait; newer versions leave the orientation
        // alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        changeThemes(this@AddFormScreen)
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_create_form)

        // The label starts as "switch to smart view", which changeLayoutMethod and samePrevious
        // read as "all rows are showing".
        findViewById<TextNormal>(R.id.tvShowAll).text =
            getString(R.string.switch_to_smart_view).toString()

        init()
    }


    /**
     * Keeps the current masterArrayList as sameAsPreviousList before init swaps in empty lists,
     * then fetches the form again for Save & New; the ticked box later restores those kept rows.
     */
    fun refresh() {
        sameAsPreviousList = getAllData()
        init()
    }


    /**
     * Clears the shared isWtpUserid so the next screen does not inherit the lock, and plays the
     * exit animation.
     */
    override fun finish() {
        super.finish()
        isWtpUserid = ""
        overridePendingTransition(0, R.anim.from_out_top)
    }

    override fun onStart() {
        super.onStart()
        intentFilter = IntentFilter("selection")
        selectionBroadcast = SelectionBroadcast(this@AddFormScreen)
        // Receiver not exported, so only this app's own broadcasts for "selection" reach it.
        registerReceiver(
            selectionBroadcast,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
        // Registered here and unregistered in onStop, so events posted while the screen is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(selectionBroadcast)
        EventBus.getDefault().unregister(this)
    }




    /**
     * Resets the screen state and asks for the form again. The lists become new empty lists until
     * the form event arrives, the helpers and DAO come from the application context, and the title
     * comes from a fixed map for activity slugs or from the menu label for the others. The form
     * request passes the event key that getDynamicForm later checks.
     */
    private fun init() {
        constants = Constant()
        // New list objects, so rows kept by refresh() in sameAsPreviousList are not affected by
        // the reset.
        singleListData = ArrayList()
        masterArrayList = ArrayList()

        myPreferences = MyPreferences(this)
        getDynamicForm = GetDynamicForm(this, constants?.eventFetchAddNewDynamicFormServer!!)

        getFormValues = GetFormValues(this)

        serviceApiGet = this.getAppContext().serviceApiGet
        serviceApiPost = this.getAppContext().serviceApiPost

        database = this.getAppContext().database
        menusDao = database?.menusDao()

        // The slug must be present: later !! uses and the form request need it.
        slugValue = intent?.getStringExtra(constants!!.slugValue)
        when (slugValue) {
            "visits" ->
                titletextValue = "Visit"

            "calls" ->
                titletextValue = "Call"

            "email" ->
                titletextValue = "Email"

            "others" ->
                titletextValue = "Event"

            "vc" ->
                titletextValue = "VC"

            else ->
                titletextValue = menusDao?.getLabelName(slugValue!!)
        }
        // Sets up Save / Save & New for activity slugs, or the tick for other slugs, before the
        // listeners below are attached.
        checkIsActivity()


        // The "order lost" label is shown without the "create" prefix; any other title is prefixed
        // with it.
        if (titletextValue.equals("order lost", true)) {
            findViewById<TextNormal>(R.id.titleName).text = titletextValue
        } else {
            findViewById<TextNormal>(R.id.titleName).text = getString(R.string.create) + " " + titletextValue
        }
        findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(changeTopBarColor(this))

        System.out.println("The Slug value on Form Fragment is :$slugValue")

        clickListeners()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        getDynamicForm?.getFormFromServer(slugValue!!)

        // Same Previous checkbox On click on list
        findViewById<AppCompatCheckBox>(R.id.sameprevious).isChecked = false
        // Returning false lets the checkbox handle the touch as well, so it still toggles after
        // the flag is set.
        findViewById<AppCompatCheckBox>(R.id.sameprevious)!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                samepreviousTouch = true
            }
            false
        }

        // same as previous onCheckedChangeListener
        findViewById<AppCompatCheckBox>(R.id.sameprevious).setOnCheckedChangeListener { _, isChecked ->
            if (samepreviousTouch) {
                if (isChecked) {
                    // Ticked: the kept rows become the master list; for a closed activity they are
                    // first filled again from the edit data.
                    masterArrayList = sameAsPreviousList
                    // Same Previous checkbox for closed activity
                    if (intent.hasExtra("from") && intent.getStringExtra("from") == "closed_activity") {
                        sameAsPreviousList = adddataFromEditList(sameAsPreviousList)
                        masterArrayList = sameAsPreviousList
                    } else {
                        masterArrayList = sameAsPreviousList
                    }

                } else {
                    // Same Previous checkbox for closed activity
                    if (intent.hasExtra("from") && intent.getStringExtra("from") == "closed_activity") {
                        // Unticked: the form event's list is shown, cleared in place first for a
                        // closed activity.
                        emtyListNew = makeListEmty(emtyListNew)
                        masterArrayList = emtyListNew
                    } else {
                        masterArrayList = emtyListNew
                    }
                }
                // Reset so later programmatic changes to the box are ignored again.
                samepreviousTouch = false

                // Applies the current all-rows or filtered mode to the new master list and redraws
                // it.
                samePrevious()

            }

        }

        // Cleared first, so a screen opened without the extra never keeps an older value.
        isWtpUserid = ""

        if (intent.hasExtra(constants?.wtpUserActivity)) {
            isWtpUserid = intent.getStringExtra(constants?.wtpUserActivity)!!
        }

        addCommentDialog = AddCommentDialog(this)
    }


    /**
     * Returns true for the activity slugs (visits, calls, others, vc, email) and then shows the
     * Save and Save & New pair in place of the tick. Each button disables itself before calling
     * onTopBarTickClick, which enables the buttons again on a failed check or when the request
     * ends, so a second tap cannot send twice.
     */
    fun checkIsActivity(): Boolean {
        return if (slugValue?.equals("visits")!! || slugValue?.equals("calls")!! || slugValue?.equals("others")!! || slugValue.equals("vc") || slugValue.equals("email")) {

            findViewById<LinearLayout>(R.id.saveNewLL).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
            // Plain Save passes false, so onTopBarTickClick clears mandatory_act and the success
            // handler closes the screen.
            findViewById<TextView>(R.id.saveBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    findViewById<TextView>(R.id.saveBtn).isEnabled = false

                    onTopBarTickClick(false)
                }
            })
            findViewById<TextView>(R.id.savenewBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    findViewById<TextView>(R.id.saveBtn).isEnabled = false
                    findViewById<TextView>(R.id.savenewBtn).isEnabled = false

                    onTopBarTickClick(true)
                }
            })
            // Save & New passes true; after a successful post the form reloads through refresh()
            // instead of closing.
            true
        } else {
            findViewById<LinearLayout>(R.id.saveNewLL).visibility = View.GONE
            findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
            false
        }
    }

    /**
     * The tick is disabled on its first tap the same way the activity buttons are, and re-enabled
     * by the same paths.
     */
    private fun clickListeners() {
        findViewById<TextNormal>(R.id.tvShowAll).setOnClickListener {
            changeLayoutMethod()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivTick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                findViewById<ImageView>(R.id.ivTick).isEnabled = false
                onTopBarTickClick(false)
            }
        })
    }


/**
 * Reapplies the current view mode without changing the label: a label containing "smart" means all
 * rows show, any other label means the filtered view.
 */
fun samePrevious() {
    var value = findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase()
    Log.e("smarttttt---->", value)
    if (value.contains("smart")) {
        changeLayoutView(true)
    } else {
        changeLayoutView(false)
    }
}

/**
 * Blanks lead-related rows in singleListData so the next record after Save & New does not carry
 * the lead link; for lead_id, lead_status and probable_purchase_date the key is cleared too.
 */
fun removeLeadCommentDeatil() {
    try {
        singleListData.firstOrNull { it.id == "lead_quatation" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_id" }?.answer = ""
        singleListData.firstOrNull { it.id == "lead_id" }?.key = ""

        singleListData.firstOrNull { it.id == "mandatory_act" }?.answer = ""

        singleListData.firstOrNull { it.id == "description" }?.answer = ""

        singleListData.firstOrNull { it.id == "final_price" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_followers_sales" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_status" }?.answer = ""
        singleListData.firstOrNull { it.id == "lead_status" }?.key = ""

        singleListData.firstOrNull { it.id == "conversion_probability" }?.answer = ""

        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.answer = ""
        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.key = ""
    } catch (e: Exception) {
        e.printStackTrace()
    }
}






    /**
     * Switches modes and relabels the toggle: with "Switch to smart view" showing, it changes the
     * label to "show all fields" and filters to required in-app rows; otherwise it restores the
     * full list.
     */
    fun changeLayoutMethod(){
        val getTvshowvalue = findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase()
        if(getTvshowvalue.contains("smart")){
            findViewById<TextNormal>(R.id.tvShowAll).setText(getString(R.string.show_all_fields))
            changeLayoutView(false)
        }else{
            findViewById<TextNormal>(R.id.tvShowAll).setText(getString(R.string.switch_to_smart_view))
            changeLayoutView(true)
        }
    }

    /**
     * Decides how a selection is stored. A lead status change may first need a comment dialog, the
     * order-lost screen or a direct conversion call; any other row, an empty value or an unchanged
     * key goes straight to updateListFromSelection.
     */
    fun getSelectionValue(value: Selection) {
        // This is the same list object, not a copy; the cancel callbacks redraw it before the new
        // selection has been written.
        val olderDataList = singleListData
        var afterpos: Int = value.position
        // A position of -20 stands for the lead status field
        if (afterpos == -20) {
            if (singleListData.firstOrNull { it.id.equals("lead_status") } != null) {
                val lead_status_object =
                    singleListData.firstOrNull { it.id.equals("lead_status") }
                afterpos = singleListData.indexOf(lead_status_object)
            }
        }

        // Position is an index into the shown list, after the -20 mapping above.
        getCurrentItem = singleListData[afterpos]

        val p_d_object =
            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
        // Nothing changes on the server side when the value is empty or the key is already the
        // chosen id (ignoring case), e.g. key "3" and selection id "3".
        if (value.value.isEmpty() || getCurrentItem?.key.equals(value.id, true)) {
            updateListFromSelection(value)
            return
        }

        // Lead status path: setPPdate first restores a real purchase date over "NA", then either
        // the new or the old status being an order-lost variant sends the flow to the order-lost
        // branch.
        if (getCurrentItem?.id.equals("lead_status")) {
            setPPdate()
            if (value.value.equals("order lost / delay", true) || value.value.equals(
                    "order lost", true
                ) || value.value.equals("order lost (reviewed)", true) || getCurrentItem?.key.equals(
                    "order lost / delay", true
                ) || getCurrentItem?.key.equals("order lost", true) || getCurrentItem?.key.equals(
                    "order lost (reviewed)", true
                )
            ) {
                // Moving from an order-lost status to another one needs a comment marked "Order
                // Lost Removed"; the selection is written only when the dialog's OK callback runs.
                if (!value.value.equals("order lost / delay", true) && !value.value.equals("order lost", true) && !value.value.equals("order lost (reviewed)", true)) {
                    // Dialog payload: field name, chosen value, lead id key, field id, an action
                    // tag and the red comment text, in that order.
                    val comment = arrayOf<Any?>(
                        singleListData[afterpos].name,
                        value.value,
                        singleListData.firstOrNull { it.id.equals("lead_id") }?.key,
                        singleListData[afterpos].id,
                        "lead_status_refresh",
                        makeRedComment("Order Lost Removed")
                    )
                    addCommentDialog?.openDialog(
                        comment,
                        value.comment_length,
                        object : FormAdapter.cancelDialogCalled {
                            // Cancel redraws the rows without the new choice, so the list reverts
                            // to what it showed before the pick.
                            override fun setLastValue(last: Int) {
                                formAdapter?.updateList(olderDataList)
                            }
                        },
                        -1,
                        object : FormAdapter.OkDialogCalled {
                            // OK marks both the list and the detail screen for refresh, then
                            // stores the selection.
                            override fun updateData() {
                                Log.e("----", "Ok Dialog Called")
                                setRefreshDetail(true)
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshList!!,
                                    "yes"
                                )
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshDetail!!,
                                    "yes"
                                )
                                updateListFromSelection(value)
                            }
                        }
                    )

                } else {
                    // Moving into an order-lost status opens OrderFormScreen with the product,
                    // lead id and status id; the choice is stored later in onActivityResult, from
                    // getSearchValue.
                    getSearchValue = value
                    val product_value: String
                    if (singleListData.firstOrNull { it.id.equals("package") } != null) {

                        val hash_value =
                            singleListData.firstOrNull { it.id.equals("package") }
                        product_value = hash_value!!.answer!!

                    } else {
                        product_value = ""
                    }
                    // Without a lead_id row nothing is launched and the selection is not stored.
                    if (singleListData.firstOrNull { it.id.equals("lead_id") } != null) {
                        val lead_id_object =
                            singleListData.firstOrNull { it.id.equals("lead_id") }
                        val i_order_lost = Intent(this, OrderFormScreen::class.java)
                        i_order_lost.putExtra(
                            getConstant()!!.slugValue, "order-lost"
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.product,
                            product_value
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.leadId,
                            lead_id_object!!.key
                        )
                        i_order_lost.putExtra(
                            getConstant()!!.leadstatusnew,
                            value.id
                        )
                        startActivityForResult(
                            i_order_lost, constants?.ORDERLOST!!
                        )
                    }
                }
            } else {
                // For other statuses, isComment must be non-null; true asks for a comment through
                // the same dialog under the tag "lead_status_change_add".
                if (value.isComment!!) {
                    val cmntArray = arrayOf<Any?>(
                        singleListData[afterpos].name,
                        value.value, singleListData.firstOrNull {
                            it.id
                                .equals("lead_id")
                        }?.key,
                        singleListData[afterpos].id,
                        "lead_status_change_add",
                        makeRedComment(value.name)
                    )
                    Log.e("coment l_status---->", "***********" + slugValue)
                    addCommentDialog?.openDialog(
                        cmntArray,
                        value.comment_length,
                        object : FormAdapter.cancelDialogCalled {
                            override fun setLastValue(last: Int) {
                                formAdapter?.updateList(olderDataList)
                            }
                        },
                        -1,
                        object : FormAdapter.OkDialogCalled {
                            override fun updateData() {
                                Log.e("----", "Ok Dialog Called")
                                setRefreshDetail(true)
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshList!!,
                                    "yes"
                                )
                                myPreferences?.saveStringValues(
                                    myPreferences?.keyRefreshDetail!!,
                                    "yes"
                                )
                                updateListFromSelection(value)
                            }
                        }
                    )
                } else {
                    if (!value.isComment!!) {
                        val cmntArray = arrayOf<Any?>(
                            singleListData[afterpos].name,
                            value.id!!, singleListData.firstOrNull { it.id.equals("lead_id") }?.key,
                            singleListData[afterpos].id,
                            "lead_status_change_add",
                            makeRedComment(value.name)
                        )
                        Log.e("no coment l_status---->", "***********" + slugValue)
                        // Without a comment the change is sent at once through LeadToDealClass,
                        // using the selection id in place of its text, and then stored locally.
                        val ltdc = LeadToDealClass(this)

                        setRefreshDetail(true)
                        ltdc.sendDataToServerForConversion(cmntArray, slugValue!!)
                        updateListFromSelection(value)
                        return
                    }
                    updateListFromSelection(value)
                }
            }
        } else {
            updateListFromSelection(value)
        }
    }


    /**
     * Restores a real purchase date over the placeholder "NA": dateFormat is tried first, then
     * key, and each is used only when non-empty and not "NA". Example: answer "NA", dateFormat ""
     * and key "K" give answer "K".
     */
    fun setPPdate() {

        if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
            val p_d_object =
                singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
            if (p_d_object!!.answer == "NA") {
                if (p_d_object!!.dateFormat!!.isNotEmpty() && !p_d_object!!.dateFormat!!.equals("NA")) {
                    if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
                        val p_d_object =
                            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
                        p_d_object!!.answer = p_d_object?.dateFormat!!
                    }
                }
            }


            // Reached after the dateFormat step; if that step already replaced "NA", the key is
            // not used.
            if (p_d_object!!.answer == "NA") {
                if (p_d_object!!.key!!.isNotEmpty() && !p_d_object!!.key!!.equals("NA")) {
                    if (singleListData.firstOrNull { it.id.equals("probable_purchase_date") } != null) {
                        val p_d_object =
                            singleListData.firstOrNull { it.id.equals("probable_purchase_date") }
                        p_d_object!!.answer = p_d_object?.key!!
                    }
                }
            }
        }
    }






    // Stores a selection on its form row, updates the related rows and refreshes the adapter.
    fun updateListFromSelection(value: Selection)
    {

        // Selection id must be non-null because of the !!; value.position must be a valid index
        // into singleListData.
        package_id = value.id!!
        val position = value.position
        if(singleListData[position].id == "lead_status")
        {
            singleListData[position].key = value.id
        }else {
            singleListData[position].key = value.id
        }
        Log.e("updateList-----","-------" + singleListData[position].id)

        // The old answer is read before it is overwritten; a non-empty one means dependent rows
        // may hold values derived from it, so they are cleared first.
        var length = singleListData[position].answer!!.length
        if(length > 0)
        {
            removeRelatedValue(position)
        }
        // Picking a lead that has an in-charge resets lead detail rows (contact kept) and hands
        // the in-charge to the adapter.
        if(singleListData[position].id=="lead_id" && value.lead_incharge.length > 0) {
            removeLeadDeatil(false)
            formAdapter?.setLeadInCharge(value.lead_incharge)
        }
        // Changing the account clears the lead rows and the contact row as well; changing the
        // account name also copies its billing address.
        if(singleListData[position].id=="acc_id")
        {
            removeLeadDeatil(true)
        }
        if(singleListData[position].id=="acc_name")
        {
            removeLeadDeatil(true)
            setAccountAddress(value)
        }
        // Answer, package id and package name always come from the selection, whatever the row.
        singleListData[position].answer = value.name
        singleListData[position].package_id = value.packageID
        singleListData[position].package_name = value.packagename

        // A quoted price is rounded to a whole number for lead_quotation, e.g. "1499.6" becomes
        // "1500"; text that is not a number throws NumberFormatException.
        if(value.quotedPrice.length>0) {
            val form = singleListData.find { it.id == "lead_quotation" }
            form?.answer = value.quotedPrice.toDouble().roundToInt().toString()
        }

        // isLeadDeal must be non-null; when set, the lead's state is copied onto the other lead
        // rows.
        if(value.isLeadDeal!!)
        {
            if(value.isdeal)
            {
                singleListData.find { it.id == "lead_status" }?.answer=value.lead_status
                singleListData.find { it.id == "lead_status" }?.key=value.value
                singleListData.find { it.id == "probable_purchase_date" }?.showInForm=false
                singleListData.find { it.id == "conversion_probability" }?.showInForm=false
                singleListData.find { it.id == "lead_quatation" }?.showInForm=false
                singleListData.find { it.id == "final_price" }?.showInForm=false
                singleListData.find { it.id == "lead_followers_sales" }?.key=value.folowerId.removeSuffix(",")
                singleListData.find { it.id == "lead_followers_sales" }?.answer=value.folowersname.removeSuffix(",")

                // For a deal, the purchase date, probability, quotation and final price rows are
                // hidden and the row is marked "1"; the quotation takes the lead's answer and
                // package id and is locked.
                singleListData[position].islead ="1"
                singleListData.find { it.id == "lead_quatation" }?.answer =singleListData.find { it.id == "lead_id" }?.answer
                singleListData.find { it.id == "lead_quatation" }?.key=singleListData.find { it.id == "lead_id" }?.package_id
                singleListData.find { it.id == "lead_quatation" }?.totallyDisabled= true
            }else {
                singleListData.find { it.id == "probable_purchase_date" }?.showInForm=true
                singleListData.find { it.id == "conversion_probability" }?.showInForm=true

                singleListData.find { it.id == "final_price" }?.showInForm=true
                // For a lead that is not a deal those rows are shown again, the row is marked "2",
                // and date, status, price, followers and probability come from the selection; the
                // lead_id row must exist because of the !!.
                singleListData[position].islead ="2"
                singleListData.find { it.id == "probable_purchase_date" }?.answer=value.probablePurchaseDate
                singleListData.find { it.id == "probable_purchase_date" }?.dateFormat=value.probablePurchaseDate
                singleListData.find { it.id == "probable_purchase_date" }?.key=value.probablePurchaseDate
                singleListData.find { it.id == "lead_status" }?.answer=value.lead_status
                singleListData.find { it.id == "lead_status" }?.key=value.value
                singleListData.find { it.id == "final_price" }?.answer = value.finalPrice
                singleListData.find { it.id == "final_price" }?.totallyDisabled= true

                singleListData.find { it.id == "lead_followers_sales" }?.answer=value.folowersname.removeSuffix(",")
                singleListData.find { it.id == "lead_followers_sales" }?.key=value.folowerId.removeSuffix(",")
                singleListData.find { it.id == "conversion_probability" }?.answer=value.conversionPercentage
                val leadAnswer = singleListData.find { it.id == "lead_id" }?.answer!!
                singleListData.find { it.id == "lead_quatation" }?.answer =leadAnswer
                singleListData.find { it.id == "lead_quatation" }?.key=singleListData.find { it.id == "lead_id" }?.package_id
                singleListData.find { it.id == "lead_quatation" }?.totallyDisabled= true

            }

        }

        // One redraw after all writes; removeRelatedValue may already have redrawn once in
        // between.
        formAdapter?.updateList(singleListData)
    }



    // Activity that fills and clears the billing address and lead detail fields of
    // the form list, and pre-fills the probable purchase date when the screen is
    // opened from the calendar.







    fun setAccountAddress(value: Selection) {
        // Country, state, district and city get both key and shown text; street and code are plain
        // text, so only their answers are set.
        singleListData.find { it.id == "billing_country" }?.key = value.billing_country
        singleListData.find { it.id == "billing_country" }?.answer =
            value.billing_country_text_show
        singleListData.find { it.id == "billing_state" }?.key = value.billing_state
        singleListData.find { it.id == "billing_state" }?.answer = value.billing_state_text_show
        singleListData.find { it.id == "billing_district" }?.key =
            value.billing_district
        singleListData.find { it.id == "billing_district" }?.answer =
            value.billing_district_text_show
        singleListData.find { it.id == "billing_city" }?.key = value.billing_city
        singleListData.find { it.id == "billing_city" }?.answer = value.billing_city_text_show
        singleListData.find { it.id == "billing_street" }?.answer = value.billing_street
        singleListData.find { it.id == "billing_code" }?.answer = value.billing_code
    }





    /**
     * Clears only answers of the lead rows, not their keys; the "contact" row is cleared only when
     * asked.
     */
    fun removeLeadDeatil(removeContact: Boolean = false) {

        singleListData.find { it.id == "lead_quatation" }?.answer = ""
        singleListData.find { it.id == "lead_followers_sales" }?.answer = ""
        singleListData.find { it.id == "lead_status" }?.answer = ""
        singleListData.find { it.id == "conversion_probability" }?.answer = ""
        singleListData.find { it.id == "probable_purchase_date" }?.answer = ""
        if (removeContact) {
            singleListData.find { it.id == "contact" }?.answer = ""
        }
    }


    /**
     * Same end-of-day default as getDynamicForm, for leads opened from the calendar only, but it
     * also sets dateFormat so the value is sent as a date; other cases leave the rows alone.
     */
    fun setPPdPreFilled() {
        if (intent.hasExtra("from") && intent.getStringExtra("from").equals("calandar")) {

            val cal = Calendar.getInstance()
            cal.timeInMillis = intent.getLongExtra("dateis", 0)

            if (slugValue.equals("leads")) {
                cal.set(Calendar.HOUR_OF_DAY, 23)
                cal.set(Calendar.MINUTE, 59)
                cal.set(Calendar.SECOND, 59)
                cal.set(Calendar.MILLISECOND, 59)
                singleListData.find { it.id == "probable_purchase_date" }?.answer =
                    getUtcTime(cal)
                singleListData.find { it.id == "probable_purchase_date" }?.key =
                    getUtcTime(cal)
                singleListData.find { it.id == "probable_purchase_date" }?.dateFormat =
                    getUtcTime(cal)

                return
            }

        }


    }







    /**
     * Validates the filled form fields, builds the JSON payload for the server, checks the dates
     * and lost-order texts, and then hands the payload to the matching save function.
     */
    private fun onTopBarTickClick(saveNew: Boolean) {
        val sendingObject = JSONObject()

        // multiPle collects one repeat group of rows, multipleprobableObject wraps groups into an
        // array, and repeatId names the payload key the array goes under.
        var multipleprobableObject = JSONArray()
        var multiPle = JSONObject()

        var repeatId = ""

        // masterArrayList itself, so rows hidden by the filtered view are validated and sent as
        // well.
        val mainArraySingleListData = getAllData()

        // Plain Save drops the mandatory_act answer from the row itself; Save & New keeps it.
        if (!saveNew)
            mainArraySingleListData.find {
                it.id == "mandatory_act"
            }?.answer = ""

        // The first failed check shows its message, enables the buttons again and returns without
        // sending.
        for ((index, singleItem) in mainArraySingleListData?.withIndex()!!) {


            // Rows with isParameter true are fields; any other row acts as a separator that closes
            // the current repeat group in the else branch below.
            if (singleItem.isParameter == true) {
                /** ###############             MULTIPLE CONDITION                     ############# */
                repeatId = singleItem.isRepeatId

                /** ################### EMAIL VALIDATION  #########   */

                if (singleItem.field?.fieldSubType == "email" && makeNullToEmpty(singleItem.answer) != "") {

                    // Email is checked with Android's Patterns.EMAIL_ADDRESS only when filled in;
                    // required-ness is checked separately.
                    if (!Patterns.EMAIL_ADDRESS.matcher(makeNullToEmpty(singleItem?.answer)).matches()) {
                        showErrorPopUp("Please add valid " + singleItem.name, index)
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        return
                    }
                }
                /** ################### is Reqiured #########   */
                if (singleItem.isRequired == true) {
                    // Null or blank counts as empty, so an answer of only spaces fails a required
                    // field.
                    if (singleItem.answer == null || singleItem.answer.isNullOrBlank()) {
                        showErrorPopUp(singleItem.name + " can not be empty", index)

                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    }
                }
                /** ################### Phone VALIDATION  #########   */

                if (singleItem.field?.fieldSubType == "phone") {

                    // Phone length counts characters: a required phone needs exactly 10, an
                    // optional one 0 or 10, so "98765" fails either way and an empty optional
                    // phone passes.
                    val contactLength = singleItem?.answer?.length ?: 0
                    println("The Contact Length is " + contactLength)

                    if (singleItem.answer == null || singleItem.answer.isNullOrBlank()) {


                        if (singleItem.isRequired == true) {
                            showErrorPopUp(singleItem.name + " can not be empty", index)

                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                    // isRequired must be non-null for phone rows because of the !!.
                    if (singleItem.isRequired!!) {
                        if (contactLength!! != 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    } else {
                        if (contactLength!! > 0 && contactLength!! < 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        } else if (contactLength!! > 10) {
                            showErrorPopUp("Please add correct mobile number", index)
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                    // Each phone row also sends "<id>_code" holding the fixed code string.
                    sendingObject.put(singleItem.id+"_code", "+91")

                }
                val ansS = makeNullToEmpty(singleItem.answer) as Any
                val keyS = makeNullToEmpty(singleItem?.key)
                val idS = makeNullToEmpty(singleItem?.id)

                // A non-empty dateFormat wins over key and answer and is sent unchanged under the
                // row id, with no "_text_show" entry.
                if (makeNullToEmpty(singleItem?.dateFormat) != "") {

                    sendingObject.put(idS, singleItem?.dateFormat)
                } else {

                    var isRepeatObject = singleItem.isRepeat

                    // A row with a key that is not part of a repeat group sends its key under its
                    // id and its shown text under "<id>_text_show".
                    if (makeNullToEmpty(keyS) != "" && !isRepeatObject!!) {


                        if (singleItem?.field?.autocompleteType == "multiselect") {


                            // Multiselect keys become a JSON array, e.g. "a, b" becomes ["a","b"].
                            val XArray = singleItem.key?.split(",")?.map { it.trim() }

                            val jsonArray = JSONArray()
                            if (XArray != null) {
                                for (value in XArray) {
                                    jsonArray.put(value)
                                }
                            }
                            singleItem?.let {


                                sendingObject.put(idS, jsonArray)
                                sendingObject.put("" + idS + "_text_show", ansS)
                            }

                        }
                        else {

                            // "static_key" is a placeholder key: a required row holding it fails,
                            // an optional one sends an empty key.
                            if ((singleItem.isRequired == true && singleItem?.key == "static_key")) {
                                showErrorPopUp(singleItem.name + " can not be empty", index)

                                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                return
                            } else {
                                var key = singleItem.key
                                if (singleItem.key == "static_key") {
                                    key = ""
                                }
                                // The package row sends its package_id; when the row's name is
                                // "Product" its key also goes out as "packageproduct".
                                if(idS=="package"){
                                    sendingObject.put(idS, singleItem?.package_id)
                                    if(singleItem.name=="Product")
                                    sendingObject.put("packageproduct", singleItem?.key)

                                }else {


                                    sendingObject.put(idS, key)
                                }
                                sendingObject.put("" + idS + "_text_show", ansS)
                            }

                        }

                    } else if (isRepeatObject!!) {

                        // Repeat-group rows go into multiPle; a lead's contact name is wrapped as
                        // {"value": key}.
                        if (this.slugValue == "leads" && singleItem?.id == "con_name" &&
                                makeNullToEmpty(keyS) != ""
                        ) {
                            val XObject = JSONObject()
                            XObject.put("value", keyS)
                                multiPle.put(singleItem.id, XObject)

                        } else {

                                // Other repeat rows send the key when there is one, with the same
                                // "static_key" rule, or else the answer.
                                if (makeNullToEmpty(singleItem.key)?.isNotEmpty()!!) {

                                if ((singleItem.isRequired == true && singleItem?.key == "static_key")) {
                                    showErrorPopUp(singleItem.name + " can not be empty", index)

                                    findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                    findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                    findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                    return
                                } else {

                                    var key = singleItem.key
                                    if (key == "static_key") {
                                        key = ""
                                    }
                                    multiPle.put(singleItem.id, key)

                                }
                                }
                                else{
                                    multiPle.put(singleItem.id, singleItem.answer)


                                }
                            }


                        if(singleItem?.field?. fieldSubType == "phone"){

                            multiPle.put(idS+ "_code", "+91")
                        }


                    } else {
                        // No key and not repeated: the answer is sent as-is, after the phone code
                        // for phone rows.
                        if(singleItem?.field?.fieldSubType == "phone"){

                            sendingObject.put(idS+ "_code", "+91")
                        }
                        sendingObject.put(idS, ansS)
                    }
                }
            } else {

                // A separator row closes the group: it is wrapped in a new array and put under
                // repeatId, and JSONObject.put replaces any earlier array under the same key.
                if (multiPle.length() > 0) {
                    multipleprobableObject.put(multiPle)
                    if (repeatId.isNotEmpty())
                        sendingObject.put(repeatId, multipleprobableObject)

                }

                // Fresh containers so the next group starts empty.
                multipleprobableObject = JSONArray()
                multiPle = JSONObject()


            }
        }



        // Date rules run after the payload is built and read the rows directly, not the JSON.
        val probablePurchaseDate = getAllData()?.find { it.id == "probable_purchase_date" }
        val startDate = getAllData()?.find { it.id == "date_from" }
        val endDate = getAllData()?.find { it.id == "date_to" }
        val activityStatus = getAllData()?.find { it.id == "activity_ongoing_status" }

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())


        // The activity start may not be after the lead's purchase date: it passes when both are
        // the same date or compareDates(start, purchase) holds; an empty or "NA" purchase date
        // skips the check.
        if (probablePurchaseDate != null && startDate != null) {
            if (probablePurchaseDate.answer!!.length > 0) {
                if (!probablePurchaseDate.answer!!.equals("NA", true)) {

                    var pdDate = getDateNOUTC(probablePurchaseDate.answer!!)
                    var aDate = getDateNOUTC(startDate.answer!!)

                    if (!bothDateEqual(aDate, pdDate) && !compareDates(
                                aDate,
                                pdDate
                        )
                    ) {
                        toast(
                                this,
                                "Activity Date should less than Probable purchase Date of lead"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    }
                }
            }
        }
        // Activity date checked against the current date and the TO date
        if (startDate != null) {


            // Start is turned into device time before it is compared with now.
            val currentDate = Calendar.getInstance().time
            val start = getDateNOUTC(convertUtcdateToTargetDeviceDate(startDate.answer!!))

            var cal = Calendar.getInstance()
            var cal2 = Calendar.getInstance()

            cal.setTime(start);
            cal2.setTime(currentDate);

            // A start at exactly midnight is treated as a date without a time, so now is truncated
            // to midnight too and the two are compared by day.
            if (cal.get(Calendar.HOUR_OF_DAY).toString() == "0" && cal.get(Calendar.MINUTE).toString() == "0"
                    && cal.get(Calendar.SECOND).toString() == "0" && cal.get(Calendar.MILLISECOND).toString() == "0"
            ) {
                cal2.set(Calendar.HOUR_OF_DAY, 0);
                cal2.set(Calendar.MINUTE, 0);
                cal2.set(Calendar.SECOND, 0);
                cal2.set(Calendar.MILLISECOND, 0);
            }
            var newDate = cal2.time

            // Defaults to now, but is only compared when a date_to row exists.
            var end = Date()


            if (endDate != null) {
                end = getDateNOUTC(convertUtcdateToTargetDeviceDate(endDate.answer!!))
            }


            // Only with a status row and a start that is not the same day as newDate: a past start
            // must not be "Pending", a future one must not be "Closed", and the end may not come
            // before the start, as the toasts say.
            if (activityStatus != null) {

                if (!bothDateEqual(start, newDate)) {
                    if (compareTWODates(start, newDate) && activityStatus.answer.equals(
                                    "Pending",
                                    true
                            )
                    ) {
                        toast(
                                this,
                                "Activity date is less than current date so Activity status must be Closed"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    } else if (!compareTWODates(
                                    start,
                                    newDate
                            ) && activityStatus.answer.equals("Closed", true)
                    ) {
                        toast(
                                this,
                                "Activity date is greater than current date so Activity status must be Pending"
                        )
                        findViewById<TextView>(R.id.saveBtn).isEnabled = true
                        findViewById<ImageView>(R.id.ivTick).isEnabled = true
                        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                        return
                    } else if (endDate != null && !bothDateEqual(start, end)) {
                        if (compareTWODates(end, start)) {
                            toast(this, "Activity date should be lesser than TO date ")
                            findViewById<TextView>(R.id.saveBtn).isEnabled = true
                            findViewById<ImageView>(R.id.ivTick).isEnabled = true
                            findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                            return
                        }
                    }
                }
            }


        }


        // The last group has no closing separator row, so it is added here.
        if (multiPle?.length()!! > 0) {

            multipleprobableObject.put(multiPle)
            if (repeatId.isNotEmpty()) {
                var x =multipleprobableObject.toString()
                // When any group holds a contact name, each group gets empty "phone" and
                // "phone_code" if missing, and the array goes under "contacts" instead of
                // repeatId.
                if(x.contains("con_name")) {
                    for (index in 0 until multipleprobableObject.length()) {
                        var xSingle = multipleprobableObject.getJSONObject(index)
                        if (xSingle.has("con_name") && !xSingle.has("phone")) {
                            xSingle.put("phone", "")
                        }
                        if (xSingle.has("con_name") && !xSingle.has("phone_code")) {
                            xSingle.put("phone_code", "")
                        }

                        multipleprobableObject.put(index, xSingle)

                    }
                    sendingObject.put("contacts", multipleprobableObject)
                }else{
                    sendingObject.put(repeatId, multipleprobableObject)

                }

            } else {
                sendingObject.put(repeatId, multipleprobableObject)
            }
        }

        // Order-lost text minimums count trimmed characters: 99 in the reason fails, 100 passes.
        // Reason (100) and sales description (50) apply to "order lost / delay" and "order lost",
        // the reviewer description (100) to "order lost (reviewed)".
        if(this.slugValue=="order-lost"){

            val order_lost_reason = getAllData()?.find { it.id == "order_lost_reason" }
            val lead_lost_sales_desc = getAllData()?.find { it.id == "lead_lost_sales_desc" }
            val lead_lost_ro_desc = getAllData()?.find { it.id == "lead_lost_ro_desc" }

            if(order_lost_reason?.answer?.trim()?.length!! <100 && (getIntent().getStringExtra(constants?.leadstatusnew).equals("order lost / delay", true) || (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost", true))){

                showErrorPopUp("Please ${order_lost_reason?.name} Minimum 100 characters limit required", getAllData()?.indexOf(order_lost_reason)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }else if(lead_lost_sales_desc?.answer?.trim()?.length!! <50 && (getIntent().getStringExtra(constants?.leadstatusnew).equals("order lost / delay", true) || (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost", true))){

                showErrorPopUp("Please ${lead_lost_sales_desc?.name} Minimum 50 characters limit required", getAllData()?.indexOf(lead_lost_sales_desc)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }else if(lead_lost_ro_desc?.answer?.trim()?.length!! <100 && (getIntent().getStringExtra(constants?.leadstatusnew)).equals("order lost (reviewed)", true)){

                showErrorPopUp("Please ${lead_lost_ro_desc?.name} Minimum 100 characters limit required", getAllData()?.indexOf(lead_lost_ro_desc)!!)
                findViewById<TextView>(R.id.saveBtn).isEnabled = true
                findViewById<ImageView>(R.id.ivTick).isEnabled = true
                findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                return
            }
        }

        println("The sending data to server $sendingObject")




        // The slug is compared in lower case; the five activity slugs use the activity endpoint,
        // every other slug the generic create call.
        when(this.slugValue?.toLowerCase()){
            "visits", "calls", "vc", "email", "others" -> {

                saveFormOnServerForActivity(sendingObject, saveNew)
                return

            }
        }
        saveFormOnServer(sendingObject)

    }




    /**
     * Posts the form as a JSON body to baseUrlPost + slugValue + "/create", with uidKey and ccode
     * sent as headers.
     */
    // A finished request, answered or failed, makes Save, Save & New and the tick usable again.
    private fun enableSaveButtons() {
        findViewById<TextView>(R.id.saveBtn).isEnabled = true
        findViewById<ImageView>(R.id.ivTick).isEnabled = true
        findViewById<TextView>(R.id.savenewBtn).isEnabled = true
    }

    /**
     * Success needs a "message" plus a "code" of "200"; then the list is marked for refresh and
     * the screen closes. The message is shown in either case, and a 401 error opens the
     * unauthorised dialog.
     */
    private fun saveFormOnServer(value: JSONObject) {
        showProgressDialog(this, false)
        // Initialised before each request with the app's OkHttpClient.
        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        AndroidNetworking.post(constants!!.baseUrlPost + slugValue + "/create")
            .addJSONObjectBody(value) // posting json
            .addHeaders("uidKey", getValueFromPreference(myPreferences!!.loginToken))
            .addHeaders("ccode", getValueFromPreference(myPreferences!!.ccode))
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    hideProgress()
                    enableSaveButtons()
                    println("On Success is $response")
                    if (response != null && response.has("message")) {
                        if (response.getString("code") == "200") {
                            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

                            this@AddFormScreen.finish()
                        }
                        toast(
                            this@AddFormScreen,
                            response.getString("message")
                                .toString()
                        )
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }

                override fun onError(anError: ANError?) {
                    hideProgress()
                    enableSaveButtons()
                    println("On Error is " + anError?.errorBody)
                    if (anError != null && anError.errorCode == 401) {
                        unAuthorizeDialog(
                            this@AddFormScreen,
                            resources?.getString(R.string.unauthorize_user)!!
                        )
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }
            })

    }

    /**
     * Normalises an activity payload, then posts it as query parameters. An empty or missing
     * "title" falls back to "purpose"; a missing "date_to" copies "date_from"; empty dates are
     * replaced by today adjusted with addStatic11am, as UTC text. Example:
     * {"purpose":"P","date_from":""} gets title "P" and both dates set to that default.
     */
    private fun saveFormOnServerForActivity(value: JSONObject, saveNew: Boolean) {
        showProgressDialog(this, false)

        if (value.has("title")) {
            val tempTitle = value.getString("title")
            if (tempTitle.isEmpty() && value.has("purpose")) {
                value.put("title", value.optString("purpose"))
            }
        } else {
            if (value.has("purpose")) {
                value.put("title", value.optString("purpose"))
            } else {
                value.put("title", "")
            }
        }

        if (!value.has("date_to"))
            value.put("date_to", value.optString("date_from"))

        // optString gives "" for an absent key, so a missing date_from becomes empty here and is
        // filled by the default below.
        if (!value.has("date_from"))
            value.put("date_from", value.optString("date_from"))

        if (value.has("date_to")) {
            val value1 = value.optString("date_to")
            if (value1.isEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.addStatic11am()
                value.put("date_to", calendar.getUtcTime())
            }
        }

        if (value.has("date_from")) {
            val value1 = value.optString("date_from")
            if (value1.isEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.addStatic11am()
                value.put("date_from", calendar.getUtcTime())
            }
        }
        if (getValueFromPreference(myPreferences!!.ccode).equals("ALLSUR-1")) {
            if (value.has("purpose")) {
                val value1 = value.optString("purpose")
                if (value1 != "branding/marketing" && value1 != "courtesy" && slugValue != "others") {
                    if (value.has("lead_id")) {
                        value.optString("lead_id")
                    }
                }
            }
        }

        println("The Sending JSON for Activity $value")
        val map: HashMap<String, Any> = HashMap()
        map["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        map["data"] = value


        AndroidNetworking.initialize(this, getAppContext(this).okHttpClient)
        var activityHalfUrl = "activity/$slugValue/create"
        // With a WTP extra, "junior" and "activity_type" are added and a different path is used;
        // they are put before value.toString(), so they reach the "data" parameter.
        if (intent.hasExtra(constants?.wtpUserActivity)) {
            value.put("junior", intent.getStringExtra(constants?.wtpUserActivity))
            value.put("activity_type", slugValue)
            activityHalfUrl = "wtp/create/activity/wpmanager"
        }

        println("The half Url of add activity is $activityHalfUrl")
        Log.e("data value---->", value.toString())
        // The whole payload goes out as the "data" query parameter text, with uidKey and ccode as
        // parameters too, not headers.
        AndroidNetworking.post(constants!!.baseUrlPost + activityHalfUrl)
            .addQueryParameter("data", value.toString()) // posting json
            .addQueryParameter("uidKey", getValueFromPreference(myPreferences!!.loginToken))
            .addQueryParameter("ccode", getValueFromPreference(myPreferences!!.ccode))
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    hideProgress()
                    enableSaveButtons()
                    println("On Success is $response")
                    // Any reply with "message" marks the list for refresh and shows the message,
                    // even when the code is not "200".
                    if (response != null && response.has("message")) {
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")

                        toast(
                            this@AddFormScreen,
                            response.getString("message")
                                .toString()
                        )
                        if (response.has("code")) {
                            if (response.getString("code") == "200") {
                                // singleListData points at the master list again, so
                                // removeLeadCommentDeatil clears the master rows that refresh()
                                // then keeps for "same as previous".
                                singleListData = masterArrayList
                                if (saveNew) {
                                    findViewById<TextView>(R.id.saveBtn).isEnabled = true
                                    findViewById<ImageView>(R.id.ivTick).isEnabled = true
                                    findViewById<TextView>(R.id.savenewBtn).isEnabled = true
                                    removeLeadCommentDeatil()
                                    val tvShowAll: TextNormal = findViewById(R.id.tvShowAll)
                                    tvShowAll.text = getString(R.string.switch_to_smart_view)
                                    refresh()
                                } else {
                                    // Plain Save hands the rows to listeners as an "updateData"
                                    // event, then closes.
                                    EventBus.getDefault()
                                        .post(AnyEvent(singleListData, "updateData"))
                                    this@AddFormScreen.finish()
                                }
                                getMyPreference()?.saveStringValues(
                                    getMyPreference()?.keyRefreshDetail!!,
                                    "yes"
                                )
                            }
                        } else {
                            // A reply without "code" closes the screen only when "status" is "1".
                            if (response.getString("status") == "1") {
                                this@AddFormScreen.finish()
                            }
                        }
                    } else {
                        toast(this@AddFormScreen, getString(R.string.server_error))
                    }
                }

                override fun onError(anError: ANError?) {
                    hideProgress()
                    enableSaveButtons()
                    println("On Error is " + anError?.errorBody)
                    toast(this@AddFormScreen, getString(R.string.server_error))
                }
            })

    }

    /**
     * To hide Keyboard Code By touch listner on any where on the Screen
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Runs on every touch event while a view has focus, hiding the keyboard before normal
        // dispatch; without the input service it just dispatches.
        if (currentFocus != null) {
            val inputMethodManager: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return super.dispatchTouchEvent(
                    event
                )
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(event)
    }





    // Shows a toast and marks every field of the form that fails its check
    private fun showErrorPopUp(value: String?, position: Int) {

        // Messages starting with "Please" are shown as-is; any other one becomes the generic
        // mandatory-fields toast.
        if (value!!.startsWith("Please")) {
            toast(this, value)

        } else {
            toast(this, "Please fill the mandatory fields")
        }

        // Every row of the adapter's complete list is checked again to mark each failing field,
        // not only the one that stopped the save.
        for (k in 0 until formAdapter!!.completeList!!.size) {

            if (formAdapter!!.completeList!![k].isRequired!! && (formAdapter!!.completeList!![k].answer?.length == 0 || (formAdapter!!.completeList!![k].type == "select" && formAdapter!!.completeList!![k].answer == "Select"))) {

                // Only rows on screen have a view holder; in this branch showError also runs only
                // for those rows.
                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    );
                    formAdapter?.showError(k, true)

                }

            } else if (formAdapter!!.completeList!![k].isRequired!! && (formAdapter!!.completeList!![k].id == "email" && (!(formAdapter!!.completeList!![k].answer?.let {
                    isEmailValid(it)
                } ?: false)))
            ) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }
                // For an invalid required email, showError runs even when the row is off screen.
                formAdapter?.showError(k, true)

            } else if ((formAdapter!!.completeList!![k].id == "phone" || formAdapter!!.completeList!![k].id == "1001527033060") && formAdapter!!.completeList!![k].answer!!.length > 0 && formAdapter!!.completeList!![k].answer!!.length < 10) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k);
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }

                toast(this, "Please fill valid Phone 10 digits")

                formAdapter?.showError(k, true)

            } else if ((formAdapter!!.completeList!![k].id == "phone" || formAdapter!!.completeList!![k].id == "1001527033060") && formAdapter!!.completeList!![k].answer!!.length > 0 && formAdapter!!.completeList!![k].answer!!.length > 10) {

                val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k);
                vh?.let {
                    (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                        R.drawable.error
                    )

                }

                toast(this, "Please fill valid Phone 10 digits")

                formAdapter?.showError(k, true)

            }

            // Order-lost text rows are marked using the same minimums as onTopBarTickClick.
            if ((slugValue.equals("order-lost") && intent.getStringExtra(constants?.leadstatusnew).equals(
                    "order lost / delay",
                    true
                )) ||
                intent.getStringExtra(constants?.leadstatusnew).equals("order lost", true)
            ) {
                if (formAdapter!!.completeList!![k].id == "order_lost_reason" && formAdapter!!.completeList!![k].answer!!.trim().length < 100) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                } else if (formAdapter!!.completeList!![k].id == "lead_lost_sales_desc" && formAdapter!!.completeList!![k].answer!!.trim().length < 50) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                }
            }
            if (slugValue.equals("order-lost") && intent.getStringExtra(constants?.leadstatusnew)
                    .equals("order lost (reviewed)", true)
            ) {
                if (formAdapter!!.completeList!![k].id == "lead_lost_ro_desc" && formAdapter!!.completeList!![k].answer!!.trim().length < 100) {
                    val vh = findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(k)
                    vh?.let {
                        (it as FormAdapter.CellViewHolder).fieldValueBackground?.setBackgroundResource(
                            R.drawable.error
                        )

                    }
                    formAdapter?.showError(k, true)
                }
            }



        }
    }

    /**
     * true shares masterArrayList itself; false builds a new list of rows with isRequired and
     * inApp both set (neither may be null), holding the same Form objects, so edits still reach
     * the master list.
     */
    private fun changeLayoutView(smartView: Boolean) {
        Log.e("smart view--->", smartView.toString());
        if (smartView) {
            singleListData = masterArrayList
        } else {
            singleListData = ArrayList();
            for (items: Form in masterArrayList) {
                if (items.isRequired!! && items.inApp!!) {
                    singleListData.add(items);
                }
            }

        }
        formAdapter?.updateList(singleListData);
        showNoDataText(singleListData);
    }

    /**
     * Returns the live master list, not a copy.
     */
    private fun getAllData(): ArrayList<Form> {
        return masterArrayList
    }





    private fun showNoDataText(response : ArrayList<Form>) {
        Log.e("no data----->", response.isEmpty().toString())
        val tvNoData = findViewById<TextRegular>(R.id.tvNoData)
        if (response.isEmpty()) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

    // Clears the values of fields that depend on the given one, following the chain,
    // then refreshes the adapter.
    private fun removeRelatedValue(itemPost: Int) {
        // Clears the answer and key of the first row whose related field names this row's id, then
        // repeats from that row. Example: with B related to A and C related to B, changing A
        // clears B and then C; only when no dependant is left does it redraw.
        val relatedId = singleListData[itemPost].id
        val findRelatedDataInTheList =
            singleListData.firstOrNull { makeNullToEmpty(it.related) == relatedId }
        if (findRelatedDataInTheList != null) {
            val listPos = singleListData.indexOf(findRelatedDataInTheList)
            singleListData[listPos].answer = ""
            singleListData[listPos].key = ""
            removeRelatedValue(listPos)
        } else {
            formAdapter?.updateList(singleListData)
        }
    }

    @Throws(JSONException::class)
    private fun postOrderLost(leadstatus: String, leadid: String) {
        // Builds label/field/value entries for every parameter row except lead_status and posts
        // them through createOrderLost with the lead id and status.
        val detailArray = JSONArray()
        singleListData.forEachIndexed { index, model ->
            if (model.isParameter == true) {
                if (model.id != "lead_status") {
                    if (model.isRequired == true) {
                        if (model.answer.isNullOrBlank()) {
                            showErrorPopUp("${model.name} can not be empty", index)
                            // This return leaves postOrderLost itself, because forEachIndexed is
                            // inline, so no request is sent after a failed required row.
                            return
                        }
                    }
                    if (model.id!!.isEmpty()) {
                        // Rows with an empty id are skipped only for this entry.
                        return@forEachIndexed
                    }
                    val jsonObject = JSONObject()
                    // "static_key" placeholders are cleared on the row itself before it is sent.
                    if (makeNullToEmpty(model.key) == "static_key") {
                        model.key = ""
                        model.answer = ""
                    }
                    // Multiselect keys become a JSON array; otherwise the key is sent when
                    // non-empty, or else the answer.
                    val value = if (makeNullToEmpty(model.autocompleteType) == "multiselect") makeStringToJSONArray(
                        model.key
                    )
                    else if (makeNullToEmpty(model.key) != "") model.key else model.answer
                    jsonObject.put("label", model.name)
                    jsonObject.put("field", model.id)
                    jsonObject.put("value", value)
                    // Rows hidden in edit mode and the purchase date are left out of the array.
                    if (!model.hideinEdit && model.id != "probable_purchase_date")
                        detailArray.put(jsonObject)
                }
            }
        }
        println("The Sending Json Array in bulk data service is->  $detailArray")
        showProgressDialog(this, false)
        val params = HashMap<String, String>()
        params["mod_id"] = leadid
        params["lead_status"] = leadstatus
        params["data"] = detailArray.toString()
        println("The Sending ->  $params")
        // The call and its callbacks only run when serviceApiPost is set.
        val call = serviceApiPost?.createOrderLost(params)
        call?.enqueue(object : Callback<BasicResponse> {
            override fun onFailure(call: Call<BasicResponse>, t: Throwable) {
                println("Convert Lead To Deal ${call.request().url()}")
                hideProgress()
                // On a failed call an empty DynamicListEvent is posted.
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }

            override fun onResponse(call: Call<BasicResponse>, response: Response<BasicResponse>) {
                hideProgress()
                val status = response.code()
                println("Convert Lead To Deal : $status and link is ${call.request().url()}")
                if (status == 200) {

                    val response1 = response.body()
                    toast(this@AddFormScreen, response1?.message!!)
                    // Only request "success" posts "order_lost_detail_update" and closes; any 200
                    // body shows its message, and message must be non-null.
                    if (response1!!.request == "success") {

                        toast(this@AddFormScreen,response1.message)
                        EventBus.getDefault().post(
                            AnyEvent(
                                false, "order_lost_detail_update"
                            )
                        )
                        finish()
                    }

                } else if (status == 401) {
                    unAuthorizeDialog(
                        applicationContext,
                        resources?.getString(R.string.unauthorize_user)!!
                    )

                }else{
                    // Status codes other than 200 and 401 post "lead_conversion".
                    EventBus.getDefault().post(AnyEvent(false, "lead_conversion"))
                }
            }

        })

    }



    fun addPreAddedData() {


        // Values from a previous screen arrive as a Gson list of Form; each fills the master row
        // with the same id (first match), and ids missing from the form are ignored.
        if (intent.hasExtra(constants?.dataPreviousData)) {
            val type1: TypeToken<ArrayList<Form>> =
                object : TypeToken<ArrayList<Form>>() {}
            for (previousValue in Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousData).toString(), type1.type
            )) {
                val all: Form? = masterArrayList.firstOrNull{ it.id == previousValue.id }
                if (all != null) {
                    all.answer = previousValue.answer
                    all.key = previousValue.key
                    all.dateFormat = previousValue.dateFormat


                }
            }
            formAdapter?.updateList(masterArrayList)

            Log.e("previous Screen-----", "-------")

        }
        else if (intent.hasExtra(constants?.dataPreviousDataActivity)) {
            // The activity variant also flags the adapter as an added form and applies lead rules
            // after copying the values.
            formAdapter?.setAddeForm(true)
            val type1: TypeToken<ArrayList<Form>> =
                object : TypeToken<ArrayList<Form>>() {}
            for (previousValue in Gson().fromJson<ArrayList<Form>>(
                intent.getStringExtra(constants?.dataPreviousDataActivity).toString(), type1.type
            )) {

                val all: Form? = masterArrayList.firstOrNull{ it.id == previousValue.id }
                if (all != null) {
                    all.answer = previousValue.answer
                    all.key = previousValue.key
                    all.dateFormat = previousValue.dateFormat


                }
            }
            // For a deal, purchase date and probability are cleared and the lead rows hidden, and
            // lead_id is marked "1".
            if (intent.hasExtra(constants?.dataPreviousIsDealOrNot)) {
                if (intent.getBooleanExtra(constants?.dataPreviousIsDealOrNot, false)) {
                    val dateis: Form? = masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }
                    val convertion_proberiblity: Form? = masterArrayList.firstOrNull{ it.id == "conversion_probability" }
                    dateis?.answer = ""
                    dateis?.dateFormat = ""

                    convertion_proberiblity?.answer = ""
                    convertion_proberiblity?.key = ""
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "conversion_probability" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "final_price" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "lead_quatation" }?.showInForm= false
                    masterArrayList.firstOrNull{ it.id == "lead_id" }?.islead= "1"
                }
            }

            // "NA" in the purchase date locks it; final price and quotation are always locked
            // here.
            if (masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.answer == "NA") {
                masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.totallyDisabled= true
            }
            masterArrayList.firstOrNull{ it.id == "final_price" }?.totallyDisabled= true

            masterArrayList.firstOrNull{ it.id == "lead_quatation" }?.totallyDisabled= true
            // For leads opened from the calendar, the end of the chosen day overrides the copied
            // purchase date.
            if (intent.hasExtra("from") && intent.getStringExtra("from") == "calandar") {

                val calendar: Calendar = Calendar.getInstance()
                val dateInMillis =
                    intent.getLongExtra("dateis", 0L)
                calendar.timeInMillis = dateInMillis
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 59)

                if (slugValue == "leads") {
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.answer= calendar.getUtcTime()
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.key= calendar.getUtcTime()
                }
            }

            // A copied lead id triggers a fetch of the lead's in-charge, status and purchase date.
            val leadID = masterArrayList.firstOrNull{ it.id == "lead_id" }?.key
            Log.e("pr_Screen lead-----", "-------$leadID")
            if (leadID != null && leadID.isNotEmpty()) {
                getLeadIncharge(leadID)
            }

            formAdapter?.updateList(masterArrayList)

        }


    }

    /**
     * Fetches one lead by id from the "leads" values endpoint. On a code accepted by
     * checkApiServerCode it reads "_source", sends lead_incharge to the adapter and writes the
     * status text, status key and purchase-date key and dateFormat onto master rows; the
     * purchase-date answer is left as it was.
     */
    fun getLeadIncharge(leadId:String){

        val request: HashMap<String, String?> = HashMap<String, String?>()
        request["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        request["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        request["mod_id"] = leadId
        request["call"] = "app"
        request["trigger"] = "lead_by_id"
        request["single"] = "true"
        val call: Call<ResponseBody>? =
            serviceApiGet?.callGetFormValuesResponse("leads", request)
        call?.enqueue(object :
            Callback<ResponseBody?> {
            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                hideProgress()
                println("Lead Form Values Failure :-> " + call.request().url() + " adn Error " + t.message)
                toast(
                    this@AddFormScreen,
                    "Server Error! Please after some time"
                )
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                println("Lead Form Values Success :-> " + call.request().url())
                // The body is read once with string(); reading it a second time would not return
                // the data again.
                if (checkApiServerCode(this@AddFormScreen, response.code())) {
                    val jsonObject =
                        JSONObject(response.body()?.string())
                    Log.e("data------->", jsonObject.optJSONObject("_source").toString())
                    val  inChargeData = jsonObject.optJSONObject("_source").optString("lead_incharge")

                    masterArrayList.firstOrNull{ it.id == "lead_status" }?.answer= jsonObject.optJSONObject("_source").optString("lead_status_text_show")
                    masterArrayList.firstOrNull{ it.id == "lead_status" }?.key= jsonObject.optJSONObject("_source").optString("lead_status")

                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.dateFormat= jsonObject.optJSONObject("_source").optString("lead_probable_purchase_date")
                    masterArrayList.firstOrNull{ it.id == "probable_purchase_date" }?.key= jsonObject.optJSONObject("_source").optString("lead_probable_purchase_date")
                    formAdapter?.setLeadInCharge(inChargeData)

                    formAdapter?.updateList(masterArrayList)
                }
                hideProgress()
            }
        })
    }
}
