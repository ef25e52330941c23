/*
 * Shows one service job card: header fields, plus three collapsible sections for other job cards
 * on the same machine serial, the card's activity timeline, and the documents of its service
 * report. Input arrives over EventBus. A "serviceDetail" event stores the card's identifiers and
 * starts a chain of requests: the associated-list request, on success, fetches the timeline. A
 * non-empty timeline then fetches documents whenever SrvReport holds a report id. A
 * "serviceReport" event fills SrvReport and fetches documents directly. onCreateView must run
 * before any request, because it creates the constants and both service clients.
 */
package com.melvivio.crm.classes.service

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListDetail.ItemDetail
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.SingleTimeline
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkStringIsDateDueDateFormat
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.ActivityTimelineAdapter
import com.melvivio.crm.adapters.DetailRecyclerAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.dialog_class.UploadAttachments
import com.melvivio.crm.retrofit.ServiceApi

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.displayFieldService

/**
 * Fragment whose fields hold the ids of the card last received, which later requests and click
 * handlers read from.
 */
class aspectFragment : Fragment() {
    /**
     * Created only in onCreateView; the request builders dereference it with !!, so they throw if
     * called before the view is created.
     */
    private var constants: Constant? = null
    /**
     * Service from serviceApiGetDotNet, used for the associated-list and document requests;
     * retrofitlocal comes from serviceApiGet and serves only the timeline.
     */
    private var retrofit: ServiceApi? = null
    private var retrofitlocal: ServiceApi? = null
    /**
     * Kept across onCreateView calls, so the layout is inflated and listDisplay is built once per
     * fragment instance.
     */
    private var mainView: View? = null
    private lateinit var myPreferences: MyPreferences
    /**
     * Accordion flags for the three sections; the click handlers open one section, clear the other
     * two, and a second tap on the open one closes it.
     */
    var associtedOpen = false
    var timelineOpen = false
    var documentOpen = false
    /**
     * Job card id from the last serviceDetail event; sent as jobid for the timeline and as the
     * item id for uploads.
     */
    var SrvJcId = ""
    /**
     * Detail id of the shown card; rows with this id are left out of the associated list.
     */
    var SrvJCDetID = ""
    /**
     * Raw JCStatus, compared to "closed" ignoring case to decide whether documents and the add
     * button apply.
     */
    var jobcardStstus = ""
    /**
     * Current service report; emptied on each serviceDetail, so optString("SrvSrvRepID") returns
     * "" and no document request runs until a serviceReport event arrives.
     */
    var SrvReport =JSONObject()
    var jsonis = JSONObject()
    /**
     * Ordered JSON keys and labels; each associated row gets one field per entry, in this order.
     */
    var listDisplay = ArrayList<displayFieldService>()
    /**
     * Rows of the associated list, cleared and refilled by each successful associated-list
     * response and shared with the adapter built in initializeAdapter.
     */
    var listAdapter = ArrayList<customListService>()
    private lateinit var linearManager : LinearLayoutManager

    var SrvOrdMacSerialNo = ""
    var jobcardNo = ""
    var jobEngCode = ""
    /**
     * On a repeat call the cached view is returned, so the setup below runs only the first time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.service_aspect, container, false)
            myPreferences = MyPreferences(requireContext())
            listDisplay.clear()
            constants = Constant()
            // This id is not a response key; getDataFromService matches it and builds a composite
            // title in its place.
            listDisplay.add(displayFieldService("SrvJCCodec", "Title"))
            listDisplay.add(displayFieldService("SrvSrvRepMacStatus", "Machine Status"))
            listDisplay.add(displayFieldService("CityName", "City"))
            listDisplay.add(displayFieldService("JCStatus", "Ticket Status"))
            listDisplay.add(displayFieldService("SrvJCCode", "JOB Card Code"))
            listDisplay.add(displayFieldService("SrvJCDetEnggDepOn", "Activity Start Date"))
            retrofit = (requireActivity().application as MyApplication).serviceApiGetDotNet
            retrofitlocal = (requireActivity().application as MyApplication).serviceApiGet
        }
        return mainView
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * EventBus throws when an already registered subscriber registers again, which happens when
     * onStart repeats without the view being destroyed; the catch keeps that from crashing.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistering here stops event delivery while no view exists, since every handler calls
     * requireView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the handler can touch views directly; it branches on the
     * event's check string and ignores any other value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDetail(evet: AnyEvent) {
        if(evet.check == "serviceDetail"){
            // The event data must be a JSON object in string form, or JSONObject throws.
            val obj = JSONObject(evet.data.toString())
            jsonis=obj
            requireView().findViewById<TextNormal>(R.id.tvTitle)?.let {
                // Title combines job type and ship-to name, for example type "Repair" and ship-to
                // "Store 1" give "Repair(Store 1)".
                it.text=makeNullToEmpty(obj.optString("SrvJCTypeDescription"))+"("+makeNullToEmpty(obj.optString("CustShipToName"))+")"
            }
            requireView().findViewById<TextRegular>(R.id.desc_detail)?.let {
                it.text=makeNullToEmpty(obj.optString("CmplRegDescription"))
            }
            requireView().findViewById<TextRegular>(R.id.tvAccountName)?.let {
                it.text=makeNullToEmpty(obj.optString("CustShipToName"))
            }
            requireView().findViewById<TextRegular>(R.id.tvInchargeName)?.let {
                it.text=makeNullToEmpty(obj.optString("EnggName"))
            }
            requireView().findViewById<TextRegular>(R.id.tvContactName)?.let {
                it.text=makeNullToEmpty(obj.optString("CustPrContact"))
            }
            requireView().findViewById<TextRegular>(R.id.tvPhone)?.let {
                it.text=makeNullToEmpty(obj.optString("CustPrContMob"))
            }
            requireView().findViewById<TextRegular>(R.id.tvEmail)?.let {
                it.text=makeNullToEmpty(obj.optString("CustShipToEmail"))
            }
            // Each !! throws if makeNullToEmpty returns null.
            SrvJcId = makeNullToEmpty(obj.optString("SrvJCID"))!!
            SrvOrdMacSerialNo = makeNullToEmpty(obj.optString("SrvOrdMacSerialNo"))!!
            SrvJCDetID = makeNullToEmpty(obj.optString("SrvJCDetID"))!!
            jobcardNo = makeNullToEmpty(obj.optString("SrvJCCode"))!!
            jobcardStstus=obj.optString("JCStatus")
            jobEngCode=obj.optString("EnggCode")
            // Resetting the report means a timeline load for this card cannot reload documents of
            // a previously shown report.
            SrvReport=JSONObject()

            // The add button stays hidden until a report arrives and the permission checks pass.
            requireView().findViewById<ImageView>(R.id.ivAdd)?.let {
                it.visibility=View.GONE
            }

            // Loads associated cards without a progress dialog and with "All" as value7; timeline
            // and documents follow from its callback.
            getDataFromService(false,"All")
            // setOnClickListener replaces earlier listeners, so calling this on every
            // serviceDetail does not stack handlers.
            clicks()
        }else if(evet.check == "add_note_screen" || evet.check == "timeline_report"){
            // Notes and timeline events only refresh the timeline, using the current SrvJcId.
            getTimeline(false)
        }
        else if(evet.check == "serviceReport"){
            Log.e("serviceReport---->",  "11111-----")
            SrvReport = JSONObject(evet.data.toString())
            val serviceId=SrvReport.optString("SrvSrvRepID")
            // Nothing happens for a report without an id or for a closed job card.
            if(serviceId.isNotEmpty() ){
                if(!jobcardStstus.equals("closed",true)){
                    // The add button appears only when the card's engineer code equals the
                    // logged-in employee code, but documents load for any engineer.
                    if(jobEngCode==getValueFromPreference(myPreferences.emp_code)){
                        requireView().findViewById<ImageView>(R.id.ivAdd)?.let {
                            it.visibility=View.VISIBLE
                        }
                    }
                    val serviceIds=SrvReport.optString("SrvSrvRepID")
                    getUploadedDocuments(false,serviceIds)
                }
            }
        }
    }

    fun clicks(){
        requireView().findViewById<RelativeLayout>(R.id.associated)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    Log.e("sizee------", listAdapter.size.toString() )
                    if(!associtedOpen){
                        associtedOpen = true
                        timelineOpen = false
                        documentOpen = false

                        requireView().findViewById<LinearLayout>( R.id.associatedLay).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.documentLay).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.timelineLay).visibility = View.GONE
                        // An empty list triggers a new fetch on each opening, so a card with no
                        // associated cards requests again every time.
                        if(listAdapter.size==0){
                            getDataFromService(false,"All")
                        }

                    }else{
                        associtedOpen = false
                        requireView().findViewById<LinearLayout>( R.id.associatedLay).visibility = View.GONE
                    }
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.timeline)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    if(!timelineOpen){
                        timelineOpen = true
                        associtedOpen = false
                        documentOpen = false
                        requireView().findViewById<LinearLayout>(R.id.timelineLay).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.documentLay).visibility = View.GONE
                        requireView().findViewById<LinearLayout>( R.id.associatedLay).visibility = View.GONE

                    }else{
                        timelineOpen = false
                        requireView().findViewById<LinearLayout>(R.id.timelineLay).visibility = View.GONE
                    }
                }
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.document)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    if(!documentOpen){
                        documentOpen = true
                        associtedOpen = false
                        timelineOpen = false

                        requireView().findViewById<LinearLayout>(R.id.documentLay).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>( R.id.associatedLay).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.timelineLay).visibility = View.GONE
                    }else{
                        documentOpen = false
                        requireView().findViewById<LinearLayout>(R.id.documentLay).visibility = View.GONE
                    }
                }
            })
        }
        requireView().findViewById<ImageView>(R.id.ivAdd)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens the upload screen with the job card id, the "service" item name, and
                    // the report id and code.
                    Log.e("SrvJcId--->", SrvJcId+"--"+SrvReport.optString("SrvSrvRepID")+"---"+SrvReport.optString("SrvSrvRepCode"))
                    val intent = Intent(context, UploadAttachments::class.java)
                    intent.putExtra(constants?.itemId, SrvJcId)
                    intent.putExtra(constants?.itemName, "service")
                    intent.putExtra(constants?.itemId, SrvJcId)
                    intent.putExtra(constants?.rep_id, SrvReport.optString("SrvSrvRepID"))
                    intent.putExtra(constants?.rep_code, SrvReport.optString("SrvSrvRepCode"))
                    // Started through the activity with request code 1, so the result goes to the
                    // activity's onActivityResult, not to this fragment.
                    activity?.startActivityForResult(intent, 1)
                }
            })
        }
    }

    /**
     * Requests service job cards for this machine serial between six months ago and today; load
     * chooses whether a progress dialog shows.
     */
    fun getDataFromService(load: Boolean, from: String) {
        if (load) {
            showProgressDialog(requireContext(), false)
        }
        val currentDate = Calendar.getInstance()
        val currentDatee = currentDate.time
        // The end date is captured before the Calendar is moved back, because the Date from time
        // is a snapshot and does not follow later changes.
        val current = checkStringIsDateDueDateFormat(currentDatee, "yyyy-MM-dd")

        // Calendar.add moves back six months and clamps the day to the length of the target month.
        currentDate!!.add(Calendar.MONTH, -6)
        val InnDateLast = currentDate.time
        val last = checkStringIsDateDueDateFormat(InnDateLast, "yyyy-MM-dd")

        // Positional parameters; value5 carries the serial number matched by value4, and the
        // remaining literals are sent unchanged.
        val pram: HashMap<String, String?> = hashMapOf()
        pram["value"] = constants!!.service_value
        pram["value1"] = constants!!.service_value1
        pram["value2"] = constants!!.service_value2
        pram["value3"] = "ALL"
        pram["value4"] = "MachineSerialNo"
        pram["value5"] = SrvOrdMacSerialNo
        pram["value6"] = "ALL"
        pram["value7"] = from
        pram["value8"] = last
        pram["value9"] = current
        pram["value10"] = "200"
        pram["value11"] = "1"

        val call = retrofit?.getServiceModuleList(pram)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error " + call.request().url())
                hideProgress()
                if (context != null) {
                    toast(
                        context!!,
                        "Something went wrong. Please try again"
                    )
                }
                // Posts an empty ListData on failure so any DynamicListEvent subscriber receives
                // an empty result.
                EventBus.getDefault().post(
                    DynamicListEvent(
                        ListData()
                    )
                )
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val code = response.code()
                println("Associated List Api : $code and link is ${call.request().url()}")
                if (code == 200) {
                    // The view may be gone when the response arrives; returning avoids requireView
                    // throwing.
                    if (view == null) return
                    listAdapter.clear()
                    // string() reads the body stream, which can be consumed only once.
                    val responseBodyCopy = response.body()?.string()
                    val Data = JSONObject(responseBodyCopy).optJSONArray("Data")
                    if (Data != null) {
                        for (i in 0 until Data.length()) {
                            val hashMap = ArrayList<displayFieldService>()
                            val obj = Data.getJSONObject(i)
                            // getString, unlike optString, throws when SrvJCDetID is missing; rows
                            // equal to the shown card are skipped.
                            if(obj.getString("SrvJCDetID")!= SrvJCDetID){
                                for (j in 0.until(listDisplay.size)) {
                                    if(listDisplay[j].id=="SrvJCCodec"){
                                        hashMap.add(
                                            displayFieldService(
                                                listDisplay[j].id,
                                                listDisplay[j].title,
                                                makeNullToEmpty(obj.optString("SrvJCTypeDescription"))+"("+makeNullToEmpty(obj.optString("CustShipToName"))+")"
                                            )
                                        )
                                    }else if(listDisplay[j].id=="EnggCode"){
                                        hashMap.add(
                                            displayFieldService(
                                                listDisplay[j].id,
                                                listDisplay[j].title,
                                                obj.optString("EnggCode")+"---"+getValueFromPreference(myPreferences.emp_code)
                                            )
                                        )
                                    }else{
                                        // Other fields copy the value at the same key; optString
                                        // gives "" for a missing key.
                                        hashMap.add(
                                            displayFieldService(
                                                listDisplay[j].id,
                                                listDisplay[j].title,
                                                obj.optString(listDisplay[j].id)
                                            )
                                        )
                                    }

                                }
                                val enggCode=obj.optString("EnggCode")
                                // The row id is kept when the row's engineer is the logged-in
                                // employee and is blank otherwise; the next check can still set
                                // it. For example, another engineer's row with the same job card
                                // code and status "Open" gets its SrvJCID, but with status
                                // "CLOSED" it stays blank.
                                var id = if(enggCode==getValueFromPreference(myPreferences.emp_code)){
                                    obj.optString("SrvJCID")
                                }else{
                                    ""
                                }
                                if(obj.optString("SrvJCCode")==jobcardNo && !obj.optString("JCStatus").equals("Closed",true)) {
                                    id = obj.optString("SrvJCID")
                                }
                                val detailID = obj.optString("SrvJCDetID")
                                val date = obj.optString("SrvJCDate")
                                val startDate = getDate(date)
                                val heductionDate = obj.optString("HSNGSTRate")
                                val activity = obj.optString("EnggCode")
                                listAdapter.add(
                                    customListService(
                                        hashMap,
                                        id,
                                        detailID,
                                        startDate,
                                        heductionDate,
                                        activity
                                    )
                                )
                            }
                        }
                        Log.e("associayed size------->", "--size--" + listAdapter.size)
                        // The count excludes the shown card, because those rows were skipped
                        // above.
                        requireView().findViewById<TextRegular>(R.id.associatedCount).text= "Associated("+listAdapter.size+")"
                        // newest first
                        Collections.sort(listAdapter,
                            Comparator<customListService> { e1, e2 ->
                                e2.date!!.compareTo(e1.date)
                            })
                        initializeAdapter()

                        // The timeline request runs only after a 200 response that contains a Data
                        // array, so a failed or empty associated load also skips the timeline and
                        // its document reload.
                        getTimeline(false)
                    }
                } else if (code == 401) {
                    // A 401 shows the unauthorized-user dialog when the fragment still has a
                    // context.
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                } else {
                    if (context != null) {
                        toast(
                            context!!,
                            "Internal server error. Please try again"
                        )
                    }
                }

            }
        })
    }

    /**
     * Fetches the documents attached to the given service report id and shows them in the document
     * section.
     */
    fun getUploadedDocuments(load: Boolean, reportId: String) {
        Log.e("upoaddedd---->0000" , "-----")
        if (load) {
            showProgressDialog(requireContext(), false)
        }

        val pram: HashMap<String, String?> = hashMapOf()
        pram["value"] = constants!!.service_value
        pram["value1"] = constants!!.service_value1
        pram["value2"] = constants!!.service_value2
        pram["value3"] = reportId

        val call = retrofit?.getDocERP(pram)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error " + call.request().url())
                hideProgress()
                if (context != null) {
                    toast(
                        context!!,
                        "Something went wrong. Please try again"
                    )
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val code = response.code()
                println("Document List  Api : $code and link is ${call.request().url()}")
                if (code == 200) {
                    if (view == null) return
                    val responseBodyCopy = response.body()?.string()
                    val Data = JSONObject(responseBodyCopy).optJSONArray("Data")
                    // An empty or missing Data array shows the "no documents" view.
                    if (Data != null && Data.length()>0) {
                        var list:ArrayList<ItemDetail> = ArrayList()
                        for (i in 0 until Data.length()) {
                            val obj = Data.getJSONObject(i)
                            var item=ItemDetail()
                            item.slug="service"
                            item.mod_id=obj.optString("SrvServiceReportDocSrvServiceReportID")
                            item._id=obj.optString("SrvServiceReportDocID")
                            item.ext=obj.optString("SrvServiceReportDocType")
                            item.uploadby=obj.optString("EMPINFO")
                            val path=obj.optString("SrvServiceReportDocFilePath")
                            // For example, the path "a_b_report_v2.pdf" splits into a, b, report
                            // and v2.pdf, giving "report_v2.pdf". A path with fewer than three
                            // parts leaves an empty file name.
                            val split=path?.split("_")
                            // file name is everything after the second underscore of the stored path
                            var combine =""
                            for(i in 2 .. split!!.size-1){
                                combine=combine+split[i]+"_"
                            }

                            item.filename= combine.removeSuffix("_")
                            item.fileorigin=obj.optString("URL")
                            item.lastmodify=obj.optString("SrvServiceReportDocCreationDate")
                            // The document description fills both doc_type and description.
                            item.doc_type=obj.optString("SrvServiceReportDocDescription")
                            item.description=obj.optString("SrvServiceReportDocDescription")
                            list.add(item)
                        }
                        initializeDocumentAdapter(list)
                    } else initializeDocumentAdapter(ArrayList())
                } else if (code == 401) {
                    context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }
                } else {
                    if (context != null) {
                        toast(
                            context!!,
                            "Internal server error. Please try again"
                        )
                    }
                }

            }
        })
    }

    /**
     * Fetches the timeline of SrvJcId from the other service, authenticated with the stored login
     * token and company code.
     */
    fun getTimeline(load: Boolean) {
        if (load) {
            showProgressDialog(requireContext(), false)
        }

        val pram:HashMap<String, String?> = hashMapOf()
        pram["uidKey"] = getValueFromPreference(myPreferences.loginToken)
        pram["ccode"] = getValueFromPreference(myPreferences.ccode)
        pram["jobid"]=SrvJcId
        pram["trigger"]="service_timeline"
        val call = retrofitlocal?.getServiceTimeline(pram)
        call?.enqueue(object : Callback<TimeLineResponse> {
            override fun onResponse(
                call: Call<TimeLineResponse>,
                response: Response<TimeLineResponse>
            ) {
                val code = response.code()
                println("get timeline: $code and link is ${call.request().url()}")
                if (code == 200) {
                    if (view == null) return
                    val response = response.body()
                    val timeline = response?.timeline
                    // The !! throws when the body or its timeline list is null.
                    Log.e("------timeline---", timeline!!.size.toString())
                    initializeTimelineAdapter(timeline as ArrayList<SingleTimeline>)

                } else if(code==401){

                }
                else {
                    if (context != null) {
                        toast(
                            context!!,
                            "Internal server error. Please try again"
                        )
                    }
                }
            }

            // A failure is only logged, and the timeline section keeps its previous contents.
            override fun onFailure(call: Call<TimeLineResponse>, t: Throwable) {
                hideProgress()
                println("Error  " + call.request().url())
            }
        })

    }

    /**
     * Rebuilds the associated list; the adapter receives listAdapter itself, so its rows are the
     * ones filled by getDataFromService.
     */
    fun initializeAdapter(){
        if(listAdapter.size >0){
            requireView().findViewById<RecyclerView>(R.id.associatedRv).visibility=View.VISIBLE
            requireView().findViewById<TextRegular>(R.id.noAsso).visibility=View.GONE
            linearManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.associatedRv).layoutManager = linearManager
            val adapter = associatedAdapter(requireContext(),listAdapter)
            requireView().findViewById<RecyclerView>(R.id.associatedRv).adapter = adapter

        }else if(listAdapter.size ==0){
            requireView().findViewById<RecyclerView>(R.id.associatedRv).visibility=View.GONE
            requireView().findViewById<TextRegular>(R.id.noAsso).visibility=View.VISIBLE
        }

    }

    /**
     * Shows the report's documents or the empty message; the adapter also gets the shown card's
     * detail id and the "service" slug.
     */
    fun initializeDocumentAdapter(documentlist: ArrayList<ItemDetail>) {
        if (documentlist.size > 0) {
            requireView().findViewById<TextRegular>(R.id.docLabel)?.let {
                it.text= "Documents("+documentlist.size+")"
            }

            requireView().findViewById<RecyclerView>(R.id.documentRv)?.let {
                it.visibility=View.VISIBLE
             }
            requireView().findViewById<TextRegular>(R.id.nodoc)?.let {
                it.visibility=View.GONE
             }
            linearManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.documentRv)?.let {
                it.layoutManager = linearManager
             }
            requireView().findViewById<RecyclerView>(R.id.documentRv)?.let {
                it.adapter = DetailRecyclerAdapter(requireActivity() as AppCompatActivity, documentlist, "documents", SrvJCDetID,"service")
             }
            // A new divider decoration is added on every call.
            val itemDecor = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            var mDivider = ContextCompat.getDrawable(requireContext() , R.drawable.divider_tab_recycler)
            itemDecor.setDrawable(mDivider!!)

            requireView().findViewById<RecyclerView>(R.id.documentRv)?.let {
                it.addItemDecoration(itemDecor)
             }
        }else if (documentlist.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.documentRv).visibility = View.GONE
            requireView().findViewById<TextRegular>(R.id.nodoc).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the timeline or its empty message; a non-empty list also recomputes the add button and
     * reloads documents.
     */
    fun initializeTimelineAdapter(timelinelist:ArrayList<SingleTimeline>){
        if(timelinelist.size >0){
            requireView().findViewById<RecyclerView>(R.id.timelineRv)?.let {
                it.visibility=View.VISIBLE
            }
            requireView().findViewById<TextRegular>(R.id.notimeline)?.let {
                it.visibility=View.GONE
            }
            linearManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.timelineRv)?.let {
                it.layoutManager = linearManager
            }
            val adapter = ActivityTimelineAdapter(requireContext(),timelinelist)
            requireView().findViewById<RecyclerView>(R.id.timelineRv)?.let {
                it.adapter = adapter
            }
            val itemDecor = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            var mDivider = ContextCompat.getDrawable(requireContext(), R.drawable.divider_tab_recycler)
            itemDecor.setDrawable(mDivider!!)
            requireView().findViewById<RecyclerView>(R.id.timelineRv)?.let {
                it.addItemDecoration(itemDecor)
            }

            Log.e("serviceReport---->",  "2222-----")
            // Reached after every non-empty timeline load. The add button follows the same
            // engineer-code check as the serviceReport event. Documents reload whenever a report id
            // is stored.
            if(SrvReport!=null){
                val serviceId=SrvReport?.optString("SrvSrvRepID")
                if(serviceId!!.isNotEmpty() ){
                    Log.e("serviceReport---->",  "inn2222-----")
                    // Unlike the serviceReport handler, this path reloads documents even when the
                    // card is closed; only the add button checks the status.
                    if(!jobcardStstus.equals("closed",true) && jobEngCode==getValueFromPreference(myPreferences.emp_code)){
                        requireView().findViewById<ImageView>(R.id.ivAdd)?.let {
                            it.visibility=View.VISIBLE
                        }
                    }
                    val serviceIds=SrvReport.optString("SrvSrvRepID")
                    getUploadedDocuments(false,serviceIds)

                }
            }
        }
        else if(timelinelist.size == 0) {
            // An empty timeline skips the document reload, so documents then come only from a
            // serviceReport event.
            requireView().findViewById<RecyclerView>(R.id.timelineRv).visibility=View.GONE
            requireView().findViewById<TextRegular>(R.id.notimeline).visibility=View.VISIBLE
        }

    }

}
