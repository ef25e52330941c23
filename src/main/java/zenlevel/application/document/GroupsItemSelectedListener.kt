/*
 * Writes a group's right when the user picks in its rights spinner, mapping positions 0, 1 and 2
 * to view, edit and trash.
 */
package zenlevel.application.document

import android.view.View
import android.widget.AdapterView
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

class GroupsItemSelectedListener(private val adapter: GroupsAdapter, private val rightAdapter: Ref.ObjectRef<userRightAdapter>, private val currentCard: ListDataNew) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(p0: AdapterView<*>?, view: View, position: Int, id: Long) {
        rightAdapter.element.changeSelectedPosition(position)
        // Only a selection made by the user's touch changes the rights
        if (adapter.detail.touchGroupsRights) {
            if (position == 0) {
                currentCard.rights = "view"
            } else if (position == 1) {
                currentCard.rights = "edit"
            } else if (position == 2) {
                currentCard.rights = "trash"
            }
            // The flag is cleared before notifyDataSetChanged, so selections raised while rows
            // rebind fail the check and do not write rights again.
            adapter.detail.touchGroupsRights = false
            adapter.notifyDataSetChanged()
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
}
