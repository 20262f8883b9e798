/*
 * Service that, once started, polls on the main thread about every second. onCreate creates the
 * Handler, onStartCommand posts myTask, and each run calls checkForUpdates and then reposts itself
 * until onDestroy removes it. checkForUpdates starts a LoadJSON task only when the isDone flag
 * shows no earlier task is outstanding. The task's onPostExecute sets the flag back in a finally
 * block. Each lifecycle step announces itself with a custom toast.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AnService extends Service {

    LoadJSON loadTask;
    Context context;
    boolean started = false;
    public AnService() {
        context = this;
    }

    /**
     * Lets a caller supply the context used for toasts; the no-argument constructor uses the
     * service itself.
     */
    public AnService(Context context) {
        this.context = context;
    }

    /**
     * isDone keeps ticks that arrive while a task is in flight from starting another. For example,
     * a task started at 1 s that finishes at 3.5 s makes the 2 s and 3 s ticks do nothing, and the
     * 4 s tick starts the next one.
     */
    void checkForUpdates(){
        if(isDone) {
            isDone = false;
            loadTask = new LoadJSON();
            loadTask.execute("");
        }
    }

    void showToast(String msg) {

        try {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = view.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(view);
            toast.show();
        }catch(Exception ex){
            Toast.makeText(context , "Show Toast Error :\n" + ex.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    public Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        try {
            super.onCreate();
            showToast("onCreate AnService");
            mHandler = new Handler();

        }catch(Exception ex){
            showToast("onCreate AnService Exception :\n"+ex.getMessage());

        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            showToast("onDestroy AnService");
            // Removing the pending runnable ends the cycle, because the runnable only reposts
            // itself when it runs.
            mHandler.removeCallbacks(myTask);
        }catch(Exception ex){
            showToast("onDestroy AnService Exception :\n"+ex.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            showToast("onStartCommand AnService");
            // The first tick comes one interval after the start command. mHandler must already
            // have been set by onCreate for this post to work.
            mHandler.postDelayed(myTask, interval);

            return super.onStartCommand(intent, flags, startId);
        }catch(Exception ex){
            showToast("onStartCommand AnService Exception :\n"+ex.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }


    //The interval period we want our task to be executed.
    private static final int interval = 1 * 1000;

    //We post our task to the main thread using a handler.
    private Runnable myTask;

    {
        // Assigned in an instance initializer, so it exists before any constructor body or
        // lifecycle callback runs.
        myTask = new Runnable() {

            @Override
            public void run() {

                try {
                    checkForUpdates();
                }catch(Exception e){

                }
                // Runs again every interval until onDestroy removes it.
                mHandler.postDelayed(this, interval);
            }
        };
    }

    /**
     * Starts true so the first tick can launch a task. It stays false while a LoadJSON is
     * outstanding.
     */
    private boolean isDone = true;

    private class LoadJSON extends AsyncTask<String, String, String> {

        String error = null;

        @Override
        protected String doInBackground(String... strings) {
            try {

                String name = "GetCurrenciesPrices";
                String url = MainActivity.url + name;
            } catch (Exception ex) {
                error = "There's an error, that's all I know right now.. :";
            }
            // Returns null unless building the URL throws.
            return error;
        }

        @Override
        protected void onPostExecute(String dataValue) {
            try {
                showToast( "CheckForUpdates : onPostExecute");
            } catch (Exception ex) {

            } finally {
                // Reset in finally so a failure while showing the toast cannot leave the guard at
                // false and stop every later check.
                isDone = true;
                showToast("" + isDone);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    private int successCount = 0;
    private String NOTIFICATION_TITLE = "هناك تعديل في أسعار صرف العملات";
    private String CONTENT_TEXT = "عزيزي  المستخدم ، لقد تم تعديل أسعار صرف العملات يرجى الاطلاع ع التعديل";
    public static String ServerName = "http://192.168.1.113:8091/WebService_JSON_Service.BL.WebService_JSON/";
    public static String url = ServerName;
    public static String DBPath, ringPath;
    private static final String TAG_BOOT_EXECUTE_SERVICE = "BOOT_BROADCAST_SERVICE";

    private Thread anThread;
    private boolean isRunning;

}
