/*
 * Runs the app's home screen: a drawer menu, a bottom navigation bar, an image slider and a grid
 * of tiles that open other screens by custom intent action, most of them only after a login check.
 * onCreate copies a bundled SQLite file into private storage on first run, wires the views and
 * listeners, and gathers device identifiers into the shared user's userInfo. It then calls
 * HideItem to show or hide menu entries and tiles from the permissions object. Static fields such
 * as user, permissions, url and DBPath carry state that other screens read and write. Two
 * AsyncTasks post JSON through JSONClass to url plus a server class name: one shows the returned
 * notes in a dialog, the other logs out and clears user and permissions.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer item listener and its own slider page and click listener, and the
 * slider methods have empty bodies. The bottom bar uses the separate anonymous listener held in
 * mOnNavigationItemSelectedListener.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderClickListener {
    public static final String IMAGE_EXTENSION = "jpg";
    /**
     * Absolute path of the local database copy. onCreate sets it to the files directory, then the
     * package name, then dbsaudia.db. It is null until onCreate has run.
     */
    public static String DBPath;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for READ_PHONE_STATE. onRequestPermissionsResult matches it with a literal case
     * 1, so the two values must stay equal.
     */
    static final Integer permissionRequestCode = 1;
    /**
     * Server base address, loaded from R.string.anwar in onCreate. Each request appends a class
     * name such as GUB or AEQO directly, with no separator in between.
     */
    public static String url = "";
    /**
     * Created on the first onCreate of the process and kept across later activity instances.
     */
    public static AnList anList;
    /**
     * The Arabic arrays below are public static and mutable, so a write through any reference
     * changes them for every reader.
     */
    public static String pictureFilePath = "";
    public static String GALLERY_DIRECTORY_NAME = "Anwar_Location";
    /**
     * Holds the raw text of R.raw.aboutcompany, which readCompanyInfo fills during onCreate.
     */
    public static String companyInfo = "";
    public static String[] city = {"صنعاء", "عدن", "الحديدة", "البيضاء", "الجوف", "المحويت", "المهرة", "إب", "أبين", "سقطرى", "تعز", "حجة", "حضرموت", "ذمار", "ريمة", "شبوة", "صعدة", "عمران", "لحج", "مأرب", "الضالع"};
    public static String[] jobs = {"بقالة", "خدمات اتصالات", "شخصي", "مكتبة", "أخرى"};
    public static String[] cardType = {"شخصية", "جواز سفر", "بطاقة عائلية", "أخرى"};
    /**
     * getClientPhoneNumber sets this to true when more than one active subscription is reported.
     * Nothing in this class sets it back to false.
     */
    public static boolean isMultiSimEnabled = false;
    /**
     * The list returned by SubscriptionManager.getActiveSubscriptionInfoList. It is assigned only
     * on API 22 and later.
     */
    public static List<SubscriptionInfo> subInfoList;
    /**
     * onCreate recreates this list empty before querying the phone. getClientPhoneNumber then
     * appends one entry per active subscription, and an entry can be empty when the SIM reports no
     * number.
     */
    public static ArrayList<String> numbers;
    public static ArrayList<UserApp> lstUserInfo;
    /**
     * Permission flags shared across screens. HideItem and onCreate create an empty instance when
     * the field is null, and logout and onStart's error path call ClearData on it.
     */
    public static Permissions permissions;
    public static String ringPath;
    /**
     * The shared account. An account ID of -1 means logged out (see isLoggedIn). Its userInfo is
     * the imei string followed directly by the SIM serial, and both requests send it.
     */
    public static UserAccount user;
    /**
     * The same object as this. Anonymous listeners use it to hand the activity to
     * ActivityUpdatePasswordRenew through that class's static field.
     */
    MainActivity self;
    Context context;
    DBAdapter dbAdapter;
    JSONClass jsonClient;
    /**
     * currentItem and itemsArray are scratch holders shared by both AsyncTasks for the most
     * recently parsed server reply.
     */
    JSONObject currentItem;
    JSONArray itemsArray;
    TextView titleText;
    ImageView loginImage, balanceImage, changePassImage, logoutImage, sendMoneyImage, subscriberImage, billImage, delegateNoteImage, refreshButton;
    RelativeLayout loginLayout, balanceLayout, changePassLayout, logoutLayout, sendMoneyLayout, subscriberLayout, billLayout, delegateNoteLayout;
    String unusedText = "";
    String unusedText2 = "";
    /**
     * Holds the notes text from the last logout reply. The logout task shows it as a toast.
     */
    String message = "";
    String unusedText3 = "";
    TextView accountNameText;
    boolean flag = false;
    /**
     * Holds the notes of the last entry in a GUB reply. It keeps its value between fetches.
     */
    String notes = "";
    /**
     * Set from the ID of the last entry in a logout reply. The value -1 means no logout entry has
     * been read yet. The field is not reset between logouts, so a reply with no entries leaves the
     * earlier ID in place.
     */
    long responseId = -1;
    TextView websiteText, appTitleText;
    /**
     * Written by the refresh button before each fetch: true when mobile data or Wi-Fi reports
     * CONNECTED.
     */
    boolean connected = false;
    String imei = "", androidId = "";
    String simSerial = "";
    String unusedText4 = "";
    int unusedCounter = -1;
    int unusedIndex = 0;
    /**
     * An android.resource URI for R.raw.beep, built in onCreate and used as the notification
     * sound.
     */
    Uri notificationSound;
    private String NOTIFICATION_TITLE = "هناك إشعار", CONTENT_TEXT = "عزيزي  المستخدم ، لقد تم تحويل مبلغ الى حسابكم يرجى الإطلاع";
    /**
     * The number of entries in the last parsed reply from either task.
     */
    private int successCount = 0;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private SubscriptionManager subscriptionManager;
    /**
     * Only LoadJSONLogOut creates this dialog. It is still null if no logout has run, which is why
     * LoadJSONData checks it for null before use.
     */
    private ProgressDialog pDialog;
    /**
     * Listener for the bottom bar. Returning true marks the tapped item as selected, and returning
     * false leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent i;
            // The home item starts its activity inside its own try and returns early. The other
            // two items fall through to the shared startActivity after the switch, and exceptions
            // from that call are not caught in this listener.
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    try {
                        // Activities are opened by custom action strings. A screen must declare
                        // the action in its manifest intent filter, or startActivity throws
                        // ActivityNotFoundException, which the catch here shows as a toast.
                        i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYBRANCHES");
                        startActivity(i);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                    return true;
                case R.id.navigation_customer:
                    i = new Intent(Intent.ACTION_VIEW);
                    // Builds the app's store page link from getPackageName, so it follows whatever
                    // package the app is installed under.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    break;
                case R.id.navigation_report:
                    i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYABOUT");
                    break;
                default:
                    return false;
            }
            startActivity(i);
            return true;
        }

    };
    NavigationView navView;
    BottomNavigationView bottomNav;
    /**
     * Maps each slide caption to a drawable resource id stored as a string. setupSlider fills it.
     */
    HashMap<String, String> sliderItems;
    SliderLayout slider;
    /**
     * The dialog most recently built by showAlertDialog. Its OK and Cancel handlers close whatever
     * dialog this field holds at the time of the click.
     */
    AlertDialog alertDialog = null;
    /**
     * The single progress dialog in use. showProgress replaces the reference, and hideProgress
     * dismisses the dialog and sets the field back to null.
     */
    private Dialog mDialog;

    /**
     * When the permission is missing, it asks for it, and the answer arrives later in
     * onRequestPermissionsResult. When the permission is already granted, it reads the identifiers
     * at once and writes imei + simSerial into user.
     */
    private void askForPermission(String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission)) {

                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
            }
        } else {

            // This is the same sequence as the grant branch of onRequestPermissionsResult, so a
            // change to one should be made to both.
            imei = getImeiNumber();
            getClientPhoneNumber();
            androidId = getAndroidId();
            simSerial = getSIMSerialNo();
            user.setUserInfo(imei + simSerial);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. The value is kept in androidId, but only imei and
     * simSerial go into userInfo.
     */
    private String getAndroidId() {
        @SuppressLint("HardwareIds")
        String AndroidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return AndroidID;
    }

    /**
     * On API 22 and later, it reads the active subscriptions only when READ_PHONE_STATE is
     * granted, and otherwise returns without doing anything. More than one subscription marks the
     * device as multi-SIM, and each subscription's number is appended to numbers. Any exception
     * ends as a toast. It relies on subscriptionManager and numbers having been set up in
     * onCreate.
     */
    @SuppressLint("NewApi")
    private void getClientPhoneNumber() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            }

            if (subInfoList.size() > 1) {
                isMultiSimEnabled = true;
            }

            for (SubscriptionInfo subscriptionInfo : subInfoList) {
                numbers.add(subscriptionInfo.getNumber());

            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /**
     * Uses getImei on API 26 and later, and getDeviceId on older releases. Both need
     * READ_PHONE_STATE, and both callers reach this method only after the grant is confirmed. The
     * result can be null.
     */
    @SuppressLint("MissingPermission")
    private String getImeiNumber() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
    }

    /**
     * Returns the SIM serial from TelephonyManager. The call needs READ_PHONE_STATE, and the
     * result can be null.
     */
    @SuppressLint("MissingPermission")
    private String getSIMSerialNo() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getSimSerialNumber() : telephonyManager.getSimSerialNumber();
    }

    /**
     * Builds a notification with custom collapsed and expanded layouts, each stamped with the
     * current time. The expanded layout carries two buttons that send PendingIntents to
     * NotificationIntentService with the actions left and right.
     */
    private void sendNotification() {
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.view_expanded_notification);
        expandedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        expandedView.setTextViewText(R.id.notification_message, CONTENT_TEXT);
        Intent leftIntent = new Intent(this, NotificationIntentService.class);
        leftIntent.setAction("left");
        // The actions and request codes (0 and 1) differ, so the two PendingIntents stay separate.
        // FLAG_UPDATE_CURRENT refreshes an existing one instead of creating another.
        PendingIntent pendingLeftIntent = PendingIntent.getService(this, 0, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.left_button, pendingLeftIntent);

        Intent rightIntent = new Intent(this, NotificationIntentService.class);
        rightIntent.setAction("right");
        PendingIntent pendingRightIntent = PendingIntent.getService(this, 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.right_button, pendingRightIntent);

        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_collapsed_notification);
        collapsedView.setTextViewText(R.id.timestamp, DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));

        // Tapping the body opens MainActivity, and setAutoCancel removes the notification on that
        // tap. DecoratedCustomViewStyle wraps the custom views in the system header.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bg_notify)
                .setContentTitle(NOTIFICATION_TITLE)
                .setContentText(CONTENT_TEXT)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each call replaces the previous notification
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Brings the screen in line with the current session. It shows the account name, shows six
     * drawer entries and most tiles only when permissions.isPer9() is true, and shows the login
     * tile only when it is false. The subscriber tile is hidden in every case. It needs the layout
     * fields that onCreate looks up, so it must run after them.
     */
    public void HideItem() {
        if (user != null)
            accountNameText.setText(user.getuName());
        navView = findViewById(R.id.nav_view);
        Menu nav_Menu = navView.getMenu();
        if (permissions == null) {
            permissions = new Permissions();
        }
        nav_Menu.findItem(R.id.nav_updatePass).setVisible(permissions.isPer9());
        nav_Menu.findItem(R.id.nav_userEntries).setVisible(permissions.isPer9());
        nav_Menu.findItem(R.id.nav_subInfo).setVisible(permissions.isPer9());
        nav_Menu.findItem(R.id.nav_subBill).setVisible(permissions.isPer9());
        nav_Menu.findItem(R.id.nav_subBillDelegate).setVisible(permissions.isPer9());
        nav_Menu.findItem(R.id.nav_outaccount).setVisible(permissions.isPer9());

        // Each refresh copies per1 into per2.
        permissions.setPer2(permissions.isPer1());

        balanceLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);
        loginLayout.setVisibility(permissions.isPer9() ? View.GONE : View.VISIBLE);
        changePassLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);
        logoutLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);
        sendMoneyLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);
        subscriberLayout.setVisibility(View.GONE);
        billLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);
        delegateNoteLayout.setVisibility(permissions.isPer9() ? View.VISIBLE : View.GONE);

        bottomNav = findViewById(R.id.navigation);
        ImageUtils.DisableShiftMode(bottomNav);
    }

    /**
     * Inflates a custom toast layout and shows it centered vertically for the long duration. If
     * inflation or display throws, it falls back to a stock toast that shows the error text
     * instead. A null msg is displayed as empty text.
     */
    void showToast(String msg) {
        try {
            View view = getLayoutInflater().inflate(R.layout.activity_anwar_toast, null);

            TextView txtToastMsg = view.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);

            // The toast is tied to the application context rather than to this activity.
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        } catch (Exception err) {
            Toast.makeText(getBaseContext(), "Show Toast Error :\n" + err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows msg in a custom dialog that cannot be canceled. isErrorMessage only controls whether
     * the Cancel button is visible, and OK and Cancel both just cancel the dialog. If an exception
     * occurs while the dialog is being built, it is ignored and nothing appears.
     */
    void showAlertDialog(final String msg, boolean isErrorMessage) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtMessage = view.findViewById(R.id.txtMessage);
            ImageView imgSend = view.findViewById(R.id.imgSend);
            Button btnOK = view.findViewById(R.id.btnOK);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            if (!isErrorMessage) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }

            // The send icon shares the app name and msg as plain text through a system chooser.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + msg);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This refers to the field, not a local variable. The field is assigned just
                    // before show, so the click closes this dialog unless another call has
                    // replaced it since.
                    alertDialog.cancel();
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            txtMessage.setText(msg);
            alertDialogBuilder.setView(view);
            alertDialog = alertDialogBuilder.create();
            // Because the dialog cannot be canceled, the back key and outside touches leave it
            // open, and only OK or Cancel closes it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * An account ID of -1 means logged out. If user is null, the NullPointerException is caught,
     * shown as a toast, and the method reports logged out.
     */
    boolean isLoggedIn() {
        boolean isLoggedIn = false;
        try {
            isLoggedIn = user.getAccountID() != -1;
            return isLoggedIn;
        } catch (Exception ex) {
            showToast(ex.getMessage());
            return false;
        }
    }

    /**
     * Before starting the login screen, it hands this instance to ActivityLogin through the static
     * mainActivity field so that screen can call back into it. On Lollipop and later, it starts
     * with scene-transition options and a slide animation.
     */
    void openLogin() {
        try {
            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");
            ActivityLogin.mainActivity = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                // overridePendingTransition must come right after startActivity to affect that
                // transition.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                startActivity(i);
            }
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    /*JSON OPERTIONS*/
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Null unless creating jsonClient failed. onPostExecute copies it in but does not branch
         * on it.
         */
        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
            showProgress(context, "جاري جلب الرصيد...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                if (jsonClient == null)
                    jsonClient = new JSONClass(context);

            } catch (Exception exc) {
                // Set only when JSONClass construction throws. Otherwise null is passed on to
                // onPostExecute.
                result = "There's an error, that's all I know right now.. :\n" + exc.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String taskResult) {
            try {
                result = taskResult;

                JSONObject jsonObject = new JSONObject();
                // Every value in the body is sent as a string. An account ID of 42 becomes "42",
                // and pID and code are fixed at "-1".
                jsonObject.put("userID", user.getAccountID() + "");
                jsonObject.put("pID", -1 + "");
                jsonObject.put("code", -1 + "");
                jsonObject.put("userInfo", user.getUserInfo() + "");
                String serverClass = "GUB";
                // The address is url followed directly by GUB, so R.string.anwar must end at a
                // point where a class name can follow.
                final String address = url + serverClass;
                jsonClient.AnServerData(Request.Method.POST, address, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String AnwarResponse) {
                        result = AnwarResponse;
                        try {
                            try {
                                response = new JSONObject(result);
                                itemsArray = new JSONArray();
                                // The reply must be an object with a GUB field. getString returns
                                // that field as text whether it holds an array or a string, and
                                // the text is then parsed again as an array.
                                itemsArray = new JSONArray(response.getString("GUB"));

                            } catch (JSONException exc) {
                                // When the reply cannot be parsed and contains the Arabic
                                // unauthorized-access phrase, the login screen opens. Otherwise a
                                // retry toast appears. The else covers only that toast, so the
                                // hideProgress below runs in both cases. The second hideProgress
                                // call has no effect because mDialog has already been set to null.
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    openLogin();
                                } else
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                hideProgress();
                                return;
                            } catch (Exception exc) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exc.getMessage() + "_msg---");
                                hideProgress();
                                return;
                            }

                            // The loop visits every entry but keeps only the last notes value. For
                            // example, [{"notes":"a"},{"notes":"b"}] shows "b". An empty array
                            // leaves notes from the previous fetch, or empty text on the first
                            // fetch.
                            successCount = itemsArray.length();
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                notes = currentItem.getString("notes");
                            }

                            hideProgress();
                            // Passing false hides the Cancel button, so only OK and the share icon
                            // are offered.
                            showAlertDialog(notes, false);

                        } catch (Exception e) {
                            // pDialog belongs to the logout task and may still be null, so it is
                            // checked first.
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    /**
     * Logs out. It posts userID and userInfo to url plus AEQO and reads ID and notes from the
     * reply. When an ID other than -1 was read, it clears user and permissions and refreshes the
     * screen through HideItem.
     */
    public class LoadJSONLogOut extends AsyncTask<String, String, String> {
        String result = null;
        JSONObject response = null;

        @Override
        protected void onPreExecute() {
            // The callback's isShowing checks on pDialog need a non-null object, and this
            // assignment provides one. The spinner the user sees comes from showProgress.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("جاري تسجيل خروج حسابك...");
            pDialog.setCancelable(false);
            showProgress(MainActivity.this, "جاري تسجيل خروج حسابك...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                if (jsonClient == null)
                    jsonClient = new JSONClass(context);

            } catch (Exception exc) {
                // Set only when JSONClass construction throws. Otherwise result stays null.
                result = "There's an error, that's all I know right now.. :";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String taskResult) {
            try {
                result = taskResult;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", user.getAccountID() + "");
                jsonObject.put("userInfo", user.getUserInfo() + "");
                String serverClass = "AEQO";
                final String address = url + serverClass;
                jsonClient.AnServerData(Request.Method.POST, address, jsonObject, new JSONClass.VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        // The callback parameter has the same name as the task's field, so
                        // LoadJSONLogOut.this.result is needed to reach the field.
                        LoadJSONLogOut.this.result = result;
                        try {
                            try {
                                response = new JSONObject(LoadJSONLogOut.this.result);
                                itemsArray = new JSONArray();
                                // The AEQO field is read as text and parsed again as an array, the
                                // same way as GUB in LoadJSONData.
                                itemsArray = new JSONArray(response.getString("AEQO"));

                            } catch (JSONException exc) {
                                showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى");
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            } catch (Exception exc) {
                                showToast("Exception Error :\n Convert Data Error  : \n---_" + exc.getMessage() + "_msg---");
                                // A second toast shows the raw reply text after the error toast.
                                showToast("r\n" + LoadJSONLogOut.this.result);
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                hideProgress();
                                return;
                            }

                            // Only the last entry's ID and notes are kept. With an empty array,
                            // responseId and message keep their earlier values, so the outcome
                            // depends on the previous logout.
                            successCount = itemsArray.length();
                            for (int i = 0; i < itemsArray.length(); i++) {
                                currentItem = itemsArray.getJSONObject(i);
                                responseId = currentItem.getLong("ID");
                                message = currentItem.getString("notes");
                            }

                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();

                            // An ID other than -1 counts as a successful logout. user and
                            // permissions are cleared before HideItem runs, so HideItem sees the
                            // cleared flags when it decides which items to show.
                            if (responseId != -1) {
                                user.clear();
                                permissions.ClearData();
                                HideItem();
                            }
                            // The server's message is shown whether or not the session was
                            // cleared.
                            showToast(message);
                            // This runs after the clear, so it shows whatever name the cleared
                            // account reports.
                            accountNameText.setText(user.getuName());
                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage().toString());
                        }
                    }
                });
            } catch (Exception e) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                hideProgress();
                showToast("Error onPostExecute :\n" + e.getMessage().toString());
            }
        }
    }

    /*JSON OPERTIONS*/
    public void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {

        //---copy 1K bytes at a time---
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        inputStream.close();
        outputStream.close();
    }

    //READ COMPANY INFO
    String readCompanyInfo() {
        InputStream inputStream = getResources().openRawResource(R.raw.aboutcompany);
        int i = -1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while ((i = inputStream.read()) != -1) {
                byteArrayOutputStream.write(i);
            }
            inputStream.close();
        } catch (IOException ex) {
            showToast("Read Data Error :\n" + ex.getMessage());
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * The loop runs for i from 1 to 4 but uses only two keys, so the map ends with exactly two
     * entries. Even i stores the first caption with full_screen_image_2, odd i stores the second
     * caption with full_screen_image_1, and later puts overwrite earlier ones. HashMap iteration
     * order then decides which slide comes first.
     */
    void setupSlider() {
        try {
            sliderItems = new HashMap<>();

            // It reads captions through context, so onCreate must assign context before calling
            // this method.
            slider = findViewById(R.id.slider);

            for (int i = 1; i < 5; i++) {
                if (i % 2 == 0)
                    sliderItems.put(context.getString(R.string.appTitle) + "\nيداً بيد نبني الوطن", String.valueOf(com.dranolin.anBillsdelegateelictricity.R.drawable.full_screen_image_2));
                else
                    sliderItems.put(" " + context.getString(R.string.appTitle) + "\nتمتع بسهولة تسجيل البيانات بسرعة ودقة عالية", String.valueOf(com.dranolin.anBillsdelegateelictricity.R.drawable.full_screen_image_1));
            }

            for (String name : sliderItems.keySet()) {
                TextSliderView textSliderView = new TextSliderView(this);
                // Each slide's image is an android.resource URI built from the package name and
                // the numeric drawable id. Scale type Fit and this activity's click listener are
                // attached to every slide.
                textSliderView
                        .description(name)
                        .image(String.valueOf(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + sliderItems.get(name))))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // The caption is also stored under the key extra. onSliderClick has an empty body
                // and does not read it.
                textSliderView.getBundle()
                        .putString("extra", name);

                slider.addSlider(textSliderView);
            }
            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            // Slides advance automatically every 4000 ms.
            slider.setDuration(4000);
            slider.addOnPageChangeListener(this);
        } catch (Exception ex) {

            showToast(ex.getMessage());
        }
    }

    /**
     * Shows a dialog with no title, built from the anwar_prograss_bar_dialog layout and showing
     * the message. isCancelAble controls both the back key and outside touches. Pair each call
     * with hideProgress, which closes only the dialog currently held in mDialog.
     */
    public void showProgress(android.content.Context context, String message, boolean isCancelAble) {
        // custom dialog
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView text = mDialog.findViewById(R.id.progress_text);
        text.setText(message);
        text.setVisibility(View.VISIBLE);

        mDialog.setCancelable(isCancelAble);
        mDialog.setCanceledOnTouchOutside(isCancelAble);
        mDialog.show();
    }

    /**
     * Because the field is checked for null and then reset to null, extra calls have no effect.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * If the drawer is open, the back key only closes it. Otherwise the default back behavior
     * runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"NewApi", "HardwareIds"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All setup runs inside one try. An exception stops the remaining steps and is shown as a
        // toast.
        try {
            self = this;
            context = MainActivity.this;
            // anList is created once per process and kept across later activity instances.
            if (anList == null)
                anList = new AnList(context);
            url = context.getString(R.string.anwar);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            try {

                // The beep sound is addressed by its numeric resource id under the app's package.
                notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.beep);
                dbAdapter = new DBAdapter(context);
                ContextWrapper contextWrapper = new ContextWrapper(this);
                // The result has the form <files dir>/<package name>. dbsaudia.db is placed under
                // it and the full path is stored in DBPath.
                String appPath = contextWrapper.getFilesDir().getPath() + "/" + getPackageName();
                File dirPath = new File(appPath);
                InputStream inputStream;
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }
                DBPath = dirPath.getPath() + "/dbsaudia.db";
                File file = new File(DBPath);
                // The asset is copied only when the file does not exist yet, so an existing copy
                // is never overwritten.
                if (!file.exists()) {
                    inputStream = contextWrapper.getAssets().open("dbsaudia.db");
                    OutputStream outputStream = new FileOutputStream(DBPath);
                    copyDB(inputStream, outputStream);
                }
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }

            try {
                BottomNavigationView navigation = findViewById(R.id.navigation);
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                NavigationView navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                // Header index 0 holds the website and title links set up below.
                View nav_header = navigationView.getHeaderView(0);
                websiteText = nav_header.findViewById(R.id.txtWebSite);
                // Opens the R.string.webSite address in a browser. A failure becomes a toast.
                websiteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(getBaseContext().getString(R.string.webSite)));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                });

                appTitleText = nav_header.findViewById(R.id.txtTitleApp);
                // Opens the R.string.compFaceBook address in the same way as the website link.
                appTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(getBaseContext().getString(R.string.compFaceBook)));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            showToast(ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }
            titleText = findViewById(R.id.txtTitle);
            accountNameText = findViewById(R.id.txtAccountName);
            // setupSlider reads strings through context, which is already set at this point.
            setupSlider();
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYCONTACTUS");
                        startActivity(i);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's drawer icon to the drawer. syncState after
            // addDrawerListener makes the icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // showAlertDialog and LoadJSONData build their dialogs from this value, so it stays the
            // activity: a dialog needs an activity's window.
            context = MainActivity.this;
            refreshButton = findViewById(R.id.imgReferesh);
            // Every tile icon below is tinted with R.color.white.
            int iconColor = context.getResources().getColor(R.color.white);
            refreshButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            // Checks mobile and Wi-Fi state before each fetch, so a fetch starts only when one of
            // them is connected.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Either mobile or Wi-Fi being connected counts as online. getNetworkInfo
                        // returns null for a transport the device lacks, which counts as offline.
                        if ((mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED) || (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED)) {
                            connected = true;
                        } else {
                            connected = false;
                        }

                        if (!connected) {
                            String msg = "تأكد من إتصالك بالإنترنت";
                            showToast(msg);
                        } else {
                            // Each click creates a new task because an AsyncTask instance can be
                            // executed only once.
                            LoadJSONData loadJSONData = new LoadJSONData();
                            loadJSONData.execute("");
                        }

                    } catch (Exception ex) {
                        showToast("Get Data Error :\n" + ex.getMessage());
                    }
                }
            });

            try {
                // user is created once per process. Later instances reuse the logged-in account.
                if (user == null)
                    user = new UserAccount();

                accountNameText.setText(user.getuName());

                companyInfo = readCompanyInfo();

                // This list must exist before askForPermission, because getClientPhoneNumber
                // appends to it.
                numbers = new ArrayList<String>();
                // "Greater than LOLLIPOP" means API 22 and later. askForPermission either reads
                // the identifiers at once or shows the permission prompt. While the prompt is
                // still open, imei is empty, so userInfo is just the serial: imei "" and serial
                // "S" give "S". After the grant, it becomes imei then serial, for example "IS".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    subscriptionManager = SubscriptionManager.from(context);
                    askForPermission(Manifest.permission.READ_PHONE_STATE, permissionRequestCode);
                    simSerial = getSIMSerialNo();
                    user.setUserInfo(imei + simSerial);
                } else {
                    TelephonyManager tm2 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // On API 21 and earlier, when the permission is not granted, this
                            // returns from onCreate itself, so none of the tile setup or HideItem
                            // below runs.
                            return;
                        }
                        // A null id is replaced by "0". For example, no device id and serial "S"
                        // give userInfo "0S".
                        imei = tm2.getDeviceId() == null ? "0" : tm2.getDeviceId();
                    } catch (Exception e) {
                        imei = "0";
                    }
                    try {
                        simSerial = tm2.getSimSerialNumber() == null ? "0" : tm2.getSimSerialNumber();
                    } catch (Exception e) {
                        simSerial = "0";
                    }
                    user.setUserInfo(imei + simSerial);
                }

            } catch (Exception ex) {
                showToast("" + ex.getMessage());
            }
            if (permissions == null)
                permissions = new Permissions();

            loginImage = findViewById(R.id.imgLogin);
            loginImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            loginLayout = findViewById(R.id.linearLogin);
            loginImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        openLogin();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Every account tile follows the same pattern: when isLoggedIn is true, it starts its
            // screen by action string; otherwise it shows a toast and opens the login screen.
            balanceImage = findViewById(R.id.imgBalance);
            balanceImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            balanceLayout = findViewById(R.id.linearBalance);
            balanceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYACCOUNTDETAILSOPTION");
                            startActivity(i);
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            changePassImage = findViewById(R.id.imgChangePass);
            changePassImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            changePassLayout = findViewById(R.id.linearChangePass);
            changePassImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYUPDATEPASSWORDRENEW");
                            // Hands this instance to the password screen through its static
                            // mainActivity field before starting it.
                            ActivityUpdatePasswordRenew.mainActivity = self;
                            startActivity(i);
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            logoutImage = findViewById(R.id.imgLogout);
            logoutImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            logoutLayout = findViewById(R.id.linearLogout);
            logoutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            // Logout runs only for a logged-in account. The task clears the
                            // session once the server replies with an ID.
                            LoadJSONLogOut logoutData = new LoadJSONLogOut();
                            logoutData.execute("");
                        } else {
                            showToast("لم تقم بتسجيل الدخول بعد");
                            openLogin();
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            sendMoneyImage = findViewById(R.id.imgSendMoney);
            sendMoneyImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            sendMoneyLayout = findViewById(R.id.linearSendMoney);
            sendMoneyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSIMPLETIE");
                            // A static flag on the target screen is set before startActivity so
                            // the value is in place when that screen starts.
                            ActivitySimpleTie.isCustomer = false;
                            startActivity(i);
                        } else {
                            showToast("قم بتسجيل الدخول");
                            openLogin();
                        }

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            subscriberImage = findViewById(R.id.imgSubscriber);
            subscriberImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            subscriberLayout = findViewById(R.id.linearSubscriber);
            subscriberImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                            // The same subscriber action is opened with subType 0, 1 or 2 by the
                            // three tiles and by the three matching drawer items. The static value
                            // must be set before startActivity.
                            ActivitySubscriber.subType = 0;
                            startActivity(i);
                        } else {
                            showToast("لم تقم بتسجيل الدخول بعد");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            billImage = findViewById(R.id.imgBill);
            billImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            billLayout = findViewById(R.id.linearBill);
            billImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                            ActivitySubscriber.subType = 1;
                            startActivity(i);
                        } else {
                            showToast("لم تقم بتسجيل الدخول بعد");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            delegateNoteImage = findViewById(R.id.imgDelegateNote);
            delegateNoteImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            delegateNoteLayout = findViewById(R.id.linearDelegateNote);
            delegateNoteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (MainActivity.this.isLoggedIn()) {
                            Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                            ActivitySubscriber.subType = 2;
                            startActivity(i);
                        } else {
                            showToast("لم تقم بتسجيل الدخول بعد");
                            openLogin();
                        }
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            // Repeats the identifier gathering from above: numbers is recreated, permission is
            // requested again, and userInfo is written again. Any exception here is ignored.
            try {
                numbers = new ArrayList<String>();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    subscriptionManager = SubscriptionManager.from(context);
                    askForPermission(Manifest.permission.READ_PHONE_STATE, permissionRequestCode);
                    simSerial = getSIMSerialNo();
                    user.setUserInfo(imei + simSerial);
                } else {
                    TelephonyManager tm2 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        imei = tm2.getDeviceId() == null ? "0" : tm2.getDeviceId();
                    } catch (Exception e) {
                        imei = "0";
                    }
                    try {
                        simSerial = tm2.getSimSerialNumber() == null ? "0" : tm2.getSimSerialNumber();
                    } catch (Exception e) {
                        simSerial = "0";
                    }
                    user.setUserInfo(imei + simSerial);
                }
            } catch (Exception ex) {
            }
            if (permissions == null)
                permissions = new Permissions();
            // HideItem runs last, after every layout field it uses has been assigned.
            HideItem();
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * nav_user opens the login screen outside the try. Every path then closes the drawer and
     * returns true, so the tapped item shows as selected.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_user) {
            openLogin();
        } else {
            try {
                if (id == R.id.nav_branches) {
                    startActivity(new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYBRANCHES"));
                } else if (id == R.id.nav_updatePass) {
                    if (MainActivity.this.isLoggedIn()) {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYUPDATEPASSWORDRENEW");
                        ActivityUpdatePasswordRenew.mainActivity = self;
                        startActivity(i);
                    } else {
                        showToast("قم بتسجيل الدخول");
                        openLogin();
                    }
                } else if (id == R.id.nav_userEntries) {
                    // Like the tiles, the account-only entries check isLoggedIn first and fall
                    // back to a toast plus openLogin.
                    if (MainActivity.this.isLoggedIn()) {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYACCOUNTDETAILSOPTION");
                        ActivityUpdatePasswordRenew.mainActivity = self;
                        startActivity(i);
                    } else {
                        showToast("قم بتسجيل الدخول");
                        openLogin();
                    }
                } else if (id == R.id.nav_subInfo) {
                    if (MainActivity.this.isLoggedIn()) {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                        ActivitySubscriber.subType = 0;
                        startActivity(i);
                    } else {
                        showToast("لم تقم بتسجيل الدخول بعد");
                        openLogin();
                    }
                } else if (id == R.id.nav_subBill) {
                    if (MainActivity.this.isLoggedIn()) {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                        ActivitySubscriber.subType = 1;
                        startActivity(i);
                    } else {
                        showToast("لم تقم بتسجيل الدخول بعد");
                        openLogin();
                    }
                } else if (id == R.id.nav_subBillDelegate) {
                    if (MainActivity.this.isLoggedIn()) {
                        Intent i = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBER");
                        ActivitySubscriber.subType = 2;
                        startActivity(i);
                    } else {
                        showToast("لم تقم بتسجيل الدخول بعد");
                        openLogin();
                    }
                } else if (id == R.id.nav_contactus) {
                    startActivity(new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYCONTACTUS"));
                } else if (id == R.id.nav_about) {
                    startActivity(new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYABOUT"));
                } else if (id == R.id.nav_outaccount) {
                    if (MainActivity.this.isLoggedIn()) {
                        LoadJSONLogOut logoutData = new LoadJSONLogOut();
                        logoutData.execute("");
                    } else {
                        showToast("لم تقم بتسجيل الدخول بعد");
                        openLogin();
                    }
                } else if (id == R.id.nav_share) {
                    // The share and rating entries both open the app's store page.
                    Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(browserIntent);
                } else if (id == R.id.nav_rating) {
                    Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(browserIntent);
                } else if (id == R.id.nav_send) {
                    // packageName is taken from context, the activity.
                    String packageName = context.getPackageName();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "مرحباً قم بتحميل تطبيق _ " + getBaseContext().getString(R.string.app_name) +
                            "\n" + "عبر الرابط التالي من متجر جوجل بلاي\n" +
                            "https://play.google.com/store/apps/details?id=" + packageName);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "إرسال تطبيق " + getBaseContext().getString(R.string.app_name) + " بواسطة"));

                }
            } catch (Exception ex) {
                showToast(ex.getMessage());
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The three page-change callbacks are required by ViewPagerEx.OnPageChangeListener and have
     * empty bodies.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The permissions parameter has the same name as the static field, so inside this method the
     * name refers to the array of requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only a grant reads the identifiers again and rewrites userInfo with the real
                // imei.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imei = getImeiNumber();
                    getClientPhoneNumber();
                    androidId = getAndroidId();
                    simSerial = getSIMSerialNo();
                    user.setUserInfo(imei + simSerial);
                } else if (grantResults.length > 0) {
                    // On denial, userInfo keeps whatever partial value onCreate set. Empty results
                    // are a request that was cancelled, such as the second one onCreate makes.
                    Toast.makeText(MainActivity.this, "لقد رفضت الوصول ، يرجى منح الصلاحية وذلك لأمان وسلامة بياناتكم", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

    }

    /**
     * Runs each time the activity becomes visible, including on return from the login or password
     * screens, so HideItem picks up changes those screens made to the static user and permissions.
     * If anything in the refresh throws, permissions is cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            HideItem();
            accountNameText.setText(user.getuName());
        } catch (Exception ex) {
            permissions.ClearData();
        }
    }

    /**
     * Required by BaseSliderView.OnSliderClickListener. Clicking a slide does nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }
}
