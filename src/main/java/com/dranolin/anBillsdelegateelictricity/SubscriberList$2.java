package com.dranolin.anBillsdelegateelictricity;

import android.view.View;

/**
 * Click handler that closes the adapter's dialog.
 */
class SubscriberList$2 implements View.OnClickListener {
    SubscriberList list;

    SubscriberList$2(SubscriberList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // Throws if dialog was never assigned, since it starts null.
        list.dialog.cancel();
    }
}
