package com.melvivio.crm.Fragments.ListDetail

import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.Blocks
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Response.AuthResponse.Forms.Options
import com.melvivio.crm.Utils.ExtraFields
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.checkForEdit
import com.melvivio.crm.Utils.lockAllInchargeFields
import com.melvivio.crm.Utils.makeNullToBooleanForBoolean
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.custom.TextNormal
import org.json.JSONObject
import java.util.ArrayList

class DetailFragment : Fragment() {
    lateinit var formListData:ArrayList<FormResponse>
    private lateinit var singleListData: ArrayList<Form>
    private lateinit var mainView : View
    private var slugValue: String?=null
    private var getDataId: String?= null
    private var formAdapter: FormAdapter?= null
    var myPreferences: MyPreferences? = null
    private var firstCapitalSlug: String?= null
    private var ticketJson: JSONObject?= null
    private var extraFields: ExtraFields? = null

    /**
     * Flattens formListData into one adapter list: a "main_header" row per visible form, then a
     * "child_header" row and its fields per block, then the form's own fields. Blocks always come
     * before direct fields.
     */
    private fun makeSingleList() {
        singleListData = ArrayList<Form>()

        formAdapter?.notifyDataSetChanged()

        var i = 0
        for (forms in formListData) {

            ///Handle Hide form Section Start/////
            val nestedFormData = Form()
            val hideInForm = formListData.get(i).hideinForm
            val hideInEdit = formListData.get(i).hideinEdit

            // Forms hidden in the form add no rows at all, not even their header, but i still
            // advances below so it keeps matching the index of forms.
            if (!hideInForm) {

                //check if repeat data is saved
                val repetedId = formListData.get(i).id
                val isRepeat = formListData.get(i).isRepeat

                if (formListData.get(i).name.equals("Financials")) {
                }
                nestedFormData.name = formListData.get(i).name!!
                nestedFormData.type = "main_header"
                nestedFormData.parameter = false
                nestedFormData.required = false
                nestedFormData.inApp = true
                singleListData.add(nestedFormData)
                var nestedFieldArray: ArrayList<Fields>? = formListData.get(i).fields
                var nestedBlockArray: ArrayList<Blocks> = formListData.get(i).blocks!!
                //blocks
                for (nestedChild in nestedBlockArray) {
                    val nestedList = Form()
                    nestedList.name = nestedChild.name!!
                    nestedList.type = "child_header"
                    nestedList.parameter = false
                    nestedList.required = false
                    nestedList.inApp = true
                    singleListData.add(nestedList)
                    var nestedFieldChildArray: ArrayList<Fields> = nestedChild.fields!!
                    for (innerFields in nestedFieldChildArray) {
                        val innerNestedList = Form()

                        if (innerFields.fieldType == "select") {
                            var optionsDefaultUnselect: ArrayList<Options>? = innerFields.options
                            var dummyBlankOption = Options()
                            dummyBlankOption.label = "Select"
                            dummyBlankOption.value = "static_key"
                            dummyBlankOption.isDefault = false
                            // The "Select" placeholder with value "static_key" goes in at index 0
                            // and is stored back on the field, so every run over the same
                            // formListData adds one more. Null options are left as null.
                            optionsDefaultUnselect?.add(0, dummyBlankOption)
                            innerFields.options = optionsDefaultUnselect
                        }
                        innerNestedList.name = innerFields.customLabel!!
                        innerNestedList.id = innerFields.name!!
                        innerNestedList.type = innerFields.fieldType!!
                        innerNestedList.field = innerFields
                        innerNestedList.related = innerFields.relatedField
                        innerNestedList.parameter = true
                        innerNestedList.required = innerFields.required
                        innerNestedList.inApp = innerFields.fieldshowinApp
                        innerNestedList.metafield = innerFields.metafield
                        innerNestedList.hideinEdit = formListData.get(i).hideinEdit
                        innerNestedList.showLogics = innerFields.showLogics!!

                        // Here the lock list is checked against the block name, so every field in
                        // a matching block gets locked, whatever the field is called.
                        if (lockAllInchargeFields().contains(nestedChild.name)) {
                            // Locked rows are prefilled from the stored preference values for
                            // dataId and name and cannot be changed. If myPreferences is null this
                            // throws.
                            innerNestedList.key = myPreferences?.getStringValues(myPreferences?.dataId!!)
                            innerNestedList.answer = myPreferences?.getStringValues(myPreferences?.name!!)
                            innerNestedList.totallyDisabled = true
                        }

                        // Fields not shown in the form are fully built but never added, so nothing
                        // after this point sees them.
                        if (innerFields.fieldshowinForm) {
                            singleListData.add(innerNestedList)
                        }
                    }

                }
                //end blocks
                //fields
                for (nested in nestedFieldArray!!) {
                    val nestedList = Form()

                    if (nested.fieldType == "select") {
                        var optionsDefaultUnselect: ArrayList<Options>? = nested.options
                        var dummyBlankOption = Options()
                        dummyBlankOption.label = "Select"
                        dummyBlankOption.value = "static_key"
                        dummyBlankOption.isDefault = false
                        optionsDefaultUnselect?.add(0, dummyBlankOption)
                        nested.options = optionsDefaultUnselect
                    }

                    nestedList.id = nested.name!!
                    nestedList.field = nested
                    nestedList.parameter = true
                    nestedList.name = nested.customLabel!!
                    nestedList.type = nested.fieldType!!
                    nestedList.trigger = nested.trigger!!
                    nestedList.required = nested.required
                    nestedList.related = nested.relatedField

                    ///Check Hide fields in Form
                    nestedList.showInForm = nested.fieldshowinForm

                    ///Check Hide fields in App
                    nestedList.inApp = if (nested.required!!) true else
                        makeNullToBooleanForBoolean(nested.fieldshowinApp)!!

                    nestedList.hideinEdit = hideInEdit

                    //check if repeat data is saved
                    nestedList.repeat = isRepeat
                    nestedList.repeatId = repetedId!!
                    nestedList.showLogics = nested.showLogics!!

                    nestedList.fieldfilter = nested.fieldfilter
                    nestedList.autocompleteType= nested.autocompleteType


                    if (lockAllInchargeFields().contains(nested.name)) {
                        nestedList.key = myPreferences?.getStringValues(myPreferences?.dataId!!)
                        nestedList.answer = myPreferences?.getStringValues(myPreferences?.name!!)
                        nestedList.totallyDisabled = true
                        // Locked fields are forced into the app view even when fieldshowinApp says
                        // otherwise.
                        nestedList.inApp = true
                    }

                    if (isRepeat && i == nestedFieldArray.size - 1) {
                        nestedList.alreadyRepeated = true
                    }

                    if (nested.fieldshowinForm) {
                        singleListData.add(nestedList)
                    }

                }
            }

            i = i + 1
        }

        // Slug-specific extra rows are appended after all form rows. Slugs other than these three
        // get none.
        if(slugValue == "accounts"){
            extraFields?.addExtraFieldsInDetailPage(singleListData)
        }
        else if(slugValue == "leads"){
            extraFields?.addOrderLostFieldsLeads(singleListData)
            extraFields?.addExtraFieldsInDetailPageLeads(singleListData)
        }
        else if(slugValue == "deals"){
            extraFields?.addExtraFieldsInDetailPageDeals(singleListData)
        }


        //End List

        checkValuesForInAppModules()
    }

    /**
     * Must run after makeSingleList has appended the extra fields, because relatedPosition stores
     * indices into singleListData.
     */
    private fun getRequiredPosition() {
        var currentPos: Int = 0
        for (singleList in singleListData) {
            if (singleList.related != null && singleList.related != "") {
                // Each row with a non-empty related value gets the index of the first row whose id
                // matches it. With no match, relatedPosition is left unchanged.
                setRelatedPosition(singleList.related!!, currentPos)
            }
            currentPos++
        }

        // The adapter is created only once, with an empty list. Later calls reuse it.
        if (formAdapter == null) {
            var singleCurList = ArrayList<Form>()
            formAdapter = FormAdapter(activity!!, singleCurList,false)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = formAdapter
        }
        formAdapter?.checkFormMode(false)
        formAdapter?.setDataId(getDataId!!)
        formAdapter?.addFormSlug(slugValue!!)

        // Financial editing is only checked for the "deals" slug.
        if (slugValue!!.equals("deals")) {
            formAdapter?.editFinacial(checkForEdit(activity!!, "financial"))
        }


        formAdapter?.setClassnameForSelectionScreen("list_detail")
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(StickyHeaderDecoration(formAdapter!! as StickyHeaderDecoration.StickyHeaderInterface))
        showNoDataText(singleListData)
        // Without an "edit" argument the screen is read-only: the top bar is hidden and values are
        // loaded. With it, a "json" string argument is required, and JSONObject throws on null or
        // malformed text.
        if (!arguments!!.containsKey("edit")) {
            val topBar = mainView.findViewById<RelativeLayout>(R.id.topBar)
            topBar.visibility = View.GONE
            getValuesForForm()
        } else {
            val topBar = mainView.findViewById<RelativeLayout>(R.id.topBar)
            topBar.visibility = View.VISIBLE
            formAdapter?.isEditMethod(true)
            val name = mainView.findViewById<TextNormal>(R.id.titleName)
            // For example, "Deals" becomes "Deals Info".
            name.setText("$firstCapitalSlug Info")
            val showAll = mainView.findViewById<TextNormal>(R.id.tvShowAll)
            showAll.visibility = View.GONE
            ticketJson = JSONObject(
                arguments?.getString("json")
            )
            // Email and phone are blanked before the record fills the list. getJSONObject throws
            // if "_source" is missing.
            ticketJson?.getJSONObject("_source")?.put("email", "")
            ticketJson?.getJSONObject("_source")?.put("phone", "")
            addJsonDataInList(ticketJson!!)
        }

    }

    /**
     * Locks on the fragment instance while it writes into singleListData.
     */
    @Synchronized
    private fun setRelatedPosition(
        relatedValue: String,
        pos: Int
    ) {
        var currentPos: Int = 0

        for (singleList in singleListData) {
            if (relatedValue == singleList.id) {
                singleListData.get(pos).relatedPosition = currentPos
                break
            }
            ++currentPos
        }
    }
}
