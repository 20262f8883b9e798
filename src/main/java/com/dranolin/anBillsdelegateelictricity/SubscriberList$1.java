package com.dranolin.anBillsdelegateelictricity;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that shares the app name and the given text as plain text through the system
 * chooser.
 */
class SubscriberList$1 implements View.OnClickListener {
    String shareText;
    SubscriberList list;

    SubscriberList$1(SubscriberList list, String shareText) {
        this.list = list;
        this.shareText = shareText;
    }

    @Override
    public void onClick(View view) {
        try {
            list.context.getPackageName();
            Intent i = new Intent();
            i.setAction("android.intent.action.SEND");
            i.putExtra("android.intent.extra.TEXT", list.context.getString(R.string.app_name) + "\n" + shareText);
            i.setType("text/plain");
            // A chooser is used so the user picks the target app; a failure here is reported as a
            // toast.
            list.context.startActivity(Intent.createChooser(i, "إرسال محتوى رسالة " + list.context.getString(R.string.app_name) + " بواسطة"));
        } catch (Exception e) {
            list.showToast(e.getMessage());
        }
    }
}
