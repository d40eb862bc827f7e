/*
 * Sends POST requests with an empty body through one shared OkHttp client. Each outcome comes back
 * on the main thread, the body text to onResponse or the exception to onFailure. The requests
 * themselves run on OkHttp's threads, so callers do not block and callbacks may touch views.
 */
package com.zenvora.xiacipaizhao.youxi.Manager;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * One OkHttp client; replies are handed to the callback on the main thread.
 */
public class OkHttpClientManager {
    /**
     * Shared so every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    public interface StringCallback {
        void onFailure(Request request, IOException e);

        void onResponse(String response);
    }

    public static void postAsyn(String url, final StringCallback callback) {
        // A null media type with zero bytes sends a POST that has no content.
        Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Read here on the network thread, because string() does blocking I/O and can
                    // be consumed only once.
                    final String body = response.body().string();
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // A failed body read goes through the same failure path as a network error.
                    onFailure(response.request(), e);
                }
            }
        });
    }
}
