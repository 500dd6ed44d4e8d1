/*
 * Settings screen with two actions: a feedback row that opens FeedBackActivity and a logout row
 * that hands off to ShowLoginUtils. The back icon and both rows share the single onClick, which
 * picks the action by view id.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.utils.ShowLoginUtils;

/**
 * 设置: feedback and logout.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.login_out).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.login_out:
			// Clears the login in memory and in the "user" preferences, then opens the login screen.
			ShowLoginUtils.showLogin(this, 1);
			// Finishing after showLogin removes the settings screen, so it is not left behind the
			// login screen.
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
