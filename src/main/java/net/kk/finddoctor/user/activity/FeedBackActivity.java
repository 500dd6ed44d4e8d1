/*
 * Collects a feedback message and an optional contact detail and submits them as a signed
 * "feedback/submit" POST on the activity's own Volley queue. A TextWatcher keeps a character
 * counter next to the message in step with its length. Submitting trims both fields, and an empty
 * message shows a notice dialog instead of sending. The accesstoken is added only when a user is
 * logged in, so feedback is also sent without a login. A code 0 response closes the screen, and an
 * invalid or expired token opens login and closes it too.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseItem;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.view.AlertDialog;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;// 返回按钮
    private TextView btn_confirm;// 提交按钮
    private TextView tv_title;// 标题
    private EditText et_content;// 意见内容
    private EditText et_contact;// 联系方式
    private RequestQueue mRequestQueue;
    /**
     * Both are read and trimmed on submit; content is also overwritten, untrimmed, on every edit
     * by the TextWatcher.
     */
    private String contact;
    private String content;

    private Dialog dialog;

    private TextView tv_contentnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mRequestQueue = Volley.newRequestQueue(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm.setText("提交");

        btn_confirm.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("意见反馈");

        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The counter counts untrimmed text: typing "  ab" shows 4, though only "ab" would
                // be sent.
                content = arg0.toString();
                int length = content.length();
                tv_contentnum.setText(length + "");
                // Red only at exactly 100 characters; 99 and 101 both show gray.
                if (length == 100) {
                    tv_contentnum.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tv_contentnum.setTextColor(getResources().getColor(R.color.LightGray));
                }
            }
        });
        et_contact = (EditText) findViewById(R.id.et_contact);

        // Assigned after the watcher is attached; the watcher only uses it on later edits, when it
        // is already set.
        tv_contentnum = (TextView) findViewById(R.id.tv_contentnum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                contact = et_contact.getText().toString().trim();
                content = et_content.getText().toString().trim();
                // Input made only of spaces trims to empty and also gets the dialog.
                if (content.length() == 0) {
                    showDialog();
                } else {
                    commitFeedBack();
                }
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        new AlertDialog(FeedBackActivity.this).builder().setTitle("反馈内容不能为空").setMsg(" ").setCancelable(true)
                .setPositiveButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private void commitFeedBack() {

        Map<String, String> params = new HashMap<String, String>();
        params.putAll(UrlBuilder.getInstance().getDefaultParams());
        // The token is optional here: a logged-out user still submits, just without accesstoken.
        if (BaseApplication.getInstance().isLogin()) {
            params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
        }
        params.put("contact", contact);
        params.put("content", content);
        // The sign covers every key put so far, so it has to be the last entry.
        params.put("sign", SignUtil.getFialSign(params));

        GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance().makeRequest("feedback/submit"), BaseItem.class,
                null, LoadDataListener(), DataErrorListener(), params);

        mRequestQueue.add(gsonRequest);

        dialog = ProgressDialogUtils.showDialog(FeedBackActivity.this, "正在加载中，请稍后...", true);
    }

    private Response.Listener<BaseItem> LoadDataListener() {
        return new Response.Listener<BaseItem>() {
            @Override
            public void onResponse(BaseItem response) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(getApplicationContext(), response.message);
                // Only code 0 and the two token codes close the screen; any other code leaves the
                // form filled, so the user can retry after reading the toast.
                if (response.code == 0) {// 成功
                    finish();
                } else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
                    // 显示登录
                    ShowLoginUtils.showLogin(FeedBackActivity.this, 2);
                    finish();
                }
            }
        };
    }

    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                // Network or HTTP failures keep the form open with its text, so pressing submit
                // again resends the same content.
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
            }
        };
    }

}
