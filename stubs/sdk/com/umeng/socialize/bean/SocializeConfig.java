// Stand-in for the Umeng social SDK's share configuration (UMSocialService.getConfig()): one per process, as
// the platform handlers add themselves to it. Keeps the SSO handler per platform and the platform order.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Map<SHARE_MEDIA, UMSsoHandler> ssoHandlers = new EnumMap<>(SHARE_MEDIA.class);
	private List<SHARE_MEDIA> platformOrder = Collections.emptyList();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	/** Replaces the handler for the same platform. */
	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getPlatform(), handler);
	}

	/** The handler whose request code this is, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : ssoHandlers.values()) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}

	public void setPlatformOrder(SHARE_MEDIA... order) {
		platformOrder = Collections.unmodifiableList(Arrays.asList(order.clone()));
	}

	public List<SHARE_MEDIA> getPlatformOrder() {
		return platformOrder;
	}
}
