/*
 * Reads the SOAP reply of an upload-URL request and hands the result on. The first property is
 * parsed as JSON into a BackModel, whose data is a string map; flag 1 forwards that map, and any
 * other flag queues the server message as a BACK_FAIL toast. Every path dismisses the progress
 * dialog after its message has been queued.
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

import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Handles the upload URL reply; the data map is sent to uihandler as what 1.
 */
public class GetUploadUrlCallback implements WebServiceUtils.WebServiceCallBack {

    private ToastHandler toastHandler;
    private Context mcontext;
    private Handler uihandler;
    private ProgressDialog mprogress=null;

    public GetUploadUrlCallback(Context context, Handler handler, ProgressDialog progress){
        mcontext = context;
        toastHandler = new ToastHandler(mcontext);
        uihandler = handler;
        mprogress = progress;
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
            // Non-JSON text becomes an empty object so Gson cannot throw on it; the flag test then
            // routes the result.
            if (!isjson){
                ret = "{}";
            }
            gson = new Gson();
            BackModel backModel = gson.fromJson(ret, BackModel.class);
            if (backModel.getFlag()==1){
                // BackModel carries a String-to-String map, unlike the list of maps in
                // BackModelForList, so the receiver has to cast msg.obj to that map type.
                Map<String,String> datamap = backModel.getDataInfo();
                msg = uihandler.obtainMessage();
                msg.what = 1;
                msg.obj = datamap;
                uihandler.sendMessage(msg);
                // Dismissed only after sendMessage, so the spinner stays up until the result is
                // queued.
                mprogress.dismiss();
            }else{
                // The server's text travels in the bundle under the key Msg, the same key every
                // callback here uses for its toast.
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);
                mprogress.dismiss();

            }
        }else{
            // A null SoapObject is reported as a poor network with BACK_NULL.
            msg = toastHandler.obtainMessage();
            bun = new Bundle();
            bun.putString("Msg","网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what=ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);
            mprogress.dismiss();
        }
    }

}
