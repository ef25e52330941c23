/*
 * Binds each group entry into a row that shows its name, its email, an optional image and a rights
 * spinner. Each spinner gets a fresh userRightAdapter, held in a Ref so that the selection
 * listener can reach it. GroupOnTouchListener sets detail.touchRights when the spinner is pressed.
 * GroupOnItemSelectedListener then saves a right only while that flag is set, so the press has to
 * come before the selection for a change to be passed on.
 */
package zenlevel.application.document

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

/**
 * detail supplies the context, the activity, the touchRights flag and the setAllGroupRight
 * callback that the listeners use.
 */
class DocumentSingleDetailGroupAdapter(val detail: DocumentSingleDetail, val useris: Ref.ObjectRef<*>, context: Context, list: List<ListDataNew>) : GenericAdapter<ListDataNew>(context, list) {

    override fun onBindData(holder1: RecyclerView.ViewHolder, data: ListDataNew) {
        val holder = holder1 as ViewHolder

        holder.username?.text = data.name
        holder.useremail?.text = data.email

        //for user right
        val adapter = Ref.ObjectRef<userRightAdapter>()

        // An empty type means no image is loaded, and the row keeps whatever its image view
        // already shows. Otherwise type is turned into a "view" link and loaded only while detail
        // is attached to an activity.
        if (data.type.isNotEmpty()) {
            with(detail) {
                activity?.let { _activity ->
                    _activity.downloadImage(holder.folder_img, context!!.makeImageLink(data.type, "", "view"))
                }
            }
        }
        //userrights adapter


        holder.user_view_right?.tag = data

        // The row of the logged-in user offers the user_owner choices; every other row offers
        // group_rights.
        if (data.id == myPreference?.getStringValues(myPreference!!.loginUserId)) {
            adapter.element = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.user_owner))
        } else {
            adapter.element = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.group_rights))
        }

        holder.user_view_right?.adapter = adapter.element

        // The touch listener has to be attached here so that a press sets touchRights before the
        // selection callback runs.
        holder.user_view_right?.setOnTouchListener(GroupOnTouchListener(this))

        //for set rights of user
        holder.user_view_right?.onItemSelectedListener = GroupOnItemSelectedListener(this, adapter, data)
    }

    /**
     * Inflates with detail.context rather than the context given to the constructor.
     */
    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        return ViewHolder(detail.context,
                LayoutInflater.from(detail.context).inflate(R.layout.item_doc_create_user, parent, false),
                onRecyclerItemClicked)
    }

    /**
     * Returns a new listener that only logs the clicked position.
     */
    override fun onGetRecyclerItemClickListener(): OnRecyclerItemClicked? {
        return GroupItemClickListener()
    }

}
