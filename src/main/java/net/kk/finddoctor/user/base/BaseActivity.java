package net.kk.finddoctor.user.base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base screen: gives subclasses the shared image loader set up in BaseApplication.
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
