package com.melvivio.crm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.util.List;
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
        com.melvivio.crm.Utils.GlobaslClassKt.setDatabase(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setPermissiondao(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setMyPreference(null);
        com.melvivio.crm.Utils.GlobaslClassKt.setDialog(null);
    }

    /** Brings a started screen back to the front after the one over it finished: paused, then resumed. */
    public static void backTo(Activity screen) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == screen) {
                controller.pause().resume();
                return;
            }
        }
        fail(screen.getClass().getSimpleName() + " was not started by the test");
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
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
}
