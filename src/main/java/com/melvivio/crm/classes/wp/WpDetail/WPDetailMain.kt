/*
 * Hosts a pager for a weekly plan: a plan-detail page plus a comments page, or only the comments
 * page when the launching intent carries a "from" extra. init copies the needed intent extras into
 * one Bundle that WpDetailAdapter hands to its fragments, then sets the title and bottom bar for
 * the chosen mode. clickListeners keeps the tab highlight, the title and the tick icon in step
 * with the visible page, whether the user taps a tab or swipes. The week and year read in init
 * feed getDatesAndSet, which builds the page-0 title.
 */
package com.melvivio.crm.classes.wp.WpDetail

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.wp.SingleUser
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.changeWpUserDetailScreen
import com.melvivio.crm.Utils.getUtcTime
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.Event.AnyEvent

import org.greenrobot.eventbus.EventBus

import java.util.Calendar
import java.util.Locale

class WPDetailMain : AppCompatActivity() {

    private var constants: Constant? = null
    private var myPreferences: MyPreferences? = null
    private var wpDetailAdapter: WpDetailAdapter? = null
    /**
     * Set only in plan mode; in comment-only mode they stay 0 and empty.
     */
    private var selectedWeek = 0
    private var selectedWeekYear=""


    companion object {
        /**
         * Static, so it is readable anywhere as WPDetailMain.btnComment and outlives this
         * instance; onDestroy clears it.
         */
        var btnComment: TextView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wp_detail_main)
        init()
    }

    fun init() {
        constants = Constant()
        myPreferences = MyPreferences(this)
        btnComment = findViewById(R.id.btnComments) as TextView?

        buttonSelection(0)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))
        clickListeners()
        val bundle = Bundle()
        // Comment-only mode forwards week, year, from and dayIs, and hides the bottom tab bar and
        // the tick icon because there is a single page.
        if (intent.hasExtra("from")) {
            bundle.putString("week", intent.getStringExtra("week"))
            bundle.putString("year", intent.getStringExtra("year"))
            bundle.putString("from", intent.getStringExtra("from"))
            bundle.putString("dayIs", intent.getStringExtra("dayIs"))
            wpDetailAdapter = WpDetailAdapter(supportFragmentManager, bundle, true)
            (findViewById<LinearLayout>(R.id.bottomLayout)).visibility = View.GONE
            (findViewById<ImageView>(R.id.tickIcon)).visibility = View.GONE
            (findViewById<TextNormal>(R.id.titleName)).setText("Comments")
        } else {
            if (intent.hasExtra("week_detail")) {
                Log.e("week detail--->", intent.getStringExtra("week_detail")!!)
                (findViewById<TextNormal>(R.id.titleName)).setText(intent.getStringExtra("week_detail"))

            } else {
                (findViewById<TextNormal>(R.id.titleName)).setText("Weekly Plan")

            }
            // Plan mode requires a "year" extra; if it is absent, the !! throws.
            selectedWeekYear=intent.getStringExtra("year")!!
            bundle.putString("detail", intent.getStringExtra("detail"))
            bundle.putString("is_junior", intent.getStringExtra("is_junior"))
            bundle.putString("uid", intent.getStringExtra("uid"))
            bundle.putString("year", selectedWeekYear)
            bundle.putString("week", intent.getStringExtra("week"))
            wpDetailAdapter = WpDetailAdapter(supportFragmentManager, bundle, false)

            // "detail" must be SingleUser JSON whose week parses as an Int (week "12" gives 12); a
            // missing, null or non-numeric week throws here.
            selectedWeek= Gson().fromJson(intent?.getStringExtra("detail"), SingleUser::class.java)?.week?.toInt()!!
            Log.e("week from--->",selectedWeek.toString())
            (findViewById<LinearLayout>(R.id.bottomLayout)).visibility = View.VISIBLE
        }

        (findViewById<ViewPager>(R.id.viewPager)).adapter = wpDetailAdapter

    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.tickIcon).setOnClickListener {
            // Nothing is called directly; only EventBus subscribers for this event react.
            EventBus.getDefault().post(AnyEvent(true, "wp_tick_button"))
        }
        findViewById<ImageView>(R.id.backIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only a comment-only launch sets a result (code 2, comment_Added=false); plan
                // mode finishes without one.
                if (intent.hasExtra("from")){
                    val returnIntent= Intent()
                    returnIntent.putExtra("comment_Added", false)
                    setResult(2, returnIntent)

                }
                this@WPDetailMain.finish()
            }
        })

        findViewById<TextNormal>(R.id.btnWP).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                buttonSelection(0)
                // setCurrentItem also fires onPageSelected below, so buttonSelection runs twice
                // with the same position.
                findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(0, true)

            }
        })
        findViewById<TextNormal>(R.id.btnComments).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                buttonSelection(1)
                findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(1, true)

            }
        })

        (findViewById<ViewPager>(R.id.viewPager)).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // On page 0 the title from init (the week_detail extra or "Weekly Plan") is
                // replaced by the computed week range.
                buttonSelection(position)
                if (position == 0) {
                    (findViewById<TextNormal>(R.id.titleName))!!.setText(getDatesAndSet())
                    (findViewById<ImageView>(R.id.tickIcon)).visibility=View.VISIBLE

                } else {
                   (findViewById<TextNormal>(R.id.titleName))?.setText("Comments")
                    (findViewById<ImageView>(R.id.tickIcon)).visibility=View.GONE

                }
            }
        })
    }

    override fun onBackPressed() {
        // Routes system back through the back icon so both exits share the same result handling.
        findViewById<ImageView>(R.id.backIcon).performClick()
    }

    override fun onDestroy() {
        // If a newer WPDetailMain has since stored its own button, the identity check leaves that
        // reference in place.
        if (btnComment === findViewById<TextView>(R.id.btnComments)) {
            btnComment = null
        }
        super.onDestroy()
    }

    private fun buttonSelection(position: Int) {
        // Any position other than 0 highlights the Comments tab.
        if (position == 0) {
            (findViewById<TextNormal>(R.id.btnWP)).setBackgroundColor(ContextCompat.getColor(this, R.color.module_setting_select))
            (findViewById<TextNormal>(R.id.btnComments)).setBackgroundColor(ContextCompat.getColor(this, R.color.module_setting_unselect))

            (findViewById<TextNormal>(R.id.btnWP)).setTextColor(ContextCompat.getColor(this, R.color.white_color))
            (findViewById<TextNormal>(R.id.btnComments)).setTextColor(ContextCompat.getColor(this, R.color.black_like_color))
        } else {
            (findViewById<TextNormal>(R.id.btnComments)).setBackgroundColor(ContextCompat.getColor(this, R.color.module_setting_select))
            (findViewById<TextNormal>(R.id.btnWP)).setBackgroundColor(ContextCompat.getColor(this, R.color.module_setting_unselect))

            (findViewById<TextNormal>(R.id.btnComments)).setTextColor(ContextCompat.getColor(this, R.color.white_color))
            (findViewById<TextNormal>(R.id.btnWP)).setTextColor(ContextCompat.getColor(this, R.color.black_like_color))

        }
    }

    // Title for the selected week: its number and the Monday-to-Sunday date range
    private fun getDatesAndSet(): String {
        // The German locale makes Monday the first day of the week and requires week 1 to hold at
        // least four days, so WEEK_OF_YEAR follows ISO week numbering.
        val calendar: Calendar = Calendar.getInstance(Locale.GERMANY)
        calendar?.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        // Moves to the Monday of selectedWeek in the selected year, keeping the time of day.
        val weekYear = selectedWeekYear.toIntOrNull() ?: calendar.get(Calendar.YEAR)
        calendar.set(Calendar.YEAR, weekYear)
        // The year is set before the week so that the week number resolves within that year; for
        // example, selectedWeek 5 lands in week 5 of weekYear.
        calendar.set(Calendar.WEEK_OF_YEAR, selectedWeek)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        val date1 = getUtcTime(calendar)

        // Six days after Monday is that week's Sunday; Calendar carries the change across month
        // and year ends.
        calendar.add(Calendar.DATE, 6)
        val date2 = getUtcTime(calendar)

        // Keeps only the text before the first "T" of each UTC string, which is its date part,
        // before formatting.
        val fDate = changeWpUserDetailScreen(date1.split("T").get(0))
        val lDate = changeWpUserDetailScreen(date2.split("T").get(0))

        // For week 5 this yields "WP-5( <Monday> - <Sunday>)".
        return "WP-" + selectedWeek + "( " + fDate + " - " + lDate + ")"
    }
}
