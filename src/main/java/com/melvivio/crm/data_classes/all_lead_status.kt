/*
 * Declares an empty class that has no members or behavior.
 */
package com.melvivio.crm.data_classes

class all_lead_status
