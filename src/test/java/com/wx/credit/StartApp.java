/*
 * Passes a service URL through a system property, starting MoneyCreditService on a port the OS
 * picks when no URL is given. Navigation is followed by polling: each round advances the main
 * looper 50 ms, gives background threads 20 ms of real time, and starts any activity the current
 * screen requested. The last screen's decor view is then walked for visible texts and drawn into a
 * bitmap.
 */
package com.wx.credit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.credit.activity.WelcomeActivity;
import com.wx.credit.util.Const;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import moneycredit.MoneyCreditService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): WelcomeActivity under Robolectric, against the server
 * stand-in, followed to the screen it lands on; prints that screen and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A URL already set as a property is kept, so the run can point at another running
        // service.
        if (System.getProperty(Const.URL_PROPERTY) == null) {
            MoneyCreditService server = MoneyCreditService.start(0);
            System.setProperty(Const.URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/moneycredit-service/");
        }
        System.out.println("service: " + Const.getInstance().BASE_URL);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // quiet resets to 0 whenever a new screen starts, so the loop ends only after 60 rounds in
        // a row with no navigation.
        for (int quiet = 0; quiet < 60; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // asSubclass throws a ClassCastException if the started class is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                quiet = 0;
            }
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // createBitmap throws if the decor view has zero width or height. FileOutputStream fails
        // if target/ does not exist in the working directory.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // isShown() is false for a view hidden itself or through any ancestor, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
