/*
 * Shows toasts for failed OkHttp string requests through mcontext, with mdialog only deciding
 * whether a timeout toast is added; the no-argument constructor sets neither field, so callers
 * assign them after construction.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zenvora.xiacipaizhao.youxi.Manager.OkHttpClientManager;

import java.io.IOException;
import java.net.UnknownHostException;

public class BaseHttpCallback implements OkHttpClientManager.StringCallback {
    public Context mcontext;
    public Dialog mdialog = null;
    public BaseHttpCallback(){

    }
    @Override
    public void onFailure(com.squareup.okhttp.Request request, IOException e) {
        // With a dialog set, every failure first shows the timeout toast, so an unknown host under
        // a dialog produces two toasts.
        if (mdialog!=null){
            Toast.makeText(mcontext,"请求超时",Toast.LENGTH_SHORT).show();
        }
        // An UnknownHostException means the host name could not be resolved, so the
        // network-settings toast is shown whether or not a dialog is set.
        if (e instanceof UnknownHostException){
            if (mdialog!=null){

            }
            Toast.makeText(mcontext,"请检查网络设置",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(String response) {
        if (mdialog!=null){

        }
    }
}
