/*
 * Runs the login screen: it checks connectivity and input, posts the phone number and password to
 * the server's "AEQ" endpoint and, on success, saves the user locally, fetches the user's
 * permissions from "AEQP" and closes. Two AsyncTasks form a chain. LoginNew only creates the
 * shared JSONClass client in the background, then sends its request from onPostExecute. Its
 * callback calls loadPermissions, which starts LoadJSONPer. Both tasks write the shared fields
 * resultArray, currentItem, successCount, accountId and userDisplayName and share one loading
 * dialog through showProgress and hideProgress. The static mainActivity must be assigned before
 * onStart, because its dbAdapter supplies saved user data and receives the new login.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivityLogin extends AppCompatActivity {

    Button btnLogin;
    Button btnCreateAccount;
    Button btnActiveAccount;
    TextView forgetPassText;
    TextView userNameText;
    TextView versionText;

    EditText userNameInput;
    EditText passwordInput;
    /**
     * Static reference assigned from outside this class. onStart, the login callback and the
     * alert's OK button all dereference it, so it must be set before this activity starts;
     * otherwise onStart's catch only shows the exception message as a toast.
     */
    public static MainActivity mainActivity;
    /**
     * Recomputed from the current mobile and wifi state on every login tap and checked right
     * after; no other method reads it.
     */
    boolean isOnline = false ;

    String phoneNo = "";
    String password = "";
    String userDisplayName = "";
    String userEmail = "";
    /**
     * Starts at -1 and is overwritten by the last row of the login reply. A positive value means
     * success, -66 selects the update dialog, and any other value is a rejection whose text
     * arrives in userDisplayName.
     */
    long accountId = -1 ;
    private int successCount = 0;
    /**
     * Built in each task's onPreExecute and dismissed only when isShowing reports true; the
     * spinner the user actually sees is loadingDialog, created by showProgress.
     */
    private ProgressDialog progressDialog;

    private Dialog loadingDialog;
    Context context;
    /**
     * Created lazily on the first LoginNew's background thread and reused by LoadJSONPer, which
     * starts only after a login reply has arrived through this same client.
     */
    JSONClass serverClient;
    /**
     * Kept as a field so the OK button's listener, created before the dialog exists, can cancel
     * the dialog once showAlertDialog has built it.
     */
    AlertDialog alertDialog = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any failure while looking up views or attaching listeners is shown as a toast with the
        // exception message instead of ending the activity.
        try{

            context = this ;
            // Under an AppCompat theme the framework action bar may be null; the resulting
            // exception is swallowed and the next block hides the support action bar instead.
            try{
                getActionBar().hide();
            }catch (Exception e){}

            try{
                getSupportActionBar().hide();
            }catch (Exception e){}

            forgetPassText = findViewById(R.id.txtForgetPass);
            userNameText = findViewById(R.id.txtUserName);
            userNameInput = findViewById(R.id.eTxtUserName);
            versionText = findViewById(R.id.txtVersion);
            // The same literal is sent as versionApp in the login request, so both places must be
            // changed together.
            versionText.setText("3.0.5");

            passwordInput = findViewById(R.id.eTxtPass);
            btnLogin = findViewById(R.id.btnLogin);
            btnCreateAccount = findViewById(R.id.btnCreateAccount);
            btnActiveAccount = findViewById(R.id.btnActiveAccount);

            forgetPassText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Targets are found by custom action strings, so each target activity must
                        // declare that action in the manifest; otherwise startActivity throws and
                        // the catch shows the message.
                        Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYUPDATEPASSWORD");
                        startActivity(intent);

                    }catch(Exception e){
                        showToast(e.getMessage());
                    }
                }
            });
            btnLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        // devices without a mobile radio (or wifi) return no info for that network type
                        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // The device counts as online if either network reports CONNECTED. For
                        // example, connected wifi with no mobile info still gives true.
                        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                            isOnline = true;
                        } else {
                           isOnline = false;
                        }


                        if(!isOnline){
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        }

                        // Emptiness is tested on the raw text, so input made only of spaces passes
                        // this check and becomes an empty string after the trim below.
                        if(userNameInput.getText().toString().equals("")){
                            showToast("قم بإدخـال رقم هاتف المستخدم");
                            return;
                        }

                        if(passwordInput.getText().toString().equals("")){
                            showToast("قم بإدخـال كلمة السر");
                            return;
                        }



                        // The trimmed values are stored in fields because LoginNew builds its
                        // request body from these fields, not from the views.
                        phoneNo = userNameInput.getText().toString().trim().toString();
                        password = passwordInput.getText().toString().trim().toString();

                        // The keyboard is hidden for both fields because either one may hold focus
                        // when the button is tapped.
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);

                        // Starts the chain LoginNew, then the server callback, then
                        // loadPermissions, then LoadJSONPer. The non-cancelable loading dialog
                        // covers the screen while the chain runs.
                        new LoginNew().execute("");

                    }catch(Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            btnCreateAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYCREATEACCOUNT");
                        startActivity(intent);

                    }catch(Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

            btnActiveAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYACTIVATEUSERACCOUNT");
                        startActivity(intent);

                    }catch(Exception e){
                        showToast(e.getMessage());
                    }
                }
            });

        }catch(Exception e){
            showToast(e.getMessage());
        }
    }
    /**
     * Runs each time the activity becomes visible, including on return from the create-account or
     * update-password screens, so the saved user data is read again every time.
     */
    @Override
    protected void onStart(){
        super.onStart();
        try{
            // Fills dbAdapter.userName and dbAdapter.phoneNo, which are read on the next lines; an
            // empty saved name gives an empty greeting.
            mainActivity.dbAdapter.GetLocalUserInfo();
            userNameText.setText(mainActivity.dbAdapter.userName.equals("")?"":"مرحباً بك " + mainActivity.dbAdapter.userName);
            userNameInput.setText(mainActivity.dbAdapter.phoneNo);
            // With no saved phone number, focus goes to the phone field and account creation is
            // offered. With a saved number only the password is needed, so both extra buttons are
            // hidden. The activate button is hidden in both cases.
            if(userNameInput.getText().toString().equals("")){
                userNameInput.requestFocus();
                btnCreateAccount.setVisibility(View.VISIBLE);
                btnActiveAccount.setVisibility(View.GONE);
            }else{
                passwordInput.requestFocus();
                btnCreateAccount.setVisibility(View.GONE);
                btnActiveAccount.setVisibility(View.GONE);
            }
        }catch(Exception e){
            showToast(e.getMessage());
        }
    }



    /**
     * Called only from the login success branch, after the account ID has been stored in
     * MainActivity.user, because LoadJSONPer sends that ID.
     */
    void loadPermissions(){
        try{
            new LoadJSONPer().execute("");
        }catch(Exception e){
            showToast(e.getMessage());
        }
    }

    /**
     * The background step only makes sure serverClient exists. The network request is issued on
     * the UI thread in onPostExecute through the client's asynchronous call, and the rest of the
     * login runs in its callback.
     */
    class LoginNew extends AsyncTask<String, String, String> {
        /**
         * Returned unchanged unless creating the client throws, in which case it carries an error
         * text; the server reply later overwrites it in the callback.
         */
        String result = "sample";
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
             progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("جاري التحقق من البيانات...");
            progressDialog.setCancelable(false);
            // Shown as non-cancelable, so the user cannot dismiss it; only hideProgress removes
            // it.
            showProgress(context, "جاري التحقق من البيانات...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                  // The null check means the client is built once per activity instance. If its
                  // constructor throws, serverClient stays null, the AnServerData call below
                  // throws, and the outer catch hides the dialog and shows the error.
                  if(serverClient == null){
                        serverClient = new JSONClass(context);
                      }

            } catch (Exception e) {
                result = "There's an error, that's all I know right now.. :\n" + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                this.result = result;
                JSONObject data = new JSONObject();
                data.put("versionApp", "3.0.5");
                data.put("userName", phoneNo);
                data.put("pass", password);
                // Concatenating with an empty string turns a null getUserInfo result into the text
                // "null" rather than a missing value.
                data.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The endpoint name is appended to the base URL, and the reply is expected to
                // carry its array under the same key.
                String url = MainActivity.url + "AEQ";

                serverClient.AnServerData(Request.Method.POST, url, data, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String responseText) {
                        try {
                            //Parse the JSON string from result
                            LoginNew.this.result = responseText;
                            // The reply is a JSON object whose "AEQ" member is a string holding a
                            // JSON array, so it is parsed in two steps. A missing key or malformed
                            // text raises JSONException.
                            response = new JSONObject(LoginNew.this.result);
                            resultArray = new JSONArray();
                            resultArray = new JSONArray(response.getString("AEQ"));
                        } catch (org.json.JSONException ex) {
                            showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                            // On both error paths hideProgress always runs, while progressDialog
                            // is dismissed only when it is showing.
                            if (!(progressDialog.isShowing())) {
                                hideProgress();
                                return;
                            }
                            progressDialog.dismiss();
                            hideProgress();
                            return;
                        } catch (Exception ex) {
                            showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                            if (!(progressDialog.isShowing())) {
                                hideProgress();
                                return;
                            }
                            progressDialog.dismiss();
                            hideProgress();
                            return;
                        }



                        try {

                            // Each row overwrites accountId, userDisplayName and userEmail, so the
                            // last row wins. With an empty array these fields keep their earlier
                            // values, -1 and empty strings on the first attempt.
                            successCount = resultArray.length();
                            for (int i = 0; i < resultArray.length(); i++) {

                                currentItem = resultArray.getJSONObject(i);
                                //	data []= <id,uname,uEmail>

                                accountId = currentItem.getLong("ID");
                                userDisplayName = currentItem.getString("uName");
                                userEmail = currentItem.getString("uEmail");
                            }

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            hideProgress();
                            if (successCount >= 0) {
                                // Example: a last row with ID 42 and uName "X_1" takes the success
                                // path. ID -66 shows the update dialog with uName as its text. ID
                                // 0 or -1 shows uName as an error toast.
                                if (accountId > 0) {
                                    MainActivity.user.setPhoneNo(phoneNo);
                                    // The real phone number has already been saved into the user
                                    // object, so from here on phoneNo holds the display name.
                                    phoneNo = userDisplayName;
                                    MainActivity.user.setAccountID(accountId);
                                    MainActivity.user.setuName(phoneNo);
                                    MainActivity.user.setEmail(userEmail);
                                    // Saves the display-name part before the first underscore, the
                                    // phone number and the password. A name "X_7" is saved as "X";
                                    // a name without an underscore is saved whole.
                                    mainActivity.dbAdapter.InsertUserInfo(phoneNo.split("_")[0].toString(), MainActivity.user.getPhoneNo(), password);
                                    loadPermissions();

                                } else {
                                    // The message combines the server text, the app name and a
                                    // store line. The dialog cannot be cancelled, so its OK
                                    // button, which opens the store listing, is the way out.
                                    if (accountId == -66) {
                                        try {
                                            String message = userDisplayName;
                                            message += "\n" + context.getString(R.string.app_name);
                                            message += "\nعبر الرابط التالي من متجر جوجل بلاي";
                                            message += "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
                                            showAlertDialog(message);

                                        } catch (Exception e) {
                                            showToast(e.getMessage());
                                        }
                                    } else {
                                        showToast(userDisplayName);

                                        // A rejected login clears the shared user object, which
                                        // may still hold values from an earlier attempt.
                                        MainActivity.user.clear();
                                    }
                                }

                            } else {
                                showToast(userDisplayName);
                                showToast(userDisplayName);
                                MainActivity.user.clear();
                            }
                        } catch (Exception e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });

            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }


        }
    }

    /**
     * Builds a custom non-cancelable dialog. The share icon sends the app name plus the message as
     * plain text through a chooser. OK opens the store page, clears the shared user, calls
     * HideItem and cancels the dialog. Any exception while building the dialog is swallowed and
     * nothing is shown.
     */
    void showAlertDialog(String message){
        try{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = view.findViewById(R.id.txtMessage);
            Button btnOk = view.findViewById(R.id.btnOK);
            ImageView imgSend = view.findViewById(R.id.imgSend);


            imgSend.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               try {
                                                   String shareBody = "";
                                                   Intent sharingIntent = new Intent();
                                                   sharingIntent.setAction(Intent.ACTION_SEND);
                                                   shareBody = context.getString(R.string.app_name) ;
                                                   shareBody += "\n"+message;
                                                   sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                                   sharingIntent.setType("text/plain");
                                                   context.startActivity(Intent.createChooser(sharingIntent, "إرسال محتوى رسالة " +
                                                           context.getString(R.string.app_name) + " بواسطة"));

                                               }catch (Exception ex){
                                                   showToast(ex.getMessage());
                                               }
                                           }
                                       }
            );
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(marketIntent);
                    MainActivity.user.clear();
                    mainActivity.HideItem();
                    // alertDialog is assigned before show, so it already refers to this dialog by
                    // the time the button can be tapped.
                    alertDialog.cancel();
                }
            });
            txtMessage.setText(message);
            alertDialogBuilder.setView(view);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        }catch(Exception e){

        }

    }

    /**
     * Shows the message in a custom layout, centred vertically and with long duration. If
     * inflating or showing fails, it falls back to a plain toast that carries the error text
     * instead.
     */
    void showToast(String message){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, findViewById(R.id.anwar_toast_layout));
            TextView txtMessage = layout.findViewById(R.id.txtToastMsg);
            txtMessage.setText(message);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();

        }catch(Exception e){
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates an untitled dialog showing the given text and stores it in loadingDialog for
     * hideProgress. The cancelable flag controls both the back key and touches outside the dialog.
     */
    public void showProgress(Context context, String text, boolean cancelable) {
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView textView = loadingDialog.findViewById(R.id.progress_text);
        textView.setText(text);

        textView.setVisibility(View.VISIBLE);


        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.show();
    }
    /**
     * Clearing the reference makes a second call do nothing, which lets the error paths call it
     * even when the dialog is already gone.
     */
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Shared by both tasks' callbacks. LoadJSONPer starts only after LoginNew's loop has finished
     * with them, so in the normal flow they are not used at the same time.
     */
    JSONArray resultArray;
    JSONObject currentItem;
    /**
     * Its background step does nothing. onPostExecute posts the account ID to the permissions
     * endpoint, fills the shared MainActivity.permissions from the reply and, for a positive
     * account ID, closes the login screen.
     */
    private class LoadJSONPer extends AsyncTask<String, String, String> {

        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("يرجى الإنتظـار جاري فحص البيانات...");
            progressDialog.setCancelable(false);
            showProgress(context, "يرجى الإنتظـار جاري فحص البيانات...", false);

        }

        @Override
        protected String doInBackground(String... params) {
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                this.result = result;
                JSONObject data = new JSONObject();
                // Uses the account ID that the login callback stored just before loadPermissions
                // was called.
                data.put("userID", "" + MainActivity.user.getAccountID());
                data.put("userInfo", "" + MainActivity.user.getUserInfo());
                String url = MainActivity.url + "AEQP";

                serverClient.AnServerData(Request.Method.POST, url, data, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String responseText) {
                        try {
                            //Parse the JSON string from result
                            LoadJSONPer.this.result = responseText;
                            response = new JSONObject(LoadJSONPer.this.result);
                            resultArray = new JSONArray();
                            // Same two-step parse as the login reply: a string member named after
                            // the endpoint holds the JSON array.
                            resultArray = new JSONArray(response.getString("AEQP"));
                        } catch (org.json.JSONException ex) {
                            showToast("حدث خطأ بالاتصال بالسيرفر ، يرجى المحاولة مرة أخرى");
                            if (!(progressDialog.isShowing())) {
                                hideProgress();
                                return;
                            }
                            progressDialog.dismiss();
                            hideProgress();
                            return;
                        } catch (Exception ex) {
                            // Non-JSON failures here only hide the dialogs and show no message.
                            if (!(progressDialog.isShowing())) {
                                hideProgress();
                                return;
                            }
                            progressDialog.dismiss();
                            hideProgress();
                            return;
                        }
                        try {
                            successCount = resultArray.length();
                            // The shared permissions object is created on first use. Otherwise
                            // ClearData is called on it before the rows are applied.
                            if (MainActivity.permissions == null) {
                                MainActivity.permissions = new Permissions();
                            } else {
                                MainActivity.permissions.ClearData();
                            }

                            // Every row writes into the same object, so the last row's flags win.
                            // per2 is always set to false and per9 to true whatever the reply
                            // holds; "n" supplies the notes.
                            for (int i = 0; i < resultArray.length(); i++) {
                                currentItem = resultArray.getJSONObject(i);
                                MainActivity.permissions.setNotes(currentItem.getString("n"));
                                MainActivity.permissions.setPer1(currentItem.getBoolean("per1"));
                                MainActivity.permissions.setPer2(false);
                                MainActivity.permissions.setPer3(currentItem.getBoolean("per3"));
                                MainActivity.permissions.setPer4(currentItem.getBoolean("per4"));
                                MainActivity.permissions.setPer5(currentItem.getBoolean("per5"));
                                MainActivity.permissions.setPer6(currentItem.getBoolean("per6"));
                                MainActivity.permissions.setPer7(currentItem.getBoolean("per7"));
                                MainActivity.permissions.setPer8(currentItem.getBoolean("per8"));
                                MainActivity.permissions.setPer9(true);

                            }

                            // Called after the permissions are filled in, so MainActivity can
                            // apply them.
                            mainActivity.HideItem();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            hideProgress();

                            if (successCount >= 0) {
                                // accountId still holds the positive login value, because this
                                // task is started only from that branch. finish returns to the
                                // previous screen, with a slide animation on API 21 and above.
                                if (accountId > 0) {
                                    mainActivity.HideItem();
                                    finish();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                    }
                                } else {
                                    showToast(userDisplayName);
                                    MainActivity.user.clear();
                                }

                            } else {
                                showToast(userDisplayName);
                                showToast(userDisplayName);
                                MainActivity.user.clear();
                            }
                        } catch (Exception e) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            hideProgress();
                            showToast(e.getMessage());
                        }
                    }
                });

            } catch (Exception e) {
                // An outer failure, such as building the body or calling the client, only hides
                // the dialogs and shows no message.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                hideProgress();
            }

        }
    }

}
