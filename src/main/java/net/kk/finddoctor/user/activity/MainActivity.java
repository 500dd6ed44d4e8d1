/*
 * Shows a map screen that finds a position, sends it with a hospital filter code to the
 * "index/data" endpoint, and pins each returned hospital on the map next to a doctor count. A
 * position comes from one of three sources: a location fix from myListener, a place returned as
 * JSON by DeparturePlaceActivity, or a typed city and address run through the geocoder. All three
 * end in setMyLocation, which stores the place in BaseApplication, recenters and clears the map,
 * and calls loadData. loadDataListener then rebuilds mHospitals, and setHospital draws them.
 * Picked and geocoded places are also saved to LocationHelper under userId. On create the screen
 * also checks for an app update, and it exits only after two back presses within two seconds.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.CheckUpdateBean;
import net.kk.finddoctor.user.bean.IndexDataBean;
import net.kk.finddoctor.user.bean.LocationItem;
import net.kk.finddoctor.user.db.LocationHelper;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.LogUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;
import net.kk.finddoctor.user.view.AlertDialog;

/**
 * Acts as the click handler for its views and as the geocoder's result listener, so the geocode
 * call made in onActivityResult is answered in onGetGeoCodeResult.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	private TextView tv_department;
	private RelativeLayout btn_search_department;
	private ImageView iv_generay, iv_three_top, iv_expert, iv_personal;
	private MapView mMapView;
	private ImageView iv_location, iv_my_location;
	private TextView tv_doctor_num;

	private LinearLayout ll_generay, ll_three_top, ll_expert;

	/**
	 * Assigned in startMap; every recenter, marker and my-location update goes through it.
	 */
	BaiduMap mBaiduMap;

	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private Dialog dialog;

	/**
	 * Keys the saved location history; it keeps the int default 0 when nobody is logged in.
	 */
	private int userId;

	LocationClient mLocClient;

	/**
	 * Registered on each new LocationClient that initLocation builds.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	private LocationHelper mHelper;

	// 覆盖物相关
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.location_marker);
	BitmapDescriptor mHospitalMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.hospital_mark);

	/**
	 * Markers added to the map; cleared together with the map in setMyLocation.
	 */
	private ArrayList<Marker> mMarkers;

	/**
	 * Hospital coordinates from the latest index response, rebuilt on every successful response.
	 */
	private ArrayList<LatLng> mHospitals;

	private InfoWindow mInfoWindow;

	/**
	 * The current place; filter clicks send it again with the new filter.
	 */
	private LocationItem mLocationItem;

	GeoCoder mSearch = null; // 搜索模块，地址、经纬转换

	/**
	 * City and address typed in the picker; they fill a missing address and also form the history
	 * key.
	 */
	private String mTempCity, mTempAdd;

	private RequestQueue mRequestQueue;
	/**
	 * Filter code sent with each index request: 1 from ll_generay, 2 from ll_three_top, 3 from
	 * ll_expert, mirrored into BaseApplication.
	 */
	private int filter = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initView must run first: startMap needs mMapView, and checkUpdate needs mRequestQueue,
		// both created there.
		initView();
		startMap();
		checkUpdate();
	}

	/**
	 * 版本号检测
	 */
	private void checkUpdate() {
		// Channel number read from manifest meta-data, sent as "apptag".
		int channelId = Utils.getMetaValue(this, "UMENG_CHANNEL");
		int type = CheckNetUtils.getAPNType(this);
		// A value of -1 from getAPNType counts as no network, so only a toast is shown and nothing
		// is sent.
		if (type == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("apptag", channelId + "");
			params.put("eventtag", "1");
			// The sign is computed over every other parameter before "sign" itself is added, so
			// the signature does not cover its own value.
			String sign = SignUtil.getFialSign(params);
			params.put("sign", sign);
			GsonRequestPost<CheckUpdateBean> gsonRequest = new GsonRequestPost<CheckUpdateBean>(
					UrlBuilder.getInstance().makeRequest("upgrade/check"),
					CheckUpdateBean.class, null, UpdateDataListener(),
					UpdateErrorListener(), params);
			// Tagged like the index requests, so an answer that comes after onDestroy opens no
			// dialog on the closed screen.
			gsonRequest.setTag("cancel");
			mRequestQueue.add(gsonRequest);
		}

	}

	private Response.Listener<CheckUpdateBean> UpdateDataListener() {
		return new Response.Listener<CheckUpdateBean>() {
			@Override
			public void onResponse(CheckUpdateBean response) {
				// Only code 0 with the upgrade flag set opens the dialog; the two token codes send
				// the user to login instead, and any other code is ignored.
				if (response.code == 0) {
					if (response.data.isupgrade == true) {
						final Uri uri = Uri.parse(response.data.url);
						showDialog(uri);
					}
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(MainActivity.this, 2);
				}
			}
		};
	}

	/**
	 * The positive button hands the update URL to any app that can view it; the negative button
	 * only closes the dialog.
	 */
	private void showDialog(final Uri uri) {
		new AlertDialog(this)
				.builder()
				.setTitle("更新版本")
				.setMsg("有最新版本，请更新。")
				.setCancelable(true)
				.setPositiveButton("更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);

					}
				})
				.setNegativeButton("不更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * A failed update check only shows a toast and never blocks the screen.
	 */
	private Response.ErrorListener UpdateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	/**
	 * 根据位置获取数据
	 * 
	 */
	private void loadData(double longitude, double latitude) {
		LogUtils.logErro(
				"kktest",
				longitude + "longitude"
						+ +latitude+"latitude");
		int type = CheckNetUtils.getAPNType(this);
		if (type == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
			ProgressDialogUtils.Close(dialog);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("longitude", longitude + "");
			params.put("latitude", latitude + "");
			params.put("filter", filter + "");
			String sign = SignUtil.getFialSign(params);
			params.put("sign", sign);
			// This URL with its query parameters is built only to be printed; the request itself
			// posts params to the bare endpoint.
			String url = UrlBuilder.getInstance().makeRequest(params,
					"index/data");
			System.out.println("=====url======" + url);
			GsonRequestPost<IndexDataBean> gsonRequest = new GsonRequestPost<IndexDataBean>(
					UrlBuilder.getInstance().makeRequest("index/data"),
					IndexDataBean.class, null, loadDataListener(),
					DataErrorListener(), params);
			// The tag lets onDestroy cancel pending index requests, and the update check too.
			gsonRequest.setTag("cancel");
			mRequestQueue.add(gsonRequest);
			// A dialog is shown only when none is open, for example when initLocation's dialog is
			// still up as the fix arrives, so one dialog stays open and the listeners close it.
			if (!dialog.isShowing()) {
				dialog = ProgressDialogUtils.showDialog(MainActivity.this,
						"正在加载中，请稍后...", true);
			}

		}
	}

	private Response.Listener<IndexDataBean> loadDataListener() {
		return new Response.Listener<IndexDataBean>() {
			@Override
			public void onResponse(IndexDataBean response) {
				// On code 0 the total is shown even when it is 0, with the server message as a
				// toast; the list's coordinates then replace mHospitals and are drawn.
				if (response.code == 0) {
					if (response.data != null) {
						tv_doctor_num.setText(response.data.total + "");
						if (response.data.total == 0) {
							ToastUtils.ShowShort(MainActivity.this,
									response.message);
						}
						ArrayList<LocationItem> locations = response.data.list;
						mHospitals.clear();
						for (LocationItem locationItem : locations) {
							mHospitals.add(new LatLng(locationItem.latitude,
									locationItem.longitude));
						}
						setHospital();
					}
				} else {
					ToastUtils.ShowShort(MainActivity.this, response.message);
				}
				// Runs after both the success and the error-code branch, so the loading dialog
				// closes on any parsed response.
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network failure closes the dialog before the toast, so the screen never stays
				// blocked.
				ProgressDialogUtils.Close(dialog);
				ToastUtils.ShowShort(MainActivity.this, getResources()
						.getString(R.string.network_failed));
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view must be given the activity's lifecycle calls to resume and pause its
		// rendering.
		mMapView.onResume();
		// A logout elsewhere puts the history back under user 0.
		userId = 0;
		if (BaseApplication.getInstance().isLogin()) {
			userId = BaseApplication.getInstance().getLogin_info().userinfo.id;
		}
		// When another screen sets isRefresh, the filter goes back to 1, the icons are reset and a
		// new fix is taken; clearing the flag makes this happen once per request.
		if (BaseApplication.getInstance().isRefresh) {
			iv_generay.setImageResource(R.drawable.condition_generay_checked);
			iv_three_top
					.setImageResource(R.drawable.condition_three_top_normal);
			iv_expert.setImageResource(R.drawable.condition_expert_normal);
			filter = 1;
			BaseApplication.getInstance().setFilter(filter);
			initLocation();
			BaseApplication.getInstance().isRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// My-location display is turned off and the geocoder and map view are destroyed; nulling
		// mMapView is what the location listener checks for a late fix.
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		ProgressDialogUtils.Close(dialog);
		// Cancelling the tag stops the queued index and update callbacks, then the queue and the
		// location client are stopped.
		mRequestQueue.cancelAll("cancel");
		mRequestQueue.stop();
		mLocClient.stop();
	}

	private void startMap() {
		mBaiduMap = mMapView.getMap();
		// Zoom level 17 is used here, in initLocation, and on every fix.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		// A single geocoder serves the whole screen, with this activity as its listener.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		initLocation();
	}

	/**
	 * True when the place is the device's own fix, drawn by the map's my-location layer; false for
	 * a picked place, which gets the location_marker icon instead.
	 */
	private boolean isMy;

	/**
	 * 开始定位
	 */
	private void initLocation() {
		// Each call builds a new LocationClient and registers myListener; the listener stops the
		// client after its first fix, so each call yields at most one fix.
		isMy = true;
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the map, so a fix can be passed straight to LatLng.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		dialog = ProgressDialogUtils.showDialog(MainActivity.this, "正在加载中，请稍后...",
				true);
	}

	private void setMyLocation(LocationItem locationitem) {
		// A place whose latitude or longitude is exactly 0.0 is ignored: no recenter, no request,
		// and any open dialog is left as it is.
		if (locationitem.latitude != 0.0 && locationitem.longitude != 0.0) {
			LatLng latlng = new LatLng(locationitem.latitude,
					locationitem.longitude);
			// The fallback joins city and address, so city "A" with address "B" gives address "AB"
			// and district "A".
			if (locationitem.address == null
					|| locationitem.address.equals("")) {
				locationitem.address = mTempCity + mTempAdd;
				locationitem.district = mTempCity;
			}
			BaseApplication.getInstance().setLocation(locationitem);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
			mBaiduMap.animateMapStatus(u);
			// Old markers and all overlays are removed first, so hospital pins from the previous
			// response vanish before the new request is answered.
			mMarkers.clear();
			mBaiduMap.clear();
			if (!isMy) {
				OverlayOptions oo = new MarkerOptions().position(latlng)
						.icon(mCurrentMarker).zIndex(9);
				mMarkers.add((Marker) mBaiduMap.addOverlay(oo));
			}
			loadData(locationitem.longitude, locationitem.latitude);
		}
	}

	private void setHospital() {
		// Each hospital is drawn with the hospital icon and added to mMarkers on the freshly
		// cleared map.
		for (int i = 0; i < mHospitals.size(); i++) {
			OverlayOptions oo = new MarkerOptions().position(mHospitals.get(i))
					.icon(mHospitalMarker).zIndex(9);
			mMarkers.add((Marker) mBaiduMap.addOverlay(oo));
		}
	}

	private void initView() {
		tv_department = (TextView) findViewById(R.id.tv_department);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);
		tv_doctor_num = (TextView) findViewById(R.id.tv_doctor_num);
		tv_doctor_num.setOnClickListener(this);
		btn_search_department = (RelativeLayout) findViewById(R.id.btn_search_department);
		btn_search_department.setOnClickListener(this);
		// Pressing turns the label white and releasing turns it green; returning false lets the
		// click still reach onClick.
		btn_search_department.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv_department.setTextColor(getResources().getColor(
							R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					tv_department.setTextColor(getResources().getColor(
							R.color.kk_green));
					break;
				default:
					break;
				}
				return false;
			}
		});
		ll_generay = (LinearLayout) findViewById(R.id.ll_generay);
		ll_generay.setOnClickListener(this);
		ll_three_top = (LinearLayout) findViewById(R.id.ll_three_top);
		ll_three_top.setOnClickListener(this);
		ll_expert = (LinearLayout) findViewById(R.id.ll_expert);
		ll_expert.setOnClickListener(this);
		iv_generay = (ImageView) findViewById(R.id.iv_generay);
		iv_three_top = (ImageView) findViewById(R.id.iv_three_top);
		iv_expert = (ImageView) findViewById(R.id.iv_expert);
		iv_personal = (ImageView) findViewById(R.id.iv_personal);
		iv_personal.setOnClickListener(this);
		iv_my_location = (ImageView) findViewById(R.id.iv_my_location);
		iv_my_location.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.mapview);
		mRequestQueue = Volley.newRequestQueue(this);
		mHelper = LocationHelper.getInstance();
		// userId is read once here and again in onResume, so it follows logins made on other
		// screens.
		if (BaseApplication.getInstance().isLogin()) {
			userId = BaseApplication.getInstance().getLogin_info().userinfo.id;
		}
		mLocationItem = new LocationItem();
		mMarkers = new ArrayList<Marker>();
		mHospitals = new ArrayList<LatLng>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the place picker opened from iv_location.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1) {
				int tag = data.getIntExtra("tag", 0);
				isMy = data.getBooleanExtra("isMy", false);
				if (isMy) {
					mBaiduMap.setMyLocationEnabled(true);
				}
				// Tag 1 means the user typed a city and address that must be geocoded, with the
				// answer arriving in onGetGeoCodeResult; any other tag carries a ready place as
				// JSON.
				if (tag == 1) {
					mLocationItem = new LocationItem();
					mTempCity = data.getStringExtra("city");
					mTempAdd = data.getStringExtra("address");
					mSearch.geocode(new GeoCodeOption().city(mTempCity)
							.address(mTempAdd));
				} else {
					mLocationItem = new Gson().fromJson(
							data.getStringExtra("location"),
							LocationItem.class);
					if (mLocationItem.latitude != 0.0
							&& mLocationItem.longitude != 0.0) {
						if (mLocationItem.address == null
								|| mLocationItem.address.equals("")) {
							mLocationItem.address = mTempCity + mTempAdd;
							mLocationItem.district = mTempCity;
						}
						// Deleting before inserting keeps one history entry per user and address,
						// with the latest copy added last.
						if (mHelper.queryLocationIsExist(userId,
								mLocationItem.address)) {
							mHelper.delLocation(userId, mLocationItem.address);
						}
						mHelper.insertLocation(userId, mLocationItem.district,
								mLocationItem.address,
								mLocationItem.longitude + "",
								mLocationItem.latitude + "");
						setMyLocation(mLocationItem);
						Log.d("MainActivity", mLocationItem.toString());
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each filter button checks its own icon, unchecks the other two, sets filter and reloads
		// hospitals at the current place.
		switch (v.getId()) {
		case R.id.iv_location:
			startActivityForResult(new Intent(this,
					DeparturePlaceActivity.class), 1);
			break;
		case R.id.iv_personal:
			startActivity(new Intent(this, PersonalCenterActivity.class));
			break;
		case R.id.ll_generay:
			iv_generay.setImageResource(R.drawable.condition_generay_checked);
			iv_three_top
					.setImageResource(R.drawable.condition_three_top_normal);
			iv_expert.setImageResource(R.drawable.condition_expert_normal);
			filter = 1;
			BaseApplication.getInstance().setFilter(filter);
			setMyLocation(mLocationItem);
			break;
		case R.id.ll_expert:
			iv_expert.setImageResource(R.drawable.condition_expert_checked);
			iv_generay.setImageResource(R.drawable.condition_generay_normal);
			iv_three_top
					.setImageResource(R.drawable.condition_three_top_normal);
			filter = 3;
			BaseApplication.getInstance().setFilter(filter);
			setMyLocation(mLocationItem);
			break;
		case R.id.ll_three_top:
			iv_three_top.setImageResource(R.drawable.condition_three_top_checked);
			iv_generay.setImageResource(R.drawable.condition_generay_normal);
			iv_expert.setImageResource(R.drawable.condition_expert_normal);
			filter = 2;
			BaseApplication.getInstance().setFilter(filter);
			setMyLocation(mLocationItem);
			break;
		// Starts a new location fix, which resets isMy to true.
		case R.id.iv_my_location:
			initLocation();
			break;
		case R.id.btn_search_department:
			Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A missing or failed result only shows a toast; mLocationItem stays the empty item
		// created in onActivityResult.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果，请搜索详细地址",
					Toast.LENGTH_LONG).show();
			return;
		}
		mLocationItem.longitude = result.getLocation().longitude;
		mLocationItem.latitude = result.getLocation().latitude;
		// The history key is the joined city and address; as in onActivityResult, an existing
		// entry is deleted before the insert.
		if (mHelper.queryLocationIsExist(userId, mTempCity + mTempAdd)) {
			mHelper.delLocation(userId, mTempCity + mTempAdd);
		}
		mHelper.insertLocation(userId, mTempCity, mTempCity + mTempAdd,
				mLocationItem.longitude + "", mLocationItem.latitude + "");
		setMyLocation(mLocationItem);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press stores the time and shows a hint; a press 1500 ms later finishes the
			// activity, while one 2500 ms later only restarts the window. Returning true consumes
			// the key either way.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix after onDestroy has nulled the map view only closes the dialog, so it never
			// hangs.
			if (location == null || mMapView == null) {
				ProgressDialogUtils.Close(dialog);
				return;
			}
			// Accuracy comes from the fix radius, and the heading is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// A new item is built for each fix; since initLocation set isMy, setMyLocation adds no
			// extra marker.
			mLocationItem = new LocationItem();
			mLocationItem.address = location.getAddrStr();
			mLocationItem.district = location.getCity();
			mLocationItem.longitude = location.getLongitude();
			mLocationItem.latitude = location.getLatitude();
			setMyLocation(mLocationItem);
			// Stopping here makes each initLocation call give a single fix, not a stream.
			mLocClient.stop();
		}

		/**
		 * Kept empty; no point-of-interest data is used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

}
