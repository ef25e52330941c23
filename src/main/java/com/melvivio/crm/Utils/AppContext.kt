package com.melvivio.crm.Utils

import android.app.Activity

/**
 * The property form of getAppContext(activity): the activity's MyApplication, which holds the
 * Retrofit services, the OkHttpClient and the Room database. Throws ClassCastException when the
 * application is not a MyApplication.
 */
val Activity.appContext: MyApplication
    get() = getAppContext(this)
