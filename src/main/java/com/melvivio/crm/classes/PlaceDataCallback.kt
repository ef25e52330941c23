/*
 * Retrofit callback that loads a list of named entries into a SelectionScreen and decides what a
 * tap on each one does. On 200 with a true status, each item's name and id become a Selection, and
 * a new SelectionAdapter is built and attached to the RecyclerView. Its click listener branches on
 * screen.fieldSlugValue and screen.fieldId. It can post an EventBus event for a lead account or
 * contact, start a status lookup through getDataLeadDealStatus, or pass the row's name and value
 * to clickedItem. A false status, empty data, 401, other codes and request failures end in a
 * dialog, the tvNoData view or a toast.
 */
package com.melvivio.crm.classes

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.SelectAccountForLeadsEvent
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Places.PlaceResponse
import com.melvivio.crm.Utils.basicDialogOnlyView
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.adapters.SelectionAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlaceDataCallback(private val screen: SelectionScreen) : Callback<PlaceResponse> {
    override fun onFailure(call: Call<PlaceResponse>, t: Throwable) {
        println("on error ")
        hideProgress()
        // A failed request swaps the list for the empty-state view as well as showing the toast.
        screen.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        screen.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
        toast(screen, "Unable to load data. please try again")
    }

    override fun onResponse(
        call: Call<PlaceResponse>,
        response: Response<PlaceResponse>,
    ) {
        hideProgress()
        val statusCode = response.code()
        println("Places Api Done : $statusCode and Url is ${call.request().url()}")
        when (statusCode) {
            200 -> {
                // The body is taken as non-null whenever the code is 200.
                val data = response.body()!!
                when {
                    // A false status means the server refused the request; its message, or an
                    // empty string when null, goes to a dialog and the list is left untouched.
                    !data.status -> {
                        basicDialogOnlyView(screen, data.message ?: "")
                        return
                    }
                    else -> {
                        val data1 = data.data
                        screen.array = when {
                            data1 == null || data1.size == 0 -> {
                                screen.findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.GONE
                                screen.findViewById<TextRegular>(R.id.tvNoData).visibility =
                                    View.VISIBLE
                                // Returning here skips assigning screen.array, building the
                                // adapter and calling checkListSize.
                                return
                            }
                            else -> {

                                val size = data1.size
                                ArrayList<Selection>(size).apply {
                                    for (i in 0 until size) {
                                        // Each entry must have a name; its id becomes the
                                        // Selection's value.
                                        val name = data1[i].name!!
                                        Selection(name, data1[i].id, -1, "", "").apply {
                                            add(this)
                                        }
                                    }
                                }
                            }
                        }

                        // A new adapter replaces any earlier one on every successful load.
                        screen.selectionAdapter =
                            SelectionAdapter(screen.actContext!!, screen.array,
                                object : SelectionClickListener {

                                    // The branches are tested in order. On a "leads" slug the
                                    // first branch always wins, so the lead_id/lead_status branch
                                    // applies only to other slugs listed in actList. Positions
                                    // index screen.selectionList in the first two branches and the
                                    // adapter's selectionList in the last.
                                    override fun onSelectionClick(position: Int, tag: Int) {
                                        when {
                                            screen.fieldSlugValue == "leads" -> {
                                                // acc_name posts "lead_account" and con_name posts
                                                // "lead_contact"; any other fieldId posts nothing
                                                // but still marks the row clicked below.
                                                if (screen.fieldId == "acc_name") {
                                                    Log.e("------", "1-----")
                                                    EventBus.getDefault()
                                                        .post(SelectAccountForLeadsEvent("lead_account",
                                                            screen.selectionList!![position]))

                                                } else if (screen.fieldId == "con_name") {
                                                    EventBus.getDefault()
                                                        .post(SelectAccountForLeadsEvent("lead_contact",
                                                            screen.selectionList!![position]))
                                                }
                                                screen.selectionAdapter!!.clickedItem(position)
                                            }
                                            // Needs a non-empty selectionList, the current slug
                                            // present in actList, and a field of lead_id or
                                            // lead_status.
                                            screen.selectionList!!.isNotEmpty() &&
                                                    screen.actList!!.contains(screen.fieldSlugValue) &&
                                                    (screen.fieldId == "lead_id" || screen.fieldId == "lead_status") -> {
                                                // For example, a picked entry whose is_deal is true
                                                // switches fieldId to "get_deal_status", and false
                                                // switches it to "get_lead_status", before the
                                                // follow-up request.
                                                screen.fieldId =
                                                    if (screen.selectionList!![position].is_deal) "get_deal_status" else "get_lead_status"
                                                // The chosen row is stored before the status request
                                                // so it is available when that request completes.
                                                screen.selectedDataLeadDeal =
                                                    screen.selectionList?.get(position)
                                                screen.getDataLeadDealStatus(position)
                                            }
                                            else -> screen.selectionAdapter!!.let {
                                                it.clickedItem(position,
                                                    screen.selectionAdapter?.selectionList?.get(position)!!.name,
                                                    screen.selectionAdapter?.selectionList?.get(position)!!.value)
                                            }
                                        }
                                    }
                                })
                        // The optional "class" extra is passed to the adapter; when present it is
                        // expected to be a String.
                        if (screen.intent.hasExtra("class")) {
                            screen.selectionAdapter?.setClassCheck(screen.intent.getStringExtra("class")!!)
                        }
                        // Called with an empty query, the form item position and both views,
                        // before the RecyclerView gets its layout manager and adapter.
                        screen.selectionAdapter?.searchFunction("",
                            screen.formItemPosition,
                            screen.findViewById(R.id.recyclerView),
                            screen.findViewById(R.id.tvNoData))
                        screen.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                            LinearLayoutManager(screen.actContext,
                                RecyclerView.VERTICAL,
                                false)
                        screen.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                            screen.selectionAdapter

                        // Reached only when the array was built and the adapter attached.
                        screen.checkListSize(screen.array)
                    }
                }
            }
            // A 401 response opens the unauthorized-user dialog with the string resource's text.
            401 -> {
                unAuthorizeDialog(screen,
                    screen.resources.getString(R.string.unauthorize_user))
            }
            else -> toast(screen, "Internal server error. please try again")
        }
    }
}
