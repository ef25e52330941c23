/*
 * Starts the intro slider and the compose-mail screen through explicit intents built from their
 * manifest entries, as an outside launcher would, then checks what each screen shows and where its
 * buttons lead. manifestIntent asserts that the activity is exported before building the intent,
 * so a screen that stops being exported fails here. The compose test signs in first, so the From
 * field has an address to show.
 */
package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvivio.crm.classes.ComposeEmail;
import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.classes.SliderScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J26: the intro slides and the compose screen, which only their manifest entries start. */
public class IntroAndComposeTest extends CrmTest {
    /** The intent another app (or the launcher) would use for an exported screen of the manifest. */
    private static Intent manifestIntent(Class<?> screen) throws PackageManager.NameNotFoundException {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        // getActivityInfo throws NameNotFoundException when the activity is not declared, which
        // fails the test through the method's throws clause.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        return new Intent().setComponent(name);
    }

    @Test
    public void sliderPagesAndSkipOpensLogin() throws Exception {
        SliderScreen slider = Crm.start(SliderScreen.class, manifestIntent(SliderScreen.class));
        ViewPager pages = slider.findViewById(R.id.viewPager);
        TabLayout dots = slider.findViewById(R.id.tabLayout);
        assertEquals(3, pages.getAdapter().getCount());
        // There is one dot tab per slide page.
        assertEquals(3, dots.getTabCount());

        pages.setCurrentItem(1);
        // The selected dot follows the pager's current page.
        assertEquals(1, dots.getSelectedTabPosition());
        StringBuilder titles = new StringBuilder();
        // With page 1 current, ViewPager keeps one neighbour on each side laid out, so pages 0 to
        // 2 are all children.
        for (int i = 0; i < pages.getChildCount(); i++) {
            titles.append(((TextView) pages.getChildAt(i).findViewById(R.id.tvSlideTitle)).getText()).append('|');
        }
        // The split drops the trailing empty piece, so three titles give exactly 3 parts.
        assertEquals(3, titles.toString().split("\\|").length);
        slider.findViewById(R.id.btnSkip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        // Skip both starts login and finishes the slider, so Back can't return to the slides.
        assertTrue(slider.isFinishing());
    }

    @Test
    public void composeShowsTheSignedInAddressAndBackCloses() throws Exception {
        Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        ComposeEmail compose = Crm.start(ComposeEmail.class, manifestIntent(ComposeEmail.class));
        assertEquals(Crm.SALES, ((TextView) compose.findViewById(R.id.tvFrom)).getText().toString());
        compose.findViewById(R.id.ivBack).performClick();
        assertTrue(compose.isFinishing());
    }
}
