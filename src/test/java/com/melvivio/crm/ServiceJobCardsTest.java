package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.classes.HomeScreen;
import com.melvivio.crm.classes.service.aspectFragment;
import com.melvivio.crm.classes.service.serviceDetail;
import com.melvivio.crm.classes.service.serviceFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J19: the service job cards, their detail (aspects, info, comments) and the service reports. */
@Config(qualifiers = "w360dp-h1400dp")
public class ServiceJobCardsTest extends CrmTest {

    /** The fragment of this class that HomeScreen shows, once it is there. */
    static <T extends Fragment> T shown(HomeScreen home, Class<T> type) {
        Crm.waitFor(type.getSimpleName(), () -> find(home, type) != null && find(home, type).getView() != null);
        return find(home, type);
    }

    private static <T extends Fragment> T find(HomeScreen home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        return null;
    }

    /** Signs in, opens the drawer's Services and taps the job card that shows code. */
    static HomeScreen openJobCard(String email, String password, String code) {
        HomeScreen home = Crm.signIn(email, password);
        Crm.openFromDrawer(home, "Services");
        serviceFragment list = shown(home, serviceFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.serviceList);
        Crm.waitFor("the job cards", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Crm.later();
        Crm.row(rows, code).findViewById(R.id.dynamicLayout).performClick();
        shown(home, serviceDetail.class);
        return home;
    }

    @Test
    public void jobCardListsAndOpensWithFieldsAssociatedCardsAndDocuments() {
        HomeScreen home = openJobCard(Crm.SALES, Crm.SALES_PASSWORD, "JC/26/5004");
        View aspects = shown(home, aspectFragment.class).getView();
        Crm.waitFor("the job card's fields", () -> Crm.findText(aspects, "BREAKDOWN(Sunrise Diagnostics)") != null);
        Crm.waitFor("the associated cards", () -> Crm.findText(aspects, "Associated(2)") != null);
        Crm.waitFor("the documents", () -> Crm.findText(aspects, "Documents(1)") != null);
    }
}
