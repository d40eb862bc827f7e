/*
 * Tests barcode scanning: the scan button on MainActivity first only asks for the camera
 * permission, and once it is granted starts ScannerActivity. openScanner builds the scanner and
 * reports a created surface to each holder callback so the camera starts previewing. Frames go in
 * through the shadow camera's preview callback, and a decoded code opens WashDetailActivity with
 * that code. Further tests cover a picked picture without a code and an unknown code, whose dialog
 * leads back to the scanner.
 */
package com.zenvora.xiacipaizhao;

import static com.zenvora.xiacipaizhao.AppTestSupport.login;
import static com.zenvora.xiacipaizhao.AppTestSupport.nextStarted;
import static com.zenvora.xiacipaizhao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zenvora.xiacipaizhao.qrcode.ScannerActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    private static ScannerActivity openScanner(Intent intent) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // The fake holder never creates a surface by itself, so each registered callback is called
        // here to run the activity's camera setup.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scanner;
    }

    @Test
    public void scanningAGarmentOpensItsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhang", "123456")).setup().get();
        main.findViewById(R.id.btn_saoma).performClick();
        // Without the permission the first press only requests the camera and starts no activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextStarted(main));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.btn_saoma).performClick();
        ScannerActivity scanner = openScanner(nextStarted(main));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.btn_pic).getVisibility());

        // The camera is a private field of the scanner, read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview buffer is width × height × 3 / 2 bytes: a full luminance plane followed by
        // half as many colour bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white frame holds no code, so the scanner stays open.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        // A Code 128 image of G100201, 40 pixels narrower and half as tall as the frame.
        BitMatrix code = new Code128Writer().encode("G100201", BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the luminance plane is written, at index row × width + column, shifted 20
                // pixels right and a quarter of the height down so the code sits centred; bars are
                // 0 and gaps 255.
                frame[(y + size.height / 4) * size.width + x + 20] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded code finishes the scanner and starts the detail screen with BarCode and type
        // "2".
        assertTrue(scanner.isFinishing());
        Intent toDetail = nextStarted(scanner);
        assertEquals("G100201", toDetail.getStringExtra("BarCode"));
        assertEquals("2", toDetail.getStringExtra("type"));

        WashDetailActivity detail = Robolectric.buildActivity(WashDetailActivity.class, toDetail).setup().get();
        ListView list = detail.findViewById(R.id.list_detail);
        // Looking up this barcode gives one garment row and stores a "msg" preference that names
        // its order W1002.
        waitFor(() -> list.getCount() == 1 && ToolsHelper.getSharedPreferences(detail, "msg").contains("W1002"));
        assertEquals("G100201", WashDetailTest.text(list.getAdapter().getView(0, null, list), R.id.bianhao_text));
    }

    @Test
    public void pictureWithoutACodeAsksForTheRightOne() throws Exception {
        // This extra makes the scanner offer picking a picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class).putExtra("is_enable_scan_from_pic", true);
        ScannerActivity scanner = openScanner(intent);
        scanner.findViewById(R.id.btn_pic).performClick();
        Intent pick = nextStarted(scanner);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", blank);
        // The picked file comes back as a RESULT_OK result with a file Uri; a blank 200 by 100
        // image has no code, so a toast asks for the right barcode.
        shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请扫描正确的条形码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void unknownCodeOffersTheScannerAgain() throws Exception {
        // Granting the camera up front lets the dialog's button start the scanner directly.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WashDetailActivity.class).putExtra("BarCode", "X999").putExtra("type", "2");
        WashDetailActivity detail = Robolectric.buildActivity(WashDetailActivity.class, intent).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "未查询到单据信息！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the "no document found" dialog must start ScannerActivity again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScannerActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }
}
