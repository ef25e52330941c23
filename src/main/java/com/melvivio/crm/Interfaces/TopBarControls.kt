/*
 * Contract for whatever hosts the top bar: it sets menu and search icons, the title, Int-coded
 * visibility of several icons, an info bar with a tax string, search text and a starred bar. It
 * only declares these calls, so each implementer decides what every Int value means.
 */
package com.melvivio.crm.Interfaces

import com.melvivio.crm.Response.AuthResponse.dashboard.widget

interface TopBarControls {
    fun changeMenuIcon(value: Int, tag: String)
    fun changeTopBarSearchIcon(value: Int, tag: String)
    fun changeTopBarSearchIconWidget(value: ArrayList<widget>, visible: Int, tag: String)
    fun hideQuoteImage(isShow: Int)
    fun changeTitleName(name: String, showImg: Boolean)
    fun showNotificationIcon(isShow: Int)
    fun showFieldColumnIcon(isShow: Int)
    fun changeModuleSettingIcon(isShow: Int)
    fun updateInfoBar(isShow: Int, tax: String)
    fun hideSearch()
    fun hideSearchFromBar(value: Int)
    fun searchText(text: String)
    fun showStarredBar(isShow: Boolean)
}
