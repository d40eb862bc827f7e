/*
 * Handles the reply to the version POST on the main thread, after BaseHttpCallback's own
 * onResponse runs. The reply is parsed into a BackModel, and with flag 1 its Version is compared
 * as text with the Version entry of the caller's map. Any difference, newer or older, opens a
 * dialog that can send Url to a viewer; otherwise a toast says the app is current.
 */
package com.zenvora.xiacipaizhao.youxi.CallBack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.BackModel;

import java.util.Map;

/**
 * Compares the server's version with the running one: a different one is offered as an update,
 * the same one is reported as current.
 */
public class MainVersionCallBack extends BaseHttpCallback {
    /**
     * The caller's map; only its Version entry is read, e.g. "1.2" against a server "1.3" shows
     * the dialog.
     */
    private Map<String, String> mcurrent;

    public MainVersionCallBack(Context context, ProgressDialog progress, Map<String, String> current) {
        mcontext = context;
        mdialog = progress;
        mcurrent = current;
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        if (!ToolsHelper.isGoodJson(response)) {
            // Bad or empty text becomes an empty object so Gson still returns a model.
            response = "{}";
        }
        BackModel backModel = new Gson().fromJson(response, BackModel.class);
        if (backModel.getFlag() != 1) {
            // A flag other than 1 ends silently, with no dialog and no toast.
            return;
        }
        String version = backModel.getDataInfo().get("Version");
        final String url = backModel.getDataInfo().get("Url");
        // A missing server Version falls through to the current-version toast.
        if (version != null && !version.equals(mcurrent.get("Version"))) {
            new AlertDialog.Builder(mcontext)
                    .setTitle("版本更新")
                    .setMessage("发现新版本V" + version + "，是否更新？")
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW with the Url leaves the download to whichever app
                            // handles that link.
                            mcontext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            Toast.makeText(mcontext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
