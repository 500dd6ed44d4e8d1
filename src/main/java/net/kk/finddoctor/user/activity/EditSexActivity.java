/*
 * Lets a logged-in user pick male or female and save the choice to their profile. Two rows act as
 * a radio pair: tapping one swaps the checked and unchecked images and stores that row's label
 * text in gender_text. On save, after connectivity and login checks, the label is mapped to a code
 * (1 for male, 2 for female) and sent in a signed user/edit request. A success reply writes that
 * code to the in-memory login info and to the JSON stored under logininfo in the user preferences,
 * then closes the screen.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 
 * 功能概述：修改性别界面
 * 
 */

public class EditSexActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView btn_confirm;
	private RelativeLayout rl_man;
	private RelativeLayout rl_woman;
	private TextView tv_man;
	private TextView tv_woman;
	private ImageView iv_man;
	private ImageView iv_woman;
	/**
	 * Label text of the selected row; it is only ever copied from tv_man or tv_woman, so it always
	 * equals one of them.
	 */
	private String gender_text;
	/**
	 * Numeric code that is sent and stored on success: 1 for male, 2 for female. It is set only
	 * when save is tapped.
	 */
	private int gender_code;

	private RequestQueue mRequestQueue;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editsex);
		mRequestQueue = Volley.newRequestQueue(this);
		
		// initView must run before addListener and the preselection below, because both use the
		// views it looks up.
		initView();
		addListener();
		// The caller passes the current gender as text; only the literal female value selects the
		// female row, and any other value leaves male selected.
		String sex = getIntent().getStringExtra("sex");
		BaseApplication.getInstance().addActivity(this);
		if (sex.equals("女")) {
			iv_man.setBackgroundResource(R.drawable.unchecked);
			iv_woman.setBackgroundResource(R.drawable.checked);
			gender_text = tv_woman.getText().toString();
		} else {
			iv_man.setBackgroundResource(R.drawable.checked);
			iv_woman.setBackgroundResource(R.drawable.unchecked);
			gender_text = tv_man.getText().toString();
		}
		
		
	}

	private void addListener() {
		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改性别");
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_confirm.setText("保存");
		btn_confirm.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_woman = (TextView) findViewById(R.id.tv_woman);
		
		iv_man = (ImageView) findViewById(R.id.iv_man);
		// Male is preselected here as a default; onCreate then overrides it from the sex extra.
		iv_man.setBackgroundResource(R.drawable.checked);
		gender_text = tv_man.getText().toString();
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Row taps change only the local selection; nothing is sent until save is tapped.
		case R.id.rl_man:
			iv_man.setBackgroundResource(R.drawable.checked);
			iv_woman.setBackgroundResource(R.drawable.unchecked);
			gender_text = tv_man.getText().toString();
			System.out.println("gender_text---"+gender_text);
			
			break;
			
		case R.id.rl_woman:
			iv_man.setBackgroundResource(R.drawable.unchecked);
			iv_woman.setBackgroundResource(R.drawable.checked);
			gender_text = tv_woman.getText().toString();
			System.out.println("gender_text---"+gender_text);
			break;
			
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_confirm:

			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.net_failed);
				return;
			}

			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this,1);
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("field", "gender");
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);

			// Compares against the labels currently shown; for example, tapping the female row
			// sets gender_text to tv_woman's text, which maps to 2.
			if(gender_text.equals(tv_man.getText().toString())) {
				gender_code = 1;		
			} else if(gender_text.equals(tv_woman.getText().toString())) {
				gender_code = 2;
			} 
			
			// Sent as a decimal string, for example "2".
			params.put("gender", gender_code + "");
			
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			// Defaults are merged after the gender fields and may replace same-named keys; the
			// signature is added last so it is computed over every other entry.
			params.put("sign", SignUtil.getFialSign(params));
			
			GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(UrlBuilder.getInstance().makeRequest("user/edit"), GetCodeBean.class, null, LoadDataListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// Callbacks are delivered on the main thread after this handler returns, so the dialog
			// is assigned before they can close it.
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

				if (response.code == 0) {
					// gender_code still holds the value computed at the last save tap, so the
					// stored gender matches what was sent.
					BaseApplication.getInstance().getLogin_info().userinfo.gender = gender_code;
					SharedPreferences mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
					String logininfo = mSharedPreferences.getString("logininfo", "");
					// 将信息保存至预置文件
					LoginBean bean = new Gson().fromJson(logininfo, LoginBean.class);
					bean.data.userinfo.gender = gender_code;
					String user_json = new Gson().toJson(bean);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					// commit writes synchronously, so the preference file holds the new gender
					// before finish runs.
					editor.commit();

					finish();

				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {//重新登陆

					// An invalid or expired token opens login with request value 2; this branch
					// does not finish the screen.
					ShowLoginUtils.showLogin(EditSexActivity.this,2);
					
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
		super.onDestroy();
		// Runs after super.onDestroy; it closes the dialog, stops the queue and unregisters the
		// activity added in onCreate.
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
}
