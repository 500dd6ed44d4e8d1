/*
 * Shows the signed-in user's avatar, name, gender and age on a personal-center screen and sends
 * each tapped row to its own screen. onResume reads the login info from BaseApplication every time
 * the screen comes to the front, so edits made elsewhere appear on return. When nobody is logged
 * in it shows a default head and a "not logged in" label and hides the detail row. onClick guards
 * most rows first by a network check and then by login, showing the login prompt when needed. The
 * activity joins BaseApplication's activity list in initView and leaves it in onDestroy.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.view.CircularImage;

/*
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_sex_age, tv_name, is_login;
	private CircularImage iv_head;
	/**
	 * Gender code and age copied from the login info in onResume, used only to build the sex/age
	 * label.
	 */
	private int sex, age;
	private RelativeLayout rl_personal, rl_layout;
	ImageView iv_right_arrows;
	private LinearLayout watch_doc, watch_hos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter);

		initView();
	}

	private void initView() {
		// Registers this screen with the application; onDestroy removes it again.
		BaseApplication.getInstance().addActivity(this);
		tv_sex_age = (TextView) findViewById(R.id.tv_sex_age);
		tv_name = (TextView) findViewById(R.id.tv_name);
		is_login = (TextView) findViewById(R.id.is_login);
		iv_head = (CircularImage) findViewById(R.id.iv_head);
		findViewById(R.id.iv_back).setOnClickListener(this);
		rl_personal = (RelativeLayout) findViewById(R.id.rl_personal);
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		rl_personal.setOnClickListener(this);
		findViewById(R.id.ll_subscribe).setOnClickListener(this);
		findViewById(R.id.go_usualpatient).setOnClickListener(this);
		findViewById(R.id.go_set).setOnClickListener(this);
		
		watch_doc = (LinearLayout) findViewById(R.id.watch_doc);
		watch_doc.setOnClickListener(this);
		watch_hos = (LinearLayout) findViewById(R.id.watch_hos);
		watch_hos.setOnClickListener(this);
		iv_right_arrows = (ImageView) findViewById(R.id.iv_right_arrows);
	
	}
	@Override
	protected void onResume() {
		// Read here rather than in onCreate so that returning from PersonalInfoActivity after an
		// edit refreshes the header.
		if(BaseApplication.getInstance().isLogin()){
			imageLoader.displayImage(
				BaseApplication.getInstance().getLogin_info().userinfo.avatar,
				iv_head, DisplayOptions
						.getOption());
		tv_name.setText(BaseApplication.getInstance().getLogin_info().userinfo.username);
		sex = BaseApplication.getInstance().getLogin_info().userinfo.gender;
		age = BaseApplication.getInstance().getLogin_info().userinfo.age;
		// Code 0 shows "保密", 1 male, any other value female; e.g. gender 2 with age 30 gives
		// "女，30岁".
		if (sex == 0)
			tv_sex_age.setText("保密" + "，" + age + "岁");
		else {
			if(sex == 1)tv_sex_age.setText("男" + "，" + age + "岁");
			else tv_sex_age.setText("女" + "，" + age + "岁");
		}
		// Logged in: the prompt is hidden and the arrow and detail row are shown.
		is_login.setVisibility(View.GONE);
		iv_right_arrows.setVisibility(View.VISIBLE);
		rl_layout.setVisibility(View.VISIBLE);
		
        }else{
		// Logged out: default head, visible prompt, and the arrow and detail row hidden.
		iv_head.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_head));
		is_login.setVisibility(View.VISIBLE);
		is_login.setText("当前未登录");
		iv_right_arrows.setVisibility(View.GONE);
		rl_layout.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_personal:
			// The profile row checks login only, with no network check.
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this,1);
			}else{
				Intent intent = new Intent(this, PersonalInfoActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.ll_subscribe:// 我的订单
			// getAPNType returning -1 is treated as no network: a toast is shown and the break
			// skips the login check, so an offline user is not sent to log in.
			if(CheckNetUtils.getAPNType(this) == -1){
				ToastUtils.ShowShort(this, R.string.net_failed);
				break;
			}
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this,1);
			} else {
				Intent intent = new Intent(this, SubscribeActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.go_usualpatient:// 常用就诊人
			if(CheckNetUtils.getAPNType(this) == -1){
				ToastUtils.ShowShort(this, R.string.net_failed);
				break;
			}
			if (BaseApplication.getInstance().isLogin()) {
				Intent intents = new Intent(this, UsualPatientActivity.class);
				startActivity(intents);
			} else {
				ShowLoginUtils.showLogin(this,1);
			}
			break;
			
		case R.id.watch_doc:// 关注医生
			if(CheckNetUtils.getAPNType(this) == -1){
				ToastUtils.ShowShort(this, R.string.net_failed);
				break;
			}
			if (BaseApplication.getInstance().isLogin()) {
				Intent intent = new Intent(this, WatchDocActivity.class);
				startActivity(intent);
			} else {
				ShowLoginUtils.showLogin(this,1);
			}
			break;
		case R.id.watch_hos:// 关注诊所
			if(CheckNetUtils.getAPNType(this) == -1){
				ToastUtils.ShowShort(this, R.string.net_failed);
				break;
			}
			if (BaseApplication.getInstance().isLogin()) {
				Intent intent = new Intent(this, WatchHosActivity.class);
				startActivity(intent);
			} else {
				ShowLoginUtils.showLogin(this,1);
			}
			break;
		case R.id.go_set:
				// Settings opens with no network or login check, after this activity is added to
				// the application list.
				BaseApplication.getInstance().addActivity(this);
				Intent intent = new Intent(this, SetActivity.class);
				startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
			
		}
	}
}
