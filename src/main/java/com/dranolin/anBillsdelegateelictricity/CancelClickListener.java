/*
 * Cancels the owner activity's alertDialog on click, so owner and its dialog must be set first.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    ActivityImagesCard owner;

    @Override
    public void onClick(View v)
    {
        owner.alertDialog.cancel();
    }

}
