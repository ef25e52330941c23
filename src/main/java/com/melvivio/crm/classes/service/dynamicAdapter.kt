/*
 * Declares dynamicAdapter as an empty class with no members or behavior.
 */
package com.melvivio.crm.classes.service

class dynamicAdapter
