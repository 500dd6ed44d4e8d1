/*
 * Lets the user rate a booked visit with a five-star bar and post the score to the server. Confirm
 * runs commitData, which checks the network and the login state, builds a signed parameter map
 * with the order id from the launching intent, and queues a Volley POST; Cancel just finishes. On
 * response code 0 the activity returns result 100 with the id and the whole-star score, and it
 * finishes whatever the code. A network error only closes the progress dialog and leaves the
 * screen open for another try. The request queue lives from onCreate to onDestroy.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseItem;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.LogUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;

public class SubscribeCommentActivity extends Activity implements View.OnClickListener {

    String id = "";
    /**
     * Whole stars from the last Confirm tap; the success callback reads it again when it builds
     * the result.
     */
    int totalstar = 0;
    RatingBar rb_comment;
    private Dialog dialog;

    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_comments);
        initView();
        // One queue per activity; initView runs first but sends nothing, so the queue only has to
        // exist before the first Confirm tap.
        mRequestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue made in onCreate, so this screen dispatches no
        // further requests.
        mRequestQueue.stop();
    }

    public void initView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        rb_comment = (RatingBar) findViewById(R.id.rb_bar);
        Bundle extras = getIntent().getExtras();
        // getLong returns 0 when the key is absent, so a launch without an id posts id "0";
        // getExtras() must not be null here.
        id = extras.getLong("id") + "";
        rb_comment.setNumStars(5);
        // Defaults to the full five stars, so tapping Confirm without touching the bar sends 5.
        rb_comment.setRating(5.0f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_confirm:
            commitData();
            break;
        default:
            break;
        }
    }

    public void commitData() {
        // The cast drops any fraction, so 3.5 on the bar is sent and returned as 3.
        totalstar = (int)rb_comment.getRating();
        LogUtils.logErro("kktest", rb_comment.getRating() + "");

        if (CheckNetUtils.getAPNType(this) == -1) {
            ToastUtils.ShowShort(this, R.string.net_failed);
        } else if (!BaseApplication.getInstance().isLogin()) {
            ShowLoginUtils.showLogin(this, 1);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
            params.put("id", id);
            params.put("star", totalstar + "");
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            // The signature is computed once every other entry, including the default parameters,
            // is in the map; an entry added after this line would not be part of its input.
            params.put("sign", SignUtil.getFialSign(params));
            GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
                    .makeRequest("order/evaluate"), BaseItem.class, null, commitEvalateListener(), DataErrorListener(),
                    params);
            // Volley delivers both callbacks on the main thread, so neither can run before the
            // dialog on the next line is assigned.
            mRequestQueue.add(gsonRequest);
            // The success and the error listener both close this dialog.
            dialog = ProgressDialogUtils.showDialog(this, "正在评价，请稍后...", true);
        }

    }

    /**
     * 提交评价成功的回调
     */
    private Response.Listener<BaseItem> commitEvalateListener() {
        return new Response.Listener<BaseItem>() {
            @Override
            public void onResponse(BaseItem response) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(SubscribeCommentActivity.this, response.message);
                if (response.code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("rateNum", totalstar);
                    // Result code 100 tells the caller the rating was saved; the id goes back as a
                    // String, not as the long it came in as.
                    SubscribeCommentActivity.this.setResult(100, intent);
                } else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
                    ShowLoginUtils.showLogin(SubscribeCommentActivity.this, 2);
                    SubscribeCommentActivity.this.finish();
                }
                // Runs for every response code, so a rejected rating also closes the screen once
                // its message is shown.
                SubscribeCommentActivity.this.finish();
            }
        };
    }

    /**
     * 数据请求失败的回调
     */
    private Response.ErrorListener DataErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                // The activity stays open here, so the user can tap Confirm again.
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
            }
        };
    }
}
