/*
 * Handles the landing-page response by filling the document type spinner, restoring its saved
 * position and recording the selected type value. It locks the spinner when `selectedDocType` is
 * "f" and then requests the document list through `getDocumentsApi`. Touch and selection listeners
 * are attached after that request, and the sort-by dropdown is set up last. The `loader` flag
 * decides whether progress is hidden here and is passed on to the document request.
 */
package zenlevel.application.document

import android.util.Log
import android.widget.Spinner
import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.landingPage
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.document.DocumentSpinnerAdapter
import com.melvivio.crm.pojo.listData
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LandingPageCallback(val detail: DocumentSingleDetail,
 private val loader: Boolean)
    :  Callback<landingPage> {
    override fun onResponse(call: Call<landingPage>, response: Response<landingPage>) {
        // Progress is hidden here only when this request showed it, which is signalled by
        // `loader`.
        if (loader) {
            hideProgress()
        }
        val code = response.code()
        println("doccode : " + code + " and link is " + call.request().url())
        when (code) {
            200 -> {
                val data = response.body()
                Log.e("set adap---->", Gson().toJson(data).toString())

                Log.e(" acti running---->", detail.activity?.isFinishing.toString())
                if (detail.activity?.isFinishing == false && detail.mainView != null) {
                    detail.arrayDropdown = (data!!.data as ArrayList<listData>).toTypedArray()
                    // The adapter is wrapped in a shared reference so the selection listener
                    // updates the very adapter that the spinner displays.
                    val adap = Ref.ObjectRef<DocumentSpinnerAdapter>()
                    adap.element = DocumentSpinnerAdapter(detail.context, detail.arrayDropdown)
                    detail.mainView?.findViewById<Spinner>(R.id.document_type_spn)!!.setAdapter(adap.element)
                    // `selectedPositionDrop` must be a valid index into the returned entries, or
                    // the lookup just below fails.
                    detail.mainView?.findViewById<Spinner>(R.id.document_type_spn)!!.setSelection(detail.selectedPositionDrop)
                    detail.selectedTypeSearch = detail.arrayDropdown?.get((detail.mainView?.findViewById<Spinner>(
                        R.id.document_type_spn) as Spinner).selectedItemPosition)?.value!!
                    if (detail.selectedDocType == "f") {
                        detail.requireView().findViewById<Spinner>(R.id.document_type_spn)?.setClickable(false)
                        detail.requireView().findViewById<Spinner>(R.id.document_type_spn)?.setEnabled(false)
                    } else {
                        detail.requireView().findViewById<Spinner>(R.id.document_type_spn)?.setClickable(true)
                        detail.requireView().findViewById<Spinner>(R.id.document_type_spn)?.setEnabled(true)

                    }

                    // The "value" argument must be present, or this call throws before any
                    // listener is attached.
                    detail.getDocumentsApi(detail.selectedTypeSearch, "child",
                        detail.arguments?.getString("value")!! ,
                        detail.selectedDocType, detail.selectedSortBy, loader)

                    // The touch listener sets `ontouchDoc` on a press. The selection listener
                    // reloads documents only while that flag is true, so other selections just
                    // update the highlight, the background and `selectedTypeSearch`.
                    detail.mainView?.findViewById<Spinner>(R.id.document_type_spn)!!
                        .setOnTouchListener(LandingPageTouchListener(this))

                    detail.mainView?.findViewById<Spinner>(R.id.document_type_spn)!!.setOnItemSelectedListener(
                        LandingPageItemSelectedListener(this, adap))
                    detail.setsortByDropDown()


                }
            }
            401 -> detail.context?.let {
                unAuthorizeDialog(
                    it,
                    it.resources.getString(R.string.unauthorize_user)
                )
            }
            else -> print("Internal server error while fetch notifications count")
        }
    }

    /**
     * On failure the spinner keeps its previous adapter and no listeners are attached.
     */
    override fun onFailure(call: Call<landingPage>, t: Throwable) {
        println("Document api In Error " + call.request().url() + "  <---> " + t.localizedMessage)
        hideProgress()
    }

}
