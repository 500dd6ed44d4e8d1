/*
 * Application subclass that holds process-wide state: a static instance set in onCreate, the
 * current login, the last accepted location, a selected doctor bean, a filter value and a list of
 * open activities. onCreate initialises the map SDK, the image loader and DeviceManagerUtils, then
 * restores the login from the "user" preferences, so getInstance returns null until onCreate has
 * run. Screens register with addActivity and removeActivity, and exit finishes every registered
 * activity.
 */
package net.kk.finddoctor.user.base;

import android.app.Activity;
import android.content.SharedPreferences;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.kk.finddoctor.user.bean.FinalDiseaseSubscribeBean;
import net.kk.finddoctor.user.bean.LocationItem;
import net.kk.finddoctor.user.bean.LoginBean;
import net.kk.finddoctor.user.utils.DeviceManagerUtils;

public class BaseApplication extends FrontiaApplication {
	/**
	 * Set only in onCreate; it is static so other classes reach the shared state through
	 * getInstance.
	 */
	private static BaseApplication instance;
	public boolean isRefresh;
	/**
	 * Null means logged out; isLogin checks exactly this field.
	 */
	LoginBean.UserInfo login_info = null;
	LocationItem location = null;

	/**
	 * Copied from the stored LoginBean by getUserInfo; a value of 0 there means not logged in.
	 */
	public int loginState = 0;
	public String mobile = "";

	FinalDiseaseSubscribeBean bean = null;
	/**
	 * Starts at 1 and is read and written only through getFilter and setFilter here.
	 */
	int filter = 1;

	/**
	 * Open activities in registration order; addActivity keeps each instance at most once, by
	 * identity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Order here is SDK, image loader, device utils, then the stored login.
		SDKInitializer.initialize(getApplicationContext());
		initImageLoader();
		DeviceManagerUtils.init(this);
		getUserInfo();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// LRU memory cache of 2 * 1024 * 1024 = 2,097,152 bytes, five loader threads, newest
		// requests served first (LIFO), disc files named by MD5 hash under the app cache
		// directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 缓存的文件名(加密)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir)).build();
		// ImageLoader must be initialised before any display call uses it.
		ImageLoader.getInstance().init(config);
	}
 
	public boolean isLogin(){
		return login_info != null;
	}
	public LoginBean.UserInfo getLogin_info() {
		return login_info;
	}

	public void setLogin_info(LoginBean.UserInfo login_info) {
		this.login_info = login_info;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public LocationItem getLocation() {
		return location;
	}

	public void setLocation(LocationItem locationItem) {
		// A coordinate of exactly 0 counts as no fix, so the item is dropped and the previous
		// location kept; for example (116.4, 0) leaves location unchanged. locationItem must not
		// be null.
		if (locationItem.longitude != 0 && locationItem.latitude != 0) {
			this.location = locationItem;
		}
	}

	public FinalDiseaseSubscribeBean getBean() {
		return bean;
	}

	public void setBean(FinalDiseaseSubscribeBean bean) {
		this.bean = bean;
	}

	/** 获取登录信息 */
	public void getUserInfo() {
		SharedPreferences preferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// The empty default means nothing was saved, which leaves the user logged out.
		String logininfo = preferences.getString("logininfo", "");
		if(logininfo.equals("")){
			login_info = null;
		}else {
			Gson gson = new Gson();
			// The saved value is the JSON of a whole LoginBean; mobile is taken from data.userinfo
			// before loginState is checked.
			LoginBean bean = gson.fromJson(logininfo, LoginBean.class);
			mobile = bean.data.userinfo.mobile;
			loginState = bean.loginState;

			// A stored bean with loginState 0 keeps the mobile number but clears login_info, so
			// isLogin returns false.
			if(loginState == 0){
				login_info = null;
			}else {
				login_info = bean.data;
			}
		}

	}

	public void addActivity(Activity activity) {
		boolean isHaveContains = false;
		for (int i = 0; i < activityList.size(); i++) {
			// Compared by reference, not equals, so the same instance is never added twice.
			if (activityList.get(i) == activity) {
				isHaveContains = true;
				break;
			}
		}

		if (!isHaveContains) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) == activity) {
				activityList.remove(i);
			}
		}
	}

	public void exit() {
		// The activities are finished, but activityList itself is not cleared here.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
}
