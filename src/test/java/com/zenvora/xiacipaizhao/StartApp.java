package com.zenvora.xiacipaizhao;

import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the server stand-in, launches LoginActivity in Robolectric
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        LoginActivity activity = AppTestSupport.startLogin();
        // Prints only once the activity has shown a toast, so the view dump and the toast line
        // below describe the same state.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        System.out.println(AppTestSupport.describe(activity.getWindow().getDecorView(), ""));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
