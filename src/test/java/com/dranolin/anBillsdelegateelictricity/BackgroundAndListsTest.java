/*
 * Four independent tests each run after freshStart. One drives AnService through Robolectric's
 * service controller and looper clock, and one feeds three hand-built notices to NoticeList. One
 * opens the activation screen, and one fills ScrollActivity's statics before launching it. The app
 * field holds the application used for toasts, colours and inflation.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: AnService, the notice rows, the activation screen and the duplicate receipt screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAndListsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads every toast shown so far, in order, through the txtToastMsg view of the app's own
     * toast layout, so each counted toast must use that layout.
     */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(((TextView) toast.getView().findViewById(R.id.txtToastMsg)).getText().toString());
        }
        return texts;
    }

    @Test
    public void serviceStartsShowsItsToastsAndRunsItsCheckAfterOneSecond() throws Exception {
        // Creating and starting the service each show one toast; 0 is the flags and 1 the start
        // id.
        Robolectric.buildService(AnService.class).create().startCommand(0, 1);
        assertEquals(Arrays.asList("onCreate AnService", "onStartCommand AnService"), toasts());

        // 1,100 ms moves the clock past the one-second delay before the first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The check's work runs off the main thread, so the test polls until both of its toasts,
        // the post-execute message and the result, arrive.
        waitUntil("the check to finish", () -> toasts().size() == 4);
        assertEquals(Arrays.asList("onCreate AnService", "onStartCommand AnService",
                "CheckForUpdates : onPostExecute", "true"), toasts());

        // And again every second after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Each further check adds two more toasts, so there are six after the second one.
        waitUntil("the second check to finish", () -> toasts().size() == 6);
    }

    /**
     * The details are the title with a prefix, so the test can tell the two texts apart in their
     * views.
     */
    private static Notice notice(long id, String title) {
        Notice notice = new Notice();
        notice.setID(id);
        notice.setNoticeTitle(title);
        notice.setNoticeDetails("تفاصيل " + title);
        return notice;
    }

    /**
     * The icon is identified by the resource it was created from, and the id colour is compared as
     * its resolved value.
     */
    private void assertRow(View row, String number, String id, String stateTime, int icon, int idColor) {
        assertEquals(number, ((TextView) row.findViewById(R.id.txtTheNumber)).getText().toString());
        assertEquals(id, ((TextView) row.findViewById(R.id.txtID)).getText().toString());
        assertEquals(app.getColor(idColor), ((TextView) row.findViewById(R.id.txtID)).getCurrentTextColor());
        TextView time = row.findViewById(R.id.txtStateTime);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(stateTime, time.getText().toString());
        ImageView state = row.findViewById(R.id.imgState);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(icon, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noticeRowsShowDoneCancelledAndInProgressStates() {
        Notice done = notice(7, "انقطاع");
        done.setDone(true);
        done.setDoneTime("10:00");
        done.setShown(true);
        done.setShowTime("09:30");
        done.setResponseTime("09:45");
        done.setResponse("تم الإصلاح");
        Notice cancelled = notice(8, "عداد تالف");
        cancelled.setCancel(true);
        cancelled.setCancelTime("11:00");
        Notice inProgress = notice(9, "فاتورة خاطئة");
        inProgress.setProgress(true);
        inProgress.setProgressTime("12:00");
        // One done, one cancelled and one in-progress notice, in that order.
        NoticeList adapter = new NoticeList(app, new ArrayList<>(Arrays.asList(done, cancelled, inProgress)));
        FrameLayout parent = new FrameLayout(app);

        assertEquals(3, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        // The number is the position plus one, while the id is the notice's own, 7.
        assertRow(row, "1", "7", "10:00", R.drawable.done_icon, R.color.colorPrimaryDark);
        assertEquals("انقطاع", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("تفاصيل انقطاع", ((TextView) row.findViewById(R.id.txtDetails)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearShown).getVisibility());
        assertEquals("09:30", ((TextView) row.findViewById(R.id.txtShownTime)).getText().toString());
        // The response text is the response time and the response on two lines.
        assertEquals("09:45\nتم الإصلاح", ((TextView) row.findViewById(R.id.txtResponse)).getText().toString());

        // The next rows reuse the first one, as a list recycles its rows.
        row = adapter.getView(1, row, parent);
        // A cancelled notice shows its cancel time, the small cancel icon and the cancelled
        // colour.
        assertRow(row, "2", "8", "11:00", R.drawable.cancel_icon_small, R.color.canceled);
        // Because the done row is reused, these checks prove the adapter hides the shown section
        // and clears the response instead of leaving the first notice's values.
        assertEquals(View.GONE, row.findViewById(R.id.linearShown).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.txtResponse)).getText().toString());

        row = adapter.getView(2, row, parent);
        // The in-progress row shows its progress time, icon and colour, and its own title.
        assertRow(row, "3", "9", "12:00", R.drawable.img_in_progress_small, R.color.progress);
        assertEquals("فاتورة خاطئة", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void activationScreenOpensItsLayout() {
        AnwarCodeActive active = Robolectric.buildActivity(AnwarCodeActive.class,
                new Intent(app, AnwarCodeActive.class)).setup().get();
        assertNotNull(active.findViewById(R.id.eTxtCodeSMS));
        assertNotNull(active.findViewById(R.id.btnOK));
        assertNotNull(active.findViewById(R.id.btnCancel));
    }

    @Test
    public void scrollActivityShowsTheReceiptFromItsStatics() {
        Subscriber subscriber = new Subscriber();
        subscriber.setSubName("سعيد عبدالله");
        subscriber.setMeterName("M-15");
        subscriber.setLastRead(1200);
        subscriber.setSubAmount(2500.5);
        subscriber.setBalance(1000);
        // The receipt screen takes its data from these statics, so they are set before it is
        // built.
        ScrollActivity.subscriber = subscriber;
        ScrollActivity.theNumber = "55";
        ScrollActivity.theDate = "2024/01/05";
        ScrollActivity.currentRead = "1350";
        ScrollActivity.consumption = "150";
        ScrollActivity.amount = 1500;

        ScrollActivity receipt = Robolectric.buildActivity(ScrollActivity.class,
                new Intent(app, ScrollActivity.class)).setup().get();

        assertEquals("55", text(receipt, R.id.txtTheNumber));
        assertEquals("2024/01/05", text(receipt, R.id.txtTheDate));
        assertEquals("سعيد عبدالله", text(receipt, R.id.txtSubName));
        assertEquals("M-15", text(receipt, R.id.txtMeterName));
        // Only the start is fixed, so the text may carry more after the reading.
        assertTrue(text(receipt, R.id.txtLastRead).startsWith("1200"));
        assertEquals("1350", text(receipt, R.id.txtCurrentRead));
        assertEquals("150", text(receipt, R.id.txtConsumption));
        // 2500.5 is shown with a thousands separator and its decimal kept.
        assertEquals("2,500.5", text(receipt, R.id.txtSubAmount));
        assertEquals("لكم 1,000", text(receipt, R.id.txtBalance));
        // With an amount of 1500 and a balance of 1000, the amount line reads 500 after its
        // prefix.
        assertEquals("عليكم 500", text(receipt, R.id.txtAmount));
        // The print time is not fixed by the test, so only its presence is checked.
        assertTrue(text(receipt, R.id.txtPrintTime).length() > 0);
    }
}
