/*
 * Shows the signed-in user's hospital history from the "doctor/history" endpoint as a paged,
 * pull-to-refresh list. onCreate wires the widgets and calls loadData, which checks network and
 * login before posting a signed page request on the activity's Volley queue. The response listener
 * appends the returned rows to mList, hands the list to the adapter and advances pageindex.
 * Pull-down resets to page 1 and replaces the rows, while pull-up fetches the next page only while
 * the server says more exist. The flags iscontinue and isRefresh carry state between the pull
 * callbacks and the listeners, and each path ends the list's pull animation through FinishRefresh.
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
import net.kk.finddoctor.user.adapter.WatchDocAdapter;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.WatchDocBean;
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

/**
 * 我看过的医生
 */

public class WatchDocActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView refresh_Textview, refresh_Textview_buttom;
	private PullToRefreshListView lv_watch_doc;
	private WatchDocAdapter watchDocAdapter;

	private Map<String, String> params;
	private GsonRequestPost<WatchDocBean> gsonRequestPost;
	/**
	 * iscontinue holds the server's "more pages" flag and gates pull-up loads. isRefresh marks a
	 * load started by a pull, which suppresses the progress dialog and, on page 1, clears old
	 * rows. The listeners reset it to false.
	 */
	private boolean iscontinue,isRefresh;

	RelativeLayout rl_layout;

	/**
	 * Rows gathered across pages; they are cleared only when a pull-down refresh gets page 1 back.
	 */
	private ArrayList<WatchDocBean.ItemList> mList = new ArrayList<WatchDocBean.ItemList>();

	/**
	 * Page number for the next request: advanced after each successful page and reset to 1 by
	 * pull-down. Example: the first load requests page 1 and leaves this at 2, so the first
	 * pull-up asks for page 2.
	 */
	int pageindex = 1;
	int pagesize = 10;
	private RequestQueue requestQueue;

	private TextView tv_no_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_doc);
		iscontinue = true;
		BaseApplication.getInstance().addActivity(this);
		// Every load adds its request to this one queue, stopped when the screen goes.
		requestQueue = Volley.newRequestQueue(getApplication());
		initWidget();
		loadData();
	}

	/**
	 * Network is checked first (getAPNType returning -1 counts as offline), then login; either
	 * failure sends no request and just ends the pull animation.
	 */
	private void loadData() {
		if (CheckNetUtils.getAPNType(WatchDocActivity.this) == -1) {
			ToastUtils.ShowShort(WatchDocActivity.this, R.string.net_failed);
			new FinishRefresh().execute();
		}else if (!BaseApplication.getInstance().isLogin()) {
			ShowLoginUtils.showLogin(this, 1);
			// No listener will run on this path, so isRefresh must be cleared here.
			isRefresh = false;
			new FinishRefresh().execute();
		} else {
			params = new HashMap<String, String>();
			String url = UrlBuilder.getInstance().makeRequest("doctor/history");
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("accesstoken", BaseApplication.getInstance()
					.getLogin_info().token.accesstoken);
			params.put("pageindex", pageindex + "");
			params.put("pagesize", pagesize + "");
			// The sign covers every entry put so far, so it must be added last; a parameter added
			// after it would not be signed.
			params.put("sign", SignUtil.getFialSign(params));
			gsonRequestPost = new GsonRequestPost<WatchDocBean>(url,
					WatchDocBean.class, null, loadListener(), errorListener(),
					params);
			System.out.println(url);
			requestQueue.add(gsonRequestPost);
			// Only a load not started by a pull shows a blocking progress dialog; pulls rely on
			// the list's own indicator.
			if(!isRefresh)
			dialog = ProgressDialogUtils.showDialog(WatchDocActivity.this,
					"正在加载中，请稍后...", true);
		}
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Clearing isRefresh and ending the pull animation lets the user pull again after
				// a failed request.
				isRefresh = false;
				ProgressDialogUtils.Close(dialog);
				new FinishRefresh().execute();
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
			}
		};
	}

	private Response.Listener<WatchDocBean> loadListener() {
		return new Response.Listener<WatchDocBean>() {
			@Override
			public void onResponse(WatchDocBean loadDocBean) {
				ProgressDialogUtils.Close(dialog);
				stringDate = DataFormatUtils.getStringDate();
				lv_watch_doc.setLastUpdatedLabel("最后更新:" + stringDate);
				new FinishRefresh().execute();
				// Codes other than 0 and the two token codes only close the dialog and end the
				// animation. A token code opens login with mode 2.
				if(loadDocBean.code==0){
					if (loadDocBean.data != null) {
						iscontinue = loadDocBean.data.iscontinue;

						// A later page shows an "N items updated" note at the bottom, and a
						// pull-down's page 1 first clears the old rows. The initial load is page 1
						// with isRefresh false, so it appends to the still-empty list.
						if (pageindex != 1) {
							ViewUtils.textViewAnimation(
									refresh_Textview_buttom, "更新完成"
											+ loadDocBean.data.currentcount + "条数据",
									1);
						} else if(isRefresh){
							mList.clear();
							ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕",0);
						}
						mList.addAll(loadDocBean.data.datalist);
						setLayoutVisible();
						// The adapter is built empty in initWidget, so it receives the rows only
						// through this call.
						watchDocAdapter.setData(mList);
						watchDocAdapter.notifyDataSetChanged();
						// Advanced only on success, so a failed or data-less response leaves the
						// next pull-up retrying the same page.
						pageindex++;
					}
				}else if(loadDocBean.code==ContantsParms.TOKEN_INVALID||loadDocBean.code==ContantsParms.TOKEN_OVERDUE){
					ShowLoginUtils.showLogin(WatchDocActivity.this, 2);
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
		tv_title.setText("我看过的医生");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		rl_layout = (RelativeLayout) findViewById(R.id.ll_layout);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		
		
		lv_watch_doc = (PullToRefreshListView) findViewById(R.id.lv_watch_doc);
		lv_watch_doc.setMode(PullToRefreshBase.Mode.BOTH);
		lv_watch_doc.setOnRefreshListener(this);
		watchDocAdapter = new WatchDocAdapter(this);
		lv_watch_doc.setAdapter(watchDocAdapter);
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
		// Stops the queue's dispatchers so queued requests are not sent once the screen is gone.
		requestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_watch_doc.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 当下拉的时候显示的字
		lv_watch_doc.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");// 释放的时候显示的字
		lv_watch_doc.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");// 正在刷新时候显示的字
		// Pull-down restarts paging: page 1, more pages assumed, and isRefresh set so the response
		// replaces rather than appends.
		iscontinue = true;
		pageindex = 1;
		isRefresh = true;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		lv_watch_doc.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");// 当上拉的时候显示的字
		lv_watch_doc.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");// 释放的时候显示的字
		lv_watch_doc.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在刷新...");// 正在刷新时候显示的字
		// If the last response said there are no more pages, no request is sent; the labels switch
		// to a no-more-data message and the pull ends at once.
		if (iscontinue) {
			lv_watch_doc.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多...");
			lv_watch_doc.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"释放加载更多...");
			lv_watch_doc.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载...");
			isRefresh = true;
			loadData();
		} else {
			ViewUtils.textViewAnimation(refresh_Textview_buttom,
					"没有数据啦。。", 1);
			lv_watch_doc.getLoadingLayoutProxy(false, true).setPullLabel(
					"没有数据啦...");
			lv_watch_doc.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"没有数据啦...");
			lv_watch_doc.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"没有数据啦...");
			new FinishRefresh().execute();
		}
	}

	/**
	 * 完成刷新的异步执行类
	 * */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * Nothing runs in the background; the task only makes onPostExecute call onRefreshComplete
		 * on the UI thread after the current callback has returned.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lv_watch_doc.onRefreshComplete();
		}

	}

	protected String stringDate;

	/**
	 * Dialog from the last load not started by a pull; both listeners close it.
	 */
	private Dialog dialog;
	
	/**
	 * Swaps the list layout for the empty-state text when mList has no rows, and back otherwise;
	 * it runs after each successful page.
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
