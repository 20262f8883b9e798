/*
 * Lets a user record one meter reading for the subscriber set in the static `subscriber` field,
 * work out consumption and amount, send the bill to the server and then open a print screen.
 * onCreate fills the header from that subscriber and sets today's date. It also recalculates the
 * totals on every edit of the current reading. The add button checks connectivity and the reading,
 * then runs LoadJSONAdd. That task shows a progress dialog, creates the JSONClass helper, posts
 * the bill fields, and on a returned positive ID locks the reading and swaps the add button for
 * print.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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


public class ActivitySubscriberBill extends AppCompatActivity {
    Context context;
    ActionBar actionBar;
    /**
     * Must be assigned by the launching screen before this activity starts; onCreate dereferences
     * it at once, and if it is null the outer catch skips all remaining setup.
     */
    public static Subscriber subscriber;
    EditText numberText,lastReadText,currentReadText, consumptionText, totalText,notesText,dateText;
    ImageView dateImage;
    TextView pendingText,counterText,titleText;
    String pendingId ="";
    /**
     * Holds the bill ID returned by the server after a successful submit; stays -1 until then.
     */
    long selectedId = -1;
    /**
     * Written by calculateConsumption on each edit; validation, the POST body and the print
     * hand-off use these numbers rather than re-reading the text fields.
     */
    double currentRead = 0,consumption = 0,totalAmount = 0;
    String notes="";
    boolean isConnected = false;
    long code = -1;
    /**
     * Sent as pID; -1 until a server reply sets it to the ID of the last returned record.
     */
    long pendingIdValue = -1;
    private int successCount = 0;
    String responseNotes ="";
    Button addButton,printButton;
    JSONObject lastResponse = null;
    JSONArray responseArray;
    JSONObject currentRecord;
    JSONClass serverData;
    String title="";
    ImageView backImage,clearImage,searchImage;
    AutoCompleteTextView searchText;
    Boolean searchMode = false;
    private Calendar calendar;
    /**
     * month and month2 are 1-based (January = 1), unlike Calendar, so onCreateDialog subtracts one
     * before building the picker.
     */
    private int year, month, day,year2,month2,day2;
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_bill);
        try
        {
            context = this;
            title = context.getString(R.string.bill);
            setTitle(title);
            // Must run after context is assigned, because setupActionBar inflates its view through
            // the context field.
            setupActionBar(false,false);
            //حذف الاكشن بار
            try{ getActionBar().hide(); }catch (Exception ex) { }
            try{ getSupportActionBar().hide(); } catch (Exception ex) { }
            counterText = findViewById(R.id.txtActivity_title);
            // The subscription amount goes through formatNumber, so 1500.5 appears as "1,500.5".
            counterText.setText("المشتركـ : " + subscriber.getSubName() +"\n" +
                                "رقم العداد : " + subscriber.getMeterName() + "\n" +
                                "مبلغ الإشتراكـ : "+  formatNumber(subscriber.getSubAmount()) );
                numberText = findViewById(R.id.eTxtTheNumber);
        lastReadText = findViewById(R.id.eTxtLastRead);
        currentReadText = findViewById(R.id.eTxtCurrentRead);
        consumptionText = findViewById(R.id.eTxtConsumption);
        totalText = findViewById(R.id.eTxtTotal);
        notesText = findViewById(R.id.eTxtNotes);
        dateText = findViewById(R.id.eTxtDate1);
        dateImage = findViewById(R.id.imgDate);
        dateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                // With managed dialogs, onCreateDialog builds the picker on first use only.
                showDialog(DATE_DIALOG_ID);
                }
                catch (Exception ex) { showToast(ex.getMessage());  }
            }
        });
        try
        {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            // Calendar months are 0-based, so March (2) becomes 3 here; year2, month2 and day2
            // keep a copy of the starting date.
            month = month + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            year2 = year;month2 = month;day2 = day;
            updateDateField();
        }
        catch (Exception ex) { showToast(ex.getMessage()); }
        lastReadText.setText("" + subscriber.formatAmount(subscriber.getLastRead()));
        currentReadText.requestFocus();
        // Every edit recalculates; an empty field gives a reading of 0, so consumption shows as
        // minus the last read until digits are typed.
        currentReadText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateConsumption();
            }
        });

        addButton = findViewById(R.id.btnAdd);
        printButton = findViewById(R.id.btnPrint);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                ConnectivityManager cn= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only mobile or Wi-Fi in the CONNECTED state counts as online; any other network
                // type leaves isConnected false.
                if ((cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                        (cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                    isConnected = true;
                } else {
                    isConnected= false;
                }
                if (!isConnected)
                {
                    showToast("تأكد من إتصالك بالإنترنت");
                }
                else
                {
                    // Without a valid subscriber the screen closes, because every later step reads
                    // subscriber fields.
                    if (subscriber == null || subscriber.getID() <= 0)
                    {
                        showToast("عفواً ، قم بإختيـار المشترك من الشاشة السابقة");
                        finish();
                    }
                    else
                    {
                        // currentRead comes from calculateConsumption, so a zero or negative
                        // reading is rejected along with an empty field.
                        if (currentRead <= 0 || TextUtils.isEmpty(currentReadText.getText()))
                        {
                            showToast("عفواً ، قم بإدخـال القراءة الحالية");
                            currentReadText.requestFocus();
                        }
                        else
                        {
                            // An equal reading passes, which sends zero consumption and a zero
                            // amount.
                            if(currentRead<subscriber.getLastRead())
                            {
                                showToast("عفواً ، لا يمكن أن تكون القراءة الحالية أقل من القراءة السابقة");
                                currentReadText.requestFocus();
                            }
                            else
                            {
                                notes = TextUtils.isEmpty(notesText.getText()) ? "" : notesText.getText().toString().trim();
                                // The string argument is ignored by doInBackground.
                                new LoadJSONAdd().execute("");
                            }
                        }
                    }
                }
                }
                catch (Exception ex) { showToast(ex.getMessage()); }
            }
        });
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                    // The print screen gets its data through static fields, not intent extras. The
                    // date, number, reading and consumption go as displayed text, so consumption
                    // carries grouping commas, while the amount goes as the raw double.
                    Intent intent = new Intent(context,ActivityPrintWaterBill.class);
                    ActivityPrintWaterBill.subscriber = subscriber;
                    ActivityPrintWaterBill.theDate = dateText.getText().toString();
                    ActivityPrintWaterBill.theNumber = numberText.getText().toString();
                    ActivityPrintWaterBill.currentRead = currentReadText.getText().toString();
                    ActivityPrintWaterBill.consumption = consumptionText.getText().toString();
                    ActivityPrintWaterBill.amount = totalAmount;
                    startActivity(intent);
                    }
                    catch (Exception ex) { showToast(ex.getMessage()); }
                }
            });
        }
        catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }
    /**
     * Locale.US fixes '.' as the decimal point and ',' as the grouping mark whatever the device
     * locale. The pattern groups by thousands and keeps up to four decimals, dropping trailing
     * zeros: 1234567.891 gives "1,234,567.891" and 0 gives "0".
     */
    String formatNumber(double amount)
    {
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        myFormatter.applyPattern("#,###.####");
        return myFormatter.format(amount);
    }
    /**
     * Inflates a custom action-bar view with a title, back, clear and search icons; the two flags
     * show or hide the clear and search icons, and onCreate passes false for both.
     */
    void setupActionBar(Boolean showClear,Boolean showSearch)
    {
        try
        {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v =  inflator.inflate(R.layout.an_actionbar_search, null);
            titleText =  v.findViewById(R.id.txtTitle);
            titleText.setText(title);
            searchText = v.findViewById(R.id.eTxtSearch);
            backImage = v.findViewById(R.id.imgB);
            clearImage = v.findViewById(R.id.imgR);
            searchImage = v.findViewById(R.id.imgSearch);
            clearImage.setVisibility(showClear ? View.VISIBLE : View.GONE);
            searchImage.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            // The same white filter tints all three icons, whatever colours their drawables have.
            int color = context.getResources().getColor(R.color.white);
            backImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            clearImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips between showing the title and showing the search field, and
                    // swaps the icon to match.
                    searchMode = !searchMode;
                    if (searchMode)
                    {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchText.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                    }
                    else
                    {  searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchText.setVisibility(View.GONE);
                    }
                }
            });
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The custom view replaces the bar's content, but onCreate hides the bar right after
            // this call.
            actionBar.setCustomView(v);
            }
        catch (Exception ex)
        {  showToast(ex.getMessage());   }
    }
    /**
     * Parses the current reading and derives consumption = reading − last read and total =
     * consumption × subscriber.getAmount(). With a last read of 120, a reading of 150 and a price
     * of 2.5, consumption is 30 and the total is 75. Input that is not a number, such as ".",
     * throws inside parseDouble before any field is set, so the previous values stay and a toast
     * is shown.
     */
    void calculateConsumption()
    {
        try {
        double reading;
        reading = currentReadText.getText().equals("") == false && TextUtils.isEmpty(currentReadText.getText().toString()) == false ? Double.parseDouble(currentReadText.getText().toString()) : 0;
        currentRead = reading;
        // subscriber.getAmount() acts as the unit price; the same value is posted as waterPrice.
        consumption = reading - subscriber.getLastRead();
        totalAmount = consumption * subscriber.getAmount();
        consumptionText.setText(formatNumber(consumption));
        totalText.setText(formatNumber(totalAmount));
        }
        catch (Exception ex) { showToast("Calculate Error :\n" + ex.getMessage()); }
    }
    /**
     * Shows a long toast with a custom layout, centred vertically; if inflating that layout fails,
     * a plain toast shows the error text instead.
     */
    void showToast(String text)
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToast = view.findViewById(R.id.txtToastMsg);
            txtToast.setText(text);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        }
        catch (Exception ex) { Toast.makeText(context,"Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }
    /**
     * Opens the login screen through an implicit intent by action string; this activity is not
     * finished. On Lollipop and later it adds a scene transition and slide animations.
     */
    void redirectToLogin()
    {
        try
        {
            showToast("عفواً \u060C " + "دخول غير مصرح به \u060C " + "يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ActivitySubscriberBill.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else
            {   startActivity(intent);  }
        }
        catch (Exception ex)
        {   showToast(ex.getMessage());  }
    }
    //date picker dialog ids
    static final int DATE_DIALOG_ID = 999;
    static final int TIME_DIALOG_ID = 888;
    /**
     * Both known IDs open the same date picker at the stored date, with month converted back to
     * 0-based; any other ID returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == DATE_DIALOG_ID)
        {
            return new DatePickerDialog(ActivitySubscriberBill.this, myDateListener, year, (month-1), day);
        }
        else  if (id == TIME_DIALOG_ID)
        {
            return new DatePickerDialog(ActivitySubscriberBill.this, myDateListener, year, (month-1), day);
        }
        return null;
    }
    /**
     * Stores the picked date with a 1-based month and writes it as year-MM-dd, zero-padding single
     * digits, so month index 2 and day 5 become "-03-05".
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth + 1;
            day = selectedDay;
            dateText.setText(new StringBuilder().append(year).append("-").append(((month <= 9) ? ("0" + month) : (month))).append("-").append((day <= 9) ? ("0" + day) : (day)).toString());
           }
    };
    /**
     * Uses the same year-MM-dd format as the picker listener; onCreate calls it to show today's
     * date at startup.
     */
    void updateDateField()
    {
        dateText.setText(new StringBuilder().append(year).append("-").append(((month <= 9) ? ("0" + month) : (month))).append("-").append((day <= 9) ? ("0" + day) : (day)).toString());
    }
    //show add dialog
    AlertDialog alertDialog = null;
    /**
     * Shows a non-cancelable dialog with the server's message. Only OK closes it, and the share
     * icon sends the app name plus the message as plain text through a chooser. The alertDialog
     * field is replaced on each call so the OK listener cancels the latest dialog. Any failure is
     * swallowed silently.
     */
    void showAlertDialog(String messages)
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessages = view.findViewById(R.id.txtMessage);
            Button btnOk = view.findViewById(R.id.btnOK);
            ImageView imgSend = view.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)+"\n"+messages);
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    }
                    catch (Exception ex)
                    {  showToast(ex.getMessage());  }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
            txtMessages.setText(messages);
            alertDialogBuilder.setView(view);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex) { }
    }
    //Progress Dialog
    private Dialog mDialog;
    /**
     * Replaces mDialog with a new title-less progress dialog; cancelable controls both back-press
     * and outside-touch dismissal.
     */
    public void showProgress(Context context,String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }
    /**
     * Clearing the reference after dismiss makes a second call a no-op, which matters because
     * several callback paths call it more than once.
     */
    public void hideProgress() { if (mDialog != null) { mDialog.dismiss();  mDialog = null; } }
    /**
     * Runs in AsyncTask order: onPreExecute shows progress, doInBackground creates the shared
     * JSONClass once, and onPostExecute, on the main thread, builds the request and sends it. The
     * Volley callback then hides progress and updates the screen.
     */
    private class LoadJSONAdd extends AsyncTask<String, String, String>
    {
        String response = "response";
        protected String doInBackground(String... args)
        {
            // onPostExecute does not read the returned string; if serverData is still null, the
            // send call throws and the outer catch hides progress and shows the error.
            try { if (serverData == null){serverData = new JSONClass(context);} } catch (Exception e) { response = "There's an error, that's all I know right now.. :\n" + e.getMessage();   }
            return response;
        }
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String taskResult) {
            try {
                JSONObject params = new JSONObject();
                // userID and userInfo come from the logged-in MainActivity.user and go with every
                // submission.
                params.put("userID", "" + MainActivity.user.getAccountID());
                params.put("pID", pendingIdValue);
                params.put("code",code);
                params.put("userInfo", "" + MainActivity.user.getUserInfo());
                params.put("theDate", dateText.getText().toString().trim());
                params.put("subscriberID",subscriber.getID());
                params.put("subscriberName",subscriber.getSubName());
                params.put("subscriberAccountID",subscriber.getAccountID());
                params.put("meterID",subscriber.getMeterID());
                params.put("meterName",subscriber.getMeterName());
                params.put("subAmount", subscriber.getSubAmount());
                params.put("waterLastRead",subscriber.getLastRead());
                // Reading, consumption and amount are the values last computed by
                // calculateConsumption, not the text shown on screen.
                params.put("waterCurrentRead",currentRead);
                params.put("waterConsumption",consumption);
                params.put("waterPrice", subscriber.getAmount());
                params.put("currencyID",subscriber.getCurrencyID());
                params.put("currencyName",subscriber.getCurrencyName());
                params.put("waterAmount",totalAmount);
                params.put("notes", notes);
                // The endpoint is the base URL plus "AB"; the reply is expected to hold an "AB"
                // key whose value is a JSON array in string form.
                String url = MainActivity.url + "AB";
                serverData.AnServerData(Request.Method.POST, url, params, new JSONClass.VolleyCallback()
                {
                    @SuppressLint("ClickableViewAccessibility")
                    public void onSuccessResponse(String result)
                    {
                        try
                        {
                            response = result;
                                try {
                                // A body that is not JSON or has no "AB" key lands in the
                                // JSONException branch. Containing the same phrase redirectToLogin
                                // shows sends the user to login; otherwise a generic error
                                // appears, with the raw body appended unless it contains the base
                                // URL.
                                JSONObject lastResponse = new JSONObject(response);
                                responseArray = new JSONArray();
                                responseArray = new JSONArray(lastResponse.getString("AB"));
                                }
                                catch (JSONException ex)
                                {
                                    if (response.contains("دخول غير مصرح")) { hideProgress();redirectToLogin(); }
                                    else{showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" +
                                            (!response.toString().contains(MainActivity.url) ? "\n" + response : "")); }
                                    hideProgress();
                                    return;
                                }
                                catch (Exception ex) { showToast("Exception Error :\n Convert Data Error  : \n---_"+ex.getMessage()+"_msg---");  hideProgress(); return; }
                            // Only the last record counts: for [{ID:5},{ID:7}] pendingIdValue ends
                            // as 7. An empty array leaves the previous ID and notes unchanged, and
                            // a record missing "ID" or "notes" throws into the outer catch.
                            successCount = responseArray.length();
                            for (int i = 0; i < responseArray.length(); i++)
                            {
                                currentRecord = responseArray.getJSONObject(i);
                                pendingIdValue = currentRecord.getLong("ID");
                                responseNotes = currentRecord.getString("notes");
                            }
                            hideProgress();
                            // The phrase check runs again even after the reply parsed as JSON.
                            if (response.contains("دخول غير مصرح")) { redirectToLogin(); }
                            else
                            {
                                // The dialog shows the notes even when no positive ID came back,
                                // so the server's reason is visible on a rejected bill.
                                showAlertDialog(responseNotes);
                                // A positive ID locks the reading and replaces add with print, so
                                // the same reading cannot be posted twice from this screen.
                                if(pendingIdValue > 0)
                                {
                                    selectedId = pendingIdValue;
                                    numberText.setText("" + selectedId);
                                    currentReadText.setEnabled(false);
                                    addButton.setVisibility(View.GONE);
                                    printButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        catch (Exception ex) { showToast(ex.getMessage());   hideProgress();  }
                    }
                });
            }
            catch (Exception ex)  {  hideProgress();  showToast("Error onPostExecute :\n"+ex.getMessage().toString());   }
        }
        protected void onPreExecute()
        {
            // The progress dialog cannot be cancelled, so the user waits until a callback path
            // calls hideProgress.
            showProgress(context, "جاري إرسال قراءة عداد المشترك "+subscriber.getSubName()+" ...", false);
        }
    }
}
