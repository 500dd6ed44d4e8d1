/*
 * Shows the signed-in user's visited hospitals from the "hospital/history" endpoint as a paged
 * list with pull-down refresh and pull-up paging. onCreate builds the widgets and calls loadData,
 * which checks network and login and then posts a signed page request on the activity's own Volley
 * queue. On success the listener appends rows to mList, the same list the adapter was built with,
 * and advances pageindex. Pull-down resets paging and makes page 1 replace the rows, while pull-up
 * only loads while the server's iscontinue flag allows it. Both listeners end the pull animation
 * through FinishRefresh and reset isRefresh.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.WatchHosAdapter;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.WatchHosBean;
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

/***
 * 我去过的医院
 * 
 * */
public class WatchHosActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView refresh_Textview, refresh_Textview_buttom;
	private PullToRefreshListView lv_watch_hos;

	private GsonRequestPost<WatchHosBean> gsonRequestPost;
	/**
	 * iscontinue mirrors the server's "more pages" answer and decides whether pull-up sends a
	 * request. isRefresh is true for pull-started loads: it hides the progress dialog and lets
	 * page 1 clear old rows.
	 */
	private boolean iscontinue, isRefresh;

	/**
	 * Next page to request. Example: after the first load returns, it is 2, so the first pull-up
	 * asks for page 2; pull-down sets it back to 1.
	 */
	int pageindex = 1;
	int pagesize = 10;
	private Map<String, String> params;
	private String url;
	private WatchHosAdapter mAdapter;
	/**
	 * Shared with the adapter from construction, so clearing or appending here changes what the
	 * adapter holds.
	 */
	private ArrayList<WatchHosBean.ItemList> mList = new ArrayList<WatchHosBean.ItemList>();
	private int index;

	private RequestQueue requestQueue;
	private Dialog dialog;
	
	RelativeLayout rl_layout;

	private TextView tv_no_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_hos);
		iscontinue = true;
		BaseApplication.getInstance().addActivity(this);
		// Every load adds its request to this one queue, stopped when the screen goes.
		requestQueue = Volley.newRequestQueue(getApplication());
		initWidget();
		loadData();
	}

	private void loadData() {
		// An APN type of -1 is treated as no network: a toast, then only the pull animation is
		// ended.
		if (CheckNetUtils.getAPNType(WatchHosActivity.this) == -1) {
			ToastUtils.ShowShort(WatchHosActivity.this, R.string.net_failed);
			new FinishRefresh().execute();
		} else {
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(this, 1);
				// No response will arrive to reset isRefresh on this path, so it is cleared here.
				isRefresh = false;
				new FinishRefresh().execute();
			} else {
				params = new HashMap<String, String>();
				url = UrlBuilder.getInstance().makeRequest("hospital/history");
				params.put(
						"accesstoken",
						BaseApplication.getInstance().getLogin_info().token.accesstoken);
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				params.put("pageindex", "" + pageindex);
				params.put("pagesize", "" + pagesize);
				// The sign is computed from all parameters already in the map, so it has to be the
				// final entry.
				params.put("sign", SignUtil.getFialSign(params));
				gsonRequestPost = new GsonRequestPost<WatchHosBean>(url,
						WatchHosBean.class, null, loadListener(),
						errorListener(), params);
				requestQueue.add(gsonRequestPost);
				// The progress dialog appears only for loads that did not come from a pull
				// gesture.
				if(!isRefresh)
				dialog = ProgressDialogUtils.showDialog(WatchHosActivity.this,
						"正在加载中，请稍后...", true);
			}
		}

	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The error path resets the pull state so the list can be pulled again, then shows
				// a network failure toast.
				isRefresh = false;
				ProgressDialogUtils.Close(dialog);
				new FinishRefresh().execute();
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	private Response.Listener<WatchHosBean> loadListener() {
		return new Response.Listener<WatchHosBean>() {

			@Override
			public void onResponse(WatchHosBean watchHosBean) {
				ProgressDialogUtils.Close(dialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_watch_hos.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				// Any code besides 0 and the two token codes changes nothing but the dialog and
				// the animation; token codes send the user to login with mode 2.
				if (watchHosBean.code == 0) {
					if (watchHosBean.data != null) {
						iscontinue = watchHosBean.data.iscontinue;
						// Pages after the first show an "N items updated" note at the bottom. Page
						// 1 from a pull-down first clears the old rows; the initial load is page 1
						// without isRefresh and appends to the still-empty list.
						if (pageindex != 1) {
							ViewUtils.textViewAnimation(
									refresh_Textview_buttom,
									"更新完成"
											+ watchHosBean.data.currentcount
											+ "条数据", 1);
						} else if (isRefresh) {
							mList.clear();
							ViewUtils.textViewAnimation(refresh_Textview,
									"加载数据完毕", 0);
						}
						mList.addAll(watchHosBean.data.datalist);
						setLayoutVisible();
						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();
						// Only a successful page moves the counter, so after an error the next
						// pull-up asks for the same page again.
						pageindex++;
					}
				} else if (watchHosBean.code == ContantsParms.TOKEN_INVALID
						|| watchHosBean.code == ContantsParms.TOKEN_OVERDUE) {
					ShowLoginUtils.showLogin(WatchHosActivity.this, 2);
				}
				isRefresh = false;
			}

		};
	}

	/**
	 * 初始化所有控件
	 * */
	private void initWidget() {
		refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);

		refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我去过的医院");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		

		rl_layout = (RelativeLayout) findViewById(R.id.ll_layout);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		
		lv_watch_hos = (PullToRefreshListView) findViewById(R.id.lv_watch_hos);
		lv_watch_hos.setMode(PullToRefreshBase.Mode.BOTH);
		lv_watch_hos.setOnRefreshListener(this);
		// The adapter gets mList itself here; setData in the listener passes the same list again.
		mAdapter = new WatchHosAdapter(this.getApplication(), mList);
		lv_watch_hos.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are not sent once the screen has been
		// destroyed.
		requestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_watch_hos.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 当下拉的时候显示的字
		lv_watch_hos.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");// 释放的时候显示的字
		lv_watch_hos.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");// 正在刷新时候显示的字
		// Pull-down restarts from page 1, assumes more pages exist, and flags the load so the
		// response replaces the list.
		iscontinue = true;
		pageindex = 1;
		isRefresh = true;
		loadData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_watch_hos.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");// 当上拉的时候显示的字
		lv_watch_hos.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");// 释放的时候显示的字
		lv_watch_hos.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");// 正在刷新时候显示的字
		// After the server reports no more pages, pull-up sends nothing: it shows a no-more-data
		// message and ends the pull immediately.
		if (iscontinue) {
			lv_watch_hos.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_watch_hos.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_watch_hos.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			loadData();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom,
					"没有数据啦。。", 1);
			lv_watch_hos.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦...");
			lv_watch_hos.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦...");
			lv_watch_hos.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦...");
			new FinishRefresh().execute();
		}
	}

	/**
	 * 完成刷新的异步执行类
	 * */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * The empty background step only defers onRefreshComplete to onPostExecute on the UI
		 * thread, after the calling callback has finished.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lv_watch_hos.onRefreshComplete();
		}

	}

	protected String stringDate;
	
	/**
	 * Hides the list layout and shows the empty-state text when mList is empty, and the reverse
	 * otherwise; it runs after each successful page.
	 */
	public void setLayoutVisible() {
		if (mList.size() == 0) {
			rl_layout.setVisibility(View.GONE);
			tv_no_info.setVisibility(View.VISIBLE);
		} else {
			rl_layout.setVisibility(View.VISIBLE);
			tv_no_info.setVisibility(View.GONE);
		}
	}
}
