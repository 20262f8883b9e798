package com.dranolin.anBillsdelegateelictricity;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that shares the app name followed by a stored message as plain text, through the
 * system chooser.
 */
class ActivityContactUs$6
implements View.OnClickListener {
    String message;
    ActivityContactUs activity;

    @Override
    public void onClick(View view) {
        try {
            this.activity.context.getPackageName();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // The app name goes on the first line and the message follows after a newline.
            intent.putExtra("android.intent.extra.TEXT", this.activity.getBaseContext().getString(R.string.app_name) + "\n" + this.message);
            intent.setType("text/plain");
            this.activity.startActivity(Intent.createChooser(intent, "\u0625\u0631\u0633\u0627\u0644 \u0645\u062d\u062a\u0648\u0649 \u0631\u0633\u0627\u0644\u0629 " + this.activity.getBaseContext().getString(R.string.app_name) + " \u0628\u0648\u0627\u0633\u0637\u0629"));
        }
        catch (Exception ex) {
            this.activity.showToast(ex.getMessage());
        }
    }
}
