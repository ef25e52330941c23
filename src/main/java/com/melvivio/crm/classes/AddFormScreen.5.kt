package com.melvivio.crm.classes

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.WebApi.Forms.GetFormValues
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.retrofit.ServiceApi

/**
 * Screen that builds a create form for a slug. Activity slugs get Save and Save & New buttons;
 * every other slug gets a single top-bar tick.
 */
class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private var menusDao: MenusDao? = null
    private var database: CRMDatabase? = null

    private lateinit var singleListData: ArrayList<Form>
    private var masterArrayList: ArrayList<Form>? = null
    private var sameAsPreviousList = ArrayList<Form>()
    private var emtyListNew = ArrayList<Form>()
    private var slugValue: String? = null
    private var titletextValue: String? = null
    private var constants: Constant? = null

    private var getDynamicForm: GetDynamicForm? = null
    private var getFormValues: GetFormValues? = null
    private lateinit var myPreferences: MyPreferences

    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null


    private fun init() {
        constants = Constant()
        singleListData = ArrayList()
        masterArrayList = ArrayList()

        myPreferences = MyPreferences(this)
        getDynamicForm = GetDynamicForm(this, constants?.eventFetchAddNewDynamicFormServer!!)

        getFormValues = GetFormValues(this)

        serviceApiGet = this.getAppContext().serviceApiGet
        serviceApiPost = this.getAppContext().serviceApiPost

        database = this.getAppContext().database
        menusDao = database?.menusDao()

        slugValue = intent?.getStringExtra(constants!!.slugValue)
        // The five activity slugs get fixed titles. Any other slug takes its label from the menus
        // table.
        when (slugValue) {
            "visits" ->
                titletextValue = "Visit"

            "calls" ->
                titletextValue = "Call"

            "email" ->
                titletextValue = "Email"

            "others" ->
                titletextValue = "Event"

            "vc" ->
                titletextValue = "VC"

            else ->
                titletextValue = menusDao?.getLabelName(slugValue!!)
        }
        // Must run after slugValue is read, because it picks the save buttons from the slug.
        checkIsActivity()


        // The match ignores case. An "order lost" title is shown as-is, without the create prefix.
        if (titletextValue.equals("order lost", true)) {
            findViewById<TextNormal>(R.id.titleName).text = titletextValue
        } else {
            findViewById<TextNormal>(R.id.titleName).text = getString(R.string.create) + " " + titletextValue
        }
        findViewById<RelativeLayout>(R.id.topBar)?.setBackgroundColor(changeTopBarColor(this))

        System.out.println("The Slug value on Form Fragment is :$slugValue")

        clickListeners()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        getDynamicForm?.getFormFromServer(slugValue!!)

        // Same Previous checkbox On click on list
        findViewById<AppCompatCheckBox>(R.id.sameprevious).isChecked = false
        // Returning false lets the checkbox still handle the touch. The flag marks the next check
        // change as user-made, so setting isChecked in code (as just above) never swaps the lists.
        findViewById<AppCompatCheckBox>(R.id.sameprevious)!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                samepreviousTouch = true
            }
            false
        }

        // same as previous onCheckedChangeListener
        findViewById<AppCompatCheckBox>(R.id.sameprevious).setOnCheckedChangeListener { _, isChecked ->
            if (samepreviousTouch) {
                if (isChecked) {
                    // This points masterArrayList at the same list object; nothing is copied.
                    masterArrayList = sameAsPreviousList
                    // Same Previous checkbox for closed activity
                    if (intent.hasExtra("from") && intent.getStringExtra("from") == "closed_activity") {
                        // For a closed activity, the list is rebuilt from the edit data before it
                        // is shown.
                        sameAsPreviousList = adddataFromEditList(sameAsPreviousList)
                        masterArrayList = sameAsPreviousList
                    } else {
                        masterArrayList = sameAsPreviousList
                    }

                } else {
                    // Same Previous checkbox for closed activity
                    if (intent.hasExtra("from") && intent.getStringExtra("from") == "closed_activity") {
                        emtyListNew = makeListEmty(emtyListNew)
                        masterArrayList = emtyListNew
                    } else {
                        masterArrayList = emtyListNew
                    }
                }
                // Cleared after one user change, so later changes made in code are ignored.
                samepreviousTouch = false

                // Re-renders the chosen list in the layout the label currently names.
                samePrevious()

            }

        }

        // The companion value is shared by every instance. It is reset here so a value from an
        // earlier screen isn't kept when the extra is absent.
        isWtpUserid = ""

        if (intent.hasExtra(constants?.wtpUserActivity)) {
            isWtpUserid = intent.getStringExtra(constants?.wtpUserActivity)!!
        }

        addCommentDialog = AddCommentDialog(this)
    }


    fun checkIsActivity(): Boolean {
        // Returns true only for the five activity slugs, and wires their buttons.
        return if (slugValue?.equals("visits")!! || slugValue?.equals("calls")!! || slugValue?.equals("others")!! || slugValue.equals("vc") || slugValue.equals("email")) {

            findViewById<LinearLayout>(R.id.saveNewLL).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
            findViewById<TextView>(R.id.saveBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    // Disabled before saving so a quick second tap can't submit twice.
                    findViewById<TextView>(R.id.saveBtn).isEnabled = false

                    onTopBarTickClick(false)
                }
            })
            findViewById<TextView>(R.id.savenewBtn).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    findViewById<TextView>(R.id.saveBtn).isEnabled = false

                    // true is passed for Save & New; the plain save passes false.
                    onTopBarTickClick(true)
                }
            })
            true
        } else {
            findViewById<LinearLayout>(R.id.saveNewLL).visibility = View.GONE
            findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
            false
        }
    }

    private fun clickListeners() {
        findViewById<TextNormal>(R.id.tvShowAll).setOnClickListener {
            changeLayoutMethod()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivTick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                // The tick is disabled first so repeated taps send one save.
                findViewById<ImageView>(R.id.ivTick).isEnabled = false
                onTopBarTickClick(false)
            }
        })
    }

companion object {
    private var isWtpUserid = ""
}

fun samePrevious() {
    var value = findViewById<TextNormal>(R.id.tvShowAll).text.toString().trim().toLowerCase()
    Log.e("smarttttt---->", value)
    // The label is lower-cased first, so the "smart" match ignores case.
    if (value.contains("smart")) {
        changeLayoutView(true)
    } else {
        changeLayoutView(false)
    }
}

/**
 * Blanks the lead answers by field id. An id not found in the form is skipped. The lead id, status
 * and purchase date also clear their key.
 */
fun removeLeadCommentDeatil() {
    try {
        singleListData.firstOrNull { it.id == "lead_quatation" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_id" }?.answer = ""
        singleListData.firstOrNull { it.id == "lead_id" }?.key = ""

        singleListData.firstOrNull { it.id == "mandatory_act" }?.answer = ""

        singleListData.firstOrNull { it.id == "description" }?.answer = ""

        singleListData.firstOrNull { it.id == "final_price" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_followers_sales" }?.answer = ""

        singleListData.firstOrNull { it.id == "lead_status" }?.answer = ""
        singleListData.firstOrNull { it.id == "lead_status" }?.key = ""

        singleListData.firstOrNull { it.id == "conversion_probability" }?.answer = ""

        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.answer = ""
        singleListData.firstOrNull { it.id == "probable_purchase_date" }?.key = ""
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private var addCommentDialog: AddCommentDialog? = null

}
