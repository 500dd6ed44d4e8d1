/*
 * Checks sharing from the detail of a rated order. The order is booked and rated on the test
 * server, then opened through the order list's select_common button. Its share button must load
 * the Umeng share service with the server's seeded share text, title and link for WeChat, WeChat
 * moments and QQ, and must log an SMS send. The test then checks that the WeChat callback screen
 * is exported, finishes at once and starts nothing.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SubscribeSelectReasonActivityTest extends AppTest {

	@Test
	public void sharesTheRatedOrderToWeChatQqAndSms() throws Exception {
		login();
		Bookings.addPatient("王芳", "110101199003071234", newMobile());
		// Rating first puts the order in the rated state that the select_common tap below relies
		// on.
		Bookings.rate(Bookings.book("感冒", 0));
		final SubscribeActivity orders = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		waitFor("the orders", () -> orders.adapter.getCount() == 1);
		ListView lv = ((PullToRefreshListView) orders.findViewById(R.id.lv_view)).getRefreshableView();
		orders.adapter.getView(0, null, lv).findViewById(R.id.select_common).performClick();
		Activity detail = Robolectric.buildActivity(SubscribeSelectReasonActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		assertEquals("张建国   主任医师", ((TextView) detail.findViewById(R.id.tv_doctor_info)).getText().toString());

		detail.findViewById(R.id.btn_share).performClick();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The expected link points at the test server, and the text is the server's seeded share
		// text.
		String link = "http://localhost:8090/share?from=share", text = server.seed.share.text;
		// The combined content is the text followed directly by the link, with nothing between
		// them.
		assertEquals(text + link, share.getShareContent());
		for (SHARE_MEDIA platform : new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ}) {
			BaseShareContent content = share.getShareMedia(platform);
			assertEquals(text, content.getShareContent());
			assertEquals(server.seed.share.title, content.getTitle());
			assertEquals(link, content.getTargetUrl());
		}
		boolean sms = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
			// SMS sharing is seen only through the log. Any entry for the tag that starts with the
			// expected message counts.
			sms |= item.msg.startsWith("SMS would send: text=" + text + link);
		}
		assertTrue(sms);
		// WeChat calls back into WXEntryActivity from outside the app; it closes at once and
		// leaves the rated order on top.
		ComponentName callback = new ComponentName("net.kk.finddoctor.user", WXEntryActivity.class.getName());
		// The package manager's record of the activity must say exported, or the callback could
		// not reach it from outside.
		assertTrue(detail.getPackageManager().getActivityInfo(callback, 0).exported);
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(callback)).setup().get();
		assertTrue(entry.isFinishing());
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}
}
