package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

/**
 * Click handler that dismisses the activity's cancel dialog. cancelDialog starts as null, and
 * then there is nothing to dismiss.
 */
class ActivityContactUs$7
implements View.OnClickListener {
    ActivityContactUs activity;

    @Override
    public void onClick(View view) {
        if (this.activity.cancelDialog != null)
            this.activity.cancelDialog.cancel();
    }
}
