/*
 * Supplies one lazily built DisplayImageOptions for the image loader, and every later call reuses
 * it.
 */
package net.kk.finddoctor.user.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.kk.finddoctor.user.R;

public class DisplayOptions {
	private static DisplayImageOptions options = null;

	public static DisplayImageOptions getOption() {

		if (options == null) {
			// The same placeholder covers loading, an empty URI and failure. RGB_565 halves bitmap
			// memory compared with ARGB_8888 and drops alpha, and images are cached both in memory
			// and on disk.
			options = new DisplayImageOptions.Builder()
					// 设置图片在下载期间显示的图片
					.showStubImage(R.drawable.none_pic)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.none_pic)
					.bitmapConfig(Bitmap.Config.RGB_565)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.none_pic)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

		return options;
	}
}
