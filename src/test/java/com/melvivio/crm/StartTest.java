package com.melvivio.crm;

import static org.junit.Assert.assertTrue;

import com.melvivio.crm.classes.LoginActivity;
import com.melvivio.crm.classes.SplashActivity;

import org.junit.Test;

/** J1: the launcher opens the sign-in screen when nobody is signed in. */
public class StartTest extends CrmTest {
    @Test
    public void loggedOutStartOpensLogin() {
        SplashActivity splash = Crm.start(SplashActivity.class);
        LoginActivity login = Crm.follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(login.findViewById(R.id.signInTv).isShown());
    }
}
