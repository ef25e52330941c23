/*
 * Fetches a form definition from the server for a slug and flattens it into one ordered list of
 * Form rows (section headers, block headers and fields), which it posts on the EventBus. Control
 * runs in one chain: getFormFromServer enqueues the Retrofit call, and a 200 response triggers
 * makeSingleList, then checkValuesForInAppModules, matchWithSingleList, getRequiredPosition and
 * setPreValues, ending in the AnyEvent post. formListData holds the raw response, and
 * masterArrayList is the list being built that all later steps edit. checkFromWhichPage must be
 * called before the response arrives to get the activity-edit rows, and slugValue is stored so the
 * appended status options can depend on it.
 */
package com.melvivio.crm.WebApi.Forms

import android.app.Activity
import android.content.Context
import android.util.Log

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getMyPreference
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.lockAllInchargeFields
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.Utils.makeNullToBooleanForBoolean
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be an Activity, since the init block casts it and throws otherwise; checkEvent
 * is the tag attached to the posted event so subscribers can tell which request produced the list.
 */
class GetDynamicForm(context: Context, checkEvent: String) {

    /**
     * Raw server sections, replaced by each 200 response before the flattened list is rebuilt from
     * them.
     */
    private var formListData = ArrayList<FormResponse>()

    /**
     * Flattened rows in display order; every step after the response reads and edits this list by
     * index or by id.
     */
    private var masterArrayList: java.util.ArrayList<Form>
    private var constant: Constant
    private lateinit var myPreferences: MyPreferences

    private var context: Context? = null

    private var serviceApiGet: ServiceApi? = null
    private var slugValue = ""
    private var checkEventForm = ""
    private var showLoader = false
    /**
     * Set through checkFromWhichPage; "activity_edit" or "wtp_activity_edit" adds the WP Status
     * row and the extra activity rows and removes two server rows.
     */
    private var isFromActivityEdit = ""
    private var isFromActivityWPedit = ""
    private lateinit var activityInstance: Activity

    init {
        this.context = context  //It is used in web api for session out
        formListData = ArrayList()
        masterArrayList = ArrayList<Form>()
        constant = Constant()
        checkEventForm = checkEvent
        activityInstance = this.context as Activity
        this.myPreferences = MyPreferences(context)
        val application = activityInstance.application as MyApplication
        // If the application returns no service, the request is never created, so no callback runs
        // and no event is posted.
        serviceApiGet = application.getServiceApiGet()
    }

    fun checkFromWhichPage(value: String) {
        isFromActivityEdit = value
    }

    fun checkFromWhichPageWP(value: String) {
        isFromActivityWPedit = value
    }

    /**
     * check controls whether a progress dialog is shown; only the failure, 401 and other-status
     * branches call hideProgress.
     */
    fun getFormFromServer(slugValue: String, check: Boolean = true) {
        this.slugValue = slugValue
        showLoader = check

        var call: Call<java.util.ArrayList<FormResponse>>? = null
        if (check) showProgressDialog(this.context!!)
        val params: MutableMap<String, String?> = HashMap()
        // The request carries the stored login token and company code from preferences, plus the
        // form slug.
        params["uidKey"] = getValueFromPreference(getMyPreference()!!.loginToken)
        params["ccode"] = getValueFromPreference(getMyPreference()!!.ccode)
        params["form"] = slugValue
        if (serviceApiGet != null) call = serviceApiGet!!.getDynamicForm(params)
        // The call runs asynchronously, so the list is delivered only through the EventBus post at
        // the end of the success chain.
        call?.enqueue(object : Callback<java.util.ArrayList<FormResponse>> {
            override fun onFailure(call: Call<java.util.ArrayList<FormResponse>>, t: Throwable) {
                if (context != null) {
                    toast(context!!, "Something went wrong. please try again.")
                }
                hideProgress()
            }

            override fun onResponse(call: Call<java.util.ArrayList<FormResponse>>, response: Response<java.util.ArrayList<FormResponse>>) {
                val code = response.code()
                println("Fetch Dynamic Form  Code $code and Url is ${call.request().url()}")
                when {
                    code == 200 -> {
                        // Replacing formListData before rebuilding matters because makeSingleList
                        // inserts placeholder options into these response objects in place.
                        formListData = response.body()!!
                        makeSingleList()
                    }
                    code == 401 -> {
                        hideProgress()
                        unAuthorizeDialog(context, context?.resources?.getString(R.string.unauthorize_user)!!)
                    }
                    else -> {
                        hideProgress()
                        if (context != null) {
                            toast(context!!, "Internal server error. Please try again")
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds a select row with the id activity_wtp_status and an empty option list, so its choices
     * must be filled by whoever consumes the list.
     */
    private fun addDataStatusWTP(): Form {
        val statusList = ArrayList<Options>()
        val list = Form().apply {
            name = "WP Status"
            type = "select"
            id = "activity_wtp_status"
            parameter = true
            field = Fields().also {
                it.options = statusList
                it.fieldType = "text"
            }
        }
        return list
    }

    /**
     * For each visible section it appends a main_header row, then for each block a child_header
     * row followed by that block's shown fields, then the section's own shown fields. The
     * activity-edit adjustments follow, and the chain continues.
     */
    private fun makeSingleList() {
        masterArrayList = java.util.ArrayList<Form>()
        var formListSize = 0
        for (obj in formListData) {
            val model = Form()
            // formListSize is indexed in step with the loop and is incremented for hidden sections
            // too, so formListData[formListSize] is always the current section.
            val hideinForm = formListData[formListSize].hideinForm
            val hideinEdit = formListData[formListSize].hideinEdit
            if (!hideinForm) {

                //Adding main header data into form
                val forMainId = formListData[formListSize].id
                val repeat = formListData[formListSize].isRepeat
                model.name = formListData[formListSize].name!!
                model.id = forMainId
                model.type = "main_header"
                model.parameter = false
                model.required = false
                model.repeat = repeat
                masterArrayList.add(model)


                val fieldSingleList = formListData[formListSize].fields
                //Adding Parent From block to form
                val blocks = formListData[formListSize].blocks

                // Only the first response entry gets the WP Status row; if that entry has
                // hideinForm set, no WP Status row is added at all.
                if (formListSize == 0) {
                    if (isFromActivityEdit == "wtp_activity_edit" || isFromActivityEdit == "activity_edit") {
                        masterArrayList.add(addDataStatusWTP())
                    }
                }

                //Adding Subheaders to the form
                for (blocks1 in blocks!!) {
                    val subModel = Form()
                    subModel.name = blocks1.name!!
                    subModel.type = "child_header"
                    subModel.parameter = false
                    subModel.required = false
                    subModel.inApp = true
                    masterArrayList.add(subModel)
                    val subFields = blocks1.fields
                    for (fields in subFields!!) {
                        val subFormData = Form()
                        // Select fields get a "Select" option with value static_key at index 0,
                        // written into the response's own options list. A null options list stays
                        // null.
                        if (fields?.fieldType == "select") {
                            val options = fields.options
                            val options1 = Options()
                            options1.label = "Select"
                            options1.value = "static_key"
                            options1.default = false
                            options?.add(0, options1)
                            fields.options = options
                        }
                        subFormData.name = fields.customLabel!!
                        subFormData.id = fields.name!!
                        subFormData.type = fields.fieldType!!
                        subFormData.field = fields
                        subFormData.trigger = fields.trigger!!
                        subFormData.related = fields.relatedField
                        subFormData.parameter = true
                        subFormData.trigger = fields.trigger
                        subFormData.params = fields.param
                        subFormData.required = fields.required
                        subFormData.fieldfilter = fields.fieldfilter
                        subFormData.showInForm = fields.fieldshowinForm
                        subFormData.autocompleteType = fields.autocompleteType
                        subFormData.repeat = repeat
                        subFormData.hideinEdit = hideinEdit
                        subFormData.showLogics = fields.showLogics!!
                        // Required fields are always marked for the app; otherwise the field's
                        // fieldshowinApp flag decides.
                        subFormData.inApp = if (fields.required!!) true else makeNullToBooleanForBoolean(fields.fieldshowinApp)!!
                        // Here the lock list is matched against the block name, so every field in
                        // a listed block is preset with the stored user id and name, disabled, and
                        // forced into the app.
                        if (lockAllInchargeFields().contains(blocks1.name)) {
                            subFormData.key = getMyPreference()?.getStringValues(getMyPreference()?.dataId!!)
                            subFormData.answer = getMyPreference()?.getStringValues(getMyPreference()?.name!!)
                            subFormData.totallyDisabled = true
                            subFormData.inApp = true
                        }

                        // Rows whose fieldshowinForm is false are built but never added, so later
                        // id and name lookups cannot find them.
                        if (fields.fieldshowinForm) {
                            masterArrayList.add(subFormData)
                        }
                    }
                }
                // add data to Model
                for (fields in fieldSingleList!!) {
                    val formObj = Form()
                    if (fields?.fieldType == "select") {
                        val options = fields.options
                        val options1 = Options()
                        options1.label = "Select"
                        options1.value = "static_key"
                        options1.default = false
                        options?.add(0, options1)
                        fields.options = options
                    }
                    formObj.id = fields.name!!
                    formObj.field = fields
                    formObj.parameter = true
                    formObj.name = fields.customLabel!!
                    formObj.type = fields.fieldType!!
                    formObj.trigger = fields.trigger!!
                    formObj.required = fields.required
                    // For the section with this exact id, every direct field gets related set to
                    // lead_id instead of its own relatedField.
                    if (formListData[formListSize].id == "1570186536951")
                        formObj.related = "lead_id"
                    else
                        formObj.related = fields.relatedField
                    formObj.showInForm = fields.fieldshowinForm
                    formObj.hideinEdit = hideinEdit
                    formObj.inApp = if (fields.required!!) true else makeNullToBooleanForBoolean(fields.fieldshowinApp)!!
                    formObj.repeat = repeat
                    // Only the section's direct fields get repeatId, the section id, which ties
                    // them to their repeatable group.
                    formObj.repeatId = forMainId!!
                    formObj.fieldfilter = fields.fieldfilter
                    formObj.autocompleteType = fields.autocompleteType
                    formObj.showLogics = fields.showLogics!!

                    // Unlike the block loop, the lock list is matched against each field's own
                    // name here.
                    if (lockAllInchargeFields().contains(fields.name)) {
                        formObj.key = getMyPreference()?.getStringValues(getMyPreference()?.dataId!!)
                        formObj.answer = getMyPreference()?.getStringValues(getMyPreference()?.name!!)
                        formObj.totallyDisabled = true
                        formObj.inApp = true
                    }

                    // In a repeating section, only the last entry of the section's own field list
                    // (compared by identity) gets alreadyRepeated. Block fields never do, and if
                    // that last field is hidden, no added row carries the flag.
                    if (repeat) {
                        if (fields === fieldSingleList.last())
                            formObj.alreadyRepeated = true
                    }
                    if (fields.fieldshowinForm)
                        masterArrayList.add(formObj)
                }
            }
            formListSize++

        }

        // In activity-edit mode, find removes only the first row with each id. The locally built
        // activity_ongoing_status row appended next therefore takes the place of the server's row.
        if (isFromActivityEdit == "activity_edit" || isFromActivityEdit == "wtp_activity_edit") {
            // Remove static field for Activity
            val staticItemWPStatus: Form? = masterArrayList.find { it.id == "activity_ongoing_status" }
            val staticItemDescription: Form? = masterArrayList.find { it.id == "description" }
            if (staticItemWPStatus != null) {
                masterArrayList.remove(staticItemWPStatus)
            }

            if (staticItemDescription != null) {
                masterArrayList.remove(staticItemDescription)
            }
            Log.e("--static field--", "add more static field for activity")
            addMoreFieldForActivity()

        } else {
            // Lock the quotation field for others
            masterArrayList.find { it.id == "lead_quotation" }?.totallyDisabled = true
        }
        checkValuesForInAppModules()
    }

    /**
     * Collects names of blocks and sections that have no field flagged for the app, so their
     * header rows can be turned off.
     */
    private fun checkValuesForInAppModules() {
        val matchArray = ArrayList<String>()

        for (items in formListData) {
            val fields = items.fields
            val blocks = items.blocks
            val size = blocks?.size!!

            if (size > 0) {
                // boolVal is not reset per block, so once one block has an in-app field, later
                // blocks in the same section are never added by this check. For blocks A (no
                // in-app field) and B (one), A is added, then B and the section are not. For A
                // (one) and B (none), neither block nor the section is added.
                var boolVal = false
                for (blocks1 in blocks) {
                    val subFields = blocks1.fields

                    // An empty block is added here and, while boolVal is still false, again below;
                    // the duplicate only repeats the same update later.
                    if (subFields != null && subFields.size == 0) {
                        matchArray.add(blocks1.name.toString())
                        println("If Block is 0-> " + blocks1.name + "  Header Name is ->  " + items.name)
                    }


                    for (fields in subFields!!) {
                        val inAppBool = fields.fieldshowinApp
                        if (inAppBool.toString().makeNullToBoolean()!!) {
                            boolVal = true

                        }
                    }

                    if (!boolVal) {
                        matchArray.add(blocks1.name.toString())
                        println("Block if app Bool is false -> " + blocks1.name + "  Header Name is ->  " + items.name)

                    }

                }
                // A section with blocks is added only when none of its blocks had an in-app field.
                if (!boolVal) {
                    matchArray.add(items.name.toString())
                    println("Main If conditions ->  " + items.name)
                }

            } else {

                // Sections without blocks are judged by their own fields alone.
                var boolValMainElse = false
                for (fields in fields!!) {
                    val inAppBool = fields.fieldshowinApp
                    if (inAppBool.toString().makeNullToBoolean()!!) {
                        boolValMainElse = true

                    }
                }
                if (!boolValMainElse) {
                    matchArray.add(items.name.toString())
                    println("Main else condition ->  " + items.name)

                }


            }
        }
        matchWithSingleList(matchArray)

        println("List All Variables-->>  $matchArray")

    }


    /**
     *  This fun is used for match all show inApp value with the single list
     *  After matching make a showInApp value in a model class
     */

    private fun matchWithSingleList(list: ArrayList<String>) {
        // Matching is by display name, not id, so any row whose name equals a collected block or
        // section name, header or field, gets inApp set to false.
        for (matchList in list) {
            var index = 0

            for (objModel in masterArrayList) {
                if (objModel.name == matchList) {
                    masterArrayList[index].inApp = false
                }
                index += 1
            }
        }
        getRequiredPosition()
    }

    /**
     * For every row with a non-empty related id, records the index of the row it depends on, then
     * presets values and posts the finished list.
     */
    private fun getRequiredPosition() {
        var position = 0
        for (lists in masterArrayList) {
            val forRelatedId = lists.related
            // Example: if row 5 has related "lead_id" and the lead_id row sits at index 2, row 5
            // gets relatedPosition 2. With no matching row, relatedPosition keeps its previous
            // value.
            if (forRelatedId != "" && forRelatedId != null) {
                setRelatedPosition(forRelatedId, position)
            }

            position += 1
        }
        setPreValues()
        // The event carries the live masterArrayList, not a copy, plus the checkEvent tag given to
        // the constructor.
        EventBus.getDefault().post(AnyEvent(masterArrayList, checkEventForm))
    }

    /**
     * This function searching the required relatedId and set the position of
     * related Id find position.. imp for filter
     */
    @Synchronized
    private fun setRelatedPosition(value: String, pos: Int) {
        var index = 0

        for (listMain in masterArrayList) {
            // The first row with the matching id wins, which matters when a repeated section
            // produces duplicate ids.
            if (listMain.id == value) {
                masterArrayList[pos].relatedPosition = index
                break
            }
            index += 1
        }

    }

    /**
     * When a participants row exists, it is preset with the stored user id as key and "Me" as the
     * shown answer.
     */
    private fun setPreValues() {
        // add participants value to participant field in forms

        val getSingleValue = masterArrayList.find { it.id == "participants" }
        getSingleValue?.key = getMyPreference()?.getStringValues(getMyPreference()?.dataId!!)
        getSingleValue?.answer = "Me"

    }

    /**
     * Appends fixed activity rows: Activity Status, Created, Created By, Lead Status only when no
     * lead_status row exists, Product and Company.
     */
    private fun addMoreFieldForActivity() {
        val model = Form()
        model.parameter = true
        model.name = "Activity Status"
        model.id = "activity_ongoing_status"
        val listOfStatus = ArrayList<Options>()
        val options = Options()
        options.label = "Pending"
        options.value = "1"
        listOfStatus.add(options)

        val options1 = Options()
        options1.label = "Closed"
        options1.value = "2"
        listOfStatus.add(options1)

        val options2 = Options()
        options2.label = "Re-Schedule"
        options2.value = "3"
        listOfStatus.add(options2)

        val options3 = Options()
        options3.label = "Cancelled"
        options3.value = "5"
        listOfStatus.add(options3)

        // The Convert option is left out for the slugs others, vc and email.
        if (slugValue != "others" && slugValue != "vc" && slugValue != "email") {
            val options4 = Options()
            options4.label = "Convert"
            options4.value = "7"
            listOfStatus.add(options4)
        }
        // field is written through safe calls, so options and types are stored only if a new Form
        // already holds a Fields object; otherwise these rows have just a name and id.
        model.field?.options = listOfStatus
        model.field?.fieldType = "select"
        model.parameter = true
        masterArrayList.add(model)


        val model1 = Form()
        model1.name = "Created"
        model1.id = "createon"
        model1.field?.fieldType = "text"
        model1.parameter = true
        model1.field?.fieldSubType = "date"
        masterArrayList.add(model1)


        val model2 = Form()
        model2.name = "Created By"
        model2.id = "u_dataid"
        model2.parameter = true
        model2.field?.fieldType = "autocomplete"
        model2.field?.fieldSubType = "text"
        masterArrayList.add(model2)


        // This check runs after the server rows were added, so a server-provided lead_status row
        // suppresses the local one.
        var checkLeadStatus = masterArrayList.find { it.id == "lead_status" }
        if (checkLeadStatus == null) {
            val model3 = Form()
            model3.name = "Lead Status"
            model3.id = "lead_status"
            model3.parameter = true
            model3.field?.fieldType = "autocomplete"
            model3.field?.fieldSubType = ""
            masterArrayList.add(model3)
        }


        val model4 = Form()
        model4.name = "Product"
        model4.id = "package"
        model4.parameter = true
        model4.field?.fieldType = "autocomplete"
        model4.field?.fieldSubType = "date"
        masterArrayList.add(model4)


        val model5 = Form()
        model5.name = "Company"
        model5.parameter = true
        model5.id = "uc_name"
        model5.field?.fieldType = "select"
        val optionList2 = ArrayList<Options>()
        val obj1 = Options().also {
            it.label = "AMSL"
            it.value = "AMSL"
        }
        optionList2.add(obj1)
        val obj2 = Options().also {
            it.label = "AIPL"
            it.value = "AIPL"
        }
        optionList2.add(obj2)
        model5.field?.options = optionList2
        masterArrayList.add(model5)

    }

    /**
     * Appends two read-only rows to the list the caller passes in, not to masterArrayList, and
     * posts nothing.
     */
    fun addForAMSL(mainList: ArrayList<Form>) {

        val obj = Form()
        obj.totallyDisabled = true
        obj.id = "file_no"
        obj.name = "File No"
        mainList.add(obj)

        val obj1 = Form()
        obj1.totallyDisabled = true
        obj1.id = "direct_status"
        obj1.name = "Account Type"
        mainList.add(obj1)
    }
}
