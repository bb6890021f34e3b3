/*
 * Checks three smaller parts of the app. The About Us screen is reached from the main menu; its
 * toolbar title is checked, and its up button must finish it. PrefManager must keep the
 * first-launch flag across instances. SMTPAuthenticator must give a mail session credentials when
 * one is requested.
 */
package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.synodor.android.Other.PrefManager;
import com.synodor.android.Other.SMTPAuthenticator;
import com.synodor.android.Page.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import javax.mail.Session;

public class OtherTest extends AppTest {

    @Test
    public void aboutUsShowsItsTitleAndBackClosesIt() throws Exception {
        Activity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        Activity about = follow(main);
        Toolbar toolbar = about.findViewById(R.id.toolbar_main);
        assertEquals("About Us", toolbar.getTitle().toString());
        // The navigation button has no id of its own, so it is found as the toolbar's ImageButton
        // child and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(about.isFinishing());
    }

    @Test
    public void prefManagerRemembersTheFirstLaunch() {
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        assertTrue(prefManager.isFirstTimeLaunch());
        prefManager.setFirstTimeLaunch(false);
        // A fresh instance reads the flag, which shows that the value was stored outside the first
        // object rather than held in a field.
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
    }

    @Test
    public void smtpAuthenticatorGivesAMailSessionItsCredentials() {
        // Empty properties are enough here, because the session only calls the authenticator.
        Session session = Session.getInstance(new Properties(), new SMTPAuthenticator());
        // requestPasswordAuthentication asks the session's authenticator; a non-null result means
        // it supplied a user name and password.
        assertNotNull(session.requestPasswordAuthentication(null, 587, "smtp", null, null));
    }
}
