package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

/**
 * Click handler that dismisses the activity's cancel dialog. cancelDialog starts as null, so it
 * must be assigned first.
 */
class ActivityContactUs$7
implements View.OnClickListener {
    ActivityContactUs activity;

    @Override
    public void onClick(View view) {
        this.activity.cancelDialog.cancel();
    }
}
