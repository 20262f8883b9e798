/*
 * Renders a water bill from static fields the caller sets before launch: theNumber, theDate,
 * subscriber, amount, currentRead and consumption, plus the logged-in user from MainActivity.
 * onCreate fills the views once, computes totalAmount as the subscriber balance minus amount, and
 * opens the printer setup screen when BluetoothPrinterActivity has no printer or device. A button
 * press captures llScroll into the shared static bitmap, prints it as an ESC image through
 * BluetoothPrinterActivity's printer, then saves it as a one-page PDF. Printing comes first
 * because createPdf replaces the static bitmap with a copy scaled to the layout size.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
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

public class ActivityPrintWaterBill extends AppCompatActivity {
    /**
     * Latest capture of llScroll: set by onClick, read by ESCPrint, then replaced by createPdf's
     * scaled copy.
     */
    public static Bitmap bitmap;
    TextView amountArabicView;
    TextView subAmountView;
    /**
     * Set by the caller before launch; onCreate subtracts it from the subscriber balance to get
     * totalAmount.
     */
    public static double amount;
    /**
     * Recomputed in each onCreate; being static, it keeps the value from the most recent bill
     * until then.
     */
    public static double totalAmount;
    private Button btn;
    private RTPrinter rtPrinter;
    /**
     * Loaded by initData from the "Papertype" preference.
     */
    private int mPapertype = 0;
    /**
     * Static so the click handler and createPdf share the bill container; its current size sets
     * both the capture and the PDF page size.
     */
    public static LinearLayout llScroll;
    TextView numberView;
    TextView meterNameView;
    TextView subNameView;
    TextView balanceView;
    TextView amountView;
    TextView dateView;
    TextView printTimeView;
    public static String theNumber;
    public static String theDate;
    public static Subscriber subscriber;
    /**
     * Set by createPdf to the water title, an underscore and theNumber; openGeneratedPDF finds the
     * file through it only after createPdf has run.
     */
    String fileName = "SampleAuthor";
    Context activityContext;
    TextView lastReadView;
    TextView currentReadView;
    TextView consumptionView;
    public static String amountArabic;
    /**
     * Shown exactly as the caller set it, without formatAmount, unlike the last reading.
     */
    public static String currentRead;
    public static String consumption;

    /**
     * Appends, in order, the end command, the bitmap limited to its own width, a carriage return
     * and PrinterCommands.FEED_PAPER_AND_CUT, then hands the buffer to the printer. Every
     * exception inside, a null printer or bitmap included, becomes a toast here.
     */
    private void ESCPrint() throws SdkException {
        try {
            // Fetched from BluetoothPrinterActivity on each call, so a printer connected after
            // this screen opened is used.
            rtPrinter = BluetoothPrinterActivity.rtPrinter;
            CmdFactory escFac = new EscFactory();
            Cmd escCmd = escFac.create();
            escCmd.append(escCmd.getEndCmd());
            BitmapSetting bitmapSetting = new BitmapSetting();
            bitmapSetting.setBimtapLimitWidth(bitmap.getWidth());
            escCmd.append(escCmd.getBitmapCmd(bitmapSetting, bitmap));
            escCmd.append(escCmd.getCRCmd());
            escCmd.append(PrinterCommands.FEED_PAPER_AND_CUT);
            rtPrinter.writeMsgAsync(escCmd.getAppendCmds());
            escCmd.getAppendCmds();
        } catch (Exception ex) {
            showToast("Print Error :\n" + ex.getMessage());
        }
    }

    /**
     * Puts the config into a new Bluetooth interface on rtPrinter and connects; rtPrinter must be
     * non-null first, as the attach runs outside the try, and a failed connect is shown as a
     * toast.
     */
    private void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        BluetoothFactory bluetoothFactory = new BluetoothFactory();
        PrinterInterface printerInterface = bluetoothFactory.create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(bluetoothEdrConfigBean);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Saves a one-page PDF sized to llScroll as the printTitleWater text, an underscore and
     * theNumber, plus .pdf, under /storage/emulated/0/. A second bill with the same number
     * overwrites the earlier file.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void createPdf() {
        try {
            fileName = activityContext.getString(R.string.printTitleWater) + "_" + theNumber;
            PdfDocument document = new PdfDocument();
            // crate a page description
            PageInfo pageInfo = new PageInfo.Builder(llScroll.getWidth(), llScroll.getHeight(), 1).create();
            // start a page
            Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            // Scales the resized capture back to the view's size so it fills the page exactly from
            // the top-left corner.
            bitmap = Bitmap.createScaledBitmap(bitmap, llScroll.getWidth(), llScroll.getHeight(), true);

            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);
            String targetPdf = "/storage/emulated/0/" + fileName + ".pdf";
            File filePath = new File(targetPdf);
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                document.writeTo(out);
            } catch (IOException e) {
                // The write error is only shown, so execution continues to close the document.
                showToast("Something wrong: " + e.toString());
            }
            document.close();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }


    }

    private void initData() {
        // Requires an Integer under "Papertype"; absent keys yield 0x11.
        mPapertype = (int) SPUtils.get(activityContext, "Papertype", 0x11);

    }

    /**
     * Launches a viewer for the PDF named by fileName when that file exists, and shows a toast
     * when no app handles application/pdf.
     */
    private void openGeneratedPDF() {
        File file = new File("/storage/emulated/0/" + fileName + ".pdf");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("No Application available to view pdf :\n" + e.getMessage());
            }
        }
    }

    /**
     * Displays the message in the custom layout as a long, vertically centred toast; on any
     * failure it falls back to a plain long toast carrying the error text.
     */
    void showToast(String strMessage) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast,
                    null);
            TextView toastMsg = layout.findViewById(R.id.txtToastMsg);
            // The actual toast generated here.
            toastMsg.setText(strMessage);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();

        } catch (Exception exToast) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + exToast.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    //Change Bitmap
    public Bitmap loadBitmapFromView(View view, int width, int height) {
        // Four bytes per pixel: a 720 by 1200 capture needs 3,456,000 bytes. A zero width or
        // height, as before layout, makes createBitmap throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_water_bill);
        activityContext = this;
        try {
            // Separate tries because either action bar getter may return null; the exception is
            // dropped so setup goes on.
            android.app.ActionBar actionBar = getActionBar();
            actionBar.hide();
        } catch (Exception ex) {
        }
        try {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        } catch (Exception ex) {
        }

        try {

            // One try covers every step up to the listener, so a null subscriber, reading or user
            // stops the filling part-way and leaves the button without a click handler, showing
            // only a toast.
            btn = findViewById(R.id.btn);
            llScroll = findViewById(R.id.llScroll);
            numberView = findViewById(R.id.txtTheNumber);
            dateView = findViewById(R.id.txtTheDate);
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
            numberView.setText(theNumber);
            dateView.setText(theDate);
            Calendar cal = Calendar.getInstance();
            // 12-hour time with an AM/PM marker, two spaces after the date, default locale.
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy  hh:mm aa");
            String printTime = s.format(cal.getTime());
            printTimeView.setText(printTime);
            meterNameView.setText(subscriber.getMeterName());
            subNameView.setText(subscriber.getSubName());
            // The last reading comes from the subscriber through formatAmount; the current reading
            // and consumption below are the caller's strings as given.
            lastReadView.setText(subscriber.formatAmount(subscriber.getLastRead()));
            currentReadView.setText(currentRead);
            consumptionView.setText(consumption);
            // Reuses the amountArabic view for a printed-by label followed by the user name up to
            // its first underscore, so "abc_7" gives "abc".
            amountArabicView.setText("طبع بواسطة : " + MainActivity.user.getuName().split("_")[0].toString());
            subAmountView.setText(subscriber.formatAmount(subscriber.getSubAmount()) + " " + subscriber.getCurrencyName());

            // Positive balances get one prefix and negatives get the other with the sign dropped;
            // zero shows a word alone, and the final branch only catches NaN.
            if (subscriber.getBalance() > 0) {
                balanceView.setText("لكم " + subscriber.formatAmount(subscriber.getBalance()));
            } else if (subscriber.getBalance() < 0) {
                balanceView.setText("عليكم " + subscriber.formatAmount(subscriber.getBalance() * -1));
            } else if (subscriber.getBalance() == 0) {
                balanceView.setText("صفر");
            } else {
                balanceView.setText("" + subscriber.formatAmount(subscriber.getBalance()));
            }
            // Added once after the branches, so every case, zero included, ends with the currency.
            balanceView.setText(balanceView.getText()+" "+subscriber.getCurrencyName());
            // Balance 2000 with amount 500 gives 1500, shown with the positive prefix; balance 300
            // with amount 500 gives -200, shown with the negative prefix and 200.
            totalAmount = subscriber.getBalance() - amount;
            if (totalAmount > 0) {
                amountView.setText("لكم " + subscriber.formatAmount(totalAmount));
            } else if (totalAmount < 0) {
                amountView.setText("عليكم " + subscriber.formatAmount(totalAmount * -1));
            } else if (totalAmount == 0) {
                amountView.setText("صفر");
            } else {
                amountView.setText("" + subscriber.formatAmount(totalAmount));
            }
            amountView.setText(amountView.getText()+" "+subscriber.getCurrencyName());
            // Open the printer setup screen when no printer is connected
            if (BluetoothPrinterActivity.rtPrinter == null || BluetoothPrinterActivity.device == null) {
                Intent i2 = new Intent("com.dranolin.anBillsdelegateelictricity.BLUETOOTHPRINTERACTIVITY");
                startActivity(i2);
            }

            initData();

            btn.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View arg0) {

                    // Uses the container's size at the time of the press, so it depends on layout
                    // having finished.
                    bitmap = loadBitmapFromView(llScroll, llScroll.getWidth(), llScroll.getHeight());

                    bitmap = BitmapConvertUtil.resizeBitmap(bitmap, 576, 4000);
                    try {
                        ESCPrint();
                    } catch (SdkException e) {
                        showToast("Print Image Error :\n" + e.getMessage());
                    }

                    // Must follow ESCPrint, since it overwrites the static bitmap with the scaled
                    // copy.
                    createPdf();

                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
}
