// Stand-in for the Umeng social SDK's WXCallbackActivity: WeChat never calls back here, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
