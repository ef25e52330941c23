/*
 * Supplies the pages of a ViewPager from three parallel arrays. instantiateItem inflates one page
 * per position and fills its background, title and text from the entries at that position, and
 * destroyItem removes that same page.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.melvivio.crm.R

/**
 * The intro pages of SliderScreen: one page per entry, each a title and a line of text on its own
 * background colour. SliderScreen's TabLayout shows one indicator per page.
 */
class SliderAdapter(context: Context) : PagerAdapter() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val titles = arrayOf("Leads and deals", "Activities", "Documents and notes")
    private val descriptions = arrayOf(
        "Follow every lead from the first contact to the closed deal.",
        "Plan calls, visits and e-mails, and record how each one went.",
        "Keep files, comments and notes with the records they belong to."
    )
    /**
     * These are read at the same index as titles and descriptions, and getCount uses titles.size,
     * so all three arrays need the same length. Each entry must be a colour string that
     * Color.parseColor accepts.
     */
    private val colors = arrayOf("#1565C0", "#2E7D32", "#6A1B9A")

    override fun getCount(): Int {
        return titles.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key that instantiateItem returns is the page view itself, so an identity check is
        // enough.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page is not attached here; the addView below adds it once.
        val view = layoutInflater.inflate(R.layout.slide_layout, container, false)
        view.findViewById<LinearLayout>(R.id.slideLayout).setBackgroundColor(Color.parseColor(colors[position]))
        view.findViewById<TextView>(R.id.tvSlideTitle).text = titles[position]
        view.findViewById<TextView>(R.id.tvSlideDescription).text = descriptions[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
