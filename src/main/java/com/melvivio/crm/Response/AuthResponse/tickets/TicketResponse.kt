/*
 * Models a nested ticket result: TicketResponse holds upperHits, whose hits list holds LowerHits
 * entries, each wrapping one source record of ticket fields. Reaching a ticket field means walking
 * hits, then hits, then _source, and all three links are nullable.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

import java.util.ArrayList

class TicketResponse {
    var hits: upperHits? = null
        private set

    /**
     * Some fields start as an empty string and others as null, so presence checks must treat both
     * as missing.
     */
    class source {
        var u_dataid: String? = null
        var stage_name: String? = ""
        var status: String? = ""
        var stage: String? = ""
        var createon: String? = ""
        var acc_id_text_show: String? = ""
        var description: String? = ""
        var attachment: String? = ""
        var gap_prority: String? = ""
        var gap_module: String? = ""
        var createdon: String? = ""
        var u_dataid_text_show: String? = ""
        var uc_code: String? = ""
        /**
         * Private-setter fields like this one are read-only outside the class; type, amc_status,
         * gap_requirement and the last four fields stay writable.
         */
        var ticket_priority: String? = null
            private set
        var ticket_type: String? = null
            private set
        var ticket_class: String? = null
            private set
        var type: String? = null
        var ticket_module: String? = null
            private set
        var user_code: String? = null
            private set
        var gap_id: String? = null
            private set
        var gap_title: String? = null
            private set
        var acc_id: String? = null
            private set
        var amc_status: String? = null
        var ticket_title: String? = null
            private set
        var ticket_id: String? = null
            private set
        var gap_type: String? = null
            private set
        var gap_category: String? = null
            private set
        var gap_cost: String? = null
            private set
        var stage_text_show: String? = null
            private set
        var gap_requirement: String? = null
        var createby: String? = null
            private set
        var close_date: String? = null
            private set
        var time_estimate: String? = null
            private set
        var due_date: String? = null
        var lastupdated: String? = null
        var lead_id: String? = null
        var lead_id_text_show: String? =""
    }

    /**
     * _source may be null even when this element exists.
     */
    class LowerHits {
        var _source: source? = null
            private set
    }

    /**
     * The list starts null, so handle null and empty alike.
     */
    class upperHits {
        var hits: ArrayList<LowerHits>? = null
            private set
    }
}
