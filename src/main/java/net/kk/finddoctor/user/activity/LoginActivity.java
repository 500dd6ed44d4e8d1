/*
 * Signs a user in with a mobile number and an SMS code. The get-code button checks the number
 * against a mobile-prefix pattern, posts account/getlogincode and starts a 60-second countdown
 * once the server accepts. The login button checks for 11 characters and a non-empty code, then
 * posts account/login. On success it stores the login both in the application and as JSON in the
 * "user" preferences, binds push ids from the "Push" preferences through push/bind, sets isRefresh
 * and finishes. The agreement toggle posts message 2 so the handler enables or disables login. All
 * requests share one queue, one dialog field and one error listener.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseItem;
import net.kk.finddoctor.user.bean.GetCodeBean;
import net.kk.finddoctor.user.bean.LoginBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.LogUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;

public class LoginActivity extends Activity implements View.OnClickListener{
	Button btn_get_code_again;
	EditText et_mobile,et_code;
	Button btn_login;
	private ImageView iv_checked;
	/**
	 * Starts true, matching an agreement that is ticked by default; message 2 makes the login
	 * button follow it.
	 */
	private boolean isChecked = true;
	/**
	 * Countdown seconds for the get-code button, decremented by the timer thread and read by the
	 * handler.
	 */
	private int second = 60;
	private Dialog dialog;
	private RequestQueue mRequestQueue;
	/**
	 * Assigned only after a successful login, when the login JSON is written.
	 */
	public SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared queue when the screen is destroyed.
		mRequestQueue.stop();
	}
	

	public void initView()
	{
		findViewById(R.id.iv_back).setOnClickListener(this);
		btn_get_code_again = (Button) findViewById(R.id.get_code);
		btn_get_code_again.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("登录");
		findViewById(R.id.more_xieyi).setOnClickListener(this);
		
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// Prefills the number the application remembers; a successful login updates it.
		et_mobile.setText(BaseApplication.getInstance().mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		iv_checked = (ImageView) findViewById(R.id.iv_is_checked);
		iv_checked.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			//获取验证码
			//验证规则，手机长度一定得是11位
			//验证手机号码
			String mobile_number = et_mobile.getText().toString();
			// Accepts 11 digits beginning 13, 15 (except 154), 17 or 18; for example "13812345678"
			// passes and "15412345678" is rejected.
			if(mobile_number.equals(""))
			{
				et_mobile.setError(makeErrorMsg("手机号不能为空"));
			}else if(!mobile_number.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$"))
			{
				et_mobile.setError(makeErrorMsg("请输入正确的手机号"));
			}else
			{
				getConfirmCode();
				// Resetting after the call is enough, because the countdown only starts in the
				// response listener.
				second = 60;
			}
			break;
		case R.id.btn_login:
			//登录注册
			String mobile_numbers = et_mobile.getText().toString();
			if(mobile_numbers.equals(""))
			{
				et_mobile.setError(makeErrorMsg("手机号不能为空"));
			}else if(!(mobile_numbers.length() == 11))
			{
				et_mobile.setError(makeErrorMsg("请输入正确的手机号"));
			}
			else if(et_code.getText().toString().equals(""))
			{
				et_code.setError(makeErrorMsg("请输入验证码"));
			}else
			{
				goLogin();
			}
			break;
		case R.id.iv_is_checked:
			// Flips the agreement state and its icon; the timer below then applies it to the login
			// button on the main thread.
			if(isChecked)
			{
				iv_checked.setImageResource(R.drawable.unchecked);
				isChecked = false;
			}else
			{
				iv_checked.setImageResource(R.drawable.checked);
				isChecked = true;
			}
			
			// The task runs once, with delay 0, so the login button changes state at once; it then
			// cancels its timer, whose thread ends.
			Timer timer = new Timer(); 
			
			TimerTask task = new TimerTask(){

				 public void run() {
				   handler.sendEmptyMessage(2);
				   // The timer is referenced inside its own task, which the language allows
				   // because the local is effectively final.
				   timer.cancel();
				  }
				  
				 };
		
			timer.schedule(task, 0);
			break;
		case R.id.more_xieyi:
			// Opens the service agreement screen without changing the checkbox.
			Intent intent = new Intent(this,ServiceProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Message 1 drives the countdown label, re-enabling the button at 0. Message 2 enables the
	 * login button with the active background when isChecked holds and disables it with the grey
	 * one otherwise.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				btn_get_code_again.setText("("+second+"秒后）重新获取");
				if(second == 0)
				{
					btn_get_code_again.setText("重新获取");
					btn_get_code_again.setClickable(true);
					btn_get_code_again.setBackgroundResource(R.drawable.press_befores);
				}
			}else if(msg.what == 2)
			{
				if(isChecked)
				{
					btn_login.setBackgroundResource(R.drawable.press_befores);
					btn_login.setClickable(true);
				}else
				{
					btn_login.setBackgroundResource(R.drawable.press_afters);
					btn_login.setClickable(false);
				}
			}
		};
	};
	
	/** 获取验证码 */
	public void getConfirmCode()
	{
			// No login check here, since this code is what a user requests before signing in.
			if(CheckNetUtils.getAPNType(this) == -1)
			{
				ToastUtils.ShowShort(this, R.string.net_failed);
				return;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", et_mobile.getText().toString());
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("sign",  SignUtil.getFialSign(params));
			// This URL, with the parameters built in, is only printed; the request below posts the
			// parameters to the path-only URL.
			String url = UrlBuilder.getInstance().makeRequest(params, "account/getlogincode");
			System.out.println("=====url======"+url);
			GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(UrlBuilder.getInstance().makeRequest("account/getlogincode"), GetCodeBean.class, null, getConfirmCodeListener(), DataErrorListener(),params);
			mRequestQueue.add(gsonRequest);
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	
	
	public void goLogin()
	{
		// The channel id comes from the app's manifest meta-data and is read before the network
		// check; it is sent as apptag.
		int channelId = Utils.getMetaValue(this, "UMENG_CHANNEL");
		if(CheckNetUtils.getAPNType(this) == -1)
		{
			ToastUtils.ShowShort(this, R.string.net_failed);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("apptag", channelId+"");
		params.put("mobile",et_mobile.getText().toString());
		params.put("code",et_code.getText().toString());
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign",  SignUtil.getFialSign(params));
		GsonRequestPost<LoginBean> gsonRequest = new GsonRequestPost<LoginBean>(UrlBuilder.getInstance().makeRequest("account/login"), LoginBean.class, null, getLoginListener(), DataErrorListener(),params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	
	
	/**
	 * The message toasts for every response. On code 0 with data the login is stored in the
	 * application, then wrapped in a new LoginBean with loginState 1 and saved via Gson under
	 * "logininfo". Code 0 finishes the screen even when data is null; other codes keep it open.
	 */
	private Response.Listener<LoginBean> getLoginListener() {
		
		return new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean response) {
				ProgressDialogUtils.Close(dialog);
				Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_LONG)
				.show();
				if(response.code == 0)
				{
					if(response.data != null)
					{
						BaseApplication.getInstance().setLogin_info(response.data);
						BaseApplication.getInstance().loginState = 1;
						BaseApplication.getInstance().mobile = response.data.userinfo.mobile;
						LoginBean bean = new LoginBean();
						bean.loginState=1;
						bean.data=response.data;
						//将登录状态记录在本地
						String user_json= new Gson().toJson(bean);

						mSharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor =mSharedPreferences.edit();
						editor.putString("logininfo",user_json);
						// commit writes synchronously, so the login is on disk before the screen
						// finishes.
						editor.commit();
						
						//绑定推送
						SharedPreferences sp = getSharedPreferences("Push",Context.MODE_PRIVATE);
						String appid = sp.getString("appid","");
						String userId = sp.getString("userId","");
						String channelId = sp.getString("channelId","");
						
						// Must follow setLogin_info, because notifyServer reads the new access
						// token from the application.
						notifyServer(appid,userId,channelId);
						
						BaseApplication.getInstance().isRefresh = true;
					}
					LoginActivity.this.finish();
				}
			}
		};
	}
	
	//推送绑定通知服务器
	protected void notifyServer(String appid, String userId, String channelId) {

		// Sends the push ids together with the new token and the login code, signed last like the
		// other requests.
		Map<String, String> params = new HashMap<String, String>();
		params.put("baid", appid);
		params.put("buid", userId);
		params.put("bcid", channelId);
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("code",et_code.getText().toString());
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign",  SignUtil.getFialSign(params));
		GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance().makeRequest("push/bind"), BaseItem.class, null, notifyDataListener(), DataErrorListener(),params);
		// No dialog is shown for this call; its errors still go through the shared listener.
		mRequestQueue.add(gsonRequest);

	}


	private Response.Listener<BaseItem> notifyDataListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				// The reply is only logged; failure to bind does not affect the login.
				LogUtils.logErro("kktest", response.message);
			}
		};
	}
	
	/**
	 * Unlike the login response, code 0 only starts the countdown; the message toasts in every
	 * case.
	 */
	private Response.Listener<GetCodeBean> getConfirmCodeListener() {
		
		return new Response.Listener<GetCodeBean>() {
			@Override
			public void onResponse(GetCodeBean response) {
				ProgressDialogUtils.Close(dialog);
				if(response.code == 0)
				{   
					btn_get_code_again.setClickable(false);
					btn_get_code_again.setBackgroundResource(R.drawable.press_afters);
					// A local timer: nothing else can cancel it, so it runs until second reaches
					// 0.
					Timer timer = new Timer(); 
					
					TimerTask task = new TimerTask(){

						 // Same countdown as message 1: decrement to 0, then cancel the timer, whose
						 // thread ends.
						 public void run() {
						  if(second>0){
							  second--;
							  handler.sendEmptyMessage(1);
						   }
						  else
						   timer.cancel();
						  
						  }
						  
						 };
				
					// First tick at once, then every second, so the label goes from 59 down to 0.
					timer.schedule(task, 0, 1000);  
				}
				Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_LONG)
				.show();
			}
		};
	}

		
		/*网络请求失败，返回的错误信息函数
 * */
private Response.ErrorListener DataErrorListener()
{
	// Closes whichever dialog is current and shows a generic network message for any of the three
	// requests.
	return new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError arg0) {
			
			ProgressDialogUtils.Close(dialog);
			ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
		}
	};
}
	
/**
 * Colours the whole prompt red for use with EditText.setError.
 */
public static CharSequence makeErrorMsg(String prompt) {
		
		SpannableString ct = new SpannableString(prompt);
		ct.setSpan(new ForegroundColorSpan(Color.RED), 0, prompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ct;
	}

}
