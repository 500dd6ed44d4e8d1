// Stand-in for the Umeng social SDK's UMImage: names a local image file; nothing is read.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String path;

	public UMImage(Context context, String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
