/*
 * Shows search results as one flat list in which rows whose is_header is 1 act as section headers
 * and every other row is a clickable result. The same list drives StickyHeaderDecoration through
 * getHeaderPositionForItem, getHeaderLayout, bindHeaderData and isHeader, so the pinned header
 * matches the inline header rows. Header titles come from menuDao label lookups. Tapping a result
 * opens one of two detail screens, chosen by its slug. updateListData swaps the shared arrayList
 * and redraws everything.
 */
package com.melvivio.crm.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.SingleSearch
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.showProgressDialog
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.custom.StickyHeaderDecoration
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao

class NewSearchAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaderDecoration.StickyHeaderInterface {

    internal var context: Context? = context
    private val activity: Activity?
    private val layoutInflater: LayoutInflater
    private val myPreferences: MyPreferences
    var arrayList: List<SingleSearch>? = emptyList()
    private var crmDatabase: CRMDatabase? = null
    private var menuDao: MenusDao? = null

    /**
     * Slugs that open ActivityDetailScreen. Any other slug opens ListDetailScreen.
     */
    val activitySlugList: ArrayList<String> = arrayListOf("visits", "others", "calls", "vc", "email")

    init {
        // The cast throws unless the adapter is built with an Activity context. The cast on the
        // next lines throws unless that Activity's application is MyApplication.
        this.activity = context as Activity
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)

        crmDatabase = (activity?.application as MyApplication).roomDB
        menuDao = crmDatabase?.menusDao()
    }

    // Walks back to the nearest header at or above the item, falling back to 0.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        // Example: with view types [1,0,0,1,0], item 2 resolves to 0 and item 4 resolves to 3. On
        // a list whose first row is not a header, items before the first header still get 0.
        var headerPosition = 0
        var itemPosition = itemPosition
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition
                break
            }
            itemPosition -= 1
        } while (itemPosition >= 0)

        return headerPosition
    }

    override fun getHeaderLayout(headerPosition: Int): Int {

        // Positions that are not headers get the result-row layout, so the decoration can still
        // draw something for them.
        return if (getItemViewType(headerPosition) == 1) R.layout.inflate_header_item
        else R.layout.inflate_search_layout
    }

    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val view: TextView? = header?.findViewById(R.id.tvHeader)
        // A null headerName makes the !! on the lookup throw a NullPointerException.
        val headerName = arrayList?.get(headerPosition)?.headerName

        // As in onBindViewHolder, "activities" headers are looked up under "activity-list".
        view?.text = menuDao?.getLabelName(if (headerName == "activities") "activity-list" else headerName!!)
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 1
    }

    /**
     * The list is stored as given, not copied, and the whole list is redrawn rather than
     * individual rows.
     */
    fun updateListData(arrayList: ArrayList<SingleSearch>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {

        // View type 1 gets a header holder. Every other value returned by getItemViewType gets a
        // result cell.
        if (i == 1) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.inflate_header_item, viewGroup, false)
            return HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.inflate_search_layout, viewGroup, false)
            return CellViewHolder(view)
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            // The !! throws on a header row with no headerName.
            var headerName = arrayList?.get(position)?.headerName
            if (headerName!!.equals("activities")) {
                headerName = "activity-list"
            }
            (holder as HeaderViewHolder).binData(headerName)
        } else {
            (holder as CellViewHolder).bindData(position)
        }

    }

    override fun getItemViewType(position: Int): Int {

        // The view type is taken directly from is_header, so the data decides the layout. The !!
        // throws if arrayList has been set to null. An empty list never reaches the indexing.
        return if (arrayList?.size!! > 0) {
            arrayList!![position].is_header
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        // Throws if the public arrayList has been set to null. updateListData itself always
        // supplies a list.
        return arrayList!!.size
    }

    inner class CellViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        var nameText: TextView? = null

        init {
            nameText = view.findViewById(R.id.nameText)
        }

        fun bindData(position: Int) {

            var itemPosition = position
            val search = arrayList!![itemPosition]
            var itemname:String

            // For "activities" rows the routing key becomes activity_type. For example,
            // activity_type "calls" opens ActivityDetailScreen, while a plain slug such as
            // "contacts" opens ListDetailScreen.
            itemname = search.slug
            if (itemname == "activities") {
                itemname = search.activity_type
            }

            nameText!!.text = search.searchname
            if (view != null) {
                // The listener is replaced on each bind, so a recycled view always captures the
                // current row's search and itemname.
                view.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {

                        // The progress dialog is shown before the detail screen is started.
                        showProgressDialog(context!!, true)

                        val id = search.slugid
                        val name = search.searchname
                        val fillId = search.uc_code

                        // The four values go into a nested Bundle stored under the itemBundle
                        // extra, not as top-level Intent extras.
                        val bundle = Bundle()
                        bundle.putString(constant?.itemId, id)
                        bundle.putString(constant?.itemName, itemname)
                        bundle.putString(constant?.itemUserName, name)
                        bundle.putString(constant?.itemFillID, fillId)

                        Log.e("document name----->", itemname)

                        val intent: Intent
                        if (activitySlugList.contains(itemname)) {
                            intent = Intent(context, ActivityDetailScreen::class.java)
                        } else {
                            intent = Intent(context, ListDetailScreen::class.java)
                        }

                        intent.putExtra(constant?.itemBundle, bundle)
                        context?.startActivity(intent)
                    }
                })
            }
        }
    }

    inner class HeaderViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var view: View? = null
        var tvHeader: TextView? = null

        init {
            tvHeader = convertView.findViewById(R.id.tvHeader)
        }

        fun binData(title: String) {

            menuDao?.getAllMenus()

            for (i in 0 until menuDao!!.getAllMenus().size) {
                Log.e("Entitiy title---", menuDao!!.getAllMenus().get(i).changename + "---HREF--" + menuDao!!.getAllMenus().get(i).href)
            }

            if (tvHeader != null)
                // The title is the already-remapped header name, so "activities" headers are
                // looked up as "activity-list".
                tvHeader!!.text = menuDao?.getLabelName(title)
        }
    }
}
