/*
 * Shows on a Baidu map the route from the location stored in BaseApplication to a destination
 * whose latitude and longitude arrive as Intent extras. A radio group chooses walking, transit or
 * driving; each choice clears the drawn route and sends a RoutePlanSearch request, and the
 * matching callback draws the first returned route and shows its duration and distance. A
 * LocationClient separately feeds live fixes to the my-location layer. The route's start is always
 * stLocation, never the live fix.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LocationItem;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ToastUtils;

/**
 * 路线 
 *
 */
public class RouteActivity extends BaseActivity implements
		OnGetRoutePlanResultListener {
	/**
	 * Destination coordinates, read once in onCreate; they fall back to 0 when the extra is
	 * missing.
	 */
	private double endLatitude;
	private double endLongitude;
	private ImageView iv_mylocation;
	private LinearLayout ll_detail;
	private TextView tv_time_distance;
	private RadioGroup rg;// 导航
	private RadioButton rb_walk;// 步行
	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	// 路线规划服务
	RoutePlanSearch mSearch = null;
	// 路线
	RouteLine route = null;
	/**
	 * The one route overlay now on the map; every search and every successful result removes it
	 * first, so at most one route is drawn.
	 */
	OverlayManager routeOverlay = null;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Lets the first location fix only zoom the map, while later fixes also pan it to the new
	 * position.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Start point of every route search; when it is null the search methods send nothing and the
	 * map stays empty.
	 */
	private LocationItem stLocation;// 定位信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		initView();
		isFirstLoc = true;
		Intent intent = getIntent();
		// The keys "longitude" and "latitude" must match what the launching screen puts into the
		// Intent.
		endLongitude = intent.getDoubleExtra("longitude", 0);
		endLatitude = intent.getDoubleExtra("latitude", 0);
		// 开启定位图层
		mBaidumap.setMyLocationEnabled(true);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		// Location updates only move the my-location marker; they do not change stLocation, so
		// searches keep the stored start point.
		startLocation();
		searchWalk();
	}

	/*******
	 * 开始定位
	 * *******/
	private void startLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		// The same listener instance is registered on every new client that startLocation creates.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the LatLng values the map and route search use.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 释放服务
		mSearch.destroy();
		// 停止定位
		mLocClient.stop();
		// 关闭图层定位
		mBaidumap.setMyLocationEnabled(false);
		// Search and location services are released before the map view is destroyed.
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("前往路线");
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		tv_time_distance = (TextView) findViewById(R.id.tv_time_distance);
		iv_mylocation = (ImageView) findViewById(R.id.iv_my_location);
		iv_mylocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The running client is stopped before a new one replaces it.
				mLocClient.stop();
				// isFirstLoc is not reset here, so the fix from the new client also pans the map
				// to the position.
				startLocation();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rg = (RadioGroup) findViewById(R.id.rg_route);
		rb_walk = (RadioButton) findViewById(R.id.rb_walk);
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaidumap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// Read once when the view is built; a later change to the application's location is not
		// seen by this screen.
		stLocation = BaseApplication.getInstance().getLocation();
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An APN type of -1 is taken as no network: a toast is shown and no search runs,
				// although the checked button still changes.
				if (CheckNetUtils.getAPNType(RouteActivity.this) == -1) {
					ToastUtils.ShowShort(RouteActivity.this, R.string.net_failed);
				} else {
					switch (checkedId) {
						case R.id.rb_bus:
							searchBus();
							break;
						case R.id.rb_driving:
							searchDriving();
							break;
						case R.id.rb_walk:
							searchWalk();
							break;
						default:
							break;
					}
				}
			}
		});
		// Walking is the default mode shown when the screen opens.
		rb_walk.setChecked(true);
	}

	/***** 公交搜索路线 ******/
	private void searchBus() {
		try {
			// Clearing route and the old overlay before the request keeps a stale route off the
			// map while the new result is pending.
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			if (stLocation != null) {
				PlanNode stNode = PlanNode.withLocation(new LatLng(
						stLocation.latitude, stLocation.longitude));
				PlanNode enNode = PlanNode.withLocation(new LatLng(
						endLatitude, endLongitude));
				// Transit search also needs a city, taken from the stored location's district.
				mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
						.to(enNode).city(stLocation.district));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**** 驾车搜索路线 *****/
	private void searchDriving() {
		try {
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			if (stLocation != null) {
				PlanNode stNode = PlanNode.withLocation(new LatLng(
						stLocation.latitude, stLocation.longitude));
				PlanNode enNode = PlanNode.withLocation(new LatLng(
						endLatitude, endLongitude));
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
						.to(enNode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***** 步行搜索路线 ******/
	private void searchWalk() {
		try {
			route = null;
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
			}
			if (stLocation != null) {
				PlanNode stNode = PlanNode.withLocation(new LatLng(
						stLocation.latitude, stLocation.longitude));
				PlanNode enNode = PlanNode.withLocation(new LatLng(
						endLatitude, endLongitude));
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode)
						.to(enNode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Too-near is tested first because it is also an error value, so it would otherwise fall
		// into the generic "no result" branch.
		if (result != null && result.error == ERRORNO.ST_EN_TOO_NEAR) {
			ToastUtils.ShowShort(this, "起点和终点距离太近");
			ll_detail.setVisibility(View.GONE);
		} else if (result == null || result.error != ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
			ll_detail.setVisibility(View.GONE);
		} else {
			if (result.error == ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				ll_detail.setVisibility(View.GONE);
			} else if (result.error == ERRORNO.NO_ERROR) {
				ll_detail.setVisibility(View.VISIBLE);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				// Only the first of the returned route lines is used for both the overlay and the
				// summary text.
				route = result.getRouteLines().get(0);
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				// The overlay becomes the map's marker-click handler, replacing the one from any
				// earlier route.
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				// zoomToSpan fits the camera to the whole route after it is added.
				overlay.zoomToSpan();
				// Text is the formatted duration followed by the distance in metres, e.g. 3725 s
				// and 4200 m give "1小时2分钟       4200米".
				tv_time_distance.setText(second2Min(route.getDuration())
						+ route.getDistance() + "米");
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Same handling as the driving callback, but draws a TransitRouteOverlay.
		if (result != null && result.error == ERRORNO.ST_EN_TOO_NEAR) {
			ToastUtils.ShowShort(this, "起点和终点距离太近");
			ll_detail.setVisibility(View.GONE);
		} else if (result == null
				|| result.error != ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
			ll_detail.setVisibility(View.GONE);
		} else {
			if (result.error == ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				ll_detail.setVisibility(View.GONE);
			} else if (result.error == ERRORNO.NO_ERROR) {
				ll_detail.setVisibility(View.VISIBLE);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				route = result.getRouteLines().get(0);
				TransitRouteOverlay overlay = new TransitRouteOverlay(mBaidumap);
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				tv_time_distance.setText(second2Min(route.getDuration())
						+ route.getDistance() + "米");
			}

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Same handling as the driving callback, but draws a WalkingRouteOverlay.
		if (result != null && result.error == ERRORNO.ST_EN_TOO_NEAR) {
			ToastUtils.ShowShort(this, "起点和终点距离太近");
			ll_detail.setVisibility(View.GONE);
		} else if (result == null || result.error != ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
			ll_detail.setVisibility(View.GONE);
		} else {
			if (result.error == ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				ll_detail.setVisibility(View.GONE);
			} else if (result.error == ERRORNO.NO_ERROR) {
				ll_detail.setVisibility(View.VISIBLE);
				if (routeOverlay != null) {
					routeOverlay.removeFromMap();
				}
				route = result.getRouteLines().get(0);
				WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaidumap);
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				tv_time_distance.setText(second2Min(route.getDuration())
						+ route.getDistance() + "米");
			}

		}
	}

	/***** 秒转分 ******/
	private String second2Min(int sec) {
		String result;
		// Integer division drops leftover seconds. For 3725 s, 3725/60 = 62 minutes, which is at
		// least 60, so the result is 62/60 = 1 hour and 62%60 = 2 minutes. For 125 s the result is
		// "2分钟". The trailing spaces separate this text from the distance appended after it.
		if (sec / 60 >= 60) {
			result = sec / 60 / 60 + "小时" + sec / 60 % 60 + "分钟       ";
		} else {
			result = sec / 60 + "分钟       ";
		}
		return result;
	}

	/***** 百度地图监听定位信息 ******/
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Receives every fix from the client started in startLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			try {
				// The direction is a fixed value rather than a sensor reading, and accuracy uses
				// the fix radius.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaidumap.setMyLocationData(locData);
				// Each fix sets zoom level 16, so any zoom the user made is overridden on the next
				// update.
				mBaidumap
						.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// On the first fix the map only zooms; each later fix also animates the map centre
				// to the fix.
				if (isFirstLoc) {
					isFirstLoc = false;
				} else {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					mBaidumap.animateMapStatus(u);
				}
			} catch (Exception e) {
				// Failures in updating the map are printed and the fix is dropped; no retry is
				// made.
				e.printStackTrace();
			}
		}

		/**
		 * POI locations are ignored; the body is empty.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
