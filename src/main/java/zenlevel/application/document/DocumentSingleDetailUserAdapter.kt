/*
 * Binds each shared user into a row that shows the name, the email, an optional image and a rights
 * spinner. The spinner's choices, its selection and whether it is enabled depend on whether the
 * row is the logged-in user, the document owner (detail.ownerPostition) or anyone else, and
 * binding also writes data.rights to match. A selection made on the spinner writes a right back
 * and calls detail.setAlluserRight, but only while detail.touchRights is set, and the flag is
 * cleared afterwards.
 */
package zenlevel.application.document

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Genericrecycle.GenericAdapter
import com.melvivio.crm.Genericrecycle.ViewHolder
import com.melvivio.crm.R
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew

class DocumentSingleDetailUserAdapter(val detail: DocumentSingleDetail, context: Context, list: List<ListDataNew>) : GenericAdapter<ListDataNew>(context, list) {

    override fun onBindData(holder1: RecyclerView.ViewHolder, data: ListDataNew) {
        val holder = holder1 as ViewHolder

        holder.username?.text = data.name
        holder.useremail?.text = data.email

        //for user right
        var adapter: userRightAdapter? = null

        // Loads an image only when type is non-empty and detail still has an activity.
        if (data.type.isNotEmpty()) {
            with(detail) {
                activity?.let { _activity ->
                    _activity.downloadImage(holder.folder_img, context!!.makeImageLink(data.type, "", "view"))
                }
            }
        }
        //userrights adapter


        holder.user_view_right?.tag = data
        holder.user_view_right?.setOnTouchListener(SetUserTouchListener(this))

        // Case 1, the logged-in user: the spinner is disabled, so a user cannot change their own
        // right here.
        if (data.id == myPreference?.getStringValues(myPreference!!.loginUserId)) {
            Log.e("condition--->", "-----1----")
            // The owner id is compared with the login id case-sensitively. A logged-in owner is
            // labelled "owner"; any other logged-in user is labelled "edit".
            if (detail.ownerPostition.equals(myPreference?.getStringValues(myPreference!!.loginUserId), false)) {
                Log.e("condition--->", "-----11----")
                adapter = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.user_owner))
                data.rights = "owner"
            } else {
                Log.e("condition--->", "-----12----")
                adapter = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.user_owner_edit))
                data.rights = "edit"
            }

            holder.user_view_right?.adapter = adapter
            holder.user_view_right?.isClickable = false
            holder.user_view_right?.isEnabled  = false
        }
        else if (data.id == detail.ownerPostition) {
            Log.e("condition--->", "-----2----"+data.rights)
            adapter = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.user_rights))
            holder.user_view_right?.adapter = adapter
            data.rights = "owner"
            holder.user_view_right?.setSelection(3, true)
            holder.user_view_right?.isClickable = true
            holder.user_view_right?.isEnabled  = true
        }
       else {
            // Case 3, every other user: view, edit and trash map to indices 0, 1 and 2, and any
            // other value maps to 3.
            Log.e("condition--->", "-----3----"+data.rights)
            adapter = userRightAdapter(detail.context, detail.context?.resources?.getStringArray(R.array.user_rights))
            var setSelect = data.rights
            holder.user_view_right?.adapter = adapter

            when {
                setSelect ==  "view" -> {
                    holder.user_view_right.setSelection(0, true)
                }
                setSelect ==  "edit" -> {
                    holder.user_view_right.setSelection(1, true)
                }
                setSelect ==  "trash" -> {
                    holder.user_view_right.setSelection(2, true)
                }
                else -> {
                    holder.user_view_right.setSelection(3, true)
                }
            }
            // A non-owner whose rights still read "owner" is demoted. For example, "owner" first
            // selects 3 above, then it is reset here to "view" and index 0.
            if(setSelect == "owner")
            {
                data.rights = "view"
                holder.user_view_right.setSelection(0, true)
            }

            holder.user_view_right?.isClickable = true
            holder.user_view_right?.isEnabled  = true
        }

        // Binding replaces any listener from an earlier bind of this recycled row, and the new
        // listener captures the right-adapter and the data chosen above.
        holder.user_view_right?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The highlight in the right-adapter follows every selection, even when
                // touchRights is not set.
                adapter?.changeSelectedPosition(position)
                // Only a selection that follows a touch is saved. Position 3 or higher leaves
                // data.rights as it was, yet it is still passed to setAlluserRight.
                if (detail.touchRights) {
                    Log.e("position--->?", position.toString())
                    when {
                        position == 0 -> {
                            data.rights = "view"
                        }
                        position == 1 -> {
                            data.rights = "edit"
                        }
                        position == 2 -> {
                            data.rights = "trash"
                        }
                    }
                    detail.setAlluserRight(data.rights!!)
                    // Clearing the flag stops later programmatic selections from being saved as
                    // user choices.
                    detail.touchRights = false
                }
            }
        }
    }

    /**
     * Inflates the same row layout as the group adapter, using detail.context.
     */
    override fun setViewHolder(parent: ViewGroup?, onRecyclerItemClicked: OnRecyclerItemClicked?): RecyclerView.ViewHolder {
        return ViewHolder(detail.context,
                LayoutInflater.from(detail.context).inflate(R.layout.item_doc_create_user, parent, false),
                onRecyclerItemClicked)
    }

    override fun onGetRecyclerItemClickListener(): OnRecyclerItemClicked? {
        return SetUserRecyclerClickListener()
    }

}
