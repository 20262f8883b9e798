/*
 * Drives the password screens under Robolectric as a user would. The login screen's
 * forgotten-password link leads to ActivityUpdatePassword, where one tap sends the phone and new
 * password and a later tap sends the code. The main screen's tile or drawer entry leads to
 * ActivityUpdatePasswordRenew. Each test starts from freshStart() and is built from
 * AppTestSupport's type, click, follow, waitUntil and logIn. Success is judged by whether a later
 * log-in works with the old or the new password, and by the account id in MainActivity.user.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

/** Job 4: forgotten password with a code (UP); job 5: change the password while logged in (UPR). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Used as both the new password and its confirmation. The checks that the old PASSWORD is
     * refused afterwards only make sense while the two differ.
     */
    static final String NEW_PASSWORD = "9876";
    /**
     * Compared with equals rather than contains, so the renew screen's success toast must match
     * this text exactly.
     */
    static final String CHANGED = "تم تغيير كلمة السر بنجاح ، يرجى تسجيل الدخول مرة أخرى";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    // ---- job 4: forgotten password ----

    @Test
    public void forgottenPasswordIsReplacedWithTheCode() throws Exception {
        wifiOnly();
        ActivityUpdatePassword update = openForgottenPassword();
        askForCode(update);
        // The alert text is passed as the assertion message, so a failure prints what was actually
        // shown.
        assertTrue(lastAlertMessage(), lastAlertMessage().contains("تم إرسال رمز التأكيد"));
        // The code alert is dismissed with its OK button before anything is typed into the screen
        // behind it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        // WebService.lastCode(PHONE) supplies the code issued for this phone, so the test can
        // complete the second step without an SMS.
        type(update, R.id.eTxtCodeSMS, WebService.lastCode(PHONE));
        click(update, R.id.btnUpdatePass);
        // The answer arrives asynchronously, so the test polls until the screen finishes instead
        // of checking straight after the tap.
        waitUntil("the screen to close", update::isFinishing);
        assertTrue(lastToast(), lastToast().contains("تم تغيير كلمة السر بنجاح"));

        // Refusing the old password proves the change reached the server, not just that a toast
        // appeared.
        refusedLogIn(PHONE, PASSWORD, "عفواً ، كلمة السر غير صحيحة");
        logIn(PHONE, NEW_PASSWORD);
        // 101 is the account id a successful log-in with PHONE yields throughout these tests.
        assertEquals(101, MainActivity.user.getAccountID());
    }

    @Test
    public void forgottenPasswordFormIsCheckedBeforeSending() throws Exception {
        // The screen is built directly rather than through the login link, because only the checks
        // made before sending are under test.
        ActivityUpdatePassword update = Robolectric.buildActivity(ActivityUpdatePassword.class).setup().get();
        // Each tap supplies one more field, so the toasts show the order of the checks: phone,
        // password, confirmation, then whether the two passwords match.
        click(update, R.id.btnUpdatePass);
        assertEquals("قم بإدخـال رقم الهاتف", lastToast());
        type(update, R.id.eTxtTellNo, PHONE);
        click(update, R.id.btnUpdatePass);
        assertEquals("قم بإدخـال كلمة السر", lastToast());
        type(update, R.id.eTxtPass, NEW_PASSWORD);
        click(update, R.id.btnUpdatePass);
        assertEquals("قم بتأكيد كلمة السر الخاصة بك", lastToast());
        type(update, R.id.eTxtPass2, "1111");
        click(update, R.id.btnUpdatePass);
        assertEquals("عفواً ، كلمة السر غير متطابقة", lastToast());
    }

    @Test
    public void wrongCodeLeavesTheOldPassword() throws Exception {
        ActivityUpdatePassword update = openForgottenPassword();
        askForCode(update);
        // Once the code field is visible, an empty code is refused locally with a toast before
        // anything is sent.
        click(update, R.id.btnUpdatePass);
        assertEquals("قم بإدخـال رمز التأكيد", lastToast());

        // Types a code that was not issued, so only the server can refuse it.
        type(update, R.id.eTxtCodeSMS, "0");
        click(update, R.id.btnUpdatePass);
        waitUntil("the refusal", () -> "عفواً ، رمز التأكيد غير صحيح".equals(lastAlertMessage()));
        // The screen stays open after a wrong code so the user can try again.
        assertFalse(update.isFinishing());
        logIn(PHONE, PASSWORD);
        assertEquals(101, MainActivity.user.getAccountID());
    }

    // ---- job 5: change the password while logged in ----

    @Test
    public void loggedInDelegateChangesPasswordFromTheTile() throws Exception {
        wifiOnly();
        MainActivity main = logIn(PHONE, PASSWORD);
        click(main, R.id.imgChangePass);
        // follow asserts that the tile started ActivityUpdatePasswordRenew and returns the built
        // screen.
        ActivityUpdatePasswordRenew renew = follow(main, ActivityUpdatePasswordRenew.class);
        fillRenew(renew, PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        click(renew, R.id.btnUpdatePass);
        waitUntil("the change", () -> CHANGED.equals(lastToast()));

        // The user is logged out and must log in again, with the new password.
        assertEquals(-1, MainActivity.user.getAccountID());
        // An account id of -1 together with the visible login layout is how the main screen shows
        // that nobody is logged in after the change.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLogin).getVisibility());
        logIn(PHONE, NEW_PASSWORD);
        assertEquals(101, MainActivity.user.getAccountID());
    }

    @Test
    public void changeFromTheDrawerChecksFieldsAndRefusesWrongOldPassword() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        // Same renew screen, reached through the drawer entry instead of the tile.
        drawer(main, R.id.nav_updatePass);
        ActivityUpdatePasswordRenew renew = follow(main, ActivityUpdatePasswordRenew.class);
        click(renew, R.id.btnUpdatePass);
        assertEquals("قم بإدخـال كلمة السر القديمة", lastToast());
        // Supplies only the old password and leaves both new fields blank, so the next local check
        // is reached.
        fillRenew(renew, "0000", "", "");
        click(renew, R.id.btnUpdatePass);
        assertEquals("قم بإدخـال كلمة السر", lastToast());
        type(renew, R.id.eTxtPass, NEW_PASSWORD);
        click(renew, R.id.btnUpdatePass);
        assertEquals("قم بتأكيد كلمة السر الخاصة بك", lastToast());
        type(renew, R.id.eTxtPass2, "1111");
        click(renew, R.id.btnUpdatePass);
        assertEquals("عفواً ، كلمة السر غير متطابقة", lastToast());

        // With every local check passed the request is sent, and the server rejects "0000" as the
        // old password.
        type(renew, R.id.eTxtPass2, NEW_PASSWORD);
        click(renew, R.id.btnUpdatePass);
        waitUntil("the refusal", () -> "عفواً ، كلمة السر القديمة غير صحيحة".equals(lastAlertMessage()));
        // The refusal leaves the user logged in as account 101.
        assertEquals(101, MainActivity.user.getAccountID());
    }

    @Test
    public void unknownSessionIsSentToTheLoginScreen() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        click(main, R.id.imgChangePass);
        ActivityUpdatePasswordRenew renew = follow(main, ActivityUpdatePasswordRenew.class);
        // The restart happens after the screen is open, so the session the app holds is no longer
        // recognised when the change is sent.
        WebService.restart();
        fillRenew(renew, PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        click(renew, R.id.btnUpdatePass);
        waitUntil("the redirect", () -> "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى".equals(lastToast()));
        // follow asserts that the refusal started the login screen.
        follow(renew, ActivityLogin.class);
    }


    /** The login screen's forgotten-password link. */
    private static ActivityUpdatePassword openForgottenPassword() {
        // Opens main, taps the login icon, then the forgotten-password text, following each
        // started activity in turn.
        MainActivity main = openMain();
        click(main, R.id.imgLogin);
        ActivityLogin login = follow(main, ActivityLogin.class);
        click(login, R.id.txtForgetPass);
        return follow(login, ActivityUpdatePassword.class);
    }

    /** First step: phone and new password sent, the code field appears. */
    private static void askForCode(ActivityUpdatePassword update) throws Exception {
        // All three fields are filled so the local checks pass on the first tap.
        type(update, R.id.eTxtTellNo, PHONE);
        type(update, R.id.eTxtPass, NEW_PASSWORD);
        type(update, R.id.eTxtPass2, NEW_PASSWORD);
        click(update, R.id.btnUpdatePass);
        // The code field becomes visible only after the server's answer, so waiting for it marks
        // the end of the first step.
        waitUntil("the code field", () -> update.findViewById(R.id.eTxtCodeSMS).getVisibility() == View.VISIBLE);
    }

    /**
     * The two new-password values are separate parameters so a test can send a mismatch or blanks.
     */
    private static void fillRenew(ActivityUpdatePasswordRenew renew, String old, String pass, String pass2) {
        type(renew, R.id.eTxtOldPass, old);
        type(renew, R.id.eTxtPass, pass);
        type(renew, R.id.eTxtPass2, pass2);
    }
}
