/*
 * Tests logging out, from the tile and from the drawer, and the refresh balances note on the main
 * screen. After logout, callGub replays a GUB request with the old session details and expects an
 * unauthorized answer, which shows the server closed the session and not only the screen. The
 * refresh tests check the note's text, that its dialog belongs to the main activity and closes
 * fully, and that a session unknown to a restarted web service leads to the login screen.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6, log out (AEQO), and job 7, the refresh note (GUB), on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String LOGGED_OUT = "تم تسجيل الخروج من حسابكم بنجاح";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /** What the stand-in answers to a GUB call made with the given session. */
    static String callGub(MainActivity main, String userID, String userInfo) throws Exception {
        // A one-element array lets the lambda store the answer, because locals a lambda captures
        // must be effectively final.
        final String[] answer = new String[1];
        JSONObject body = new JSONObject().put("userID", userID).put("pID", "-1").put("code", "-1")
                .put("userInfo", userInfo);
        // The answer arrives through the callback, not as a return value, hence the wait on
        // answer[0] below.
        new JSONClass(main).AnServerData(1, MainActivity.url + "GUB", body, result -> answer[0] = result);
        waitUntil("the GUB answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void logoutTileClosesTheSessionAndLeavesOnlyTheLoginTile() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        // The session details are saved before logout, because logout resets the user.
        String userInfo = MainActivity.user.getUserInfo();

        click(main, R.id.imgLogout);
        waitUntil("the logout message", () -> LOGGED_OUT.equals(lastToast()));

        assertEquals(-1, MainActivity.user.getAccountID());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLogin).getVisibility());
        for (int id : new int[]{R.id.linearBalance, R.id.linearChangePass, R.id.linearLogout,
                R.id.linearSendMoney, R.id.linearBill, R.id.linearDelegateNote}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        // The old session must now be refused by the server.
        assertEquals("دخول غير مصرح", callGub(main, "101", userInfo));
    }

    @Test
    public void logoutFromTheDrawerLogsOutToo() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        String userInfo = MainActivity.user.getUserInfo();
        NavigationView nav = main.findViewById(R.id.nav_view);

        drawer(main, R.id.nav_outaccount);
        waitUntil("the logout message", () -> LOGGED_OUT.equals(lastToast()));

        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLogin).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_outaccount).isVisible());
        assertEquals("دخول غير مصرح", callGub(main, "101", userInfo));
    }

    @Test
    public void refreshShowsTheBalancesOfTheSeededLedgerAndClosesCleanly() throws Exception {
        wifiOnly();
        MainActivity main = logIn(PHONE, PASSWORD);

        click(main, R.id.imgReferesh);
        // The expected note is the name line, then one line per currency with its balance from the
        // seeded ledger: 115,000 and 200.
        String note = "أرصدة حسابكم " + NAME + " :\nريال يمني : لكم 115,000\nدولار أمريكي : لكم 200";
        waitUntil("the balances note", () -> note.equals(lastAlertMessage()));
        // The note is built on the main screen itself, as a phone needs for a dialog's window.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // Unwraps context wrappers until an Activity is reached or the chain ends, so a wrapped
        // main activity still matches.
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(main, owner);

        // OK closes the note, and no other dialog is left over the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Idling runs the dismissal before the check for leftover dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is still showing", dialog.isShowing());
        }
    }

    @Test
    public void refreshWithASessionTheServerDoesNotKnowOpensTheLoginScreen() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        webservice.WebService.restart();
        // Clears the intents queued during login, so the wait below sees only what the refresh
        // starts.
        shadowOf(main).clearNextStartedActivities();

        click(main, R.id.imgReferesh);
        // peek leaves the intent in the queue, so follow can still read it on the next line.
        waitUntil("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, ActivityLogin.class);
    }
}
