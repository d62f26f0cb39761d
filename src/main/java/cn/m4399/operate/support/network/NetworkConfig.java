/*
 * Holds process-wide network setup: one Volley request queue on HurlStack, a shared retry policy,
 * and a default HTTPS socket factory installed by initSslContext.
 */
package cn.m4399.operate.support.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetworkConfig {

    public static RequestQueue requestQueue;

    /**
     * The policy uses a 15000 ms initial timeout, no retries and a backoff multiplier of 1.0.
     */
    public static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);

    public static void init(Context context) {
        // Prepare the request queue
        if (requestQueue == null) {
            // The queue is created only once; later init calls keep the first queue and its
            // context.
            requestQueue = Volley.newRequestQueue(context, new HurlStack());
        }

        // Install the default TLS context for HTTPS connections
        try {
            // This reruns on every init, and any failure is only printed, so init itself does not
            // throw because of it.
            initSslContext();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void initSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLS");
        // Null trust managers select the platform's default certificate validation.
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
