/*
 * Shows a cancelled appointment whose details arrive as JSON in the starting intent, and offers a
 * button to phone customer service. initView parses the "json" extra into a SubscribeItem, fills
 * the text views, and turns the numeric cancel reason into text. onClick handles the back button
 * and the call dialog.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.SubscribeAdapter;
import net.kk.finddoctor.user.bean.SubscribeItem;
import net.kk.finddoctor.user.view.AlertDialog;

public class CancelOrderActivity extends Activity implements
		View.OnClickListener {
	ListView lv_view;
	SubscribeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cancel);
		initView();
	}

	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("已取消订单");
		findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btn_confirm)).setText("联系客服");
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		// The screen can only be built if the starting intent carries a "json" extra, since
		// initView reads it from onCreate.
		String json = this.getIntent().getExtras().getString("json");
		SubscribeItem bean = new Gson().fromJson(json, SubscribeItem.class);
		((TextView)findViewById(R.id.hostital_name)).setText(bean.hospitalname);
		((TextView)findViewById(R.id.keshi_name)).setText(bean.deptname);
		((TextView)findViewById(R.id.doctor_name)).setText(bean.doctorname);
		((TextView)findViewById(R.id.patient_name)).setText(bean.username);
		((TextView)findViewById(R.id.patient_time)).setText(bean.visitdate+"     "+bean.visittime);
		
		// Only codes 1, 2 and 10 have text. Any other code leaves the reason empty, so the
		// formatted line shows a blank reason.
		String reason = "";
		if(bean.cancelreason == 1){
			reason = "和医生协商";
		}else if(bean.cancelreason == 2){
			reason = "没时间去医院";
		}else if(bean.cancelreason == 10){
			reason = "其它原因";
		}
		 
		((TextView)findViewById(R.id.reason_why)).setText(getResources().getString(R.string.reason_why,reason));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			new AlertDialog(this).builder().setMsg("\n400-000-0000\n")  
					.setCancelable(false)
					.setPositiveButton("呼叫", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which on Android requires the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
							startActivity(intent);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {}
					}).show();
			break;
		}

	}
}
