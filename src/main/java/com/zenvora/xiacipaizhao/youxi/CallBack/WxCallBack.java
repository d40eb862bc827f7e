/*
 * Handles the reply to a request that sends a wash-order message, and ties the outcome to the
 * button that triggered it. On a flag of 1 it shows a short toast, stores the flag in shared
 * preferences, recolours and disables the button with the label "已发送", and records the wash ID in
 * the local washid_info table. A server failure or a null result only dismisses the progress
 * dialog and queues a toast through ToastHandler.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.DBHelper;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.WxModel;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WxCallBack implements WebServiceUtils.WebServiceCallBack{
    private Context mcontext;
    private String mwashID;
    private ToastHandler toastHandler;
    private ProgressDialog mprogress;
    private Button mbutton;
    /**
     * washID is kept only so it can be written to the database after a successful send; button
     * must be non-null because the success path changes it.
     */
    public WxCallBack(Context context, ProgressDialog progress, Button button,String washID) {
        mcontext=context;
        toastHandler=new ToastHandler(mcontext);
        mprogress=progress;
        mbutton=button;
        mwashID=washID;

    }

    @Override
    public void callBack(SoapObject result) {
        if (result != null) {
            PropertyInfo info = result.getPropertyInfo(0);
            String json=info.getValue().toString();
            boolean isjson= ToolsHelper.isGoodJson(json);
            // Non-JSON text becomes an empty object, so Gson builds a model with default fields
            // instead of throwing.
            if (isjson==false){
                json="{}";
            }

            Gson gson=new Gson();
            WxModel wxModel=gson.fromJson(json,WxModel.class);
            if (wxModel.getFlag()==1){
                mprogress.dismiss();
                // The toast and the button changes below touch views directly, so this branch has
                // to run on the UI thread.
                Toast.makeText(mcontext,"发送成功",Toast.LENGTH_SHORT).show();
                // The stored "flag" is always "1", since this branch runs only when getFlag()
                // returns 1.
                String flag=String.valueOf(wxModel.getFlag());
                Map<String, String> param = new HashMap<String, String>();//存储返回的flag  保存到共享存储中
                param.put("flag", flag);
                ToolsHelper.setSharedPreferences(param, mcontext);
                mbutton.setBackgroundColor(0xffd0efc6);
                mbutton.setEnabled(false);
                mbutton.setText("已发送");
                //保存洗车单号
                DBHelper dbHelper=new DBHelper(mcontext);
                SQLiteDatabase db=dbHelper.getWritableDatabase();
                // The insert supplies two values in column order, null first and then the wash ID
                // bound as a parameter, so washid_info must have exactly two columns.
                db.execSQL("insert into washid_info values(null,?)", new Object[]{mwashID});
                // A new helper is created for each success and its database is closed right after
                // this single insert.
                db.close();




            }else{
                mprogress.dismiss();
                Message msg = toastHandler.obtainMessage();
                Bundle bun = new Bundle();
                bun.putString("Msg", wxModel.getMsg());
                msg.setData(bun);
                // BACK_FSWX tags a send failure and carries the server's own message text.
                msg.what = ToastConfig.BACK_FSWX;
                toastHandler.sendMessage(msg);
            }

        }else{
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
