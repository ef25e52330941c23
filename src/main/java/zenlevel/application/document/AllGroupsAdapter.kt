/*
 * Binds the rows of a list of groups inside DocumentSingleDetail, one row per ListDataNew, each
 * with the group name, an optional image and a rights spinner fed by the group_rights string
 * array. Rights changes pass through two listeners attached at bind time. AllGroupsTouchListener
 * raises detail.touchRights on a touch, and AllGroupsItemSelectedListener then applies the chosen
 * right to every group through detail.setAllGroupRight. Row clicks go to
 * AllGroupsRecyclerClickListener.
 */
package zenlevel.application.document

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

class AllGroupsAdapter(
        val detail: DocumentSingleDetail,
        private val useris: List<ListDataNew>,
        context1: Context?,
        list: List<ListDataNew>
) : GenericAdapter<ListDataNew>(context1, list) {

    override fun onBindData(holder1: RecyclerView.ViewHolder, data: ListDataNew?) {
        // A null row item throws here, so every row needs data.
        data!!
        val holder = holder1 as ViewHolder
        holder.username?.text = data.name
        holder.useremail?.visibility = View.GONE
        // The Ref box is shared with the selection listener, which reads element only when a
        // selection arrives, so it sees whichever userRightAdapter was stored last.
        val rightAdapter: Ref.ObjectRef<userRightAdapter?> = Ref.ObjectRef()
        rightAdapter.element = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.group_rights))
        holder.user_view_right?.adapter = rightAdapter.element
        // Show the group's image when a type is set
        if (data.type.isNotEmpty()) {
            detail.activity?.let { it.downloadImage(holder.folder_img, makeImageLink(detail.context!!, data.type, "", "view")) }
        }
        holder.user_view_right?.tag = data
        // Replaces the spinner adapter set above, and the shared Ref now holds this one.
        rightAdapter.element = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.group_rights))
        holder.user_view_right?.adapter = rightAdapter.element
        holder.user_view_right?.setOnTouchListener(AllGroupsTouchListener(this))
        holder.user_view_right?.onItemSelectedListener = AllGroupsItemSelectedListener(this, rightAdapter, data)
    }

    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: GenericAdapter.OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(detail.context).inflate(R.layout.item_doc_create_user, parent, false)
        return ViewHolder(detail.context, view, onRecyclerItemClicked)
    }

    override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked? {
        return AllGroupsRecyclerClickListener()
    }
}
