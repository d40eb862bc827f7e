/*
 * RecyclerView adapter for a grid of picked images, with a trailing add-image placeholder while
 * fewer than maxImgCount entries are shown. setImages copies the list and decides on the
 * placeholder, bind draws either the placeholder or a loaded image with a delete button, and the
 * shared delete listener edits mData and re-adds the placeholder. The isAdded flag links these
 * steps: getImages and bind use it to tell the placeholder from real images. Row clicks go to the
 * registered listener, with -1 as the position for the placeholder.
 */
package com.zenvora.xiacipaizhao.wxdemo;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvora.imagepicker.ImagePicker;
import com.zenvora.imagepicker.bean.ImageItem;
import com.zenvora.xiacipaizhao.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private int maxImgCount; // 最多选择图片的个数

    private Context mContext;

    private LayoutInflater mInflater;
    private List<ImageItem> mData;

    private OnRecyclerViewItemClickListener listener;

    private boolean isAdded; // 末尾是否加了添加图片的占位项

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener=listener;
    }

    public ImagePickerAdapter(Context context,List<ImageItem> data,int maxImgCount){
        mContext=context;
        this.maxImgCount=maxImgCount;
        mInflater=LayoutInflater.from(context);
        setImages(data);
    }

    // 显示设置和添加的图片
    public void setImages(List<ImageItem> data){
        // Copies the input so later edits here do not touch the caller's list; for example,
        // maxImgCount 3 and two images give two images plus a placeholder, while three images give
        // no placeholder.
        mData=new ArrayList<>(data);
        if(getItemCount()<maxImgCount){  //显示不可删除的view
            mData.add(new ImageItem());
            isAdded=true;
        }else{
            isAdded=false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages(){
        // With a placeholder, returns a new list without the last entry; otherwise returns mData
        // itself.
        return isAdded?new ArrayList<>(mData.subList(0,mData.size()-1)):mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image,parent,false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private int clickPosition;
        private ImageView iv_img;
        private ImageView delete;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img= (ImageView) itemView.findViewById(R.id.iv_img);
            delete=(ImageView)itemView.findViewById(R.id.delete);
        }

        public void bind(int position){
            itemView.setOnClickListener(this);

            ImageItem item=mData.get(position);
            // Only the last row is the placeholder, and only while isAdded is set.
            if(isAdded&&position==getItemCount()-1){
                iv_img.setImageResource(R.drawable.selector_image_add); // 最后一个显示加号图片
                delete.setVisibility(View.GONE);
                clickPosition=-1;
            }else{
                // The context must be an Activity, or this cast throws ClassCastException.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext,item.path,iv_img,0,0);
                delete.setVisibility(View.VISIBLE);
                // The row's position is stored on the delete button so the shared listener knows
                // which entry to remove.
                delete.setTag(position);
                delete.setOnClickListener(clickListener);
                clickPosition=position;
            }
        }
        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onItemClick(v,clickPosition);
            }
        }
    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.delete:
                   int position=(int)v.getTag();
                    // Removes the tapped entry, then drops entries whose path is null, and appends
                    // a fresh placeholder if fewer than maxImgCount entries remain, before
                    // redrawing the whole list.
                    mData.remove(position);
                    for(int i=0;i<=mData.size()-1;i++){
                        if(mData.get(i).path==null){
                            mData.remove(i);
                        }
                    }
                    if(getItemCount()<maxImgCount){  //显示不可删除的view
                        mData.add(new ImageItem());
                        isAdded=true;
                    }
                    notifyDataSetChanged();
            }
        }
    };

}
