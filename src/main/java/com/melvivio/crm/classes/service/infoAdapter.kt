/*
 * Shows a flat list of infoData rows as a sectioned RecyclerView. Rows whose type is exactly
 * "main_header" become header views, and every other row becomes a cell. The adapter also
 * implements StickyHeaderDecoration.StickyHeaderInterface, so the decoration calls
 * getHeaderPositionForItem to find the header above the top visible row, then getHeaderLayout and
 * bindHeaderData to draw it pinned. Each cell picks its look from the row type in bindDate, and
 * "child-list" cells show the shared listduteDate schedule in a nested list instead of a value.
 */
package com.melvivio.crm.classes.service

import android.content.Context
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.adapters.service_scheduleAdapter
import com.melvivio.crm.custom.StickyHeaderDecoration

import unnamed.displayFieldService

/**
 * dataList supplies every row, while listduteDate is a single list shared by all "child-list"
 * cells rather than tied to one row.
 */
class infoAdapter(cont: Context,
                  private var dataList: ArrayList<infoData> = ArrayList(),
                  private var listduteDate: ArrayList<displayFieldService> = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaderDecoration.StickyHeaderInterface {

    var cont: Context? = cont

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {

        return if (i == 0) {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.inflate_header_item, viewGroup, false)
            HeaderViewHolder(v)
        } else {
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.child_info_layout, viewGroup, false)
            CellViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getOrNull turns an out-of-range position, such as -1 reached while walking back for a
        // header, into a cell (type 1) instead of throwing.
        val type = dataList.getOrNull(position)?.type
        return if (type != "main_header") 1 else 0
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, posi: Int) {
        // Header positions are bound with just their title; cells are bound by position so
        // bindDate can read the whole row and its type.
        if (getItemViewType(posi) == 0) {
            (holder as HeaderViewHolder).binData(dataList[posi].title)
        } else {
            (holder as CellViewHolder).bindDate(posi)
        }
    }


    // Walks back to the nearest header at or before the item, or 0 if there is none.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPosition = itemPosition
        while (!isHeader(itemPosition)) {
            // Going below zero means the walk passed the first row without meeting a header; with
            // no header rows, item 1 steps 1, 0, -1 and then returns 0.
            if (itemPosition < 0) {
                itemPosition = 0
                break
            }
            itemPosition--
        }
        return itemPosition
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        var headerposi = headerPosition
        // Header positions get the header layout, and any other position falls back to
        // inflate_form_item.
        return if (getItemViewType(headerposi) == 0)
            R.layout.inflate_header_item
        else
            R.layout.inflate_form_item
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return getItemViewType(itemPosition) == 0

    }

    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val tvHeader = header?.findViewById<TextView>(R.id.tvHeader)
        // Reads dataList by index, so headerPosition must be a valid row index.
        val title = dataList[headerPosition].title
        tvHeader?.text = title
    }

    inner class HeaderViewHolder(
        convertView: View
    ) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvHeader: TextView? = convertView.findViewById(R.id.tvHeader)
        fun binData(title: String) {
            tvHeader?.text = title
        }
    }

    /**
     * Holds one cell row, which bindDate turns into a read-only value field, a nested schedule
     * list or a collapsed row, depending on the row type.
     */
    inner class CellViewHolder (convertView: View) : RecyclerView.ViewHolder(convertView) {
        var layout: LinearLayout? = null
        var view: View? = convertView
        var schedul_list: LinearLayout? = convertView.findViewById(R.id.schedul_list)
        var topViewLine: View? = convertView.findViewById(R.id.topViewLine_info)
        var recyclerView: RecyclerView? = convertView.findViewById(2131362671)
        var rvdate_installation: RecyclerView? = convertView.findViewById(R.id.rvdate_installation)

        var tvLabel : TextView? = convertView.findViewById(R.id.tvLabel_info)
        var fieldLayout: LinearLayout? = convertView.findViewById(R.id.fieldLayout_info)
        var tvHeaderLay: RelativeLayout? = convertView.findViewById(R.id.tvHeaderLay_info)
        var etView: EditText? = convertView.findViewById(R.id.etView_info)
        var formItemManiLayout: LinearLayout? = convertView.findViewById(R.id.formItemManiLayout)

        var fieldValueBackground: LinearLayout? = convertView.findViewById(R.id.fieldValueBackground)

        fun bindDate(adapterPosition: Int) {
            // Holders are reused across rows and the child_header branch hides tvHeaderLay, so the
            // header, field, top line, edit and schedule views are reset before every bind.
            tvHeaderLay!!.visibility = View.VISIBLE
            fieldLayout?.visibility = View.VISIBLE
            topViewLine?.visibility = View.VISIBLE
            etView?.visibility = View.VISIBLE
            schedul_list?.visibility=View.GONE

            tvLabel!!.text = dataList[adapterPosition].title.toString()
            var data = dataList[adapterPosition]
            var type = data.type
            var feildName = data.title
            var value = data.value

            if (type.equals("child-list")) {
                Log.e("typename---", listduteDate.size.toString())
            }

            // Only an exact "child-list" type reaches this branch; the later branches match with
            // contains, so any type holding that text matches.
            if (type.equals("child-list")) {
                if (listduteDate != null) {
                    // With an empty schedule list the cell keeps the edit field that was made
                    // visible by the reset above and shows no list.
                    if (listduteDate.size > 0) {
                        etView?.visibility = View.GONE
                        schedul_list?.visibility=View.VISIBLE
                        var listDate = listduteDate
                        Log.e("size in adap-->", listDate.size.toString())

                        // Each bind attaches a new schedule adapter and layout manager, and every
                        // one of them is given the same shared listduteDate.
                        var adapter=
                            service_scheduleAdapter(
                                cont!!,
                                listduteDate
                            )
                        rvdate_installation!!.layoutManager= LinearLayoutManager(
                            cont,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                        rvdate_installation!!.adapter=adapter

                    }
                }

            } else if ( type.contains("main_header")) {
            } else if (type.contains("child_header")) {
                // A type containing "child_header" hides the header bar, the field area and the
                // top line. Types that merely contain "main_header" are caught by the empty branch
                // above and keep the reset views; an exact "main_header" never gets here because
                // it is bound as a header.
                tvHeaderLay!!.visibility = View.GONE
                fieldLayout!!.visibility = View.GONE
                topViewLine?.visibility = View.GONE
            } else {
                // Every other type shows its value in the edit field, disabled so it acts as
                // read-only text.
                etView?.text = Editable.Factory.getInstance().newEditable(value)
                etView?.isEnabled = false


            }
        }
    }
}
