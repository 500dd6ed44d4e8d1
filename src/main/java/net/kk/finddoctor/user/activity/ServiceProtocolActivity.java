/*
 * Shows the service agreement text under a titled bar; the back icon closes the screen.
 */
package net.kk.finddoctor.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;

/**
 * 服务协议, opened from the login screen.
 */
public class ServiceProtocolActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_protocol);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("服务协议");
		((TextView) findViewById(R.id.tv_view)).setText(R.string.protecel);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
