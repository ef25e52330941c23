package com.melvivio.crm.classes.service

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.DecimalDigitsInputFilter
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.makeNullToEmpty
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.WebApi.serviceTimelineApi
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.retrofit.ServiceApi
import org.json.JSONObject

import unnamed.displayFieldService

/**
 * Screen for entering either an installation report or a service report for one job card. The mode
 * is chosen from SrvJCTypeDescription in the "jsonData" extra.
 */
class addServiceReport : AppCompatActivity() {
    private var type = ""
    private var activityInstance: Activity? = null
    private var myPreferences: MyPreferences? = null
    private var constants: Constant? = null
    private var serviceApi: ServiceApi? = null
    private var retrofit: ServiceApi? = null

    private var addtimelineApi: serviceTimelineApi? = null
    var jobCardStatusList: ArrayList<displayFieldService>? = arrayListOf<displayFieldService>()

    private var tax = ""
    var jsonsingle = JSONObject()
    var dateTime: String = ""
    var installDate: String = ""
    private var docmentCount = "1"

    var isInstallation: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        setContentView(R.layout.add_service_report)
        activityInstance = this
        myPreferences = MyPreferences(this)
        addtimelineApi = serviceTimelineApi(this)
        constants = Constant()
        // Two API handles are kept: retrofit from serviceApiGetDotNet on MyApplication, and
        // serviceApi from serviceApiGet on the app context.
        retrofit = (activityInstance?.application as MyApplication).serviceApiGetDotNet
        serviceApi = this.getAppContext().serviceApiGet

        findViewById<RelativeLayout>(R.id.topBarReport)?.setBackgroundColor(changeTopBarColor(this))
        // A missing "jsonData" extra turns into the text "null" here, which is not a JSON object,
        // so the JSONObject constructor throws before any view is set up.
        jsonsingle = JSONObject(intent.getStringExtra("jsonData").toString())
        type = jsonsingle.optString("SrvJCTypeDescription").makeNullToEmpty()!!
        // Matched case-insensitively, so any casing of "NEW INSTALLATION" selects installation
        // mode.
        isInstallation = type.equals("NEW INSTALLATION", true)
        if (isInstallation!!) {
            // The report's document count depends on the job type: installation 3, breakdown 1,
            // preventive maintenance with PMDetSrNumber "2" 3, and every other type 2.
            docmentCount = "3"
            findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.GONE
            var jcid: String = jsonsingle.optString("SrvJCID").makeNullToEmpty()!!
            // Only installation reports call getCRMMir, keyed by the job card's SrvJCID.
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
            // Spare remarks start disabled in installation mode. The spareGroup listener enables
            // them again once an option other than "No" is checked.
            disableEditText(true, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
            findViewById<LinearLayout>(R.id.problem_ll)?.visibility = View.GONE
            findViewById<TextRegular>(R.id.installationDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    run {
                        // A new installation date makes all later dates stale, so the
                        // job-card-done, physical and handover dates are cleared first. Clearing
                        // dateTime also resets the reference the handover picker is given.
                        dateTime = ""
                        findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate).text = ""
                        physicalDate = ""
                        findViewById<TextRegular>(R.id.physicalInsatlledDate).text = ""
                        handoverDate = ""
                        findViewById<TextRegular>(R.id.handOverDoneDate).text = ""
                        // The installation date picker is given the complaint's CmplRegActDate, or
                        // "" when that field is absent.
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.installationDate), findViewById<LinearLayout>(R.id.installationDateLL), jsonsingle.optString("CmplRegActDate").makeNullToEmpty()!!)

                    }
                }
            })
            findViewById<TextRegular>(R.id.physicalInsatlledDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Physical and job-card-done dates take installDate as their reference. When
                    // no installation date has been picked yet, they get "" instead.
                    if (installDate.length > 0) {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.physicalInsatlledDate), findViewById<LinearLayout>(R.id.physicalInstalledDateLL), installDate)
                    } else {
                        this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.physicalInsatlledDate), findViewById<LinearLayout>(R.id.physicalInstalledDateLL), "")

                    }
                }
            })
            findViewById<TextRegular>(R.id.jobCardDone_InstalltionDate)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Changing the job-card-done date clears the handover date, because the
                    // handover picker takes dateTime as its reference.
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
                    // The handover picker uses dateTime as its reference, and "" when no
                    // job-card-done date has been chosen.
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
            // Breakdown jobs are the only service type that shows the problem-sub section.
            if (type.equals("BREAKDOWN", true)) {
                findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.VISIBLE
                docmentCount = "1"
            } else {
                findViewById<LinearLayout>(R.id.problemSub_ll)?.visibility = View.GONE
                // Unlike the other type checks, this comparison is case-sensitive, and
                // PMDetSrNumber must be exactly the text "2".
                if (type == "PREVENTIVE MAINTENANCE" && jsonsingle.optString("PMDetSrNumber") == "2") {
                    docmentCount = "3"
                } else {
                    docmentCount = "2"
                }

            }

            findViewById<TextNormal>(R.id.titleNameReport)?.setText("Add Service Report")
            findViewById<TextRegular>(R.id.detail)?.setText("Service and Machine Details")
            findViewById<LinearLayout>(R.id.charge_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.installation_fields)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.power_ll)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.assembly_installation)?.visibility = View.GONE

            // In service mode the date picker opens from the whole container, with CmplRegActDate
            // passed as its reference.
            findViewById<LinearLayout>(R.id.jobCardDoneDateLL)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@addServiceReport.setDateOnView(this@addServiceReport, findViewById<TextRegular>(R.id.jobCardDoneDate), findViewById<LinearLayout>(R.id.jobCardDoneDateLL), jsonsingle.optString("CmplRegActDate").makeNullToEmpty()!!)
                }
            })

        }
        // optString gives "" when HSNGSTRate is absent, so the GST field then shows empty.
        tax = jsonsingle.optString("HSNGSTRate")
        findViewById<TextRegular>(R.id.jobCardDoneDate).text = jsonsingle.optString("")
        findViewById<EditRegular>(R.id.gst_percent).text = Editable.Factory.getInstance().newEditable(tax)
        // GST comes from the job card data and is not user-editable.
        findViewById<EditRegular>(R.id.gst_percent).isEnabled = false
        var radioGroup: RadioGroup = findViewById(R.id.chargeRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // Only a button labelled exactly "Yes" enables days and rate. Any other label
                // disables both. The listeners below do the reverse and disable their fields only
                // on "No".
                if (radioButton.text.toString() == "Yes") {
                    disableEditText(false, findViewById(R.id.job_cardDays), findViewById(R.id.bg_job_cardDays))
                    disableEditText(false, findViewById(R.id.rate_service_charge), findViewById(R.id.bg_rate_service_charge))
                } else {
                    disableEditText(true, findViewById(R.id.job_cardDays), findViewById(R.id.bg_job_cardDays))
                    disableEditText(true, findViewById(R.id.rate_service_charge), findViewById(R.id.bg_rate_service_charge))
                }
            }
        })


        // All humidity, temperature, voltage and power readings share the same (3, 2) filter
        // arguments. Job card days use (2, 2) and the service rate uses (8, 2).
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

        radioGroup = findViewById(R.id.spareGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // Remarks are editable for every spare option except one labelled "No".
                if (radioButton.text.toString() == "No") {
                    disableEditText(true, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
                } else {
                    disableEditText(false, findViewById(R.id.spare_remarks), findViewById(R.id.spare_back))
                }
            }
        })


        radioGroup = findViewById(R.id.humiRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // Humidity is editable unless "No" is checked. The matching field has the same (3,
                // 2) filter set further down.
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
        // Days and rate both go through taxtCalculation, the same two fields the charge radio
        // group enables.
        taxtCalculation(findViewById<EditRegular>(R.id.job_cardDays))
        taxtCalculation(findViewById<EditRegular>(R.id.rate_service_charge))
        radioGroup = findViewById(R.id.earthCoditionRadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // The three earth-condition readings (PN, NE, EP) are enabled or disabled
                // together.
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


        radioGroup = findViewById(R.id.phaseVoltageNARadioGroup)
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                var radioButton: RadioButton
                radioButton = findViewById(checkedId)

                // The three phase-to-phase readings (RY, YB, RB) are enabled or disabled together.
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


        findViewById<View>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Going back returns result code 102 to the caller before closing.
                this@addServiceReport.setResult(102)

                this@addServiceReport.finish()
            }
        })
        Log.e("docment----->", "" + docmentCount)
        findViewById<ImageView>(R.id.ivTick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                try {
                    if (isInstallation!!) {
                        if (checkValidation()) {
                            checkInstallationFetchNotification()
                        } else {
                            // This runs only after validation has failed. If a handover date is
                            // set and the status is "Pending", the specific message is shown and
                            // the return skips the general "red box" toast.
                            if (handoverDate.length > 0) {
                                val position: Int = findViewById<SpinnerReselect>(com.melvivio.crm.R.id.spinnerJobStatus).selectedItemPosition
                                // If jobCardStatusList is null, selectedItem is null and the
                                // "Pending" check is false, so only the general toast appears.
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

                    Log.e("exceptionn-->", E.localizedMessage)
                }
            }
        })

        // Called last, after all listeners are attached and the mode-specific views are set.
        spinnerData()

    }


}
