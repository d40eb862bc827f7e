/*
 * Receives the SOAP reply to a login on the main thread, reads its first property as JSON into a
 * LoginModel, and branches on its flag. With flag 1 it stores the user in ToolsHelper and every
 * DataInfo entry in preferences. It then chains a 20036 DoAction_APP call carrying ShopID and
 * LoginName, handing the same progress dialog to ShouQuanCallback. Any other flag, or a null
 * reply, dismisses the dialog and posts a message with text to ToastHandler.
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
import com.zenvora.xiacipaizhao.model.LoginModel;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Handles the login reply: on success keeps the user and asks for the authorisation (20036),
 * which ShouQuanCallback answers.
 */
public class LoginCallback implements WebServiceUtils.WebServiceCallBack {
    /**
     * Endpoint of the SOAP service used for the follow-up call.
     */
    private static final String USER_URL = "http://service.example:8080/WashProject/WashServicePort?wsdl";
    private Context mcontext;
    private ToastHandler toastHandler;
    private ProgressDialog mprogress;

    public LoginCallback(Context context, ProgressDialog progress) {
        mcontext = context;
        toastHandler = new ToastHandler(mcontext);
        mprogress = progress;
    }

    @Override
    public void callBack(SoapObject result) {
        if (result != null) {
            // The service answers with its JSON text as the first property of the response body.
            PropertyInfo info = result.getPropertyInfo(0);
            String json = info.getValue().toString();
            boolean isjson = ToolsHelper.isGoodJson(json);
            if (isjson == false) {
                // An empty object lets Gson still build a LoginModel from bad text, so the flag
                // check below is reached.
                json = "{}";
            }

            Gson gson = new Gson();
            LoginModel loginModel = gson.fromJson(json, LoginModel.class);
            if (loginModel.getFlag() == 1) {
                ToolsHelper.setLoginmodel(loginModel);
                // Persists the DataInfo map as strings so later screens can read them back by key.
                ToolsHelper.setSharedPreferences(loginModel.getDataInfo(), mcontext);

                HashMap<String, String> properties = new HashMap<>();
                HashMap<String, String> map = new HashMap<>();
                map.put("ShopID", loginModel.getDataInfo().get("ShopID"));
                map.put("LoginName", loginModel.getDataInfo().get("LoginName"));
                properties.put("arg0", "20036");
                properties.put("arg1", ToolsHelper.getJsonFromMap(map));
                // The dialog is left showing and passed on, so the loading state spans both calls.
                WebServiceUtils.callWebService(USER_URL, "DoAction_APP", properties, new ShouQuanCallback(mcontext, mprogress));
            } else {
                // BACK_FAIL carries the server's own Msg for the toast.
                mprogress.dismiss();
                Message msg = toastHandler.obtainMessage();
                Bundle bun = new Bundle();
                bun.putString("Msg", loginModel.getMsg());
                msg.setData(bun);
                msg.what = ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);
            }
        } else {
            // Null means the SOAP call threw, so a fixed network message is sent under BACK_NULL.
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
