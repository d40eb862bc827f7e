/*
 * Handles the SOAP reply of an order detail query, with a SimpleProgressDialog as the spinner. The
 * first property is parsed as JSON into a BackModelForList. With flag 1, a non-empty row list goes
 * to uihandler as what 1, while an empty list shows a not-found dialog whose button opens the
 * scanner or requests camera permission and then finishes the activity. Other flags toast the
 * server message and a null reply toasts a network message. Every branch dismisses the spinner,
 * and mcontext has to be an Activity for the casts in the dialog button.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.SimpleProgressDialog;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.BackModelForList;
import com.zenvora.xiacipaizhao.qrcode.ScannerActivity;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetOrderDetailCallback implements WebServiceUtils.WebServiceCallBack {

    private ToastHandler toastHandler;
    private Context mcontext;
    private Handler uihandler;
    private SimpleProgressDialog mprogress=null;
    private final int REQUEST_PERMISION_CODE_CAMARE = 0;
    private final int RESULT_REQUEST_CODE = 1;


    public GetOrderDetailCallback(Context context, Handler handler, SimpleProgressDialog progress){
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
            // The raw reply is logged before the JSON check, so malformed text shows up in the log
            // too.
            Log.d("datamap",ret);

            Gson gson;
            boolean isjson = ToolsHelper.isGoodJson(ret);
            if (!isjson){
                ret = "{}";
            }
            gson = new Gson();
            BackModelForList backModel = gson.fromJson(ret, BackModelForList.class);
            if (backModel.getFlag()==1){
                ArrayList<Map<String,Object>> datamap = backModel.getDataInfo();
                // Here the flag is tested first and the list size second, the reverse of the
                // detail callback. A list of one or more rows is sent whole, not only its first
                // row.
                if (datamap.size()>=1) {
                    msg = uihandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = datamap;
                    uihandler.sendMessage(msg);
                    // Dismissed after the message is queued, while the empty-list branch dismisses
                    // first and then builds its dialog.
                    mprogress.dismiss();
                }
                else{
                    mprogress.dismiss();
                    AlertDialog dialog = new AlertDialog.Builder(mcontext).setTitle("提示！").setMessage("未查询到单据信息！").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Camera permission decides between opening the scanner now
                                    // and requesting it; the activity finishes in both cases.
                                    if (ContextCompat.checkSelfPermission(mcontext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        //有权限，打开扫码界面。
                                        goScanner();
                                    } else {
                                        //没有权限申请权限。
                                        ActivityCompat.requestPermissions((Activity) mcontext, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISION_CODE_CAMARE);
                                    }
                                    ((Activity)mcontext).finish();
                                    dialog.dismiss();

                                }
                            }).create();
                    dialog.show();
                }
            }else{
                // A flag other than 1 shows no dialog; the server message goes out as a BACK_FAIL
                // toast after the spinner closes.
                mprogress.dismiss();
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_FAIL;
                toastHandler.sendMessage(msg);
            }
        }else{
            // A null reply is reported as a poor network with BACK_NULL, and uihandler is not
            // notified.
            mprogress.dismiss();
            msg = toastHandler.obtainMessage();
            bun = new Bundle();
            bun.putString("Msg","网络状态差，请检查服务器连接");
            msg.setData(bun);
            msg.what=ToastConfig.BACK_NULL;
            toastHandler.sendMessage(msg);
        }
    }
    /**
     * Opens the scanner with picture scanning enabled; its result returns under
     * RESULT_REQUEST_CODE.
     */
    private void goScanner() {
        Intent intent = new Intent(mcontext, ScannerActivity.class);
        intent.putExtra("is_enable_scan_from_pic", true);
        ((Activity)mcontext).startActivityForResult(intent, RESULT_REQUEST_CODE);

    }

}
