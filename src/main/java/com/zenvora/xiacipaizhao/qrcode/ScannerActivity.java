/*
 * Opens the camera once the preview surface exists and runs ZXing on each preview frame as
 * grayscale data. On a decoded text it releases the camera and hands the code to
 * WashDetailActivity as a scanned garment. A picked image follows the same decode path through its
 * RGB pixels, and a picture that yields no code is reported through ToastHandler. The camera field
 * is shared by the surface callbacks and openDetail, and releaseCamera nulls it so a second
 * release does nothing.
 */
package com.zenvora.xiacipaizhao.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zenvora.xiacipaizhao.Handler.ToastConfig;
import com.zenvora.xiacipaizhao.Handler.ToastHandler;
import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.youxi.activity.WashDetailActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a garment's barcode from the back camera's preview, or from a picked picture when the
 * extra is_enable_scan_from_pic is set, and opens that garment's detail.
 */
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the gallery picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_PICTURE = 2;

    private Camera camera;
    private ToastHandler toastHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        toastHandler = new ToastHandler(this);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        // The picture button stays hidden unless the caller asks for it.
        if (getIntent().getBooleanExtra("is_enable_scan_from_pic", false)) {
            Button picButton = (Button) findViewById(R.id.btn_pic);
            picButton.setVisibility(View.VISIBLE);
            picButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_PICTURE);
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each preview frame is then delivered to onPreviewFrame on this activity.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera when the preview surface goes away, so the next surfaceCreated can open
        // it again.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames reaching onPreviewFrame once the camera is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Preview frames default to NV21, whose first width*height bytes are the luminance plane
        // that PlanarYUVLuminanceSource reads; the crop covers the whole frame and is not
        // mirrored.
        String code = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        // Most frames hold no readable code and give null, so scanning just goes on with the next
        // frame.
        if (code != null) {
            openDetail(code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a different request leaves the scanner running.
        if (requestCode != REQUEST_CODE_PICTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        String code = null;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // One ARGB int per pixel; e.g. a 1000x800 picture needs 800000 ints.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                code = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (code != null) {
            openDetail(code);
        } else {
            Message msg = toastHandler.obtainMessage();
            msg.what = ToastConfig.BACK_TXM;
            toastHandler.sendMessage(msg);
        }
    }

    private static String decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns gray levels into black and white; MultiFormatReader tries each
            // barcode and QR format it supports.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void openDetail(String code) {
        // Stops further frames and frees the camera before the next screen opens.
        releaseCamera();
        Intent intent = new Intent(this, WashDetailActivity.class);
        intent.putExtra("BarCode", code);
        // Type 2 tells WashDetailActivity to look the garment up by BarCode rather than by order.
        intent.putExtra("type", "2");
        startActivity(intent);
        // Finishing drops the scanner from the back stack, so going back from the detail does not
        // reopen it.
        finish();
    }
}
