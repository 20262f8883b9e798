/*
 * Connects this screen to a Bluetooth pin printer and shows the connection state as status text
 * and a printer on/off icon. onCreate gets the Bluetooth adapter and creates rtPrinter, and
 * onStart and the connect button use both later. The connect button asks the user to enable
 * Bluetooth or to pick a device in DeviceListActivity. onActivityResult receives the chosen
 * address, connects rtPrinter, and refreshes the status from rtPrinter's state. A second path uses
 * the HsBluetoothPrintDriver singleton, whose BluetoothHandler pushes state messages into the same
 * static views, and the static device supplies the name shown in the status text.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.ConnectStateEnum;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.printer.PinPrinterFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.printer.RTPrinter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class BluetoothPrinterActivity extends AppCompatActivity {
    /**
     * Set in onActivityResult from the address the user picked. The status updates in onStart,
     * onActivityResult and the handler append its name, so it must be set before any of them
     * reports a connection.
     */
    public static BluetoothDevice device;
    static BluetoothEdrConfigBean mBluetoothConfig;
    /**
     * Created in onCreate. connectClickListener, connectBluetooth and onActivityResult all read
     * its state without creating it themselves.
     */
    public static RTPrinter rtPrinter;
    BluetoothAdapter mBluetoothAdapter = null;
    private PrinterFactory printerFactory;
    private Object configObj;
    /**
     * Holds the activity set in onCreate, so onActivityResult can read a string resource through
     * it.
     */
    private static Context CONTEXT;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private static TextView mText = null;
    private static Button mConnectBtn = null;
    private static Button mPrintBtn = null;
    private static ImageView mPrinterImgView = null;
    LinearLayout printerLayout;
    LinearLayout scrollLayout;
    private static final String TAG = "BloothPrinterActivity";
    /**
     * Driver singleton, created only when it is still null, in onStart or after Bluetooth is
     * enabled. The reconnect dialog and onDestroy stop it.
     */
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    Bitmap printBitmap;

    /**
     * Looks up the views and wires the buttons: the connect button starts the device flow, and the
     * print button is bound to finishClickListener, which closes the activity. Any failure is
     * shown as a toast, so the views that come after the failing lookup stay unset.
     */
    private void InitUIControl() {
        try {
            mText = findViewById(R.id.txtPrinerStatus);
            mConnectBtn = findViewById(R.id.btn_connect_bluetooth_device);
            mConnectBtn.setOnClickListener(connectClickListener);
            mPrintBtn = findViewById(R.id.btn_print);
            mPrintBtn.setOnClickListener(finishClickListener);
            mPrinterImgView = findViewById(R.id.printer_imgPOSPrinter);
            printerLayout = findViewById(R.id.printer_rl);
            scrollLayout = findViewById(R.id.llScroll);
            scrollLayout.setDrawingCacheEnabled(true);
            // Captures scrollLayout as it is drawn at setup time into a fixed 720 by 720 bitmap;
            // anything outside that area is clipped.
            printBitmap = loadBitmapFromView(scrollLayout, 720, 720);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Asks PrintReceipt to print with the application context, and shows a message when it returns
     * false.
     */
    View.OnClickListener printClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!PrintReceipt.printBillFromOrder(BluetoothPrinterActivity.this.getApplicationContext()))
                showToast("لا يوجد طابعة مرتبطة");
        }
    };
    View.OnClickListener finishClickListener = new View.OnClickListener() { //finish activity
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View arg0) {
            try {
                finish();
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }
        }
    };

    /**
     * Runs the text through this charset's encoder and decoder before calling getBytes. A new
     * encoder reports characters it cannot map, so such text throws CharacterCodingException
     * instead of being replaced. For example, "é" with US-ASCII throws.
     */
    private byte[] encodeText(String text, String charsetName)
            throws UnsupportedEncodingException, CharacterCodingException
    {
        Charset charset = Charset.forName(charsetName);
        CharsetEncoder encoder = charset.newEncoder();
        CharsetDecoder decoder = charset.newDecoder();

        String decodedText = decoder.decode(encoder.encode(CharBuffer.wrap(text))).toString();

        return decodedText.getBytes(charsetName);
    }
    /**
     * Gets the driver singleton and attaches a handler bound to this activity, so that the
     * driver's connection messages update the status views.
     */
    private void initializeBluetoothDevice(){
        try {
            BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
            BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
        }
        catch (Exception ex){
            showToast( ex.getMessage());
        }
    }
    /**
     * Writes the value as four big-endian bytes, logs each one in hex, and returns only the last,
     * lowest-order byte. For example, 300 = 0x0000012C returns 0x2C = 44, and 200 comes back as
     * the signed byte -56.
     */
    public static byte intToByteArray(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x" + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }
    /**
     * Draws v onto a new ARGB_8888 bitmap of the given size without measuring or laying it out
     * first. The caller picks the size, and content beyond it is cut off.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    View.OnClickListener connectClickListener = new View.OnClickListener() {
        Intent deviceListIntent = null;

        @Override
        public void onClick(View v) {
            // Bluetooth is off, so enabling is requested; the answer comes back to
            // onActivityResult as REQUEST_ENABLE_BT.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                // Not connected, so the device list opens; the chosen address comes back to
                // onActivityResult as REQUEST_CONNECT_DEVICE.
                if (rtPrinter.getConnectState() != ConnectStateEnum.Connected) {
                    deviceListIntent = new Intent(BluetoothPrinterActivity.this, DeviceListActivity.class);
                    startActivityForResult(deviceListIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    // Already connected, so the user confirms first. The negative button does
                    // nothing, and the positive button stops the driver before reopening the
                    // device list.
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BLUETOOTH_PRINTER.stop();
                            deviceListIntent = new Intent(BluetoothPrinterActivity.this, DeviceListActivity.class);
                            startActivityForResult(deviceListIntent, REQUEST_CONNECT_DEVICE);
                        }
                    });
                    // The builder is shared and created once in onCreate. Each click sets the
                    // title, the message and both buttons again, so the listeners from an earlier
                    // click are replaced.
                    alertDlgBuilder.show();
                }
            }
        }
    };

    /**
     * Lets the user pick a device from a dialog. An empty device name shows the off icon, and the
     * choice is only stored in configObj; no connection is started here.
     */
    private void showBluetoothDeviceChooseDialog() {
         BluetoothDeviceChooseDialog dialog = new BluetoothDeviceChooseDialog();
         dialog.setOnDeviceItemClickListener(new BluetoothDeviceChooseDialog.onDeviceItemClickListener() {
             @Override
             public void onDeviceItemClick(BluetoothDevice device) {
                 if (TextUtils.isEmpty(device.getName())) {
                     mPrinterImgView.setImageResource(R.drawable.printer_off);
                 } else {
                     mPrinterImgView.setImageResource(R.drawable.printer_on);
                 }
                 configObj = new BluetoothEdrConfigBean(device);
             }
         });
         dialog.show(getFragmentManager(), null);
    }

    /**
     * Shows err in a custom layout as a long toast, centered vertically. If inflating that layout
     * fails, a plain toast shows the inflation error instead.
     */
    void showToast(String err) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(err);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    String authorName = "SampleDeveloper";
    /**
     * Builds a Bluetooth interface for config, attaches it to rtPrinter and connects. rtPrinter
     * must already exist, because only connect() is inside the try, and a connect failure is shown
     * as a toast.
     */
    public void connectBluetooth(BluetoothEdrConfigBean config) {
        RTPrinter printer = rtPrinter;
        PrinterInterface printerInterface = new BluetoothFactory().create();
        printerInterface.setConfigObject(config);
        printer.setPrinterInterface(printerInterface);
        try {
            printer.connect(config);
        } catch (Exception e) {
            showToast("connectBluetooth Error :\n" + e.getMessage());
        }
    }
    /**
     * Handles the device-list and enable-Bluetooth results, then refreshes the status and icon
     * from rtPrinter for both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case REQUEST_CONNECT_DEVICE:
                     if (resultCode == Activity.RESULT_OK) {
                        // On RESULT_OK, the device list must return data that carries the device
                        // address extra.
                        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        // Builds the device from its address and keeps it in the static device, so
                        // that later status updates can show its name.
                        device = mBluetoothAdapter.getRemoteDevice(address);
                        mBluetoothConfig = new BluetoothEdrConfigBean(device);
                        connectBluetooth(mBluetoothConfig);
                    }
                    break;
                case REQUEST_ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        // Bluetooth is now enabled, so set up the print driver
                        initializeBluetoothDevice();
                    } else {
                        // User did not enable Bluetooth or an error occured
                        showToast(CONTEXT.getString(R.string.bt_not_enabled_leaving));
                    }
                    break;
            }
            if (rtPrinter == null) {
                mPrinterImgView.setImageResource(R.drawable.printer_off);
                return;
            }
            if (rtPrinter == null) {
                return;
            }
            // The state is read right after connect() returns, so the result shown is the state at
            // this moment.
            if(rtPrinter.getConnectState()==ConnectStateEnum.Connected){
                mText.setText(R.string.title_connected_to);
                mText.append(device.getName());
                // This flag is set to true here and in the handler; nothing in this class sets it
                // back to false.
                StaticValue.isPrinterConnected = true;
                mPrinterImgView.setImageResource(R.drawable.printer_on);
            }else{
                mText.setText("فشل الإتصال بالطابعة !!!");
                mPrinterImgView.setImageResource(R.drawable.printer_off);
            }
        } catch (Exception ex){
            showToast( ex.getMessage());
        }
    }
    /**
     * Order matters: CONTEXT and the dialog builder are set first, a device without Bluetooth
     * leaves early, and rtPrinter is created last, after the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_printer_activity);
        CONTEXT = this;
        try{
            alertDlgBuilder = new AlertDialog.Builder(this);
            // Get local Bluetooth adapter
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            InitUIControl();
            printerFactory = new PinPrinterFactory();
            rtPrinter = printerFactory.create();
        }catch (Exception e){
            showToast( e.getMessage());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth services
        if(BLUETOOTH_PRINTER != null && BLUETOOTH_PRINTER.IsNoConnection())
            BLUETOOTH_PRINTER.stop();
    }
    /**
     * Shared confirmation builder, reused on each connect click while a connection is up.
     */
    AlertDialog.Builder alertDlgBuilder;
    /**
     * Runs each time the screen becomes visible. It asks to enable Bluetooth if it is off;
     * otherwise it creates the driver once, or shows the existing driver's state. The connected
     * branch needs device to have been set earlier.
     */
    @Override
    public void onStart(){
        try {
            super.onStart();
            if(!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else{
                if(BLUETOOTH_PRINTER==null) {
                    initializeBluetoothDevice();
                }else
                {
                    if(BLUETOOTH_PRINTER.IsNoConnection()){
                        mPrinterImgView.setImageResource(R.drawable.printer_off);
                    }else
                    {
                        mText.setText(R.string.title_connected_to);
                        mText.append(device.getName());
                        mPrinterImgView.setImageResource(R.drawable.printer_on);
                    }
                }
            }
        } catch (Exception ex){
            showToast( ex.getMessage());
        }
    }
    // Receives connection state messages from the print driver
    static class BluetoothHandler extends Handler {
        private final WeakReference<BluetoothPrinterActivity> myWeakReference;
        BluetoothHandler(BluetoothPrinterActivity activity) {
            myWeakReference = new WeakReference<BluetoothPrinterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (myWeakReference.get() != null)
            {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The "flag" values, per the case comments, are 34 connecting, 33 failed, and 32
                // state change, which also carries "state"; other flags are ignored.
                switch (bundle.getInt("flag")) {
                    case 34: // connecting
                        mText.setText(R.string.title_connecting);
                        break;
                    case 33: // connection failed
                        mText.setText("فشل الإتصال بالطابعة !!!");
                        mPrinterImgView.setImageResource(R.drawable.printer_off);
                        break;
                    case 32: // connection state changed
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        // Within a state change, 17 marks the printer connected, 16 shows no
                        // printer, and 34 connecting; any other state changes nothing.
                        switch (state) {
                            case 17: // connected
                                mText.setText(R.string.title_connected_to);
                                mText.append(device.getName());
                                StaticValue.isPrinterConnected = true;
                                mPrinterImgView.setImageResource(R.drawable.printer_on);
                                break;
                            case 16: // no connection
                                mText.setText(R.string.no_printer_connected);
                                break;
                            case 34: // connecting
                                mText.setText(R.string.title_connecting);
                                break;
                        }
                        break;
                }
            }

        }
    }
}
