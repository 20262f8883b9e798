/*
 * Runs the password change for the user held in MainActivity.user. The button handler checks
 * connectivity and the three entries, then starts JSONUpdatePass. That task's background step only
 * makes sure a JSONClass exists. Its onPostExecute builds the request JSON and POSTs it to the
 * "UPR" endpoint through JSONClass.AnServerData. The response callback parses the returned rows,
 * stores their ID and notes, and closes the progress dialogs. It then either shows the notes in a
 * shareable alert or clears the form and the shared user and permission data.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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


public class ActivityUpdatePasswordRenew extends AppCompatActivity {

    /**
     * Read only on the success path, where HideItem is called on it. It is not assigned in this
     * class, so it must already hold a MainActivity when a success response arrives; otherwise the
     * call throws and the catch shows an error toast.
     */
    public static MainActivity mainActivity;
    /**
     * Created in JSONUpdatePass.doInBackground with this activity as its context, then reused by
     * later attempts.
     */
    JSONClass jsonClass;
    /**
     * Holds the rows parsed from the latest "UPR" reply. Each row's ID and notes overwrite passId
     * and notes in turn.
     */
    JSONArray resultArray;
    JSONObject currentObject;
    /**
     * Set up in onPreExecute so the callback's isShowing checks always have an instance. The
     * dialog the user actually sees is mDialog from showProgress.
     */
    private ProgressDialog pDialog;
    Context context;
    //Controls
    EditText codeSmsEditText, oldPassEditText, newPassEditText, confirmPassEditText;

    Button updatePassButton;

    /**
     * Recomputed on every button press from the mobile and Wi-Fi state, so no earlier value
     * carries over.
     */
    boolean isConnected = false;

    /**
     * Set to the number of rows in the last reply.
     */
    private int successCount = 0;
    private Dialog mDialog;

    /**
     * Filled with trimmed copies of the entries on a complete submission and sent as they are.
     * confirmPassword stays null until the first such submission.
     */
    String oldPassword = "", newPassword = "", confirmPassword, notes = "";

    /**
     * code is reset to -1 before each request and sent as "code". passId starts at -1 and keeps
     * the last ID the server returned, so later requests send that ID as "pID". The success test
     * also treats any passId other than -1 as success.
     */
    long code = -1, passId = -1;

    /**
     * Builds a non-cancelable alert showing msg. The send icon shares the app name plus the
     * message as plain text through a chooser, and the OK button closes the alert. Any failure
     * while building is swallowed, so no alert appears.
     */
    void showAlertDialog(String msg) {
        try {
            // Cleared first; the OK listener reads this field when clicked and so closes the
            // dialog created below.
            alertDialog = null;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMsg = dialogView.findViewById(R.id.txtMessage);
            Button btnClose = dialogView.findViewById(R.id.btnOK);
            ImageView imgSend = dialogView.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                getBaseContext().getString(R.string.app_name)
                                        + "\n" + msg
                        );
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + getBaseContext().getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            txtMsg.setText(msg);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            // Back press cannot dismiss it, so only the OK button closes it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Set by showAlertDialog. The OK listener cancels whatever dialog this field holds at click
     * time.
     */
    AlertDialog alertDialog = null;

    /**
     * Called when a reply that is not JSON contains the fixed unauthorized phrase. It shows a
     * toast and opens the login screen through its implicit action string, using the stored
     * context.
     */
    void redirectToLogin() {
        try {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent loginIntent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(loginIntent);
            } else {
                context.startActivity(loginIntent);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }

    }

    /**
     * Inflates the custom toast layout, puts message in it and shows it long and vertically
     * centred. If that fails, a plain toast with the failure text is shown instead.
     */
    void showToast(String message) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = v.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(message);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v);
            toast.show();
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Nulls the field after dismissing, so the repeated calls made by several error paths do
     * nothing after the first.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password_renew);
        try {
            // Stored so the task callbacks and redirectToLogin can reach this activity.
            context = this;
            codeSmsEditText = findViewById(R.id.eTxtCodeSMS);
            oldPassEditText = findViewById(R.id.eTxtOldPass);
            newPassEditText = findViewById(R.id.eTxtPass);
            confirmPassEditText = findViewById(R.id.eTxtPass2);
            updatePassButton = findViewById(R.id.btnUpdatePass);

            updatePassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        // Counts as connected only when mobile or Wi-Fi reports CONNECTED. A null
                        // NetworkInfo for a type counts as not connected.
                        if ((con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (con.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                        // Checks run in order and stop at the first failure: connectivity, then an
                        // empty old, new or confirm entry. Emptiness is tested before trimming.
                        // For example, new "abc " and confirm "abc" both trim to "abc" and so
                        // match.
                        if (!isConnected) {
                            showToast("تأكد من إتصالك بالإنترنت");
                        } else if (oldPassEditText.getText().toString().equals("")) {
                            showToast("قم بإدخـال كلمة السر القديمة");
                        } else if (newPassEditText.getText().toString().equals("")) {
                            showToast("قم بإدخـال كلمة السر");
                        } else if (confirmPassEditText.getText().toString().equals("")) {
                            showToast("قم بتأكيد كلمة السر الخاصة بك");
                        } else {
                            oldPassword = oldPassEditText.getText().toString().trim().toString();
                            newPassword = newPassEditText.getText().toString().trim().toString();
                            confirmPassword = confirmPassEditText.getText().toString().trim().toString();
                            if (!newPassword.toString().equals(confirmPassword.toString())) {
                                showToast("عفواً ، كلمة السر غير متطابقة");
                            } else {
                                // Reset so every request sends code -1. The task's network work
                                // then happens in onPostExecute on the UI thread.
                                code = -1;
                                //Call Async Class
                                new JSONUpdatePass().execute("");
                            }
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a title-less dialog containing msg and stores it in mDialog for hideProgress.
     * cancelable controls both back-press and outside-touch cancelling.
     */
    public void showProgress(Context context, String msg, boolean cancelable) {
        mDialog = new Dialog(context);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView text = mDialog.findViewById(R.id.progress_text);

        text.setText(msg);


        text.setVisibility(View.VISIBLE);

        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        mDialog.show();
    }

    /**
     * Runs in this order: onPreExecute opens the progress dialog, doInBackground only ensures
     * jsonClass exists and returns an error text or null, and onPostExecute sends the request. The
     * dialogs close only inside the response callback or the outer catch.
     */
    class JSONUpdatePass extends AsyncTask<String, String, String> {
        String error = null;

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (jsonClass == null) {
                    jsonClass = new JSONClass(context);
                }
            } catch (Exception ex) {
                // This text becomes the task result and is copied into error at the start of
                // onPostExecute.
                error = "There's an error, that's all I know right now.. :\n" + ex.getMessage();
            }
            return error;
        }

        @Override
        protected void onPostExecute(String dataValue) {
            try {
                error = dataValue;
                JSONObject jsonobject = new JSONObject();

                // The body carries the account ID and phone number from MainActivity.user, the
                // current passId and code, and the three trimmed passwords. userID and userInfo
                // become strings through concatenation.
                jsonobject.put("userID", "" + MainActivity.user.getAccountID());
                jsonobject.put("pID", passId);
                jsonobject.put("code", code);
                jsonobject.put("userName", MainActivity.user.getPhoneNo());
                jsonobject.put("oldPass", oldPassword);
                jsonobject.put("pass", newPassword);
                jsonobject.put("pass2", confirmPassword);
                jsonobject.put("userInfo", "" + MainActivity.user.getUserInfo());
                // The endpoint is the shared base URL with "UPR" appended; the reply carries its
                // rows under the same key.
                String url = MainActivity.url + "UPR";
                jsonClass.AnServerData(Request.Method.POST, url, jsonobject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        error = result;
                        try {

                            JSONObject jsonRootObject = new JSONObject(error);

                            //Get the instance of JSONArray that contains JSONObjects
                            resultArray = new JSONArray();
                            // The "UPR" value is read as text and parsed again as an array. A
                            // reply that is not JSON, a missing key or a non-array value throws
                            // JSONException and takes the branch below.
                            resultArray = new JSONArray(jsonRootObject.getString("UPR"));

                        } catch (JSONException ex) {
                            try {
                                // A reply that cannot be parsed is checked for the fixed
                                // unauthorized phrase. If the phrase is found, the user is sent to
                                // login; otherwise a generic retry message is shown. Either way
                                // the dialogs close and the callback returns.
                                if (error.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                } else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                }
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();

                                return;
                            } catch (Exception ex2) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();

                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        } catch (Exception ex) {
                            try {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + ex.getMessage() + "_msg---");

                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception ex2) {
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();

                                showToast("Error onPostExecute :\n" + ex2.getMessage().toString());
                                return;
                            }
                        }
                        try {
                            // Each row overwrites passId and notes, so with several rows the last
                            // one decides the outcome. An empty array leaves both with their
                            // earlier values.
                            successCount = resultArray.length();
                            for (int i = 0; i < resultArray.length(); i++) {

                                currentObject = resultArray.getJSONObject(i);

                                passId = currentObject.getLong("ID");
                                notes = currentObject.getString("notes");
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            // Treated as failure only when notes lacks the fixed success word and
                            // passId is still -1. For example, a single row {"ID":-1,"notes":"x"}
                            // shows "x" in the alert, while {"ID":7,...} takes the success branch
                            // whatever the notes say.
                            if (!notes.contains("بنجاح") && passId == -1) {
                                showAlertDialog(notes);
                            } else {
                                // On success the form is emptied and the notes shown. The shared
                                // user and permission data are cleared before HideItem is called
                                // on mainActivity.
                                oldPassEditText.setText("");
                                newPassEditText.setText("");
                                confirmPassEditText.setText("");
                                showToast(notes);

                                MainActivity.user.clear();
                                MainActivity.permissions.ClearData();
                                mainActivity.HideItem();
                            }
                        } catch (Exception ex) {

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            showToast("Error onPostExecute :\n" + ex.getMessage().toString());
                        }
                    }
                });

            } catch (Exception ex) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }
        }

        @Override
        protected void onPreExecute() {
            // Prepared but not shown here. The user sees showProgress's dialog with the same text,
            // which cannot be cancelled, so it closes only when the callback dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات...");
            pDialog.setCancelable(false);
            showProgress(context, "جاري التحقق من البيانات...", false);
        }
    }

}
