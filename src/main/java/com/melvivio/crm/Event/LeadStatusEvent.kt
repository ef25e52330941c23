/*
 * Holds untyped lead data with selected-lead, lead-in-charge and check strings; readers must cast
 * data back to its real type.
 */
package com.melvivio.crm.Event

class LeadStatusEvent(leadArray: Any, selectedLead: String, lead_incharge: String, check: String) {

    var data: Any? = Any()
    var check: String? = ""
    var leadSelected: String? = ""
    var leadIncharge: String? = ""

    init {
        this.data = leadArray
        this.check = check
        this.leadSelected = selectedLead
        this.leadIncharge = lead_incharge
    }
}
