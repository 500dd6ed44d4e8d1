/*
 * Shows a finished visit's doctor, hospital, the doctor's overall rating and the user's own
 * rating, all decoded by Gson from the "json" extra, and lets the user share them. A tap on share
 * captures the whole window as a bitmap. saveBitmap writes it as a JPEG on external storage and
 * records its path in absolutePath. Only after that does ShowShare build WeChat, Moments, QQ,
 * QZone, SMS and Sina content from the "json_share" extra and that image, then open the Umeng
 * share panel. onActivityResult hands single sign-on results back to the matching Umeng handler.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;
import net.kk.finddoctor.user.bean.ShareBean;
import net.kk.finddoctor.user.bean.SubscribeItem;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.LogUtils;

public class SubscribeSelectReasonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Evaluated once when the class loads; the share image is always written here under the fixed
     * name ShareImg.jpg, replacing the previous one.
     */
    public static final String QR_CODE_DIR = Environment.getExternalStorageDirectory() + File.separator + "FindDoctor";
    ShareBean item = new ShareBean();
    ImageView iv_image;
    private Bitmap bmp;
    /**
     * Set only by a successful saveBitmap and read by ShowShare, so the save has to happen first.
     */
    private String absolutePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_reason);
        initView();
    }

    public void initView() {
        // Both extras are read from getExtras(), so the activity must be started with a bundle
        // that holds them.
        String json_share = getIntent().getExtras().getString("json_share");
        item = new Gson().fromJson(json_share, ShareBean.class);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("评价详情");

        String json = getIntent().getExtras().getString("json");
        SubscribeItem bean = new Gson().fromJson(json, SubscribeItem.class);

        ((TextView)findViewById(R.id.tv_doctor_info)).setText(bean.doctorname + "   " + bean.title);
        ((TextView)findViewById(R.id.hospital_name)).setText(bean.hospitalname);
        ((RatingBar)findViewById(R.id.rb_bar)).setRating(bean.doctorstar);
        ((RatingBar)findViewById(R.id.my_bar)).setRating(bean.star);
        iv_image = (ImageView)findViewById(R.id.iv_doctor_logo);
        // imageLoader is inherited from BaseActivity and puts the avatar from the URL into the
        // logo view.
        imageLoader.displayImage(bean.avatar, iv_image, DisplayOptions.getOption());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_share:
            // The decor view holds the whole window, so the image is a capture of this screen as
            // it is displayed.
            View decorview = this.getWindow().getDecorView();
            decorview.setDrawingCacheEnabled(true);
            // getDrawingCache can return null, for example when the view is too large for the
            // cache; saveBitmap then returns false and nothing is shared.
            bmp = decorview.getDrawingCache();
            // If saving fails there is no image to share, so nothing is shared.
            if (saveBitmap(bmp, QR_CODE_DIR, "ShareImg.jpg")) {
                ShowShare();
            }
            break;
        default:
            break;
        }
    }

    private void ShowShare() {
        // The default text is the summary followed directly by the link and the share marker, with
        // no separator between them.
        mController.setShareContent(item.summary + item.href + "?from=share");
        // 设置分享图片，参数2为本地图片的路径(绝对路径)
        mController.setShareMedia(new UMImage(this, absolutePath));
        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setShareContent(item.summary);
        // 设置title
        weixinContent.setTitle(item.title);
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(item.href + "?from=share");
        // 设置分享图片
        weixinContent.setShareImage(new UMImage(this, absolutePath));
        // Each platform-specific content object repeats the same summary, title, marked link and
        // saved image, all taken from item and absolutePath.
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(item.summary);
        // 设置朋友圈title
        circleMedia.setTitle(item.title);
        circleMedia.setShareImage(new UMImage(this, absolutePath));
        circleMedia.setTargetUrl(item.href + "?from=share");
        mController.setShareMedia(circleMedia);

        // 注册监听器
        mController.registerListener(mSnsPostListener);

        // 设置短信的分享内容
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // qq分享
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(item.summary);
        qqShareContent.setTitle(item.title);
        qqShareContent.setShareImage(new UMImage(this, absolutePath));
        qqShareContent.setTargetUrl(item.href + "?from=share");
        mController.setShareMedia(qqShareContent);

        // QZone分享
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        // 设置QZone分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        // 设置分享文字
        qzone.setShareContent(item.summary);
        // 设置点击消息的跳转URL
        qzone.setTargetUrl(item.href + "?from=share");
        // 设置分享内容的标题
        qzone.setTitle(item.title);
        // 设置分享图片
        qzone.setShareImage(new UMImage(this, absolutePath));
        mController.setShareMedia(qzone);

        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 调整分享平台的顺序
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS);

        // Opens the share panel, listing the platforms in the order configured just before.
        mController.openShare(this, false);
    }

    // 分享内容填充
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 把SSO授权结果交给对应的handler
         */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * Returns true only when the bitmap is non-null and the output stream opened; compress, flush
     * and close are not checked, so the result rests on those two conditions alone.
     */
    private boolean saveBitmap(Bitmap bg, String dir, String name) {

        boolean result = bg != null;
        if (bg != null) {
            File file = new File(dir, name);
            // mkdirs on the file's own path creates the folder chain plus a directory named like
            // the file; the delete below removes that empty entry, or an older image, and leaves
            // the parent folder for createNewFile.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos == null) {
                result = false;
            } else {
                // 把位图输出到指定的文件中
                bg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is stored only after writing, so ShowShare never gets a path to a file
                // that has not been written.
                absolutePath = file.getAbsolutePath();
                LogUtils.logErro("kktest", absolutePath);
                Uri uri = Uri.fromFile(file);
                // Asks the media scanner to index the file so gallery apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            }
        }

        return result;

    }
}
