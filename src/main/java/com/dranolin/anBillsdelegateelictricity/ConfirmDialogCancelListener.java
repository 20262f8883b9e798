/*
 * Click listener that cancels the given activity's confirmDialog when the view it is attached to
 * is clicked.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

class ConfirmDialogCancelListener implements View.OnClickListener {
    final ActivityCreateAccount activity;

    ConfirmDialogCancelListener(ActivityCreateAccount activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.confirmDialog.cancel();
    }
}
