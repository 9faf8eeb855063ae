/*
 * Displays a list of Friend entries, each as a name, a fixed request line and a picture loaded
 * through the universal image loader with the caller's display options. It builds rows the same
 * way as Friendadapter but has no click handler or network call, so its rows are display only.
 * Data arrives through setData, which replaces the list and redraws.
 */
package com.lanriren.android.xwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.bean.Friend;

import java.util.List;

public class SendFriendadapter extends BaseAdapter  {
    private Context mContext;
    private LayoutInflater mInflator;
    private List<Friend> mListFriend;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SendFriendadapter(Context context, DisplayImageOptions options) {
        mContext = context;
        mInflator = LayoutInflater.from(mContext);
        imageLoader=ImageLoader.getInstance();
        this.options = options;

    }

    public void setData(List<Friend> mListFriend) {
        this.mListFriend = mListFriend;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData runs, shows zero rows.
        return mListFriend == null ? 0 : mListFriend.size();
    }

    @Override
    public Object getItem(int position) {
        return mListFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, not friend ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflator.inflate(R.layout.item_send_friend, null);
            viewHolder.tv_friend_name = (TextView)convertView.findViewById(R.id.tv_friend_name);
            viewHolder.tv_friend_step = (TextView)convertView.findViewById(R.id.tv_friend_step);
            viewHolder.iv_friend_src = (ImageView)convertView.findViewById(R.id.iv_friend_src);
            // The holder is kept on the root view's tag and fetched back when the list reuses a
            // row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_friend_name.setText(mListFriend.get(position).getFname());
        // Every row shows the same fixed text; only the name and picture vary by friend.
        viewHolder.tv_friend_step.setText("请求添加你为好友");
        // The shared loader gets the picture address and the options passed to the constructor.
        imageLoader.displayImage(mListFriend.get(position).getFpic(),viewHolder.iv_friend_src,options);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    class ViewHolder {
        TextView tv_friend_name;
        TextView tv_friend_step;
        ImageView iv_friend_src;
    }
}
