/*
 * Runs the login screen. On creation it asks for storage and camera permissions, and if it is the
 * root of its task it builds the form, pre-fills the last saved user name and posts the installed
 * version name to a version endpoint. Pressing the login button saves the trimmed name to
 * preferences, wraps the name and password as JSON and sends them to a SOAP web service.
 * LoginCallback handles the reply and receives the shared progress dialog.
 */
package com.zenvora.xiacipaizhao.youxi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.youxi.CallBack.LoginCallback;
import com.zenvora.xiacipaizhao.youxi.CallBack.MainVersionCallBack;
import com.zenvora.xiacipaizhao.youxi.Manager.OkHttpClientManager;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String VERSION_URL = "http://service.example/api/common/version.html?act=flaw_photo";
    private static final String USER_URL = "http://service.example:8080/WashProject/WashServicePort?wsdl";

    private Context mcontext;

    private EditText mNameEdit;
    private EditText mPasswordEdit;
    private Button mLoginBtn;

    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is issued before the task-root check, so it happens even for an
        // instance that finishes straight away.
        isGrantExternalRW(this);
        mcontext = this;


        if (!isTaskRoot()) { // 判断当前activity是不是所在任务栈的根
            // Finishing here skips the layout and the version request, so only a root instance
            // runs the login flow.
            finish();
        } else {
            setContentView(R.layout.activity_login);
            initView();
            // initView must run first because it creates the progressDialog that the version
            // callback receives.
            getUPdateHttp();
        }

    }

    private void getUPdateHttp() {
        // Stays empty if the package lookup fails, and the empty string is then sent as Version.
        String version = "";
        PackageManager pm = mcontext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mcontext.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> datamap = new HashMap<>();
        datamap.put("Version", version);
        MainVersionCallBack callback = new MainVersionCallBack(mcontext, progressDialog, datamap);
        // The post is asynchronous; MainVersionCallBack gets the context, the dialog and the
        // posted map so it can act on the response.
        OkHttpClientManager.postAsyn(VERSION_URL, callback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        mNameEdit = (EditText) findViewById(R.id.usernameedit);
        mPasswordEdit = (EditText) findViewById(R.id.passwordedit);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        // Uses the same "UserInfo" file and "userName" key that onClick writes, so the name saved
        // at one login is shown at the next start.
        preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = preferences.edit();
        String name = preferences.getString("userName",null);

        if(name!=null){
            mNameEdit.setText(name);
        }
    }

    /**
     * 申请存储和相机权限
     *
     * @return 系统版本低于6.0（无需运行时申请）时返回true，否则返回false
     */
    public static boolean isGrantExternalRW(Activity activity) {

        boolean ret = false;
        //先判断操作系统版本
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    1);
        } else {
            ret = true;
        }


        return ret;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                LoginCallback callback = new LoginCallback(LoginActivity.this, progressDialog);
                HashMap<String, String> properties = new HashMap<>();

                HashMap<String, String> map = new HashMap<>();
                map.put("LoginName", mNameEdit.getText().toString());
                map.put("PassWord", mPasswordEdit.getText().toString());
                // The saved name is trimmed but the map above holds the raw text, so " bob " is
                // sent as typed and saved as "bob".
                final String name = mNameEdit.getText().toString().trim();
                editor.putString("userName",name);
                // commit writes synchronously and runs before the request is sent, so the name is
                // stored whatever the login result turns out to be.
                editor.commit();
                String jsonstr = ToolsHelper.getJsonFromMap(map);
                // arg0 carries a fixed action code and arg1 the JSON body for the DoAction_APP
                // operation; MainActivity sends the same shape with a different code.
                properties.put("arg0", "20034");
                properties.put("arg1", jsonstr);
                progressDialog.setMessage("登录中...");
                // The dialog is shown before the call and handed to LoginCallback.
                progressDialog.show();
                WebServiceUtils.callWebService(USER_URL, "DoAction_APP", properties, callback);
                break;
        }
    }

}
