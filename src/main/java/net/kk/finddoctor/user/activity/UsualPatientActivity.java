/*
 * Shows the signed-in user's saved patients in a pull-to-refresh list, paged from the
 * "patient/list" endpoint through a Volley queue, and lets one be marked as default through
 * "patient/setdefault". onResume, pull-down and pull-up all prepare pageindex, isRefresh and
 * iscontinue and then call loadData; its success listener appends the page, advances pageindex and
 * records the default patient in mCurUsual and havePatient. Tapping a row opens an edit screen and
 * the confirm button opens an add screen. When the screen was opened with tag
 * "AddNumberDetailActivity", leaving it or picking a default hands the default patient back to the
 * caller as JSON. FinishRefresh stops the pull indicator after each load attempt.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.UsualPatientAdapter;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseItem;
import net.kk.finddoctor.user.bean.FinalUsualPatient;
import net.kk.finddoctor.user.bean.UsualPatient;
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
 * 常用就诊人界面
 */
public class UsualPatientActivity extends Activity implements View.OnClickListener,
        UsualPatientAdapter.UpdateCheckListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    UsualPatientAdapter adapter;
    /**
     * Same list instance the adapter holds; cleared before a page-1 reload and appended to by each
     * page response.
     */
    List<UsualPatient> up_list = new ArrayList<>();
    /**
     * Next page to request: reset to 1 by onResume and pull-down, and raised by one after each
     * successful list response.
     */
    int pageindex = 1;
    int pagesize = 10;
    PullToRefreshListView lv_view;
    private String stringDate;
    /**
     * True while a pull gesture drives the load. It suppresses the progress dialog and makes a
     * page-1 response replace the list. Every response or error sets it back to false.
     */
    private boolean isRefresh;
    /**
     * Server flag saying more pages exist; pull-up only requests another page while it is true.
     */
    private boolean iscontinue;
    private TextView refresh_Textview;
    private TextView refresh_Textview_buttom;
    private Dialog dialog;
    private RequestQueue mRequestQueue;
    /**
     * Static reference so other screens can reach this activity; cleared when it is destroyed.
     */
    public static UsualPatientActivity activity;
    /**
     * Static flag set from outside; when true, onResume reloads without the network check and then
     * clears it.
     */
    public static boolean isAddSuccess;
    RelativeLayout rl_layout;
    private TextView tv_no_info;
    /**
     * Row last opened for editing and its list index, used by onActivityResult to drop that row.
     */
    private UsualPatient usual;
    private int item;
    private UsualPatient mCurUsual = null; // 默认就诊人
    /**
     * True when the loaded list holds a row with isdefault == 1.
     */
    private boolean havePatient;
    private String tag = ""; // 用于点击页面的查找哪一个页面
    /**
     * Index chosen in updateInfo, read later by updateStatus when the set-default response
     * arrives.
     */
    int temp = 0; // 设为默认的就诊人位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usual_patient);
        activity = UsualPatientActivity.this;
        // Reset on every create so a stale flag from an earlier instance does not trigger a
        // reload.
        isAddSuccess = false;
        iscontinue = true;
        // Null when the caller passed no tag; every later check tests for null first.
        tag = getIntent().getStringExtra("tag");
        mRequestQueue = Volley.newRequestQueue(UsualPatientActivity.this);
        BaseApplication.getInstance().addActivity(this);
        initView();
    }

    public void initView() {
        refresh_Textview = (TextView) findViewById(R.id.refresh_Textview);
        refresh_Textview_buttom = (TextView) findViewById(R.id.refresh_Textview_buttom);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("常用就诊人");
        rl_layout = (RelativeLayout)findViewById(R.id.ll_layout);
        tv_no_info = (TextView)findViewById(R.id.tv_no_info);
        // 获取ListView
        lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
        // 设置是否可以下拉刷新
        lv_view.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听
        lv_view.setOnRefreshListener(this);

        // Empty patient so back navigation can serialize mCurUsual even before any list response
        // arrives.
        mCurUsual = new UsualPatient();
        // The adapter gets the same list object, so changes to up_list appear after
        // notifyDataSetChanged.
        adapter = new UsualPatientAdapter(UsualPatientActivity.this, up_list);
        adapter.setListener(this);
        lv_view.setAdapter(adapter);
        lv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UsualPatientActivity.this, EditUsualPatientActivity.class);
                // Click positions are shifted by one relative to up_list, so position 1 maps to
                // index 0.
                usual = up_list.get(position - 1);
                item = position - 1;
                intent.putExtra("name", usual.username);
                intent.putExtra("id_card", usual.idcardno);
                intent.putExtra("mobile", usual.mobile);
                intent.putExtra("id", usual.id + "");
                // Gender codes 0, 1 and 2 map to the three labels; any other value sends no gender
                // extra.
                if (usual.gender == 0) {
                    intent.putExtra("gender", "保密");
                } else if (usual.gender == 1) {
                    intent.putExtra("gender", "男");
                } else if (usual.gender == 2) {
                    intent.putExtra("gender", "女");
                }
                // The edit screen's result is handled in onActivityResult under result code 201.
                startActivityForResult(intent, 201);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAddSuccess) {
            up_list.clear();
            pageindex = 1;
            loadData();
            isAddSuccess = false;
        } else {
            // A -1 network type is treated as offline: only a toast is shown and the list is left
            // as it was.
            if (CheckNetUtils.getAPNType(this) == -1) {
                ToastUtils.ShowShort(this, R.string.net_failed);
            } else {
                up_list.clear();
                pageindex = 1;
                loadData();
            }
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Each exit path ends the pull indicator. The offline and logged-out branches call
        // FinishRefresh directly; the request path ends it in a listener.
        if (CheckNetUtils.getAPNType(this) == -1) {
            ToastUtils.ShowShort(this, R.string.net_failed);
            new FinishRefresh().execute();
        } else if (!BaseApplication.getInstance().isLogin()) {// 判断是否登录
            ShowLoginUtils.showLogin(this, 1);
            isRefresh = false;
            new FinishRefresh().execute();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
            params.put("pageindex", pageindex + "");
            params.put("pagesize", pagesize + "");
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            // The signature is computed from the map after every other parameter has been put into
            // it.
            params.put("sign", SignUtil.getFialSign(params));
            // This URL is only printed; the request itself is built from the bare endpoint, with
            // params passed separately.
            String url = UrlBuilder.getInstance().makeRequest(params, "patient/list");
            System.out.println("=====url======" + url);
            GsonRequestPost<FinalUsualPatient> gsonRequest = new GsonRequestPost<FinalUsualPatient>(
                    UrlBuilder.getInstance().makeRequest("patient/list"), FinalUsualPatient.class, null,
                    loadDataListener(), DataErrorListener(), params);
            mRequestQueue.add(gsonRequest);
            // Pull gestures already show their own indicator, so the blocking dialog appears only
            // for onResume loads.
            if (!isRefresh) {
                dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
            }
        }
    }

    /**
     * 成功处理
     *
     * @return
     */
    private Response.Listener<FinalUsualPatient> loadDataListener() {
        return new Response.Listener<FinalUsualPatient>() {
            @Override
            public void onResponse(FinalUsualPatient response) {
                stringDate = DataFormatUtils.getStringDate();// 获取时间
                lv_view.setLastUpdatedLabel("最后更新:" + stringDate);// 更新时间
                ProgressDialogUtils.Close(dialog);
                // Runs for every response code, so the pull indicator stops even when the server
                // reports an error.
                new FinishRefresh().execute();
                if (response.code == 0) {
                    if (response.data != null) {
                        iscontinue = response.data.iscontinue;
                        // A page above 1 is appended. A page-1 response clears the list only
                        // during a pull refresh, because onResume clears it before loading. For
                        // example, pull-down resets pageindex to 1 and replaces the list, while
                        // pull-up after page 1 requests page 2 and appends it.
                        if (pageindex != 1) {
                            ViewUtils.textViewAnimation(refresh_Textview_buttom,
                                    "更新完成" + response.data.currentcount + "条数据", 1);
                        } else {
                            if (isRefresh) {
                                up_list.clear();
                                ViewUtils.textViewAnimation(refresh_Textview, "加载数据完毕", 0);
                            }
                        }
                        up_list.addAll(response.data.datalist);
                        setLayoutVisible();
                        adapter.setData(up_list);
                        adapter.notifyDataSetChanged();
                        // For example, after page 1 loads, pageindex becomes 2, which the next
                        // pull-up requests.
                        pageindex++;

                        // Scans every loaded row; the first with isdefault == 1 becomes mCurUsual.
                        // The early return skips the final reset, so isRefresh is cleared just
                        // before it.
                        for (int i = 0; i < up_list.size(); i++) {
                            if (up_list.get(i).isdefault == 1) {
                                mCurUsual = up_list.get(i);
                                havePatient = true;
                                isRefresh = false;
                                return;
                            }
                        }
                        havePatient = false;
                    }
                } else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {// 判断是否登录
                    ShowLoginUtils.showLogin(UsualPatientActivity.this, 2);
                }
                isRefresh = false;
            }
        };
    }

    /**
     * 错误监听
     *
     * @return
     */
    private Response.ErrorListener DataErrorListener() {
        // Shared by the list and set-default requests; it closes the dialog, ends the pull state
        // and shows a network toast.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.Close(dialog);
                isRefresh = false;
                new FinishRefresh().execute();
                ToastUtils.ShowShort(getApplicationContext(), R.string.network_failed);
            }
        };
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                // Only this caller receives the default patient; other callers get no result data.
                if (tag != null && tag.equals("AddNumberDetailActivity")) {
                    Intent data = new Intent();
                    data.putExtra("usualPatient", new Gson().toJson(mCurUsual));
                    data.putExtra("havePatient", havePatient);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent(this, AddUsualPatientActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back mirrors the back icon, returning the same result before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (tag != null && tag.equals("AddNumberDetailActivity")) {
                Intent data = new Intent();
                data.putExtra("usualPatient", new Gson().toJson(mCurUsual));
                data.putExtra("havePatient", havePatient);
                setResult(RESULT_OK, data);
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the set-default request for one patient id. Offline or logged-out states stop before
     * any request is made.
     */
    public void updateUsualPatient(int id) {
        if (CheckNetUtils.getAPNType(this) == -1) {
            ToastUtils.ShowShort(this, R.string.net_failed);
        } else if (!BaseApplication.getInstance().isLogin()) {// 判断是否登录
            ShowLoginUtils.showLogin(this, 1);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
            params.put("id", id + "");
            params.putAll(UrlBuilder.getInstance().getDefaultParams());
            params.put("sign", SignUtil.getFialSign(params));
            GsonRequestPost<BaseItem> gsonRequest = new GsonRequestPost<BaseItem>(
                    UrlBuilder.getInstance().makeRequest("patient/setdefault"), BaseItem.class, null,
                    loadUpdateDataListener(), DataErrorListener(), params);
            mRequestQueue.add(gsonRequest);
            // Unlike loadData, this always shows the blocking dialog while the request runs.
            dialog = ProgressDialogUtils.showDialog(this, "正在加载中，请稍后...", true);
        }
    }

    /**
     * 成功处理
     *
     * @return
     */
    private Response.Listener<BaseItem> loadUpdateDataListener() {
        return new Response.Listener<BaseItem>() {
            @Override
            public void onResponse(BaseItem response) {
                ProgressDialogUtils.Close(dialog);
                ToastUtils.ShowShort(UsualPatientActivity.this, response.message);
                // On success, the local isdefault flags are rewritten from temp rather than
                // reloaded from the server.
                if (response.code == 0) {
                    updateStatus();
                    adapter.setData(up_list);
                    adapter.notifyDataSetChanged();
                } else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {// 判断是否登录
                    ShowLoginUtils.showLogin(UsualPatientActivity.this, 2);
                } else {
                    // Any other code drops the chosen default, so a later return from this screen
                    // serializes null for usualPatient.
                    mCurUsual = null;
                }
            }
        };
    }

    @Override
    public void updateInfo(int position) {
        // temp must be stored before the request, because updateStatus reads it when the response
        // arrives.
        temp = position;
        updateUsualPatient(up_list.get(position).id);

        // 使用新对象，避免改写列表中原默认就诊人的数据
        mCurUsual = new UsualPatient();
        // Only these five fields are copied into the new object.
        mCurUsual.id = up_list.get(position).id;
        mCurUsual.username = up_list.get(position).username;
        mCurUsual.mobile = up_list.get(position).mobile;
        mCurUsual.gender = up_list.get(position).gender;
        mCurUsual.idcardno = up_list.get(position).idcardno;
    }

    /**
     * 更新设置默认预约入 状态
     * 1、默认预约入，isdefault=1
     * 2、其他的预约入，isdefault=0
     */
    public void updateStatus() {
        // Marks only index temp as default. For example, with temp = 2 and four rows, the flags
        // become 0, 0, 1, 0.
        for (int i = 0; i < up_list.size(); i++) {
            if (i == temp) {
                up_list.get(i).isdefault = 1;
            } else {
                up_list.get(i).isdefault = 0;
            }
        }

        // When the screen was opened from the booking screen, choosing a default returns it at
        // once and closes this screen.
        if (tag != null && tag.equals("AddNumberDetailActivity")) {
            Intent data = new Intent();
            data.putExtra("usualPatient", new Gson().toJson(mCurUsual));
            data.putExtra("havePatient", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 结束刷新
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_view.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {// 下拉刷新
        lv_view.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 下拉刷新
        lv_view.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");// 释放刷新
        lv_view.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        // Pull-down starts over from page 1 and assumes more pages until the server says
        // otherwise.
        iscontinue = true;
        pageindex = 1;
        isRefresh = true;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {// 上拉加载更多
        lv_view.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新...");// 下拉刷新
        lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新...");// 释放刷新
        lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新...");
        // While iscontinue is true, the footer labels switch to load-more wording and the next
        // page is requested.
        if (iscontinue) {// 表示有下一页
            lv_view.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
            lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多...");
            lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 正在加载
            isRefresh = true;
            loadData();
        } else {
            // No further page: the footer shows the end-of-data labels and the refresh is ended
            // without a request.
            ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦。。", 1);
            lv_view.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦...");
            lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦...");
            lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦...");
            ViewUtils.textViewAnimation(refresh_Textview_buttom, "没有数据啦", 1);
            lv_view.getLoadingLayoutProxy(false, true).setPullLabel("没有数据啦");
            lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel("没有数据啦");
            lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有数据啦");
            new FinishRefresh().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 201 with data is handled. The edited row is removed when the returned
        // id matches it; for example, a returned id of 7 removes the opened row only if usual.id
        // is 7.
        if (intent != null) {
            switch (resultCode) {
                case 201:
                    int id = intent.getIntExtra("id", 0);
                    System.out.println("tag_id" + id);
                    System.out.println("usual_id" + usual.id);
                    if (id == usual.id) {
                        up_list.remove(adapter.getItem(item));
                    }
                    setLayoutVisible();
                    adapter.setData(up_list);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so pending responses are not delivered to this destroyed screen.
        mRequestQueue.stop();
        // Clears the static reference only if it still points here, so a newer instance keeps its
        // own.
        if (activity == this) {
            activity = null;
        }
        BaseApplication.getInstance().removeActivity(this);
    }

    /**
     * Shows the "no info" text instead of the list layout whenever up_list is empty.
     */
    public void setLayoutVisible(){
        if(up_list.size() == 0){
            rl_layout.setVisibility(View.GONE);
            tv_no_info.setVisibility(View.VISIBLE);
        }else{
            rl_layout.setVisibility(View.VISIBLE);
            tv_no_info.setVisibility(View.GONE);
        }
    }
}
