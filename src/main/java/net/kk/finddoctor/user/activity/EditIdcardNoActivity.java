/*
 * Lets a logged-in user change the ID card number on their profile. initView fills the field from
 * the in-memory login info and limits which characters can be typed. Tapping save checks
 * connectivity, login state and the number's format, then posts a signed user/edit request through
 * this activity's own Volley queue while a progress dialog shows. On success, the reply's age and
 * the new number are written to the in-memory login info and to the JSON stored under logininfo in
 * the user preferences, and the screen closes.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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
 * 功能概述：修改身份证号界面
 * 
 */

public class EditIdcardNoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView btn_confirm;
	private EditText et_idcardno;
	/**
	 * Trimmed text read from the field on each save tap; this is the value that is validated and
	 * sent.
	 */
	private String idcardno;

	private RequestQueue mRequestQueue;
	/**
	 * Holds the latest progress dialog, shown after a request is queued and closed by either
	 * callback or by onDestroy.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editidcardno);
		mRequestQueue = Volley.newRequestQueue(this);

		initView();
	}

	private void initView() {
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);

		btn_confirm.setText("保存");
		btn_confirm.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改身份证");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		et_idcardno = (EditText) findViewById(R.id.et_idcardno);
		//设置输入类型为可输入字母的数字类型
		et_idcardno.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Characters outside this set are rejected as they are typed; the full format is only
		// checked on save.
		String digits = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ";
		et_idcardno.setKeyListener(DigitsKeyListener.getInstance(digits));
		// Pre-fills the field with the number already held in the in-memory login info.
		et_idcardno.setText(BaseApplication.getInstance().getLogin_info().userinfo.idcardno);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_confirm:

			// A result of -1 from getAPNType is treated as no connection, so only a toast is shown
			// and no request is built.
			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.net_failed);
				return;
			}

			// When the user is not logged in, the login flow opens with request value 1 instead of
			// sending.
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this,1);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			idcardno = et_idcardno.getText().toString().trim();
			params.put("field", "idcardno");
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);

			// Blank or whitespace-only input is rejected with an inline error on the field.
			if (idcardno == null || idcardno.equals("")) {
				et_idcardno.setError(Utils.makeErrorMsg("请填写身份证号码"));
				return;
			}
			// Accepts 15 characters (14 digits plus one letter or digit) or 18 characters (17
			// digits plus one). For example, 12345678901234567X passes, while a 16-character
			// value, or one with a letter before the last position, fails.
			if (!idcardno.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
				et_idcardno.setError(Utils.makeErrorMsg("请输入正确有效的身份证号！"));
				return;
			}
			params.put("idcardno", idcardno);
			
			// Defaults are merged after the field values, so a default with the same key replaces
			// the earlier entry.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			// The signature is added last, so the map it is computed from already holds every
			// other parameter.
			params.put("sign", SignUtil.getFialSign(params));
			
			GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(UrlBuilder.getInstance().makeRequest("user/edit"), GetCodeBean.class, null, LoadDataListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// Volley delivers responses on the main thread, and this click handler also runs
			// there, so no callback can run before the dialog is assigned.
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

				// Code 0 is success. The age comes from response.data, and both the in-memory
				// login info and the stored copy are updated before finishing.
				if (response.code == 0) {
					BaseApplication.getInstance().getLogin_info().userinfo.idcardno = et_idcardno.getText().toString().trim();
					BaseApplication.getInstance().getLogin_info().userinfo.age = response.data;
					SharedPreferences mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
					String logininfo = mSharedPreferences.getString("logininfo", "");
					// 将信息保存至预置文件
					LoginBean bean = new Gson().fromJson(logininfo, LoginBean.class);
					bean.data.userinfo.idcardno = et_idcardno.getText().toString().trim();
					bean.data.userinfo.age = response.data;
					String user_json = new Gson().toJson(bean);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					editor.commit();

					finish();

				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {//重新登陆

					// An invalid or expired token opens login with request value 2 and closes this
					// screen; other non-zero codes only show the toast and leave the screen open.
					ShowLoginUtils.showLogin(EditIdcardNoActivity.this,2);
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
				// shown, since there is no server text.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Closes any dialog still showing and stops this screen's own queue before the activity is
		// torn down.
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		super.onDestroy();
	}
}
