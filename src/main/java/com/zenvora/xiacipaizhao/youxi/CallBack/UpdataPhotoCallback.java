/*
 * Handles the reply for one photo in a numbered upload sequence and reports progress to a UI
 * handler. Each instance carries its own position (nownum) and the total (allnum). On a flag of 1
 * it does nothing unless it is the last photo; then it closes the progress dialog and posts
 * message 7 to the UI handler. A server failure or a null result closes the dialog, queues a
 * toast, and posts message 9 so the UI can react.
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

public class UpdataPhotoCallback implements WebServiceUtils.WebServiceCallBack {
    private Context mcontext;
    private ToastHandler toastHandler;
    private int mNownum;
    private int mAllnum;
    private android.os.Handler uihandler;
    private ProgressDialog mprogressDialog;

    /**
     * nownum and allnum are only compared for equality, so the caller must number the last upload
     * exactly as allnum; for example, the third of three photos is built with 3 and 3.
     */
    public UpdataPhotoCallback(Context context,android.os.Handler handler, int nownum, int allnum,ProgressDialog progressDialog){
        mcontext = context;
        toastHandler=new ToastHandler(mcontext);
        this.uihandler=handler;
        mNownum=nownum;
        mAllnum=allnum;
        mprogressDialog=progressDialog;

    }
    @Override
    public void callBack(SoapObject result) {
        if (result != null) {
            PropertyInfo info = result.getPropertyInfo(0);
            String json=info.getValue().toString();
            boolean isjson=ToolsHelper.isGoodJson(json);
            if (isjson==false){
                json="{}";
            }

            Gson gson=new Gson();
            BackModel backModel=gson.fromJson(json,BackModel.class);
            if (backModel.getFlag()==1){
                if (mNownum==mAllnum) {
                    //上传图片完成
                    if (mprogressDialog!=null&&mprogressDialog.isShowing()){
                        mprogressDialog.dismiss();
                    }
                    Message msg = uihandler.obtainMessage();
                    // 7 marks the whole batch as uploaded, and only the reply for the last photo
                    // sends it.
                    msg.what=7;
                    uihandler.sendMessage(msg);
                }

            } else {
                // This dismiss has no null check, unlike the success path, so a dialog must be
                // supplied whenever a failure can occur.
                mprogressDialog.dismiss();
                Message msg = toastHandler.obtainMessage();
                Bundle bun = new Bundle();
                bun.putString("Msg", backModel.getMsg());
                msg.setData(bun);
                msg.what = ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);

                //发送消息给uihandler,使其做出ui改变
                Message uimsg = uihandler.obtainMessage();
                // 9 signals that the upload stopped; it is sent both for a server-reported failure
                // here and for a missing response below.
                uimsg.what=9;
                uihandler.sendMessage(uimsg);

            }

        }else{
            mprogressDialog.dismiss();
            Message msg = toastHandler.obtainMessage();
            Bundle bun = new Bundle();
            bun.putString("Msg", "网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what = ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);

            //发送消息给uihandler,使其做出ui改变
            Message uimsg = uihandler.obtainMessage();
            uimsg.what=9;
            uihandler.sendMessage(uimsg);

        }
    }
}
