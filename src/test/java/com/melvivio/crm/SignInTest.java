package com.melvivio.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvivio.crm.Utils.MyApplication;
import com.melvivio.crm.classes.HomeScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J2: sign in with the server's user; the menus and permissions land in Room; HomeScreen opens. */
public class SignInTest extends CrmTest {
    @Test
    public void signInStoresMenusAndPermissionsAndOpensHome() {
        HomeScreen home = Crm.signIn(Crm.SALES, Crm.SALES_PASSWORD);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.getDatabase().menusDao().getAllMenus().isEmpty());
        assertEquals("view", app.getDatabase().permissionDao().getParticularPermission("leads").get(0).getSlugValue());
        assertTrue(app.getDatabase().permissionDao().getParticularPermission("orderlost").isEmpty());
        assertFalse(home.isFinishing());
    }
}
