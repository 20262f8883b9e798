/*
 * Contact screen: the back image closes the activity, and another image opens the URL in
 * R.string.compFaceBook with ACTION_VIEW. The send button checks the title and message, then opens
 * an email app chooser addressed to R.string.compEmail. Errors from button handlers go to
 * errorDialog, while onCreate errors and validation messages use showToast, which shows a custom
 * centered toast and falls back to a plain one. Two static nested listeners act through an
 * activity reference in their fields: one offers a plain-text share of the app name plus a
 * message, the other cancels cancelDialog when it is set.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityContactUs extends AppCompatActivity {

    // define widget objects :
    ImageView backButton, facebookButton;
    Button sendButton;
    EditText titleInput, messageInput;

    /**
     * Built in onCreate; the click handlers assume it exists by the time a button is tapped.
     */
    AlertDialog errorDialog;
    // define aler dialog
    AlertDialog cancelDialog = null;

    // context
    Context context;

    // Show messages method.
    void showToast(String strMessage) {
        // If inflating or filling the custom layout fails, a plain toast shows the error text
        // instead of the message.
        try {
            LayoutInflater layoutInflater = getLayoutInflater();
            // The second argument is looked up in the current content view; when it is null, the
            // inflated toast layout itself is returned.
            View layout = layoutInflater.inflate(R.layout.activity_anwar_toast,
                    findViewById(R.id.anwar_toast_layout));
            TextView txtMsg = layout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(strMessage);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            int margin = 0;
            // Centers the toast vertically with zero x and y offsets.
            toast.setGravity(Gravity.CENTER_VERTICAL, margin, margin);
            toast.setView(layout);
            toast.show();

        } catch (Exception ex) {
            Toast toast = Toast.makeText(
                    this.getBaseContext(),
                    "Show Toast Error :\n" + ex.getMessage(),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        context = this;

        try {
            backButton = findViewById(R.id.imgB);
            facebookButton = findViewById(R.id.imgFace);
            sendButton = findViewById(R.id.btnSend);
            titleInput = findViewById(R.id.eTxtTiltle);
            messageInput = findViewById(R.id.eTxtMessage);

            // define the error dialog :
            errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setTitle("Errors");
            errorDialog.setIcon(R.drawable.logprogramming);
            // The empty listener does nothing extra; tapping the button still closes the dialog.
            errorDialog.setButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                }
            });

            // event for back button :
            backButton.setOnTouchListener(new View.OnTouchListener() {
                // Returning false leaves the touch unconsumed, so the click listener below still
                // runs.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The border is set just before finish closes the activity.
                    backButton.setBackgroundResource(R.drawable.img_border2);
                    finish();
                }
            });

            // Event for facebook button :
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // go to company facebook page :
                    try {
                        // If no installed app can open the URI, startActivity throws and the error
                        // is shown in errorDialog.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getBaseContext().getString(R.string.compFaceBook)));
                        startActivity(intent);
                    } catch (Exception ex) {
                        errorDialog.setMessage("Error :\n" + ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });

            // Event for send button :
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // check title and message text :
                        if (titleInput.getText().toString().trim().equals("")
                        ) {
                            showToast("قم بكتابة عنوان الرسالة");
                            return;
                        }

                        if (messageInput.getText().toString().trim().equals("")
                        ) {
                            showToast("قم بكتابة نص الرسالة");
                            return;
                        }
                        // after check all is ok

                        String title = titleInput.getText().toString().trim();
                        String msgText = messageInput.getText().toString().trim();

                        // send email
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL expects an array of addresses, here holding one from
                        // resources.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getBaseContext().getString(R.string.compEmail)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, msgText);

                        //need this to prompts email client only
                        emailIntent.setType("message/rfc822");

                        // The thanks toast and the clearing of both fields happen as soon as the
                        // chooser opens, whether or not an email is sent.
                        startActivity(Intent.createChooser(emailIntent, getBaseContext().getString(R.string.app_name)));
                        showToast("شكراً لكم على تواصلكم معنا");
                        titleInput.setText("");
                        messageInput.setText("");

                    } catch (Exception ex) {
                        errorDialog.setMessage("Error :\n" + ex.getMessage().toString());
                        errorDialog.show();
                    }
                }
            });

        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Both fields must be assigned before this listener is attached; the shared text is the app
     * name, a newline, then message.
     */
    static class ShareClickListener
    implements View.OnClickListener {
        String message;
        ActivityContactUs activity;

        @Override
        public void onClick(View view) {
            try {
                this.activity.context.getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, this.activity.getBaseContext().getString(R.string.app_name) + "\n" + this.message);
                intent.setType("text/plain");
                // The chooser title joins a fixed prefix, the app name and a fixed suffix.
                this.activity.startActivity(Intent.createChooser(intent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " + this.activity.getBaseContext().getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
            }
            catch (Exception ex) {
                // Errors go through the owning activity's custom toast.
                this.activity.showToast(ex.getMessage());
            }
        }
    }

    /**
     * Click handler that dismisses the activity's cancel dialog. cancelDialog starts as null, and
     * then there is nothing to dismiss.
     */
    static class CancelDialogClickListener
    implements View.OnClickListener {
        ActivityContactUs activity;

        @Override
        public void onClick(View view) {
            // cancel dismisses the dialog and also fires any cancel listener set on it.
            if (this.activity.cancelDialog != null)
                this.activity.cancelDialog.cancel();
        }
    }
}
