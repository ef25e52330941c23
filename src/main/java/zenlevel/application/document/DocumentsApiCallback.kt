/*
 * Fills the document screen from a document-list response, or shows an unauthorized dialog on 401.
 * On a 200 reply it runs only while the host activity is alive and `detail.mainView` exists. It
 * then stores the list in `detail.lisdata` and shows or hides the empty-state text. It picks an
 * adapter and layout manager from `detail.tileview` and `type`, writes the folder and file counts,
 * and decides whether the floating action menu is shown. Other status codes only print a message,
 * and a transport failure only logs and hides the progress indicator.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Utils.checkForAdd
import com.melvivio.crm.Utils.hideProgress
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextSemiBold
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * `type` drives two choices: "f" first forces the type spinner back to its first entry, and when
 * the view is not a list, "d" gives a two-column grid while any other value gives three columns.
 */
class DocumentsApiCallback (
    val detail: DocumentSingleDetail,
    val type: String) : Callback<documentList> {
    val fragment: DocumentSingleDetail get() = detail
    override fun onResponse(call: Call<documentList>, response: Response<documentList>) {
        // Progress is hidden before the status code is read, so it clears on every reply,
        // including 401 and unexpected codes.
        hideProgress()
        val code = response.code()
        println("doccode : " + code + " and link is " + call.request().url())
        when (code) {
            200 -> {
                val data = response.body()
                Log.e("activity running----->", detail.activity?.isFinishing.toString())
                // Runs only while an activity is attached and not finishing, and mainView exists;
                // otherwise the response is dropped.
                if (detail.activity?.isFinishing == false && detail.mainView != null) {
                    // The body and its `data` are assumed non-null here, and the new list replaces
                    // whatever `lisdata` held before.
                    detail.lisdata = data!!.data!!
                    if (detail.lisdata!!.size > 0) {
                        detail.requireView().findViewById<TextNormal>(R.id.no_doc_text)?.visibility = View.GONE
                    } else {
                        detail.requireView().findViewById<TextNormal>(R.id.no_doc_text)?.visibility = View.VISIBLE
                    }
                    Log.e("text------>", "-----" + detail.tileview + "-----TYPE------" + type)
                    // With "f" and a spinner not on entry 0, the spinner is reset and this reply
                    // is discarded. Because `ontouchDoc` is set first, the item-selected listener
                    // treats the reset as a user choice and requests documents again for entry 0.
                    if (type == "f") {
                        if (detail.requireView().findViewById<Spinner>(R.id.document_type_spn).getSelectedItemPosition() != 0) {
                            detail.ontouchDoc = true
                            detail.requireView().findViewById<Spinner>(R.id.document_type_spn).setSelection(0)
                            return
                        }
                    }
                    // Only the exact, case-sensitive value "list" gives a vertical list with
                    // `DocumentFoldersAdapter`. Every other value uses `DocumentFolderAdapter` in
                    // a grid. Both adapters receive this callback.
                    if (detail.tileview.equals("list", ignoreCase = false)) {
                        detail.adapterMainGrid =
                            DocumentFoldersAdapter(this, detail.context!!, detail.lisdata)
                        detail.mainView?.findViewById<RecyclerView>(R.id.doc_file_rv)!!.setLayoutManager(
                            LinearLayoutManager(detail.context!!, LinearLayoutManager.VERTICAL, false)
                        )
                        detail.mainView?.findViewById<RecyclerView>(R.id.doc_file_rv)!!.setAdapter(detail.adapterMainGrid)
                    } else {
                        detail.adapterMainGrid =
                            DocumentFolderAdapter(this, detail.context!!, detail.lisdata)
                        if (type == "d") {
                            detail.mainView?.findViewById<RecyclerView>(R.id.doc_file_rv)!!.setLayoutManager(
                                GridLayoutManager(detail.context, 2)
                            )
                        } else {
                            detail.mainView?.findViewById<RecyclerView>(R.id.doc_file_rv)!!.setLayoutManager(
                                GridLayoutManager(
                                    detail.context,
                                    3
                                )
                            )
                        }
                        detail.mainView?.findViewById<RecyclerView>(R.id.doc_file_rv)!!.setAdapter(detail.adapterMainGrid)
                    }
                    // The counts come straight from the response, so a `folder_count` of 4 shows
                    // "All Folders(4)".
                    detail.requireView().findViewById<TextSemiBold>(R.id.folders).setText(
                        "All Folders(" + data.folder_count.toString() + ")"
                    )
                    detail.requireView().findViewById<TextSemiBold>(R.id.files).setText(
                        "All Files(" + data.file_count.toString() + ")"
                    )

                    // add folder fab button code
                    if (detail.arguments?.getString("from") != null) {
                        // When a "from" argument is present, the button reads "Create Subfolder"
                        // and the menu is shown only when `is_edit` is exactly "1". Any other
                        // value, including null, hides it.
                        detail.mainView?.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.labelText =
                            "Create Subfolder"
                        if (data.is_edit.equals("1", ignoreCase = false)) {
                            detail.mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu_new)!!.visibility =
                                View.VISIBLE
                        } else {
                            detail.mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu_new)!!.visibility =
                                View.GONE
                        }
                    } else {
                        // Without "from", the menu is shown first and then hidden by the checks
                        // below. With add permission and `is_edit` "1" it stays visible. With
                        // `is_edit` "0", or without permission, it is hidden.
                        detail.mainView?.findViewById<FloatingActionButton>(R.id.fab_create_folders)?.labelText =
                            "Create folder"
                        detail.mainView!!.findViewById<FloatingActionMenu>( R.id.fab_menu_new).visibility = View.VISIBLE
                        // Both permission checks must be true. `checkForAdd` runs only when
                        // `menusDao` reports the add button as visible, and a null `menusDao` or
                        // activity throws.
                        if (detail.menusDao?.isAddButtonVisible("documents")!! && detail.activity?.let {
                                checkForAdd(it, "documents")
                            }!!
                        ) {
                            if (data.is_edit.equals("0", ignoreCase = false)) {
                                detail.mainView?.findViewById<FloatingActionMenu>(R.id.fab_menu_new)!!.visibility =
                                    View.GONE
                            }
                        } else {
                            detail.mainView!!.findViewById<FloatingActionMenu>(R.id.fab_menu_new).visibility =
                                View.GONE
                        }
                    }
                    // end fab button code
                }
            }
            // A 401 shows the unauthorized dialog only while the fragment still has a context.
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
     * A failure leaves the screen and `lisdata` unchanged, apart from hiding the progress
     * indicator.
     */
    override fun onFailure(call: Call<documentList>, t: Throwable) {
        Log.e("fails----->", t.cause?.localizedMessage.toString())
        println("Document api In Error " + call.request().url() + " <------> " + t.localizedMessage)
        hideProgress()
    }

}
