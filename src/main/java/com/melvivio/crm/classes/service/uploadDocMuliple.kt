/*
 * Declares an empty class with no members, constructor or behaviour.
 */
package com.melvivio.crm.classes.service

class uploadDocMuliple
