/*
 * Shows a selectable list of products in a RecyclerView, one row per SingleProduct with its name
 * and category. The row whose product_id equals the id passed at construction is highlighted and
 * shows a check image. Tapping a row passes its position to the hosting SelectionProduct activity
 * through checkProductExistOrNot. New data arrives through updateSelectionList, and updatedList
 * hands back the current list.
 */
package com.melvivio.crm.classes.product

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Products.SingleProduct
import com.melvivio.crm.Utils.MyPreferences

class SelectionProductAdapter(context: Context, packId: String) :
    RecyclerView.Adapter<SelectionProductAdapter.ViewHolder>() {
    internal var context: Context? = null
    /**
     * Holds the product_id to highlight, set once in init and compared on every bind.
     */
    private var packageId = ""
    private var activity: SelectionProduct? = null
    private val layoutInflater: LayoutInflater
    private val myPreferences: MyPreferences
    private var arrayList: List<SingleProduct?>? = null
    /**
     * Stores the caller's list reference rather than a copy and redraws every row.
     */
    fun updateSelectionList(arrayList: List<SingleProduct?>?) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }


    val updatedList: List<SingleProduct?>
        get() = arrayList!!

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.inflate_product_layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        val singleProduct = arrayList?.get(holder.adapterPosition)
        val productName = singleProduct?.product
        holder.tvProduct!!.text = productName
        holder.tvcategory!!.text = singleProduct?.category_name


        // A row is highlighted only on an exact string match. With packId "12", only rows whose
        // product_id is "12" are highlighted, and a null item never matches.
        if (packageId == singleProduct?.product_id) {
            holder.background!!.setBackgroundColor(context!!.resources!!.getColor(R.color.header_background_color))
            holder.tvProduct!!.setTextColor(context!!.resources.getColor(R.color.theme_color_1))
            holder.tvcategory!!.setTextColor(context!!.resources.getColor(R.color.theme_color_1))
            holder.selectedImage?.visibility = View.VISIBLE
        } else {
            holder.tvcategory!!.setTextColor(context!!.resources.getColor(R.color.drawer_text_dark))
            holder.tvcategory!!.setTypeface(null, Typeface.NORMAL)
            holder.tvProduct!!.setTextColor(context!!.resources.getColor(R.color.drawer_text_dark))
            holder.selectedImage?.visibility = View.GONE
            holder.tvProduct!!.setTypeface(null, Typeface.NORMAL)
            holder.background!!.setBackgroundColor(context!!.resources!!.getColor(R.color.white_color))
        }
        // adapterPosition is read when the tap happens, so the activity gets the row's current
        // position.
        holder.view?.setOnClickListener { activity?.checkProductExistOrNot(holder.adapterPosition) }
    }


    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    /**
     * Using the position as the view type gives every row its own type, so RecyclerView reuses a
     * holder only for that same position.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    inner class ViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {
        var view: View?
        var tvProduct: TextView?
        var background: LinearLayout?
        var tvcategory: TextView?
        var selectedImage: ImageView?

        init {
            view = convertView
            tvProduct =
                convertView.findViewById<View>(R.id.tvProduct) as TextView?
            background =
                convertView.findViewById<View>(R.id.background) as LinearLayout?
            tvcategory =
                convertView.findViewById<View>(R.id.tvCategory) as TextView?
            selectedImage =
                convertView.findViewById<View>(R.id.selectedImage) as ImageView?
        }
    }

    /**
     * The context must be a SelectionProduct, or the cast throws at construction. The list starts
     * empty, so getItemCount returns 0 until the first update.
     */
    init {
        this.context = context
        packageId = packId
        activity = context as SelectionProduct
        layoutInflater = LayoutInflater.from(context)
        myPreferences = MyPreferences(context)
        arrayList = emptyList()
    }
}
