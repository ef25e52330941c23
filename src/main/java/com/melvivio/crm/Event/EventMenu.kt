/*
 * Wraps one MenuItem, stored in the nullable eventMenu field.
 */
package com.melvivio.crm.Event

import android.view.MenuItem

class EventMenu(menu : MenuItem) {

    var eventMenu : MenuItem?

    init {
        this.eventMenu =menu
    }
}
