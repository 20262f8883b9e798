/*
 * Handles each button intent on the service's worker thread, one at a time, and then clears the
 * notification.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the two buttons of the transfer notification: "left" opens the app, "right" dismisses it.
 */
public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The constant comes first, so an intent without an action only clears the notification.
        if ("left".equals(intent.getAction())) {
            Intent i = new Intent(this, MainActivity.class);
            // Needed because the activity is started from a service rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }
}
