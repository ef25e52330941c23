package com.melvivio.crm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests do as a user or as the device: start screens, follow them, wait for the server. */
public final class Crm {
    private Crm() {}

    /** Runs the main looper (where the app's server answers arrive) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    private static final List<java.util.concurrent.CountDownLatch> HELD = new ArrayList<>();

    /** Starts a screen with an intent, as the system would, and runs it to resumed. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /**
     * Ends the test's screens as the system would end the app's process: each is stopped and
     * destroyed (so that it leaves EventBus), and the app's process-wide values are cleared.
     */
    static void endApp() {
        Collections.reverse(STARTED);
        for (ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
                // a screen that finished itself has gone through these steps already
            }
        }
        STARTED.clear();
        for (java.util.concurrent.CountDownLatch held : HELD) held.countDown();
        HELD.clear();
        // answers still on their way arrive now and are dropped with this test's main looper,
        // neither reaching the next test's screens nor changing the server's data after its reset
        long end = System.currentTimeMillis() + 5000;
        while (calls().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        com.melvivio.crm.Utils.GlobaslClassKt.setDatabase(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setPermissiondao(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setMyPreference(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setDialog(null);
    }

    /** A screen covered by an opaque screen it opened: the system pauses and stops it. */
    public static void cover(Activity screen) {
        controller(screen).pause().stop();
    }

    /** Back on a covered screen after the screen over it has closed. */
    public static void uncover(Activity screen) {
        controller(screen).restart().resume();
    }

    private static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == screen) return controller;
        }
        throw new AssertionError(screen + " was not started by the test");
    }

    /** The user leaves a screen (back): it finishes, and the system pauses, stops and destroys it. */
    public static void leave(Activity screen) {
        screen.finish();
        controller(screen).pause().stop().destroy();
    }

    /**
     * A slow network: the server answers the calls of this path (with this trigger, or any when
     * null) only once the returned latch is counted down, or the test has ended. The server
     * answers while it holds its store, so the call waits on the store, which lets the other calls
     * through meanwhile.
     */
    public static java.util.concurrent.CountDownLatch hold(String method, String path, String trigger) {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        HELD.add(held);
        CrmTestRunner.SERVER.on(method, path, (r, s) -> {
            long end = System.currentTimeMillis() + 10000;
            while ((trigger == null || trigger.equals(r.param("trigger"))) && held.getCount() > 0 && System.currentTimeMillis() < end) s.wait(20);
            return null;
        });
        return held;
    }

    /** Brings a started screen back to the front after the one over it finished: paused, then resumed. */
    public static void backTo(Activity screen) {
        controller(screen).pause().resume();
    }

    private static okhttp3.Dispatcher calls() {
        return ((com.melvivio.crm.Utils.MyApplication) org.robolectric.RuntimeEnvironment.getApplication()).getOkHttpClient().dispatcher();
    }

    /** Runs the main looper until none of the app's calls to the server is on its way and their answers have been heard. */
    public static void settle() {
        waitFor("the app's calls to the server", () -> calls().runningCallsCount() == 0);
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
    }

    /** The first view shown under root that is a TextView whose text contains text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the app has shown a toast (the app's own layout, with its text in tvText) with this text. */
    public static boolean toasted(String text) {
        for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView shown = toast.getView() == null ? null : toast.getView().findViewById(R.id.tvText);
            if (shown != null && text.contentEquals(shown.getText())) return true;
        }
        return false;
    }

    /** All the text a view shows, its own and its children's, shown or not. */
    public static String allText(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(' ').append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Picks the spinner's item that shows label as a user does: a touch on the spinner, then the item. */
    public static void pick(android.widget.Spinner spinner, String label) {
        waitFor("the items of the spinner", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (allText(spinner.getAdapter().getView(i, null, spinner)).trim().equals(label)) {
                // as on a device: the listener hears of the pick, with the item's view, after the layout
                spinner.setSelection(i);
                pass(10);
                return;
            }
        }
        fail("no item " + label);
    }

    /** Opens a module's record list from its drawer row, and waits for its rows. */
    public static RecyclerView openModule(HomeScreen home, String label) {
        waitFor("the landing page", () -> home.getSupportFragmentManager().findFragmentByTag("list") != null);
        settle(); // a list's answer goes to the list page shown when it comes
        pass(50);
        androidx.fragment.app.Fragment before = home.getSupportFragmentManager().findFragmentByTag("list");
        openFromDrawer(home, label);
        // the page the drawer row put in place ("list", the module's slug), not the one it replaced
        String slug = label.toLowerCase(java.util.Locale.ROOT);
        java.util.function.Supplier<RecyclerView> list = () -> {
            androidx.fragment.app.Fragment shown = home.getSupportFragmentManager().findFragmentByTag("list");
            if (shown == null || shown == before || shown.getView() == null || shown.getArguments() == null) return null;
            return slug.equals(shown.getArguments().getString(new com.melvivio.crm.Utils.Constant().getSlugValue()))
                    ? shown.getView().findViewById(R.id.recyclerView) : null;
        };
        waitFor(label + " rows", () -> list.get() != null && list.get().getChildCount() > 0);
        settle(); // the page's other calls end before the test goes on
        pass(50);
        return list.get();
    }

    /** The view of the screen's page (a fragment of its pager) of this class. */
    public static View page(androidx.fragment.app.FragmentActivity screen, Class<?> fragment) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + fragment.getSimpleName());
    }

    /** The server's record of a module (its live data) with this id, or null. */
    public static com.google.gson.JsonObject record(String collection, String id) {
        for (com.google.gson.JsonElement e : CrmTestRunner.SERVER.store().data.getAsJsonObject("records").getAsJsonArray(collection)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stand-in server's users (stubs/server/data/crm.json). */
    public static final String MANAGER = "asha.kulkarni@medisales.example";
    public static final String MANAGER_PASSWORD = "Manager@123";
    public static final String SALES = "rahul.deshmukh@medisales.example";
    public static final String SALES_PASSWORD = "Sales@123";

    /** Types the email and password on the sign-in screen and taps Sign in. */
    public static void typeAndSignIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.idEt)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(password);
        login.findViewById(R.id.signInTv).performClick();
    }

    /** Signs in from the sign-in screen as a user does and returns the HomeScreen it opens. */
    public static HomeScreen signIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        typeAndSignIn(login, email, password);
        waitFor("HomeScreen after sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, HomeScreen.class);
    }

    /**
     * Runs the clock for that long and draws the screen each frame, as a display would: a drawer's
     * slide moves on in its draw and tells its listeners only once it has settled.
     */
    public static void showFrames(Activity screen, long millis) {
        View window = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        for (long shown = 0; shown < millis; shown += 16) {
            pass(16);
            window.draw(new Canvas(frame));
        }
    }

    /** The rows of HomeScreen's drawer (a screen tall enough to show them all), by the text they show. */
    public static Map<String, View> drawerRows(HomeScreen home) {
        RecyclerView drawer = home.findViewById(R.id.drawerRecyclerView);
        pass(100);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.text)).getText().toString(), row);
        }
        return rows;
    }

    /** Runs the main looper until {@code from} has started {@code screen}, then starts it. */
    public static <T extends Activity> T waitForScreen(Activity from, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return follow(from, screen);
    }

    /** Follows the screen that {@code from} started last, which must be {@code screen}. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // the system's own screens (a permission request) are passed over
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            fail(from.getClass().getSimpleName() + " started " + next.getComponent().getClassName() + ", not " + screen.getName());
        }
        return start(screen, next);
    }

    /** Lets the screens draw (the display's frames) and run what they posted for later, for {@code ms}. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row of a list that shows the text, scrolled to as a user would. */
    public static View row(RecyclerView list, String text) {
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            pass(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), text) != null) return list.getChildAt(i);
            }
        }
        fail("No row shows " + text);
        return null;
    }

    /** The view, or the first of its children, that shows the text; null when none does. */
    public static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a row of HomeScreen's drawer; the drawer opens its screen 200 ms later. */
    public static void openFromDrawer(HomeScreen home, String row) {
        row(home.findViewById(R.id.drawerRecyclerView), row).performClick();
        pass(250);
    }

    /** Opens the notifications from the top bar and taps the row that shows message. */
    public static void tapNotification(HomeScreen home, String message) {
        home.findViewById(R.id.notificationIcon).performClick();
        showFrames(home, 1000);
        RecyclerView list = home.findViewById(R.id.notificationRecyclerView);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        pass(2100);
        row(list, message).performClick();
        pass(2100);
    }

    /** The texts a list row shows, joined by " | ", after scrolling it into view. */
    public static String rowText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(20);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("No row " + position, row);
        StringBuilder text = new StringBuilder();
        collectText(row.itemView, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(into.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /**
     * Lets a few seconds pass, as they do between a user's taps: the app's OnSingleClickListener
     * drops a tap that comes within two seconds of the last (or of the device's start).
     */
    public static void later() {
        pass(3000);
    }
}
