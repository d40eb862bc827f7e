/*
 * Interprets the SOAP reply of a photo delete: the first property of the reply is read as JSON
 * into a BackModel, and the outcome goes to the UI handler as message what 6 on success or 8 on
 * failure. Failures also dismiss the progress dialog and queue a toast on a ToastHandler built
 * from the same context, while on success the dialog is left open by this class.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.BackModel;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DeletePhotoCallback implements WebServiceUtils.WebServiceCallBack {

    private ToastHandler toastHandler;
    private Context mcontext;
    private Handler uihandler;
    private ProgressDialog mprogressDialog;
    private int mNownum,mAllnum;
    public DeletePhotoCallback(Context context, Handler handler, ProgressDialog progressDialog){
        mcontext = context;
        uihandler = handler;
        toastHandler = new ToastHandler(mcontext);
        mprogressDialog = progressDialog;
    }
    @Override
    public void callBack(SoapObject soapObject) {
        Message msg;
        Bundle bun;
        if (soapObject != null){
            PropertyInfo pp = soapObject.getPropertyInfo(0);
            String ret = pp.getValue().toString();
            Gson gson;
            boolean isjson = ToolsHelper.isGoodJson(ret);
            // Text that is not valid JSON is swapped for an empty object so Gson parses without
            // throwing; the flag comparison below then picks the branch.
            if (!isjson){
                ret = "{}";
            }
            gson = new Gson();
            final BackModel backModel = gson.fromJson(ret,BackModel.class);
            if (backModel.getFlag()==1) {
                backModel.getDataInfo();

                msg = uihandler.obtainMessage();
                msg.what = 6;
                uihandler.sendMessage(msg);

            }
            else{
                // The spinner is dismissed before the toast and the what 8 message are queued, so
                // this failure path leaves no dialog showing.
                mprogressDialog.dismiss();
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);

                // The toast and the what 8 notice go to different handlers, so the screen learns
                // of the failure even though the message text only reaches the ToastHandler.
                msg = uihandler.obtainMessage();
                msg.what = 8;
                uihandler.sendMessage(msg);
            }
        }else{
            // A null reply is treated as a network failure: the fixed message is tagged BACK_NULL
            // rather than BACK_FAIL, and the UI still receives what 8 as on a server failure.
            mprogressDialog.dismiss();
            msg = toastHandler.obtainMessage();
            bun = new Bundle();
            bun.putString("Msg","网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what=ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);

            msg = uihandler.obtainMessage();
            msg.what = 8;
            uihandler.sendMessage(msg);

        }
    }

}
