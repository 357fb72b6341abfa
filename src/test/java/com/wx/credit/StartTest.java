/*
 * Checks first-launch navigation: the welcome screen first leads to the guide, the guide's start
 * button opens login and sets first_open, and a second welcome launch then goes straight to login.
 */
package com.wx.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wx.credit.activity.LoginActivity;
import com.wx.credit.activity.WelcomeActivity;
import com.wx.credit.activity.WelcomeGuideActivity;
import com.wx.credit.util.SpUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstOpenLeadsThroughTheGuideToLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent guide = nextStarted(welcome);
        assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeGuideActivity guidePage = start(WelcomeGuideActivity.class, guide);
        click(guidePage.findViewById(R.id.startBtn));
        assertEquals(LoginActivity.class.getName(), nextStarted(guidePage).getComponent().getClassName());
        assertTrue(SpUtils.getBoolean(guidePage, "first_open"));

        // Relies on first_open still being set from the guide step, since the preferences persist
        // within the test.
        WelcomeActivity again = start(WelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
