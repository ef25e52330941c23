/*
 * Shows a list of search results by name and opens a detail screen when a row is tapped. The host
 * supplies results through updateListData and the search category through updateSlugValue. The
 * category is read at click time, not at bind time. A click packs the row's slugid, searchname and
 * uc_code, plus the current category, into a Bundle, then chooses ActivityDetailScreen for
 * categories in activitySlugList and ListDetailScreen for all others. The context passed in must
 * be an Activity.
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
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen

class SearchAdapter(context: Context) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    internal var context: Context? = null
    private var layoutInflater: LayoutInflater? = null
     /**
      * Starts as an empty list, so getItemCount returns 0 before any results arrive;
      * updateListData replaces it.
      */
     var arrayList: List<SingleSearch>? = java.util.ArrayList<SingleSearch>()
    private var activity: Activity? = null
    private var myPreferences: MyPreferences? = null
    private var slugValue = ""
    /**
     * Categories that route to ActivityDetailScreen; the match is exact and case-sensitive, e.g.
     * "calls" matches but "Calls" goes to ListDetailScreen.
     */
    val activitySlugList = arrayListOf( "visits", "others", "calls", "vc", "email")

    /**
     * Only stores the value and rebinds nothing; because clicks read it later, a new category also
     * applies to rows already on screen.
     */
    fun updateSlugValue(string: String) {
        slugValue = string
    }

    fun updateListData(arrayList: ArrayList<SingleSearch>) {
        this.arrayList = arrayList
        // Full refresh, so every visible row is rebound with the new list.
        notifyDataSetChanged()
    }

    init {
        layoutInflater = LayoutInflater.from(context.also { this.context = it })
        // Throws ClassCastException if the context is not an Activity, such as an application
        // context.
        activity = context as Activity
        myPreferences = MyPreferences(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.inflate_search_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (arrayList != null) {
            if (!arrayList!!.isEmpty()) {
                Log.e("search name---->", arrayList!![position].searchname)
                holder.nameText!!.text = arrayList!![position].searchname
                holder.view?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Uses adapterPosition at click time rather than the bound position, so
                        // the data matches the row's current place in the list.
                        val slugid: String? = arrayList!![holder.adapterPosition].slugid
                        val searchname: String? =
                            arrayList!![holder.adapterPosition].searchname
                        // Copies the adapter-level category as it is at the moment of the click.
                        val slugValue = slugValue
                        val uc_code = arrayList!![holder.adapterPosition].uc_code
                        println("The Slug Value is when user click on item $slugValue")
                        val bundle = Bundle()
                        bundle.putString(getConstant()?.itemId, slugid)
                        bundle.putString(getConstant()?.itemName, slugValue)
                        bundle.putString(getConstant()?.itemUserName, searchname)
                        bundle.putString(getConstant()?.itemFillID, uc_code)

                        val i: Intent
                        // For example, slugValue "vc" opens ActivityDetailScreen, while any value
                        // not in the list opens ListDetailScreen.
                        if (activitySlugList.contains(slugValue)) {
                            i = Intent(this@SearchAdapter.context, ActivityDetailScreen::class.java)
                        } else {
                            i = Intent(this@SearchAdapter.context, ListDetailScreen::class.java)
                        }
                        // The detail screen has to read the Bundle back from this single extra
                        // rather than from separate extras.
                        i.putExtra(getConstant()?.itemBundle, bundle)
                        context?.startActivity(i)
                    }
                })

            }
        }
    }

    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    // Every row gets its own view type, so holders are not reused between rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Keeps the row root, which is the click target, and the name label, which is looked up once
     * per holder.
     */
    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
         var view: View?
        var nameText: TextView? = null

        init {
            this.view = convertView
            nameText = convertView.findViewById(R.id.nameText)

        }}}
