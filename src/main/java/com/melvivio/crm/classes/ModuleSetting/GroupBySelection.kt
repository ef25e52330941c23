/*
 * Lets the user choose a field to group a record list by, plus an ascending or descending order,
 * and stores both in preferences under keys that begin with the slug passed in the intent. init
 * reads ccode and the slug, puts the saved label and order back into the views, wires the buttons,
 * then fills the adapter through getParticularList with the field list for that slug. Tapping a
 * row saves its field_label and field_id. The order buttons save the order, and reset clears the
 * saved choice and closes the screen. Each change also sets keyRefreshList in the app-wide
 * preference to "yes", and calls, visits and others share one grouping, so a choice or reset for
 * any of them writes all three.
 */
package com.melvivio.crm.classes.ModuleSetting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.myPreference as appPreference
import com.melvivio.crm.adapters.GroupByAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.pojo.GroupBy

/**
 * The fields below are filled in init and then read and changed by the click listeners.
 */
class GroupBySelection : AppCompatActivity() {
    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var groupByAdapter: GroupByAdapter? = null
    /**
     * This is read from preferences in init before any list is built, because dealList, leadList
     * and accountList add some entries only when it equals a particular code.
     */
    private var ccode: String = ""
    /**
     * It comes from the "slug" extra and is the prefix of every preference key this screen writes.
     * It also picks which field list getParticularList shows.
     */
    private var slugValues: String = ""
    /**
     * It holds "asc" or "desc" to match whichever order button is highlighted, and it is saved
     * under slug + groupByType.
     */
    private var positionType: String = "asc"
    /**
     * onSelectionClick indexes this list by adapter position, so it must be the same list that
     * getParticularList hands to updateList.
     */
    private var selectedList: ArrayList<GroupBy> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_by_screen)
        // init looks up views by id, so it has to run after setContentView.
        init()
    }

    fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        // With an empty default, a missing code matches none of the ccode checks, so only the
        // unconditional entries appear.
        ccode = myPreferences?.getStringValues(myPreferences?.ccode!!, "")!!
        // The screen needs the "slug" extra; if it is absent, !! throws while the activity is
        // being created.
        slugValues = intent.getStringExtra("slug")!!
        System.out.println("Group By Slug value is $slugValues")
        clickListeners()

        // For calls, visits and others this shows the same label under any of the three slugs,
        // because a selection writes all three keys.
        findViewById<TextRegular>(R.id.tvValue).text =
            myPreferences?.getStringValues(slugValues + myPreferences?.groupByValue)
        // A missing order defaults to "asc", and an empty string, which reset leaves behind, is
        // turned into "asc" as well. Any other stored value is shown as descending.
        var sortData = myPreferences?.getStringValues(slugValues + myPreferences?.groupByType, "asc")
        if (sortData?.isEmpty()!!) {
            sortData = "asc"
        }
        // The chosen button gets the filled oval and white text, the other gets the plain oval and
        // dark text. This matches the styling the click listeners apply.
        if (sortData == "asc") {
            findViewById<TextRegular>(R.id.tvDesc).background = resources.getDrawable(R.drawable.circle_oval_unselected)
            findViewById<TextRegular>(R.id.tvAsc).background = resources.getDrawable(R.drawable.circle_oval_selected)
            findViewById<TextRegular>(R.id.tvDesc).setTextColor(resources.getColor(R.color.black_like_color))
            findViewById<TextRegular>(R.id.tvAsc).setTextColor(resources.getColor(R.color.white_color))
            positionType = "asc"
        } else {
            findViewById<TextRegular>(R.id.tvDesc).background = resources.getDrawable(R.drawable.circle_oval_selected)
            findViewById<TextRegular>(R.id.tvAsc).background = resources.getDrawable(R.drawable.circle_oval_unselected)
            findViewById<TextRegular>(R.id.tvDesc).setTextColor(resources.getColor(R.color.white_color))
            findViewById<TextRegular>(R.id.tvAsc).setTextColor(resources.getColor(R.color.black_like_color))
            positionType = "desc"
        }
        // The normalised order is written back. For example, after reset stores "", the next time
        // the screen opens it reads "", turns it into "asc" and saves "asc".
        myPreferences?.saveStringValues(slugValues + myPreferences?.groupByType,sortData)

        // The adapter starts with no rows; they appear only when getParticularList calls
        // updateList at the end of init.
        groupByAdapter = GroupByAdapter(this, object : SelectionClickListener {
            override fun onSelectionClick(position: Int, tag: Int) {

                // The position comes from the adapter and indexes selectedList, which holds the
                // same items the adapter was given.
                val selectedItem = selectedList[position]
                findViewById<TextRegular>(R.id.tvValue).text = selectedItem.field_label
                // For every other slug, only that slug's label and id are stored.
                if (slugValues != "visits" && slugValues != "calls" && slugValues != "others") {
                    myPreferences?.saveStringValues(
                        slugValues + myPreferences?.groupByValue,
                        selectedItem.field_label
                    )
                    myPreferences?.saveStringValues(
                        slugValues + myPreferences?.groupById,
                        selectedItem.field_id
                    )
                } else {
                    // calls, visits and others share the same grouping
                    myPreferences?.saveStringValues(
                        "calls" + myPreferences?.groupByValue,
                        selectedItem.field_label
                    )
                    myPreferences?.saveStringValues("calls" + myPreferences?.groupById, selectedItem.field_id)
                    myPreferences?.saveStringValues(
                        "visits" + myPreferences?.groupByValue,
                        selectedItem.field_label
                    )
                    myPreferences?.saveStringValues(
                        "visits" + myPreferences?.groupById,
                        selectedItem.field_id
                    )
                    myPreferences?.saveStringValues(
                        "others" + myPreferences?.groupByValue,
                        selectedItem.field_label
                    )
                    myPreferences?.saveStringValues("others" + myPreferences?.groupById, selectedItem.field_id)
                }
                // Flags a list refresh in the app-wide preference; !! throws if that preference or
                // its key is null.
                appPreference?.saveStringValues(appPreference?.keyRefreshList!!, "yes")

            }
        })
        // Lays the fields out as a single vertical column.
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )

        // add a divider after each item for more clarity
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_shape)!!)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)

        // The adapter is attached before it has data, and getParticularList fills it afterwards.
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = groupByAdapter
        // This must come after groupByAdapter is assigned, because updateList is reached through a
        // safe call and would be skipped silently if the adapter were null.
        getParticularList()
    }

    private fun getParticularList() {
        // Maps the slug to its field list. Any slug not named here, including "calls", "visits"
        // and "others", gets activityList, which is consistent with those three sharing one
        // grouping.
        when (slugValues) {
            "contacts" -> {
                selectedList = contactList()
            }
            "accounts" -> {
                selectedList = accountList()
            }
            "leads" -> {
                selectedList = leadList()
            }
            "deals" -> {
                selectedList = dealList()
            }
            else -> {
                selectedList = activityList()
            }
        }
        groupByAdapter?.updateList(selectedList)
    }

    /**
     * Sets up the two order buttons, the reset button and the back icon. Every action except back
     * also raises the refresh flag.
     */
    private fun clickListeners() {
        // The descending button restyles both buttons the same way init does when the stored order
        // is not "asc".
        findViewById<TextRegular>(R.id.tvDesc).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<TextRegular>(R.id.tvDesc).background =
                        resources.getDrawable(R.drawable.circle_oval_selected)
                    findViewById<TextRegular>(R.id.tvAsc).background =
                        resources.getDrawable(R.drawable.circle_oval_unselected)
                    findViewById<TextRegular>(R.id.tvDesc).setTextColor(resources.getColor(R.color.white_color))
                    findViewById<TextRegular>(R.id.tvAsc).setTextColor(resources.getColor(R.color.black_like_color))
                    // The order is saved under the current slug only, even for calls, visits and
                    // others, whose value and id keys are shared.
                    positionType = "desc"
                    myPreferences?.saveStringValues(
                        slugValues + myPreferences?.groupByType,
                        positionType
                    )
                    appPreference?.saveStringValues(appPreference?.keyRefreshList!!, "yes")
                }

            })
        // The ascending button is the mirror image of the descending button and stores "asc".
        findViewById<TextRegular>(R.id.tvAsc).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<TextRegular>(R.id.tvDesc).background =
                        resources.getDrawable(R.drawable.circle_oval_unselected)
                    findViewById<TextRegular>(R.id.tvAsc).background =
                        resources.getDrawable(R.drawable.circle_oval_selected)
                    findViewById<TextRegular>(R.id.tvDesc).setTextColor(resources.getColor(R.color.black_like_color))
                    findViewById<TextRegular>(R.id.tvAsc).setTextColor(resources.getColor(R.color.white_color))
                    positionType = "asc"
                    myPreferences?.saveStringValues(
                        slugValues + myPreferences?.groupByType,
                        positionType
                    )
                    appPreference?.saveStringValues(appPreference?.keyRefreshList!!, "yes")
                }

            })
        // Reset clears the order and the chosen field, sets the refresh flag and closes the
        // screen, so the views never need to be reset.
        findViewById<TextRegular>(R.id.tvReset).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only the current slug's order is cleared. The empty value reads back as
                    // "asc" the next time init runs.
                    myPreferences?.saveStringValues(slugValues + myPreferences?.groupByType, "")
                    // The shared slugs clear all three pairs, so the grouping disappears for
                    // calls, visits and others together.
                    if (slugValues == "visits" || slugValues == "calls" || slugValues == "others") {
                        myPreferences?.saveStringValues("calls" + myPreferences?.groupByValue, "")
                        myPreferences?.saveStringValues("calls" + myPreferences?.groupById, "")
                        myPreferences?.saveStringValues("visits" + myPreferences?.groupByValue, "")
                        myPreferences?.saveStringValues("visits" + myPreferences?.groupById, "")
                        myPreferences?.saveStringValues("others" + myPreferences?.groupByValue, "")
                        myPreferences?.saveStringValues("others" + myPreferences?.groupById, "")
                    } else {
                        myPreferences?.saveStringValues(
                            slugValues + myPreferences?.groupByValue,
                            ""
                        )
                        myPreferences?.saveStringValues(slugValues + myPreferences?.groupById, "")
                    }
                    appPreference?.saveStringValues(appPreference?.keyRefreshList!!, "yes")
                    // finish comes after the flag is set, so the flag is already stored when the
                    // screen closes.
                    finish()

                }

            })
        // Back only closes the screen, because selections and order changes are saved the moment
        // they are made.
        findViewById<ImageView>(R.id.backIcon).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }

            })

    }

    /**
     * Builds the deal fields in display order. field_label is the text shown and stored as the
     * value, and field_id is stored as the id.
     */
    private fun dealList(): ArrayList<GroupBy> {
        var value: GroupBy
        var selList: ArrayList<GroupBy> = ArrayList()

        value = GroupBy()
        value.field_label = "Sale Incharge"
        value.field_id = "lead_incharge_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Deal Status"
        value.field_id = "lead_status"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Product"
        value.field_id = "product_id_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Organisation Type"
        value.field_id = "acc_type_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Country"
        value.field_id = "billing_country_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "State"
        value.field_id = "billing_state_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "District"
        value.field_id = "billing_district_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "City"
        value.field_id = "billing_city_text_show"
        selList.add(value)

        // Service Incharge is inserted before Account Type only when ccode matches this code.
        if (ccode == "ALLRIS-2") {
            value = GroupBy()
            value.field_label = "Service Incharge"
            value.field_id = "lead_incharge_service_text_show"
            selList.add(value)
        }

        value = GroupBy()
        value.field_label = "Account Type"
        value.field_id = "direct_status"
        selList.add(value)

        // Specialization is appended last only when ccode matches this code.
        if(ccode == "ALLSUR-1"){
            value = GroupBy()
            value.field_label = "Specialization"
            value.field_id = "specialization"
            selList.add(value)
        }


        return selList
    }

    /**
     * Builds the lead fields in display order, with the same label and id pairing as dealList.
     */
    private fun leadList(): ArrayList<GroupBy> {
        var value: GroupBy
        var selList: ArrayList<GroupBy> = ArrayList()

        value = GroupBy()
        value.field_label = "Sale Incharge"
        value.field_id = "lead_incharge_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Lead Status"
        value.field_id = "lead_status_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Product"
        value.field_id = "product_id_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Specialization"
        value.field_id = ""

        value = GroupBy()
        value.field_label = "Probability %"
        value.field_id = "conversion_probability"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Country"
        value.field_id = "billing_country_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "State"
        value.field_id = "billing_state_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "District"
        value.field_id = "billing_district_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "City"
        value.field_id = "billing_city_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Organisation Type"
        value.field_id = "acc_type_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Account Type"
        value.field_id = "direct_status"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Probability Type (HOT / WARM / COLD)"
        value.field_id = "lead_type_probable_text"
        selList.add(value)

        // Specialization is appended last only when ccode matches this code.
        if (ccode == "ALLSUR-1") {
        value = GroupBy()
        value.field_label = "Specialization"
        value.field_id = "specialization"
        selList.add(value)
    }


        return selList
    }

    /**
     * Builds the account fields, which are location, organisation type and account type, with
     * Specialization appended for one code.
     */
    private fun accountList(): ArrayList<GroupBy> {
        var value: GroupBy
        var selList: ArrayList<GroupBy> = ArrayList()

        value = GroupBy()
        value.field_label = "Account Type"
        value.field_id = ""

        value = GroupBy()
        value.field_label = "Country"
        value.field_id = "billing_country_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "State"
        value.field_id = "billing_state_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "District"
        value.field_id = "billing_district_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "City"
        value.field_id = "billing_city_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Organisation Type"
        value.field_id = "acc_type_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Account Type"
        value.field_id = "direct_status"
        selList.add(value)

        if (ccode == "ALLSUR-1") {
            value = GroupBy()
            value.field_label = "Specialization"
            value.field_id = "specialization"
            selList.add(value)
        }


        return selList
    }

    /**
     * This list serves every slug that getParticularList does not name, and its entries do not
     * depend on ccode.
     */
    private fun activityList(): ArrayList<GroupBy> {
        var value: GroupBy
        var selList: ArrayList<GroupBy> = ArrayList()

        value = GroupBy()
        value.field_label = "Activity Purpose"
        value.field_id = "purpose"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Account"
        value.field_id = "acc_id_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "District"
        value.field_id = "billing_district_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Activity Date"
        value.field_id = "date_from"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Activity Status"
        value.field_id = "activity_ongoing_status_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Lead/Deal Status"
        value.field_id = "lead_status"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Activity Type"
        value.field_id = "lead_status"

        value = GroupBy()
        value.field_label = "Week"
        value.field_id = "week"
        selList.add(value)

        return selList
    }

    /**
     * Builds the contact fields, three entries with no ccode conditions.
     */
    private fun contactList(): ArrayList<GroupBy> {
        var value: GroupBy
        var selList: ArrayList<GroupBy> = ArrayList()

        value = GroupBy()
        value.field_label = "Contact Incharge"
        value.field_id = "con_incharge_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Account"
        value.field_id = "acc_id_text_show"
        selList.add(value)

        value = GroupBy()
        value.field_label = "Contact Type"
        value.field_id = "con_type_text_show"
        selList.add(value)

        return selList
    }
}
