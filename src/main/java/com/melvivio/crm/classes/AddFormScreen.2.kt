package com.melvivio.crm.classes

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.addStatic11am
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner {

    private lateinit var singleListData: ArrayList<Form>
    private var slugValue:String ?=null
    private var getDynamicForm: GetDynamicForm?=null
    private lateinit var masterArrayList: ArrayList<Form>

    private var formAdapter: FormAdapter?=null
    private var sameAsPreviousList = ArrayList<Form>()
    private var emtyListNew = ArrayList<Form>()
    private var constants:Constant?=null
    private var myPreferences:MyPreferences?=null

    // Handles the incoming form event: fills the form list from the intent extras and
    // prepares the adapter, the recycler view and the sticky header.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun getDynamicForm(event: AnyEvent) {
        hideProgress()
        if (event.check == constants?.eventFetchAddNewDynamicFormServer){

            // The cast does not copy, so masterArrayList, singleListData and emtyListNew all point
            // to this one event list, and changes made through any of them show in the others.
            masterArrayList = event.data as ArrayList<Form>

          if(intent.hasExtra("from") && intent.getStringExtra("from").equals("calandar"))
          {
              val cal = Calendar.getInstance()
              // If the extra is missing, the default of 0 puts the date at the epoch.
              val value = intent.getLongExtra("dateis",0)
              cal.setTimeInMillis(value)

              if(slugValue.equals("leads"))
              {
                  // For leads, the probable purchase date is set to the end of the picked day in
                  // local time before it is converted to UTC.
                  cal.set(Calendar.HOUR_OF_DAY, 23)
                  cal.set(Calendar.MINUTE, 59)
                  cal.set(Calendar.SECOND, 59)
                  cal.set(Calendar.MILLISECOND, 59)
                  masterArrayList.find { it.id=="probable_purchase_date" }?.setAnswer(getUtcTime(cal))

                  masterArrayList.find { it.id=="probable_purchase_date" }?.key = getUtcTime(cal)
              }
              else if(slugValue.equals("visits") || slugValue.equals("calls") || slugValue.equals("others")
                  || slugValue.equals("vc") || slugValue.equals("email"))
              {

                  // date_from and date_to get the same instant, so the new activity starts with no
                  // duration.
                  addStatic11am(cal)

                  masterArrayList.find { it.id=="date_from" }?.let { masterArrayList.find { it.id=="date_from" }?.setAnswer(getUtcTime(cal)) }
                  masterArrayList.find { it.id=="date_from" }?.let{ masterArrayList.find{ it.id=="date_from" }?.setDateFormat(getUtcTime(cal)) }

                  masterArrayList.find { it.id=="date_to" }?.let { masterArrayList.find { it.id=="date_to" }?.setAnswer(getUtcTime(cal)) }
                  masterArrayList.find { it.id=="date_to" }?.let{ masterArrayList.find { it.id=="date_to" }?.setDateFormat(getUtcTime(cal)) }
              }
          }

            if (slugValue.equals("order-lost")) {
                masterArrayList.find { it.id=="lead_comp_prodtype" }?.let {
                    // The product comes from the caller and is then locked against editing.
                    masterArrayList.find { it.id=="lead_comp_prodtype" }?.setAnswer(intent.getStringExtra(constants?.product))
                    masterArrayList.find { it.id=="lead_comp_prodtype" }?.isTotallyDisabled = true

                    val str = intent.getStringExtra(constants?.leadstatusnew)
                    // str may be null, and a null matches neither status, so the required and
                    // disabled flags keep their defaults.
                    if (str.equals("order lost / delay", true) || str.equals("order lost", true)) {

                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.isTotallyDisabled = true

                        // "Order lost" needs a reason and a sales description, and the RO
                        // description is locked. "Reviewed" reverses this: only the RO description
                        // stays editable and required.
                        masterArrayList.find { it.id=="order_lost_reason" }?.isRequired = true
                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.isRequired = false
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.isRequired = true
                    } else if (str.equals("order lost (reviewed)", true)) {

                        masterArrayList.find { it.id=="order_lost_reason" }?.isTotallyDisabled = true
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.isTotallyDisabled = true

                        masterArrayList.find { it.id=="order_lost_reason" }?.isRequired = false
                        masterArrayList.find { it.id=="lead_lost_ro_desc" }?.isRequired = true
                        masterArrayList.find { it.id=="lead_lost_sales_desc" }?.isRequired = false
                    }
                }
            }



            formAdapter = FormAdapter(this@AddFormScreen, masterArrayList,true)
          if(intent.hasExtra(getConstant()!!.lead_inchargeID))
          {
              formAdapter?.setLeadInCharge(intent.getStringExtra(getConstant()!!.lead_inchargeID)!!)
          }

            singleListData = masterArrayList

            emtyListNew = event.data as ArrayList<Form>
            if(intent.hasExtra("from") && intent.getStringExtra("from").equals("closed_activity"))
            {
                sameAsPreviousList = adddataFromEditList(event.data as ArrayList<Form>)
            }
            // The list is only filled on the closed_activity path; otherwise it keeps its earlier
            // contents, which start empty.
            if(sameAsPreviousList.size>0)
            {
                val sameprevious = findViewById<View>(R.id.sameprevious) as AppCompatCheckBox
                sameprevious.visibility = View.VISIBLE

            }
            if(intent.hasExtra("from") && intent.getStringExtra("from").equals("closed_activity"))
            {
                val sameprevious = findViewById<View>(R.id.sameprevious) as AppCompatCheckBox
                sameprevious.isChecked = true
            }


            formAdapter?.isEditMethod(true)
            formAdapter?.checkFormMode(true)
            formAdapter?.setClassnameForSelectionScreen("add_form")
            // slugValue!! throws if no slug was set before this event arrives.
            formAdapter?.addFormSlug(slugValue!!)
            formAdapter?.saveActivityReference(this)
            formAdapter?.setCommetMnadatory()
            formAdapter?.setMandatoryCheckBox(this)


            val recyclerView1 = findViewById<View>(R.id.recyclerView) as RecyclerView
            recyclerView1.adapter = formAdapter
            hideProgress()

            showNoDataText(masterArrayList)

            addPreAddedData()

            val recyclerView2 = findViewById<View>(R.id.recyclerView) as RecyclerView?
            recyclerView2?.let {
                // This throws ClassCastException unless FormAdapter implements
                // StickyHeaderInterface.
                val headersDecor1 = StickyHeaderDecoration(formAdapter!! as StickyHeaderDecoration.StickyHeaderInterface)
                it.addItemDecoration(headersDecor1)
            }

        }
        else if(event.check == "lead_status")
        {
            // This needs the form event to have run first, because singleListData is lateinit.
            formAdapter?.updateList(singleListData)
            myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!,"yes")

        }
    }

}
