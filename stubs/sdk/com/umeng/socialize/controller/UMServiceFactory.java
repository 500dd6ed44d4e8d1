// Stand-in for the Umeng social SDK's UMServiceFactory: one UMSocialService per name, for the process's life.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String name) {
		UMSocialService service = SERVICES.get(name);
		if (service == null) {
			service = new UMSocialService();
			SERVICES.put(name, service);
		}
		return service;
	}
}
