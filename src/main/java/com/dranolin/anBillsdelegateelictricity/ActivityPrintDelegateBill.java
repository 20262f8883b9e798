/*
 * Renders a delegate payment receipt from static fields that the caller sets before launch:
 * theNumber, theDate, subscriber, amountPay and balance, plus the logged-in user from
 * MainActivity. onCreate fills the text views once, and it opens the printer setup screen when
 * BluetoothPrinterActivity holds no printer or device. Each button press captures llScroll into
 * the shared static bitmap, sends it as an ESC image, then saves the same picture as a one-page
 * PDF on external storage. ESCPrint must run before createPdf, because createPdf replaces the
 * static bitmap with a copy scaled to the layout size.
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

public class ActivityPrintDelegateBill extends AppCompatActivity {
    /**
     * Latest capture of llScroll: onClick sets it, ESCPrint reads it, and createPdf swaps it for a
     * scaled copy, so any later read sees that copy.
     */
    public static Bitmap bitmap;
    TextView amountPayView;
    TextView delegateNameView;
    public static double amount;
    /**
     * Set by the caller before launch; onCreate shows it with the subscriber's amount formatting
     * and currency.
     */
    public static double amountPay;
    /**
     * Set by the caller; its sign picks the label that onCreate puts before the magnitude in
     * balanceView.
     */
    public static double balance;
    private Button btn;
    private RTPrinter rtPrinter;
    /**
     * Filled by initData from preferences.
     */
    private int mPapertype = 0;
    /**
     * Static so the click handler and createPdf share the receipt container; its current width and
     * height size both the captured bitmap and the PDF page.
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
     * Replaced by createPdf with the money title, an underscore and theNumber; openGeneratedPDF
     * rebuilds the path from it, so it names the receipt file only after createPdf has run.
     */
    String fileName = "SampleAuthor";
    Context activityContext;

    /**
     * Builds one ESC buffer in this order: end command, the bitmap with a width limit equal to its
     * own width, a carriage return, then PrinterCommands.FEED_PAPER_AND_CUT, and hands the whole
     * buffer to the printer. Any exception inside, including a null printer or bitmap, is caught
     * here and shown as a toast.
     */
    private void ESCPrint() throws SdkException {
        try {
            // Read from BluetoothPrinterActivity on every call, so a printer connected there after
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
            showToast("ESCPrint Error :\n" + ex.getMessage());
        }
    }

    /**
     * Wraps the config in a new Bluetooth interface, attaches it to rtPrinter and connects.
     * rtPrinter must already be non-null, because the attach runs outside the try; a failed
     * connect is only printed to the stack trace.
     */
    private void connectBluetooth(BluetoothEdrConfigBean bluetoothEdrConfigBean) {
        BluetoothFactory bluetoothFactory = new BluetoothFactory();
        PrinterInterface printerInterface = bluetoothFactory.create();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(bluetoothEdrConfigBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the bitmap on one page sized to llScroll and saves it as the printTitleMoney text, an
     * underscore and theNumber, plus .pdf, under /storage/emulated/0/. With theNumber "1052" the
     * name ends in "_1052.pdf", and printing the same number again overwrites that file.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void createPdf() {
        try {
            fileName = activityContext.getString(R.string.printTitleMoney) + "_" + theNumber;
            PdfDocument document = new PdfDocument();
            // crate a page description
            PageInfo pageInfo = new PageInfo.Builder(llScroll.getWidth(), llScroll.getHeight(), 1).create();
            // start a page
            Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            // The click handler passed the capture through resizeBitmap, so it may no longer match
            // the view; scaling it back to llScroll's size makes it cover the page from the
            // top-left corner.
            bitmap = Bitmap.createScaledBitmap(bitmap, llScroll.getWidth(), llScroll.getHeight(), true);

            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);
            String targetPdf = "/storage/emulated/0/" + fileName + ".pdf";
            File filePath = new File(targetPdf);
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // The output stream is closed once the write is done, or has failed.
                document.writeTo(out);
            } catch (IOException e) {
                // A failed write is reported and swallowed here, so the document below is still
                // closed.
                showToast("Something wrong: " + e.toString());
            }
            document.close();

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }


    }

    private void initData() {
        // The cast needs the stored value to be an Integer; 0x11 is returned when the key is
        // absent.
        mPapertype = (int) SPUtils.get(activityContext, "Papertype", 0x11);

    }

    /**
     * Opens the PDF named by fileName in an app that handles application/pdf. It does nothing when
     * the file is absent and shows a toast when no app accepts the intent.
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
     * Shows the message in the custom toast layout, long and centred vertically; if inflating or
     * showing fails, it falls back to a plain long toast with the error text added.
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
        // The bitmap uses four bytes per pixel, so a 720 by 1200 view takes 3,456,000 bytes.
        // createBitmap throws IllegalArgumentException for a zero width or height, as a view has
        // before layout.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_delegate_bill);
        activityContext = this;
        try {
            // Each action bar is hidden in its own try because either getter can return null; that
            // exception is swallowed and the next step still runs.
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

            // Everything up to the listener shares one try: a null static input such as subscriber
            // or MainActivity.user leaves later views empty and the button with no click handler,
            // with only a toast shown.
            btn = findViewById(R.id.btn);
            llScroll = findViewById(R.id.llScroll);
            numberView = findViewById(R.id.txtTheNumber);
            dateView = findViewById(R.id.txtTheDate);
            meterNameView = findViewById(R.id.txtMeterName);
            subNameView = findViewById(R.id.txtSubName);
            amountPayView = findViewById(R.id.txtAmountPay);
            delegateNameView = findViewById(R.id.txtDelegateName);
            balanceView = findViewById(R.id.txtBalance);
            amountView = findViewById(R.id.txtAmount);
            printTimeView = findViewById(R.id.txtPrintTime);
            numberView.setText(theNumber);
            dateView.setText(theDate);
            Calendar cal = Calendar.getInstance();
            // 12-hour clock with an AM/PM marker and two spaces between date and time, in the
            // default locale.
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy  hh:mm aa");
            String printTime = s.format(cal.getTime());
            printTimeView.setText(printTime);
            meterNameView.setText(subscriber.getMeterName());
            subNameView.setText(subscriber.getSubName());
            // Keeps the user name up to the first underscore, so "abc_7" shows "abc"; a name with
            // no underscore shows in full.
            delegateNameView.setText(MainActivity.user.getuName().split("_")[0].toString());

            // Positive values get one prefix, and negatives get the other with the sign removed,
            // so -1500 shows that prefix before formatAmount(1500); zero shows a word alone. The
            // last branch is reached only for NaN, where every comparison is false.
            if (subscriber.getBalance() > 0) {
                amountView.setText("لكم " + subscriber.formatAmount(subscriber.getBalance()) + " " + subscriber.getCurrencyName());
            } else if (subscriber.getBalance() < 0) {
                amountView.setText("عليكم " + subscriber.formatAmount(subscriber.getBalance() * -1) + " " + subscriber.getCurrencyName());
            } else if (subscriber.getBalance() == 0) {
                amountView.setText("صفر " + subscriber.getCurrencyName());
            } else {
                amountView.setText(subscriber.formatAmount(subscriber.getBalance()) + " " + subscriber.getCurrencyName());
            }
            amountPayView.setText(subscriber.formatAmount(amountPay) + " " + subscriber.getCurrencyName());

            if (balance > 0) {
                balanceView.setText("لكم " + subscriber.formatAmount(balance));
            } else if (balance < 0) {
                balanceView.setText("عليكم " + subscriber.formatAmount(balance * -1));
            } else if (balance == 0) {
                balanceView.setText("صفر");
            } else {
                balanceView.setText("" + subscriber.formatAmount(balance));
            }
            // Appended after the branches so all four cases, zero included, end with the currency.
            balanceView.setText(balanceView.getText()+" "+subscriber.getCurrencyName());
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

                    // Captured at the container's current size, so a press works only after the
                    // screen has been laid out.
                    bitmap = loadBitmapFromView(llScroll, llScroll.getWidth(), llScroll.getHeight());

                    bitmap = BitmapConvertUtil.resizeBitmap(bitmap, 576, 4000);
                    try {
                        ESCPrint();
                    } catch (SdkException e) {
                        showToast("Print Image Error :\n" + e.getMessage());
                    }

                    // Runs after printing because it overwrites the static bitmap with its scaled
                    // copy.
                    createPdf();

                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
}
