// Stand-in for the Umeng social SDK's UMSocialService: keeps the share text and media; openShare logs what each
// platform would send and tells the listeners it started. Nothing leaves the machine.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private static final String TAG = "UMSocialService";

	private String shareContent;
	private UMImage shareImage;
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<>(SHARE_MEDIA.class);
	private final List<SnsPostListener> listeners = new ArrayList<>();

	UMSocialService() {
	}

	/** The text for platforms without content of their own. */
	public void setShareContent(String text) {
		shareContent = text;
	}

	/** The image for platforms without content of their own. */
	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	/** The content for its own platform; replaces earlier content for that platform. */
	public void setShareMedia(BaseShareContent content) {
		shareMedia.put(content.getPlatform(), content);
	}

	/** A listener registered again is kept once. */
	public void registerListener(SnsPostListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void openShare(Activity activity, boolean forceDirectShare) {
		for (SHARE_MEDIA platform : getConfig().getPlatformOrder()) {
			BaseShareContent c = shareMedia.get(platform);
			if (c != null) {
				Log.i(TAG, platform + " would send: text=" + c.getShareContent() + ", title=" + c.getTitle()
						+ ", url=" + c.getTargetUrl() + ", image=" + path(c.getShareImage()));
			} else {
				Log.i(TAG, platform + " would send: text=" + shareContent + ", image=" + path(shareImage));
			}
		}
		for (SnsPostListener l : new ArrayList<>(listeners)) {
			l.onStart();
		}
	}

	private static String path(UMImage image) {
		return image == null ? null : image.getPath();
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	/** The content set for the platform, or null. */
	public BaseShareContent getShareMedia(SHARE_MEDIA platform) {
		return shareMedia.get(platform);
	}
}
