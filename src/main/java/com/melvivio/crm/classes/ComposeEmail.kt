/*
 * Shows the email compose screen: it applies the app theme, tints the top bar, fills the From
 * field from stored preferences and closes on the back icon. onCreate themes before
 * setContentView, and init creates MyPreferences before getData reads it.
 */
package com.melvivio.crm.classes

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.custom.TextLight

class ComposeEmail : AppCompatActivity() {
    private var constant: Constant? = null
    private var myPreference:MyPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeThemes(this)
        setContentView(R.layout.activity_email_compose)
        init()
    }

    private fun init(){
        constant = Constant()
        myPreference=MyPreferences(this)
        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        getData()
    }
    private fun getData(){
        // The preferences' email field is passed to getStringValues as its argument; the !! throws
        // if that field is null.
        findViewById<TextLight>(R.id.tvFrom).text = myPreference?.getStringValues(myPreference?.email!!)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            finish()
        }
    }
}
