/*
 * Tests weekly plans end to end on the server's JSON data. Data helpers (plan, activity,
 * plannedActivity, dayType, commentsOn, movePlan) read or change CrmTestRunner.SERVER's store
 * directly. UI helpers (drawerRow, tapDrawerRow, row, fragment, touchAndSelect, confirm, followTo)
 * drive the screens. Tests that need plan "1" in a given week call movePlan first, with weeks
 * counted from today. setClock moves steps to a chosen weekday by replacing the JVM's default
 * TimeZone, and deviceBack restores the zone after each test. idle and answered let the looper run
 * between taps, so the app's requests get their answers before the next step.
 */
package com.melvivio.crm;

import static com.melvivio.crm.Crm.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivio.crm.adapters.FormAdapter;
import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.classes.wp.ActivityEditScreen;
import com.melvivio.crm.classes.wp.AddWpCommentScreen;
import com.melvivio.crm.classes.wp.WpScreen;
import com.melvivio.crm.classes.wp.WpUsersFragment;
import com.melvivio.crm.classes.wp.WpDetail.WPDetailMain;
import com.melvivio.crm.classes.wp.WpDetail.WpUserDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/**
 * J18, weekly plans: the sales user plans next week and sends it for approval; the manager approves
 * its activities and the week; comments on a plan show to both. Weeks are counted from today, so
 * the tests run on any day; the steps the app allows only on some weekdays run with the device's
 * clock (and the stand-in's) set to a day of this week.
 */
public class WeeklyPlanTest extends CrmTest {
    /**
     * Captured once when the class loads, before any test has moved the zone, so deviceBack always
     * restores the machine's real zone.
     */
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void deviceBack() {
        // The default TimeZone is JVM-wide; without this, a clock set by one test would carry into
        // the next.
        TimeZone.setDefault(DEVICE_ZONE);
    }

    @Test
    public void salesUserPlansAVisitAndSendsNextWeekForApproval() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        // Closes every activity of the sales user (uid u1002), so the test starts from data where
        // none of them is open.
        closeOpenActivitiesOf("u1002");
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);

        WpScreen plan = drawerRow(home, "Add Weekly Plan", WpScreen.class);
        waitFor("the plan of next week", () -> "No Activities on this day".contentEquals(text(plan, R.id.tvNoData)));
        // The title must contain next week's Monday in dd/MMM/yy form with US month names, the
        // same format the app's title is compared against.
        assertTrue(text(plan, R.id.titleName).contains(nextWeek.with(DayOfWeek.MONDAY).format(java.time.format.DateTimeFormatter.ofPattern("dd/MMM/yy", java.util.Locale.US))));

        // Monday: a visit, through the add button's menu and the activity form.
        openFabMenu(plan);
        plan.findViewById(R.id.fabmenuVisit).performClick();
        ActivityEditScreen visit = Crm.follow(plan, ActivityEditScreen.class);
        RecyclerView fields = visit.findViewById(R.id.recyclerView);
        waitFor("the visit form", () -> fields.getAdapter() != null);
        // a tick before the purpose is picked (its field shows "Select") is refused
        visit.findViewById(R.id.tickIcon).performClick();
        assertEquals("Activity Purpose can not be empty", toast());
        assertFalse(visit.isFinishing());
        // Picks the option by the form field's id "purpose" and the option's label, not by
        // position.
        choose(fields, "purpose", "Machine Demo Status");
        visit.findViewById(R.id.tickIcon).performClick();
        idle();
        waitFor("the visit in the plan's Monday", () -> ((RecyclerView) plan.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        // The first saved activity leaves next week's plan at stage "2" on the server.
        JsonObject saved = waitForPlan("u1002", nextWeek, "2");
        JsonObject planned = plannedActivity(saved);
        assertEquals("monday", planned.get("wtp_day").getAsString());
        assertEquals("visits", planned.get("activity_type").getAsString());
        // The server keeps the day and purpose in lower case and the type as "visits".
        assertEquals("machine demo status", planned.get("purpose").getAsString());

        // Tuesday: a day at the office, which asks a comment.
        day(plan, 1);
        // Option 3 of the day status spinner makes Tuesday an office day, which opens WPDetailMain
        // to ask for a comment.
        touchAndSelect(plan.findViewById(R.id.dayStatusSpinner), 3);
        WPDetailMain comments = Crm.follow(plan, WPDetailMain.class);
        waitFor("the plan's comments", () -> comments.findViewById(R.id.tvNoComments).getVisibility() == View.VISIBLE);
        ((EditText) comments.findViewById(R.id.etDescription)).setText("Service team review");
        comments.findViewById(R.id.sendBtn).performClick();
        waitFor("the comment sent", comments::isFinishing);
        // Robolectric does not return a finished activity's result by itself, so the comment
        // screen's result code and intent are handed to the plan as the app would receive them.
        shadowOf(plan).receiveResult(comments.getIntent(), shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitFor("the office day at the server", () -> "office".equals(dayType("u1002", nextWeek, "tuesday")));
        // The comment just sent is the last entry of wtp_comments.
        JsonObject comment = data().getAsJsonArray("wtp_comments").get(data().getAsJsonArray("wtp_comments").size() - 1).getAsJsonObject();
        // The comment's week is the ISO week-of-week-based-year number of next week, as text.
        assertEquals(String.valueOf(nextWeek.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), comment.get("week").getAsString());
        // The stored comment begins with an HTML span that names the day type and the day,
        // followed by the typed text.
        assertTrue(comment.get("comment").getAsString().endsWith("(Office-Tuesday)</span> Service team review"));

        // Wednesday to Saturday: days of leave.
        for (int day = 2; day <= 5; day++) {
            day(plan, day);
            // Option 2 of the day status spinner makes the day a day of leave; the loop covers
            // positions 2 to 5 of the week strip, Wednesday to Saturday.
            touchAndSelect(plan.findViewById(R.id.dayStatusSpinner), 2);
        }
        // Only Saturday, the last day changed, is waited for at the server.
        waitFor("the days of leave at the server", () -> "leave".equals(dayType("u1002", nextWeek, "saturday")));

        // Saturday morning of this week: send the plan for approval.
        setClock(DayOfWeek.SATURDAY, 10);
        // Waits for pending saves first, since an autosave's answer would put the status spinner
        // back to draft after the pick below.
        answered();
        plan.findViewById(R.id.statusText).performClick();
        ((Spinner) plan.findViewById(R.id.wpStatusSpinner)).setSelection(2);
        idle();
        plan.findViewById(R.id.tickIcon).performClick();
        idle();
        confirm();
        waitFor("the plan sent for approval", plan::isFinishing);
        // Sending moves the plan to stage "3" and its activity to wtp_status "1".
        assertEquals("3", plan("u1002", nextWeek).get("stage").getAsString());
        assertEquals("1", plannedActivity(plan("u1002", nextWeek)).get("wtp_status").getAsString());
        assertEquals("Weekly plan sent for approval", toast());
    }

    @Test
    public void managerApprovesAnActivityAndTheWeekAndTheSalesUserSeesItApproved() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        HomeScreen home = openRahulsPlan(nextWeek);
        WPDetailMain detail = Crm.follow(home, WPDetailMain.class);
        View week = fragment(detail, WpUserDetailFragment.class);
        RecyclerView activities = week.findViewById(R.id.recyclerView);
        // Plan "1" in the data has five activities, and all of them must be listed before the
        // first row's spinner is used.
        waitFor("the plan's activities", () -> activities.getAdapter().getItemCount() == 5);
        // Option 1 of an activity's status spinner approves it, which the server records as
        // wtp_status "4" on activity 11.
        touchAndSelect(activities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.statusSPN), 1);
        waitFor("the activity approved at the server", () -> "4".equals(activity("11").get("wtp_status").getAsString()));

        // Option 2 of the week's status spinner approves the whole week once the tick is tapped.
        touchAndSelect(week.findViewById(R.id.statusSpinner), 2);
        detail.findViewById(R.id.tickIcon).performClick();
        waitFor("the week approved", () -> Crm.toasted("Weekly plan approved"));
        assertEquals("5", plan("u1002", nextWeek).get("stage").getAsString());
        // Activity 12 was never approved by itself, yet it is at "5" after the week's approval,
        // like the plan.
        assertEquals("5", activity("12").get("wtp_status").getAsString());
        // the session's key stays out of the device's log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("server data MAPING--->")) assertFalse(item.msg, item.msg.contains("uidKey"));

        // Signs out through the drawer and signs back in as the sales user on the sign-in screen
        // that opens.
        HomeScreen sales = signOutAndIn(home, Crm.SALES, Crm.SALES_PASSWORD);
        WpScreen plan = drawerRow(sales, "Add Weekly Plan", WpScreen.class);
        waitFor("the approved plan", () -> "Approved".contentEquals(text(plan, R.id.statusText)));
        // With the plan approved, the add button's menu is gone, so the sales user cannot add
        // activities to it.
        assertEquals(View.GONE, plan.findViewById(R.id.fab_menu).getVisibility());
    }

    @Test
    public void aCommentOnAPlanShowsToTheManagerAndToTheSalesUser() {
        LocalDate thisWeek = LocalDate.now();
        String weekNo = String.valueOf(thisWeek.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        // The team's list opens on the current week, so plan "1" is moved to this week for its row
        // to appear without picking a week.
        movePlan("1", thisWeek);
        HomeScreen home = Crm.signIn(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        tapDrawerRow(home, "Weekly Plan");
        RecyclerView team = fragment(home, WpUsersFragment.class).findViewById(R.id.recyclerView);
        waitFor("Rahul's plan in the team's list", () -> row(team, "Rahul Deshmukh") != null);
        row(team, "Rahul Deshmukh").performClick();
        idle();
        WPDetailMain detail = Crm.follow(home, WPDetailMain.class);
        detail.findViewById(R.id.btnComments).performClick();
        idle();
        View comments = fragment(detail, AddWpCommentScreen.class);
        // Counts the server's comments on the plan first, so the checks hold whether the data
        // already has some or none.
        int before = commentsOn("u1002", weekNo);
        // With none, the screen shows its no-comments text; otherwise the list must already show
        // every existing comment.
        waitFor("the plan's comments", () -> before == 0 ? comments.findViewById(R.id.tvNoComments).getVisibility() == View.VISIBLE
                : ((RecyclerView) comments.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == before);
        ((EditText) comments.findViewById(R.id.etDescription)).setText("Please add a demo at Apollo");
        comments.findViewById(R.id.sendBtn).performClick();
        waitFor("the comment in the list", () -> ((RecyclerView) comments.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == before + 1);
        // The Comments button's label carries the new count, e.g. "Comments (1)" when there were
        // none before.
        assertEquals("Comments (" + (before + 1) + ")", text(detail, R.id.btnComments));
        assertEquals(before + 1, commentsOn("u1002", weekNo));

        // The sales user opens the notification of the comment, his plan in his list, and its comments.
        HomeScreen sales = signOutAndIn(home, Crm.SALES, Crm.SALES_PASSWORD);
        // the notifications drawer, opened (Robolectric does not run the drawer's slide)
        ((DrawerLayout) sales.findViewById(R.id.drawerLayout)).openDrawer(Gravity.END, false);
        RecyclerView notifications = sales.findViewById(R.id.notificationRecyclerView);
        waitFor("the comment's notification", () -> row(notifications, "Asha Kulkarni commented on the weekly plan of week " + weekNo) != null);
        row(notifications, "Asha Kulkarni commented on the weekly plan of week " + weekNo).performClick();
        idle();
        // Tapping the notification shows a dialog; tapping its clubbedTitle opens the weekly plan
        // list on HomeScreen.
        ShadowDialog.getLatestDialog().findViewById(R.id.clubbedTitle).performClick();
        idle();
        RecyclerView own = fragment(sales, WpUsersFragment.class).findViewById(R.id.recyclerView);
        // The sales user's own list shows his plan by its status, "Awaiting Approval", rather than
        // by his name.
        waitFor("his plan in his list", () -> row(own, "Awaiting Approval") != null);
        row(own, "Awaiting Approval").performClick();
        idle();
        WPDetailMain his = Crm.follow(sales, WPDetailMain.class);
        his.findViewById(R.id.btnComments).performClick();
        idle();
        RecyclerView hisComments = fragment(his, AddWpCommentScreen.class).findViewById(R.id.recyclerView);
        waitFor("the manager's comment", () -> row(hisComments, "Please add a demo at Apollo") != null);
    }

    /** The manager approves the week before its activities have come (a slow network). */
    @Test
    public void weekApprovedBeforeItsActivitiesHaveCome() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        // Crm.hold keeps the answer to the plan's activities request from coming until the latch
        // is counted down.
        CountDownLatch slow = Crm.hold("GET", "activities/get/wtp", "get_single_wtp_list_by_uid");
        WPDetailMain detail = Crm.follow(openRahulsPlan(nextWeek), WPDetailMain.class);
        touchAndSelect(fragment(detail, WpUserDetailFragment.class).findViewById(R.id.statusSpinner), 2);
        detail.findViewById(R.id.tickIcon).performClick();
        // The held answer is let go only after the week's approval was tapped, so the approval is
        // sent while the activities are still missing.
        slow.countDown();
        waitFor("the week approved", () -> Crm.toasted("Weekly plan approved"));
        assertEquals("5", plan("u1002", nextWeek).get("stage").getAsString());
    }

    /**
     * An activity that another manager has changed meanwhile is refused with the app's message;
     * the answers that come after the manager has left the plan are let go.
     */
    @Test
    public void refusedActivityShowsAnErrorAndAnswersAfterLeavingAreLetGo() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        WPDetailMain detail = Crm.follow(openRahulsPlan(nextWeek), WPDetailMain.class);
        View week = fragment(detail, WpUserDetailFragment.class);
        RecyclerView activities = week.findViewById(R.id.recyclerView);
        waitFor("the plan's activities", () -> activities.getAdapter().getItemCount() == 5);
        // Setting activity 11 to wtp_status "3" in the data makes it look changed by another
        // manager since the list loaded.
        activity("11").addProperty("wtp_status", "3");
        touchAndSelect(activities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.statusSPN), 1);
        waitFor("the refusal", () -> Crm.toasted("Something went wrong. Please try again"));
        // The refused approval left the server's status at "3".
        assertEquals("3", activity("11").get("wtp_status").getAsString());

        // From here the answers to both stage updates are held, so they arrive only after the
        // detail screen has been left.
        CountDownLatch slowActivity = Crm.hold("POST", "wtp/update/activity/stage", null);
        CountDownLatch slowWeek = Crm.hold("POST", "wtp/update/stage", null);
        // The second activity's row is scrolled into view so that
        // findViewHolderForAdapterPosition(1) has a bound row.
        activities.scrollToPosition(1);
        idle();
        touchAndSelect(activities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.statusSPN), 1);
        touchAndSelect(week.findViewById(R.id.statusSpinner), 2);
        detail.findViewById(R.id.tickIcon).performClick();
        Crm.leave(detail);
        slowActivity.countDown();
        slowWeek.countDown();
        // Lets the released answers come in with the screen gone; the test fails if handling them
        // on a left screen throws.
        answered();
        // The week's update still reached the server, which has the plan at stage "5".
        assertEquals("5", plan("u1002", nextWeek).get("stage").getAsString());
    }

    /** On a device in German (the app's weekday rules read English day names). */
    @Test
    @Config(qualifiers = "de")
    public void pastTheDeadlineTheSalesUserAsksForMoreTimeAndTheManagerGivesIt() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        // Plan "1" becomes next week's plan, set back to stage "2", a draft.
        movePlan("1", nextWeek);
        plan("u1002", nextWeek).addProperty("stage", "2");
        // Sunday 15:00 of this week is past the time allowed to send next week's plan.
        setClock(DayOfWeek.SUNDAY, 15);
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        WpScreen plan = drawerRow(home, "Add Weekly Plan", WpScreen.class);
        waitFor("the draft of next week", () -> "Saved as Draft".contentEquals(text(plan, R.id.statusText)));
        answered();
        plan.findViewById(R.id.statusText).performClick();
        ((Spinner) plan.findViewById(R.id.wpStatusSpinner)).setSelection(2);
        idle();
        plan.findViewById(R.id.tickIcon).performClick();
        idle();
        confirm();
        // Sending past the deadline makes the app ask whether to request more time; confirming
        // sends the request.
        waitFor("the question for more time", () -> dialogText().startsWith("The time to add activities for this plan is over"));
        confirm();
        waitFor("the request sent", () -> dialogText().equals("Deadline extension requested from Asha Kulkarni"));
        assertEquals("2", plan("u1002", nextWeek).get("deadline_approval").getAsString());
        // The request marks deadline_approval "2" and leaves the plan a draft.
        assertEquals("2", plan("u1002", nextWeek).get("stage").getAsString());

        HomeScreen manager = signOutAndIn(home, Crm.MANAGER, Crm.MANAGER_PASSWORD);
        RecyclerView rows = (RecyclerView) rahulsRow(manager, nextWeek).getParent();
        // The manager's row for the plan shows an unlock control only while an extension is
        // pending.
        View unlock = row(rows, "Rahul Deshmukh").findViewById(R.id.tvDeadlineApproval);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        idle();
        confirm();
        waitFor("the extension given", () -> "3".equals(plan("u1002", nextWeek).get("deadline_approval").getAsString())
                && row(rows, "Rahul Deshmukh").findViewById(R.id.tvDeadlineApproval).getVisibility() == View.GONE);
        // Giving the extension sets deadline_approval to "3", hides the control and moves the plan
        // to stage "7".
        assertEquals("7", plan("u1002", nextWeek).get("stage").getAsString());
    }

    /** Back on a plan the user did not change saves no draft of it. */
    @Test
    public void leavingAnUntouchedPlanSavesNoDraft() {
        LocalDate nextWeek = LocalDate.now().plusWeeks(1);
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        WpScreen plan = drawerRow(home, "Add Weekly Plan", WpScreen.class);
        waitFor("the plan of next week", () -> "No Activities on this day".contentEquals(text(plan, R.id.tvNoData)));
        // Leaves the plan without having changed anything on it.
        plan.onBackPressed();
        answered();
        assertTrue(plan.isFinishing());
        // The server holds no plan of next week for the user, so no draft was saved.
        assertNull(plan("u1002", nextWeek));
    }

    /** The list opened from a notification of a week (which gives week and year) adds next week's plan. */
    @Test
    public void theListOpenedFromANotificationOpensNextWeeksPlanToAdd() {
        LocalDate thisWeek = LocalDate.now();
        String weekNo = String.valueOf(thisWeek.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        // Copies the first notification so the data's own entry stays as it is, then turns the
        // copy into a week notification for the sales user.
        JsonObject notice = data().getAsJsonArray("notifications").get(0).getAsJsonObject().deepCopy();
        notice.addProperty("unid", "n99");
        notice.addProperty("to", "u1002");
        notice.addProperty("msg", "A comment on the weekly plan of week " + weekNo);
        notice.getAsJsonObject("meta").addProperty("slug", "wtp-week");
        notice.getAsJsonObject("meta").addProperty("week", weekNo);
        // Week and year are the ISO week-based pair, so a day whose week belongs to the next year
        // gets that year.
        notice.getAsJsonObject("meta").addProperty("year", String.valueOf(thisWeek.get(IsoFields.WEEK_BASED_YEAR)));
        data().getAsJsonArray("notifications").add(notice);
        HomeScreen sales = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ((DrawerLayout) sales.findViewById(R.id.drawerLayout)).openDrawer(Gravity.END, false);
        RecyclerView notifications = sales.findViewById(R.id.notificationRecyclerView);
        waitFor("the notification", () -> row(notifications, notice.get("msg").getAsString()) != null);
        Crm.pass(2000);
        row(notifications, notice.get("msg").getAsString()).performClick();
        idle();
        // The notification's dialog leads to the weekly plan list through its clubbedTitle.
        ShadowDialog.getLatestDialog().findViewById(R.id.clubbedTitle).performClick();
        idle();
        fragment(sales, WpUsersFragment.class).findViewById(R.id.ivAdd).performClick();
        // The app may start other screens first; followTo passes over them to the WpScreen.
        WpScreen plan = followTo(sales, WpScreen.class);
        // The add button opens the plan of the week after the notification's week.
        waitFor("the plan of next week", () -> text(plan, R.id.titleName).contains(thisWeek.plusWeeks(1).with(DayOfWeek.MONDAY)
                .format(java.time.format.DateTimeFormatter.ofPattern("dd/MMM/yy", java.util.Locale.US))));
    }

    /** Signs in as the manager on a Saturday and taps Rahul's plan of next week (awaiting approval) in the team's list. */
    private static HomeScreen openRahulsPlan(LocalDate nextWeek) {
        // Puts plan "1" in the given week and sets the clock to Saturday 10:00 before signing in
        // as the manager.
        movePlan("1", nextWeek);
        setClock(DayOfWeek.SATURDAY, 10);
        HomeScreen home = Crm.signIn(Crm.MANAGER, Crm.MANAGER_PASSWORD);
        View rahul = rahulsRow(home, nextWeek);
        // The row must show the plan as awaiting approval before it is opened.
        assertEquals("Awaiting Approval", ((TextView) rahul.findViewById(R.id.tvWpStatus)).getText().toString());
        rahul.performClick();
        idle();
        return home;
    }

    /** Opens the team's weekly plans from the drawer, picks the week and returns Rahul's row of it. */
    private static View rahulsRow(HomeScreen home, LocalDate week) {
        // Opens the team's list from the drawer, picks the week and waits until the sales user's
        // row shows that week's number.
        tapDrawerRow(home, "Weekly Plan");
        View list = fragment(home, WpUsersFragment.class);
        selectWeek(list, week);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        String weekNo = String.valueOf(week.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        // Checking the week number too avoids taking a row from the current week's list that was
        // loaded first.
        waitFor("Rahul's plan in the team's list", () -> row(rows, "Rahul Deshmukh") != null
                && weekNo.contentEquals(((TextView) row(rows, "Rahul Deshmukh").findViewById(R.id.tvWeekNum)).getText()));
        return row(rows, "Rahul Deshmukh");
    }

    // ------------------------------------------------------------------ the device and the server

    /**
     * Sets the device's clock to a day of this week (Monday first) at an hour, and the stand-in's
     * to the same time. A test can't set the JVM's clock: the device's time zone moves its wall
     * clock instead (java.util reads it; java.time, which the stand-in uses, keeps the machine's
     * zone by its id).
     */
    private static void setClock(DayOfWeek day, int hour) {
        // For example, with the device at Wednesday 14:30 and SATURDAY at 10, the target is
        // Saturday 10:00 of the same Monday-to-Sunday week. That gives a shift of 67.5 h, which is
        // 243 000 000 ms.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        // with(day) stays inside the ISO week, and truncation to days before withHour zeroes
        // minutes and seconds.
        LocalDateTime at = now.toLocalDateTime().with(day).truncatedTo(ChronoUnit.DAYS).withHour(hour);
        // The shift is at most just under seven days, about 6 × 10^8 ms, so the int cast below
        // cannot overflow.
        long shift = Duration.between(now.toLocalDateTime(), at).toMillis();
        // The new zone's raw offset is the current offset plus the shift, with no daylight-saving
        // rules. For example, +05:30 is 19 800 000 ms, plus the shift gives 262 800 000 ms.
        TimeZone.setDefault(new SimpleTimeZone(now.getOffset().getTotalSeconds() * 1000 + (int) shift, DEVICE_ZONE.getID()));
        // The server's clock is fixed at the same wall time, read as UTC, so both sides see the
        // same weekday and hour.
        CrmTestRunner.SERVER.store().clock = Clock.fixed(at.toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
    }

    private static JsonObject data() {
        return CrmTestRunner.SERVER.store().data;
    }

    /** The user's activities are all closed (none of this week is left open). */
    private static void closeOpenActivitiesOf(String uid) {
        for (JsonElement e : data().getAsJsonObject("records").getAsJsonArray("activities")) {
            JsonObject act = e.getAsJsonObject();
            // Status "2" marks the activity closed; every activity with this u_dataid is changed,
            // whatever its week.
            if (uid.equals(act.get("u_dataid").getAsString())) act.addProperty("activity_ongoing_status", "2");
        }
    }

    /** The data's plan (with its activities) is the one of another week. */
    private static void movePlan(String id, LocalDate day) {
        for (JsonElement e : data().getAsJsonArray("wtp_plans")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(id)) {
                // Only the plan's week and year are rewritten; its activities keep pointing at it
                // by id.
                p.addProperty("week", String.valueOf(day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)));
                p.addProperty("year", String.valueOf(day.get(IsoFields.WEEK_BASED_YEAR)));
            }
        }
    }

    private static int commentsOn(String uid, String week) {
        int count = 0;
        for (JsonElement e : data().getAsJsonArray("wtp_comments")) {
            JsonObject c = e.getAsJsonObject();
            // Matches by uid and week number only, not by year.
            if (c.get("uid").getAsString().equals(uid) && c.get("week").getAsString().equals(week)) count++;
        }
        return count;
    }

    private static JsonObject activity(String id) {
        for (JsonElement e : data().getAsJsonObject("records").getAsJsonArray("activities")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject plan(String uid, LocalDate day) {
        for (JsonElement e : data().getAsJsonArray("wtp_plans")) {
            JsonObject p = e.getAsJsonObject();
            // A plan matches on uid, ISO week and ISO week-based year; null means the server has
            // no plan for that week yet.
            if (p.get("uid").getAsString().equals(uid)
                    && p.get("week").getAsString().equals(String.valueOf(day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)))
                    && p.get("year").getAsString().equals(String.valueOf(day.get(IsoFields.WEEK_BASED_YEAR)))) return p;
        }
        return null;
    }

    private static JsonObject waitForPlan(String uid, LocalDate day, String stage) {
        // Waits until the plan exists and has reached exactly this stage, then returns it.
        waitFor("the plan at stage " + stage, () -> plan(uid, day) != null && stage.equals(plan(uid, day).get("stage").getAsString()));
        return plan(uid, day);
    }

    private static String dayType(String uid, LocalDate day, String name) {
        JsonObject p = plan(uid, day);
        // Returns "" while no plan exists, so a waitFor on the day type keeps polling instead of
        // failing.
        return p == null ? "" : p.getAsJsonObject("day_types").get(name).getAsString();
    }

    private static JsonObject plannedActivity(JsonObject plan) {
        JsonObject found = null;
        for (JsonElement e : data().getAsJsonObject("records").getAsJsonArray("activities")) {
            JsonObject act = e.getAsJsonObject();
            // Activities are linked to a plan by its id in wtp_plan; the assertions require
            // exactly one.
            if (act.has("wtp_plan") && act.get("wtp_plan").getAsString().equals(plan.get("id").getAsString())) {
                assertTrue("one activity in the plan", found == null);
                found = act;
            }
        }
        assertNotNull("an activity in the plan", found);
        return found;
    }

    // ------------------------------------------------------------------ the user's hands

    private static void idle() {
        // Half a second of app time between steps, for clicks to post their work and requests to
        // be answered.
        Crm.pass(500);
    }

    /** The app's saves have had their answers (an autosave's answer puts the status spinner back to draft). */
    private static void answered() {
        // Crm.settle waits for the app's pending work, then idle gives the answers time to reach
        // the screen.
        Crm.settle();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs out through the drawer and signs in as another user on the sign-in screen that opens. */
    private static HomeScreen signOutAndIn(HomeScreen home, String email, String password) {
        // Logout asks for confirmation before it signs out.
        tapDrawerRow(home, "Logout");
        confirm();
        LoginActivity login = followTo(home, LoginActivity.class);
        Crm.typeAndSignIn(login, email, password);
        // The sign-in screen's next intent appears only once the server has answered.
        waitFor("HomeScreen after sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        return followTo(login, HomeScreen.class);
    }

    /** Starts the screen of that class that the app started last (passing over other screens it started). */
    private static <T extends Activity> T followTo(Activity from, Class<T> screen) {
        waitFor(screen.getSimpleName() + " started", () -> {
            // Intents of other classes are consumed and dropped, and so are intents with no
            // component. For example, if the app started X and then HomeScreen, X's intent is
            // removed and HomeScreen's is left for Crm.follow.
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return Crm.follow(from, screen);
    }

    /** Taps a row of HomeScreen's drawer and follows the screen it opens. */
    private static <T extends Activity> T drawerRow(HomeScreen home, String label, Class<T> screen) {
        tapDrawerRow(home, label);
        return Crm.follow(home, screen);
    }

    private static void tapDrawerRow(HomeScreen home, String label) {
        RecyclerView drawer = home.findViewById(R.id.drawerRecyclerView);
        // A RecyclerView binds only rows near the visible area, so each position is scrolled to
        // before its view holder is read. The loop ends with an AssertionError if no row shows the
        // label.
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            drawer.scrollToPosition(i);
            idle();
            View row = drawer.findViewHolderForAdapterPosition(i).itemView;
            if (findText(row, label) != null) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** The row of a list that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows attached to the list are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View fragment(androidx.fragment.app.FragmentActivity screen, Class<?> type) {
        waitFor(type.getSimpleName(), () -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // Waits until a fragment of that type is attached, then returns the first one's view;
        // requireView throws if it has none.
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().requireView();
    }

    /** Chooses a week (and its year) in the weekly plan list's spinners. */
    private static void selectWeek(View list, LocalDate day) {
        // the list first loads the current week, as its spinner's first selection asks; the pick comes after
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("the current week's list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Spinner years = list.findViewById(R.id.weeYearDropDown);
        String year = String.valueOf(day.get(IsoFields.WEEK_BASED_YEAR));
        // The year is picked only when it differs, so selecting the year already shown triggers no
        // second load.
        if (!year.equals(years.getSelectedItem())) {
            for (int i = 0; i < years.getAdapter().getCount(); i++) {
                if (year.equals(years.getAdapter().getItem(i))) touchAndSelect(years, i);
            }
        }
        // The week spinner lists weeks from 1, so its position is the ISO week number minus one,
        // e.g. week 12 at position 11.
        touchAndSelect(list.findViewById(R.id.weekSpinner), day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) - 1);
    }

    private static View findText(View view, String text) {
        // Depth-first search for a TextView whose text equals the label exactly; the first match
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the round add button of a floating menu (the menu's own button has no id). */
    private static void openFabMenu(Activity screen) {
        FloatingActionMenu menu = screen.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // The menu's own round button is the only FloatingActionButton child without an id;
            // its option buttons have ids.
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu button");
    }

    /** Picks an option of a form's select field, as a finger on its spinner does. */
    private static void choose(RecyclerView fields, String id, String label) {
        FormAdapter adapter = (FormAdapter) fields.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getDataList().size(); i++) {
            // The last field with this id wins; with none, position stays -1 and looking up its
            // view holder fails.
            if (id.equals(adapter.getDataList().get(i).getId())) position = i;
        }
        // The field is scrolled into view first, since only bound rows have a view holder to read
        // the spinner from.
        fields.scrollToPosition(position);
        idle();
        Spinner spinner = fields.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Options are compared by their String.valueOf text against the label.
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                touchAndSelect(spinner, i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private static void touchAndSelect(Spinner spinner, int position) {
        long t = SystemClock.uptimeMillis();
        // A touch down and then a cancel at (1, 1) reach the spinner's touch handling without
        // completing a tap, before setSelection picks the position.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        spinner.dispatchTouchEvent(down);
        MotionEvent cancel = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0);
        spinner.dispatchTouchEvent(cancel);
        spinner.setSelection(position);
        idle();
    }

    /** Taps a day of the plan's week strip (0 is Monday). */
    private static void day(WpScreen plan, int day) {
        ((RecyclerView) plan.findViewById(R.id.bottomRV)).findViewHolderForAdapterPosition(day).itemView.performClick();
        idle();
    }

    /** The text of the app's last toast (its own layout). */
    private static String toast() {
        // The app's toasts use their own layout, so the text is read from its tvText view; only
        // the latest toast is seen.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvText)).getText().toString();
    }

    /** The confirmation (a dialog with OK) the app shows last, or null. */
    private static Dialog confirmation() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Looks from the newest shown dialog back and returns the first one still showing that has
        // an OK button.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.okBtn) != null) return shown.get(i);
        }
        return null;
    }

    /** The message of the confirmation the app shows. */
    private static String dialogText() {
        Dialog dialog = confirmation();
        // "" when no confirmation is showing, so startsWith and equals in a wait just keep
        // polling.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    /** Taps OK on the confirmation the screen shows. */
    private static void confirm() {
        // Waits for a confirmation to show, taps its OK, then lets the app run.
        waitFor("a confirmation", () -> confirmation() != null);
        confirmation().findViewById(R.id.okBtn).performClick();
        idle();
    }
}
