/*
 * Runs a search screen for doctors by department or disease. On creation it posts a tag/list
 * request and fills two grids with hot departments and diseases. Typing switches between those
 * grids and a results list. The IME search action posts the keyword to tag/search and appends the
 * results to mList, which backs the list adapter. Tapping any grid cell or result opens
 * DiseaseSubscribeActivity with that item's name under "key". In either response, the invalid or
 * overdue token codes open login and finish the screen, and both requests share one Volley queue
 * that is stopped in onDestroy.
 */
package net.kk.finddoctor.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.HotDepartmentAdapter;
import net.kk.finddoctor.user.adapter.SearchCotentAdapter;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.HotBean;
import net.kk.finddoctor.user.bean.SearchContentBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.LogUtils;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.ViewUtils;
import net.kk.finddoctor.user.view.MyGridView;

public class SearchActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView lv_search;
	private TextView tv_none;
	private SearchCotentAdapter mAdapter;
	/**
	 * Shared by the list adapter, which receives it at construction, and by the text watcher, the
	 * delete button and the search callback; it is cleared before each search because the search
	 * callback appends rather than replaces.
	 */
	private ArrayList<SearchContentBean.ItemList> mList = new ArrayList<SearchContentBean.ItemList>();
    private RequestQueue mRequestQueue;
    private LinearLayout ll_hotlayout;//正常状态下的界面布局
    private LinearLayout ll_search;
    private TextView tv_back;
	private MyGridView gv_hotcity;
	private HotDepartmentAdapter hotDepartmentAdapter;
	private ArrayList<HotBean.DeptItem> mDepartData;
	private ArrayList<HotBean.DeptItem> mDiseaseData;
	private HotDepartmentAdapter hotDiseaseAdapter;
	private MyGridView gv_hotdisease;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        BaseApplication.getInstance().addActivity(this);
        mRequestQueue = Volley.newRequestQueue(this);
        mDepartData= new ArrayList<HotBean.DeptItem>();
        mDiseaseData = new ArrayList<HotBean.DeptItem>();
        initWidget();
        addListener();
        loadData();
    }

	/**
	 * Progress dialog for the tag/list request only; it is closed by both response callbacks and
	 * again in onDestroy.
	 */
	private Dialog dialog;
	private void loadData() {
    	// A type of -1 is treated as offline: a toast is shown, no request is queued and no dialog
    	// appears.
    	if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			// The signature is computed from the map before "sign" itself is added, so it covers
			// only the default parameters.
			params.put("sign", SignUtil.getFialSign(params));
			String url = UrlBuilder.getInstance().makeRequest(params,"tag/list"); 
			System.out.println("=====url======"+url);
			// Successful replies go to LoadDataListener and failures to DataErrorListener; both
			// close the dialog opened just below.
			GsonRequestPost<HotBean> gsonRequest = new GsonRequestPost<HotBean>(UrlBuilder.getInstance().makeRequest("tag/list"),
					HotBean.class, null, LoadDataListener(), DataErrorListener(),
					params);
			mRequestQueue.add(gsonRequest);
			dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
		}
		
	}

	private void addListener() {
    	ViewUtils.focusView(ll_search);
    	iv_delete.setOnClickListener(this);
    	tv_back.setOnClickListener(this);
		//给文本框添加文字改变事件
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the no-results text. Non-empty text shows the results list and
				// the delete icon, while empty text brings back the hot grids and empties mList.
				tv_none.setVisibility(View.GONE);
				String searchString = s.toString();
				if(searchString.length()!=0){
					ll_hotlayout.setVisibility(View.GONE);
					iv_delete.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.VISIBLE);
				}else{
					ll_hotlayout.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.INVISIBLE);
					lv_search.setVisibility(View.GONE);
					mList.clear();
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					  // Whitespace-only input counts as empty, so "  " only shows the toast and
					  // sends nothing.
					  if("".equals(et_search.getText().toString().trim())){
		        	   		Toast.makeText(getApplicationContext(), "请输入关键字……", Toast.LENGTH_LONG).show();
		        	   }else{
		        		   // Clearing first means the appended results belong only to this query.
		        		   mList.clear();
		        		   loadSearchData();
		        	   }
		           }
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
			}
		});		
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					//跳转  传值  跳转到疾病列表
				Intent intent = new Intent(SearchActivity.this,DiseaseSubscribeActivity.class);
				// position indexes mList, the same list the adapter was given.
				intent.putExtra("key", mList.get(position).name);
				startActivity(intent);
					}
				});
		}


	private EditText et_search;
	private ImageView iv_delete;
    private void initWidget() {
    	BaseApplication.getInstance().addActivity(this);
    	mAdapter = new SearchCotentAdapter(getApplicationContext(), mList);
    	lv_search = (ListView) findViewById(R.id.lv_search);
    	lv_search.setAdapter(mAdapter);
    	tv_none = (TextView) findViewById(R.id.tv_none);
    	iv_delete = (ImageView) findViewById(R.id.iv_delete);
    	et_search = (EditText) findViewById(R.id.et_search);
    	ll_hotlayout = (LinearLayout) findViewById(R.id.ll_hotlayout);
    	ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_back = (TextView) findViewById(R.id.tv_back);
		gv_hotcity = (MyGridView) findViewById(R.id.gv_hotcity);
		// The grid adapters are attached only when the tag/list reply carries a non-empty list, so
		// each grid stays blank until then.
		hotDepartmentAdapter = new HotDepartmentAdapter(this);
		gv_hotcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchActivity.this,DiseaseSubscribeActivity.class);
				// arg2 indexes mDepartData, which LoadDataListener replaces with the list it hands
				// to this grid's adapter.
				intent.putExtra("key", mDepartData.get(arg2).name);
				startActivity(intent);
			}
		});
		
		gv_hotdisease = (MyGridView) findViewById(R.id.gv_hotdisease);
		hotDiseaseAdapter = new HotDepartmentAdapter(this);
		gv_hotdisease.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchActivity.this,DiseaseSubscribeActivity.class);
				intent.putExtra("key", mDiseaseData.get(arg2).name);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.iv_delete:
			// Setting "" also fires afterTextChanged, which restores the hot layout; this branch
			// additionally refreshes the adapter so the emptied list is drawn.
			et_search.setText("");
			mList.clear();
			mAdapter.notifyDataSetChanged();
			tv_none.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	private Response.Listener<HotBean> LoadDataListener() {
		return new Response.Listener<HotBean>() {

			@Override
			public void onResponse(HotBean response) {
				ProgressDialogUtils.Close(dialog);
				// Code 0 is success; an empty deptlist or diseaselist leaves that grid without an
				// adapter. Codes other than 0 and the two token codes are ignored.
				if(response.code==0){
					if(!(response.data.deptlist.size()==0)){
						mDepartData = response.data.deptlist;
						hotDepartmentAdapter.setData(mDepartData);
						gv_hotcity.setAdapter(hotDepartmentAdapter);
					}
					if(!(response.data.diseaselist.size()==0)){
						mDiseaseData = response.data.diseaselist;
						hotDiseaseAdapter.setData(mDiseaseData);
						gv_hotdisease.setAdapter(hotDiseaseAdapter);
					}
				}else if(response.code==ContantsParms.TOKEN_INVALID||response.code==ContantsParms.TOKEN_OVERDUE){
					// Mode 2 is what both response handlers pass for token failures; the screen
					// finishes after opening login.
					ShowLoginUtils.showLogin(SearchActivity.this, 2);
					finish();
				}
			}
			
		};
	}

	 /**
	   * 数据加载错误回调方法
	   */
	  private Response.ErrorListener DataErrorListener() {
	    return new Response.ErrorListener()
	    {
	      @Override
	      public void onErrorResponse(VolleyError error)
	      {
	    	  // This listener serves both requests, so a failed search also closes the tag/list
	    	  // dialog field before the toast.
	    	  ProgressDialogUtils.Close(dialog);
	    	  ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
	      }
	    };
	  }
    @Override
    protected void onDestroy() {
    	ProgressDialogUtils.Close(dialog);
    	// Stopping the queue halts its dispatchers, so queued requests are not processed after the
    	// activity is gone.
    	mRequestQueue.stop();
    	BaseApplication.getInstance().removeActivity(this);
    	super.onDestroy();
    }
    
    protected void loadSearchData() {
    	if(CheckNetUtils.getAPNType(this)==-1){
    		ToastUtils.ShowShort(this, R.string.net_failed);
    	}else{
    		// Searching requires a stored login; without one, login opens in mode 1 and nothing is
    		// sent.
    		if(!BaseApplication.getInstance().isLogin()){
    			ShowLoginUtils.showLogin(this, 1);
    			return;
    		}
			Map<String,String> params = new HashMap<String, String>();
			String url = UrlBuilder.getInstance().makeRequest("tag/search");
			params.putAll(UrlBuilder.getInstance().getDefaultParams());
			params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
			// The keyword is sent untrimmed, even though the emptiness check trims it.
			params.put("key", et_search.getText().toString());
			// Signed last, so the signature covers the defaults, the access token and the key.
			params.put("sign", SignUtil.getFialSign(params));
			GsonRequestPost<SearchContentBean>  gsonRequestPost = new GsonRequestPost<SearchContentBean>(url, SearchContentBean.class, null, LoadSearchListener(), DataErrorListener(), params);
			mRequestQueue.add(gsonRequestPost);
		}
    	
	}
	private Response.Listener<SearchContentBean> LoadSearchListener() {
		return new Response.Listener<SearchContentBean>() {

			@Override
			public void onResponse(SearchContentBean response) {
				if(response.code==0){
					// With null data nothing is appended, but the adapter is still reset to mList
					// and refreshed.
					if(response.data != null)
						mList.addAll(response.data);
					mAdapter.setData(mList);
					mAdapter.notifyDataSetChanged();
					LogUtils.logErro("kktest", mList.size()+"ssss");
				}else if(response.code==ContantsParms.TOKEN_INVALID||response.code==ContantsParms.TOKEN_OVERDUE){
					ShowLoginUtils.showLogin(SearchActivity.this, 2);
					finish();
				}
				// This runs after every reply, including token errors. For example, a search
				// returning zero items leaves mList empty, shows tv_none and hides the list.
				if(mList.size()==0){
					tv_none.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}else{
					tv_none.setVisibility(View.GONE);
				}
			}
		
		};
	}
}
