package com.dranolin.anBillsdelegateelictricity;

import android.content.Intent;
import android.view.View;

/**
 * Shares shareText as plain text, prefixed by the app name, through the system chooser. Both
 * fields must be set before a click, or the click throws.
 */
class ActivityAccountDetails$4 implements View.OnClickListener {
  String shareText;
  ActivityAccountDetails activity;

  @Override
  public void onClick(View v) {
    try {
      // The returned value is discarded.
      activity.context.getPackageName();

      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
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
