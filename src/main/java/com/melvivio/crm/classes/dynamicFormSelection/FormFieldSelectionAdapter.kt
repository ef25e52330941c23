/*
 * Shows form fields as radio-button rows labelled with customLabel, with one field selected at a
 * time. A tap clears every field's isSelected flag, selects the tapped field, calls the hosting
 * FieldSelectionScreen's saveFromAdapter, reloads the saved fields for the slug and rebinds all
 * rows. A row is drawn red when its name matches one of those saved fields. getAllSelectedFields
 * needs to run first, because it supplies the DAO that the reload after each tap uses.
 */
package com.melvivio.crm.classes.dynamicFormSelection

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity

class FormFieldSelectionAdapter(context: Context, slugValue: String, act: AppCompatActivity) : RecyclerView.Adapter<FormFieldSelectionAdapter.ViewHolder>() {

    private var slugvalue = slugValue
    internal var activityContext: AppCompatActivity?
    private var formFieldDao: FormFieldDao? = null
    private var selectedFieldList: List<FormFieldEntity>? = ArrayList()
    private val layoutInflater: LayoutInflater?
    private var arrayList: List<FormFieldEntity>? = null
    private val myPreferences: MyPreferences
    internal var context: Context?

    private var activity: AppCompatActivity?

    init {
        activity = act
        arrayList = emptyList()
        this.context = context
        // The context passed in must itself be an AppCompatActivity, or this cast throws.
        activityContext = context as AppCompatActivity

        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }


    fun updateSelectionList(arrayList: ArrayList<FormFieldEntity>?) {
        // The caller's list is kept by reference, so the isSelected changes made on tap land in
        // that same list.
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    val currentArrayList: List<FormFieldEntity>
        get() {
        return arrayList!!
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

            val view = layoutInflater!!.inflate(R.layout.inflate_radio_item, viewGroup, false)
            return ViewHolder(view)



    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // The holder's current adapter position is used to look up the field.
            val currentField = arrayList?.get(holder.adapterPosition)
            holder.tvValue!!.text = currentField?.customLabel


            // Rows whose name is among the saved fields for this slug are highlighted red.
            if (matchSavedKey(currentField?.name!!)) {
                holder.tvValue!!.setTextColor(Color.RED)
            } else {
                holder.tvValue?.setTextColor(ContextCompat.getColor(context!!, R.color.drawer_text_dark))
            }

            holder.radioButton?.isChecked = currentField?.isSelected!!

            holder.view?.setOnClickListener {
                // Only one field can be selected at a time
                arrayList?.forEach {
                    it.isSelected = false
                }
                // The loop above has just set every flag to false, so this always makes the tapped
                // field true; tapping an already selected row leaves it selected.
                arrayList?.get(holder.adapterPosition)?.isSelected = !arrayList?.get(holder.adapterPosition)?.isSelected!!

                (activity as FieldSelectionScreen).saveFromAdapter()


                // Reloads the saved list after saveFromAdapter has run, so the rebind that follows
                // colours rows against the new state.
                updateListAtRunTime()

                notifyDataSetChanged()


            }



    }


    override fun getItemCount(): Int {

        return arrayList!!.size

    }


    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = convertView
        var radioButton: RadioButton? = convertView.findViewById(R.id.radioButton)
        var tvValue  : TextView ?= null

        init {
            tvValue = convertView.findViewById(R.id.tv_value)

        }
    }

    fun getAllSelectedFields(formDao: FormFieldDao) {
        this.formFieldDao = formDao
         // Stores the DAO for later reloads and loads the saved fields for this slug.
         selectedFieldList = formFieldDao?.getAllFormSlugViseWithNone(slugvalue)

        Log.e("selected value----",selectedFieldList?.size.toString())



    }

    fun updateListAtRunTime(){


         selectedFieldList  = formFieldDao?.getAllFormSlugViseWithNone(slugvalue)

    }
    /**
     * Returns true at the first saved field whose name equals fieldId, and false when the saved
     * list is empty.
     */
    fun matchSavedKey(fieldId:String): Boolean {

        var matchingFlag : Boolean = false
        if (selectedFieldList!!.isNullOrEmpty())
             return false
        else
            selectedFieldList?.forEach {


            if (it.name == fieldId){
                matchingFlag=true
                return true

            }
            }

        return matchingFlag
    }

    /**
     * Each position gets its own view type, so a recycled holder is reused only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return  position
    }
}
