/*
 * Tests logging in as the seeded delegate: login sets the static MainActivity.user and
 * MainActivity.permissions, switches the main screen's tiles, and keeps the phone locally for the
 * next login screen. It also checks that a wrong password leaves no user (account id -1, isPer9
 * false). The last test checks that an empty phone or password is refused with a toast before
 * anything is sent.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: log in (AEQ then AEQP), and the phone kept in the local database. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void seededDelegateLogsInAndSeesAccountTiles() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);

        // 101 is the seeded delegate's account id, the same userID that MainScreenTest sends in
        // its GUB calls.
        assertEquals(101, MainActivity.user.getAccountID());
        assertEquals(NAME, MainActivity.user.getuName());
        assertTrue(MainActivity.permissions.isPer9());
        // Once logged in, the login tile hides and the balance and bill tiles show.
        assertEquals(View.GONE, main.findViewById(R.id.linearLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearBalance).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearBill).getVisibility());

        // Next time the login screen opens, the phone comes from the local database.
        click(main, R.id.imgLogin);
        ActivityLogin again = follow(main, ActivityLogin.class);
        assertEquals(PHONE, text(again, R.id.eTxtUserName));
        // The greeting is a fixed prefix followed by the kept name.
        assertEquals("مرحباً بك " + NAME, text(again, R.id.txtUserName));

        // The local database is read through one connection, not a new one at each step.
        SQLiteDatabase db = main.dbAdapter.db;
        main.dbAdapter.GetLocalUserInfo();
        assertSame(db, main.dbAdapter.db);
    }

    @Test
    public void wrongPasswordIsRefusedAndNobodyIsLoggedIn() throws Exception {
        refusedLogIn(PHONE, "9999", "عفواً ، كلمة السر غير صحيحة");
        // -1 is the account id when nobody is logged in, the same value seen after logout.
        assertEquals(-1, MainActivity.user.getAccountID());
        assertFalse(MainActivity.permissions.isPer9());
    }

    @Test
    public void emptyFieldsAreAskedForBeforeAnythingIsSent() throws Exception {
        // Set before the login screen is built directly, since the usual path from the main screen
        // is skipped here.
        ActivityLogin.mainActivity = openMain();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.eTxtUserName, "");
        click(login, R.id.btnLogin);
        assertEquals("قم بإدخـال رقم هاتف المستخدم", lastToast());
        type(login, R.id.eTxtUserName, PHONE);
        type(login, R.id.eTxtPass, "");
        click(login, R.id.btnLogin);
        assertEquals("قم بإدخـال كلمة السر", lastToast());
    }
}
