/*
 * Each test starts from freshStart, logs the seeded delegate in, and walks to the options screen
 * from the balance tile or the drawer. It then sets the options and calls show, which taps the
 * button, opens the details screen and waits for its list. Rows are read through the list adapter
 * and compared as joined text, and the footer views are checked against the totals. The last test
 * restarts the service between login and the request.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Job 8: the account statement (DRAB), from the options screen to totals or detail lines. */
@RunWith(RobolectricTestRunner.class)
public class AccountStatementTest {
    /**
     * Currency names exactly as the statement's heading rows print them.
     */
    static final String YER = "ريال يمني", USD = "دولار أمريكي";

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /** Each row of the statement as the person reads it: the given text views joined by "|". */
    static List<String> rows(ActivityAccountDetails details, int... ids) {
        ListView list = details.findViewById(R.id.lstVUserEntries);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null recycled view makes the adapter build a fresh row for every position, so no
            // earlier row's text carries over.
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            // Empty cells stay in the joined text, which is why heading and separator rows read as
            // runs of bars.
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    static ActivityAccountDetails show(ActivityAccountDetailsOption options) throws Exception {
        click(options, R.id.btnShow);
        ActivityAccountDetails details = follow(options, ActivityAccountDetails.class);
        // The statement comes from the network, so the adapter is set only once the answer is
        // back; waitUntil fails the test if it never is.
        waitUntil("the statement", () -> ((ListView) details.findViewById(R.id.lstVUserEntries)).getAdapter() != null);
        return details;
    }

    /** Picks a date in the picker dialog the last tap opened, as the person does, and presses OK. */
    static void pick(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so calendar month 2 becomes 1 here.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback, so the date field is filled before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsOfAllCurrenciesWithEarlierBalanceFromTheBalanceTile() throws Exception {
        wifiOnly();
        MainActivity main = logIn(PHONE, PASSWORD);
        click(main, R.id.imgBalance);
        ActivityAccountDetailsOption options = follow(main, ActivityAccountDetailsOption.class);
        click(options, R.id.rbtnDetailsAll);
        type(options, R.id.eTxtDate1, "2024-02-01");
        type(options, R.id.eTxtDate2, "2024-03-31");
        click(options, R.id.chkWithBalance);
        ActivityAccountDetails details = show(options);

        // Each currency starts with a heading row whose only text is in the notes column. With the
        // balance box ticked, an earlier-balance row dated at the start date comes before the
        // documents.
        assertEquals(Arrays.asList(
                "||||كشف حساب العملة " + YER,
                "رصيد سابق|2024-02-01|0|100,000|الرصيد قبل 2024-02-01",
                "سند صرف|2024-02-10|25,000|0|تسديد مستحقات الشركة",
                "سند قبض|2024-03-15|0|40,000|تحصيل فواتير شهر فبراير",
                "||||كشف حساب العملة " + USD,
                "رصيد سابق|2024-02-01|0|300|الرصيد قبل 2024-02-01",
                "سند صرف|2024-03-01|100|0|سحب نقدي"),
                rows(details, R.id.txtDocName, R.id.txtTheDate, R.id.txtDebit, R.id.txtCredit, R.id.txtENotes));
        // Footer totals are in the main currency: 1 USD = 530 YER.
        assertEquals("5", text(details, R.id.txtCountRecords));
        // Debit is 25,000 YER plus 100 USD × 530 = 53,000, giving 78,000. The count of 5 leaves
        // out the two heading rows.
        assertEquals("78,000", text(details, R.id.txtTotalDebit));
        // Credit is 100,000 + 40,000 YER plus 300 USD × 530 = 159,000, giving 299,000.
        assertEquals("299,000", text(details, R.id.txtTotalCredit));
        // The balance is credit less debit: 299,000 − 78,000 = 221,000, shown after its prefix.
        assertEquals("لكم 221,000", text(details, R.id.txtBalance));
    }

    @Test
    public void totalsPerCurrencyFromTheDrawer() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        drawer(main, R.id.nav_userEntries);
        ActivityAccountDetailsOption options = follow(main, ActivityAccountDetailsOption.class);
        ActivityAccountDetails details = show(options);

        // The totals view has one numbered row per currency, in that currency's own amounts, while
        // the footer converts them, so this test and the details test reach the same sums.
        assertEquals(Arrays.asList("1|" + YER + "|25,000|140,000", "2|" + USD + "|100|300"),
                rows(details, R.id.txtEDetailsNo, R.id.txtEDetailsCurName, R.id.txtDebitEDetails, R.id.txtCreditEDetails));
        // Here the count is of currency rows, not of documents.
        assertEquals("2", text(details, R.id.txtCountRecords));
        assertEquals("78,000", text(details, R.id.txtTotalDebit));
        assertEquals("299,000", text(details, R.id.txtTotalCredit));
        assertEquals("لكم 221,000", text(details, R.id.txtBalance));
    }

    @Test
    public void datePickersKeepTheirOwnDatesAndTheDetailsUseThem() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        click(main, R.id.imgBalance);
        ActivityAccountDetailsOption options = follow(main, ActivityAccountDetailsOption.class);
        click(options, R.id.rbtnDetails);
        Calendar today = Calendar.getInstance();

        click(options, R.id.btnFrom);
        pick(2024, 1, 1);
        assertEquals("2024-01-01", text(options, R.id.eTxtDate1));

        // The "to" picker opens on the "to" date (today), not on the "from" date just picked.
        click(options, R.id.btnTo);
        DatePicker to = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // Calendar.MONTH and DatePicker.getMonth are both zero-based, so they compare directly.
        assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                Arrays.asList(to.getYear(), to.getMonth(), to.getDayOfMonth()));
        pick(2024, 2, 15);
        assertEquals("2024-02-15", text(options, R.id.eTxtDate2));
        ActivityAccountDetails details = show(options);

        // The "|" rows are the per-currency separators, with an empty name and date. Without the
        // balance box no earlier-balance row appears, and only documents inside the picked dates
        // are listed.
        assertEquals(Arrays.asList(
                "|",
                "سند قبض|2024-01-05",
                "سند صرف|2024-02-10",
                "|",
                "سند قبض|2024-01-20"),
                rows(details, R.id.txtDocName, R.id.txtTheDate));
        assertEquals("3", text(details, R.id.txtCountRecords));
        assertEquals("25,000", text(details, R.id.txtTotalDebit));
        assertEquals("259,000", text(details, R.id.txtTotalCredit));
        // 259,000 − 25,000 = 234,000.
        assertEquals("لكم 234,000", text(details, R.id.txtBalance));
    }

    @Test
    public void aSessionTheServerDoesNotKnowOpensTheLoginScreen() throws Exception {
        MainActivity main = logIn(PHONE, PASSWORD);
        click(main, R.id.imgBalance);
        ActivityAccountDetailsOption options = follow(main, ActivityAccountDetailsOption.class);
        // After the restart the client still holds a session that the fresh service has never
        // seen.
        webservice.WebService.restart();

        click(options, R.id.btnShow);
        ActivityAccountDetails details = follow(options, ActivityAccountDetails.class);
        waitUntil("the refusal", () -> "عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى".equals(lastToast()));
        // After the refusal toast, the details screen must have started the login screen.
        follow(details, ActivityLogin.class);
    }
}
