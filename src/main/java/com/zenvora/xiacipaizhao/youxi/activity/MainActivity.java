/*
 * Hosts the main screen after login. On creation it asks the SOAP service for the upload
 * configuration of the logged-in shop. The reply comes back through mHandler, which stores the
 * upload URL and image count in ToolsHelper and then configures the shared image picker. Two
 * bottom buttons switch between an order fragment and a "my" fragment inside basic_frame by
 * showing and hiding them. A third button checks the camera permission and then opens the scanner.
 * Pressing back twice within two seconds sends the user to the home screen.
 */
package com.zenvora.xiacipaizhao.youxi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.imagepicker.ImagePicker;
import com.zenvora.imagepicker.view.CropImageView;
import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.imageloader.GlideImageLoader;
import com.zenvora.xiacipaizhao.qrcode.ScannerActivity;
import com.zenvora.xiacipaizhao.youxi.CallBack.GetUploadUrlCallback;
import com.zenvora.xiacipaizhao.youxi.Fragment.MyFragment;
import com.zenvora.xiacipaizhao.youxi.Fragment.OrderFragment;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity  implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private static final String USER_URL = "http://service.example:8080/WashProject/WashServicePort?wsdl";
    private OrderFragment orderFragment;
    private MyFragment myFragment;


    private Button btnOrder;
    private Button btnSaoma;
    private Button btnMy;

    private Context mContext;

    private ProgressDialog progressDialog;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISION_CODE_CAMARE = 0;
    /**
     * Request code passed to startActivityForResult when the scanner is opened.
     */
    private final int RESULT_REQUEST_CODE = 1;

    // fragments
    private List<Fragment> mFragments = new ArrayList<>(2);
    // tab view
    private List<Button> mViews = new ArrayList<>(2);
    /**
     * Order and My index both mFragments and mViews, so the add order in initView and
     * initFragments must match these values.
     */
    private final int Order = 0;
    private final int My = 1;
    // 当前选中的标签：1为订单，2为我的
    private int status = 1;

    /**
     * Starts as My so that the first showFragment(Order) has a different previous index;
     * myFragment is not added yet at that point, so nothing is hidden.
     */
    private int mLastIndex = My;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        progressDialog = new ProgressDialog(this);
        // The request goes out before the views exist; its reply arrives through mHandler, which
        // only needs mContext, already set above.
        startInterface();
        initView();
        initFragments();
        // Opening on Order agrees with status starting at 1.
        showFragment(Order);

    }

    private void startInterface() {
        GetUploadUrlCallback callbackurl = new GetUploadUrlCallback(this, mHandler, progressDialog);
        HashMap<String, String> propertiesurl = new HashMap<>();
        HashMap<String, String> mapurl = new HashMap<>();
        // The ShopID is read from the login model kept in ToolsHelper.
        mapurl.put("ShopID", ToolsHelper.getLoginmodel().getDataInfo().get("ShopID"));
        String jsonstrurl = ToolsHelper.getJsonFromMap(mapurl);
        propertiesurl.put("arg0", "20039");
        propertiesurl.put("arg1", jsonstrurl);
        WebServiceUtils.callWebService(USER_URL, "DoAction_APP", propertiesurl, callbackurl);
    }

    /**
     * Receives the upload-configuration reply from GetUploadUrlCallback; message code 1 carries a
     * map of strings as obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //获取上传地址完成的回调
                case 1:
                    Map<String, String> datamapurl = (Map<String, String>) msg.obj;
                    String url = datamapurl.get("FlawServerURL");
                    String upmaxnum = datamapurl.get("FlawImgMaxNum");
                    // Without a URL only the dialog is shown and the image picker stays
                    // unconfigured; the dialog's button just dismisses it.
                    if (url==null||url.equalsIgnoreCase("")){
                        new AlertDialog.Builder(mContext)
                                .setMessage("上传url地址配置或者上传张数配置缺失,为保证功能正确，请确认上传配置正确，并重新启动程序")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }else {
                        ToolsHelper.setUploadURL(url);
                        if (upmaxnum==null||upmaxnum.equalsIgnoreCase("")){
                            // An absent or empty count falls back to 3, so a reply with
                            // FlawServerURL "u" and FlawImgMaxNum "" stores URL u and a limit of
                            // 3.
                            upmaxnum="3";
                        }
                        ToolsHelper.setUpmaxnum(Integer.valueOf(upmaxnum));
                        // Runs after setUpmaxnum so that the picker's selection limit reads the
                        // value just stored.
                        initImagePicker();
                    }

                    break;

            }

        }
    };

    private void initView() {
        btnOrder = (Button) findViewById(R.id.btn_order);
        btnSaoma = (Button) findViewById(R.id.btn_saoma);
        btnMy = (Button) findViewById(R.id.btn_my);
        btnOrder.setOnClickListener(this);
        btnSaoma.setOnClickListener(this);
        btnMy.setOnClickListener(this);

        // List positions are 0 for order, 1 for my and 2 for scan; only positions 0 and 1 have
        // matching fragments.
        mViews.add((Button) findViewById(R.id.btn_order));

        mViews.add((Button) findViewById(R.id.btn_my));

        mViews.add((Button) findViewById(R.id.btn_saoma));

    }

    private void initFragments() {
        orderFragment = new OrderFragment();
        myFragment = new MyFragment();

        mFragments.add(orderFragment);

        mFragments.add(myFragment);
    }

    /**
     * Moves the selected state between tab buttons and swaps the visible fragment. A fragment is
     * added once on its first show and only shown or hidden after that, so each one keeps its
     * state across switches.
     */
    private void showFragment(int index) {
        // show select
        TextView tv = mViews.get(mLastIndex);
        if (tv != null && tv.isSelected()) {
            tv.setSelected(false);
        }
        TextView tv2 = mViews.get(index);
        if (tv2 != null && !tv2.isSelected()) {
            tv2.setSelected(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = mFragments.get(index);
        if (fragment != null) {
            if (!fragment.isAdded()) {
                ft.add(R.id.basic_frame, fragment);
            } else {
                // An already-added fragment is not recreated; onResume here and onPause below are
                // called by hand to mark it becoming visible or hidden.
                fragment.onResume();
            }

            ft.show(fragment);

            Fragment lastFragment = mFragments.get(mLastIndex);
            if (lastFragment != null) {

                if (lastFragment.isAdded() && lastFragment.isVisible()) {
                    lastFragment.onPause();
                    ft.hide(lastFragment);
                }

            }

            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, where commit would throw.
            ft.commitAllowingStateLoss();
            // Remembered so that the next call can deselect this tab and hide its fragment.
            mLastIndex = index;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order:
                // status stops the switch from running again when the tab already shown is tapped.
                if (status!= 1){
                    btnOrder.setBackgroundResource(R.mipmap.order_btn_true);
                    btnMy.setBackgroundResource(R.mipmap.my_btn_false);
                    showFragment(Order);
                    status=1;
                }
                break;

            case R.id.btn_my:
                if (status!= 2){
                    btnMy.setBackgroundResource(R.mipmap.my_btn_true);
                    btnOrder.setBackgroundResource(R.mipmap.order_btn_false);
                    showFragment(My);
                    status = 2;
                }

                break;
            case R.id.btn_saoma:
                // Scanning starts at once if the camera permission is held; otherwise it waits for
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    goScanner();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISION_CODE_CAMARE);
                }
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result array does nothing, so the user must press scan again.
        if (requestCode == REQUEST_PERMISION_CODE_CAMARE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goScanner();
        }
    }

    private void goScanner(){
        Intent intent = new Intent(this,ScannerActivity.class);
        // Asks ScannerActivity to also allow scanning a code from a picture.
        intent.putExtra("is_enable_scan_from_pic", true);
        startActivityForResult(intent,RESULT_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        // This override, like onPause, onStart and onStop, only logs under TAG and then defers to
        // the superclass.
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // exitTime starts at 0, so the first press always has a gap over 2000 ms: it shows the
            // toast and stores the time. A second press within 2 s sends the home intent instead.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                // Going to the home screen leaves this activity running in the background rather
                // than finishing it.
                startActivity(i);

            }
            // Back key-downs are consumed in both branches, so the default back handling never
            // runs for them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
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



    /**
     * Configures the shared ImagePicker singleton for multi-select with a camera button and no
     * cropping; the focus and output sizes are in pixels.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(ToolsHelper.getUpmaxnum());    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }
}
