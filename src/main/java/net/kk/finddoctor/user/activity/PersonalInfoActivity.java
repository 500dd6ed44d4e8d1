/*
 * Shows the logged-in user's profile and lets the user change the avatar, with the other fields
 * edited on separate screens. onResume refills the name, gender, ID card and phone from
 * BaseApplication's login info. The avatar path runs from an action sheet to the camera (request
 * 101, written to tempFile) or the gallery (100). onActivityResult then sends the image to a crop
 * activity (102), and setPicToView takes the returned bitmap and writes it to disk. updataImage
 * posts that file with signed parameters to "user/edit". On code 0 the header, the in-memory login
 * info and the stored "logininfo" JSON are updated. The progress dialog field is shared between
 * the upload and onDestroy.
 */
package net.kk.finddoctor.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.BaseStringBean;
import net.kk.finddoctor.user.bean.LoginBean;
import net.kk.finddoctor.user.utils.CheckNetUtils;
import net.kk.finddoctor.user.utils.DeviceManagerUtils;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.ProgressDialogUtils;
import net.kk.finddoctor.user.utils.SignUtil;
import net.kk.finddoctor.user.utils.ToastUtils;
import net.kk.finddoctor.user.utils.UrlBuilder;
import net.kk.finddoctor.user.view.ActionSheetDialog;
import net.kk.finddoctor.user.view.CircularImage;

/*
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_name,tv_sex,tv_card,tv_phone,btn_add;
	private LinearLayout ll_idcardno,ll_sex,ll_editname,ll_avatar;
	/**
	 * Camera output target; later overwritten with the cropped bitmap.
	 */
	private File tempFile;
	private String pathFile = "";
	private Dialog dialog;
	/**
	 * crop (180) is the width and height in pixels asked of the crop activity, giving a 180x180
	 * avatar.
	 */
	private int sex,crop = 180;
	private CircularImage iv_head;
	/**
	 * Last cropped bitmap; it is put into the header only after the server accepts the upload.
	 */
	private Bitmap bmp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initView();
		loadData();
	}
	
	private void initView() {
		ll_idcardno = (LinearLayout) findViewById(R.id.ll_idcardno);
		ll_idcardno.setOnClickListener(this);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setOnClickListener(this);
		ll_editname = (LinearLayout) findViewById(R.id.ll_editname);
		ll_editname.setOnClickListener(this);
		iv_head = (CircularImage) findViewById(R.id.iv_head);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("个人信息");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ll_avatar = (LinearLayout) findViewById(R.id.ll_avatar);
		ll_avatar.setOnClickListener(this);
		// The image directory under external storage is created if missing, before tempFile is
		// placed in it.
		pathFile = Environment.getExternalStorageDirectory() + "/jiankang20/images";
		File fileDir = new File(pathFile);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		tempFile = new File(pathFile, "tmp_pic_logo.jpg");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so changes saved by the edit screens show on return.
		imageLoader.displayImage(BaseApplication.getInstance().getLogin_info().userinfo.avatar, iv_head,DisplayOptions.getOption());
		tv_name.setText(BaseApplication.getInstance().getLogin_info().userinfo.username);
		sex = BaseApplication.getInstance().getLogin_info().userinfo.gender;
		// Same gender mapping as the personal center: 0 secret, 1 male, otherwise female.
		if(sex == 0)tv_sex.setText("保密");
		else if(sex == 1)tv_sex.setText("男");
		else tv_sex.setText("女");
		tv_card.setText(BaseApplication.getInstance().getLogin_info().userinfo.idcardno);
		tv_phone.setText(BaseApplication.getInstance().getLogin_info().userinfo.mobile);
	}
	private void loadData() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sex:
			Intent intent1 = new Intent(this,EditSexActivity.class);
			// Passes the displayed gender text, not the numeric code.
			intent1.putExtra("sex", tv_sex.getText());
			startActivity(intent1);
			break;
		case R.id.ll_avatar:
			new ActionSheetDialog(this).builder().setTitle("选择头像")
			.setCancelable(false).setCanceledOnTouchOutside(true)
			.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// EXTRA_OUTPUT makes the camera write to tempFile, so request 101
							// reads tempFile instead of the returned intent.
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(intent, 101);
						}
			})
			.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Picks any image; the chosen Uri comes back as the result intent's data under
					// request 100.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 100);
				}
			}).show();
			break;
		case R.id.ll_editname:
			Intent intent2 = new Intent(this,EditNameActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_idcardno:
			Intent intent = new Intent(this,EditIdcardNoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 拍照返回
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// A successful photo from either source goes to the crop step, whose result arrives as
			// request 102.
			startPhotoZoom(Uri.fromFile(tempFile), 150);
		}
		// 从相册选取返回
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// The gallery Uri is resolved to a file path through the MediaStore DATA column before
			// it is cropped; a provider that gives no such path has its own Uri cropped.
			Uri originalUri = intent.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery leaves the cursor's lifecycle to the activity.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// 获得用户选择的图片的索引值
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			// 最后根据索引值获取图片路径
			String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        	startPhotoZoom(path == null ? originalUri : Uri.fromFile(new File(path)), 150);
		}
		// 取得裁剪后的图片
		if (requestCode == 102) {
			// A crop result is handled whatever its resultCode; a null intent is skipped, and
			// setPicToView checks for a bitmap itself.
			if (intent != null) {
				setPicToView(intent);
			}
		}

	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Uses the camera app's crop action on the given image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例

		intent.putExtra("aspectX", 1);
		// A 1:1 ratio keeps the crop square, matching the equal outputX and outputY.
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);

		// return-data makes the crop hand the bitmap back in the "data" extra, which setPicToView
		// reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 102);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		// A crop app that returns no bitmap leaves the avatar as it is.
		if (bundle != null && bundle.getParcelable("data") != null) {
			bmp = (Bitmap) bundle.getParcelable("data");
			try {
				// tempFile is overwritten at JPEG quality 80; flush and close sit in separate try
				// blocks so close still runs if flush fails.
				FileOutputStream fos = new FileOutputStream(tempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);

				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// A second copy at quality 90, named by the current time in milliseconds, is the one
			// uploaded.
			saveBitmap(bmp, System.currentTimeMillis() + ".jpg");
		}
	}

	public void saveBitmap(Bitmap bm, String picName) {
		File f = new File(Environment.getExternalStorageDirectory(), picName);
		// An existing file of the same name is replaced.
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written copy is removed, so the upload below finds no file and reports it.
			f.delete();
		}

		// The upload is attempted even after a write failure; params.put then reports the missing
		// file.
		updataImage(f);
	}
	private void updataImage(File f) {
		// With no network only a toast is shown and nothing is sent.
		if(CheckNetUtils.getAPNType(this) == -1){
			ToastUtils.ShowShort(this, R.string.net_failed);
		}else{
		RequestParams params = new RequestParams();
		params.put("accesstoken", BaseApplication.getInstance().getLogin_info().token.accesstoken);
		params.put("apiversion", "1");
		params.put("appversion", DeviceManagerUtils.version);
		params.put("deviceid", DeviceManagerUtils.id);
		// Spaces and "%20" are removed from the device name and type, as the sign string below
		// does after joining.
		params.put("devicename", DeviceManagerUtils.name.replace("%20", "").replace(" ", ""));
		params.put("devicetype", DeviceManagerUtils.type.replace("%20", "").replace(" ", ""));
		params.put("field", "avatar");
		String time = String.valueOf(new Date().getTime());
		params.put("timestamp", time);
		// 参数按名称拼接后附加签名密钥
		String sortValue = "accesstoken"
				+ BaseApplication.getInstance().getLogin_info().token.accesstoken + "apiversion1" + "appversion"
				+ DeviceManagerUtils.version + "deviceid"
				+ DeviceManagerUtils.id + "devicename"
				+ DeviceManagerUtils.name + "devicetype"
				+ DeviceManagerUtils.type + "field" + "avatar" + "timestamp" + time
				+ "SIGN_SECRET_PLACEHOLDER";
		// Lowercasing and stripping happen after joining; e.g. "devicenameNexus 5" becomes
		// "devicenamenexus5". The result is URL-encoded as UTF-8 and hashed with MD5 by SignUtil.
		sortValue = sortValue.toLowerCase(Locale.CHINA).replace(" ", "")
				.replace("%20", "");
		// If encoding fails the sign stays empty and is still sent.
		String finalSign = "";
		try {
			finalSign = SignUtil.getMd5String(URLEncoder.encode(sortValue,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("sign", finalSign);
		Log.i("PersonalInfoActivity", "sign:" + finalSign);
		// The file goes in the "avatar" part, and field=avatar names the profile field being
		// edited.
		String url = UrlBuilder.getInstance().makeRequest("user/edit");
		try {
			params.put("avatar", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The copy was not saved: nothing is sent.
			Toast.makeText(PersonalInfoActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Kept in a field so onDestroy can close it if the screen goes away mid-upload.
		dialog = ProgressDialogUtils.showDialog(this, "正在上传图片中，请稍后...", true);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				  ProgressDialogUtils.Close(dialog);
				  // The server message is shown whatever the result code.
				  BaseStringBean baseItem = new Gson().fromJson(content,BaseStringBean.class);
				  ToastUtils.ShowShort(PersonalInfoActivity.this, baseItem.message);
				  // Only code 0 shows the local bitmap in the header and keeps the new avatar URL;
				  // any other code leaves the old avatar on screen and in the login info.
				  if(baseItem.code == 0){
					  iv_head.setImageBitmap(bmp);
				   String imgUrl = baseItem.data;
				   BaseApplication.getInstance().getLogin_info().userinfo.avatar = imgUrl;
				   // The stored login JSON is read, its avatar changed and written back with
				   // commit, so the saved login info carries the new avatar.
				   SharedPreferences mSharedPreferences = PersonalInfoActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
					String logininfo = mSharedPreferences.getString("logininfo", "");
					LoginBean bean  = new Gson().fromJson(logininfo, LoginBean.class);
					bean.data.userinfo.avatar = baseItem.data;
					String user_json = new Gson().toJson(bean);
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("logininfo", user_json);
					editor.commit();
				  }
			}
			@Override
			public void onFailure(Throwable e, String data) {
				// A transport failure closes the dialog and reports the failed upload.
				ProgressDialogUtils.Close(dialog);
				Toast.makeText(PersonalInfoActivity.this, "头像上传失败!", Toast.LENGTH_SHORT).show();
			}
		});
	     }
	}
	@Override
	protected void onDestroy() {
		// Closes any upload dialog still open when the screen is destroyed.
		ProgressDialogUtils.Close(dialog);
		super.onDestroy();
	}
	
}
