// Stand-in for the Umeng social SDK's UMSsoHandler: a share platform's handler, added to the shared config by
// request code. No authorisation ever happens.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private static final int REQUEST_CODE_BASE = 5600;

	private SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	protected void setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	/** The activity request code answered by this platform's handler. */
	public int getRequestCode() {
		return REQUEST_CODE_BASE + platform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** Nothing is authorised, so there is nothing to complete. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
