/*
 * Shows a web page inside a fragment. The view is built once and reused by later onCreateView
 * calls. On first creation, setHeader sets up the host activity's top bar. If the launching intent
 * carries the first-time-login extra, setHeader also records a timestamp, shows the quote image
 * and removes the extra. openURL then configures the WebView and attaches a client that keeps
 * navigation inside the view, hides the progress bar when a page finishes and toasts load errors.
 * Last, it loads url.
 */
package com.melvivio.crm.classes.service

import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.melvivio.crm.Interfaces.TopBarControls
import com.melvivio.crm.R
import com.melvivio.crm.Utils.Constant

class serviceOtpFragment : Fragment() {

    /**
     * Cached root view. It is non-null after the first onCreateView, so inflation, header setup
     * and the page load run only once per fragment instance.
     */
    private var mainView: View? = null
    private var url : String? = "https://serviceotp.example/Default.aspx?ReturnUrl=%2f"

    private var topBar: TopBarControls? = null
    private var constants: Constant? = null

    /**
     * Set to the current time only in setHeader's first-time-login branch; otherwise it keeps its
     * initial 0.
     */
    private var timeWhenServiceCall:Long? = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        if(mainView==null)
        {
            mainView=inflater.inflate(R.layout.webpage, container, false)
            // Must come after inflation because the header branch changes state in the host
            // activity.
            setHeader()

            // openURL finds the WebView through mainView, so it has to run after mainView is
            // assigned above.
            openURL()

        }
        // On later calls, the same already-loaded view is returned without reloading the page.
        return  mainView
    }


    fun setHeader()
    {
        // The cast throws ClassCastException unless the host activity implements TopBarControls.
        topBar=activity as TopBarControls
        constants = Constant()

        topBar?.hideSearchFromBar(View.GONE)
        topBar?.showFieldColumnIcon(View.GONE)
        topBar?.showNotificationIcon(View.GONE)
        topBar?.changeMenuIcon(R.drawable.ic_menu, "menu")
        topBar?.changeTitleName("Service OTP", false)
        topBar?.updateInfoBar(View.GONE,"")

        // Assumes the fragment is attached to an activity with an intent, because the !! throws if
        // the chain yields null.
        if (activity?.intent?.hasExtra(constants?.isFirstTimeLogin())!!)
        {

            timeWhenServiceCall = System.currentTimeMillis()

            topBar?.hideQuoteImage(View.VISIBLE)
            // Removing the extra makes later fragment creations from the same intent skip this
            // branch.
            activity?.intent?.removeExtra(constants?.isFirstTimeLogin())
        }

    }




    private fun openURL() {
        Log.e("------","loadddd urllll----->"+url)

        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.setLoadWithOverviewMode(true)
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.setJavaScriptEnabled(true)
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.clearCache(true)
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.clearHistory()
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.javaScriptCanOpenWindowsAutomatically = true
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.clearSslPreferences()
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.useWideViewPort = true
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.builtInZoomControls = true
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.useWideViewPort = true
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.loadWithOverviewMode = true
        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.settings?.domStorageEnabled = true

        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.webViewClient = object : WebViewClient()
        {
            // Loads every requested address in this same WebView and returns true, so links stay
            // inside the fragment.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The progress bar sits in the same inflated layout and stays visible until the
                // first page finishes.
                mainView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.e("error---->", error?.description.toString())

                // Shows the error description to the user as well as writing it to the log.
                Toast.makeText(context, error?.description.toString(), Toast.LENGTH_LONG).show()
            }

            // Calls the WebViewClient default, which cancels the load, then only logs.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                Log.e("onReceivedSslError---->", "---------")

            }

            // Calls the WebViewClient default for the certificate request, then logs.
            override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
                super.onReceivedClientCertRequest(view, request)

                Log.e("error client---->", "---------")

            }

        }

        (mainView?.findViewById<WebView>(R.id.serviceotpWeb))?.loadUrl(url!!)
    }
}
