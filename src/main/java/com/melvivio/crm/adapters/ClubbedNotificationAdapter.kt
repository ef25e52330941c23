/*
 * Shows grouped child notifications as rows with an HTML-formatted message and a local time, and
 * routes each tapped message to a matching screen based on its meta slug. The host calls
 * updateList to supply rows, and can call getDrawerLayout and getDialog beforehand so that
 * navigation can dismiss the dialog, close the end drawer and move the drawer's highlighted item.
 * Some slugs start an activity with a bundle of ids. Other slugs swap in a fragment through
 * replaceFragment and save the chosen landing page in MyPreferences.
 */
package com.melvivio.crm.adapters

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.child_notifications
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.changeUtcDateIntoLocalTime
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.toast
import com.melvivio.crm.classes.details.ActivityDetailScreen
import com.melvivio.crm.classes.details.ListDetailScreen
import com.melvivio.crm.classes.service.serviceDetail
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain
import com.melvivio.crm.classes.wp.WpUsersFragment

/**
 * Holds the activity because starting screens and replacing fragments need it, not just a plain
 * Context.
 */
class ClubbedNotificationAdapter(
    context: Context,
    activity: AppCompatActivity,
    listener: SelectionClickListener
) :
    RecyclerView.Adapter<ClubbedNotificationAdapter.ViewHolder>() {
    internal var context: Context
    internal var activity: AppCompatActivity
    /**
     * Starts empty, so getItemCount reports zero until updateList is called.
     */
    private var childNotiList: List<child_notifications> = ArrayList()
    private val layoutInflater: LayoutInflater
    private var myPreferences: MyPreferences
    private var listSelection: Int? = 0

    private var onclickListener: SelectionClickListener
    private var drawerLayout: DrawerLayout? = null
    private var drawerAdapter: DrawerAdapter? = null
    private var dialog: Dialog? = null

    // Slugs that open the activity detail screen
    private val activitySlugList = arrayListOf("visits", "others", "calls", "vc", "email")

    init {
        this.context = context
        this.activity = activity
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)
        this.onclickListener = listener
    }

    /**
     * Swaps the whole list reference and rebinds every row, since there is no per-item diff.
     */
    fun updateList(list: List<child_notifications>) {
        childNotiList = list
        this.notifyDataSetChanged()
    }

    /**
     * Optional wiring: until this is called, the safe calls in the click handler skip closing the
     * drawer and updating its selection.
     */
    fun getDrawerLayout(layout: DrawerLayout, drawerAdapter: DrawerAdapter) {
        this.drawerLayout = layout
        this.drawerAdapter = drawerAdapter
    }

    /**
     * Optional as well: without it the dismiss calls do nothing and the dialog stays open behind
     * the new screen.
     */
    fun getDialog(clubb: Dialog) {
        this.dialog = clubb
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.dialog_clubbed_notification_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = childNotiList[position]

        // msg must be non-null, and the HTML is turned into styled text before it is shown.
        holder.notification_message!!.text = getConstant()?.fromHtml(notification.msg!!)
        // Converts the UTC createon value to device-local time in a 12-hour format, giving for
        // example "03:45 PM".
        holder.time_noti?.text = changeUtcDateIntoLocalTime(notification.createon, "hh:mm aa")

        holder.notification_message?.setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Reads the item at the holder's current adapter position, so the tap acts on
                // whatever row sits there now rather than on the position it was first bound to.
                val notification = childNotiList[holder.adapterPosition]
                val subject = notification?.subject?.trim()

                val notiMeta = notification?.meta
                val slug = notiMeta?.slug
                // An empty slugid falls back to moduleid: with slugid "" and moduleid "42", the id
                // sent on is "42". A null slugid is not allowed here.
                val slugid = if (notiMeta?.slugid!!.isEmpty()) notiMeta?.moduleid else notiMeta?.slugid

                val bundle = Bundle()
                bundle.putString(getConstant()?.itemId, slugid)
                bundle.putString(getConstant()?.itemEmail, "support@company.example")
                bundle.putString(getConstant()?.itemPhone, "0100 000000")
                bundle.putString(getConstant()?.itemName, slug)
                bundle.putString(getConstant()?.itemFillID, notiMeta?.fillid)

                println("Slug Value in Notification->  $slug")


                // An empty slug cannot be routed anywhere, so the user gets a toast and nothing
                // opens.
                if (slug!!.isEmpty()) {
                    toast(context, "No Page Found")
                    return
                }

                var intent: Intent? = null


                if (activitySlugList.contains(slug)) {

                    myPreferences.saveStringValues(myPreferences.landingPageChange!!, slug)
                    intent = Intent(context, ActivityDetailScreen::class.java)
                    // The screen's name key takes the activity type when one is present, and
                    // otherwise keeps the slug, for example "calls".
                    if (notiMeta.activity_type!!.isEmpty()) {
                        bundle.putString(getConstant()?.itemName, notiMeta.slug)
                    } else {
                        bundle.putString(getConstant()?.itemName, notiMeta.activity_type)
                    }

                } else if (slug == "leads" || slug == "deals" || slug == "accounts" || slug == "contacts") {
                    intent = Intent(context, ListDetailScreen::class.java)

                } else if (slug == "service") {
                    // Service detail is a fragment, so the dialog and drawer are cleared first to
                    // show it; no intent is set, and the check below returns early.
                    dialog?.dismiss()
                    drawerLayout?.closeDrawer(GravityCompat.END, true)
                    val service = serviceDetail()
                    Log.e("Detail service id-->", slugid!!)

                    val b = Bundle()
                    b.putString("from", "notification")
                    b.putString("service_detail", slugid)
                    // An empty job id goes along with the service id and the "notification" origin
                    // marker.
                    b.putString("service_detail_jobId", "")

                    service.arguments = b
                    replaceFragment(activity, service, "service_detail")


                } else if (slug == "wtp-week" || slug == "wp") {

                    dialog?.dismiss()
                    // Both "wtp-week" and "wp" are stored as "wtp-week" so the drawer highlights
                    // one entry, and the week list opens for the notification's week and year.
                    myPreferences.saveStringValues(myPreferences.landingPageChange!!, "wtp-week")
                    drawerAdapter?.updateSelectedPosition("wtp-week")
                    val wp = WpUsersFragment()
                    val bundle = Bundle()
                    bundle.putString("week", notiMeta.week)
                    bundle.putString("year", notiMeta.year)
                    wp.arguments = bundle
                    replaceFragment(activity, wp, "list")
                    return
                } else if (slug == "wtp/list") {
                    // With a user id, open that user's detail; otherwise fall back to the week list

                    if ((notiMeta.uid?.length ?: 0) > 0) {
                        val user = SingleUser()
                        user.wtp_user_id = notiMeta.uid!!
                        user.wtp_user = notiMeta.uname
                        // wtp_status and week must be non-null here for the user object to be
                        // built.
                        user.wtp_status = notiMeta.wtp_status!!
                        user.wtp_status_text_show = notiMeta.wtp_status_text_show
                        user.week = notiMeta.week!!
                        user.wtp_user = notiMeta.uname
                        user.wtp_status_text_show = notiMeta.wtp_status_text_show

                        // The user travels as JSON in the "detail" extra along with uid, week,
                        // year and a junior flag; the dialog is left open on this path.
                        val gson = Gson().toJson(user)
                        val intent = Intent(context, WPDetailMain::class.java)
                            .putExtra("detail", gson)
                            .putExtra("uid", notiMeta.uid)
                            .putExtra("week", notiMeta.week)
                            .putExtra("year", notiMeta.year)
                            .putExtra("is_junior", "true")
                        activity.startActivity(intent)
                        return
                    }

                    dialog?.dismiss()
                    myPreferences.saveStringValues(myPreferences.landingPageChange!!, "wtp-week")
                    drawerAdapter?.updateSelectedPosition("wtp-week")
                    val wp = WpUsersFragment()
                    val bundle = Bundle()
                    bundle.putString("week", notiMeta.week)
                    bundle.putString("year", notiMeta.year)
                    wp.arguments = bundle
                    replaceFragment(activity, wp, "list")
                    // Unlike the "wtp-week" branch, this fallback also closes the end drawer after
                    // the fragment swap.
                    drawerLayout?.closeDrawer(GravityCompat.END, true)
                    return
                } else if (slug == "activity-list/single") {
                    intent = Intent(context, ActivityDetailScreen::class.java)
                    bundle.putString(getConstant()?.itemName, notiMeta.activity_type)
                }

                // Slugs that match no branch, and the service branch, reach here without an intent
                // and stop.
                if (intent == null) return

                intent.putExtra(getConstant()?.itemBundle, bundle)

                // The subject was trimmed above, so " Lead Comment " still matches. The three
                // comment subjects ask the screen to open its comments, and every other subject,
                // including a null one, marks the launch as coming from a notification.
                if (subject.equals("tagged in comment", ignoreCase = true)) {
                    intent.putExtra("open_comment", "")
                } else if (subject.equals("Activity Comment", ignoreCase = true)) {
                    intent.putExtra("open_comment", "")
                } else if (subject.equals("Lead Comment", ignoreCase = true)) {
                    intent.putExtra("open_comment", "")
                } else {
                    intent.putExtra("from_notification", "")
                }

                activity.startActivity(intent)


            }


        })


    }


    override fun getItemCount(): Int {
        return childNotiList.size
    }

    /**
     * Each position reports its own view type, so a holder is reused only for the same position
     * and never swapped between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var notification_message: TextView? = view.findViewById(R.id.notification_message)
        var time_noti: TextView? = view.findViewById(R.id.time_noti)
    }

}
