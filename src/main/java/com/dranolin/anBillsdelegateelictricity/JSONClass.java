package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Posts a JSON object to the web service through Volley and hands the answer's text back on the
 * main thread. A failed request is handed back too, as an error text that holds the URL.
 */
public class JSONClass {
    /**
     * The queue is static, so all instances share one. It is built from the first caller's context
     * and started only once.
     */
    private static RequestQueue requestQueue;
    private Context context;

    /**
     * AnList.context must already be set when this constructor runs, or the first queue build has
     * no cache directory.
     */
    public JSONClass() {
        this(AnList.context);
    }

    public JSONClass(Context context) {
        this.context = context;
    }

    public interface VolleyCallback {
        void onSuccessResponse(String result);
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // HurlStack (HttpURLConnection), as Volley itself picks on every current Android.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The callback gets both answers and failures as plain text. Callers can only tell them apart
     * by the text itself.
     */
    public void AnServerData(int method, final String url, final JSONObject jsonObject, final VolleyCallback callback) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure's text holds the URL and the VolleyError's own text, each on its own
                // line.
                callback.onSuccessResponse("خطأ في الاتصال بالسيرفر :\n" + url + "\n" + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8, matching the charset named in
                    // getBodyContentType.
                    return jsonObject.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException ex) {
                    // Java always supports UTF-8, so this branch is not reached. A null body would
                    // send the post empty.
                    return null;
                }
            }
        };
        // A post is sent once: a retry could save the same bill or transfer twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }
}
