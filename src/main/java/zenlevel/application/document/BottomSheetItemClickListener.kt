/*
 * Receives item clicks from a generic adapter and does nothing with them.
 */
package zenlevel.application.document

import android.view.View
import com.melvivio.crm.Genericrecycle.GenericAdapter

class BottomSheetItemClickListener : GenericAdapter.OnRecyclerItemClicked {

    override fun onItemClicked(view: View?, position: Int) {

    }
}
