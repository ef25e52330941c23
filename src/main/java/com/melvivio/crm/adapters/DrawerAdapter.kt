/*
 * Shows a list of MenusEntity rows in a navigation drawer's RecyclerView and opens the matching
 * screen when a row is tapped. The host calls updateDrawerList to swap the rows, and
 * updateSelectedPosition or deselectAllItem to move the highlight; each change rebinds every row.
 * A tap closes the drawer and resets two outside TextViews. After 200 ms it clears every
 * isSelected flag and picks a destination, first by the row's label text and then by its href
 * slug. For most destinations it marks that row selected again and saves its href in
 * MyPreferences.
 */
package com.melvivio.crm.adapters

import zenlevel.application.document.DocumentHome
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Fragments.ActivityFragment
import com.melvivio.crm.Fragments.DynamicListFragment
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.getColorAsString
import com.melvivio.crm.Utils.getConstant
import com.melvivio.crm.Utils.getStringValue
import com.melvivio.crm.Utils.openPlayStore
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.Utils.unAuthorizeDialog
import com.melvivio.crm.classes.Favorites.FavMain
import com.melvivio.crm.classes.Home_Widget.home
import com.melvivio.crm.classes.service.serviceFragment
import com.melvivio.crm.classes.service.serviceOtpFragment
import com.melvivio.crm.classes.wp.WpScreen
import com.melvivio.crm.classes.wp.WpUsersFragment
import com.melvivio.crm.database.entity.MenusEntity

/**
 * The context is cast to AppCompatActivity at construction, so the adapter can only be created
 * from such an activity; the drawer and the two TextViews are used when a row is clicked.
 */
class DrawerAdapter(
    context: Context,
    menuList: List<MenusEntity>, drawer: DrawerLayout, stickNtxt: TextView, calenTxt: TextView
) : RecyclerView.Adapter<DrawerAdapter.ViewHolder>() {

    internal var context: Context? = context
    private var activity: AppCompatActivity? = context as AppCompatActivity
    private var arrayList: List<MenusEntity>? = menuList
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences: MyPreferences? = MyPreferences(context)
    private var drawerLayout: DrawerLayout? = drawer
    /**
     * sticky and calandar are views outside the list; every row click resets their background to
     * drawer_back.
     */
    private var sticky: TextView? = stickNtxt
    private var calandar: TextView? = calenTxt
    inner class ViewHolder constructor(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var view: View? = convertView
        var icon: TextView? = convertView.findViewById(R.id.icon)
        var iconRight: ImageView? = convertView.findViewById(R.id.iconRight)
        var textValue: TextView? = convertView.findViewById(R.id.text)
        var tvModule: TextView? = convertView.findViewById(R.id.tvModule)
        var viewLine: View? = convertView.findViewById(R.id.viewLine)
        var upperLay: RelativeLayout? = convertView.findViewById(R.id.upperLay)
    }

    /**
     * Keeps the given list reference, then rebinds every row so that labels and highlights match
     * the new list.
     */
    fun updateDrawerList(arrayList: List<MenusEntity>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    fun updateSelectedPosition(slug: String) {
        println("Slug in Drawer Adapter $slug")
        // Maps "services" to "service" so it matches the href "service" that the click branch also
        // tests; for example, passing "services" highlights the row whose href is "service".
        val slug = if (slug != "services") slug else "service"
        arrayList?.forEach { it.isSelected = false }
        // find takes only the first row with a matching href; if no row matches, no row is
        // highlighted.
        arrayList?.find { it.href == slug }?.isSelected = true
        notifyDataSetChanged()
    }

    fun deselectAllItem() {
        drawerLayout!!.closeDrawer(Gravity.START)
        arrayList?.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    /**
     * Because the view type is the position, each position has its own type, so a holder is only
     * reused for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.inflate_drawer_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (arrayList.isNullOrEmpty().not()) {

            // isSelected picks the highlight palette, except on the new-version row, where only
            // the label text is set to red_color.
            val isChecked: Boolean? = arrayList!![position].isSelected
            val strModule = arrayList!![position].changename
            Log.e("module is----->", strModule.toString())
            val str = context?.resources?.getString(R.string.fa_text_new_version)
            if (strModule == str) {
                if (holder.textValue != null)
                    holder.textValue!!.setTextColor((ContextCompat.getColor(context!!, R.color.red_color)))
            } else {
                if (isChecked!!) {
                    changeColor(holder)
                } else {
                    changeColorNotSelected(holder)
                }
            }

            holder.textValue!!.text = arrayList!![position].changename
            // Only the row labelled as favorites shows the right-hand icon.
            if (arrayList!![position].changename == context?.getStringValue(R.string.fa_text_favorite))
                holder.iconRight?.visibility = View.VISIBLE
            else
                holder.iconRight?.visibility = View.GONE

            // A non-empty checkModule (null counts as non-empty here) shows the divider, and
            // tvModule is hidden only for "a"; an empty value hides the divider and shows
            // tvModule.
            if (arrayList?.get(position)?.checkModule != "") {
                val checkModule = arrayList?.get(position)?.checkModule
                holder.viewLine?.visibility = View.VISIBLE
                holder.tvModule?.visibility = if (checkModule == "a") View.GONE else View.VISIBLE
            } else {
                holder.viewLine?.visibility = View.GONE
                holder.tvModule?.visibility = View.VISIBLE
            }

            holder.view!!.setOnClickListener {

                drawerLayout!!.closeDrawer(Gravity.START)
                sticky?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.drawer_back))
                calandar?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.drawer_back))

                // Handler() uses the looper of the thread that binds the row, so the navigation
                // runs on that thread 200 ms after the drawer starts closing.
                Handler().postDelayed({
                    arrayList?.forEach { it.isSelected = false }
                    // The branch is chosen by the displayed label text. Logout, rating,
                    // new-version and home do not re-mark any row, so after the rebind no row
                    // stays highlighted.
                    when (holder.textValue!!.text.toString()) {
                        context?.getStringValue(R.string.fa_text_new_version) -> context?.let { openPlayStore(it) }
                        context?.getStringValue(R.string.fa_text_logout) -> unAuthorizeDialog(context)
                        context?.getStringValue(R.string.fa_text_app_rating) ->context?.let { openPlayStore(it) }
                        context?.getStringValue(R.string.fa_text_home) -> {
                            activity!!.replaceFragment(home(), "list")
                        }
                        context?.getStringValue(R.string.fa_text_favorite) -> {
                            saveSelectedModule(holder.adapterPosition)
                            activity!!.replaceFragment(FavMain(), "list")
                        }

                        else -> {
                            // The slug comes from the position captured at bind time, while the
                            // saveSelectedModule calls below use holder.adapterPosition at click
                            // time.
                            val slug = arrayList!![position].href

                            val fragment: Fragment = DynamicListFragment()
                            val fragmentService: Fragment = serviceFragment()
                            val fragmentActivity: Fragment = ActivityFragment()
                            val fragmentWp: Fragment = WpUsersFragment()
                            val fragmentDocument: Fragment = DocumentHome()
                            val fragmentServiceOtp: Fragment = serviceOtpFragment()

                            // One Bundle object holds the slug for the list, activity and document
                            // fragments; the service, Wp and service-OTP fragments get no
                            // arguments.
                            val args = Bundle()
                            args.putString(getConstant()!!.slugValue, slug)
                            fragment.arguments = args
                            fragmentActivity.arguments = args
                            fragmentDocument.arguments = args
                            Log.e("Drawer slug value---->", slug.toString())
                            // The slugs are compared without regard to case, so "Documents" also
                            // opens DocumentHome. An unknown slug opens DynamicListFragment with
                            // that slug as its argument.
                            when {
                                slug.equals("activity-list", ignoreCase = true) -> {
                                    activity!!.replaceFragment(fragmentActivity, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                                slug.equals("documents", ignoreCase = true) -> {
                                    activity!!.replaceFragment(fragmentDocument, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                                slug.equals("wtp-week", ignoreCase = true) -> {
                                    activity!!.replaceFragment(fragmentWp, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                                slug.equals("wp-fill", ignoreCase = true) -> {
                                    // wp-fill starts WpScreen as a new activity and does not call
                                    // saveSelectedModule, so no row stays selected after the flags
                                    // were cleared.
                                    context?.startActivity(Intent(context, WpScreen::class.java))
                                }
                                slug.equals("service", ignoreCase = true) -> {
                                    activity!!.replaceFragment(fragmentService, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                                slug.equals("serviceotp", ignoreCase = true) -> {
                                    activity!!.replaceFragment(fragmentServiceOtp, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                                else -> {
                                    activity!!.replaceFragment(fragment, "list")
                                    saveSelectedModule(holder.adapterPosition)
                                }
                            }
                        }

                    }
                    // Rebinds the rows so the cleared flags, and any flag set again by
                    // saveSelectedModule, show up.
                    notifyDataSetChanged()
                }, 200)

            }

        }


    }

    override fun getItemCount(): Int {
        // The count follows whichever list updateDrawerList last installed.
        return arrayList!!.size
    }

    private fun changeColor(holder: ViewHolder) {
        val color: String? = activity?.getColorAsString()
        // Takes the last six hex digits of the theme color. For example, "#1A73E8" gives "1A73E8",
        // and the background "#301A73E8" is read as ARGB with alpha 0x30, which is 48/255, or
        // about 19% opacity.
        val str: String? = color?.substring(color.length - 6, color.length)

        holder.icon?.setTextColor(Color.parseColor(color))
        holder.textValue?.setTextColor(Color.parseColor(color))
        holder.upperLay?.setBackgroundColor(Color.parseColor("#30$str"))
    }

    /**
     * The fixed palette for rows that are not selected, with a plain white background.
     */
    private fun changeColorNotSelected(holder: ViewHolder) {
        holder.icon?.setTextColor(ContextCompat.getColor(context!!, R.color.drawer_icon_color))
        holder.textValue?.setTextColor(ContextCompat.getColor(context!!, R.color.drawer_text_dark))
        holder.upperLay?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Marks the row selected and stores its href under the key landingPageChange. Any exception,
     * such as an index of -1 from adapterPosition on an unbound holder, is printed and ignored, so
     * the click still finishes and rebinds.
     */
    internal fun saveSelectedModule(postion: Int) {
        try {
            arrayList!![postion].isSelected = true

            myPreferences?.saveStringValues(
                myPreferences?.landingPageChange!!,
                arrayList?.get(postion)?.href
            )
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
