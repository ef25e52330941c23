/*
 * Applies a rights-spinner selection to one group row. The highlight in the shared
 * userRightAdapter is updated on every selection through the Ref, which is read when the callback
 * runs, not when the listener is built. Only while detail.touchRights is set, which
 * GroupOnTouchListener does on a press, is the position mapped to view, edit or trash, written to
 * the row and passed to setAllGroupRight, and the flag is then cleared. Position 3 or higher keeps
 * the earlier right but is still passed on.
 */
package zenlevel.application.document

import android.view.View
import android.widget.AdapterView
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

class GroupOnItemSelectedListener(private val adapter: DocumentSingleDetailGroupAdapter, private val ref: Ref.ObjectRef<userRightAdapter>, private val currentCard: ListDataNew) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

        ref.element?.changeSelectedPosition(position)

        if (adapter.detail.touchRights) {
            when {
                position == 0 -> currentCard.rights = "view"
                position == 1 -> {
                    currentCard.rights = "edit"
                }
                position == 2 -> currentCard.rights = "trash"
            }

            adapter.detail.setAllGroupRight(currentCard.rights)

            adapter.detail.touchRights = false
        }
    }

}
