/*
 * Lets the user pick one form field for a given slug and slot position, then stores that choice in
 * the local database through FormFieldDao. init reads the "slug" and "field_pos" extras. For
 * "service" it builds the list locally; for other slugs FetchFormFields requests the fields, and
 * the reply arrives over EventBus as an AnyEvent checked as "fetch_form_fields". onGetFormFields
 * then adjusts the list per slug, marks the stored choice and hands the list to the adapter.
 * Leaving by back press or the back icon runs onSaveFieldClick, which clears older rows for the
 * slot before inserting the selection.
 */
package com.melvivio.crm.classes.dynamicFormSelection

import android.os.Bundle
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.checkForView
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.WebApi.FormFieldsApi.FetchFormFields
import com.melvivio.crm.WebApi.FormFieldsApi.FormFieldResponse
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity
import com.melvivio.crm.retrofit.ServiceApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FieldSelectionScreen : AppCompatActivity() {
    private lateinit var actContext: Context
    private var ccode: String = ""
    var array: ArrayList<FormFieldEntity>? = null
    var formFieldSelectionAdapter: FormFieldSelectionAdapter? =null
    var fetchFormFields: FetchFormFields? =null
    private var slugValue:String = ""
    /**
     * Slot being edited; stays 0 when the "field_pos" extra is absent.
     */
    private var fiedlPosition:Int = 0
    private var constants: Constant? =null
    private var formFieldDao: FormFieldDao? = null
    private var crmDatabase: CRMDatabase? = null
    private var myPreferences: MyPreferences? = null
    private var retrofit: ServiceApi? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetFormFields(event: AnyEvent) {
        if (event.check == "fetch_form_fields") {
            val compositeDisposable: FormFieldResponse = event.data as FormFieldResponse
            array = compositeDisposable.fields
            // Slot 1 gets no "None" entry, so it cannot be cleared this way; with field_pos 2 the
            // list starts with None at index 0.
            if (fiedlPosition != 1){
                array?.add(0, noneObject())
            }
            // Slugs not matched below receive no extra fields, only the None entry and the fetched
            // list.
            if (slugValue == "accounts"){
                array?.addAll(constants!!.addMoreFieldForAccounts(ccode))
            }
            else if (slugValue == "leads"){
                // firstOrNull yields null when a name is absent, and removing null leaves the list
                // unchanged, so missing fields are harmless.
                array?.remove(array?.firstOrNull { it.name == "con_name" })
                array?.remove(array?.firstOrNull { it.name == "phone" })
                array?.remove(array?.firstOrNull { it.name == "email" })
                array?.addAll(constants!!.addMoreFieldForLeads(ccode))
            }
            else if (slugValue == "deals"){
                array?.remove(array?.firstOrNull { it.name == "con_name" })
                array?.remove(array?.firstOrNull { it.name == "phone" })
                array?.remove(array?.firstOrNull { it.name == "email" })
                // Without the "financial" view, these custom fields are hidden
                if (!checkForView(this@FieldSelectionScreen,"financial")){
                    array?.remove(array?.firstOrNull { it.name == "1001582700365" })
                    array?.remove(array?.firstOrNull { it.name == "1001582710019" })
                    array?.remove(array?.firstOrNull { it.name == "1001582816999" })
                    array?.remove(array?.firstOrNull { it.name == "1001582267255" })
                    array?.remove(array?.firstOrNull { it.name == "1001582968442" })
                }
                array?.addAll(constants!!.addMoreFieldForDeals(ccode))
            }
            else if (slugValue == "contacts"){
                array?.addAll(constants!!.addMoreFieldForContacts())
            }
            else if (slugValue == "competitors"){
                array?.addAll(constants!!.addMoreFieldForCompetitor())
            }
            else if (slugValue == "visits" || slugValue == "calls" || slugValue == "others" || slugValue == "vc" || slugValue == "email"){
                array?.addAll(constants!!.addMoreFieldForActivity())
            }
            // Runs after every insertion and removal, so fields appended by the Constant helpers
            // can also be marked as the stored choice.
            getFieldOnBasicOfField()
            formFieldSelectionAdapter?.updateSelectionList(array)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with finish, so opening slides in from the bottom and every exit path slides out
        // toward the top.
        overridePendingTransition(R.anim.from_in_bottom, 0)
        changeThemes(this@FieldSelectionScreen)
        setContentView(R.layout.fragment_selection)
        init()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0,R.anim.from_out_top)
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so a fetch reply that arrives while the
        // screen is stopped is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    private fun init(){
        constants = Constant()
        actContext = this@FieldSelectionScreen
        array = arrayListOf()
        myPreferences = MyPreferences(actContext)
        // ccode is later passed to the extra-field helpers for accounts, leads and deals.
        ccode = myPreferences?.getStringValues(myPreferences?.ccode!!,"")!!
        crmDatabase = getAppContext(this@FieldSelectionScreen).database
        retrofit = getEnv().serviceApiPost
        if (intent.hasExtra("slug")) {
            slugValue = intent?.getStringExtra("slug")!!
        }
        if (intent.hasExtra("field_pos")) {
            fiedlPosition = intent?.getIntExtra("field_pos",0)!!
        }

        println("The Slug value is $slugValue")

        fetchFormFields = FetchFormFields(actContext,slugValue)
        formFieldSelectionAdapter = FormFieldSelectionAdapter(actContext,slugValue,this@FieldSelectionScreen)
        formFieldDao = crmDatabase?.formFieldDao()

        val textTitle = findViewById<TextNormal>(R.id.titleName)
        textTitle.text = "Select Field"

        val tvNone = findViewById<TextRegular>(R.id.tvNone)
        tvNone.visibility = View.GONE

        val iv = findViewById<ImageView>(R.id.searchIcon)
        iv.visibility = View.GONE

        val rlCantBar = findViewById<RelativeLayout>(R.id.topBar)
        rlCantBar.setBackgroundColor(changeTopBarColor(this@FieldSelectionScreen))

        val inclSearch = findViewById<View>(R.id.includeSearch)
        val searchTopBar = inclSearch.findViewById<RelativeLayout>(R.id.searchTopBar)
        searchTopBar.setBackgroundColor(changeTopBarColor(this@FieldSelectionScreen))

        val rvMyTeams = findViewById<RecyclerView>(R.id.recyclerView)
        rvMyTeams.layoutManager = LinearLayoutManager(actContext, RecyclerView.VERTICAL, false)
        rvMyTeams.adapter = formFieldSelectionAdapter

        val dividerItem = DividerItemDecoration(actContext, DividerItemDecoration.VERTICAL)
        val dividerBtm: Drawable = ContextCompat.getDrawable(actContext, R.drawable.divider_shape)!!
        dividerItem.setDrawable(dividerBtm)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItem)


        clickListeners()
        if (slugValue == "service"){
            // Service fields come straight from the DAO through Constant, so no fetch or EventBus
            // round trip happens for this slug.
            array = constants?.addMoreFieldForService(formFieldDao!!)
            formFieldSelectionAdapter?.getAllSelectedFields(formFieldDao!!)
            formFieldSelectionAdapter?.updateSelectionList(array)
        }
        else {
            // The result comes back asynchronously through onGetFormFields; until then the adapter
            // shows the empty list set in init.
            fetchFormFields?.getDataFromService()
            formFieldSelectionAdapter?.getAllSelectedFields(formFieldDao!!)
        }


    }

    /**
     * super is not called; onSaveFieldClick ends the screen itself through finish.
     */
    override fun onBackPressed() {
        onSaveFieldClick()
    }

    private fun clickListeners(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(View.OnClickListener {
            onSaveFieldClick()
        })
    }


    private fun onSaveFieldClick(){
        // Only the first selected entry is used, even if the adapter marks several.
        val saveEntity: FormFieldEntity? = formFieldSelectionAdapter?.currentArrayList?.firstOrNull { it.isSelected }
        saveEntity?.position = fiedlPosition
        saveEntity?.slug = slugValue
        saveEntity?.id = System.currentTimeMillis()
        // slug was just set to slugValue, so this exits without touching the database when nothing
        // is selected (saveEntity is null) or the slug extra was blank.
        if (saveEntity?.slug.isNullOrBlank()){
            println("No value added in the list")
            finish()
            return
        }
        // Both deletes keep each field in at most one slot per slug. Example: "phone" stored at
        // slot 3 and now chosen for slot 1 deletes the slot-1 row and the slot-3 phone row, then
        // inserts phone at slot 1.
        formFieldDao?.deleteFieldBySlugAndPosition(slugValue,fiedlPosition)
        formFieldDao?.deleteFieldBySlugAndKey(slugValue,saveEntity?.name!!)
        // Choosing None leaves the slot empty after the deletes instead of storing a row.
        if (saveEntity?.name != "none"){
            formFieldDao?.saveFormInDatabase(saveEntity!!)
        }
        finish()
    }

    /**
     * Called from the adapter, which receives this activity in init. Unlike onSaveFieldClick, it
     * has no empty-selection check, inserts a None choice as a row and does not close the screen.
     */
    fun saveFromAdapter(){
        val saveEntity: FormFieldEntity? = formFieldSelectionAdapter?.currentArrayList?.firstOrNull { it.isSelected }
        saveEntity?.position = fiedlPosition
        saveEntity?.slug = slugValue
        saveEntity?.id = System.currentTimeMillis()
        formFieldDao?.deleteFieldBySlugAndPosition(slugValue,fiedlPosition)
        formFieldDao?.deleteFieldBySlugAndKey(slugValue,saveEntity?.name!!)
        formFieldDao?.saveFormInDatabase(saveEntity!!)
    }

    /**
     * Finds the field already stored for this slug and slot and flags the matching entry in array,
     * so the list opens with that choice selected.
     */
    private fun getFieldOnBasicOfField(){
        val fieldEntities = formFieldDao?.getAllFormSlugViseWithNone(slugValue)
        // A null result skips this check, but firstOrNull on null then gives null and the name
        // check below returns.
        if (fieldEntities?.size == 0) return
        val getAllFieldEntities = fieldEntities?.firstOrNull { it.position== fiedlPosition }
        if (getAllFieldEntities?.name == null || getAllFieldEntities.name?.isEmpty() == true) return
        if (array != null) {
            val fEntity =array?.firstOrNull { it.name == getAllFieldEntities.name }
            if (fEntity != null) {
                // The entry is removed and reinserted at its old index, so list order is unchanged
                // while its isSelected flag is set.
                val indexNumber = array!!.indexOf(fEntity)
                array?.remove(fEntity)
                fEntity.isSelected = true
                array?.add(indexNumber,fEntity)
            }
        }
    }

    /**
     * The name "none" is the marker that onSaveFieldClick tests to skip the insert, so the label
     * can change but the name must not.
     */
    private fun noneObject(): FormFieldEntity{
        val model = FormFieldEntity()
        model.slug = ""
        model.customLabel = "None"
        model.name = "none"
        return model
    }

    /**
     * The cast throws ClassCastException unless the manifest's application class is MyApplication.
     */
    private fun getEnv(): MyApplication {
        return (application as MyApplication)
    }

}
