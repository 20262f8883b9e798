/*
 * Runs a screen that transfers an amount to an account: it checks the form, posts it as JSON to
 * the server, and shows the reply in a custom alert. Two AsyncTask subclasses drive the two server
 * calls, a beneficiary lookup on path "SN" and the transfer on path "SDM". Each one creates the
 * shared JSONClass client in doInBackground if it is still null, then sends the request from
 * onPostExecute and handles the reply in a callback. Fields carry state between these steps:
 * paymentId and code go out with every request, paymentId is then overwritten from the reply, and
 * message holds the text that is shown. The static isCustomer flag, read when the screen is built,
 * hides the beneficiary row and changes the isCustomer value that is sent.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivitySimpleTie extends AppCompatActivity {
    ActionBar actionBar;
    AutoCompleteTextView currencyInput;
    TextView titleText;
    EditText amountInput, accountPhoneInput, notesInput, codeTiesInput;
    ImageView backButton, resetButton, searchButton, accountSearchButton;
    AutoCompleteTextView searchInput ;
    Button sendButton ;
    private ProgressDialog pDialog;

    Context context;
    AlertDialog infoDialog;

    /**
     * The value -1 marks "not set yet". paymentId and code go out as "pID" and "code" in both
     * requests. Each reply overwrites paymentId with its items' IDs, and resetForm sets both back
     * to -1.
     */
    long selectedId = -1, code = -1, paymentId = -1;
    /**
     * Set again on every lookup or send click, just before it is tested, so an old value never
     * decides a request.
     */
    boolean connected = false;
    /**
     * amount is parsed from the amount field on send and posted as "Amount". mcAmount gets the
     * same value.
     */
    private double amount , mcAmount ;
    private long currencyID ;
    /**
     * Updated when a currency suggestion is clicked. The transfer request posts a constant
     * currency ID and name instead of this field.
     */
    private String currencyName = "" ;
    /**
     * Text shown to the user after a reply. It is either the raw reply body or the "notes" of the
     * last item in the reply.
     */
    String message="" ;
    private String accountPhone, notes ;
    /**
     * Length of the most recently parsed reply array, so it is zero or more.
     */
    private int successCount = 0 ;
    /**
     * The progress dialog that is actually on screen. showProgress assigns it, and hideProgress
     * dismisses it and sets it to null.
     */
    private Dialog mDialog;


    /**
     * Created by whichever task runs first and reused by every later request from this activity.
     */
    JSONClass jsonClient ;
    JSONObject currentItem ;
    /**
     * Shared by both tasks and replaced by each successful parse, so it only ever holds the latest
     * reply.
     */
    JSONArray itemsArray;
    /**
     * Static, so its value outlives this activity instance. It defaults to true, which means the
     * customer layout with no beneficiary field.
     */
    public static boolean isCustomer = true ;
    /**
     * Static and overwritten in onCreate just before setupActionBar copies it into the title view.
     */
    public static String title = "" ;
    /**
     * Flipped by the action bar search icon. True means the search box is showing in place of the
     * title.
     */
    Boolean searchOpen = false ;


    public static String[] currencies;

    RelativeLayout searchLayout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything after this call is inside one try block, so if one step throws, the rest of
        // the setup is skipped and only a toast reports it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tie);

        try{
            context = this ;
            title = "تحويل مبلغ إلى حساب ";
            // setupActionBar must run before the listeners below because it assigns backButton and
            // resetButton. It reads context, so context has to be set on the line above first.
            // Both flags are false, so the reset and search icons start hidden.
            setupActionBar(false, false);

            // Search Layout
            searchLayout = findViewById(R.id.linearSearch);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        resetForm();
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            // A plain info dialog that only the user can dismiss. Its OK listener is empty, and
            // because AlertDialog buttons dismiss on click, pressing OK just closes it.
            infoDialog = new AlertDialog.Builder(this).create();
            infoDialog.setCancelable(false);
            infoDialog.setTitle("معلومات تحويل المبلغ");
            infoDialog.setIcon(R.mipmap.ic_launcher);
            infoDialog.setButton("موافق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            // Search Client Button
            accountSearchButton = findViewById(R.id.imgSearch) ;
            // This listener reads accountPhoneInput only when clicked. By then onCreate has
            // assigned the field further down, so the order of setup here does not matter for it.
            accountSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // check if there's internet connection ...
                        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Either the mobile network or wifi being connected counts as online.
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
                            connected = true ;
                        else
                            connected = false;
                        if(!connected){
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // A beneficiary number made only of spaces counts as empty after trim and
                        // stops the lookup.
                        if(accountPhoneInput.getText().toString().trim().equals("")){
                            showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                            return;
                        }

                        accountPhone = accountPhoneInput.getText().toString().trim();
                        // accountPhone has to be assigned before the task starts, because the task
                        // reads the field when it builds the request in onPostExecute.
                        new LoadJSONSearch().execute("");



                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

            // InputTexts
            accountPhoneInput = findViewById(R.id.eTxtAccountPhone);
            amountInput = findViewById(R.id.eTxtAmount);
            notesInput = findViewById(R.id.eTxtNotes);
            codeTiesInput = findViewById(R.id.eTxtCodeTies);
            // The code field starts hidden, and resetForm hides it again.
            codeTiesInput.setVisibility(View.GONE);
            // For customers the amount field keeps focus. Otherwise focus moves to the beneficiary
            // field in the branch below.
            amountInput.requestFocus();

            // Customers get no beneficiary field or search row. Everyone else sees both, and the
            // send handler then requires the number.
            if(isCustomer) {
                accountPhoneInput.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
            } else{
                accountPhoneInput.setVisibility(View.VISIBLE);
                accountPhoneInput.requestFocus();
                searchLayout.setVisibility(View.VISIBLE);
            }

            // List Currency
            currencyInput = findViewById(R.id.acTxtCurrency);
            // A threshold of 1 lets suggestions appear after a single typed character.
            currencyInput.setThreshold(1);

            // The only thing a selection does is record the chosen text in currencyName.
            currencyInput.setOnItemClickListener(currencyItemClickListener);

            // This fires on both gaining and losing focus; the dropdown opens only on gaining it.
            currencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b)
                        currencyInput.showDropDown();
                }
            });

            // Send Button
            sendButton = findViewById(R.id.btnSendSimpleTie);
            // Checks are run in this order: connectivity, beneficiary (non-customers only), empty
            // amount, number format, zero, and negative. The first one that fails shows a toast
            // and stops the send.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // check if there's internet connection ...
                        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
                            connected = true ;
                        else
                            connected = false;
                        if(!connected){
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }
                        // Customers have no beneficiary field, so only others must fill it in.
                        if(!isCustomer && accountPhoneInput.getText().toString().trim().equals("")){
                            showToast("عفواً ، قم بإدخـال رقم حساب المستفيد");
                            return;
                        }

                        // Account phone is set
                        accountPhone = accountPhoneInput.getText().toString().trim();

                        if(amountInput.getText().toString().trim().equals("")){
                            showToast("قم بإدخال المبلغ");
                            return;
                        }
                        // Spaces are stripped before parsing, so "1 500" becomes 1500. Text that
                        // is not a number throws NumberFormatException, which the catch below
                        // shows as a toast.
                        amount = Double.parseDouble(amountInput.getText().toString().replace(" ","").trim());
                        if(amount == 0) {
                            showToast("عفواً ، لا يمكن أن يكون المبلغ صفر");
                            return;
                        }
                        if(amount < 0){
                            showToast("عفواً ، لا يمكن أن يكون المبلغ بالسالب");
                            return;
                        }
                        // Amount done
                        mcAmount = amount * 1 ;

                        // An empty notes field sends just the fixed app tag. Notes "rent" are sent
                        // as "rent _ " followed by that tag.
                        notes = (notesInput.getText().toString().trim().equals("")) ? "من التطبيق" : notesInput.getText().toString().trim() + " _ من التطبيق";

                        // The task posts the fields set above (amount, accountPhone, notes), so
                        // they have to be assigned before this call.
                        new LoadJSONSend().execute("");

                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });

        }catch (Exception ex){
            showToast(ex.getMessage());
        }


    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Focus goes to whichever input is visible. When the beneficiary field is GONE
            // (customer mode), focus goes to the amount.
            EditText focusOnV = (accountPhoneInput.getVisibility() == View.GONE) ? amountInput : accountPhoneInput ;
            focusOnV.requestFocus();
    }catch (Exception ex){showToast(ex.getMessage());}
}

    /**
     * Builds the custom action bar and assigns titleText, searchInput, backButton, resetButton and
     * searchButton. If anything in here throws, the error is toasted and any view not yet assigned
     * stays null.
     */
    void setupActionBar(Boolean showReset, Boolean showSearch) {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.an_actionbar_search, null);

            // initialize objects
            titleText = v.findViewById(R.id.txtTitle);
            // The title comes from the static title field, so it has to be set before this method
            // runs.
            titleText.setText(title);

            searchInput = v.findViewById(R.id.eTxtSearch);
            backButton = v.findViewById(R.id.imgB);
            resetButton = v.findViewById(R.id.imgR);
            searchButton = v.findViewById(R.id.imgSearch);

            resetButton.setVisibility(showReset ? View.VISIBLE : View.GONE);
            searchButton.setVisibility(showSearch ? View.VISIBLE : View.GONE);

            // One white filter is applied to all three icons so they look alike on the bar.
            int color = context.getResources().getColor(R.color.white);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            resetButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Each tap toggles between the title and the search box and swaps the icon to match.
            // Opening the box also moves focus into it.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchOpen = !searchOpen;
                    if(searchOpen) {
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

            // The view is attached only after it is fully set up.
            actionBar.setCustomView(v);

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }
    /**
     * Stores the text of the clicked suggestion, using the adapter item's toString.
     */
    private AdapterView.OnItemClickListener currencyItemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            currencyName = adapterView.getItemAtPosition(i).toString();
        }
    };

    // Custom Alert ...
    AlertDialog alertDialog = null;

    /**
     * Builds a new non-cancelable custom alert each time it is called. The dialog can share the
     * message through the system share chooser. Any exception here is swallowed without a message.
     */
    void showAlert(String msg){
        try {
            // The OK listener below reads this field when it is clicked, not a local copy. So it
            // closes whichever dialog this field points to at that moment.
            alertDialog = null;
            // Initialize Alert ..
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            // get layout view ...
            LayoutInflater inflator = getLayoutInflater();
            View alertLayout = inflator.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView tv = alertLayout.findViewById(R.id.txtMessage);
            Button btn = alertLayout.findViewById(R.id.btnOK);
            ImageView imgShare = alertLayout.findViewById(R.id.imgSend);

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the app name, then a newline, then the message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    }catch (Exception ex){
                        showToast(ex.getMessage());
                    }
                }
            });


            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            tv.setText(msg);

            alertBuilder.setView(alertLayout);
            alertDialog = alertBuilder.create();

            // Back presses and outside taps do not close it; only the OK button does.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception ex){
        }
    }

    // Reset Form ...
    void resetForm(){
        // Sets the lookup and payment identifiers back to -1 so the next request starts without
        // earlier reply IDs. It then clears the three text fields and hides the code field. The
        // currency text is left as it is.
        paymentId = -1 ;
        code = -1 ;

        accountPhoneInput.setText("");
        amountInput.setText("");
        notesInput.setText("");
        codeTiesInput.setVisibility(View.GONE);
    }



    /**
     * Shows the message in a custom centered layout for the long duration. If building that view
     * fails, it falls back to a plain system toast that shows the error text.
     */
    void showToast(String message){
        try {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView tvToast = v.findViewById(R.id.txtToastMsg);
            tvToast.setText(message);
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v);
            toast.show();
        }catch (Exception ex){
            Toast.makeText(getBaseContext(),"Show Toast Error :\n"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the unauthorized toast and opens the login screen by its action string. This activity
     * is not finished here, so it stays on the back stack.
     */
    void redirectToLogin(){
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent mainIntent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            // On API 21 and above the start uses a scene transition bundle plus a slide animation.
            // Older versions start the login screen with no animation options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(mainIntent, ActivityOptions.makeSceneTransitionAnimation(ActivitySimpleTie.this).toBundle());
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(mainIntent);
            }
        }catch (Exception ex){
            showToast(ex.getMessage());
        } }

    // Inner Class For 1 Query
    // LoadJSONSearch Class
    private class LoadJSONSearch extends AsyncTask<String, String, String> {
        /**
         * doInBackground only makes sure the client exists. The real request is sent from
         * onPostExecute on the main thread, and its reply is handled in the callback. The result
         * string is null unless creating the client failed.
         */
        String searchResult = null;
        JSONObject searchResponse = null ;

        @Override
        protected void onPreExecute() {
            // pDialog is configured but not shown here. The spinner the user sees is mDialog from
            // showProgress, which hideProgress dismisses.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من بيانات رقم حساب المستفيد...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري التحقق من بيانات رقم حساب المستفيد...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try{
                if(jsonClient == null) jsonClient = new JSONClass(context);

            }catch (Exception ex){
                // On failure the error text becomes the result. onPostExecute stores it, but still
                // goes on to build and send the request.
                searchResult = "There's an error, that's all I know right now.. :\n"+ex.getMessage();
            }

            return searchResult ;
        }

        @Override
        protected void onPostExecute(String dataResult) {
            try{
                searchResult = dataResult;

                // Sending params ...
                JSONObject jsonData = new JSONObject();
                // MainActivity.user has to be non-null. Otherwise this line throws, and the outer
                // catch dismisses the progress and shows a toast.
                jsonData.put("userID", ""+MainActivity.user.getAccountID());
                jsonData.put("pID", paymentId);
                jsonData.put("code", code);
                jsonData.put("accountNo",accountPhone);
                jsonData.put("userInfo",""+MainActivity.user.getUserInfo());

                // The endpoint is the base URL with "SN" appended to it.
                String urlSN = MainActivity.url + "SN";
                jsonClient.AnServerData(Request.Method.POST, urlSN, jsonData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        searchResult = result;
                        try{
                            // The reply must be a JSON object whose "SN" entry parses as a JSON
                            // array. Anything else falls into one of the catch blocks below.
                            searchResponse = new JSONObject(searchResult);
                            itemsArray = new JSONArray();
                            itemsArray = new JSONArray(searchResponse.getString("SN"));
                        } catch (JSONException e)
                        {
                            try {
                                // A reply that is not JSON is checked for the unauthorized phrase,
                                // which sends the user to login. Any other such reply gets a
                                // generic retry toast.
                                if(searchResult.contains("دخول غير مصرح"))

                                    redirectToLogin();
                                else

                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch(Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                            }
                            return ;

                        }
                        catch (Exception exc ) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exc.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                            }
                            return;
                        }
                        try{

                            // From here on the reply parsed as an array with zero or more items.
                            successCount = itemsArray.length();
                            // An empty array means the server sent no items. The raw response is
                            // then treated as the message, and it is checked for the unauthorized
                            // phrase before being shown, once.
                            if(itemsArray.length() <= 0 ) {
                                message = searchResult;
                                if(message.toString().replace("\n"," ").contains("دخول غير مصرح"))
                                    redirectToLogin();
                                else
                                    showAlert(message);
                                // This early return closes only the custom progress dialog.
                                hideProgress();
                                return ;
                            }
                            // Only the last item counts. For items with IDs 7 then 9, paymentId
                            // ends as 9 and message comes from the second item's notes.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                paymentId = currentItem.getLong("ID");
                                message = currentItem.getString("notes") ;
                            }
                            // The phrase is checked after newlines are turned into spaces, so a
                            // phrase split across lines still matches.
                            if(message.toString().replace("\n"," ").contains("دخول غير مصرح")) {
                                hideProgress();
                                redirectToLogin();
                                return ;
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            // The alert shows the last item's notes, which is what the server said
                            // about the looked-up account.
                            showAlert(message);

                        }catch (Exception ex){

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            showToast("Error onPostExecute :\n"+ex.getMessage().toString());
                        }

                    }
                });

            }catch (Exception ex){
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();

                showToast("Error onPostExecute :\n"+ex.getMessage().toString());
            }
        }
    }

    // LoadJSONSend Class
    private class LoadJSONSend extends AsyncTask<String, String, String> {
        /**
         * Works the same way as the lookup task, but sends the transfer to "SDM". A reply whose
         * message contains the success phrase also clears the form.
         */
        String sendResult = null;
        JSONObject sendResponse = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري تحويل المبلغ...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري تحويل المبلغ...", false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                if (jsonClient == null) jsonClient = new JSONClass(context);

            } catch (Exception ex) {
                sendResult = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }

            return sendResult;
        }

        @Override
        protected void onPostExecute(String dataResult) {
            try {
                sendResult = dataResult;

                // Sending params ...
                JSONObject jsonData = new JSONObject();
                jsonData.put("userID", ""+MainActivity.user.getAccountID());
                jsonData.put("pID", paymentId);
                jsonData.put("code", code);
                // The server gets "1" for customer mode and "2" for any other mode.
                jsonData.put("isCustomer", (isCustomer) ? "1" : "2");
                jsonData.put("accountPhone",accountPhone);
                jsonData.put("Amount",amount);
                // The currency ID and name are constants here. The dropdown selection is not sent.
                jsonData.put("currencyID", 1);
                jsonData.put("currencyName", "ريال يمني");
                jsonData.put("notes", notes);
                jsonData.put("userInfo",""+MainActivity.user.getUserInfo());

                // The endpoint is the base URL with "SDM" appended to it.
                String urlSDM = MainActivity.url + "SDM";
                jsonClient.AnServerData(Request.Method.POST, urlSDM, jsonData, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        sendResult = result;
                        try {
                            sendResponse = new JSONObject(sendResult);
                            itemsArray = new JSONArray();
                            // Same reply shape as the lookup: an object whose "SDM" entry parses
                            // as a JSON array.
                            itemsArray = new JSONArray(sendResponse.getString("SDM"));
                        } catch (JSONException e)
                        {
                            try {
                                if(sendResult.contains("دخول غير مصرح"))
                                {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى"
                                            +((!sendResult.toString().contains(MainActivity.url)) ? "\n"+sendResult : ""));

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            }catch(Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return ;

                        }
                        catch (Exception exc ) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exc.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                            } catch (Exception ex){
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            }
                            return;
                        }
                        try {

                            // Unlike the lookup, an empty array does not return early. message
                            // then keeps whatever text it held before, and that text is what gets
                            // shown.
                            successCount = itemsArray.length();
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                paymentId = currentItem.getLong("ID");
                                message = currentItem.getString("notes") ;
                            }
                            if(message.toString().replace("\n"," ").contains("دخول غير مصرح")) {
                                hideProgress();
                                redirectToLogin();
                                return ;
                            }

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            // successCount holds an array length, which is never negative, so this
                            // branch always runs once parsing has succeeded.
                            if (successCount >= 0) {
                                showAlert(message);
                                // Only a message containing the success phrase clears the form.
                                // Any other reply leaves the entered values so the user can
                                // correct them and send again.
                                if(message.toString().replace("\n"," ").contains("بنجاح")) {
                                    resetForm();
                                }
                            }


                        } catch (Exception ex) {

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();

                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }

                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();

                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }


    /**
     * Creates and shows a new untitled dialog with the given text. One flag controls both
     * back-button cancel and outside-touch cancel. The new dialog replaces whatever mDialog
     * pointed to.
     */
    public void showProgress(Context context, String strMessage, boolean isCancelable) {


        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView mProgressText = mDialog.findViewById(R.id.progress_text);
        mProgressText.setText(strMessage);

        mProgressText.setVisibility(View.VISIBLE);

        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.show();
    }

    /**
     * Safe to call repeatedly. After the first call mDialog is null, so any later calls do
     * nothing.
     */
    public void hideProgress()
    {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
