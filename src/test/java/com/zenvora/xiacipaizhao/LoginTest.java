/*
 * Drives LoginActivity end to end against the ShopServer started before each test, mostly through
 * AppTestSupport.login, which fills both fields, clicks the button, waits for the progress dialog
 * to close and returns the next started intent. A good login must open MainActivity and store the
 * shop ID, display name and mobile. A wrong password, an unauthorised account or a missing reply
 * must each end in a toast. Each start of LoginActivity runs an update check, which either reports
 * no update or, once the server's Version is raised, offers a download.
 */
package com.zenvora.xiacipaizhao;

import static com.zenvora.xiacipaizhao.AppTestSupport.login;
import static com.zenvora.xiacipaizhao.AppTestSupport.nextStarted;
import static com.zenvora.xiacipaizhao.AppTestSupport.startLogin;
import static com.zenvora.xiacipaizhao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.youxi.CallBack.LoginCallback;
import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;
import com.zenvora.xiacipaizhao.youxi.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Kept so a test can change the JSON the server answers with, as the update test does with
     * server.data.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @Test
    public void loginOpensMainAndRemembersTheUser() throws Exception {
        // The returned intent is the first started activity after any permission requests, or null
        // if nothing was started.
        Intent next = login("zhang", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S01", ToolsHelper.getLoginmodel().getDataInfo().get("ShopID"));
        assertEquals("张伟", ToolsHelper.getSharedPreferences(RuntimeEnvironment.getApplication(), "Username"));
        assertEquals("13800000001", ToolsHelper.getSharedPreferences(RuntimeEnvironment.getApplication(), "Mobile"));
        // A new LoginActivity shows the last login name in its field, so the name is kept across
        // launches.
        assertEquals("zhang", ((TextView) startLogin().findViewById(R.id.usernameedit)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        // Null means no activity was started, so the user stays on the login screen.
        assertNull(login("zhang", "wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAuthorisationReturnsToLogin() throws Exception {
        // This account logs in but lacks the permission, so the app starts LoginActivity again;
        // the toast arrives later, hence waitFor instead of an immediate assert.
        Intent next = login("li", "123456");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> "该账号没有瑕疵拍照权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noReplyStaysOnLogin() throws Exception {
        LoginActivity activity = startLogin();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.show();
        // A null reply must close the progress dialog and show the network toast without starting
        // any activity.
        new LoginCallback(activity, progress).callBack(null);
        waitFor(() -> "网络状态差，请检查服务器连接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void onlyAJsonObjectOrArrayIsAGoodReply() {
        // Only text that is a JSON object or array counts; HTML, bare words, the empty string and
        // null are all rejected.
        assertTrue(ToolsHelper.isGoodJson("{\"Flag\":1}"));
        assertTrue(ToolsHelper.isGoodJson("[]"));
        assertFalse(ToolsHelper.isGoodJson("<html>"));
        assertFalse(ToolsHelper.isGoodJson("abc"));
        assertFalse(ToolsHelper.isGoodJson(""));
        assertFalse(ToolsHelper.isGoodJson(null));
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        startLogin();
        // The server's default version makes the check report that the app is up to date.
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // A higher server version makes the next LoginActivity start offer an update.
        server.data.addProperty("Version", "2.0");
        LoginActivity activity = startLogin();
        // ProgressDialog extends AlertDialog, so it is excluded to wait for the update prompt
        // itself.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts a VIEW intent for the download address the server gave.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://service.example/download/xiaci.apk", view.getDataString());
    }
}
