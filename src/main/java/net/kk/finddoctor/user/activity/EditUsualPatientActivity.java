/*
 * Shows one frequent patient's name, gender, ID card and mobile, taken from the launching Intent's
 * extras, and lets the user edit or delete that patient. Tapping a row starts an editor activity
 * for a result, with request codes 101 to 104, and passes the row's current text plus the patient
 * id. onActivityResult then writes the returned value back into the matching TextView. The delete
 * button asks for confirmation, checks the network and login, then posts a signed "patient/delete"
 * request on the activity's Volley queue. On code 0 it returns result 201 with the id and
 * finishes.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.RemovePatientBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.view.AlertDialog;

/**
 * 编辑常用就诊人
 */
public class EditUsualPatientActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the latest created instance in onCreate, which uses it as the context for its Volley
     * queue; cleared when that instance is destroyed.
     */
    public static EditUsualPatientActivity activity;
    private RelativeLayout rl_name, rl_sex, rl_id_card, rl_mobile;// 姓名、性别、身份证、联系电话布局
    private Button btn_delete;// 删除按钮
    /**
     * Values from the launching Intent, read once in onCreate and used only to fill the TextViews;
     * later edits update the TextViews, not these fields.
     */
    private String name, sex, id_card, mobile;// 姓名、性别、身份证、联系电话
    private TextView tv_name, tv_sex, tv_id_card, tv_mobile;
    /**
     * Patient id from the "id" extra; it is forwarded to each editor, sent as the "id" parameter
     * of the delete request and returned with the delete result.
     */
    private String id;// 当前就诊人对应ID

    private RequestQueue requestQueue;
    private String url;
    /**
     * Rebuilt on each delete confirmation, so parameters from an earlier attempt never carry over.
     */
    private Map<String, String> params;
    /**
     * Progress dialog shown after the delete request is queued; both the success and the error
     * listener close it.
     */
    private Dialog dialog;
    private GsonRequestPost<RemovePatientBean> gsonRequestPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_usual_patient);
        // The queue created at the end of this method reads this static field as its context, so
        // this assignment has to come first.
        activity = this;
        // Registered with the application's activity list; onDestroy removes it again.
        BaseApplication.getInstance().addActivity(this);
        name = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("gender");
        id_card = getIntent().getStringExtra("id_card");
        mobile = getIntent().getStringExtra("mobile");
        id = getIntent().getStringExtra("id");
        System.out.println("-----------id:" + id);
        // The extras are read before initView because it shows them, and initView runs before
        // addListener because addListener sets listeners on the views it looks up.
        initView();
        addListener();
        requestQueue = Volley.newRequestQueue(EditUsualPatientActivity.activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so queued requests are no longer processed once the
        // screen is gone.
        requestQueue.stop();
        // Clears the static reference only if it still points at this instance, so destroying an
        // older instance does not wipe out a newer one.
        if (activity == this) {
            activity = null;
        }
        BaseApplication.getInstance().removeActivity(this);
    }

    private void addListener() {
        rl_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_id_card.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("常用就诊人");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setGravity(Gravity.RIGHT);
        tv_name.setText(name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_sex.setGravity(Gravity.RIGHT);
        tv_sex.setText(sex);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_id_card.setGravity(Gravity.RIGHT);
        tv_id_card.setText(id_card);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_mobile.setGravity(Gravity.RIGHT);
        tv_mobile.setText(mobile);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_id_card = (RelativeLayout) findViewById(R.id.rl_id_card);
        rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        btn_delete = (Button) findViewById(R.id.btn_delete);
    }

    @Override
    public void onClick(View arg0) {
        // Each row passes its TextView's current text, not the original extra, so a value already
        // changed on this screen is what the editor starts from.
        switch (arg0.getId()) {
            case R.id.rl_name:
                // 跳转页面
                Intent intent1 = new Intent(EditUsualPatientActivity.this, EditContentActivity.class);
                intent1.putExtra("name", tv_name.getText().toString());
                intent1.putExtra("id", id);
                intent1.putExtra("tag", "tag_name");// 此标记为name
                // Request codes 101 to 104 match the result codes onActivityResult expects the
                // editors to return.
                startActivityForResult(intent1, 101);
                break;
            case R.id.rl_sex:
                Intent intent2 = new Intent(EditUsualPatientActivity.this, SelectGenderActivity.class);
                intent2.putExtra("sex", tv_sex.getText().toString());
                intent2.putExtra("id", id);
                intent2.putExtra("tag", "alter");// 此标记为性别
                startActivityForResult(intent2, 102);
                break;
            case R.id.rl_id_card:
                Intent intent3 = new Intent(EditUsualPatientActivity.this, EditContentActivity.class);
                intent3.putExtra("id_card", tv_id_card.getText().toString());
                intent3.putExtra("tag", "tag_id_card");// 此标记为身份证
                intent3.putExtra("id", id);
                startActivityForResult(intent3, 103);
                break;
            case R.id.rl_mobile:
                Intent intent4 = new Intent(EditUsualPatientActivity.this, EditContentActivity.class);
                intent4.putExtra("mobile", tv_mobile.getText().toString());
                intent4.putExtra("tag", "tag_mobile");// 此标记为联系方式
                intent4.putExtra("id", id);
                startActivityForResult(intent4, 104);
                break;
            case R.id.btn_delete:
                // The confirmation shows the currently displayed name; nothing is sent unless the
                // positive button is pressed.
                new AlertDialog(EditUsualPatientActivity.this).builder().setMsg("\n\n删除就诊人：" + tv_name.getText().toString() + "\n\n").setCancelable(false)
                        .setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When getAPNType returns -1, the net_failed toast is shown and no
                                // request is built.
                                if (CheckNetUtils.getAPNType(EditUsualPatientActivity.this) == -1) {
                                    ToastUtils.ShowShort(EditUsualPatientActivity.this, R.string.net_failed);
                                    return;
                                }
                                // Login is checked before the access token is read a few lines
                                // below.
                                if (!BaseApplication.getInstance().isLogin()) {
                                    ShowLoginUtils.showLogin(EditUsualPatientActivity.this, 1);
                                    return;
                                }
                                params = new HashMap<String, String>();
                                url = UrlBuilder.getInstance().makeRequest("patient/delete");
                                params.putAll(UrlBuilder.getInstance().getDefaultParams());
                                params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
                                params.put("id", id);
                                // The sign is computed from the map as filled so far, so it must
                                // be added last; any key put after it would not be covered.
                                params.put("sign", SignUtil.getFialSign(params));
                                gsonRequestPost = new GsonRequestPost<RemovePatientBean>(url, RemovePatientBean.class, null, loadListener(), errorListener(), params);
                                requestQueue.add(gsonRequestPost);
                                // Shown after queueing; loadListener and errorListener each close
                                // it when the request ends.
                                dialog = ProgressDialogUtils.showDialog(EditUsualPatientActivity.this, "正在加载中，请稍后...", true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                // Any Volley failure closes the progress dialog and shows the remove_item string;
                // the screen stays open, so the user can try again.
                ToastUtils.ShowShort(EditUsualPatientActivity.this.getApplicationContext(), R.string.remove_item);
            }
        };
    }

    private Response.Listener<RemovePatientBean> loadListener() {
        return new Response.Listener<RemovePatientBean>() {
            @Override
            public void onResponse(RemovePatientBean response) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(EditUsualPatientActivity.this.getApplicationContext(), response.message);
                // Code 0 gives the caller result 201 with the id and the tag "delete_tag" and
                // closes this screen. The token codes reopen login, and any other code only shows
                // the server message.
                if (response.code == 0) {
                    // 操作成功
                    Intent intent = new Intent();

                    intent.putExtra("id", id);
                    intent.putExtra("tag", "delete_tag");
                    // 设置返回数据
                    setResult(201, intent);
                    finish();
                } else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
                    // 显示登录
                    ShowLoginUtils.showLogin(EditUsualPatientActivity.this, 2);
                }

            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so each editor must finish with the same code
        // it was started with (101 name, 102 gender, 103 ID card, 104 mobile). Any other code,
        // such as a cancel, leaves the views unchanged.
        switch (resultCode) {
            case 101:

                // The name editor returns its value under "username", not under the "name" key it
                // was given.
                String username = data.getExtras().getString("username");
                tv_name.setText(username);
                break;
            case 102:

                // Gender comes back as display text under "gender_text".
                String gender = data.getStringExtra("gender_text");
                tv_sex.setText(gender);
                break;
            case 103:

                String idcardno = data.getStringExtra("idcardno");
                tv_id_card.setText(idcardno);
                break;
            case 104:

                // This local shadows the mobile field, which keeps the value from the launching
                // Intent.
                String mobile = data.getStringExtra("mobile");
                tv_mobile.setText(mobile);
                break;
            default:
                break;
        }
    }
}
