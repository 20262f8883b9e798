/*
 * Runs a two-step password reset screen. A button click checks connectivity and the form, then
 * starts JSONUpdatePass, which shows a loading dialog and posts the phone, password, notes, code
 * and record id to the server's "UP" endpoint through JSONClass. The reply's records set the
 * shared fields recordId and serverNotes. A reply that yields a record id reveals the SMS code
 * field, so the next click must send that code. The screen closes only when the notes carry the
 * success word and an id is held; otherwise the notes go to an alert and the user is cleared.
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


public class ActivityUpdatePassword extends AppCompatActivity {

    /**
     * Form inputs; eTxtCodeSMS is shown only after a server reply sets recordId.
     */
    EditText eTxtTellNo,eTxtPass,eTxtPass2,eTxtNotes,eTxtCodeSMS;
    Button btnUpdatePass;
    boolean isConnected = false;
    private ProgressDialog pDialog;
    JSONClass jsonClient;
    Context context;
    AlertDialog alertDialog = null;
    private int successCount = 0;
    /**
     * Shared request state: the click handler fills these and onPostExecute reads them when it
     * builds the POST body.
     */
    String phone = "", confirmPassword, notes ="", password = "", serverNotes = "";
    /**
     * A value of -1 means no code entered or no record returned yet; recordId keeps its last
     * server value across clicks.
     */
    long code = -1, recordId = -1;
    JSONObject currentRecord;
    JSONArray records;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        try{

            // Kept as a field so the async task can build its dialogs and JSONClass from the
            // activity.
            context = this;

            eTxtCodeSMS = findViewById(R.id.eTxtCodeSMS);
            eTxtTellNo = findViewById(R.id.eTxtTellNo);
            eTxtNotes = findViewById(R.id.eTxtNotes);
            eTxtPass = findViewById(R.id.eTxtPass);
            eTxtPass2 = findViewById(R.id.eTxtPass2);
            btnUpdatePass = findViewById(R.id.btnUpdatePass);

            btnUpdatePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//3g

                        // Wi-Fi is only queried when mobile data is not connected
                        if ((mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
                            isConnected = true;
                        }
                        else
                            isConnected = false;

                        if(isConnected) {

                            // Checks run in order: phone, then password, then confirmation, so
                            // only the first missing field is reported.
                            if (eTxtTellNo.getText().toString().equals(""))
                                showToast("قم بإدخـال رقم الهاتف");
                            else {

                                // An empty notes box is replaced by a fixed placeholder, so the
                                // server always gets non-empty notes.
                                if(eTxtNotes.getText().toString().equals(""))
                                    notes = "لا يوجد";
                                else
                                    notes = eTxtNotes.getText().toString().trim().toString();

                                if(eTxtPass.getText().toString().equals(""))
                                    showToast("قم بإدخـال كلمة السر");
                                else {

                                    if(eTxtPass2.getText().toString().equals(""))
                                        showToast("قم بتأكيد كلمة السر الخاصة بك");
                                    else {

                                        phone = eTxtTellNo.getText().toString().trim().toString();
                                        password = eTxtPass.getText().toString().trim().toString();
                                        confirmPassword = eTxtPass2.getText().toString().trim().toString();

                                        // Values are trimmed first, so "abc " and "abc" count as
                                        // matching.
                                        if(password.toString().equals(confirmPassword.toString())){

                                            // Second step: once a server reply has set recordId,
                                            // the SMS code becomes required before resending.
                                            if (recordId != -1){

                                                if(eTxtCodeSMS.getText().toString().trim().equals(""))
                                                    showToast("قم بإدخـال رمز التأكيد");
                                                else {
                                                    // Non-digit input makes parseLong throw; the outer
                                                    // catch shows the exception message and nothing is
                                                    // sent.
                                                    code = Long.parseLong(eTxtCodeSMS.getText().toString().trim());

                                                    // Each replace halves runs of spaces, so three
                                                    // passes turn 8 spaces into 4, then 2, then 1; a run
                                                    // of 9 still ends as 2.
                                                    phone = phone.replace("  "," ").replace("  "," ").replace("  "," ");
                                                    notes = notes.replace("  "," ").replace("  "," ").replace("  "," ");
                                                    new JSONUpdatePass().execute("");

                                                }
                                            }else {

                                                // First step: no record is held, so the code is sent
                                                // as -1.
                                                code = -1;

                                                phone = phone.replace("  "," ").replace("  "," ").replace("  "," ");
                                                notes = notes.replace("  "," ").replace("  "," ").replace("  "," ");
                                                new JSONUpdatePass().execute("");

                                            }
                                        }else {
                                            showToast("عفواً ، كلمة السر غير متطابقة");
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            showToast("تأكد من إتصالك بالإنترنت");
                        }

                    }catch (Exception e)
                    {
                        showToast(e.getMessage());
                    }
                }
            });

        }catch (Exception e){showToast(e.getMessage());}

    }//End Of onCreat

    /**
     * Builds a non-cancelable custom alert whose OK button closes it and whose image shares the
     * message.
     */
    void showAlert(final String message){
        try
        {

            // The OK listener reads this field when clicked, so it always cancels the dialog
            // created in this call.
            alertDialog = null;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.activity_anwar_alert_dialog,null);
            TextView txtMsg = view.findViewById(R.id.txtMessage);
            Button btnOK = view.findViewById(R.id.btnOK);
            final ImageView imgSend = view.findViewById(R.id.imgSend);

            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shared text is the app name, a newline, then the alert message.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseContext().getString(R.string.app_name)+ "\n" +message);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent,"إرسال محتوى رسالة "+ getBaseContext().getString(R.string.app_name)+" بواسطة"));
                    }catch (Exception e){showToast(e.getMessage());}
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            txtMsg.setText(message);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

        }catch(Exception e){}
    }

    /**
     * Shows the message in a custom centered long toast; if inflating fails, a plain toast with
     * the error is shown.
     */
    void showToast(String message) {
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMsg = layout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(message);
            Toast  toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception e)
        {Toast.makeText(getBaseContext(),"Show Toast Error :\n" + e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * The background step only creates the shared JSONClass; the network request itself is started
     * from onPostExecute on the UI thread.
     */
    class JSONUpdatePass extends AsyncTask<String , String , String>{

        String result = null ;
        JSONObject response = null;

        @Override
        protected String doInBackground(String... params)	{

            try
            {
                // The client is created once and reused by later clicks.
                if(jsonClient == null){
                    jsonClient = new JSONClass(context);
                }
            }catch (Exception e)
            {
                // result stays null on success; it is set only when creating the client throws.
                result = "There's an error, that's all I know right now.. :\n"+ e.getMessage();
            }
            return result ;
        }// end of DoInBackground

        @Override
        protected void onPostExecute(final String result){

            try
            {
                this.result = result;
                // The POST body is built from activity fields at this moment, so it carries the
                // values set by the latest click.
                JSONObject postparams = new JSONObject();
                postparams.put("pID", recordId );
                postparams.put("code", code );
                postparams.put("userName", phone + "" );
                postparams.put("pass", password + "" );
                postparams.put("notes", notes + "" );
                postparams.put("userInfo", MainActivity.user.getUserInfo() + "" );

                String url = MainActivity.url + "UP";

                // The callback runs later; the loading dialog stays open until it arrives or an
                // exception below dismisses it.
                jsonClient.AnServerData(Request.Method.POST, url, postparams, new JSONClass.VolleyCallback() {

                    @Override
                    public void onSuccessResponse(String result) {
                        try{

                            // Replaces the value passed from doInBackground with the raw server
                            // response.
                            JSONUpdatePass.this.result = result;

                            try{
                                response = new JSONObject(JSONUpdatePass.this.result.toString());

                                records = new JSONArray();
                                // The reply must be an object whose "UP" key holds a JSON array
                                // string; anything else lands in the catch blocks below.
                                records = new JSONArray(response.getString("UP"));

                            }catch(JSONException e){
                                // Parse failure: both dialogs are closed and the handler returns
                                // before any field changes.
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }catch(Exception e){
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + e.getMessage() + "_msg---");
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                return;
                            }try{

                                // For an empty array the loop does nothing, so recordId and
                                // serverNotes keep their values from an earlier reply.
                                successCount = records.length();

                                // With several records, the last one's ID and notes win.
                                for (int i = 0; i < records.length(); i++){

                                    currentRecord = records.getJSONObject(i);
                                    // getLong/getString throw when a key is missing, which jumps
                                    // to the catch that shows the error.
                                    recordId = currentRecord.getLong("ID");

                                    serverNotes = currentRecord.getString("notes");

                                }

                                // pDialog is never shown here, so hideProgress is what actually
                                // closes the visible loading dialog.
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();

                                // Reveals the code field once an id is known, which makes the next
                                // click take the code path.
                                if (recordId != -1 )
                                    eTxtCodeSMS.setVisibility(View.VISIBLE);

                                // Success needs both the fixed success word in the server notes
                                // and a held record id; the toast is then shown and the screen
                                // closes.
                                if(serverNotes.contains("بنجاح") && recordId != -1){
                                    showToast(serverNotes);
                                    finish();
                                }else {
                                    // Any other outcome shows the server notes in an alert and
                                    // clears MainActivity.user.
                                    showAlert(serverNotes);
                                    MainActivity.user.clear();
                                }

                            }catch(Exception e){

                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                                hideProgress();
                                showToast("Error onPostExecute :\n" + e.getMessage().toString());

                            }

                        }catch(Exception e)	{
                            if(pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }

                    }

                });

            } catch (Exception e){
                // Reached when building the body or calling the client throws, for example when
                // jsonClient stayed null because creating it failed.
                if(pDialog.isShowing())
                    pDialog.dismiss();
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }// end of onPostExecute

        @Override
        protected void onPreExecute(){
            // Configured but not shown; the visible dialog comes from showProgress.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("جاري التحقق من البيانات...");
            pDialog.setCancelable(false);
            // Shown before doInBackground runs and closed by hideProgress in the callback paths.
            showProgress(context,"جاري التحقق من البيانات...", false);
        }

    }

    /**
     * Safe to call repeatedly: the null check and reset make later calls no-ops until showProgress
     * runs again.
     */
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Each call replaces loadingDialog without dismissing the one already held.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain a TextView with id progress_text, or setText below throws.
        loadingDialog.setContentView(R.layout.anwar_prograss_bar_dialog);

        TextView loadingText = loadingDialog.findViewById(R.id.progress_text);
        loadingText.setText(message);



        loadingText.setVisibility(View.VISIBLE);

        // Passing false blocks both the back button and outside touches, so only hideProgress
        // closes it.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.show();

    }
}//End Of ActivityUpdatePassword
