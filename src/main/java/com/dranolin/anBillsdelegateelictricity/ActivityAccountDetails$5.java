package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

/**
 * Closes the activity's cancelDialog, which must be non-null by the time of the click.
 */
class ActivityAccountDetails$5 implements View.OnClickListener {
  ActivityAccountDetails activity;

  @Override
  public void onClick(View v) {
    activity.cancelDialog.cancel();
  }
}
