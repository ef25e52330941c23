/*
 * Callback receiving two dates and an id string, named for loading events.
 */
package com.applandeo.materialcalendarview.listeners;

import java.util.Date;

public interface PageChangeListner {
    void loadEvents(Date firstDayofMonth, Date lastDayofMonth, String id);
}
