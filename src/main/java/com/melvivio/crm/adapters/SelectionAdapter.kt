/*
 * Shows a searchable list of Selection items in a RecyclerView, in either single-select or
 * multi-select mode, and sends the chosen item back to the rest of the app. The full list is kept
 * in allList, while arrayList holds what is actually shown. searchFunction filters allList into
 * arrayList, and nothing appears until updateSelectionList or searchFunction supplies a list. In
 * multi-select mode, taps toggle isCheckSelected on the shared Selection objects. In single mode,
 * taps are passed to the SelectionClickListener, and clickedItem serializes one item with Gson,
 * broadcasts it with action "selection" to this app's package, and finishes the hosting activity.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.data_classes.Selection

/**
 * The context must be an AppCompatActivity, because the activityContext initializer casts it and
 * throws a ClassCastException otherwise.
 */
class SelectionAdapter(context: Context, newAllList: List<Selection>?, listener: SelectionClickListener) : RecyclerView.Adapter<SelectionAdapter.ViewHolder>() {


    /**
     * This is the unfiltered source that every search starts from, so filtered rows are the same
     * Selection objects and a flag toggled on a row also changes it here.
     */
    private var allList: List<Selection>? = newAllList
    private var arrayList: List<Selection>? = null
    internal var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences: MyPreferences = MyPreferences(context)
    private var itemClickListener: SelectionClickListener? = null
    internal var activityContext: AppCompatActivity? = context as AppCompatActivity
    private var isMultiSelect: Boolean? = false
    private var singleSelectId: String = ""
    /**
     * The caller's form position, recorded by updateSelectionList and written into the position of
     * whatever clickedItem sends.
     */
    private var itemClickPosition: Int = 0
    private var checkLeadDeal: String = ""
    private var classCheck: String = ""
    /**
     * Matching is a case-insensitive substring test on name, so "ann" matches "Joanna", and an
     * empty query restores allList; it throws if allList or any item's name is null.
     */
    fun searchFunction(value: String, formItemPosition: Int, recyclerView: RecyclerView, tvNoData: TextView) {
        if(value.isEmpty()){
            checkListSize(this.allList,recyclerView,tvNoData)
            updateSelectionList(this.allList,formItemPosition)
        }else{
            val filteredlist = ArrayList<Selection>()
            for (item in this.allList!!){
                if(item.name!!.toLowerCase().contains(value.toLowerCase()))
                    filteredlist.add(item)
            }
            checkListSize(filteredlist,recyclerView,tvNoData)
            updateSelectionList(filteredlist,formItemPosition)
        }
    }
    /**
     * Replaces the displayed list and redraws every row, since notifyDataSetChanged gives no
     * per-item diff.
     */
    fun updateSelectionList(arrayList: List<Selection>?,position: Int) {
        this.arrayList = arrayList
        this.itemClickPosition = position
        notifyDataSetChanged()
    }
    /**
     * Hides the list and shows the empty-state text when the list has no items; a null list throws
     * here.
     */
    fun checkListSize(list: List<Selection>?, recyclerView: RecyclerView, tvNoData: TextView){
        if(list!!.size> 0){
            recyclerView.visibility =View.VISIBLE
            tvNoData.visibility = View.GONE
        }else{
            recyclerView.visibility =View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }
    fun isMultiSelectAdapter(boolen: Boolean) {
        this.isMultiSelect = boolen
    }
    /**
     * Throws only if updateSelectionList was given null, because init starts arrayList as an empty
     * list.
     */
    val selectionList: List<Selection> get() {
        return this.arrayList!!
    }
    val multiSelectAdapter: Boolean? get() {
        return this.isMultiSelect
    }
    fun singleSelectId(id: String){
        this.singleSelectId = id!!
    }
    fun setClassCheck(value: String){
        this.classCheck = value
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var tvValue: TextView? = convertView.findViewById(R.id.tvValue)
        var checkBox: CheckBox? = convertView.findViewById(R.id.checkBox)
        var tvIsLead: TextView? = convertView.findViewById(R.id.tvIsLead)
        var view: View? = convertView
        var mainLayout: RelativeLayout? = convertView.findViewById(R.id.relativeLayout)
        var selectedImage: ImageView? = convertView.findViewById(R.id.selectedImage)
    }
    init {
        if (singleSelectId!!.length > 0){
            var singleSelecValueArr = singleSelectId!!.split(",")

            val filteredlist = this.allList?.find { singleSelecValueArr.contains(it.id)}
            filteredlist?.isCheckSelected = true
        }

        // Starting empty keeps getItemCount at zero, so nothing is drawn until a list is supplied.
        this.arrayList = emptyList()
        itemClickListener =listener
    }
    fun showLeadDeal(string: String){
        checkLeadDeal = string
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
               return ViewHolder(layoutInflater!!.inflate(R.layout.inflate_selection_item, parent, false))
    }
    /**
     * Binding also writes isCheckSelected in single mode, so the model flag follows the highlight
     * decided here rather than only the view.
     */
    override fun onBindViewHolder(holder: SelectionAdapter.ViewHolder, position: Int) {
        var selectionPos =this.arrayList?.get(holder.adapterPosition)
        holder.tvValue!!.text = selectionPos?.name
        if (isMultiSelect!!){
            holder.checkBox?.visibility = View.VISIBLE
            holder?.checkBox?.isChecked = selectionPos?.isCheckSelected!!
        }else{
            holder.checkBox?.visibility = View.GONE
            // The Lead/Deal label is filled only after showLeadDeal("lead_id"), and then it
            // requires each item's isdeal to be set.
            if(checkLeadDeal == "lead_id"){
                var checkDeal = selectionPos?.isdeal!!
                if(checkDeal){
                    holder.tvIsLead?.text = "Deal"
                }else{
                    holder.tvIsLead?.text = "Lead"
                }
            }
            // A row counts as selected when singleSelectId matches its id, value or name, ignoring
            // case; the value and name tests also require singleSelectId to be non-empty.
            if(singleSelectId.equals(selectionPos?.id, true) || (singleSelectId!!.length > 0 && singleSelectId.equals(selectionPos?.value, true))){
                holder.tvValue!!.setTextColor(context!!.resources.getColor(R.color.theme_color_1))
                holder.selectedImage?.visibility = View.VISIBLE
                this.arrayList?.get(position)?.isCheckSelected = true
                holder.tvValue!!.setTypeface(null, Typeface.BOLD)
                holder.mainLayout!!.setBackgroundColor(context!!.resources.getColor(R.color.header_background_color))
            }else if(singleSelectId!!.length > 0 && singleSelectId.equals(selectionPos?.name, true)){
                holder.tvValue!!.setTextColor(context!!.resources.getColor(R.color.theme_color_1))
                holder.selectedImage?.visibility = View.VISIBLE
                this.arrayList?.get(position)?.isCheckSelected = true
                holder.tvValue!!.setTypeface(null, Typeface.BOLD)
                holder.mainLayout!!.setBackgroundColor(context!!.resources.getColor(R.color.header_background_color))
            }else{
                this.arrayList?.get(position)?.isCheckSelected = false
                holder.tvValue!!.setTextColor(context!!.resources.getColor(R.color.drawer_text_dark))
                holder.selectedImage?.visibility = View.GONE
                holder.tvValue!!.setTypeface(null, Typeface.NORMAL)
                holder.mainLayout!!.setBackgroundColor(context!!.resources.getColor(R.color.white_color))
            }
        }
        // holder.adapterPosition is read at click time, so the item used is the one now at that
        // row even if the list changed after binding.
        holder.view?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val clickedItem = this@SelectionAdapter.arrayList?.get(holder.adapterPosition)
                if(this@SelectionAdapter.isMultiSelect!!){
                    if(this@SelectionAdapter.arrayList?.get(holder.adapterPosition)!= null){
                        this@SelectionAdapter.arrayList?.get(holder.adapterPosition)?.isCheckSelected  = !this@SelectionAdapter.arrayList?.get(holder.adapterPosition)?.isCheckSelected!!
                    }
                    notifyDataSetChanged()
                }else{
                    // In single mode the adapter does not mark anything itself; it reports the row
                    // and 0, and leaves the result to the listener.
                    itemClickListener?.onSelectionClick(holder.adapterPosition, 0)
                }
            }
        })
        // Besides toggling the row, this copies the new flag to the allList entry with the same
        // id, so the full list holds the same state once the search is cleared.
        holder.checkBox?.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                var itemPos =this@SelectionAdapter.arrayList?.get(holder.adapterPosition)
                if(this@SelectionAdapter.isMultiSelect!!){
                    Log.e("id---->", itemPos?.id!!)
                    itemPos?.isCheckSelected = !itemPos?.isCheckSelected!!
                    val selectedPos = allList?.find { it.id == itemPos.id }
                    selectedPos?.isCheckSelected = itemPos.isCheckSelected
                    notifyDataSetChanged()
                }else{
                    itemClickListener?.onSelectionClick(holder.adapterPosition, 0)
                }

            }
        })
    }

    override fun getItemCount(): Int {
        return this.arrayList!!.size
    }
    /**
     * With pos -1, a placeholder Selection with empty strings and only a position is sent.
     * Otherwise the displayed item at pos is sent, and that item is changed in place. For example,
     * clickedItem(2, "won", "10") with itemClickPosition 5 sets item 2's value to "10", its
     * lead_status to "won" and its position to 5. A non-null leadstatus requires leadValue to be
     * non-null.
     */
    fun clickedItem(pos: Int, leadstatus: String? = null, leadValue: String?= null) {

        var colValue: Selection? = Selection("","",itemClickPosition,"","")
        if(leadstatus == null){
            Log.e("lead status1", "----null")
            if (pos == -1) {
                colValue?.position =itemClickPosition
            } else {
                colValue = this.arrayList?.get(pos)
                colValue?.position =itemClickPosition
            }
        }else{

            if (pos == -1) {
                colValue?.position =itemClickPosition
            } else {
                colValue = this.arrayList?.get(pos)
                colValue?.value = leadValue!!
                colValue?.lead_status = leadstatus!!
                colValue?.position =itemClickPosition
            }


        }

        // The item goes out as JSON under "value", with classCheck under "class". setPackage
        // limits delivery to receivers in this app.
        val json = Gson().toJson(colValue)

        val sendBC = Intent().setAction("selection")
        sendBC.setPackage(this@SelectionAdapter.context?.packageName)
        sendBC.putExtra("value", json)
        sendBC.putExtra("class",classCheck)
        this@SelectionAdapter.context?.sendBroadcast(sendBC)
        // Finishing the activity closes the picker right after one item is sent.
        activityContext?.finish()
    }

    /**
     * Each position gets its own view type, so RecyclerView never reuses one row's holder for a
     * different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
