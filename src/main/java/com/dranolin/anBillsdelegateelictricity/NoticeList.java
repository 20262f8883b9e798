/*
 * Adapts a list of Notice objects for an Android list view, one row per notice from the
 * list_notice layout. Each getView call refills every widget of a row, including the ones it
 * hides, because rows are recycled and would otherwise keep the previous notice's text, colors or
 * visibility. The list is kept by reference, so changes the caller makes to it are seen by the
 * next getCount and getView calls.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NoticeList extends BaseAdapter {


    private Context context;
    private ArrayList<Notice> lst;

    public NoticeList(Context context, ArrayList<Notice> list) {
        this.context = context;
        lst = list;
    }

    /**
     * Builds one "ID title" string per notice in list order; for example, ID 12 with title "Power
     * cut" gives "12 Power cut". An empty list gives an empty array.
     */
    public String[] GetListName() {
        String[] list = new String[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            list[i] = (lst.get(i).getID() + " " + lst.get(i).getNoticeTitle());
        }
        return list;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the notice ID rather than the position, so a notice whose ID was never set reports
        // -1.
        return lst.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is passed in; attachToRoot is false because the list
        // view adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_notice, parent, false);
        }
        Notice entry = lst.get(position);

        TextView txtTheNumber = convertView.findViewById(R.id.txtTheNumber);
        // Shows the 1-based position, so the first row reads "1" whatever its notice ID is.
        txtTheNumber.setText((position + 1) + "");

        TextView txtID = convertView.findViewById(R.id.txtID);
        TextView txtStateTime = convertView.findViewById(R.id.txtStateTime);
        ImageView imgState = convertView.findViewById(R.id.imgState);
        ImageView imgNotice = convertView.findViewById(R.id.imgNotice);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        TextView txtDetails = convertView.findViewById(R.id.txtDetails);
        LinearLayout linearShown = convertView.findViewById(R.id.linearShown);
        TextView txtShownTime = convertView.findViewById(R.id.txtShownTime);
        TextView txtResponse = convertView.findViewById(R.id.txtResponse);


        txtTitle.setText(entry.getNoticeTitle());
        txtDetails.setText(entry.getNoticeDetails());
        // An empty response time blanks the field even when a response exists; otherwise the time
        // and the response appear on two lines.
        txtResponse.setText(entry.getResponseTime().equals("") ? "" : entry.getResponseTime() + "\n" +
                entry.getResponse());

        if (entry.isShown()) {
            linearShown.setVisibility(View.VISIBLE);
            txtShownTime.setText(entry.getShowTime());
        }
        else {
            linearShown.setVisibility(View.GONE);
            txtShownTime.setText("");
        }

        Resources resources = this.context.getResources();
        int color = resources.getColor(R.color.colorPrimaryDark);
        int canceled = resources.getColor(R.color.canceled);
        int progress = resources.getColor(R.color.progress);

        txtID.setText(entry.getID() + "");
        // Sets the default color before the state checks, so a row with no state flag, or a
        // recycled row that last had the canceled or progress color, ends up with the default.
        txtID.setTextColor(color);

        // Only one state is drawn, checked in the order done, cancel, progress; a notice flagged
        // both done and canceled shows the done time and icon.
        if (entry.isDone()) {
            txtStateTime.setVisibility(View.VISIBLE);
            imgState.setVisibility(View.VISIBLE);
            txtStateTime.setText(entry.getDoneTime());
            imgState.setImageResource(R.drawable.done_icon);
            txtID.setTextColor(color);
        }
        else if (entry.isCancel()) {
            txtStateTime.setVisibility(View.VISIBLE);
            imgState.setVisibility(View.VISIBLE);
            txtStateTime.setText(entry.getCancelTime());
            imgState.setImageResource(R.drawable.cancel_icon_small);
            txtID.setTextColor(canceled);
        }
        else if (entry.isProgress()) {
            txtStateTime.setVisibility(View.VISIBLE);
            imgState.setVisibility(View.VISIBLE);
            txtStateTime.setText(entry.getProgressTime());
            imgState.setImageResource(R.drawable.img_in_progress_small);
            txtID.setTextColor(progress);
        } else {
            txtStateTime.setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
        }

        // A null bitmap, or any exception while setting one, falls back to the small flag
        // drawable, centered and unscaled, while a real bitmap is stretched with FIT_XY to fill
        // the view.
        try {
            if (entry.getImg() == null) {
                imgNotice.setScaleType(ImageView.ScaleType.CENTER);
                imgNotice.setImageResource(R.drawable.an_flag_small);
            } else {
                imgNotice.setScaleType(ImageView.ScaleType.FIT_XY);
                imgNotice.setImageBitmap(entry.getImg());
            }
        } catch (Exception ignored) {
            imgNotice.setScaleType(ImageView.ScaleType.CENTER);
            imgNotice.setImageResource(R.drawable.an_flag_small);
        }
        return convertView;
    }

}
