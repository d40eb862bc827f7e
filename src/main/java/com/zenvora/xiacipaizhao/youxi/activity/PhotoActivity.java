/*
 * Builds a photo grid whose limit is the server's maximum less the photos the garment already has,
 * and lets the picker add images up to it. Upload sends each image as its own 20041 DoAction_APP
 * call with Base64 content, queuing all of them at once with their index and the total. Each
 * UpdataPhotoCallback reports through mHandler, where what 7 finishes with RESULT_OK and what 9
 * re-enables the button. WashID comes from ClothesDetails, set by the detail screen before it
 * opens this one.
 */
package com.zenvora.xiacipaizhao.youxi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.imagepicker.ImagePicker;
import com.zenvora.imagepicker.bean.ImageItem;
import com.zenvora.imagepicker.ui.ImageGridActivity;
import com.zenvora.xiacipaizhao.R;
import com.zenvora.xiacipaizhao.ToolsHelper;
import com.zenvora.xiacipaizhao.model.ClothesDetails;
import com.zenvora.xiacipaizhao.wxdemo.ImagePickerAdapter;
import com.zenvora.xiacipaizhao.youxi.CallBack.UpdataPhotoCallback;
import com.zenvora.xiacipaizhao.youxi.Upload.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks flaw photos for one garment (extra WashDetailsID) and uploads them to the flaw server.
 */
public class PhotoActivity extends Activity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * onItemClick treats only this position as a request to pick more images.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    private static final int REQUEST_CODE_SELECT = 100;

    private ImagePickerAdapter adapter;
    private int maxImgCount;
    private String washDetailsID;
    private Button mUploadBtn;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        View titlelayout = findViewById(R.id.base);
        ((TextView) titlelayout.findViewById(R.id.title)).setText("瑕疵拍照");
        titlelayout.findViewById(R.id.homebtn).setVisibility(View.INVISIBLE);
        titlelayout.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        washDetailsID = getIntent().getStringExtra("WashDetailsID");
        progressDialog = new ProgressDialog(this);
        // E.g. a limit of 9 with 3 existing photos gives 9 - 3 = 6.
        maxImgCount = ToolsHelper.getUpmaxnum() - ClothesDetails.getPicCount();
        adapter = new ImagePickerAdapter(this, new ArrayList<ImageItem>(), maxImgCount);
        adapter.setOnItemClickListener(this);
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);

        mUploadBtn = (Button) findViewById(R.id.btn_upload);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == IMAGE_ITEM_ADD) {
            // Only the free slots are offered: with 6 allowed and 2 already chosen, the picker may
            // return 4.
            ImagePicker.getInstance().setSelectLimit(maxImgCount - adapter.getImages().size());
            startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports success with its own result code rather than RESULT_OK.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            List<ImageItem> images = adapter.getImages();
            // New picks are appended after the earlier ones, and the list is handed back so the
            // adapter redraws.
            images.addAll((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
            adapter.setImages(images);
        }
    }

    private void upload() {
        List<ImageItem> images = adapter.getImages();
        // With nothing picked, no call is made and the button stays enabled.
        if (images.isEmpty()) {
            Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled for the whole batch so a second tap cannot queue the same images again.
        mUploadBtn.setEnabled(false);
        progressDialog.setMessage("上传中...");
        progressDialog.show();
        // Each image is read and encoded here on the main thread before its call is queued.
        for (int i = 0; i < images.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("WashID", ClothesDetails.getMwashID());
            map.put("WashDetailsID", washDetailsID);
            map.put("PhotoLocal", images.get(i).path);
            map.put("ImgStr", readBase64(images.get(i).path));
            HashMap<String, String> properties = new HashMap<>();
            properties.put("arg0", "20041");
            properties.put("arg1", ToolsHelper.getJsonFromMap(map));
            WebServiceUtils.callWebService(ToolsHelper.getUploadURL(), "DoAction_APP", properties,
                    new UpdataPhotoCallback(this, mHandler, i + 1, images.size(), progressDialog));
        }
    }

    /**
     * Reads the whole file into memory and returns it as one Base64 line; NO_WRAP omits the line
     * breaks the default flags add every 76 characters.
     */
    private static String readBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // An unreadable file sends an empty ImgStr rather than stopping the batch.
            return "";
        }
    }

    /**
     * Created on the main thread, so its messages are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    Toast.makeText(PhotoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 9:
                    mUploadBtn.setEnabled(true);
                    break;
            }
        }
    };
}
