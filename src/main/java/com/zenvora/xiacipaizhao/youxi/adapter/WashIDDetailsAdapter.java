/*
 * Binds the garment entries of one order to rows built from washiddetail_item, each row showing up
 * to four photos and six text fields. Each entry is a map whose PhotoURLList value is a list of
 * string maps, one per photo. For each used photo slot, getView chooses between a file decoded
 * locally with BitmapFactory and a remote thumbnail loaded by Glide. Slots past the list size are
 * hidden. Rows are recycled through a ViewHolder kept in the view's tag. The bitmap and drawable
 * fields are scratch values shared by every slot and every call.
 */
package com.zenvora.xiacipaizhao.youxi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvora.xiacipaizhao.R;

import java.util.List;
import java.util.Map;

public class WashIDDetailsAdapter extends BaseAdapter {

    private Context mcontext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    Drawable drawable;
    private String mwashID;
    /**
     * Overwritten by each decode in getView. Once a slot is filled, the ImageView holds its own
     * reference, so replacing this field does not change what that slot shows.
     */
    Bitmap bitmap;

    public WashIDDetailsAdapter(Context mcontext, List<Map<String, Object>> mData, String washID) {
        this.mcontext = mcontext;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(mcontext);
        this.mwashID = washID;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it moves with insertions and removals.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated and its eleven views looked up only when nothing can be recycled;
        // otherwise the cached holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.washiddetail_item, viewGroup, false);
            holder = new ViewHolder();
            holder.bianhao_text = (TextView) view.findViewById(R.id.bianhao_text);
            holder.clothnametext = (TextView) view.findViewById(R.id.mingcheng_text);
            holder.xiacitext = (TextView) view.findViewById(R.id.xiaci_text);
            holder.colortext = (TextView) view.findViewById(R.id.yanse_text);
            holder.remarktext = (TextView) view.findViewById(R.id.remark_text);
            holder.brandtext = (TextView) view.findViewById(R.id.FlawName);
            holder.oneimageview = (ImageView) view.findViewById(R.id.oneimage);
            holder.twoimageview = (ImageView) view.findViewById(R.id.twoimage);
            holder.threeimageview = (ImageView) view.findViewById(R.id.threeimage);
            holder.fourimageview = (ImageView) view.findViewById(R.id.fourimage);
            holder.imgcamera = (ImageView) view.findViewById(R.id.img_camera);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The size of this list picks the branch, and so how many of the four slots become
        // visible; index i goes to the i-th ImageView.
        List<Map<String, String>> photolist = (List<Map<String, String>>) mData.get(position).get("PhotoURLList");

        // With no photos all four slots are hidden. A recycled row may still have slots visible
        // from the entry it showed before.
        if (photolist.size() == 0) {
            holder.oneimageview.setVisibility(View.GONE);
            holder.twoimageview.setVisibility(View.GONE);
            holder.threeimageview.setVisibility(View.GONE);
            holder.fourimageview.setVisibility(View.GONE);
        } else if (photolist.size() == 1) {
            // a local photo is shown only when no server thumbnail exists yet
            bitmap = BitmapFactory.decodeFile(photolist.get(0).get("PhotoLocal"));
            // Traced: if PhotoLocal decodes to a bitmap and SmallphotoURL is null, the local
            // bitmap is shown. If SmallphotoURL is set, or the file is missing or cannot be
            // decoded, Glide loads the thumbnail. The file is decoded before the URL is checked,
            // so it is read even when the remote image wins.
            if (bitmap == null || photolist.get(0).get("SmallphotoURL") != null) {
                holder.oneimageview.setVisibility(View.VISIBLE);
                // Appending "?key=" plus Math.random() makes every request URL distinct. Glide's
                // URL-keyed caches therefore miss, and the thumbnail is fetched again on each bind
                // instead of showing a stale cached copy.
                Glide.with(mcontext)
                        .load(photolist.get(0).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.oneimageview);

            } else {

                drawable = new BitmapDrawable(bitmap);
                // Cancels any Glide load still pending on this recycled ImageView, so a late
                // remote image cannot replace the local bitmap set just after.
                Glide.clear(holder.oneimageview);
                holder.oneimageview.setVisibility(View.VISIBLE);
                holder.oneimageview.setImageBitmap(bitmap);
            }
            // Slots two to four are hidden explicitly because a recycled row may have shown them
            // for an earlier entry.
            holder.twoimageview.setVisibility(View.GONE);
            holder.threeimageview.setVisibility(View.GONE);
            holder.fourimageview.setVisibility(View.GONE);
        } else if (photolist.size() == 2) {
            // The same local-or-remote choice as the one-photo case, made separately for each
            // slot.
            bitmap = BitmapFactory.decodeFile(photolist.get(0).get("PhotoLocal"));
            if (bitmap == null || photolist.get(0).get("SmallphotoURL") != null) {
                holder.oneimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(0).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.oneimageview);
            } else {
                Glide.clear(holder.oneimageview);
                holder.oneimageview.setVisibility(View.VISIBLE);
                holder.oneimageview.setImageBitmap(bitmap);
            }

            // Reassigning the shared bitmap field is fine here, because the first slot already
            // holds its own bitmap.
            bitmap = BitmapFactory.decodeFile(photolist.get(1).get("PhotoLocal"));
            if (bitmap == null || photolist.get(1).get("SmallphotoURL") != null) {
                holder.twoimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(1).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.twoimageview);

            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.twoimageview);
                holder.twoimageview.setVisibility(View.VISIBLE);
                holder.twoimageview.setImageBitmap(bitmap);
            }

            // Only the last two slots are hidden when there are two photos.
            holder.threeimageview.setVisibility(View.GONE);
            holder.fourimageview.setVisibility(View.GONE);
        } else if (photolist.size() == 3) {
            bitmap = BitmapFactory.decodeFile(photolist.get(0).get("PhotoLocal"));
            if (bitmap == null || photolist.get(0).get("SmallphotoURL") != null) {
                holder.oneimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(0).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.oneimageview);

            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.oneimageview);
                holder.oneimageview.setVisibility(View.VISIBLE);
                holder.oneimageview.setImageBitmap(bitmap);
            }


            // The second slot repeats the check on photolist index 1.
            bitmap = BitmapFactory.decodeFile(photolist.get(1).get("PhotoLocal"));
            if (bitmap == null || photolist.get(1).get("SmallphotoURL") != null) {
                holder.twoimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(1).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.twoimageview);
            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.twoimageview);
                holder.twoimageview.setVisibility(View.VISIBLE);
                holder.twoimageview.setImageBitmap(bitmap);
            }


            // The third slot uses index 2. Each slot's choice is independent, so local and remote
            // images can be mixed in one row.
            bitmap = BitmapFactory.decodeFile(photolist.get(2).get("PhotoLocal"));
            if (bitmap == null || photolist.get(2).get("SmallphotoURL") != null) {
                holder.threeimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(2).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.threeimageview);
            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.threeimageview);
                holder.threeimageview.setVisibility(View.VISIBLE);
                holder.threeimageview.setImageBitmap(bitmap);
            }


            // With three photos only the fourth slot is hidden.
            holder.fourimageview.setVisibility(View.GONE);
        } else if (photolist.size() == 4) {
            bitmap = BitmapFactory.decodeFile(photolist.get(0).get("PhotoLocal"));
            if (bitmap == null || photolist.get(0).get("SmallphotoURL") != null) {
                holder.oneimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(0).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.oneimageview);

            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.oneimageview);
                holder.oneimageview.setVisibility(View.VISIBLE);
                holder.oneimageview.setImageBitmap(bitmap);
            }


            bitmap = BitmapFactory.decodeFile(photolist.get(1).get("PhotoLocal"));
            if (bitmap == null || photolist.get(1).get("SmallphotoURL") != null) {
                holder.twoimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(1).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.twoimageview);
            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.twoimageview);
                holder.twoimageview.setVisibility(View.VISIBLE);
                holder.twoimageview.setImageBitmap(bitmap);
            }

            bitmap = BitmapFactory.decodeFile(photolist.get(2).get("PhotoLocal"));
            if (bitmap == null || photolist.get(2).get("SmallphotoURL") != null) {
                holder.threeimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext)
                        .load(photolist.get(2).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.threeimageview);

            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.threeimageview);
                holder.threeimageview.setVisibility(View.VISIBLE);
                holder.threeimageview.setImageBitmap(bitmap);
            }

            // With four photos every slot is filled and none are hidden. The fourth slot follows
            // the same rule with index 3.
            bitmap = BitmapFactory.decodeFile(photolist.get(3).get("PhotoLocal"));
            if (bitmap == null || photolist.get(3).get("SmallphotoURL") != null) {
                holder.fourimageview.setVisibility(View.VISIBLE);
                Glide.with(mcontext).
                        load(photolist.get(3).get("SmallphotoURL") + "?key=" + Math.random())
                        .into(holder.fourimageview);

            } else {
                drawable = new BitmapDrawable(bitmap);
                Glide.clear(holder.fourimageview);
                holder.fourimageview.setVisibility(View.VISIBLE);
                holder.fourimageview.setImageBitmap(bitmap);
            }

        }
        // Text is bound for every row whatever the photo count. Each value is cast from Object to
        // String, so it must be a String or null. The view found by id FlawName (brandtext) shows
        // BrandName, while xiacitext shows the FlawName value.
        holder.bianhao_text.setText((String) mData.get(position).get("WashDetailsID"));
        holder.clothnametext.setText((String) mData.get(position).get("ClothName"));
        holder.xiacitext.setText((String) mData.get(position).get("FlawName"));
        holder.colortext.setText((String) mData.get(position).get("ColorName"));
        holder.brandtext.setText((String) mData.get(position).get("BrandName"));
        // remarktext shows AttName.
        holder.remarktext.setText((String) mData.get(position).get("AttName"));


        return view;
    }

    /**
     * Holds the views looked up once at inflation, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView oneimageview, twoimageview, threeimageview, fourimageview, imgcamera;
        TextView bianhao_text, clothnametext, xiacitext, colortext, remarktext, brandtext;//编号、名称、瑕疵、颜色、备注、品牌
    }
}
