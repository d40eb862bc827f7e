/*
 * Loads an order's garments (20037 by WashID) or a single garment (20038 by the scanned BarCode)
 * into a list. Every service call goes through callService, and callbacks report to mHandler: what
 * 1 replaces the list, and what 6 dismisses the dialog and loads again. Tapping a garment stores
 * the order and its photo count in ClothesDetails and opens PhotoActivity, whose RESULT_OK
 * reloads; a long press deletes the garment's photos with 20040. The notice button sends 20042,
 * and onWashIDKnown disables it when washid_info already lists the order.
 */
package com.zenvora.xiacipaizhao.youxi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.DBHelper;
import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.SimpleProgressDialog;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.ClothesDetails;
import com.zenvora.xiacipaizhao.youxi.CallBack.DeletePhotoCallback;
import com.zenvora.xiacipaizhao.youxi.CallBack.GetDetailCallback;
import com.zenvora.xiacipaizhao.youxi.CallBack.GetOrderDetailCallback;
import com.zenvora.xiacipaizhao.youxi.CallBack.TongZhiCallBack;
import com.zenvora.xiacipaizhao.youxi.CallBack.WxCallBack;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;
import com.zenvora.xiacipaizhao.youxi.adapter.WashIDDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The garments of one order (type "1", from the order list) or of one scanned garment (type "2"),
 * with the order's WeChat notice.
 */
public class WashDetailActivity extends Activity {
    private static final String USER_URL = "http://service.example:8080/WashProject/WashServicePort?wsdl";
    /**
     * Request code for PhotoActivity; only its RESULT_OK triggers a reload.
     */
    private static final int REQUEST_CODE_PHOTO = 2;

    private ListView mlistView;
    private Button mwxBtn;
    private WashIDDetailsAdapter adapter;
    /**
     * Rows as maps; the click handlers read WashDetailsID and PhotoURLList from them by position.
     */
    private List<Map<String, Object>> mdata = new ArrayList<>();
    private SimpleProgressDialog progressDialog;
    private String type;
    private String washID;
    private String mobile;
    private String barCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_detail);
        View titlelayout = findViewById(R.id.base);
        ((TextView) titlelayout.findViewById(R.id.title)).setText("订单详情");
        titlelayout.findViewById(R.id.homebtn).setVisibility(View.INVISIBLE);
        titlelayout.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new SimpleProgressDialog(this);
        type = getIntent().getStringExtra("type");
        // With type 2, washID and mobile start null and are filled from the loaded garment.
        washID = getIntent().getStringExtra("WashID");
        mobile = getIntent().getStringExtra("Moible");
        barCode = getIntent().getStringExtra("BarCode");

        mlistView = (ListView) findViewById(R.id.list_detail);
        // For a scanned garment washID is still null here, since it is known only after the first
        // load.
        adapter = new WashIDDetailsAdapter(this, mdata, washID);
        mlistView.setAdapter(adapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ClothesDetails is how PhotoActivity learns the order and how many photos already
                // exist.
                ClothesDetails.setMwashID(washID);
                // The row's PhotoURLList size lowers PhotoActivity's upload limit.
                ClothesDetails.setPicCount(((List) mdata.get(position).get("PhotoURLList")).size());
                Intent intent = new Intent(WashDetailActivity.this, PhotoActivity.class);
                intent.putExtra("WashDetailsID", (String) mdata.get(position).get("WashDetailsID"));
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            }
        });
        mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the dialog opens and kept final, so the confirm handler deletes the
                // photos of the row that was pressed.
                final String washDetailsID = (String) mdata.get(position).get("WashDetailsID");
                new AlertDialog.Builder(WashDetailActivity.this)
                        .setTitle("提示！")
                        .setMessage("确定删除该衣物的照片吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("WashDetailsID", washDetailsID);
                                callService("20040", map, new DeletePhotoCallback(WashDetailActivity.this, mHandler, progressDialog));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });

        mwxBtn = (Button) findViewById(R.id.btn_wx);
        mwxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("WashID", washID);
                map.put("Mobile", mobile);
                // Read from the settings file; a missing key sends an empty string.
                map.put("Msg", ToolsHelper.getSharedPreferences(WashDetailActivity.this, "msg"));
                callService("20042", map, new WxCallBack(WashDetailActivity.this, progressDialog, mwxBtn, washID));
            }
        });

        // Queued before onWashIDKnown's call, so with the single worker its reply comes first; a
        // scanned garment waits for what 1 to supply the order.
        loadData();
        // Only an order opened from the list knows its WashID at this point.
        if ("1".equals(type)) {
            onWashIDKnown();
        }
    }

    private void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // A scanned code is a WashDetailsID, so a single garment is requested.
        if ("2".equals(type)) {
            map.put("WashDetailsID", barCode);
            callService("20038", map, new GetDetailCallback(this, mHandler, progressDialog));
        } else {
            map.put("WashID", washID);
            callService("20037", map, new GetOrderDetailCallback(this, mHandler, progressDialog));
        }
    }

    /**
     * Shows the notice as sent when washid_info holds the order, and fetches the notice text.
     */
    private void onWashIDKnown() {
        // Opened and closed within this method, so no handle outlives it.
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        Cursor cursor = db.rawQuery("select id from washid_info where washIDs=?", new String[]{washID});
        // Any matching row means this order's notice was sent before; the id column itself is not
        // read.
        if (cursor.moveToFirst()) {
            mwxBtn.setBackgroundColor(0xffd0efc6);
            mwxBtn.setEnabled(false);
            mwxBtn.setText("已发送");
        }
        cursor.close();
        db.close();

        HashMap<String, String> map = new HashMap<>();
        map.put("WashID", washID);
        callService("20043", map, new TongZhiCallBack(this, progressDialog));
    }

    /**
     * Puts the action code in arg0 and the map as JSON in arg1, and shows the dialog before
     * queuing; what 6 is the only place in this screen that dismisses it.
     */
    private void callService(String code, HashMap<String, String> map, WebServiceUtils.WebServiceCallBack callback) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("arg0", code);
        properties.put("arg1", ToolsHelper.getJsonFromMap(map));
        progressDialog.show();
        WebServiceUtils.callWebService(USER_URL, "DoAction_APP", properties, callback);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mdata.clear();
                    if ("2".equals(type)) {
                        // Type 2 gets one garment map in msg.obj; type 1 gets a list of them.
                        Map<String, Object> garment = (Map<String, Object>) msg.obj;
                        mdata.add(garment);
                        // Checked so a reload after a photo upload or delete does not query the
                        // table or fetch the notice text again.
                        if (washID == null) {
                            washID = (String) garment.get("WashID");
                            mobile = (String) garment.get("Mobile");
                            onWashIDKnown();
                        }
                    } else {
                        mdata.addAll((List<Map<String, Object>>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    // Another action finished: dismiss the dialog and reload so the list shows the
                    // change.
                    progressDialog.dismiss();
                    loadData();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Going back without uploading leaves the list as it was.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            loadData();
        }
    }
}
