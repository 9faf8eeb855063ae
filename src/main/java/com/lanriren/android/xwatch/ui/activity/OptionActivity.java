/*
 * Collects feedback text and a contact detail and posts them to the server. A send tap first
 * checks the network, then postFeedback validates both fields before showing a loading dialog and
 * calling OkHttpUtils.sendFeedback. mOptionHandler receives the answer on OkHttp's callback
 * thread: it dismisses the dialog and shows either the server's error message or a thank-you note,
 * after which both fields are cleared.
 */
package com.lanriren.android.xwatch.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanriren.android.xwatch.R;
import com.lanriren.android.xwatch.base.BaseActivity;
import com.lanriren.android.xwatch.http.NetworkUtil;
import com.lanriren.android.xwatch.http.OkHttpUtils;
import com.lanriren.android.xwatch.utils.MyLog;
import com.lanriren.android.xwatch.utils.StringUtils;
import com.lanriren.android.xwatch.utils.ToastUtils;
import com.lanriren.android.xwatch.view.LoadingDialog;
import com.socks.library.KLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionActivity extends BaseActivity {
    private TextView mSendOption;// 发送意见
    private EditText mOption;// 意见
    private EditText mOptionContact;// 联系方式
    private ImageView mBack;// 返回
    private LoadingDialog mLoadingDialog;// 加载对话框

    private Context mContext;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_option);
        mOptionContact = (EditText) findViewById(R.id.et_option_contact);
        mOption = (EditText) findViewById(R.id.et_option);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSendOption = (TextView) findViewById(R.id.tv_send_option);
    }

    @Override
    public void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext, R.style.loading_dialog);
    }

    @Override
    public void initListener() {
        // Both listeners are this activity, and processClick picks the action from the view id.
        mBack.setOnClickListener(this);
        mSendOption.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_option:
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    postFeedback(mOption.getText().toString(), mOptionContact.getText().toString());
                } else {
                    ToastUtils.showTextToast(mContext, mContext.getString(R.string.network_not_connected));
                }
                break;
        }
    }

    /**
     * Checks run in this order: contact empty, content empty, contact format, then content length;
     * only the first failing check shows its toast. A contact passes if it is 5 to 10 digits, a
     * mobile number or an email as StringUtils judges them, so "12345" passes by length, and
     * content of 11 characters is still rejected as too short.
     */
    public void postFeedback(String content, String contact) {
        if ("".equals(contact)) {
            Toast.makeText(mContext, getResources().getString(R.string.we_can_communicate_with_you), Toast.LENGTH_SHORT).show();
        } else {
            if ("".equals(content)) {
                Toast.makeText(mContext, getResources().getString(R.string.please_enter_your_comments), Toast.LENGTH_SHORT).show();
            } else {
                if ((StringUtils.isNumeric(contact) && (contact.length() >= 5 && contact.length() <= 10))
                        || (StringUtils.isMobileNum(contact)) || (StringUtils.isEmail(contact))) {
                    if (content.length() >= 12) {
                        mLoadingDialog.show();
                        OkHttpUtils.sendFeedback(content, contact, mOptionHandler);
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.feedback_too_short), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.please_enter_the_correct_contact), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * OkHttp calls these methods on its own thread, so view and toast work goes through
     * runOnUiThread; the loading dialog is dismissed directly on every path.
     */
    Callback mOptionHandler = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            // Logs the text that toString gives for the request body, not the feedback content.
            String failure = request.body().toString();
            MyLog.e("error", "数据异常 ----------  " + failure);
            mLoadingDialog.dismiss();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            mLoadingDialog.dismiss();
            final int response_code = response.code();
            final String body = response.body().string();
            // For any status other than 200 the body is parsed as JSON and its "message" field is
            // shown; a body that is not JSON only prints the stack trace.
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
                }
            } else {
                // On 200 the raw body is logged, then the thank-you toast shows and both inputs
                // are emptied so the same feedback is not sent twice.
                KLog.json("" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showTextToast(mContext,getResources().getString(R.string.thank_you_feedback));
                        mOption.setText("");
                        mOptionContact.setText("");
                    }
                });

            }
        }

    };

}
