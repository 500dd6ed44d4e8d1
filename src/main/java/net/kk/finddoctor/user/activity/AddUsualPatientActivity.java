/*
 * Collects a new patient's name, gender, ID card number and mobile number, checks them, and posts
 * them to the "patient/add" endpoint through a Volley queue. Tapping the confirm button runs the
 * field checks in onClick. loadData then checks the network and login, builds and signs the
 * parameter map, and queues a GsonRequestPost whose callbacks come from loadListener and
 * errorListener. Gender is picked in SelectGenderActivity: the gender row starts it for a result,
 * and onActivityResult writes the returned text into tv_sex, which loadData later turns into
 * gender_code. On success a static flag on UsualPatientActivity is set before this screen
 * finishes.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.AddUsualPatientBean;
import net.kk.finddoctor.user.http.GsonRequestPost;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;

//添加就诊人

public class AddUsualPatientActivity extends Activity implements View.OnClickListener {

	
	TextView btn_add;
	
	private EditText et_name,et_mobile, et_idCard;
	private TextView tv_sex;
	private LinearLayout ll_sex;
	
	private GsonRequestPost<AddUsualPatientBean> gsonRequestPost;
	private RequestQueue requestQueue;
	
	private String url;
	private Map<String, String> params;
	
	private String text;
	private int gender_code;//性别0,1,2
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_usual_patient);
		initView();
		BaseApplication.getInstance().addActivity(this);
		// The queue is created per screen instance and stopped in onDestroy. The activity is also
		// registered with BaseApplication here and removed again in onDestroy.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		addListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}
	
	private void addListener() { 

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// At 10 or more characters only the length message is set, so the character-set
				// check runs only for shorter names. Either way this only marks the field with an
				// error and does not stop typing or sending.
				if (et_name.getText().length() >= 10) {
					et_name.setError(Utils.makeErrorMsg("姓名不能超过10个字符长度"));
				} else {
					// The pattern accepts CJK characters plus \w (letters, digits and underscore).
					// For example "张三abc1" passes, while "张 三" fails because of the space.
					if (!et_name.getText().toString().matches("[\u4E00-\u9FA5\\w]+")) {
						et_name.setError(Utils.makeErrorMsg("用户名只能使用中文、英文和数字"));
					}
				}
			}
		});
	}
	
	private void loadData() {
		// A value of -1 from getAPNType is treated as no network, so nothing is sent and a toast
		// is shown.
		if (CheckNetUtils.getAPNType(this) == -1) {
			ToastUtils.ShowShort(this, R.string.net_failed);
		} else {
			if (!BaseApplication.getInstance().isLogin()) {
				// When not logged in, the login prompt is shown instead of sending. The
				// accesstoken read below is only reached after isLogin() returned true.
				ShowLoginUtils.showLogin(this, 1);
			} else {
				
				params = new HashMap<String, String>();
				// A 30-character length filter is installed on the name field each time this runs,
				// before the name is read.
				et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
				String name = et_name.getText().toString();
					if (et_name.getText().length() > 30) {
						et_name.setError(Utils.makeErrorMsg("姓名不能超过30个字符长度"));
					} else {
						if (!name.matches("[\u4E00-\u9FA5\\w]+")) {
							et_name.setError(Utils.makeErrorMsg("用户名只能使用中文、英文和数字"));
							}else {
								url = UrlBuilder.getInstance().makeRequest("patient/add");
								params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
								params.putAll(UrlBuilder.getInstance().getDefaultParams());
								params.put("username", name);
								// gender_code is an int field that starts at 0. It becomes 1 for 男
								// and 2 for 女; any other text keeps the previous value. For
								// example, 女 sends gender "2".
								if("男".equals(tv_sex.getText().toString())){
									gender_code= 1;
								}else if("女".equals(tv_sex.getText().toString())){
									gender_code= 2;
								}
								params.put("gender", gender_code+"");
								params.put("idcardno", et_idCard.getText().toString());
								params.put("mobile", et_mobile.getText().toString());
								// The sign is computed after every other parameter has been put,
								// so a parameter added after this line would not be part of what
								// the sign was computed from.
								params.put("sign", SignUtil.getFialSign(params));
								gsonRequestPost = new GsonRequestPost<AddUsualPatientBean>(
										url,AddUsualPatientBean.class, null,
										loadListener(), errorListener(), params);
								requestQueue.add(gsonRequestPost);
								
						}
					}
				}
			}
		
	}
	
	private Response.Listener<AddUsualPatientBean> loadListener() {
		return new Response.Listener<AddUsualPatientBean>() {

			@Override
			public void onResponse(AddUsualPatientBean response) {
				// Code 0 marks success: the flag is set and the screen finishes, and the toast
				// uses the application context because the activity is going away. The two token
				// codes open the login prompt, and any other code shows the server's message.
				if(response.code==0){
					UsualPatientActivity.isAddSuccess = true;
					finish();
					Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_LONG).show();
				}else if(response.code==ContantsParms.TOKEN_INVALID ||response.code==ContantsParms.TOKEN_OVERDUE){
					ShowLoginUtils.showLogin(AddUsualPatientActivity.this, 2);
				}else{
					ToastUtils.ShowShort(AddUsualPatientActivity.this,response.message);
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure shows the same generic network message, whatever the error.
				ToastUtils.ShowShort(getApplicationContext(),R.string.network_failed);
			}
		};
	}
	
	public void initView(){
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("添加就诊人");
		btn_add = (TextView) findViewById(R.id.btn_confirm);
		btn_add.setOnClickListener(this);
		btn_add.setVisibility(View.VISIBLE);
		btn_add.setText("保存");
		et_name = (EditText) findViewById(R.id.et_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		// tv_sex defaults to 男, so the empty-gender check in onClick only fails if the picker
		// returns empty text.
		tv_sex.setText("男");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_idCard = (EditText) findViewById(R.id.et_id_card);
		ll_sex = (LinearLayout)findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sex:
			Intent intent = new Intent(this,SelectGenderActivity.class);
			intent.putExtra("tag", "add");
			intent.putExtra("sex", tv_sex.getText().toString());
			// The current gender and the tag "add" are passed to the picker, which answers through
			// onActivityResult.
			startActivityForResult(intent, 101);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm://保存就诊人
			String mobile = et_mobile.getText().toString();
			String sex = tv_sex.getText().toString();
			String name = et_name.getText().toString();
			String idCard = et_idCard.getText().toString();
			// The checks run in order and stop at the first failure, so only that one field shows
			// an error and loadData is not called.
			if ("".equals(name)) {
				et_name.setError(Utils.makeErrorMsg("姓名不能为空"));
				break;
			}
			if ("".equals(sex)) {
				tv_sex.setError(Utils.makeErrorMsg("性别不能为空"));
				break;
			}
			if ("".equals(idCard)) {
				et_idCard.setError(Utils.makeErrorMsg("身份证号码不能为空"));
				break;
			}
			// Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or letter. For
			// example "11010519491231002X" (17 digits then X) passes, while 16 characters fails.
			if(!idCard.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")){
				et_idCard.setError(Utils.makeErrorMsg("请填写正确身份证号码"));
				break;
			}
			if ("".equals(mobile)) {
				et_mobile.setError(Utils.makeErrorMsg("手机号码不能为空"));
				break;
			}
			// Requires 11 digits starting with 13, 15, 17 or 18, where after 15 the third digit
			// may not be 4. For example "15912345678" passes and "15412345678" fails.
			if (!mobile.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$")) {
				et_mobile.setError(Utils.makeErrorMsg("请输入正确的手机号"));
				break;
			}
			loadData();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	//requestCode请求码  resultCode返回码
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on resultCode, not requestCode. A 121 result is read as gender text and
		// needs data with a "gender_text" extra; it also clears any earlier gender error.
		switch (resultCode) {
		case 121://这个是性别
			text = data.getExtras().getString("gender_text");//data是返回的时候携带过来的参数 
			System.out.println("text--------"+text);
			Log.e("text--------", text);
			tv_sex.setText(text);
			tv_sex.setError(null);
			break;
		default:
			break;
		}
	}

	



}
