/*
 * One Calendar, mFirstPageCalendar, anchors the pager: each page position becomes a month by
 * adding its distance from the centre page, and monthIndex turns a date back into a position.
 * Paging, taps and setDate all end in onMonthSelected or moveTo, which update mSelectedDate and
 * mCurrentPage, rewrite the header and redraw every page held in mPages. fillMonth bakes the
 * selection, today, limits and event marks into newly built views, so any change of these needs a
 * redraw. The public setters for events and limits change state and redraw the same way. Moves
 * made by code set mSilentPaging, so only user paging reaches the page-change listener.
 */
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.adapters.ModuleSpinnerAdapter;
import com.applandeo.materialcalendarview.custom.TextNormal;
import com.applandeo.materialcalendarview.custom.TextRegular;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.listeners.PageChangeListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar of the app's calendar screen. A header with the month, arrows to page back and
 * forward, the selected day and a module selector (All, Leads, Visits, Calls, Events) sits above a
 * pager of month grids. Each day that has an EventDay gets one coloured mark per thing on it
 * (lead, visit, event, call). Paging by swipe or arrow tells the PageChangeListner the new month's
 * first and last day and the selected day ("dd MMM, yyyy"); a tapped day goes to the
 * OnDayClickListener with the module chosen in the selector. Minimum and maximum dates stop the
 * paging and disable the days outside them.
 */
public class CalendarView extends LinearLayout {

    /**
     * Told of the module the user picks in the selector.
     */
    public interface itemSelected {
        void selectedModule(String module);
    }

    /**
     * 2401 pages give the centre page plus 1200 months on each side, so the pager reaches 100
     * years before and after the starting month.
     */
    private static final int CALENDAR_SIZE = 2401;
    /**
     * Integer division puts the centre at page 1200, the page buildPager opens on.
     */
    private static final int FIRST_VISIBLE_PAGE = CALENDAR_SIZE / 2;
    /**
     * Always six rows of seven, whatever the month's length; buildPager sizes the pager to six
     * rows of dp(52) to fit.
     */
    private static final int DAYS_IN_GRID = 42;
    private static final String[] MODULES = {"All", "Leads", "Visits", "Calls", "Events"};

    /**
     * The three formats follow the device locale at construction; mSelectedFormat also builds the
     * selected-day string passed to loadEvents.
     */
    private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private final SimpleDateFormat mSelectedFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    private final SimpleDateFormat mWeekDayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    /** Month shown on page FIRST_VISIBLE_PAGE; page p shows this month plus (p - FIRST_VISIBLE_PAGE). */
    private final Calendar mFirstPageCalendar = Calendar.getInstance();
    /**
     * The day the grid highlights; isSameDay compares it by day, so its time does not affect the
     * highlight.
     */
    private Calendar mSelectedDate = Calendar.getInstance();
    /**
     * Either limit may be null, meaning no limit on that side; both stay the caller's objects and
     * are only read here, with isOutOfRange clearing time on clones.
     */
    private Calendar mMinimumDate;
    private Calendar mMaximumDate;
    /**
     * Searched one by one for each cell by eventOf; setEvents swaps in a copy.
     */
    private List<EventDay> mEvents = new ArrayList<>();
    private OnDayClickListener mOnDayClickListener;
    private PageChangeListner mPageChangeListener;
    private itemSelected mItemSelected;
    /**
     * Starts as All, so the spinner's first selection, position 0, matches and is not reported.
     */
    private String mCurrentModule = MODULES[0];
    /**
     * The page whose month is shown; getStartDate and getEndDate read it, and onMonthSelected
     * sends the pager back to it when a page is out of range.
     */
    private int mCurrentPage = FIRST_VISIBLE_PAGE;
    /** Set while the code, not the user, moves the pager: no page-change call then. */
    private boolean mSilentPaging = false;

    private TextNormal mMonthLabel;
    private TextRegular mSelectedDateLabel;
    private Spinner mModuleSpinner;
    private ModuleSpinnerAdapter mModuleAdapter;
    private ViewPager mViewPager;
    /**
     * Pages the pager holds now, keyed by position: added in instantiateItem, removed in
     * destroyItem and walked by refreshPages.
     */
    private final SparseArray<LinearLayout> mPages = new SparseArray<>();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Day 1 before anything is built, so every month that monthOfPage derives, and the start
        // date, begin on day 1, which the weekday offset in fillMonth depends on.
        mFirstPageCalendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(mFirstPageCalendar);
        clearTime(mSelectedDate);
        // The header must exist before setHeaderName below writes its labels, and the order of
        // these calls sets the order on screen: header, weekday row, pager.
        buildHeader(context);
        buildWeekDays(context);
        buildPager(context);
        // Shows the current month and today here, because no page-selected call comes at startup.
        setHeaderName(mFirstPageCalendar, mSelectedDate, 0);
    }

    /**
     * Converts density-independent pixels to pixels, dropping the fraction: at density 1.5, dp(5)
     * is 7.5, truncated to 7.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Zeroes the time so that before and after in isOutOfRange compare whole days against the
     * midnight dates that fillMonth builds.
     */
    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Same calendar day whatever the time, since YEAR with DAY_OF_YEAR names one day.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Counts months from year 0 so months compare across years: the last month of year y gives 12y
     * + 11 and the first of the next 12y + 12, one apart.
     */
    private static int monthIndex(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private void buildHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(8), dp(8), dp(8), dp(4));

        TextNormal previous = new TextNormal(context, null);
        previous.setText("<");
        previous.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        previous.setPadding(dp(12), dp(4), dp(12), dp(4));
        previous.setContentDescription("Previous month");
        // Pages through the pager rather than directly, so the range check in onMonthSelected
        // applies to the arrows as to swipes.
        previous.setOnClickListener(v -> mViewPager.setCurrentItem(mCurrentPage - 1, true));
        header.addView(previous, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMonthLabel = new TextNormal(context, null);
        mMonthLabel.setGravity(Gravity.CENTER);
        mMonthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMonthLabel.setTextColor(ContextCompat.getColor(context, R.color.theme_color_1));
        header.addView(mMonthLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextNormal next = new TextNormal(context, null);
        next.setText(">");
        next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        next.setPadding(dp(12), dp(4), dp(12), dp(4));
        next.setContentDescription("Next month");
        next.setOnClickListener(v -> mViewPager.setCurrentItem(mCurrentPage + 1, true));
        header.addView(next, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mModuleSpinner = new Spinner(context);
        // MODULES positions are also spinner positions; the listener below and setSelectedModuleIs
        // index MODULES with them.
        mModuleAdapter = new ModuleSpinnerAdapter(context, R.layout.inflate_small_spinner_item, MODULES);
        mModuleSpinner.setAdapter(mModuleAdapter);
        mModuleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter hears of every selection, including those filtered out below.
                mModuleAdapter.changeSelectedPosition(position);
                // Selections made by setSelectedModuleIs, or the spinner's first one, match the
                // current module and are not reported.
                if (MODULES[position].equals(mCurrentModule)) {
                    return;
                }
                // Stored here so every later onDayClick call carries the chosen module.
                mCurrentModule = MODULES[position];
                if (mItemSelected != null) {
                    mItemSelected.selectedModule(mCurrentModule);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        header.addView(mModuleSpinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSelectedDateLabel = new TextRegular(context, null);
        mSelectedDateLabel.setGravity(Gravity.CENTER);
        mSelectedDateLabel.setPadding(dp(8), 0, dp(8), dp(4));
        addView(mSelectedDateLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void buildWeekDays(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        Calendar day = Calendar.getInstance();
        // Moves to the locale's first weekday within the current week; seven one-day steps then
        // give the same column order fillMonth uses through getFirstDayOfWeek.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            TextNormal label = new TextNormal(context, null);
            label.setGravity(Gravity.CENTER);
            label.setText(mWeekDayFormat.format(day.getTime()));
            // Width 0 with weight 1 splits the row into seven equal columns, matching the day
            // cells below.
            row.addView(label, new LayoutParams(0, dp(32), 1f));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void buildPager(Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(new MonthPagerAdapter());
        // Set before the page-change listener is added, so the opening page runs no
        // onMonthSelected and sends no loadEvents; the constructor writes the header instead.
        mViewPager.setCurrentItem(FIRST_VISIBLE_PAGE, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMonthSelected(position);
            }
        });
        // Six rows of dp(52), the height fillMonth gives each row.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52) * 6));
    }

    /**
     * Returns a fresh copy at day 1, midnight: with the centre at 1200, position 1203 is three
     * months after the starting month and 1199 one before.
     */
    private Calendar monthOfPage(int position) {
        Calendar month = (Calendar) mFirstPageCalendar.clone();
        month.add(Calendar.MONTH, position - FIRST_VISIBLE_PAGE);
        return month;
    }

    /**
     * Runs for each page the pager selects: swipe, arrow, a tap on a neighbouring month's day, or
     * moveTo.
     */
    private void onMonthSelected(int position) {
        Calendar month = monthOfPage(position);
        // A month wholly outside the minimum or maximum date cannot be shown: go back.
        if ((mMinimumDate != null && monthIndex(month) < monthIndex(mMinimumDate))
                || (mMaximumDate != null && monthIndex(month) > monthIndex(mMaximumDate))) {
            // Months are compared whole, so a month holding a limit is still shown with its days
            // past the limit dimmed; here the pager reselects mCurrentPage, which runs this method
            // again for that month.
            mViewPager.setCurrentItem(mCurrentPage, true);
            return;
        }
        mCurrentPage = position;
        // A selection already in this month, as after a tap or moveTo, is kept.
        if (monthIndex(mSelectedDate) != monthIndex(month)) {
            // The selection moves with the page: today in the current month, else the first day.
            Calendar today = Calendar.getInstance();
            clearTime(today);
            mSelectedDate = monthIndex(today) == monthIndex(month) ? today : (Calendar) month.clone();
        }
        setHeaderName(month, mSelectedDate, 0);
        refreshPages();
        if (!mSilentPaging && mPageChangeListener != null) {
            // Start, end and selected day are read after mCurrentPage and mSelectedDate changed
            // above, so they describe the new month.
            mPageChangeListener.loadEvents(getStartDate(), getEndDate(), mSelectedFormat.format(mSelectedDate.getTime()));
        }
    }

    /**
     * Used by setDate and selectDateRangeStartDate: selects the date and jumps without animation,
     * with no range check of its own.
     */
    private void moveTo(Calendar date) {
        mSelectedDate = (Calendar) date.clone();
        clearTime(mSelectedDate);
        // Page from the month distance: a date two months after the starting month gives 1200 + 2
        // = 1202.
        int page = FIRST_VISIBLE_PAGE + monthIndex(mSelectedDate) - monthIndex(mFirstPageCalendar);
        // setCurrentItem without smooth scrolling calls onPageSelected before it returns, so
        // onMonthSelected runs while the flag is set and sends no loadEvents.
        mSilentPaging = true;
        if (page != mCurrentPage) {
            mCurrentPage = page;
            mViewPager.setCurrentItem(page, false);
        }
        mSilentPaging = false;
        // Needed even after paging, because when the page does not change onMonthSelected never
        // runs.
        setHeaderName(mSelectedDate, mSelectedDate, 0);
        refreshPages();
    }

    /**
     * Limits are cloned before their time is cleared, so a minimum at 15:00 still lets that whole
     * day through and the caller's objects are left as they were.
     */
    private boolean isOutOfRange(Calendar day) {
        Calendar min = mMinimumDate == null ? null : (Calendar) mMinimumDate.clone();
        Calendar max = mMaximumDate == null ? null : (Calendar) mMaximumDate.clone();
        if (min != null) {
            clearTime(min);
        }
        if (max != null) {
            clearTime(max);
        }
        // Both ends are inclusive: a day equal to a limit is neither before the minimum nor after
        // the maximum.
        return (min != null && day.before(min)) || (max != null && day.after(max));
    }

    /**
     * The first EventDay on the day wins; later ones for the same day are neither drawn nor passed
     * to the click listener, and entries without a Calendar are skipped.
     */
    private EventDay eventOf(Calendar day) {
        for (EventDay event : mEvents) {
            if (event.getCalendar() != null && isSameDay(event.getCalendar(), day)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Redraws every live page, not only the visible one, so neighbouring months show the new
     * selection, limits and events when swiped in.
     */
    private void refreshPages() {
        for (int i = 0; i < mPages.size(); i++) {
            fillMonth(mPages.valueAt(i), mPages.keyAt(i));
        }
    }

    /**
     * A 6dp round dot with 1dp side margins, so four marks take 4 x 8 = 32dp, the width of the day
     * number.
     */
    private View mark(int colorRes) {
        View dot = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(ContextCompat.getColor(getContext(), colorRes));
        dot.setBackground(shape);
        LayoutParams params = new LayoutParams(dp(6), dp(6));
        params.setMargins(dp(1), dp(2), dp(1), 0);
        dot.setLayoutParams(params);
        return dot;
    }

    /** Draws the 6 x 7 grid of the month on page position into the page view. */
    private void fillMonth(LinearLayout page, int position) {
        // Rebuilds the page from nothing, so redraws never stack new cells on the old ones.
        page.removeAllViews();
        Context context = getContext();
        Calendar month = monthOfPage(position);
        Calendar day = (Calendar) month.clone();
        // Leading days before day 1: with Sunday first (1) and day 1 a Wednesday (4), (4 - 1 + 7)
        // % 7 = 3; the + 7 keeps the result non-negative, as Monday first with day 1 a Sunday
        // gives 6.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        // Not cleared to midnight; isSameDay ignores the time, so this is enough for the today
        // check.
        Calendar today = Calendar.getInstance();
        int themeColor = ContextCompat.getColor(context, R.color.theme_color_1);
        LinearLayout row = null;
        // 42 cells always cover the month: at most 6 leading days plus 31 days is 37, and the rest
        // come from the next month.
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                page.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
            }
            // A copy per cell, because day moves on each turn while the tag and click listener
            // need this cell's own date.
            final Calendar cellDay = (Calendar) day.clone();
            boolean inMonth = cellDay.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            boolean enabled = !isOutOfRange(cellDay);

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            TextRegular number = new TextRegular(context, null);
            number.setGravity(Gravity.CENTER);
            number.setText(String.valueOf(cellDay.get(Calendar.DAY_OF_MONTH)));
            // The selected style wins over the today style when both fall on one cell.
            if (isSameDay(cellDay, mSelectedDate)) {
                GradientDrawable selected = new GradientDrawable();
                selected.setShape(GradientDrawable.OVAL);
                selected.setColor(themeColor);
                number.setBackground(selected);
                number.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            } else if (isSameDay(cellDay, today)) {
                number.setTextColor(themeColor);
                number.setTypeface(number.getTypeface(), Typeface.BOLD);
            } else {
                number.setTextColor(Color.BLACK);
            }
            // Days of neighbouring months and days outside the limits are both dimmed, but only
            // those outside the limits are disabled below.
            if (!inMonth || !enabled) {
                number.setAlpha(0.35f);
            }
            cell.addView(number, new LayoutParams(dp(32), dp(32)));

            LinearLayout marks = new LinearLayout(context);
            marks.setOrientation(HORIZONTAL);
            marks.setGravity(Gravity.CENTER_HORIZONTAL);
            EventDay event = eventOf(cellDay);
            if (event != null) {
                // Marks go in a fixed order, lead, visit, event, call, one dot per flag that is
                // set.
                if (event.isCommunicationDate()) {
                    marks.addView(mark(R.color.lead));
                }
                if (event.isVisitDate()) {
                    marks.addView(mark(R.color.visit));
                }
                if (event.isEventDay()) {
                    marks.addView(mark(R.color.event));
                }
                if (event.isCallDay()) {
                    marks.addView(mark(R.color.call));
                }
            }
            // The 8dp row holds the 6dp dots with their 2dp top margin and is added even when
            // empty, so all cells line up.
            cell.addView(marks, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            cell.setTag(cellDay);
            // Disabled cells do not react to taps, and onDayTapped checks the range again.
            cell.setEnabled(enabled);
            cell.setOnClickListener(v -> onDayTapped(cellDay));
            row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Selects the tapped day and reports it; a day shown from the previous or next month pages
     * there first.
     */
    private void onDayTapped(Calendar day) {
        if (isOutOfRange(day)) {
            return;
        }
        mSelectedDate = (Calendar) day.clone();
        int page = FIRST_VISIBLE_PAGE + monthIndex(day) - monthIndex(mFirstPageCalendar);
        if (page != mCurrentPage) {
            // A day of the neighbouring month shown in the grid pages there.
            mViewPager.setCurrentItem(page, true);
        } else {
            // Same month: no page change will come, so the header and pages are updated here.
            setHeaderName(day, day, 0);
            refreshPages();
        }
        if (mOnDayClickListener != null) {
            EventDay event = eventOf(day);
            if (event == null) {
                // The listener always gets an EventDay: for a day without events one is made with
                // all flags false.
                event = new EventDay((Calendar) day.clone(), false, false, false, false);
            }
            mOnDayClickListener.onDayClick(event, mCurrentModule);
        }
    }

    /**
     * The pager asks only for the positions near the current one, and each page is drawn for its
     * own month.
     */
    private class MonthPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return CALENDAR_SIZE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(VERTICAL);
            fillMonth(page, position);
            // Recorded so refreshPages can redraw this page while the pager keeps it.
            mPages.put(position, page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Forgotten on removal, so refreshPages does not draw into pages the pager has let go.
            mPages.remove(position);
            container.removeView((View) object);
        }
    }

    // ---- members the calendar screen calls ----

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mOnDayClickListener = onDayClickListener;
    }

    public void setOnPageChangeListener(PageChangeListner pageChangeListener) {
        mPageChangeListener = pageChangeListener;
    }

    public void setSelected(itemSelected selected) {
        mItemSelected = selected;
    }

    /**
     * Shows the module the data is filtered by: an empty value means All, "others" means Events,
     * any other is matched to a module name ignoring case.
     */
    public void setSelectedModuleIs(String module) {
        // null and the empty string match no module name and fall back to position 0, All.
        String wanted = module == null ? "" : module;
        if (wanted.equalsIgnoreCase("others")) {
            wanted = "Events";
        }
        // Unmatched values keep position 0; the module names all differ, so at most one matches.
        int position = 0;
        for (int i = 0; i < MODULES.length; i++) {
            if (MODULES[i].equalsIgnoreCase(wanted)) {
                position = i;
            }
        }
        // Set before setSelection, so the spinner's callback sees the same module and does not
        // report it back to mItemSelected.
        mCurrentModule = MODULES[position];
        mModuleAdapter.changeSelectedPosition(position);
        mModuleSpinner.setSelection(position);
    }

    /**
     * Header: the month of calendar moved by position months, and the selected day.
     */
    public void setHeaderName(Calendar calendar, Calendar selectedDate, int position) {
        // Cloned before months are added, so the caller's Calendar is not moved; every call in
        // this class passes 0.
        Calendar month = (Calendar) calendar.clone();
        month.add(Calendar.MONTH, position);
        mMonthLabel.setText(mMonthFormat.format(month.getTime()));
        mSelectedDateLabel.setText(mSelectedFormat.format(selectedDate.getTime()));
    }

    /**
     * Selects the day and shows its month.
     */
    public void setDate(Calendar date) throws OutOfDateRangeException {
        // A copy at midnight, so the range check compares days, not times, and the caller's date
        // is left as it was.
        Calendar day = (Calendar) date.clone();
        clearTime(day);
        // Throws before anything changes, leaving the page and selection as they were.
        if (isOutOfRange(day)) {
            throw new OutOfDateRangeException("The date is outside the calendar's minimum and maximum dates");
        }
        moveTo(day);
    }

    /**
     * Shows the month of the first day of a date range, with that day selected.
     */
    public void selectDateRangeStartDate(Calendar startDate) {
        // No range check here, so unlike setDate this never throws.
        moveTo(startDate);
    }

    public void setMinimumDate(Calendar calendar) {
        // Pages are redrawn so that cells past the new limit dim and disable at once.
        mMinimumDate = calendar;
        refreshPages();
    }

    public void setMaximumDate(Calendar calendar) {
        mMaximumDate = calendar;
        refreshPages();
    }

    public void setEvents(List<EventDay> eventDays) {
        // Copies the list, so later changes to the caller's list show only after another
        // setEvents; null clears all marks.
        mEvents = eventDays == null ? new ArrayList<>() : new ArrayList<>(eventDays);
        refreshPages();
    }

    /** First moment of the month shown. */
    public Date getStartDate() {
        // Day 1 at midnight of the shown month, taken from monthOfPage's copy.
        return monthOfPage(mCurrentPage).getTime();
    }

    /** Last moment of the month shown. */
    public Date getEndDate() {
        Calendar end = monthOfPage(mCurrentPage);
        // getActualMaximum gives the month's real length, such as 28 or 29 in February, so the end
        // never rolls into the next month.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        // Milliseconds stay 0 from clearTime, so the end is 23:59:59.000.
        end.set(Calendar.SECOND, 59);
        return end.getTime();
    }
}
