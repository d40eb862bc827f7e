/*
 * Turns the SOAP reply of an order query into either a row list for the screen or a toast. The
 * first property of the reply is parsed as JSON into a BackModelForList; a flag of 1 sends the
 * whole list to uihandler as what 1, otherwise the server message is queued on the ToastHandler.
 * The progress dialog is stored but never dismissed in this class, unlike in the sibling
 * callbacks.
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
import com.zenvora.xiacipaizhao.model.BackModelForList;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetOrderCallback implements WebServiceUtils.WebServiceCallBack {

    private ToastHandler toastHandler;
    private Context mcontext;
    private Handler uihandler;
    private ProgressDialog mprogress=null;

    public GetOrderCallback(Context context, Handler handler, ProgressDialog progress){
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
            // Non-JSON text becomes an empty object so parsing cannot throw on malformed input;
            // the flag test then decides the branch.
            if (!isjson){
                ret = "{}";
            }
            gson = new Gson();
            BackModelForList backModel = gson.fromJson(ret, BackModelForList.class);
            if (backModel.getFlag()==1){
                // The list is passed as is, with no size check, so an empty result also arrives at
                // uihandler as what 1.
                ArrayList<Map<String,Object>> datamap = backModel.getDataInfo();
                msg = uihandler.obtainMessage();
                msg.what = 1;
                msg.obj = datamap;
                uihandler.sendMessage(msg);
            }else{
                // Server errors use BACK_FAIL and network failures BACK_NULL, so ToastHandler can
                // tell them apart.
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);
            }
        }else{
            // A null SoapObject means no reply came back; only a network toast is queued, and
            // uihandler gets no message.
            msg = toastHandler.obtainMessage();
            bun = new Bundle();
            bun.putString("Msg","网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what=ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);
        }
    }
}
