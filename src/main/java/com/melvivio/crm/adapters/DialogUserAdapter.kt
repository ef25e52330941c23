/*
 * Lets the user pick participants from a user list with checkboxes. Each box writes its state
 * straight back into the item's isCheck field. updateCount then scans the whole list, rebuilds the
 * selected uids and a JSON array of uid and name pairs, and writes the count onto a TextView. That
 * TextView carries the JSON array as its tag for later use. The selection therefore reaches the
 * TextView only when updateCount is called after the user has changed some boxes.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.UserList
import com.melvivio.crm.Utils.MyPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DialogUserAdapter(context: Context) : RecyclerView.Adapter<DialogUserAdapter.ViewHolder>() {
    internal var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences:MyPreferences= MyPreferences(context)
    /**
     * Rebuilt by every updateCount call and handed out through the TextView tag.
     */
    private var selectedJsonArray:JSONArray?=JSONArray()
    /**
     * Holds the uids chosen at the last updateCount call; onBindViewHolder reads it.
     */
    private var selectedLIst:ArrayList<String>?= ArrayList()
    private var arrayList : ArrayList<UserList>? = ArrayList()

    fun updateList(arrayList : ArrayList<UserList>?) {
        this.arrayList=arrayList
        notifyDataSetChanged()
    }
     @Throws(JSONException::class)
     fun updateCount(tView: TextView) {
         var selectedCount:Int?=0
         // A new array is made each time, so a tag set by an earlier call is not changed later.
         selectedJsonArray= JSONArray()
         selectedLIst?.clear()
         for (userObj in arrayList!!.withIndex()){
             // Every item must have a non-null isCheck here, since the !! throws on null.
             if (userObj.value.isCheck!!){
                 val singleObject=JSONObject()
                 singleObject.put("uid",userObj.value.uid!!)
                 singleObject.put("name",userObj.value.name!!)
                 selectedJsonArray!!.put(singleObject)
                 selectedLIst?.add(userObj.value.uid!!)
                 selectedCount =selectedCount?.plus(1)

             }
         }
         println("The Selected Array is  $selectedJsonArray")
         // For example, two checked users give the text "2 Participants selected". With none
         // checked, the hint string is shown and the tag is not touched.
         if (selectedCount!=0){
             tView.text=("$selectedCount Participants selected")
             tView.tag=(selectedJsonArray)
         }else{
             tView.text=(context?.getString(R.string.add_participant))
         }


     }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var view: View? = convertView
        var tvName:TextView?=null
        var checkBox:AppCompatCheckBox?=null

        init {
            tvName=convertView.findViewById(R.id.tvName)
            checkBox=convertView.findViewById(R.id.checkbox)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {

        val convertView = layoutInflater!!.inflate(R.layout.inflate_text_checkbox, viewGroup, false)
        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val data = arrayList!![holder.adapterPosition]
        holder.tvName?.text=data.name
        val uid=data.uid
        // The old listener is removed first, so setting isChecked for this row does not write into
        // the item the recycled holder showed before.
        holder.checkBox?.setOnCheckedChangeListener(null)
        // The box is checked when isCheck is true, or when isCheck is null and the uid was in the
        // last updateCount selection. An explicit false always leaves it unchecked.
        holder.checkBox?.isChecked = data.isCheck == true || (selectedLIst?.contains(uid) == true && data.isCheck != false)

        // Only the model is updated here; the count text changes at the next updateCount call.
        holder.checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->

            arrayList?.get(holder.adapterPosition)?.isCheck=isChecked
        }

    }

    override fun getItemCount(): Int {
        return arrayList!!.size
    }


    /**
     * Returning the position gives each row its own view type, so holders are not shared between
     * positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
