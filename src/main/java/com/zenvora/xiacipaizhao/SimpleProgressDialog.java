/*
 * A progress dialog preset with a loading message that back presses and outside taps cannot close,
 * so code must call dismiss itself.
 */
package com.zenvora.xiacipaizhao;

import android.app.ProgressDialog;
import android.content.Context;

public class SimpleProgressDialog extends ProgressDialog {
    public SimpleProgressDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(false);
    }
}
