/*
 * Exercises the photo flow for an order's garments: WashDetailTest.openOrder opens the garment
 * list, a click opens PhotoActivity, whose add slot starts ImageGridActivity, and each result is
 * handed back by hand with receiveResult before the upload. setUp sets the upload URL, a limit of
 * 3 and the Glide loader, values MainActivity would set after login. picture writes small PNG
 * files into the public DCIM Camera folder, which the picker lists. uploadTwo is shared by three
 * tests; the others check how the detail adapter binds reused rows, a refused upload and
 * ImagePickerAdapter's add slot.
 */
package com.zenvora.xiacipaizhao;

import static com.zenvora.xiacipaizhao.AppTestSupport.nextStarted;
import static com.zenvora.xiacipaizhao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvora.imagepicker.ImagePicker;
import com.zenvora.imagepicker.bean.ImageItem;
import com.zenvora.imagepicker.ui.ImageGridActivity;
import com.zenvora.xiacipaizhao.imageloader.GlideImageLoader;
import com.zenvora.xiacipaizhao.model.ClothesDetails;
import com.zenvora.xiacipaizhao.wxdemo.ImagePickerAdapter;
import com.zenvora.xiacipaizhao.youxi.activity.PhotoActivity;
import com.zenvora.xiacipaizhao.youxi.activity.WashDetailActivity;
import com.zenvora.xiacipaizhao.youxi.adapter.WashIDDetailsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        ToolsHelper.setUploadURL("http://service.example:8080/WashProject/WashServicePort?wsdl");
        ToolsHelper.setUpmaxnum(3);
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
    }

    private static File picture(String name) throws Exception {
        // mkdirs ensures the folder exists; the file name is what later checks match on.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 40 by 30 black image; only that a valid PNG exists matters.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static List<Map<String, String>> photos(ListView list, int position) {
        // Each garment row is a map whose PhotoURLList holds one map per photo, with keys such as
        // PhotoLocal and SmallphotoURL.
        return (List<Map<String, String>>) ((Map<String, Object>) list.getAdapter().getItem(position)).get("PhotoURLList");
    }

    /** Picks two pictures for the first garment of W1001 and uploads them. */
    private WashDetailActivity uploadTwo() throws Exception {
        picture("a.png");
        picture("b.png");
        WashDetailActivity detail = WashDetailTest.openOrder("W1001", "13900000001");
        ListView list = detail.findViewById(R.id.list_detail);
        // Order W1001 has two garments and this list has no header row.
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent toPhoto = nextStarted(detail);
        assertEquals("G100101", toPhoto.getStringExtra("WashDetailsID"));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        RecyclerView images = photo.findViewById(R.id.recyclerView);
        // With no photos yet the grid holds only the add slot.
        assertEquals(1, images.getChildCount());

        images.getChildAt(0).performClick();
        Intent toPicker = nextStarted(photo);
        assertEquals(3, ImagePicker.getInstance().getSelectLimit());
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        // In the picker's layout child 1 is the file list and child 0 the control that finishes
        // with the picked items; positions 0 and 1 pick the two files.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) layout.getChildAt(1);
        files.performItemClick(null, 0, 0);
        files.performItemClick(null, 1, 1);
        layout.getChildAt(0).performClick();
        // Activities built separately do not pass results to each other, so the picker's result is
        // delivered by hand.
        shadowOf(photo).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two pictures plus the add slot, which stays because two is under the limit of 3.
        assertEquals(3, images.getChildCount());

        photo.findViewById(R.id.btn_upload).performClick();
        // The upload runs in the background and PhotoActivity finishes once it succeeds.
        waitFor(photo::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // On the result the detail screen reloads its list; the wait ends when the first garment
        // lists both photos.
        shadowOf(detail).receiveResult(toPhoto, shadowOf(photo).getResultCode(), null);
        waitFor(() -> photos(list, 0).size() == 2);
        return detail;
    }

    @Test
    public void uploadedPhotosShowInTheOrder() throws Exception {
        ListView list = uploadTwo().findViewById(R.id.list_detail);
        Map<String, String> first = photos(list, 0).get(0);
        assertTrue(first.get("PhotoLocal").endsWith("a.png"));
        // SmallphotoURL points at a thumbnail the server serves as a PNG over HTTP.
        HttpURLConnection thumbnail = (HttpURLConnection) new URL(first.get("SmallphotoURL")).openConnection();
        assertEquals(200, thumbnail.getResponseCode());
        assertEquals("image/png", thumbnail.getContentType());
    }

    @Test
    public void localPhotoShowsInARecycledRow() throws Exception {
        ListView list = uploadTwo().findViewById(R.id.list_detail);
        Map<String, String> local = new HashMap<>();
        local.put("PhotoLocal", picture("c.png").getPath());
        // A copy of row 1 whose photo list holds only a local file path, added as a third row.
        Map<String, Object> localRow = new HashMap<>((Map<String, Object>) list.getAdapter().getItem(1));
        localRow.put("PhotoURLList", Collections.singletonList(local));
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add((Map<String, Object>) list.getAdapter().getItem(0));
        rows.add((Map<String, Object>) list.getAdapter().getItem(1));
        rows.add(localRow);
        WashIDDetailsAdapter adapter = new WashIDDetailsAdapter(list.getContext(), rows, "W1001");

        // Row 1's view is reused for the local row, so binding must make the image slot visible
        // again.
        View hiddenSlots = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, adapter.getView(2, hiddenSlots, list).findViewById(R.id.oneimage).getVisibility());

        // Row 0's view is reused for row 2; a fresh row 0 is then bound and its thumbnail awaited,
        // with an extra pause so any load started for the reused view has finished.
        View loading = adapter.getView(0, null, list);
        ImageView recycled = adapter.getView(2, loading, list).findViewById(R.id.oneimage);
        ImageView thumbnail = adapter.getView(0, null, list).findViewById(R.id.oneimage);
        waitFor(() -> thumbnail.getDrawable() != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After those loads the reused view must show a bitmap.
        assertTrue(recycled.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void longPressDeletesTheGarmentsPhotos() throws Exception {
        WashDetailActivity detail = uploadTwo();
        ListView list = detail.findViewById(R.id.list_detail);
        // The listener is called directly with a null view; confirming the dialog must empty the
        // first garment's photo list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> photos(list, 0).isEmpty());
    }

    @Test
    public void refusedUploadLetsTheUserTryAgain() throws Exception {
        // The limit is raised to 5 so four pictures can be chosen; the server still refuses once
        // the garment would pass its limit of 3.
        ToolsHelper.setUpmaxnum(5);
        // These statics are set directly because no detail screen ran first.
        ClothesDetails.setMwashID("W1001");
        ClothesDetails.setPicCount(0);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("WashDetailsID", "G100102")).setup().get();
        photo.findViewById(R.id.btn_upload).performClick();
        // Uploading with nothing picked only shows a toast.
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        ArrayList<ImageItem> picked = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageItem item = new ImageItem();
            item.path = picture("p" + i + ".png").getPath();
            picked.add(item);
        }
        ((RecyclerView) photo.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The picker is skipped: four items come back as its result.
        shadowOf(photo).receiveResult(nextStarted(photo), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        photo.findViewById(R.id.btn_upload).performClick();
        // The button is disabled while the upload runs and enabled again when it is refused.
        assertFalse(photo.findViewById(R.id.btn_upload).isEnabled());
        waitFor(() -> photo.findViewById(R.id.btn_upload).isEnabled());
        assertEquals("该衣物照片已达上限3张", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can change the selection and try again.
        assertFalse(photo.isFinishing());
    }

    @Test
    public void addItemShowsOnlyUnderTheLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageItem item = new ImageItem();
        item.path = "x.png";
        List<ImageItem> one = new ArrayList<>();
        one.add(item);
        // A limit of 0 with no images shows nothing; one image at a limit of 1 shows that image
        // with no add slot.
        assertEquals(0, new ImagePickerAdapter(activity, new ArrayList<ImageItem>(), 0).getItemCount());
        assertEquals(1, new ImagePickerAdapter(activity, one, 1).getItemCount());

        ImagePickerAdapter adapter = new ImagePickerAdapter(activity, one, 2);
        RecyclerView view = new RecyclerView(activity);
        view.setAdapter(adapter);
        // One image under a limit of 2 gives the image plus the add slot.
        assertEquals(2, view.getChildCount());
        view.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, adapter.getItemCount());
        // Deleting the image leaves only the add slot and empties the adapter's list.
        assertTrue(adapter.getImages().isEmpty());
    }
}
