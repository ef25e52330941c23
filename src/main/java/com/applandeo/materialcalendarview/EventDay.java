package com.applandeo.materialcalendarview;

import java.util.Calendar;

/**
 * One day of the calendar with what happens on it: a lead's probable purchase date
 * (communication date), a visit, an event or a call. CalendarView draws one mark per flag.
 */
public class EventDay {
    private final Calendar mDay;
    private final boolean mIsCommunicationDate;
    private final boolean mIsVisitDate;
    private final boolean mIsEventDay;
    private final boolean mIsCallDay;

    public EventDay(Calendar day, boolean isCommunicationDate, boolean isVisitDate, boolean isEventDay,
                    boolean isCallDay) {
        mDay = day;
        mIsCommunicationDate = isCommunicationDate;
        mIsVisitDate = isVisitDate;
        mIsEventDay = isEventDay;
        mIsCallDay = isCallDay;
    }

    public Calendar getCalendar() {
        return mDay;
    }

    public boolean isCommunicationDate() {
        return mIsCommunicationDate;
    }

    public boolean isVisitDate() {
        return mIsVisitDate;
    }

    public boolean isEventDay() {
        return mIsEventDay;
    }

    public boolean isCallDay() {
        return mIsCallDay;
    }
}
