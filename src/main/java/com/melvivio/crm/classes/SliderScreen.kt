/*
 * Shows the intro slides in a ViewPager with a dot-style TabLayout, and sends the user to login
 * when Skip is pressed.
 */
package com.melvivio.crm.classes

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.adapters.SliderAdapter
import kotlinx.android.synthetic.main.activity_slider_screen.*

class SliderScreen : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slider_screen)
        init()
    }

    private fun init() {
        val sliderAdapter = SliderAdapter(this)
        viewPager.adapter = sliderAdapter
        // Passing true lets the tabs refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true)
        btnSkip.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing keeps Back from returning to the slides after login opens.
            finish()
        }
    }
}
