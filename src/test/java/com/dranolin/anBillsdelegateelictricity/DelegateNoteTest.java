/*
 * Tests the payment-note screen for a subscriber: it is opened from the subscribers list after
 * login, an amount is entered, the note is saved, and its receipt is printed. openNote keeps the
 * list activity in a field, so the main test can reload the list and check that the saved payment
 * changed the row's balance and last-payment date. The other tests cover an empty amount refused
 * locally and a restarted web service whose session is unknown, which sends the user to the login
 * screen.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/** Job 12: a payment note (ASNR) typed on ActivitySubscriberDelegateNote, then its receipt, printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DelegateNoteTest {

    /**
     * Set by openNote and read later in the same test; JUnit makes a new instance for each test,
     * so the value never carries over between tests.
     */
    private ActivitySubscriber list;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void paymentIsSavedRaisesTheSubscribersBalanceAndIsPrinted() throws Exception {
        wifiOnly();
        PrinterTest.connectPrinter("RPP02N");
        ActivitySubscriberDelegateNote note = openNote();
        // The seeded debt is 3,000; typing 1000 must leave 3,000 − 1,000 = 2,000 in the balance
        // field, updated as soon as the amount is typed.
        assertEquals("عليكم 3,000 ريال يمني", text(note, R.id.eTxtAmount));
        type(note, R.id.eTxtAmountPay, "1000");
        assertEquals("عليكم 2,000 ريال يمني", text(note, R.id.eTxtBalance));
        click(note, R.id.btnAdd);
        waitUntil("the answer", () -> lastAlertMessage() != null);

        assertEquals("تم حفظ سند القبض رقم 1 من المشترك محمد صالح الشامي بمبلغ 1,000 بنجاح", lastAlertMessage());
        // Once saved, the returned note number 1 fills the number field, add is hidden and print
        // is shown.
        assertEquals("1", text(note, R.id.eTxtTheNumber));
        assertEquals(View.GONE, note.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.VISIBLE, note.findViewById(R.id.btnPrint).getVisibility());

        // Loaded again, the list shows the smaller debt and the note's date as the last payment.
        String date = text(note, R.id.eTxtDate1);
        // The reload button lives in the action bar's custom view, so it is found and clicked
        // there.
        list.getSupportActionBar().getCustomView().findViewById(R.id.imgR).performClick();
        waitUntil("the reloaded list", () -> "عليكم 2,000".equals(rowText(list, 0, R.id.txtBalance)));
        assertEquals(date, rowText(list, 0, R.id.txtLastPay));

        click(note, R.id.btnPrint);
        ActivityPrintDelegateBill receipt = follow(note, ActivityPrintDelegateBill.class);
        assertEquals("محمد صالح الشامي", text(receipt, R.id.txtSubName));
        assertEquals("1,000 ريال يمني", text(receipt, R.id.txtAmountPay));
        assertEquals("عليكم 2,000 ريال يمني", text(receipt, R.id.txtBalance));
        PrinterTest.assertPrintsReceipt(receipt);
    }

    @Test
    public void emptyAmountIsRefusedBeforeSending() throws Exception {
        ActivitySubscriberDelegateNote note = openNote();
        click(note, R.id.btnAdd);
        assertEquals("عفواً ، لا يمكن أن يكون المبلغ أقل من أو يساوي الصفر", lastToast());
        // The number field stays empty and add stays visible, showing that nothing was saved.
        assertEquals("", text(note, R.id.eTxtTheNumber));
        assertEquals(View.VISIBLE, note.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void unknownSessionSendsTheUserToLogIn() throws Exception {
        ActivitySubscriberDelegateNote note = openNote();
        // Restarting the web service makes the login session unknown to it, so the next save is
        // refused as unauthorized.
        WebService.restart();
        type(note, R.id.eTxtAmountPay, "500");
        click(note, R.id.btnAdd);
        waitUntil("the login screen", () -> "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى".equals(lastToast()));
        follow(note, ActivityLogin.class);
        // Add stays visible on the note screen because the save did not go through.
        assertEquals(View.VISIBLE, note.findViewById(R.id.btnAdd).getVisibility());
    }

    /** Logs in, opens the payment-notes list from its tile and taps the first subscriber. */
    private ActivitySubscriberDelegateNote openNote() throws Exception {
        list = openSubscribers(logIn(PHONE, PASSWORD), R.id.imgDelegateNote);
        return tapSubscriber(list, 0, ActivitySubscriberDelegateNote.class);
    }
}
