/*
 * A Gson type token capturing ArrayList<leadStatus?> for generic list deserialization.
 */
package com.melvivio.crm.Fragments.ListDetail

import com.google.gson.reflect.TypeToken
import com.melvivio.crm.data_classes.leadStatus

import java.util.ArrayList

class LeadStatusListType : TypeToken<ArrayList<leadStatus?>?>()
