/*
 * Holds the app's shared key strings, service base addresses and helper routines in one class,
 * whose only instance state is a set of mutable fields with starting values. File extensions are
 * lowercased and mapped to drawable icons or an image check, and files and links are opened
 * through ACTION_VIEW intents. Several builders return FormFieldEntity lists that pair a server
 * field name with a display label, and getFieldValue picks one of those lists by slug and looks a
 * key up in it. Other builders save fixed grid columns, each with a slug, a position and a
 * generated id, through a FormFieldDao, and every call saves a new set of rows.
 */
package com.melvivio.crm.Utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.melvivio.crm.R
import com.melvivio.crm.WebApi.CreateFolderApi
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Every member here is an instance member, so each Constant() gets its own copy of the var fields.
 * A value assigned to fileUrl or refreshDetail on one instance is not seen by code holding a
 * different instance.
 */
class Constant {
    private var createFolderApi: CreateFolderApi? = null
    /**
     * Starts false and is a plain per-instance var. Callers that set it and callers that read it
     * must share the same Constant instance for the change to be seen.
     */
    var refreshDetail = false
    /**
     * Declared as var, so any holder of this instance can point it elsewhere at run time. Unlike
     * the base addresses below, this value and folderUrl carry no trailing slash, so any path
     * joined to them has to supply its own leading slash.
     */
    var fileUrl = "http://172.16.0.60:8082"
    var folderUrl = "http://172.16.0.60:9393"
    /**
     * Posting, reading, tickets and the .NET API each have a separate base address on its own host
     * or port. All four of these values end with a slash, so relative paths appended to them must
     * not start with one.
     */
    var baseUrlPost = "https://crm.example:8484/"
    var baseUrlGet = "https://crm.example:8081/"
    var baseUrlGetTicket = "https://crm.example:8686/"
    var baseUrlGetDotNet =
        "https://erpapi.example/"
    /**
     * Like fileUrl, this address has no trailing slash, and it uses plain http where the base
     * addresses above use https.
     */
    var baseUrlDotNetIMAGE = "http://172.16.0.136"

    var service_value = "localhost"
    var service_value1 = "ab"
    var service_value2 = "ab"
    /**
     * From here on, most members are fixed key strings. Callers store and look values up by the
     * string text, not by the Kotlin property name. Renaming a property is harmless, but changing
     * its text breaks any reader that still uses the old text.
     */
    val slugValue = "slug_value"
    val product = "product"
    val leadId = "lead_id"
    val leadstatusnew = "lead_status"
    /**
     * This is an Int code, not a key string. Its value has to stay distinct from any other code
     * compared in the same place, such as CREATE_PDF_REQUEST at 10111.
     */
    val ORDERLOST = 11101
    /**
     * Unlike its neighbours this key is a var, so reassigning it changes the key text for every
     * later reader of this instance. A writer and a reader that use different instances would
     * still agree on the starting text.
     */
    var itemBundle = "item_bundle"
    val isForWtp = "is_wtp"
    val wtpDate = "wtp_date"
    /**
     * The stored text is wp_user_activity, which differs from the property name. Any reader
     * outside Kotlin that matches the text directly must use wp_user_activity exactly.
     */
    val wtpUserActivity = "wp_user_activity"
    val dataPreviousData = "previous_screen_data"
    val dataPreviousDataActivity = "previous_screen_data_activity"
    val dataPreviousIsDealOrNot = "check_is_deal_or_not"
    val lead_inchargeID = "lead_incharge"
    val jobDetId = "job_detail_id"
    val rep_code = "rep_code"
    val rep_id = "rep_id"
    val itemId = "item_id"
    val itemUrl = "item_url"
    val itemName = "title_name"
    val docTypeIs = "DocType"
    val docCount = "DocCount"
    val itemPhone = "item_phone"
    val itemEmail = "item_email"
    val itemFillID = "fill_id"
    val itemSenior = "senior"
    val fromExternal = "from_external"
    /**
     * Both the sender and the receiver must use this same text for the user name value to be
     * found.
     */
    val itemUserName = "item_user_name"                     // For User Name
    val singleDocument = "single_document"
    val ticketItem = "ticket_item"
    val gapItem = "gap_item"
    val isFirstTimeLogin = "first_time_login"
    val wpAwaitingApproval = "my_wp_and_approval_awaiting_case"
    val comeFrom = "redirection_from"
    /**
     * Also an Int code, distinct from ORDERLOST. A handler that compares incoming codes can tell
     * the two apart only while they keep different values.
     */
    val CREATE_PDF_REQUEST = 10111
    /**
     * These three keys differ only in their text, so the exact string decides which form fetch a
     * listener reacts to. The order-lost key keeps its spelling as written, and listeners must
     * match that spelling.
     */
    val eventFetchDynamicFormServer = "fetch_dynamic_form"
    val eventFetchAddNewDynamicFormServer = "fetch_dynamic_form_new"
    val orderLostdynamic = "fetch_ordelost_form_new" // Order Lost form

    fun getParticularImage(extension: String): Int {
        return when ((extension).lowercase(Locale.getDefault())) {
            "pdf" -> R.drawable.ic_pdf_cust
            "doc", "docx" -> R.drawable.ic_doc_cust
            "txt" -> R.drawable.ic_txt
            "csv" -> R.drawable.ic_csv
            "xls", "xlsx" -> R.drawable.ic_xls
            "ppt", "pptx" -> R.drawable.ic_ppt
            "mp4", "3gp", "webm" -> R.drawable.ic_avi
            "png" -> R.drawable.ic_png
            "jpg", "jpeg" -> R.drawable.ic_jpg
            "mp3", "wma", "wav" -> R.drawable.ic_mp3
            "gif" -> R.drawable.ic_gif
            else -> {
                // This branch catches any unlisted extension, including one that still carries its
                // dot or a full file name instead of an extension.
                R.drawable.ic_unknown
            }

        }
    }

    /**
     * Accepts the same extensions as getParticularImage. Documents and gif map to large drawables,
     * but video, png, jpg and audio reuse the small icons. Add any new extension to both methods
     * so the small and large views agree.
     */
    fun getParticularImageBig(extension: String): Int {
        return when ((extension).lowercase(Locale.getDefault())) {
            "pdf" -> R.drawable.pdf_big
            "doc", "docx" -> R.drawable.doc_big
            "txt" -> R.drawable.txt_big
            "csv" -> R.drawable.cvs_big
            "xls", "xlsx" -> R.drawable.xls_big
            "ppt", "pptx" -> R.drawable.ppt_big
            "mp4", "3gp", "webm" -> R.drawable.ic_avi
            "png" -> R.drawable.ic_png
            "jpg", "jpeg" -> R.drawable.ic_jpg
            "mp3", "wma", "wav" -> R.drawable.ic_mp3
            "gif" -> R.drawable.gif_big

            else -> {
                R.drawable.ic_unknown
            }

        }
    }

    /**
     * Returns true only for png, jpg and jpeg, matched case-insensitively as above. gif returns
     * false even though both icon methods give it its own drawable.
     */
    fun checkImageIsnotImage(extension: String): Boolean {
        return when ((extension).lowercase(Locale.getDefault())) {
            "png" -> true
            "jpg", "jpeg" -> true
            else -> false
        }
    }

    // For opening a URL in the browser
    fun openBrowser(context: Context, link: String) {
        // The parameter is shadowed by a local var so that the scheme can be added without
        // changing the caller's string.
        var link = link
        if (!link.startsWith("http://") && !link.startsWith("https://")) link = "http://$link"
        val uris = Uri.parse(link)
        val intents = Intent(Intent.ACTION_VIEW, uris)
        // Nothing is caught here, unlike in OpenParticularFile. If no activity can handle the view
        // intent, the exception from startActivity goes to the caller.
        context.startActivity(intents)
    }

    // for making the central way to fetching media file

    fun getOutputMediaFileUri(): Uri {
        return Uri.fromFile(getOutputMediaFile())
    }

    fun getOutputMediaFile(): File {
        // On Android R and later the folder sits under the public Documents directory. Earlier
        // versions put it at the root of external storage. In both cases the subfolder path is
        // CRM/Camera.
        val mediaStorageDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "CRM/Camera"
            )
        } else {
            File(Environment.getExternalStorageDirectory(), "CRM/Camera")
        }
        // When mkdirs fails, a single-level mkdir is tried next. Neither result is checked, so the
        // path is returned either way, and the file only comes into being when a caller writes to
        // it.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir.mkdir()
            }
        }
        // The name carries the full date and the time down to the millisecond, e.g. 5 March 2024
        // at 14:07:09.123 gives "Attachment 20240305_140709123.jpg".
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
        // The name contains a space between "Attachment" and the timestamp. Two calls within the
        // same millisecond produce the same name and therefore the same File.
        return File(mediaStorageDir.path + File.separator + "Attachment " + timeStamp + ".jpg")
    }

    /**
     * Builds a new list of eleven name and label pairs on every call and saves nothing. Only name
     * and customLabel are set on each entry. getFieldValue uses this list for the visits, calls,
     * others, email and vc slugs.
     */
    fun addMoreFieldForActivity(): java.util.ArrayList<FormFieldEntity> {
        val finalList = ArrayList<FormFieldEntity>()
        val list1 = FormFieldEntity()
        list1.customLabel = "Activity Status"
        list1.name = "activity_ongoing_status"
        finalList.add(list1)
        val list2 = FormFieldEntity()
        list2.customLabel = "WP Status"
        list2.name = "activity_wtp_status"
        finalList.add(list2)
        val list3 = FormFieldEntity()
        list3.customLabel = "Activity Type"
        list3.name = "activity_type"
        finalList.add(list3)
        val list4 = FormFieldEntity()
        list4.customLabel = "Created By"
        // Keys must match the field names exactly. This list uses createby and createon, while the
        // competitor list uses createdby, so the same label can sit under different names in
        // different lists.
        list4.name = "createby"
        finalList.add(list4)
        val list5 = FormFieldEntity()
        list5.customLabel = "Company"
        list5.name = "uc_name"
        finalList.add(list5)
        val list6 = FormFieldEntity()
        list6.customLabel = "Created"
        list6.name = "createon"
        finalList.add(list6)
        val list7 = FormFieldEntity()
        list7.customLabel = "Week"
        list7.name = "week"
        finalList.add(list7)
        val list8 = FormFieldEntity()
        list8.customLabel = "Reschedule Count"
        list8.name = "rescheduled_count"
        finalList.add(list8)
        val list9 = FormFieldEntity()
        list9.customLabel = "Year"
        list9.name = "year"
        finalList.add(list9)
        val list10 = FormFieldEntity()
        list10.customLabel = "Modified"
        list10.name = "updateon"
        finalList.add(list10)
        val list11 = FormFieldEntity()
        list11.customLabel = "Gist of Discussion"
        list11.name = "gist_of_discussion"
        finalList.add(list11)
        return finalList
    }

    // Returns the custom label for a key of the given slug, or the key itself when none is found
    fun getFieldValue(code: String, key: String, slugValue: String): String {
        // The list stays empty when no branch matches. In that case the final lookup finds nothing
        // and the key itself is returned.
        var list = ArrayList<FormFieldEntity>()
        // Writes the slug to standard output on every call.
        println("Slug values in Constants Get Field $slugValue")

        // Slugs are compared exactly and case-sensitively, so "Accounts" matches nothing here and
        // falls back to the key.
        if (slugValue == "accounts") {
            // The code argument reaches only the account, lead and deal builders, which use it to
            // add extra entries. The contact, competitor and activity lists ignore it.
            list = addMoreFieldForAccounts(code)
        } else if (slugValue == "leads") {
            list = addMoreFieldForLeads(code)
        } else if (slugValue == "deals") {
            list = addMoreFieldForDeals(code)
        } else if (slugValue == "contacts") {
            list = addMoreFieldForContacts()
        } else if (slugValue == "competitors") {
            list = addMoreFieldForCompetitor()
        } else if (slugValue == "visits" || slugValue == "calls" || slugValue == "others" || slugValue == "email" || slugValue == "vc") {
            list = addMoreFieldForActivity()
        }
        // returning key when not found the key other wise returning customLabel
        return list.firstOrNull { it.name == key }?.customLabel?.ifEmpty { key } ?: key
    }

    /**
     * For Converting HTML String into a Spanned
     */
    @Suppress("DEPRECATION")
    fun fromHtml(str: String): Spanned {
        // On Android N and later, FROM_HTML_MODE_LEGACY is used. That mode parses the same way as
        // the older single-argument call used below N.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(str)
        }
    }

    /**
     * Matches subItem only as a whole word delimited by whitespace or line edges. Source "red
     * blue" with subItem "blue" is true, but "blueish" and "blue," are false, because a comma is
     * not whitespace. The pattern is compiled on every call.
     */
    fun isContainTag(source: String, subItem: String): Boolean {
        // for matching the exact word in the string
        val pattern = "(?m)(^|\\s)" + Pattern.quote(subItem) + "(\\s|$)"
        val p = Pattern.compile(pattern)
        val m = p.matcher(source)
        return m.find()
    }

    // Adding  some more fields with their custom labels of Accounts
    fun addMoreFieldForAccounts(ccode: String): java.util.ArrayList<FormFieldEntity> {
        // Returns 18 entries for any code, plus two more when ccode equals ALLRIS-2, for 20 in
        // total. The local variable names do not describe their entries, so go by the name and
        // label strings. For example, company holds owner_email.
        val finalList = ArrayList<FormFieldEntity>()
        val name = FormFieldEntity()
        name.customLabel = "Account Incharge Sales"
        name.name = "account_incharge_sales"
        finalList.add(name)
        val number = FormFieldEntity()
        number.customLabel = "Account Incharge Service"
        number.name = "account_incharge_services"
        finalList.add(number)
        val company = FormFieldEntity()
        company.customLabel = "Owner Email"
        company.name = "owner_email"
        finalList.add(company)
        val stage = FormFieldEntity()
        stage.customLabel = "Owner Phone"
        stage.name = "owner_contact"
        finalList.add(stage)
        val owner = FormFieldEntity()
        owner.customLabel = "Owner"
        owner.name = "acc_owner"
        finalList.add(owner)
        val createdby = FormFieldEntity()
        createdby.customLabel = "Company Name"
        createdby.name = "uc_name"
        finalList.add(createdby)
        val code = FormFieldEntity()
        code.customLabel = "Account Code"
        code.name = "user_code"
        // user_code is labelled Account Code here, Lead Code in the lead list and Deal Code in the
        // deal list. The label returned depends on which slug's list is searched.
        finalList.add(code)
        val createddate = FormFieldEntity()
        createddate.customLabel = "Created"
        createddate.name = "createdate"
        finalList.add(createddate)
        val leads = FormFieldEntity()
        leads.customLabel = "Leads"
        leads.name = "leads"
        finalList.add(leads)
        val deals = FormFieldEntity()
        deals.customLabel = "Deals"
        deals.name = "deals"
        finalList.add(deals)
        val gapreports = FormFieldEntity()
        gapreports.customLabel = "Gap-Reports"
        gapreports.name = "gapreports"
        finalList.add(gapreports)
        val tasks = FormFieldEntity()
        tasks.customLabel = "Tasks"
        tasks.name = "tasks"
        finalList.add(tasks)
        val tickets = FormFieldEntity()
        tickets.customLabel = "Tickets"
        tickets.name = "tickets"
        finalList.add(tickets)
        val fileno = FormFieldEntity()
        fileno.customLabel = "File No."
        fileno.name = "file_no"
        finalList.add(fileno)
        val directstatus = FormFieldEntity()
        directstatus.customLabel = "Account Type"
        directstatus.name = "direct_status"
        finalList.add(directstatus)
        val nextvisitdate = FormFieldEntity()
        nextvisitdate.customLabel = "Next Visit Date"
        nextvisitdate.name = "next_visit_date"
        finalList.add(nextvisitdate)
        val ratings = FormFieldEntity()
        ratings.customLabel = "Rating"
        ratings.name = "rating"
        finalList.add(ratings)
        val modified = FormFieldEntity()
        modified.customLabel = "Modified"
        modified.name = "updateon"
        finalList.add(modified)
        // The comparison is exact and case-sensitive. The extra entries are appended after
        // Modified, so they come last in the list.
        if (ccode == "ALLRIS-2") {
            val bedded = FormFieldEntity()
            bedded.customLabel = "Bedded"
            bedded.name = "bedded"
            finalList.add(bedded)
            val numofusers = FormFieldEntity()
            numofusers.customLabel = "Num of users"
            numofusers.name = "number_of_users"
            finalList.add(numofusers)
        }
        return finalList
    }

    // Adding  some more fields with their custom labels of Leads

    fun addMoreFieldForLeads(ccode: String): java.util.ArrayList<FormFieldEntity> {
        // Returns 18 entries, or 25 when ccode equals ALLRIS-2. Each call builds a new list, and
        // nothing is saved.
        val finalList = ArrayList<FormFieldEntity>()
        val ratings = FormFieldEntity()
        ratings.customLabel = "Rating"
        ratings.name = "rating"
        finalList.add(ratings)
        val lead = FormFieldEntity()
        lead.customLabel = "Lead"
        // The deal list uses the same name, package_text_show, with the label Deal. getFieldValue
        // returns Lead or Deal for it depending on the slug.
        lead.name = "package_text_show"
        finalList.add(lead)
        val probabletype = FormFieldEntity()
        probabletype.customLabel = "Probability Type"
        probabletype.name = "lead_type_probable_text"
        finalList.add(probabletype)
        val aco = FormFieldEntity()
        aco.customLabel = "Owner"
        aco.name = "acc_owner"
        finalList.add(aco)
        val p1 = FormFieldEntity()
        p1.customLabel = "Primary Contact"
        p1.name = "con_name"
        finalList.add(p1)
        val p2 = FormFieldEntity()
        p2.customLabel = "Primary Phone"
        p2.name = "phone"
        finalList.add(p2)
        val p3 = FormFieldEntity()
        p3.customLabel = "Primary Email"
        p3.name = "email"
        finalList.add(p3)
        val accOwner = FormFieldEntity()
        accOwner.customLabel = "Owner Phone"
        accOwner.name = "owner_contact"
        finalList.add(accOwner)
        val p4 = FormFieldEntity()
        p4.customLabel = "Owner Email"
        p4.name = "owner_email"
        finalList.add(p4)
        val directstatus = FormFieldEntity()
        directstatus.customLabel = "Account Type"
        directstatus.name = "direct_status"
        finalList.add(directstatus)
        val associated = FormFieldEntity()
        associated.customLabel = "Associated"
        associated.name = "associated"
        finalList.add(associated)
        val code = FormFieldEntity()
        code.customLabel = "Lead Code"
        code.name = "user_code"
        finalList.add(code)
        val createddate = FormFieldEntity()
        createddate.customLabel = "Created"
        createddate.name = "createdate"
        finalList.add(createddate)
        val modified = FormFieldEntity()
        modified.customLabel = "Modified"
        modified.name = "updateon"
        finalList.add(modified)
        // Next Activity
        val nextactivity = FormFieldEntity()
        nextactivity.customLabel = "Next Activity"
        nextactivity.name = "next_activity"
        finalList.add(nextactivity)
        val visitcount = FormFieldEntity()
        visitcount.customLabel = "Visit Count"
        visitcount.name = "visit_count"
        finalList.add(visitcount)
        val callcount = FormFieldEntity()
        callcount.customLabel = "Call Count"
        callcount.name = "call_count"
        finalList.add(callcount)
        val lastactivity = FormFieldEntity()
        lastactivity.customLabel = "Last Activity"
        lastactivity.name = "last_activity"
        finalList.add(lastactivity)
        // Adds seven entries for this code. bedded and number_of_users also appear in the account
        // list under that code, but here number_of_users is labelled Number of users instead of
        // Num of users.
        if (ccode == "ALLRIS-2") {
            val paymentType = FormFieldEntity()
            paymentType.customLabel = "Payment Type"
            paymentType.name = "payment_type"
            finalList.add(paymentType)
            val allowedVisitDays = FormFieldEntity()
            allowedVisitDays.customLabel = "Allowed Visit Days"
            allowedVisitDays.name = "visit_days"
            finalList.add(allowedVisitDays)
            val bedded = FormFieldEntity()
            bedded.customLabel = "Bedded"
            bedded.name = "bedded"
            finalList.add(bedded)
            val techType = FormFieldEntity()
            techType.customLabel = "Tech Type"
            techType.name = "tech_type"
            finalList.add(techType)
            val productVersion = FormFieldEntity()
            productVersion.customLabel = "Product Version"
            productVersion.name = "product_version"
            finalList.add(productVersion)
            val numberOfUsers = FormFieldEntity()
            numberOfUsers.customLabel = "Number of users"
            numberOfUsers.name = "number_of_users"
            finalList.add(numberOfUsers)
            val isGap = FormFieldEntity()
            // The name is set before the label here. The order of the assignments makes no
            // difference, because the entry is only added afterwards.
            isGap.name = "is_gap"
            isGap.customLabel = "Gap Type"
            finalList.add(isGap)
        }
        return finalList
    }

    // Adding  some more fields with their custom labels of Deals

    fun addMoreFieldForDeals(ccode: String): ArrayList<FormFieldEntity> {
        // There are 19 base entries. ALLSUR-1 puts one entry in front of them, and ALLRIS-2
        // appends 14 at the end, giving 33 for that code. The entry added for ALLSUR-1 has a
        // numeric string as its name. A lookup finds it only when the key is exactly that string.
        val finalList = ArrayList<FormFieldEntity>()
        // Because this entry is added before all the others, it is always first for ALLSUR-1. Code
        // that reads entries by index sees every other position shifted by one.
        if (ccode == "ALLSUR-1") {
            val dealId = FormFieldEntity()
            dealId.customLabel = "Deal Id"
            dealId.name = "1001548493360"
            finalList.add(dealId)
        }
        val dealName = FormFieldEntity()
        dealName.customLabel = "Deal"
        dealName.name = "package_text_show"
        finalList.add(dealName)
        val code = FormFieldEntity()
        code.customLabel = "Deal Code"
        code.name = "user_code"
        finalList.add(code)
        val profit = FormFieldEntity()
        profit.customLabel = "Profit"
        profit.name = "profit"
        finalList.add(profit)
        val rating = FormFieldEntity()
        rating.customLabel = "Rating"
        rating.name = "rating"
        finalList.add(rating)
        val deal_assigned_to = FormFieldEntity()
        deal_assigned_to.customLabel = "Deal Incharge Service"
        deal_assigned_to.name = "lead_incharge_service"
        finalList.add(deal_assigned_to)
        val owner_phone = FormFieldEntity()
        owner_phone.customLabel = "Owner Phone"
        owner_phone.name = "owner_contact"
        finalList.add(owner_phone)
        val aco = FormFieldEntity()
        aco.customLabel = "Owner"
        aco.name = "acc_owner"
        finalList.add(aco)
        val owner_email = FormFieldEntity()
        owner_email.customLabel = "Owner Email"
        owner_email.name = "owner_email"
        finalList.add(owner_email)
        val directstatus = FormFieldEntity()
        directstatus.customLabel = "Account Type"
        directstatus.name = "direct_status"
        finalList.add(directstatus)
        val p1 = FormFieldEntity()
        p1.customLabel = "Primary Contact"
        p1.name = "con_name"
        finalList.add(p1)
        val p2 = FormFieldEntity()
        p2.customLabel = "Primary Phone"
        p2.name = "phone"
        finalList.add(p2)
        val p3 = FormFieldEntity()
        p3.customLabel = "Primary Email"
        p3.name = "email"
        finalList.add(p3)
        // Despite the variable name, this entry is createdate with the label Created, the same
        // pair used in the account and lead lists.
        val createdby = FormFieldEntity()
        createdby.customLabel = "Created"
        createdby.name = "createdate"
        finalList.add(createdby)
        val ratings = FormFieldEntity()
        ratings.customLabel = "Rating"
        ratings.name = "rating"
        finalList.add(ratings)
        val associated = FormFieldEntity()
        associated.customLabel = "Associated"
        associated.name = "associated"
        finalList.add(associated)
        val modified = FormFieldEntity()
        // Deals label updateon as Modify, while the account, lead, contact and competitor lists
        // say Modified.
        modified.customLabel = "Modify"
        modified.name = "updateon"
        finalList.add(modified)
        val visits = FormFieldEntity()
        visits.customLabel = "Visit Count"
        visits.name = "visit_count"
        finalList.add(visits)
        val calls = FormFieldEntity()
        calls.customLabel = "Call Count"
        calls.name = "call_count"
        finalList.add(calls)
        val tickets = FormFieldEntity()
        tickets.customLabel = "Tickets"
        // Deals use ticket_count for the ticket total, while the account list uses the name
        // tickets.
        tickets.name = "ticket_count"
        finalList.add(tickets)
        // Appends 14 entries in this order: start and end dates, six amc fields, then payment
        // type, users, visit days, bedded, product version and tech type.
        if (ccode == "ALLRIS-2") {
            val actual_start_date = FormFieldEntity()
            actual_start_date.customLabel = "Deal Actual Start Date"
            actual_start_date.name = "deal_actual_start_date"
            finalList.add(actual_start_date)
            val deal_actual_end_date = FormFieldEntity()
            deal_actual_end_date.customLabel = "Deal Actual End Date"
            deal_actual_end_date.name = "deal_actual_end_date"
            finalList.add(deal_actual_end_date)
            val amc = FormFieldEntity()
            amc.customLabel = "Amc"
            amc.name = "amc"
            finalList.add(amc)
            val amc_credit_hours = FormFieldEntity()
            amc_credit_hours.customLabel = "Amc Credit Hours"
            amc_credit_hours.name = "amc_credit_hours"
            finalList.add(amc_credit_hours)
            val amc_percent = FormFieldEntity()
            amc_percent.customLabel = "Amc (%)"
            amc_percent.name = "amc_percent"
            finalList.add(amc_percent)
            val amc_period = FormFieldEntity()
            amc_period.customLabel = "Amc Period"
            amc_period.name = "amc_period"
            finalList.add(amc_period)
            val amc_amount = FormFieldEntity()
            amc_amount.customLabel = "Amc Amount"
            amc_amount.name = "amc_amount"
            finalList.add(amc_amount)
            val amc_expire = FormFieldEntity()
            amc_expire.customLabel = "Amc Expire"
            amc_expire.name = "amc_expire"
            finalList.add(amc_expire)
            val payment_type = FormFieldEntity()
            payment_type.customLabel = "Payment Type"
            payment_type.name = "payment_type"
            finalList.add(payment_type)
            val number_of_users = FormFieldEntity()
            number_of_users.customLabel = "Num Of Users"
            number_of_users.name = "number_of_users"
            finalList.add(number_of_users)
            val visit_days = FormFieldEntity()
            visit_days.customLabel = "Allowed Visit Days"
            visit_days.name = "visit_days"
            finalList.add(visit_days)
            val bedded = FormFieldEntity()
            bedded.customLabel = "Bedded"
            bedded.name = "bedded"
            finalList.add(bedded)
            val product_version = FormFieldEntity()
            product_version.customLabel = "Product Version"
            product_version.name = "product_version"
            finalList.add(product_version)
            val tech_type = FormFieldEntity()
            tech_type.customLabel = "Tech Type"
            tech_type.name = "tech_type"
            finalList.add(tech_type)
        }
        return finalList
    }

    /**
     * For Saving Service data Against Every key
     */
    fun addMoreFieldForService(
        formDao: FormFieldDao
    ): ArrayList<FormFieldEntity> {
        // Builds 46 entries. Each one is added to the returned list and then saved through formDao
        // before the next one is built, so the list order matches the save order. No slug,
        // position or id is set here, unlike the grid helpers. Every call saves all of them again.
        // If a save throws partway through, the earlier entries are already saved and no list is
        // returned.
        val finalList = ArrayList<FormFieldEntity>()
        // title
        val title = FormFieldEntity()
        title.customLabel = "Title"
        title.name = "title"
        finalList.add(title)
        // The names in this list follow the service records' PascalCase field names, not the
        // snake_case names used in the CRM lists. getFieldValue has no branch that reads them.
        formDao.saveFormInDatabase(title)
        // ticket purpose
        val tickepurpose = FormFieldEntity()
        tickepurpose.customLabel = "Ticket purpose"
        tickepurpose.name = "SrvJCTypeDescription"
        finalList.add(tickepurpose)
        formDao.saveFormInDatabase(tickepurpose)
        // Activity Start Date
        val activitystartdate = FormFieldEntity()
        activitystartdate.customLabel = "Activity Start Date"
        activitystartdate.name = "SrvJCDetEnggDepOn"
        finalList.add(activitystartdate)
        formDao.saveFormInDatabase(activitystartdate)
        // Branch Name
        val branchname = FormFieldEntity()
        branchname.customLabel = "Branch Name"
        branchname.name = "BranchName"
        finalList.add(branchname)
        formDao.saveFormInDatabase(branchname)
        //  Account id
        val accountid = FormFieldEntity()
        accountid.customLabel = "Account Id"
        accountid.name = "CustCode"
        finalList.add(accountid)
        formDao.saveFormInDatabase(accountid)
        //  Account
        val account = FormFieldEntity()
        account.customLabel = "Account"
        account.name = "CustShipToName"
        finalList.add(account)
        formDao.saveFormInDatabase(account)
        //  Account Address 1
        val accountaddress1 = FormFieldEntity()
        accountaddress1.customLabel = "Account Address 1"
        accountaddress1.name = "CustShipToAddress1"
        finalList.add(accountaddress1)
        formDao.saveFormInDatabase(accountaddress1)
        //  Account Address 2
        val accountaddress2 = FormFieldEntity()
        accountaddress2.customLabel = "Account Address 2"
        accountaddress2.name = "CustShipToAddress2"
        finalList.add(accountaddress2)
        formDao.saveFormInDatabase(accountaddress2)
        //  Account Address 3
        val accountaddress3 = FormFieldEntity()
        accountaddress3.customLabel = "Account Address 3"
        accountaddress3.name = "CustShipToAddress3"
        finalList.add(accountaddress3)
        formDao.saveFormInDatabase(accountaddress3)
        //  Account Address 4
        val accountaddress4 = FormFieldEntity()
        accountaddress4.customLabel = "Account Address 4"
        accountaddress4.name = "CustShipToAddress4"
        finalList.add(accountaddress4)
        formDao.saveFormInDatabase(accountaddress4)
        //  City
        val city = FormFieldEntity()
        city.customLabel = "City"
        city.name = "CityName"
        finalList.add(city)
        formDao.saveFormInDatabase(city)
        //  District
        val district = FormFieldEntity()
        district.customLabel = "District"
        district.name = "DistrictName"
        finalList.add(district)
        formDao.saveFormInDatabase(district)
        //  Primary Contact
        val primarycontact = FormFieldEntity()
        primarycontact.customLabel = "Primary Contact"
        primarycontact.name = "CustPrContact"
        finalList.add(primarycontact)
        formDao.saveFormInDatabase(primarycontact)
        //  Primary Mobile
        val primarymob = FormFieldEntity()
        primarymob.customLabel = "Primary Phone"
        primarymob.name = "CustPrContMob"
        finalList.add(primarymob)
        formDao.saveFormInDatabase(primarymob)

        //  Country
        val country = FormFieldEntity()
        country.customLabel = "Country"
        country.name = "CountryName"
        finalList.add(country)
        formDao.saveFormInDatabase(country)
        //  Machine Serial No.
        val machineserialno = FormFieldEntity()
        machineserialno.customLabel = "Machine Serial No."
        machineserialno.name = "SrvOrdMacSerialNo"
        finalList.add(machineserialno)
        formDao.saveFormInDatabase(machineserialno)
        //  Product Description
        val productdiscription = FormFieldEntity()
        productdiscription.customLabel = "Product Description"
        productdiscription.name = "SrvOrdDesignDesc"
        finalList.add(productdiscription)
        formDao.saveFormInDatabase(productdiscription)
        //  Dispatch Date
        val dispatchdate = FormFieldEntity()
        dispatchdate.customLabel = "Dispatch Date"
        dispatchdate.name = "SrvOrdDispatchDate"
        finalList.add(dispatchdate)
        formDao.saveFormInDatabase(dispatchdate)

        //  Installation Date
        val installationdate = FormFieldEntity()
        installationdate.customLabel = "Installation Date"
        installationdate.name = "SrvInstalledDate"
        finalList.add(installationdate)
        formDao.saveFormInDatabase(installationdate)
        //  Max Down Time
        val maxdowntime = FormFieldEntity()
        maxdowntime.customLabel = "Max Down Time"
        maxdowntime.name = "SrvOrdMaxDownPer"
        finalList.add(maxdowntime)
        formDao.saveFormInDatabase(maxdowntime)
        //  Job Card No.
        val jobcardno = FormFieldEntity()
        jobcardno.customLabel = "Job Card No."
        jobcardno.name = "SrvJCCode"
        finalList.add(jobcardno)
        formDao.saveFormInDatabase(jobcardno)
        //  Ticket Purpose type
        val ticketpurposetype = FormFieldEntity()
        ticketpurposetype.customLabel = "Ticket Purpose type"
        ticketpurposetype.name = "CompTypeDescription"
        finalList.add(ticketpurposetype)
        formDao.saveFormInDatabase(ticketpurposetype)
        //  Job Card Created Date
        val jobcardcrdate = FormFieldEntity()
        jobcardcrdate.customLabel = "Job Card Created Date"
        jobcardcrdate.name = "SrvJCDate"
        finalList.add(jobcardcrdate)
        formDao.saveFormInDatabase(jobcardcrdate)
        //  Activity Type
        val activitytype = FormFieldEntity()
        activitytype.customLabel = "Activity Type"
        activitytype.name = "SrvSrvRepMode"
        finalList.add(activitytype)
        formDao.saveFormInDatabase(activitytype)
        //  Service Incharge Id
        val serviceinchargeid = FormFieldEntity()
        serviceinchargeid.customLabel = "Service Incharge Id"
        serviceinchargeid.name = "EnggCode"
        finalList.add(serviceinchargeid)
        formDao.saveFormInDatabase(serviceinchargeid)
        //  Service Incharge
        val serviceincharge = FormFieldEntity()
        serviceincharge.customLabel = "Service Incharge"
        serviceincharge.name = "EnggName"
        finalList.add(serviceincharge)
        formDao.saveFormInDatabase(serviceincharge)

        //  Primary Email
        val primaryemail = FormFieldEntity()
        primaryemail.customLabel = "Primary Email"
        primaryemail.name = "CustShipToEmail"
        finalList.add(primaryemail)
        formDao.saveFormInDatabase(primaryemail)
        //  Ticket Status
        val ticketstatus = FormFieldEntity()
        ticketstatus.customLabel = "Ticket Status"
        ticketstatus.name = "JCStatus"
        finalList.add(ticketstatus)
        formDao.saveFormInDatabase(ticketstatus)
        //  Regular/Desired
        val regulardesired = FormFieldEntity()
        regulardesired.customLabel = "Regular/Desired"
        regulardesired.name = "SrvOrdRegDesire"
        finalList.add(regulardesired)
        formDao.saveFormInDatabase(regulardesired)
        //  GSTIN
        val gstin = FormFieldEntity()
        gstin.customLabel = "GSTIN"
        gstin.name = "CustGSTINNo"
        finalList.add(gstin)
        formDao.saveFormInDatabase(gstin)

        // ticket id
        val ticketid = FormFieldEntity()
        ticketid.customLabel = "Ticket Id"
        ticketid.name = "CmplRegCode"
        finalList.add(ticketid)
        formDao.saveFormInDatabase(ticketid)
        // ticket created date
        val ticketcreateddate = FormFieldEntity()
        ticketcreateddate.customLabel = "Ticket Created Date"
        ticketcreateddate.name = "CmplRegDate"
        finalList.add(ticketcreateddate)
        formDao.saveFormInDatabase(ticketcreateddate)
        // Ticket Recieved Date
        val ticketreceiveddate = FormFieldEntity()
        ticketreceiveddate.customLabel = "Ticket Recieved Date"
        ticketreceiveddate.name = "CmplRegActDate"
        finalList.add(ticketreceiveddate)
        formDao.saveFormInDatabase(ticketreceiveddate)

        // Pending PM Date
        val pendingpmdate = FormFieldEntity()
        pendingpmdate.customLabel = "Pending PM Date"
        pendingpmdate.name = "PMDetDueDate"
        finalList.add(pendingpmdate)
        formDao.saveFormInDatabase(pendingpmdate)

        // Ticket Done Date
        val Ticketdonedate = FormFieldEntity()
        Ticketdonedate.customLabel = "Ticket Done Date"
        Ticketdonedate.name = "SrvJCVirtualClosedDate"
        finalList.add(Ticketdonedate)
        formDao.saveFormInDatabase(Ticketdonedate)

        // Machine Status
        val Machinestatus = FormFieldEntity()
        Machinestatus.customLabel = "Machine Status"
        Machinestatus.name = "SrvSrvRepMacStatus"
        finalList.add(Machinestatus)
        formDao.saveFormInDatabase(Machinestatus)

        // Product Category
        val Productcategory = FormFieldEntity()
        Productcategory.customLabel = "Product Category"
        Productcategory.name = "MachineTypeDescription"
        finalList.add(Productcategory)
        formDao.saveFormInDatabase(Productcategory)

        // Product
        val Product = FormFieldEntity()
        Product.customLabel = "Product"
        Product.name = "PartModelDescription"
        finalList.add(Product)
        formDao.saveFormInDatabase(Product)

        // Series
        val Series = FormFieldEntity()
        Series.customLabel = "Series"
        Series.name = "PartSeriesDescription"
        finalList.add(Series)
        formDao.saveFormInDatabase(Series)

        // Activity Done Date
        val activitydonedate = FormFieldEntity()
        activitydonedate.customLabel = "Activity Done Date"
        activitydonedate.name = "SrvSrvRepAttendDate"
        finalList.add(activitydonedate)
        formDao.saveFormInDatabase(activitydonedate)

        // Problem Type
        val Problemtype = FormFieldEntity()
        Problemtype.customLabel = "Problem Type"
        Problemtype.name = "ProbTypeDescription"
        finalList.add(Problemtype)
        formDao.saveFormInDatabase(Problemtype)

        // Sub Problem Type
        val Subproblemtype = FormFieldEntity()
        Subproblemtype.customLabel = "Sub Problem Type"
        Subproblemtype.name = "SubProbTypeDescription"
        finalList.add(Subproblemtype)
        formDao.saveFormInDatabase(Subproblemtype)

        // Faulty Major Parts
        val Faultymajorparts = FormFieldEntity()
        Faultymajorparts.customLabel = "Faulty Major Parts"
        Faultymajorparts.name = "MajorPartsDescription"
        finalList.add(Faultymajorparts)
        formDao.saveFormInDatabase(Faultymajorparts)

        // Pending Reason
        val pendingreason = FormFieldEntity()
        pendingreason.customLabel = "Pending Reason"
        pendingreason.name = "SrvSrvRepPendJobRemarks"
        finalList.add(pendingreason)
        formDao.saveFormInDatabase(pendingreason)

        // Pending Reason
        val pendingreasondescription = FormFieldEntity()
        pendingreasondescription.customLabel = "Pending Reason"
        pendingreasondescription.name = "SrvSrvRepPendJobRemarks"
        finalList.add(pendingreasondescription)
        formDao.saveFormInDatabase(pendingreasondescription)

        // Action Taken
        val actiontaken = FormFieldEntity()
        actiontaken.customLabel = "Action Taken"
        actiontaken.name = "SrvSrvRepActionTaken"
        finalList.add(actiontaken)
        formDao.saveFormInDatabase(actiontaken)

        return finalList
    }

    /**
     * Returns four entries and saves nothing. The creator field here is createdby, spelled
     * differently from createby in the activity list.
     */
    fun addMoreFieldForCompetitor(): java.util.ArrayList<FormFieldEntity> {
        val finalList = ArrayList<FormFieldEntity>()
        val list1 = FormFieldEntity()
        list1.customLabel = "Contact Count"
        list1.name = "contact_count"
        finalList.add(list1)
        val list2 = FormFieldEntity()
        list2.customLabel = "Created By"
        list2.name = "createdby"
        finalList.add(list2)
        val list3 = FormFieldEntity()
        list3.customLabel = "Created"
        list3.name = "createon"
        finalList.add(list3)
        val list4 = FormFieldEntity()
        list4.customLabel = "Modified"
        list4.name = "updateon"
        finalList.add(list4)
        return finalList
    }

    /**
     * Returns four entries. billing_city is shown as City, which is the same label the grid
     * helpers give it for accounts, leads, deals and contacts.
     */
    fun addMoreFieldForContacts(): java.util.ArrayList<FormFieldEntity> {

        val finalList = ArrayList<FormFieldEntity>()
        val list1 = FormFieldEntity()
        list1.customLabel = "Rating"
        list1.name = "rating"
        finalList.add(list1)
        val list2 = FormFieldEntity()
        list2.customLabel = "Created"
        list2.name = "createdate"
        finalList.add(list2)
        val list3 = FormFieldEntity()
        list3.customLabel = "Modified"
        list3.name = "updateon"
        finalList.add(list3)
        val list4 = FormFieldEntity()
        list4.customLabel = "City"
        list4.name = "billing_city"
        finalList.add(list4)

        return finalList
    }


    /**
     * Saves five account grid columns with positions 1 to 5, slug accounts and a fresh id from
     * makeRandomIdForGrid for each row. Nothing here checks for rows already saved before writing.
     */
    fun addPreDefinedFieldsInDatabaseForAccountGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "acc_name"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Account"
        list.slug = "accounts"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "acc_type"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Organization Type"
        list2.slug = "accounts"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "billing_city"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "City"
        list3.slug = "accounts"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "acc_owner"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Owner"
        list4.slug = "accounts"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "owner_contact"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Owner Phone"
        list5.slug = "accounts"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }

    /**
     * Rows are saved in position order 1, 3, 2, 4, 5. Any column ordering has to come from the
     * position field, not from the sequence of saves.
     */
    fun addPreDefinedFieldsInDatabaseForLeadGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "package"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Product"
        list.slug = "leads"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "billing_city"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "City"
        list2.slug = "leads"
        list2.position = 3
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "acc_name"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "Account"
        list3.slug = "leads"
        list3.position = 2
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "lead_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Lead Status"
        list4.slug = "leads"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "lead_quotation"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Lead Quote"
        list5.slug = "leads"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }


    /**
     * Uses the same names as the lead grid, but with the slug deals and the labels Deal Value and
     * Deal Status. The saves run in position order 1, 3, 2, 5, 4.
     */
    fun addPreDefinedFieldsInDatabaseForDealGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "package"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Product"
        list.slug = "deals"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "billing_city"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "City"
        list2.slug = "deals"
        list2.position = 3
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "acc_name"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "Account"
        list3.slug = "deals"
        list3.position = 2
        formDao.saveFormInDatabase(list3)

        val list5 = FormFieldEntity()
        list5.name = "lead_quotation"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Deal Value"
        list5.slug = "deals"
        list5.position = 5
        formDao.saveFormInDatabase(list5)

        val list4 = FormFieldEntity()
        list4.name = "lead_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Deal Status"
        list4.slug = "deals"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
    }

    /**
     * Saves contact columns with the phone number at position 5, although it is saved third.
     * Account sits at position 3 and City at position 4.
     */
    fun addPreDefinedFieldsInDatabaseForContactsGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "con_name"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Contact Name"
        list.slug = "contacts"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "con_type"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Contact Type"
        list2.slug = "contacts"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "phone"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "Contact Number"
        list3.slug = "contacts"
        list3.position = 5
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "acc_id"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Account"
        list4.slug = "contacts"
        list4.position = 3
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "billing_city"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "City"
        list5.slug = "contacts"
        list5.position = 4
        formDao.saveFormInDatabase(list5)
    }

    /**
     * The visits, calls, vc, email and others grid helpers all save the same five names, labels
     * and positions. They differ only in the slug, which is the value that separates the sets.
     */
    fun addPreDefinedFieldsInDatabaseForVisitGrid(formDao: FormFieldDao) {
        val list1 = FormFieldEntity()
        list1.name = "purpose"
        list1.id = makeRandomIdForGrid()
        list1.customLabel = "Activity Purpose"
        list1.slug = "visits"
        list1.position = 1
        formDao.saveFormInDatabase(list1)
        val list2 = FormFieldEntity()
        list2.name = "acc_id"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Account"
        list2.slug = "visits"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "district"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "District"
        list3.slug = "visits"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "activity_ongoing_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Activity Status"
        list4.slug = "visits"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "participants"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Participants"
        list5.slug = "visits"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }

    /**
     * Identical to the visit grid apart from the slug calls.
     */
    fun addPreDefinedFieldsInDatabaseForCallGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "purpose"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Activity Purpose"
        list.slug = "calls"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "acc_id"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Account"
        list2.slug = "calls"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "district"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "District"
        list3.slug = "calls"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "activity_ongoing_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Activity Status"
        list4.slug = "calls"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "participants"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Participants"
        list5.slug = "calls"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }

    /**
     * Identical to the visit grid apart from the slug vc.
     */
    fun addPreDefinedFieldsInDatabaseForVCGrid(formDao: FormFieldDao) {
        val list1 = FormFieldEntity()
        list1.name = "purpose"
        list1.id = makeRandomIdForGrid()
        list1.customLabel = "Activity Purpose"
        list1.slug = "vc"
        list1.position = 1
        formDao.saveFormInDatabase(list1)
        val list2 = FormFieldEntity()
        list2.name = "acc_id"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Account"
        list2.slug = "vc"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "district"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "District"
        list3.slug = "vc"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "activity_ongoing_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Activity Status"
        list4.slug = "vc"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "participants"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Participants"
        list5.slug = "vc"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }

    /**
     * Identical to the visit grid apart from the slug email.
     */
    fun addPreDefinedFieldsInDatabaseForEmailGrid(formDao: FormFieldDao) {
        val list = FormFieldEntity()
        list.name = "purpose"
        list.id = makeRandomIdForGrid()
        list.customLabel = "Activity Purpose"
        list.slug = "email"
        list.position = 1
        formDao.saveFormInDatabase(list)
        val list2 = FormFieldEntity()
        list2.name = "acc_id"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Account"
        list2.slug = "email"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "district"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "District"
        list3.slug = "email"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "activity_ongoing_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Activity Status"
        list4.slug = "email"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "participants"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Participants"
        list5.slug = "email"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }

    /**
     * Saves five service grid columns under the slug service. The id is assigned last, but every
     * field is set before the save, so the order of assignment does not matter.
     */
    fun addPreDefinedFieldsInDatabaseForService(formFieldDao: FormFieldDao) {
        val list1 = FormFieldEntity()
        list1.customLabel = "Job Card No."
        list1.name = "SrvJCCode"
        list1.position = 1
        list1.slug = "service"
        list1.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list1)
        val list2 = FormFieldEntity()
        // This grid label carries a trailing period, so it differs from the Machine Status label
        // that addMoreFieldForService gives the same name.
        list2.customLabel = "Machine Status."
        list2.name = "SrvSrvRepMacStatus"
        list2.position = 2
        list2.slug = "service"
        list2.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.customLabel = "Account"
        list3.name = "CustShipToName"
        list3.position = 3
        list3.slug = "service"
        list3.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.customLabel = "City"
        list4.name = "CityName"
        list4.position = 4
        list4.slug = "service"
        list4.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.customLabel = "Ticket Status"
        list5.name = "JCStatus"
        list5.position = 5
        list5.slug = "service"
        list5.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list5)
    }

    /**
     * Saves five competitor columns with positions 1 to 5 under the slug competitors, each row
     * getting its own generated id.
     */
    fun addPreDefinedFieldsInDatabaseForCompetitors(formFieldDao: FormFieldDao) {
        val list1 = FormFieldEntity()
        list1.customLabel = "Competitor Name"
        list1.name = "competitor_name"
        list1.position = 1
        list1.slug = "competitors"
        list1.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list1)
        val list2 = FormFieldEntity()
        list2.customLabel = "Native Country"
        list2.name = "native_country"
        list2.position = 2
        list2.slug = "competitors"
        list2.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.customLabel = "Native City"
        list3.name = "native_city"
        list3.position = 3
        list3.slug = "competitors"
        list3.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.customLabel = "Founding Year"
        list4.name = "founding_year"
        list4.position = 4
        list4.slug = "competitors"
        list4.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.customLabel = "Total Employee Count"
        list5.name = "total_employee_count"
        list5.position = 5
        list5.slug = "competitors"
        list5.id = makeRandomIdForGrid()
        formFieldDao.saveFormInDatabase(list5)
    }


    /**
     * Despite Events in the method name, every row uses the slug others. That slug is the one
     * getFieldValue's activity branch also accepts.
     */
    fun addPreDefinedFieldsInDatabaseForEventsGrid(formDao: FormFieldDao) {
        val list1 = FormFieldEntity()
        list1.name = "purpose"
        list1.id = makeRandomIdForGrid()
        list1.customLabel = "Activity Purpose"
        list1.slug = "others"
        list1.position = 1
        formDao.saveFormInDatabase(list1)
        val list2 = FormFieldEntity()
        list2.name = "acc_id"
        list2.id = makeRandomIdForGrid()
        list2.customLabel = "Account"
        list2.slug = "others"
        list2.position = 2
        formDao.saveFormInDatabase(list2)
        val list3 = FormFieldEntity()
        list3.name = "district"
        list3.id = makeRandomIdForGrid()
        list3.customLabel = "District"
        list3.slug = "others"
        list3.position = 3
        formDao.saveFormInDatabase(list3)
        val list4 = FormFieldEntity()
        list4.name = "activity_ongoing_status"
        list4.id = makeRandomIdForGrid()
        list4.customLabel = "Activity Status"
        list4.slug = "others"
        list4.position = 4
        formDao.saveFormInDatabase(list4)
        val list5 = FormFieldEntity()
        list5.name = "participants"
        list5.id = makeRandomIdForGrid()
        list5.customLabel = "Participants"
        list5.slug = "others"
        list5.position = 5
        formDao.saveFormInDatabase(list5)
    }


    /**
     * For Changing the Color of TOP Bar on The Base of the Theme Color Selected By User
     */
    fun Context.changeTopBarColor(): Int {
        // The !! throws a NullPointerException when getMyPreference() returns null or its
        // themeCheck is null, before any colour is chosen.
        val colorTopBar = MyPreferences(this).getStringValues(getMyPreference()?.themeCheck!!)
        // The strings "2" to "6" pick the matching theme colour. Any other value, including "1" or
        // an unset one, falls back to theme_color_1.
        return when (colorTopBar) {
            "2" -> ContextCompat.getColor(this, R.color.theme_color_2)
            "3" -> ContextCompat.getColor(this, R.color.theme_color_3)
            "4" -> ContextCompat.getColor(this, R.color.theme_color_4)
            "5" -> ContextCompat.getColor(this, R.color.theme_color_5)
            "6" -> ContextCompat.getColor(this, R.color.theme_color_6)
            else -> ContextCompat.getColor(this, R.color.theme_color_1)
        }
    }

    // Checking with the File size
    fun checkFileUpdate(savedFile: File, newFileSize: Long): Boolean {
        // A missing file reports length 0, so it counts as unchanged only when newFileSize is also
        // 0. For example, a saved file of 2048 bytes against a new size of 4096 is deleted and the
        // method returns true. Equal sizes return false and keep the file.
        return if (savedFile.length() != newFileSize) {
            try {
                // File.delete reports failure through its Boolean result, which is ignored here.
                // The method returns true even if the file could not be removed.
                savedFile.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        } else false
    }

    // Open All type of file in system
    fun OpenParticularFile(context: Context, file: File) {
        var uri: Uri? = null
        // Despite its name, this holds the MIME type from getMimeType, or null when none is known.
        val extension = getMimeType(file.absolutePath)

        val intent = Intent(Intent.ACTION_VIEW)
        // The FileProvider authority is the package name plus .fileprovider, and it must match the
        // provider declared for the app. getUriForFile throws when the file lies outside that
        // provider's configured paths. This call sits outside the try, so such an exception
        // reaches the caller.
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".fileprovider",
                file
            )
        } else {
            Uri.fromFile(file)
        }

        var mime = extension
        if (mime == null || mime == "") mime = "*/*"
        // The read grant lets the receiving app open the content URI from FileProvider. Without
        // it, that app would be refused access to the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, mime)
        // FLAG_ACTIVITY_NEW_TASK lets an application or service context start the viewer, not only
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Only the exception from startActivity is caught. In that case the user sees a toast,
            // and the stack trace is printed.
            context.toast("There is no Application available for open this file.")
            e.printStackTrace()
        }
    }


    fun getMimeType(url: String?): String? {
        var type: String? = null
        var url: String? = url
        if (url != null && url != "") {
            // getFileExtensionFromUrl gives no extension for paths containing characters outside
            // its accepted set, such as a space. Removing spaces lets a name like "Attachment
            // 20240305_140709123.jpg" from getOutputMediaFile yield jpg.
            url = url!!.replace(" ".toRegex(), "")
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {

            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /*
     * The Java getter names of the keys above, as Kotlin callers call them. @JvmName keeps them
     * apart from the property getters of the same JVM name.
     */
    @JvmName("baseUrlGetValue") fun getBaseUrlGet() = baseUrlGet
    @JvmName("slugValueKey") fun getSlugValue() = slugValue
    @JvmName("productKey") fun getProduct() = product
    @JvmName("leadIdKey") fun getLeadId() = leadId
    @JvmName("leadstatusnewKey") fun getLeadstatusnew() = leadstatusnew
    /**
     * Returns the Int code itself, not a key string.
     */
    @JvmName("orderLostCode") fun getORDERLOST() = ORDERLOST
    @JvmName("itemBundleKey") fun getItemBundle() = itemBundle
    /**
     * Despite the is prefix, this returns the key string "is_wtp", not a Boolean. The same applies
     * to isFirstTimeLogin below.
     */
    @JvmName("isForWtpKey") fun isForWtp() = isForWtp
    @JvmName("itemIdKey") fun getItemId() = itemId
    @JvmName("itemNameKey") fun getItemName() = itemName
    @JvmName("itemPhoneKey") fun getItemPhone() = itemPhone
    @JvmName("itemEmailKey") fun getItemEmail() = itemEmail
    @JvmName("itemFillIDKey") fun getItemFillID() = itemFillID
    @JvmName("isFirstTimeLoginKey") fun isFirstTimeLogin() = isFirstTimeLogin
    @JvmName("eventFetchDynamicFormServerKey") fun getEventFetchDynamicFormServer() = eventFetchDynamicFormServer
}
