/*
 * Turns each folders item of a document list into a row and routes row taps back to the fragment
 * reached through owner. Binding fills the name, a created or modified date picked by the
 * fragment's selectedSortBy, a star from is_fav and an icon picked by type. The star and the dot
 * button carry the bound item as their view tag, so their listeners read the item back from the
 * view. A row tap looks the item up by position in the fragment's lisdata, and a folder tap opens
 * DocumentSingleDetail.
 */
package zenlevel.application.document

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.folders
import com.melvivio.crm.Utils.changeDocDateIntoLocalTime
import com.melvivio.crm.Utils.constant
import com.melvivio.crm.Utils.replaceFragment

class DocumentFoldersAdapter (private val owner: DocumentsApiCallback, context: Context, list: List<folders>): GenericAdapter<folders>(context,list) {
    override fun onBindData(holder: RecyclerView.ViewHolder, data: folders) {
        (holder as ViewHolder).doc_name?.text = data.mod_name
        holder.document_type?.text = "     "
        // The compare ignores case, so "created" also picks the created date; any other value,
        // null included, shows last_updated instead.
        if(owner.fragment.selectedSortBy.equals("Created",true)){
            // The !! throws if createon is null, so every item shown under this sort needs a
            // created timestamp.
            holder.created_date?.text = "Created: ${data.createon!!.changeDocDateIntoLocalTime("dd/MM/yy hh:mm a")}"
        }
        else{
            holder.created_date?.text = "Modified: ${data.last_updated!!.changeDocDateIntoLocalTime("dd/MM/yy hh:mm a")}"
        }

        holder.dot_doc.tag = data
        if (data.is_fav!!) {
            holder.favorite_doc.setImageResource(R.drawable.star_filled)

        } else {
            holder.favorite_doc.setImageResource(R.drawable.star_empty)
        }
        // The tag is set again on every bind, so a recycled row's listener reads the item bound
        // now, not the one it first showed.
        holder.favorite_doc.setTag(data)
        holder.favorite_doc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val folders = v!!.tag as folders
                // Position is found by equality in lisdata; it is -1 when absent.
                val position = owner.fragment.lisdata.indexOf(folders)
                // Type "l" items are starred by id, others by mod_id; this compare is case
                // sensitive, so "L" takes the mod_id branch.
                if (folders.type.equals("l",false)) {
                    owner.fragment.markFav?.makeStarPopup(folders.is_fav!!, folders.id!!,
                        "documents", "document_fav",position)
                }
                else{
                    owner.fragment.markFav?.makeStarPopup(folders.is_fav!!, folders.mod_id!!,
                        "documents", "document_fav",position)

                }
            }
        })

        // Type "f" gets a filled or empty folder by isParent and "l" gets a link icon. Any other
        // type, null included, gets an image looked up from ext; the template turns a null ext
        // into the text "null".
        if(data?.type.equals("f",false)){
            if(data.isParent!!){
                holder.folder_img.setImageResource(R.drawable.ic_folder_cust)
            }
            else{
                holder.folder_img.setImageResource(R.drawable.ic_folder_empty)
            }

        }
        else if(data?.type.equals("l",false)){
            holder.folder_img.setImageResource(R.drawable.ic_url)
        }
        else{
            holder.folder_img?.setImageResource(constant!!.getParticularImage("${data?.ext}"))
        }

        holder.dot_doc?.tag = data
        holder.dot_doc?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The item goes to popWindow first, then the popup is anchored on this row's
                // dropview_ll.
                owner.fragment.popWindow(v!!.tag as folders)
                if((v.tag as folders)?.type.equals("l",false)){
                    owner.fragment.showPopup(holder.dropview_ll)
                }
                else{
                    owner.fragment.showPopup(holder.dropview_ll)
                }
            }

        })

    }

    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        // Rows inflate with the fragment's context, not the adapter's; attachToRoot false leaves
        // adding the view to the RecyclerView.
        val view= LayoutInflater.from(owner.fragment.context).inflate(R.layout.item_document_single_detail,parent,false)
        return ViewHolder(owner.fragment.context,view,onRecyclerItemClicked)
    }

    override fun onGetRecyclerItemClickListener(): OnRecyclerItemClicked {
        return object : OnRecyclerItemClicked {
            override fun onItemClicked(v: View?, position: Int) {
                // Logs the stored value for the login user id key; the !! calls throw if that key
                // or its value is null.
                Log.e("user id------>",owner.fragment.myPreferences?.getStringValues(owner.fragment.myPreferences?.getLoginUserId()!!)?.toString()!!)

                // Only type "f" rows navigate; taps on links and files do nothing here.
                // get(position) throws if position is outside lisdata.
                if (owner.fragment.lisdata?.get(position)?.type.equals("f", false)) {
                    val edit_right = owner.fragment.lisdata?.get(position)?.is_edit
                    Log.e("position--->?", position.toString())
                    val bundle = Bundle()
                    // The new screen gets the folder's mod_id as "value", its name, "subfolder" as
                    // the origin and the item's is_edit as "edit_right".
                    bundle.putString("value", owner.fragment.lisdata?.get(position)?.mod_id)
                    bundle.putString("name", owner.fragment.lisdata?.get(position)?.mod_name)
                    bundle.putString("from", "subfolder")
                    bundle.putString("edit_right", edit_right)
                    val fragment = DocumentSingleDetail()
                    fragment.arguments = bundle
                    (owner.fragment.getActivity() as AppCompatActivity).replaceFragment(
                        (fragment),
                        "document"
                    )
                }
            }
        }
    }
}
