/*
 * Gives Gson the full ArrayList<Form> type, which erasure would otherwise lose.
 */
package com.melvivio.crm.classes.wp

import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Response.AuthResponse.Form

class WpScreenUpdatedLocalWpType1 : TypeToken<ArrayList<Form>>()
