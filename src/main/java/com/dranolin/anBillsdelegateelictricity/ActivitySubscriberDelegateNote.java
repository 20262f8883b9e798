/*
 * Lets a delegate record a payment from the subscriber held in the static subscriber field and
 * send it to the server. onCreate wires the views, shows the subscriber's current balance and
 * recomputes the resulting balance through updateBalanceText on every edit of the payment field.
 * The add button checks connectivity and input, then runs LoadJSONAdd, which posts the payment as
 * JSON and, once the server returns a positive ID, locks the payment field and swaps the add
 * button for the print button. The print button hands the computed amount, payment and balance to
 * ActivityPrintDelegateBill through its static fields. A caller must set subscriber before
 * starting this activity.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivitySubscriberDelegateNote  extends AppCompatActivity {

    /**
     * Set by the calling screen before launch; onCreate reads it straight away, so a null here
     * throws inside onCreate's try and ends in a toast.
     */
    public static Subscriber subscriber;
    Context context;
    ActionBar actionBar;
    TextView titleText, countText, subscriberInfo;
    ImageView backButton, searchButton, clearButton;

    AutoCompleteTextView searchInput;
    String title = "";

    //=======
    EditText dateInput, numberInput, amountInput, paymentInput, balanceInput, notesInput;
    Button addButton, printButton;
    ImageView dateButton;
    /**
     * month and month2 are kept 1-based (January is 1), unlike Calendar and DatePicker, which
     * count from 0.
     */
    private Calendar calendar; private int year; private int month; private int day;  private int year2; private int month2; private int day2;
    /**
     * connected is recomputed on each add click; savedId takes the server's payment ID after a
     * successful save.
     */
    long savedId = -1; String notes = ""; boolean connected = false;
    /**
     * Filled only by updateBalanceText: amount is the absolute starting balance, amountPay the
     * typed payment and balance their signed sum; the add check, the JSON body and the print
     * screen all read these values.
     */
    double amount, amountPay, balance;
    //JSON
    long paymentId = -1, code = -1;
    private int successCount = 0;
    String lastNotes = "";
    JSONObject lastRecord, currentRecord = null;
    JSONClass jsonServer;
    JSONArray records;

    //=======================

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog returnDialog = null;
        // month is 1-based but DatePickerDialog expects a 0-based month, hence the month - 1; ids
        // 999 and 888 open the same picker on the stored date.
        if (id == 999) {
            returnDialog = new DatePickerDialog(this, myDateListener, year, month - 1, day);
        }
        if (id == 888) {
            returnDialog = new DatePickerDialog(this, myDateListener, year, month - 1, day);
        }
        return returnDialog;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // selectedMonth is zero based
            year = selectedYear;
            // Converts back to 1-based and writes the date as year-MM-dd, zero-padding single
            // digits: month 3 and day 7 become "-03-07" after the year.
            month = selectedMonth + 1; day = selectedDay;
            dateInput.setText(new StringBuilder().append(year).append("-").append(((month <= 9)? "0" + month:month)).append("-").append(((day <= 9)? "0" + day:day)));
        }
    };

    private void updateDateField() {
        // Same formatting as the date listener, used to put the initial date from onCreate into
        // the field.
        dateInput.setText(new StringBuilder().append(year).append("-").append(((month <= 9)? "0" + month:month)).append("-").append(((day <= 9)? "0" + day:day)));
    }

//to format the double numbers in the necessary format to use it.

    String formatAmount(double amount_) {
        // Locale.US fixes the separators to a comma for grouping and a dot for decimals whatever
        // the device locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // Groups thousands and keeps up to four fraction digits with no trailing zeros: 1234.5
        // gives "1,234.5" and 0.123456 gives "0.1235".
        df.applyPattern("#,###.####");
        return df.format(amount_);
    }

    void setupActionBar(Boolean showClear, Boolean showSearch) {
        try {
            // Builds a custom bar from an_actionbar_search; onCreate hides the action bar right
            // after this call, so the view exists but is not visible.
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            // Uses this.context, so context must be assigned before this method runs, as onCreate
            // does.
            LayoutInflater inflator = (LayoutInflater) this .context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);
            titleText = v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchInput = v.findViewById(R.id.eTxtSearch);
            backButton = v.findViewById(R.id.imgB);
            clearButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);

            // showClear and showSearch only choose which icons are visible; the clear icon gets no
            // click handler here.
            clearButton.setVisibility((showClear? View.VISIBLE : View.GONE));
            searchButton.setVisibility((showSearch? View.VISIBLE : View.GONE));
            int color = context.getResources().getColor(R.color.white);

            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            clearButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between the title and the search field and swaps the icon to
                    // match; focus moves to the search field when it opens.
                    searchVisible = !searchVisible;
                    if(searchVisible) {
                        searchButton.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }
                    else {
                        searchButton.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();

                }
            });
            actionBar.setCustomView(v);
        }
        catch(Exception ex) {
            // Any failure while building the bar, such as a null support action bar, is reported
            // as a toast and leaves the default bar.
            showToast(ex.getMessage());
        }
    }

    Boolean searchVisible = false;
    AlertDialog alertDialog = null;
    /**
     * Shows the server's message in a custom dialog whose send icon can share it as plain text.
     */
    void showSendDialog(String message) {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.activity_anwar_alert_dialog, null);
            final TextView txtMessageDialog = promptsView.findViewById(R.id.txtMessage);
            Button btnOkDialog = promptsView.findViewById(R.id.btnOK);
            ImageView imgSend = promptsView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, a newline, then the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnOkDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the field set below, so the OK button closes whichever dialog this
                    // method created last.
                    alertDialog.cancel();

                }
            });

            txtMessageDialog.setText(message);
            alertDialogBuilder.setView(promptsView);

            this.alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch(Exception ex) {
        }
    }

    void updateBalanceText() {
        try {
            // amount is the size of the starting balance without its sign: both 500 and -500 give
            // 500.
            amount = subscriber.getBalance() < 0? (subscriber.getBalance() * -1) : subscriber.getBalance();
            // An empty payment field counts as 0; text that Double.parseDouble rejects, such as a
            // lone ".", throws and jumps to the toast, leaving amountPay and balance at their last
            // values.
            amountPay = paymentInput.getText().equals("") || TextUtils.isEmpty(paymentInput.getText().toString())? 0 : Double.parseDouble(paymentInput.getText().toString());
            // Adds the payment to the signed balance: a balance of -500 with a payment of 200
            // gives -300, shown in red as 300 with the debt prefix.
            balance = subscriber.getBalance() + amountPay;
            // Positive shows the credit prefix, negative shows the debt prefix with the value
            // negated, zero shows the zero word and the currency.
            if(balance > 0) {
                this.balanceInput.setTextColor(Color.parseColor("#00695C"));
                balanceInput.setText("لكم " + formatAmount(balance) + " " + subscriber.getCurrencyName());
            }
            else if(balance < 0) {
                this.balanceInput.setTextColor(Color.parseColor("#D50000"));
                balanceInput.setText("عليكم " + formatAmount(balance * -1) + " " + subscriber.getCurrencyName());
            }
            else if(balance == 0) {
                this.balanceInput.setTextColor(Color.parseColor("#000000"));
                balanceInput.setText("صفر " + subscriber.getCurrencyName());
            }
            else {
                this.balanceInput.setTextColor(Color.parseColor("#000000"));
                balanceInput.setText(formatAmount(balance) + " " + subscriber.getCurrencyName());
            }
        }
        catch(Exception ex) {
            showToast(ex.getMessage());
        }
    }

    void showToast(String message) {
        try {
            // Builds a centered long toast from the activity_anwar_toast layout; if that fails, a
            // plain toast carries the error text.
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            // set a message
            TextView text = layout.findViewById(R.id.txtToastMsg);
            text.setText(message);
            // Toast...
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }
        catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_delegate_note);
        try {
            // Must come first: setupActionBar and showToast both use context.
            context = this;

            title = context.getString(R.string.delegateNote);
            this.setTitle(title);
            setupActionBar(false, false);
            // Both bars are hidden, each inside its own try so a null bar from either call is
            // ignored.
            try {
                getActionBar().hide();
            } catch (Exception ex) {}
            try {
                getSupportActionBar().hide();
            } catch (Exception ex) {}

            subscriberInfo = findViewById(R.id.txtActivity_title);
            // Subscriber name, meter and subscription amount on three lines; this throws if
            // subscriber was not set.
            subscriberInfo.setText("المشتركـ : " + subscriber.getSubName() +
                    "\nرقم العداد : " + subscriber.getMeterName() +
                    "\nمبلغ الإشتراكـ : " + formatAmount(subscriber.getSubAmount()));

            dateInput = findViewById(R.id.eTxtDate1);
            dateButton = findViewById(R.id.imgDate);

            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showDialog(999);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            try {
                // Starts the date field at today's date, stored 1-based as the picker listener
                // expects.
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                year2 = year; month2 = month; day2 = day;
                updateDateField();
            }
            catch(Exception ex) {
                showToast(ex.getMessage());
            }

            numberInput = findViewById(R.id.eTxtTheNumber);
            amountInput = findViewById(R.id.eTxtAmount);
            paymentInput = findViewById(R.id.eTxtAmountPay);
            balanceInput = findViewById(R.id.eTxtBalance);
            notesInput = findViewById(R.id.eTxtNotes);

            // Same sign rule as updateBalanceText, but shows the starting balance before any
            // payment.
            if(subscriber.getBalance() > 0) {
                this.amountInput.setTextColor(Color.parseColor("#00695C"));
                amountInput.setText("لكم " + formatAmount(subscriber.getBalance()) + " " + subscriber.getCurrencyName());
            }
            else if(subscriber.getBalance() < 0) {
                this.amountInput.setTextColor(Color.parseColor("#D50000"));
                amountInput.setText("عليكم " + formatAmount(subscriber.getBalance() * -1) + " " + subscriber.getCurrencyName());
            }
            else if(subscriber.getBalance() == 0) {
                this.amountInput.setTextColor(Color.parseColor("#000000"));
                amountInput.setText("صفر " + subscriber.getCurrencyName());
            }
            else {
                this.amountInput.setTextColor(Color.parseColor("#000000"));
                amountInput.setText(formatAmount(subscriber.getBalance()) + " " + subscriber.getCurrencyName());
            }

            // Fills amount, amountPay and balance once with an empty payment, so amountPay is 0
            // until the user types.
            updateBalanceText();

            paymentInput.requestFocus();

            paymentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputes on every edit, which keeps amountPay current for the add check
                    // and the request body.
                    updateBalanceText();
                }
            });

            addButton = findViewById(R.id.btnAdd);
            printButton = findViewById(R.id.btnPrint);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //=============
                        //Check the connectivity status
                        ConnectivityManager cm = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                        // Either network type may be absent on a device, so a null NetworkInfo is
                        // treated as not connected; mobile or Wi-Fi in CONNECTED state is enough.
                        NetworkInfo.State mobileConnection = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                        NetworkInfo.State wifiConnection = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                        if ((mobileConnection == NetworkInfo.State.CONNECTED) ||(wifiConnection == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;
                        }
                        //==============
                        if (!connected) { showToast("تأكد من إتصالك بالإنترنت"); return;}
                        // A missing subscriber or an ID of zero or less closes the screen, since
                        // the subscriber can only be picked on the previous screen.
                        if (subscriber == null || subscriber.getID() <= 0) { showToast("عفواً ، قم بإختيـار المشترك من الشاشة السابقة"); finish(); return;}
                        // Relies on amountPay from the last updateBalanceText, so a zero, negative
                        // or empty payment keeps the request from being sent.
                        if(amountPay <= 0 || TextUtils.isEmpty(paymentInput.getText())) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ أقل من أو يساوي الصفر");
                            paymentInput.requestFocus();
                            return;
                        }

                        // Notes are trimmed; an empty field sends an empty string.
                        notes = TextUtils.isEmpty(notesInput.getText())? "" : notesInput.getText().toString().trim();

                        (new LoadJSONAdd()).execute("");
                    }
                    catch(Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, ActivityPrintDelegateBill.class);
                        // Values pass to the print screen through its static fields, set before
                        // startActivity; the number field holds the saved ID once a save has
                        // worked.
                        ActivityPrintDelegateBill.subscriber = subscriber;
                        ActivityPrintDelegateBill.theDate = dateInput.getText().toString();
                        ActivityPrintDelegateBill.theNumber = numberInput.getText().toString();
                        ActivityPrintDelegateBill.amount = amount;
                        ActivityPrintDelegateBill.amountPay = amountPay;
                        ActivityPrintDelegateBill.balance = balance;

                        startActivity(intent);
                    }
                    catch(Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
        }
        catch(Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Runs the save: a progress dialog first, the JSONClass created on the worker thread, then the
     * request built and sent from onPostExecute on the UI thread.
     */
    private class LoadJSONAdd extends AsyncTask<String, String, String> {

        /**
         * The default value is returned unchanged unless creating JSONClass throws; onPostExecute
         * ignores the result and the server reply later replaces it.
         */
        String response = "anwar";

        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user can't dismiss it while the request runs; each path in
            // the callback calls hideProgress.
            showProgress(context, "جاري إضافة سند تحصيل المشترك " + subscriber.getSubName() + " ...", false);
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                // Created once and reused for later requests from this screen.
                if (jsonServer == null)
                    jsonServer = new JSONClass(context);

            } catch (Exception ex) {

                response = "There's an error, that's all I know right now.. :\n" + ex.getMessage();

            }
            return response;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject();

                try {
                    json.put("userID", "" + MainActivity.user.getAccountID());
                    json.put("pID", paymentId);//1
                    json.put("code", code);//2
                    json.put("userInfo", "" + MainActivity.user.getUserInfo());//3

                    json.put("theDate", dateInput.getText().toString().trim());//4
                    json.put("subscriberID", subscriber.getID());//5
                    json.put("subscriberName", subscriber.getSubName());//6
                    json.put("subscriberAccountID", subscriber.getAccountID());//7
                    json.put("amount", amount);//8
                    json.put("amountPay", amountPay);//9
                    // Sends the remaining debt as a positive number, or 0 when the payment covers
                    // it: a balance of -300 sends 300 and a balance of 100 sends 0.
                    json.put("balance", (balance < 0? (balance * -1) : 0));//10
                    json.put("currancyID", subscriber.getCurrencyID());//11
                    json.put("currencyName", subscriber.getCurrencyName());//12
                    json.put("notes", notes);//13
                } catch (Exception ex) {
                    {
                        hideProgress();
                        showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        return;
                    }
                }
                try {

                    // The "ASNR" suffix is both the endpoint name and the key of the record array
                    // in the reply.
                    String url = MainActivity.url + "ASNR";

                    jsonServer.AnServerData(Request.Method.POST, url, json, new JSONClass.VolleyCallback() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override

                        public void onSuccessResponse(String response) {
                            try {
                                try {
                                    LoadJSONAdd.this.response = response;
                                    // The reply must be a JSON object whose "ASNR" value is a JSON
                                    // array in string form; anything else lands in the catch
                                    // below.
                                    JSONObject obj = new JSONObject(response);
                                    records = new JSONArray();
                                    records = new JSONArray(obj.getString("ASNR"));
                                }
                                catch (JSONException e) {
                                    // A reply that isn't JSON but holds the unauthorized-access
                                    // text sends the user back to login; other text is shown,
                                    // unless it contains the server URL.
                                    if (response.contains("دخول غير مصرح")) {
                                        hideProgress();
                                        redirectToLogin();
                                    }
                                    else {
                                        showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + (response.toString().contains(MainActivity.url)? "" : "\n" + response));
                                    }
                                    // hideProgress is guarded by a null check, so calling it again
                                    // after the call above does nothing.
                                    hideProgress();
                                    return;
                                }
                                catch(Exception ex) {
                                    showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                    hideProgress();
                                    return;
                                }
                                // The loop keeps only the last record's ID and notes; an empty
                                // array leaves paymentId and lastNotes as they were, at -1 and ""
                                // on the first save.
                                successCount = records.length();
                                for(int i = 0; i < records.length(); i++) {
                                    currentRecord = records.getJSONObject(i);
                                    paymentId = currentRecord.getLong("ID");
                                    lastNotes = currentRecord.getString("notes");
                                }

                                hideProgress();

                                // Checked again because the reply can parse as JSON and still
                                // carry the unauthorized text.
                                if (response.contains("دخول غير مصرح")) {
                                    redirectToLogin();
                                    return;
                                }

                                else {

                                    // The dialog opens even when no positive ID came back, showing
                                    // the server's notes or an empty message.
                                    showSendDialog(lastNotes);

                                    // A positive ID means the payment was saved: the number field
                                    // shows it, the payment can't be edited and printing replaces
                                    // adding, which stops the same payment from being sent twice.
                                    if (paymentId > 0) {// تم حفظ السند بنجاح
                                        savedId = paymentId;
                                        numberInput.setText("" + savedId);
                                        paymentInput.setEnabled(false);

                                        addButton.setVisibility(View.GONE);
                                        printButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                showToast(ex.getMessage());
                                hideProgress();
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    hideProgress();
                    showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                }
            } catch (Throwable e) {
                throw e;
            }
        }
    }


    // دالة تهيئة وعرض رسالة الانتظار أو الإنتشار
    private Dialog mDialog;

    /**
     * Keeps the dialog in mDialog so hideProgress can close it; a second call replaces the
     * reference without closing the earlier dialog.
     */
    public void showProgress(Context ctx, String message, boolean cancelabel) {
        mDialog = new Dialog(ctx);
        // no tile for the dialog
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView txt = mDialog.findViewById(R.id.progress_text);
        txt.setText(message);


        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelabel);
        mDialog.setCanceledOnTouchOutside(cancelabel);
        mDialog.show();
    }

    // دالة إخفاء رسالة الانتظار أو الإنتشار
    public void hideProgress() {
        // Clearing the reference makes repeated calls harmless.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Opens the login screen through an implicit intent action rather than a class, so it depends
     * on a matching intent filter being declared.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            // Scene transition options need API 21; older devices start the login screen without
            // an animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else {
                startActivity(intent);
            }
        }
        catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
}
