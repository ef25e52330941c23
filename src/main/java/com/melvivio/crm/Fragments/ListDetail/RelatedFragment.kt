/*
 * Drives the related-records panel of a record's detail screen: a contact header, owner, deal
 * rating, a lead or deal status spinner and a list of related sections. init reads the slug and id
 * from the arguments and starts a request chain. fetchActivities refills arrayList and then calls
 * fetchDetails, and fetchTimeLines swaps in the timeline and hands the sections, reordered by
 * slug, to relatedAdapter. EventBus subscribers run on the main thread only between onStart and
 * onStop, and they feed header data, status options, reload triggers and scroll positions. The
 * flags rateBarTouch, ratingDone and relatedLeadStatus separate user gestures from programmatic
 * changes, so a widget update alone never starts a request or a broadcast.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.CommonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.LeadStatusEvent
import com.melvivio.crm.Event.RelatedPageEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.Activities
import com.melvivio.crm.Response.AuthResponse.ListDetail.ItemDetail
import com.melvivio.crm.Response.AuthResponse.ListDetail.ListDetailData
import com.melvivio.crm.Response.AuthResponse.ListDetail.SingleActivity
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Utils.*
import com.melvivio.crm.WebApi.ReadAllComments
import com.melvivio.crm.adapters.RelatedAdapter
import com.melvivio.crm.adapters.StatusAdapter
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.data_classes.leadStatus
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.pojo.RelatedData
import com.melvivio.crm.retrofit.ServiceApi

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.fragment_related.view.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RelatedFragment : Fragment() {

    /**
     * Inflated in onCreateView before init runs; every synthetic view lookup in this class goes
     * through it, so nothing here may touch the views before onCreateView.
     */
    lateinit var mainView: View
    private var serviceApiGet: ServiceApi? = null
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGetPHP: ServiceApi? = null
    private var constants: Constant? = null
    var array: LinkedHashMap<String, ArrayList<ItemDetail>>? = null
    private lateinit var actContext: Context
    private var readAllCommentsApi: ReadAllComments? = null
    /**
     * Record id and module slug ("leads", "deals", "contacts" or "accounts"). init reads them from
     * the arguments, eventStar overwrites them, and every request sends them.
     */
    var dataId: String? = null
    var slugValue: String? = null
    var addCommentDialog: AddCommentDialog? = null
    var relatedAdapter: RelatedAdapter? = null
    /**
     * Filled from the latest "detail" RelatedPageEvent and used when the account name is tapped;
     * both stay empty strings until that event arrives.
     */
    private var accountId = ""
    private var accountUcCode = ""
    /**
     * Last rating text from the header event, or the empty string when the event carried no
     * rating.
     */
    var ratingbefore = "0"
    /**
     * rateBarTouch is set by a finger-down on the rating bar. ratingDone latches after one
     * permission check, so a drag sends a single request; both reset only on "dealRatingAdded".
     */
    var ratingDone: Boolean? = false
    var rateBarTouch: Boolean? = false
    private var myPreferences: MyPreferences? = null
    /**
     * Sections collected for the current load. Each successful activities response replaces it
     * with a fresh list.
     */
    var arrayList: ArrayList<RelatedData>? = null
    /**
     * Set when onResume starts a reload and cleared on the activity or timeline failure paths.
     */
    var isLoadingFromResume = false
    /**
     * Status options parsed from the last "dataAdded" LeadStatusEvent, possibly trimmed by
     * removeOrderReview before they reach the spinner.
     */
    var arrayis: ArrayList<leadStatus>? = arrayListOf()
    /**
     * True only after a finger-down on the status spinner, so selections made by setSelection
     * alone never broadcast a status change.
     */
    var relatedLeadStatus: Boolean = false
    /**
     * Id of the status currently applied; choosing that same id again sends nothing.
     */
    private var currentLeadSelected: String? = null

    /**
     * Dispatches on event.check. "change_all_data" swaps in a new arguments Bundle and reruns init
     * for another record. "dealRatingAdded" re-arms the rating flags and reloads. Both lead-status
     * strings reload activities after 2000 ms, and "updateTimeline" refetches only the timeline.
     * Any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragment(event: AnyEvent) {
        when {
            event.check == "change_all_data" -> {
                // The cast throws if the event data is not a Bundle.
                arguments = event.data as Bundle
                init()
            }
            event.check.equals("dealRatingAdded") -> {
                // Both flags go back to false so the next touch on the rating bar can start a new
                // permission check.
                ratingDone = false
                rateBarTouch = false
                init()
            }
            event.check.equals("lead_status_refresh") || event.check == "lead_status" -> {
                val handler = Handler()
                val run = object : Runnable {
                    override fun run() {
                        // The delayed run can fire after the fragment has been detached, so the
                        // reload only happens while isAdded is true.
                        if (isAdded) fetchActivities(true)
                    }
                }
                handler.postDelayed(run, 2000)
            }
            event.check.equals("updateTimeline") -> {
                fetchTimeLines(false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateLeadStatus(leadEvent: LeadStatusEvent) {
        // "dataAdded" rebuilds the spinner from a JSON list of statuses; "dataUpdate" below only
        // moves the selection.
        if (leadEvent.check == "dataAdded") {
            val type: Type = object : TypeToken<ArrayList<leadStatus?>?>() {}.type
            // leadEvent.data's string form must be a JSON array of leadStatus objects.
            arrayis = Gson().fromJson<ArrayList<leadStatus>>(leadEvent.data.toString(), type)
            currentLeadSelected = leadEvent.leadSelected
            // Trimmed before the adapter is built, so a removed option never appears. The !!
            // operators throw if leadSelected or leadIncharge is null or the fragment has no
            // activity.
            removeOrderReview(leadEvent.leadSelected!!, activity?.let { checkForView(it, "orderlost") }!!, leadEvent.leadIncharge!!)

            // Returning false lets the spinner open as usual; the listener only marks that the
            // next selection comes from the user.
            requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).setOnTouchListener { _, event ->
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    relatedLeadStatus = true
                }
                false
            }
            requireView().findViewById<SpinnerReselect?>(R.id.statusSpinner)?.adapter = StatusAdapter(requireContext(), R.layout.inflate_spinner_item, arrayis!!.toTypedArray())

            requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (relatedLeadStatus) {
                        // Reselecting the status already applied, compared without case, is
                        // ignored.
                        if (!arrayis?.get(position)?.id.equals(currentLeadSelected, ignoreCase = true)) {
                             // Packs the chosen status's label, its id (three times), is_comment
                             // and comment_length with a fixed -20 and blank or false values;
                             // comment_length must be non-null.
                             val selection = Selection(arrayis?.get(position)?.label!!, arrayis?.get(position)?.id!!, -20,
                                     "", "", false,
                                     "", "", false, arrayis?.get(position)?.is_comment,
                                     "","", arrayis?.get(position)?.comment_length!!,
                                     false,arrayis?.get(position)?.id!!,arrayis?.get(position)?.id!!)

                            // Cleared before broadcasting so a later programmatic selection does
                            // not send a second change.
                            relatedLeadStatus = false
                            sendBroadcast(selection)
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }

            // Looks up the applied status by id without case; indexOf then gives its position, or
            // -1 when no option matches.
            var status = arrayis?.find { it.id.equals(leadEvent.leadSelected, true) }
            requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).setSelection(arrayis?.indexOf(status)!!, true)

            (requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).adapter as StatusAdapter).changeSelectedPosition(arrayis?.indexOf(status)!!)

            // The spinner is disabled when checkForEdit denies editing this slug, and for Leads
            // also unless checkUserAmsl holds; otherwise it is enabled and its background resource
            // is cleared with 0.
            if (!activity?.let { checkForEdit(it, slugValue!!) }!!) {
                requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).isEnabled = false
                requireView().findViewById<SpinnerReselect?>(R.id.statusSpinner)?.setBackgroundResource(R.drawable.field_back_disabled)
            } else {
                if (slugValue.equals("Leads", true) && !checkUserAmsl()) {
                    requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).isEnabled = false
                    requireView().findViewById<SpinnerReselect?>(R.id.statusSpinner)?.setBackgroundResource(R.drawable.field_back_disabled)

                } else {
                    requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).isEnabled = true
                    requireView().findViewById<SpinnerReselect?>(R.id.statusSpinner)?.setBackgroundResource(0)

                }
                // The blue border is set only in the editable branch.
                requireView().findViewById<LinearLayout?>(R.id.back_status)?.setBackgroundResource(R.drawable.blue_border_bg)

            }

        } else if (leadEvent.check == "dataUpdate") {
            // Reset first so the reselection below is not taken for a user choice.
            relatedLeadStatus = false
            currentLeadSelected = leadEvent.leadSelected
            var status = arrayis?.find { it.id.equals(leadEvent.leadSelected, true) }
            requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).setSelection(arrayis?.indexOf(status)!!, true)
            (requireView().findViewById<SpinnerReselect>(R.id.statusSpinner).adapter as StatusAdapter).changeSelectedPosition(arrayis?.indexOf(status)!!)

        }
    }

    /**
     * Reads through myPreference (not the myPreferences field) the value stored under its ccode
     * key, and returns true only for the exact string "ALLSUR-1".
     */
    fun checkUserAmsl(): Boolean {
        val usertype = myPreference?.getStringValues(myPreference?.ccode!!)
        return usertype == "ALLSUR-1"

    }

    /**
     * Removes the "Order Lost (Reviewed)" option from arrayis in three cases. First, the lead's
     * in-charge equals the login-token part after "-app-" and the current status is not that
     * option. Second, the user has edit rights and the current status is none of the three
     * order-lost values. Third, the user lacks edit rights and the current status is not the
     * reviewed one. Example: in-charge "u7", token "x-app-u7", status "Open" → removed.
     */
    fun removeOrderReview(selectedIs: String, rightEdits: Boolean, isSalesInchage: String) {
        // split(...)[1] throws if the stored token contains no "-app-".
        if ((isSalesInchage.equals(myPreferences!!.getStringValues(myPreferences!!.loginToken).split("-app-")[1])) && !selectedIs.equals("Order Lost (Reviewed)", true)) {
            // Only the first matching option is removed.
            arrayis?.find { it.id.equals("Order Lost (Reviewed)", true) }?.let { arrayis?.remove(it) }
        } else {
            if (rightEdits) {
                if (selectedIs.equals("order lost / delay", true) || selectedIs.equals("order lost", true) || selectedIs.equals("Order Lost (Reviewed)", true)) {

                } else {
                    arrayis?.find { it.id.equals("Order Lost (Reviewed)", true) }?.let { arrayis?.remove(it) }
                }
            } else {
                if (!selectedIs.equals("Order Lost (Reviewed)", true)) {
                    arrayis?.find { it.id.equals("Order Lost (Reviewed)", true) }?.let { arrayis?.remove(it) }
                }
            }
        }
    }

    /**
     * Sends the Selection as JSON under "value" with "class" = "list_detail" and action
     * "selection"; setPackage limits delivery to receivers in this app's own package.
     */
    private fun sendBroadcast(selection: Selection) {
        var json = Gson().toJson(selection)
        val intent = Intent().setAction("selection")
        intent.setPackage(activity?.packageName)
        intent.putExtra("value", json)
        intent.putExtra("class", "list_detail")
        activity?.sendBroadcast(intent)
    }


    // Called on the main thread when a RelatedPageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RelatedPageEvent) {
        // Only events from "detail" fill the header. Email and phone rows are hidden when their
        // text is empty, and the primary row shows only for the lowercase slugs "leads" and
        // "deals", compared with case.
        if (event.from == "detail") {
            accountId = event.accountId
            accountUcCode = event.ucCode
            if (event.email.isEmpty()) {
                mainView.layoutEmail.visibility = View.GONE
            } else {
                mainView.layoutEmail.visibility = View.VISIBLE
            }
            if (event.phone.isEmpty()) {
                mainView.layoutPhone.visibility = View.GONE
            } else {
                mainView.layoutPhone.visibility = View.VISIBLE
            }
            mainView.tvEmail.text = event.email
            mainView.tvPhone.text = event.phone
            mainView.tvTitle.text = event.appTitle
            mainView.tvOwner.text = event.appIncharge
            mainView.tvRole.text = event.userType
            if (event.rating.isNotEmpty()) {
                // toFloat throws on non-numeric text; "3.5" sets the bar to 3.5 and the label to
                // "(3.5/5)". Setting the bar here starts no check unless a touch is pending.
                mainView.ratingbar.rating = event.rating.toFloat()
                ratingbefore = event.rating
                mainView.ratingTV.text = "(" + event.rating.toString() + "/5)"
            } else {
                ratingbefore = event.rating
                mainView.ratingbar.rating = "0".toFloat()
                mainView.ratingTV.text = ""
            }
            mainView.tvAccountName?.text = event.accountName
            if (slugValue == "leads" || slugValue == "deals") {
                mainView.layoutPrimary.visibility = View.VISIBLE
                mainView.tvPrimary?.text = event.primaryName
            } else {
                mainView.layoutPrimary.visibility = View.GONE
            }
            // Ends the progress dialog opened by the reload that led here.
            hideProgress()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollEvent(event: CommonEvent) {
        // stringValue must be integer text, since autoScrollView parses it with toInt.
        autoScrollView(event.stringValue)
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped do not reach these subscribers.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        // Unregister the registered event listener
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventStar(event: EventDetail) {
        // Only stores the slug and id; the next fetch uses them, but nothing is reloaded here.
        slugValue = event.slug
        dataId = event.id

    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the keyRefreshList preference is non-empty, and sets refreshDetail so
        // the detail step knows this is a refresh. runOnUiThread on the main thread runs the fetch
        // at once.
        if (myPreferences?.getStringValues(myPreferences?.keyRefreshList!!)!!.isNotEmpty()) {
            isLoadingFromResume = true
            refreshDetail = true
            showProgressDialog(context!!)
            activity?.runOnUiThread(
                    object : Runnable {
                        override fun run() {
                            fetchActivities(false)
                        }
                    }
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_related, container, false)
        // init writes through mainView, so the view has to be inflated before it runs.
        init()
        return mainView
    }

    /**
     * Runs on creation and again for "change_all_data" and "dealRatingAdded". It rebuilds the
     * helpers, reads the title, slug and id from the arguments, starts the request chain and sets
     * listeners, then shapes the account and status rows per slug.
     */
    private fun init() {
        constants = Constant()
        actContext = activity as Context
        arrayList = ArrayList()
        myPreferences = MyPreferences(context!!)
        readAllCommentsApi = ReadAllComments(context!!)
        serviceApiGet = (activity as Activity).appContext.serviceApiGet
        serviceApiGetPHP = (activity as Activity).appContext.serviceApiPhpGet
        serviceApiPost = (activity as Activity).appContext.serviceApiPost
        addCommentDialog = AddCommentDialog(activity as Context)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_shape)!!)
        mainView.tvOwner.text = myPreferences?.getStringValues(myPreferences!!.name)
        mainView.tvRole.text = getString(R.string.owner)
        mainView.tvTitle.text = arguments?.getString(constants?.itemUserName)
        slugValue = arguments?.getString(constants?.itemName)
        dataId = arguments?.getString(constants?.itemId)

        // The slug and id are read above, so this chain already requests data for the new record.
        fetchActivities(false)
        clickListeners()

        // Accounts and contacts have no account link or status row.
        if ((slugValue == "accounts") || (slugValue == "contacts")) {
            mainView.accountLay.visibility = View.GONE
            mainView.statusLay.visibility = View.GONE
        } else {
            mainView.accountLay.visibility = View.VISIBLE
            mainView.statusLay.visibility = View.VISIBLE
            // For Leads the spinner is enabled only for checkUserAmsl; other slugs re-enable it
            // below. updateLeadStatus sets the final state once the status list arrives.
            if (checkUserAmsl()) {
                mainView?.statusSpinner?.isEnabled = true
            } else {
                mainView?.statusSpinner?.isEnabled = false
            }
            if (slugValue.equals("Leads", true)) {
                mainView.statusHead.text = "Lead Status"
            } else {
                mainView?.statusSpinner?.isEnabled = true
                mainView.ratingLL.visibility = View.VISIBLE
                mainView.statusHead.text = "Deal Status"
                // Rating is wired only for non-lead slugs that reach this branch.
                dealRating()
            }
            mainView?.statusSpinner?.setBackgroundResource(0)
            (mainView?.back_status as LinearLayout?)?.setBackgroundResource(R.drawable.blue_border_bg)

        }
    }

    private fun dealRating() {
        // Returning false keeps the bar's own touch handling; the listener only records that the
        // user touched it.
        mainView?.ratingbar?.setOnTouchListener { v, event ->
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                rateBarTouch = true
            }
            return@setOnTouchListener false
        }
        mainView?.ratingbar?.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(rated: RatingBar?, p1: Float, p2: Boolean) {
                Log.e("------", ratingDone.toString() + "-----" + rateBarTouch)
                // Example: the first drag has ratingDone false and rateBarTouch true, so
                // ratingDone becomes true and one request goes out; later changes in the drag are
                // ignored until "dealRatingAdded".
                if (ratingDone!! == false && rateBarTouch!! == true) {
                    ratingDone = true
                    checkUserCanRateDeal()
                }
            }
        })
    }

    private fun checkUserCanRateDeal() {
        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["modid"] = dataId.toString()
        // modtype is always "deals", whatever the slug.
        params["modtype"] = "deals"

        showProgressDialog(context!!)
        println("Rating Param-----> ${params.filterKeys { it != "uidKey" }}")

        val call = serviceApiGetPHP?.getPermissionToRateDeal(params)
        // A permitted user rates the deal in the rating dialog; otherwise the bar goes back.
        call?.enqueue(RateDealCallback(this))
    }

    private fun clickListeners() {
        mainView.tvCallButton.setOnClickListener {
            // When checkCallingPermission returns true, CALL_PHONE is requested with code 10 and
            // the call waits for onRequestPermissionsResult; otherwise the shown number is dialled
            // at once.
            if ((activity as Activity).checkCallingPermission()) {
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 10)
            } else {
                (activity as Activity).callPhone(mainView.tvPhone.text.toString().trim())
            }
        }
        mainView.tvMailButton.setOnClickListener {
            try {
                // Opens a mailto: view with the trimmed address; with no app to handle it, a toast
                // is shown instead.
                val uri = Uri.parse("mailto:" + mainView.tvEmail.text.toString().trim())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.putExtra(Intent.EXTRA_SUBJECT, "")
                intent.putExtra(Intent.EXTRA_TEXT, "\nSending Mail from CRM APP")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                context?.toast("No Email Provider found.")
            }
        }

        // Opens the account's detail screen with the id and code from the latest header event;
        // before that event both are empty strings.
        mainView.tvAccountName.setOnClickListener {
            val bundle = Bundle()
            // The bundle keys come from constant, not from the constants field set in init.
            bundle.putString(constant?.itemId, accountId)
            bundle.putString(constant?.itemEmail, "")
            bundle.putString(constant?.itemPhone, "")
            bundle.putString(constant?.itemName, "accounts")
            bundle.putString(constant?.itemFillID, accountUcCode)
            val intent: Intent = Intent(context, ListDetailScreen::class.java)
            intent.putExtra(constant?.itemBundle, bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context?.startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A call follows only for request code 10 with a granted first result; a denial or an
        // empty result does nothing.
        if (requestCode == 10 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            (activity as Activity).callPhone(mainView.tvPhone.text.toString().trim())
        }
    }

    /**
     * url only feeds the log line; the request itself is built from params. slugValue!! throws if
     * no slug has been set.
     */
    private fun fetchDetails(isUpdate: Boolean) {
        // The login token is masked so that it never reaches the log
        val url = constants?.baseUrlGet + "get/meta?uidKey=***" +
                "&ccode=" + getValueFromPreference(myPreferences!!.ccode) +
                "&type=" + slugValue + "&mod_id=" + dataId +
                "&calltype=app&trigger=" + "meta_" + makePreDefinedSlug(slugValue!!)
        println("Get Related serviceData API : $url")

        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["type"] = slugValue.toString()
        params["mod_id"] = dataId.toString()
        // Example: slug "deals" gives trigger "meta_" followed by makePreDefinedSlug("deals").
        params["trigger"] = "meta_" + makePreDefinedSlug(slugValue!!)
        params["call"] = "app"

        val call = serviceApiGet?.callGetRelatedForDetail(params)

        // The related sections (leads, deals, contacts, documents, members), then the timelines.
        call?.enqueue(FetchDetailsCallback(this, isUpdate))
    }

    /**
     * Adds one titled section to arrayList. listCount is the size of list, except for "TimeLine",
     * which gets none. A non-empty actList overrides it: Activities with three items gives "0",
     * then "3"; with none it stays "0".
     */
    fun addDataInList(title: String, list: ArrayList<ItemDetail> = ArrayList(), actList: ArrayList<SingleActivity> = ArrayList(), timeLineLIst: ArrayList<SingleTimeline> = ArrayList()) {
        val data = RelatedData()
        data.value = title
        if (title != "TimeLine") {
            data.listCount = list.size.toString()
        }
        data.list = list
        data.timelineList = timeLineLIst
        if (actList.size > 0) {
            data.listCount = actList.size.toString()
        }
        data.activityList = actList
        arrayList?.add(data)
    }

    /**
     * Head of the load chain, showing a progress dialog first. Contacts and accounts get their own
     * triggers; leads, deals and any other slug use "list_by_lead". A failure still moves on to
     * fetchDetails, so the other sections load even without activities.
     */
    private fun fetchActivities(isUpdate: Boolean) {
         Log.e("Fetch", "--------progress-------" +slugValue)
        showProgressDialog(context!!, false)

        var triggerValue = "list_by_lead"
        when (slugValue) {
            "leads" -> triggerValue = "list_by_lead"
            "deals" -> triggerValue = "list_by_lead"
            "contacts" -> triggerValue = "list_by_contact"
            "accounts" -> triggerValue = "list_by_account"
        }

        var params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["type"] = slugValue.toString()
        params["modid"] = dataId.toString()
        params["trigger"] = triggerValue
        params["call"] = "app"

        val call = serviceApiGet?.callGetActivitiesForDetail(params)

        call?.enqueue(object : Callback<Activities> {
            override fun onResponse(call: Call<Activities>, response: Response<Activities>) {
                println("Activities In Detail Success ${call.request().url()}")
                val serverResponse = response.code()
                // No context means the fragment was detached while the request ran, so the
                // response is dropped.
                if (context == null) {
                    return
                }
                // When checkApiServerCode returns false the chain stops here and no later request
                // is made.
                if (checkApiServerCode((context)!!, serverResponse)) {
                    // A fresh list so sections from an earlier load are not added twice.
                    arrayList = ArrayList()
                    var list = response.body()?.activities

                    // A null body or activity list throws here. Non-empty lists are reversed, so
                    // [a, b, c] becomes [c, b, a].
                    if (list!!.size > 0) {
                        list = list.asReversed().toMutableList() as ArrayList<SingleActivity>
                    }
                    addDataInList("Activities", actList = list)

                    fetchDetails(isUpdate)
                }
            }

            override fun onFailure(call: Call<Activities>, t: Throwable) {
                hideProgress()
                isLoadingFromResume = false
                println("Activities In Detail Failure ${call.request().url()} and Error ${t.localizedMessage} and ${t.message}")
                fetchDetails(isUpdate)
            }
        })
    }

    /**
     * Requests page 1 with limit 1000 for the record in dataId. Success replaces the TimeLine
     * section, ends the progress dialog and regroups the sections; "updateTimeline" calls it on
     * its own.
     */
    fun fetchTimeLines(isUpdate: Boolean) {
        val params = HashMap<String, String>()
        params["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        params["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        params["type"] = slugValue.toString()

        params["related"] = dataId.toString()

        params["offset"] = "app"
        params["page"] = "1"
        params["limit"] = "1000"

        params["call"] = "app"

        val call = serviceApiGet?.callGetTimeLines(params)

        call?.enqueue(object : Callback<TimeLineResponse> {
            override fun onResponse(call: Call<TimeLineResponse>, response: Response<TimeLineResponse>) {
                val serverResponse = response.code()
                if (context == null) {
                    return
                }
                if (checkApiServerCode((context)!!, serverResponse)) {
                    var list = response.body()?.timeline
                    // The timeline replaces any earlier one in the current section list. A null
                    // timeline throws here.
                    arrayList?.removeAll { it.value == "TimeLine" }
                    addDataInList("TimeLine", timeLineLIst = list!!)
                    hideProgress()
                    // Regrouping runs after the timeline is in, so the adapter gets every section
                    // from this load.
                    makeSubSequencesForSubTiles()

                }

            }

            override fun onFailure(call: Call<TimeLineResponse>, t: Throwable) {
                hideProgress()
                isLoadingFromResume = false
                println("Timeline Failure ${call.request().url()} and Error ${t.message}")
                hideProgress()
                // A timeline failure falls back to fetchDetails for this record.
                fetchDetails(isUpdate)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 1 reloads details only; activities are not refetched.
        if (resultCode == 1) {
            fetchDetails(true)
        }
    }

    private fun autoScrollView(scroll: String) {
        // The 100 ms delay lets layout settle before scrollY is set; toInt throws on non-integer
        // text.
        mainView.parentLayout.postDelayed({
            mainView.parentLayout.scrollY = scroll.toInt()
        }, 100)
    }

    fun makeAllCommentRead() {
        // Both dataId and slugValue must be set, or the !! operators throw.
        readAllCommentsApi?.callService(dataId!!, slugValue!!)
    }

    /**
     * Picks sections in a fixed order per slug; leads and deals show activities, contacts,
     * documents, timeline. Accounts add leads and deals in front, and contacts drop the contacts
     * section. Any other slug leaves the adapter untouched.
     */
    fun makeSubSequencesForSubTiles() {
        var list = ArrayList<RelatedData>()
        if (slugValue == "leads" || slugValue == "deals") {
            list.add(getListSlugWise("activities"))
            list.add(getListSlugWise("contacts"))
            list.add(getListSlugWise("documents"))
            list.add(getListSlugWise("timeline"))
            relatedAdapter?.updateList(list)
        } else if (slugValue == "contacts") {
            list.add(getListSlugWise("leads"))
            list.add(getListSlugWise("deals"))
            list.add(getListSlugWise("activities"))
            list.add(getListSlugWise("documents"))
            list.add(getListSlugWise("timeline"))
            relatedAdapter?.updateList(list)
        } else if (slugValue == "accounts") {
            list.add(getListSlugWise("leads"))
            list.add(getListSlugWise("deals"))
            list.add(getListSlugWise("contacts"))
            list.add(getListSlugWise("activities"))
            list.add(getListSlugWise("documents"))
            list.add(getListSlugWise("timeline"))
            relatedAdapter?.updateList(list)
        }
    }

    /**
     * Matches section titles without case, so "timeline" finds the "TimeLine" entry; the first
     * match wins. With no match an empty section titled via makeFirstLetterCapital is returned, so
     * the section still appears.
     */
    private fun getListSlugWise(slugType: String): RelatedData {
        var modelListSlugWise: RelatedData
        val relatedSubModelList = arrayList?.firstOrNull { neoMod -> neoMod.value.equals(slugType, ignoreCase = true) }
        if (relatedSubModelList != null) {
            modelListSlugWise = relatedSubModelList
        } else {
            modelListSlugWise = RelatedData()
            modelListSlugWise.value = slugType.makeFirstLetterCapital()
        }
        return modelListSlugWise
    }
}
