/*
 * Turns the reply to an auto-complete request into the selectable list shown on a SelectionScreen.
 * Every reply first hides the progress indicator. If the status code passes checkApiServerCode,
 * the code drops entries based on the screen's intent extras and field id, stores the rest in
 * screen.selectionList, maps each entry to a Selection in screen.array, and binds a new
 * SelectionAdapter to the RecyclerView. How the "None" row looks and which entries start out
 * selected depend on the "selected_id" extra, on the "multiselect" auto-complete type and on
 * screen.keyValue. An empty result hides the list and shows the no-data text instead.
 */
package com.melvivio.crm.classes

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.Data
import com.melvivio.crm.Utils.checkApiServerCode
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.adapters.SelectionAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.data_classes.Selection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only the screen it was built with; both callbacks read that screen's intent and write its
 * list, array, adapter and views directly.
 */
class SelectionDataCallback(private val screen: SelectionScreen) : Callback<AutoFillResponse> {
    /**
     * Logs the request URL and error and dismisses progress; the screen's current list and adapter
     * stay as they were.
     */
    override fun onFailure(call: Call<AutoFillResponse>, t: Throwable) {
        println("AutoComplete Failure " + call.request().url() + " And Error " + t.message)
        hideProgress()
    }

    override fun onResponse(call: Call<AutoFillResponse>, response: Response<AutoFillResponse>) {
        // Progress is dismissed before the status check, so it goes away even when the code is
        // rejected and nothing else runs.
        hideProgress()
        println("AutoComplete Success 1 " + call.request().url())
        if (checkApiServerCode(screen, response.code())) {
            Gson().toJson(response.body())
            // The body is dereferenced with !! just below, so a status code that passes the check
            // is expected to come with a body.
            val autoFillResponse = response.body()
            // Entry with id "won" is hidden when the screen is opened from the filter
            val mWon: Data? =
                autoFillResponse!!.data?.firstOrNull { it.id.equals("won", true) }
            // Only a "class" extra equal to "filter" triggers the removal; the id match ignores
            // case, so "Won" and "WON" are removed too, and only the first match goes.
            if (screen.intent.hasExtra("class")) {
                if (screen.intent.getStringExtra("class") == "filter") {
                    if (mWon != null && autoFillResponse != null) {
                        autoFillResponse.data?.remove(mWon)
                    }
                }
            }
            // Starts empty, so with no "selected_id" extra every later check treats the screen as
            // having no preselection.
            var selected_id: String? = ""
            if (screen.intent.hasExtra("selected_id")) {
                selected_id = screen.intent.getStringExtra("selected_id")
            }
            if (selected_id!!.isNotEmpty()) {
                // For the three status fields with a preselection, the first entry whose value
                // (not id) matches "won" ignoring case is removed, whether or not the filter
                // removal above ran.
                if (screen.fieldId == "lead_status" || screen.fieldId == "get_lead_status" || screen.fieldId == "get_deal_status"
                ) {
                    val mWon2 =
                        autoFillResponse.data?.firstOrNull { it.value.equals("won", true) }
                    if (mWon2 != null && autoFillResponse != null) {
                        autoFillResponse.data?.remove(mWon2)
                    }
                }
            }
            screen.selectionList = ArrayList()
            // Falls back to the users list only when data is null; the removals above act on the
            // same data list, so they never change which source is picked.
            screen.selectionList = if (response.body()?.data == null)
                autoFillResponse.users
            else
                autoFillResponse.data

            // Runs on selectionList only after it has been assigned, so it works on whichever
            // source list was chosen.
            screen.removeOrderlostReview()
            // The logged-in user is not offered for documents
            if (screen.fieldSlugValue == "docs" && screen.fieldId == "user") {
                val datarem =
                    screen.selectionList?.firstOrNull {
                        // Compares against the string stored in preferences under the key held in
                        // loginUserId; only the first matching entry is removed.
                        it.id == screen.myPreferences?.getStringValues(screen.myPreferences?.loginUserId!!)
                    }
                if (datarem != null) {
                    screen.selectionList?.remove(datarem)
                }
            }
            // Receives the raw selected_id, plus whether the screen has a view registered as
            // "orderlost".
            screen.removeOrderReview(selected_id, screen.checkForView("orderlost"))
            val itemCount = screen.selectionList?.size
            // A null list or a count of zero takes the no-data branch at the end instead of
            // building an adapter.
            if (itemCount != null && itemCount != 0) {
                // The current user is always listed as "Me"
                if (screen.fieldId == "participants") {
                    val item_data = screen.selectionList?.firstOrNull { it.id == screen.getCurrentUserId }
                    // When the current user is missing, a new entry holding only an id and the
                    // label "Me" goes in at index 0, so a 3-entry list becomes 4 with "Me" at the
                    // top.
                    if (item_data == null) {
                        val newId = Data()
                        newId.id = screen.getCurrentUserId
                        newId.label = "Me"
                        screen.selectionList?.add(0, newId)
                    } else {
                        item_data.label = "Me"
                    }
                }
                // itemCount is only the starting capacity; the loop reads the live size, which can
                // be one higher after the "Me" insertion.
                val list: MutableList<Selection> = ArrayList(itemCount)
                for (i in 0 until screen.selectionList!!.size) {
                    // A null label gives "" and skips the name fallback, because label?.isEmpty()
                    // == true is false for null; only an empty, non-null label switches to name.
                    var `val`: String = screen.selectionList!![i].label ?: ""
                    // For the two get_*_status fields the entry's value is used as the id, so
                    // preselection and the final result compare against value instead of id.
                    var id =
                        if (screen.fieldId == "get_lead_status" || screen.fieldId == "get_deal_status") screen.selectionList!![i].value else screen.selectionList!![i].id

                    if (screen.selectionList!![i].label?.isEmpty() == true) {
                        `val` = screen.selectionList!![i].name!!
                    }
                    // Used only when both label and name left the text empty; for
                    // lead_comp_contact the text and id come from con_name and con_id instead.
                    if (`val`.isEmpty() && screen.fieldId == "lead_comp_contact") {
                        `val` = screen.selectionList!![i].con_name!!
                        id = screen.selectionList!![i].con_id
                    }
                    if (`val`.isEmpty() && screen.fieldId == "lead_comp_prodmodel") {
                        // For lead_comp_prodmodel an empty model is shown as "-", and the id is
                        // set back to the entry's id.
                        `val` = if (screen.selectionList!![i].model!!.isEmpty()) {
                            "-"
                        } else screen.selectionList!![i].model!!
                        id = screen.selectionList!![i].id
                    }

                    val textViewData = ""
                    var leadFollowers = ""
                    var leadFollowersId = ""
                    // Names and uids are built from the same filtered followers in the same order,
                    // so they line up: names "A", "", "B" with uids 1, 2, 3 give "A, B" and "1,
                    // 3". A null name is kept by the filter and joins as empty.
                    if (screen.selectionList?.get(i)?.lead_followers_sales_array != null) {
                        leadFollowers =
                            screen.selectionList?.get(i)?.lead_followers_sales_array?.filter { it.name != "" }
                                ?.joinToString(separator = ", ") { it.name ?: "" } ?: ""
                        leadFollowersId =
                            screen.selectionList?.get(i)?.lead_followers_sales_array?.filter { it.name != "" }
                                ?.joinToString(separator = ", ") { it.uid ?: "" } ?: ""
                    }
                    // Arguments are positional up to the followers ids. The third is always -1,
                    // the fourth "", the sixth false and the seventh "", and the ninth flag is
                    // true when lead_status is non-empty. The named fields that use !! must be
                    // non-null in every entry, or building the Selection throws.
                    list.add(
                        Selection(
                            `val`,
                            id,
                            -1,
                            textViewData,
                            screen.selectionList!![i].package_id,
                            false,
                            "",
                            screen.selectionList!![i].final_price,
                            screen.selectionList!![i].lead_status.isNotEmpty(),
                            screen.selectionList!![i].is_comment,
                            screen.selectionList!![i].conversion_probability,
                            screen.selectionList!![i].probable_purchase_date,
                            screen.selectionList!![i].comment_length,
                            screen.selectionList!![i].is_deal,
                            screen.selectionList!![i].lead_status,
                            screen.selectionList!![i].value,
                            leadFollowers,
                            screen.selectionList!![i].acc_type,
                            leadFollowersId,
                            lead_incharge = screen.selectionList!![i].lead_incharge!!,
                            billing_city = screen.selectionList!![i].billing_city!!,
                            billing_city_text_show = screen.selectionList!![i].billing_city_text_show!!,
                            billing_country = screen.selectionList!![i].billing_country!!,
                            billing_country_text_show = screen.selectionList!![i].billing_country_text_show!!,
                            billing_district = screen.selectionList!![i].billingDistric(),
                            billing_district_text_show = screen.selectionList!![i].billing_district_text_show.toString(),
                            billing_state = screen.selectionList!![i].billing_state!!,
                            billing_state_text_show = screen.selectionList!![i].billing_state_text_show!!,
                            billing_street = screen.selectionList!![i].billing_street.toString(),
                            billing_code = screen.selectionList!![i].billingode(),
                            email = screen.selectionList!![i].email!!,
                            profileimage = screen.selectionList!![i].profileimage ?: ""
                        )
                    )
                }
                // The array is replaced as a whole; the adapter created below is built from this
                // new array.
                screen.array = list
                // Uses isNotBlank, while the status removal above used isNotEmpty, so a
                // selected_id made only of spaces goes down the no-preselection branch.
                if (selected_id.isNotBlank()) {
                    // For status fields the None row is hidden when something is preselected;
                    // every other field shows it unhighlighted, with its check image hidden.
                    if (screen.fieldId == "get_lead_status" || screen.fieldId == "get_deal_status" || screen.fieldId == "lead_status") {
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.GONE
                    } else {
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.VISIBLE
                    }
                    screen.findViewById<RelativeLayout>(R.id.noneLL)
                        .setBackgroundColor(screen.resources.getColor(R.color.white_color))
                    screen.findViewById<TextRegular>(R.id.tvNone)
                        .setTextColor(screen.resources.getColor(R.color.drawer_text_dark))
                    screen.findViewById<ImageView>(R.id.selectedImageNone).visibility = View.GONE
                    screen.findViewById<TextRegular>(R.id.tvNone).setTypeface(null, Typeface.NORMAL)
                    // Mark every preselected id from the comma separated list
                    val split = selected_id.split(",").map { it.trim() }
                    for (s in split) {
                        val model = screen.array?.firstOrNull { it.id == s }
                        if (model != null) {
                            model.isCheckSelected = true
                        }
                    }
                    // This branch gives the adapter a SelectionScreenGetSelectionData1OnResponse3
                    // listener, while the no-preselection branch uses the Response4 variant.
                    screen.selectionAdapter = SelectionAdapter(
                        screen.actContext!!, screen.array, SelectionScreenGetSelectionData1OnResponse3(screen))
                    if (screen.selectionAdapter != null) {
                        // Starts from an empty query, so the whole array is passed along with the
                        // form position, the list view and the no-data text.
                        screen.selectionAdapter!!.searchFunction(
                            "",
                            screen.formItemPosition,
                            screen.findViewById<RecyclerView>(R.id.recyclerView),
                            screen.findViewById<TextRegular>(R.id.tvNoData)!!
                        )
                    }
                    screen.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        LinearLayoutManager(screen.actContext, LinearLayoutManager.VERTICAL, false)
                    screen.findViewById<RecyclerView>(R.id.recyclerView).adapter = screen.selectionAdapter
                    // Passes the raw extra to singleSelectId here; the shared step after both
                    // branches calls it again with the resolved selected_id.
                    if (screen.intent.hasExtra("selected_id")) {
                        Log.e("selected_id---->", screen.intent.getStringExtra("selected_id")!!)
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.singleSelectId(screen.intent.getStringExtra("selected_id")!!)
                        }
                    }

                    // In multiselect mode the None row is made visible and unhighlighted even for
                    // status fields, and the tick icon is hidden.
                    if ((screen.getAutoCompleteType == "multiselect")) {
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.isMultiSelectAdapter(true)
                        }
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.VISIBLE
                        screen.findViewById<RelativeLayout>(R.id.noneLL)
                            .setBackgroundColor(screen.resources.getColor(R.color.white_color))
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTextColor(screen.resources.getColor(R.color.drawer_text_dark))
                        screen.findViewById<ImageView>(R.id.selectedImageNone).visibility = View.GONE
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTypeface(null, Typeface.NORMAL)
                        screen.findViewById<ImageView>(R.id.tickIcon).visibility = View.GONE
                    }
                    // Hands the "class" extra to the adapter after the layout manager and adapter
                    // are already attached.
                    if (screen.intent.hasExtra("class")) {
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.setClassCheck(screen.intent.getStringExtra("class")!!)
                        }
                    }
                } else {
                    // With no preselection nothing is marked on the array, and the adapter gets
                    // the Response4 listener.
                    screen.selectionAdapter = SelectionAdapter(
                        screen.actContext!!, screen.array, SelectionScreenGetSelectionData1OnResponse4(screen))
                    // setClassCheck is called here and again after the multiselect setup, so the
                    // adapter gets the "class" extra twice in this branch.
                    if (screen.intent.hasExtra("class")) {
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.setClassCheck(screen.intent.getStringExtra("class")!!)
                        }
                    }
                    if (screen.selectionAdapter != null) {
                        screen.selectionAdapter!!.searchFunction(
                            "",
                            screen.formItemPosition,
                            screen.findViewById<RecyclerView>(R.id.recyclerView),
                            screen.findViewById<TextRegular>(R.id.tvNoData)!!
                        )
                    }
                    screen.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        LinearLayoutManager(screen.actContext, LinearLayoutManager.VERTICAL, false)
                    screen.findViewById<RecyclerView>(R.id.recyclerView).adapter = screen.selectionAdapter
                    if (screen.intent.hasExtra("selected_id")) {
                        Log.e("selected_id---->", screen.intent.getStringExtra("selected_id")!!)
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.singleSelectId(screen.intent.getStringExtra("selected_id")!!)
                        }

                    }
                    // Same multiselect setup as the preselection branch; it must come before the
                    // None styling below, which reads the flag this sets.
                    if ((screen.getAutoCompleteType == "multiselect")) {
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.isMultiSelectAdapter(true)
                        }
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.VISIBLE
                        screen.findViewById<RelativeLayout>(R.id.noneLL)
                            .setBackgroundColor(screen.resources.getColor(R.color.white_color))
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTextColor(screen.resources.getColor(R.color.drawer_text_dark))
                        screen.findViewById<ImageView>(R.id.selectedImageNone).visibility = View.GONE
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTypeface(null, Typeface.NORMAL)
                        screen.findViewById<ImageView>(R.id.tickIcon).visibility = View.GONE
                    }
                    if (screen.intent.hasExtra("class")) {
                        if (screen.selectionAdapter != null) {
                            screen.selectionAdapter!!.setClassCheck(screen.intent.getStringExtra("class")!!)
                        }
                    }
                    // "None" is shown highlighted unless the adapter is in multi-select mode
                    if (screen.selectionAdapter!!.multiSelectAdapter == true) {
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.GONE
                    } else {
                        screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.VISIBLE
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTypeface(null, Typeface.BOLD)
                        screen.findViewById<RelativeLayout>(R.id.noneLL)
                            .setBackgroundColor(screen.resources.getColor(R.color.header_background_color))
                        screen.findViewById<TextRegular>(R.id.tvNone)
                            .setTextColor(screen.resources.getColor(R.color.theme_color_1))
                        screen.findViewById<ImageView>(R.id.selectedImageNone).visibility = View.VISIBLE
                    }
                }
                // With no selected_id but a non-empty keyValue, keyValue becomes the single
                // selection and the None row is hidden; otherwise selected_id is passed on, which
                // may be "".
                if (selected_id.isEmpty() && screen.keyValue.length > 0) {
                    screen.findViewById<RelativeLayout>(R.id.noneLL).visibility = View.GONE
                    if (screen.selectionAdapter != null) {
                        screen.selectionAdapter!!.singleSelectId(screen.keyValue)
                    }
                } else {
                    if (screen.selectionAdapter != null) {
                        screen.selectionAdapter!!.singleSelectId(selected_id)
                    }
                }
                // Called with the final array, after the adapter is attached and its selection is
                // set.
                screen.checkListSize(screen.array)
            } else {
                // The adapter and array are not replaced here, so the list view is hidden and only
                // the no-data text shows.
                screen.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                screen.findViewById<TextRegular>(R.id.tvNoData).visibility = View.VISIBLE
            }
        }
    }

}
