/*
 * Holds one record's account, billing address, contact and lead values, mostly as strings that
 * default to empty. Most billing fields are nullable, and two helper methods turn a null billing
 * code or district into an empty string.
 */
package com.melvivio.crm.Response.AuthResponse.AutoComplete

import java.util.ArrayList

class Data {

    var label:String ? = ""

    var acc_id_text_show:String = ""

    var acc_id:String = ""

    var acc_incharge:String ? = ""

    var billing_city:String ? = ""

    var billing_city_text_show:String ? = ""



    var billing_code:String ? = ""

    var billing_country:String ? = ""

    var billing_country_text_show:String ? = ""



    var billing_district:String ? = ""

    var billing_district_text_show:String ? = ""

    var billing_state:String ? = ""

    var billing_state_text_show:String ? = ""

    var id:String? = ""

    var name:String ? = ""

    var billing_street:String ? = ""

    var acc_type:String = ""

    var acc_type_text_show:String = ""

    var con_name:String = ""

    var model:String = ""

    var is_comment:Boolean = false

    var phone:String = ""

    var email:String = ""

    var con_type:String = ""

    var con_type_select:String = ""

    var con_id:String = ""

    var conversion_probability:String = ""

    var probable_purchase_date:String = ""

    var comment_length:String = ""

    var lead_status_val:String = ""

    var lead_status:String = ""

    var lead_quatation:String = ""

    var final_price:String = ""

    var value:String = ""

    var package_id:String = ""

    var cibil_score:String = ""

    var lead_incharge:String? = ""

    var profileimage:String? = ""

    /**
     * This nullable list of followers entries starts as null rather than empty, so readers must
     * check it before iterating.
     */
    var lead_followers_sales_array:ArrayList<followers> ? = null


    var daily_opd_count:String = ""

    var avg_bed_occ:String = ""

    var concurrent_users:String = ""

    var num_of_users:String = ""

    var bed_count:String = ""

    var is_deal : Boolean = false



    /**
     * Returns billing_code, or an empty string when it is null, so callers always get a non-null
     * value.
     */
    fun billingode(): String {
        return billing_code ?: ""
    }

    /**
     * Does the same for billing_district: a null district comes back as an empty string.
     */
    fun billingDistric() : String{
        return billing_district ?: ""
    }

}
