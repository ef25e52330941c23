/*
 * Gson TypeToken capturing ArrayList<Form> so JSON can be read into a Form list.
 */
package com.melvivio.crm.classes

import com.google.gson.reflect.TypeToken
import com.melvivio.crm.Response.AuthResponse.Form

import java.util.ArrayList

internal class OrderFormScreenPreAddedDataType1 : TypeToken<ArrayList<Form>>()
