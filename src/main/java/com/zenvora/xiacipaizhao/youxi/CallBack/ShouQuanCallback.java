/*
 * Handles the reply to an authorization check. It reads the first property of the SOAP result as
 * JSON, parses it into ShouQuanModel with Gson, and branches on its flag. A flag of 1 opens
 * MainActivity. Any other flag reopens LoginActivity and queues the server's message as a toast. A
 * null result only toasts a fixed connection error. Every path first dismisses the progress dialog
 * that was passed in.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.ShouQuanModel;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;
import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;
import com.zenvora.xiacipaizhao.youxi.activity.MainActivity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ShouQuanCallback implements WebServiceUtils.WebServiceCallBack{
    private Context mcontext;
    private ToastHandler toastHandler;
    private ProgressDialog mprogress;
    /**
     * The context must be an Activity, because both JSON branches cast it in order to finish the
     * current screen; the same context also backs the ToastHandler.
     */
    public ShouQuanCallback(Context context, ProgressDialog progress) {
        mcontext=context;
        toastHandler=new ToastHandler(mcontext);
        mprogress=progress;

    }

    @Override
    public void callBack(SoapObject result) {
        if (result != null) {
            PropertyInfo info = result.getPropertyInfo(0);
            String json=info.getValue().toString();
            // Text that fails the JSON check is replaced by an empty object, so Gson returns a
            // model with default fields instead of throwing on malformed input.
            boolean isjson= ToolsHelper.isGoodJson(json);
            if (isjson==false){
                json="{}";
            }

            Gson gson=new Gson();
            ShouQuanModel shouQuanModel=gson.fromJson(json,ShouQuanModel.class);
            if (shouQuanModel.getFlag()==1){
                mprogress.dismiss();
                //登录成功
                Intent nxteIntext = new Intent(mcontext, MainActivity.class);  //跳到主界面
                mcontext.startActivity(nxteIntext);
                ((Activity)mcontext).finish();

            }else{
                mprogress.dismiss();
                Message msg = toastHandler.obtainMessage();
                Bundle bun = new Bundle();
                bun.putString("Msg", shouQuanModel.getMsg());
                msg.setData(bun);
                msg.what = ToastConfig.BACK_ERROR;
                Intent intent = new Intent(mcontext, LoginActivity.class);
                mcontext.startActivity(intent);
                ((Activity)mcontext).finish();
                // The toast message is sent only after the login screen is started and the current
                // Activity is finished; the handler comes from that same context.
                toastHandler.sendMessage(msg);
            }

        }else{
            mprogress.dismiss();
            Message msg = toastHandler.obtainMessage();
            Bundle bun = new Bundle();
            // A null SOAP result counts as a network failure, so this text is fixed here rather
            // than taken from the server.
            bun.putString("Msg", "网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what = ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);
        }
    }
}
