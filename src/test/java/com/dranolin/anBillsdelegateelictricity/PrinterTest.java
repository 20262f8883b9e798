/*
 * Checks Bluetooth printer setup and receipt printing under Robolectric. connectPrinter pairs a
 * shadow device, walks BluetoothPrinterActivity and DeviceListActivity as a person would, and
 * returns the connected setup screen. assertPrintsReceipt taps print and decodes the bytes
 * recorded by the interface of BluetoothPrinterActivity.rtPrinter. Both helpers are static and
 * package-visible so SubscriberBillTest can connect a printer first and check its receipt later.
 * They share the static printer state that connectPrinter leaves behind.
 */
package com.dranolin.anBillsdelegateelictricity;

import static com.dranolin.anBillsdelegateelictricity.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.rt.printerlibrary.enumerate.ConnectStateEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Job 13: printer setup, picking a paired device and connecting to it; printing a receipt on it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void connectPicksPairedDeviceAndShowsItConnected() {
        BluetoothPrinterActivity setup = connectPrinter("RPP02N");

        // The connection state is read from the static rtPrinter, which the setup screen's result
        // handling has just connected.
        assertEquals(ConnectStateEnum.Connected, BluetoothPrinterActivity.rtPrinter.getConnectState());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_connected_to) + "RPP02N",
                text(setup, R.id.txtPrinerStatus));
        ImageView printerImage = setup.findViewById(R.id.printer_imgPOSPrinter);
        // getCreatedFromResId reports which drawable resource the image was loaded from, here the
        // printer-on picture.
        assertEquals(R.drawable.printer_on, shadowOf(printerImage.getDrawable()).getCreatedFromResId());
        assertTrue(StaticValue.isPrinterConnected);
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // Bluetooth is switched off before the activity is created, so its start-up must ask for
        // it with ACTION_REQUEST_ENABLE, started for a result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothPrinterActivity setup = Robolectric.buildActivity(BluetoothPrinterActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
    }

    @Test
    public void receiptWithoutPrinterOpensPrinterSetup() throws Exception {
        // No printer is connected in this test, so printing the receipt is expected to lead to the
        // printer setup screen.
        ActivitySubscriber subscribers = openSubscribers(logIn(PHONE, PASSWORD), R.id.imgBill);
        ActivitySubscriberBill bill = tapSubscriber(subscribers, 0, ActivitySubscriberBill.class);
        type(bill, R.id.eTxtCurrentRead, "1250");
        click(bill, R.id.btnAdd);
        // The print button becomes visible only once the bill has been saved, so this wait marks
        // the server's answer.
        waitUntil("the bill to be saved", () -> bill.findViewById(R.id.btnPrint).getVisibility() == View.VISIBLE);
        click(bill, R.id.btnPrint);
        ActivityPrintWaterBill receipt = follow(bill, ActivityPrintWaterBill.class);
        follow(receipt, BluetoothPrinterActivity.class);
    }

    /** Print: an LF, the receipt as a GS v 0 raster image (left-aligned), then CR and feed-and-cut. */
    static void assertPrintsReceipt(Activity receipt) {
        // Idling the main looper runs layout, so the receipt view has a real size; the next line
        // guards that.
        shadowOf(Looper.getMainLooper()).idle();
        View receiptLayout = receipt.findViewById(R.id.llScroll);
        assertTrue(receiptLayout.getWidth() > 0);
        click(receipt, R.id.btn);
        byte[] sent = BluetoothPrinterActivity.rtPrinter.getPrinterInterface().getSentBytes();

        // Expected layout: sent[0] is LF; bytes 1 to 6 are ESC a 0 (left-align) and GS v 0;
        // sent[7], the raster mode byte, is not checked.
        assertEquals(0x0A, sent[0]);
        assertArrayEquals(new byte[]{0x1B, 0x61, 0x30, 0x1D, 0x76, 0x30}, Arrays.copyOfRange(sent, 1, 7));
        // Width and height are little-endian pairs. For example, bytes 0x30 0x00 give 48 width
        // bytes, which is a 384-dot line.
        int widthBytes = (sent[8] & 0xFF) | (sent[9] & 0xFF) << 8;
        int height = (sent[10] & 0xFF) | (sent[11] & 0xFF) << 8;
        // Each byte holds 8 dots, rounded up. A 384-pixel layout needs (384+7)/8 = 48 bytes; a
        // 385-pixel one needs 49.
        assertEquals((receiptLayout.getWidth() + 7) / 8, widthBytes);
        assertEquals(receiptLayout.getHeight(), height);
        // The raster is one bit per dot, widthBytes × height bytes, starting right after the
        // 12-byte header.
        byte[] raster = Arrays.copyOfRange(sent, 12, 12 + widthBytes * height);
        int inked = 0;
        for (byte b : raster) {
            inked += Integer.bitCount(b & 0xFF);
        }
        // Set bits are black dots. More than 500 shows text was drawn, and fewer than half of all
        // dots rules out a solid black image.
        assertTrue("the receipt's text is printed", inked > 500 && inked < raster.length * 8 / 2);
        // Comparing up to the end of sent also proves that nothing follows the CR and the GS V 66
        // 0 trailer.
        assertArrayEquals(new byte[]{0x0D, 0x1D, 0x56, 66, 0x00}, Arrays.copyOfRange(sent, 12 + raster.length, sent.length));
    }

    /**
     * Pairs a device with the given name, opens the printer setup screen by its action, taps
     * Connect, picks the device in the list and hands the choice back, as a person would.
     */
    static BluetoothPrinterActivity connectPrinter(String name) {
        // Reading paired devices' names needs BLUETOOTH_CONNECT on recent Android versions, so it
        // is granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setName(name);
        // This device is the only paired one, so it must be row 0 of the device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        BluetoothPrinterActivity setup = Robolectric.buildActivity(BluetoothPrinterActivity.class,
                new Intent("com.dranolin.anBillsdelegateelictricity.BLUETOOTHPRINTERACTIVITY")).setup().get();
        click(setup, R.id.btn_connect_bluetooth_device);
        // The Connect tap starts the device list for a result, and the same intent is used to
        // build DeviceListActivity.
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertNotNull(pick);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        // The list is taken as the first child of the activity's content view.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // A row shows the device name, a newline, then its address.
        assertEquals(name + "\n00:11:22:33:AA:BB", listView.getItemAtPosition(0));
        listView.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Hands the chosen device back to the setup screen the way the system would, which
        // triggers the connection checked by callers.
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        return setup;
    }
}
