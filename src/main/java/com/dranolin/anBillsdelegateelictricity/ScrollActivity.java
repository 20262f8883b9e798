/*
 * Shows a bill for one subscriber, then on a button press prints it over Bluetooth and saves it as
 * a one-page PDF that it tries to open. The bill data arrives through public static fields
 * (subscriber, theNumber, theDate, currentRead, consumption, amount) that must be set before the
 * activity starts, because onCreate reads them at once. The press renders llScroll into the shared
 * static bitmap, sends it to the printer held by BluetoothPrinterActivity, and then reuses the
 * same bitmap for the PDF.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.factory.cmd.CmdFactory;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.utils.BitmapConvertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScrollActivity extends AppCompatActivity {
    /**
     * Static, so these values outlast the activity and are shared with any later instance, which
     * overwrites llScroll and bitmap.
     */
    public static LinearLayout llScroll;
    public static Bitmap bitmap;
    public static Subscriber subscriber;
    public static String theDate;
    public static String theNumber;
    public static String currentRead;
    public static String consumption;
    TextView theNumberView, theDateView, meterNameView, subNameView, lastReadView, currentReadView, consumptionView,
            subAmountView, balanceView, amountView, amountArabicView, printTimeView;
    public static String amountArabic;
    private int mPapertype = 0;
    public static double amount, totalAmount;
    private Button btn;
    private RTPrinter rtPrinter;
    String pdfName = "JaneSmith";

    private void connectBluetooth(BluetoothEdrConfigBean configBean) {
        BluetoothFactory bluetoothFactory = new BluetoothFactory();
        PrinterInterface printerInterface = bluetoothFactory.create();
        printerInterface.setConfigObject(configBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(configBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the printer from BluetoothPrinterActivity.rtPrinter, builds an ESC command list around
     * the current bitmap with the bitmap's own width as the limit, and queues it with
     * writeMsgAsync, so the call returns before printing ends. Any exception, including a null
     * printer or bitmap, becomes a toast, so callers see errors only that way.
     */
    private void ESCPrint() throws SdkException {
        try {
            rtPrinter = BluetoothPrinterActivity.rtPrinter;
            CmdFactory escFac = new EscFactory();
            Cmd escCmd = escFac.create();
            escCmd.append(escCmd.getEndCmd());
            BitmapSetting bitmapSetting = new BitmapSetting();
            bitmapSetting.setBimtapLimitWidth(bitmap.getWidth());
            escCmd.append(escCmd.getBitmapCmd(bitmapSetting, bitmap));
            escCmd.append(escCmd.getCRCmd());
            rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
            escCmd.getAppendCmds();
        } catch (Exception e) {
            showToast("ESCPrint Error :\n" + e.getMessage());
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void createPdf() {
        try {
            PdfDocument document = new PdfDocument();
            PdfDocument.Page p = document.startPage(
                    new PdfDocument.PageInfo.Builder(llScroll.getWidth(), llScroll.getHeight(), 1).create());
            Canvas canvas = p.getCanvas();
            bitmap = Bitmap.createScaledBitmap(bitmap, llScroll.getWidth(), llScroll.getHeight(), true);
            canvas.drawBitmap(bitmap, 0, 0, null);

            document.finishPage(p);

            String pdfPath = "/sdcard/" + pdfName + ".pdf";
            File file = new File(pdfPath);
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                // A failed write is not reported as created, and no older file is opened.
                document.close();
                return;
            }
            document.close();
            Toast.makeText(this, "PDF of Scroll is created!!!", Toast.LENGTH_SHORT).show();
            openGeneratedPDF();
        } catch (Exception r) {
            showToast(r.getMessage());
        }
    }


    private void initData() {
        mPapertype = (Integer) SPUtils.get(context, "Papertype", 17);
    }

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scroll);
        context = this;
        // Any exception while binding views or reading the static bill data, such as a null
        // subscriber, skips the rest of setup and is shown as a toast instead of crashing; the
        // button is then left without a listener.
        try {
            btn = findViewById(R.id.btn);
            llScroll = findViewById(R.id.llScroll);
            theNumberView = findViewById(R.id.txtTheNumber);
            theDateView = findViewById(R.id.txtTheDate);
            meterNameView = findViewById(R.id.txtMeterName);
            subNameView = findViewById(R.id.txtSubName);
            lastReadView = findViewById(R.id.txtLastRead);
            currentReadView = findViewById(R.id.txtCurrentRead);
            consumptionView = findViewById(R.id.txtConsumption);
            subAmountView = findViewById(R.id.txtSubAmount);
            balanceView = findViewById(R.id.txtBalance);
            amountView = findViewById(R.id.txtAmount);
            amountArabicView = findViewById(R.id.txtAmountArabic);
            printTimeView = findViewById(R.id.txtPrintTime);

            theNumberView.setText(theNumber);
            theDateView.setText(theDate);
            Calendar calendar = Calendar.getInstance();
            // Day/month/year, two spaces, then a 12-hour time with an AM/PM marker, using the
            // device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  hh:mm aa");
            String time = sdf.format(calendar.getTime());
            printTimeView.setText(time);
            meterNameView.setText(subscriber.getMeterName());
            subNameView.setText(subscriber.getSubName());
            lastReadView.setText("" + subscriber.getLastRead());
            currentReadView.setText(currentRead);
            consumptionView.setText(consumption);
            subAmountView.setText(subscriber.formatAmount(subscriber.getSubAmount()));
            // The sign picks the prefix and color, and the figure shown is the absolute value: a
            // balance of -250 passes 250 to formatAmount under the second prefix. The last else
            // runs only when none of the three comparisons holds.
            if (subscriber.getBalance() > 0) {
                balanceView.setTextColor(Color.parseColor("#00695C"));
                balanceView.setText("لكم " + subscriber.formatAmount(subscriber.getBalance()));
            } else if (subscriber.getBalance() < 0) {
                balanceView.setTextColor(Color.parseColor("#D50000"));
                balanceView.setText("عليكم " + subscriber.formatAmount(subscriber.getBalance() * -1));
            } else if (subscriber.getBalance() == 0) {
                balanceView.setTextColor(Color.parseColor("#000000"));
                balanceView.setText("صفر");
            } else {
                balanceView.setTextColor(Color.parseColor("#000000"));
                balanceView.setText("" + subscriber.formatAmount(subscriber.getBalance()));
            }

            // Balance minus amount. For example, balance 100 and amount 30 give 70, shown with the
            // positive prefix, while balance 20 and amount 50 give -30, shown as 30 with the
            // negative prefix. Since totalAmount is a double, the last else is reached only for
            // NaN.
            totalAmount = subscriber.getBalance() - amount;

            if (totalAmount > 0) {
                amountView.setTextColor(Color.parseColor("#00695C"));
                amountView.setText("لكم " + subscriber.formatAmount(totalAmount));
            } else if (totalAmount < 0) {
                amountView.setTextColor(Color.parseColor("#D50000"));
                amountView.setText("عليكم " + subscriber.formatAmount(totalAmount * -1));
            } else if (totalAmount == 0) {
                amountView.setTextColor(Color.parseColor("#000000"));
                amountView.setText("صفر");
            } else {
                amountView.setTextColor(Color.parseColor("#000000"));
                amountView.setText("" + subscriber.formatAmount(totalAmount));
            }

            // Opens the printer setup screen through its action string when either the printer or
            // the device is missing; setup here continues without waiting for it.
            if (BluetoothPrinterActivity.rtPrinter == null || BluetoothPrinterActivity.device == null)
                startActivity(new Intent("com.dranolin.anBillsdelegateelictricity.BLUETOOTHPRINTERACTIVITY"));

            initData();

            btn.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    // The order matters. The view is captured at its laid-out size, resized with
                    // the 576 and 4000 limits and printed, and only then passed to createPdf,
                    // which rescales and overwrites the same static bitmap.
                    bitmap = loadBitmapFromView(llScroll, llScroll.getWidth(), llScroll.getHeight());
                    bitmap = BitmapConvertUtil.resizeBitmap(bitmap, 576, 4000);
                    try {
                        ESCPrint();
                    } catch (SdkException e) {
                        showToast("Print Image Error :\n" + e.getMessage());
                    }
                    createPdf();
                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Does nothing when the file is absent; a device with no PDF viewer gets a toast instead of a
     * crash.
     */
    private void openGeneratedPDF() {
        File file = new File("/sdcard/" + pdfName + ".pdf");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No Application available to view pdf", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows msg in a centered long toast using the activity_anwar_toast layout, inflated with a
     * null parent because the toast hosts the view. If that fails, it falls back to a plain toast
     * naming the error.
     */
    void showToast(final String msg) {
        try {
            LayoutInflater li = getLayoutInflater();
            @SuppressLint("InflateParams") View layout = li.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws v onto a new ARGB_8888 bitmap of the given size, so a width or height of 0, as before
     * layout, makes createBitmap throw. Every call also shows a toast with the canvas size.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        showToast("c.getWidth() : " + c.getWidth() + "c.getHeight : " + c.getHeight());
        v.draw(c);
        return b;
    }
}
