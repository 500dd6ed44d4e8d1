/*
 * Checks the list of hospitals the user has booked at, using the login, patient and booking
 * helpers and the list helpers shared with WatchDocActivityTest. Three bookings yield two rows,
 * because two of them share a hospital. The second test hands this screen's class to the queue
 * check kept in WatchDocActivityTest.
 */
package net.kk.finddoctor.user.activity;

import static net.kk.finddoctor.user.activity.WatchDocActivityTest.history;
import static net.kk.finddoctor.user.activity.WatchDocActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.WatchHosAdapter;
import net.kk.finddoctor.user.bean.WatchHosBean;

import org.junit.Test;

public class WatchHosActivityTest extends AppTest {

	@Test
	public void listsEachBookedHospitalOnceLatestFirst() throws Exception {
		login();
		Bookings.addPatient("王芳", "110101199003071234", newMobile());
		Bookings.book("感冒", 1);
		Bookings.book("外科", 1);
		Bookings.book("近视", 1); // 眼科 at 北京协和医院 again
		// Three bookings give two rows here. The third went to the same hospital as an earlier
		// one, so that hospital appears once, at the top, with the department of its latest
		// booking.
		ListView lv = history(R.id.watch_hos, WatchHosActivity.class, R.id.lv_watch_hos, 2);
		assertEquals("北京协和医院", text(lv, 0, R.id.tv_hospital));
		assertEquals("眼科", text(lv, 0, R.id.tv_departments));
		assertEquals("北京大学第一医院", text(lv, 1, R.id.tv_hospital));
		// A further page handed to the rows is added after those shown.
		WatchHosAdapter rows = (WatchHosAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Row 1 is re-added as a one-row page.
		rows.addData(new ArrayList<WatchHosBean.ItemList>(Arrays.asList((WatchHosBean.ItemList) rows.getItem(1))));
		// 2 shown rows plus 1 appended gives 3.
		assertEquals(3, rows.getCount());
	}

	@Test
	public void loadsShareOneQueueThatStopsWithTheScreen() throws Exception {
		WatchDocActivityTest.queueEndsWithTheScreen(WatchHosActivity.class);
	}
}
