/*
 * Shows the logged-in user's appointment orders in a pull-to-refresh list paged from "order/list",
 * and handles the adapter's row buttons: send an order to the phone, cancel it with a reason, or
 * open the comment, reason and cancel-detail screens. The three network calls (loadData,
 * sendToMobile, cancleOrder) share one shape: check connectivity, check login, build access token
 * plus default params, sign them, post a GsonRequestPost on this activity's Volley queue, and show
 * a progress dialog that the listener closes. The field list is the single data source;
 * setOrderStatus and sortList replace it with a regrouped copy, which is then handed back to the
 * adapter. pageindex, isRefresh and iscontinue coordinate paging between the pull gestures and the
 * load listener.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.SubscribeAdapter;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseItem;
import net.kk.finddoctor.user.bean.FinalSubscribeItem;
import net.kk.finddoctor.user.bean.ShareBean;
import net.kk.finddoctor.user.bean.SubscribeItem;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.DataFormatUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.ViewUtils;
import net.kk.finddoctor.user.view.ActionSheetDialog;

public class SubscribeActivity extends Activity implements View.OnClickListener,SubscribeAdapter.btnClickListener,PullToRefreshBase.OnRefreshListener2{
	PullToRefreshListView lv_view;
	/**
	 * Backing data for the adapter. sortList and setOrderStatus assign a new instance here, so
	 * every caller must pass it on with adapter.setData before notifying.
	 */
	List<SubscribeItem> list = new ArrayList<SubscribeItem>();
	SubscribeAdapter adapter;
	private Dialog dialog;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by pull-down, and advances only after a
	 * successful response that carries data, so a failed page is requested again next time.
	 */
	int pageindex = 1;
	int pagesize = 5;
	private RequestQueue mRequestQueue;
	/**
	 * Remembered by cancleOrder because the cancel response carries no order id; the listener
	 * reads both values to patch the right item. The reason is 1, 2 or 10 from the action sheet.
	 */
	String cancelOrderId = "";
	int cancelReason = 0;
	RelativeLayout rl_layout;
	private TextView tv_no_info;
	private TextView refresh_Textview;
	private TextView refresh_Textview_buttom;
	protected String stringDate;
	/**
	 * Rating returned by the comment screen; setOrderStatus copies it into item.star when the
	 * status is 1.
	 */
	int starNum = 0;
	/**
	 * Share link, title and text are copied only from the first successful response that has data.
	 */
	boolean isLoadShareBean = true;
	ShareBean sb_bean = new ShareBean();
	/**
	 * Server flag telling whether more pages exist; when false, pull-up stops requesting.
	 */
	private boolean iscontinue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		iscontinue = true;
		initView();
		BaseApplication.getInstance().addActivity(this);
		// The queue must exist before loadData enqueues the first request.
		mRequestQueue = Volley.newRequestQueue(this);
		// isRefresh is still false here, so the first load shows the progress dialog.
		loadData();
	}
	public void initView(){
		   refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
	       refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的预约");
		
		rl_layout = (RelativeLayout) findViewById(R.id.ll_layout);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		
		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		// BOTH enables both gestures, which drive onPullDownToRefresh and onPullUpToRefresh.
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.setOnRefreshListener(this);
		adapter = new SubscribeAdapter(this, list);
		adapter.setListener(this);
		lv_view.setAdapter(adapter);
		
		lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SubscribeActivity.this,AddNumberSuccessActivity.class);
				// Subtracts one from the row position, so the first order is expected at position
				// 1, one row below the list view's header.
				intent.putExtra("orderNum", list.get(arg2-1).id + "");
				intent.putExtra("tag", "1");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests are processed once the
		// screen is gone.
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:break;
		}
	}
	public void loadData(){
		int net_type = CheckNetUtils.getAPNType(this);
		// A type of -1 is treated as no connection; the refresh animation is still ended so a pull
		// gesture does not stay open.
		if (net_type == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
			new FinishRefresh().execute();
		} else {
			boolean isLogin = BaseApplication.getInstance().isLogin();
			if (!isLogin) {//没登录直接去登录
				ShowLoginUtils.showLogin(this,1);
				// Cleared so the next load, after logging in, shows the progress dialog again.
				isRefresh = false;
				new FinishRefresh().execute();
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
				params.put("pageindex", pageindex + "");
				params.put("pagesize", pagesize + "");
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				// The signature covers every other parameter, including the defaults, so it has to
				// be added last.
				params.put("sign", SignUtil.getFialSign(params));
				// This full URL is only printed; the request posts to the bare endpoint and sends
				// params separately.
				String url = UrlBuilder.getInstance().makeRequest(params, "order/list");
				System.out.println("====="+"url======"+url);
				GsonRequestPost<FinalSubscribeItem> gsonRequest = new GsonRequestPost<FinalSubscribeItem>(UrlBuilder.getInstance()
						.makeRequest("order/list"),
						FinalSubscribeItem.class, null, loadDataListener(),
						DataErrorListener(), params);
				mRequestQueue.add(gsonRequest);
				// Gesture loads show progress in the pull header, so the dialog is only for
				// non-gesture loads such as the first one.
				if(!isRefresh)
				{
					dialog = ProgressDialogUtils.showDialog(SubscribeActivity.this, "正在加载中，请稍后...", true);
				}
			}
		}
	}
	private Response.Listener<FinalSubscribeItem> loadDataListener() {
		return new Response.Listener<FinalSubscribeItem>() {
			@Override
			public void onResponse(FinalSubscribeItem response) {
				// The timestamp and refresh completion run for every response, including error
				// codes.
				stringDate = DataFormatUtils.getStringDate();
		        lv_view.setLastUpdatedLabel("最后更新:"+stringDate);
				ProgressDialogUtils.Close(dialog);
				new FinishRefresh().execute();
				if (response.code == 0) {
					if(response.data!=null)
					{
						if(isLoadShareBean)
						{
							sb_bean.href = response.data.sharelink;
							sb_bean.title = response.data.sharetitle;
							sb_bean.summary = response.data.sharecontent;
							isLoadShareBean = false;
						}
						iscontinue = response.data.orderlist.iscontinue;
						// Later pages show a count banner. Page 1 after a pull-down first clears
						// the old rows; page 1 on the initial load appends to the still empty
						// list.
						if (!(pageindex == 1)) {
							ViewUtils.textViewAnimation(refresh_Textview_buttom, "更新完成"+response.data.orderlist.currentcount+"条数据", 1);
						}else{
							if (isRefresh) {
								list.clear();
								ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
							}
						}
						list.addAll(response.data.orderlist.datalist);
						setLayoutVisible();
						// Only pages after the first are deduplicated and regrouped; for example,
						// page 2 merged with page 1 is reordered as statuses 3, 2, 1, 0.
						if(pageindex>1)
						{
							sortList();
						}
						// setData is required because sortList may have replaced the list
						// instance.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						pageindex++;
					}
				}else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {//过期
					ShowLoginUtils.showLogin(SubscribeActivity.this, 2);
				}
				isRefresh = false;
			}
		};
	}
	private Response.ErrorListener DataErrorListener() {
		// Shared by all three requests, so a failed send or cancel also resets isRefresh and ends
		// any pull animation.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isRefresh = false;
				ProgressDialogUtils.Close(dialog);
				new FinishRefresh().execute();
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}
	@Override
	public void sendToMobile(int position) {
		int net_type = CheckNetUtils.getAPNType(this);
		if (net_type == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			boolean isLogin = BaseApplication.getInstance().isLogin();
			if (!isLogin) {//没登录直接去登录
				ShowLoginUtils.showLogin(this,1);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
				params.put("id", list.get(position).id+"");
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				params.put("sign", SignUtil.getFialSign(params));
				GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
						.makeRequest("order/send"),
						BaseItem.class, null, sendTomobileListener(),
						DataErrorListener(), params);
				mRequestQueue.add(gsonRequest);
				// Volley delivers responses on the main thread after this method returns, so the
				// dialog is assigned before its listener can close it.
				dialog = ProgressDialogUtils.showDialog(SubscribeActivity.this, "正在发送，请稍后...", true);
			}
		}
	}
	private Response.Listener<BaseItem> sendTomobileListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				// The server message is shown whatever the response code.
				Toast.makeText(SubscribeActivity.this, response.message, Toast.LENGTH_LONG).show();
			}
		};
	}
	@Override
	public void cancelSubscrible(final int position) {
		// Maps the three choices to reason codes 1, 2 and 10; back does not dismiss the sheet, but
		// touching outside it does.
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("和医生协商", ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cancleOrder(position,1);
					}
				})
		.addSheetItem("没时间去医院", ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cancleOrder(position,2);
					}
				})
		.addSheetItem("其他原因", ActionSheetDialog.SheetItemColor.Black,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cancleOrder(position,10);
					}
				})
		.show();

	}
	public void cancleOrder(int position,int reason){
		int net_type = CheckNetUtils.getAPNType(this);
		if (net_type == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			boolean isLogin = BaseApplication.getInstance().isLogin();
			if (!isLogin) {//没登录直接去登录
				ShowLoginUtils.showLogin(this,1);
			}else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
				params.put("id", list.get(position).id+"");
				params.put("reason", reason+"");
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				params.put("sign", SignUtil.getFialSign(params));
				GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(UrlBuilder.getInstance()
						.makeRequest("order/cancel"),
						BaseItem.class, null, cancleOrderListener(),
						DataErrorListener(), params);
				mRequestQueue.add(gsonRequest);
				dialog = ProgressDialogUtils.showDialog(this, "正在取消预约，请稍后...", true);
				// Stored for cancleOrderListener, which runs later on the main thread.
				cancelOrderId = list.get(position).id+"";
				cancelReason = reason;
			}
		}
	}
	private Response.Listener<BaseItem> cancleOrderListener() {
		return new Response.Listener<BaseItem>() {
			@Override
			public void onResponse(BaseItem response) {
				ProgressDialogUtils.Close(dialog);
				if (response.code == 0) {
					// Writes status 0 and the stored cancelReason onto the matching order, then
					// regroups the list.
					setOrderStatus(cancelOrderId, 0);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {//过期
					ShowLoginUtils.showLogin(SubscribeActivity.this, 2);
				}
				ToastUtils.ShowShort(SubscribeActivity.this, response.message);
			}
		};
	}
	
	@Override
	public void alreadyTreatMent(int position) {//已就诊
		// Request code 100 is the only one onActivityResult handles; clickCommon uses the same
		// screen and code.
		Intent intent = new Intent(this,SubscribeCommentActivity.class);
		intent.putExtra("id", list.get(position).id);
		startActivityForResult(intent, 100);
	}
	@Override
	public void clickCommon(int position) {//点击添加点评
		Intent intent = new Intent(this,SubscribeCommentActivity.class);
		intent.putExtra("id", list.get(position).id);
		startActivityForResult(intent, 100);
	}
	@Override
	public void selectCommon(int position) {
		Intent intent = new Intent(this,SubscribeSelectReasonActivity.class);
		SubscribeItem bean = list.get(position);
		String json_str = new Gson().toJson(bean);
		// If no list response has succeeded yet, the share bean is sent with its fields unset.
		String json_share = new Gson().toJson(sb_bean);
		intent.putExtra("json", json_str);
		intent.putExtra("json_share", json_share);
		startActivity(intent);
	}
	@Override
	public void selectWhy(int position) {
		Intent intent = new Intent(this,CancelOrderActivity.class);
		SubscribeItem bean = list.get(position);
		String json_str = new Gson().toJson(bean);
		intent.putExtra("json", json_str);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent is ignored, and the result code is not checked.
		if(null != data){
			switch (requestCode) {
			case 100:
				String id = data.getExtras().getString("id");
				// starNum must be set before setOrderStatus, which reads it for status 1.
				starNum = data.getExtras().getInt("rateNum");
				setOrderStatus(id, 1);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Updates every item whose id, as a string, equals orderId, so duplicate entries are all
	 * changed.
	 */
	public void updateCancelReason(String orderId,int reason){
		for (SubscribeItem item : list) {
			if (orderId.equals(item.id+"")) {
				item.cancelreason = reason;
			}
		}
	}
	/**
	 * Sets status on each item whose id matches, adds the cancel reason for status 0 or the star
	 * count for status 1, then regroups the list by status. The updates reach the list because the
	 * deduplicated copy holds the same objects.
	 */
	public void setOrderStatus(String id,int status){
		List<SubscribeItem> temp_list = new ArrayList<SubscribeItem>();
		List<SubscribeItem> final_list = new ArrayList<SubscribeItem>();
		List<SubscribeItem> go_temp_list = new ArrayList<SubscribeItem>();
		// contains uses SubscribeItem.equals, and each check scans the copy built so far.
		for (SubscribeItem obj : list) {
			if(!go_temp_list.contains(obj))//过滤重复项
			{
				go_temp_list.add(obj);
			}
		}
		for (SubscribeItem item : go_temp_list) {
			if (id.equals(item.id+"")) {
				item.status = status;
				if (status == 0) {
					item.cancelreason = cancelReason;
				}
				if (status == 1) {
					item.star = starNum;
				}
			}
		}
		
		// Builds buckets for status 3 down to 0, each sorted by SubscribeItem's natural order.
		// Statuses [0, 3, 1] become [3, 1, 0]; an item whose status is outside 0–3 falls in no
		// bucket and is left out.
		for( int i = 3 ; i >=0 ; i -- ){
			temp_list.clear();
			for (SubscribeItem bean : list) {
				if( bean.status == i){
					temp_list.add(bean);
				}
			}
			Collections.sort(temp_list);
			final_list.addAll(temp_list);
		}
		// Replaces the list reference; callers then pass it to the adapter.
		list = final_list;
	}
	public void sortList(){
		List<SubscribeItem> temp_list = new ArrayList<SubscribeItem>();
		List<SubscribeItem> final_list = new ArrayList<SubscribeItem>();
		List<SubscribeItem> go_temp_list = new ArrayList<SubscribeItem>();
		for (SubscribeItem obj : list) {
			if(!go_temp_list.contains(obj))//过滤重复项
			{
				go_temp_list.add(obj);
			}
		}
		// Unlike setOrderStatus, the grouping below runs over the deduplicated copy.
		list = go_temp_list;
		for( int i = 3 ; i >=0 ; i -- ){
			temp_list.clear();
			for (SubscribeItem bean : list) {
				if( bean.status == i){
					temp_list.add(bean);
				}
			}
			Collections.sort(temp_list);
			final_list.addAll(temp_list);
		}
		list = final_list;
	}
	//下拉刷新
	private boolean isRefresh;
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		lv_view.getLoadingLayoutProxy(true,false).setPullLabel(
				"下拉刷新...");// 刚下拉时，显示的提示
		lv_view.getLoadingLayoutProxy(true,false).setReleaseLabel(
				"释放刷新...");// 释放时显示的提示
		lv_view.getLoadingLayoutProxy(true,false).setRefreshingLabel(
				"正在刷新...");// 刷新时显示的提示
		// Pull-down restarts paging from page 1 and allows pull-up again.
		iscontinue = true;
		pageindex = 1;
		isRefresh = true;
		loadData();
	}
	//上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");
		// When the server reported no more pages, no request is made; the footer labels and banner
		// say so, and the refresh still completes.
		if(iscontinue)
		{
			lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			loadData();
		}else{
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。", 1);
			lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦...");
			lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦...");
			lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦...");
			ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
			lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦");
			lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦");
			lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦");
			new FinishRefresh().execute();
		}
	}
	/**
	 * An empty list hides the list layout and shows the no-info text instead.
	 */
	public void setLayoutVisible(){
		if (list.size() == 0) {
			rl_layout.setVisibility(View.GONE);
			tv_no_info.setVisibility(View.VISIBLE);
		}else{
			rl_layout.setVisibility(View.VISIBLE);
			tv_no_info.setVisibility(View.GONE);
		}
	}
	/**
	 * The background step is empty; onPostExecute calls onRefreshComplete on the main thread after
	 * the current callback has returned, not inside it.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			lv_view.onRefreshComplete();
		}
	}
}
