/*
 * Covers typing a meter reading on ActivitySubscriberBill. It checks the local checks before
 * sending, the saved bill with its number, the reloaded subscribers list, the printed receipt, a
 * server refusal and a lost session. openBill logs in and keeps the subscribers screen in list so
 * a test can later reload it or open another row. The class runs with native graphics so the
 * receipt is really drawn before PrinterTest decodes the raster bytes.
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

/** Job 11: a meter bill (AB) typed on ActivitySubscriberBill, then its receipt, printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriberBillTest {

    /**
     * Set by openBill and left null until it runs; later steps reload it or tap another row on it.
     */
    private ActivitySubscriber list;

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void typedReadingIsBilledCarriedByTheSubscriberAndPrinted() throws Exception {
        wifiOnly();
        // The printer is connected before the bill is opened so the later print goes to the device
        // instead of the setup screen.
        PrinterTest.connectPrinter("RPP02N");
        ActivitySubscriberBill bill = openBill(0);
        assertEquals("1,200", text(bill, R.id.eTxtLastRead));
        type(bill, R.id.eTxtCurrentRead, "1210");
        // Consumption is derived on the screen from the readings: 1210 − 1200 = 10.
        assertEquals("10", text(bill, R.id.eTxtConsumption));
        assertEquals("2,500", text(bill, R.id.eTxtTotal));
        click(bill, R.id.btnAdd);
        // Waits for any alert to appear, then checks its exact text.
        waitUntil("the answer", () -> lastAlertMessage() != null);

        assertEquals("تم حفظ فاتورة المشترك محمد صالح الشامي رقم 1 بمبلغ 2,500 بنجاح", lastAlertMessage());
        // After saving, the bill number is filled in and Add gives way to Print.
        assertEquals("1", text(bill, R.id.eTxtTheNumber));
        assertEquals(View.GONE, bill.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.VISIBLE, bill.findViewById(R.id.btnPrint).getVisibility());

        // Loaded again, the list shows the new last reading and what the subscriber now owes.
        list.getSupportActionBar().getCustomView().findViewById(R.id.imgR).performClick();
        // The tap on imgR in the list's action bar reloads it; the new last reading is 1210, shown
        // grouped, and the balance becomes 3,000 + 2,500 = 5,500 owed.
        waitUntil("the reloaded list", () -> "1,210".equals(rowText(list, 0, R.id.txtLastRead)));
        assertEquals("عليكم 5,500", rowText(list, 0, R.id.txtBalance));

        click(bill, R.id.btnPrint);
        ActivityPrintWaterBill receipt = follow(bill, ActivityPrintWaterBill.class);
        assertEquals("محمد صالح الشامي", text(receipt, R.id.txtSubName));
        // The receipt shows the reading as typed, without the grouping the list uses.
        assertEquals("1210", text(receipt, R.id.txtCurrentRead));
        assertEquals("10", text(receipt, R.id.txtConsumption));
        // Owed 3,000 before the bill of 2,500.
        assertEquals("عليكم 5,500 ريال يمني", text(receipt, R.id.txtAmount));
        PrinterTest.assertPrintsReceipt(receipt);
    }

    @Test
    public void missingOrFallingReadingIsRefusedBeforeSending() throws Exception {
        // Row 1 has 845.5 as its last reading, so 845 is lower and is refused on the screen.
        ActivitySubscriberBill bill = openBill(1);
        click(bill, R.id.btnAdd);
        assertEquals("عفواً ، قم بإدخـال القراءة الحالية", lastToast());
        type(bill, R.id.eTxtCurrentRead, "845");
        click(bill, R.id.btnAdd);
        assertEquals("عفواً ، لا يمكن أن تكون القراءة الحالية أقل من القراءة السابقة", lastToast());
        // Nothing was sent: the bill number stays empty and Add is still offered.
        assertEquals("", text(bill, R.id.eTxtTheNumber));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void serverRefusalKeepsTheBillOpenAndAnUnknownSessionGoesToLogIn() throws Exception {
        ActivitySubscriberBill first = openBill(0);
        type(first, R.id.eTxtCurrentRead, "1300");
        click(first, R.id.btnAdd);
        // Waits for the first bill's number, so the server has recorded 1300 before the second
        // bill is tried.
        waitUntil("the first bill", () -> "1".equals(text(first, R.id.eTxtTheNumber)));

        // The list was not loaded again, so this screen still takes 1,200 as the last reading;
        // the stand-in, which has 1,300, refuses 1,250.
        ActivitySubscriberBill second = tapSubscriber(list, 0, ActivitySubscriberBill.class);
        type(second, R.id.eTxtCurrentRead, "1250");
        click(second, R.id.btnAdd);
        // This refusal comes from the server in an alert, because the local check passed against
        // the stale 1,200.
        waitUntil("the refusal", () -> lastAlertMessage() != null && lastAlertMessage().contains("أقل من القراءة السابقة"));
        assertEquals("", text(second, R.id.eTxtTheNumber));
        assertEquals(View.VISIBLE, second.findViewById(R.id.btnAdd).getVisibility());

        // After the restart the session is unknown, so the next attempt is expected to end on the
        // login screen.
        WebService.restart();
        // 1400 is above both readings, so the only remaining reason to refuse is the session.
        type(second, R.id.eTxtCurrentRead, "1400");
        click(second, R.id.btnAdd);
        waitUntil("the login screen", () -> "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى".equals(lastToast()));
        follow(second, ActivityLogin.class);
    }

    /** Logs in, opens the bills list from its tile and taps the row at position. */
    private ActivitySubscriberBill openBill(int position) throws Exception {
        // Keeps the subscribers screen in the field so tests can return to it.
        list = openSubscribers(logIn(PHONE, PASSWORD), R.id.imgBill);
        return tapSubscriber(list, position, ActivitySubscriberBill.class);
    }
}
