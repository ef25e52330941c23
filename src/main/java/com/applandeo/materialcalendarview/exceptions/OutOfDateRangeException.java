package com.applandeo.materialcalendarview.exceptions;

/**
 * Thrown by CalendarView.setDate when the date lies before the minimum or after the maximum date.
 */
public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
