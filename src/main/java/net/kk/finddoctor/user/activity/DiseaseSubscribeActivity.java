/*
 * Shows the doctor found for a disease keyword passed in the intent extra "key". On start it posts
 * a signed "doctor/search" request carrying the app's filter and the user's location, then fills
 * the doctor card and schedule list from the reply and stores the reply in the application.
 * Tapping a schedule row keeps exactly one row flagged as selected. The book button reads that
 * flag through getIdAndTimeName before opening AddNumberDetailActivity, and the route button
 * passes the doctor's coordinates to RouteActivity.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.DiseaseSubscribeAdapter;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.DiseaseSubscribeBean;
import net.kk.finddoctor.user.bean.FinalDiseaseSubscribeBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;

public class DiseaseSubscribeActivity extends BaseActivity implements
		View.OnClickListener {
	TextView no_info;
	ImageView iv_image;
	TextView doctor_name;
	TextView doctor_type;
	TextView doctor_keshi;
	TextView tv_instance;
	TextView tv_hospital_name;
	RatingBar rate_bar;
	LinearLayout ll_layout;
	DiseaseSubscribeAdapter ds_adapter;
	ListView lv_view;

	/**
	 * Backing list of the adapter; a successful reply replaces it with the reply's schedule list,
	 * so handlers must read this field rather than keep an older reference.
	 */
	List<DiseaseSubscribeBean> up_list = new ArrayList<DiseaseSubscribeBean>();
	private RequestQueue mRequestQueue;
	private Dialog dialog;
	String key = "";
	/**
	 * Stays empty until a selected row is read; an empty value means nothing has been chosen yet.
	 */
	String scheduleId = "";
	String scheduleTime = "";
	/**
	 * The doctor's coordinates from the reply, not the user's; they stay 0.0 until a reply with
	 * data arrives, so the route button sends 0.0 before then.
	 */
	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_subscribe);

		// getExtras() must be non-null here; starting this screen without any extras throws.
		key = getIntent().getExtras().getString("key");
		initView();
		// The queue must exist before loadData, which adds the search request to it.
		mRequestQueue = Volley.newRequestQueue(this);
		loadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests are sent for a destroyed
		// screen.
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	public void initView() {
		// Registers with the application list, which exit() on token errors uses; onDestroy
		// removes it again.
		BaseApplication.getInstance().addActivity(this);
		rate_bar = (RatingBar) findViewById(R.id.rb_bar);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		// The doctor card stays hidden until a reply with data arrives.
		ll_layout.setVisibility(View.GONE);
		no_info = (TextView) findViewById(R.id.tv_no_info);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.select_path).setOnClickListener(this);
		findViewById(R.id.go_moment).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(key);
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		tv_instance = (TextView) findViewById(R.id.tv_instance);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		doctor_type = (TextView) findViewById(R.id.doctor_type);
		doctor_keshi = (TextView) findViewById(R.id.doctor_keshi);
		iv_image = (ImageView) findViewById(R.id.iv_image);

		lv_view = (ListView) findViewById(R.id.lv_view);
		ds_adapter = new DiseaseSubscribeAdapter(this, up_list);
		lv_view.setAdapter(ds_adapter);

		// Selecting a row marks only that schedule as chosen
		lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// resetCheckBox changes the flags on the beans in up_list itself; tapping position
				// 2 of four rows leaves the flags as false, false, true, false.
				ds_adapter.setData(resetCheckBox(up_list, position));
				ds_adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sets isSelected true only at position and false everywhere else, then returns a new list
	 * holding the same bean objects; a position outside the list clears every flag.
	 */
	public List<DiseaseSubscribeBean> resetCheckBox(
			List<DiseaseSubscribeBean> list, int position) {
		List<DiseaseSubscribeBean> up_list = new ArrayList<DiseaseSubscribeBean>();
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				list.get(i).isSelected = true;
			} else {
				list.get(i).isSelected = false;
			}
			up_list.add(list.get(i));
		}

		return up_list;
	}

	public void loadData() {
		// A result of -1 means no network; then nothing is sent and no progress dialog appears.
		if (CheckNetUtils.getAPNType(this) != -1) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("filter",
					BaseApplication.getInstance().getFilter() + "");
			params.put("key", key);
			// Without a known user location the screen closes before any request is made.
			if (BaseApplication.getInstance().getLocation() == null) {
				DiseaseSubscribeActivity.this.finish();
				return;
			}
			params.put(
					"longitude",
					BaseApplication.getInstance().getLocation().longitude + "");
			params.put(
					"latitude",
					BaseApplication.getInstance().getLocation().latitude + "");
			// Default parameters are merged before signing so the sign covers them; sign is put
			// last so it is not part of its own input.
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("sign", SignUtil.getFialSign(params));
			String url = UrlBuilder.getInstance().makeRequest(params,
					"doctor/search");
			System.out.println("=====url======" + url);
			// Posts to the bare endpoint URL with params as the body; the URL built above with the
			// params is only printed.
			GsonRequestPost<FinalDiseaseSubscribeBean> gsonRequest = new GsonRequestPost<FinalDiseaseSubscribeBean>(
					UrlBuilder.getInstance().makeRequest(
							"doctor/search"),
					FinalDiseaseSubscribeBean.class, null, loadDataListener(),
					DataErrorListener(), params);
			mRequestQueue.add(gsonRequest);
			// Both the success and the error listener close this dialog.
			dialog = ProgressDialogUtils.showDialog(DiseaseSubscribeActivity.this,
					"正在加载中，请稍后...", true);
		}
	}

	@Override
	public void onClick(View v) {

		int isNetWork = CheckNetUtils.getAPNType(this);

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.select_path: {

			if (isNetWork == -1) {
				ToastUtils.ShowShort(DiseaseSubscribeActivity.this,
						R.string.net_failed);

			} else {
				
				Intent routeIntent = new Intent(DiseaseSubscribeActivity.this, RouteActivity.class);
				routeIntent.putExtra("longitude", longitude);
				routeIntent.putExtra("latitude", latitude);
				startActivity(routeIntent);
			}
			break;
		}
		case R.id.go_moment:
			if (isNetWork == -1) {
				ToastUtils.ShowShort(DiseaseSubscribeActivity.this,
						R.string.net_failed);
			} else {
				if (BaseApplication.getInstance().isLogin()) {
					
					Intent intent = new Intent(
							DiseaseSubscribeActivity.this,
							AddNumberDetailActivity.class);
					// Copies the selected row into scheduleId and scheduleTime; with no row
					// selected they keep their earlier values, which start empty.
					getIdAndTimeName();
					if ("".equals(scheduleId)) {
						ToastUtils.ShowShort(DiseaseSubscribeActivity.this,
								"请选择时间段");
					} else {
						intent.putExtra("scheduleId", scheduleId);
						intent.putExtra("scheduleTime", scheduleTime);
						startActivity(intent);
					}

				} else {
					// Not logged in: shows the login prompt in mode 1 instead of booking.
					ShowLoginUtils.showLogin(DiseaseSubscribeActivity.this, 1);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Scans every row, and the last selected one wins; since resetCheckBox leaves at most one flag
	 * set, at most one row matches.
	 */
	public String getIdAndTimeName() {
		StringBuilder sb_builder = new StringBuilder();
		for (DiseaseSubscribeBean bean : up_list) {
			if (bean.isSelected) {
				scheduleId = bean.id;
				scheduleTime = bean.name;
			}
		}
		return sb_builder.toString();

	}

	private Response.Listener<FinalDiseaseSubscribeBean> loadDataListener() {
		return new Response.Listener<FinalDiseaseSubscribeBean>() {
			@Override
			public void onResponse(FinalDiseaseSubscribeBean response) {

				ProgressDialogUtils.Close(dialog);

				// Code 0 with data fills the card, code 0 without data shows the empty notice, the
				// two token codes force a new login, and any other code only closes the dialog.
				if (response.code == 0) {
					if (response.data != null) {
						ToastUtils.ShowShort(DiseaseSubscribeActivity.this, response.message);
						BaseApplication.getInstance().setBean(response);
						ll_layout.setVisibility(View.VISIBLE);
						no_info.setVisibility(View.GONE);
						tv_hospital_name.setText(response.data.hospitalname);
						// Distance gets an "m" suffix, e.g. 350 becomes "350m".
						String distance = response.data.distance + "m";
						tv_instance.setText(distance);
						doctor_name.setText(response.data.doctorname);
						doctor_type.setText(response.data.title);
						doctor_keshi.setText(response.data.deptname);
						rate_bar.setRating(response.data.star);
						imageLoader.displayImage(response.data.avatar,
								iv_image, DisplayOptions.getOption());
						// From here on, row taps and getIdAndTimeName act on the reply's own bean
						// objects.
						up_list = response.data.schedule;
						ds_adapter.setData(up_list);
						ds_adapter.notifyDataSetChanged();
						
						longitude = response.data.longitude;
						latitude = response.data.latitude;
					} else {
						no_info.setVisibility(View.VISIBLE);
						ll_layout.setVisibility(View.GONE);
					}
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {

					// Prompts for login in mode 2, then closes the activities registered with the
					// application.
					ShowLoginUtils.showLogin(DiseaseSubscribeActivity.this, 2);
					BaseApplication.getInstance().exit();
				}

			}
		};
	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure the card stays hidden and only a toast is shown.
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}
		};
	}

}
