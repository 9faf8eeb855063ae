/*
 * Lets the user browse friend requests they received and sent, and search for a user to add. Two
 * tabs share the screen: the received tab feeds mListFriend into mFriendadapter, and the sent tab
 * feeds mMyListFriend into mSendFriendadapter. onselectTab records which tab is showing, so
 * onResume reloads only that one. Each load and the search go through OkHttpUtils with one of
 * three Callbacks, which dismiss the loading dialog, turn non-200 replies into a toast of the
 * server's message, and post list updates through runOnUiThread; a search opens the first matching
 * user via UIHelper.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.adapter.Friendadapter;
import com.lanriren.android.xwatch.adapter.SendFriendadapter;
import com.lanriren.android.xwatch.api.UIHelper;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.bean.Friend;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.http.ParamJson;
import com.lanriren.android.xwatch.utils.CommonUtils;
import com.lanriren.android.xwatch.utils.StringUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或搜索好友
 */
public class AddFriendActivity extends BaseActivity {

    private static final String TAG=AddFriendActivity.class.getSimpleName();
    private Context mContext;
    private ImageView mBack,mTextclose;
    private ListView mListView,mMyListView;
    private EditText mAddFriend;
    private TextView mAdd;
    private TextView receiveRequests,makeRequests;
    private Friendadapter mFriendadapter;//待处理的新朋友
    private SendFriendadapter mSendFriendadapter;//已发出的新朋友
    private LoadingDialog mLoadingDialog;

    /**
     * 1 means the received-requests tab is showing and 0 the sent-requests tab; processClick sets
     * it and onResume reads it.
     */
    private int onselectTab=1;
    /**
     * Replaced by the list parsed in mAddListHandler on each successful load; the received-tab
     * item listener indexes it by row position.
     */
    private List<Friend> mListFriend;//我的新朋友
    private List<Friend> mMyListFriend;//我发出的新朋友
    /**
     * Unlike the two request lists, this one is appended to by queryListHandler, so processClick
     * clears it before each search.
     */
    private List<Friend> mQueryUserList;//我搜索到的用户
    private ImageLoader imageLoader;
    @Override
    public void initUI() {
        setContentView(R.layout.activity_friend);
        mListView=(ListView)findViewById(R.id.list_friend);
        mMyListView=(ListView)findViewById(R.id.list_my_friend);
        mBack=(ImageView)findViewById(R.id.iv_sidebar);
        mAddFriend=(EditText)findViewById(R.id.et_add_friend);
        mAdd=(TextView)findViewById(R.id.tv_add_friend);
        receiveRequests=(TextView)findViewById(R.id.tv_receive_requests);//收到的请求
        makeRequests =(TextView)findViewById(R.id.tv_make_requests);//发出的请求
        mTextclose=(ImageView)findViewById(R.id.iv_close);
    }

    @Override
    public void initData() {
        mContext=this;
        // Shown only when a search starts, yet every callback dismisses it, including those for
        // the list loads.
        mLoadingDialog =new LoadingDialog(mContext,R.style.loading_dialog);
        mListFriend=new ArrayList<>();
        mQueryUserList=new ArrayList<>();
        mMyListFriend=new ArrayList<>();
        mFriendadapter=new Friendadapter(this,options);
        mSendFriendadapter=new SendFriendadapter(mContext,options);
        mListView.setAdapter(mFriendadapter);
        mMyListView.setAdapter(mSendFriendadapter);
        receiveRequests.setSelected(true);
        makeRequests.setSelected(false);
        imageLoader=ImageLoader.getInstance();
        //待处理的item
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The row position indexes mListFriend, the list last handed to mFriendadapter, and
            // that Friend is passed to UIHelper.showHanderRequest.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //请求处理
                UIHelper.showHanderRequest(mContext,mListFriend.get(position));
            }
        });

        //已发出的item
        mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              UIHelper.showHanderFriend(mContext,mMyListFriend.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, such as back from a screen opened
        // by an item click, so the visible tab's list is refetched.
        if(onselectTab==1){
            getAddRequestList();
        }else{
            getAddMyRequestList();
        }
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        receiveRequests.setOnClickListener(this);
        makeRequests.setOnClickListener(this);
        mTextclose.setOnClickListener(this);
    }
    /**
     * 好友待处理请求
     */
    Callback mAddListHandler=new Callback() {
        // Any IO failure is reported as no network connection, whatever its cause.
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String data= request.body().toString();
            KLog.e("error","数据异常 ----------  "+data);
            ToastUtils.showTextToast(mContext,getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code=response.code();
            // An OkHttp body can be read only once, so it is kept in data for both branches.
            final String data=response.body().string();
            // For a non-200 reply the body is expected to be JSON with a "message" field. For a
            // non-JSON body the status text is shown.
            if(response_code!=200){
                try {
                    final JSONObject json=new JSONObject(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(),response.message());
                }
            }else{
                KLog.json(""+data);
                // ParamJson's result replaces the list object; a null or empty result is not
                // pushed to the adapter, so the rows cleared in getAddRequestList stay cleared.
                mListFriend= ParamJson.paramJsonFriend(data);
                if(mListFriend!=null && mListFriend.size()>0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFriendadapter.setData(mListFriend);
                        }
                    });
                }
            }
        }
    };


    /**
     * 好友已发出的请求
     */

    Callback mAddMyListHandler=new Callback() {
        // Mirrors mAddListHandler for the sent-requests tab, writing to mMyListFriend and
        // mSendFriendadapter instead.
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String data= request.body().toString();
            KLog.e("error","数据异常 ----------  "+data);
            ToastUtils.showTextToast(mContext,getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code=response.code();
            final String data=response.body().string();
            if(response_code!=200){
                try {
                    final JSONObject json=new JSONObject(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(),response.message());
                }
            }else{
                KLog.json(""+data);
                // As with the received list, a null or empty parse leaves mSendFriendadapter
                // showing the rows cleared before the request.
                mMyListFriend= ParamJson.paramJsonFriend(data);
                if(mMyListFriend!=null &&mMyListFriend.size()>0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSendFriendadapter.setData(mMyListFriend);
                        }
                    });
                }
            }
        }
    };

    /**
     * 查询好友或用户
     */
    Callback queryListHandler=new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            mLoadingDialog.dismiss();
            String data= request.body().toString();
            KLog.e(data);
            ToastUtils.showTextToast(mContext,getString(R.string.network_not_connected));
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            int response_code=response.code();
            final String data=response.body().string();
            if(response_code!=200){
                try {
                    final JSONObject json=new JSONObject(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(getApplicationContext(),json.optString("message"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast(getApplicationContext(),response.message());
                }
            }else{
                KLog.json(""+data);
                // Each array element becomes a Friend built from id, head-pic-url, today-steps and
                // info.nickname. getJSONObject throws when info is missing, which ends the loop:
                // for three users where the second lacks info, only the first is kept.
                try {
                    JSONArray jsonArray=new JSONArray(data);
                    for(int i=0;i<jsonArray.length();i++){
                        Friend f=new Friend();
                        JSONObject json =jsonArray.getJSONObject(i);
                        f.setFid(json.optInt("id"));
                        f.setFpic(json.optString("head-pic-url"));
                        JSONObject jsonInfo =json.getJSONObject("info");
                        f.setFname(jsonInfo.optString("nickname"));
                        f.setFstep(json.optInt("today-steps"));
                        mQueryUserList.add(f);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first match is opened, through UIHelper.showQueryFriend; a 200 reply
                // with an empty array, or one whose first element fails to parse, ends in the
                // user-does-not-exist toast.
                if(mQueryUserList!=null && mQueryUserList.size()>0){
                       UIHelper.showQueryFriend(mContext,mQueryUserList.get(0));
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTextToast(mContext,getResources().getString(R.string.userdoesnotexist));
                        }
                    });
                }
            }
        }
    };

    /**
     * Checks connectivity first; when connected, it empties the current rows before requesting, so
     * stale requests are not shown while the new list loads. Offline, only a toast appears and the
     * list keeps its rows.
     */
    public void getAddRequestList() {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            if(mListFriend!=null && mListFriend.size()>0){
                mListFriend.clear();
                mFriendadapter.setData(mListFriend);
            }
            OkHttpUtils.getAddRequestList(mAddListHandler);
        }else{
            ToastUtils.showTextToast(mContext,getString(R.string.network_not_connected));
        }
    }

    /**
     * Same steps as getAddRequestList, for the sent-requests list and its adapter.
     */
    public void getAddMyRequestList() {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            if(mMyListFriend!=null && mMyListFriend.size()>0){
                mMyListFriend.clear();
                mSendFriendadapter.setData(mMyListFriend);
            }
            OkHttpUtils.getAddRequestMyList(mAddMyListHandler);
        }else{
            ToastUtils.showTextToast(mContext,getString(R.string.network_not_connected));
        }
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sidebar:
                finish();
                break;
            case R.id.iv_close:
                mAddFriend.setText("");
                break;
            case R.id.tv_add_friend:
                 // The query is trimmed, so input of only spaces counts as empty and just prompts
                 // for search conditions.
                 String  addText=mAddFriend.getText().toString().trim();
                 if(!StringUtils.isEmpty(addText)){
                     mLoadingDialog.show();
                     // Cleared because queryListHandler appends results; without this, a second
                     // search would still open the first search's match.
                     if(mQueryUserList!=null && mQueryUserList.size()>0){
                         mQueryUserList.clear();
                     }
                     OkHttpUtils.queryUsers(addText,queryListHandler);
                 }else{
                    ToastUtils.showTextToast(mContext,getResources().getString(R.string.please_conditions));
                }
                break;
            case R.id.tv_receive_requests://待处理的请求
                    // Selection and visibility switch on every tap, but when
                    // CommonUtils.isFastDoubleClick reports a rapid repeat, the reload is skipped
                    // and the current rows stay.
                    onselectTab=1;
                    receiveRequests.setSelected(true);
                    makeRequests.setSelected(false);
                    mListView.setVisibility(View.VISIBLE);
                    mMyListView.setVisibility(View.GONE);
                    //过快判断
                   if(!CommonUtils.isFastDoubleClick()){
                       getAddRequestList();
                   }
                break;
            case R.id.tv_make_requests://已发出的请求
                // 0 marks the sent tab, so onResume reloads mMyListFriend instead of mListFriend.
                onselectTab=0;
                receiveRequests.setSelected(false);
                makeRequests.setSelected(true);
                mListView.setVisibility(View.GONE);
                mMyListView.setVisibility(View.VISIBLE);
                //过快判断
               if(!CommonUtils.isFastDoubleClick()){
                   getAddMyRequestList();
               }
                break;
            default:
                break;
        }
    }
}
