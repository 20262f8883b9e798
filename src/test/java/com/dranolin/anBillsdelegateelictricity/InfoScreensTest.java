/*
 * Tests the information screens reached from the main screen. Company information opens from two
 * bottom-bar items and two drawer items. Contact us sends mail through a chooser and has Facebook
 * and back actions. The store, share and website links start view or chooser intents. Each started
 * intent is taken from the shadow activity's queue and checked by action, type, data and extras,
 * and some tests clear the queue first so later assertions see only the intents they caused.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 14, 15 and 16: company information, contact us, and the share / rate / website links. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The store address expected from the share and rating drawer items and the customer
     * bottom-bar item, and at the end of the share text.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dranolin.anBillsdelegateelictricity";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    private static void bottomBar(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(id);
        // Idling the main looper runs any work queued by the selection before the test looks for a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Parsed Uris are compared, so the intent's data must match the expected address exactly.
        assertEquals(Uri.parse(uri), intent.getData());
    }

    @Test
    public void companyInfoOpensFromBottomBarAndDrawerAndBackCloses() throws Exception {
        MainActivity main = openMain();
        String about;
        // The expected text is read from the same raw resource the screen shows, so the comparison
        // does not depend on its wording; the contains check only guards against reading the wrong
        // resource.
        try (InputStream in = main.getResources().openRawResource(R.raw.aboutcompany)) {
            about = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(about.contains("شركة الكهرباء"));
        // Each pair is {0 for bottom bar or 1 for drawer, item id}; all four entries must open the
        // same company screen.
        int[][] entries = {{0, R.id.navigation_home}, {0, R.id.navigation_report}, {1, R.id.nav_branches}, {1, R.id.nav_about}};
        for (int[] entry : entries) {
            if (entry[0] == 0) {
                bottomBar(main, entry[1]);
            } else {
                drawer(main, entry[1]);
            }
            ActivityBranches branches = follow(main, ActivityBranches.class);
            assertEquals(about, text(branches, R.id.txtBranchesInfo));
            // The back image must finish the company screen each time.
            click(branches, R.id.imgB);
            assertTrue(branches.isFinishing());
        }
    }

    @Test
    public void contactUsMailsTheTypedMessageAndOpensFacebook() throws Exception {
        MainActivity main = openMain();
        drawer(main, R.id.nav_contactus);
        // The drawer route is only checked for opening the screen; the floating-button route is
        // used for the rest of the test.
        follow(main, ActivityContactUs.class);
        click(main, R.id.fab);
        ActivityContactUs contact = follow(main, ActivityContactUs.class);

        // The title has spaces at both ends, and the mail subject must arrive trimmed.
        type(contact, R.id.eTxtTiltle, " انقطاع التيار ");
        type(contact, R.id.eTxtMessage, "لا توجد كهرباء منذ الصباح");
        click(contact, R.id.btnSend);
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("انقطاع التيار", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("لا توجد كهرباء منذ الصباح", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("شكراً لكم على تواصلكم معنا", lastToast());
        // After sending, both fields are emptied.
        assertEquals("", text(contact, R.id.eTxtTiltle));
        assertEquals("", text(contact, R.id.eTxtMessage));

        click(contact, R.id.imgFace);
        assertView("https://www.facebook.com/example", shadowOf(contact).getNextStartedActivity());

        click(contact, R.id.imgB);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactUsShareListenerSharesItsMessageAndCancelListenerHasNoDialogToClose() {
        ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class).setup().get();
        // The listener is built by hand with its public fields set, so it runs without any dialog
        // around it.
        ActivityContactUs.ShareClickListener share = new ActivityContactUs.ShareClickListener();
        share.activity = contact;
        share.message = "رسالة";
        share.onClick(null);
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the app-name line, a newline, then the message.
        assertEquals("مندوب فواتير الكهرباء\nرسالة", text.getStringExtra(Intent.EXTRA_TEXT));

        ActivityContactUs.CancelDialogClickListener cancel = new ActivityContactUs.CancelDialogClickListener();
        cancel.activity = contact;
        cancel.onClick(null);
        // With no dialog set, cancel must leave the activity running.
        assertFalse(contact.isFinishing());
    }

    @Test
    public void contactUsAsksForAMissingTitleOrMessage() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.fab);
        ActivityContactUs contact = follow(main, ActivityContactUs.class);
        // Clears the intents queued while opening the screen, so the null check at the end sees
        // only what the send clicks started.
        shadowOf(contact).clearNextStartedActivities();

        // A title made only of spaces counts as missing, just like an empty one.
        type(contact, R.id.eTxtTiltle, "  ");
        type(contact, R.id.eTxtMessage, "نص");
        click(contact, R.id.btnSend);
        assertEquals("قم بكتابة عنوان الرسالة", lastToast());

        type(contact, R.id.eTxtTiltle, "عنوان");
        type(contact, R.id.eTxtMessage, "");
        click(contact, R.id.btnSend);
        assertEquals("قم بكتابة نص الرسالة", lastToast());

        assertNull(shadowOf(contact).getNextStartedActivity());
        // The typed title is kept after the refusal, so only the missing field needs retyping.
        assertEquals("عنوان", text(contact, R.id.eTxtTiltle));
        assertFalse(contact.isFinishing());
    }

    @Test
    public void drawerHeaderAndBottomBarLinksStartTheirIntents() throws Exception {
        MainActivity main = openMain();

        drawer(main, R.id.nav_share);
        assertView(STORE, shadowOf(main).getNextStartedActivity());
        drawer(main, R.id.nav_rating);
        assertView(STORE, shadowOf(main).getNextStartedActivity());
        bottomBar(main, R.id.navigation_customer);
        assertView(STORE, shadowOf(main).getNextStartedActivity());

        drawer(main, R.id.nav_send);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("مندوب فواتير الكهرباء"));
        assertTrue(text, text.endsWith(STORE));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Both header texts act as links and are found in the navigation view's first header.
        nav.getHeaderView(0).findViewById(R.id.txtWebSite).performClick();
        assertView("https://www.example.com", shadowOf(main).getNextStartedActivity());
        nav.getHeaderView(0).findViewById(R.id.txtTitleApp).performClick();
        assertView("https://www.facebook.com/example", shadowOf(main).getNextStartedActivity());
    }
}
