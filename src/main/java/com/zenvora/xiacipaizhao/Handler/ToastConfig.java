/*
 * Message codes read from Message.what by ToastHandler to choose which toast to show.
 */
package com.zenvora.xiacipaizhao.Handler;

public class ToastConfig {
    public static final int BACK_FAIL=1;
    public static final int BACK_NULL=2;
    public static final int BACK_ERROR=3;
    public static final int BACK_FSWX=4;
    public static final int BACK_TXM=5;
}
