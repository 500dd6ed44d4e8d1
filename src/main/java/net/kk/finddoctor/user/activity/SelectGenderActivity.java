/*
 * Lets the user pick a patient's gender from two rows, starting from the "sex" extra. Each tap
 * updates gender_text and the check icons. The confirm button then acts on the "tag" extra. For
 * "add" it returns gender_text with result 121 at once. For "alter" it posts a patient/edit
 * request for the "id" extra, with the gender as a numeric code, and returns 102 only after the
 * server replies with code 0.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.EditContentBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;

public class SelectGenderActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_man; 
	private RelativeLayout rl_woman;
	private TextView tv_man;
	private TextView tv_woman;
	private TextView btn_confirm; 
	private ImageView iv_man;
	private ImageView iv_woman;
	
	/**
	 * Any tag other than "add" or "alter" makes confirm do nothing.
	 */
	private String tag;//代表编辑病人的add 或者alter
	private String gender_text;
	private String gender_first ;//从上一个界面获取性别
	
	private RequestQueue requestQueue;
	private Map<String,String> params;
	private String url;
	private GsonRequestPost<EditContentBean> gsonRequestPost;
	private String id;

	/**
	 * "男" maps to 1 and "女" to 2. For any other label the field keeps its previous value, which is
	 * 0 on the first request.
	 */
	private int gender_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gender);
		tag = getIntent().getStringExtra("tag");
		gender_first = getIntent().getStringExtra("sex");
		id = getIntent().getStringExtra("id");
		BaseApplication.getInstance().addActivity(this);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		initWidget();
		addListener();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue and removes this screen from the application's activity list.
		super.onDestroy();
		requestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void addListener() {
		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		// Bound by id, which is the same view that initWidget stores in btn_confirm.
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void initWidget() {
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_woman = (TextView) findViewById(R.id.tv_woman);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择就诊人性别");
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);
		
		btn_confirm.setText("保存");
		iv_man = (ImageView) findViewById(R.id.iv_man);
		// The selection starts as the male label, so confirming without a tap submits male unless
		// the screen was opened with "女".
		gender_text = tv_man.getText().toString();
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		
		// Any value other than "女" falls back to checking male, matching the default gender_text;
		// "女" checks female and selects it.
		if(gender_first.equals("男")){
			iv_man.setBackgroundResource(R.drawable.checked);
		}else if (gender_first.equals("女")) {
			iv_woman.setBackgroundResource(R.drawable.checked);
			gender_text = tv_woman.getText().toString();
		}else{
			iv_man.setBackgroundResource(R.drawable.checked);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_man:
			// Each row checks its own icon, unchecks the other and copies its label into
			// gender_text, the value confirm sends or returns.
			iv_man.setBackgroundResource(R.drawable.checked);
			iv_woman.setBackgroundResource(R.drawable.unchecked);
			gender_text = tv_man.getText().toString();
			System.out.println("gender_text---" +gender_text);
			break;
		case R.id.rl_woman:
			iv_man.setBackgroundResource(R.drawable.unchecked);
			iv_woman.setBackgroundResource(R.drawable.checked);
			gender_text = tv_woman.getText().toString();
			System.out.println("gender_text---" +gender_text);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			//add时直接回传性别，alter时请求接口:病人信息修改
			if(gender_text!=null){
				if(tag.equals("add")){
					Intent intent = new Intent();
					intent.putExtra("gender_text", gender_text);
					System.out.println("*************gender_text + " + gender_text);
					// 121 marks the add path to the caller, while the alter path replies with 102
					// after the server confirms.
					setResult(121,intent);
					finish();
					}else if (tag.equals("alter")) {
						params = new HashMap<String, String>();
						url = UrlBuilder.getInstance().makeRequest("patient/edit");
						params.putAll(UrlBuilder.getInstance().getDefaultParams());
						// The edit path needs a stored login, because the token is read from
						// BaseApplication's login info.
						params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
						params.put("id", String.valueOf(id));
						// "field" names the single attribute being changed, and its new value goes
						// under "gender".
						params.put("field", "gender");
						if("男".equals(gender_text)){
							gender_code = 1;
						}else if("女".equals(gender_text)){
							gender_code = 2;
						}
						params.put("gender", String.valueOf(gender_code));//将性别转换为类型码返回给服务器
						// Signed last, so the signature covers the defaults, the token, id, field
						// and gender.
						params.put("sign", SignUtil.getFialSign(params));
						gsonRequestPost = new GsonRequestPost<EditContentBean>(url, EditContentBean.class, null, loadListener(), errorListener(), params);
						requestQueue.add(gsonRequestPost);
					}
				
				}else{
					Toast.makeText(getApplicationContext(), "请选择性别……", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
	}
}
	 /*
	  * 数据加载失败后的回调方法
	  */
	private Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only shows a toast; the screen stays open so confirm can be
				// pressed again.
				Toast.makeText(getApplicationContext(),R.string.network_failed, Toast.LENGTH_LONG).show();
			}
		};
	}
	
	/*
	 * 数据加载成功后的回调方法
	 */
	private Response.Listener<EditContentBean> loadListener(){
		return new Response.Listener<EditContentBean>() {

			@Override
			public void onResponse(EditContentBean response) {
				System.out.println("response.code +++++ :" + response.code);
				// On code 0 the server message is shown and the chosen text is returned with 102.
				// Token codes open login in mode 2 but, unlike the search screen, leave this
				// screen open. Other codes do nothing.
				if(response.code==0){
					ToastUtils.ShowShort(SelectGenderActivity.this, response.message);
					Intent intent = new Intent();
					intent.putExtra("gender_text", gender_text);
					setResult(102,intent);
					finish();
				}else if(response.code==ContantsParms.TOKEN_INVALID||response.code==ContantsParms.TOKEN_OVERDUE){
					ShowLoginUtils.showLogin(SelectGenderActivity.this, 2);
					}
			}
		};
	}
}
