package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

/**
 * Told of a tapped day: its EventDay (with the day's marks when events were set for it) and the
 * module then chosen in the calendar's module selector ("All", "Leads", "Visits", ...).
 */
public interface OnDayClickListener {
    void onDayClick(EventDay eventDay, String module);
}
