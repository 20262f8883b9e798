/*
 * Lists subscribers fetched from the server, with a search box and a refresh icon in a custom
 * action bar, and opens a bill or delegate-note screen for a tapped subscriber. The static subType
 * chooses both the title and the screen a tap opens. onCreate builds the action bar, wires the
 * list and calls loadSubscribers, which checks for a mobile or Wi-Fi connection and runs
 * LoadJSONData. That task shows a progress dialog and sends the request from onPostExecute; its
 * callback fills subscribers, the adapter, the count and the search suggestions. The subscribers
 * list is shared by the adapter, the search listener and the item click handler.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ActivitySubscriber extends AppCompatActivity {
    Context context;
    String selectedName ="";
    int selectedIndex =-1;
    /**
     * Read in onCreate to pick the title and in the item click handler to pick the next screen: 1
     * opens bills, 2 opens delegate notes, and any other value only shows the list. Being static,
     * it must be set before this activity starts.
     */
    public static int subType;
    boolean online=false;
    /**
     * code and pointId are sent as the code and pID fields of the request body; both start at -1.
     */
    long code=-1;
    long pointId=-1;

    /**
     * Holds the number of records in the last parsed response.
     */
    private int successCount=0;
    String message="";
    JSONObject jsonObject=null;

    /**
     * Filled from the server response and reused between refreshes; positions in this list match
     * positions in subscriberList because the adapter is built from it.
     */
    ArrayList<Subscriber> subscribers;
    SubscriberList subscriberAdapter;
    Subscriber selectedSubscriber;

    ListView subscriberList;
    TextView countText;
    String title="";

    ImageView refreshImage;
    ImageView searchImage;
    AutoCompleteTextView searchInput;
    TextView titleText;
    ImageView backImage;
    /**
     * Flipped by each press of searchImage and once during setupActionBar; true means the search
     * box is shown in place of the title.
     */
    Boolean searchVisible =false;
    JSONClass jsonClient;
    JSONObject currentJsonObject;
    JSONArray subscriberArray;


    ActionBar actionBar;



    /**
     * Compares the picked suggestion with subName, a space and meterName of each subscriber, and
     * scrolls the list to the first equal one. If none is equal, the list does not move. For
     * example, the suggestion "X M1" selects the record with name X and meter name M1.
     */
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Find the selected search entry in the list and scroll to it
            selectedName = parent.getItemAtPosition(position).toString();
            String value="";
            for(int i=0;i<subscribers.size();i++)
            {
                value= subscribers.get(i).getSubName()+" "+ subscribers.get(i).getMeterName();
                if(selectedName.equals(value))
                {
                    subscriberList.setSelection(i);
                    break;
                }
            }
        }
    };

    /**
     * Inflates the custom action bar with a title, search box and back, refresh and search icons,
     * shows refresh and search according to the two flags, and tints the icons white. It assigns
     * refreshImage and searchInput, so it must run before onCreate uses them. An error shows a
     * toast and may leave those fields unassigned.
     */
    void setupActionBar(Boolean refresh,Boolean search)
    {
        try
        {
            actionBar=getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater=(LayoutInflater)context.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.an_actionbar_search, null);
            titleText=v.findViewById(R.id.txtTitle);
            titleText.setText(title);

            searchInput=v.findViewById(R.id.eTxtSearch);
            backImage=v.findViewById(R.id.imgB);

            refreshImage=v.findViewById(R.id.imgR);
            refreshImage.setVisibility(refresh?View.VISIBLE:View.GONE);

            searchImage=v.findViewById(R.id.imgSearch);
            searchImage.setVisibility(search?View.VISIBLE:View.GONE);

            int color=context.getResources().getColor(R.color.white);
            backImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            refreshImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchVisible=!searchVisible;

                    if(searchVisible)
                    {
                        searchImage.setImageResource(R.drawable.canecled);
                        titleText.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        searchInput.requestFocus();
                    }else
                    {
                        searchImage.setImageResource(R.drawable.search_icon);
                        titleText.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.GONE);
                    }
                }
            });


            // Applies one toggle at setup: searchVisible starts false, so after the first call it
            // is true and the screen opens with the search box focused and the title hidden. A
            // second call would flip it back.
            searchVisible=!searchVisible;

            if(searchVisible)
            {
                searchImage.setImageResource(R.drawable.canecled);
                titleText.setVisibility(View.GONE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
            }else
            {
                searchImage.setImageResource(R.drawable.search_icon);
                titleText.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.GONE);
            }

            // Back here only closes this activity and does not go through onOptionsItemSelected.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            actionBar.setCustomView(v);

        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Holds the latest dialog so that its OK button can cancel it.
     */
    AlertDialog alertDialog =null;
    /**
     * Shows msg in a custom dialog that Back and outside touches cannot close, only OK. The send
     * icon shares the app name and msg as plain text through a chooser. Failures while building
     * the dialog are ignored.
     */
    void showAlertDialog(String msg )
    {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            //make sure to pass null as root view
            View dialogView = layoutInflater.inflate(R.layout.activity_anwar_alert_dialog, null);

            TextView txtView = dialogView.findViewById(R.id.txtMessage);
            Button btnOK =  dialogView.findViewById(R.id.btnOK);
            ImageView  btnSend =  dialogView.findViewById(R.id.imgSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent emailIntent = new Intent();
                        emailIntent.setAction(Intent.ACTION_SEND);
                        String shareBody = context.getString(R.string.app_name) + "\n"+msg;
                        emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody );
                        emailIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(emailIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    }catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            txtView.setText(msg);
            alert.setView(dialogView);

            alertDialog = alert.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows msg in a custom toast centered vertically; if inflating the layout fails, it falls
     * back to a standard toast that prefixes the error text.
     */
    void showToast(String msg)
    {

        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast,null);
            TextView text = layout.findViewById(R.id.txtToastMsg);
            text.setText(msg);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(layout);
            toast.show();
        }catch (Exception ex)
        {
            Toast toast = Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG)  ;
            toast.show();
        }

    }

    /**
     * Creates the JSON client on first use, then starts LoadJSONData only when the mobile or Wi-Fi
     * network reports CONNECTED. Otherwise it shows a toast and leaves the current list as it is.
     */
    void loadSubscribers()
    {
        try
        {
            if(jsonClient==null)
            {
                jsonClient=new JSONClass(context);
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // a device without a mobile or wifi radio has no network info for it
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                online = true;
            } else {
                online = false;
            }

            if(!online)
            {
                showToast("تأكد من إتصالك بالإنترنت");
                return;
            }

            // The task ignores this argument; the request itself is sent later, from
            // onPostExecute.
            new LoadJSONData().execute("");

        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * After a toast saying access was not authorized, opens the login screen by its intent action.
     * This activity is not finished, so it stays in the back stack.
     */
    void redirectToLogin()
    {
        try
        {
            showToast("عفواً ، دخول غير مصرح به ، يرجى تسجيل الدخول مرة أخرى");
            Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYLOGIN");

            // check if the version of android is greater or equal to android 5.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Apply activity transition
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

                // Customize activity animation
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
            } else {
                // Swap without transition
                startActivity(intent);
            }
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    private Dialog mDialog;
    /**
     * Setting mDialog to null makes repeated calls harmless, which matters because some error
     * paths call this twice.
     */
    public void hideProgress() {
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber);
        try
        {
            context=ActivitySubscriber.this;

            // subType 1 gives the bill title, 2 gives the delegate-note title, and any other value
            // gives the subscriber title.
            title= subType==1? context.getString(R.string.bill): subType ==2? context.getString(R.string.delegateNote) : context.getString(R.string.subscriber);

            setTitle(title);

            // Must run before the refresh and search wiring below, since it assigns refreshImage
            // and searchInput.
            setupActionBar(true,true);

            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        loadSubscribers();
                    }catch (Exception ex)
                    {
                        showToast(ex.getMessage());
                    }
                }
            });


// Set the number of characters the user must type before the drop down list is shown
            searchInput.setThreshold(1);
            // Set the on item cliked for auto complete search view
            searchInput.setOnItemClickListener(searchItemClickListener);


            subscriberList=findViewById(R.id.lstVData);
            countText=findViewById(R.id.txtCountRecords);

            // Records the tapped position for onStart and hands the subscriber to the next screen
            // through a static field. The field is set before startActivity so the new screen
            // finds it. Errors here go to the alert dialog rather than a toast.
            subscriberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try
                    {
                        selectedIndex=i;
                        selectedSubscriber=subscribers.get(i);

                        Intent intent = null;
                        if(subType ==1)
                        {
                            intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBERBILL");
                            ActivitySubscriberBill.subscriber= selectedSubscriber;
                            startActivity(intent);
                        }else
                            if(subType ==2)
                            {
                                intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYSUBSCRIBERDELEGATENOTE");
                                ActivitySubscriberDelegateNote.subscriber= selectedSubscriber;
                                startActivity(intent);
                            }

                    }catch (Exception ex)
                    {
                        showAlertDialog(ex.getMessage());
                    }
                }
            });

            // A new instance starts with subscribers null, so the first fetch happens here; later
            // fetches come from the refresh icon.
            if(subscribers==null)
            {
                loadSubscribers();
            }

        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home closes this screen, and the item is still passed to the superclass.
        if (item.getItemId()==android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Load Json AsyncTask
    private class LoadJSONData extends AsyncTask<String, String, String> {
        /**
         * Passed unchanged from doInBackground to onPostExecute, which ignores its argument; the
         * server callback then overwrites result with the response text.
         */
        String result="anwar";


        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays until hideProgress runs on one of the callback's
            // outcomes.
            showProgress(context, "جاري جلب بيانات المشتركين ..." , false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Does no work on the background thread; the request is made in onPostExecute on the
            // UI thread through jsonClient, whose callback delivers the response.
            return result;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected void onPostExecute(String  strng) {
            try
            {
                // The request body holds the user's account ID and user info as strings, plus
                // pointId and code.
                JSONObject obj=new JSONObject();
                obj.put("userID",""+MainActivity.user.getAccountID());
                obj.put("pID",pointId);
                obj.put("code",code);
                obj.put("userInfo",""+MainActivity.user.getUserInfo());
                // Posts to the server base URL with GSI appended; the response is read for its
                // records under the same GSI key.
                String url=MainActivity.url+"GSI";
                jsonClient.AnServerData(Request.Method.POST, url, obj, new JSONClass.VolleyCallback() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onSuccessResponse(String jsonString) {
                        try {
                            // Convert loaded string to json object
                            result=jsonString;
                            try
                            {
                                // Reading the GSI value as a string and parsing it again accepts
                                // the records either as a nested JSON array or as a string that
                                // holds one.
                                JSONObject jObj = new JSONObject(result);
                                subscriberArray = new JSONArray();
                                // Getting Array of Subscribers
                                subscriberArray = new JSONArray(jObj.getString("GSI"));
                            }catch (JSONException ex)
                            {

                                // A reply that is not JSON, or has no GSI key, lands here. The
                                // unauthorized-access text sends the user to login; any other
                                // reply is shown, with the raw text appended only when it does not
                                // contain the server URL. The count is reset to 0 while the old
                                // list stays on screen.
                                if (result.contains("دخول غير مصرح")) {
                                    hideProgress();
                                    redirectToLogin();
                                }
                                else {
                                    showToast("حدث خطأ عند الاتصال بالسيرفر يرجى المحاولة مرة أخرى" + ((result.toString().contains(MainActivity.url)) ? "" : "\n" + result));
                                }
                                hideProgress();
                                countText.setText("0");
                                return;

                            }catch (Exception ex)
                            {
                                showToast("Exception Error :\n Convert Data Error  : \n---_"+ex.getMessage()+"_msg---"    );
                                hideProgress();
                                countText.setText("0");
                                return;
                            }

                            // successCount holds the record count, so an empty array shows 0 and an
                            // empty list.
                            successCount=subscriberArray.length() ;
                            countText.setText(""+successCount );


                            // Store Data in Subscribers Array List
                            if(subscribers==null)
                                subscribers = new ArrayList<Subscriber>();
                            else
                                subscribers.clear();

                            // Every key is required. A missing or mistyped one throws, skips the
                            // remaining records and the adapter update, and reaches the outer
                            // catch, which hides the progress dialog; records read before it stay
                            // in subscribers.
                            for (int i = 0; i < subscriberArray.length(); i++) {
                                currentJsonObject = subscriberArray.getJSONObject(i);
                                Subscriber sub = new Subscriber();
                                sub.setID(currentJsonObject.getLong("ID"));
                                sub.setSubName(currentJsonObject.getString("subN"));
                                sub.setTellNo(currentJsonObject.getString("tel"));
                                sub.setAccountID(currentJsonObject.getLong("acc"));
                                sub.setMeterID(currentJsonObject.getLong("mID"));
                                sub.setMeterName(currentJsonObject.getString("mN"));
                                sub.setSubAmount(currentJsonObject.getDouble("sAmt"));
                                sub.setAmount(currentJsonObject.getDouble("amt"));
                                sub.setLastRead(currentJsonObject.getDouble("lr"));
                                sub.setCurrencyID(currentJsonObject.getLong("curID"));
                                sub.setCurrencyName(currentJsonObject.getString("curN"));
                                sub.setBalance(currentJsonObject.getDouble("b"));
                                // A JSON null for lp reads back as the text null in any letter
                                // case and is stored as an empty string, so lp: null becomes ""
                                // while lp: "5" stays "5".
                                sub.setLastPay((currentJsonObject.getString("lp").toLowerCase().equals("null"))?"":currentJsonObject.getString("lp"));
                                subscribers.add(sub);

                            }

                            // load subscribers to listview
                            subscriberAdapter = new SubscriberList(context, subscribers);
                            // A new adapter is built on each load, so the list and the search
                            // suggestions reflect the last response that parsed fully.
                            subscriberList.setAdapter(subscriberAdapter);

                            // set subscribers list to search
                            ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subscriberAdapter.GetSearchList());
                            searchInput.setAdapter(searchAdapter);
                            // A click on the box shows every suggestion at once, while typing a
                            // single character brings up the filtered drop-down because of the
                            // threshold set in onCreate.
                            searchInput.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Show all posible autofill options when clicked

                                    searchInput.showDropDown();
                                }
                            });

                            // Requests the position one past the last record, to move the list to
                            // its end after a load.
                            subscriberList.setSelection(subscriberAdapter.getCount());



                            // The progress dialog is closed before the unauthorized check, so it
                            // does not stay over the login screen.
                            hideProgress();
                            // redirect to login activity
                            if (result.contains("دخول غير مصرح")) {
                                redirectToLogin();
                            }else
                            {

                                if (successCount >= 0) {
                                    if (pointId > -1) {
                                    } else {
                                        if (message.toString().replace("\n", " ").toString().contains("بنجاح")) {
                                        }
                                    }
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                            showToast("Error onPostExecute :\n" + e.getMessage());
                        }
                    }
                });
            }catch (Exception ex) {
                // Reached when building the body or sending the request throws, for example when
                // MainActivity.user is null.
                countText.setText("0");
                //***\\***\\ hide progress bar   ***\\***//***//
                hideProgress();
                showToast("Error onPostExecute :\n" + ex.getMessage().toString());
            }

        }
    }

    @Override
    protected void onStart() {
        try
        {
            super.onStart();
            // On returning from a bill or note screen, scrolls back to the subscriber that was
            // tapped, provided the list still has records.
            if(selectedIndex>=0)
            {
                if(subscribers!= null && subscribers.size()>0)
                    subscriberList.setSelection(selectedIndex);
            }
        }catch (Exception ex)
        {
            showToast(ex.getMessage());
        }
    }

    /**
     * Replaces mDialog with a new dialog without a title that shows message; cancelable controls
     * both Back and touches outside it.
     */
    public void showProgress(Context context, String message, boolean cancelable) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
        TextView progressText = mDialog.findViewById(R.id.progress_text);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
    }

}
