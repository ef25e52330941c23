/*
 * Shows a pickable list of options for one form field and returns the checked options to the
 * caller as a JSON broadcast. onCreate calls init, which reads the intent extras through
 * setArgumentData, wires the views, and then sends one request: the place endpoints for country,
 * state, district or city fields, the deal status endpoint for the lead status of deals, or a
 * shared autocomplete or competitor endpoint otherwise. Responses go to SelectionDataCallback,
 * PlaceDataCallback or DealStatusCallback, each given this activity. The public members (array,
 * selectionList, checkListSize, removeOrderReview, removeOrderlostReview, getDataLeadDealStatus)
 * are the shared state and hooks those callbacks and the adapter can use. The system back button
 * is ignored, so the toolbar back arrow is the way out, and it always broadcasts the current
 * choice first.
 */
package com.melvivio.crm.classes

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data
import com.melvivio.crm.Response.AuthResponse.DealStatus
import com.melvivio.crm.Response.AuthResponse.Places.PlaceResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideKeyboard
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.removeCommaFromLastPos
import com.melvivio.crm.Utils.showKeyboard
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.adapters.SelectionAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class SelectionScreen : AppCompatActivity() {
    private var constants: Constant? = null
    var actContext: Context? = null
    /**
     * Options with their check state; onSaveData reads the isCheckSelected flag from here, and
     * init starts it as an empty list.
     */
    var array: List<Selection>? = null
    /**
     * Raw Data rows that the two remove methods prune in place by id or value.
     */
    var selectionList: ArrayList<Data>? = null
    /**
     * Echoed back in every broadcast Selection so the caller knows which form row the result
     * belongs to.
     */
    var formItemPosition: Int = 0
    var fieldSlugValue = ""
    var keyValue = ""
    var fieldId = ""
    private var fieldSubType = ""
    private var relatedValue = ""
    var getAutoCompleteType = ""
    /**
     * Must be set before getDataLeadDealStatus runs: both of its callbacks dereference it with !!.
     */
    var selectedDataLeadDeal: Data? = null
    var myPreferences: MyPreferences? = null
    /**
     * Three API clients taken from the application in init: one for POST place calls and two for
     * GET calls.
     */
    var retrofit: ServiceApi? = null
    var retrofitGet: ServiceApi? = null
    var retrofitGetPhp: ServiceApi? = null
    var selectionAdapter: SelectionAdapter? = null
    /**
     * Compared with each checked id in onSaveData so the signed-in user is titled "Me".
     */
    var getCurrentUserId = ""
    var actList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked only below Android O; from O on, this screen requests no orientation.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Entry slide pairs with the exit animation set in finish.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        changeThemes(this)
        setContentView(R.layout.fragment_selection)
        init()
    }



    /**
     * Runs after every finish, including the one inside sendBroadcast, so each exit animates the
     * same way.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init() {
        constants = Constant()
        actContext = this
        array = emptyList()
        selectionList = ArrayList()
        actList = ArrayList()
        actList.add("visits")
        actList.add("calls")
        actList.add("others")
        actList.add("vc")
        actList.add("email")

        // The user id comes from preferences, and the !! on getCurrentUserId makes init throw if
        // no value is stored.
        myPreferences = MyPreferences(actContext!!)
        retrofit = env.serviceApiPost
        retrofitGet = env.serviceApiGet
        retrofitGetPhp = env.serviceApiPhpGet
        val getUserID = myPreferences?.getStringValues(myPreferences?.dataId!!)
        val getDecodedData = getUserID
        getCurrentUserId = getDecodedData!!

        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        val irSearchBar = findViewById<View>(R.id.includeSearch)
        irSearchBar.findViewById<RelativeLayout>(R.id.searchTopBar).setBackgroundColor(changeTopBarColor(this))
        val dividerItemDecoration = DividerItemDecoration(actContext!!, DividerItemDecoration.VERTICAL)
        val verticalDivider = ContextCompat.getDrawable(actContext!!, R.drawable.divider_shape)!!
        dividerItemDecoration.setDrawable(verticalDivider)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
        // setArgumentData must run before the dispatch below, which branches on fieldSubType,
        // fieldSlugValue and fieldId read from the extras.
        setArgumentData()
        clickListeners()
        // Place subtypes use the place API unless the "from_filter" extra is present; then they
        // use the generic list. For example, sub_type "state" with no filter calls
        // getPlaceDataFromApi.
        if(fieldSubType in listOf("country", "state", "district", "city")){
            if (intent.hasExtra("from_filter")){
                getSelectionData("")
            } else
                getPlaceDataFromApi()

        } else {

            // Only the deals lead_status field uses the deal status endpoint; every other field
            // loads with an empty keyword, which also shows the progress dialog.
            if(fieldSlugValue=="deals" && fieldId=="lead_status")
                getDealStatus()
            else
                getSelectionData("")

        }

    }

    private fun setArgumentData() {
        val intent = intent
        formItemPosition = intent.getIntExtra("position", 0)
        // "slug_value" is required; if the extra is missing, the !! throws.
        fieldSlugValue = intent.getStringExtra("slug_value")!!
        if (intent.hasExtra("key_value"))
            keyValue = intent.getStringExtra("key_value")!!
        if (intent.hasExtra("related_value"))
            relatedValue = intent.getStringExtra("related_value")!!
        if(intent.hasExtra("field_id"))
            fieldId = intent.getStringExtra("field_id")!!

        // The extra can be present but null, so hasExtra alone does not guard the !!.
        if (intent.hasExtra("sub_type")) {
            if (intent.getStringExtra("sub_type") != null)
                fieldSubType = intent.getStringExtra("sub_type")!!
        }
        if (intent.hasExtra("autocomplete_type")) {
            getAutoCompleteType = intent.getStringExtra("autocomplete_type")!!
        }


        findViewById<TextNormal>(R.id.titleName).text = intent.getStringExtra("title_name")
        val previousValues = "Previous Values ---$keyValue And Related value is $relatedValue"
        println(previousValues)
    }


    /**
     * Builds comma-joined titles and ids from the checked options and broadcasts them. With an
     * empty selection it broadcasts empty title and id strings, so the caller's field is cleared.
     */
    private fun onSaveData() {
        val list = array?.filter { it.isCheckSelected }
        // array is never null after init, so the !! only throws if something assigns null later.
        if (list?.isEmpty()!!) {
            sendBroadcast(
                Selection(
                    "".removeCommaFromLastPos(),
                    "".removeCommaFromLastPos(),
                    formItemPosition,
                    "",
                    ""
                )
            )
            return
        }
        var getTitle = ""
        var getId = ""
        var getProfileImage = ""
        var getEmailUsers = ""
        // For example, checked options (id "7", "Ann") and (id "12", "Bob"), where 12 is the
        // current user, build getId "7,12," and getTitle "Ann,Me," before removeCommaFromLastPos
        // is applied.
        list.forEach {
            var title = it.name
            getId += it.id + ","
            // Only the displayed title becomes "Me"; the id is still sent as is.
            if(it.id==getCurrentUserId){
                title = "Me"
            }
            getTitle += "$title,"
            // Profile images and emails are collected only for the "docs" slug; for every other
            // slug they stay empty.
            if(fieldSlugValue=="docs"){
                getProfileImage+=it.profileimage+","
                getEmailUsers += it.email + ","
            }

        }


        // The same joined id string is sent both as the id and as invoiceId.
        sendBroadcast(Selection(getTitle.removeCommaFromLastPos(), getId.removeCommaFromLastPos(), formItemPosition, "", "", invoiceId = getId.removeCommaFromLastPos(), email = getEmailUsers, profileimage = getProfileImage))
    }

    private fun clickListeners() {
        // sendBroadcast already calls finish, so this finish is a second call on an activity that
        // is finishing.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onSaveData()
            finish()
        }

        val searchIcon = findViewById<ImageView>(R.id.searchIcon)
        // Opening search focuses the box and shows the keyboard; the icon is hidden until the
        // search back arrow restores it.
        searchIcon.setOnClickListener {
            findViewById<View>(R.id.includeSearch)?.findViewById<EditRegular>(R.id.etBox)?.requestFocus()
            findViewById<View>(R.id.includeSearch).visibility = View.VISIBLE
            searchIcon.visibility = View.GONE
            showKeyboard(this, findViewById<View>(R.id.includeSearch)?.findViewById<EditRegular>(R.id.etBox)!!)
        }
        val includeSearch = findViewById<View>(R.id.includeSearch)
        includeSearch.findViewById<ImageView>(R.id.ivSearchBack).setOnClickListener {
            // Clearing the text fires onTextChanged with an empty query before the bar is hidden.
            includeSearch.findViewById<EditRegular>(R.id.etBox).setText("")
            hideKeyboard(includeSearch.findViewById<ImageView>(R.id.ivSearchBack), actContext!!)
            searchIcon.visibility = View.VISIBLE
            includeSearch.visibility = View.GONE
        }
        includeSearch.findViewById<ImageView>(R.id.ivCross).setOnClickListener {
            includeSearch.findViewById<EditRegular>(R.id.etBox).setText("")
        }
        findViewById<TextRegular>(R.id.tvNone).setOnClickListener {
            // Passes -1 to clickedItem instead of a row index.
            selectionAdapter?.clickedItem(-1)
        }

        includeSearch.findViewById<EditRegular>(R.id.etBox).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filtering happens in the adapter on each keystroke with the trimmed text; no request
            // is made here, and getSelectionData's keyword path is not used.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val searchValue = includeSearch.findViewById<EditRegular>(R.id.etBox).text.toString().trim()
                selectionAdapter?.searchFunction(searchValue, formItemPosition, findViewById<RecyclerView>(R.id.recyclerView), findViewById<TextRegular>(R.id.tvNoData))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    /**
     * Fetches the autocomplete list for the current slug and field, finds the entry whose value
     * matches selectedDataLeadDeal.lead_status ignoring case, and copies that entry's name and
     * value into it. It then posts a SelectAccountForLeadsEvent and updates the adapter row at
     * position. It shows no progress dialog itself but hides one on both paths.
     */
    fun getDataLeadDealStatus(position:Int) {
        val map = HashMap<String, String>()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()

        map["call"] = "app"
        map["slug"] = fieldSlugValue
        map["field"] = fieldId
        map["param"] = keyValue
        map["uid"] = AddFormScreen.isWtpUserid
        selectionAdapter?.showLeadDeal(fieldId)
        retrofitGet?.callGetAutoCompleteData(map)?.enqueue(object:Callback<AutoFillResponse>{
            // On failure the event and the row update still happen, with the lead status left
            // unchanged.
            override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
                System.out.println("AutoComplete Failure "+call.request().url() + " And Error "+t.message)
                hideProgress()
                EventBus.getDefault().post(SelectAccountForLeadsEvent("lead_data_for_activity", selectedDataLeadDeal!!))
                selectionAdapter!!.clickedItem(position, selectedDataLeadDeal!!.lead_status, selectedDataLeadDeal!!.lead_status_val)
            }

            override fun onResponse(call: Call<AutoFillResponse>, response: Response<AutoFillResponse>) {
                hideProgress()
                System.out.println("AutoComplete Success 2 "+call.request().url())
                var list = ArrayList<Data>()
                // If the server code check fails, list stays empty, no entry matches, and the
                // status passes through unchanged.
                if (checkApiServerCode(this@SelectionScreen, response.code())) {
                    Gson().toJson(response.body())
                    val data = response.body()!!
                    // The "users" array is used when the body has no "data" array.
                    list = if(response.body()?.data==null) data.users!!
                    else data.data!!
                }
                // For example, lead_status "hot" matching an entry with value "HOT" and name "Hot
                // Lead" becomes lead_status "Hot Lead" and lead_status_val "HOT".
                val find = list.find { it.value.equals(selectedDataLeadDeal!!.lead_status, true) }
                if(find!=null){
                    selectedDataLeadDeal!!.lead_status = find.name!!
                    selectedDataLeadDeal!!.lead_status_val = find.value
                }
                EventBus.getDefault().post(SelectAccountForLeadsEvent("lead_data_for_activity", selectedDataLeadDeal!!))
                selectionAdapter!!.clickedItem(position, selectedDataLeadDeal!!.lead_status, selectedDataLeadDeal!!.lead_status_val)
            }
        })

    }

    /**
     * Rewrites fieldId and fieldSlugValue before building the request. These are fields, so later
     * calls, including getDataLeadDealStatus, see the rewritten values; calls or others with
     * lead_status becomes visits with get_lead_status.
     */
    private fun getSelectionData(keyword: String) {
        Log.e("get data url--->", "------$keyword--field-----$fieldId")

        if (fieldId == "lead_status" && (fieldSlugValue == "calls" || fieldSlugValue == "others")){
            fieldSlugValue = "visits"
            fieldId = "get_lead_status"
        }

        if(fieldId=="prod_module"){
            fieldId = "packages"
        }

        var call: Call<AutoFillResponse>? = null

        // The progress dialog is shown only for the initial, keyword-free load.
        if (keyword.isEmpty())
            showProgressDialog(this)
        val map = HashMap<String, String>()
        Log.e("find filters------>", "$fieldId------")
        if(fieldId=="lead_lost_competitor_text_show")
            fieldId = "lead_lost_competitor"

        // Competitor and vendor lists share one call; the path segment is "vendors" for
        // assoc_vendor and "competitors" otherwise.
        if (fieldId == "lead_lost_competitor" || fieldId == "assoc_competitor" || fieldId == "assoc_vendor") {
            val lastPartName = if (fieldId == "assoc_vendor") "vendors" else "competitors"
            map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
            map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
            call = retrofitGetPhp?.getOptionsCompettitor(lastPartName, map)
        } else if(fieldId=="lead_comp_contact"){
            map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
            map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
            map["call"] = "app"
            map["page"]  = "1"
            map["limit"] = "1000"
            map["id"] = keyValue
            call = retrofitGetPhp?.getCompetitorsContact(map)
        }else if (fieldId == "lead_comp_prodmodel") {
            val id = intent.getStringExtra("productId")!!
            map["prod_cat"] = id
            map["id"] = keyValue
            call = retrofitGetPhp?.getCompetitorsProduct(map)
        } else {
            map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
            map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
            map["call"] = "app"
            map["slug"] = fieldSlugValue
            map["field"] = fieldId
            // product_cat requests add a fixed selected_ccode list.
            if (fieldId == "product_cat")
                map["selected_ccode"] = "ALLRIS-2,ALLSUR-1,ALLINNOV-4"

            // For package fields opened from a filter, the filter extra is sent as category_id.
            if (fieldId == "package" && intent.hasExtra("from_filter"))
                map["category_id"] = intent.getStringExtra("from_filter")!!
            map["param"] = keyValue
            map["uid"] = AddFormScreen.isWtpUserid
            if (keyword.isNotEmpty())
                map["keyword"] = keyword

            selectionAdapter?.showLeadDeal(fieldId)
            call = retrofitGet?.callGetAutoCompleteData(map)
        }

        // Every branch shares one callback type. If the chosen client is null, call stays null and
        // nothing is sent.
        call?.enqueue(SelectionDataCallback(this))
    }

    /**
     * Runs only when the "isleadAdd" extra is true. It removes the first row whose id matches each
     * listed status ignoring case; it matches on id only, unlike removeOrderReview, which also
     * checks value.
     */
    fun removeOrderlostReview(){
        if(intent.getBooleanExtra("isleadAdd", false)) {
            val find = selectionList?.firstOrNull { it.id.equals("Order Lost (Reviewed)", true) }
            val find2 = selectionList?.firstOrNull { it.id.equals("Demo Pending", true) }
            val find3 = selectionList?.firstOrNull { it.id.equals("Demo Given", true) }
            val find4 = selectionList?.firstOrNull { it.id.equals("Demo Ongoing", true) }
            val find5 = selectionList?.firstOrNull { it.id.equals("order lost / delay", true) || it.id.equals("order lost", true) }
            if (find != null)
                selectionList?.remove(find)
            if (find5 != null)
                selectionList?.remove(find5)
            if (find2 != null)
                selectionList?.remove(find2)
            if (find3 != null)
                selectionList?.remove(find3)
            if (find4 != null)
                selectionList?.remove(find4)
        }
    }
    /**
     * Hides "Order Lost (Reviewed)" unless selectedIs already is that status. Users other than the
     * in-charge user who have rightEdits also keep it when selectedIs is "order lost / delay" or
     * "order lost". The check runs only when the intent carries the lead_inchargeID extra.
     */
    fun removeOrderReview(selectedIs:String, rightEdits:Boolean){
        if(intent.hasExtra(constants?.lead_inchargeID)) {
            // The user id is taken as the second part of the login token split on "-app-"; a token
            // without that separator makes inChargeData[1] throw.
            val inChargeData = myPreferences!!.getStringValues(myPreferences!!.loginToken)
                .split("-app-")
            val userId = inChargeData[1]
            val inchargeBy = intent.getStringExtra(constants?.lead_inchargeID)
            // A null extra value under that key makes the !! throw.
            val current = inchargeBy?.equals(userId)!!
            if(current){
                if(!selectedIs.equals("Order Lost (Reviewed)",true)){
                    val find5 = selectionList?.firstOrNull {
                        it.id.equals("Order Lost (Reviewed)", true) || it.value.equals(
                            "Order Lost (Reviewed)", true
                        )
                    }
                    if(find5!=null){
                        selectionList?.remove(find5)
                    }
                }
            } else{
                if(rightEdits){
                    if(!selectedIs.equals("order lost / delay",true) && !selectedIs.equals("order lost",true) && !selectedIs.equals("Order Lost (Reviewed)",true)){
                        val find5 = selectionList?.firstOrNull { it.id.equals("Order Lost (Reviewed)", true) || it.value.equals("Order Lost (Reviewed)", true) }
                        if(find5!=null){
                            selectionList?.remove(find5)
                        }
                    }
                } else{
                    if(!selectedIs.equals("Order Lost (Reviewed)",true)){
                        val find5 = selectionList?.firstOrNull { it.id.equals("Order Lost (Reviewed)", true) || it.value.equals("Order Lost (Reviewed)", true) }
                        if(find5!=null){
                            selectionList?.remove(find5)
                        }
                    }
                }

            }
        }
    }

    /**
     * The system back button is swallowed, so the toolbar arrow, which saves, is the way to leave.
     */
    override fun onBackPressed() {}


    /**
     * Maps the sub type to an endpoint and the parent id key. State uses country_id, district uses
     * state_id, city uses district_id, and country sends no parent id. For example, sub_type
     * "City" with keyValue "45" requests cities with district_id=45.
     */
    private fun getPlaceDataFromApi() {
        showProgressDialog(this)
        val convertDesc = fieldSubType.lowercase(Locale.getDefault())

        var getApiEndPart = ""
        var getParamKey = ""
        when (convertDesc) {
            "country" -> {
                getApiEndPart = "countries"
            }
            "state" -> {
                getApiEndPart = "states"
                getParamKey = "country_id"
            }
            "city" -> {
                getApiEndPart = "cities"
                getParamKey = "district_id"
            }
            "district" -> {
                getApiEndPart = "districts"
                getParamKey = "state_id"
            }
        }

        val map = HashMap<String, String>()
        map["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        map["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        map["trigger"] = "logged"
        // A fresh millisecond timestamp is added to each request.
        map["t"] = System.currentTimeMillis().toString()
        if (getParamKey.isNotBlank()) {
            map[getParamKey] = keyValue
        }

        val call: Call<PlaceResponse>? = retrofit?.getPlaceResponse(getApiEndPart, map)

        call?.enqueue(PlaceDataCallback(this))
    }

    /**
     * Shows the list when it has rows and the no-data text when it is empty; a null list makes the
     * !! throw.
     */
    fun checkListSize(list: List<Selection>?) {
        if (list?.size!! > 0) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<TextRegular>(R.id.tvNoData).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
        }
    }

    /**
     * Serializes the Selection to JSON under "value" with action "selection", limited to this
     * app's package, forwards the caller's "class" extra when present, and then finishes the
     * screen.
     */
    private fun sendBroadcast(selection: Selection) {
        val value = Gson().toJson(selection)
        val intent = Intent().setAction("selection")
        intent.setPackage(packageName)
        intent.putExtra("value", value)
        if(getIntent().hasExtra("class"))
        intent.putExtra("class",getIntent().getStringExtra("class"))
        sendBroadcast(intent)
        finish()
    }




    /**
     * Deal status is requested with trigger "deals", and the result goes to DealStatusCallback.
     */
    private fun getDealStatus() {
        showProgressDialog(this)
        val paramsMap = HashMap<String, @JvmSuppressWildcards Any>()
        paramsMap["uidKey"] = myPreferences!!.loginToken.getValueFromPreference()
        paramsMap["ccode"] = myPreferences!!.ccode.getValueFromPreference()
        paramsMap["trigger"] = "deals"
        paramsMap["call"] = "app"

        val call: Call<DealStatus>? = retrofitGet?.fetchDealStatus(paramsMap)
        call?.enqueue(DealStatusCallback(this))
    }

    /**
     * Casting the application throws if it is not a MyApplication; init reads the API clients
     * through this getter.
     */
    private val env: MyApplication
        get() = application as MyApplication

}
