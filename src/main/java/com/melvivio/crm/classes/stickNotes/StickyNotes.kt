/*
 * Fragment that shows sticky notes from the local database and opens an add/edit screen from its
 * plus button. On view creation it gets the database and host activity, shows the add button and
 * hides the week controls of the layout. Each resume hides the keyboard, sets up the host's top
 * bar and calls getNotesModule on a new StickyNotesApi. The list is rebuilt from the database only
 * when an AnyEvent with check "refreshNotes" arrives between onStart and onStop. The host must be
 * an AppCompatActivity implementing TopBarControls inside a MyApplication, or the casts in init
 * throw.
 */
package com.melvivio.crm.classes.stickNotes

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.changeSvgColor
import com.melvivio.crm.Utils.isKitkatOrBelow
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.WebApi.StickyNotesApi
import com.melvivio.crm.classes.stickNotes.adapter.stickyNotesAdapter
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.StickyNotesDao
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StickyNotes : Fragment() {

    private var activityIs: AppCompatActivity? = null
    private lateinit var mainView: View
    private var topBar: TopBarControls? = null
    private var notesDao: StickyNotesDao? = null
    private var stickyNotesAdap: stickyNotesAdapter? = null


    private var crmDatabase: CRMDatabase? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // init() runs before returning, so mainView is set before onStart registers the event
        // handler that reads it.
        mainView = inflater.inflate(R.layout.activity_wp_user, container, false)
        init()
        return mainView
    }

    private fun init() {

        // Each cast here throws if the application or activity is not of the expected type.
        crmDatabase = (activity?.application as MyApplication).database
        activityIs = context as AppCompatActivity
        topBar = activity as TopBarControls
        notesDao = crmDatabase!!.stickyNotesDao()

        mainView.findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
        mainView.findViewById<Spinner>(R.id.weekSpinner).visibility = View.GONE
        mainView.findViewById<TextRegular>(R.id.tvWeekDates).visibility = View.GONE
        mainView.findViewById<RelativeLayout>(R.id.week_ll).visibility = View.GONE

        // Older platforms get a separate plus drawable; newer ones get the SVG recolored by
        // changeSvgColor.
        if (isKitkatOrBelow()) {
            mainView.findViewById<ImageView>(R.id.ivAdd).setImageResource(R.drawable.ic_big_plus_below)
        } else {
            activity?.let { it1 -> changeSvgColor(it1, mainView.findViewById<ImageView>(R.id.ivAdd), R.drawable.ic_big_plus) }
        }

        mainView.findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            // Replaces this fragment with addEditNotes under the tag "detail".
            replaceFragment(activityIs!!, addEditNotes(), "detail")
        }


    }

    override fun onStart() {
        super.onStart()

        // Registering in onStart and unregistering in onStop means events posted while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches views. Each refresh builds a new adapter from the
     * full getAllNotes result; any other check value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addEditStickyNotes(event: AnyEvent) {

        if (event.check == "refreshNotes") {
            val notesEntities = notesDao!!.getAllNotes()
            stickyNotesAdap = stickyNotesAdapter(notesEntities, activityIs!!)
            mainView.findViewById<RecyclerView>(R.id.recyclerView).adapter = stickyNotesAdap
        }

    }


    /**
     * Only acts when some view holds focus; exceptions are printed and swallowed.
     */
    fun hideKeyboard(activity: Activity) {
        try {
            val inputMethodManager = activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            activity.currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(
                    it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()

        // Throws if the fragment is no longer attached.
        hideKeyboard(activity!!)


        // Repeated on every resume, so coming back to this fragment resets the title and icons.
        topBar?.changeTitleName("Sticky Notes", false)
        topBar?.hideSearchFromBar(View.VISIBLE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.VISIBLE)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTopBarSearchIcon(R.drawable.ic_search, "search")


        val stickyNotesApi = StickyNotesApi(context!!)
        stickyNotesApi.getNotesModule()


    }
}
