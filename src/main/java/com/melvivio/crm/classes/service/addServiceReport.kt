/*
 * Collects and submits a report for one job card, switching between an installation form and a
 * service form based on the job card type read from the "jsonData" extra. onCreate shows or hides
 * field groups, wires date pickers and Yes/No groups that enable or clear paired inputs, then
 * starts a request chain that fills the dropdowns. On the tick, checkValidation marks every
 * missing field, a notification request gates the insert, and a successful insert adds a timeline
 * entry, sets the refresh preference and returns result 101 with the new report id and code. The
 * four date fields, mirJSON, totaltax and jobStatus carry state between these steps.
 */
package com.melvivio.crm.classes.service

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.DynamicListEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.DecimalDigitsInputFilter
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getDate
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeEmptyToZero
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.roundOffDecimalString
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.adapters.SpinnerAdapter
import com.melvivio.crm.adapters.service_scheduleAdapter
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import java.math.BigDecimal
import java.math.MathContext
import java.net.HttpURLConnection
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.displayFieldService

/**
 * Screen for entering either an installation report or a service report for one job card. The mode
 * is chosen from SrvJCTypeDescription in the "jsonData" extra.
 *
 * Activity state for a service report; every field starts with an empty or default value rather
 * than null.
 */
class addServiceReport : AppCompatActivity() {

    private var mainView: View? = null
    /**
     * Provides the login token, ccode, emp_code and keyRefreshList used by the requests and by the
     * refresh flag set after a successful insert.
     */
    private var myPreferences: MyPreferences? = null
    /**
     * Client from MyApplication.serviceApiGetDotNet; every lookup list, report insert, MIR fetch
     * and PM insert in this screen goes through it.
     */
    private var retrofit: ServiceApi? = null
    /**
     * Holds the request values and intent key names; every request and the result intent read from
     * it, so it must be set before spinnerData runs, as onCreate ensures.
     */
    private var constants: Constant? = null
    /**
     * Second client, from getAppContext().serviceApiGet; used only for the notification list
     * requests that come before each insert.
     */
    private var serviceApi: ServiceApi? = null
    /**
     * Posts a timeline entry for the job card after a report is inserted, using the report code
     * returned by the server.
     */
    private var addtimelineApi: serviceTimelineApi? = null
    private var activityInstance: Activity? = null
    /**
     * Title of the job status chosen when checkValidation last ran; insertReport and
     * insertInstallatioReport derive their pending and closed flags from it, so validation must
     * run before either insert, which the tick handler guarantees.
     */
    private var jobStatus = ""

    /**
     * Lookup lists whose indexes match spinner positions one to one, because each adapter is built
     * from their titles in order. All but currency begin with a "Select" placeholder at index 0,
     * which validation treats as no choice.
     */
    var visitType = ArrayList<displayFieldService>()
    var faultMajorPartslist = ArrayList<displayFieldService>()
    var problemTypelist = ArrayList<displayFieldService>()
    var subProblemList = ArrayList<displayFieldService>()
    var currency = ArrayList<displayFieldService>()
    var jobCardStatusList = ArrayList<displayFieldService>()

    /**
     * GST rate percentage taken from HSNGSTRate; shown read-only and used by check as a percentage
     * of the service charge total.
     */
    var tax: String = ""
    /**
     * Job card record parsed from the "jsonData" extra; supplies the ids, branch, company and
     * other fields copied into the insert requests.
     */
    var jsonsingle = JSONObject()
    /**
     * MIR entry of this job card, filled by getCRMMir only in installation mode and only when an
     * entry's SrvJCDetID matches; until then it is an empty object, so its visit count and
     * interval read as empty strings.
     */
    var mirJSON = JSONObject()

    /**
     * Activity date for both modes, sent as value6 and set from either job-card-done picker; the
     * installation, physical and handover dates belong only to the installation form and are sent
     * as value15 to value17.
     */
    var dateTime = ""
    var installDate = ""
    var physicalDate = ""
    var handoverDate = ""

    var type: String = ""
    /**
     * Document count returned to the caller with the attachment result: "1" for breakdown, "3" for
     * installation or a preventive maintenance job whose PMDetSrNumber is "2", otherwise "2".
     */
    var docmentCount = "1"
    var isInstallation: Boolean = false
    /**
     * GST amount computed by check and sent as value15 of the service report; reset to 0.0
     * whenever the charge group switches to No.
     */
    var totaltax: Double? = 0.0
    /**
     * Rows of the preventive maintenance schedule, rebuilt by the handover date picker and shown
     * by setPMDetail.
     */
    var listduteDate = ArrayList<displayFieldService>()

    /**
     * Builds the form in a fixed order: theme and layout, clients, the job card JSON and its mode,
     * mode-specific visibility and date listeners, common radio groups, input filters, the charge
     * watchers, the tick and back handlers, and finally spinnerData, which starts the lookup
     * requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the layout is inflated with the chosen theme.
        changeThemes(this)
        setContentView(R.layout.add_service_report)
        activityInstance = this
        myPreferences = MyPreferences(this)
        addtimelineApi = serviceTimelineApi(this)
        constants = Constant()
        // The cast requires the application object to be a MyApplication; any other application
        // class makes onCreate throw ClassCastException.
        retrofit = (activityInstance?.application as MyApplication).serviceApiGetDotNet
        serviceApi = this.getAppContext().serviceApiGet

        findViewById<RelativeLayout>(R.id.topBarReport)?.setBackgroundColor(changeTopBarColor(this))
        // The extra must hold JSON object text; JSONObject throws for anything else, including a
        // missing extra, which toString turns into the text "null".
        jsonsingle = JSONObject(intent.getStringExtra("jsonData").toString())
        type = jsonsingle.optString("SrvJCTypeDescription").makeNullToEmpty()!!
        // Case-insensitive, so "New Installation" also selects installation mode.
        isInstallation = type.equals("NEW INSTALLATION", true)
        if (isInstallation!!) {
            docmentCount = "3"
            findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.GONE
            var jcid: String = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
            // Requested at start so mirJSON can be ready before a handover date is picked; the
            // call is asynchronous, so a handover picked before the response arrives builds the
            // schedule from an empty mirJSON.
            getCRMMir(true,jcid)
            findViewById<TextNormal>(R.id.titleNameReport)?.setText("Add Installation Report")
            findViewById<LinearLayout>(R.id.fault_ll)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.installation_fields)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.job_service)?.visibility = View.GONE
            findViewById<TextRegular>(R.id.detail)?.setText("Installation Details")
            findViewById<LinearLayout>(R.id.charge_ll)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.power_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.assembly_installation)?.visibility = View.VISIBLE
            findViewById<TextRegular>(R.id.suggestionTitle)?.setText("Breakage/Short Shipment")
            // Spare remarks start disabled and empty; the spareGroup listener enables them again
            // when a button other than No is checked.
            disableEditText(true, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
            findViewById<LinearLayout>(R.id.problem_ll)?.visibility = View.GONE
            // Picking a new installation date clears the activity, physical and handover values
            // and texts as soon as the dialog opens, even if it is then dismissed, since their
            // pickers take their minimum from installDate or dateTime; installDate itself changes
            // only when a date is chosen.
            findViewById<TextRegular>(R.id.installationDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    run {
                        dateTime = ""
                        findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate).text = ""
                        physicalDate = ""
                        findViewById<TextRegular>(R.id.physicalInsatlledDate).text = ""
                        handoverDate = ""
                        findViewById<TextRegular>(R.id.handOverDoneDate).text = ""
                        // The installation date can be no earlier than the job card's
                        // CmplRegActDate.
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.installationDate), findViewById<LinearLayout>(R.id.installationDateLL), jsonsingle.optString("CmplRegActDate").makeNullToEmpty()!!)

                    }
                }
            })
            findViewById<TextRegular>(R.id.physicalInsatlledDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The physical installation date is bounded below by installDate when one was
                    // picked, otherwise only the upper bound from setDateOnView applies.
                    if (installDate.length > 0) {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.physicalInsatlledDate), findViewById<LinearLayout>(R.id.physicalInstalledDateLL), installDate)
                    } else {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.physicalInsatlledDate), findViewById<LinearLayout>(R.id.physicalInstalledDateLL), "")

                    }
                }
            })
            findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Changing the activity date invalidates the handover date, whose picker uses
                    // dateTime as its minimum, so both are cleared first.
                    handoverDate = ""
                    findViewById<TextRegular>(R.id.handOverDoneDate).text = ""
                    if (installDate.length > 0) {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate), findViewById<LinearLayout>(R.id.jobCardDoneInstallation_DateLL), installDate)
                    } else {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate), findViewById<LinearLayout>(R.id.jobCardDoneInstallation_DateLL), "")
                    }
                }
            })
            findViewById<TextRegular>(R.id.handOverDoneDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Handover can be no earlier than the activity date when one exists.
                    if (dateTime.length > 0) {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.handOverDoneDate), findViewById<LinearLayout>(R.id.handoverDateLL), dateTime)
                    } else {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.handOverDoneDate), findViewById<LinearLayout>(R.id.handoverDateLL), "")
                    }
                }
            })

        } else {
            findViewById<LinearLayout>(R.id.job_service)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.problem_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fault_ll)?.visibility = View.VISIBLE
            // Only breakdown jobs show the sub problem spinner, and only they must pick problem
            // and sub problem types in checkValidation.
            if (type.equals("BREAKDOWN", true)) {
                findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.VISIBLE
                docmentCount = "1"
            } else {
                findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.GONE
                // This comparison is case-sensitive, unlike the breakdown check, and needs
                // PMDetSrNumber to be exactly "2"; for example a type of "Preventive Maintenance"
                // falls through to "2".
                if (type == "PREVENTIVE MAINTENANCE" && jsonsingle.optString("PMDetSrNumber") == "2") {
                    docmentCount = "3"
                } else {
                    docmentCount = "2"
                }

            }

            // Service mode keeps the charge group visible and hides the installation dates and the
            // assembly serial fields.
            findViewById<TextNormal>(R.id.titleNameReport)?.setText("Add Service Report")
            findViewById<TextRegular>(R.id.detail)?.setText("Service and Machine Details")
            findViewById<LinearLayout>(R.id.charge_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.installation_fields)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.power_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.assembly_installation)?.visibility = View.GONE

            // The service activity date listener sits on the surrounding layout rather than the
            // text view and uses CmplRegActDate as the minimum; the chosen value lands in dateTime
            // through the view id check in setDateOnView.
            findViewById<LinearLayout>(R.id.jobCardDoneDateLL)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.jobCardDoneDate), findViewById<LinearLayout>(R.id.jobCardDoneDateLL), jsonsingle.optString("CmplRegActDate").makeNullToEmpty()!!)
                }
            })

        }
        // optString returns an empty string when HSNGSTRate is absent, and that empty text is what
        // the GST field then shows.
        tax = jsonsingle.optString("HSNGSTRate")
        findViewById<TextRegular>(R.id.jobCardDoneDate).text = jsonsingle.optString("")
        // Shows the rate as received; the field is disabled so the percentage used by check cannot
        // be edited.
        findViewById<EditRegular>(R.id.gst_percent).text = Editable.Factory.getInstance().newEditable(tax)
        findViewById<EditRegular>(R.id.gst_percent).isEnabled = false
        var radioGroup: RadioGroup = findViewById(R.id.chargeRadioGroup)
        // Yes enables days and rate; any other button disables and clears them through
        // disableEditText, blanks the three totals and zeroes totaltax, so a report without charge
        // sends a zero GST amount.
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // The branch is chosen by the button's visible text, so changing the label in the
                // layout changes which fields are enabled.
                if (radioButton.text.toString() == "Yes") {
                    disableEditText(false, findViewById(R.id.job_cardDays), findViewById(R.id.bg_job_cardDays))
                    disableEditText(false, findViewById(R.id.rate_service_charge), findViewById(R.id.bg_rate_service_charge))
                } else {
                    disableEditText(true, findViewById(R.id.job_cardDays), findViewById(R.id.bg_job_cardDays))
                    disableEditText(true, findViewById(R.id.rate_service_charge), findViewById(R.id.bg_rate_service_charge))
                    totaltax = 0.0
                    findViewById<EditRegular>(R.id.totalprice).setText(Editable.Factory.getInstance().newEditable(""))
                    findViewById<EditRegular>(R.id.pricewithgst).setText(Editable.Factory.getInstance().newEditable(""))
                    findViewById<EditRegular>(R.id.grand_total).setText(Editable.Factory.getInstance().newEditable(""))
                }
            }
        })


        // Every measurement field gets DecimalDigitsInputFilter with 3 and 2 as its first
        // arguments; the days and rate fields below use 2 and 8 as the first argument instead.
        findViewById<EditRegular>(R.id.humidity_Permissable_NA).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.temp_Permissable_NA).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.voltage_NA).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_EP).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_NE).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_PN).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_RB).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_RY).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.power_YB).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.job_cardDays).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(2, 2, java.lang.Double.POSITIVE_INFINITY))
        findViewById<EditRegular>(R.id.rate_service_charge).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 2, java.lang.Double.POSITIVE_INFINITY))

        // The same RadioGroup variable is reused for each group; each listener is attached before
        // the variable is reassigned, so every group keeps its own listener.
        radioGroup = findViewById(R.id.spareGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // Only the text "No" disables, so any other label enables the spare remarks.
                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
                } else {
                    disableEditText(false, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
                }
            }
        })


        // Each measurement group follows the same rule: No disables and empties its paired fields,
        // any other choice enables them, and checkValidation requires the enabled fields while the
        // Yes button is checked.
        radioGroup = findViewById(R.id.humiRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.humidity_Permissable_NA), findViewById(R.id.bg_humidity_Permissable_NA))
                } else {
                    disableEditText(false, findViewById(R.id.humidity_Permissable_NA), findViewById(R.id.bg_humidity_Permissable_NA))
                }
            }
        })
        radioGroup = findViewById(R.id.tempRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.temp_Permissable_NA), findViewById(R.id.bg_temp_Permissable_NA))
                } else {
                    disableEditText(false, findViewById(R.id.temp_Permissable_NA), findViewById(R.id.bg_temp_Permissable_NA))
                }
            }
        })
        radioGroup = findViewById(R.id.voltageRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.voltage_NA), findViewById(R.id.bg_voltage_NA))

                } else {
                    disableEditText(false, findViewById(R.id.voltage_NA), findViewById(R.id.bg_voltage_NA))
                }
                Log.e("print selected---", radioButton.text.toString())

            }
        })
        // Both fields get the same watcher, so editing either one recomputes the totals once both
        // hold text.
        taxtCalculation(findViewById<EditRegular>(R.id.job_cardDays))
        taxtCalculation(findViewById<EditRegular>(R.id.rate_service_charge))
        // Earth condition controls the PN, NE and EP fields together.
        radioGroup = findViewById(R.id.earthCoditionRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.power_PN), findViewById(R.id.bg_power_PN))
                    disableEditText(true, findViewById(R.id.power_NE), findViewById(R.id.bg_power_NE))
                    disableEditText(true, findViewById(R.id.power_EP), findViewById(R.id.bg_power_EP))

                } else {
                    disableEditText(false, findViewById(R.id.power_PN), findViewById(R.id.bg_power_PN))
                    disableEditText(false, findViewById(R.id.power_NE), findViewById(R.id.bg_power_NE))
                    disableEditText(false, findViewById(R.id.power_EP), findViewById(R.id.bg_power_EP))

                }
                Log.e("print selected---", radioButton.text.toString())


            }
        })


        // Phase voltage controls the RY, YB and RB fields together.
        radioGroup = findViewById(R.id.phaseVoltageNARadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.power_RY), findViewById(R.id.bg_power_RY))
                    disableEditText(true, findViewById(R.id.power_YB), findViewById(R.id.bg_power_YB))
                    disableEditText(true, findViewById(R.id.power_RB), findViewById(R.id.bg_power_RB))

                } else {
                    disableEditText(false, findViewById(R.id.power_RY), findViewById(R.id.bg_power_RY))
                    disableEditText(false, findViewById(R.id.power_YB), findViewById(R.id.bg_power_YB))
                    disableEditText(false, findViewById(R.id.power_RB), findViewById(R.id.bg_power_RB))

                }
                Log.e("print selected---", radioButton.text.toString())


            }
        })


        // Back returns result 102 with no data, so the caller receives no report id.
        findViewById<View>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                this@addServiceReport.setResult(102)

                this@addServiceReport.finish()
            }
        })
        Log.e("docment----->", "" + docmentCount)
        // Validation runs first; only when it passes does the notification request start, and its
        // 200 response triggers the insert for the current mode.
        findViewById<ImageView>(R.id.ivTick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                try {
                    if (isInstallation!!) {
                        if (checkValidation()) {
                            checkInstallationFetchNotification()
                        } else {
                            // With a handover date, a Pending status gets its own message and
                            // returns early, skipping the generic prompt below; checkValidation
                            // has already marked the status field.
                            if (handoverDate.length > 0) {
                                val position: Int = findViewById<SpinnerReselect>(com.melvivio.crm.R.id.spinnerJobStatus).selectedItemPosition
                                val selectedItem: displayFieldService? = jobCardStatusList?.get(position)

                                // check job status is pending or not after click tick button
                                if (selectedItem?.title == "Pending") {
                                    toast(this@addServiceReport, "You can not select job card status to pending.")
                                    return
                                }
                            }
                            toast(
                                this@addServiceReport,
                                "Please fill red box field"
                            )

                        }
                    } else {
                        if (checkValidation()) {
                            checkInsertReportNoti()
                        } else {
                            toast(
                                this@addServiceReport,
                                "Please fill red box field"
                            )

                        }
                    }
                } catch (E: Exception) {

                    toast(this@addServiceReport, "Something went wrong. Please try again")
                    Log.e("exceptionn-->", E.localizedMessage)
                }
            }
        })

        // Last step of onCreate: clears and seeds the local lists and starts the lookup chain
        // whose final step binds all spinners.
        spinnerData()

    }



    /**
     * Called after a handover date is chosen. Rebuilds the job status list first, which now offers
     * only Select and Closed with Closed preselected, then shows the PM block with today's date,
     * the visit count and interval from mirJSON, and the schedule built in setDateOnView.
     */
    fun setPMDetail() {
        setJobaCardSpinner()
        findViewById<View>(R.id.pm_detail)?.visibility = View.VISIBLE
        val currentTime: Date = Calendar.getInstance().getTime()
        println("Current time => $currentTime")

        // The pattern uses the default locale, so the month abbreviation follows the device
        // language.
        val df = SimpleDateFormat("dd-MMM-yyyy")
        val formattedDate = df.format(currentTime)
        findViewById<TextRegular>(R.id.pm_date)?.setText(formattedDate)

        var intervals = mirJSON.optString("SrvOrdIntervals")
        intervals = makeEmptyToZero(makeNullToEmpty(intervals))
        // parseInt followed by toString normalises the number, for example "03" becomes "3", and
        // throws NumberFormatException for non-numeric text.
        intervals =  Integer.parseInt(intervals).toString()
        if(intervals.isNotEmpty()) {
            // The word form follows the value: 3 gives "3 months", while 1 gives "1 month" and 0
            // gives "0 month".
            intervals = if (intervals.toInt() > 1) {
                "$intervals months";
            } else {
                "$intervals month";
            }
        }

        // Visit count shown as a plain integer; the same mirJSON field decides how many rows the
        // schedule in listduteDate has.
        val numVisits = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(mirJSON.optString("SrvOrdNoOfVisits"))))
        findViewById<TextRegular>(R.id.num_visits)?.setText(numVisits.toString());
        findViewById<TextRegular>(R.id.interval)?.setText(intervals);
       val adapter = service_scheduleAdapter(
           this@addServiceReport,
           listduteDate)
        // A new layout manager and adapter are set each time this runs, so a repeated handover
        // pick shows the rebuilt schedule.
        findViewById<RecyclerView>(R.id.date_installation).layoutManager = LinearLayoutManager(this@addServiceReport, LinearLayoutManager.VERTICAL, false);
        findViewById<RecyclerView>(R.id.date_installation).adapter = adapter

    }

    /**
     * Adds a watcher that, after any change to the given field, reads both the days and rate
     * fields and calls check only when both are non-empty; clearing either one leaves the previous
     * totals on screen unless the charge group clears them.
     */
    fun taxtCalculation(editext: EditText){
        editext.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val lengthOfData: Int = findViewById<EditRegular>(R.id.job_cardDays).text!!.length
                if (lengthOfData > 0) {
                    val lengthOfData2: Int = findViewById<EditRegular>(R.id.rate_service_charge).text!!.length
                    if (lengthOfData2 > 0) {
                        check(findViewById<EditRegular>(R.id.job_cardDays).text.toString(),findViewById<EditRegular>(R.id.rate_service_charge).text.toString())

                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

            }
        })
    }

    /**
     * true turns the field off, empties it and shows the disabled background; false turns it on
     * with the white background but leaves its text as it is. Emptying fires any watcher on the
     * field, such as the one added by taxtCalculation.
     */
    fun disableEditText(disable: Boolean,edit: EditText,outlay:LinearLayout){
        if(disable){
            edit.setEnabled(false);
            edit.setText(Editable.Factory.getInstance().newEditable(""))
            outlay.setBackgroundResource(R.drawable.field_back_disabled)

        }
        else{
            edit.setEnabled(true);
            outlay.setBackgroundResource(R.drawable.field_back_white)
        }
    }

    /**
     * Computes total = days × rate, GST = tax percent of total, and grand total = total + GST,
     * writing each to its read-only field. Example: days "2", rate "1500", tax "18" give 3000.0,
     * 540.0 and 3540.0 before roundOffDecimalString and BigDecimal format them. Both arguments
     * must parse as Double.
     */
    fun check(day:String,charge:String) {
        val context = MathContext(12)

        var totalPrice1 = day.toDouble() * charge.toDouble()
        var total = totalPrice1.toString()
        total = roundOffDecimalString(total)
        val decimal = BigDecimal(total)
            findViewById<EditRegular>(R.id.totalprice).setText(Editable.Factory.getInstance().newEditable(decimal.toString()))

            // GST uses the rounded total, while the grand total below adds GST to the unrounded
            // product.
            totaltax = makeEmptyToZero(tax).toDouble() * decimal.toDouble() / 100

        var gst_price = totaltax.toString()
        gst_price = roundOffDecimalString(gst_price)
        val totalTax = BigDecimal(gst_price)
        Log.e("totalTax------",totalTax.toString())
            findViewById<EditRegular>(R.id.pricewithgst).setText(Editable.Factory.getInstance().newEditable(totalTax.toString()))
            findViewById<EditRegular>(R.id.pricewithgst).setEnabled(false);
        // totaltax cannot be null here because it was assigned a Double just above.
        val grand_total1 = totalPrice1 + totaltax!!
        val total1 = grand_total1.toString()
        val grandTotal =BigDecimal( roundOffDecimalString(total1)).toString()
        Log.e("grandTotal------",grandTotal)

            findViewById<EditRegular>(R.id.grand_total).setText(Editable.Factory.getInstance().newEditable(grandTotal))
            findViewById<EditRegular>(R.id.grand_total).setEnabled(false);
            findViewById<EditRegular>(R.id.totalprice).setEnabled(false);
    }

    /**
     * Formats with the pattern "0.##": 3.0 gives "3", 2.5 gives "2.5" and 1.236 gives "1.24" under
     * DecimalFormat's default HALF_EVEN rounding; any exception yields "0".
     */
    fun removeDecimal(value: Double): String {
        return try {
            val DF = DecimalFormat("0.##")
            DF.format(value).toString()
        } catch (e: java.lang.Exception) {
            "0"
        }
    }
    /**
     * Finishes with result 101 and an intent carrying the job card id, report id, report code,
     * "AtachDoc" set to "yes", the job type under the literal key "DocType", docmentCount and the
     * item name "service"; the other key names come from Constant.
     */
    fun addAttachment(reportId:String,reportCode:String,jcId: String,type: String){
        val data = Intent()
        Log.e("jc_id--->",jcId)
        Log.e("reportid--->",reportId)
        Log.e("reportCode--->",reportCode)
        Log.e("DocType--->",type)
        Log.e("docmentCount--->",docmentCount)
        data.putExtra(constants?.itemId,jcId)
        data.putExtra(constants?.rep_id,reportId)
        data.putExtra(constants?.rep_code,reportCode)
        data.putExtra("AtachDoc","yes")
        data.putExtra("DocType",type)
        data.putExtra(constants?.docCount,docmentCount)
        data.putExtra(constants?.itemName,"service")
        setResult(101,data)
        finish()
    }
    /**
     * Installation reports go through the four-argument overload with SrvJCID and type; service
     * reports build an equivalent intent here but put the type under constants.docTypeIs instead
     * of "DocType". Either way the activity finishes with result 101.
     */
    fun addAttachment(reportId:String,reportCode:String){

        val data = Intent()
        if(isInstallation!!){
                val jcId = jsonsingle.optString("SrvJCID")
                addAttachment(reportId,reportCode,jcId,type)
        }
        else{
            data.putExtra(constants?.itemId,jsonsingle.optString("SrvJCID"))
            data.putExtra(constants?.rep_id,reportId)
            data.putExtra(constants?.rep_code,reportCode)
            data.putExtra("AtachDoc","yes")
            data.putExtra(constants?.docTypeIs,type)
            data.putExtra(constants?.docCount,docmentCount)
            data.putExtra(constants?.itemName,"service")
            setResult(101,data)
            finish()
        }


    }


    /**
     * Runs every check without stopping at the first failure, so all missing fields are marked by
     * showError in one pass, and returns false if any failed. It also stores the chosen status
     * title in jobStatus for the insert methods.
     */
    fun checkValidation(): Boolean {
        var status: Boolean = true

        // Indexes jobCardStatusList by the spinner position; the title at index 0 is "Select",
        // which fails the status check below.
        jobStatus = (if (jobCardStatusList != null) jobCardStatusList!!.get(findViewById<SpinnerReselect>(R.id.spinnerJobStatus).selectedItemPosition) else null)?.title!!

        // The required activity date is read from a different view in each mode.
        if (!isInstallation!!
        ) {
            if (findViewById<TextRegular>(R.id.jobCardDoneDate)?.text.toString().length == 0) {
                showError(findViewById(R.id.jobCardDoneDateLL), "Please add activity start date." , null)
                status = false
            }
        }
        if (isInstallation!!
        ) {
            if (findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate)?.text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.jobCardDoneInstallation_DateLL), "Please add activity start date.", null)
                status = false
            }
        }

        if (findViewById<EditRegular>(R.id.act_comment)?.text.toString().trim().length == 0) {
            showError(findViewById<LinearLayout>(R.id.act_comment_back), "Please add actvity comment", findViewById<EditRegular>(R.id.act_comment))
            status = false
        }
        if (jobStatus.equals(("Select"), ignoreCase = true)) {
            showError(findViewById<LinearLayout>(R.id.jobStatusBack), "Please select job card status", null)
            status = false
        }
        // Pending needs remarks; the remarks field is enabled again before it is marked so the
        // user can type into it.
        if (jobStatus.equals(("Pending"), ignoreCase = true)) {
            if (findViewById<EditRegular>(R.id.job_pending_remarks).text?.toString()?.trim()?.isEmpty()!!) {

                findViewById<EditRegular>(R.id.job_pending_remarks).setEnabled(true)
                showError(findViewById<LinearLayout>(R.id.bg_job_pending_remarks), "Please add job card remarks", findViewById<EditRegular>(R.id.job_pending_remarks))
                status = false
            }
        }

        // Charge details are required only for service reports, and only while the Yes charge
        // button is checked.
        if (!isInstallation!!
        ) {
            if (findViewById<RadioButton>(R.id.chargeYes).isChecked) {
                if (findViewById<EditRegular>(R.id.rate_service_charge).text.toString().length == 0) {

                    showError(findViewById<LinearLayout>(R.id.bg_rate_service_charge), "Please add service charge rate", findViewById<EditRegular>(R.id.rate_service_charge))
                    status = false
                }
            }
        }
        if (!isInstallation!!
        ) {
            if (findViewById<RadioButton>(R.id.chargeYes).isChecked) {
                if (findViewById<EditRegular>(R.id.job_cardDays).text.toString().length == 0) {

                    showError(findViewById<LinearLayout>(R.id.bg_job_cardDays), "Please add job card days", findViewById<EditRegular>(R.id.job_cardDays))
                    status = false
                }
            }
        }



        if (findViewById<RadioButton>(R.id.spareYes).isChecked) {
            if (findViewById<EditRegular>(R.id.spare_remarks).text.toString().length == 0) {

                showError(findViewById<LinearLayout>(R.id.spare_back), "Please add spare remarks", findViewById<EditRegular>(R.id.spare_remarks))
                status = false
            }
        }
        // Activity type is validated only in installation mode.
        if (isInstallation!!
        ) {
            val faultParts=(if (visitType != null) visitType!!.get(findViewById<SpinnerReselect>(R.id.spinnerActivityType)!!.selectedItemPosition) else null)

            if (faultParts!!.title.equals("Select")) {
                showError(findViewById<LinearLayout>(R.id.activityTypefieldBack), "Please select activity type.", null)

                status = false
            }
        }

        // a handed-over installation cannot be left pending
        if (isInstallation!!
            && handoverDate.length > 0
        ) {
            if (jobCardStatusList != null) {
                val selectedStatus = (if (jobCardStatusList != null) jobCardStatusList!!.get(findViewById<SpinnerReselect>(R.id.spinnerJobStatus).selectedItemPosition) else null)?.title
                if (selectedStatus.equals(("Pending"))) {

                    showError(findViewById<LinearLayout>(R.id.jobStatusBack), "No_Pending", null)
                    status = false
                }
            }
        }
        // Breakdown jobs must pick both a problem type and a sub problem type; subProblemList is
        // filled only after a problem type has been chosen.
        if (type.equals(("BREAKDOWN"), ignoreCase = true)) {
            if ((if (problemTypelist != null) problemTypelist!!.get(findViewById<SpinnerReselect>(R.id.spinnerProblem).selectedItemPosition) else null)!!.title.equals("Select")) {

                showError(findViewById<LinearLayout>(R.id.problemLLBack), "Please select problem type.", null)
                status = false
            }
        }
        if (type.equals(("BREAKDOWN"), ignoreCase = true)) {
            if ((if (subProblemList != null) subProblemList!!.get(findViewById<SpinnerReselect>(R.id.spinnerProblemSubTyoe).selectedItemPosition) else null)!!.title.equals("Select")) {

                showError(findViewById<LinearLayout>(R.id.problemSubLLBack), "Please select problem sub type.", null)
                status = false
            }
        }

        // Each measurement value is required only while its Yes button is checked; a No choice
        // leaves the field disabled and empty.
        if (findViewById<RadioButton>(R.id.humichargeYes).isChecked) {
            if (findViewById<EditRegular>(R.id.humidity_Permissable_NA).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_humidity_Permissable_NA), "Please add humidity permissible", findViewById<EditRegular>(R.id.humidity_Permissable_NA))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.tempPermisYes).isChecked) {
            if (findViewById<EditRegular>(R.id.temp_Permissable_NA).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_temp_Permissable_NA), "Please add temperature permissible", findViewById<EditRegular>(R.id.temp_Permissable_NA))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.voltageYes).isChecked) {
            if (findViewById<EditRegular>(R.id.voltage_NA).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_voltage_NA), "Please add  voltage drop during exposure", findViewById<EditRegular>(R.id.voltage_NA))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_PN).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_PN), "Please add power condition PN", findViewById<EditRegular>(R.id.power_PN))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_NE).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_NE), "Please add power condition NE", findViewById<EditRegular>(R.id.power_NE))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_EP).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_EP), "Please add power condition EP", findViewById<EditRegular>(R.id.power_EP))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_RY).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_RY), "Please add power condition RY", findViewById<EditRegular>(R.id.power_RY))
                status = false
            }
        }

        if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_YB).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_YB), "Please add power condition YB", findViewById<EditRegular>(R.id.power_YB))
                status = false
            }
        }
        if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) {
            if (findViewById<EditRegular>(R.id.power_RB).text.toString().length == 0) {
                showError(findViewById<LinearLayout>(R.id.bg_power_RB), "Please add power condition RB", findViewById<EditRegular>(R.id.power_RB))
                status = false
            }
        }
        return (status)
    }

    /**
     * Marks a field with the error background. When a text view is given, a watcher restores the
     * white background on its next change; each call adds another watcher, so repeated failed
     * submits stack them. Spinner and date fields pass null and are reset by setSpinner or by the
     * picker callback instead.
     */
    fun showError(liner: LinearLayout , message: String , editext: TextView?) {
        liner.setBackgroundResource(R.drawable.error)
        // Clear the error background once the field is edited
        editext?.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        liner.setBackgroundResource(R.drawable.field_back_white)
                    }
                }
        )
    }

    /**
     * Opens a date picker starting at today. On a pick it shows the date as dd/MM/yyyy, clears the
     * error background and stores getUtcTime of the chosen day in the state field selected by the
     * view id; views with any other id only get the text.
     */
    private fun setDateOnView(
        context: Context,
        tView: TextView,
        bgLayout: LinearLayout,
        minDate: String?
    ) {
        val c = Calendar.getInstance()
        val dpd = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val cal = Calendar.getInstance()
                // Sets year, month and day on a calendar that keeps the current time of day.
                cal[year, monthOfYear] = dayOfMonth
                val myFormat = "dd/MM/yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                tView.text = sdf.format(cal.time)

                bgLayout.setBackgroundResource(R.drawable.field_back_white)
                // The view id picks the field. The two job-card-done date views share
                // dateTime.
                if(tView.id == R.id.jobCardDoneDate ||  tView.id == R.id.jobCardDone_InstalltionDate ){
                    dateTime = getUtcTime(cal)
                }else if(tView.id == R.id.installationDate){
                    installDate = getUtcTime(cal)
                }else if(tView.id == R.id.physicalInsatlledDate){
                    physicalDate = getUtcTime(cal)
                }else if(tView.id == R.id.handOverDoneDate){
                    // Picking the handover date also builds the PM schedule from mirJSON: one row
                    // per visit, each interval × i months after the handover day and then one day
                    // earlier.
                    handoverDate = getUtcTime(cal)
                    val interval = mirJSON.optString("SrvOrdIntervals")
                    val shrpVisit = mirJSON.optString("SrvOrdNoOfVisits")
                    val ntervalFloat = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(interval)))
                    val shpVstFloat = Integer.parseInt(makeEmptyToZero(makeNullToEmpty(shrpVisit)))
                    // Cleared first so picking the handover date again replaces the schedule; zero
                    // visits leave it empty.
                    listduteDate.clear()
                    for(i in 1..shpVstFloat){
                        val cal = Calendar.getInstance()
                        // Calendar is lenient by default, so months past 11 roll into the next
                        // year. Example: handover 15 Nov (month 10), interval 3 and 2 visits give
                        // months 13 and 16, that is 15 Feb and 15 May of the next year, listed as
                        // 14-Feb and 14-May after the one-day shift.
                        cal[year, monthOfYear + (ntervalFloat * i)] = dayOfMonth
                        val date = Date(cal.time.time - 86400000)
                        val sdf = SimpleDateFormat("dd-MMM-yyyy") // Date Format
                        Log.e("date become for --->" , sdf.format(date.time))
                        // The row id is the visit number and the row date is the shifted date in
                        // dd-MMM-yyyy.
                        listduteDate.add(displayFieldService(i.toString(), "date 1" , sdf.format(date.time)))
                    }
                    // setPMDetail then switches the status list to Select and Closed and shows the
                    // schedule.
                    setPMDetail()
                }
            },
            c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]
        )
        dpd.setTitle("")
        // minDate!! means callers must pass a non-null string; every call in this class passes a
        // String, using an empty one when no lower bound applies.
        if(minDate!!.length != 0) {
            Log.e("min date------>", "Empty----" + getDate(minDate))
            getDate(minDate).hours = 0
            getDate(minDate).minutes = 0
            getDate(minDate).seconds = 0
            Log.e("min date------>", "Empty----" + getDate(minDate))
            dpd.datePicker.minDate = getDate(minDate).time - 86400
        }
        // The upper bound is the current time minus one hour (3,600,000 ms), so future days cannot
        // be picked.
        dpd.datePicker.maxDate = System.currentTimeMillis() - 3600000
        dpd.show()
    }

    /**
     * Binds a SpinnerAdapter built from the list titles, so positions equal list indexes. Picking
     * a non-placeholder item clears the error background and, for the status spinner, enables
     * remarks for Pending and disables and clears them otherwise; for the problem spinner on
     * breakdown jobs it requests sub problems. These steps need a non-null back layout, so the
     * currency spinner only updates the adapter's selected position.
     */
    fun setSpinner(spinner: Spinner, spinnerList: List<displayFieldService>, back: LinearLayout?) {
        val adapterActivitySpinner: SpinnerAdapter = SpinnerAdapter(
                this,
                R.layout.inflate_spinner_item,
                getStringListTitle(spinnerList)
        )
        spinner.adapter = adapterActivitySpinner
        // offsetTopAndBottom shifts the spinner vertically by 20 pixels.
        spinner.offsetTopAndBottom(20)
        spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                        println("The Due Date Spinner Selected Position is $position")
                        (spinner.adapter as SpinnerAdapter).changeSelectedPosition(position)
                        if (position > 0) {
                            back?.let {
                                back?.setBackgroundResource(R.drawable.field_back_white)
                                if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerJobStatus).id
                                        && jobCardStatusList[position].title.equals("Pending", true)
                                ) {
                                    disableEditText(
                                            false,
                                            findViewById<EditRegular>(R.id.job_pending_remarks),
                                            findViewById(R.id.bg_job_pending_remarks)
                                    )
                                } else if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerJobStatus).id) {
                                    disableEditText(
                                            true,
                                            findViewById<EditRegular>(R.id.job_pending_remarks),
                                            findViewById(R.id.bg_job_pending_remarks)
                                    )
                                } else if (spinner.id == findViewById<SpinnerReselect>(R.id.spinnerProblem).id) {
                                    if (type.equals("BREAKDOWN", true)) {
                                        val problemType =
                                                problemTypelist[position].value
                                        // Sends the selected problem's value; the response
                                        // replaces subProblemList and binds a new adapter to the
                                        // sub problem spinner.
                                        getSubProblemType(problemType!!)
                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                }
    }

    /**
     * Binds the activity, fault, problem and currency spinners to their lists and builds the
     * status list; called once both remote lists have loaded.
     */
    fun setSpinnerData() {
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerActivityType),
                visitType,
                findViewById<LinearLayout>(R.id.activityTypefieldBack)
        )
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerFaultParts),
                faultMajorPartslist,
                findViewById<LinearLayout>(R.id.faultLLBack)
        )
        setSpinner(
                findViewById<SpinnerReselect>(R.id.spinnerProblem),
                problemTypelist,
                findViewById<LinearLayout>(R.id.problemLLBack)
        )
        setSpinner(findViewById<SpinnerReselect>(
                R.id.spinnerCurrency),
                currency,
                null
        )

        setJobaCardSpinner()
    }

    /**
     * Copies each title in list order, which is what keeps adapter positions and list indexes
     * aligned.
     */
    fun getStringListTitle(lst: List<displayFieldService>): Array<String> {
        return Array<String>(lst.size) {
            lst[it].title
        }
    }


    /**
     * Resets the local lists, seeds the activity types and the single currency, then calls
     * getFaultParts. The "PERSONAL" and "Telephonic" ids are what value4 of either insert sends.
     * subProblemList and jobCardStatusList are cleared by their own builders instead.
     */
    fun spinnerData() {
        visitType.clear()
        problemTypelist.clear()
        faultMajorPartslist.clear()
        currency.clear()
        visitType.add(displayFieldService("", "Select", ""))
        visitType.add(displayFieldService("PERSONAL", "Visit", ""))
        visitType.add(displayFieldService("Telephonic", "Call", ""))
        currency.add(displayFieldService("", "INR", ""))
        getFaultParts()
    }

    /**
     * Rebuilds status options from the mode and handover date: installation with a handover date
     * offers Select and Closed, hides the pending remarks row and preselects Closed; installation
     * without one offers Select and Pending; service offers Select, Pending and Closed with the
     * remarks row visible.
     */
    fun setJobaCardSpinner() {
        jobCardStatusList.clear()
        if(isInstallation && handoverDate.length > 0) {
            jobCardStatusList.add(displayFieldService("", "Select", ""))
            jobCardStatusList.add(displayFieldService("", "Closed", ""))
            findViewById<LinearLayout>(R.id.job_pending_remarks_ll)?.visibility = View.GONE
            setSpinner(
                    findViewById<SpinnerReselect>(R.id.spinnerJobStatus),
                    jobCardStatusList,
                    findViewById<LinearLayout>(R.id.jobStatusBack)
            )
            findViewById<SpinnerReselect>(R.id.spinnerJobStatus).setSelection(1)
        }else {
            jobCardStatusList.add(displayFieldService("", "Select", ""))
            jobCardStatusList.add(displayFieldService("", "Pending", ""))
            if(isInstallation.not()) {
                jobCardStatusList.add(displayFieldService("", "Closed", ""))
            }
            findViewById<LinearLayout>(R.id.job_pending_remarks_ll)?.visibility = View.VISIBLE
            setSpinner(
                    findViewById<SpinnerReselect>(R.id.spinnerJobStatus),
                    jobCardStatusList,
                    findViewById<LinearLayout>(R.id.jobStatusBack)
            )
        }
    }


    // Fetches the fault major parts, problem types and sub problem types from the server,
    // and checks the notifications before inserting a report.
    fun getFaultParts(){
        // First step of the lookup chain. The progress dialog is hidden on every response and
        // reopened by getProblemType; a non-200 response stops the chain, leaving the spinners
        // unbound.
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        // Request parameters are the three service values from Constant.
        val call : Call<ResponseBody>? = retrofit?.getMajorParts(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url())
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url())

                when (code) {
                    200 -> {
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        val jsonArray = resObject.optJSONArray("Data")

                        // Placeholder first, then one entry per Data element built from the part
                        // code, description and ID; the list is not cleared here, since
                        // spinnerData already emptied it.
                        faultMajorPartslist.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray!!.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            faultMajorPartslist.add(
                                displayFieldService(
                                    jsonobject.optString("MajorPartsCode"),
                                    jsonobject.optString("MajorPartsDescription"),
                                    jsonobject.optString("MajorPartsID")
                                )
                            )

                        }
                        // Only a successful load continues to the problem types.
                        getProblemType()


                    }
                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }

    fun getProblemType(){
        // Second step of the chain; on success it fills problemTypelist after its placeholder and
        // calls setSpinnerData, so all spinners are bound only when both remote lists have loaded.
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        val call : Call<ResponseBody>? = retrofit?.GetProblemType(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url())
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url())

                when (code) {
                    200 -> {
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        val jsonArray = resObject.optJSONArray("Data")
                        Log.e("-----data List---", jsonArray.length().toString())

                        problemTypelist.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            problemTypelist.add(
                                displayFieldService(
                                    jsonobject.optString("ProbTypeCode"),
                                    jsonobject.optString("ProbTypeDescription"),
                                    jsonobject.optString("ProbTypeID")
                                )
                            )

                        }
                        setSpinnerData()
                    }

                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }

    fun getSubProblemType(problemType : String){
        // Loads sub problems for one problem value, sent as value3. The list is cleared on each
        // success, so choosing another problem replaces the options instead of appending to them.
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["value"] = constants!!.service_value
        hashMap["value1"] = constants!!.service_value1
        hashMap["value2"] = constants!!.service_value2
        hashMap["value3"] = problemType
        val call : Call<ResponseBody>? = retrofit?.GetSubProblemType(hashMap)
        call?.enqueue(object : Callback<ResponseBody> {


            override fun onFailure(call: Call<ResponseBody>, t:
            Throwable) {
                println("Dynamic List Api In Error "+call.request().url())
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
            {
                hideProgress()
                val code = response.code()
                println("Service List Api : " + code + " and link is " + call.request().url())

                when (code) {
                    200 -> {
                        val res = response.body()?.string()
                        val resObject = JSONObject(res)
                        val jsonArray = resObject.optJSONArray("Data")
                        Log.e("-----data List---", jsonArray.length().toString())

                        subProblemList.clear()
                        subProblemList.add(displayFieldService("","Select",""))
                        for (x in 0 until jsonArray.length()) {

                            val jsonobject: JSONObject = jsonArray.getJSONObject(x)
                            subProblemList.add(
                                displayFieldService(
                                    jsonobject.optString("SubProbTypeCode"),
                                    jsonobject.optString("SubProbTypeDescription"),
                                    jsonobject.optString("SubProbTypeID")
                                )
                            )

                        }
                        setSpinner(
                                findViewById<SpinnerReselect>(R.id.spinnerProblemSubTyoe),
                                subProblemList,
                                findViewById<LinearLayout>(R.id.problemSubLLBack)
                            )
                    }

                    401 -> {
                        unAuthorizeDialog(applicationContext, resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }


    fun checkInsertReportNoti(){
        // Gate for service reports: fetches page 1 of notifications with limit 20, the login token
        // and ccode, ignores the body and calls insertReport only on 200. The progress dialog
        // stays open on that path and is hidden by insertReport's callback.
        showProgressDialog(this, false)
        val hashMap: HashMap<String, String?> = HashMap()
        hashMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hashMap["page"] = "1"
        hashMap["limit"] = "20"
        hashMap["call"] = "app"
        hashMap["trigger"] = "list_notifications"
        val call  = serviceApi?.getAllNotifications(hashMap)

        call?.enqueue(object : Callback<NotificationData> {
            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>) {
                val code = response.code()
                when(code){
                    200 ->{
                        insertReport()
                    }
                    401 ->{
                        hideProgress()
                        unAuthorizeDialog(this@addServiceReport,resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        hideProgress()
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }
        })
    }


    /**
     * Collects the service report as value to value50 from the job card JSON, the spinners, the
     * radio buttons and the fields, together with jobStatus and totaltax set earlier by
     * checkValidation and check.
     */
    fun insertReport() {
        val DatetoInsert = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val insertReportField = HashMap<String, String>()
        insertReportField["value"] = constants!!.service_value
        insertReportField["value1"] = constants!!.service_value1
        insertReportField["value2"] = constants!!.service_value2
        insertReportField["value3"] = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
        val activeTypePosition =
            findViewById<SpinnerReselect>(R.id.spinnerActivityType).selectedItemPosition
        // Uses the id of the chosen activity type; position 0 sends the placeholder's empty id.
        val visit_type: String = visitType!![activeTypePosition].id!!
        insertReportField["value4"] = visit_type
        insertReportField["value5"] = jsonsingle.optString("SrvOrdID").makeNullToEmpty()!!
        insertReportField["value6"] = dateTime
        insertReportField["value7"] = jsonsingle.optString("SrvSrvRepMacStatus").makeNullToEmpty()!!
        insertReportField["value8"] = findViewById<EditRegular>(R.id.suggestion_text)?.text.toString()
        insertReportField["value9"] =
            jsonsingle.optString("SrvSrvRepBDAnylDeptID").makeNullToEmpty()!!
        insertReportField["value10"] =
            if (findViewById<RadioButton>(R.id.chargeYes).isChecked) "1" else "0"
        // Days and rate pass through roundOffDecimalString; both texts are empty when the charge
        // group is No, because disableEditText cleared them.
        insertReportField["value11"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.job_cardDays).text.toString()).toString()
        insertReportField["value12"] = "1"
        insertReportField["value13"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.rate_service_charge).text.toString()).toString()
        insertReportField["value14"] = findViewById<EditRegular>(R.id.gst_percent).text.toString()
        insertReportField["value15"] =
            BigDecimal(roundOffDecimalString(totaltax.toString())!!).toString()
        insertReportField["value16"] = findViewById<EditRegular>(R.id.totalprice).text.toString()
        insertReportField["value17"] =
            jsonsingle.optString("SrvSrvRepFreeSrvRemarks").makeNullToEmpty()!!
        // Flags come from jobStatus ignoring case: Pending sets value18 to "1", and Closed sets
        // value47 to "1".
        insertReportField["value18"] = if (jobStatus.equals("Pending", true)) "1" else "0"
        insertReportField["value19"] = findViewById<EditRegular>(R.id.job_pending_remarks).text.toString()
        insertReportField["value20"] = findViewById<EditRegular>(R.id.cust_remarks).text.toString()
        insertReportField["value21"] = findViewById<EditRegular>(R.id.act_comment).text.toString()
        val position: Int = findViewById<SpinnerReselect>(R.id.spinnerProblem).selectedItemPosition
        // problemTypelist and faultMajorPartslist are indexed by spinner position and their value
        // is sent; with nothing chosen the placeholder entry's value is sent.
        insertReportField["value22"] = problemTypelist!![position].value!!
        val position1 = findViewById<SpinnerReselect>(R.id.spinnerFaultParts).selectedItemPosition
        insertReportField["value23"] = faultMajorPartslist!![position1].value!!
        insertReportField["value24"] =
            jsonsingle.optString("SrvSrvRepFreeServiceApprovedBy").makeNullToEmpty()!!
        insertReportField["value25"] = jsonsingle.optString("SrvOrdBranchID").makeNullToEmpty()!!
        insertReportField["value26"] = jsonsingle.optString("SrvOrdCmpID").makeNullToEmpty()!!
        insertReportField["value27"] =
            myPreferences!!.emp_code.getValueFromPreference()!!
        insertReportField["value28"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.humidity_Permissable_NA).text.toString())!!
        insertReportField["value29"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.temp_Permissable_NA).text.toString())!!
        insertReportField["value30"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.voltage_NA).text.toString())!!
        insertReportField["value31"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_PN).text.toString())!!
        insertReportField["value32"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_NE).text.toString())!!
        insertReportField["value33"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_EP).text.toString())!!
        insertReportField["value34"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_RY).text.toString())!!
        insertReportField["value35"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_YB).text.toString())!!
        insertReportField["value36"] =
            roundOffDecimalString(findViewById<EditRegular>(R.id.power_RB).text.toString())!!
        insertReportField["value37"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoTubeHead").makeNullToEmpty()!!
        insertReportField["value38"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoII").makeNullToEmpty()!!
        insertReportField["value39"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoMemory").makeNullToEmpty()!!
        insertReportField["value40"] =
            jsonsingle.optString("SrvServiceReportMajorAssmblySrNoFPD").makeNullToEmpty()!!
        insertReportField["value41"] =
            if (findViewById<RadioButton>(R.id.humichargeYes).isChecked) "1" else "0"
        insertReportField["value42"] =
            if (findViewById<RadioButton>(R.id.tempPermisYes).isChecked) "1" else "0"
        insertReportField["value43"] =
            if (findViewById<RadioButton>(R.id.voltageYes).isChecked) "1" else "0"
        insertReportField["value44"] =
            if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) "1" else "0"
        insertReportField["value45"] =
            if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) "1" else "0"
        insertReportField["value46"] =
            jsonsingle.optString("SrvJCDetID").makeNullToEmpty()!!
        insertReportField["value47"] = if (jobStatus.equals("closed", true)) "1" else "0"
        insertReportField["value48"] =
            if (findViewById<RadioButton>(R.id.spareYes).isChecked) "1" else "0"
        insertReportField["value49"] = findViewById<EditRegular>(R.id.spare_remarks)?.text.toString()
        // Sub problem is sent only for breakdown jobs; the try sends an empty value if the lookup
        // throws, for example while subProblemList is still empty.
        if (type.equals("BREAKDOWN", true)) {
            try {
                val position3 =
                    findViewById<SpinnerReselect>(R.id.spinnerProblemSubTyoe).selectedItemPosition
                insertReportField["value50"] = subProblemList!![position3].value!!
            } catch (e: Exception) {
                insertReportField["value50"] = ""
            }
        } else {
            insertReportField["value50"] = ""
        }
        println("The Sending Map in add report ${insertReportField.toList().sortedBy { it.first }.toMap()}")

        // Sorting by key compares strings, so "value10" to "value19" come before "value2"; toMap
        // keeps that order in the map that is sent.
        val call = retrofit?.insertReport(insertReportField.toList().sortedBy { it.first }.toMap())
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                hideProgress()
                val responseCode = response.code()
                println("Service List Api : $responseCode and link is ${call.request().url()}")
                if (responseCode == 200) {
                    val res = response.body()?.string()!!
                    Log.e("-----Report added---", res)
                    val js = JSONObject(res)
                    val dat = js.optJSONArray("Data")
                    // A Data value of "Fail" is a string, so optJSONArray returned null and only
                    // the failure toast appears.
                    if(js.optString("Data").equals("Fail",true)){
                        toast("Report is not added, Please try later.")
                    }
                    // Success means a non-empty Data array: element 0 yields new_identity and
                    // element 1 SrvSrvRepOutCode once each is wrapped as an object. The out code
                    // goes to the timeline and to addAttachment as the report code; an empty array
                    // leaves the screen open with no message.
                    if (dat != null && dat.length() > 0) {
                        toast("Report Added successfully")
                        val shortCodeJson: JSONObject = JSONObject("{" + dat.get(1)
                            .toString() + "}")
                        val status = shortCodeJson.optString("SrvSrvRepOutCode")
                        Log.e("result---->", status)
                        val reportInsertJson: JSONObject = JSONObject("{" + dat.get(0)
                            .toString() + "}")
                        val reportChId = reportInsertJson.optString("new_identity")
                        addtimelineApi?.addTimeline(jsonsingle.optString("SrvJCID"), status, null)
                        // Marks the shared list for refresh before finishing with result 101.
                        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
                        addAttachment(reportChId, status)
                    }
                }
                else if (responseCode == 401) {
                    unAuthorizeDialog(
                        applicationContext,
                        resources?.getString(R.string.unauthorize_user)!!
                    )
                }
                else {
                    toast("Internal server error. Please try again")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error ${call.request().url()}")
                hideProgress();

                toast("Something went wrong. Please try again");

            }

        }
        )


    }


    fun checkInstallationFetchNotification() {

        // Same gate as checkInsertReportNoti, for installation reports; on 200 it calls
        // insertInstallatioReport with the progress dialog still open.
        showProgressDialog(this@addServiceReport, false)

        val map: HashMap<String, String?> = HashMap()
        map["uidKey"] = getValueFromPreference(this.myPreferences!!.loginToken)
        map["ccode"] = getValueFromPreference(this.myPreferences!!.ccode)
        map["page"] = "1"
        map["limit"] = "20"
        map["call"] = "app"
        map["trigger"] = "list_notifications"

        val call: Call<NotificationData>? = this.serviceApi?.getAllNotifications(map)

        call?.enqueue(object : Callback<NotificationData> {

            override fun onFailure(call: Call<NotificationData>, t: Throwable) {
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")

            }

            override fun onResponse(call: Call<NotificationData>, response: Response<NotificationData>
            ) {

                when (response.code()) {

                    200 -> {

                        this@addServiceReport.insertInstallatioReport()
                    }
                    401 -> {
                        hideProgress()
                        unAuthorizeDialog(this@addServiceReport, this@addServiceReport.resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        hideProgress()
                        toast(this@addServiceReport, "Internal server error. Please try again")
                    }
                }
            }


        })


    }

    /**
     * Builds value to value40 for the installation report: activity type id, activity,
     * installation, physical and handover dates, remarks, measurements, the four serial numbers
     * typed into the assembly fields, the Yes flags and the pending and closed flags from
     * jobStatus.
     */
    fun insertInstallatioReport(){

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val dynamicList = HashMap<String, String>()
        dynamicList["value"] = this.constants!!.service_value
        dynamicList["value1"] = this.constants!!.service_value1
        dynamicList["value2"] = this.constants!!.service_value2
        dynamicList["value3"] = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
        dynamicList["value4"] = visitType?.get(findViewById<SpinnerReselect>(R.id.spinnerActivityType).selectedItemPosition)!!.id!!
        dynamicList["value5"] = jsonsingle.optString("SrvOrdID").makeNullToEmpty()!!
        dynamicList["value6"] = dateTime
        dynamicList["value7"] = findViewById<EditRegular>(R.id.installtion_remarks)?.text.toString()
        dynamicList["value8"] = if (jobStatus.equals("Pending", true)) "1" else "0"
        dynamicList["value9"] = findViewById<EditRegular>(R.id.job_pending_remarks)?.text.toString()
        dynamicList["value10"] = findViewById<EditRegular>(R.id.suggestion_text)?.text.toString()
        dynamicList["value11"] = findViewById<EditRegular>(R.id.cust_remarks).text.toString()
        dynamicList["value12"] = if (findViewById<RadioButton>(R.id.spareYes).isChecked) "1" else "0"
        dynamicList["value13"] = findViewById<EditRegular>(R.id.spare_remarks)?.text.toString()
        dynamicList["value14"] = findViewById<EditRegular>(R.id.act_comment).text.toString()
        // These are the getUtcTime strings stored by setDateOnView; any date not picked is sent
        // empty.
        dynamicList["value15"] = installDate
        dynamicList["value16"] = physicalDate
        dynamicList["value17"] = handoverDate
        dynamicList["value18"] = jsonsingle.optString("SrvOrdBranchID").makeNullToEmpty()!!
        dynamicList["value19"] = jsonsingle.optString("SrvOrdCmpID").makeNullToEmpty()!!
        dynamicList["value20"] = getValueFromPreference(this.myPreferences!!.emp_code)!!

        // Measurement texts pass through roundOffDecimalString; fields whose group is No were
        // emptied by disableEditText.
        dynamicList["value21"] = findViewById<EditRegular>(R.id.humidity_Permissable_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value22"] = findViewById<EditRegular>(R.id.temp_Permissable_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value23"] = findViewById<EditRegular>(R.id.voltage_NA).text.toString().roundOffDecimalString()!!
        dynamicList["value24"] = findViewById<EditRegular>(R.id.power_PN).text.toString().roundOffDecimalString()!!
        dynamicList["value25"] = findViewById<EditRegular>(R.id.power_NE).text.toString().roundOffDecimalString()!!
        dynamicList["value26"] = findViewById<EditRegular>(R.id.power_EP).text.toString().roundOffDecimalString()!!
        dynamicList["value27"] = findViewById<EditRegular>(R.id.power_RY).text.toString().roundOffDecimalString()!!
        dynamicList["value28"] = findViewById<EditRegular>(R.id.power_YB).text.toString().roundOffDecimalString()!!
        dynamicList["value29"] = findViewById<EditRegular>(R.id.power_RB).text.toString().roundOffDecimalString()!!
        // Serial numbers are taken from the form here, while insertReport copies them from the job
        // card JSON.
        dynamicList["value30"] = findViewById<EditRegular>(R.id.tubehead_text).text.toString()
        dynamicList["value31"] = findViewById<EditRegular>(R.id.ii_text).text.toString()
        dynamicList["value32"] = findViewById<EditRegular>(R.id.memory_text).text.toString()
        dynamicList["value33"] = findViewById<EditRegular>(R.id.fpd_text).text.toString()
        dynamicList["value34"] = if (findViewById<RadioButton>(R.id.humichargeYes).isChecked) "1" else "0"
        dynamicList["value35"] = if (findViewById<RadioButton>(R.id.tempPermisYes).isChecked) "1" else "0"
        dynamicList["value36"] = if (findViewById<RadioButton>(R.id.voltageYes).isChecked) "1" else "0"
        dynamicList["value37"] = if (findViewById<RadioButton>(R.id.earthCoditionYes).isChecked) "1" else "0"
        dynamicList["value38"] = if (findViewById<RadioButton>(R.id.phaseVoltageNAYes).isChecked) "1" else "0"
        dynamicList["value39"] = jsonsingle.optString("SrvJCDetID").makeNullToEmpty()!!
        dynamicList["value40"] = if (jobStatus.equals("closed", true)) "1" else "0"

        println("The Sending Map in add report ${dynamicList.toList().sortedBy { it.first }.toMap()}")

        // Keys are sorted the same way as in insertReport before sending.
        val call: Call<ResponseBody>? = this.retrofit?.insertInstallationReport(dynamicList.toList().sortedBy { it.first }.toMap())

        call?.enqueue(object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                println("Dynamic List Api In Error ${call.request().url()}")

                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                hideProgress()


                println("Service List Api : ${response.code()} and link is ${call.request().url()}")

                when (response.code()) {

                    200 -> {

                        val jsonObject = JSONObject(response.body()?.string())

                        val message = jsonObject.optJSONArray("Data")
                        if (jsonObject.optString("Data").equals("Fail",true)){

                            toast(this@addServiceReport, "Report is not added, Please try later.")
                        }

                        if(message != null && message.length() > 0){
                            toast(this@addServiceReport, "Report Added successfully")
                            // Each entry is a bare key/value fragment, so it is wrapped in braces before parsing
                            val reportCode = JSONObject("{"+message.get(0).toString()+"}").optString("new_identity")
                            // reportCode holds new_identity and reportID holds SrvSrvRepOutCode;
                            // the out code goes to the timeline, and addAttachment later receives
                            // the two as report id and report code in that order.
                            val reportID = JSONObject("{"+message.get(1).toString()+"}").optString("SrvSrvRepOutCode")

                            this@addServiceReport.addtimelineApi?.addTimeline(jsonsingle.optString("SrvJCID"), reportID,null)

                            Log.e("hand overon ---->", this@addServiceReport.handoverDate)
                            // With a handover date the PM record is inserted first, and
                            // insertPMCRM sets the refresh flag and finishes only when its own
                            // response has data; without one the flag is set and the result
                            // returned at once.
                            if(this@addServiceReport.handoverDate.length>0){
                                insertPMCRM(false,reportCode,reportID)
                            }
                            else{
                                this@addServiceReport.myPreferences?.saveStringValues(this@addServiceReport.myPreferences?.keyRefreshList!!, "yes")
                                addAttachment(reportCode,reportID)
                            }


                        }




                    }
                    401 -> {
                        unAuthorizeDialog(this@addServiceReport.applicationContext, this@addServiceReport.resources?.getString(R.string.unauthorize_user)!!)
                    } else -> {
                    toast(this@addServiceReport, "Internal server error. Please try again")
                }
                }
            }
        })


    }



    // Network requests that fetch the MIR details for a job card and insert a
    // PM CRM record, with their response handling.
    fun getCRMMir(load: Boolean, jcid: String) {
        // When load is true the progress dialog is shown; onCreate passes true.
        if (load)
            showProgressDialog(applicationContext, false)
                val param = HashMap<String, String?>()
                param["value"] = constants!!.service_value
                param["value1"] = constants!!.service_value1
                param["value2"] = constants!!.service_value2
                param["value3"] = jcid
                param["value4"] = getValueFromPreference(myPreferences!!.emp_code)

                // Sends the job card id and the employee code; the reply lists MIR entries for the
                // job card.
                val call = retrofit?.getMIRDetFromJobCard(param)
                call?.enqueue(object : retrofit2.Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        println("Dynamic List Api In Error ${call.request().url()}")
                        hideProgress()
                        toast(this@addServiceReport, "Something went wrong. Please try again")
                        // Failure also posts a DynamicListEvent wrapping an empty ListData on the
                        // default EventBus.
                        EventBus.getDefault()
                            .post(DynamicListEvent(ListData()))
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        hideProgress()
                        val responseCode = response.code()
                        println("Associated List Api : $responseCode and link is ${call.request().url()}")
                        when (responseCode) {
                            HttpURLConnection.HTTP_OK -> {
                                val dataResult: String? = response.body()?.string()

                                var result = JSONObject(dataResult)
                                val array : JSONArray? = result!!.optJSONArray("Data")
                                if (array !=null){
                                    // Keeps the entry whose SrvJCDetID equals the job card's; if
                                    // several match the last one wins, and no match leaves mirJSON
                                    // empty. getString throws JSONException for an entry without
                                    // SrvJCDetID.
                                    for (i in 0 until array.length()){
                                        val mir_array_json = array.getJSONObject(i)
                                        val mirid = mir_array_json.getString("SrvJCDetID")
                                        if (mirid == jsonsingle.optString("SrvJCDetID")){
                                            this@addServiceReport.mirJSON = mir_array_json
                                            Log.e("MIR dataResult-->", dataResult!!)
                                        }


                                    }

                                }

                            }

                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                unAuthorizeDialog(applicationContext, resources!!.getString(R.string.unauthorize_user))
                            }
                            else -> toast(this@addServiceReport, "Internal server error. Please try again")
                        }
                    }
                })
    }

    /**
     * Inserts the PM schedule record for the new installation report using the visit count and
     * interval from mirJSON, each sent as "0" when empty, plus company, employee and branch. A
     * non-empty Data array sets the refresh flag and finishes through addAttachment; an empty one
     * leaves the activity open with no message.
     */
    fun insertPMCRM(load: Boolean, reportId: String, creationCode: String) {
        if (load)
            // insertInstallatioReport passes false, so no progress dialog is shown during this
            // request.
            showProgressDialog(applicationContext, false)

         var NoofVisit = makeNullToEmpty(mirJSON!!.optString("SrvOrdNoOfVisits"))
         var NoofInterval = makeNullToEmpty(mirJSON!!.optString("SrvOrdIntervals"))
         if (NoofVisit!!.isEmpty())
         {
            NoofVisit = "0"
         }
        if (NoofInterval!!.isEmpty())
        {
            NoofInterval = "0"
        }
        var param: HashMap<String, String?>? = null

        param = HashMap()
        param!!["value"] = constants!!.service_value
        param!!["value1"] = constants!!.service_value1
        param!!["value2"] = constants!!.service_value2
        // value3 is the new_identity of the installation report, not its out code.
        param!!["value3"] = reportId
        param!!["value4"] = NoofVisit
        param!!["value5"] = NoofInterval
        param!!["value6"] = makeNullToEmpty(jsonsingle!!.optString("SrvOrdCmpID"))!!
        param!!["value7"] = getValueFromPreference(myPreferences!!.emp_code)!!
        param!!["value8"] = makeNullToEmpty(jsonsingle!!.optString("SrvOrdBranchID"))!!

        val call = retrofit?.insertProPMCRM(param)
        call?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println("Dynamic List Api In Error ${call.request().url()}")
                hideProgress()
                toast(this@addServiceReport, "Something went wrong. Please try again")
                // As in getCRMMir, failure posts a DynamicListEvent wrapping an empty ListData.
                EventBus.getDefault()
                    .post(DynamicListEvent(ListData()))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                val responseCode = response.code()
                println("INSERT PM List Api : $responseCode and link is ${call.request().url()}")
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val dataResult: String? = response.body()?.string()

                        var result = JSONObject(dataResult)
                        Log.e("MIR dataResult-->", result.toString())
                        val array : JSONArray? = result!!.optJSONArray("Data")
                        if (array != null && array.length() > 0){
                            myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
                            this@addServiceReport.addAttachment(reportId, creationCode)
                        }

                    }

                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        unAuthorizeDialog(applicationContext, resources!!.getString(R.string.unauthorize_user))
                    }
                    else -> toast(this@addServiceReport, "Internal server error. Please try again")
                }
            }
        })
    }


}
