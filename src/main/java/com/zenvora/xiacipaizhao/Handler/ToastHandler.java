/*
 * Shows short toasts for messages posted to this handler: each message carries its text under the
 * "Msg" key of its data bundle, and the what code picks the case.
 */
package com.zenvora.xiacipaizhao.Handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler{
    /**
     * Context the toasts are created with; it is held for the handler's whole lifetime.
     */
    private Context mcontext;
    public ToastHandler(Context context){
        mcontext=context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bdBack=msg.getData();
        String msgshow=bdBack.getString("Msg");
        // Codes 1 to 4 show the bundle text, code 5 ignores it and shows a fixed built-in text,
        // and any other code shows nothing.
        switch (msg.what){
            case ToastConfig.BACK_FAIL:
                Toast.makeText(mcontext,msgshow,Toast.LENGTH_SHORT).show();
                break;
            case ToastConfig.BACK_NULL:
                Toast.makeText(mcontext,msgshow,Toast.LENGTH_SHORT).show();
                break;
            case ToastConfig.BACK_ERROR:
                Toast.makeText(mcontext,msgshow,Toast.LENGTH_SHORT).show();
                break;
            case ToastConfig.BACK_FSWX:
                Toast.makeText(mcontext,msgshow,Toast.LENGTH_SHORT).show();
                break;
            case ToastConfig.BACK_TXM:
                Toast.makeText(mcontext,"请扫描正确的条形码",Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
