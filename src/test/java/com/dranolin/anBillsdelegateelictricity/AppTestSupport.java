package com.dranolin.anBillsdelegateelictricity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import webservice.WebService;

/**
 * What the tests share: a freshly seeded web service stand-in, the app's statics as at a first
 * start, and a person's taps (typing, clicking, following the screen a tap opened).
 */
final class AppTestSupport {
    /** Seeded delegates (stubs/server/seed.json). */
    static final String PHONE = "777000001", PASSWORD = "1234", NAME = "أحمد محمد علي الحمادي";
    static final String OTHER_PHONE = "777000002";

    private AppTestSupport() {
    }

    /** A fresh service and an app that nobody has used yet. */
    static void freshStart() throws Exception {
        // The app keeps its user, permissions, list and printer in statics. Left alone, these
        // would carry one test's login or printer into the next test.
        WebService.restart();
        MainActivity.user = null;
        MainActivity.permissions = null;
        MainActivity.anList = null;
        ActivityLogin.mainActivity = null;
        BluetoothPrinterActivity.rtPrinter = null;
        BluetoothPrinterActivity.device = null;
        StaticValue.isPrinterConnected = false;
    }

    /** A device without a mobile radio (no network info of that type), online through Wi-Fi. */
    static void wifiOnly() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null entry makes the mobile network info lookup return null, as on a device with no
        // mobile radio.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main thread until the condition holds, while the network threads answer. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Idling runs the answers Volley posts to the main thread, and sleeping gives the network
        // threads time to work. The test fails after 400 × 25 ms, at least 10 s.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen that the last tap on `from` started, checking which class it resolves to. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        // Resolving through the package manager also checks that the manifest declares the
        // activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity answers " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling runs any work the click posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, whether plain or the app's own toast view. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's own toast view holds its text in txtToastMsg. A plain toast falls through to
        // the shadow's text.
        if (toast.getView() != null) {
            TextView message = toast.getView().findViewById(R.id.txtToastMsg);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the last dialog built from activity_anwar_alert_dialog, or null. */
    static String lastAlertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.txtMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a drawer item of the main screen. */
    static void drawer(MainActivity main, int id) {
        // This calls the selection handler directly instead of opening the drawer and tapping the
        // item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the subscribers list from a main-screen tile and waits for the seeded delegate's three rows. */
    static ActivitySubscriber openSubscribers(MainActivity main, int tile) throws Exception {
        click(main, tile);
        ActivitySubscriber list = follow(main, ActivitySubscriber.class);
        waitUntil("the subscribers", () -> "3".equals(text(list, R.id.txtCountRecords)));
        return list;
    }

    /** Taps the subscriber at position and opens the screen the tap starts. */
    static <T extends Activity> T tapSubscriber(ActivitySubscriber list, int position, Class<T> screen) {
        ListView rows = list.findViewById(R.id.lstVData);
        // performItemClick needs a row view, so one is built at that position.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
        return follow(list, screen);
    }

    /** The text of a view in the subscriber row at position, as the row is drawn. */
    static String rowText(ActivitySubscriber list, int position, int id) {
        ListView rows = list.findViewById(R.id.lstVData);
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** Logs a delegate in through the login tile, as a person would. */
    static MainActivity logIn(String phone, String password) throws Exception {
        MainActivity main = openMain();
        ActivityLogin login = submitLogin(main, phone, password);
        // The login screen finishes only when the login succeeds.
        waitUntil("the login screen to close", login::isFinishing);
        return main;
    }

    /** Tries to log in, and checks the server's refusal is shown and the login screen stays. */
    static void refusedLogIn(String phone, String password, String reason) throws Exception {
        ActivityLogin login = submitLogin(openMain(), phone, password);
        waitUntil(reason, () -> reason.equals(lastToast()));
        // A refusal must leave the login screen open.
        assertFalse(login.isFinishing());
    }

    private static ActivityLogin submitLogin(MainActivity main, String phone, String password) {
        click(main, R.id.imgLogin);
        ActivityLogin login = follow(main, ActivityLogin.class);
        type(login, R.id.eTxtUserName, phone);
        type(login, R.id.eTxtPass, password);
        click(login, R.id.btnLogin);
        return login;
    }
}
