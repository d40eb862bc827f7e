/*
 * Shows the shop's order list and lets the user search it or refresh it. getInfo builds a JSON
 * request from the logged-in user's ShopID and a query string. It sends this as action 20035 to
 * DoAction_APP through WebServiceUtils, and GetOrderCallback reports back to mHandler. Message 1
 * carries the result rows, which replace mdata and refresh both the adapter and the list view.
 * Message 2 triggers an unfiltered reload. Tapping a row opens WashDetailActivity for that order.
 */
package com.zenvora.xiacipaizhao.youxi.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.ReFlashListView;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.youxi.CallBack.GetOrderCallback;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;
import com.zenvora.xiacipaizhao.youxi.activity.WashDetailActivity;
import com.zenvora.xiacipaizhao.youxi.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment implements ReFlashListView.IReflashListener{
    private static final String TAG = "OrderFragment";
    private ReFlashListView listOrder;
    /**
     * mdata is handed to OrderAdapter and is only ever cleared and refilled in place, and row
     * clicks read it by position.
     */
    private List<Map<String,String>> mdata=new ArrayList<>();
    private OrderAdapter orderAdapter;
    private TextView mtitle;
    private Button bhome;
    private RelativeLayout bre;
    private EditText selectText;//查询内容
    private Button ReQuery;//再次查询内容
    private  View mtitlelayout;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, null);
        // The dialog is created before initView and getInfo, because the callback built in getInfo
        // receives it.
        progressDialog=new ProgressDialog(getActivity());
        initView(view);
        // The first load uses an empty query string.
        getInfo("");
        return view;
    }

    private void initView(View view) {
        mtitlelayout = view.findViewById(R.id.base);
        mtitle = (TextView)mtitlelayout.findViewById(R.id.title);
        mtitle.setText("订单列表");
        bre =(RelativeLayout)mtitlelayout.findViewById(R.id.backbtn);
        bre.setVisibility(View.INVISIBLE);
        bhome = (Button)mtitlelayout.findViewById(R.id.homebtn);
        bhome.setVisibility(View.INVISIBLE);

        ReQuery = (Button)view.findViewById(R.id.re_query);
        selectText = (EditText)view.findViewById(R.id.editText);
        listOrder=(ReFlashListView)view.findViewById(R.id.list_order);
        listOrder.setInterface(this);
        orderAdapter=new OrderAdapter(getActivity(),mdata);
        listOrder.setAdapter(orderAdapter);
        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type="1";
                String one="2";
                Intent nextintent=new Intent(getActivity(),WashDetailActivity.class);
                // Positions are offset by one against mdata: position 1 reads mdata[0], so
                // position 0 is not an order row.
                nextintent.putExtra("WashID",mdata.get(position-1).get("WashID"));
                nextintent.putExtra("Moible",mdata.get(position-1).get("Mobile"));
                // Extra keys must match what WashDetailActivity reads; type "1" and one "2" are
                // sent as fixed strings.
                nextintent.putExtra("type",type);
                nextintent.putExtra("one",one);
                startActivity(nextintent);
            }
        });
        ReQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfo(selectText.getText().toString());
            }
        });
    }
    private void getInfo(String queryStr) {
        // A new callback is made for each request and is bound to mHandler and the shared progress
        // dialog.
        GetOrderCallback callback=new GetOrderCallback(getActivity(),mHandler,progressDialog);
        HashMap<String, String> properties = new HashMap<>();
        HashMap<String,String> map=new HashMap<>();
        // getLoginmodel() must already hold login data, because ShopID is read from it for both
        // ShopID and QueryShopID.
        map.put("ShopID", ToolsHelper.getLoginmodel().getDataInfo().get("ShopID"));//本员工所在门店
        map.put("QueryStr",queryStr);
        map.put("QueryShopID", ToolsHelper.getLoginmodel().getDataInfo().get("ShopID"));
        map.put("SourceType","2");
        // The map is serialized to one JSON string and sent as arg1, with the action code 20035 as
        // arg0.
        String jsonstr=ToolsHelper.getJsonFromMap(map);
        properties.put("arg0","20035");
        properties.put("arg1", jsonstr);
        WebServiceUtils.callWebService("http://service.example:8080/WashProject/WashServicePort?wsdl", "DoAction_APP", properties, callback);
    }
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }
    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onReflash() {
        //在此处使用handler延长2s后再重新获取
        Handler handler=new Handler();
        // new Handler() binds to the calling thread's Looper, so getInfo runs 2000 ms later on
        // that thread; the refresh ignores any text in the search box.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInfo("");
            }
        },2000);

    }
    /**
     * Created as a field, so it binds to the Looper of the thread that constructs the fragment,
     * and handleMessage runs there.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // msg.obj must be a list of row maps. An empty list still shows the dialog and
                    // then clears mdata, which leaves the list empty.
                    ArrayList<Map<String, String>> datamap=( ArrayList)msg.obj;
                    if (datamap.size()==0){
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle("提示！")
                                .setMessage("未查询到订单信息！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                })
                                .create();
                        dialog.show();
                    }
                    mdata.clear();
                    // Copies each row into mdata with i running from 0 to size-1; three rows give
                    // indices 0, 1 and 2.
                    for (int i = 0; i <=datamap.size()-1 ; i++) {
                        mdata.add(datamap.get(i));
                    }
                    orderAdapter.notifyDataSetChanged();
                    // reflashComplete runs on every load result, including the first load and
                    // searches, not only after a refresh.
                    listOrder.reflashComplete();
                    break;
                case 2:
                    // Message 2 reloads with an empty query, which drops any active search filter.
                    getInfo("");
                    break;
            }
        }
    };
}
