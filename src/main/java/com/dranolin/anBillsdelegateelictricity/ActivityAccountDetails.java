/*
 * Fetches an account statement from a server and shows it either as one total row per currency or
 * as detailed entries grouped under currency header rows. The report kind and query filters come
 * from static fields that callers set before starting the activity. onCreate picks a title from
 * rptNo, builds a custom action bar and calls loadData. loadData checks for a mobile or Wi-Fi
 * connection and starts one of two AsyncTasks. Each task creates the shared JSONClass client in
 * the background, then in onPostExecute posts the filters and, from the response callback, fills
 * the list, the debit and credit totals, the record count and a colored balance line.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivityAccountDetails extends AppCompatActivity {
    /**
     * Static, so values set before launch persist across instances; both loaders send them as-is
     * and read them at request time, so a change applies on the next refresh.
     */
    public static String date1,date2;
    /**
     * 1 selects the totals loader and hides linearTitle; any other value selects the detail
     * loader, with 2 getting the detailed title and every other value the all-currencies title.
     */
    public static int rptNo;
    public static Boolean withBalance=false;
    /**
     * Defaults to -1 and is sent unchanged as the request's currencyID.
     */
    public static long currencyID=-1;
    String title = "";
    /**
     * The detail loader resets this to "" and then overwrites it with each record's curN, so after
     * a load it holds the last record's currency, or "" when there are no records.
     */
    public   static  String currencyName="";
    Context context;
    ActionBar actionBar;
    TextView totalDebitView, totalCreditView, countView, balanceView, titleText;
    /**
     * records and currentRecord are shared by both loaders and replaced on each response.
     */
    JSONObject currentRecord;
    JSONArray records;
    ListView listView;
    AutoCompleteTextView searchInput;
    /**
     * Each loader's onPreExecute replaces this; the callbacks dismiss it only when isShowing
     * reports true.
     */
    private ProgressDialog pDialog;
    /**
     * Created lazily in doInBackground and then reused by every later load.
     */
    JSONClass jsonClient;
    /**
     * The row lists are cleared and reused between loads, while new adapters are built around them
     * each time.
     */
    ArrayList<AccountDetails> totalRows;
    AccountDetailsList totalAdapter;
    ArrayList<AccountDetailsB> detailRows;
    AccountDetailsBList detailsAdapter;
    private Dialog mDialog;
    /**
     * Toggled by the search button; true means the search field replaces the title.
     */
    Boolean searchVisible = false;
    /**
     * Cancelled by CancelDialogClickListener.
     */
    AlertDialog cancelDialog=null;
    ImageView backButton,searchButton,refreshButton;
    LinearLayout titleLayout;
    /**
     * Locale.US fixes a comma as the grouping mark and a dot as the decimal mark whatever the
     * device locale; the pattern keeps at most four decimals and drops trailing zeros. For
     * example, 1234567.5 gives "1,234,567.5", 0.123456 gives "0.1235" and -1500 gives "-1,500".
     */
    String formatAmount(double amount) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("#,###.####");
        return df.format(amount);
    }

    /**
     * Must run before anything touches refreshButton, titleText or searchInput, because it is what
     * assigns them; onCreate attaches the refresh listener right after calling it. If
     * getSupportActionBar returns null, the exception is toasted and those fields stay unset.
     */
    void setupActionBar(Boolean refresh,Boolean search) {
        try {
        actionBar = getSupportActionBar();
        // Custom display must be enabled for the view set by setCustomView to appear.
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater li = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.an_actionbar_search, null);
            titleText = v.findViewById(R.id.txtTitle);
            // Copies title at inflation time, so title has to be set before this method runs.
            titleText.setText(title);
        searchInput = v.findViewById(R.id.eTxtSearch);
        backButton = v.findViewById(R.id.imgB);
        refreshButton = v.findViewById(R.id.imgR);
        searchButton = v.findViewById(R.id.imgSearch);
        // The flags only decide visibility; the search click listener is attached either way.
        refreshButton.setVisibility(refresh ? View.VISIBLE: View.GONE);
        searchButton.setVisibility(search?View.VISIBLE: View.GONE);
        int lightColor = context.getResources().getColor(R.color.white);
        // SRC_ATOP tints only the icon's opaque pixels white and keeps its transparent areas.
        backButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);
        searchButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);
 refreshButton.setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);
            searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag first decides which branch runs; opening the search swaps the
                // title for the input and focuses it, and closing it restores the title and the
                // search icon.
                searchVisible = !searchVisible;
                if (searchVisible) {
                    searchButton.setImageResource(R.drawable.canecled);
                    titleText.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();

                } else {
                    searchButton.setImageResource(R.drawable.search_icon);
                    titleText.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.GONE);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Closing the activity returns to whichever screen started it.
                  finish();
              }
          });
        actionBar.setCustomView(v);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Every error path in this class reports through here. It shows a long custom-layout toast
     * centered vertically, and if building that toast throws, it falls back to a plain toast
     * prefixed with the error.
     */
    void showToast(String message) {
        try {
            LayoutInflater li = getLayoutInflater();
            View layout = li.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToast = layout.findViewById(R.id.txtToastMsg);
            txtToast.setText(message);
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
     * Recomputed on every loadData call rather than tracked between calls.
     */
    boolean isOnline = false;

    /**
     * Chooses which loader to run from rptNo. Only mobile and Wi-Fi networks count as online; a
     * network type the device lacks (getNetworkInfo returns null) counts as offline.
     */
    void loadData() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                    (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                isOnline = true;
            } else {
                isOnline = false;
            }
            // Branches on rptNo the same way onCreate picks the title: 1 loads totals and anything
            // else loads details.
            if (isOnline) {
                if (rptNo == 1)
                    new LoadJSONTotal().execute("");
                else
                    new LoadJSONDetails().execute("");
            } else {
                // When offline, no task starts, so the list and totals keep whatever the last load
                // showed.
                showToast("تأكد من إتصالك بالأنترنت");
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Starts the activity registered for this action string after a toast. This activity is not
     * finished, so going back returns here.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent myIntent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            // Scene-transition options exist only from Lollipop on; older devices start the intent
            // plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(myIntent, options.toBundle());
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(myIntent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * The null check and reset make repeated calls harmless, which matters because several error
     * paths call this more than once.
     */
    public   void hideProgress() {
        if (mDialog!=null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Both loaders pass false, so the user cannot dismiss the dialog with back or an outside tap
     * while a request runs.
     */
    public void showProgress(Context context, String text, boolean cancellable) {
        mDialog = new Dialog(context);
        // No title
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = mDialog.findViewById(R.id.progress_text);
        txt.setText(text);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
        mDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        // context must be assigned before setupActionBar, which inflates through it, and before
        // the tasks, which build dialogs and the client from it.
        context = this;
        try {
            titleLayout = findViewById(R.id.linearTitle);
        // Sets title before setupActionBar copies it into the action bar.
        if (rptNo == 1) {
            title = "كشف حسابي" + " _ " + "إجمالي";
            titleLayout.setVisibility(View.GONE);
        } else if (rptNo == 2) {
            title = "كشف حسابي" + " _ " + "تفصيلي";
            } else {
            title = "كشف حسابي" + " _ " + "تفصيلي _ كافة العملات";
            }
        setTitle(title);
        setupActionBar(true, false);
        // Refresh reruns loadData with the current static filters, replacing the list contents on
        // success.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadData();
                } catch (Exception e) {
                    showToast(e.getMessage());
                }

            }
        });
        // These views are looked up before loadData so the response callbacks can write into them.
        listView = findViewById(R.id.lstVUserEntries);
        totalDebitView = findViewById(R.id.txtTotalDebit);
        totalCreditView = findViewById(R.id.txtTotalCredit);
        balanceView = findViewById(R.id.txtBalance);
        countView = findViewById(R.id.txtCountRecords);
        try {
            loadData();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Counts JSON records, not displayed rows; in detail mode the list also holds currency header
     * rows.
     */
    private int successCount = 0;

    /**
     * Loads the per-currency totals report (rptNo 1), one list row per record.
     */
    private class LoadJSONTotal extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب كشف الحساب...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري جلب كشف الحساب" , false);
        }

        /**
         * Only ensures the client exists. It returns null on success or an error text on failure,
         * and onPostExecute shows that text only if building the request then fails.
         */
        protected String doInBackground(String... args) {
            try {
                if (jsonClient == null)
                    jsonClient = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String taskResult) {
            try {
                // The same string is the URL suffix appended to MainActivity.url and the response
                // key that holds the records.
                String method = "DRAB";
                JSONObject accountObj = new JSONObject();
                // Reads the static MainActivity.user; if it is unset, the exception lands in the
                // outer catch below.
                accountObj.put("userID", MainActivity.user.getAccountID());
                accountObj.put("rptNo", rptNo);
                accountObj.put("withBalance", withBalance);
                accountObj.put("currencyID",  currencyID);
                accountObj.put("date1",date1);
                accountObj.put("date2", date2);
                accountObj.put("userInfo", MainActivity.user.getUserInfo());
                String Url = MainActivity.url + method;
                jsonClient.AnServerData(Request.Method.POST, Url, accountObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String Result) {
                        result = Result;
                        try {
                            try {
                                // The response must be a JSON object with a DRAB entry; getString
                                // yields that entry's text, which is then parsed as an array.
                                response = new JSONObject(result);
                                records = new JSONArray();
                                records = new JSONArray(response.getString(method));
                            } catch (JSONException ex) {
                                // A JSONException means the body was not the expected JSON. If the
                                // body contains the unauthorized-access phrase, the user is sent
                                // to login; otherwise a generic server error toast appears. The
                                // return leaves the previous list on screen.
                                if (result.toString().contains("دخول غير مصرح"))
                                    redirectToLogin();
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                // Non-JSON failures toast both the message and the raw body before
                                // returning.
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                showToast("r\n" + result);
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }
                            successCount = records.length();
                            countView.setText("" + successCount);
                            // Clearing keeps the same list instance instead of allocating a new
                            // one on each refresh.
                            if (totalRows == null)
                                totalRows = new ArrayList<AccountDetails>();
                            else
                                totalRows.clear();
                            // Each record must have curN, am, am2, mc and mc2. A missing key
                            // throws into the ex2 catch, after totalRows may already be partly
                            // refilled while the list still shows the old adapter.
                            for (int i = 0; i < records.length(); i++) {
                                currentRecord = records.getJSONObject(i);
                                AccountDetails totAcc = new AccountDetails();
                                totAcc.setCurrencyName(currentRecord.getString("curN"));
                                totAcc.setDebit(currentRecord.getDouble("am"));
                                totAcc.setCredit(currentRecord.getDouble("am2"));
                                totAcc.setMCDebit(currentRecord.getDouble("mc"));
                                totAcc.setMCCredit(currentRecord.getDouble("mc2"));
                                totalRows.add(totAcc);
                            }
                            totalAdapter = new AccountDetailsList(context, totalRows);
                            listView.setAdapter(totalAdapter);
                            // Selecting position getCount scrolls the list to its end.
                            listView.setSelection(totalAdapter.getCount());
                            totalDebitView.setText(formatAmount(totalAdapter.getTotalDebit()));
                            totalCreditView.setText(formatAmount(totalAdapter.getTotalCredit()));
                            // Exactly zero shows the zero-balance text in green. A negative
                            // balance is negated and shown in red after "عليكم", so -250.5 shows
                            // "عليكم 250.5". A positive balance shows green after "لكم". A tiny
                            // remainder such as 0.00001 takes the positive branch and displays
                            // "لكم 0", because formatAmount rounds it to four decimals.
                            double balance = totalAdapter.getBalance();
                            if (balance == 0) {
                                balanceView.setText("0 رصيد صفري");
                                balanceView.setTextColor(Color.parseColor("#00695C"));
                            } else if (balance < 0) {
                                balance *= -1;
                                balanceView.setText("عليكم " + formatAmount(balance));
                                balanceView.setTextColor(Color.parseColor("#D50000"));
                            } else {
                                balanceView.setText("لكم " + formatAmount(balance));
                                balanceView.setTextColor(Color.parseColor("#00695C"));
                            }
                            hideProgress();
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }  catch (Exception ex2) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                showToast(taskResult);
                countView.setText("0");
            }
        }
    }

    /**
     * Loads the detailed report (any rptNo but 1), inserting a currency header row before each run
     * of records that share a currency.
     */
    private class LoadJSONDetails extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري جلب كشف الحساب...");
            showProgress(context, "جاري جلب كشف الحساب" + " ...", false);
        }

        /**
         * Same lazy client creation as the totals task; the result is null unless the constructor
         * threw.
         */
        protected String doInBackground(String... args) {
            try {
                if (jsonClient == null)
                    jsonClient = new JSONClass(context);
            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;

        }

        protected void onPostExecute(String taskResult) {
            try {
                String method = "DRAB";
                JSONObject accountObj = new JSONObject();
                accountObj.put("userID", MainActivity.user.getAccountID());
                accountObj.put("rptNo", rptNo);
                accountObj.put("withBalance", withBalance);
                accountObj.put("currencyID",  currencyID);
                accountObj.put("date1",date1);
                accountObj.put("date2", date2);
                accountObj.put("userInfo", MainActivity.user.getUserInfo());
                String Url = MainActivity.url + method;
                jsonClient.AnServerData(Request.Method.POST, Url, accountObj, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String Result) {
                        result = Result;
                        try {
                            try {
                                response = new JSONObject(result);
                                records = new JSONArray();
                                records = new JSONArray(response.getString(method));
                            } catch (JSONException ex) {
                                if (result.toString().contains("دخول غير مصرح"))
                                    redirectToLogin();
                                else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                showToast("r\n" + result);
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }
                            successCount = records.length();
                            countView.setText("" + successCount);
                            if (detailRows == null)
                                detailRows = new ArrayList<AccountDetailsB>();
                            else
                                detailRows.clear();
                            // cname holds the currency of the current group; the header test
                            // compares each record against it.
                            currencyName = "";
                            String cname = "";
                            // A header is added before the first record and whenever curN differs
                            // from the previous record's. Currencies A, A, B give header A, two A
                            // rows, header B and the B row, five rows in all while the count shows
                            // 3; an order of A, B, A would give three headers.
                            for (int i = 0; i < records.length(); i++) {
                                currentRecord = records.getJSONObject(i);
                                currencyName = currentRecord.getString("curN");
                                // Setting cname here makes the next check match, so the first
                                // record does not get a second header.
                                if (i == 0) {
                                    cname = currentRecord.getString("curN");
                                    AccountDetailsB totAcc = new AccountDetailsB();
                                    totAcc.setDocName("");
                                    totAcc.setTheDate("");
                                    totAcc.setCurrencyName(cname);
                                    // Header rows carry zero amounts and an empty doc name and
                                    // date; only their note and currency name identify them.
                                    totAcc.setDebit(0);
                                    totAcc.setCredit( 0);
                                    totAcc.setMCDebit(0);
                                    totAcc.setMCCredit( 0);
                                    totAcc.setNote("كشف حساب العملة " + cname);
                                    detailRows.add(totAcc);
                                }
                                if (!cname.toString().equals(currencyName)) {
                                    cname = currencyName;
                                    AccountDetailsB totAcc = new AccountDetailsB();
                                    totAcc.setDocName("");
                                    totAcc.setTheDate("");
                                    totAcc.setCurrencyName(cname);
                                    totAcc.setDebit(0);
                                    totAcc.setCredit( 0);
                                    totAcc.setMCDebit(0);
                                    totAcc.setMCCredit( 0);
                                    totAcc.setNote("كشف حساب العملة " + cname);
                                    detailRows.add(totAcc);
                                }
                                // Data rows also require docN, date and n besides the amount keys;
                                // any missing key aborts the loop into the ex2 catch.
                                AccountDetailsB totAcc = new AccountDetailsB();
                                totAcc.setDocName(currentRecord.getString("docN"));
                                totAcc.setTheDate(currentRecord.getString("date"));
                                totAcc.setCurrencyName(currentRecord.getString("curN"));
                                totAcc.setDebit(currentRecord.getDouble("am"));
                                totAcc.setCredit(currentRecord.getDouble("am2"));
                                totAcc.setMCDebit(currentRecord.getDouble("mc"));
                                totAcc.setMCCredit(currentRecord.getDouble("mc2"));
                                totAcc.setNote(currentRecord.getString("n"));
                                detailRows.add(totAcc);
                            }
                            // A new adapter over the reused list; totals and balance come from it
                            // exactly as in the totals task.
                            detailsAdapter = new AccountDetailsBList(context, detailRows);
                            listView.setAdapter(detailsAdapter);
                            listView.setSelection(detailsAdapter.getCount());
                            totalDebitView.setText(formatAmount(detailsAdapter.getTotalDebit()));
                            totalCreditView.setText(formatAmount(detailsAdapter.getTotalCredit()));
                            double balance = detailsAdapter.getBalance();
                            // Same sign handling as the totals task: negatives are shown negated
                            // in red, zero and positives in green.
                            if (balance == 0) {
                                balanceView.setText("0 رصيد صفري");
                                balanceView.setTextColor(Color.parseColor("#00695C"));
                            } else if (balance < 0) {
                                balance *= -1;
                                balanceView.setText("عليكم " + formatAmount(balance));
                                balanceView.setTextColor(Color.parseColor("#D50000"));
                            } else {
                                balanceView.setText("لكم " + formatAmount(balance));
                                balanceView.setTextColor(Color.parseColor("#00695C"));
                            }
                            hideProgress();
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                        }catch (Exception ex2) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                        }
                    }
                });
            } catch (Exception ex) {
                // hideProgress may run twice here, which its null check makes harmless.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                    hideProgress();
                }
                hideProgress();
                countView.setText("0");
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Shares shareText through the system chooser. Both fields are package-visible and must be set
     * by whoever attaches the listener.
     */
    static class ShareClickListener implements View.OnClickListener {
        String shareText;
        ActivityAccountDetails activity;

        @Override
        public void onClick(View v) {
            try {
                activity.context.getPackageName();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the app name, a newline, then shareText; the chooser title
                // also embeds the app name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getBaseContext().getString(R.string.app_name) + "\n" + shareText);
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "
                        + activity.getBaseContext().getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {
                activity.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels the owning activity's cancelDialog; activity and its cancelDialog must be non-null
     * when the click arrives.
     */
    static class CancelDialogClickListener implements View.OnClickListener {
        ActivityAccountDetails activity;

        @Override
        public void onClick(View v) {
            activity.cancelDialog.cancel();
        }
    }
}
