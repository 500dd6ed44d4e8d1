/*
 * Lets the user enter an SMS verification code and submit an order for the booking passed in
 * through the Intent extras. onCreate reads the visit type, patient, time and mobile, then
 * initView starts a 60-second countdown that keeps the resend button disabled. A Timer thread
 * decrements second and posts message 1 to the main-thread handler, which relabels the button and
 * re-enables it at 0. Submit posts order/submit with the code plus doctor data from the
 * application's shared bean; resend posts order/getcode and restarts the countdown when it
 * succeeds. Both requests share one Volley queue, one dialog field and one error listener.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseIntBean;
import net.kk.finddoctor.user.bean.FinalDiseaseSubscribeBean;
import net.kk.finddoctor.user.bean.GetCodeBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;

public class GetCodeActivity extends Activity implements View.OnClickListener{

	/**  此activity是订购号码后，需要验证手机号验证码和就诊人信息后提交订单的界面 */

	
	private int visittype;   			//就诊类型
	/**
	 * Order number returned by a successful submit; it is passed as a string extra to the success
	 * screen.
	 */
	private long orderNum;
	private int patientid;
	/**
	 * Sent as visittime in both the submit and the resend request.
	 */
	private String timeId;
	
	/**
	 * Progress dialog of the latest request; each request overwrites it and each listener closes
	 * it, so only the newest dialog is referenced.
	 */
	private Dialog dialog;
	private RequestQueue mRequestQueue;



	/**
	 * Phone number from the Intent; it is shown in the prompt and sent with both requests.
	 */
	String mobile = "";
	private Button btn_submit,btn_get_code_again;
	private EditText et_code;
	/**
	 * Seconds left before resend is allowed; the timer thread decrements it, the handler reads it,
	 * and a resend click resets it to 60.
	 */
	private int second = 60;
	/** The running countdown's timer, cancelled when the countdown ends or the screen goes. */
	private Timer timer;
	
	/**
	 * Set only when the server accepts the order; the back icon and back key turn it into flag 2,
	 * otherwise 1.
	 */
	boolean is_success_commit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_code);

		mRequestQueue = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		// Missing extras fall back to visit type 1 and patient 0; timeId and mobile stay null when
		// absent.
		visittype = intent.getIntExtra("visittype", 1);
		patientid = intent.getIntExtra("patientid", 0);
		timeId = intent.getStringExtra("timeId");
		mobile = intent.getStringExtra("mobile");
		// Must run after mobile is read, because initView formats mobile into the prompt text.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		// Stops the countdown thread so it no longer posts to the handler once the screen is gone;
		// initView always creates a timer, so the field is set here.
		timer.cancel();
		mRequestQueue.stop();
		// Undoes the addActivity call made in initView.
		BaseApplication.getInstance().removeActivity(this);
	}

	
	/** 提交订单 */
	public void submitOrder(String code)
	{
		//检查网络状态                                                                
		if(CheckNetUtils.getAPNType(this) == -1)
		{
			ToastUtils.ShowShort(this, R.string.net_failed);
			return;
		}
		
		//是否已经登陆
		if(!BaseApplication.getInstance().isLogin())
		{
			ShowLoginUtils.showLogin(this, 1);
			return;
		}
		
		// The server needs the token, mobile, code, doctor id and coordinates from the
		// application's subscribe bean, patient, visit type and time; the default parameters are
		// merged in before signing.
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("mobile",mobile);
		params.put("code", code);
		FinalDiseaseSubscribeBean bean = BaseApplication.getInstance().getBean();
		params.put("doctorid", bean.data.id+"");
		params.put("longitude",bean.data.longitude+"");
		params.put("latitude", bean.data.latitude+"");
		params.put("patientid", patientid+"");
		params.put("visittype", visittype + "");
		params.put("visittime", timeId+"");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		// The signature is computed over every parameter already in the map, so it has to be added
		// last; anything put after it would not be covered.
		params.put("sign",  SignUtil.getFialSign(params));
		GsonRequestPost<BaseIntBean> gsonRequest = new GsonRequestPost<BaseIntBean>(UrlBuilder.getInstance().makeRequest("order/submit"), BaseIntBean.class, null, submitOrderListener(), DataErrorListener(),params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	


	/**
	 * Every response closes the dialog and toasts the server message. Code 0 marks the commit,
	 * keeps the order number, calls the application's exit() and opens the success screen with tag
	 * "2". An invalid or expired token opens the login screen and finishes this activity. Any
	 * other code leaves the user here to retry.
	 */
	private Response.Listener<BaseIntBean> submitOrderListener() {
		return new Response.Listener<BaseIntBean>() {
			@Override
			public void onResponse(BaseIntBean response) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(GetCodeActivity.this, response.message);
				if(response.code == 0)
				{
					is_success_commit = true;
					orderNum = response.data;
					//========添加成功后直接跳到成功页面
					//结束所有activity
					BaseApplication.getInstance().exit();
					
					Intent intent = new Intent(GetCodeActivity.this,AddNumberSuccessActivity.class);
					// Sent as text, so an order number of 12345 arrives as "12345".
					intent.putExtra("orderNum", orderNum+"");
					intent.putExtra("tag", "2");
					startActivity(intent);
					
				}else if(response.code==ContantsParms.TOKEN_INVALID||response.code ==ContantsParms.TOKEN_OVERDUE){
					ShowLoginUtils.showLogin(GetCodeActivity.this, 2);
					BaseApplication.getInstance().exit();
					finish();
					return;
				}
			}
		};
	}
	
	
	/** 重新获取codde */ 
	
	public void getCode()
	{
		
		// Same network and login checks as submitOrder, each of which returns before any request
		// or dialog is made.
		if(CheckNetUtils.getAPNType(this) == -1)
		{
			ToastUtils.ShowShort(this, R.string.net_failed);
			return;
		}
		
		//是否已经登陆
				if(!BaseApplication.getInstance().isLogin())
				{
					ShowLoginUtils.showLogin(this, 1);
					return;
				}
				
		// Unlike submit, this request carries no code, doctor or visit type, only who, where to
		// send and which time.
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("mobile",mobile);
		params.put("patientid", patientid+"");
		params.put("visittime", timeId+"");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign",  SignUtil.getFialSign(params));
		GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(UrlBuilder.getInstance().makeRequest("order/getcode"), GetCodeBean.class, null, getCodeListener(), DataErrorListener(),params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}
	
	
	/**
	 * On code 0 the resend button is disabled again and a new countdown starts from the 60 set in
	 * onClick. For an invalid or expired token the login screen opens and the return skips the
	 * toast; other codes only show the message.
	 */
	private Response.Listener<GetCodeBean> getCodeListener() {
		
		return new Response.Listener<GetCodeBean>() {
			@Override
			public void onResponse(GetCodeBean response) {
				ProgressDialogUtils.Close(dialog);
				if(response.code == 0)
				{   
					btn_get_code_again.setClickable(false);
					btn_get_code_again.setBackgroundResource(R.drawable.press_afters);
					// Replaces the field, so onDestroy cancels this newest countdown.
					timer = new Timer(); 
					
					TimerTask task = new TimerTask(){

						 public void run() {
						  // Once second reaches 0 the timer is cancelled and its thread ends. Message 1
						  // hands the label update to the main-thread handler.
						  if(second>0){
							  second--;
							  handler.sendEmptyMessage(1);
						   }
						  else
						   timer.cancel();
						  
						  }
						  
						 };
				
					// With delay 0 the first tick runs at once: second goes from 60 to 59 and the
					// label shows 59 right away; 60 ticks bring it to 0 and the next one cancels
					// the timer.
					timer.schedule(task, 0, 1000);  
				}
				else if(response.code==ContantsParms.TOKEN_INVALID||response.code ==ContantsParms.TOKEN_OVERDUE){
					//获取验证码登录异常启动登录界面
					ShowLoginUtils.showLogin(GetCodeActivity.this,2);
					BaseApplication.getInstance().exit();
					return;
				}
				ToastUtils.ShowShort(GetCodeActivity.this, response.message);
			}
		};
	}

		
		/*网络请求失败，返回的错误信息函数
 * */
private Response.ErrorListener DataErrorListener()
{
	// Shared by both requests; the error itself is not inspected, so the dialog closes and a
	// generic network message shows whatever went wrong, leaving the countdown and flags
	// unchanged.
	return new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError arg0) {
			
			ProgressDialogUtils.Close(dialog);
			ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
		}
	};
}


	public void initView()
	{
		// Registers this screen with the application; onDestroy removes it again.
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		btn_get_code_again = (Button) findViewById(R.id.btn_get_code_again);
		btn_get_code_again.setOnClickListener(this);
		
		et_code = (EditText) findViewById(R.id.et_code);
		((TextView)findViewById(R.id.tv_title)).setText("获取验证码");
		((TextView)findViewById(R.id.tv_mobile_info)).setText(getResources().getString(R.string.send_code_to_mobile,mobile));
		
		// The screen opens in the same state as after a successful resend: button disabled and a
		// countdown running from 60.
		btn_get_code_again.setClickable(false);
		btn_get_code_again.setBackgroundResource(R.drawable.press_afters);

		timer = new Timer(); 
			
		TimerTask task = new TimerTask(){

				 public void run() {
				  if(second>0){
					  second--;
					  handler.sendEmptyMessage(1);
				   }
				  else
				   timer.cancel();
				  
				  }
				  
				 };
		
			timer.schedule(task, 0, 1000);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Surrounding spaces are trimmed first, so input of only spaces counts as empty and
			// shows the error instead of submitting.
			String code = et_code.getText().toString().trim();
			if(code == null || code.equals(""))
			{
				et_code.setError(Utils.makeErrorMsg("请输入验证码"));
			}else
			{
				submitOrder(code);
			}
			break;
		case R.id.iv_back:
			//返回
			if(is_success_commit)
			{
				// Flag 2 after a successful commit, 1 otherwise; the back key below sets the same
				// values.
				AddNumberDetailActivity.IS_GET_CODE_AGAIN = 2;
			}else
			{
				AddNumberDetailActivity.IS_GET_CODE_AGAIN = 1;
			}
			finish();
			break;
		case R.id.btn_get_code_again:
			// Reset before the request so a successful response counts down from 60; if the
			// request fails, no countdown starts and the button stays clickable.
			second = 60;
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so the timer threads hand all view changes to
	 * it. For example second 3 shows "(3秒后）重新获取"; at 0 that text is replaced by the plain label
	 * and the button is enabled.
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
			}
		};
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The hardware back key sets the same flag as the back icon: 2 after a successful commit
		// and 1 otherwise.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			//返回
			if(is_success_commit)
			{
				AddNumberDetailActivity.IS_GET_CODE_AGAIN = 2;
			}else
			{
				AddNumberDetailActivity.IS_GET_CODE_AGAIN = 1;
			}
		}
		
		// The default handling still runs after the flag is set, so the back key also closes the
		// screen.
		return super.onKeyDown(keyCode, event);
	}
}
