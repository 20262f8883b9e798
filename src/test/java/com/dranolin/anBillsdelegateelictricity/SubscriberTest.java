/*
 * Exercises ActivitySubscriber, the subscribers screen, in the modes chosen through the static
 * ActivitySubscriber.subType. The tests see it set to 1 by the bill entries and 2 by the
 * payment-note tile. The drawer's info entry shows the rows and a search but opens nothing on a
 * tap; the bill and note entries open ActivitySubscriberBill or ActivitySubscriberDelegateNote for
 * the tapped subscriber. Rows are built straight from the list's adapter by row(), so their text
 * can be read without scrolling. The count field txtCountRecords shows when the asynchronous load
 * has finished.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import webservice.WebService;

/** Job 10: the subscribers list (GSI) with its search, in its three modes. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void drawerListsTheDelegatesSubscribersAndSearchFindsOne() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        drawer(main, R.id.nav_subInfo);
        ActivitySubscriber screen = follow(main, ActivitySubscriber.class);
        // The list loads asynchronously; a count of 3 marks the point where the rows can be read.
        waitUntil("the subscribers", () -> "3".equals(text(screen, R.id.txtCountRecords)));

        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("المشتركين", ((TextView) bar.findViewById(R.id.txtTitle)).getText().toString());
        // Delegate 101's three subscribers, with their figures; 102's are not there.
        ListView list = screen.findViewById(R.id.lstVData);
        View row = row(list, 0);
        assertEquals("محمد صالح الشامي", rowText(row, R.id.txtSubName));
        assertEquals("771111111", rowText(row, R.id.txtTellNo));
        assertEquals("العداد : ع-1001", rowText(row, R.id.txtMeterName));
        // The balance text carries one prefix for a debt and another for a credit, and zero is
        // shown as a word, as rows 0, 1 and 2 show.
        assertEquals("عليكم 3,000", rowText(row, R.id.txtBalance));
        assertEquals("1,200", rowText(row, R.id.txtLastRead));
        assertEquals("2024-03-01", rowText(row, R.id.txtLastPay));
        row = row(list, 1);
        assertEquals("لكم 1,500", rowText(row, R.id.txtBalance));
        // A fractional reading keeps its fraction, while the whole 1200 in row 0 is shown grouped
        // as 1,200.
        assertEquals("845.5", rowText(row, R.id.txtLastRead));
        // A subscriber with no recorded payment shows an empty last-payment date.
        assertEquals("", rowText(row, R.id.txtLastPay));
        assertEquals("صفر", rowText(row(list, 2), R.id.txtBalance));

        // The search icon toggles the search field in place of the title.
        AutoCompleteTextView search = bar.findViewById(R.id.eTxtSearch);
        View title = bar.findViewById(R.id.txtTitle);
        View searchIcon = bar.findViewById(R.id.imgSearch);
        // Starts from whatever state the field is in and toggles twice, checking both the field
        // and the title after each tap.
        boolean open = search.getVisibility() == View.VISIBLE;
        for (int i = 0; i < 2; i++) {
            searchIcon.performClick();
            open = !open;
            assertEquals(open ? View.VISIBLE : View.GONE, search.getVisibility());
            assertEquals(open ? View.GONE : View.VISIBLE, title.getVisibility());
        }
        // Leaves the field open for the typing that follows.
        if (!open) {
            searchIcon.performClick();
        }

        // Typing narrows the suggestions; picking one moves the list to that subscriber.
        search.setText("فاطمة");
        // The suggestion adapter filters asynchronously, so the test waits until exactly one entry
        // matches.
        waitUntil("the suggestions", () -> search.getAdapter().getCount() == 1);
        // A suggestion is the subscriber's name followed by a space and the meter name.
        assertEquals("فاطمة أحمد العزي ع-1003", search.getAdapter().getItem(0));
        search.performClick();
        assertTrue(search.isPopupShowing());
        // Idling lets the popup list lay out before its first item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // The picked suggestion is item 0 of the popup, but the list moves to that subscriber's
        // own position, 2.
        assertEquals(2, list.getSelectedItemPosition());

        // In this mode a tapped row opens nothing (what was started before is set aside first).
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        // The started-activity queue was drained just before the tap, so null here shows the tap
        // started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void rowTapOpensTheBillOrThePaymentNoteForThatSubscriber() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        // The other two ways in also open the list in their modes.
        drawer(main, R.id.nav_subBill);
        // Each way in is checked by the subType it sets and the action of the intent it starts;
        // getNextStartedActivity consumes that intent, so the next check sees only the tile's.
        assertEquals(1, ActivitySubscriber.subType);
        assertEquals("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER", shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.imgDelegateNote);
        assertEquals(2, ActivitySubscriber.subType);
        assertEquals("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER", shadowOf(main).getNextStartedActivity().getAction());

        ActivitySubscriber bills = openSubscribers(main, R.id.imgBill);
        assertEquals("فاتورة عداد", ((TextView) bills.getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).getText().toString());
        ActivitySubscriberBill bill = tapSubscriber(bills, 1, ActivitySubscriberBill.class);
        // The title holds the subscriber's name and meter on separate lines; startsWith allows for
        // more text after them.
        assertTrue(text(bill, R.id.txtActivity_title).startsWith("المشتركـ : علي حسن المقطري\nرقم العداد : ع-1002"));
        assertEquals("845.5", text(bill, R.id.eTxtLastRead));

        drawer(main, R.id.nav_subBillDelegate);
        ActivitySubscriber notes = follow(main, ActivitySubscriber.class);
        waitUntil("the subscribers", () -> "3".equals(text(notes, R.id.txtCountRecords)));
        assertEquals("سند قبض", ((TextView) notes.getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).getText().toString());
        ActivitySubscriberDelegateNote note = tapSubscriber(notes, 0, ActivitySubscriberDelegateNote.class);
        assertTrue(text(note, R.id.txtActivity_title).startsWith("المشتركـ : محمد صالح الشامي\nرقم العداد : ع-1001"));
        // The amount field starts with the subscriber's balance, with its prefix and currency
        // name.
        assertEquals("عليكم 3,000 ريال يمني", text(note, R.id.eTxtAmount));
    }

    @Test
    public void unknownSessionSendsTheUserToLogIn() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        WebService.restart();
        // The server no longer knows the session, so loading the list is refused.
        click(main, R.id.imgBill);
        ActivitySubscriber screen = follow(main, ActivitySubscriber.class);
        waitUntil("the refusal", () -> "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى".equals(lastToast()));
        follow(screen, ActivityLogin.class);
        // After the refusal the count stays 0.
        assertEquals("0", text(screen, R.id.txtCountRecords));
    }

    /**
     * Passing null as convertView makes the adapter build a fresh row, whether or not that
     * position is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
