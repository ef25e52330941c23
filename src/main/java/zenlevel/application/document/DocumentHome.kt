package zenlevel.application.document

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant

/**
 * The documents' landing page, created by the drawer's "documents" row with the slug in its
 * arguments. It shows the documents' top level: a DocumentSingleDetail with an empty "value" (no
 * folder id, so the server answers with the top folders and files) and no "from", the mode in
 * which DocumentSingleDetail creates top folders with the users' and groups' rights and adds
 * links and files at the top (id "0"). A folder tapped there opens its own DocumentSingleDetail.
 */
class DocumentHome : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.fragment_document_home, container, false)
        // Kept by the child fragment manager when the page comes back from a sub-folder.
        if (childFragmentManager.findFragmentByTag("document") == null) {
            val bundle = Bundle()
            bundle.putString("value", "")
            bundle.putString("name", arguments?.getString(Constant().slugValue))
            val detail = DocumentSingleDetail()
            detail.arguments = bundle
            childFragmentManager.beginTransaction().add(R.id.document_home, detail, "document").commit()
        }
        return mainView
    }
}
