/*
 * Lets a logged-in user change the name on their profile. The field is pre-filled from the
 * in-memory login info. Tapping save validates the trimmed text first, then checks connectivity
 * and login, and posts a signed user/edit request with field username through a Volley queue owned
 * by this activity while a progress dialog shows. A success reply updates the name in memory and
 * in the JSON kept under logininfo in the user preferences, then closes the screen; an invalid or
 * expired token sends the user to login.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.GetCodeBean;
import net.kk.finddoctor.user.bean.LoginBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;

/**
 * 
 * 功能概述：修改姓名界面
 * 
 */

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView btn_confirm;
	private EditText et_name;

	private RequestQueue mRequestQueue;
	/**
	 * Holds the latest progress dialog; it is closed by both callbacks and by onDestroy.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		mRequestQueue = Volley.newRequestQueue(this);

		initView();
	}

	private void initView() {
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);

		btn_confirm.setText("保存");
		btn_confirm.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改姓名");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(BaseApplication.getInstance().getLogin_info().userinfo.username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_confirm:
			// Local validation runs before the network and login checks, so a bad name is reported
			// even when offline.
			String nickname = et_name.getText().toString().trim();

			if (nickname == null || nickname.equals("")) {
				et_name.setError(Utils.makeErrorMsg("姓名不能为空"));
				return;
			}
			// Allows only CJK characters from U+4E00 to U+9FA5 and \w characters (ASCII letters,
			// digits and underscore). For example, 张三_01 passes, while a name with a space or a
			// hyphen fails.
			if (!nickname.matches("[\u4E00-\u9FA5\\w]+")) {
				et_name.setError(Utils.makeErrorMsg("用户名只能使用中文、英文和数字"));
				return;
			}
			// Length is taken from the untrimmed field, so surrounding spaces count toward the
			// limit even though they are not sent; 30 characters are accepted and 31 are rejected.
			if (et_name.getText().length() > 30) {
				et_name.setError(Utils.makeErrorMsg("姓名不能超过30个字符长度"));
				return;
			}

			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.net_failed);
				return;
			}

			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this,1);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("field", "username");
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
			params.put("username", nickname);
			// Defaults are merged after the field values and may replace same-named keys; the
			// signature is added last so it is computed over every other entry.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("sign", SignUtil.getFialSign(params));
			
			GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(UrlBuilder.getInstance().makeRequest("user/edit"), GetCodeBean.class, null, LoadDataListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// Responses arrive on the main thread after this handler returns, so the dialog is
			// assigned before either callback can close it.
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
			break;
		default:
			break;
		}
	}

	// 返回数据回调
	private Response.Listener<GetCodeBean> LoadDataListener() {
		return new Response.Listener<GetCodeBean>() {

			@Override
			public void onResponse(GetCodeBean response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), response.message);

				// On code 0 the name is read back from the field, trimmed, and written to the
				// in-memory login info and to the stored JSON before the screen closes.
				if (response.code == 0) {
					BaseApplication.getInstance().getLogin_info().userinfo.username = et_name.getText().toString().trim();
					SharedPreferences mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
					String logininfo = mSharedPreferences.getString("logininfo", "");
					// 将信息保存至预置文件
					LoginBean bean = new Gson().fromJson(logininfo, LoginBean.class);
					bean.data.userinfo.username = et_name.getText().toString().trim();
					String user_json = new Gson().toJson(bean);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					// commit is synchronous, so the preference file holds the new name before
					// finish runs.
					editor.commit();

					finish();

				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {//重新登陆

					// An invalid or expired token opens login with request value 2 and closes this
					// screen; other non-zero codes only show the server message.
					ShowLoginUtils.showLogin(EditNameActivity.this,2);
					finish();
					
				}
			}
		};
	}

	// 返回数据错误回调
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a transport failure the dialog is closed and a generic network message is
				// shown in place of server text.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Closes any open dialog and stops the queue created in onCreate before the activity is
		// destroyed.
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		super.onDestroy();
	}
}
