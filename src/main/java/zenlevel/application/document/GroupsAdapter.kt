/*
 * Binds the rows of a list of groups, each with its name and a rights spinner whose choice is
 * stored on that group alone. The spinner starts at the group's saved right. User picks flow
 * through GroupsTouchListener, which raises detail.touchGroupsRights, and
 * GroupsItemSelectedListener, which writes the new right and redraws the list.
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
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

class GroupsAdapter(
        val detail: DocumentSingleDetail,
        context1: Context?,
        list: List<ListDataNew>
) : GenericAdapter<ListDataNew>(context1, list) {

    override fun onBindData(holder1: RecyclerView.ViewHolder, data: ListDataNew?) {
        data!!
        val holder = holder1 as ViewHolder
        holder.username?.text = data.name
        holder.useremail?.visibility = View.GONE

        var rightAdapter: Ref.ObjectRef<userRightAdapter> = Ref.ObjectRef()
        rightAdapter.element = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.group_rights))
        holder.user_view_right?.adapter = rightAdapter.element

        // Rights other than view, edit or trash select nothing here, so the spinner keeps its
        // current position.
        val rights = data.rights
        if (rights.equals("view")) {
            holder.user_view_right.setSelection(0, true)
        } else if (rights.equals("edit")) {
            holder.user_view_right.setSelection(1, true)
        } else if (rights.equals("trash")) {
            holder.user_view_right.setSelection(2, true)
        }
        // Unlike the all-groups rows, the tag here is the group id, not the item itself.
        holder.user_view_right.tag = data.id
        holder.user_view_right?.setOnTouchListener(GroupsTouchListener(this))
        // Selections raised without a touch fail the flag check in the listener, so binding a row
        // does not rewrite its rights.
        holder.user_view_right?.onItemSelectedListener = GroupsItemSelectedListener(this, rightAdapter, data)
    }

    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: GenericAdapter.OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(detail.context).inflate(R.layout.item_doc_create_user, parent, false)
        return ViewHolder(detail.context, view, onRecyclerItemClicked)
    }

    override fun onGetRecyclerItemClickListener(): GenericAdapter.OnRecyclerItemClicked? {
        return GroupsRecyclerClickListener()
    }
}
