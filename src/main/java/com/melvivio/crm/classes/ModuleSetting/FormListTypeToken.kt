/*
 * Captures ArrayList<Form> as a runtime generic type for Gson.
 */
package com.melvivio.crm.classes.ModuleSetting

import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Response.AuthResponse.Form

class FormListTypeToken : TypeToken<ArrayList<Form>>()
