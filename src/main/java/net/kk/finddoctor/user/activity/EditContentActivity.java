/*
 * Edits one field of a saved patient, either the name, the ID card number or the mobile number,
 * chosen by the intent extra "tag". requestData reads the extras, initWidget turns the tag into
 * the numeric code 1, 3 or 4 and sets up the text box, and a text watcher shows live errors.
 * Confirm sends a signed "patient/edit" request naming the field and its new value. On code 0 the
 * new value is returned to the caller with result code 101, 103 or 104 and the screen closes.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.ContantsParms;
import net.kk.finddoctor.user.utils.ShowLoginUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.utils.Utils;

public class EditContentActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_content;
	private TextView btn_confirm;

	/**
	 * Reused as the result data handed back through setResult.
	 */
	private Intent intent = new Intent();
	private String url;
	private Map<String, String> params;
	private String name;
	private String tag_name;
	private GsonRequestPost<EditContentBean> gsonRequestPost;
	private RequestQueue requestQueue;
	private String username;
	private String sex;
	private String tag_sex;
	private String id_card;
	private String tag_id_card;
	private String idcardno;
	private String mobile_text;
	private String tag_mobile;
	private String mobile;
	private ImageView iv_delete;
	private String id;
	/**
	 * 1 for name, 3 for ID card, 4 for mobile; it stays 0 if the tag extra matches none, and then
	 * confirm sends nothing and the text watcher shows no errors.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_content);

		// Must run before initWidget, which reads the fields it sets; initWidget must in turn run
		// before addListener, which uses iv_delete and btn_confirm.
		requestData();
		initWidget();

		addListener();

		requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);
	}

	private void requestData() {
		name = getIntent().getStringExtra("name");
		// tag_name, tag_sex, tag_id_card and tag_mobile all read the same "tag" extra, so one
		// value picks the branch in initWidget.
		tag_name = getIntent().getStringExtra("tag");
		sex = getIntent().getStringExtra("sex");
		tag_sex = getIntent().getStringExtra("tag");
		id_card = getIntent().getStringExtra("id_card");
		tag_id_card = getIntent().getStringExtra("tag");
		mobile_text = getIntent().getStringExtra("mobile");
		tag_mobile = getIntent().getStringExtra("tag");
		id = getIntent().getStringExtra("id");

	}

	private void addListener() {

		iv_delete.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// These errors only mark the box; onClick repeats the checks before sending
				// anything.
				if (tag == 1) {
					if (et_content.getText().length() > 10) {
						et_content.setError(Utils.makeErrorMsg("姓名不能超过30个字符长度"));
					} else if (!et_content.getText().toString()
							.matches("[\u4e00-\u9fa5\\w]+")) {
						et_content.setError(Utils.makeErrorMsg("用户名只能使用中文、英文和数字"));
					}
				} else if (tag == 3) {
					if (et_content.getText().length() > 18) {
						et_content.setError(Utils.makeErrorMsg("请输入正确的身份证号！"));
					}
				} else if (tag == 4) {
					if (et_content.getText().length() > 11) {
						et_content.setError(Utils.makeErrorMsg("请输入正确的手机号！"));
					}
				}

			}
		});

	}

	private void initWidget() {

		((TextView) findViewById(R.id.tv_title)).setText("常用就诊人");

		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_confirm.setText("保存");

		et_content = (EditText) findViewById(R.id.et_content);

		// Checked in order name, ID card, mobile, and the first match sets tag.
		if ("tag_name".equals(tag_name)) {

			et_content.setText(name);
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			tag = 1;
		} else if ("tag_id_card".equals(tag_id_card)) {

			et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			String digits = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ";
			// The key listener set after the input type decides which characters the box accepts:
			// digits and the letters in this string.
			et_content.setKeyListener(DigitsKeyListener.getInstance(digits));
			et_content.setText(id_card);
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					18) });
			tag = 3;
		} else if ("tag_mobile".equals(tag_mobile)) {
			et_content.setText(mobile_text);
			et_content.setInputType(InputType.TYPE_CLASS_PHONE);
			et_content
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) });
			tag = 4;
		}

		// Assigned here because addListener attaches a click handler to it.
		iv_delete = (ImageView) findViewById(R.id.iv_delete);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_delete:
			et_content.setText("");
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:

			// Without a network nothing is built or sent.
			if (CheckNetUtils.getAPNType(this) == -1) {
				ToastUtils.ShowShort(EditContentActivity.this,
						R.string.net_failed);
				break;
			}
			if (!BaseApplication.getInstance().isLogin()) {
				ShowLoginUtils.showLogin(EditContentActivity.this, 1);
			} else {
				params = new HashMap<String, String>();
				url = UrlBuilder.getInstance().makeRequest(
						"patient/edit");
				params.putAll(UrlBuilder.getInstance().getDefaultParams());
				// Assumes the login info and its token are non-null whenever isLogin() is true.
				params.put("accesstoken", BaseApplication.getInstance()
						.getLogin_info().token.accesstoken);
				// A missing id extra is sent as the text "null".
				params.put("id", id + "");

				if (tag == 1) {
					username = et_content.getText().toString();
					// Character set is checked before length, e.g. "张三abc" passes both checks and
					// a blank box fails the first.
					if (!username.matches("[\u4e00-\u9fa5\\w]+")) {
						et_content.setError(Utils.makeErrorMsg("用户名只能使用中文、英文和数字"));
						break;
					} else if (username.length() > 10) {
						et_content.setError(Utils.makeErrorMsg("用户名长度不能超过10位"));
						break;
					}

					params.put("field", "username");
					params.put("username", username);
					// The sign is computed after all other fields are put; any field added after
					// this line would not be covered by it.
					params.put("sign", SignUtil.getFialSign(params));
					gsonRequestPost = new GsonRequestPost<EditContentBean>(url,
							EditContentBean.class, null, loadListener(),
							errorListener(), params);
					requestQueue.add(gsonRequestPost);
				} else if (tag == 3) {
					// The trimmed ID number is sent without a format check.
					idcardno = et_content.getText().toString().trim();
					params.put("idcardno", idcardno);
					params.put("field", "idcardno");
					params.put("sign", SignUtil.getFialSign(params));
					gsonRequestPost = new GsonRequestPost<EditContentBean>(url,
							EditContentBean.class, null, loadListener(),
							errorListener(), params);
					requestQueue.add(gsonRequestPost);
				} else if (tag == 4) {
					mobile = et_content.getText().toString().trim();
					if (!mobile
							.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$")) {
						et_content.setError(Utils.makeErrorMsg("请输入正确的手机号"));
						break;
					}
					params.put("mobile", mobile);
					params.put("field", "mobile");
					params.put("sign", SignUtil.getFialSign(params));
					gsonRequestPost = new GsonRequestPost<EditContentBean>(url,
							EditContentBean.class, null, loadListener(),
							errorListener(), params);

					requestQueue.add(gsonRequestPost);
				}
			}

			break;
		default:
			break;
		}
	}

	private Response.Listener<EditContentBean> loadListener() {
		return new Response.Listener<EditContentBean>() {

			@Override
			public void onResponse(EditContentBean response) {

				// Shows the server message for every tag except 5, whether or not the edit
				// succeeded.
				if (tag != 5) {
					Toast.makeText(getApplicationContext(), response.message,
							Toast.LENGTH_LONG).show();
				}

				System.out.println("response.code +++++ :" + response.code);
				// The caller tells the edited field apart by result code and reads the value under
				// the matching extra key.
				if (response.code == 0) {
					if (tag == 1) {
						intent.putExtra("username", username);
						setResult(101, intent);
					} else if (tag == 3) {
						intent.putExtra("idcardno", idcardno);
						setResult(103, intent);
					} else if (tag == 4) {
						intent.putExtra("mobile", mobile);
						setResult(104, intent);
					}
					finish();
				} else if (response.code == ContantsParms.TOKEN_INVALID || response.code == ContantsParms.TOKEN_OVERDUE) {
					// Token errors prompt for login in mode 2 and leave this screen open.
					ShowLoginUtils.showLogin(EditContentActivity.this, 2);
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Only a toast is shown; the entered text stays, so the user can press save again.
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_LONG).show();
			}
		};
	}

}
