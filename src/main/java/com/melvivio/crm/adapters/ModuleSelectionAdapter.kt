/*
 * Shows UserList entries as a single-choice radio list, and the caller reads back the entries with
 * their isCheck flags through updatedList. updateList reads a stored uid through the top-level
 * myPreference, keyed by getLandingPage(), and pre-checks the first entry whose uid equals it.
 * Tapping a row clears isCheck on every entry, sets it on the tapped one and redraws every row, so
 * exactly one entry is checked after a tap. The selection lives in the entries' isCheck fields,
 * not in the views.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.UserList
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.myPreference
import org.json.JSONArray

class ModuleSelectionAdapter(context: Context) :
    RecyclerView.Adapter<ModuleSelectionAdapter.ViewHolder>() {
    /**
     * Holds the uid read at the last updateList and stays "" until then.
     */
    private var getSelectedPage: String = ""
    internal var context: Context?
    private var layoutInflater: LayoutInflater?
    private var myPreferences: MyPreferences?
    private var arrayList: ArrayList<UserList>? = ArrayList()
    private var selectedLIst:ArrayList<String> = ArrayList();
    private var selectedJsonArray: JSONArray = JSONArray()

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
    }

    public fun updateList(_arrayList: ArrayList<UserList>?) {
        // This reads from the top-level myPreference rather than the instance's myPreferences. It
        // must be non-null here or the !! throws.
        getSelectedPage = myPreference?.getStringValues(myPreference?.getLandingPage()!!,"")!!
        arrayList = _arrayList
        if (arrayList != null) {
            // find marks only the first matching entry. Other entries keep whatever isCheck they
            // arrived with, and no match leaves the list unchanged.
            arrayList?.find { it.uid == getSelectedPage }?.isCheck = true
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the same list the adapter mutates, so isCheck reflects the latest tap.
     */
    public val updatedList: ArrayList<UserList>? get() {
        return arrayList;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.inflate_radio_item, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pos = holder.adapterPosition
        val pojo = arrayList!!.get(pos)

        if (holder.tvValue != null) {
            holder.tvValue!!.text = pojo.name
        }
        if (holder.radioButton != null) {
            // Every entry's isCheck must be non-null or binding throws.
            holder.radioButton!!.isChecked = pojo.isCheck!!
        }
        if (holder.mainLayout != null) {
            holder.mainLayout!!.setOnClickListener {
                // Clearing and then setting keeps the choice single. For example, tapping row 2
                // while row 0 is checked sets row 0 false and row 2 true, then rebinds every row.
                arrayList?.forEach {
                    it.isCheck = false
                }
                arrayList?.get(holder.adapterPosition)?.isCheck = true
                notifyDataSetChanged()
            }
        }

    }

    override fun getItemCount(): Int {
        // A null list yields zero rows rather than throwing.
        return arrayList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvValue: TextView? = null
        var mainLayout: RelativeLayout? = null
        var radioButton: RadioButton? = null

        init {
            view = convertView
            tvValue = convertView.findViewById(R.id.tv_value)
            mainLayout = convertView.findViewById(R.id.mainLayout)
            radioButton = convertView.findViewById(R.id.radioButton)
        }
    }
}
