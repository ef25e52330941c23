/*
 * Handles a tap on an item in a SelectionScreen list, reading and writing the screen's public
 * fields directly. On the "leads" slug, a tap on an account or contact field posts an EventBus
 * event carrying the tapped item, then marks the row in the adapter. On other slugs listed in
 * actList, a tap on a lead id or status field starts a deal or lead status lookup. Every other tap
 * passes the row's name and value to the adapter.
 */
package com.melvivio.crm.classes

import android.util.Log
import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import org.greenrobot.eventbus.EventBus

class SelectionScreenGetSelectionData1OnResponse3(
        private val screen: SelectionScreen
) : SelectionClickListener {
    override fun onSelectionClick(position: Int, tag: Int) {
        // Any fieldId other than acc_name or con_name posts nothing but still marks the row below.
        if (screen.fieldSlugValue.equals("leads")) {
            if (screen.fieldId.equals("acc_name")) {
                Log.e("------", "3-----")
                EventBus.getDefault().post(
                        SelectAccountForLeadsEvent("lead_account",
                                screen.selectionList?.get(position)!!)
                )
            } else if (screen.fieldId.equals("con_name")) {
                EventBus.getDefault().post(
                        SelectAccountForLeadsEvent("lead_contact",
                                screen.selectionList?.get(position)!!)
                )
            }
            // This runs for every leads tap, after any event is posted, so subscribers get the
            // item before the list changes.
            screen.selectionAdapter!!.clickedItem(position)
        } else {
            // All three conditions must hold, so an empty list or a slug missing from actList
            // falls through to the adapter call.
            if (screen.selectionList?.isNotEmpty()!! && screen.actList!!.contains(screen.fieldSlugValue) && (screen.fieldId.equals("lead_id") || screen.fieldId.equals("lead_status"))) {
                // The tapped item's is_deal flag decides whether the deal or the lead status
                // lookup replaces the current fieldId.
                screen.fieldId =
                        if (screen.selectionList!![position].is_deal) "get_deal_status" else "get_lead_status"
                screen.selectedDataLeadDeal = screen.selectionList?.get(position)
                screen.getDataLeadDealStatus(position)
            } else
                screen.selectionAdapter!!.clickedItem(position, screen.selectionAdapter!!.selectionList!![position].name, screen.selectionAdapter!!.selectionList!![position].value)
        }
    }
}
