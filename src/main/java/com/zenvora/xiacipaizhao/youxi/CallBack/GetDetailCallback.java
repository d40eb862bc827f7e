/*
 * Handles the SOAP reply of a detail lookup and routes it three ways. The reply's first property
 * is parsed as JSON into a BackModelForList. A present but empty list shows a not-found dialog
 * whose button opens the scanner or asks for camera permission and then finishes the activity; a
 * flag of 1 sends the first row map to uihandler as what 1; anything else shows an error dialog
 * that finishes the activity. A null reply only dismisses the progress dialog and queues a network
 * toast. mcontext has to be an Activity, because the dialog buttons cast it.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.BackModelForList;
import com.zenvora.xiacipaizhao.qrcode.ScannerActivity;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetDetailCallback implements WebServiceUtils.WebServiceCallBack {

    private ToastHandler toastHandler;
    private Context mcontext;
    private Handler uihandler;
    /**
     * Request code handed to requestPermissions, so the activity's permission-result callback
     * receives 0 for this request.
     */
    private final int REQUEST_PERMISION_CODE_CAMARE = 0;
    /**
     * Request code for the scanner activity; its result comes back to the activity's
     * onActivityResult with the value 1.
     */
    private final int RESULT_REQUEST_CODE = 1;
    private ProgressDialog mprogress=null;

    public GetDetailCallback(Context context, Handler handler, ProgressDialog progress){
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
            // Only property 0 of the SOAP object is read, and its value is taken as the JSON text.
            String ret = pp.getValue().toString();
            Gson gson;
            boolean isjson = ToolsHelper.isGoodJson(ret);
            if (!isjson){
                ret = "{}";
            }
            Log.d("getDataInfo",ret);
            gson = new Gson();
            final BackModelForList backModel = gson.fromJson(ret, BackModelForList.class);
            // The empty-list test runs before the flag test, so a reply with flag 1 and an empty
            // list still counts as not found. A null list skips this branch and falls through to
            // the flag test.
            if (backModel.getDataInfo()!=null&&backModel.getDataInfo().size()==0){
                mprogress.dismiss();
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_TXM;

                AlertDialog dialog = new AlertDialog.Builder(mcontext).setTitle("提示！").setMessage("未查询到单据信息！").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Camera permission decides between opening the scanner now and
                                // requesting it; in both cases the activity finishes right after.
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
            }else if (backModel.getFlag()==1) {

                mprogress.dismiss();
                // Only the first row map is passed on, as msg.obj with what 1.
                Map<String,Object> datamap = backModel.getDataInfo().get(0);
                msg = uihandler.obtainMessage();
                msg.obj = datamap;
                msg.what=1;
                uihandler.sendMessage(msg);


            }
            else{
                // Any flag other than 1, with a non-empty or missing list, lands here. The dialog
                // reports a missing item or a bad barcode, and its button finishes the activity.
                mprogress.dismiss();
                msg = toastHandler.obtainMessage();
                bun = new Bundle();
                bun.putString("Msg",backModel.getMsg());
                msg.setData(bun);
                msg.what=ToastConfig.BACK_TXM;

                AlertDialog dialog = new AlertDialog.Builder(mcontext).setTitle("提示！").setMessage("当前衣物编号不存在或条形码编号错误").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity)mcontext).finish();
                                dialog.dismiss();

                            }
                        }).create();
                dialog.show();
            }
        }else{
            // On a null reply only the spinner is dismissed and a BACK_NULL toast is queued;
            // uihandler receives nothing.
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
     * Starts the scanner with the picture-scan extra set to true, so its result returns under
     * RESULT_REQUEST_CODE.
     */
    private void goScanner() {
        Intent intent = new Intent(mcontext, ScannerActivity.class);
        intent.putExtra("is_enable_scan_from_pic", true);
        ((Activity)mcontext).startActivityForResult(intent, RESULT_REQUEST_CODE);

    }
}
