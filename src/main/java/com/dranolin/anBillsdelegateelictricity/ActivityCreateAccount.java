/*
 * Collects a new-user registration form, validates it, posts it to the server's AEQC method, and
 * then runs a code-confirmation round. The create button checks connectivity and the fields,
 * stores cleaned values in instance fields and starts LoadJSONCreateAccount, whose onPostExecute
 * builds the JSON body and handles the reply in a callback. The reply's last record sets requestId
 * and serverMessage. A code-sent message opens the code dialog, whose OK button reruns the same
 * task with requestId and the typed code. A success message clears the form and finishes the
 * activity. The first request and the confirmation request share the stored form values, requestId
 * and code, so the dialog's resend relies on the create button having filled them.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivityCreateAccount extends AppCompatActivity {
    /**
     * Set to this in onCreate; the dialogs, progress views and the task all build on it.
     */
    Context context;
    private Dialog mDialog;
    private ProgressDialog pDialog;
    EditText codeEdit, userNameEdit, tellNoEdit, emailEdit, addressEdit, notesEdit, passwordEdit, passwordConfirmEdit;
    Button createButton;
    /**
     * Cleaned form values written by the create button and read when the task builds the request
     * body; serverMessage holds the notes of the last record in the latest reply.
     */
    String userName, tellNo, email, address, notes, password, passwordConfirm, serverMessage;
    boolean isConnected = false;
    JSONArray records;
    JSONObject currentRecord;
    /**
     * Confirmation code sent as "code"; -1 means no code was entered.
     */
    long code = -1;
    /**
     * Server ID taken from the last reply record and sent back as "pID"; -1 means no confirmation
     * is pending.
     */
    long requestId = -1;
    /**
     * Record count of the latest reply; zero skips all message handling.
     */
    private int successCount = 0;
    /**
     * Created lazily on the task's first run and reused by later runs.
     */
    JSONClass jsonHelper;
    AlertDialog confirmDialog = null, codeDialog  = null;
    /**
     * Shows a non-cancelable dialog with the message, a code field, a share icon and OK/Cancel
     * buttons; any error while building it is swallowed, so no dialog appears.
     */
    void showCodeDialog(final String message) {
        try {
            // The previous dialog is closed first, so at most one code dialog is on screen.
            if (codeDialog != null && codeDialog.isShowing()) codeDialog.cancel();
            codeDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view1 = inflater.inflate(R.layout.activity_anwar_code_active, null);
            TextView txtMessage = view1.findViewById(R.id.txtMessage);
            final EditText eTxtCodeSMS = view1.findViewById(R.id.eTxtCodeSMS);
            final Button btnOK = view1.findViewById(R.id.btnOK);
            Button btnCancel = view1.findViewById(R.id.btnCancel);
            final ImageView imgSend = view1.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares the app name and the dialog message as plain text through a
                        // chooser; a failure is shown as a toast.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name) + "\n" + message);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent,
                                "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name)
                                        + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clearing requestId means the next Create press starts a new request instead
                    // of confirming this one.
                    requestId = -1;
                    codeDialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Same mobile or Wi-Fi test as the create button.
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) //we are connected to a network
                            isConnected = true;
                        else
                            isConnected = false;

                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        } else {
                            // With a pending requestId a code is required; without one, code -1 is
                            // sent and the server gets the form as a new request.
                            if (requestId != -1) {
                                if (eTxtCodeSMS.getText().toString().trim().equals("")) {
                                    showToast("قم بإدخـال رمز التأكيد");
                                    return;
                                }
                                // parseLong keeps only the numeric value, so "0042" is sent as 42;
                                // input with non-digits throws and the catch below shows it as a
                                // toast.
                                code = Long.parseLong(eTxtCodeSMS.getText().toString().trim());
                            } else
                                code = -1;
                            // Reuses the form values stored by the create button; the dialog stays
                            // open until a later reply replaces it or resetForm closes it.
                            new LoadJSONCreateAccount().execute("");
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            txtMessage.setText(message);
            builder.setView(view1);

            codeDialog = builder.create();
            // Back presses and outside taps leave it open; only Cancel, a newer code dialog or
            // resetForm close it.
            codeDialog.setCancelable(false);
            codeDialog.show();
        } catch (Exception ex) {

        }
    }
    /**
     * Clears every field, hides codeEdit, closes the code dialog and finishes the activity; in
     * this class it is called only after a success reply.
     */
    void resetForm() {
        userNameEdit.setText("");
        tellNoEdit.setText("");
        emailEdit.setText("");
        addressEdit.setText("");
        notesEdit.setText("");
        passwordEdit.setText("");
        passwordConfirmEdit.setText("");
        codeEdit.setText("");
        codeEdit.setVisibility(View.GONE);
        if (codeDialog != null) {
            codeDialog.cancel();
        }
        finish();
    }
    // Show Toast Message.
    void showToast(String show) {
        try {
            // Inflate the Layout
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflates the custom toast layout; any failure falls back to a plain toast carrying
            // the error text.
            View customToastroot = layoutInflater.inflate(R.layout.activity_anwar_toast, findViewById(R.id.anwar_toast_layout));
            TextView txtToastMsg = customToastroot.findViewById(R.id.txtToastMsg);

            txtToastMsg.setText(show);
            Toast customtoast = new Toast(getApplicationContext());
            customtoast.setDuration(Toast.LENGTH_LONG);
            customtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            customtoast.setView(customToastroot);
            customtoast.show();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*================================================================================================================
     Progress Dialog
     =================================================================================================================*/
    public void hideProgress() {
        // Nulling the field after dismissal makes a second call do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        try {
            context = this;
            // Each action bar hide has its own try, so a null or missing bar is ignored and setup
            // carries on.
            try {
                android.app.ActionBar actionBar = getActionBar();
                actionBar.hide();
            } catch (Exception ex) {
            }
            try {
                android.support.v7.app.ActionBar actionBar;
                actionBar = getSupportActionBar();
                actionBar.hide();
            } catch (Exception ex) {
            }
            codeEdit = findViewById(R.id.eTxtCodeSMS);
            userNameEdit = findViewById(R.id.eTxtUserName);
            userNameEdit.requestFocus();
            tellNoEdit = findViewById(R.id.eTxtTellNo);
            emailEdit = findViewById(R.id.eTxtEmail);
            addressEdit = findViewById(R.id.eTxtAddress);
            notesEdit = findViewById(R.id.eTxtNotes);
            passwordEdit = findViewById(R.id.eTxtPass);
            passwordConfirmEdit = findViewById(R.id.eTxtPass2);
            createButton = findViewById(R.id.btnCreate);
            createButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Net Connection
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Only mobile or Wi-Fi counts as connected. A network type the device
                        // lacks (getNetworkInfo returns null) counts as not connected.
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) //we are connected to a network
                            isConnected = true;
                        else
                            isConnected = false;
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                            return;
                        } else {
                            // Empty checks test the raw text, so input of only spaces passes here
                            // and is trimmed to empty later; for the name that yields one empty
                            // part and fails the four-part test.
                            if (userNameEdit.getText().toString().equals("")) {
                                showToast("قم بإدخـال إسم المستخدم");
                                userNameEdit.requestFocus();
                                return;
                            } else {
                                // The trimmed name must split into at least four space-separated
                                // parts. Consecutive spaces count as one separator.
                                userName = userNameEdit.getText().toString().trim().toString();
                                // Example: "a  b c d" splits into four parts and passes, while "a
                                // b c" gives three and is rejected.
                                String[] array = userName.split(" +");
                                if (array.length < 4) {
                                    showToast("عفواُ ، قم بإدخال إسمك الرباعي");
                                    userNameEdit.requestFocus();
                                    return;
                                }
                            }
                            if (tellNoEdit.getText().toString().equals("")) {
                                showToast("قم بإدخـال رقم الهاتف");
                                tellNoEdit.requestFocus();
                                return;
                            }

                            // Email is optional and stays empty; address and notes get the
                            // placeholder word when left empty.
                            if (emailEdit.getText().toString().equals("")) {
                                email = "";
                            } else
                                email = emailEdit.getText().toString().trim().toString();
                            if (addressEdit.getText().toString().equals(""))
                                address = "لايوجد";
                            else
                                address = addressEdit.getText().toString().trim().toString();
                            if (notesEdit.getText().toString().equals(""))
                                notes = "لايوجد";
                            else
                                notes = notesEdit.getText().toString().trim().toString();
                            if (passwordEdit.getText().toString().equals("")) {
                                showToast("قم بإدخـال كلمة السر");
                                passwordEdit.requestFocus();
                                return;
                            }
                            if (passwordConfirmEdit.getText().toString().equals("")) {
                                showToast("قم بتأكيد كلمة السر الخاصة بك");
                                passwordConfirmEdit.requestFocus();
                                return;
                            }
                            // Every space is removed from the phone number, so "12 34 56" becomes
                            // "123456".
                            tellNo = tellNoEdit.getText().toString().trim().toString().replace(" ", "");
                            password = passwordEdit.getText().toString().trim().toString();
                            passwordConfirm = passwordConfirmEdit.getText().toString().trim().toString();
                            // Both passwords are compared after trimming, so leading or trailing
                            // spaces do not cause a mismatch.
                            if (!password.toString().equals(passwordConfirm.toString())) {
                                showToast("عفواً ، كلمة السر غير متطابقة");
                                return;
                            } else {
                                // Clear white space
                                userName = userName.replace("  ", " ").replace("  ", " ").replace("  ", " ");
                                notes = notes.replace("  ", " ").replace("  ", " ").replace("  ", " ");
                                address = address.replace("  ", " ").replace("  ", " ").replace("  ", " ");
                                // New Data Request.
                                // Execute Server Data
                                new LoadJSONCreateAccount().execute("");
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });  // End create button.
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Builds a new title-less dialog showing the message; the cancelable flag governs both back
     * presses and outside touches, and mDialog keeps the dialog for hideProgress.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView txt = mDialog.findViewById(R.id.progress_text);
        txt.setText(message);
        txt.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

    /**
     * doInBackground only makes sure the helper exists; onPostExecute builds and sends the
     * request, and the reply is handled in the VolleyCallback.
     */
    private class LoadJSONCreateAccount extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        // Before starting background thread Show Progress Dialog
        @Override
        protected void onPreExecute() {
            // Prograss Loading
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات لتقديم طلب المستخدم الجديد...");
            pDialog.setCancelable(false);
            // Every exit path below checks pDialog and calls hideProgress, so whichever of the two
            // is showing is dismissed.
            showProgress(context, "جاري التحقق من البيانات لتقديم طلب المستخدم الجديد...", false);
        }

        // Creating JSON Parser object
        protected String doInBackground(String... args) {
            try {
                if (jsonHelper == null) {
                    jsonHelper = new JSONClass(context);
                }
            } catch (Exception ex) {
                // result stays null unless creating the helper fails; onPostExecute stores it but
                // builds the request either way.
                result = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                this.result = result;
                // Create a new JSONObject to hold the POST data
                JSONObject jsonBody = new JSONObject();
                // userID and userInfo come from the static MainActivity.user and are concatenated
                // into strings.
                jsonBody.put("userID", "" + MainActivity.user.getAccountID());
                jsonBody.put("pID", requestId);
                jsonBody.put("code", code);
                jsonBody.put("userName", userName);
                jsonBody.put("tellNo", tellNo);
                jsonBody.put("email", email);
                jsonBody.put("address", address);
                jsonBody.put("notes", notes);
                jsonBody.put("pass", password);
                jsonBody.put("userInfo", "" + MainActivity.user.getUserInfo());
                String methodName = "AEQC";
                // The method name is appended directly to the base URL held in MainActivity.url.
                String newUrl = MainActivity.url + "" + methodName;
                jsonHelper.AnServerData(Request.Method.POST, newUrl, jsonBody, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        LoadJSONCreateAccount.this.result = result;
                        try {
                            try {
                                // The reply must be an object whose "AEQC" value is JSON array
                                // text, so it is parsed twice: first as the object, then that
                                // value as an array.
                                response = new JSONObject(LoadJSONCreateAccount.this.result);
                                records = new JSONArray();
                                records = new JSONArray(response.getString("AEQC"));
                            } catch (JSONException ex) {
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return; // Error Response
                            } catch (Exception ex) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return; // EXError Response
                            }
                            successCount = records.length();
                            // loop through All Data
                            for (int i = 0; i < records.length(); i++) {
                                currentRecord = records.getJSONObject(i);
                                // Get the From ID.
                                requestId = currentRecord.getLong("ID");
                                serverMessage = currentRecord.getString("notes");
                            }
                            // Dismiss the progress dialog after receiving all Data
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            // Response OK: at least one record came back.
                            if (successCount > 0) {
                                showToast(serverMessage);
                                // Check if the request is send to active account.
                                if (serverMessage.contains("تم إرسال رمز التأكيد")) {
                                    showCodeDialog("قم بإدخال رمز تأكيد طلب مستخدم جديد الخاص بكم");
                                }
                                // This runs after the code-sent test, with newlines turned into
                                // spaces first; a success message ends the activity through
                                // resetForm, which also closes any code dialog just opened.
                                if (serverMessage.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                    resetForm();
                                    return; // Date Successfully Received.
                                }
                            }
                        } catch (Exception ex) {
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                            return; // Response Error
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
}
