package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.ExtraFields
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getValueFromPreference
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.makeNullToBoolean
import com.melvivio.crm.Utils.refreshDetail
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass
import com.melvivio.crm.retrofit.ServiceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailFragment : Fragment() {

    private lateinit var mainView: View
    private var serviceApiGet: ServiceApi?= null
    private var serviceApiPost: ServiceApi?= null
    private var actContext: Context? = null
    private var constants: Constant? = null
    private var slugValue: String? = null
    private var firstCapitalSlug: String? = null
    private var getDataId: String? = null
    var myPreferences: MyPreferences? = null
    private lateinit var leadToDealClass: LeadToDealClass
    private var updateFormList: ArrayList<Form?> ?= null
    private var addCommentDialog: AddCommentDialog? = null
    private var extraFields: ExtraFields? = null
    lateinit var formListData       : ArrayList<FormResponse>
    private lateinit var singleListData     : ArrayList<Form>


    /**
     * Needs the fragment attached with arguments; every !! here throws otherwise.
     */
    private fun init() {

        constants = Constant()
        actContext = activity as Context
        formListData = ArrayList()
        singleListData = ArrayList()
        updateFormList = ArrayList()
        extraFields = ExtraFields(context!!)
        myPreferences = MyPreferences(context!!)
        addCommentDialog = AddCommentDialog(activity!!)
        leadToDealClass = LeadToDealClass(activity!!)
        serviceApiPost = activity!!.getAppContext().serviceApiPost
        serviceApiGet = activity!!.getAppContext().serviceApiGet
        slugValue = arguments?.getString(constants!!.itemName)
        getDataId = arguments?.getString(constants!!.itemId)
        // Capitalises only the first character, e.g. "lead" becomes "Lead". Throws if the slug
        // argument is missing or empty.
        firstCapitalSlug = Character.toUpperCase(slugValue!!.first()).toString() + slugValue!!.substring(1, slugValue!!.length)
        // This initial label must be the "smart" one for the first tap to land in the right branch
        // of the toggle.
        mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)
        mainView.findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(actContext?.changeTopBarColor()!!)

        Log.e("initiate-----", refreshDetail.toString())

        fetchFormFromService()
        clickListeners()
        // Hidden even though its click listener is already attached, so the toggle starts out
        // unavailable.
        mainView.findViewById<TextNormal>(R.id.tvShowAll).visibility = View.GONE
    }
    private fun clickListeners() {

        mainView.findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        mainView.findViewById<TextNormal>(R.id.tvShowAll).setOnClickListener {
            // The label text is the only record of the current mode, so the toggle depends on the
            // switch_to_smart_view string containing "smart".
            if (mainView.findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase().contains("smart")) {
                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.show_all_fields)
                changeLayoutView(false)
            } else {
                mainView.findViewById<TextNormal>(R.id.tvShowAll).text = getString(R.string.switch_to_smart_view)
                changeLayoutView(true)
            }
        }
        mainView.findViewById<ImageView>(R.id.ivTick).setOnClickListener {
            matchEditValues()
        }

    }
    private fun fetchFormFromService() {
        val hashMap = HashMap<String, Any>()
        hashMap["uidKey"] = getValueFromPreference(myPreferences!!.loginToken)
        hashMap["ccode"] = getValueFromPreference(myPreferences!!.ccode)
        hashMap["form"] = slugValue.toString()
        val call = serviceApiGet?.callGetForm(hashMap)
        call?.enqueue(object : Callback<ArrayList<FormResponse>?> {
            override fun onFailure(call: Call<ArrayList<FormResponse>?>, t: Throwable) {
                // On failure the progress indicator is hidden and the form list stays empty.
                hideProgress()
                println("Activity Edit Form fetch Failure :-> ${call.request().url} adn Error ${t.message}")
            }

            override fun onResponse(call: Call<ArrayList<FormResponse>?>, response: Response<ArrayList<FormResponse>?>) {
                println("Activity Edit Form fetch Success :-> ${call.request().url}")
                val statusCode = response.code()
                val fragmentContext = context
                // A response is dropped when the fragment is detached or the status check fails. A
                // successful response must carry a body.
                if (fragmentContext != null && checkApiServerCode(fragmentContext, statusCode)) {
                    setFormListData(response.body()!!)
                    // Cleared only after the form data has been stored, before the single list is
                    // built from it.
                    refreshDetail= false
                    makeSingleList()
                }
            }
        })
    }

    /**
     * Collects the names of forms and blocks that have no field shown in the app. Entries in the
     * single list with those names are then marked as not in the app.
     */
    private fun checkValuesForInAppModules() {

        val stringList = ArrayList<String>()

            for (data in formListData) {
                val fieldList = data.fields
                // Set once any field of this form (or of any of its blocks) is shown in the app
                var addThisValue = false
                val blocks = data.blocks

                // A non-empty block list means fields are checked per block. An empty one falls
                // back to the form's own field list. A null block list throws.
                if (blocks?.size!! > 0)
                {
                    for (block in blocks ) {
                        if (block.fields != null &&  block.fields!!.size == 0) {
                            stringList.add(block.name.toString())
                            println("If Block is 0-> ${block.name}  Header Name is ->  ${data.name}")
                        }
                        for (field in block.fields!!) {
                            // Only an explicit true counts as shown; a null conversion result
                            // leaves the flag unset.
                            val value = makeNullToBoolean(field.fieldshowinApp.toString())
                            println("Converted Boolean value is $value   And Getting vaklue is  ${field.fieldshowinApp}")
                            if (value == true) {
                                addThisValue = true
                            }
                        }
                        if (!addThisValue) {
                            stringList.add(block.name.toString())
                            println("Block if app Bool is false -> ${block.name}  Header Name is ->  ${data.name}")
                        }
                    }
                    if (!addThisValue) {
                        stringList.add(data.name.toString())
                        println("Main If conditions ->  ${data.name}")
                    }
                } else {

                    for (field in fieldList!!) {
                        val value = makeNullToBoolean(field.fieldshowinApp.toString())
                        println("Converted Boolean value is $value   And Getting vaklue is  ${field.fieldshowinApp}")

                        if (value!!) {
                            addThisValue = true
                        }
                    }
                    if (!addThisValue) {
                        stringList.add(data.name.toString())
                        println("Main else condition ->  ${data.name}")
                    }
                }


            }
            matchWithSingleList(stringList)
            println("List All Variables-->>  $stringList")

    }
    private fun matchWithSingleList(list: ArrayList<String>) {

        // Matching is by name, so every single-list entry sharing a listed name is flagged. Names
        // with no match are ignored.
        for (name in list) {
            singleListData.forEachIndexed { index, singleList ->
                if (singleList.name == name) {
                    println("matched item ==  ${singleList.name}")
                    singleListData[index].inApp = false
                }
            }
        }

        // view!! requires the fragment's view to exist when the response arrives; it throws after
        // the view is destroyed.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(actContext, RecyclerView.VERTICAL, false)
        getRequiredPosition()

    }
}
