package com.zenvora.xiacipaizhao;

import static com.zenvora.xiacipaizhao.AppTestSupport.nextStarted;
import static com.zenvora.xiacipaizhao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.qrcode.ScannerActivity;
import com.zenvora.xiacipaizhao.youxi.CallBack.TongZhiCallBack;
import com.zenvora.xiacipaizhao.youxi.activity.WashDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WashDetailTest {
    /**
     * Kept so tests can read its notices list, which gains one map (WashID, Mobile, Msg) only when
     * a notice is accepted.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    static WashDetailActivity openOrder(String washID, String mobile) {
        // The extras carry the order number and the customer mobile under keys kept exactly as
        // spelled; type and one are fixed to "1" and "2" in every test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WashDetailActivity.class)
                .putExtra("WashID", washID).putExtra("Moible", mobile).putExtra("type", "1").putExtra("one", "2");
        // setup() drives the activity through create, start and resume, so its views exist on
        // return, but data from the server comes later.
        return Robolectric.buildActivity(WashDetailActivity.class, intent).setup().get();
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView, or NullPointerException if the
        // row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void detailListsGarmentsAndSendsTheNoticeOnce() throws Exception {
        WashDetailActivity detail = openOrder("W1001", "13900000001");
        ListView list = detail.findViewById(R.id.list_detail);
        // Waits for both the two rows and the stored notice text, so the reads below do not race
        // the server replies.
        waitFor(() -> list.getCount() == 2 && !ToolsHelper.getSharedPreferences(detail, "msg").isEmpty());
        // Passing null as convertView makes the adapter build the second row fresh.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("G100102", text(row, R.id.bianhao_text));
        // Joining the five fields with single spaces lets one assertion check both their values
        // and their order.
        assertEquals("西裤 破损 黑色 七匹狼 裤脚开线", text(row, R.id.mingcheng_text) + " " + text(row, R.id.xiaci_text) + " "
                + text(row, R.id.yanse_text) + " " + text(row, R.id.FlawName) + " " + text(row, R.id.remark_text));
        String notice = ToolsHelper.getSharedPreferences(detail, "msg");
        assertTrue(notice.startsWith("尊敬的陈静"));

        Button wx = detail.findViewById(R.id.btn_wx);
        wx.performClick();
        // The button turning disabled is the sign that the send reply has been handled.
        waitFor(() -> !wx.isEnabled());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已发送", wx.getText().toString());
        assertEquals(1, server.notices.size());
        // The text sent must equal the notice stored earlier, and the mobile must be the one from
        // the intent.
        assertEquals(notice, server.notices.get(0).get("Msg"));
        assertEquals("13900000001", server.notices.get(0).get("Mobile"));

        // A second activity for the same order starts with the button already disabled, so the
        // sent state outlives the first activity.
        Button again = openOrder("W1001", "13900000001").findViewById(R.id.btn_wx);
        assertFalse(again.isEnabled());
        assertEquals("已发送", again.getText().toString());

        detail.findViewById(R.id.backbtn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void noticeReplyThatIsNotJsonClearsTheStoredNotice() throws Exception {
        WashDetailActivity detail = openOrder("W1001", "13900000001");
        waitFor(() -> !ToolsHelper.getSharedPreferences(detail, "msg").isEmpty());
        // Feeds the callback a hand-built reply whose return value is not JSON, without going
        // through the server.
        new TongZhiCallBack(detail, new ProgressDialog(detail)).callBack(new SoapObject("", "").addProperty("return", "服务器错误"));
        assertEquals("", ToolsHelper.getSharedPreferences(detail, "msg"));
    }

    @Test
    public void customerWithoutWeChatIsRefused() throws Exception {
        WashDetailActivity detail = openOrder("W1002", "13900000002");
        waitFor(() -> !ToolsHelper.getSharedPreferences(detail, "msg").isEmpty());
        Button wx = detail.findViewById(R.id.btn_wx);
        wx.performClick();
        waitFor(() -> "该客户未关注微信公众号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wx.isEnabled());
        assertEquals("发送微信", wx.getText().toString());
        // The server returns the refusal before recording anything, so no notice exists.
        assertTrue(server.notices.isEmpty());
    }

    @Test
    public void orderWithoutGarmentsOffersTheScanner() throws Exception {
        // Camera permission is granted first, so the positive button takes the path where the
        // permission is already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WashDetailActivity detail = openOrder("W1003", "13900000001");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "未查询到单据信息！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper before the test checks which activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScannerActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
