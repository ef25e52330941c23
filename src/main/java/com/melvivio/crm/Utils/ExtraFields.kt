/*
 * Appends fixed sections of Form entries to a list the caller supplies, and gives that same list
 * back. Each builder adds a "main_header" Form, then field Forms with an id, a field type (and
 * sometimes a sub type) and a shared set of flags. The company code is read from MyPreferences
 * once, when the object is built, and stored in getCompanyCode. Three of the four builders compare
 * that code with one value and return early after their first few entries, so that company gets a
 * shorter section. The order-lost builder skips this check. Because the list is changed in place,
 * calling a builder twice on one list appends its section twice.
 */
package com.melvivio.crm.Utils

import android.content.Context

import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Fields

import java.util.ArrayList

/**
 * The Context is used only to open MyPreferences in init and is not kept as a property, so
 * afterwards the object holds just the company code.
 */
class ExtraFields constructor(context: Context){
    /**
     * Public var that the three checking builders read each time they run, not when the object is
     * built. Changing it after construction changes which branch later calls take.
     */
    var getCompanyCode:String=""

    init {
        getCompanyCode=""
        // MyPreferences is created just for this one read and is not stored.
        MyPreferences(context).let {
            // Whatever getStringValues returns for the ccode key becomes the company code. The
            // builders only ever test it for exact equality.
            getCompanyCode=it.getStringValues(it.ccode)
            // Prints the loaded code to standard output, which on Android goes to logcat, each
            // time an ExtraFields is constructed.
            println("get Comapny Code $getCompanyCode")
        }
    }

    /**
     * Adds the detail-page Extra Data section: a header, then Account Type and File Number, then
     * more entries unless the company code matches. Example: with the matched code, a list of 10
     * entries comes back holding 13, and the last three are the header, direct_status and file_no.
     */
    fun addExtraFieldsInDetailPage(list:ArrayList<Form>):ArrayList<Form>
    {
        // The header Form gets type main_header and parameter=false but no id or field type. The
        // field entries below set parameter=true instead.
        var tempForm=Form()
        tempForm.name="Extra Data"
        tempForm.type="main_header"
        tempForm.parameter=false
        tempForm.required=false
        tempForm.inApp=true
        list.add(tempForm)

         // A fresh Form is needed for each entry because list.add stores the reference. Reusing
         // one object would make every added slot point to the same Form, and its last settings
         // would win.
         tempForm= Form()
        tempForm.name="Account Type"
        // field is nullable, so if a new Form has no field object this safe call does nothing and
        // throws nothing, and the type stays unset.
        tempForm.field?.setFieldType("text")
        // direct_status is the Account Type id in the detail-page, leads and deals builders alike.
        tempForm.id ="direct_status"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="File Number"
        tempForm.field?.setFieldType("text")
        tempForm.id ="file_no"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        // Exact, case-sensitive String.equals, so only the string ALLSUR-1 returns here. A
        // lower-case or padded code carries on into the longer section.
        if(getCompanyCode.equals("ALLSUR-1"))
            return list

         // Entries from here on are only reached when the company code differs from the matched
         // value. For the matched code the method has already returned after adding three entries.
         tempForm= Form()
        tempForm.name="Bedded"
        tempForm.field?.setFieldType("text")
        tempForm.id ="bedded"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        // Between builders the label changes ("Num Of Users" here, "No Of Users" in leads and
        // deals), but the id number_of_users stays the same.
        tempForm.name="Num Of Users"
        tempForm.field?.setFieldType("text")
        tempForm.id ="number_of_users"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="Total Recoverable"
        tempForm.field?.setFieldType("text")
        tempForm.id ="total_recoverable"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true

         tempForm= Form()
        tempForm.name="Total Received"
        tempForm.field?.setFieldType("text")
        tempForm.id ="total_paid"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true

         tempForm= Form()
        tempForm.name="Total OutStanding"
        tempForm.field?.setFieldType("text")
        tempForm.id ="total_outstanding"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true



         tempForm= Form()
        tempForm.name="Bad debt with reason "
        tempForm.field?.setFieldType("text")
        tempForm.id ="bad_dept"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


         tempForm= Form()
        tempForm.name="Next Payment Date"
        tempForm.field?.setFieldType("text")
        tempForm.id ="nex_payment_date"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


        return list;

    }


    /**
     * Lead version of the section: a header, then Account Type, Probability Type and Lead Code for
     * every company. When the code does not match, Gap Type, Allowed Visit Days, No Of Users,
     * Bedded, Payment Type, Product Version and Tech Type follow. Example: with the matched code,
     * an empty list comes back with four entries.
     */
    fun addExtraFieldsInDetailPageLeads(list:ArrayList<Form>):ArrayList<Form>
    {
        // This uses the same "Extra Data" header name as the other two Extra Data builders. A list
        // passed through more than one of them ends up with several headers of that name.
        var tempForm=Form()
        tempForm.name="Extra Data"
        tempForm.type="main_header"
        tempForm.parameter=false
        tempForm.required=false
        tempForm.inApp=true
        list.add(tempForm)



        tempForm= Form()
        tempForm.name="Product"
        tempForm.field?.setFieldType("text")
        tempForm.id ="Allowed Visit Days "
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true



        tempForm= Form()
        tempForm.name="Account Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="direct_status"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)



        tempForm= Form()
        tempForm.name="Probability Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="lead_type_probable_text"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Lead Code"
        tempForm.field?.setFieldType("text")
        // Lead Code uses the id user_code, which is the same id the deals builder gives Deal Code.
        // Only the label differs.
        tempForm.id ="user_code"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        // This is the same exact-match cutoff as the detail-page builder. Entries above it appear
        // for every company, and entries below it only for other codes.
        if(getCompanyCode.equals("ALLSUR-1"))
            return list

        // Gap Type (is_gap) is added only in this lead builder, and only past the cutoff.
        tempForm= Form()
        tempForm.name="Gap Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="is_gap"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        tempForm= Form()
        tempForm.name="Allowed Visit Days "
        tempForm.field?.setFieldType("text")
        tempForm.id ="visit_days"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="File Number"
        tempForm.field?.setFieldType("text")
        tempForm.id ="file_no"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true



        tempForm= Form()
        tempForm.name="No Of Users "
        tempForm.field?.setFieldType("text")
        tempForm.id ="number_of_users"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)



        tempForm= Form()
        tempForm.name="Bedded"
        tempForm.field?.setFieldType("text")
        tempForm.id ="bedded"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        tempForm= Form()
        tempForm.name="Payment Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="payment_type"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Product Version"
        tempForm.field?.setFieldType("text")
        tempForm.id ="product_version"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Tech Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="tech_type"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)



        return list;

    }
    /**
     * Adds an Order Lost Information section: a header plus eight field entries, nine in total,
     * with no company-code check, so every company gets the same section. Example: a list of 20
     * entries comes back with 29.
     */
    fun addOrderLostFieldsLeads(list:ArrayList<Form>):ArrayList<Form>
    {
        var tempForm=Form()
        tempForm.name="Order Lost Information"
        tempForm.type="main_header"
        tempForm.parameter=false
        tempForm.required=false
        tempForm.inApp=true
        list.add(tempForm)

        tempForm= Form()
        tempForm.name="Date of Order Lost"
        tempForm.field?.setFieldType("text")
        // A sub type is set on top of the field type. The sub types in this builder are date,
        // competitors, contact and select, and the other entries leave it unset.
        tempForm.field?.setFieldSubType("date")
        tempForm.id ="lead_lost_date"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        tempForm= Form()
        tempForm.name="Competitor"
        // The autocomplete entries are Competitor (sub type competitors), Competitor Product Model
        // (no sub type) and Competitor Contact (sub type contact). Calling the sub type setter
        // after the id, as here, gives the same result as calling it before.
        tempForm.field?.setFieldType("autocomplete")
        tempForm.id ="lead_lost_competitor"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.field?.setFieldSubType("competitors")
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Product Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="lead_comp_prodtype"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="Competitor Product Model"
        tempForm.field?.setFieldType("autocomplete")
        tempForm.id ="lead_comp_prodmodel"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="Competitor Price"
        tempForm.field?.setFieldType("text")
        tempForm.id ="lead_comp_price"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="Competitor Contact (Sales)"
        tempForm.field?.setFieldType("autocomplete")
        tempForm.id ="lead_comp_contact"
        tempForm.field?.setFieldSubType("contact")
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


         tempForm= Form()
        tempForm.name="TPC Involved"
        tempForm.field?.setFieldType("text")
        tempForm.id ="lead_lost_tpc"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)




         tempForm= Form()
        tempForm.name="Order Lost Reason Type"
        tempForm.field?.setFieldType("text")
        // Reason Type keeps the base type text and gets the sub type select.
        tempForm.field?.setFieldSubType("select")
        tempForm.id ="lead_lost_reason_type"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        // Returns the list object it was given, now nine entries longer.
        return list
    }
    /**
     * Deal version of the section: a header, then Account Type and Deal Code for every company.
     * When the code does not match, Bedded, Allowed Visit Days, No Of Users, Payment Type, Product
     * Version and Tech Type follow. Example: with the matched code, an empty list comes back with
     * three entries.
     */
    fun addExtraFieldsInDetailPageDeals(list:ArrayList<Form>):ArrayList<Form>
    {

        var tempForm=Form()
        tempForm.name="Extra Data"
        tempForm.type="main_header"
        tempForm.parameter=false
        tempForm.required=false
        tempForm.inApp=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Bedded"
        tempForm.field?.setFieldType("text")
        tempForm.id ="bedded"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


        tempForm= Form()
        tempForm.name="Account Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="direct_status"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Deal Code"
        tempForm.field?.setFieldType("text")
        tempForm.id ="user_code"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)



        // With the matched code, Account Type and Deal Code are the only fields this deals section
        // shows under its header.
        if(getCompanyCode.equals("ALLSUR-1"))
            return list

        tempForm= Form()
        tempForm.name="Product"
        tempForm.field?.setFieldType("text")
        tempForm.id ="Allowed Visit Days "
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true




        tempForm= Form()
        tempForm.name="Probability Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="lead_status"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true



        // This Bedded entry sits past the cutoff, so with the matched code the deals section has
        // no Bedded entry.
        tempForm= Form()
        tempForm.name="Bedded"
        tempForm.field?.setFieldType("text")
        tempForm.id ="bedded"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)



         tempForm= Form()
        tempForm.name="AMC"
        tempForm.field?.setFieldType("text")
        tempForm.id ="amc"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true



         tempForm= Form()
        tempForm.name="Amc Amount"
        tempForm.field?.setFieldType("text")
        tempForm.id ="amc_amount"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


         tempForm= Form()
        tempForm.name="Amc Status"
        tempForm.field?.setFieldType("text")
        tempForm.id ="amc_status"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


         tempForm= Form()
        tempForm.name="Amc Expire"
        tempForm.field?.setFieldType("text")
        tempForm.id ="amc_expire"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true

         tempForm= Form()
        tempForm.name="Deal Actual Start Date"
        tempForm.field?.setFieldType("text")
        tempForm.id ="deal_actual_start_date"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true

         tempForm= Form()
        tempForm.name="Deal Actual End Date"
        tempForm.field?.setFieldType("text")
        tempForm.id ="deal_actual_end_date"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true

        // visit_days is the Allowed Visit Days id both here and in the lead builder.
        tempForm= Form()
        tempForm.name="Allowed Visit Days "
        tempForm.field?.setFieldType("text")
        tempForm.id ="visit_days"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

         tempForm= Form()
        tempForm.name="Amc Period (Month)"
        tempForm.field?.setFieldType("text")
        tempForm.id ="amc_period"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true


        tempForm= Form()
        tempForm.name="No Of Users"
        tempForm.field?.setFieldType("text")
        tempForm.id ="number_of_users"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        // Payment Type, Product Version and Tech Type end the section in the same order and with
        // the same ids as the lead builder.
        tempForm= Form()
        tempForm.name="Payment Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="payment_type"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Product Version"
        tempForm.field?.setFieldType("text")
        tempForm.id ="product_version"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)


        tempForm= Form()
        tempForm.name="Tech Type"
        tempForm.field?.setFieldType("text")
        tempForm.id ="tech_type"
        tempForm.parameter=true
        tempForm.required=false
        tempForm.inApp=true
        tempForm.hideinEdit=true
        tempForm.totallyDisabled=true
        list.add(tempForm)

        // Returns the caller's own list, so a caller that kept its reference already sees every
        // entry added.
        return list;


    }

}
