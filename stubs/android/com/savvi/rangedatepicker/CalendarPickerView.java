/*
 * Stand-in for com.savvi.rangedatepicker.CalendarPickerView (the range date picker library, which no
 * registry serves). It is a small working calendar view written for this project from its one caller,
 * classes/SelectRange.kt, with only the members that caller uses: init(min, max, monthFormat)
 * .inMode(RANGE).withSelectedDate(date), and getSelectedDates(). It shows one month at a time with
 * previous/next buttons; the first tap starts a range, a later day ends it, and the next tap starts
 * a new one. Selected dates are days at local midnight, in order.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends LinearLayout {

    public enum SelectionMode { RANGE }

    private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");
    private static final int IN_RANGE_COLOR = Color.parseColor("#BBDEFB");

    private Date minDate;
    private Date maxDate;
    private DateFormat monthNameFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private SelectionMode selectionMode = SelectionMode.RANGE;
    private final List<Date> selectedCells = new ArrayList<>();
    private final Calendar shownMonth = Calendar.getInstance();

    private final TextView monthTitle;
    private final LinearLayout grid;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> moveMonth(-1));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextSize(18);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar now = Calendar.getInstance();
        Calendar min = (Calendar) now.clone();
        min.add(Calendar.YEAR, -1);
        Calendar max = (Calendar) now.clone();
        max.add(Calendar.YEAR, 1);
        minDate = midnight(min.getTime());
        maxDate = midnight(max.getTime());
        showMonthOf(now.getTime());
    }

    /** Sets the selectable span [minDate, maxDate) and the month title format; clears the selection. */
    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        this.minDate = midnight(minDate);
        this.maxDate = midnight(maxDate);
        if (monthNameFormat != null) {
            this.monthNameFormat = monthNameFormat;
        }
        selectedCells.clear();
        showMonthOf(new Date());
        return new FluentInitializer();
    }

    /** The selected days at local midnight in date order: the start day, or every day from start to end. */
    public List<Date> getSelectedDates() {
        List<Date> result = new ArrayList<>();
        if (selectedCells.size() == 2) {
            Calendar day = Calendar.getInstance();
            day.setTime(selectedCells.get(0));
            Date end = selectedCells.get(1);
            while (!day.getTime().after(end)) {
                result.add(day.getTime());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return result;
        }
        result.addAll(selectedCells);
        return result;
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            selectedCells.clear();
            render();
            return this;
        }

        /**
         * A null date, or one outside [minDate, maxDate), is skipped here with no error, whereas
         * the library's CalendarPickerView throws IllegalArgumentException for either; an
         * out-of-range date still moves the shown month to that date's month.
         */
        public FluentInitializer withSelectedDate(Date date) {
            if (date != null) {
                selectDay(midnight(date));
                showMonthOf(date);
            }
            return this;
        }
    }

    private void selectDay(Date day) {
        if (day.before(minDate) || !day.before(maxDate)) {
            return;
        }
        if (selectedCells.size() == 1 && day.after(selectedCells.get(0))) {
            selectedCells.add(day);
        } else {
            selectedCells.clear();
            selectedCells.add(day);
        }
        render();
    }

    private void moveMonth(int delta) {
        Calendar candidate = (Calendar) shownMonth.clone();
        candidate.add(Calendar.MONTH, delta);
        Calendar lastDay = (Calendar) candidate.clone();
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (lastDay.getTime().before(minDate) || !candidate.getTime().before(maxDate)) {
            return;
        }
        shownMonth.setTime(candidate.getTime());
        render();
    }

    private void showMonthOf(Date date) {
        shownMonth.setTime(midnight(date));
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    private boolean isSelected(Date day) {
        if (selectedCells.size() == 2) {
            return !day.before(selectedCells.get(0)) && !day.after(selectedCells.get(1));
        }
        return selectedCells.contains(day);
    }

    private void render() {
        monthTitle.setText(monthNameFormat.format(shownMonth.getTime()));
        grid.removeAllViews();
        Context context = getContext();

        LinearLayout weekNames = new LinearLayout(context);
        String[] names = {"S", "M", "T", "W", "T", "F", "S"};
        for (String name : names) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            weekNames.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        grid.addView(weekNames);

        Calendar day = (Calendar) shownMonth.clone();
        int month = day.get(Calendar.MONTH);
        int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        day.add(Calendar.DAY_OF_MONTH, -leading);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                final Date cellDate = day.getTime();
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 16, 0, 16);
                boolean inMonth = day.get(Calendar.MONTH) == month;
                boolean selectable = inMonth && !cellDate.before(minDate) && cellDate.before(maxDate);
                if (inMonth) {
                    cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                }
                if (inMonth && isSelected(cellDate)) {
                    boolean edge = selectedCells.contains(cellDate);
                    cell.setBackgroundColor(edge ? SELECTED_COLOR : IN_RANGE_COLOR);
                    cell.setTextColor(edge ? Color.WHITE : Color.BLACK);
                } else {
                    cell.setTextColor(selectable ? Color.BLACK : Color.LTGRAY);
                }
                if (selectable) {
                    cell.setOnClickListener(v -> selectDay(cellDate));
                }
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row);
        }
    }

    private static Date midnight(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
