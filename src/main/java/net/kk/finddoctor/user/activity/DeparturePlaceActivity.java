/*
 * Lets the user pick a departure place and returns it to the caller through setResult: the current
 * position from the Baidu location SDK, a row from saved history, or a typed address. onCreate
 * builds the views and history list, then starts locating with a progress dialog that
 * MyLocationListener closes once a result arrives. History is read and cleared through
 * LocationHelper keyed by userId. The city shown in tv_city can be changed through
 * ChooseLocationActivity (request code 2). Each exit puts different extras: typed text gives
 * "city", "address", "tag" 1 and "isMy" false. A history row gives Gson JSON under "location" with
 * "isMy" false, and the current position gives mLocation as JSON with "isMy" true.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.MyLocationAdapter;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LocationItem;
import net.kk.finddoctor.user.db.LocationHelper;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.ViewUtils;
import net.kk.finddoctor.user.view.AlertDialog;

public class DeparturePlaceActivity extends BaseActivity implements View.OnClickListener{

	
	private LocationClient mLocationClient;
	private MyLocationListener myListener;//定位结果返回监听
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;//定位高模式
	
	//百度位置
	private LocationItem mLocation;
	/**
	 * Holds the location BaseApplication already stored. It is used only to prefill the city and
	 * address fields in initView.
	 */
	private LocationItem baseLocation;
	private BaseApplication baseApplication;
	
	private LocationHelper mHelper;
	private ArrayList<LocationItem> mData;
	/**
	 * Stays 0 when the user is not logged in, so history is then queried and deleted under id 0.
	 */
	private int userId;
	
	private Dialog dialog;
	private MyLocationAdapter myLocationAdapter;
	private ListView lv_location;
	private TextView tv_footer;
	private LinearLayout ll_location;
	private TextView tv_title,tv_city;
	private ImageView iv_back,iv_headview,iv_delete;
	private EditText et_location;
	private LinearLayout ll_changelocation;
	private TextView tv_my_district,tv_my_address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departure);
		mData = new ArrayList<LocationItem>();
		initView();
		initLocation();
		
		et_location.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ENTER key-down is handled, so the key-up does not run this a second
				// time. Empty trimmed text shows a prompt, and with no network (-1) the screen
				// stays open. Returning false lets the key event continue to default handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)  
	                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {  
					String add = et_location.getText().toString().trim();
					if(!add.equals("")){
						if (CheckNetUtils.getAPNType(DeparturePlaceActivity.this) == -1) {
							ToastUtils.ShowShort(DeparturePlaceActivity.this, R.string.net_failed);
						}else {
							String city = tv_city.getText().toString().trim();
							Intent intent = new Intent();
							intent.putExtra("city", city);
							intent.putExtra("address", add);
							intent.putExtra("tag", 1);
							intent.putExtra("isMy", false);
							setResult(RESULT_OK, intent);
							finish();
						}
					}else {
						ToastUtils.ShowShort(DeparturePlaceActivity.this, "请填写地址");
					}
                }  
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if it is still open when the screen goes away, and stops
		// locating.
		ProgressDialogUtils.Close(dialog);
		mLocationClient.stop();
	}
	
	/**
	 * The options ask for high accuracy, "bd09ll" coordinates and an address, so that hasAddr,
	 * getAddrStr and getCity can give results in MyLocationListener. The progress dialog opened
	 * here is closed by the listener or in onDestroy.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		dialog = ProgressDialogUtils.showDialog(this, "正在定位，请稍后...");
		
	}

	/**
	 * Keeps only the text after the first occurrence of city. For example "China Beijing Haidian
	 * Rd" with city "Beijing" finds index 6, moves to 6+7=13 and returns " Haidian Rd". If city is
	 * empty or not found, the string is kept whole. A null input, or a result containing the text
	 * "null", becomes "".
	 */
	private String subStringDistrict(String locationStr, String city) {
		if(locationStr!=null && city!=null && !city.equals("")){
			int index = locationStr.indexOf(city);
			if(index>=0){
				index = city.length()+index;
				locationStr = locationStr.substring(index);
			}
		}
		return (locationStr==null || locationStr.indexOf("null")!=-1) ? "" : locationStr;
	}
	
	private void initView() {
		ll_changelocation = (LinearLayout) findViewById(R.id.ll_changelocation);
		ll_changelocation.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("出发地");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		et_location = (EditText) findViewById(R.id.et_location);
		lv_location = (ListView) findViewById(R.id.lv_location);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_location = (LinearLayout) findViewById(R.id.ll_my_location);
		ll_location.setOnClickListener(this);
		tv_my_address = (TextView) ll_location.findViewById(R.id.tv_address);
		tv_my_district = (TextView) ll_location.findViewById(R.id.tv_name);
		iv_headview = (ImageView) ll_location.findViewById(R.id.iv_icon);
		tv_footer = new TextView(this);
		tv_footer.setText("清空历史记录");
		tv_footer.setGravity(Gravity.CENTER);
		tv_footer.setTextSize(16);
		tv_footer.setPadding(5, 20, 5, 20);
		tv_footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSureDialog();
				
			}
		});
		
		baseApplication = BaseApplication.getInstance();
		mHelper = LocationHelper.getInstance();
		// userId is set only for a logged-in user; otherwise it keeps its default 0.
		if(baseApplication.isLogin()){
			userId = baseApplication.getLogin_info().userinfo.id;
		}
		myLocationAdapter = new MyLocationAdapter(this);
		mData = mHelper.queryLocation(userId);
		// The clear-history footer is added only when there is history to clear.
		if(mData.size()>0){
			lv_location.addFooterView(tv_footer);
		}
		myLocationAdapter.setData(mData);
		lv_location.setAdapter(myLocationAdapter);
		// The my-location row stays hidden until the listener receives a location with an address,
		// so it cannot be tapped before mLocation is filled.
		ll_location.setVisibility(View.GONE);
		mLocation = new LocationItem();
		// Prefills the city with the stored district, and the address field with the stored
		// address cut after that district.
		if(baseApplication.getLocation()!=null){
			baseLocation = baseApplication.getLocation();
			tv_city.setText(baseLocation.district);
			et_location.setText(subStringDistrict(baseLocation.address,baseLocation.district));
		}
		//设置文字可以跑马灯
		ViewUtils.focusView(tv_title);
		lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("location", new Gson().toJson(myLocationAdapter.getItem(position)));
				intent.putExtra("isMy", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	protected void showSureDialog() {
		new AlertDialog(this).builder().setTitle("删除提示")
		.setMsg("确认清空输入历史？").setCancelable(false)
		.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the stored history for userId, then empties the in-memory list and drops
				// the footer before telling the adapter to redraw.
				mHelper.delAllLocation(userId);
				mData.clear();
				lv_location.removeFooterView(tv_footer);
				myLocationAdapter.notifyDataSetChanged();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored. Only request 2 with RESULT_OK updates the city, and
		// the typed address is cleared because it was entered for the previous city.
		if(data==null)return;
		if(resultCode==RESULT_OK&&requestCode==2){
			String city = data.getStringExtra("city");
			tv_city.setText(city);
			et_location.setText("");
		}
	}
	
	//定位结果监听
	public class MyLocationListener implements BDLocationListener { 
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location leaves the progress dialog open. A location without an address
			// closes the dialog but keeps the row hidden and mLocation unfilled. With an address,
			// the view named for district shows the cut address and the one named for address
			// shows the city, while mLocation keeps the full address string and the coordinates.
			if (location != null) {
				if(location.hasAddr()){
					String address = location.getAddrStr();
					String city = location.getCity();
					address = subStringDistrict(address,city);
					tv_my_district.setText("您当前位置："+address);
					tv_my_address.setText(city);
					iv_headview.setImageResource(R.drawable.icon_my_location);
					ll_location.setVisibility(View.VISIBLE);
					mLocation.district = city;
					mLocation.address = location.getAddrStr();
					mLocation.latitude = location.getLatitude();
					mLocation.longitude = location.getLongitude();
				}
				ProgressDialogUtils.Close(dialog);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_changelocation:
			Intent intent = new Intent(this,ChooseLocationActivity.class);
			// Request code 2 is the one onActivityResult matches to read the chosen city.
			startActivityForResult(intent, 2);
			break;
		case R.id.iv_delete:
			et_location.setText("");
			break;
		case R.id.ll_my_location:
			intent = new Intent();
			// This row is visible only after a fix with an address, so mLocation holds that city,
			// address and coordinates when it is returned.
			intent.putExtra("location", new Gson().toJson(mLocation));
			intent.putExtra("isMy", true);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
}
