/*
 * Holds the generic ArrayList<Form> type so Gson can rebuild form lists.
 */
package com.melvivio.crm.classes.wp

import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Response.AuthResponse.Form

class WpScreenUpdatedLocalWpType2 : TypeToken<ArrayList<Form>>()
