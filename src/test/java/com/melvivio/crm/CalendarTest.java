/*
 * Tests the month calendar opened from HomeScreen: which days carry marks and what a tapped day
 * lists. calendarAtLeadMonth opens the view and pages it with its arrows from the current month to
 * the month of LEAD_DUE. cell finds a day's view by the Calendar tag that each day carries,
 * markRow takes that cell's second child, and marks counts the dots in it. One test checks the
 * lead's dot colour and that tapping the day lists the lead. The other picks a single module in
 * the calendar's spinner and expects the lead's mark to go.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.calender.CalendarFragment;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;

/** J16: HomeScreen's calendar button, the month calendar's marks from calander/get, a day's list. */
public class CalendarTest extends CrmTest {
    /** Lead 1 (City Care Hospital, Rahul's) is due on this day; no activity of Rahul's falls on it. */
    private static final LocalDate LEAD_DUE = Instant.parse("2027-01-15T23:59:00.000Z").atZone(ZoneId.systemDefault()).toLocalDate();

    /** Opens the calendar from HomeScreen and pages it with its arrows from today's month to the lead's. */
    private static CalendarView calendarAtLeadMonth(HomeScreen home) {
        home.findViewById(R.id.calendarBTN).performClick();
        Crm.waitFor("the calendar", () -> home.findViewById(R.id.calendarView) != null);
        CalendarView calendar = home.findViewById(R.id.calendarView);
        LocalDate now = LocalDate.now();
        // Counts months from today to the due date: with today in month 3 of one year and the due
        // date in month 1 of the next, 12 + 1 - 3 = 10 steps forward, while a negative count pages
        // backward.
        int months = (LEAD_DUE.getYear() - now.getYear()) * 12 + LEAD_DUE.getMonthValue() - now.getMonthValue();
        ArrayList<View> arrow = new ArrayList<>();
        // The arrows are found by content description, and the first match is clicked once per
        // month of distance, so a distance of 0 means no clicks.
        calendar.findViewsWithText(arrow, months >= 0 ? "Next month" : "Previous month", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (int i = 0; i < Math.abs(months); i++) arrow.get(0).performClick();
        // The month's marks arrive after paging, so the test waits for a dot on the lead's day.
        Crm.waitFor("the lead's day marked", () -> marks(calendar, LEAD_DUE) > 0);
        return calendar;
    }

    /** The day cell (CalendarView tags each with its day) of {@code day}, or null. */
    private static ViewGroup cell(View v, LocalDate day) {
        // Depth-first search over the view tree, where the first view tagged with a Calendar of
        // the same year, month and day is returned.
        if (v.getTag() instanceof Calendar) {
            Calendar c = (Calendar) v.getTag();
            // Calendar counts months from 0 and LocalDate from 1, hence the minus one.
            if (c.get(Calendar.YEAR) == day.getYear() && c.get(Calendar.MONTH) == day.getMonthValue() - 1
                    && c.get(Calendar.DAY_OF_MONTH) == day.getDayOfMonth()) return (ViewGroup) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewGroup found = cell(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The marks row under a day's number. */
    private static ViewGroup markRow(CalendarView calendar, LocalDate day) {
        // Expects the cell to exist and its second child to be the row of marks; marks checks for
        // a missing cell before calling it.
        return (ViewGroup) cell(calendar, day).getChildAt(1);
    }

    private static int marks(CalendarView calendar, LocalDate day) {
        // A day that is not on screen counts as zero marks.
        return cell(calendar, day) == null ? 0 : markRow(calendar, day).getChildCount();
    }

    private static String texts(View v) {
        // Each TextView adds its text and a newline, and other groups add their children's texts
        // in order.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void leadDatedInShownMonthMarksItsDayAndTapListsIt() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        CalendarView calendar = calendarAtLeadMonth(home);
        // The first dot must have the lead colour; the cast to GradientDrawable fails if the dot
        // is drawn some other way.
        GradientDrawable mark = (GradientDrawable) markRow(calendar, LEAD_DUE).getChildAt(0).getBackground();
        assertEquals(ContextCompat.getColor(home, R.color.lead), mark.getColor().getDefaultColor());

        cell(calendar, LEAD_DUE).performClick();
        StringBuilder leads = new StringBuilder();
        // The day's list is the fragment tagged "list_cal", which holds one CalendarFragment per
        // module, and the leads one is found by its slug.
        Crm.waitFor("the day's leads listed", () -> {
            Fragment day = home.getSupportFragmentManager().findFragmentByTag("list_cal");
            if (day == null) return false;
            for (Fragment f : day.getChildFragmentManager().getFragments()) {
                if (f instanceof CalendarFragment && ((CalendarFragment) f).getSlugvalue().equals("leads") && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.favoriteList);
                    // Cleared on each poll, so the text comes from the latest attempt only.
                    leads.setLength(0);
                    leads.append(texts(list));
                    // Passes once the list has rows, and the collected text is then checked for
                    // the lead's account name.
                    return list.getChildCount() > 0;
                }
            }
            return false;
        });
        assertTrue(leads.toString(), leads.toString().contains("City Care Hospital"));
    }

    @Test
    public void moduleChosenInSelectorIsAllThatIsMarked() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        CalendarView calendar = calendarAtLeadMonth(home);
        Spinner modules = null;
        // Looks for the module selector among the calendar's touchable views and keeps the last
        // Spinner found.
        for (View v : calendar.getTouchables()) if (v instanceof Spinner) modules = (Spinner) v;
        // Position 3 is Calls, and the signed-in user has no activity on the lead's day, so the
        // lead's mark must go.
        modules.setSelection(3);
        assertEquals("Calls", modules.getSelectedItem());
        Crm.waitFor("the lead's mark gone", () -> marks(calendar, LEAD_DUE) == 0);
        // Checked again after the marks reload, so the reload must not reset the spinner.
        assertEquals("Calls", modules.getSelectedItem());
    }
}
