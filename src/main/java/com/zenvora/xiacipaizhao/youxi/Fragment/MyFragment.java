/*
 * Builds the personal-centre tab. It fills the shared title bar, shows the stored user name and
 * mobile number along with the app's version name, and wires two actions. The update row sends the
 * current version through ToolsHelper.getDataByHttp, and the quit button restarts LoginActivity as
 * the only activity in its task. These values are read once, when the view is created, so they are
 * not refreshed on later resumes. The other lifecycle overrides log their name, except
 * onHiddenChanged, and then defer to Fragment.
 */
package com.zenvora.xiacipaizhao.youxi.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends Fragment{
    private static final String TAG = "MyFragment";
    private TextView mtitle;
    private Button bhome;
    private RelativeLayout bre;
    private  View mtitlelayout;
    private TextView mversiontext;
    private TextView musername;
    private TextView mtelnum;
    private Context mcontext;
    private Button mquit_app_btn;
    private ProgressDialog progressDialog;
    private String username;
    private String mobile;
    private ImageView update_img;//版本更新显示图片
    private RelativeLayout mupdateversion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters from container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_my, null);
        initView(view);
        view.findViewById(R.id.re_update);
        // mcontext is assigned after initView runs; the click listeners read it only when tapped,
        // and by then it is set.
        mcontext=getContext();
        return view;
    }

    /**
     * 初始化视图方法
     * @param view
     */
    private void initView(View view) {
        mtitlelayout = view.findViewById(R.id.base);
        mtitle = (TextView)mtitlelayout.findViewById(R.id.title);
        mtitle.setText("个人中心");

        // The shared title layout's back and home controls are hidden but still take up their
        // space, because INVISIBLE keeps them in the layout.
        bre =(RelativeLayout)mtitlelayout.findViewById(R.id.backbtn);
        bre.setVisibility(View.INVISIBLE);
        bhome = (Button)mtitlelayout.findViewById(R.id.homebtn);
        bhome.setVisibility(View.INVISIBLE);


        // Both values are read from shared preferences through getActivity(), because mcontext is
        // not yet assigned at this point.
        username = ToolsHelper.getSharedPreferences(getActivity(), "Username");

        mobile = ToolsHelper.getSharedPreferences(getActivity(), "Mobile");

        mversiontext= (TextView)view.findViewById(R.id.versiontext);
        musername = (TextView)view.findViewById(R.id.username);
        mtelnum = (TextView)view.findViewById(R.id.telnum);
        update_img = (ImageView)view.findViewById(R.id.update_img);
        mupdateversion = (RelativeLayout)view.findViewById(R.id.re_update);
        mupdateversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前版本号
                PackageManager pm=mcontext.getPackageManager();
                PackageInfo pi=null;
                // version starts empty, so if the package lookup fails the click still sends an
                // empty Version instead of stopping.
                String version="";
                try {
                    pi = pm.getPackageInfo(mcontext.getPackageName(), 0);
                    version=pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
               //把要更新的数据给服务器，看看是否需要更新版本
                Map<String,String> data=new HashMap<String, String>();
                data.put("Version",version);
                // The version is sent as the single map entry "Version", together with this
                // fragment's context and its progressDialog field.
                ToolsHelper.getDataByHttp(mcontext,data,progressDialog);
            }
        });


        //获取版本号
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        String version="";
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A failed lookup leaves the label as just "V"; a versionName of 1.2 shows as "V1.2".
        mversiontext.setText("V"+version);

        musername.setText(username);
        mtelnum.setText(mobile);
        mquit_app_btn = (Button) view.findViewById(R.id.bt_quit);
        mquit_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mcontext, LoginActivity.class);
                // CLEAR_TASK combined with NEW_TASK removes every activity in the task before
                // LoginActivity starts, so Back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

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
}
