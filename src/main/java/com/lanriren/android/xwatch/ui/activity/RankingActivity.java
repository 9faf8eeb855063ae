/*
 * Shows a ranked list of friends fetched from the server, with a header row for adding friends, a
 * swipe-left delete action on each row and a share button. Each onResume, pull-to-refresh and
 * successful delete calls getListFriend, which clears the shown list, shows the loading dialog and
 * asks OkHttpUtils.getRanking to report to mRankingHandler. On HTTP 200 that callback parses the
 * body on the UI thread into mListFriends, numbers the entries from 1 and hands them to the
 * adapter. The delete menu and row clicks both index into mListFriends, so they depend on it
 * holding the last parsed list.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.adapter.Rankingadapter;
import com.lanriren.android.xwatch.api.AppConfig;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.ParamJson;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.ImageUtil;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.ScreenUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.lanriren.android.xwatch.view.PullToRefreshSwipeMenuListView;
import com.lanriren.android.xwatch.view.pulltorefresh.RefreshTime;
import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenu;
import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenuCreator;
import com.lanriren.android.xwatch.view.swipemenulistview.SwipeMenuItem;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行界面
 */
public class RankingActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private static final String TAG = "RankingActivity";
    private ImageView mBack;

    private PullToRefreshSwipeMenuListView mListView;

    private Rankingadapter mRankingadapter;
    /**
     * The list behind the adapter; replaced by a freshly parsed list on each successful fetch and
     * used by the click listeners to find the tapped friend.
     */
    private List<Friend> mListFriends;
    /**
     * Header row inflated from ranking_botton; it holds the add-friend control.
     */
    private View mHeadView;
    private RelativeLayout mRelAddFriends;
    private ImageView mImageShare;
    private Context mContext;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onResume() {
        super.onResume();
        getListFriend();
    }

    /**
     * 请求网络，获取数据
     */
    public void getListFriend() {
        // Without a connection nothing is cleared and no dialog is shown, so the old ranking stays
        // visible.
        if (NetworkUtil.isNetworkConnected(mContext)) {
            mLoadingDialog.show();
            // Clearing first means the rows vanish while the request is running instead of showing
            // stale ranks.
            if (mListFriends != null && mListFriends.size() > 0) {
                mListFriends.clear();
                mRankingadapter.notifyDataSetChanged();
            }
            OkHttpUtils.getRanking(mRankingHandler);
        } else {
            ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
        }
    }

    @Override
    public void initUI() {
        setContentView(R.layout.activity_ranking);
        mBack = (ImageView) findViewById(R.id.iv_sidebar);
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.ranking_listview);
        //初始化头部布局
        mHeadView = getLayoutInflater().inflate(R.layout.ranking_botton, null);
        mRelAddFriends = (RelativeLayout) mHeadView.findViewById(R.id.rel_add_friend);
        // Looked up in the activity layout, not in the header, unlike mRelAddFriends above.
        mImageShare = (ImageView) findViewById(R.id.iv_share);

        //给列表添加头部布局
        mListView.addHeaderView(mHeadView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        // 向左滑动菜单的item
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // One red delete item per row, a fifth of the screen wide, e.g. 1080 px / 5 = 216
                // px.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ScreenUtils.getScreenWidth(mContext) / 5);
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then saves the current time as month-day hour:minute for the refresh
        // label and reloads through onLoad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Only restores the saved refresh time and stops both indicators; no data is requested.
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Issues the request and stops the refresh indicators immediately afterwards, rather than when
     * the response arrives.
     */
    private void onLoad() {
        getListFriend();
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void initData() {
        // mListView is used below, so initUI must already have run.
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
        mRankingadapter = new Rankingadapter(mContext,options);
        mListView.setAdapter(mRankingadapter);
        mListFriends = new ArrayList<>();

        mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    MyLog.e("用户ID",mListFriends.get(position).getFid()+"----");
                    // A row whose fid equals the logged-in user's id cannot be deleted; only other
                    // users trigger the delete request.
                    if (mListFriends.get(position).getFid() !=AppConfig.getUserid()){
                        mLoadingDialog.show();
                        OkHttpUtils.deleteUsers(mListFriends.get(position).getFid(), mDeleteHandler);
                    }else {
                        ToastUtils.showTextToast(mContext,getString(R.string.nontdel));
                    }

                } else {
                    ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not data rows, so position 2 maps to mListFriends index 0;
                // tapping your own entry does nothing.
                if (position >= 2) {
                    if (mListFriends.get(position - 2).getFid() != AppConfig.getUserid()) {
                        UIHelper.showFriendInfo(mContext, mListFriends.get(position - 2));
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mRelAddFriends.setOnClickListener(this);
        mImageShare.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sidebar:
                finish();
                break;
            case R.id.rel_add_friend:
                UIHelper.showAddFriend(mContext);
                break;
            case R.id.iv_share:
                // The snapshot is taken first, while this screen is still showing, and then the
                // share screen opens; isFastDoubleClick stops a rapid second tap from repeating
                // both.
                if (!CommonUtils.isFastDoubleClick()) {
                    ImageUtil.snapShotWithoutStatusBar(this);
                    UIHelper.showShare(mContext);
                }
                break;
        }
    }

    /**
     * Handles the ranking request: it dismisses the loading dialog and then reports an error or
     * shows the new list.
     */
    Callback mRankingHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String error = request.body().toString();
            KLog.e("error", "数据异常 ----------  " + error);
            ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            final String body = response.body().string();
            // For a non-200 status the server's "message" field is toasted; if the body is not
            // JSON, the HTTP status message is toasted instead.
            if (response_code != 200) {
                try {
                    final JSONObject json = new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(), response.message());
                }
            } else {
                KLog.json("" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ranks come from list order: the first parsed friend gets franking 1, the
                        // third gets 3.
                        mListFriends = ParamJson.paramRank(body);
                        for (int i = 0; i < mListFriends.size(); i++) {
                            mListFriends.get(i).setFranking(i + 1);
                        }
                        // An empty result leaves the adapter's data as it was.
                        if (mListFriends != null && mListFriends.size() > 0) {
                            mRankingadapter.setData(mListFriends);
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles the delete request; on success it reloads the whole ranking so the removed friend
     * disappears and ranks are renumbered.
     */
    Callback mDeleteHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String error = request.body().toString();
            KLog.e("error", "数据异常 ----------  " + error);
            ToastUtils.showTextToast(mContext, getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code = response.code();
            final String body = response.body().string();
            if (response_code != 200) {
                try {
                    final JSONObject json = new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(), json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(), response.message());
                }
            } else {
                KLog.json("" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getListFriend();
                    }
                });
            }
        }
    };

}
