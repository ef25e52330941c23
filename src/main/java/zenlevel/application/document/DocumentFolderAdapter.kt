/*
 * Binds folder and document entries into grid items and opens subfolders when they are tapped.
 * When outer.type is "d", the card layout (grid_bg) is shown: a downloaded thumbnail, an extension
 * icon, a link icon or a folder image, depending on the item's type and extension. Any other
 * outer.type uses the compact icon layout (grid_ll). Each dots view keeps its item in a tag, and
 * its click listener passes that item to outer.detail.popWindow and then to showPopupImage. Row
 * clicks look up outer.detail.lisdata by position and, for "f" entries, swap in a
 * DocumentSingleDetail fragment.
 */
package zenlevel.application.document

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getScreenHeight
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.replaceFragment

/**
 * The list goes to GenericAdapter, but context, activity, resources, preferences and the click
 * data all come from outer.detail.
 */
class DocumentFolderAdapter(
        private val outer: DocumentsApiCallback,
        context: Context,
        list: List<folders>
) : GenericAdapter<folders>(context, list) {
    override fun onBindData(holder1: RecyclerView.ViewHolder, data: folders?) {
        // The !! throws on a null item, so every element bound here must be non-null.
        data!!
        val holder = holder1 as ViewHolder
        holder.dot_doc.tag = data

        getScreenHeight(outer.detail.context!!)

        Log.e("type---------->", outer.type)

        // Only outer.type "d" selects the card layout; every other value falls to the compact
        // branch below.
        if (outer.type == "d")
        {
            holder.doc_name?.text = data!!.mod_name
            holder.grid_bg!!.visibility=View.VISIBLE
            holder.grid_ll!!.visibility=View.GONE
            holder.grid_bg!!.setBackgroundColor(outer.detail.context!!.resources.getColor(R.color.white_color))
            // Within the card layout, "l" marks a link, "d" a document, and anything else is drawn
            // as a folder.
            if (data.type=="l")
            {
                // Rows are recycled, so each branch sets the visibility of all three image views
                // rather than relying on what a previous item left behind.
                holder.folder_img_dp!!.visibility=View.GONE
                holder.folder_img!!.visibility=View.GONE
                holder.folder_icn_img!!.visibility=View.VISIBLE
                holder.folder_img_dp!!.scaleType = ImageView.ScaleType.FIT_CENTER
                holder.bg_doc_file!!.background = outer.detail.resources.getDrawable(R.drawable.view_bg)
                holder.folder_img_dp!!.setImageResource(R.drawable.ic_url)
            }
            else if(data.type=="d")
            {
                holder.dot_doc.rotation= 0F
                // A true result for the extension takes the thumbnail path; false shows the big
                // per-extension icon.
                var flag = outer.detail.constant!!.checkImageIsnotImage(data.ext.toString())

                if (flag) {
                    holder.bg_doc_file!!.background=null

                    holder.folder_img_dp!!.visibility=View.VISIBLE
                    holder.folder_img!!.visibility=View.GONE
                    holder.folder_icn_img!!.visibility=View.GONE
                    // The icon branch sets FIT_CENTER again, so the scale type is reset on every
                    // bind.
                    holder.folder_img_dp!!.scaleType = ImageView.ScaleType.CENTER_CROP

                    // If the fragment has no activity at bind time, no download starts and the
                    // view keeps whatever image it already had.
                    outer.detail.activity?.let { act ->
                        downloadImage(
                                act,
                                holder.folder_img_dp!!,
                                makeImageLink(
                                        outer.detail.context!!,
                                        data.mod_id.toString(),
                                        "",
                                        "view"
                                )
                        )
                    }
                }
                else {
                    holder.folder_img_dp!!.visibility=View.GONE
                    holder.folder_img!!.visibility=View.GONE
                    holder.folder_icn_img!!.visibility=View.VISIBLE
                    holder.folder_img_dp!!.scaleType = ImageView.ScaleType.FIT_CENTER
                    holder.bg_doc_file!!.background = outer.detail.resources.getDrawable(R.drawable.view_bg)

                    holder.folder_img_dp?.let {
                        it.setImageResource(getConstant()!!.getParticularImageBig(data.ext.toString()))
                    }

                }
            }
            else
            {
                // This covers folders and any unrecognised type, showing folder_img on the
                // standard background.
                holder.folder_img_dp!!.visibility=View.GONE
                holder.folder_img!!.visibility=View.VISIBLE
                holder.folder_icn_img!!.visibility=View.GONE
                holder.bg_doc_file!!.background = outer.detail.resources.getDrawable(R.drawable.view_bg)
            }

            // The item is kept in the tag so the click handler can open its popup menu
            holder.dot_doc?.tag = data
            // The listener reads the item from the view's tag when it is clicked, so it always
            // uses the most recently bound item.
            holder.dot_doc?.setOnClickListener { v ->
                outer.detail.popWindow(v.tag as folders)
                outer.detail.showPopupImage(holder.dot_doc)
            }
        }
        else {
            holder.doc_name_icon?.text = data!!.mod_name
            holder.grid_ll!!.visibility=View.VISIBLE
            holder.grid_bg!!.visibility=View.GONE
            holder.grid_bg!!.setBackgroundColor(outer.detail.context!!.resources.getColor(R.color.drawer_text_light))
            // A null isParent throws here; true gives the filled folder icon and false the empty
            // one.
            if (data.isParent!!)
                holder.folder_img_icn.setImageResource(R.drawable.ic_folder_cust)
            else
                holder.folder_img_icn.setImageResource(R.drawable.ic_folder_empty)

            // The !! makes a null type throw even though the value is only logged.
            Log.e("images------>", data.type?.toString()!!)

            // For documents and links, this replaces the folder icon set just above; other types
            // keep it.
            if (data.type=="d")
            {
                holder.folder_img_icn?.let {
                    it.setImageResource(getConstant()!!.getParticularImageBig(data.ext.toString()))
                }
            }
            else if(data.type=="l")
            {
                holder.folder_img_icn.setImageResource(R.drawable.ic_url)
            }
        }

        // This runs for both layouts, so the icon dots always get a popup anchored on
        // folder_img_icn.
        holder.dot_doc_icon?.tag = data
        holder.dot_doc_icon?.setOnClickListener { v ->
            outer.detail.popWindow(v.tag as folders)
            outer.detail.showPopupImage(holder.folder_img_icn)
        }
    }

    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: GenericAdapter.OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val v = LayoutInflater.from(outer.detail.context).inflate(R.layout.item_document_single_grid, parent, false)
        return ViewHolder(outer.detail.context, v, onRecyclerItemClicked)
    }

    override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked {
        return object : GenericAdapter.OnRecyclerItemClicked {
            override fun onItemClicked(view: View?,
                                       position: Int) {
                // This throws if the preferences or the login id are missing, and the value is
                // only logged.
                val user_id = outer.detail.myPreferences?.getStringValues(outer.detail.myPreferences?.loginUserId!!)?.toString()!!
                Log.e("user id------>", user_id)
                // Position indexes outer.detail.lisdata rather than the adapter's own list, so the
                // two must stay in the same order. Non-"f" rows do nothing.
                if (outer.detail.lisdata?.get(position)?.type == "f") {
                    val is_edit = outer.detail.lisdata?.get(position)?.is_edit

                    Log.e("position--->?", position.toString())
                    val bundle = Bundle()
                    bundle.putString("value", outer.detail.lisdata?.get(position)?.mod_id)
                    bundle.putString("name", outer.detail.lisdata?.get(position)?.mod_name)
                    // "from" marks the new screen as a subfolder view, and "edit_right" carries
                    // is_edit, which may be null.
                    bundle.putString("from", "subfolder")
                    bundle.putString("edit_right", is_edit)
                    val docd = DocumentSingleDetail()
                    docd.arguments = bundle
                    val activity = outer.detail.activity as AppCompatActivity
                    activity.replaceFragment(docd, "document")
                }
            }
        }
    }
}
