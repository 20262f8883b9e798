/*
 * One test follows a first launch from end to end. It resolves the launcher from the manifest,
 * lets the splash run on the main looper's clock until it starts the next screen, and builds
 * MainActivity from that same intent. It then checks the logged-out tiles and logs in through the
 * same helpers the other tests use. Screens are drawn into PNG files along the way.
 */
package com.dranolin.anBillsdelegateelictricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the web service stand-in, then the launcher activity from the manifest, the splash
 * running into MainActivity (target/start-screen.png), and a seeded delegate logging in and
 * reaching the subscribers list (target/subscribers-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherSplashRunsIntoMainScreenWhereADelegateLogsIn() throws Exception {
        AppTestSupport.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The launcher class comes from the manifest's launch intent, so a change of launcher
        // there is followed without editing the test.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = null;
        // Allows up to 100 steps of 100 ms of main-looper time, ten seconds in all, for the
        // splash's delayed start.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash never moved on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // visible() attaches and lays out the window, so the decor view has a size when it is
        // drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // freshStart cleared the user, so only the login tile shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearBalance).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLogout).getVisibility());
        assertEquals(MainActivity.url, context.getString(R.string.anwar));

        save(main, "target/start-screen.png");

        AppTestSupport.click(main, R.id.imgLogin);
        ActivityLogin login = AppTestSupport.follow(main, ActivityLogin.class);
        AppTestSupport.type(login, R.id.eTxtUserName, AppTestSupport.PHONE);
        AppTestSupport.type(login, R.id.eTxtPass, AppTestSupport.PASSWORD);
        AppTestSupport.click(login, R.id.btnLogin);
        // The login screen finishes itself on success.
        AppTestSupport.waitUntil("the login", login::isFinishing);
        AppTestSupport.click(main, R.id.imgBill);
        ActivitySubscriber subscribers = AppTestSupport.follow(main, ActivitySubscriber.class);
        // The seeded delegate has three subscribers.
        AppTestSupport.waitUntil("the subscribers", () -> "3".equals(AppTestSupport.text(subscribers, R.id.txtCountRecords)));
        save(subscribers, "target/subscribers-screen.png");
    }

    /**
     * Draws the decor view into an ARGB bitmap and writes it as a PNG. The path is relative to the
     * working directory, and its folder must already exist.
     */
    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that something was written.
        assertTrue(png.length() > 0);
    }
}
