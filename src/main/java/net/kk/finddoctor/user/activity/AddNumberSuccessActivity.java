/*
 * Fetches one order from order/details, using the orderNum extra as its id, and fills the order
 * labels from the response. The tag extra decides the title, whether the add-number button is
 * shown, and what back does: tag "2" calls exit on the application, any other tag finishes only
 * this screen. The response listener also stores the hospital coordinates and measures the
 * distance from the location held by the application. The route link passes those stored
 * coordinates to RouteActivity, so they are 0.0 until a code-0 response with data arrives.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LocationItem;
import net.kk.finddoctor.user.bean.OrderDetailBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;

/***
 * 加号成功页面
 * 
 */
public class AddNumberSuccessActivity extends Activity implements View.OnClickListener {

	private RequestQueue mRequestQueue;
	/**
	 * Only assigned in getOrderDetail; onDestroy does not close it.
	 */
	private Dialog dialog;
	private String orderNum;
	private TextView tv_order, order_time, order_status, hospital_name,
			keshi_name, doctor_name, jiuzheng_time, menzheng_type,
			guahao_pay, get_number, patient_name, idcard_info, mobile_info,
			jiuzheng_address, far_away_info,select_path;
	/**
	 * Both coordinates stay 0.0 until the order response sets them.
	 */
	private double longitude;
	private double latitude;
	/**
	 * "1" and "2" choose the title and button visibility; any other value leaves the layout
	 * defaults.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_number_success);
		tag = getIntent().getExtras().getString("tag");
		orderNum = getIntent().getExtras().getString("orderNum");
		// Paired with removeActivity in onDestroy.
		BaseApplication.getInstance().addActivity(this);
		initView();
		// Uses mRequestQueue, which initView creates, so initView must run first.
		getOrderDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		if("1".equals(tag)){
			((TextView) findViewById(R.id.tv_title)).setText("预约详情");
			findViewById(R.id.btn_my_add_number).setVisibility(View.GONE);
		}else if("2".equals(tag)){
			((TextView) findViewById(R.id.tv_title)).setText("加号成功");
			findViewById(R.id.btn_my_add_number).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.address).setOnClickListener(this);
		findViewById(R.id.btn_my_add_number).setOnClickListener(this);
		tv_order = (TextView) findViewById(R.id.tv_order);
		order_time = (TextView) findViewById(R.id.order_time);
		order_status = (TextView) findViewById(R.id.order_status);
		hospital_name = (TextView) findViewById(R.id.hospital_name);
		keshi_name = (TextView) findViewById(R.id.keshi_name);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		jiuzheng_time = (TextView) findViewById(R.id.jiuzheng_time);
		menzheng_type = (TextView) findViewById(R.id.menzheng_type);
		guahao_pay = (TextView) findViewById(R.id.guahao_pay);
		get_number = (TextView) findViewById(R.id.get_number);
		patient_name = (TextView) findViewById(R.id.patient_name);
		idcard_info = (TextView) findViewById(R.id.idcard_info);
		mobile_info = (TextView) findViewById(R.id.mobile_info);
		jiuzheng_address = (TextView) findViewById(R.id.jiuzheng_address);
		far_away_info = (TextView) findViewById(R.id.far_away_info);
		select_path = (TextView) findViewById(R.id.select_path);
		select_path.setOnClickListener(this);
		// Created at the end of initView, before getOrderDetail enqueues into it.
		mRequestQueue = Volley.newRequestQueue(this);
	}

	private void getOrderDetail() {
		// An early return here makes no request, so ll_layout is never made visible by this
		// screen.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
			return;

		}
		if (!BaseApplication.getInstance().isLogin()) {
			ShowLoginUtils.showLogin(AddNumberSuccessActivity.this, 1);
			return;

		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		// The order number from the intent is sent as the id parameter, then everything is signed
		// last.
		params.put("id", orderNum);
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		params.put("sign", SignUtil.getFialSign(params));
		GsonRequestPost<OrderDetailBean> gsonRequest = new GsonRequestPost<OrderDetailBean>(
				UrlBuilder.getInstance().makeRequest("order/details"), OrderDetailBean.class,
				null, orderDetailListener(), DataErrorListener(), params);
		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
	}

	private Response.Listener<OrderDetailBean> orderDetailListener() {
		return new Response.Listener<OrderDetailBean>() {
			@Override
			public void onResponse(OrderDetailBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 0 shows ll_layout even when data is null. Token errors only open the login
				// screen, without calling exit. Any other code leaves the screen as it is.
				if (response.code == 0) {
					findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
					if (response.data != null) {
						tv_order.setText(getString(R.string.order_info,
								response.data.id + ""));
						order_time.setText(getString(R.string.order_time,
								response.data.createtime));
						order_status.setText(getString(R.string.order_status,
								response.data.statusdescription));
						hospital_name.setText(getString(R.string.hospital_name,
								response.data.hospitalname));
						keshi_name.setText(getString(R.string.keshi_name,
								response.data.deptname));
						doctor_name.setText(getString(R.string.doctor_name,
								response.data.doctorname));
						jiuzheng_time.setText(getString(
								R.string.jiuzheng_time,
								response.data.visittime));
						if (response.data.outpatienttype == 1) {
							menzheng_type.setText(getString(R.string.menzheng_type,
									"普通门诊"));
						} else {
							menzheng_type.setText(getString(R.string.menzheng_type,
									"专家门诊"));
						}
						guahao_pay.setText(getString(R.string.guahao_pay,
								response.data.price + ""));
						get_number.setText(getString(R.string.get_number,
								response.data.takenoaddress));
						patient_name.setText(getString(R.string.patient_names_final,
								response.data.patientname));
						idcard_info.setText(getString(R.string.idcard_info,
								response.data.patientidcardno));
						mobile_info.setText(getString(R.string.mobile_info,
								response.data.patientmobile));
						jiuzheng_address.setText(getString(
								R.string.jiuzheng_address,
								response.data.hospitaladdress));
						longitude = response.data.hospitallongitude;
						latitude = response.data.hospitallatitude;
						// A null location shows the unknown distance label, without measuring.
						LocationItem location = BaseApplication.getInstance().getLocation();
						if(location != null){
							// LatLng takes latitude first, so the user position is p1 and the
							// hospital is p2.
							LatLng p1 = new LatLng(location.latitude, location.longitude);
							LatLng p2 = new LatLng(latitude, longitude);
							// A result of -1 shows the unknown label. Any other result is rounded
							// to a whole number with "m" appended, e.g. 1234.6 shows as 1235m.
							double distance = DistanceUtil.getDistance(p1, p2);
							if (distance != -1){
								far_away_info.setText(getString(
								R.string.far_away_info, Math.round(distance)) + "m");
							}else{
								far_away_info.setText(getString(
										R.string.far_away_info, "未知"));
							}
						}else{
							far_away_info.setText(getString(
									R.string.far_away_info, "未知"));
						}
					}
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					// 用户未登录
					ShowLoginUtils.showLogin(AddNumberSuccessActivity.this, 2);
				}
			}
		};
	}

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After exit or finish, the event still goes to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if("2".equals(tag)){
				BaseApplication.getInstance().exit();
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens SubscribeActivity; this button is visible only when the tag is "2".
		case R.id.btn_my_add_number://预约
			intent = new Intent(this, SubscribeActivity.class);
			startActivity(intent);
			break;
		case R.id.select_path://查看线路
			// If no order response has arrived yet, both coordinates are 0.0.
			intent = new Intent(this, RouteActivity.class);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			startActivity(intent);
			break;
		case R.id.iv_back:
			// Same back rule as onKeyDown: tag "2" calls exit, any other tag just finishes.
			if("2".equals(tag)){
				BaseApplication.getInstance().exit();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

}
