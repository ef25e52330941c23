/*
 * Shows one service ticket as a sectioned list, built from two JSON objects that arrive over
 * EventBus. A "serviceDetail" event stores the ticket JSON and starts a request for PM due dates,
 * and a successful reply rebuilds the list. A "serviceReport" event stores the report JSON and
 * rebuilds the list at once with whatever due dates are already loaded. getaddData turns both
 * stored objects into a flat list of header and child rows, hands it with the due-date list to
 * infoAdapter, and attaches a sticky-header decoration. The view is inflated once and kept, and
 * EventBus registration runs from onStart until onDestroyView.
 */
package com.melvivio.crm.classes.service

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeNOUtcWaliDate
import com.melvivio.crm.Utils.changeSpinnerColor
import com.melvivio.crm.Utils.checkStringIsDateOrNotDisplayInfo
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.setDatabase
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi

import java.math.BigDecimal

import kotlinx.android.synthetic.main.service_info.view.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.displayFieldService

class infoFragment : Fragment() {
    /**
     * Holds the inflated layout between onCreateView calls; once it is set, setup is skipped and
     * the same view is returned.
     */
    private var mainView: View? =null
    private var infoAdpater: infoAdapter? = null
    private var constants: Constant? = null
    var retrofitGet: ServiceApi? = null
    private var topBar: TopBarControls? = null
    private lateinit var myPreferences: MyPreferences
    /**
     * Service-report JSON from the latest "serviceReport" event. It starts empty, so optString
     * lookups on it return empty strings until that event arrives.
     */
    private var report = JSONObject()
    /**
     * Ticket JSON from the latest "serviceDetail" event. getaddData reads most rows from it, and
     * its SrvJCDetID drives getPmDueDates.
     */
    private var json = JSONObject()
    /**
     * Rows for the adapter, each built as infoData(row type, label, value); getaddData clears and
     * refills the list on every rebuild.
     */
    private var data: ArrayList<infoData> = ArrayList()
    /**
     * PM due dates filled by getPmDueDates and passed to the adapter beside data. It is replaced
     * only when the server returns a non-empty array, so earlier entries stay otherwise.
     */
    var listduteDate = ArrayList<displayFieldService>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        // One-time setup on first inflation: preferences, database, API client and constants are
        // created only here, before any event handler uses them.
        if (mainView==null)
        {
            myPreferences= MyPreferences(context!!)
            setDatabase(getAppContext(activity!!).database)
            // The API client comes from the application object, so the cast to MyApplication must
            // succeed or the !! throws.
            retrofitGet = (activity?.application as MyApplication?)!!.serviceApiGetDotNet
            constants = Constant()
            mainView  =  inflater?.inflate(R.layout.service_info, container, false)
        }
        return mainView;
    }

    override fun onStart() {
        super.onStart()
        try {
            // Wrapped in try so a failure while registering is only printed and does not crash
            // onStart.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setDueDateSpinnerBg(position: Int) {

        // default
        if (position == 0) {
            // position 0 gets the unselected drawable; any other position gets the drawable from
            // changeSpinnerColor.
            if (requireView().spinnerData!= null) {
                    requireView().spinnerData.background = ContextCompat.getDrawable(context!!, R.drawable.spinner_bg_unselected)
                }
            }

         else if (requireView().spinnerData != null) {
            requireView().spinnerData.background = context?.let { changeSpinnerColor(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends event delivery together with the view, so handlers that call requireView do not run
        // once the view is gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, because the handlers update the RecyclerView and show a
     * progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDetail(evet: AnyEvent) {
        // The event payload is turned into JSON through toString, so it must be a JSON object
        // string or the JSONObject constructor throws.
        if (evet.check == "serviceDetail") {
            json = JSONObject(evet.data.toString())
           Log.e("jD ID  info----",json.optString("SrvJCDetID"))
            // The list is not rebuilt here; it is rebuilt when the due-date request returns 200.
            getPmDueDates(json.optString("SrvJCDetID"))
        }
        else if (evet.check == "serviceReport") {
            // Rebuilds at once with the stored ticket JSON and the current due dates. If this
            // event comes first, the ticket rows stay empty until the due-date reply triggers
            // another rebuild.
            report = JSONObject(evet.data.toString())
            getaddData()
        }
    }
    /**
     * Builds every row in a fixed order of sections. "main_header" starts a section, "child" is a
     * label/value pair, and "child_header" with "child-list" mark the due-date block. Which rows
     * appear depends on the job type.
     */
    fun getaddData()
    {
        val job_status=makeNullToEmpty(json.optString("SrvJCTypeDescription"))!!
        // Matching ignores case, so "Breakdown" sets isBreakDown. For any other job type both
        // flags are false, and the list shows the non-installation rows without Sub Problem Type.
        var  isInstall=job_status.equals("NEW INSTALLATION", ignoreCase = true)
        var  isBreakDown=job_status.equals("BREAKDOWN", ignoreCase = true)
        // Cleared first so repeated events replace the rows instead of appending a second copy.
        data.clear()
        data.add(
            infoData(
               "main_header","Ticket Detail","")
        )
        // Each date value goes through changeNOUtcWaliDate and then
        // checkStringIsDateOrNotDisplayInfo before display; every date row below uses the same
        // pair.
        data.add(
            infoData(
                "child", "Ticket Received Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(json.optString("CmplRegActDate")))
            )
        )
        data.add(
            infoData(
                "child","Ticket Created Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(json.optString("CmplRegDate")))
            )
        )
        data.add(
            infoData(
                "child","Ticket Purpose",
                makeNullToEmpty(json.optString("SrvJCTypeDescription"))!!
            )
        )
        data.add(
            infoData(
                "child","Ticket Purpose Type",
                makeNullToEmpty(json.optString("CompTypeDescription"))!!
            )
        )

        // Read from report, not json, so this and the other report rows stay blank until a
        // "serviceReport" event has arrived.
        data.add(
            infoData(
                "child","Problem Type",
                makeNullToEmpty(report.optString("ProbTypeDescription"))!!
            )
        )
        // Sub Problem Type appears only for BREAKDOWN jobs.
        if(isBreakDown) {
            data.add(
                infoData(
                    "child", "Sub Problem Type",
                    makeNullToEmpty(report.optString("SubProbTypeDescription"))!!
                )
            )
        }

        data.add(
            infoData(
                "child","Service Incharge",
                makeNullToEmpty(json.optString("EnggName"))!!
            )
        )
        data.add(
            infoData(
                "child","Ticket Done Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(makeNullToEmpty(json.optString("SrvJCVirtualClosedDate"))!!))
            )
        )
        data.add(
            infoData(
               "child", "Ticket Close Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(makeNullToEmpty(json.optString("SrvJCClosedDate"))!!))
            )
        )

        data.add(
            infoData(
                "main_header","Accounts Detail","")
        )
        data.add(
            infoData("child",
                "Account",
                makeNullToEmpty(json.optString("CustShipToName"))!!
            )
        )
        data.add(
            infoData("child",
                "Owner",
                makeNullToEmpty(json.optString("CustShipToName"))!!
            )
        )
        data.add(
            infoData("child",
                "Primary Contact",
                makeNullToEmpty(json.optString("CustPrContact"))!!
            )
        )
        data.add(
            infoData("child",
                "Primary Phone",
                makeNullToEmpty(json.optString("CustPrContMob"))!!
            )
        )
        data.add(
            infoData("child",
                "Primary Email",
                makeNullToEmpty(json.optString("CustShipToEmail"))!!
            )
        )
        data.add(
            infoData("child",
                "Country",
                makeNullToEmpty(json.optString("CountryName"))!!
            )
        )
        data.add(
            infoData("child",
                "State",
                makeNullToEmpty(json.optString("StateName"))!!
            )
        )
        data.add(
            infoData("child",
                "District",
                makeNullToEmpty(json.optString("DistrictName"))!!
            )
        )
        data.add(
            infoData("child",
                "City",
                makeNullToEmpty(json.optString("CityName"))!!
            )
        )
        data.add(
            infoData("child",
                "Account Address",
                makeNullToEmpty(json.optString("CustShipToAddress1"))!!
                )
            )
        data.add(
            infoData("child",
                "GSTIN",
                makeNullToEmpty(json.optString("CustGSTINNo"))!!
            )
        )

        data.add(
            infoData(
                "main_header","Product Detail","")
        )
        // The match is exact and case-sensitive, including the trailing space: "R " gives Regular,
        // "D " gives Desired, and anything else, even "R", gives a blank value.
        if(json.optString("SrvOrdRegDesire")=="R "){
            data.add(
                infoData("child",
                    "Regular/Desired","Regular")
                )
        }
        else if(json.optString("SrvOrdRegDesire")=="D "){
            data.add(
                infoData("child",
                    "Regular/Desired","Desired"))
        }
        else{
            data.add(
                infoData("child",
                    "Regular/Desired","")
            )
        }
        data.add(
            infoData("child","Machine Type",
                makeNullToEmpty(json.optString("MachineTypeDescription"))!!
            )
        )

        data.add(
            infoData("child","Product Category",
                makeNullToEmpty(json.optString("MachineTypeDescription"))!!
            )
        )

        data.add(
            infoData("child","Product",
                makeNullToEmpty(json.optString("PartModelDescription"))!!
            )
        )
        data.add(
            infoData("child","Series",
                makeNullToEmpty(json.optString("PartSeriesDescription"))!!
            )
        )
        data.add(
            infoData("child","Machine Sr. Number",
                makeNullToEmpty(json.optString("SrvOrdMacSerialNo"))!!
            )
        )
        data.add(
            infoData("child","Installation Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(makeNullToEmpty(json.optString("SrvInstalledDate"))))!!
            )
        )
        data.add(
            infoData("child","Machine Status",
                makeNullToEmpty(json.optString("SrvSrvRepMacStatus"))!!
            )
        )
        // The Dispatch Date row is added only when the raw value is non-empty, so the row is left
        // out instead of showing blank.
        var dispatchDate=makeNullToEmpty(json.optString("SrvOrdDispatchDate"))!!
        if(dispatchDate.length>0){
            var  date=checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(makeNullToEmpty(json.optString("SrvOrdDispatchDate"))))
            data.add(
                infoData("child","Dispatch Date",date
                )
            )
        }

        data.add(
            infoData("child","Product Description",
                makeNullToEmpty(json.optString("SrvOrdDesignDesc"))!!
            )
        )
        data.add(
            infoData(
                "main_header","Job Card Detail","")
        )
        data.add(
            infoData("child","Job Card No",
                makeNullToEmpty(json.optString("SrvJCCode"))!!
            )
        )
        data.add(
            infoData("child","Job Card Created Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(json.optString("SrvJCDate")))!!
            )
        )
        data.add(
            infoData("child","Ticket Purpose Type",
                makeNullToEmpty(json.optString("CompTypeDescription"))!!
            )
        )
        // Case-insensitive mapping of SrvSrvRepMode: PERSONAL shows "Visit", Telephonic shows
        // "Call", and any other value shows blank.
        if(json.optString("SrvSrvRepMode").equals("PERSONAL", ignoreCase = true)){
            data.add(
                infoData("child","Activity Type",
                   "Visit")
            )
        }else if(json.optString("SrvSrvRepMode").equals("Telephonic", ignoreCase = true)){
            data.add(
                infoData("child","Activity Type",
                    "Call")
            )
        }else{
            data.add(
                infoData("child","Activity Type",
                    "")
            )
        }
        data.add(
            infoData("child","Activity Start Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(makeNullToEmpty(json.optString("SrvJCDetEnggDepOn"))))
            )
        )
        data.add(
            infoData("child","Activity Done Date",
                checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(json.optString("SrvSrvRepAttendDate")))!!
            )
        )

        data.add(
            infoData(
                "main_header","Power Condition","")
        )
        data.add(
            infoData("child",
                "Humidity Permissible",
                makeNullToEmpty(json.optString("SrvServiceReportHumidityPermissible"))!!
            )
        )
       data.add(
            infoData("child",
                "Temperature Permissible",
                makeNullToEmpty(json.optString("SrvServiceReportTemperaturePermissible"))!!
            )
        )
        data.add(
            infoData("child",
                "Voltage Drop During Exposure",
                makeNullToEmpty(json.optString("SrvServiceReportVoltageDrop"))!!
            )
        )
        // Puts three readings on separate lines of one value. For example PN "2", NE "1", EP "0"
        // give "PN :2\nNE :1\nEP :0".
        var earthingCondition="PN :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondPN"))!!+
                "\nNE :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondNE"))+"\nEP :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondEP"))!!
        data.add(
            infoData("child",
                "Earthing Condition(Volts)",earthingCondition
            )
        )
        // Same layout for the phase-to-phase readings: RY, YB and RB, each on its own line.
        var phase2PhaseCondition="RY :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondRY"))!!+
                "\nYB :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondYB"))!!+"\nRB :"+makeNullToEmpty(json.optString("SrvServiceReportPowerCondRB"))!!
        data.add(
            infoData("child",
                "Phase to Phase(Volts)",phase2PhaseCondition
            )
        )

        data.add(
            infoData(
                "main_header","Service Report Detail","")
        )
        // From here on the section reads report fields, apart from the job-type flags computed
        // from json.
        data.add(
            infoData("child",
                "Service/MIR ID",
                makeNullToEmpty(report.optString("SrvSrvRepCode"))!!
            )
        )
        // Installation dates, remarks and the breakage row appear only for NEW INSTALLATION jobs.
        if(isInstall) {
            data.add(
                infoData(
                    "child", "Installation Start Date",
                    checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(report.optString("SrvSrvRepInsStartDate")))!!
                )
            )

            data.add(
                infoData(
                    "child", "Physically installed On", checkStringIsDateOrNotDisplayInfo(
                        changeNOUtcWaliDate(
                            report.optString("SrvSrvRepPhyInsDate")
                        )
                    )!!
                )
            )
            data.add(
                infoData(
                    "child", "Hand Over date", checkStringIsDateOrNotDisplayInfo(
                        changeNOUtcWaliDate(
                            report.optString("SrvSrvRepHandOverDate")
                        )
                    )!!
                )
            )
            data.add(
                infoData(
                    "child", "Installation Remarks", makeNullToEmpty(
                        report.optString("SrvSrvRepInsRemarks")
                    )!!
                )
            )
            data.add(
                infoData(
                    "child", "Breakage Short Shipment", makeNullToEmpty(
                        report.optString("SrvSrvRepShrtShipRemarks")
                    )!!
                )
            )
        }
        data.add(
            infoData("child","Activity Comment",
                makeNullToEmpty(report.optString("SrvSrvRepActionTaken"))!!
            )
        )
        data.add(
            infoData("child","Customer Remarks",
                makeNullToEmpty(report.optString("SrvSrvRepCustRemarks"))!!
            )
        )
        // Suggestion Pre Action is skipped for installations, so the rows shown depend on
        // isInstall.
        if(!isInstall) {
            data.add(
                infoData("child", "Suggestion Pre Action",
                    makeNullToEmpty(report.optString("SrvSrvRepSuggPreAction"))!!
                )
            )
        }

        data.add(
            infoData("child","Job Pending Remarks",
                makeNullToEmpty(report.optString("SrvSrvRepPendJobRemarks"))!!
            )
        )

        data.add(
            infoData("child","Spare Remarks",
                makeNullToEmpty(report.optString("SrvSrvRepSpareRemarks"))!!
            )
        )

        // Fault Major Parts and the whole Charges section appear only for jobs that are not
        // installations.
        if(!isInstall) {

            data.add(
                infoData(
                    "child", "Fault Major Parts",
                    makeNullToEmpty(report.optString("MajorPartsDescription"))!!
                )
            )
            data.add(
                infoData(
                    "main_header", "Charges",""))

            data.add(
                infoData("child", "Job Card Days",
                    makeNullToEmpty(report.optString("SrvSrvRepChrgDays"))!!
                )
            )
            data.add(
                infoData("child","Rate",
                    makeNullToEmpty(report.optString("SrvSrvRepChrgRate"))!!
                )
            )
            data.add(
                infoData(
                    "child", "Rate Currency",
                    makeNullToEmpty(report.optString("CurrencyDescription"))!!
                )
            )
            // The raw total goes through makeNullToEmpty and makeEmptyToZero before BigDecimal
            // parses it. BigDecimal throws NumberFormatException on text it cannot parse, and
            // toString keeps the parsed scale, so "1500.50" stays "1500.50".
            var total =
                BigDecimal(makeEmptyToZero(makeNullToEmpty(report.optString("SrvSrvRepChrgTotal"))!!)).toString()

            data.add(infoData("child", "Total", total))

            data.add(
                infoData("child", "GST Rate",
                    makeNullToEmpty(report.optString("SrvSrvRepChrgTaxRate"))!!
                )
            )
            // Despite its name, this holds the tax amount from SrvSrvRepChrgTaxValue; the rate
            // itself was shown in the row above.
            var taxRate =
                BigDecimal(makeEmptyToZero(makeNullToEmpty(report.optString("SrvSrvRepChrgTaxValue"))!!))
            // Grand total is the tax amount plus the total, both exact BigDecimal values. For
            // example 270.00 + 1500.00 gives "1770.00".
            var grandTotal =
                taxRate.add(BigDecimal(makeEmptyToZero(makeNullToEmpty(report.optString("SrvSrvRepChrgTotal"))!!)))
                    .toString()
            data.add(
                infoData("child", "Grand Total", grandTotal)
            )
        }
        // Assembly serial numbers and PM details appear only for installation jobs.
        if(isInstall) {
            data.add(
                infoData(
                    "main_header", "Sr. No of Assemblies", "")
            )
            data.add(
                infoData("child", "Tube Head",
                    makeNullToEmpty(report.optString("SrvServiceReportMajorAssmblySrNoTubeHead"))!!
                )
            )
            data.add(
                infoData("child", "II",
                    makeNullToEmpty(report.optString("SrvServiceReportMajorAssmblySrNoII"))!!
                )
            )
            data.add(
                infoData("child", "Memory",
                    makeNullToEmpty(report.optString("SrvServiceReportMajorAssmblySrNoMemory"))!!
                )
            )
            data.add(
                infoData("child", "FPD",
                    makeNullToEmpty(report.optString("SrvServiceReportMajorAssmblySrNoFPD"))!!
                )
            )

            data.add(
                infoData(
                    "main_header", "PM Detail","")
            )
            data.add(
                infoData("child", "PM No.",
                    makeNullToEmpty(report.optString("PMCode"))!!
                )
            )
            data.add(
                infoData("child", "No. Visit",
                    makeNullToEmpty(report.optString("PMNumVisits"))!!
                )
            )
            data.add(
                infoData("child", "PM Date.",
                    checkStringIsDateOrNotDisplayInfo(changeNOUtcWaliDate(report.optString("PMDate")))!!
                )
            )
            // Adds a unit to the interval: "3" becomes "3 months" and "1" becomes "1 month"; empty
            // stays empty. toInt throws for text that is not a whole number, such as "1.5".
            var interval=makeNullToEmpty(report.optString("PMIntervals"))!!
            if(interval.length>0)
            {
                if (interval.toInt()>1)
                     interval+=" months"
                else
                    interval+=" month"
            }
            data.add(
                infoData("child", "Interval( Dates )",interval
                )
            )
            data.add(
                infoData("child_header", "PM Due Date","")
            )
            // This row carries the marker "list-due" instead of a field value; the due dates reach
            // the adapter as its third constructor argument.
            data.add(
                infoData("child-list", " ","list-due")
            )

         }
        Log.e("size---->",listduteDate.size.toString())
        // A new adapter is built on every rebuild, so the RecyclerView always shows the latest
        // data and due dates.
        infoAdpater = infoAdapter(activity!!, data,listduteDate)
        requireView().infoData_rv.adapter = infoAdpater
        // Removes the decoration at index 0 before adding one, so repeated rebuilds do not stack
        // sticky-header decorations.
        if (requireView().infoData_rv.itemDecorationCount > 0) requireView().infoData_rv.removeItemDecorationAt(0)
        requireView().infoData_rv.addItemDecoration(StickyHeaderDecoration(infoAdpater!!))
        requireView().infoData_rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The status view shows JCStatus from the ticket JSON.
        requireView().spinnerData?.text =json.optString("JCStatus")

    }


    /**
     * Requests PM due dates for one job card detail ID. The query map holds three fixed values
     * from Constant, the ID and the stored employee code. The progress dialog shown here is hidden
     * in both callbacks.
     */
    fun getPmDueDates(JcDetId:String) {
        showProgressDialog(context!!, false)
        val hmap = HashMap<String, String>()
        hmap.put("value", constants!!.service_value)
        hmap.put("value1", constants!!.service_value1)
        hmap.put("value2", constants!!.service_value2)
        hmap.put("value3", JcDetId)
        hmap.put("value4", getValueFromPreference(myPreferences.emp_code))
        val data = retrofitGet?.getPMdueDates(hmap)
        // enqueue runs the call in the background; Retrofit on Android delivers these callbacks on
        // the main thread.
        data?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Report  Error " + call.request().url())
                hideProgress()
                context?.toast("Something went wrong. Please try again")
                // On failure an empty ListData is posted to other subscribers, and this list is
                // not rebuilt.
                EventBus.getDefault().post(DynamicListEvent(ListData()))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val responseCode = response!!.code()
                println("Report single : " + responseCode + " and link is " + call.request().url())

                when (responseCode) {
                    200 -> {
                        // The body can be read only once, so it is kept as a string and parsed
                        // into JSON.
                        val string = response!!.body()?.string()
                        val obj = JSONObject(string)
                        Log.e("---PM DUE DATE---",obj.toString())
                        val array=obj.optJSONArray("Data")
                               // Only a non-empty Data array replaces the stored dates; with a
                               // missing or empty array the previous dates stay.
                               if (array!=null && array.length()>0) {
                                   Log.e("---PM DUE size---",array.length().toString())
                                   listduteDate.clear()
                                   for (i in 0 until array.length()) {
                                       val jObj=array.getJSONObject(i)
                                       val date=changeNOUtcWaliDate(jObj.optString("PMDetDueDate"))!!
                                       val displayDate = checkStringIsDateOrNotDisplayInfo(date)
                                       // Each entry is numbered from 1 (index 0 gives "1"), with a
                                       // fixed second field and the formatted due date.
                                       listduteDate.add(displayFieldService((i+1).toString(), "date 1", displayDate))
                                  }
                               }
                        // The reply can arrive after the view is destroyed; then the rebuild is
                        // skipped because getaddData needs requireView.
                        if (view != null) getaddData()
                    }
                    401 -> {
                        // A 401 shows the unauthorized-user dialog and leaves the list as it was.
                        context?.let { unAuthorizeDialog(it, it.resources.getString(R.string.unauthorize_user)) }

                    }
                    else -> {
                        // Any other status only shows a toast; neither the due dates nor the list
                        // change.
                        context?.toast("Internal server error. Please try again")

                    }
                }


            }
        })


    }

}
