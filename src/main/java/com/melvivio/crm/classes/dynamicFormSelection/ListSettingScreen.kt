/*
 * Shows and edits which saved form fields fill five list slots for one record type, identified by
 * the "slug" intent extra. On creation the slug sets the screen title and the click handlers are
 * wired. Each onResume reads that slug's FormFieldEntity rows from FormFieldDao and writes their
 * custom labels into slots 1 to 5. Tapping a slot opens FieldSelectionScreen with the slug and
 * that slot's position, while Reset deletes the slug's rows, writes the predefined set back and
 * closes. Every onStop posts a "field_selection_callback" event on the default EventBus.
 */
package com.melvivio.crm.classes.dynamicFormSelection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeStrokeColor
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.getAppContext
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.makeFirstLetterCapital
import com.melvivio.crm.Utils.makePreDefinedSlug
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.FormFieldDao
import com.melvivio.crm.database.entity.FormFieldEntity
import org.greenrobot.eventbus.EventBus

class ListSettingScreen : AppCompatActivity() {
    private var actContext: Context? = null
    /**
     * Required: when the "slug" extra is missing this stays null, matches no title case and
     * reaches slugName!!, which throws.
     */
    private var slugName: String? = null
    /**
     * Instance used by most reset seeders; the competitors and service cases call getConstant()
     * instead.
     */
    private var constants: Constant? = null
    private var crmDatabse: CRMDatabase? = null
    /**
     * Stays null if the database is null; getSavedFields then gets no list and every slot keeps
     * "none".
     */
    private var formFieldDao: FormFieldDao? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        // The entry animation pairs with the exit animation set in finish().
        overridePendingTransition(R.anim.from_in_bottom, 0)
        setContentView(R.layout.activity_dynamic_list_setting)
        init()
    }

    /**
     * Overridden so that exits going through finish(), such as the back icon and Reset, play the
     * matching exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init() {
        constants = Constant()
        actContext = this
        crmDatabse = getAppContext(this@ListSettingScreen).database
        formFieldDao = crmDatabse?.formFieldDao()
        if (intent.hasExtra("slug")) {
            slugName = intent.getStringExtra("slug")
        }

        System.out.println("The Getting Slug value in -> $slugName")
        // Five slugs get fixed titles. Any other slug, for example "deals", goes through
        // makePreDefinedSlug, then makeFirstLetterCapital, and gets " Settings" appended.
        when (slugName) {
            "visits" -> findViewById<TextNormal>(R.id.tvTitle).text = "Visit Settings"
            "others" -> findViewById<TextNormal>(R.id.tvTitle).text = "Event Settings"
            "calls" -> findViewById<TextNormal>(R.id.tvTitle).text = "Call Settings"
            "email" -> findViewById<TextNormal>(R.id.tvTitle).text = "Email Settings"
            "vc" -> findViewById<TextNormal>(R.id.tvTitle).text = "VC Settings"
            else -> {
                findViewById<TextNormal>(R.id.tvTitle).text =
                    "${makeFirstLetterCapital(makePreDefinedSlug(slugName!!))} Settings"
            }
        }
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(
            changeTopBarColor(
                this@ListSettingScreen
            )
        )
        clickListeners()
        // The Reset outline takes the same colour as the top bar.
        changeStrokeColor(findViewById<TextRegular>(R.id.tvReset), changeTopBarColor(this@ListSettingScreen))
    }

    /**
     * Every slot is set to "none" first, so a slot with no saved row does not keep a label from an
     * earlier load. Rows are then applied in position order. Positions outside 1..5 are ignored.
     * Because sortedBy is stable, if two rows share a position, the one later in DAO order sets
     * the label.
     */
    private fun getSavedFields() {
        val getFieldWithSlug: List<FormFieldEntity>? = formFieldDao?.getAllFormSlugViseWithNone(
            slugName!!
        )
        findViewById<TextNormal>(R.id.tvField1).text = resources.getString(R.string.none)
        findViewById<TextNormal>(R.id.tvField2).text = resources.getString(R.string.none)
        findViewById<TextNormal>(R.id.tvField3).text = resources.getString(R.string.none)
        findViewById<TextNormal>(R.id.tvField4).text = resources.getString(R.string.none)
        findViewById<TextNormal>(R.id.tvField5).text = resources.getString(R.string.none)
        // A null or empty result leaves all five slots showing "none".
        if (getFieldWithSlug != null && getFieldWithSlug.isNotEmpty()) {
            for (formField in getFieldWithSlug!!.sortedBy { it.position }) {
                Log.e("custome label--" + formField.position, formField.customLabel)
                when (formField.position) {
                    1 -> findViewById<TextNormal>(R.id.tvField1).text = formField.customLabel
                    2 -> findViewById<TextNormal>(R.id.tvField2).text = formField.customLabel
                    3 -> findViewById<TextNormal>(R.id.tvField3).text = formField.customLabel
                    4 -> findViewById<TextNormal>(R.id.tvField4).text = formField.customLabel
                    5 -> findViewById<TextNormal>(R.id.tvField5).text = formField.customLabel
                }
            }
        }
    }

    /**
     * Each slot passes its own 1-based position as "field_pos", so slot 3 opens the selection
     * screen with field_pos = 3.
     */
    fun clickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextNormal>(R.id.tvField1).setOnClickListener {
            startActivity(
                Intent(
                    this@ListSettingScreen,
                    FieldSelectionScreen::class.java
                ).putExtra("slug", slugName).putExtra("field_pos", 1)
            )
        }
        findViewById<TextNormal>(R.id.tvField2).setOnClickListener {
            startActivity(
                Intent(
                    this@ListSettingScreen,
                    FieldSelectionScreen::class.java
                ).putExtra("slug", slugName).putExtra("field_pos", 2)
            )
        }
        findViewById<TextNormal>(R.id.tvField3).setOnClickListener {
            startActivity(
                Intent(
                    this@ListSettingScreen,
                    FieldSelectionScreen::class.java
                ).putExtra("slug", slugName).putExtra("field_pos", 3)
            )
        }
        findViewById<TextNormal>(R.id.tvField4).setOnClickListener {
            startActivity(
                Intent(
                    this@ListSettingScreen,
                    FieldSelectionScreen::class.java
                ).putExtra("slug", slugName).putExtra("field_pos", 4)
            )
        }
        findViewById<TextNormal>(R.id.tvField5).setOnClickListener {
            startActivity(
                Intent(
                    this@ListSettingScreen,
                    FieldSelectionScreen::class.java
                ).putExtra("slug", slugName).putExtra("field_pos", 5)
            )
        }
        // The handler works synchronously on the calling thread. The delete runs before the
        // re-seed, so the predefined rows are not added on top of rows already saved.
        findViewById<TextRegular>(R.id.tvReset).setOnClickListener {
            // Drop the saved fields for this slug and restore the predefined ones
            formFieldDao?.deleteFieldBySlug(slugName!!)
            // A slug with no case here, such as a custom one, is left with no rows after the
            // delete, so every slot reads "none".
            when (slugName) {
                "leads" -> {
                    constants?.addPreDefinedFieldsInDatabaseForLeadGrid(formFieldDao!!)
                }
                "contacts" -> {
                    constants?.addPreDefinedFieldsInDatabaseForContactsGrid(formFieldDao!!)
                }
                "calls" -> {
                    constants?.addPreDefinedFieldsInDatabaseForCallGrid(formFieldDao!!)
                }
                "deals" -> {
                    constants?.addPreDefinedFieldsInDatabaseForDealGrid(formFieldDao!!)
                }
                "others" -> {
                    constants?.addPreDefinedFieldsInDatabaseForEventsGrid(formFieldDao!!)
                }
                "email" -> {
                    constants?.addPreDefinedFieldsInDatabaseForEmailGrid(formFieldDao!!)
                }
                "accounts" -> {
                    constants?.addPreDefinedFieldsInDatabaseForAccountGrid(formFieldDao!!)
                }
                "competitors" -> {
                    getConstant()?.addPreDefinedFieldsInDatabaseForCompetitors(formFieldDao!!)
                }
                "visits" -> {
                    constants?.addPreDefinedFieldsInDatabaseForVisitGrid(formFieldDao!!)
                }
                "vc" -> {
                    constants?.addPreDefinedFieldsInDatabaseForVCGrid(formFieldDao!!)
                }
                "service" -> {
                    getConstant()?.addPreDefinedFieldsInDatabaseForService(formFieldDao!!)
                }
                "activities" -> {
                    // Activities have no predefined set (sign-in saves none), so none is restored
                }
            }
            // The labels are refreshed just before finish(), so they only update a screen that is
            // about to close.
            getSavedFields()
            finish()
        }
    }

    /**
     * Reloading here, not only in onCreate, lets a field chosen on FieldSelectionScreen appear
     * when the user returns. It also gives the first load, which runs after init() has set
     * formFieldDao and slugName.
     */
    override fun onResume() {
        super.onResume()
        getSavedFields()
    }

    /**
     * onStop fires each time the screen is hidden, including when FieldSelectionScreen opens on
     * top of it, so the event is not limited to this screen closing. The event carries an empty
     * first argument.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(
            AnyEvent(
                "",
                "field_selection_callback"
            )
        )
    }
}
