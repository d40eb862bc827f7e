/*
 * Binds a list of order records, each a map of strings, to list rows built from the order_item
 * layout. getView inflates a row only when no recycled view is offered. It caches the row's six
 * text views in a ViewHolder stored as the view's tag. It then fills them from the map at that
 * position and colours the status text by its Payment value. The adapter keeps the list reference
 * it was given, so later changes to that list appear after the owner calls notifyDataSetChanged.
 */
package com.zenvora.xiacipaizhao.youxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.R;

import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {

    private Context mcontext;
    private List<Map<String, String>> mData;
    private LayoutInflater mInflater;

    public OrderAdapter(Context mcontext, List<Map<String, String>> mData) {
        this.mcontext = mcontext;
        this.mData = mData;
        // The inflater is built once from the context so each getView call can reuse it.
        this.mInflater = LayoutInflater.from(mcontext);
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
        // The row id is simply the position, so an item's id shifts when entries before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false lets the row use the parent's layout
            // params without being added to it here; the ListView adds it itself.
            view = mInflater.inflate(R.layout.order_item, viewGroup, false);
            holder = new ViewHolder();
            holder.washidtext = (TextView) view.findViewById(R.id.bianhao_text);
            holder.numtext = (TextView) view.findViewById(R.id.num_text);
            holder.custname = (TextView) view.findViewById(R.id.custname);
            holder.statustext = (TextView) view.findViewById(R.id.status_text);
            holder.timetext = (TextView) view.findViewById(R.id.time_text);
            holder.mobile = (TextView) view.findViewById(R.id.mobile);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder made when it was first inflated, so the
            // findViewById lookups are skipped.
            holder = (ViewHolder) view.getTag();
        }
        holder.washidtext.setText(mData.get(position).get("WashID"));
        // Joins two fields into one label: ClothCount "3" and PayMoney "45" give "3件(45元)".
        holder.numtext.setText(mData.get(position).get("ClothCount") + "件(" + mData.get(position).get("PayMoney") + "元)");
        holder.custname.setText(mData.get(position).get("CustName"));
        holder.mobile.setText(mData.get(position).get("Mobile"));
        // Every branch sets both text and colour, and the final else falls back to Black. Because
        // rows are recycled, a path that skipped setTextColor would keep the previous row's
        // colour. Five fixed labels are matched, and two of them share yellow.
        if (mData.get(position).get("Payment").equalsIgnoreCase("现金支付")) {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.yellow));

        } else if (mData.get(position).get("Payment").equalsIgnoreCase("会员支付")) {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.blue));

        } else if (mData.get(position).get("Payment").equalsIgnoreCase("暂未付款")) {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.red));

        } else if (mData.get(position).get("Payment").equalsIgnoreCase("支付宝支付")) {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.blues));

        } else if (mData.get(position).get("Payment").equalsIgnoreCase("刷卡支付")) {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.yellow));

        } else {
            holder.statustext.setText(mData.get(position).get("Payment"));
            holder.statustext.setTextColor(mcontext.getResources().getColor(R.color.Black));

        }


        holder.timetext.setText(mData.get(position).get("WashDate"));


        return view;
    }

    public class ViewHolder {
        TextView washidtext;//订单编号
        TextView numtext;   //件数
        TextView custname;  //客户名称
        TextView statustext;//订单状态
        TextView timetext;    //送衣日期
        TextView mobile;    //手机号


    }
}
