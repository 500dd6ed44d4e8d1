/*
 * Shows the details of an add-number booking and lets the user request a visit code for it. The
 * details come from the application-wide bean, and the schedule id and time come from the
 * launching intent. onCreate resets the static IS_GET_CODE_AGAIN flag to 1, builds the Volley
 * queue and calls loadData, which fills patientid, mobile and the name label from the signed
 * patient/default response. Picking a patient through UsualPatientActivity replaces those three
 * values in onActivityResult. The main button either sends a signed order/getcode request or opens
 * GetCodeActivity directly, and both paths pass the same extras. Every request stores its progress
 * dialog in the one dialog field, which its listener closes and onDestroy closes again.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.FinalDiseaseSubscribeBean;
import net.kk.finddoctor.user.bean.GetCodeBean;
import net.kk.finddoctor.user.bean.GetDefaultPatient;
import net.kk.finddoctor.user.bean.UsualPatient;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.DataFormatUtils;
import net.kk.finddoctor.user.utils.LogUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;

/**
 * 加号详情页面
 * 
 */
public class AddNumberDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the dialog of the most recent request; each listener and onDestroy close whatever it
	 * holds then.
	 */
	private Dialog dialog;
	private RequestQueue mRequestQueue;
	/**
	 * Set earlier in the application; when null, the detail labels keep whatever the layout gives
	 * them.
	 */
	FinalDiseaseSubscribeBean bean = null;
	String timeId = "";
	String time = "";
	/**
	 * -1 means no patient is selected, and the main button refuses to go on while it stays -1.
	 */
	private int patientid = -1;
	TextView patient_name;
	/**
	 * The selected patient's mobile, sent as the mobile parameter of order/getcode and forwarded
	 * to GetCodeActivity.
	 */
	String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_number_detail);
		// timeId is sent as visittime and forwarded as an extra; time is shown in the time_info
		// label and forwarded.
		timeId = getIntent().getExtras().getString("scheduleId");
		time = getIntent().getExtras().getString("scheduleTime");
		initView();
		// Resetting the static flag on every creation makes the first valid press of the button go
		// through getCode.
		AddNumberDetailActivity.IS_GET_CODE_AGAIN = 1;
		// Must exist before loadData, which enqueues into it; onDestroy stops it.
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	public void initView() {
		BaseApplication.getInstance().addActivity(this);
		bean = BaseApplication.getInstance().getBean();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_my_add_number).setOnClickListener(this);
		// 设置标题
		((TextView) findViewById(R.id.tv_title)).setText("加号详情");
		if (bean != null) {
			((TextView) findViewById(R.id.hospital_name))
					.setText(getResources().getString(R.string.hospital_name,
							bean.data.hospitalname));
			((TextView) findViewById(R.id.keshi_name)).setText(getResources()
					.getString(R.string.keshi_name, bean.data.deptname));
			((TextView) findViewById(R.id.doctor_name)).setText(getResources()
					.getString(R.string.doctor_name, bean.data.doctorname));
			((TextView) findViewById(R.id.jiuzheng_time)).setText(getResources()
					.getString(R.string.jiuzheng_time,
							DataFormatUtils.timeToData(bean.servertime)));
			// outpatienttype 1 selects the first clinic label; any other value, including 0,
			// selects the second.
			int type = bean.data.outpatienttype;
			if (type == 1) {
				((TextView) findViewById(R.id.menzheng_type)).setText(getResources()
						.getString(R.string.menzheng_type, "普通门诊"));
			} else {
				((TextView) findViewById(R.id.menzheng_type)).setText(getResources()
						.getString(R.string.menzheng_type, "专家门诊"));
			}
			((TextView) findViewById(R.id.guahao_pay)).setText(getResources()
					.getString(R.string.guahao_pay, bean.data.price));
			((TextView) findViewById(R.id.time_info)).setText(getResources()
					.getString(R.string.time_info, time));
		}
		patient_name = (TextView) findViewById(R.id.patient_name);
		findViewById(R.id.select_patient).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_patient:
			Intent intents = new Intent(this, UsualPatientActivity.class);
			intents.putExtra("tag", "AddNumberDetailActivity");
			// The chosen patient comes back in onActivityResult under this same request code.
			startActivityForResult(intents, GET_USUAL_PATIENT);
			break;
		case R.id.btn_my_add_number:
			// 获取就诊码
			if (patientid == -1) {
				ToastUtils.ShowShort(getApplicationContext(), "请选择就诊人");
				return;
			}
			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(this, R.string.net_failed);
				return;

			}
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(AddNumberDetailActivity.this, 1);
				return;
			}
			//请求一次后 没有请求第二次
			if(IS_GET_CODE_AGAIN == 1){
				LogUtils.logErro("kktest", mobile+"~~~~~~~~~~~~~~~~~~~");
				getCode();
			}else{
				Intent intent = new Intent(this, GetCodeActivity.class);
				intent.putExtra("visittype", "1");
				intent.putExtra("time", time);
				intent.putExtra("timeId", timeId);
				intent.putExtra("patientid", patientid);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			} 
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or a missing intent leaves the current selection untouched.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == GET_USUAL_PATIENT) {
				String usualPatient = data.getStringExtra("usualPatient");
				boolean havePatient = data.getBooleanExtra("havePatient",
						false);
				UsualPatient patientBean = new Gson().fromJson(usualPatient,
						UsualPatient.class);
				// No patient and a blank username both clear all three values, so patientid
				// returns to -1 and the button blocks again.
				if (!havePatient) {
					patient_name.setText("");
					patientid = -1;
					mobile = "";
				} else {
					if (patientBean.username == null
							|| patientBean.username.equals("")) {
						patient_name.setText("");
						patientid = -1;
						mobile = "";
					} else {
						patient_name.setText(patientBean.username);
						patientid = patientBean.id;
						mobile = patientBean.mobile;
					}
				}
			}
		}
	}

	/**
	 * Request code for UsualPatientActivity, compared in onActivityResult.
	 */
	public final static int GET_USUAL_PATIENT = 1;

	/**
	 * With no network or no login, the method returns before any request is made or any dialog is
	 * shown.
	 */
	public void loadData() {
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
			return;

		}
		if (!BaseApplication.getInstance().isLogin()) {
			ShowLoginUtils.showLogin(AddNumberDetailActivity.this, 1);
			return;

		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		// The sign is computed from all the other entries, so it is added last, after the default
		// parameters.
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<GetDefaultPatient> gsonRequest = new GsonRequestPost<GetDefaultPatient>(
				UrlBuilder.getInstance().makeRequest("patient/default"), GetDefaultPatient.class,
				null, loadDataListener(), DataErrorListener(), params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<GetDefaultPatient> loadDataListener() {
		return new Response.Listener<GetDefaultPatient>() {
			@Override
			public void onResponse(GetDefaultPatient response) {
				ProgressDialogUtils.Close(dialog);
				// Code 0 with data selects the default patient; code 0 with null data changes
				// nothing. For other codes, patientid and mobile keep their values and only the
				// name is cleared.
				if (response.code == 0) {
					if (response.data != null) {
						patientid = response.data.id;
						mobile = response.data.mobile;
						patient_name.setText(response.data.username);
					}
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					// 用户未登录
					ShowLoginUtils.showLogin(AddNumberDetailActivity.this, 2);
					BaseApplication.getInstance().exit();
				} else {
					patient_name.setText("");
				}
			}
		};
	}

	/**
	 * Shared by both requests; it closes the dialog and shows a network failure message.
	 */
	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
	
	public static int IS_GET_CODE_AGAIN = 1;
	
	/**
	 * Sends the selected patient, its mobile and the schedule id as visittime, signed the same way
	 * as loadData.
	 */
	public void getCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken",BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("mobile", mobile);
		LogUtils.logErro("kktest", mobile+"~~~~~~~~~~~~~~~~~~~");
		params.put("patientid",patientid + "");
		params.put("visittime",timeId + "");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<GetCodeBean> gsonRequest = new GsonRequestPost<GetCodeBean>(
				UrlBuilder.getInstance().makeRequest("order/getcode"), GetCodeBean.class,
				null, getCodeListener(), DataErrorListener(), params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<GetCodeBean> getCodeListener() {
		return new Response.Listener<GetCodeBean>() {
			@Override
			public void onResponse(GetCodeBean response) {
				ProgressDialogUtils.Close(dialog);
				// On code 0, GetCodeActivity opens and then the server message is still shown as a
				// toast. Token errors return before the toast; other codes only show it.
				if (response.code == 0) {
					Intent intent = new Intent(AddNumberDetailActivity.this, GetCodeActivity.class);
					intent.putExtra("visittype", "1");
					intent.putExtra("time", time);
					intent.putExtra("timeId", timeId);
					intent.putExtra("patientid", patientid);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					// 用户未登录
					ShowLoginUtils.showLogin(AddNumberDetailActivity.this, 2);
					BaseApplication.getInstance().exit();
					return;
				}
				ToastUtils.ShowShort(AddNumberDetailActivity.this,response.message);
			}
		};
	}
}
