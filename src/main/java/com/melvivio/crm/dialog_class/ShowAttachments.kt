/*
 * Full-screen viewer for one image attachment, started with extras carrying an id, URL, display
 * name and slug. onCreate applies the theme and entry animation before inflating the layout. init
 * then reads the extras, uses the slug to choose how the image URL is built, and loads the image
 * into a zoomable view. finish plays the matching exit animation.
 */
package com.melvivio.crm.dialog_class

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant
import com.melvivio.crm.Utils.changeThemes
import com.melvivio.crm.Utils.changeTopBarColor
import com.melvivio.crm.Utils.downloadImage
import com.melvivio.crm.Utils.makeImageLink
import com.melvivio.crm.custom.TextNormal
import com.melvivio.crm.java_classes.TouchImageView

class ShowAttachments : AppCompatActivity(){

    private var context: Context? = null
    private var constant: Constant? = null
    private var url: String? = ""
    private var id_2: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is forced only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The theme is applied before setContentView so the inflated views pick it up.
        changeThemes(this)

        overridePendingTransition(R.anim.from_in_bottom, 0)

        setContentView(R.layout.activity_show_attachments)
        init()

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.from_out_top)
    }

    private fun init(){

        context = this
        constant = Constant()

        findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(changeTopBarColor(this))

        // The id and slug extras are required; a missing one throws through !! and stops creation.
        id_2 = intent.getStringExtra(constant?.itemId)!!
        url = intent.getStringExtra(constant?.itemUrl)
        findViewById<TextNormal>(R.id.tvName).text = intent.getStringExtra(constant?.itemName)
        // Pinch zoom is capped at four times the fitted size.
        findViewById<TouchImageView>(R.id.ivImage).maxZoom = 4f

        val slug: String = intent.getStringExtra(constant?.slugValue)!!

        Log.e("slug----->",slug)
        Log.e("image----->",url!!)

        // Non-service slugs get their link from makeImageLink in "view" mode. Service URLs keep
        // their path and swap only the host, which is matched case-insensitively.
        if (slug != "service") {
            val outputUrl = makeImageLink(context!!,url!!,slug,"view")
            downloadImage(this, findViewById(R.id.ivImage), outputUrl,true)
        }else{
            // Service attachments are served from the image host instead of the ERP host
            val outputUrl =
                url!!.replace(
                    "https://test_erp.example",
                    constant?.baseUrlDotNetIMAGE!!,true)

            downloadImage(this, findViewById(R.id.ivImage), outputUrl,true)

        }


        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }


    }
}
