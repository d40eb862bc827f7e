/*
 * Logs in through AppTestSupport and builds MainActivity from the intent login returns, then
 * checks what it sets up from the server: the upload address and per-garment photo limit, which
 * also go to ImagePicker along with the Glide loader, and the order list with its search, pull to
 * refresh and item clicks. Further tests cover the my page, logging out and leaving with two back
 * presses. The order list keeps a pull header at position 0, so every row count below includes it.
 */
package com.zenvora.xiacipaizhao;

import static com.zenvora.xiacipaizhao.AppTestSupport.login;
import static com.zenvora.xiacipaizhao.AppTestSupport.nextStarted;
import static com.zenvora.xiacipaizhao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvora.imagepicker.ImagePicker;
import com.zenvora.xiacipaizhao.imageloader.GlideImageLoader;
import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;
import com.zenvora.xiacipaizhao.youxi.activity.MainActivity;
import com.zenvora.xiacipaizhao.youxi.activity.WashDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The upload URL is static in ToolsHelper, so it is cleared here; the waitFor on it and
        // the null check for a shop without an address both depend on it starting null.
        ToolsHelper.setUploadURL(null);
    }

    private MainActivity openMain(String user) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup().get();
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so its text can be read
        // without laying out the list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenSetsUpUploadsAndListsOrders() throws Exception {
        MainActivity main = openMain("zhang");
        waitFor(() -> ToolsHelper.getUploadURL() != null);
        assertEquals("http://service.example:8080/WashProject/WashServicePort?wsdl", ToolsHelper.getUploadURL());
        assertEquals(3, ToolsHelper.getUpmaxnum());
        assertEquals(3, ImagePicker.getInstance().getSelectLimit());
        assertTrue(ImagePicker.getInstance().getImageLoader() instanceof GlideImageLoader);

        ListView list = main.findViewById(R.id.list_order);
        // Four rows are the header plus three orders.
        waitFor(() -> list.getCount() == 4);
        assertEquals("W1001", row(list, 1, R.id.bianhao_text));
        // Quantity and amount share one field, formatted as "2件(45元)".
        assertEquals("2件(45元)", row(list, 1, R.id.num_text));
        assertEquals("陈静", row(list, 1, R.id.custname));
        TextView status = list.getAdapter().getView(2, null, list).findViewById(R.id.status_text);
        assertEquals("会员支付", status.getText().toString());
        // This payment status is drawn in the blue colour resource.
        assertEquals(main.getResources().getColor(R.color.blue), status.getCurrentTextColor());

        ((TextView) main.findViewById(R.id.editText)).setText("刘洋");
        // The query filters by the text typed; this customer name leaves the header and one order.
        main.findViewById(R.id.re_query).performClick();
        waitFor(() -> list.getCount() == 2);
        assertEquals("W1002", row(list, 1, R.id.bianhao_text));

        // Position 1 is the first order, since position 0 is the header.
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted(main);
        assertEquals(WashDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("W1002", detail.getStringExtra("WashID"));
        // The mobile is passed under the key "Moible", and the opened screen reads it by that key.
        assertEquals("13900000002", detail.getStringExtra("Moible"));
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals("2", detail.getStringExtra("one"));

        ((TextView) main.findViewById(R.id.editText)).setText("no such order");
        main.findViewById(R.id.re_query).performClick();
        waitFor(() -> list.getCount() == 1);
        // No match leaves only the header and shows a dialog saying no order was found.
        assertEquals("未查询到订单信息！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shopWithoutUploadAddressWarns() throws Exception {
        // This user's shop has no upload address, so a warning dialog appears and the URL stays
        // null.
        openMain("wang");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("上传url地址配置"));
        assertEquals(null, ToolsHelper.getUploadURL());
    }

    @Test
    public void pullingPastTheHeaderReloadsAndAShortPullDoesNot() throws Exception {
        MainActivity main = openMain("zhang");
        ListView list = main.findViewById(R.id.list_order);
        waitFor(() -> list.getCount() == 4);
        // deepCopy keeps the added order apart from the first one; the new WashID makes it a fifth
        // row once the list reloads.
        JsonObject order = server.data.getAsJsonArray("Orders").get(0).getAsJsonObject().deepCopy();
        order.addProperty("WashID", "W1009");
        server.data.getAsJsonArray("Orders").add(order);

        // A 10 pixel pull is too short to trigger a reload.
        pull(list, 10, true);
        // idleFor runs main looper tasks posted up to three seconds ahead; the sleep and second
        // idle give any request time to answer, yet the count must stay 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getCount());

        // A 200 pixel pull held down switches the header to its release-to-refresh text.
        pull(list, 200, false);
        assertEquals("松开刷新", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // Releasing at y 210, the end of the move (10 + 200), starts the reload.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 210, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The reload picks up the added order, giving five rows, and the header returns to its
        // pull text.
        waitFor(() -> list.getCount() == 5);
        assertEquals("下拉刷新", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    /**
     * All three events share one timestamp; the down is at y 10 and the move ends at 10 +
     * distance.
     */
    private static void pull(ListView list, int distance, boolean release) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        if (release) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        }
    }

    @Test
    public void myPageShowsTheUserAndLogsOut() throws Exception {
        MainActivity main = openMain("zhang");
        // btn_my switches to the my page inside MainActivity; idle runs the posted view changes.
        main.findViewById(R.id.btn_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.username)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.telnum)).getText().toString());
        assertEquals("V1.0", ((TextView) main.findViewById(R.id.versiontext)).getText().toString());
        // Clearing toasts keeps the update toast from the login screen's own check from satisfying
        // the wait below.
        ShadowToast.reset();
        main.findViewById(R.id.re_update).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.bt_quit).performClick();
        Intent quit = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), quit.getComponent().getClassName());
        // Logging out starts LoginActivity with exactly CLEAR_TASK and NEW_TASK, so the old task
        // is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, quit.getFlags());

        // btn_order switches back, showing the order list and hiding the user fields.
        main.findViewById(R.id.btn_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.list_order).isShown());
        assertFalse(main.findViewById(R.id.username).isShown());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = openMain("zhang");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast; the second, sent while that state holds, starts
        // the home screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
    }
}
