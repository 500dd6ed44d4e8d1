package net.kk.finddoctor.user.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @className WXEntryActivity
 * 微信回调处理类
 */
public class WXEntryActivity extends WXCallbackActivity {
}
