package com.melvivio.crm.classes

import android.content.IntentFilter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.Form
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.WebApi.Forms.GetDynamicForm
import com.melvivio.crm.WebApi.Forms.GetFormValues
import com.melvivio.crm.adapters.FormAdapter
import com.melvivio.crm.data_classes.Selection
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.MenusDao
import com.melvivio.crm.dialog_class.AddCommentDialog
import com.melvivio.crm.receivers.SelectionBroadcast
import com.melvivio.crm.retrofit.ServiceApi

class AddFormScreen : AppCompatActivity(), FormAdapter.mandatoryCheckBoxListner  {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    private lateinit var menusDao: MenusDao;
    private lateinit var singleListData: ArrayList<Form>;

    private lateinit var selectionBroadcast: SelectionBroadcast;
    private lateinit var serviceApiGet: ServiceApi;
    private lateinit var getDynamicForm: GetDynamicForm;
    private lateinit var constants: Constant;
    private lateinit var formAdapter: FormAdapter;
    private lateinit var getFormValues: GetFormValues;
    private lateinit var getCurrentItem: Form;
    private lateinit var serviceApiPost: ServiceApi;
      var package_id =""

    /**
     * Unlike the lateinit lists, these start empty, so reading them before any data arrives gives
     * an empty list instead of throwing.
     */
    private var sameAsPreviousList : ArrayList<Form> = arrayListOf();
    private var emtyListNew : ArrayList<Form> = arrayListOf();

    companion object {
        /**
         * Held in the companion object, so one value is shared by every AddFormScreen instance and
         * outlives any single activity while the process runs.
         */
        var isWtpUserid = ""
    }

    private lateinit var myPreferences: MyPreferences;
    private lateinit var slugValue: String;
    private lateinit var titletextValue: String;
    private lateinit var masterArrayList: ArrayList<Form>;
    private lateinit var database: CRMDatabase;
    var getSearchValue: Selection? = null;


    private lateinit var intentFilter: IntentFilter;
     var samepreviousTouch = false;
    private lateinit var addCommentDialog: AddCommentDialog

    // Disables and dims the save button while a mandatory checkbox is unchecked
    override fun mandatorCheckBox(mandatory: Boolean) {
        // Both branches set isEnabled and alpha together, so the dimmed look always matches
        // whether the button accepts clicks.
        if (mandatory) {
            findViewById<TextView>(R.id.saveBtn).isEnabled = false;
            findViewById<TextView>(R.id.saveBtn).alpha = 0.4f;
        } else {
            findViewById<TextView>(R.id.saveBtn).isEnabled = true;
            findViewById<TextView>(R.id.saveBtn).alpha = 1f;
        }
    }
}
