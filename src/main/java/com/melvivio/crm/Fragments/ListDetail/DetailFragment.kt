package com.melvivio.crm.Fragments.ListDetail

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Event.CreatePackageEvent
import com.melvivio.crm.Event.EditButtonEvent
import com.melvivio.crm.Event.EventDetail
import com.melvivio.crm.Event.FormEventUpdated
import com.melvivio.crm.Event.openPackage
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.ExtraFields
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.Utils.refreshDetail
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.classes.product.SelectionProduct
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.dialog_class.LeadToDealClass
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class DetailFragment : Fragment() {
    private var serviceApiPost: ServiceApi? = null
    private var serviceApiGet: ServiceApi? = null
    private var myPreferences: MyPreferences? = null

    companion object {
        /**
         * This lives in the companion object, so one instance is shared by every DetailFragment.
         */
        var previousDataObject: JSONObject? = JSONObject()
    }

    lateinit var formListData: ArrayList<FormResponse>

    private var ivEdit: TextView? = null
    private var actContext: Context? = null
    private lateinit var addCommentDialog: AddCommentDialog
    private var constants: Constant? = null
    private var slugValue: String? = null
    private var firstCapitalSlug: String? = null
    private var getDataId: String? = null
    var isactivityReslt: Boolean = false
    private lateinit var singleListData: ArrayList<Form>
    private lateinit var updateFormList: ArrayList<Form>
    private var tempSingleList: ArrayList<String>? = null
    private var getCurrentItem: Form? = null
    private var getSelection: Selection? = null
    private var formAdapter: FormAdapter? = null
    private lateinit var mainView: View
    private var extraFields: ExtraFields? = null
    private var leadToDealClass: LeadToDealClass? = null
    private lateinit var selectionBroadcast: SelectionBroadcast
    private var intentFilter: IntentFilter? = null
    private var ticketJson: JSONObject? = null
    var ifOnsameScreen = false
    var Leadstatus = JSONObject()
    var lead_incargeId = ""
    private var oldPacakageId = ""
    private var oldPackageName = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragment(event: AnyEvent) {
        // This handler receives every AnyEvent, so a null check string throws here before any
        // filtering.
        Log.e("Detail Fragment---->", event.check!!)
        if (event.check == "change_all_data") {
            // Any other payload type throws ClassCastException. The new arguments must be set
            // before init() so it reads them.
            this.arguments = event.data as Bundle
            this.init()
        } else if (event.check.equals("dealRatingAdded")) {
            this.init()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckLeadConversion(event: AnyEvent) {
        if (event.check == "lead_conversion") {
            if (event.data == true) {
                val bundle = Bundle()
                bundle.putString(constant?.itemId, getDataId)
                bundle.putString(constant?.itemEmail, "")
                bundle.putString(constant?.itemPhone, "")
                bundle.putString(constant?.itemName, "deals")
                bundle.putString(constant?.itemFillID, "")
                // Edit mode is closed first. Because this handler runs on the main thread,
                // EventBus delivers change_all_data synchronously, so updateFragment re-inits with
                // the deals bundle before the fetch below.
                EventBus.getDefault().post(AnyEvent(false, "edit_button"))
                EventBus.getDefault().post(AnyEvent(bundle, "change_all_data"))
                fetchFormFromService()

            } else {
                context?.toast("Something went wrong while we change Lead Status.")
            }
        } else if (event.check == "lead_status_change") {

            // This is an unchecked cast, and the array is passed through unchanged.
            val os = event.data as Array<Any?>
            leadToDealClass?.sendDataToServerForConversion(os, slugValue!!)

        } else if (event.check == "lead_status_refresh") {
            getCurrentItem?.answer = getSelection?.name
            getCurrentItem?.key = getSelection?.id
            // Only the first form item with id lead_status is updated. Nothing happens if none
            // exists.
            singleListData.find { it.id == "lead_status" }?.answer = getCurrentItem?.answer
            singleListData.find { it.id == "lead_status" }?.key = getCurrentItem?.key
            // isactivityReslt is only set when an adapter exists to show the change.
            if (formAdapter != null) {
                formAdapter?.updateList(singleListData)
                isactivityReslt = true
            }
            // Reload the form once the server has applied the status change
            Handler().postDelayed({
                fetchFormFromService()
            }, 2000)


        } else if (event.check == "lead_status") {
            // Slugs are compared ignoring case, and events for another slug are dropped.
            if (slugValue.equals(event.slugIs, true)) {
                getCurrentItem?.answer = getSelection?.name
                getCurrentItem?.key = getSelection?.id
                singleListData.find { it.id == "lead_status" }?.answer = getCurrentItem?.answer
                singleListData.find { it.id == "lead_status" }?.key = getCurrentItem?.key
                if (formAdapter != null) {
                    formAdapter?.updateList(singleListData)
                    isactivityReslt = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditButtonEvent(event: EditButtonEvent) {
        if (event.classType == "normal") {
            val boolValue = event.boolValue
            ivEdit = event.ivEdit
            if (boolValue) {
                Log.e("save form click", "------")
                myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "yes")
                // These three slugs collect values with getAllValues(). All others go through
                // matchEditValues().
                if (slugValue == "accounts" || slugValue == "leads" || slugValue == "contacts") {
                    getAllValues()
                } else {
                    matchEditValues()
                }

            } else {

                myPreference?.saveStringValues(myPreference?.keyRefreshList!!, "")

                myPreferences?.saveStringValues(myPreferences?.keyRefreshDetail!!, "")
                // In this branch boolValue is false, so the adapter is switched into edit mode and
                // the button becomes Save.
                formAdapter?.isEditMethod(!boolValue)
                ivEdit?.visibility = View.VISIBLE
                ivEdit?.setCompoundDrawablesWithIntrinsicBounds(context!!.getDrawable(R.drawable.white_tick), null, null, null)
                ivEdit?.text = "Save"


            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventStar(event: EventDetail) {
        if (event.slug == "accounts" || event.slug == "leads" || event.slug == "contacts") {
            // When ifOnsameScreen is set, refreshDetail is cleared here, so the fetch at the end
            // is skipped for this event.
            if (ifOnsameScreen && refreshDetail) {
                refreshDetail = false
            }
            // This throws if the adapter has not been created yet.
            if (formAdapter?.isEdit!!) {
                EventBus.getDefault().post(AnyEvent(false, "edit_button_info"))

            }

            // While the current slug is contacts, the slug and id are kept and no fetch happens.
            if (!(slugValue!!.equals("contacts", true))) {
                slugValue = event.slug
                getDataId = event.id
                if (formAdapter != null) {
                    formAdapter?.setDataId(getDataId!!)
                    formAdapter?.addFormSlug(slugValue!!)
                }
                if (refreshDetail) {
                    fetchFormFromService()
                }

            }

        }
    }


    private var isStarred: Boolean? = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun packageOpen(openPack: openPackage) {
        Log.e("open package--->", openPack.toString())
        // accountForm is null when there is no acc_name item, and then acc_id is sent as null.
        val accountForm = formAdapter?.completeList?.firstOrNull { it.id == "acc_name" }

        context?.apply {
            startActivity(
                Intent(
                    this@DetailFragment.context,
                    SelectionProduct::class.java
                ).putExtra("position", openPack.adapterPostion)
                    .putExtra("acc_id", accountForm?.key).putExtra("product_id", formAdapter?.completeList?.get(openPack.adapterPostion)!!.key)
                    .putExtra("slug", slugValue)
                    .putExtra("updatePackage", true).putExtra("leadId", getDataId)
                    .putExtra("old_packageId", oldPacakageId)
                    .putExtra("old_name", oldPackageName)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createPackage(event: CreatePackageEvent) {
        // The refresh flag is set before reloading so the list is marked for refresh as well.
        myPreferences?.saveStringValues(myPreferences?.keyRefreshList!!, "yes")
        fetchFormFromService()
        EventBus.getDefault().post(FormEventUpdated(true))

    }
}
