package com.melvivio.crm.classes.service

import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.SpinnerReselect
import com.melvivio.crm.custom.TextRegular
import java.util.ArrayList
import unnamed.displayFieldService

class addServiceReport : AppCompatActivity() {

    private var jobStatus: String = ""
    private var visitType: ArrayList<displayFieldService>? = ArrayList()
    private var problemTypelist: ArrayList<displayFieldService>? = ArrayList()
    private var subProblemList: ArrayList<displayFieldService>? = ArrayList()
    private var jobCardStatusList: ArrayList<displayFieldService>? = ArrayList()
    private var handoverDate: String = ""
    private var type: String = ""
    private var isInstallation: Boolean? = false

    /**
     * Runs every check without stopping at the first failure, so each invalid field shows its own
     * error. Returns true only when no check set status to false.
     */
    fun checkValidation(): Boolean {
        var status: Boolean = true

        // Stores the selected status in jobStatus for the checks below. The spinner position
        // indexes jobCardStatusList directly, so the list must hold the same entries in the same
        // order as the spinner. A null list or a null title throws here instead of failing
        // validation.
        jobStatus = (if (jobCardStatusList != null) jobCardStatusList!!.get(findViewById<SpinnerReselect>(R.id.spinnerJobStatus).selectedItemPosition) else null)?.title!!

        // isInstallation decides which of the two date fields is required. A null value throws
        // instead of skipping both checks.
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

        // The comment is trimmed, so a comment of only spaces counts as empty. The fields checked
        // by length alone accept a single space.
        if (findViewById<EditRegular>(R.id.act_comment)?.text.toString().trim().length == 0) {
            showError(findViewById<LinearLayout>(R.id.act_comment_back), "Please add actvity comment", findViewById<EditRegular>(R.id.act_comment))
            status = false
        }
        if (jobStatus.equals(("Select"), ignoreCase = true)) {
            showError(findViewById<LinearLayout>(R.id.jobStatusBack), "Please select job card status", null)
            status = false
        }
        if (jobStatus.equals(("Pending"), ignoreCase = true)) {
            // Re-enables the remarks field before showing the error so the user can fill it in.
            if (findViewById<EditRegular>(R.id.job_pending_remarks).text?.toString()?.trim()?.isEmpty()!!) {

                findViewById<EditRegular>(R.id.job_pending_remarks).setEnabled(true)
                showError(findViewById<LinearLayout>(R.id.bg_job_pending_remarks), "Please add job card remarks", findViewById<EditRegular>(R.id.job_pending_remarks))
                status = false
            }
        }

        // A service charge is only checked outside installations. With chargeYes selected, both
        // the rate and the job card days must be filled in.
        if (!isInstallation!!
        ) {
            if (findViewById<RadioButton>(R.id.chargeYes).isChecked) {
                if (findViewById<EditRegular>(R.id.rate_service_charge).text.toString().length == 0) {

                    showError(findViewById<LinearLayout>(R.id.bg_rate_service_charge), "Please add job card days", findViewById<EditRegular>(R.id.rate_service_charge))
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



        // The spare check applies to both installation and non-installation reports.
        if (findViewById<RadioButton>(R.id.spareYes).isChecked) {
            if (findViewById<EditRegular>(R.id.spare_remarks).text.toString().length == 0) {

                showError(findViewById<LinearLayout>(R.id.spare_back), "Please add spare remarks", findViewById<EditRegular>(R.id.spare_remarks))
                status = false
            }
        }
        if (isInstallation!!
        ) {
            // visitType is indexed by the activity type spinner position. Its first entry is
            // expected to be the "Select" placeholder, and that match is case-sensitive.
            val faultParts=(if (visitType != null) visitType!!.get(findViewById<SpinnerReselect>(R.id.spinnerActivityType)!!.selectedItemPosition) else null)

            if (faultParts!!.title.equals("Select")) {
                showError(findViewById<LinearLayout>(R.id.activityTypefieldBack), "Please select fault major parts.", null)

                status = false
            }
        }

        // a handed-over installation cannot be left pending
        if (isInstallation!!
            && handoverDate.length > 0
        ) {
            if (jobCardStatusList != null) {
                val selectedStatus = (if (jobCardStatusList != null) jobCardStatusList!!.get(findViewById<SpinnerReselect>(R.id.spinnerJobStatus).selectedItemPosition) else null)?.title
                // This match is case-sensitive, unlike the "Pending" check above, so only an exact
                // "Pending" title is rejected once a handover date is set.
                if (selectedStatus.equals(("Pending"))) {

                    showError(findViewById<LinearLayout>(R.id.jobStatusBack), "No_Pending", null)
                    status = false
                }
            }
        }
        // Only BREAKDOWN jobs, matched case-insensitively, require a problem type and a sub type.
        // Each one is indexed from its own list by its spinner position.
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

        // Each Yes radio button makes its matching value field required. When No is selected, the
        // field is not checked.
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

        // When earth condition is Yes, all three readings (PN, NE and EP) are required. Each one
        // reports its own error.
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

        // When phase voltage is Yes, all three readings (RY, YB and RB) are required.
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
}
