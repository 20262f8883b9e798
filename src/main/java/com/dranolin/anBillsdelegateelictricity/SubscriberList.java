/*
 * Adapts a list of Subscriber objects to an Android list view: each row is inflated from
 * lst_subscriber and filled with a 1-based position and formatted subscriber fields. The
 * constructor keeps the caller's list by reference, so later changes to it show through getCount,
 * getItem and getView once the view refreshes. Balances are colored and labelled by their sign,
 * and errors are shown through a centered custom toast. Two nested listeners use the adapter's
 * context and dialog: one shares text through the system chooser, the other cancels the dialog.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SubscriberList extends BaseAdapter {
    ArrayList<Subscriber> subscribers;
    Context context;
    /**
     * CancelDialogClickListener reads this field; it stays null until something assigns a dialog
     * to it.
     */
    AlertDialog dialog = null;

    public SubscriberList(Context context, ArrayList<Subscriber> subscribers) {
        this.subscribers = subscribers;
        this.context = context;
    }

    /**
     * Same format as Subscriber.formatAmount: US symbols, comma grouping and up to four decimals,
     * so 1500 gives "1,500" and 0.25 keeps its decimals.
     */
    String formatAmount(double mAmount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(mAmount);
    }

    /**
     * Returns one "name meter" string per subscriber, in adapter order, so index k in the result
     * matches list position k; an empty list gives an empty array.
     */
    public String[] GetSearchList() {
        String[] searchs = new String[subscribers.size()];
        for (int i = 0; i < subscribers.size(); i++)
            searchs[i] = subscribers.get(i).getSubName() + " " + subscribers.get(i).getMeterName();
        return searchs;
    }

    /**
     * Shows msg in the activity_anwar_toast layout for a long duration. If inflating or showing
     * that layout throws, it falls back to a plain system toast carrying the exception message.
     */
    void showToast(final String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View customToastroot = inflater.inflate(R.layout.activity_anwar_toast, null);

            TextView txtToastMsg = customToastroot.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast customtoast = new Toast(context);

            customtoast.setDuration(Toast.LENGTH_LONG);
            customtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            customtoast.setView(customToastroot);
            customtoast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCount() {
        return subscribers.size();
    }

    @Override
    public Object getItem(int i) {
        return subscribers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the subscriber's own ID instead of the position, so rows carry database-style
        // ids; unset subscribers all report -1.
        return subscribers.get(i).getID();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Reuses a recycled row when the list provides one and inflates a new one only when
            // none is given, so every field below is set again on each call.
            if (view == null)
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lst_subscriber, viewGroup, false);

            Subscriber subscriber = subscribers.get(i);
            Resources resources = context.getResources();
            int IN = resources.getColor(R.color.colorPrimaryDark);
            int OUT = resources.getColor(R.color.colorPrimary);
            ImageView imgLogo = view.findViewById(R.id.imgLogo);
            ImageView imgMeter = view.findViewById(R.id.imgMeter);
            imgLogo.setColorFilter(IN, PorterDuff.Mode.SRC_ATOP);
            imgMeter.setColorFilter(OUT, PorterDuff.Mode.SRC_ATOP);

            TextView txtTheNumber = view.findViewById(R.id.txtTheNumber);
            TextView txtName = view.findViewById(R.id.txtSubName);
            TextView txtNo = view.findViewById(R.id.txtTellNo);
            TextView txtBalance = view.findViewById(R.id.txtBalance);
            TextView txtSubAmount = view.findViewById(R.id.txtSubAmount);
            TextView txtMeter = view.findViewById(R.id.txtMeterName);
            TextView txtCurrencyName = view.findViewById(R.id.txtCurrencyName);
            TextView txtLastPay = view.findViewById(R.id.txtLastPay);
            TextView txtLastRead = view.findViewById(R.id.txtLastRead);

            // Positions are 0-based, so the first row shows "1".
            txtTheNumber.setText("" + (i + 1));
            txtName.setText(subscriber.getSubName());
            txtNo.setText(subscriber.getTellNo());
            txtSubAmount.setText(formatAmount(subscriber.getSubAmount()));
            txtMeter.setText("العداد : " + subscriber.getMeterName());
            txtCurrencyName.setText(subscriber.getCurrencyName());
            txtLastPay.setText(subscriber.getLastPay());
            txtLastRead.setText("" + formatAmount(subscriber.getLastRead()));
            String sBlance;
            // A positive balance shows green with one label; a negative balance shows red with
            // another label and its absolute value, so -250 is shown with the second label
            // followed by "250"; zero shows black with a fixed label.
            if (subscriber.getBalance() > 0) {
                txtBalance.setTextColor(Color.parseColor("#00695C"));
                sBlance = "لكم " + formatAmount(subscriber.getBalance());
            } else if (subscriber.getBalance() < 0) {
                txtBalance.setTextColor(Color.parseColor("#D50000"));
                sBlance = "عليكم " + formatAmount(subscriber.getBalance() * -1);
            } else if (subscriber.getBalance() == 0) {
                txtBalance.setTextColor(Color.parseColor("#000000"));
                sBlance = "صفر";
            } else {
                txtBalance.setTextColor(Color.parseColor("#000000"));
                sBlance = "" + formatAmount(subscriber.getBalance());
            }
            txtBalance.setText(sBlance);

            return view;
        } catch (Exception ex) {
            // On any error the message is toasted and the row is returned as far as it was filled,
            // or null if inflation itself failed.
            showToast(ex.getMessage());
        }
        return view;
    }

    /**
     * Sends the app name, a line break and shareText as plain text through the system share
     * chooser; failures are reported with the adapter's toast.
     */
    static class ShareClickListener implements View.OnClickListener {
        String shareText;
        SubscriberList list;

        ShareClickListener(SubscriberList list, String shareText) {
            this.list = list;
            this.shareText = shareText;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, list.context.getString(R.string.app_name) + "\n" + shareText);
                i.setType("text/plain");
                list.context.startActivity(Intent.createChooser(i, "إرسال محتوى رسالة " + list.context.getString(R.string.app_name) + " بواسطة"));
            } catch (Exception e) {
                list.showToast(e.getMessage());
            }
        }
    }

    /**
     * Cancels whatever dialog the adapter holds in its dialog field at click time.
     */
    static class CancelDialogClickListener implements View.OnClickListener {
        SubscriberList list;

        CancelDialogClickListener(SubscriberList list) {
            this.list = list;
        }

        @Override
        public void onClick(View v) {
            list.dialog.cancel();
        }
    }
}
