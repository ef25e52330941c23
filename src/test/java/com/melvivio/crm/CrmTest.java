package com.melvivio.crm;

import org.junit.After;
import org.junit.runner.RunWith;

/** The app's tests: under Robolectric with the stand-in server, the app ended after each test. */
@RunWith(CrmTestRunner.class)
public abstract class CrmTest {
    @After
    public void endApp() {
        Crm.endApp();
    }
}
