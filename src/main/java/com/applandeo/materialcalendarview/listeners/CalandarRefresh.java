/*
 * Declares a single no-argument refresh callback for implementers to define.
 */
package com.applandeo.materialcalendarview.listeners;

public interface CalandarRefresh {
    void refresh();
}
