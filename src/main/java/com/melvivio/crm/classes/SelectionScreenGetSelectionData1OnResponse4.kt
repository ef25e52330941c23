/*
 * Reacts to a tap on a SelectionScreen row by branching on the screen's slug and field id. For
 * leads account or contact fields, it broadcasts the chosen item through EventBus under a
 * "lead_account" or "lead_contact" key and marks the row. For lead id or status fields of slugs in
 * actList, it stores the item and asks the screen for its deal or lead status. Otherwise the
 * adapter gets the row's name and value.
 */
package com.melvivio.crm.classes

import android.util.Log
import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import org.greenrobot.eventbus.EventBus

class SelectionScreenGetSelectionData1OnResponse4(
        private val screen: SelectionScreen
) : SelectionClickListener {
    override fun onSelectionClick(position: Int, tag: Int) {
        // equals on a String? is null-safe here, so a null slug takes the else branch.
        if (screen.fieldSlugValue.equals("leads")) {
            if (screen.fieldId.equals("acc_name")) {
                Log.e("------", "2-----")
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
            // The leads branch always marks the row, whether or not an event was posted.
            screen.selectionAdapter!!.clickedItem(position)
        } else {
            // The status lookup needs a non-empty list, a slug contained in actList and a field id
            // of lead_id or lead_status.
            if (screen.selectionList?.isNotEmpty()!! && screen.actList!!.contains(screen.fieldSlugValue) && (screen.fieldId.equals("lead_id") || screen.fieldId.equals("lead_status"))
            ) {
                // Rewriting fieldId means a later tap on this screen no longer matches lead_id or
                // lead_status unless something resets it.
                screen.fieldId =
                        if (screen.selectionList!![position].is_deal) "get_deal_status" else "get_lead_status"
                screen.selectedDataLeadDeal = screen.selectionList?.get(position)
                // selectedDataLeadDeal and fieldId are both set before this call, which receives
                // only the position.
                screen.getDataLeadDealStatus(position)
            } else
                screen.selectionAdapter!!.clickedItem(position, screen.selectionAdapter!!.selectionList!![position].name, screen.selectionAdapter!!.selectionList!![position].value)
        }
    }
}
