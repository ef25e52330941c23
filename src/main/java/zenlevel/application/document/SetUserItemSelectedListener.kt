/*
 * Applies a user's pick in a rights spinner on a document's user list, where positions 0, 1 and 2
 * are view, edit and trash and 3 is owner. It acts only after SetUserTouchListener has raised
 * detail.touchRights. It then clears the flag and redraws the list.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.melvivio.crm.Utils.myPreference
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

internal class SetUserItemSelectedListener(private val adapter: DocumentSingleDetailUserAdapter, private val rightAdapter: Ref.ObjectRef<userRightAdapter>, private val data: ListDataNew, private val currentCard: ListDataNew) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(p0: AdapterView<*>?, view: View, position: Int, id: Long) {
        rightAdapter.element?.changeSelectedPosition(position)
        if (adapter.detail.touchRights) {
            Log.e("user is----->", (p0?.tag as ListDataNew).id.toString())
            // The spinner's tag must be a ListDataNew, or the cast throws.
            val ownerid = (p0?.tag as ListDataNew).id.toString()
            // The logged-in user's own row keeps them as owner
            if (ownerid == myPreference?.getStringValues(myPreference!!.loginUserId)) {
                adapter.detail.ownerPostition = myPreference?.getStringValues(myPreference!!.loginUserId)
            } else {
                // For example, picking position 3 on a row whose data id is 42 sets ownerPostition
                // to "42". Through the else branch below it also sets rights to owner, without
                // calling checkChangeOwnerRight.
                if (position == 3) {
                    adapter.detail.ownerPostition = data.id.toString()
                }
                if (position == 0) {
                    currentCard.rights = "view"
                    adapter.detail.checkChangeOwnerRight(currentCard.id)
                } else if (position == 1) {
                    currentCard.rights = "edit"
                    adapter.detail.checkChangeOwnerRight(currentCard.id)
                } else if (position == 2) {
                    currentCard.rights = "trash"
                    adapter.detail.checkChangeOwnerRight(currentCard.id)
                } else {
                    currentCard.rights = "owner"
                }
            }
            Log.e("owner", adapter.detail.ownerPostition!!)
            adapter.detail.touchRights = false
            adapter.notifyDataSetChanged()
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }


}
