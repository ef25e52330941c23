/*
 * Delivers a selection result to the one screen object this receiver was built with. The holder is
 * typed as Any, so each broadcast is sorted by its action, then by the holder's runtime class and
 * the "class" tag in the intent. Only a holder whose type and tag both match gets the value. Each
 * receiver instance serves just its own holder.
 */
package com.melvivio.crm.receivers

import zenlevel.application.document.DocumentSingleDetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.melvivio.crm.Fragments.ListDetail.ActivityDetailFragment
import com.melvivio.crm.Fragments.ListDetail.DetailFragment
import com.melvivio.crm.classes.AddFormScreen
import com.melvivio.crm.classes.FilterScreen
import com.melvivio.crm.classes.ModuleSetting.ModleFilterFragment
import com.melvivio.crm.classes.OrderFormScreen
import com.melvivio.crm.classes.service.serviceFragment
import com.melvivio.crm.classes.wp.ActivityEditScreen
import com.melvivio.crm.data_classes.Selection

// Forwards a selected value to the screen that registered this receiver.
class SelectionBroadcast(private val context:Any):BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        // The "search" action carries a plain string, not JSON, and only a serviceFragment takes
        // it; any other holder ignores it.
        if (intent?.action == "search"){
            if(context is Fragment){
                if(context is serviceFragment){
                    context.getSelectionValue(intent!!.getStringExtra("value")!!)
                }
            }
        }
        else {
            // Every other action is read as a JSON-encoded Selection in the "value" extra, decoded
            // before the holder's type is checked.
            val data = Gson().fromJson(intent!!.getStringExtra("value"), Selection::class.java)
            // Without a "class" extra the tag stays empty, which matches none of the tags below,
            // so nothing is delivered.
            var from = ""
            if (intent!!.hasExtra("class")) {
                from = intent!!.getStringExtra("class")!!
            }

            // Each screen type accepts only its own tag, so a broadcast tagged "order_form" that
            // reaches an AddFormScreen is dropped; "filter" is shared by FilterScreen and
            // ModleFilterFragment.
            if (context is AppCompatActivity) {
                if (context is AddFormScreen) {
                    if (from == "add_form") {
                        context.getSelectionValue(data)
                    }
                } else if (context is OrderFormScreen) {
                    if (from == "order_form") {
                        context.getSelectionValue(data)
                    }
                } else if (context is ActivityEditScreen) {
                    if (from == "activity_edit") {
                        context.getSelectionValue(data)
                    }
                } else if (context is FilterScreen) {
                    if (from == "filter") {
                        context.getSelectionValue(data)
                    }
                }
            } else if (context is Fragment) {
                if (context is DetailFragment) {
                    if (from == "list_detail") {
                        context.getSelectionValue(data)
                    }
                } else if (context is ModleFilterFragment) {
                    if (from == "filter") {
                        context.getSelectionValue(data)
                    }
                } else if (context is DocumentSingleDetail) {
                    if (from == "docs") {
                        context.getSelectionValue(data)
                    }
                } else if (from == "activity_detail" && context is ActivityDetailFragment) {
                    context.getSelectionValue(data)
                }
            }
        }
    }
}
