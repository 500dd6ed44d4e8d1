// Stand-in for the Umeng social SDK's WXCallbackActivity, the screen WeChat starts after a share: the SDK's takes
// WeChat's result and closes at once. WeChat hands no result here, so it only closes, leaving the screen shared from.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
