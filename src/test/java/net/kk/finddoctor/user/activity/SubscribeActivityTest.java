/*
 * Tests the order list screen against orders booked on the test server. It covers paging, sending
 * an order by SMS, cancelling with a reason, refresh, the order detail, rating, a rating lost to a
 * downed server, and the local sort that merges pages. The screen's adapter, list and pageindex
 * fields are read directly, and rows are rebuilt from the adapter to see their current text.
 * Results between separately built screens are handed over by hand.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import net.kk.finddoctor.server.FindDoctorServer.Order;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.SubscribeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SubscribeActivityTest extends AppTest {

	private static ListView list(SubscribeActivity s) {
		return ((PullToRefreshListView) s.findViewById(R.id.lv_view)).getRefreshableView();
	}

	/** Row i as the list shows it. */
	private static View row(SubscribeActivity s, int i) {
		// Building with a null convert view gives a fresh row from the adapter's current data, so
		// every check sees the latest state.
		return s.adapter.getView(i, null, list(s));
	}

	private static String status(SubscribeActivity s, int i) {
		return ((TextView) row(s, i).findViewById(R.id.order_status)).getText().toString();
	}

	private static SubscribeActivity open(final int rows) throws Exception {
		final SubscribeActivity s = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		// These tests take pageindex reading 2 as the sign that the first page has arrived, and
		// the row count is checked only after that.
		waitFor("the orders", () -> s.pageindex == 2);
		assertEquals(rows, s.adapter.getCount());
		return s;
	}

	@Test
	public void listPagesSendsAndACancelShowsItsReason() throws Exception {
		login();
		final String mobile = newMobile();
		Bookings.addPatient("王芳", "110101199003071234", mobile);
		Order latest = null;
		// Four 感冒 bookings plus the two 外科 ones make six orders: five on the first page and one on
		// the second.
		for (int row = 0; row < 4; row++) {
			latest = Bookings.book("感冒", row); // slot 101 was yesterday: awaiting rating; 104 is the latest
		}
		Bookings.book("外科", 1);
		Bookings.book("外科", 2);
		final Order top = latest;
		final SubscribeActivity s = open(5);
		assertEquals("待就诊", status(s, 0));
		// Pulling up fetches the next page, taking the list from 5 to 6 rows, with the
		// awaiting-rating order last.
		s.onPullUpToRefresh(null);
		waitFor("page 2", () -> s.adapter.getCount() == 6);
		assertEquals("待评价", status(s, 5));

		row(s, 0).findViewById(R.id.send_to_mobile).performClick();
		// The SMS goes to the patient's mobile and must carry the order number of the latest
		// order, which is row 0.
		waitFor("the SMS", () -> server.lastSms(mobile).contains(top.orderno));

		row(s, 0).findViewById(R.id.cancel_subscrible).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		// Once cancelled, the order moves from row 0 to row 5, after the awaiting-rating one.
		waitFor("the cancel", () -> status(s, 5).equals("已取消"));
		assertEquals(0, server.status(top));
		assertEquals(2, top.cancelreason);
		row(s, 5).findViewById(R.id.select_why).performClick();
		Activity reason = Robolectric.buildActivity(CancelOrderActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("取消原因：没时间去医院", ((TextView) reason.findViewById(R.id.reason_why)).getText().toString());

		s.onPullDownToRefresh(null); // page 1 again, in the server's order: the cancelled one is on page 2
		waitFor("the refresh", () -> s.adapter.getCount() == 5);
		assertEquals("待评价", status(s, 4));

		ListView lv = list(s);
		// ListView positions count header views, so the first data row's position equals the
		// header count.
		lv.performItemClick(row(s, 0), lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		final Activity d = Robolectric.buildActivity(AddNumberSuccessActivity.class, detail).setup().get();
		final TextView order = d.findViewById(R.id.tv_order);
		waitFor("the order detail", () -> order.getText().length() > 0);
		assertEquals("订单号：" + s.list.get(0).id, order.getText().toString());
		assertEquals("预约详情", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void ratingMarksTheOrderRated() throws Exception {
		login();
		Bookings.addPatient("李雷", "110101198512120016", newMobile());
		final Order past = Bookings.book("感冒", 0);
		SubscribeActivity s = open(1);
		assertEquals("待评价", status(s, 0));
		row(s, 0).findViewById(R.id.click_common).performClick();
		Intent request = shadowOf(s).getNextStartedActivity();
		final Activity comment = Robolectric.buildActivity(SubscribeCommentActivity.class, request).setup().get();
		((RatingBar) comment.findViewById(R.id.rb_bar)).setRating(4);
		comment.findViewById(R.id.btn_confirm).performClick();
		waitFor("the rating", comment::isFinishing);
		assertEquals(1, server.status(past));
		assertEquals(4, past.star);
		// Robolectric does not pass results between screens built separately. The comment screen's
		// result is therefore delivered to the list here, and only then can the row show 已评价.
		shadowOf(s).receiveResult(request, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		assertEquals("已评价", status(s, 0));
		row(s, 0).findViewById(R.id.select_common).performClick();
		Activity detail = Robolectric.buildActivity(SubscribeSelectReasonActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals(4, ((RatingBar) detail.findViewById(R.id.my_bar)).getRating(), 0);
	}

	@Test
	public void aRatingTheServerNeverGetsClosesItsBusyDialogAndStays() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeCommentActivity.class).putExtra("id", 1L);
		final Activity comment = Robolectric.buildActivity(SubscribeCommentActivity.class, intent).setup().get();
		// serverDown runs this block with the server unreachable. The latest dialog right after
		// the tap is the busy dialog, and its closing marks the failure.
		serverDown(() -> {
			comment.findViewById(R.id.btn_confirm).performClick();
			final Dialog busy = ShadowDialog.getLatestDialog();
			waitFor("the failed rating", () -> !busy.isShowing());
			return null;
		});
		assertFalse(comment.isFinishing());
	}

	private static SubscribeItem item(long id, int status, String completed) {
		SubscribeItem item = new SubscribeItem();
		item.id = id;
		item.status = status;
		item.completevisittime = completed;
		return item;
	}

	@Test
	public void mergedPagesAreGroupedByStatusNewestFirstWithoutDuplicates() throws Exception {
		login();
		SubscribeActivity s = open(0);
		// Five items, with id 1 twice. The expected order is [3, 1, 4, 2]: first the two status-3
		// items, newest completion first (id 3 on the 2nd before id 1 on the 1st), then status 2
		// (id 4), then status 0 (id 2). The duplicate id 1 is kept only once.
		s.list.addAll(Arrays.asList(item(1, 3, "202601011400000001"), item(2, 0, "202601031400000002"),
				item(3, 3, "202601021400000003"), item(1, 3, "202601011400000001"), item(4, 2, "202512301400000004")));
		s.sortList();
		long[] ids = new long[s.list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = s.list.get(i).id;
		}
		assertEquals("[3, 1, 4, 2]", Arrays.toString(ids));
	}
}
