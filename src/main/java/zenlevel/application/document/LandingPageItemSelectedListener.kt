/*
 * Responds to every type spinner selection by marking the entry in the shared adapter, updating
 * the types layout background and storing the entry's value. It reloads documents, with progress
 * shown, only when `ontouchDoc` was set by a press or by the document-list callback, and then
 * clears the flag.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.melvivio.crm.R
import com.melvivio.crm.document.DocumentSpinnerAdapter
import kotlin.jvm.internal.Ref

class LandingPageItemSelectedListener(
    private val callback: LandingPageCallback,
    private val adapterRef: Ref.ObjectRef<DocumentSpinnerAdapter>):
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View,
                                position: Int, l: Long) {
        try {
            adapterRef.element.changeSelectedPosition(position)
            callback.detail.setTypeSpinnerBg(position, callback.detail.mainView?.findViewById<LinearLayout>(R.id.types_layout)!!)
            callback.detail.selectedTypeSearch =
                callback.detail.arrayDropdown?.get(position)?.value!!
            // `ontouchDoc` must be non-null here. A null value throws and is caught below.
            if (callback.detail.ontouchDoc!!) {
                callback.detail.selectedPositionDrop = position
                callback.detail.getDocumentsApi(
                    callback.detail.selectedTypeSearch,
                    "child",
                    callback.detail.arguments?.getString("value") as String,
                    callback.detail.selectedDocType,
                    callback.detail.selectedSortBy, true)
                // The flag is cleared only after a successful request call, so the next selection
                // that is not touch-driven does not reload.
                callback.detail.ontouchDoc = false
            }


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Log.e("exception---->", Unit.toString())
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

}
