/*
 * Stores the message returned by a notification web-service call. The first SOAP property is read
 * as JSON, parsed into BackModelForList, and its msg field is written to shared preferences under
 * the key "msg". Both flag outcomes do the same two things: they dismiss the progress dialog and
 * save the message. A null result instead toasts a fixed connection-error text and saves nothing.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.BackModelForList;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TongZhiCallBack implements WebServiceUtils.WebServiceCallBack{
    private Context mcontext;
    private ToastHandler toastHandler;
    private ProgressDialog mprogress;

    public TongZhiCallBack(Context context,ProgressDialog progress) {
        mcontext = context;
        toastHandler = new ToastHandler(mcontext);
        mprogress=progress;
    }

    @Override
    public void callBack(SoapObject result) {
        if (result != null) {
            PropertyInfo info = result.getPropertyInfo(0);
            String json=info.getValue().toString();
            // Non-JSON text becomes an empty object, so Gson yields a model with default fields
            // rather than throwing.
            boolean isjson= ToolsHelper.isGoodJson(json);
            if (isjson==false){
                json="{}";
            }

            Gson gson=new Gson();
            BackModelForList backModel=gson.fromJson(json,BackModelForList.class);
            if (backModel.getFlag()==1){
                mprogress.dismiss();
                String msg=backModel.getMsg();
                Map<String, String> param = new HashMap<String, String>();//存储返回的msg  保存到共享存储中
                param.put("msg",msg);
                // The "msg" preference ends up holding whatever the server sent last, whether the
                // call succeeded or failed.
                ToolsHelper.setSharedPreferences(param, mcontext);


            }else{
                mprogress.dismiss();
                String msg=backModel.getMsg();
                Map<String, String> param = new HashMap<String, String>();//存储返回的msg  保存到共享存储中
                param.put("msg",msg);
                ToolsHelper.setSharedPreferences(param, mcontext);
            }

        }else{
            // Only this branch shows anything to the user; nothing is written, so the earlier
            // "msg" value stays in place.
            mprogress.dismiss();
            Message msg = toastHandler.obtainMessage();
            Bundle bun = new Bundle();
            bun.putString("Msg", "网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what = ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);
        }
    }
}
