/*
 * Tests ActivitySimpleTie, the money-transfer screen. It covers the local field checks, the
 * account look-up by phone, sending an amount, the server's refusals, the customer variant without
 * a beneficiary field, and a lost session. openTransfer and answerTo are static and
 * package-visible for reuse. answerTo clears earlier dialogs first, so the alert it returns
 * belongs to the tap just made.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: money transfer, the account looked up by phone (SN), then sent (SDM). */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Account name of OTHER_PHONE, expected in the look-up answer, the transfer answer and the
     * receiver's own balance note.
     */
    static final String OTHER_NAME = "خالد عبدالله سعيد العمري";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    static ActivitySimpleTie openTransfer(MainActivity main) {
        click(main, R.id.imgSendMoney);
        return follow(main, ActivitySimpleTie.class);
    }

    /** Taps the screen's button and waits for the alert with the server's answer. */
    static String answerTo(ActivitySimpleTie tie, int button) throws Exception {
        // Without this reset, an alert from an earlier step would satisfy the wait at once.
        ShadowDialog.reset();
        click(tie, button);
        waitUntil("the server's answer", () -> lastAlertMessage() != null);
        return lastAlertMessage();
    }

    @Test
    public void lookUpThenSendMovesTheMoneyToTheReceiver() throws Exception {
        wifiOnly();
        MainActivity main = logIn(PHONE, PASSWORD);
        ActivitySimpleTie tie = openTransfer(main);
        type(tie, R.id.eTxtAccountPhone, OTHER_PHONE);
        assertEquals("الحساب رقم " + OTHER_PHONE + " يخص : " + OTHER_NAME, answerTo(tie, R.id.imgSearch));

        type(tie, R.id.eTxtAmount, "5000");
        type(tie, R.id.eTxtNotes, "إيجار");
        // The amount typed as 5000 comes back grouped as 5,000 in the success message.
        assertEquals("تم تحويل مبلغ 5,000 ريال يمني إلى " + OTHER_NAME + " بنجاح", answerTo(tie, R.id.btnSendSimpleTie));
        // Both fields are cleared after a successful transfer.
        assertEquals("", text(tie, R.id.eTxtAccountPhone));
        assertEquals("", text(tie, R.id.eTxtAmount));

        // The receiver, logged in, reads 65,000 + 5,000 in his refresh note.
        MainActivity receiver = logIn(OTHER_PHONE, "5678");
        // The receiver's balance note lists one line per currency; the 65,000 he held plus the
        // 5,000 just sent gives 70,000.
        ShadowDialog.reset();
        click(receiver, R.id.imgReferesh);
        waitUntil("the receiver's note", () -> lastAlertMessage() != null);
        assertEquals("أرصدة حسابكم " + OTHER_NAME + " :\nريال يمني : لكم 70,000\nدولار أمريكي : عليكم 50",
                lastAlertMessage());
    }

    @Test
    public void fieldsAreCheckedBeforeAnythingIsSent() throws Exception {
        ActivitySimpleTie tie = openTransfer(logIn(PHONE, PASSWORD));
        // Dialogs are cleared so the final assertNull proves that none of these taps produced a
        // server answer.
        ShadowDialog.reset();
        click(tie, R.id.imgSearch);
        assertEquals("عفواً ، قم بإدخـال رقم حساب المستفيد", lastToast());
        // Send checks the beneficiary phone first, just as the look-up does.
        click(tie, R.id.btnSendSimpleTie);
        assertEquals("عفواً ، قم بإدخـال رقم حساب المستفيد", lastToast());
        type(tie, R.id.eTxtAccountPhone, OTHER_PHONE);
        click(tie, R.id.btnSendSimpleTie);
        assertEquals("قم بإدخال المبلغ", lastToast());
        type(tie, R.id.eTxtAmount, "0");
        click(tie, R.id.btnSendSimpleTie);
        assertEquals("عفواً ، لا يمكن أن يكون المبلغ صفر", lastToast());
        type(tie, R.id.eTxtAmount, "-5");
        click(tie, R.id.btnSendSimpleTie);
        assertEquals("عفواً ، لا يمكن أن يكون المبلغ بالسالب", lastToast());
        // No dialog appeared, so nothing was sent to the server.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownAccountAndAnAmountAboveTheBalanceAreRefused() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        ActivitySimpleTie tie = openTransfer(main);
        type(tie, R.id.eTxtAccountPhone, "777999999");
        assertEquals("عفواً ، لا يوجد حساب برقم الهاتف 777999999", answerTo(tie, R.id.imgSearch));

        type(tie, R.id.eTxtAccountPhone, OTHER_PHONE);
        type(tie, R.id.eTxtAmount, "200000.35");
        // 115,000 is the sender's balance in that currency; the requested 200000.35 is echoed with
        // grouping and its two decimals.
        assertEquals("عفواً ، رصيدكم من ريال يمني (115,000) لا يكفي لتحويل 200,000.35",
                answerTo(tie, R.id.btnSendSimpleTie));
        // The form is kept for another try.
        assertEquals(OTHER_PHONE, text(tie, R.id.eTxtAccountPhone));
        // The amount is kept exactly as typed, ungrouped.
        assertEquals("200000.35", text(tie, R.id.eTxtAmount));
    }

    @Test
    public void aCustomerWithoutTheBeneficiaryFieldStillSends() throws Exception {
        logIn(PHONE, PASSWORD);
        // The static flag is set before the screen is built, since the field is hidden as the
        // screen is created.
        ActivitySimpleTie.isCustomer = true;
        ActivitySimpleTie tie = Robolectric.buildActivity(ActivitySimpleTie.class).setup().get();
        assertEquals(View.GONE, tie.findViewById(R.id.eTxtAccountPhone).getVisibility());
        type(tie, R.id.eTxtAmount, "5000");
        // The request goes out with no receiver, and the server's answer is shown.
        assertEquals("عفواً ، لا يوجد حساب برقم الهاتف ", answerTo(tie, R.id.btnSendSimpleTie));
    }

    @Test
    public void aSessionTheServerDoesNotKnowOpensTheLoginScreen() throws Exception {
        ActivitySimpleTie tie = openTransfer(logIn(PHONE, PASSWORD));
        // The restart happens after log-in, so the app's session is unknown to the server on both
        // of the following requests.
        webservice.WebService.restart();
        String refused = "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى";

        type(tie, R.id.eTxtAccountPhone, OTHER_PHONE);
        click(tie, R.id.imgSearch);
        waitUntil("the refusal of the look-up", () -> refused.equals(lastToast()));
        follow(tie, ActivityLogin.class);

        // Clearing toasts keeps the first refusal from satisfying the second wait.
        ShadowToast.reset();
        type(tie, R.id.eTxtAmount, "5000");
        click(tie, R.id.btnSendSimpleTie);
        waitUntil("the refusal of the transfer", () -> refused.equals(lastToast()));
        // The send is refused and redirected the same way as the look-up.
        follow(tie, ActivityLogin.class);
    }
}
