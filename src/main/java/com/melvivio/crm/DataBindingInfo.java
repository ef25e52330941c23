/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvivio.crm;

public class DataBindingInfo {
}
