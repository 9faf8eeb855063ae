/*
 * Renders a ranking list of Friend entries with name, step count, picture and place. The first
 * three rows show an image badge instead of a text rank, and the first row also shows an extra
 * marker. Later rows show the friend's ranking value as text. A "here" marker appears on the row
 * whose friend id matches AppConfig.getUserid(). Data comes in only through setData, and getView
 * sets each row's visibility, images and text on every call so that recycled rows show the current
 * friend.
 */
package com.lanriren.android.xwatch.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.bean.Friend;
import com.socks.library.KLog;

import java.util.List;
import java.util.Locale;

public class Rankingadapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflator;
    private List<Friend> mListFriend;
    private DisplayImageOptions options;

    public Rankingadapter(Context context, DisplayImageOptions options) {
        mContext = context;
        mInflator = LayoutInflater.from(mContext);
        this.options = options;
    }

    public void setData(List<Friend> mListFriend) {
        this.mListFriend = mListFriend;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListFriend == null ? 0 : mListFriend.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so it relies on getCount having limited the list view to valid
        // positions.
        return mListFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflator.inflate(R.layout.item_ranking, null);
            viewHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            viewHolder.tv_friend_step = (TextView) convertView.findViewById(R.id.tv_friend_step);
            viewHolder.tv_friend_ranking = (TextView) convertView.findViewById(R.id.tv_friend_ranking);
            viewHolder.iv_friend_src = (ImageView) convertView.findViewById(R.id.iv_friend_src);
            viewHolder.iv_friend_ranking = (ImageView) convertView.findViewById(R.id.iv_friend_ranking);
            viewHolder.iv_friend_no1 = (ImageView) convertView.findViewById(R.id.iv_friend_no1);
            // The marker image is chosen just below when the row is inflated.
            viewHolder.iv_here=(ImageView) convertView.findViewById(R.id.iv_here);


            // The locale is read only when a row is inflated; a Chinese-language locale swaps in
            // friend_ic_here1, and a reused row keeps whichever image it got then.
            Locale locale = convertView.getResources().getConfiguration().locale;
            if ((locale.getLanguage().equals("zh"))) {
                viewHolder.iv_here.setImageResource(R.drawable.friend_ic_here1);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_friend_name.setText(mListFriend.get(position).getFname());

        // Logs each friend's step value on every bind.
        KLog.e(mListFriend.get(position).getFstep()+"-----------");

        // Built as one String: + takes only the text of the Spanned from Html.fromHtml, so the
        // step number between the two resource strings carries no styling.
        viewHolder.tv_friend_step.setText(

                           convertView.getResources().getString(R.string.today)
                        +Html.fromHtml("<color = #ffad24>"+mListFriend.get(position).getFstep()+"</color>")
                        +convertView.getResources().getString(R.string.step)
        );
        // An empty picture address uses the friend_head drawable as the background instead of
        // loading an image.
        if (mListFriend.get(position).getFpic().equals("")) {
            viewHolder.iv_friend_src.setBackgroundResource(R.drawable.friend_head);
            // a recycled row drops the last friend's picture, loaded or still loading
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_friend_src);
            viewHolder.iv_friend_src.setImageDrawable(null);

        } else {
            // A non-empty address is loaded with the caller's display options.
            ImageLoader.getInstance().displayImage(mListFriend.get(position).getFpic(), viewHolder.iv_friend_src, options);
        }

        // Positions 0 to 2 get an image badge and hide the text rank; every branch sets the
        // visibility of all three views because recycled rows keep whatever was set last.
        if (position == 0) {
            viewHolder.tv_friend_ranking.setVisibility(View.GONE);
            viewHolder.iv_friend_ranking.setVisibility(View.VISIBLE);
            viewHolder.iv_friend_no1.setVisibility(View.VISIBLE);
            viewHolder.iv_friend_ranking.setImageResource(R.drawable.friend_ic_one);
        } else if (position == 1) {

            viewHolder.tv_friend_ranking.setVisibility(View.GONE);
            viewHolder.iv_friend_ranking.setVisibility(View.VISIBLE);
            viewHolder.iv_friend_no1.setVisibility(View.GONE);
            viewHolder.iv_friend_ranking.setImageResource(R.drawable.friend_ic_two);
        } else if (position == 2) {
            viewHolder.tv_friend_ranking.setVisibility(View.GONE);
            viewHolder.iv_friend_ranking.setVisibility(View.VISIBLE);
            viewHolder.iv_friend_no1.setVisibility(View.GONE);
            viewHolder.iv_friend_ranking.setImageResource(R.drawable.friend_ic_three);
        } else {
            viewHolder.tv_friend_ranking.setVisibility(View.VISIBLE);
            viewHolder.iv_friend_ranking.setVisibility(View.GONE);
            viewHolder.iv_friend_no1.setVisibility(View.GONE);
            // Later rows show the friend's own ranking value rather than the position, so a friend
            // with ranking 4 shows "第4".
            viewHolder.tv_friend_ranking.setText("第" + mListFriend.get(position).getFranking());
        }


        // Marks the row that belongs to the current user.
        if(mListFriend.get(position).getFid()==AppConfig.getUserid()){
            viewHolder.iv_here.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // the marker shows.
            viewHolder.iv_here.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_friend_name;
        TextView tv_friend_step;
        TextView tv_friend_ranking;
        ImageView iv_friend_src;
        ImageView iv_friend_ranking;
        ImageView iv_friend_no1;
        ImageView iv_here;
    }
}
