/*
 * A fragment for creating or editing one sticky note. On view creation it reads an optional "id"
 * argument, loads that note from the local database and fills the text field and background
 * colour, then wires up a colour-picker popup and a delete confirmation dialog. While started, it
 * listens on EventBus: an "addEditStickNotes" event builds a one-element JSON array from the
 * current text and chosen colour and passes it to StickyNotesApi, and a "notesAdded" event pops
 * the back stack. The colour key lives in selectedColorString, which the adapter callback updates
 * and the save path reads.
 */
package com.melvivio.crm.classes.stickNotes

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.AnyEvent
import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyApplication
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.getScreenWidth
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.WebApi.StickyNotesApi
import com.melvivio.crm.classes.stickNotes.adapter.color_adapter
import com.melvivio.crm.classes.stickNotes.adapter.convertColor
import com.melvivio.crm.classes.stickNotes.adapter.itemColorSelect
import com.melvivio.crm.custom.EditRegular
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.database.CRMDatabase
import com.melvivio.crm.database.dao_classes.StickyNotesDao
import com.melvivio.crm.database.entity.NotesEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar

class addEditNotes : Fragment() {
    /**
     * Null for a new note; non-null switches saving to the edit path, and deleting relies on it.
     */
    var notes: NotesEntity? = null
    private var topBar: TopBarControls? = null
    private lateinit var mainView: View
    private var color_RV: RecyclerView? = null
    private var colorAdapter: color_adapter? = null
    /**
     * Default colour key for new notes, matching the first entry of list.
     */
    private var selectedColorString = "sticky-white"
    private var crmDatabase: CRMDatabase? = null
    private var notesDao: StickyNotesDao? = null
    /**
     * Index into list of the colour the adapter shows as preselected; stays 0 for a new note.
     */
    private var selectColr = 0
    /**
     * Entry order matters because selectColr is computed as an index into this list.
     */
    private val list = arrayListOf<String>(
        "sticky-white",
        "sticky-green",
        "sticky-blue",
        "sticky-gray",
        "sticky-orange",
        "sticky-pink",
        "sticky-purple"
    )

    /**
     * Runs on the main thread because it reads views from mainView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addEditStickyNotes(event: AnyEvent) {
        if (event.check == "addEditStickNotes") {
            Log.e("add edit Notes called", "--------------")
            val array = JSONArray()
            if (notes != null) {
                val objects = JSONObject()
                val editRegular = mainView.findViewById<EditRegular>(R.id.notes_Et)
                // The !! throws if the field reports null text.
                val text: Editable = editRegular.text!!
                var tit = ""
                // The title is the first 8 characters of the note text
                if (text.length > 8) {
                    // For example, "Shopping list" has 13 characters and yields the title
                    // "Shopping".
                    tit = text.toString().substring(0, 8)
                } else {
                    tit = text.toString()
                }
                // An existing note keeps its original creation date and sends its id, so the
                // server can match it.
                objects.put("cdate", notes?.cdate)
                objects.put("title", tit)
                objects.put("id", notes?.id)
                objects.put("value", mainView.findViewById<EditRegular>(R.id.notes_Et).text)
                objects.put("color", selectedColorString)
                objects.put("session", "new")
                array.put(objects)
                // The true flag marks this request as an edit of an existing note.
                StickyNotesApi(context!!).addEditStickyNotes(array, true)
            } else {
                val objects = JSONObject()
                val editRegular = mainView.findViewById<EditRegular>(R.id.notes_Et)
                val text: Editable = editRegular.text!!
                var tit = ""
                if (text.length > 8) {
                    tit = text.toString().substring(0, 8)
                } else {
                    tit = text.toString()
                }

                // A new note gets the current UTC time as its creation date and sends no id.
                objects.put("cdate", getUtcTime(Calendar.getInstance()))
                objects.put("title", tit)
                objects.put("value", mainView.findViewById<EditRegular>(R.id.notes_Et).text)
                objects.put("color", selectedColorString)
                objects.put("session", "new")
                array.put(objects)
                StickyNotesApi(context!!).addEditStickyNotes(array, false)
            }

        } else if (event.check == "notesAdded") {
            // Closes this screen once a save is reported through the "notesAdded" event.
            fragmentManager?.popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop, so a save request sent while
        // stopped is not handled.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mainView must be assigned before init(), which looks up all its views inside it.
        mainView = inflater.inflate(R.layout.notes_detail, container, false)
        init()
        return mainView
    }

    private fun init() {
        // The cast throws if the hosting activity does not implement TopBarControls.
        topBar = activity as TopBarControls
        crmDatabase = (activity?.application as MyApplication).database
        notesDao = crmDatabase!!.stickyNotesDao()
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.GONE)
        topBar?.changeMenuIcon(R.drawable.ic_back, "setting_back")
        topBar?.changeTopBarSearchIcon(R.drawable.white_tick, "tick")
        // An "id" argument means edit mode; without it the delete button is hidden.
        if (arguments?.get("id") != null) {
            mainView.findViewById<TextRegular>(R.id.delete_notes).visibility = View.VISIBLE
            // If no note is found, notes is null and the !! on its colour below throws.
            notes = notesDao!!.getParticularNotes(arguments!!.getString("id")!!)
            mainView.findViewById<EditRegular>(R.id.notes_Et).setText(
                Editable.Factory.getInstance().newEditable(notes?.value ?: "")
            )
            selectedColorString = notes?.color!!
            mainView.findViewById<EditRegular>(R.id.notes_Et)
                .setBackgroundColor(convertColor(selectedColorString, context!!))
            // indexOf gives -1 when the stored colour is not in list, and that value is passed to
            // the adapter as is.
            selectColr = list.indexOf(notes?.color!!)
        } else {
            mainView.findViewById<TextRegular>(R.id.delete_notes).visibility = View.GONE
        }
        // The adapter reports both the resolved colour int, used to paint the field, and the key,
        // which is saved.
        val select = object : itemColorSelect {
            override fun selectedBackground(colr: Int, color: String) {
                selectedColorString = color
                mainView.findViewById<EditRegular>(R.id.notes_Et).setBackgroundColor(colr)

            }
        }
        // One adapter instance is reused by every popup, so the last selection carries over
        // between openings.
        colorAdapter = color_adapter(list, context!!, selectColr, select)
        mainView.findViewById<TextRegular>(R.id.color_select).setOnClickListener {
            val myparent = LayoutInflater.from(activity!!)
            val view = myparent.inflate(R.layout.sticky_select_color, null, false)
            // Focusable and outside-touchable together let a tap outside the popup dismiss it.
            val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
            val recyclerView = view.findViewById<RecyclerView>(R.id.color_RV)
            recyclerView.adapter = colorAdapter
            window.isTouchable = true
            window.isFocusable = true
            window.isOutsideTouchable = true
            window.showAsDropDown(it)
            // Called after showAsDropDown because dimBehind needs the popup's window layout
            // params, which exist once it is shown.
            window.dimBehind()
        }
        mainView.findViewById<TextRegular>(R.id.delete_notes).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                val width = getScreenWidth(context!!)
                // The dialog takes 80% of the screen width, e.g. 1080 - 1080*20/100 = 864.
                val newWidth = width - (width * 20 / 100)
                val d = Dialog(context!!)
                d.requestWindowFeature(Window.FEATURE_NO_TITLE)
                d.setContentView(R.layout.dialog_favourite)
                d.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                d.window!!.setLayout(newWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                // Not cancelable, so only the yes or no buttons close the dialog.
                d.setCancelable(false)
                d.show()
                d.findViewById<TextNormal>(R.id.titleButton).text = getString(R.string.delete_note)
                d.findViewById<TextNormal>(R.id.yesBtn).setOnClickListener {
                    d.dismiss()
                    // notes is non-null here only in edit mode, the only mode in which the delete
                    // button is visible.
                    StickyNotesApi(context!!).deleteNotes(notes?.id!!)
                }
                d.findViewById<TextNormal>(R.id.noBtn).setOnClickListener {
                    d.dismiss()
                }
            }
        })

    }


}

/**
 * Dims the screen behind a shown popup by adding FLAG_DIM_BEHIND with a 0.3 dim amount to the
 * popup root's window params and reapplying them through WindowManager.
 */
fun PopupWindow.dimBehind() {
    val container = contentView.rootView
    val context = contentView.context
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // The cast holds only once the popup is shown, when its root view is attached as a window.
    val p = container.layoutParams as WindowManager.LayoutParams
    p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    p.dimAmount = 0.3f
    wm.updateViewLayout(container, p)
}
