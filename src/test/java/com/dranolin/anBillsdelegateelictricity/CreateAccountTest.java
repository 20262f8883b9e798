/*
 * Drives the two-step account creation: the form is filled and submitted, a confirmation-code
 * dialog opens, and the code that WebService.lastCode returns for the phone is typed in to finish.
 * The first test reads the request that was sent by scanning WebService.LOG_FILE for the last AEQC
 * line. It then logs in with the new phone and password to prove the account exists. The other
 * tests check that form validation stops before any dialog is created, and that an empty or wrong
 * code leaves the screen open and makes no account.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import webservice.WebService;

/** Job 3: create an account in two steps with a confirmation code (AEQC). */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    /**
     * NEW_PHONE is the digits of the spaced phone typed in the first test, and the request must
     * carry exactly this value, so the two must stay in step.
     */
    static final String NEW_NAME = "سالم علي محمد الصبري", NEW_PHONE = "777000003", NEW_PASSWORD = "4321";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void accountIsMadeWithTheCodeAndLogsIn() throws Exception {
        wifiOnly();
        ActivityCreateAccount create = openCreateAccount();
        // The phone is typed with spaces so the request check below proves they are stripped: "777
        // 000 003" must arrive as 777000003.
        fill(create, NEW_NAME, "777 000 003", NEW_PASSWORD, NEW_PASSWORD);
        type(create, R.id.eTxtEmail, "salem@example.com");
        type(create, R.id.eTxtAddress, "صنعاء - شارع حدة");
        click(create, R.id.btnCreate);
        // The dialog appears only after an asynchronous step, so the test polls until it exists
        // and is showing rather than asserting at once.
        waitUntil("the code dialog", () -> create.codeDialog != null && create.codeDialog.isShowing());
        assertEquals("قم بإدخال رمز تأكيد طلب مستخدم جديد الخاص بكم",
                ((TextView) create.codeDialog.findViewById(R.id.txtMessage)).getText().toString());

        // The first step sent the address from its own field, and the phone without spaces.
        JSONObject sent = lastCreateRequest();
        assertEquals("صنعاء - شارع حدة", sent.getString("address"));
        assertEquals("salem@example.com", sent.getString("email"));
        assertEquals(NEW_PHONE, sent.getString("tellNo"));

        // The right code is read back from WebService by phone, so the test needs no fixed code
        // value.
        confirmCode(create, WebService.lastCode(NEW_PHONE));
        // The activity finishing is the sign that the second step succeeded, and the success toast
        // is checked only after it.
        waitUntil("the account to be made", create::isFinishing);
        assertTrue(lastToast(), lastToast().contains("تم إنشاء حسابكم بنجاح"));

        // Logging in with the new credentials proves the account was saved, and the name and email
        // read back must match what was typed.
        logIn(NEW_PHONE, NEW_PASSWORD);
        assertEquals(NEW_NAME, MainActivity.user.getuName());
        assertEquals("salem@example.com", MainActivity.user.getEmail());
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() throws Exception {
        // The activity is built directly because every click below must fail validation before any
        // request is made.
        ActivityCreateAccount create = Robolectric.buildActivity(ActivityCreateAccount.class).setup().get();
        click(create, R.id.btnCreate);
        assertEquals("قم بإدخـال إسم المستخدم", lastToast());
        // A three-word name is typed so that the next click gets past the empty-name rule and
        // stops at the full-name rule, while phone and passwords stay empty.
        fill(create, "سالم علي محمد", "", "", "");
        click(create, R.id.btnCreate);
        assertEquals("عفواُ ، قم بإدخال إسمك الرباعي", lastToast());
        type(create, R.id.eTxtUserName, NEW_NAME);
        click(create, R.id.btnCreate);
        assertEquals("قم بإدخـال رقم الهاتف", lastToast());
        type(create, R.id.eTxtTellNo, NEW_PHONE);
        click(create, R.id.btnCreate);
        assertEquals("قم بإدخـال كلمة السر", lastToast());
        type(create, R.id.eTxtPass, NEW_PASSWORD);
        click(create, R.id.btnCreate);
        assertEquals("قم بتأكيد كلمة السر الخاصة بك", lastToast());
        type(create, R.id.eTxtPass2, "1111");
        click(create, R.id.btnCreate);
        assertEquals("عفواً ، كلمة السر غير متطابقة", lastToast());
        // No dialog was ever created, so none of the failed clicks reached the step that asks for
        // a code.
        assertNull(create.codeDialog);
    }

    @Test
    public void wrongCodeIsRefusedAndNoAccountIsMade() throws Exception {
        ActivityCreateAccount create = openCreateAccount();
        fill(create, NEW_NAME, NEW_PHONE, NEW_PASSWORD, NEW_PASSWORD);
        click(create, R.id.btnCreate);
        waitUntil("the code dialog", () -> create.codeDialog != null && create.codeDialog.isShowing());
        // An empty code is caught locally with a toast, with nothing to wait for.
        confirmCode(create, "");
        assertEquals("قم بإدخـال رمز التأكيد", lastToast());

        // "0" is a wrong code, so the refusal comes back asynchronously; that is why the test
        // waits for the toast instead of checking it at once.
        confirmCode(create, "0");
        waitUntil("the refusal", () -> "عفواً ، رمز التأكيد غير صحيح".equals(lastToast()));
        assertFalse(create.isFinishing());
        // A login refused for an unknown phone proves that no account was made.
        refusedLogIn(NEW_PHONE, NEW_PASSWORD, "عفواً ، رقم الهاتف غير مسجل لدينا");
    }

    /** The login screen shows the create-account button while no phone is kept locally. */
    private static ActivityCreateAccount openCreateAccount() {
        MainActivity main = openMain();
        click(main, R.id.imgLogin);
        ActivityLogin login = follow(main, ActivityLogin.class);
        // The button's visibility is asserted first, so the test fails here rather than at the
        // click if the button is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnCreateAccount).getVisibility());
        click(login, R.id.btnCreateAccount);
        return follow(login, ActivityCreateAccount.class);
    }

    /**
     * Sets the four required fields in form order; email and address are optional and are typed
     * separately only where a test needs them.
     */
    private static void fill(ActivityCreateAccount create, String name, String phone, String pass, String pass2) {
        type(create, R.id.eTxtUserName, name);
        type(create, R.id.eTxtTellNo, phone);
        type(create, R.id.eTxtPass, pass);
        type(create, R.id.eTxtPass2, pass2);
    }

    /** Types the code into the code dialog and presses its OK button. */
    private static void confirmCode(ActivityCreateAccount create, String code) {
        ((TextView) create.codeDialog.findViewById(R.id.eTxtCodeSMS)).setText(code);
        create.codeDialog.findViewById(R.id.btnOK).performClick();
    }

    /** The body of the last AEQC request, from the stand-in's log line `AEQC <- {...}`. */
    private static JSONObject lastCreateRequest() throws Exception {
        String body = null;
        // Every line is scanned and the last match wins, so earlier AEQC requests in the log are
        // ignored; if no line matches, body stays null and the test fails when it parses.
        for (String line : Files.readAllLines(Paths.get(WebService.LOG_FILE), StandardCharsets.UTF_8)) {
            int at = line.indexOf("AEQC <- ");
            // The JSON starts right after the marker: a line ending in `AEQC <- {"tellNo":...}`
            // yields `{"tellNo":...}`.
            if (at >= 0) body = line.substring(at + "AEQC <- ".length());
        }
        return new JSONObject(body);
    }
}
