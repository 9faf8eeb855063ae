/*
 * Shows a list of Friend entries, each with a name, a fixed request line and a picture loaded
 * through the universal image loader. Tapping a row's tv_friend_ranking view sends a request for
 * that friend. getView stores the Friend on that view's tag, and onClick reads it back and calls
 * OkHttpUtils.handerUser with the friend's id, true and the shared callback mHanderRequest. The
 * callback shows an error toast on a failed call or a non-200 reply. On success it shows a success
 * toast and refreshes the list on the main thread.
 */
package com.lanriren.android.xwatch.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.ParamJson;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Friendadapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflator;
    private List<Friend> mListFriend;
    /**
     * The shared ImageLoader singleton; every row's picture request uses the options given to the
     * constructor.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public Friendadapter(Context context, DisplayImageOptions options) {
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
        return mListFriend == null ? 0 : mListFriend.size();
    }

    @Override
    public Object getItem(int position) {
        return mListFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a friend when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflator.inflate(R.layout.item_add_friend, null);
            viewHolder.tv_friend_name = (TextView)convertView.findViewById(R.id.tv_friend_name);
            viewHolder.tv_friend_step = (TextView)convertView.findViewById(R.id.tv_friend_step);
            viewHolder.tv_friend_ranking = (TextView)convertView.findViewById(R.id.tv_friend_ranking);
            viewHolder.iv_friend_src = (ImageView)convertView.findViewById(R.id.iv_friend_src);
            // Only this view is clickable; the listener is attached once per inflated row, and the
            // per-row data comes from its tag.
            viewHolder.tv_friend_ranking.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must point at the friend currently shown
        viewHolder.tv_friend_ranking.setTag(mListFriend.get(position));
        viewHolder.tv_friend_name.setText(mListFriend.get(position).getFname());
        viewHolder.tv_friend_step.setText("请求添加你为好友");
        // The picture address and display options go straight to the loader; this adapter adds no
        // placeholder of its own.
        imageLoader.displayImage(mListFriend.get(position).getFpic(),viewHolder.iv_friend_src,options);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_friend_ranking:
                // This is the Friend bound in getView for the row holding the tapped view.
                final Friend friend = (Friend) v.getTag();
                // The outcome is reported through mHanderRequest, not returned here.
                OkHttpUtils.handerUser(friend.getFid(), true, mHanderRequest);
                break;
        }
    }

    /**
     * One Callback instance serves every tap, so replies from all requests go through the same
     * handlers.
     */
    Callback mHanderRequest = new Callback() {

        @Override
        public void onFailure(Request request, IOException e) {
            // A failed call has no answer: the request body holds no "message", so the catch shows
            // the network error.
            String failure = request.body().toString();
            try {
                JSONObject json = new JSONObject(failure);
                ToastUtils.showTextToast(mContext,json.optString("message"));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                ToastUtils.showTextToast(mContext,mContext.getString(R.string.network_not_connected));
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            int response_code = response.code();
            // The body is read once as a string before the status check, because the error branch
            // needs it for paramErrMessage.
            String body = response.body().string();
            if (response_code != 200) {
                // A non-200 status turns the body into a message through ParamJson.paramErrMessage
                // and returns without refreshing the list.
                ToastUtils.showTextToast(mContext, ParamJson.paramErrMessage(body));
                return;
            }
            // The toast and the refresh are posted to the main looper, so they run on the UI
            // thread whichever thread delivered the response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    ToastUtils.showTextToast(mContext,"添加好友成功");
                    // The list data is not changed here; the rows are only redrawn from the
                    // current list.
                    notifyDataSetChanged();
                }
            });
        }
    };

    class ViewHolder {
        TextView tv_friend_name;
        TextView tv_friend_step;
        TextView tv_friend_ranking;
        ImageView iv_friend_src;
    }
}
